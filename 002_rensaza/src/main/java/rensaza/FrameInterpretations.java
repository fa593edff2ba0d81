/*
 * Hosts a desktop of internal windows for stratigraphic interpretations and schemes, with a
 * toolbar and menus that pass commands on to those windows. Opening an interpretation runs a
 * licence check, a modal dialog that picks the interpretation and an optional project, and then a
 * well list, and builds one InternalFrameIGD window with a pane per well. The schemes,
 * palaeoenvironment and chart windows are each created on first request, kept in fields, and
 * hidden rather than closed, so later requests reuse them. setUnits keeps the units field and
 * every open InternalFrameIGD in step with the Units radio items. drawScheme maps a list of
 * schemes to panel templates and an age range, then hands them to the chart window, creating it if
 * needed.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelType;

import rensaza.userconnect.SbugsLicense;

import model2_1.AgeCurve;
import model2_1.CompositeStandard;
import model2_1.IGDInterval;
import model2_1.IGDScheme;
import model2_1.Project;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Frame for stratigraphic schemes and interpretations.
 */
@SuppressWarnings("serial")
public class FrameInterpretations extends SBFrame
{
	/**
	 * One database connection, shared by every dialog and internal frame this window creates.
	 */
	private final SBdb sbdb;
	/**
	 * Package-visible and returned by getParent; supplies the chart manager used by the chart
	 * window and by drawScheme.
	 */
	final FrameRensaza parent;
	/**
	 * Null until the Stratigraphic Schemes item is first ticked. closeActiveFrame compares against
	 * it by identity to decide whether to hide or close.
	 */
	private InternalFrameIGDSchemes  frameSchemes = null;
	/**
	 * Same lifecycle as frameSchemes, but driven by the Palaeoenvironment Schemes item.
	 */
	private InternalFrameEnvSchemes  frameEnvSchemes = null;
	/**
	 * Null until first needed. The last-tab-closed action built in initFrameChart disposes it and
	 * sets it back to null, so the next request builds a fresh chart window.
	 */
	private InternalFrameChart frameChart = null;
	/**
	 * Holds 'M', 'F' or 'D'. It starts at 'D' to match the "as Drilled" item selected in init, and
	 * only setUnits changes it.
	 */
	private char units = 'D';	// Metres, Feet, Drilled
	
	/**
	 * Constructor
	 * @param parent parent rensaza frame
	 * @param sbdb database connection
	 */
	public FrameInterpretations(FrameRensaza parent, SBdb sbdb, Project project)
	{
		// Must run first: init and the handlers use the menu items and desktop that this call
		// creates.
		initComponents();
		this.sbdb = sbdb;
		this.parent = parent;
		// Runs after the fields are set, although the steps inside init use only components.
		init();
	}
		
	// Additional initialization code
	private void init()
	{
		// Icon files ordered from largest to smallest; the superclass init receives them with the
		// window title.
		final String [] icon_file_name  = {"48Int.png","32Int.png", "24Int.png", "16Int.png"};
		super.init("Schemes & Interpretations - StrataBugs", icon_file_name);
		
		// setSelected does not fire an ActionEvent, so setUnits is not called here; the units
		// field already defaults to 'D', so the two agree.
		jRadioButtonMenuItemDrilled.setSelected(true);
		
		// On the Mac platform the Help menu text and the Exit item are relabelled.
		if(FrameRensaza.isMacPlatform())
		{
			this.jMenuHelpMenu.setText("Help ");
			this.jMenuItemExit.setText("Close Schemes & Interpretations");		
		}
	}
	
	/**
	 * Opens an IGD frame
	 */
	private void openIGDFrame()
	{
		// If the licence is gone, the user is told and this window disposes itself through the
		// Exit handler, which ignores its null event.
		if(!SbugsLicense.checkRLMlicense())
		{
			JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
			this.jMenuItemExitActionPerformed(null);
			return;
		}

		// The dialog is modal (true), so setVisible blocks until the user closes it; the
		// constructor may throw SQLException, which is reported before returning.
		DialogIGD dialogIGD;
		try{dialogIGD = new DialogIGD(this, true, this.sbdb);}
		catch(SQLException sql){FrameRensaza.showStackError("SQL Error", sql, this.sbdb); return;}

		dialogIGD.setLocationRelativeTo(this);
		dialogIGD.setVisible(true);

		// isOK is false when the user cancelled, so nothing is opened.
		if(!dialogIGD.isOK())return;		// No interpretation selected
		
		// Get list of wells one way or another
		Iterator<Well> it;
		try
		{
			// Without a project, the user chooses wells in a modal dialog. A null selection means
			// cancel, and the method returns before any window or cursor change.
			if(dialogIGD.project == null)
			{
				// Show dialog to select wells
				DialogSelectWell dialogWells = new DialogSelectWell(this, true, sbdb, true);
				dialogWells.setLocationRelativeTo(this);
				dialogWells.setVisible(true);
				if(dialogWells.selection == null) return;			// No wells
				it = dialogWells.selection.iterator();
			}
			else 
			{
				// Get wells by project
				it = this.sbdb.getWellIterator(dialogIGD.project.getID());
			}

			// The wait cursor starts only after the dialogs close. The finally block restores the
			// default cursor on every exit from the try, including the early return.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The window is added to the desktop before any well loads, so if a later SQL error
			// stops the loop, it stays open with the panes loaded so far.
			InternalFrameIGD frame = createInternalFrame(dialogIGD.igdType, dialogIGD.interpID);

			// Replaces the "Window #n" title set in createInternalFrame, for example "<IGD name> :
			// <interpretation> : <project>", where the project part appears only when a project
			// was chosen.
			String title = IGDInterval.getIGDName(dialogIGD.igdType)+" : "+this.sbdb.getInterp(dialogIGD.interpID);
			if(dialogIGD.project != null) title += " : "+dialogIGD.project.toString();
			frame.setTitle(title);
			
			// Each well is loaded on its own. A failure on one well is reported with that well's
			// name, and the loop goes on to the next.
			while(it.hasNext())
			{
				Well well = it.next();
				try
				{
					frame.addPane(well);
				}
				catch(SBException sbe)
				{
					StackError.showStackError("Error loading tab for well '"+well+"'", sbe);
				}
				catch(SQLException sql)
				{
					FrameRensaza.showStackError("SQLError loading tab for well '"+well+"'", sql, this.sbdb);
				}
			}
			// Units are applied after all panes exist and are read from the radio items, not from
			// the units field.
			frame.setUnits(this.getUnitsFromMenu());
		}
		catch(SQLException sql)
		{
			// SQL errors from the well iterator, the title lookup or window creation end the whole
			// open.
			FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
		}
		catch(SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Covariant override: returns the FrameRensaza that owns this window, not the AWT container
	 * parent.
	 */
	@Override
	public FrameRensaza getParent()
	{
		return parent;
	}

	/**
	 * Creates an InternalFrameIGD, numbers it and staggers it on the desktop, selects it, and
	 * wires its activation and closing events to the Windows menu.
	 */
	private InternalFrameIGD createInternalFrame(final int igdType, final int interpID)
	{
		// Captured before the new window is added, so the count excludes it. The count sets both
		// the title number and the stagger offset.
		JInternalFrame [] frames = this.jDesktopPane.getAllFrames();
		InternalFrameIGD frame = new InternalFrameIGD(this, igdType, interpID, this.sbdb);
		this.jDesktopPane.add(frame);
		frame.setTitle("Window #"+(frames.length+1));
		try
		{
			// Selection can be vetoed; a veto is only printed, and the window stays added.
			frame.setSelected(true);
		}
		catch(java.beans.PropertyVetoException ex)
		{
			ex.printStackTrace();
		}
		// Example with two windows already open: MARGIN is 48, so x and y are 2+48=50. On a
		// 970x823 desktop the size is 970*2/3-24=622 by 823*2/3-24=524, using integer division.
		final int MARGIN = 24*frames.length;
		final int width  = (this.jDesktopPane.getBounds().width*2/3)-24;
		final int height = (this.jDesktopPane.getBounds().height*2/3)-24;
		frame.setBounds(frames.length+MARGIN, frames.length+MARGIN, width, height);
		// Only windows made here get this listener, which keeps the Windows menu in step through
		// the SB helpers when a window is activated or closed.
		frame.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter()
		{
			@Override
			public void internalFrameActivated(InternalFrameEvent evt)
			{
				SB.jInternalFrameActivated(evt, jDesktopPane, jMenuWindows);
			}

			@Override
			public void internalFrameClosing(InternalFrameEvent evt)
			{
				SB.jInternalFrameClosing(evt, jDesktopPane, jMenuWindows);
			}
		});
		return frame;
	}

	/**
	 * Gets the current units
	 * @return a char with units
	 */
	char getUnits()
	{
		// Reflects the last setUnits call. openIGDFrame reads the radio items directly instead.
		return this.units;
	}

	/**
	 * Sets up GUI
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		// Builds the toolbar, desktop and menu bar. Each button and menu item forwards its
		// ActionEvent to the matching handler method below.
		buttonGroupUnits = new javax.swing.ButtonGroup();
		buttonGroupWindows = new javax.swing.ButtonGroup();
		jToolBar1 = new javax.swing.JToolBar();
		jButtonOpen = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		jButtonAddInterval = new javax.swing.JButton();
		jButtonEditInterval = new javax.swing.JButton();
		jButtonDeleteInterval = new javax.swing.JButton();
		jSeparator2 = new javax.swing.JSeparator();
		jButtonCascade = new javax.swing.JButton();
		jButtonTile = new javax.swing.JButton();
		jButtonCloseWindow = new javax.swing.JButton();
		jSeparator3 = new javax.swing.JToolBar.Separator();
		jButtonOpenChartTemplates = new javax.swing.JButton();
		jDesktopPane = new javax.swing.JDesktopPane();
		jMenuBar = new javax.swing.JMenuBar();
		jMenuFile = new javax.swing.JMenu();
		jMenuOpenIGD = new javax.swing.JMenuItem();
		jSeparator4 = new javax.swing.JPopupMenu.Separator();
		jMenuItemExit = new javax.swing.JMenuItem();
		jMenuSchemes = new javax.swing.JMenu();
		jCheckBoxMenuScheme = new javax.swing.JCheckBoxMenuItem();
		jSeparator5 = new javax.swing.JPopupMenu.Separator();
		jCheckBoxMenuItemEnvScheme = new javax.swing.JCheckBoxMenuItem();
		jMenuItemAgeCurves = new javax.swing.JMenuItem();
		jMenuItemChronSchemes = new javax.swing.JMenuItem();
		jMenuItemLithdesc = new javax.swing.JMenuItem();
		jMenuUnits = new javax.swing.JMenu();
		jRadioButtonMenuItemMetres = new javax.swing.JRadioButtonMenuItem();
		jRadioButtonMenuItemFeet = new javax.swing.JRadioButtonMenuItem();
		jRadioButtonMenuItemDrilled = new javax.swing.JRadioButtonMenuItem();
		jMenuWindows = new javax.swing.JMenu();
		jMenuItemCascade = new javax.swing.JMenuItem();
		jMenuItemTile = new javax.swing.JMenuItem();
		jMenuItemCloseWindow = new javax.swing.JMenuItem();
		jMenuItemArrangeIcons = new javax.swing.JMenuItem();
		jMenuHelpMenu = new javax.swing.JMenu();
		jMenuItemHelpMain = new javax.swing.JMenuItem();
		jMenuItemHelpMenu = new javax.swing.JMenuItem();

		// Closing this window disposes only this window.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jToolBar1.setBorder(null);
		jToolBar1.setFloatable(false);
		// Icons are loaded from the classpath; a missing resource would make getResource return
		// null and fail here.
		jButtonOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Open.png"))); // NOI18N
		jButtonOpen.setToolTipText("Open project interpretation");
		jButtonOpen.setBorderPainted(false);
		jButtonOpen.setMargin(new java.awt.Insets(4, 4, 2, 4));
		// Open button and File > Open item both lead to openIGDFrame.
		jButtonOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonOpenActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonOpen);

		jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
		jSeparator1.setMaximumSize(new java.awt.Dimension(5, 30));
		jToolBar1.add(jSeparator1);

		// The add, edit and delete interval buttons act on the selected InternalFrameIGD.
		jButtonAddInterval.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_AddInterval.png"))); // NOI18N
		jButtonAddInterval.setToolTipText("Add new interval");
		jButtonAddInterval.setBorderPainted(false);
		jButtonAddInterval.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonAddIntervalActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonAddInterval);

		jButtonEditInterval.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_EditInterval.png"))); // NOI18N
		jButtonEditInterval.setToolTipText("Edit selected interval");
		jButtonEditInterval.setBorderPainted(false);
		jButtonEditInterval.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonEditIntervalActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonEditInterval);

		jButtonDeleteInterval.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_DeleteInterval.png"))); // NOI18N
		jButtonDeleteInterval.setToolTipText("Delete selected interval(s)");
		jButtonDeleteInterval.setBorderPainted(false);
		jButtonDeleteInterval.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonDeleteIntervalActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonDeleteInterval);

		jSeparator2.setOrientation(javax.swing.SwingConstants.VERTICAL);
		jSeparator2.setMaximumSize(new java.awt.Dimension(5, 30));
		jToolBar1.add(jSeparator2);

		// Cascade and tile buttons duplicate the Windows menu items and call the same SB helpers.
		jButtonCascade.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Cascade.png"))); // NOI18N
		jButtonCascade.setToolTipText("Cascade windows");
		jButtonCascade.setBorderPainted(false);
		jButtonCascade.setMargin(new java.awt.Insets(4, 4, 2, 4));
		jButtonCascade.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCascadeActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonCascade);

		jButtonTile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_Tile.png"))); // NOI18N
		jButtonTile.setToolTipText("Tile windows");
		jButtonTile.setBorderPainted(false);
		jButtonTile.setMargin(new java.awt.Insets(4, 4, 2, 4));
		jButtonTile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonTileActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonTile);

		jButtonCloseWindow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameInterpretations_CloseWindow.png"))); // NOI18N
		jButtonCloseWindow.setToolTipText("Close active window");
		jButtonCloseWindow.setBorderPainted(false);
		jButtonCloseWindow.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonCloseWindowActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonCloseWindow);

		jToolBar1.add(jSeparator3);

		// Opens or re-shows the chart window; see jButtonOpenChartTemplatesActionPerformed.
		jButtonOpenChartTemplates.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openSchemeTemplate.png"))); // NOI18N
		jButtonOpenChartTemplates.setBorderPainted(false);
		jButtonOpenChartTemplates.setFocusable(false);
		jButtonOpenChartTemplates.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButtonOpenChartTemplates.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButtonOpenChartTemplates.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jButtonOpenChartTemplatesActionPerformed(evt);
			}
		});
		jToolBar1.add(jButtonOpenChartTemplates);

		// Dark grey desktop background behind the internal windows.
		jDesktopPane.setBackground(new java.awt.Color(102, 102, 102));

		jMenuFile.setText("File");

		// The platform's menu shortcut mask is used, so the accelerator is Ctrl+O or Command+O
		// depending on the system.
		jMenuOpenIGD.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask()));
		jMenuOpenIGD.setText("Open project interpretation...");
		jMenuOpenIGD.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuOpenIGDActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuOpenIGD);

		jMenuFile.add(jSeparator4);

		jMenuItemExit.setText("Exit");
		jMenuItemExit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemExitActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemExit);

		jMenuBar.add(jMenuFile);

		jMenuSchemes.setText("Schemes");

		// Ctrl/Command+S toggles the schemes check item, which runs the same handler as a click.
		jCheckBoxMenuScheme.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask()));
		jCheckBoxMenuScheme.setText("Stratigraphic Schemes...");
		jCheckBoxMenuScheme.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxMenuSchemeActionPerformed(evt);
			}
		});
		jMenuSchemes.add(jCheckBoxMenuScheme);

		jMenuSchemes.add(jSeparator5);

		jCheckBoxMenuItemEnvScheme.setText("Palaeoenvironment Schemes...");
		jCheckBoxMenuItemEnvScheme.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jCheckBoxMenuItemEnvSchemeActionPerformed(evt);
			}
		});
		jMenuSchemes.add(jCheckBoxMenuItemEnvScheme);

		jMenuItemAgeCurves.setText("Age Curves...");
		jMenuItemAgeCurves.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemAgeCurvesActionPerformed(evt);
			}
		});
		jMenuSchemes.add(jMenuItemAgeCurves);

		jMenuItemChronSchemes.setText("Magnetostratigraphy...");
		jMenuItemChronSchemes.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemChronSchemesActionPerformed(evt);
			}
		});
		jMenuSchemes.add(jMenuItemChronSchemes);

		jMenuItemLithdesc.setText("Lithology Description and Grain Size...");
		jMenuItemLithdesc.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemLithdescActionPerformed(evt);
			}
		});
		jMenuSchemes.add(jMenuItemLithdesc);

		jMenuBar.add(jMenuSchemes);

		jMenuUnits.setText("Units");

		// All three unit items share one button group, so exactly one stays selected once any is
		// chosen.
		buttonGroupUnits.add(jRadioButtonMenuItemMetres);
		jRadioButtonMenuItemMetres.setText("Metres");
		jRadioButtonMenuItemMetres.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemMetresActionPerformed(evt);
			}
		});
		jMenuUnits.add(jRadioButtonMenuItemMetres);

		buttonGroupUnits.add(jRadioButtonMenuItemFeet);
		jRadioButtonMenuItemFeet.setText("Feet");
		jRadioButtonMenuItemFeet.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemFeetActionPerformed(evt);
			}
		});
		jMenuUnits.add(jRadioButtonMenuItemFeet);

		buttonGroupUnits.add(jRadioButtonMenuItemDrilled);
		jRadioButtonMenuItemDrilled.setText("as Drilled");
		jRadioButtonMenuItemDrilled.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jRadioButtonMenuItemDrilledActionPerformed(evt);
			}
		});
		jMenuUnits.add(jRadioButtonMenuItemDrilled);

		jMenuBar.add(jMenuUnits);

		jMenuWindows.setText("Windows");

		jMenuItemCascade.setText("Cascade");
		jMenuItemCascade.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemCascadeActionPerformed(evt);
			}
		});
		jMenuWindows.add(jMenuItemCascade);

		jMenuItemTile.setText("Tile");
		jMenuItemTile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemTileActionPerformed(evt);
			}
		});
		jMenuWindows.add(jMenuItemTile);

		jMenuItemCloseWindow.setText("Close active window");
		jMenuItemCloseWindow.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemCloseWindowActionPerformed(evt);
			}
		});
		jMenuWindows.add(jMenuItemCloseWindow);

		jMenuItemArrangeIcons.setText("Arrange icons");
		jMenuItemArrangeIcons.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemArrangeIconsActionPerformed(evt);
			}
		});
		jMenuWindows.add(jMenuItemArrangeIcons);

		jMenuBar.add(jMenuWindows);

		jMenuHelpMenu.setText("Help");

		jMenuItemHelpMain.setText("Schemes & Interpretations help...");
		jMenuItemHelpMain.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemHelpMainActionPerformed(evt);
			}
		});
		jMenuHelpMenu.add(jMenuItemHelpMain);

		jMenuItemHelpMenu.setText("Menus...");
		jMenuItemHelpMenu.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jMenuItemHelpMenuActionPerformed(evt);
			}
		});
		jMenuHelpMenu.add(jMenuItemHelpMenu);

		jMenuBar.add(jMenuHelpMenu);

		setJMenuBar(jMenuBar);

		// Horizontally the desktop stretches to the full width while the toolbar stays at 338 px.
		// Vertically there is a 30 px toolbar, an 8 px gap, then the desktop taking the remaining
		// height.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(jDesktopPane, GroupLayout.DEFAULT_SIZE, 970, Short.MAX_VALUE)
			.add(layout.createSequentialGroup()
				.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 338, GroupLayout.PREFERRED_SIZE)
				.add(0, 0, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
				.add(8, 8, 8)
				.add(jDesktopPane, GroupLayout.DEFAULT_SIZE, 823, Short.MAX_VALUE))
		);

		// Sizes the window to the layout's preferred sizes.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Edit the active IGD frame
	 * @param evt
	 */
	private void jButtonEditIntervalActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonEditIntervalActionPerformed
	{//GEN-HEADEREND:event_jButtonEditIntervalActionPerformed
		// A null selection also fails the instanceof test, so the same message covers no selection
		// and a selected schemes or chart window.
		JInternalFrame frame = this.jDesktopPane.getSelectedFrame();
		if(!(frame instanceof InternalFrameIGD))
		{
			JOptionPane.showMessageDialog(this, "Select an interpretation", this.getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		((InternalFrameIGD)frame).editInterval();
	}//GEN-LAST:event_jButtonEditIntervalActionPerformed

	/**
	 * Delete selected intervals
	 * @param evt
	 */
	private void jButtonDeleteIntervalActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonDeleteIntervalActionPerformed
	{//GEN-HEADEREND:event_jButtonDeleteIntervalActionPerformed
		// Same guard as the edit handler; deletion itself is done by the interval window.
		JInternalFrame frame = this.jDesktopPane.getSelectedFrame();
		if(!(frame instanceof InternalFrameIGD))
		{
			JOptionPane.showMessageDialog(this, "Select an interpretation", this.getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		((InternalFrameIGD)frame).deleteIntervals();
	}//GEN-LAST:event_jButtonDeleteIntervalActionPerformed

	/**
	 * Add a new interval to the selected interpretation
	 * @param evt
	 */
	private void jButtonAddIntervalActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonAddIntervalActionPerformed
	{//GEN-HEADEREND:event_jButtonAddIntervalActionPerformed
		// Same guard; the new interval goes into whichever InternalFrameIGD is selected.
		JInternalFrame frame = this.jDesktopPane.getSelectedFrame();
		if(!(frame instanceof InternalFrameIGD))
		{
			JOptionPane.showMessageDialog(this, "Select an interpretation", this.getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		((InternalFrameIGD)frame).addInterval();
	}//GEN-LAST:event_jButtonAddIntervalActionPerformed

	/**
	 * Arrange all internal frames
	 * @param evt
	 */
	private void jMenuItemArrangeIconsActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemArrangeIconsActionPerformed
	{//GEN-HEADEREND:event_jMenuItemArrangeIconsActionPerformed
		// Returns at once when the desktop holds no windows.
		JInternalFrame [] frames = this.jDesktopPane.getAllFrames();
		if(frames.length == 0)return;
		for (int i = 0; i < frames.length; i++)
		{
			if(frames[i].isIcon())
			{
			}
			
		}
	}//GEN-LAST:event_jMenuItemArrangeIconsActionPerformed

	/**
	 * Close active internal frame
	 * @param evt
	 */
	private void jMenuItemCloseWindowActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemCloseWindowActionPerformed
	{//GEN-HEADEREND:event_jMenuItemCloseWindowActionPerformed
		// The menu item and the toolbar button share closeActiveFrame.
		closeActiveFrame();
	}//GEN-LAST:event_jMenuItemCloseWindowActionPerformed


	private void jButtonCloseWindowActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCloseWindowActionPerformed
	{//GEN-HEADEREND:event_jButtonCloseWindowActionPerformed
		closeActiveFrame();
	}//GEN-LAST:event_jButtonCloseWindowActionPerformed
/**
 * Closes active frame for any kind
 */
	private void closeActiveFrame()
	{
		// The schemes, palaeoenvironment and chart frames are hidden rather than closed so they can
		// be shown again. Hiding a schemes frame also clears its menu check.
		JInternalFrame frame = this.jDesktopPane.getSelectedFrame();
		// Nothing happens when no window is selected.
		if(frame == null)return;
		// Identity checks against the three long-lived fields decide between hiding and closing.
		if(frame == this.frameSchemes)
		{
			frame.setVisible(false);
			// Clearing the check keeps the menu in step, so ticking it again re-shows the same
			// window.
			jCheckBoxMenuScheme.setSelected(false);
		}
		else if(frame == this.frameEnvSchemes)
		{
			frame.setVisible(false);
			jCheckBoxMenuItemEnvScheme.setSelected(false);
		}
		else if(frame == this.frameChart)
		{
			// The chart window has no menu check to clear.
			frame.setVisible(false);
		}
		else
		{
			try
			{
				// Any other window, normally an InternalFrameIGD, is closed for good. Its closing
				// listener updates the Windows menu; a veto is printed and the window stays.
				frame.setClosed(true);
			}
			catch(java.beans.PropertyVetoException pve)
			{
				pve.printStackTrace();
			}
		}
	}

	/**
	 * Tile all internal frames
	 * @param evt
	 */
	private void jMenuItemTileActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemTileActionPerformed
	{//GEN-HEADEREND:event_jMenuItemTileActionPerformed
		// Tiles every window on the desktop.
		SB.tile(this.jDesktopPane);
	}//GEN-LAST:event_jMenuItemTileActionPerformed

	/**
	 * Cascade all internal frames
	 * @param evt
	 */
	private void jMenuItemCascadeActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemCascadeActionPerformed
	{//GEN-HEADEREND:event_jMenuItemCascadeActionPerformed
		// Cascades every window on the desktop.
		SB.cascade(this.jDesktopPane);
	}//GEN-LAST:event_jMenuItemCascadeActionPerformed

	/**
	 * Cascade all internal frames
	 * @param evt
	 */
	private void jButtonCascadeActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCascadeActionPerformed
	{//GEN-HEADEREND:event_jButtonCascadeActionPerformed
		// Same action as the Cascade menu item.
		SB.cascade(this.jDesktopPane);
	}//GEN-LAST:event_jButtonCascadeActionPerformed

	/**
	 * Tile all internal frames
	 * @param evt
	 */
	private void jButtonTileActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonTileActionPerformed
	{//GEN-HEADEREND:event_jButtonTileActionPerformed
		// Same action as the Tile menu item.
		SB.tile(jDesktopPane);
	}//GEN-LAST:event_jButtonTileActionPerformed

	/**
	 * Show Scheme management frame
	 * @param evt
	 */
	private void jCheckBoxMenuSchemeActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCheckBoxMenuSchemeActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxMenuSchemeActionPerformed
		// The check state has already toggled when this runs. Ticked means create the window once
		// and show it; unticked means hide it.
		if(jCheckBoxMenuScheme.isSelected())
		{
			if(this.frameSchemes == null)
			{
				// The check item is handed to the new window along with this window and the
				// database.
				this.frameSchemes = new InternalFrameIGDSchemes(this, this.sbdb, jCheckBoxMenuScheme);
				this.jDesktopPane.add(this.frameSchemes);
			}
			this.frameSchemes.setVisible(true);
		}
		else
		{
			// Hiding keeps the window and its state for the next tick; the null check covers
			// unticking before the window was ever created.
			if(this.frameSchemes != null)this.frameSchemes.setVisible(false);
		}
	}//GEN-LAST:event_jCheckBoxMenuSchemeActionPerformed


	/**
	 * Open IGD intertval data 
	 * @param evt
	 */
	private void jMenuOpenIGDActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuOpenIGDActionPerformed
	{//GEN-HEADEREND:event_jMenuOpenIGDActionPerformed
		// Menu route into the shared open sequence.
		openIGDFrame();
	}//GEN-LAST:event_jMenuOpenIGDActionPerformed

	private void jButtonOpenActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOpenActionPerformed
	{//GEN-HEADEREND:event_jButtonOpenActionPerformed
		// Toolbar route into the same sequence.
		openIGDFrame();
	}//GEN-LAST:event_jButtonOpenActionPerformed

	/**
	 * Kills this frame
	 * @param evt
	 */
	private void jMenuItemExitActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemExitActionPerformed
	{//GEN-HEADEREND:event_jMenuItemExitActionPerformed
		// Also called with a null event when the licence check fails in openIGDFrame.
		dispose();
	}//GEN-LAST:event_jMenuItemExitActionPerformed

	/**
	 * Show Environment Scheme management frame
	 * @param evt
	 */
	@SuppressWarnings("S1166")
	private void jCheckBoxMenuItemEnvSchemeActionPerformed(ActionEvent evt)//GEN-FIRST:event_jCheckBoxMenuItemEnvSchemeActionPerformed
	{//GEN-HEADEREND:event_jCheckBoxMenuItemEnvSchemeActionPerformed
		// Same show/hide pattern as the schemes item, but creating the window can throw
		// SQLException. That exception and IllegalStateException are both reported through the
		// shared error display.
		try
		{
			if(jCheckBoxMenuItemEnvScheme.isSelected())
			{
				if(this.frameEnvSchemes == null)
				{
					// If this constructor throws, the field stays null, so the next tick tries to
					// create the window again.
					this.frameEnvSchemes = new InternalFrameEnvSchemes(this, this.sbdb, jCheckBoxMenuItemEnvScheme);
					this.jDesktopPane.add(this.frameEnvSchemes);
				}
				this.frameEnvSchemes.setVisible(true);
			}
			else
			{
				if(this.frameEnvSchemes != null)this.frameEnvSchemes.setVisible(false);
			}
		}
		catch(SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
		}
		catch(IllegalStateException s)
		{
			FrameRensaza.showStackError("Error", s, this.sbdb);
		}
	}//GEN-LAST:event_jCheckBoxMenuItemEnvSchemeActionPerformed

	private void jMenuItemLithdescActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemLithdescActionPerformed
	{//GEN-HEADEREND:event_jMenuItemLithdescActionPerformed
		try
		{
			// Modal dialog centred by SB. Any exception while creating or showing it is shown with
			// its message and printed.
			DialogLithdesc dialog = new DialogLithdesc(this, true, this.sbdb);
			SB.centreDialog(dialog);
			dialog.setVisible(true);
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, "Error opening frame:"+e.getMessage());
			e.printStackTrace();
		}

	}//GEN-LAST:event_jMenuItemLithdescActionPerformed

	private void jMenuItemHelpMainActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemHelpMainActionPerformed
	{//GEN-HEADEREND:event_jMenuItemHelpMainActionPerformed
		// Help is opened by page file name through FrameRensaza.
		FrameRensaza.openHelp("schemes.html");
	}//GEN-LAST:event_jMenuItemHelpMainActionPerformed

	private void jMenuItemHelpMenuActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemHelpMenuActionPerformed
	{//GEN-HEADEREND:event_jMenuItemHelpMenuActionPerformed
		// Page for the menus of this window.
		FrameRensaza.openHelp("schemes_menu.html");
	}//GEN-LAST:event_jMenuItemHelpMenuActionPerformed

	private void jRadioButtonMenuItemMetresActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemMetresActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemMetresActionPerformed
		// Each unit item passes its code letter to setUnits: 'M', 'F' or 'D'.
		setUnits('M');
	}//GEN-LAST:event_jRadioButtonMenuItemMetresActionPerformed

	private void jRadioButtonMenuItemFeetActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemFeetActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemFeetActionPerformed
		setUnits('F');
	}//GEN-LAST:event_jRadioButtonMenuItemFeetActionPerformed

	private void jRadioButtonMenuItemDrilledActionPerformed(ActionEvent evt)//GEN-FIRST:event_jRadioButtonMenuItemDrilledActionPerformed
	{//GEN-HEADEREND:event_jRadioButtonMenuItemDrilledActionPerformed
		setUnits('D');
	}//GEN-LAST:event_jRadioButtonMenuItemDrilledActionPerformed

	/**
	 * Open age curve dialog
	 * @param evt
	 */
	private void jMenuItemAgeCurvesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemAgeCurvesActionPerformed
	{//GEN-HEADEREND:event_jMenuItemAgeCurvesActionPerformed
		// Modal dialog; this handler catches no exceptions.
		DialogAgeCurves dialog = new DialogAgeCurves(this, true, this.sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemAgeCurvesActionPerformed

	/**
	 * Open the chart template dialog
	 * @param evt
	 */
	private void jButtonOpenChartTemplatesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonOpenChartTemplatesActionPerformed
	{//GEN-HEADEREND:event_jButtonOpenChartTemplatesActionPerformed
		// If the chart already exists, a hidden chart is shown again, while a visible chart is
		// asked to open a template instead.
		if(this.frameChart != null)
		{
			if(!this.frameChart.isVisible())this.frameChart.setVisible(true);
			else frameChart.openTemplate();
			return;
		}

		// Chart does not exist yet
		initFrameChart();
		
		// Only ask for a template if the frame has no charts yet
		if(!frameChart.hasCharts())
		{
			// Modal chooser restricted to BlockType.SCHEME blocks; it is offered only when the
			// newly loaded chart has no charts.
			DialogChartTemplates dialog = new DialogChartTemplates(this, true, sbdb, parent.getChartManager(), BlockType.SCHEME, null, null);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// A template is added only when exactly one item is chosen and it is a BlockTemplate.
			// Cancel (null), several items or another kind add nothing.
			if(dialog.selection != null && dialog.selection.size() == 1 && dialog.selection.get(0) instanceof BlockTemplate)
			{
				BlockTemplate templ = (BlockTemplate)dialog.selection.get(0);
				frameChart.addBlockTemplateTab(templ, null, null, true, null, null, 0);
			}
		}
		// The chart is shown whether or not a template was added.
		frameChart.setVisible(true);
	}//GEN-LAST:event_jButtonOpenChartTemplatesActionPerformed

	private void jMenuItemChronSchemesActionPerformed(ActionEvent evt)//GEN-FIRST:event_jMenuItemChronSchemesActionPerformed
	{//GEN-HEADEREND:event_jMenuItemChronSchemesActionPerformed
		try
		{
			// An SQLException from creating the dialog is reported, and nothing is shown.
			DialogChronSchemes dialog = new DialogChronSchemes(this, true, this.sbdb);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
		catch(SQLException sql){FrameRensaza.showStackError("SQL Error", sql, this.sbdb);}
	}//GEN-LAST:event_jMenuItemChronSchemesActionPerformed

	/**
	 * Sets the units of all interpretation frames
	 * @param units a char with units
	 */
	@SuppressWarnings("element-type-mismatch")
	void setUnits(char units)
	{
		// Only InternalFrameIGD windows take units; the schemes and chart windows are skipped. The
		// field is stored after every window is updated.
		JInternalFrame [] frames = this.jDesktopPane.getAllFrames();
		for(JInternalFrame frame : frames)
		{
			if(frame instanceof InternalFrameIGD)
			{
				InternalFrameIGD frameIGD = (InternalFrameIGD)frame;
				frameIGD.setUnits(units);
			}
		}
		this.units = units;
	}
	

	private void initFrameChart()
	{
		// Does nothing if a chart window already exists, so callers can call it unconditionally.
		if(frameChart != null) return; 
		// The action reads frameChart when it runs, not when it is built. It disposes the chart
		// and clears the field when its last tab closes.
		final Action lastTabClosedAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				frameChart.dispose();
				frameChart = null;
			}
		};
		try
		{
			// Wait cursor while the saved chart loads; the finally block restores it even if
			// loading throws.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Loads a previously saved chart stored under the "INTS" key. A null result means none
			// was available.
			frameChart = InternalFrameChart.createLoadedInstance("INTS", this, sbdb, parent.getChartManager(), "Scheme Chart Blocks", lastTabClosedAction);
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
		if(frameChart == null)
		{
			// Fallback: a new empty chart window under the same key and title.
			frameChart = new InternalFrameChart(this, sbdb, parent.getChartManager(), "Scheme Chart Blocks", lastTabClosedAction, "INTS");
		}
		
		// Closing the chart from its title bar hides it, matching the hide behaviour in
		// closeActiveFrame.
		frameChart.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosing(InternalFrameEvent e)
			{
				frameChart.setVisible(false);
			}
		});
		
		// Fills the right half of the desktop; for example, a 970 px wide desktop gives width 485
		// at x 485, at full desktop height.
		int width = jDesktopPane.getWidth()/2;
		frameChart.reshape(jDesktopPane.getWidth()-width, jDesktopPane.getY(), width, jDesktopPane.getHeight());
		jDesktopPane.add(frameChart);
	}

	/**
	 * Draw a scheme display in the chart
	 * @param schemes 
	 * @throws java.sql.SQLException 
	 */
	void drawScheme(List<Object> schemes) throws SQLException
	{
		// Collects panel templates across all schemes. minAge and maxAge stay null until a scheme
		// is actually added, so the first added scheme sets both.
		List<PanelTemplate> panels = new ArrayList<>();
		@SuppressWarnings("UnusedAssignment") Double minAge = null;
		@SuppressWarnings("UnusedAssignment") Double maxAge = null;
		try
		{
			if(schemes != null)
			{
				for(Object scheme : schemes)
				{
					// Each scheme maps to one or more panel types, its own id and its age bounds.
					// Unknown types leave pTypes null.
					PanelType[] pTypes = null;
					double min=0,max=0;
					int schemeID = 0;
					if(scheme instanceof IGDScheme)
					{
						PanelType type = PanelType.getSchemeType(((IGDScheme)scheme).getIGDType());
						schemeID = ((IGDScheme)scheme).getID();
						min = ((IGDScheme)scheme).getMinAge();
						max = ((IGDScheme)scheme).getMaxAge();
						// A sequence scheme contributes two panels, a SEQUENCE one and a SURFACE
						// one, both matched against the same scheme id.
						if(type == PanelType.SEQUENCE) pTypes = new PanelType[]{ PanelType.SEQUENCE, PanelType.SURFACE };
						else pTypes = new PanelType[]{type};
					}
					else if(scheme instanceof CompositeStandard)
					{
						pTypes = new PanelType[]{ PanelType.CMPSTD};
						schemeID = ((CompositeStandard)scheme).getStdID();
						min = ((CompositeStandard)scheme).getMinAge();
						max = ((CompositeStandard)scheme).getMaxAge();
					}
					else if(scheme instanceof AgeCurve)
					{
						pTypes = new PanelType[]{ PanelType.AGECURVE};
						schemeID = ((AgeCurve)scheme).getCurveID();
						// For an age curve, the youngest age is the lower bound and the oldest is
						// the upper bound.
						min = ((AgeCurve)scheme).getYoungest();
						max = ((AgeCurve)scheme).getOldest();
					}
						
					// Objects that are not IGDScheme, CompositeStandard or AgeCurve are warned
					// about and skipped, and the loop continues.
					if(pTypes == null)
					{
						JOptionPane.showMessageDialog(this, scheme+" not supported", this.getTitle(), JOptionPane.WARNING_MESSAGE);
						continue;
					}
					
					for(PanelType pType : pTypes)
					{
						// Find panel list related to chosen scheme if any
						boolean schemeAdded = false;
						ArrayList<PanelTemplate> candidates = new ArrayList<>();
						// Looks through the chart manager's panels of this type for those whose
						// stored scheme id matches; which property holds that id depends on the
						// panel type.
						for(PanelTemplate panel:this.parent.getChartManager().getPanels(pType, 0, true))
						{
							int panelSchemeID = 0;
							switch(pType)
							{
								case CHRONOSCHEME:
								case LITHOSCHEME:
								case BIOSCHEME:
								case SEQUENCE:
								case SURFACE:
									panelSchemeID = panel.getProperties().getIGDSchemeID();
									break;
								case CMPSTD:
									panelSchemeID = panel.getProperties().getCmpStdID();
									break;
								case AGECURVE:
									panelSchemeID = panel.getProperties().getAgeCurveID();
									break;
								default:
									// Types outside the listed cases fail the assertion when
									// assertions are on. Otherwise panelSchemeID stays 0.
									assert(false); // Check missing section
									break;
							}
							if(panelSchemeID == schemeID)
							{
								candidates.add(panel);
							}
						}
						if(candidates.size() > 0)
						{
							// One match is taken directly; several matches open a modal list for
							// the user to pick one.
							if(candidates.size() == 1) panels.add(candidates.get(0));
							else
							{
								DialogList dialog = new DialogList(this, true, "Select Panel Template", sbdb, candidates, true, false);
								dialog.setLocationRelativeTo(this);
								dialog.setVisible(true);
								// Cancelling the list adds no panel, but schemeAdded is still set
								// below, so no creation is offered and the age range still widens.
								if(dialog.selection != null)panels.add((PanelTemplate)dialog.selection);
							}
							schemeAdded = true;
						}

						if(!schemeAdded)
						{
							// Without a matching template, users who can write are offered to
							// create one, and the new template joins the panel list. Others get a
							// warning, and nothing is added for that panel type.
							if(SBRestrictable.canWrite(sbdb))
							{
								int opt = JOptionPane.showConfirmDialog(this, "No global panel template for scheme '"+scheme+"'.\nDo you want to create one?", this.getTitle(), JOptionPane.YES_NO_OPTION);
								if(opt == JOptionPane.YES_OPTION)
								{
									String comments = "Generated in Schemes & Interpretations";
									panels.add(this.parent.getChartManager().addPanelTemplate(pType, scheme.toString(), comments, 0, null, scheme, true));
									schemeAdded = true;
								} 
							}
							else
							{
								JOptionPane.showMessageDialog(this, "No global panel template for scheme '"+scheme+"'.\nYou do not have permission to create one.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
							}
						}
							
						if(schemeAdded)
						{
							// Widens the range over every added panel type. Example: schemes
							// spanning 2–10 and 5–20 give minAge 2 and maxAge 20.
							if(minAge == null || min < minAge)minAge = min;
							if(maxAge == null || max > maxAge)maxAge = max;
						}
					}
				}
			}
		}
		catch(SBException|SBPermissionException sbe)
		{
			// Either exception ends processing of the remaining schemes, but panels already
			// collected are still drawn below.
			FrameRensaza.showStackError("Error", sbe, this.sbdb);
		}

		// With no panels, the method returns without creating or showing the chart window.
		if(panels.isEmpty())
		{
			System.out.println("Panels was empty");
			return;	// Avoid creating chart frame if no panels
		}

		// Builds the chart window on demand, for example after its last tab closed and the field
		// was reset.
		if(frameChart == null)initFrameChart();
		try
		{
			// A range that was never set is passed as 0f for both bounds.
			frameChart.addStandardSchemePanels(panels, minAge==null?0f:minAge.floatValue(), maxAge==null?0f:maxAge.floatValue());
		}
		catch(RuntimeException re)
		{
			// Runtime errors while adding panels are shown, and the chart is still made visible
			// afterwards.
			StackError.showStackError("", re);
		}
		frameChart.setVisible(true);
	}

	/**
	 * Reads the current radio selection rather than the units field. If no item is selected, it
	 * returns 'M'.
	 */
	private char getUnitsFromMenu()
	{
		if(this.jRadioButtonMenuItemMetres.isSelected())	return 'M';
		if(this.jRadioButtonMenuItemFeet.isSelected())		return 'F';
		if(this.jRadioButtonMenuItemDrilled.isSelected())	return 'D';
		return 'M';
	}

	/**
	 * Groups the Metres, Feet and as Drilled items so only one is selected.
	 */
	private javax.swing.ButtonGroup buttonGroupUnits;
	private javax.swing.ButtonGroup buttonGroupWindows;
	private javax.swing.JButton jButtonAddInterval;
	private javax.swing.JButton jButtonCascade;
	private javax.swing.JButton jButtonCloseWindow;
	private javax.swing.JButton jButtonDeleteInterval;
	private javax.swing.JButton jButtonEditInterval;
	private javax.swing.JButton jButtonOpen;
	private javax.swing.JButton jButtonOpenChartTemplates;
	private javax.swing.JButton jButtonTile;
	private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItemEnvScheme;
	/**
	 * Its tick tracks whether the schemes window is meant to be visible; closeActiveFrame clears
	 * it on hide.
	 */
	private javax.swing.JCheckBoxMenuItem jCheckBoxMenuScheme;
	/**
	 * Holds every internal window; the handlers query its selected window and its full window
	 * list.
	 */
	private javax.swing.JDesktopPane jDesktopPane;
	private javax.swing.JMenuBar jMenuBar;
	private javax.swing.JMenu jMenuFile;
	private javax.swing.JMenu jMenuHelpMenu;
	private javax.swing.JMenuItem jMenuItemAgeCurves;
	private javax.swing.JMenuItem jMenuItemArrangeIcons;
	private javax.swing.JMenuItem jMenuItemCascade;
	private javax.swing.JMenuItem jMenuItemChronSchemes;
	private javax.swing.JMenuItem jMenuItemCloseWindow;
	private javax.swing.JMenuItem jMenuItemExit;
	private javax.swing.JMenuItem jMenuItemHelpMain;
	private javax.swing.JMenuItem jMenuItemHelpMenu;
	private javax.swing.JMenuItem jMenuItemLithdesc;
	private javax.swing.JMenuItem jMenuItemTile;
	private javax.swing.JMenuItem jMenuOpenIGD;
	private javax.swing.JMenu jMenuSchemes;
	private javax.swing.JMenu jMenuUnits;
	private javax.swing.JMenu jMenuWindows;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemDrilled;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemFeet;
	private javax.swing.JRadioButtonMenuItem jRadioButtonMenuItemMetres;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JToolBar.Separator jSeparator3;
	private javax.swing.JPopupMenu.Separator jSeparator4;
	private javax.swing.JPopupMenu.Separator jSeparator5;
	private javax.swing.JToolBar jToolBar1;
	// End of variables declaration//GEN-END:variables
}
