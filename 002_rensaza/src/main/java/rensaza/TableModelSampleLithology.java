/*
 * Editable two-column table model listing a sample's lithology units as a description and a
 * percentage. Callers in this package must set liths, lithdesc and lithPanel. While liths is null
 * the table has no rows and cells read as empty strings. An edited description is resolved through
 * lithdesc, its lithology ID is stored in the static lastCode, and lithPanel is then refreshed.
 */
package rensaza;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import model2_1.Lithdesc;
import model2_1.SampleLithologyUnit;

class TableModelSampleLithology extends AbstractTableModel{
	
	List<SampleLithologyUnit> liths = null;
	Lithdesc lithdesc = null;
	/**
	 * Because this field is static, every instance shares it; it starts at 1000 and then holds the
	 * ID of the last description entered.
	 */
	static int lastCode = 1000;
    static final int COL_DESCR = 0;
    static final String[] colTitles = {"Lithology", "%"};
    static final int[] colWidths = {80,20};
	DialogSampleLithology.SampleLithologyPanel lithPanel = null;
	
	@Override
	public Object getValueAt(int row, int col) {
		
		if(liths==null) return "";
		
		SampleLithologyUnit lith = liths.get(row);
		
		switch (col) {
			case COL_DESCR: return lith.getDescription().toString();
			case 1: return lith.getPercent();
			default: return "";
		}
		
	}
	
	public void setValueAt(Object obj, int row, int col) {
		
		if(liths==null) return;
		
		SampleLithologyUnit lith = liths.get(row);
		
		// Bad input such as percent "abc" throws inside this block, which prints the exception and
		// leaves the unit unchanged and the panel unrefreshed.
		try {
			
			switch (col) {
				case COL_DESCR: lith.setDescription(lithdesc.getLithologyFromDescription(obj.toString()));
								lastCode = lith.getDescription().getLithID();
								break;
				case 1: lith.setPercent(Integer.parseInt(obj.toString()));
				break;
			}
			
			lithPanel.updateUI();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	   
    public Class getColumnClass(final int row, final int col)  {
        switch (col) {
        	case 0: return String.class;
        	case 1: return Integer.class;
        	default: return Object.class;
        }
    }
    
    /**
     * Both columns accept edits in every row.
     */
    @Override
    public boolean isCellEditable(int r, int c) { return true; }
    
	@Override
	public int getColumnCount() { return colTitles.length; }
	
	@Override
	public int getRowCount() { if(liths==null) return 0; return liths.size(); }

}
