/*
 * Shows a workspace WellHeader (ws, the donor) beside a database WellHeader (db, the host), one
 * row per property, with a label column, the donor value and the host value. getWellHeaderField
 * turns one property of either header into a display string, and getValueAt compares the two
 * strings through MergeStatus to colour the donor cell. replace copies the selected donor
 * properties into db through sbdb, committing as it goes, then notifies db's observers and
 * refreshes the table. exclude goes the other way and resets the selected workspace properties.
 * The caller assigns ws, db and sbdb directly before any of these are used.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model2_1.SBdb;
import model2_1.WellHeader;

import util.DepthUnits;
import util.DepthUtils;
import util.SB;
import util.SBException;
import util.status.MergeStatus;
import util.status.StringStatus;

/**
 * Table model comparing WellHeader properties from workspace and database,
 * marking the differences with a merge status.
 */
class TableModelMatchWellHeader extends AbstractTableModel  {
	/**
	 * Column indices into colTitles, so COL_DONOR is the workspace column and COL_HOST is the
	 * database column.
	 */
	final static int 
		COL_PROPERTY = 0,
		COL_DONOR = 1,
		COL_HOST = 2;
		
	final static String[] colTitles = {"Well Property", "Workspace", "Database"};
	
	final static int[] colWidths = {40, 50, 50};
	
	/**
	 * Row indices must line up with the positions in rowTitles, because getRowCount uses
	 * rowTitles.length and every switch here selects a property by these numbers.
	 */
	final static int
		ROW_NAME = 0,
		ROW_CODE = 1,
		ROW_OPER = 2,
		ROW_OCS = 3,
		ROW_TYPE = 4,
		ROW_SPUD = 5,
		ROW_COMP = 6,
		ROW_USRID = 7,
		ROW_USERDATE = 8,
		ROW_COUNTRY = 9,
		ROW_COUNTY = 10,
		ROW_FIELD = 11,
		ROW_DATUM = 12,
		ROW_LAT_DEG = 13,
		ROW_LAT_MIN = 14,
		ROW_LAT_SEC = 15,
		ROW_LAT_IND = 16,
		ROW_LONG_DEG = 17,
		ROW_LONG_MIN = 18,
		ROW_LONG_SEC = 19,
		ROW_LONG_IND = 20,
		ROW_LAT_DEC = 21,
		ROW_LONG_DEC = 22,
		ROW_GRIDX = 23,
		ROW_GRIDY = 24,
		ROW_UNITS = 25,
		ROW_RTE = 26,
		ROW_SL = 27,
		ROW_SB = 28,
		ROW_KICKO = 29,
		ROW_TD = 30,
		ROW_LITH_DEPTHS = 31;
		
	final static String[] rowTitles = {
		"Name :",
		"Code :",
		"Operator :",
		"OCS Number :",
		"Type :",
		"Spud :",
		"Completed :",
		"Entered by :",
		"Entered on :",
		"Country :",
		"County :",
		"Field :",
		"Geodetic Datum :",
		"Latitude: deg :",
		"Latitude: min :",
		"Latitude: sec :",
		"Latitude: direction :",
		"Longitude: deg :",
		"Longitude: min :",
		"Longitude: sec :",
		"Longitude: direction :",
		"Latitude: decimal :",
		"Longitude: decimal :",
		"Grid X :",
		"Grid Y :",
		"Depth units :",
		"Rotary Table Elevation :",
		"Rig Elevation :",
		"Sea Bed :",
		"Kick-off depth :",
		"Terminal Depth :",
		"Lithology depths :"
	};
	
	/**
	 * Either header may be null. getValueAt shows empty cells for a missing side, replace does
	 * nothing unless both are set, and exclude needs ws.
	 */
	WellHeader ws, db;

	/**
	 * Passed to every db setter and used for commit and rollback in replace.
	 */
	SBdb sbdb;
	
	/**
	 * Gets number of rows in this model, one per well property.
	 */
	@Override
	public int getRowCount() {
        return rowTitles.length;
    }

	@Override
    public int getColumnCount() {
        return colTitles.length;
    }
    
    /**
     * Copy donor properties to matching host properties in array of rows indicated
     * by indices.
     * @param selection indices of the rows to copy
     */
    void replace(int[] selection) {
    	if(db == null ||  ws == null) {
    		return;
    	}
    	// Rows with no case here, such as name, code, entry data and the degree/minute/second
    	// parts, change nothing but still reach the commit.
    	try {
	    	for(int row : selection) {
	    		switch(row) {
					case ROW_OPER:
						db.setOper(sbdb, ws.getOper());
						break;
					case ROW_OCS:
						db.setOCS(sbdb, ws.getOCS());
						break;
					case ROW_TYPE:
						db.setType(sbdb, ws.getType());
						break;
					case ROW_SPUD:
						db.setSpud(sbdb, ws.getSpud());
						break;
					case ROW_COMP:
						db.setComp(sbdb, ws.getComp());
						break;
					case ROW_COUNTRY:
						db.setCountry(sbdb, ws.getCountry());
						break;
					case ROW_COUNTY:
						db.setCounty(sbdb, ws.getCounty());
						break;
					case ROW_FIELD:
						db.setField(sbdb, ws.getField());
						break;
					case ROW_DATUM:
						db.setGeoDatum(sbdb, ws.getGeoDatum());
						break;
					case ROW_LAT_DEC:
						// A null workspace latitude is not copied.
						if(ws.getLat_dec() != null) {
							db.setLat(sbdb, ws.getLat_dec().doubleValue());
						}
						break;
					case ROW_LONG_DEC:
						if(ws.getLong_dec() != null) {
							db.setLong(sbdb, ws.getLong_dec().doubleValue());
						}
						break;
					case ROW_GRIDX:
						db.setGridX(sbdb, ws.getGridX());
						break;
					case ROW_GRIDY:
						db.setGridY(sbdb, ws.getGridY());
						break;
					case ROW_RTE:
						db.setRTE(sbdb, ws.getRTE());
						break;
					case ROW_UNITS:
						db.setWellUnits(sbdb, ws.getWellUnits());
						break;
					case ROW_SL:
						db.setSL(sbdb, ws.getSL());
						break;
					case ROW_SB:
						db.setSB(sbdb, ws.getSB());
						break;
					case ROW_KICKO:
						db.setKicko(sbdb, ws.getKicko());
						break;
					case ROW_TD:
						db.setTD(sbdb, ws.getTD());
						break;
					case ROW_LITH_DEPTHS:
						db.updateLithologyDepths(sbdb, ws.lithologyDepthsAreDrilled());
						break;
	    		}
	    		// The commit runs once per selected row, so a failure on a later row leaves the
	    		// rows before it already committed.
	    		sbdb.commit();
	    	}
	    	// Notify all well observers that this well has changed
	    	db.notifyObservers();
	    	// Observers and the table are updated only when every selected row succeeds, because
	    	// an exception jumps straight to the catch.
	    	fireTableDataChanged();
    	} catch (SBException | SQLException ex) {
    		// Roll back current changes
    		sbdb.doRollback();
    		FrameRensaza.showStackError("Error", ex, sbdb);
    	}
	}
    
    /**
     * Clears the selected workspace properties, or sets them to the database
     * values or defaults.
     * 
     * @param selection The list of rows that need to be excluded
     * @throws SBException if a property cannot be set
     */
    void exclude(int[] selection) throws SBException {
    	// Dereferences ws without a check, so ws must be set. Name, code, entry data, coordinate
    	// parts and lithology depths are left unchanged.
    	for(int row : selection) {
    		switch(row) {
    			case ROW_OPER:
	    			ws.setOper("");
	    			break;
    			case ROW_OCS:
	    			ws.setOCS("");
	    			break;
    			case ROW_TYPE:
	    			// Type and units fall back to db's value, or to 'W' and 'M' when there is no
	    			// database header.
	    			if(db != null) {
	    				ws.setType(db.getType());
	    			} else {
	    				ws.setType('W');
	    			}
	    			break;
    			case ROW_SPUD:
	    			ws.setSpud(null);
	    			break;
    			case ROW_COMP:
	    			ws.setComp(null);
	    			break;
    			case ROW_COUNTRY:
	    			ws.setCountry("");
	    			break;
    			case ROW_COUNTY:
	    			ws.setCounty("");
	    			break;
    			case ROW_FIELD:
	    			ws.setField("");
	    			break;
    			case ROW_DATUM:
	    			ws.setGeoDatum("");
	    			break;
    			case ROW_LAT_DEC:
	    			ws.setLat(null);
	    			break;
    			case ROW_LONG_DEC:
	    			ws.setLong(null);
	    			break;
    			case ROW_GRIDX:
	    			// setGrid takes both coordinates, so the coordinate that is not being cleared
	    			// is passed back unchanged.
	    			ws.setGrid(0, ws.getGridY());
	    			break;
    			case ROW_GRIDY:
	    			ws.setGrid(ws.getGridX(), 0);
	    			break;
    			case ROW_UNITS:
	    			ws.setWellUnits(db != null ? db.getWellUnits() : 'M');
	    			break;
					case ROW_RTE:
						ws.setRTE(0.0);
						break;
					case ROW_SL:
						ws.setSL(0.0);
						break;
					case ROW_SB:
						ws.setSB(0.0);
						break;
					case ROW_KICKO:
						ws.setKicko(0.0);
						break;
					case ROW_TD:
						ws.setTD(0.0);
						break;
    		}
    	}
    }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Any exception is printed, and its message becomes the cell text. One example is a
		// NumberFormatException from parseDouble below.
		try {
			String h;
			switch(columnIndex) {
			// Depth labels switch to outcrop wording if either header has type 'O'.
			case COL_PROPERTY: {
				boolean isOutcrop = false;
				if (ws != null && ws.getType() == 'O') 
					isOutcrop = true;
				if (db != null && db.getType() == 'O')
					isOutcrop = true;
				// These cases have no breaks, so a non-outcrop row falls through to default. For
				// example, ROW_SL with no outcrop skips the RTE, KICKO and SB tests and returns
				// "Rig Elevation :", while with an outcrop it returns "Outcrop Datum".
				switch (rowIndex) {
					case ROW_RTE:
						if (isOutcrop)
							return "(RTE)";
					case ROW_SL:
						if (isOutcrop)
							return "Outcrop Datum";
					case ROW_KICKO:
						if (isOutcrop)
							return "Top of Section";
					case ROW_SB:
						if (isOutcrop)
							return "(SB)";
					default:
						return rowTitles[rowIndex];
				}
			}
			case COL_DONOR: {
				if(ws == null) {
					return "";
				}
				String donor = getWellHeaderField(ws, rowIndex);
				String host = "";
				if(db != null) {
					host = getWellHeaderField(db, rowIndex);
				}
				// The status starts as STORED and is changed only by the compare calls below.
				MergeStatus status = new MergeStatus(WellHeader.STORED);
				switch(rowIndex) {	
				// Name and code keep the initial STORED status and are never compared.
				case ROW_NAME:
				case ROW_CODE:
					/*
					 *  The following are some decisions on how to change this
					 *  
					 *  1 what happens when name/code in workspace
					 *    does not match the hostdb we are trying to autofill
					 *  2 check entered on and entered by decide based on dates
					 *    which one to use
					 */
					break;
				case ROW_GRIDX:
				case ROW_GRIDY:
				case ROW_RTE:
				case ROW_SL:
				case ROW_SB:
				case ROW_KICKO:
				case ROW_TD:
					// The donor string for these rows is always numeric text from
					// getWellHeaderField. The host is empty only when db is null, and then it is
					// compared as 0.0.
					status.compareDoubleField(rowTitles[rowIndex], 
						Double.parseDouble(donor), 
						(host.length() > 0) ? Double.parseDouble(host) : 0.0 );
					break;
				default:
					status.compareStringField(rowTitles[rowIndex], 
						donor, host, true);
					break;
				}
				// Pairs the donor text with its status so the StringStatus renderer can colour the
				// cell.
				return new StringStatus(donor, status.getStatus());
			}
			case COL_HOST:
				if(db != null) {
					h = getWellHeaderField(db, rowIndex);
					return h;
				} else {
					return "";
				}
			default:
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	@Override
	public Class getColumnClass(int c) {
		switch(c) {
		// Only the donor column carries a status, so only it maps to the StringStatus renderer.
		case COL_DONOR:
			return StringStatus.class;
		default :
			return String.class;
		}
	}
	
	/**
	 * Builds the display string for one property, which both value columns and the comparison use.
	 * Coordinate parts show as empty when the decimal value is null, and depths go through
	 * DepthUtils.convFromM with the header's units and type, then are formatted to two decimals
	 * and trimmed.
	 */
	private String getWellHeaderField(WellHeader wh, int propertyIndex) {
		switch(propertyIndex) {
		case ROW_NAME:
			return wh.getWellName();
		case ROW_CODE:
			return wh.getWellCode();
		case ROW_OPER:
			return wh.getOper();
		case ROW_OCS:
			return wh.getOCS();
		case ROW_TYPE:
			// Any type other than 'W' is shown as "Outcrop".
			return (wh.getType() == 'W' ? "Well" : "Outcrop");
		case ROW_SPUD:
			return (wh.getSpud() != null ? SB.df.format(wh.getSpud()) : "");
		case ROW_COMP:
			return (wh.getComp() != null ? SB.df.format(wh.getComp()) : "");
		case ROW_COUNTRY:
			return wh.getCountry();
		case ROW_COUNTY:
			return wh.getCounty();
		case ROW_FIELD:
			return wh.getField();
		case ROW_DATUM:
			return wh.getGeoDatum();
		case ROW_LAT_DEG:
			// The leading "" turns the number or char from the conditional into a String.
			return "" + (wh.getLat_dec() != null ? wh.getLat_deg() : "");
		case ROW_LAT_MIN:
			return "" + (wh.getLat_dec() != null ? wh.getLat_min() : "");
		case ROW_LAT_SEC:
			return "" + (wh.getLat_dec() != null ? SB.floatString(wh.getLat_sec(),1).trim() : "");
		case ROW_LAT_IND:
			return "" + (wh.getLat_dec() != null ? wh.getLat_ind() : "");
		case ROW_LONG_DEG:
			return "" + (wh.getLong_dec() != null ? wh.getLong_deg() : "");
		case ROW_LONG_MIN:
			return "" + (wh.getLong_dec() != null ? wh.getLong_min() : "");
		case ROW_LONG_SEC:
			return "" + (wh.getLong_dec() != null ? SB.floatString(wh.getLong_sec(),1).trim() : "");
		case ROW_LONG_IND:
			return "" + (wh.getLong_dec() != null ? wh.getLong_ind() : "");
		case ROW_LAT_DEC:
			return "" + (wh.getLat_dec() != null ? wh.getLat_dec().doubleValue() : "");
		case ROW_LONG_DEC:
			return "" + (wh.getLong_dec() != null ? wh.getLong_dec().doubleValue() : "");
		case ROW_GRIDX:
			return "" + wh.getGridX();
		case ROW_GRIDY:
			return "" + wh.getGridY();
		case ROW_UNITS:
			return DepthUnits.getUnits( wh.getWellUnits()).getFullName();
		case ROW_RTE:
			return SB.floatString(DepthUtils.convFromM(wh.getRTE(), 
					wh.getWellUnits(), wh.getType()),2).trim();
		case ROW_SL:
			return SB.floatString(DepthUtils.convFromM(wh.getSL(), 
					wh.getWellUnits(), wh.getType()),2).trim();
		case ROW_SB:
			return SB.floatString(DepthUtils.convFromM(wh.getSB(), 
					wh.getWellUnits(), wh.getType()),2).trim();
		case ROW_KICKO:
			return SB.floatString(DepthUtils.convFromM(wh.getKicko(), 
					wh.getWellUnits(), wh.getType()),2).trim();
		case ROW_TD:
			return SB.floatString(DepthUtils.convFromM(wh.getTD(), 
					wh.getWellUnits(), wh.getType()),2).trim();
		case ROW_LITH_DEPTHS:
			return wh.lithologyDepthsAreDrilled() ? "Drilled" : "Logged"; 
		default:
			return "";
		}
	}

} // End of class TableModelMatchWellHeader
