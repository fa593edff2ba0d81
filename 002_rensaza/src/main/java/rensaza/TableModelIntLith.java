/*
 * Edits a mixed list of lithology intervals and qualifiers in six columns: top, base, lithology
 * description, pattern, alignment and position. Each row is a LithBase, and a class test on it
 * decides what each cell shows and whether the cell can be edited. LithInterval rows use base, and
 * LithQualifier rows use alignment and position. Depths pass through DepthUtils with both units
 * and type, and lithology text is mapped to and from Lithology objects through lithdesc.
 * intervalComboBox and alignmentComboBox must be assigned before setupTable, because it wraps them
 * as cell editors.
 */
package rensaza;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.DepthRenderer;

import model2_1.LithBase;
import model2_1.LithInterval;
import model2_1.LithQualifier;
import model2_1.Lithdesc;
import model2_1.Lithology;

import util.DepthUtils;
import util.SB;

/*
 * Used for interval data table on the SBjframe
 * 
 */

/**
 * The pattern column is drawn by the LithologyCellRenderer, the lithology and alignment columns by ComboCellRenderers.
 */
class TableModelIntLith  extends AbstractTableModel {
    /**
     * These indices also index colTitles and colWidths, so the constants and both arrays must stay
     * in step.
     */
    static final int COL_TOP = 0;
    static final int COL_BASE = 1;
    static final int COL_LITH = 2;
    static final int COL_PATTERN = 3;
    static final int COL_ALIGNMENT = 4;
    static final int COL_POSITION = 5;
    
    final String colTitles[] = {"Top", "Base", "Lithology", "Pattern", "Alignment", "Position/Size"};
    final int colWidths[] = {30, 30, 120, 40, 40, 40};
    
    /**
     * Passed with type to every DepthUtils call, in both the display and edit directions.
     */
    char units = 'M';
    
    /** The different display formats allowed */
    char type = 'W';
    
    /**
     * Null means zero rows; getValueAt, setValueAt and isCellEditable all call list.get without a
     * check.
     */
    List<LithBase> list = null;
    /**
     * Needed by the lithology column in both directions, so it must be set before that column is
     * shown or edited.
     */
    Lithdesc lithdesc;
    
    /** Set up the combo box that we give to the table **/
    JComboBox intervalComboBox = null;

    /** Set up the combo box for setting alignment **/
    JComboBox alignmentComboBox = null;

    public int getRowCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    public int getColumnCount() {
            return colTitles.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
            LithBase lith = list.get(rowIndex);
            if (lith == null) {
                    return "";
            }
            try {
	            switch (columnIndex) {
	                    case COL_TOP:
	                    	return (Object) 
	                    			DepthUtils.convFromM(lith.getTopDepth(), units, type); 
	                    case COL_BASE:
	                    	// A qualifier has no base, so its base cell is null.
	                    	if (lith instanceof LithQualifier) {
	                    		return null;
	                    	} else {
	                    		return (Object) DepthUtils.convFromM(((LithInterval) lith).getBaseDepth(), units, type);
	                    		
	                    	}
	                    case COL_LITH:
	                    	// A row without a lithology shows blank text instead of passing null
	                    	// to lithdesc.
	                    	if (lith.getLithology() == null) {
	                    		return "";
	                    	}
	                        return (Object) 
	                                lithdesc.getQualifiedLithdesc(lith.getLithology());
	                    case COL_PATTERN:
	                    	// The pattern cell returns the Lithology object itself, which matches
	                    	// the Lithology class reported for this column and is handed to the
	                    	// LithologyCellRenderer.
	                    	return (Object) lith.getLithology();
	                    case COL_ALIGNMENT:
	                    	if (lith instanceof LithInterval) {
	                    		return "";
	                    	}
	                    	LithQualifier lithQualifier = (LithQualifier) lith;
	                    	// Alignment text appears only for qualifiers of type 'S'; other
	                    	// qualifiers and all intervals show blank.
	                    	if (lithQualifier.getType() == 'S') {
	                    		return lithQualifier.getAlignmentString();
	                    	} else {
	                    		return "";
	                    	}
	                    case COL_POSITION:
	                    	if (lith instanceof LithInterval) {
	                    		return null;
	                    	}
	                    	lithQualifier = (LithQualifier) lith;
	                    	return (Object) Float.valueOf(lithQualifier.getXpos());
	            }
	    	} catch (Exception ex) {
	    		// A failure while building a cell prints its stack trace and shows the exception
	    		// message as the cell text.
	    		ex.printStackTrace();
	    		return ex.getMessage();
	    	}
            return "";
    }

    public void setValueAt(Object obj, int row, int col) {
            try {
	            // Find the item in question
	            LithBase lith = list.get(row);
	            if (lith == null) {
	                    return;
	            }

	            switch (col) {
	                    case COL_TOP:
	                            // The edited value is parsed from its text and converted back with
	                            // the same units and type used for display.
	                            lith.setTopDepth(DepthUtils.convToM(Double.parseDouble(obj.toString()), units, type));
	                            break;
	                    case COL_BASE:
	                    	// Base edits on qualifiers are dropped, and isCellEditable does not
	                    	// offer them anyway.
	                    	if (lith instanceof LithInterval) {
	                    		// Convert to metres
	                    		double depth = DepthUtils.convToM(Double.parseDouble(obj.toString()), units, type);
	                    		// Set the base of this interval
	                    		((LithInterval) lith).setBaseDepth(depth);
	                    		// If the next interval has a depth of zero, set it to this interval's base depth
	                    		if (list.size() > row + 1) {
	                    			LithBase nextLith = list.get(row + 1);
	                    			if (nextLith instanceof LithInterval) {
	                    				if (nextLith.getTopDepth() < 0.0029f) {
	                    					nextLith.setTopDepth(depth);
	                    				}
	                    			}
	                    		}
	                    	}
	                    	break;
	                    case COL_LITH:
	                    {
	                    	System.out.println("Looking up: " + obj.toString());
	                    	Lithology descr = lithdesc.getLithologyFromDescription(obj.toString());
	                        System.out.println("Lithdesc is: " + descr);
	                        if (descr != null) {
	                        	// The looked-up lithology is kept only when its isQual flag
	                        	// matches the row kind (qualifier lithologies on qualifiers,
	                        	// others on intervals); a mismatch or an unknown description
	                        	// clears the lithology to null.
	                        	if (lith instanceof LithQualifier && descr.isQual()) {
	                        		lith.setLithology(descr);
	                        	} else if (lith instanceof LithInterval && !descr.isQual()) {
	                        		lith.setLithology(descr);
	                        	} else {
	                        		// Null it out
	                        		lith.setLithology(null);
	        						
	                        	}
	                        } else {
	                        	// Null it out
	                        	lith.setLithology(null);
	                        }
	                        
	                        break;
	                    }
	                    case COL_ALIGNMENT:
	                    	// Only the first character of the chosen alignment text is stored, and
	                    	// empty text leaves the alignment unchanged.
	                    	if ((lith instanceof LithQualifier) && obj.toString().length() > 0) {
	                    		String strg = obj.toString();
	                    		((LithQualifier)lith).setAlignment(strg.charAt(0));
	                    	}
	                    	break;
	                    case COL_POSITION:
	                    	if ((lith instanceof LithQualifier) && obj.toString().length() > 0) {
	                    		String strg = obj.toString();
	                    		// Positions above 100 are clamped, so "150" stores 100.0; values
	                    		// at or below 100, negatives included, are stored as parsed.
	                    		if (Float.parseFloat(strg) > 100) {
	                    			// Should not be above 100, therefore limit it.
	                    			strg = "100.0";
	                    		}
	                    		((LithQualifier)lith).setXpos(Float.parseFloat(strg));
	                    	}
	                    	break;
	            }
            } catch (Exception ex) {
            	// Parse errors and other failures are printed and swallowed, so the row keeps its
            	// previous value.
            	ex.printStackTrace();
            }
    }

    /** Return the type of data in each column **/
    public Class getColumnClass(int c) {
            switch (c) {
            case COL_TOP:
            case COL_BASE:
            	return Double.class;

            case COL_LITH:
            	return String.class;

            case COL_PATTERN:
            	return Lithology.class;
            	
            case COL_ALIGNMENT:
            	return String.class;
            	
            case COL_POSITION:
            	return Float.class;
            }
            return String.class;
    }	
    
    public boolean isCellEditable(int row, int col) {
    	// The row is fetched before the column is checked, so this needs a non-null list even for
    	// columns that are never editable.
    	LithBase lith = list.get(row);
        switch (col) {
        case COL_TOP:
        case COL_LITH:
        	return true;
        case COL_BASE:
        	// Base is editable only on intervals, alignment and position only on qualifiers, and
        	// the pattern column never.
        	if (lith instanceof LithQualifier) {
        		return false;
        	} else {
        		return true;
        	}
        case COL_ALIGNMENT:
        case COL_POSITION:
        	if (lith instanceof LithQualifier) {
        		return true;
        	} else {
        		return false;
        	}
        default :
        	return false;
        }
    }

    void setupTable (javax.swing.JTable jTable) {
	    SB.setTableHeaderBold(jTable);

	    // Set the column titles and so forth
	    for (int i = 0; i < getColumnCount(); ++i) {
	        jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
	        jTable.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
	    }
	
	    // Set the cell rendereres
	    TableColumnModel model = jTable.getColumnModel();
	    model.getColumn(COL_TOP).setCellRenderer(new DepthRenderer());
	    model.getColumn(COL_BASE).setCellRenderer(new DepthRenderer());
	    model.getColumn(COL_PATTERN ).setCellRenderer(new LithologyCellRenderer());
	
	    /* The following sets up drop down boxes for the user to choose
	     *  the appropriate lithology from.
	     */
	    model.getColumn(COL_LITH).setCellEditor(
	            new DefaultCellEditor(intervalComboBox));
	    // One shared intervalComboBox edits every lithology cell; setValueAt receives the chosen
	    // item's text and maps it back to a Lithology through lithdesc.
	    model.getColumn(COL_LITH).setCellRenderer(
	            new ComboCellRenderer());
	
	        // Set the cell renderer for dropdown of alignment values
	    model.getColumn(COL_ALIGNMENT).setCellEditor(
	            new DefaultCellEditor(alignmentComboBox));
	    // The alignment combo supplies the text that setValueAt reduces to its first character.
	    model.getColumn(COL_ALIGNMENT).setCellRenderer(new ComboCellRenderer());

	}
}
