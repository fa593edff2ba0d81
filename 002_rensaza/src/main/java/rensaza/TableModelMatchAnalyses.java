/*
 * Shows matched analysis pairs side by side, one MatchData.MatchPair per row. The pair's workspace
 * Smpdtl fills the donor columns on the left, the database Smpdtl fills the host columns on the
 * right, and a link column sits between them. Either side may be absent, and its cells then show
 * null or blank. Donor cells are wrapped in StringStatus with the workspace analysis status, host
 * cells are plain values, and getColumnClass reports the same split. The model does not override
 * isCellEditable, so AbstractTableModel keeps every cell read-only.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model2_1.EnvScheme;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;

import util.MatchData;
import util.SB;
import util.SBException;
import util.status.StringStatus;

/**
 *	Model for loading analyses list for import to workspace
 */
class TableModelMatchAnalyses extends AbstractTableModel {
  /**
   * Must be set before rows are shown, because every row with a workspace analysis looks up its
   * environment scheme here.
   */
  SBdb workspace;

  /**
   * Donor columns are 0 to 14, the link column is 15 and host columns are 16 to 30; colTitles and
   * colWidths each hold these 31 entries in the same order.
   */
  static final int COL_DONOR_SAMPLE = 0;
  static final int COL_DONOR_ANALYST = 1;
  static final int COL_DONOR_NUMBER = 2;
  static final int COL_DONOR_MODIFIED = 3;
  static final int COL_DONOR_OCCS = 4;
  static final int COL_DONOR_STATUS = 5;
  static final int COL_DONOR_NOTES = 6;
  static final int COL_DONOR_WEIGHT = 7;
  static final int COL_DONOR_COARSE = 8;
  static final int COL_DONOR_MED = 9;
  static final int COL_DONOR_FINE = 10;
  static final int COL_DONOR_FOV = 11;
  static final int COL_DONOR_PROX = 12;
  static final int COL_DONOR_DIST = 13;
  static final int COL_DONOR_SRC = 14;
  static final int COL_ARROW = 15;

  static final int COL_HOST_SAMPLE = 16;
  static final int COL_HOST_ANALYST = 17;
  static final int COL_HOST_NUMBER = 18;
  static final int COL_HOST_MODIFIED = 19;
  static final int COL_HOST_OCCS = 20;
  static final int COL_HOST_STATUS = 21;
  static final int COL_HOST_NOTES = 22;
  static final int COL_HOST_WEIGHT = 23;
  static final int COL_HOST_COARSE = 24;
  static final int COL_HOST_MED = 25;
  static final int COL_HOST_FINE = 26;
  static final int COL_HOST_FOV = 27;
  static final int COL_HOST_PROX = 28;
  static final int COL_HOST_DIST = 29;
  static final int COL_HOST_SRC = 30;

  static final String[] colTitles = {
    "Sample", "Analyst", "No.", "Modified", "Occs", "Status","Notes","Weight","Coarse","Medium","Fine","FOV","Proximal","Distal","Source",
    "","Sample", "Analyst", "No.", "Modified", "Occs", "Status","Notes","Weight","Coarse","Medium","Fine","FOV","Proximal","Distal","Source"};
  
  static final int[] colWidths = {
	  50,20,10,40,20,50,50,20,20,20,20,20,20,20,20,
	  16,
	  50,20,10,40,20,50,50,20,20,20,20,20,20,20,20};

  /**
   * Written onto both samples' displayUnits on every cell read.
   */
  char units = 'M';

  MatchData data = new MatchData();

  public int getRowCount() {
    return data.size();
  }

  public int getColumnCount() {
    return this.colTitles.length;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
	MatchData.MatchPair pair = data.get(rowIndex);
    if (pair == null) {
      return "";                   
    }
    Smpdtl ws = (Smpdtl) pair.getWs();
    Smpdtl db = (Smpdtl) pair.getDb();
    
    // Each cell read sets both samples' display units to the model's units, so a change to units
    // reaches a sample the next time any cell of its row is read.
    if (ws != null ) {
      (ws.getSample()).displayUnits = units;
    }
    if (db != null) {
      (db.getSample()).displayUnits = units;
    }

    EnvScheme envScheme = null;
    
	try {
		
		// The scheme is looked up for every donor-side row and every column, not only the proximal
		// and distal ones, so a lookup failure turns any cell of that row into the error message.
		if (ws != null) {
			envScheme = workspace.getEnvScheme(ws.getHeader().getEnvSchID());
		}
	    
	    switch (columnIndex) {
	      case COL_DONOR_SAMPLE:
	        return (Object) (ws == null ? null : ws.getSample());
	        
	      case COL_DONOR_ANALYST:
	        return (Object) (ws == null ? null : new StringStatus(ws.getAnalyst(), ws.getStatus()));
	        
	      case COL_DONOR_NUMBER:
	          return (Object) (ws == null ? null : new StringStatus(""+ ws.getAnalyNo(), ws.getStatus()));
	        
	      case COL_DONOR_MODIFIED:
	        return (Object) (ws == null ? null : new StringStatus(ws.getModified()==null ? "" : SB.df.format(ws.getModified()), ws.getStatus()));
	        
	      case COL_DONOR_OCCS:
	        // A positive occurrence count is shown as a number; otherwise the analysis type text
	        // is shown instead.
	        return (Object) (ws == null ? null : new StringStatus( ws.getNOccs()>0?""+ws.getNOccs():ws.getAnalysisType().getString() , ws.getStatus()));
	        
	      case COL_DONOR_STATUS:
	        return (Object) (ws == null ? null : new StringStatus(ws.getAnalysisType().getString(), ws.getStatus()));
	        
	      case COL_DONOR_NOTES:
	    	return (Object) (ws == null ? null : new StringStatus( ws.getNotes(), ws.getStatus()));
	        
	      case COL_DONOR_SRC:
	        return (Object) (ws == null ? null : new StringStatus(ws.getSource(), ws.getStatus()));
	        
	      case COL_DONOR_FOV:
	        // Zero FOV, coarse, weight, medium and fine values show as blank on both sides.
	        return (Object) (ws == null ? null : new StringStatus(ws.getFOV()==0?"":ws.getFOV()+"", ws.getStatus()));
	        
	      case COL_DONOR_COARSE:
	        return (Object) (ws == null ? null : new StringStatus(""+ (ws.getCoarse()==0?"":ws.getCoarse()) , ws.getStatus()));

	      case COL_DONOR_WEIGHT:
	    	  return (Object) (ws == null ? null : new StringStatus(""+ (ws.getWeight()==0?"":ws.getWeight()) , ws.getStatus()));
	        
	      case COL_DONOR_MED:
	        return (Object) (ws == null ? null : new StringStatus(""+ (ws.getMedium()==0?"":ws.getMedium()) , ws.getStatus()));
	        
	      case COL_DONOR_FINE:
	        return (Object) (ws == null ? null : new StringStatus(""+ (ws.getFine()==0?"":ws.getFine()) , ws.getStatus()));
	        
	      case COL_DONOR_PROX:
	        return (Object) (ws == null ? null : new StringStatus(
	        		(envScheme == null || envScheme.getTerm(ws.getProximal()).equals("<no term>")) ? "" :
	            	envScheme.getTerm(ws.getProximal()) 
	            		, ws.getStatus()
	        		));
	        
	      case COL_DONOR_DIST:
	        return (Object) (ws == null ? null : new StringStatus(
	        		(envScheme == null || envScheme.getTerm(ws.getDistal()).equals("<no term>")) ? "" :
	            	envScheme.getTerm(ws.getDistal()) 
	            		, ws.getStatus()
	        		));
	        
	      case COL_ARROW:
	        // The linked marker needs both sides present and the workspace analysis at
	        // Sample.STORED; every other row gets the unlinked marker.
	        return (Object) ((ws!=null && db !=null) && (ws.getStatus()==Sample.STORED) ? TableModelSB.linked : TableModelSB.unlinked);
	
	      case COL_HOST_SAMPLE:
		        return (Object) (db == null ? null : db.getSample());
		        
	      case COL_HOST_ANALYST:
		        return (Object) (db == null ? null : db.getAnalyst());
		        
	      case COL_HOST_NUMBER:
	          return (Object) (db == null ? null : ""+ db.getAnalyNo());
		        
	      case COL_HOST_MODIFIED:
		        // A missing modified date gives a null cell rather than an empty string.
		        return (Object) (db == null || db.getModified()==null ? null : SB.df.format(db.getModified()));
		        
	      case COL_HOST_OCCS:
	          return (Object) (db==null ? "" : db.getNOccs()>0? ""+db.getNOccs() : db.getAnalysisType().getString() );
		        
	      case COL_HOST_STATUS:
	    	  return (Object) (db==null ? "" : db.getAnalysisType().getString());
		        
	      case COL_HOST_SRC:
	    	  return (Object) (db==null ? "" : db.getSource());
	    	  
	      case COL_HOST_NOTES:
		    	return (Object) (db==null ? "" : db.getNotes());
		        
	      case COL_HOST_FOV:
	    	  // Nonzero host numbers are returned as their own values, not converted to text like
	    	  // the donor side.
	    	  return (Object) (db==null ? "" : (db.getFOV()==0?"":db.getFOV()));
		        
	      case COL_HOST_COARSE:
	    	  return (Object) (db==null ? "" : (db.getCoarse()==0?"":db.getCoarse()));
	
	      case COL_HOST_WEIGHT:
	    	  return (Object) (db==null ? "" : (db.getWeight()==0?"":db.getWeight()));
	    	  
	      case COL_HOST_MED:
	    	  return (Object) (db==null ? "" : (db.getMedium()==0?"":db.getMedium()));
		        
	      case COL_HOST_FINE:
	    	  return (Object) (db==null ? "" : (db.getFine()==0?"":db.getFine()));
		        
	      case COL_HOST_PROX:
	    	  if (db == null) {
	    		  return "";
	    	  }
	    	  // No scheme id, or no proximal term id, gives blank; otherwise the term comes from
	    	  // the host analysis's own database instead of the workspace.
	    	  if (db.getHeader().getEnvSchID() <= 0) {
	    		  return "";
	    	  }
	    	  if (db.getProximal() <= 0) {
	    		  return "";
	    	  }
	    	  return db.getDatabase().getEnvScheme(db.getHeader().getEnvSchID()).getTerm(db.getProximal());
	        
	      case COL_HOST_DIST:
	    	  if (db == null) {
	    		  return "";
	    	  }
	    	  if (db.getHeader().getEnvSchID() <= 0) {
	    		  return "";
	    	  }
	    	  if (db.getDistal() <= 0) {
	    		  return "";
	    	  }
	    	  return db.getDatabase().getEnvScheme(db.getHeader().getEnvSchID()).getTerm(db.getDistal());
	    }
	
	} catch (SBException ex) {
		ex.printStackTrace();
		return ex.getMessage();
	} catch (SQLException ex) {
		ex.printStackTrace();
		return ex.getMessage();
	}
    return "";
  }

  /**
   * The arrow column reports Boolean, and host columns other than the sample fall through to
   * String.
   */
  public Class getColumnClass(int c) {
    switch (c) {
      case COL_DONOR_SAMPLE:
      	return Sample.class;
      	
      case COL_DONOR_ANALYST:
      case COL_DONOR_NUMBER:
      case COL_DONOR_SRC:
      case COL_DONOR_MODIFIED:
      case COL_DONOR_OCCS:
      case COL_DONOR_STATUS:
      case COL_DONOR_NOTES:
      case COL_DONOR_COARSE:
      case COL_DONOR_FOV:
      case COL_DONOR_MED:
      case COL_DONOR_FINE:
      case COL_DONOR_WEIGHT:
      case COL_DONOR_PROX:
      case COL_DONOR_DIST:
      	return StringStatus.class;
      	
      case COL_ARROW:
      	return Boolean.class;

      case COL_HOST_SAMPLE:
        return Sample.class;
      	
      default:
    }
    return String.class;
  }
}
