/*
 * Shows a table that pairs a workspace well's cored intervals with those of its linked database
 * well, and lets the user read, store, reload and remove them. The workspace list and the linked
 * list feed a shared MatchData, which the inner table model reads row by row. Every action that
 * changes either list (reading a spreadsheet, saving, loading, excluding or deleting) then
 * rebuilds that MatchData from both lists and calls refreshSorter so the table shows the new
 * pairing. Most actions also call updateCoreStatus first, so the status-coloured cells reflect the
 * change.
 */
package rensaza;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;
import rensaza.uiutil.FileChooserUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model2_1.Audit;
import model2_1.CoredInterval;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WsWell;

import util.DepthUtils;
import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchCores extends DialogMatch
{
	// column indices 
	static final private int COL_DONOR_TOP    = 0;
	static final private int COL_DONOR_BASE   = 1;
	static final private int COL_DONOR_NUMBER = 2;
	static final private int COL_ARROW        = 3;
	static final private int COL_HOST_TOP     = 4;
	static final private int COL_HOST_BASE    = 5;
	static final private int COL_HOST_NUMBER  = 6;

	/**
	 * Titles and widths are indexed by the COL_ constants: the first three columns show the
	 * workspace (ws) interval, the last three the linked (db) interval.
	 */
	static final private String[] colTitles ={"Top", "Base", "Number", "", "Top", "Base", "Number" };
	static final private int[] colWidths   ={      40,     40,     30,  16,    40,     40,      30 };

	private UserPrefsHelper prefs;
	final private WsWell well;
	/**
	 * Unit code passed to DepthUtils both when depths are converted for display and when depth
	 * strings from a file are parsed.
	 */
	final private char units;
	
	/**
	 * Reads rows straight from the dialog's data field, so it reflects whatever the last data.init
	 * call produced.
	 */
	private class TableModelMatchCores extends AbstractTableModel
	{
		@Override
		public int getRowCount(){
			// Guards the period before the field initialiser has run.
			if(data == null)return 0;
			return data.size();
		}
		@Override
		public int getColumnCount() {
			return colTitles.length;
		}
		
	
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MatchData.MatchPair<CoredInterval> pair = data.get(rowIndex);
			// A missing pair renders as a blank cell rather than throwing.
			if(pair == null) return "";
			CoredInterval ws = pair.getWs();
			CoredInterval db = pair.getDb();

			switch(columnIndex) {
			// Workspace depths are held in metres, converted for the well type, and wrapped with
			// the interval's status so the status renderer can colour them.
			case COL_DONOR_TOP:    return ws != null? new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(), units, well.getType() ), ws.getStatus() ) : null;
			case COL_DONOR_BASE:   return ws != null? new DoubleStatus(DepthUtils.convFromM(ws.getBaseDepth(), units, well.getType()), ws.getStatus()): null;
			case COL_DONOR_NUMBER: return ws != null? new StringStatus(ws.getCorenum(), ws.getStatus()) : null;
			// Shows the linked arrow only when both sides exist and the workspace interval has
			// STORED status; a matched pair that is not yet stored shows unlinked.
			case COL_ARROW:        return ws != null && db != null && ws.getStatus() == SbugsStatus.STORED ? 
					TableModelSB.linked : TableModelSB.unlinked;
			// Database-side values are plain numbers and strings, converted without the well type;
			// an absent database interval gives an empty string.
			case COL_HOST_TOP:     return db != null ? DepthUtils.convFromM(db.getTopDepth(),  units): "";
			case COL_HOST_BASE:    return db != null ? DepthUtils.convFromM(db.getBaseDepth(), units): "";
			case COL_HOST_NUMBER:  return db != null ? db.getCorenum() : "";
			default:
				return "";
			}
		}
		
		@Override
		public Class getColumnClass(int c){
			switch(c){
			case COL_DONOR_TOP: case COL_DONOR_BASE:   return  DoubleStatus.class;
			case COL_DONOR_NUMBER:                     return  StringStatus.class;
			case COL_ARROW:        return Boolean.class;
			case COL_HOST_TOP: case COL_HOST_BASE:     return Double.class;
			case COL_HOST_NUMBER: return String.class;
			default: return CoredInterval.class;
			}
		}
	}
	/**
	 * Pairs of workspace and database intervals; rebuilt after every change by data.init(workspace
	 * list, database list or null).
	 */
	final private MatchData<CoredInterval> data = new MatchData<>();
	final private SBdb db;
	
	/**
	 * Both constructors differ only in the parent window type; the fields must be set before init,
	 * which reads them.
	 */
	public DialogMatchCores(Frame parent, boolean modal, SBdb db, WsWell well, char units)
			throws SQLException, SBException {
		super(parent, modal, false);
		this.well      = well;
		this.units     = units;
		this.db        = db;
		init();
	}

	public DialogMatchCores(JDialog parent, boolean modal, SBdb db, WsWell well, char units) 
			throws SQLException, SBException {
		super(parent, modal, false);
		this.well      = well;
		this.units     = units;
		this.db        = db;
		init();
	}
	
	/**
	 * Builds the pairing first, then hands the model and action listeners to the base dialog, and
	 * only afterwards styles the columns, because jTableMatch's columns exist once the model is
	 * installed.
	 */
	private void init() throws SQLException, SBException {
		SB.setTableHeaderBold(jTableMatch);
		prefs = new UserPrefsHelper(db);
		
		// With no linked database well the database side is null, so every row has only a
		// workspace interval.
		data.init(well.getCores().getList(), well.getLink() != null? well.getLink().getCores().getList() : null);
		
		TableModelMatchCores model = new TableModelMatchCores();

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
		ActionListener readAction = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogMatchCores.this.readGrid();
			}
		};
		ActionListener saveAction = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogMatchCores.this.save();
			}
		};
		ActionListener loadAction = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogMatchCores.this.load();
			}
		};
		
		// Null is passed for the action slots this dialog does not provide.
		super.init(model, "Match Cored Intervals", excludeAction, deleteAction, null, null, null, null, readAction, saveAction, loadAction);
		
		// Headers and widths are set per column from the parallel arrays; the arrow column is also
		// capped so it stays narrow.
		TableColumnModel columnModel = jTableMatch.getTableHeader().getColumnModel();
		
		for(int i = 0; i < model.getColumnCount(); i++){
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setWidth(      colWidths[i]);
		} 
		columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
		
		// Each renderer is bound to a class returned by getColumnClass, so changing a column's
		// class changes how it is drawn.
		jTableMatch.setDefaultRenderer(CoredInterval.class, new SbugsStatusRenderer());
		jTableMatch.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
		jTableMatch.setDefaultRenderer(DoubleStatus.class, new DepthStatusRenderer(2));
		jTableMatch.setDefaultRenderer(Double.class, new DepthRenderer(2));
		jTableMatch.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
	}
	
	/**
	 * Writes the workspace intervals through to the linked well's data model and commits; does
	 * nothing if the workspace holds no intervals or there is no linked well.
	 */
	private void save(){
		try {
			if(well.getCores().getSize() == 0) return;
			if(well.getLink() == null) return;
			HashSet<Integer> dType = new HashSet<>();
			dType.add(19);
			// A failed store rolls the linked data model back and reports the error, but the
			// status update and table rebuild below still run.
			try {
				well.store(dType);
				well.getLink().getDataModel().commit();
			} catch(Exception ex){
				well.getLink().getDataModel().doRollback();
				SbugsExceptionHandler.showStackError(ex, this);
			}
			well.updateCoreStatus(true);
			data.init(well.getCores().getList(),  well.getLink() != null? well.getLink().getCores().getList() : null);
			refreshSorter();
		} catch(Exception ex){
			SbugsExceptionHandler.showStackError(ex, this);
		}
	}
	/**
	 * Excel or CSV file column types
	 */
	private enum CoreXLSColumn{
		TOP(new String[]{"TOP", "TOP DEPTH", "TOP_DEPTH"}),
		BASE(new String[]{"BASE", "BASE DEPTH", "BASE_DEPTH"}),
		NUM(new String[]{"NUMBER", "CORE_NO"}),
		NULLCOLUMN(new String[]{"XXXXXXXXXXXXXXXXXXX"}) // used as flag, value should not be found
		;
		final private String[] titles;
		CoreXLSColumn(String[] titles){
			this.titles=titles;
		}

		/**
		 * Matches the trimmed, upper-cased title exactly against each type's list, so " top depth
		 * " gives TOP while "Depth" is not listed and throws IllegalStateException; blank or null
		 * titles give NULLCOLUMN.
		 */
		static CoreXLSColumn getColumnType(String title){
			if(title == null || title.trim().isEmpty()) return NULLCOLUMN;
			title = title.toUpperCase().trim();
			for(CoreXLSColumn col: CoreXLSColumn.values()){
				for(String title1 : col.titles){
					if(title.equals(title1)) return col;
				}
			}
			throw new IllegalStateException("Unrecognised column title: "+title );
		}
	}

	/**
	 * Reads intervals from a CSV or Excel file chosen by the user and adds them to the workspace.
	 * The first non-empty row decides the layout: a number means there is no header and columns
	 * are TOP, BASE, NUMBER; text is read as column titles. Each later row becomes one
	 * CoredInterval.
	 */
	private void readGrid()
	{
		File file=null;
		try {
			FileNameExtensionFilter filter
					= new FileNameExtensionFilter("Excel or CSV file","csv","xls","xlsx");
			// The start location is the last file path remembered under JCOREFLE.
			file = FileChooserUtils.chooseReadableFile(this, filter, new File(Lastval.getString(db, "JCOREFLE")));
			GridReader in = GridReader.getGridReader(file.getPath(), null);
			// The chosen path is stored and committed before parsing, so it is kept even if
			// reading the file fails later.
			Lastval.putString(db, "JCOREFLE", file.getPath());
			db.getDatabase().commit();

			boolean firstRow=true;
			boolean warnDepths=false;
			/** array of column types */
			CoreXLSColumn[] columns=null;
			String cell;
			int colnum;
			double topDepth, baseDepth, lastBase = 0.0;
			String coreNumber;

			while(in.nextRow()){

				if(firstRow){
					cell=in.getNextCell(false);
					// Leading rows with an empty first cell are skipped and the header check is
					// retried on the next row.
					if(cell==null || cell.isEmpty())continue;

					try {// if it's a quantitative value it must be a depth, and indicates a CSV file
						Double.parseDouble(cell);
						String[] colNames={"TOP","BASE","NUMBER"};
						columns=new CoreXLSColumn[colNames.length];
						for(int i = 0; i < colNames.length; i++)columns[i] = CoreXLSColumn.getColumnType(colNames[i]);
						in.rewind(); // so this first row is read again as data
					} catch(NumberFormatException ne){
						// if it's not a number, then it must be the column titles
						columns = parseColumnTitles(in, cell);
					}
					// Both branches set columns, so every later row can index it.
					firstRow=false;
					// we've got the column titles
					continue;
				}

				colnum=0;
				// Values reset for each row, so a missing cell leaves 0 or an empty number.
				topDepth=0.; baseDepth=0.; coreNumber="";
				// stop reading the row at its end or once all listed columns are read
				while((cell = in.getNextCell(false)) != null){
					// A null entry marks a column whose title was missing or unrecognised; its
					// cell is read and ignored, as are NULLCOLUMN cells through the default
					// branch.
					if(columns[colnum] != null){
						CoreXLSColumn type = columns[colnum];
						switch(type){
						case TOP: topDepth = DepthUtils.parseDepthString(cell, units);
							break;
						case BASE: baseDepth = DepthUtils.parseDepthString(cell, units);
							break;
						// Strips the word core in three casings, so "Core 3" gives "3".
						case NUM: coreNumber= cell.replace("Core","").replace("CORE","").replace("core","").trim();
							break;
						default:
							break;
						}
					}
					colnum++;
					// Stops reading once every mapped column has been visited, ignoring extra
					// cells on the row.
					if(colnum >= columns.length) break;
				}

				// Rows where both depths are zero or absent add nothing.
				if(topDepth > 0. || baseDepth > 0. ){
					// Pulls an overlapping top down to the previous row's base: base 10.5 followed
					// by top 10.2 becomes top 10.5, and a warning is shown after the loop.
					if(topDepth < lastBase){
						topDepth = lastBase;
						System.out.println("Warning: top depth of core number "+ coreNumber+" modified to fit base of upper unit: "+topDepth );
						warnDepths =true;						
					}
					CoredInterval coredInterval = new CoredInterval(topDepth , baseDepth,  coreNumber , true, new Audit());
					try{
						well.getCores().add(coredInterval);
					} catch(SBException sbe){
						// A rejected interval is reported and the read carries on with the next
						// row.
						JOptionPane.showMessageDialog(this, "Error adding interval: "+coredInterval+" : "+sbe.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
					}
				}
				// Set even for skipped rows, so a row without depths resets lastBase to 0 and
				// disables the overlap check for the next row.
				lastBase = baseDepth;
			}
			if(warnDepths){
				JOptionPane.showMessageDialog(this, "Warning: some depths adjusted or rounded to avoid top of cores overlapping base of overlying core", getTitle(), JOptionPane.WARNING_MESSAGE);
			}

			in.close();
			// The table is rebuilt only after the whole file has been read.
			data.init(well.getCores().getList(),  well.getLink() != null? well.getLink().getCores().getList() : null);
			well.updateCoreStatus(true);
			refreshSorter();
		} catch(GridReaderException | SQLException | SBException ex){
			StackError.showStackError("An error occurred while reading the file "+(file==null?"<no file>":file.getName())+".", ex);
		}
	}

	/**
	 * Get column titles and associate with data columns
	 * @param in reader positioned on the title row
	 * @param cell first title cell, already read
	 * @return column types, null where a title is missing or unrecognised
	 * @throws GridReaderException
	 */
	private CoreXLSColumn[] parseColumnTitles(GridReader in, String cell) throws GridReaderException{
		// At most 30 titles are kept; later ones are dropped with a console message.
		String[]      colNames = new String[30];
		CoreXLSColumn[] columns;

		// get the column names until the first blank cell
		int cellNum = 0;
		int maxCol = 0;

		do{
			if(cellNum >= colNames.length){
				System.out.println("CellNumber: "+cellNum+" exceeds column title length!");
				break;
			}

			// Only the first cell can be null here, since the loop stops at the first null
			// returned by the reader; maxCol ends as the index of the last stored title.
			if(cell != null){
				colNames[cellNum] = cell;
				maxCol = cellNum;
			}
			cellNum++;
		} while((cell = in.getNextCell()) != null);
		columns = new CoreXLSColumn[maxCol+1];
		// initialise list of column types
		for(int i = 0; i <= maxCol; i++){
			try{
				// Gaps and unrecognised titles become null, which the row loop in readGrid skips.
				if(colNames[i]==null){
					columns[i] = null;
				} else {
					columns[i] = CoreXLSColumn.getColumnType(colNames[i]);
				}
			} catch(IllegalStateException | IllegalArgumentException e){
				columns[i] = null;
			}
		}
		return columns;
	}

	/**
	 * Reads intervals from a delimited text file, splitting on semicolon, comma or tab; a first
	 * line containing "depth" is taken as a header and skipped. Lines with three or more fields
	 * give top, base and core number; any error aborts the rest of the file and is reported.
	 */
	private void readCoredIntervals()
	{
		JFileChooser jFileChooser;
		SbugsFileFilter sbugsFileFilter = new SbugsFileFilter();
		// use the last file location as the default directory
		jFileChooser = new JFileChooser();
		File setDir=null;
		try{
			// If the last path cannot be read or does not exist the chooser opens in the current
			// directory.
			setDir = new File(Lastval.getString(db, "JCOREFLE"));
		} catch(SQLException e){}
		if(setDir == null || !setDir.exists()){
			setDir = new File(".");
		}
		jFileChooser.setCurrentDirectory(setDir);
		SbugsFileFilter filter = new SbugsFileFilter();
		filter.addExtension("dat");
		filter.addExtension("csv");
		filter.addExtension("txt");
		jFileChooser.setFileFilter(filter);

		if(jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			String fileName = jFileChooser.getSelectedFile().getPath();

			try{
				Lastval.putString(db, "JCOREFLE", fileName);
				db.getDatabase().commit();

				BufferedReader in = new BufferedReader(new FileReader(fileName));
				String delim="[;,\t]";

				String buff = in.readLine();
				if(buff != null && buff.toLowerCase().contains("depth")){
					// ignore headers
					buff = in.readLine();
				}

				while(buff != null){
					if(buff.length() > 0){
						String[] cols = buff.split(delim);
						if(cols.length > 2){
							double topDepth = DepthUtils.parseDepthString(cols[0], units);
							double baseDepth = DepthUtils.parseDepthString(cols[1], units);
							String coreNumber = cols[2];
							coreNumber = coreNumber.replace("Core","").replace("CORE","").replace("core","").trim();
							CoredInterval coredInterval = new CoredInterval(topDepth , baseDepth,  coreNumber , true, new Audit());
							well.getCores().add(coredInterval);
						}
					}
					buff = in.readLine();
				}
				in.close();
				data.init(well.getCores().getList(),  well.getLink() != null? well.getLink().getCores().getList() : null);
				well.updateCoreStatus(true);
				refreshSorter();
			} catch(Exception eio){
				SbugsExceptionHandler.showStackError(eio, this);
			}
		}
	}
	
	/**
	 * Exclude (false) removes the selected workspace intervals; delete (true) removes their
	 * database counterparts from the linked well after confirmation and commits. Rows lacking the
	 * chosen side are passed over.
	 */
	private void deleteCore(boolean fromDatabase){
		// Deleting needs a linked well; excluding works without one.
		if(fromDatabase && well.getLink() == null){
			JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(jTableMatch.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(this, "No intervals selected", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		LinkedList<CoredInterval> toRemove = new LinkedList<>();
		for(int i : getSelectedRows()){
			CoredInterval coredInterval;
			if(fromDatabase)coredInterval = data.get(i).getDb();
			else coredInterval = data.get(i).getWs();
			if(coredInterval != null)toRemove.add(coredInterval);
		}
		// Confirmation is asked only for database deletes with at least one interval; any answer
		// but Yes cancels.
		if(fromDatabase && toRemove.size() > 0){
			String msg = "Really delete "+(toRemove.size() == 1 ? "this core?" : "these "+toRemove.size()+" cores?");
			if(JOptionPane.showConfirmDialog(this, msg, getTitle() , JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION){
				return;
			}
		}
		try{
			Well deleteWell = fromDatabase ? well.getLink() : well;
			deleteWell.deleteCoredIntervals(toRemove);
			String text = fromDatabase ? "deleted" : "excluded";
			JOptionPane.showMessageDialog(this, "Cored intervals "+text+": "+toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			// The table is refreshed before the commit, so if the commit throws the rollback below
			// runs after the display has changed.
			well.updateCoreStatus(true);
			data.init(well.getCores().getList(),  well.getLink() != null? well.getLink().getCores().getList() : null);
			refreshSorter();
			// the following deletes objects from the database, and sends notice to the other tables 
			if(fromDatabase){
				// Commit comes first, then observers of the well and its core list are told so
				// other tables can refresh.
				deleteWell.getDataModel().commit();
				deleteWell.notifyObservers();
				deleteWell.getCores().notifyObservers();
			}
		}catch(SBPermissionException pe){
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		catch(SQLException | SBException e){
			// Only database deletes roll back; exclusion touches the workspace alone.
			if(fromDatabase) well.getLink().getDataModel().doRollback();
			FrameRensaza.showStackError("Error "+(fromDatabase ? "deleting" : "excluding") , e, well.getLink() != null ? well.getLink().getDataModel() : null);
		}
	}
	
	/**
	 * Replaces the workspace intervals with those loaded from the linked well's view. When the
	 * workspace is not empty only an explicit No stops the load. Any failure, including one from a
	 * missing linked well, is reported through the frame's error display.
	 */
	public void load(){
	try {
		if(well.getCores().getSize() > 0){
			if(JOptionPane.showConfirmDialog(this, "Clear workspace?", getTitle() , JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION){
				return;
			}
		}
		well.getCores().loadFromView(well.getLink().getDataModel(), well.getLink().getWellCode());
		well.updateCoreStatus(true);
		data.init(well.getCores().getList(),  well.getLink() != null? well.getLink().getCores().getList() : null);
		refreshSorter();
	} catch(Exception ex){
		FrameRensaza.showStackError(ex.toString(), ex, well.getLink() != null? well.getLink().getDataModel() : null);
	}
}

}
