package rensaza;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model2_1.ImageSet;
import model2_1.SBdb;

import util.SB;
import util.table.TextAreaRenderer;

/**
 * Table of the images in one ImageSet: number, thumbnail and an editable caption.
 */
public class TableModelImageSet extends AbstractTableModel  {

	ImageSet set = null;
	SBdb db;
	
	/**
	 * The largest size we will show images, pixels
	 */
	static final int IMAGE_SIZE = 175;
	static String colTitles[] = {"Number", "Image", "Caption"};
	static int colWidth[] = {20, 100, 175};
	
	static final int COL_NO = 0;
	static final int COL_IMAGE = 1;
	static final int COL_CAPTION = 2;

	public int getColumnCount() {
		return colTitles.length;
	}

	/** Return the contents of the cell. **/
	public Object getValueAt(int row, int col) {
		if (set == null) {
			return null;
		}
		try {
			switch (col) {
				// Rows are numbered from 1 for display; the row index itself starts at 0.
				case COL_NO: return row + 1;
				// Scaled to fit within IMAGE_SIZE by IMAGE_SIZE pixels, matching the row height
				// set in setupTable.
				case COL_IMAGE: return set.getImage(row).getImage(IMAGE_SIZE, IMAGE_SIZE, true);
				case COL_CAPTION: return set.getImage(row).getCaption();
			}
		} catch (Exception ex) {
			// An error loading the image is shown in the cell as its message text.
			return ex.getMessage();
		}
		
		return "";
	}

	/** Return the type of data in each column **/
	public Class getColumnClass(int col) {
		switch (col) {
			case COL_NO: return Integer.class;
			case COL_IMAGE: return ImageIcon.class;
			default : return String.class;
		}
	}
	
	public int getRowCount() {
		if (set == null) {
			return 0;
		} else {
			try {
				// If the set size cannot be read, the table shows no rows instead of failing.
				return set.getSize();
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
		}
	}

	/** Are the cells editable? **/
	public boolean isCellEditable(int r, int col) {
		switch (col) {
			case COL_CAPTION: return true;
			default : return false;
		}
	}

	/** Deal with the user changing a value in the table cell **/
	public void setValueAt(Object obj, int row, int col) {
		try {
			switch (col) {
				case COL_CAPTION:
				{
					String caption = obj.toString();
					// Captions are cut to their first 255 characters; e.g. 300 typed characters
					// keep 255.
					if (caption.length() > 255) {
						caption = caption.substring(0, 255);
					}
					set.getImage(row).setCaption(caption);
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void setupTable(javax.swing.JTable jTableImageSet) {
		SB.setTableHeaderBold(jTableImageSet);
		// Fill up the column headings
		for (int i = 0; i < colTitles.length; ++i) {
			jTableImageSet.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
			jTableImageSet.getColumnModel().getColumn(i).setPreferredWidth(colWidth[i]);
		}
		
		// Set the height of all the rows to our maximum
		jTableImageSet.setRowHeight(IMAGE_SIZE);

		// Set the rendering for the text fields
		jTableImageSet.getColumnModel().getColumn(2).setCellRenderer(new TextAreaRenderer(false));
		// The number column is drawn with the same text area renderer as the caption column.
		jTableImageSet.getColumnModel().getColumn(0).setCellRenderer(new TextAreaRenderer(false));

		// Column order is fixed, because the renderers are bound by column index.
		jTableImageSet.getTableHeader().setReorderingAllowed(false);
	}

}
