/*
 * Shows the taxon occurrences from every analysis of one well that pass one filter: marker
 * occurrences, occurrences with a non-empty comment, or occurrences with images. The constructor
 * builds the Swing form first. It then wires the table model, row sorter and depth units, and
 * fills the table through filterButton. filterButton reads the selected radio button and hands a
 * filter code to filter. filter rebuilds the list of sample-detail/occurrence pairs, installs it
 * in the nested table model and sets row heights. Each radio button's action runs filterButton
 * again, so a new selection rebuilds the list from the well.
 */
package rensaza;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColumnSortResetHandler;
import rensaza.table.DepthRenderer;
import rensaza.table.MarkerRenderer;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;

import util.SB;
import util.SBException;
import util.table.TableSorter;

public class DialogTaxonWellOccFiltered extends JDialog {

	/**
	 * One table row: the sample detail supplies the sample's depths, type, discipline, analyst and
	 * suite number, and the taxon occurrence supplies the taxon and its attributes.
	 */
	private static class Occurrence {

		Smpdtl smpdtl;
		TaxonOcc occ;

		Occurrence(Smpdtl smpdtl, TaxonOcc occ) {
			this.smpdtl = smpdtl;
			this.occ = occ;
		}
	}

	/**
	 * Serves a list of Occurrence rows as fourteen columns of text, a marker value or an image
	 * thumbnail; a null list reads as zero rows.
	 */
	private static class TableModelTaxonOccurrence extends AbstractTableModel {

		LinkedList<Occurrence> occs = null;
		/**
		 * Unit code passed to getTopDepth and getBaseDepth; it stays 'M' until init calls setUnits
		 * with the constructor's value.
		 */
		char units = 'M';

		// Table columns:
		static String[] columnTitles = {"Top Depth", "Base Depth", "Type",
				"Disc.", "Analyst", "Suite", "Name", "Abund.", "Rw", "Cv",
				"?", "Mkr", "Comments", "Images"};

		/**
		 * Preferred widths, matched to columnTitles by index; setupTable reads both arrays for
		 * every index below getColumnCount, so both must keep the same length.
		 */
		static int[] columnWidths = {25, 25, 10,
				20, 20, 10,
				100, 20, 10,
				10, 10, 10, 100,
				50
			};

		/**
		 * Column indices; each must equal the position of its title in columnTitles.
		 */
		static final int COL_TOP_DEPTH = 0;
		static final int COL_BASE_DEPTH = 1;
		static final int COL_TYPE = 2;
		static final int COL_DISC = 3;
		static final int COL_ANALYST = 4;
		static final int COL_SUITE = 5;
		static final int COL_NAME = 6;
		static final int COL_ABUND = 7;
		static final int COL_RW = 8;
		static final int COL_CV = 9;
		static final int COL_QUEST = 10;
		static final int COL_MKR = 11;
		static final int COL_COMMENTS = 12;
		static final int COL_IMAGE = 13;
		/**
		 * Serves both as the height of rows with an image and as the size requested for the
		 * thumbnail in getValueAt, so a thumbnail fits its row.
		 */
		static final int IMAGE_ROW_HEIGHT = 50;
		static final int NORMAL_ROW_HEIGHT = 15;

		@Override
		public int getColumnCount() {
			return columnTitles.length;
		}

		@Override
		public int getRowCount() {
			if (occs == null) {
				return 0;
			} else {
				return occs.size();
			}
		}

		/**
		 * Make rows that contain an image icon high enough to display it.
		 * @param table
		 * @param sorter
		 */
		public void setRowHeight(JTable table, TableSorter sorter) {
			// Walks the rows in model order and uses sorter.getRowOf to find each row's position
			// before setting its height.
			if (occs == null) {
				return;
			}
			Iterator<Occurrence> it = occs.iterator();
			int row = 0;
			while (it.hasNext()) {
				try {
					if (it.next().occ.getImage() != null) {
						table.setRowHeight(sorter.getRowOf(row), IMAGE_ROW_HEIGHT);
					} else {
						table.setRowHeight(sorter.getRowOf(row), NORMAL_ROW_HEIGHT);
					}
				} catch (Exception e) {
					// Any failure while reading the image leaves the row at normal height instead
					// of stopping the loop.
					table.setRowHeight(sorter.getRowOf(row), NORMAL_ROW_HEIGHT);
				}
				row++;
			}
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (occs == null) {
				return null;
			}
			Occurrence occ = occs.get(row);
			Sample sample = occ.smpdtl.getSample();
			ImageIcon thumb;
			try {
				// An SBException or SQLException from any column is caught below, and its message
				// is shown as the cell text.
				switch (col) {
					case COL_TOP_DEPTH:
						// A sample without a top depth shows an empty cell rather than a number.
						if (sample.hasTopDepth()) {
							return SB.floatString(sample.getTopDepth(units), 2);
						} else {
							return "";
						}
					case COL_BASE_DEPTH:
						if (sample.hasBaseDepth()) {
							return SB.floatString(sample.getBaseDepth(units), 2);
						} else {
							return "";
						}
					case COL_TYPE:
						return sample.getType().getAbr();
					case COL_DISC:
						return SBdb.getDiscAbr(occ.smpdtl.getDiscID());
					case COL_ANALYST:
						return occ.smpdtl.getAnalyst();
					case COL_SUITE:
						// Concatenating with an empty string turns the number into a String,
						// matching the String class reported for this column.
						return "" + occ.smpdtl.getAnalyNo();
					case COL_NAME:
						return occ.occ.getTaxon().toString(false, false, false);
					case COL_ABUND:
						String abn = occ.occ.getSubAbund(true);
						// When there is no sub-abundance text, the split count string is shown;
						// appending to the empty string gives exactly that string.
						if (abn.isEmpty()) {
							abn += occ.occ.getSplitCountString();
						}
						return abn;
					case COL_RW:
						if (occ.occ.getReworked()) {
							return "Rw";
						} else {
							return "";
						}
					case COL_CV:
						if (occ.occ.getCaved()) {
							return "Cv";
						} else {
							return "";
						}
					case COL_QUEST:
						// An identification type of '?' marks an uncertain identification and
						// shows "?" in this column.
						if (occ.occ.getIdentType() == '?') {
							return "?";
						} else {
							return "";
						}
					case COL_MKR:
						// This returns the marker value itself, not a string, and getColumnClass
						// reports Boolean for it. MarkerRenderer on this column is what
						// draws it.
						return occ.occ.isMarker();
					case COL_COMMENTS:
						return occ.occ.getComment();
					case COL_IMAGE:
						// This inner catch also covers IOException, which the outer catch does
						// not, so an unreadable image shows its error message in the image cell.
						try {
							if (occ.occ.getImage() != null) {
								thumb = occ.occ.getImage().getThumb(IMAGE_ROW_HEIGHT);
								return thumb;
							} else {
								return null;
							}
						} catch (SQLException | SBException | IOException e) {
							return e.getMessage();
						}
					default:
						// Reached only for an index outside the fourteen columns; the index is
						// returned as text rather than thrown.
						return "Error col: " + col;
				}
			} catch (SBException | SQLException e) {
				return e.getMessage();

			}
		}

		/**
		 * For rendering class for cell to auto set alignment.
		 * @param col
		 */
		@Override
		public Class getColumnClass(int col) {
			// JTable picks default renderers by this class: ImageIcon cells are drawn as icons,
			// and String cells as plain text.
			switch (col) {
				case COL_IMAGE:
					return ImageIcon.class;
				case COL_MKR:
					return Boolean.class;
				default:
					return String.class;
			}
		}

		void setList(LinkedList<Occurrence> occs) {
			this.occs = occs;
		}

		void setUnits(char units) {
			this.units = units;
		}

		/**
		 * Setup the table column titles and other things
		 * @param jTableOccs
		 */
		void setupTable(JTable jTableOccs) {
			// Needs the table's column model to hold one column per title already, which it does
			// once initComponents has set this model on the table.
			for (int i = 0; i < getColumnCount(); i++) {
				jTableOccs.getColumnModel().getColumn(i).setHeaderValue(columnTitles[i]);
				jTableOccs.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
			}
			jTableOccs.getColumnModel().getColumn(COL_TOP_DEPTH).setCellRenderer(new DepthRenderer());
			jTableOccs.getColumnModel().getColumn(COL_BASE_DEPTH).setCellRenderer(new DepthRenderer());
			jTableOccs.getColumnModel().getColumn(COL_MKR).setCellRenderer(new MarkerRenderer());
			SB.setTableHeaderBold(jTableOccs);
		}
	}
	/**
	 * The sorter wraps the same model and maps model rows to view rows for setRowHeight; the
	 * JTable's own sorting comes from the TableRowSorter installed in init.
	 */
	private final TableModelTaxonOccurrence model = new TableModelTaxonOccurrence();
	private final TableSorter sorter = new TableSorter(model);
	private final Well well;
	// Filters:
	static final int FILTER_MKR = 0;
	static final int FILTER_COMM = 1;
	static final int FILTER_IMG = 2;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ButtonGroup buttonGroup1;
	private JButton jButtonClose;
	private JButton jButtonHelp;
	private JPanel jPanel1;
	private JRadioButton jRadioButtonComms;
	private JRadioButton jRadioButtonImgs;
	private JRadioButton jRadioButtonMkrs;
	private JScrollPane jScrollPane1;
	private JTable jTableOccs;
	// End of variables declaration//GEN-END:variables

	/**
	 * Creates new form DialogTaxonWellOccFiltered
	 * @param parent
	 * @param modal
	 * @param well
	 * @param units 
	 */
	public DialogTaxonWellOccFiltered(Frame parent, boolean modal, Well well, char units) {
		// initComponents must run before init, because init uses the table and the radio buttons
		// it creates.
		super(parent, modal);
		this.well = well;
		initComponents();
		init(units);
	}

	private void init(char units) {

		setTitle("Filtered Taxon Occurrences : " + well.getWellName());

		// Pressing Enter in the dialog activates Close.
		getRootPane().setDefaultButton(jButtonClose);
		model.setupTable(jTableOccs);
		model.setUnits(units);
		// Lets the user sort by clicking column headers; ColumnSortResetHandler is attached to the
		// same table.
		jTableOccs.setRowSorter(new TableRowSorter<TableModelTaxonOccurrence>(model));
		new ColumnSortResetHandler(jTableOccs).attach();

		// The first fill uses the Markers filter, because initComponents preselects that button.
		filterButton();
	}

	private void filterButton() {
		int i;
		if (jRadioButtonComms.isSelected()) {
			i = FILTER_COMM;
		} else if (jRadioButtonImgs.isSelected()) {
			i = FILTER_IMG;
		} else {
			// Markers is also the fallback when neither of the other two buttons is selected.
			i = FILTER_MKR;
		}
		filter(i);
	}

	private void filter(int filter) {
		// A fresh list is built on every call; if loading fails partway, the error is shown and
		// the rows gathered so far are still installed.
		LinkedList<Occurrence> occs = new LinkedList<>();
		try {
			List<Smpdtl> allSmpdtls = well.getAnalyses(null, null, 0);
			switch (filter) {
				case FILTER_MKR:
					for (Smpdtl smpdtl : allSmpdtls) {
						for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
							if (occ.isMarker()) {
								occs.add(new Occurrence(smpdtl, occ));
							}
						}
					}
					break;
				case FILTER_COMM:
					for (Smpdtl smpdtl : allSmpdtls) {
						for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
							if (!occ.getComment().isEmpty()) {
								occs.add(new Occurrence(smpdtl, occ));
							}
						}
					}
					break;
				case FILTER_IMG:
					for (Smpdtl smpdtl : allSmpdtls) {
						for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
							// Images are counted through the image set; a set of size zero
							// excludes the occurrence.
							if (occ.getImageSet().getSize() > 0) {
								occs.add(new Occurrence(smpdtl, occ));
							}
						}
					}
					break;
			}

		} catch (SQLException | SBException e) {
			FrameRensaza.showStackError("Error", e, well.getDataModel());
		}
		// The new list must be in place and the change event fired before heights are set. The
		// event makes the table and its sorter take up the new row count, so convertRowIndexToView
		// below maps into the new rows.
		model.setList(occs);
		model.fireTableDataChanged();
		// The counter is the model index, in list order; convertRowIndexToView turns it into the
		// row's sorted position. For example, model row 0 shown third sets the height of view row
		// 2.
		int row = 0;
		for (Occurrence o : occs) {
			int height = TableModelTaxonOccurrence.NORMAL_ROW_HEIGHT;
			try {
				if (o.occ.getImage() != null) {
					height = TableModelTaxonOccurrence.IMAGE_ROW_HEIGHT;
				}
			} catch (Exception e) {
				height = TableModelTaxonOccurrence.NORMAL_ROW_HEIGHT;
			}
			jTableOccs.setRowHeight(jTableOccs.convertRowIndexToView(row), height);
			row++;
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new ButtonGroup();
		jScrollPane1 = new JScrollPane();
		jTableOccs = new JTable();
		jButtonClose = new JButton();
		jButtonHelp = new JButton();
		jPanel1 = new JPanel();
		jRadioButtonMkrs = new JRadioButton();
		jRadioButtonImgs = new JRadioButton();
		jRadioButtonComms = new JRadioButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(400, 300));

		// The model is set here, so the column model already exists when init calls setupTable.
		jTableOccs.setModel(model);
		jScrollPane1.setViewportView(jTableOccs);

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Show all:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(51, 102, 204))); // NOI18N

		buttonGroup1.add(jRadioButtonMkrs);
		// Markers starts selected, which decides the filter used for the first fill in init.
		jRadioButtonMkrs.setSelected(true);
		jRadioButtonMkrs.setText("Markers");
		jRadioButtonMkrs.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMkrsActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonImgs);
		jRadioButtonImgs.setText("Images");
		jRadioButtonImgs.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonImgsActionPerformed(evt);
			}
		});

		buttonGroup1.add(jRadioButtonComms);
		jRadioButtonComms.setText("Comments");
		jRadioButtonComms.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonCommsActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jRadioButtonMkrs)
						.addComponent(jRadioButtonComms)
						.addComponent(jRadioButtonImgs))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jRadioButtonMkrs)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jRadioButtonComms)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(jRadioButtonImgs)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 629, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(jScrollPane1, GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jButtonHelp)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jButtonClose)))
					.addContainerGap())
		);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
		// Releases the dialog; the window-close button does the same through DISPOSE_ON_CLOSE.
		dispose();
	}//GEN-LAST:event_jButtonCloseActionPerformed

	private void jRadioButtonMkrsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMkrsActionPerformed
		// Each radio handler calls filterButton, which reads the group's current selection rather
		// than the event source.
		filterButton();
	}//GEN-LAST:event_jRadioButtonMkrsActionPerformed

	private void jRadioButtonCommsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCommsActionPerformed
		filterButton();
	}//GEN-LAST:event_jRadioButtonCommsActionPerformed

	private void jRadioButtonImgsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonImgsActionPerformed
		filterButton();
	}//GEN-LAST:event_jRadioButtonImgsActionPerformed

	private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
		// Opens the help page for this dialog by its file name.
		FrameRensaza.openHelp("dialogtaxonwelloccfiltered.html");
	}//GEN-LAST:event_jButtonHelpActionPerformed
}
