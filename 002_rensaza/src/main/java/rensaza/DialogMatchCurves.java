/*
 * Shows a table that pairs a workspace well's wireline curves with those of its linked database
 * well, and lets the user exclude curves from the workspace or delete them from the database. A
 * shared MatchData holds the pairs and the inner table model reads it row by row. Both actions run
 * through one method that removes the curves, updates curve status, and rebuilds the pairing
 * before the table is re-sorted.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Curve;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchCurves extends DialogMatch
{
	// column indices 
	static final private int COL_DONOR     = 0;
	static final private int COL_ARROW     = 1;
	static final private int COL_HOST      = 2;

	/**
	 * Columns: workspace curve, link arrow, database curve; titles and widths are indexed by the
	 * COL_ constants.
	 */
	static final private String[] colTitles ={"Curve/Range",        "",          "Curve/Range"   };
	static final private int[]    colWidths ={         60,        16,                          60  };

	final private WsWell well;
	final private char units;
	
	private class TableModelMatchCurves extends AbstractTableModel
	{
		@Override
		public int getRowCount(){
			if(data == null)return 0;
			return data.size();
		}
		@Override
		public int getColumnCount() {
			return colTitles.length;
		}
		
	
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MatchData.MatchPair<Curve> pair = data.get(rowIndex);
			if(pair == null) return "";
			Curve ws = pair.getWs();
			Curve db = pair.getDb();

			switch(columnIndex) {
			// The workspace cell's status comes only from whether a database curve was paired, not
			// from the curve's own status.
			case COL_DONOR:       return ws != null? 
				new StringStatus(ws.toString(units,well.getType() ), db != null ? SbugsStatus.STORED : SbugsStatus.NOTSTORED ) : null;
			// Linked whenever both sides of the pair exist.
			case COL_ARROW:       return ws != null && db != null ? TableModelSB.linked : TableModelSB.unlinked;
			case COL_HOST:        return db != null ? db.toString(units,well.getType()) : "";
			// Unreachable while the column count equals colTitles.length.
			default: assert false;
			return "";
			}
		}
		
		@Override
		public Class getColumnClass(int c){
			switch(c){
			case COL_DONOR: return  StringStatus.class;
			case COL_ARROW: return Boolean.class;
			default: return String.class;
			}
		}
	}
	/**
	 * Pairs of workspace and database curves, rebuilt by data.init after each removal.
	 */
	final private MatchData<Curve> data = new MatchData<>();
	
	public DialogMatchCurves(Frame parent, boolean modal, WsWell well, char units) throws SQLException, SBException {
		super(parent, modal, false);
		this.well      = well;
		this.units     = units;
		init();
	}
	
	/**
	 * The pairing is built before the model exists, and columns are styled only after super.init
	 * installs it.
	 */
	private void init() throws SQLException, SBException {
		SB.setTableHeaderBold(jTableMatch);
		// Without a linked well the database side is null and every row shows only a workspace
		// curve.
		data.init(well.getCurves().getCurves(), well.getLink() != null? well.getLink().getCurves().getCurves() : null);
		
		TableModelMatchCurves model = new TableModelMatchCurves();

		// set up actionCommands
		ActionListener excludeAction = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				deleteCore(false);
			}
		};
		ActionListener deleteAction = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				deleteCore(true);
			}
		};
		
		// Only exclude and delete are provided; every other action slot is null.
		super.init(model, "Match Wireline Logs", excludeAction, deleteAction, null, null, null, null, null, null, null);
		
		TableColumnModel columnModel = jTableMatch.getTableHeader().getColumnModel();
		
		for(int i = 0; i < model.getColumnCount(); i++){
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setWidth(      colWidths[i]);
		} 
		columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
		
		jTableMatch.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		jTableMatch.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
	}
	

	/**
	 * Exclude (false) removes selected workspace curves; delete (true) removes their database
	 * counterparts after confirmation and commits the linked well's data model.
	 */
	private void deleteCore(boolean fromDatabase){
		if(fromDatabase && well.getLink() == null){
			JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(jTableMatch.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(this, "No logs selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		ArrayList<Curve> toRemove = new ArrayList<>();
		for(int i : getSelectedRows()){
			// Rows without a curve on the chosen side are passed over.
			Curve curve = fromDatabase ? data.get(i).getDb() : data.get(i).getWs();
			if(curve != null) toRemove.add(curve);
		}
		if(fromDatabase && toRemove.size() > 0){
			String msg = "Really delete "+(toRemove.size() == 1 ? "this curve?" : "these "+toRemove.size()+" curves?");
			if(JOptionPane.showConfirmDialog(this, msg, getTitle() , JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
				return;
			}
		}
		try{
			Well deleteWell = fromDatabase ? well.getLink() : well;
			deleteWell.deleteCurves(toRemove);
			String text = fromDatabase ? "deleted" : "excluded";
			JOptionPane.showMessageDialog(this, "Curves "+text+": "+toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			// Status is updated before rebuilding the pairing, so the table shows the new state.
			well.updateCurvesStatus(true);
			data.init(well.getCurves().getCurves(),  well.getLink() != null? well.getLink().getCurves().getCurves() : null);
			refreshSorter();
			// commit the deletion to the database
			if(fromDatabase){
				// Only database deletes need a commit; exclusion changes the workspace alone.
				deleteWell.getDataModel().commit();
			}
		}catch(SBPermissionException pe){
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		catch(SQLException | SBException e){
			// On failure a database delete is rolled back before the error is shown.
			if(fromDatabase) well.getLink().getDataModel().doRollback();
			FrameRensaza.showStackError("Error "+(fromDatabase ? "deleting" : "excluding") , e, well.getLink() != null ? well.getLink().getDataModel() : null);
		}
	}
	

}
