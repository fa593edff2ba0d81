/*
 * Shows the stratigraphic schemes and composite standards held in the database as one list,
 * filtered by the entry chosen in a type combo box, and offers actions on them: add, edit, delete,
 * plot, list usages, export, import, recalibrate and set permissions. Each combo entry is a
 * SchemeTypeItem that carries its own database query. refreshList asks the selected entry for its
 * objects, sorts them, registers this frame as an Observer on each one and refills the list model.
 * The frame also observes the database, so a database notification about a scheme or composite
 * reloads the list, while a change reported by a listed object only repaints it. File imports read
 * into a separate working SBdb first, then pass its content through match dialogs that carry it
 * into the live database.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import ixtenix.core.ChartManager;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelType;

import rensaza.list.RestrictableListRenderer;
import rensaza.model2.igdscheme.DialogIGDScheme;
import rensaza.userconnect.SbugsLicense;

import model2_1.CompositeStandard;
import model2_1.DEXFile;
import model2_1.EventXLSReader;
import model2_1.IGDInterval;
import model2_1.IGDScheme;
import model2_1.IGDSchemeXLSReader;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.SequenceXLSReader;
import model2_1.api.Discipline;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Internal frame that is also an Observer of the database and of every scheme or composite it
 * lists. It stays alive after closing, because closing only hides it.
 */
public class InternalFrameIGDSchemes extends JInternalFrame implements Observer {

	/**
	 * Live database: it fills every list, receives deletes and commits, and is observed from init
	 * onwards.
	 */
	private final SBdb db;
	/**
	 * Backing model of jListSchemes. It holds the sorted IGDScheme and CompositeStandard objects
	 * returned by the selected combo entry.
	 */
	private final DefaultListModel model = new DefaultListModel();
	/**
	 * Holds the SchemeTypeItem entries. The first entry is the placeholder, which is removed on
	 * the first user selection after startup.
	 */
	private final DefaultComboBoxModel typeModel = new DefaultComboBoxModel();
	/**
	 * Placeholder label. Add refuses it, and the combo handler drops it from position 0 once a
	 * selection is made.
	 */
	private static final String SELECT_TYPE = "<select>";
	/**
	 * Label of the entry that lists every scheme and composite. Add refuses it because it fixes no
	 * single type.
	 */
	private static final String ALL_TYPES = "All types";
	/**
	 * Label of the composite-standard entry. Add and XLS import compare the selected label with it
	 * to choose the composite-standard path.
	 */
	private static final String CMPSTD_TYPE = "Composite Standards";
	// suppresses combo box actions while the frame is being set up
	private boolean inStartup = true;
	/**
	 * Menu item that mirrors whether the frame is visible. Closing the frame unticks it.
	 */
	private final JCheckBoxMenuItem menuCheckBox;
	/**
	 * Owner of the dialogs opened here. Its own parent supplies the chart manager and the samples
	 * view.
	 */
	private final FrameInterpretations parent;

	/**
	 * Order matters: initComponents creates the widgets bound to model and typeModel before init
	 * fills the combo and clears the startup flag.
	 */
	public InternalFrameIGDSchemes(FrameInterpretations parent, SBdb db, JCheckBoxMenuItem menuCheckBox) {
		this.db = db;
		this.menuCheckBox = menuCheckBox;
		this.parent = parent;
		initComponents();
		init();
	}

	/**
	 * Registers with the database before the combo is filled. inStartup is cleared last, because
	 * adding the first element to an empty DefaultComboBoxModel selects it, and JComboBox then
	 * fires an action event; while the flag is still true that event skips the licence check and
	 * the list reload.
	 */
	private void init() {
		db.addObserver(this);
		setTitle("Stratigraphic Schemes");
		initSchemeTypeCombo();
		jComboBoxIGDType.repaint();
		jListSchemes.setCellRenderer(new RestrictableListRenderer());
		inStartup = false;
	}

	/**
	 * A notification from an object whose class is exactly SBdb, carrying a scheme or composite,
	 * reloads the whole list because membership may have changed. A notification sent by a listed
	 * scheme or composite leaves the model as it is and only redraws the cells.
	 */
	@Override
	public void update(Observable obs, Object o) {
		if (obs.getClass() == SBdb.class && o != null && (o instanceof IGDScheme || o instanceof CompositeStandard)) {
			refreshList();
		} else if (obs instanceof IGDScheme || obs instanceof CompositeStandard) {
			// The redraw is queued on the AWT event queue rather than run inside the notifying
			// call.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					jListSchemes.repaint();
				}
			});
		}
	}

	/**
	 * Combo entry that pairs a display name with the query producing its list. igdType and
	 * discipline stay null except on the per-type and per-discipline entries, and the Add action
	 * depends on that: a null igdType means no new scheme can be created from the entry.
	 */
	private abstract static class SchemeTypeItem {

		private final String name;
		private final Integer igdType;
		private final Discipline discipline;

		/**
		 * Name-only form used by the placeholder, all-types, composite and chrono-parent entries.
		 * It leaves igdType null, so Add shows the basic-type hint for those entries.
		 */
		SchemeTypeItem(String name) {
			this(name, null, null);
		}

		/**
		 * Full form used by the per-type and per-discipline entries. The discipline is handed to
		 * the new-scheme dialog by Add.
		 */
		public SchemeTypeItem(String name, Integer igdType, Discipline discipline) {
			this.name = name;
			this.igdType = igdType;
			this.discipline = discipline;
		}

		/**
		 * Runs the entry's query. refreshList copies and sorts the result, so every element must
		 * be comparable with the others.
		 */
		abstract Collection<Comparable> getSchemes() throws SQLException;

		@Override
		public String toString() {
			// The combo shows this name, and several handlers compare the selected entry with this
			// string, so labels double as identifiers.
			return name;
		}
	}

	/**
	 * Clears the model and rebuilds it in a fixed order: the placeholder, all types, the four
	 * scheme types 3, 2, 10 and 4, one type-4 entry per Discipline value, composite standards, and
	 * then one entry per chronostratigraphic parent scheme read from the database.
	 */
	private void initSchemeTypeCombo() {

		typeModel.removeAllElements();
		typeModel.addElement(new SchemeTypeItem(SELECT_TYPE) {
			@Override
			Collection getSchemes() {
				// Empty result, so the list stays blank until a real type is chosen.
				return new LinkedList();
			}
		});
		typeModel.addElement(new SchemeTypeItem(ALL_TYPES) {
			@Override
			Collection getSchemes() throws SQLException {
				// Schemes and composites go into one list. refreshList sorts this mixed list,
				// which depends on the two kinds comparing with each other.
				List<Comparable> schemes = new LinkedList();
				schemes.addAll(db.getIGDSchemes());
				schemes.addAll(db.getCompositeStandards());
				return schemes;
			}
		});
		// This array sets both which plain scheme types get an entry and their order in the combo.
		// Each label comes from IGDInterval.getIGDName.
		int[] schemeTypes = {3, 2, 10, 4};
		for (int igdType : schemeTypes) {
			// Each anonymous entry captures its own type value for its query.
			int type = igdType;
			typeModel.addElement(new SchemeTypeItem(IGDInterval.getIGDName(igdType), type, null) {
				@Override
				Collection getSchemes() throws SQLException {
					return db.getIGDSchemes(type);
				}
			});
		}
		for (Discipline disc : Discipline.values()) {
			Discipline discipline = disc;
			// Label is the type-4 name, a dash and the discipline abbreviation. Because it carries
			// igdType 4 and a discipline, Add opens a type-4 scheme dialog with that discipline
			// preset.
			typeModel.addElement(new SchemeTypeItem(IGDInterval.getIGDName(4) + " - " + disc.getAbr(true),
                    4, discipline) {
				@Override
				Collection getSchemes() throws SQLException {
					// Only the biozone schemes of this discipline are listed.
					return db.getBiozoneSchemes(discipline);
				}
			});

		}
		typeModel.addElement(new SchemeTypeItem(CMPSTD_TYPE) {

			@Override
			Collection getSchemes() throws SQLException {
				return db.getCompositeStandards();
			}
		});
		try {// add each chronostratigraphic parent scheme as a separate type
			for (IGDScheme parentSch : db.getChronoSchemeParents()) {
				// Final copy captured by the entry, so each parent entry queries its own children.
				final IGDScheme ps = parentSch;
				typeModel.addElement(new SchemeTypeItem(parentSch.getName()) {
					@Override
					Collection getSchemes() throws SQLException {
						// The parent scheme is added to its children's collection, so the parent
						// appears in the list together with its children.
						Collection<Comparable> schemes = db.getSchemeChildren(ps.getID());
						schemes.add(ps);
						return schemes;
					}
				});
			}
		} catch (SQLException sql) {
			// An SQL failure here stops the parent entries only. The entries added before it
			// remain usable.
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}

	/**
	 * The model is cleared before the query runs, so an SQL error leaves an empty list plus an
	 * error dialog. The redraw is queued in both cases.
	 */
	private void refreshList() {
		try {
			model.removeAllElements();
			// The query result is copied into a new list, so sorting never reorders the collection
			// the entry returned.
			List<Comparable> items = new LinkedList(((SchemeTypeItem) jComboBoxIGDType.getSelectedItem()).getSchemes());
			Collections.sort(items);
			for (Object o : items) {
				// Each listed Observable gets this frame as an observer, which routes its own
				// changes to update for a repaint. java.util.Observable ignores a second
				// registration of the same observer, so repeated refreshes do not pile up
				// registrations.
				if (o instanceof Observable) {
					((Observable) o).addObserver(this);
				}
				model.addElement(o);
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		// Queued after any error as well, so the display matches the model in every case.
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				jListSchemes.repaint();
			}
		});
	}

	/**
	 * Builds and lays out every widget and wires each listener to its handler method. Nothing here
	 * reads the database; the combo is filled later by init.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jButton3 = new JButton();
        jLabel1 = new JLabel();
        jComboBoxIGDType = new JComboBox<IGDScheme>();
        jScrollPane1 = new JScrollPane();
        jListSchemes = new JList<Object>();
        jButtonClose = new JButton();
        jButtonAdd = new JButton();
        jButtonEdit = new JButton();
        jButtonDelete = new JButton();
        jButtonUsage = new JButton();
        jButtonDraw = new JButton();
        jButtonRead = new JButton();
        jButtonWrite = new JButton();
        jButtonHelp = new JButton();
        jButtonRecalibrate = new JButton();
        jSeparator6 = new JSeparator();
        jButtonPermissions = new JButton();
        jButtonFindUnit = new JButton();
        jSeparator1 = new JSeparator();
        jButtonCharts = new JButton();

        jButton3.setText("jButton3");

        setClosable(true);
        // The close box does not dispose the frame: the closing event is routed to the Close
        // handler, which hides the frame and unticks the menu item, so the same instance can be
        // shown again.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setResizable(true);
        // The icon is loaded from the classpath, and a missing resource would fail here while the
        // frame is being built.
        setFrameIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SchemeTab.png")));
        setMinimumSize(new Dimension(400, 500));
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        jLabel1.setText("Type: ");

        // Shows up to 16 entries before scrolling; the type, discipline and parent entries easily
        // exceed the default.
        jComboBoxIGDType.setMaximumRowCount(16);
        jComboBoxIGDType.setModel(typeModel);
        // A look-and-feel hint for the popup style; look and feels that do not read this property
        // ignore it.
        jComboBoxIGDType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        // Every selection change goes through the licence check and the list reload in
        // jComboBoxIGDTypeActionPerformed.
        jComboBoxIGDType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxIGDTypeActionPerformed(evt);
            }
        });

        jListSchemes.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        jListSchemes.setModel(model);
        // A click count above one is treated as a request to edit the clicked scheme.
        jListSchemes.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jListSchemesMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListSchemes);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit ...");
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonUsage.setText("Show wells...");
        jButtonUsage.setMargin(new Insets(2, 8, 2, 8));
        jButtonUsage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonUsageActionPerformed(evt);
            }
        });

        jButtonDraw.setText("Plot...");
        jButtonDraw.setToolTipText("Draw selected schemes in separate window");
        jButtonDraw.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDrawActionPerformed(evt);
            }
        });

        jButtonRead.setText("Read...");
        jButtonRead.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jButtonWrite.setText("Write...");
        jButtonWrite.setToolTipText("Export selected scheme(s) to XML file");
        jButtonWrite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonWriteActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonRecalibrate.setText("Recalibrate...");
        jButtonRecalibrate.setToolTipText("change ages on scheme boundaries to new chronostratigraphic scheme");
        jButtonRecalibrate.setMargin(new Insets(2, 10, 2, 10));
        jButtonRecalibrate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRecalibrateActionPerformed(evt);
            }
        });

        jButtonPermissions.setText("Permissions...");
        jButtonPermissions.setMargin(new Insets(2, 10, 2, 10));
        jButtonPermissions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPermissionsActionPerformed(evt);
            }
        });

        jButtonFindUnit.setText("Find unit...");
        jButtonFindUnit.setToolTipText("Search all schemes for a unit name");
        jButtonFindUnit.setMargin(new Insets(2, 10, 2, 10));
        jButtonFindUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFindUnitActionPerformed(evt);
            }
        });

        // HTML text lets the label wrap onto two lines inside the narrow button column.
        jButtonCharts.setText("<html>Show charts<br>&amp; templates...</html>");
        jButtonCharts.setMargin(new Insets(2, 10, 2, 10));
        jButtonCharts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChartsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: the label and combo sit above the scrolling list on the left, and the
        // buttons share one column on the right with equal, stretchable widths.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(jComboBoxIGDType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(GroupLayout.TRAILING, jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonFindUnit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonRead, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jSeparator6).add(GroupLayout.TRAILING, jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonUsage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonDraw, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonWrite, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonPermissions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, jButtonRecalibrate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jSeparator1).add(jButtonCharts)).addContainerGap()));
        // Vertical layout: the button column runs top to bottom, with a flexible gap that pushes
        // Help and Close to the bottom, while the list fills the remaining height beside it.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jComboBoxIGDType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup(GroupLayout.TRAILING).add(layout.createSequentialGroup().add(jButtonEdit).addPreferredGap(LayoutStyle.RELATED).add(jButtonDelete).addPreferredGap(LayoutStyle.RELATED).add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jButtonDraw).addPreferredGap(LayoutStyle.RELATED).add(jButtonUsage).addPreferredGap(LayoutStyle.RELATED).add(jButtonCharts, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jButtonPermissions).addPreferredGap(LayoutStyle.RELATED).add(jButtonRecalibrate).addPreferredGap(LayoutStyle.RELATED).add(jButtonWrite).addPreferredGap(LayoutStyle.RELATED).add(jSeparator6, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jButtonAdd).addPreferredGap(LayoutStyle.RELATED).add(jButtonRead).addPreferredGap(LayoutStyle.RELATED).add(jButtonFindUnit).addPreferredGap(LayoutStyle.RELATED, 133, Short.MAX_VALUE).add(jButtonHelp).addPreferredGap(LayoutStyle.RELATED).add(jButtonClose)).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)).addContainerGap()));
        // pack sizes the frame from the preferred sizes just set, within the 400 by 500 minimum.
        pack();
    }
    // </editor-fold>
	
    private void jButtonCloseActionPerformed(ActionEvent evt) {
    	// The menu item is unticked first, so it stays in step with the frame, which is only
    	// hidden here.
    	menuCheckBox.setSelected(false);
    	this.setVisible(false);
    }

    private void jButtonAddActionPerformed(ActionEvent evt) {
    	// The decision is made on the label string. The placeholder and all-types entries give no
    	// single type, so they are refused before any dialog opens.
    	String type = jComboBoxIGDType.getSelectedItem().toString();
    	if (type.equals(ALL_TYPES)  || type.equals(SELECT_TYPE)) {
    		JOptionPane.showMessageDialog(this, 
    				"Select the scheme type from the drop-down list",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	try {
    		if (type.equals(CMPSTD_TYPE)) {
    			// A null composite asks the dialog to create a new one. Its result is read from
    			// cmpStdAdded once the user confirms.
    			DialogCmpStd dialog = new DialogCmpStd(parent, true, db, null);
                SB.centreDialog(dialog);
    			dialog.setVisible(true);
                if (dialog.isOK()) {
        			// The list is reloaded before the selection is set, so the new object is in
        			// the model when setSelectedValue looks for it; the selection only takes if
        			// the current entry lists it.
        			refreshList();
                    // The new object is observed straight away, so later edits to it repaint this
                    // list.
                    dialog.cmpStdAdded.addObserver(this);
                    jListSchemes.setSelectedValue(dialog.cmpStdAdded, true);
                }
    		} else {
    			SchemeTypeItem selectedItem = (SchemeTypeItem) jComboBoxIGDType.getSelectedItem();
                // For example, with a type-2 entry selected, igdType is 2 and the dialog creates a
                // type-2 scheme. A chrono-parent entry has a null igdType and gets the hint below
                // instead.
                Integer igdType = selectedItem.igdType;
    			if (igdType != null) {
    				DialogIGDScheme dialog = new DialogIGDScheme(parent, true, db, null, igdType, parent.parent.getChartManager());
    				// The discipline is null for the plain type entries and set for the
    				// per-discipline entries.
    				dialog.setDiscipline(selectedItem.discipline);
    				SB.centreDialog(dialog);
    		    	dialog.setVisible(true);
        			if (dialog.isOK()) {
            			refreshList();
                        dialog.getSchemeAdded().addObserver(this);
                        jListSchemes.setSelectedValue(dialog.getSchemeAdded(), true);
                    }
    			} else {
    				JOptionPane.showMessageDialog(parent, "Select one of the basic, unqualified scheme types first, e.g. Biozones, Chronostratigraphy, etc.",
    	                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
    			}
	    	}
    	} catch (SQLException|SBException e) {
			FrameRensaza.showStackError("Error", e, db);
		}
    }

    /**
     * Each user change of type re-checks the licence. On failure the owning frame is disposed and
     * nothing is reloaded.
     */
    private void jComboBoxIGDTypeActionPerformed(ActionEvent evt) {
    	if (inStartup) return;
		if (!SbugsLicense.checkRLMlicense()) {
			JOptionPane.showMessageDialog(parent, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
			parent.dispose();
			return;
		}
    	// Drops the placeholder once a real choice has been made. After that, element 0 is the
    	// all-types entry, so this test is false on every later change.
    	if (SELECT_TYPE.equals(typeModel.getElementAt(0).toString())) {
			typeModel.removeElementAt(0);
    	}
    	refreshList();
    }

    /**
     * Edits the first selected item. IGDSchemes open the scheme dialog with type 0 and the
     * existing scheme; anything else is cast to CompositeStandard for the composite dialog.
     */
    private void jButtonEditActionPerformed(ActionEvent evt) {
    	if (jListSchemes.getSelectedValue() == null) {
    		JOptionPane.showMessageDialog(this, "Select a scheme",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
        Object scheme = jListSchemes.getSelectedValue();
		try {
			if (scheme instanceof IGDScheme) {
	    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				DialogIGDScheme dialog = new DialogIGDScheme(parent, true, db, 
	                        (IGDScheme) scheme, 0, parent.parent.getChartManager());
	    		SB.centreDialog(dialog);
		    	dialog.setVisible(true);
	    		setCursor(Cursor.getDefaultCursor());
			} else {
				DialogCmpStd dialog = new DialogCmpStd(parent, true, db, (CompositeStandard)scheme);
	    		SB.centreDialog(dialog);
		    	dialog.setVisible(true);
			}
		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error", e, db);
		}
		// The list is reloaded after the dialog closes, whether it was confirmed, cancelled or
		// failed, so renamed or re-typed items reappear in sorted order.
		refreshList();
    }

    private void formInternalFrameClosing(InternalFrameEvent evt) {
    	// The same path as the Close button, with no event.
    	jButtonCloseActionPerformed(null);
    }

    private void jListSchemesMouseClicked(MouseEvent evt) {
    	if (evt.getClickCount() > 1) {
    		// The edit handler reads the list selection, which the click has already set.
    		jButtonEditActionPerformed(null);
    	}
    }

    /**
     * Checks global write permission once, then each selected object in turn. Any refusal returns
     * at once and skips the remaining objects, while deletions already made for earlier objects
     * stay committed.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {
    	if (jListSchemes.getSelectedIndex() < 0) {
    		JOptionPane.showMessageDialog(this, "No scheme selected",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	} 
		if (!SBRestrictable.canWrite(db)) {
	    	JOptionPane.showMessageDialog(this, SBRestrictable.getDeniedReason(false),
	                "Delete Scheme", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
    	// The loop works on a list built before any removal, so removing items from the model
    	// inside the loop does not change what is iterated.
    	List<Object> objects = new LinkedList();
    	objects.addAll(jListSchemes.getSelectedValuesList());
    	for (Object object : objects) {
	    	try {
				// Every listed object is treated as SBRestrictable, whichever kind it is.
				if (!((SBRestrictable)object).canWrite(db, null)) {
			    	JOptionPane.showMessageDialog(this, ((SBRestrictable)object).getDeniedReason(db, 
			    			object instanceof CompositeStandard ? "composite standard" : "scheme", false),
			                "Delete Scheme", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
		    	if (object instanceof IGDScheme) {
		    		IGDScheme scheme = (IGDScheme) object;
 	    			String msg = "";
		    		int occs = scheme.getNoccs();
		    		// A scheme with any well occurrences, counted by getNoccs, is never deleted.
		    		if (occs > 0) {
		    			JOptionPane.showMessageDialog(this, "You cannot delete '"+scheme+"' because it occurs "+occs+" times in wells.",
		                    getTitle(), JOptionPane.WARNING_MESSAGE);
		    			return;
		    		} 
		    		String parents = "";
		    		@SuppressWarnings("unchecked")
					Collection<Integer>[] parentOccs = scheme.getParentOccs();
    		        for (int schID : parentOccs[0]) {
    		            parents += "\n"+db.getIGDScheme(schID);
    		        }
    		        for (int stdID : parentOccs[1]) {
    		            parents += "\n"+db.getCompositeStandard(stdID);
    		        }
    		        for (int curveID : parentOccs[2]) {
    		            parents += "\n"+db.getAgeCurve(curveID);
    		        }
    		        if (!parents.isEmpty()) {
    		        	String pMsg = "You can't delete this scheme because it is the parent of schemes/composites/curves:\n"+parents;
    			    	JOptionPane.showMessageDialog(this, pMsg,
    			                getTitle(), JOptionPane.WARNING_MESSAGE);
    			    	return;
    		        }
    		        // Schemes referenced by charts are refused as well.
    		        if (!ChartManager.checkDeleteIGDScheme(db, scheme.getID())) {
    			    	JOptionPane.showMessageDialog(this, "You can't delete this scheme because it is used in charts.",
    			                "Delete Scheme", JOptionPane.WARNING_MESSAGE);
    			    	return;
    		        }
		        	// look for HDROCCS
		        	int nHdrs = scheme.getNHdrOccs();
		    		// When header occurrences exist, the dialog decides. Confirming continues to
		    		// the delete prompt. Cancelling aborts, and if a well was picked, that well is
		    		// loaded into the samples view instead; the finally block restores the cursor
		    		// even though the try returns.
		    		if (nHdrs > 0) {
		    			DialogIGDHdrOccs dialog = new DialogIGDHdrOccs(parent, true, db, scheme);
		        		dialog.setLocationRelativeTo(this);
		    	    	dialog.setVisible(true);
		    			if (!dialog.isOK()) {
			    			if (dialog.selectedWell != null) {
				    			try {
				    				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				    				parent.parent.setSamplesWell(db.getWell(dialog.selectedWell.getWellID()));
									return;
								} catch (SQLException|SBException sql) {
									FrameRensaza.showStackError("Error", sql, db);
								} catch (RuntimeException re) {
									StackError.showStackError("", re);
									return;
								} finally {
									setCursor(Cursor.getDefaultCursor());
								}
							}
			    			return;
		    			} 
		    		}
			    	if (JOptionPane.showConfirmDialog(this, msg+ "Really delete scheme: " + scheme+"?",
				                getTitle(), JOptionPane.YES_NO_OPTION,
				                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			    		// The delete is committed before observers are told and detached and
			    		// before the item leaves the model. If an exception is thrown first, the
			    		// catch below rolls the uncommitted change back.
			    		db.deleteIGDScheme(scheme);
			    		db.commit();
			            scheme.notifyObservers();
			            scheme.deleteObservers();
			    		model.removeElement(scheme);
			    	}
		    	} else {
		    		CompositeStandard scheme = (CompositeStandard) object;
		    		// Composite standards only need the chart check before the confirmation
		    		// prompt.
		    		if (ChartManager.checkDeleteCmpStd(db, scheme.getID())) {
				    	if (JOptionPane.showConfirmDialog(this, "Really delete '" 
				    			+ scheme.getName()+"'?",
				                getTitle(), JOptionPane.YES_NO_OPTION,
				                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				    		db.deleteCompositeStandard(scheme);
				    		db.commit();
				            scheme.notifyObservers();
				            scheme.deleteObservers();
				    		model.removeElement(scheme);
				    	}
		    		} else {
		    	    	JOptionPane.showMessageDialog(this, "You can't delete this Composite Standard because it is used in charts.",
		    	                "Delete Comp.", JOptionPane.WARNING_MESSAGE);
		    	    	return;
		    		}
		    	}
			} catch (SQLException|SBException sql) {
				// The rollback covers only the object that failed. The loop then moves on to the
				// next selected object.
				db.doRollback();
				FrameRensaza.showStackError("SQL Error", sql, db);
			}
    	}
    }

    /**
     * Reports usage for the first selected item only. Composite standards get a pointer to the
     * charts action instead.
     */
    private void jButtonUsageActionPerformed(ActionEvent evt) {
        Object object;
        if ((object = jListSchemes.getSelectedValue()) == null) {
            JOptionPane.showMessageDialog(this, "No scheme selected", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Dialog dialog = null;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (object instanceof IGDScheme) {
                IGDScheme scheme = (IGDScheme) object;
                List<String> occs = scheme.getOccs();
                if (occs == null || occs.isEmpty()) {
                    String title = scheme.toString();
                    JOptionPane.showMessageDialog(this, "Scheme does not occur in any wells or outcrops.",
                            title, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // The dialog is only built inside the try. It is shown after the finally block
                    // has restored the cursor, so the wait cursor never stays on while the dialog
                    // is open.
                    dialog = new DialogSchemeUsage(parent, false, scheme);
                    dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                }
            } else {
                // its a composite standard
                JOptionPane.showMessageDialog(this, "Composite standards are not linked to wells, see 'Show Charts...'",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        if (dialog != null) {
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        }
    }

    private void jButtonDrawActionPerformed(ActionEvent evt) {
    	if (jListSchemes.getSelectedValue() == null) {
    		JOptionPane.showMessageDialog(this, "Select scheme(s)",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	try {
    		// Every selected item is passed on, not just the first, so several schemes can be
    		// plotted together.
    		Object[] schemes = jListSchemes.getSelectedValues();
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			parent.drawScheme(Arrays.asList(schemes));
		} catch (SQLException ex) {
			FrameRensaza.showStackError("Error loading charts", ex, db);
	    } catch (RuntimeException re) {
			StackError.showStackError("", re);
	    } finally {
			setCursor(Cursor.getDefaultCursor());
	    }
    }

    private void jButtonReadActionPerformed(ActionEvent evt) {
    	read();
    }

    /**
     * The privilege check runs before any file chooser opens, so a refused user never picks a
     * target file.
     */
    private void jButtonWriteActionPerformed(ActionEvent evt) {
		// privilege bit 0x4000 denies data export
		if ((db.getUser().getPriv() & 0x4000) > 0) {
	    	JOptionPane.showMessageDialog(this, "You are not allowed to export data.",
	                getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
    	writeXML();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("framestratigraphicschemes.html");
    }

    private void jButtonRecalibrateActionPerformed(ActionEvent evt) {
    	// Exactly one selected item is required. getSelectedIndices rejects multi-selection, which
    	// getSelectedValue alone would not.
    	if (jListSchemes.getSelectedValue() == null || 
    			jListSchemes.getSelectedIndices().length > 1) {
    		JOptionPane.showMessageDialog(this, "Select a scheme",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	Object obj = jListSchemes.getSelectedValue();
    	if (!(obj instanceof IGDScheme) && !(obj instanceof CompositeStandard)) {
    		JOptionPane.showMessageDialog(this, "Only zonation schemes and composite standards supported.",
                    getTitle(), JOptionPane.WARNING_MESSAGE);    		
    	} else {
        	try {
        		if (obj instanceof IGDScheme) {
        			IGDScheme scheme = (IGDScheme) obj;
        			// Type-3 schemes are refused here. Composite standards skip this test and go
        			// straight to the dialog.
        			if (scheme.getIGDType() == 3) {
        	    		JOptionPane.showMessageDialog(this, "You can't recalibrate a chronostratigraphy scheme.",
        	                    getTitle(), JOptionPane.WARNING_MESSAGE);    	    		
        	    		return;
        			}
        		}
            	DialogRecalibrate dialog = new DialogRecalibrate(parent, true, db, obj);
                dialog.setLocationRelativeTo(this);
        		dialog.setVisible(true);
        		// Reloaded after the dialog in every case, since ages and order may have changed.
        		refreshList();
			} catch (SQLException sql) {
				FrameRensaza.showStackError("SQL Error", sql, db);
			}
    	}
    }

    private void jButtonPermissionsActionPerformed(ActionEvent evt) {
    	if (jListSchemes.getSelectedValue() == null || 
    			jListSchemes.getSelectedIndices().length > 1) {
    		JOptionPane.showMessageDialog(this, "Select a scheme",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	// The selected item is treated as SBRestrictable, as in delete.
    	SBRestrictable obj = (SBRestrictable) jListSchemes.getSelectedValue();
		try {
			DialogPermissions dialog = new DialogPermissions(parent, true, db, obj, null);
	        dialog.setLocationRelativeTo(this);
	        dialog.setVisible(true); 
	        // Only a redraw is needed, because the list content does not change when permissions
	        // change.
	        if (dialog.isOK()) {
		        jListSchemes.repaint(); 	        	
	        }
    	} catch (SBException sbe) {
        	// Permission errors are shown as a plain warning rather than a stack trace.
        	JOptionPane.showMessageDialog(this, sbe.toString(), 
        			this.getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
    }

    private void jButtonFindUnitActionPerformed(ActionEvent evt) {
        // Needs no selection; the search covers all schemes. DOCUMENT_MODAL blocks this frame's
        // window while the dialog is open.
        DialogSearchUnit dialog = new DialogSearchUnit(parent, true, db, null);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setLocationRelativeTo(this);
    	dialog.setVisible(true);
    }

    /**
     * Lists every chart or template that uses the single selected scheme or composite, asking the
     * chart manager by ID.
     */
    private void jButtonChartsActionPerformed(ActionEvent evt) {
    	if (jListSchemes.getSelectedValue() == null || 
    			jListSchemes.getSelectedIndices().length > 1) {
    		JOptionPane.showMessageDialog(this, "Select a scheme",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
        Object o = jListSchemes.getSelectedValue();
        try {
        	List<ChartManager.ChartOcc> usages;
        	if (o instanceof IGDScheme) {
        		IGDScheme scheme = (IGDScheme) o;
        		usages = (parent.parent.getChartManager().getIGDSchemeUsages(scheme.getID()));
        	} else if (o instanceof CompositeStandard) {
        		CompositeStandard std = (CompositeStandard) o;
        		usages = (parent.parent.getChartManager().getCmpStdUsages(std.getID()));
        	} else {
        		JOptionPane.showMessageDialog(this, "This data type is not used in charts.",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
        		return;
        	}
	        if (usages.isEmpty()) {
	        	JOptionPane.showMessageDialog(this, o + " is not used in charts.",
	                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
	        }

	        // Read-only model over the usages list. Columns 0, 1 and 2 map to the fields what,
	        // type and where, which the header loop below labels Name, Type and Description.
	        AbstractTableModel abModel = new AbstractTableModel() {
                @Override
                public int getRowCount() {
                    return usages.size();
                }

                @Override
                public int getColumnCount() {
                    return 3;
                }

                @Override
                public Object getValueAt(int row, int col) {
                    switch (col) {
                        case 0: return usages.get(row).what;
                        case 1: return usages.get(row).type;
                        case 2: return usages.get(row).where;
                        default: return null;
                    }
                }
            };
            DialogTable dialog = new DialogTable(parent, true, abModel, "Chart & Template Usages : " + o, false);
            String[] headers = new String[]{"Name", "Type", "Description"};
            for (int i = 0; i < headers.length; i++) {
                dialog.getTable().getColumnModel().getColumn(i).setHeaderValue(headers[i]);
            }
            SB.setTableHeaderBold(dialog.getTable());
            dialog.getTable().getTableHeader().setReorderingAllowed(false);
            // One renderer instance is shared by columns 0 and 1, so every branch sets the icon,
            // including null for other values; otherwise an icon from an earlier cell would carry
            // over.
            DefaultTableCellRenderer rend = new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // The superclass call sets text, colours and borders first, and the icon and
                    // text changes below are applied on top.
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (value instanceof PanelType) {
                        setIcon(((PanelType) value).getIcon());
                    } else if (value instanceof CorrelationType) {
                        setIcon(((CorrelationType) value).getIcon());
                    } else {
                        setIcon(null);
                    }
                    // A template with an empty name would show a blank cell, so its comments are
                    // shown instead.
                    if (value instanceof PanelTemplate && ((PanelTemplate) value).getName().isEmpty()) {
                        setText(((PanelTemplate) value).getComments());
                    }
                    return this;
                }
            };
            dialog.getTable().getColumnModel().getColumn(1).setCellRenderer(rend);
            dialog.getTable().getColumnModel().getColumn(0).setCellRenderer(rend);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
		} catch (SQLException|SBException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
    }
    
	private void read() {
    	// The extension list passed here fixes which files the user can pick for import.
    	File file = SbugsIO.chooseFileToOpen(db, parent, "JXMLFILE", "Scheme files (sbg,xml,dex,xls)", "sbg","xml","dex","xls","xlsx");
        if (file == null) return;				
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
            String fileName = file.getPath();
			int i = fileName.lastIndexOf('.');
			// Example: "/data/Zones.XLSX" gives "xlsx" and goes to readXLS. A path without a dot
			// gives lastIndexOf -1, so the whole path is used, and it matches no case, like any
			// other unlisted extension, and nothing is read.
			String ext = fileName.substring(i+1).toLowerCase().trim();
			switch (ext) {
			case "dex":
				readDEX(fileName);				
				break;			
			case "sbg":
			case "xml":
	            readXML(file);
	            break;
			case "xls":
			case "xlsx":
	            readXLS(file);
	            break;			
			}
		} finally {
			// The cursor is reset once the reader returns; readXML also sets and clears the wait
			// cursor around its own parse step.
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * The reader is chosen from the selected combo entry, not from the file. Composite standards
	 * read events, the type-10 entry reads a sequence scheme, and the exact type 4, 3 and 2 labels
	 * read unit schemes. Every other entry, including the per-discipline ones whose labels add a
	 * suffix, gets the warning.
	 */
	private void readXLS(final File file) {
		SchemeTypeItem type = (SchemeTypeItem) jComboBoxIGDType.getSelectedItem();
		if (CMPSTD_TYPE.equals(type.toString())) {
			// The extra format choice is offered only when the licence passes this test. Everyone
			// else always goes to the regular event reader.
			if (db.licence.isStrataData() || db.licence.getCompany().toUpperCase().startsWith("BUJAK")) {
				Object[] buttons = new String[]{"Regular format", "Bujak format XLS file", "Cancel"};
				int opt = JOptionPane.showOptionDialog(this, "Specify format of selected file ...",
		               getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
				// Button indexes are 0 regular, 1 alternate and 2 cancel. Closing the dialog
				// returns -1, which matches neither test, so it falls through to the regular
				// reader.
				if (opt == 2) return;
				if (opt == 1) { // read bujak excel events
					readXLSBujakEvents(file);
					return;
				}
			}
			readXLSEvents(file);
		} else if (type.name.equals(IGDInterval.getIGDName(10))) {
            int opt = JOptionPane.showConfirmDialog(
                    this, 
                    "Do you want to append unit types to unit name to make them uniqiue?",
                    "Sequence Scheme reader",
                    JOptionPane.YES_NO_CANCEL_OPTION);			
            // Only Cancel stops the import. Yes appends unit types; No, or closing the dialog,
            // reads without them.
            if (opt == JOptionPane.CANCEL_OPTION) {
            	return;
            }
			readXLSSequence(file, opt == JOptionPane.YES_OPTION);
		} else if (type.name.equals(IGDInterval.getIGDName(4)) ||
				type.name.equals(IGDInterval.getIGDName(3)) ||
				type.name.equals(IGDInterval.getIGDName(2))) {
			// lith, chrono or bio scheme
			readXLSUnits(IGDInterval.getIGDType(type.name), file);		
		} else {
			JOptionPane.showMessageDialog(this, "Select a scheme type",
	                "Read Scheme", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Reads the workbook into a fresh, empty working database, then walks through each scheme of
	 * the requested type in a modal match dialog against the live database, one after another.
	 */
	private void readXLSUnits(final int igdType, final File file) {
		try {
			SBdb ws = new SBdb();
			IGDSchemeXLSReader.read(ws, file, igdType, true);
			Iterator<IGDScheme> its = ws.getIGDSchemes(igdType).iterator();
			boolean found = false;
			while (its.hasNext()) {
				IGDScheme scheme = its.next();	
				found = true;
				DialogMatchIGDScheme dialog = new DialogMatchIGDScheme(parent, true, scheme, db, false);
				dialog.setLocationRelativeTo(this.parent);
				dialog.setVisible(true);
			}
			// The flag is set by the first scheme seen, so the message appears only when the file
			// produced no scheme of this type.
			if (!found) {
				JOptionPane.showMessageDialog(parent,
	                    "Unable to read any schemes from the file",
	                    getTitle(), JOptionPane.INFORMATION_MESSAGE);												
			}
		} catch (SQLException | SBException | IOException |InvalidFormatException e) {
			FrameRensaza.showStackError("Error opening file", e, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	/**
	 * Same flow as readXLSUnits for type 10. An empty result shows no message.
	 */
	private void readXLSSequence(final File file, boolean appendTypes) {
		try {
			SBdb ws = new SBdb();
			SequenceXLSReader.read(ws, file, appendTypes);
			Iterator<IGDScheme> its = ws.getIGDSchemes(10).iterator();
			while (its.hasNext()) {
				IGDScheme scheme = its.next();	
				DialogMatchIGDScheme dialog = new DialogMatchIGDScheme(parent, true, scheme, db, false);
				dialog.setLocationRelativeTo(this.parent);
				dialog.setVisible(true);							
			}
		} catch (SQLException | SBException | IOException |InvalidFormatException e) {
			FrameRensaza.showStackError("Error opening file", e, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}
	
	/**
	 * A configuration dialog builds the reader. Events go into the working database and are
	 * matched first, then a composite is built from them. Events that could not be added are
	 * listed before the composite is matched into the live database, and the list is reloaded
	 * afterwards.
	 */
	private void readXLSEvents(final File file) {
		// The expected layout is appended to processing and format errors, so the user sees what
		// the file should look like.
		String style = "Expecting 2 column format: 'top/base Event name', 'age' ";
		try {
	    	SBdb ws = new SBdb();
			DialogEventXLSReader dialog = new DialogEventXLSReader(parent, true, db, ws, file);
            dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()) {
				EventXLSReader reader = dialog.getReader();
				reader.getEvents(ws);
	    		DialogMatchEvents dialogMatchEvents = new DialogMatchEvents(
	                    parent, true, ws, db, true);
	            dialogMatchEvents.setLocationRelativeTo(this);
	    		dialogMatchEvents.setVisible(true);
	    		if (dialogMatchEvents.isOK()) {
	    			List<SBException> exceptions = new LinkedList();
	    			// Problems with single events are collected in this list instead of stopping
	    			// the build.
	    			CompositeStandard std = reader.getCompositeStandard(exceptions);
	    			if (exceptions.size() > 0) {
	    				DialogList dialogl = new DialogList(
	                            parent, true,
	                            "Events not added to composite", db,
	                            exceptions, false, false);
	            		dialogl.setLocationRelativeTo(this);
	    				dialogl.setVisible(true);
	    			}
	    			DialogMatchCmpStd matchdialog = new DialogMatchCmpStd(
	                        parent, true, std, db, false);
		    		matchdialog.setLocationRelativeTo(this);
	    			matchdialog.setVisible(true);
	    	    	refreshList();
	    		}
			}
    	} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, "Error reading file:\n"
	                + ioe.getMessage(), "Read File", JOptionPane.ERROR_MESSAGE);
		} catch (SBException sbe) {
			StackError.showStackError("Error processing file.\n"+style, sbe);
		} catch (InvalidFormatException | IllegalStateException ife) {
			JOptionPane.showMessageDialog(this, "Error reading file:\n"
	                + ife.getMessage() + "\n"+style, "Read File", JOptionPane.ERROR_MESSAGE);
		} 
	}
	
	/**
	 * Same flow as readXLSEvents, but the reader is built straight from the file with no
	 * configuration dialog, and the alternate event reader is used.
	 */
	private void readXLSBujakEvents(final File file) {
		try {
	    	SBdb ws = new SBdb();
			EventXLSReader reader = new EventXLSReader(ws, file);
			reader.getBujakEvents(ws);
    		DialogMatchEvents dialogMatchEvents = new DialogMatchEvents(
                    parent, true, ws, db, true);
            dialogMatchEvents.setLocationRelativeTo(this);
    		dialogMatchEvents.setVisible(true);
    		if (dialogMatchEvents.isOK()) {
    			List<SBException> exceptions = new LinkedList();
    			CompositeStandard std = reader.getCompositeStandard(exceptions);
    			if (exceptions.size() > 0) {
    				DialogList dialogl = new DialogList(
                            parent, true,
                            "Events not added to composite", db,
                            exceptions, false, false);
            		dialogl.setLocationRelativeTo(this);
    				dialogl.setVisible(true);
    			}
    			DialogMatchCmpStd matchdialog = new DialogMatchCmpStd(
                        parent, true, std, db, false);
	    		matchdialog.setLocationRelativeTo(this);
    			matchdialog.setVisible(true);
    	    	refreshList();
    		}
    	} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, "Error reading file:\n"
	                + ioe.getMessage(), "Read File", JOptionPane.ERROR_MESSAGE);
		} catch (SBException sbe) {
			StackError.showStackError("Error processing file.\n", sbe);
		} catch (InvalidFormatException | IllegalStateException ife) {
			JOptionPane.showMessageDialog(this, "Error reading file:\n"
	                + ife.getMessage() + "\n", "Read File", JOptionPane.ERROR_MESSAGE);
		} 
	}

	/**
	 * Parses the file into a working database built from the live one, reports any collected
	 * errors, and then matches content into the live database in this order: analysts, schemes by
	 * type, taxa, events and composite standards. Cancelling the analyst, taxa or events match
	 * stops the rest, including the final reload; closing a scheme or composite match dialog does
	 * not.
	 */
	private void readXML(File file) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SBdb ws;
		try {
			ws = new SBdb(db);
			HashSet<Integer> dTypes = new HashSet();
			List<SBException> exceptions = new LinkedList<SBException>();
            Logger logger = Logger.getLogger(FrameOrganiser.class.getName() + " XML File Read");
			// Problems in single records are added to the exceptions list instead of aborting the
			// parse. A hard failure goes to the catch blocks and ends the import before any match
			// dialog.
			SbugsIO.parseFile(file, parent, ws, 0, dTypes, exceptions);
			if (!exceptions.isEmpty()) {
				String msg = "The following errors were found while reading the file ...";
				int  exCount = 0;
	        	for (SBException sb : exceptions) {
	        		exCount++;
	        		// Only the first 19 messages go into the dialog, keeping it a usable size,
	        		// while every one is logged. With 25 errors, 19 are shown and 25 logged.
	        		if (exCount < 20) {
	        			msg += "\n"+sb.getMessage();
	        		}
                    logger.log(Level.WARNING, sb.getMessage(), sb);
	        	}
	        	JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
	        }
		} catch (SQLException | SBException | IOException | ParseException e) {
			FrameRensaza.showStackError("Error opening file", e, db);
			return;
	    } catch (RuntimeException re) {
			StackError.showStackError("", re);
			return;
	    } finally {
			setCursor(Cursor.getDefaultCursor());
		}
		System.out.println("File read successful...");
		try {
			// The analyst match runs first, so later matches can resolve references to users.
			if (!ws.getUsers().isEmpty()) {
				// intercept with match analysts dialog
				DialogMatchAnalysts dialog = new DialogMatchAnalysts(
                        parent, true, ws, db, true);
                dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
				if (!dialog.isOK()) {
					return;
				}
			}
			// Scheme types are matched in this fixed order: 3, 2, 4 and then 10.
			int[] igdTypes = {3, 2, 4, 10};
			// then the schemes of each type
			for (int i = 0; i < igdTypes.length; i++) {
				Iterator<IGDScheme> its = ws.getIGDSchemes(igdTypes[i]).iterator();
				while (its.hasNext()) {
					IGDScheme scheme = its.next();	
					{
						DialogMatchIGDScheme dialog = new DialogMatchIGDScheme(parent, true, scheme, db, true);
                        dialog.setLocationRelativeTo(parent);
						dialog.setVisible(true);
					}
				}
			}
			if (ws.hasTaxa()) {
				// intercept with match taxa dialog
				DialogMatchTaxa dialog = new DialogMatchTaxa(
                        parent, true, ws, null, db, true);
                dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
				if (!dialog.isOK()) {
					return;
				}
			}			
			if (ws.hasEvents()) {
			// intercept with match events dialog
	    		DialogMatchEvents dialogMatchEvents = new DialogMatchEvents(
                        parent, true, ws, db, true);
                dialogMatchEvents.setLocationRelativeTo(parent);
	    		dialogMatchEvents.setVisible(true);
	    		if (!dialogMatchEvents.isOK()) {
	    			return;
	    		}				
			}
			if (!ws.getCompositeStandards().isEmpty()) {							
				for (CompositeStandard std : ws.getCompositeStandards()) {
					// The composite's events are passed through excludeEvents against the working
					// database before each composite goes to its match dialog.
					std.excludeEvents(ws);
					DialogMatchCmpStd dialog = new DialogMatchCmpStd(parent, true, std, db, false);
                    dialog.setLocationRelativeTo(parent);
					dialog.setVisible(true);
				}
			}
			refreshList();
		} catch (SQLException | SBException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
	    } catch (RuntimeException re) {
			StackError.showStackError("", re);
	    }
	}

	/**
	 * The DEXFile constructor fills the working database as a side effect. Schemes of the four
	 * types are collected from it, one is chosen (by the user when there are several), and after a
	 * name-and-type duplicate check it is copied into the live database.
	 */
	private void readDEX(String filePath) {
		try {
			SBdb ws = new SBdb();
			List<IGDScheme> schemes = new LinkedList();
			HashSet<Integer> dTypes = new HashSet();
			@SuppressWarnings("unused")
			DEXFile dexf = new DEXFile(ws, db.getUser(), filePath, dTypes, null, 0);
    	    int[] igdTypes = {3, 2, 4, 10};
			for (int igdType : igdTypes) {
				schemes.addAll(ws.getIGDSchemes(igdType));
			}			
			if (schemes.isEmpty()) {
	    		JOptionPane.showMessageDialog(this, "No schemes found in file",
	                    "IGD Scheme", JOptionPane.WARNING_MESSAGE);    	    		
	    		return;
			}
			IGDScheme selectedScheme;
			if (schemes.size() > 1) {
				DialogList dialog = new DialogList(parent, true, "Select Scheme", db, schemes, true, false);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				// A null selection means the choice dialog was dismissed, so nothing is imported.
				if (dialog.selection == null) return;
				selectedScheme = (IGDScheme) dialog.selection;
			} else {
				selectedScheme = schemes.get(0);
			}
			// check not duplicate
			IGDScheme duplicate = db.getIGDScheme(selectedScheme.toString(), selectedScheme.getIGDType());
			
    		if (duplicate != null) {
	    		JOptionPane.showMessageDialog(this, "A scheme of that name already exists",
	                    "IGD Scheme", JOptionPane.WARNING_MESSAGE);    	    		
	    		return;			
			}
			// The copy goes into the live database. The notification carries the working scheme,
			// and update treats a database notification carrying an IGDScheme as a reason to
			// reload the list. The commit follows.
			db.addIGDScheme(IGDScheme.copyToDatabase(db, selectedScheme));
			db.notifyObservers(selectedScheme);
			db.commit();
		} catch (SQLException | SBException | IOException e) {
			FrameRensaza.showStackError("Error", e, db);
		} catch (InvalidFieldException ife) {
			// Field validation problems are shown as a plain warning rather than a stack trace.
			JOptionPane.showMessageDialog(parent, ife.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Exports the selected schemes and composites by filling a new working database with each one
	 * and saving it as an SBG file. Objects of other kinds are skipped.
	 */
	private void writeXML() {
    	if (jListSchemes.getSelectedValue() == null) {
    		JOptionPane.showMessageDialog(this, "Select scheme(s)",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
    		return;
    	}
    	List schemes = jListSchemes.getSelectedValuesList();
    	String defaultFileName = null;
    	// A suggested file name is offered only for a single selection, taken from that object's
    	// display name.
    	if (schemes.size() == 1) {
    		defaultFileName = schemes.get(0).toString();
    	}
    	File file = SbugsIO.chooseFileToWrite(db, parent, "JXMLFILE", null, new String[]{"sbg"},
                new String[]{"StrataBugs SBG/XML"}, defaultFileName);
        // Cancelling the chooser ends the export before any database work.
        if (file == null) return;
            try {
                SBdb ws = new SBdb();
                for (Object o : schemes) {
                    if (o instanceof CompositeStandard) {
                        CompositeStandard cmpStd = (CompositeStandard) o;
                        // Composites are filled from the object itself, while schemes are reloaded
                        // by ID from the live database.
                        ws.fillCompositeStandard(cmpStd);
                    } else if (o instanceof IGDScheme) {
                        IGDScheme scheme = (IGDScheme) o;
                        ws.fillIGDScheme(db, scheme.getID());
                    }
                }
                SbugsIO.saveSBGfile(db, null, ws, file, parent, new HashSet<Integer>());
    		} catch (SBPermissionException pe) {
            	JOptionPane.showMessageDialog(this, pe.getMessage(),
                        getTitle(), JOptionPane.WARNING_MESSAGE);                    
            } catch (SQLException | SBException sql) {
			    FrameRensaza.showStackError("Error", sql, db);
		    }  catch (IOException ioe) {
			    StackError.showStackError("Error writing file", ioe);
		    } catch (RuntimeException re) {
			    StackError.showStackError("", re);
		    } 
    }
    
    // Variables declaration - do not modify
    private JButton jButton3;
    private JButton jButtonAdd;
    private JButton jButtonCharts;
    private JButton jButtonClose;
    private JButton jButtonDelete;
    private JButton jButtonDraw;
    private JButton jButtonEdit;
    private JButton jButtonFindUnit;
    private JButton jButtonHelp;
    private JButton jButtonPermissions;
    private JButton jButtonRead;
    private JButton jButtonRecalibrate;
    private JButton jButtonUsage;
    private JButton jButtonWrite;
    /**
     * Raw type, so every read of the selection is cast to SchemeTypeItem by the handlers above.
     */
    private JComboBox jComboBoxIGDType;
    private JLabel jLabel1;
    /**
     * Holds the objects placed in model, both IGDScheme and CompositeStandard, drawn by
     * RestrictableListRenderer.
     */
    private JList jListSchemes;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator6;
    // End of variables declaration
}
