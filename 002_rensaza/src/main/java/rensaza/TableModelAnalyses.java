/*
 * Presents one table row per analysis in a supplied list, deriving each cell from the analysis,
 * its sample, or database lookups made through the session. setSmpdtls supplies the rows and hooks
 * an observer to each analysis, and setInterp fixes the well interpretation used by the
 * Stratigraphy column. selectedTaxonChanged picks the taxon whose totals fill the Taxon column and
 * repaints every row. That column alone is editable, and only when the user can write to the well;
 * an edit arrives in setValueAt as a set of occurrence changes, which are written and committed
 * together or rolled back. setupTable attaches the renderers and the editor that the column
 * classes from getColumnClass depend on.
 */
package rensaza;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

import rensaza.samplesandinterps.TaxonTotalCellEditor;
import rensaza.samplesandinterps.TaxonTotalCellRenderer;
import rensaza.table.AnalysisTaxonTotal;
import rensaza.table.DateRenderer;
import rensaza.table.DepthRenderer;
import rensaza.userconnect.SbugsSession;

import model2_1.AbnScheme;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TaxonOccCountUpdate;
import model2_1.Well;
import model2_1.WellInterp;

import util.DepthUnits;
import util.SBException;
import util.table.ColouredRenderer;

/**
 * Model for an analyses table
 */
public class TableModelAnalyses extends TableModelSB implements ITaxonSelectionChangedListener
{

    /**
     * Unit code used both for the header suffix in getColumnName and by the depth getters in
     * getValueAt, so the header and the values always agree; changing it changes both.
     */
    char units = 'M';
    
    private static Logger log = Logger.getLogger(TableModelAnalyses.class.getName());

    /**
     * Stays null until setInterp runs, and is passed as is to each sample's stratigraphy lookup
     * for the Stratigraphy column.
     */
    private WellInterp wellInterp = null;
    
    /**
     * Names of the table columns
     */
    static String columnTitles[] =
    {
        "Top Depth",
        "Base Depth",
        "Type",
        "Label",
        "Discipline",
        "Analyst",
        "Suite",
        "Split C/M/F",
        "Weight",
        "Created",
        "Modified",
        "Status",
        "Total Count",
        "Taxa",
        "Taxon",
        "Stratigraphy"
    };

    /**
     * The default widths for each column
     */
    private static final int defaultColumnWidths[] =
    {
        30,
        30,
        15,
        30,
        40,
        40,
        30,
        40,
        20,
        55,
        55,
        20,
        20,
        20,
        20,
        100
    };

    /**
     * Column numbers
     */
    static final int COL_TOP = 0;
    /**
     * Each constant is an index into both columnTitles and defaultColumnWidths, which both hold 16
     * entries; adding a column means renumbering the later constants and growing both arrays in
     * step.
     */
    static final int COL_BASE = 1;
    static final int COL_TYPE = 2;
    static final int COL_LABEL = 3;
    static final int COL_DISC = 4;
    static final int COL_ANALYST = 5;
    static final int COL_ANALYNO = 6;
    static final int COL_SPLITS = 7;
    static final int COL_WEIGHT = 8;
    static final int COL_CREATED = 9;
    static final int COL_MODIFIED = 10;
    static final int COL_STATUS = 11;
    static final int COL_TOTAL = 12;
    static final int COL_TOTAL_TAXA = 13;
    static final int COL_TOTAL_TAXON = 14;
    static final int COL_STRAT = 15;
    
    /**
     * Data model
     */
    private List<Smpdtl> smpdtls = null;
    
    /**
     * Taxon whose totals are shown in the taxon column
     */
    private Taxon currentTaxon = null;
    
    /**
     * Set samples list
     *
     */
    void setSmpdtls(List<Smpdtl> sds, Observer obs)
    {
        // The list is kept as given, not copied; getRowCount and getValueAt read it directly on
        // every call, and nothing here fires a table event.
        smpdtls = sds;
        
        if (obs != null)
        {
            // Register the observer with each analysis so that any
            // changes to it will be propagated
            for (Smpdtl s : sds)
            {
                s.addWeakObserver(obs);
            } // for
        } // if
    } // setSmpdtls

    public void setInterp(Well w, WellInterp wi, SBdb db) throws SQLException, SBException
    {
        this.wellInterp = wi;
        
        for (Sample s : w.getSamples())
        {
            // The result is discarded, so the call is made only for its effect on the sample, with
            // the flag true, whereas the Stratigraphy column later calls the same method with the
            // flag false.
            s.getStratigraphy(wellInterp, true);
        }
    } // setInterp
    
    /**
     * Return samples list
     *
     */
    List<Smpdtl> getSmpdtls()
    {
        return smpdtls;
    } // getSmpdtls

    /**
     * Return column name (including depth units for top and base depth)
     *
     */
    @Override
    public String getColumnName(int col)
    {
        // Special case for depths (to include units)
        String suffix = "";
        switch (col)
        {
            case COL_TOP:
            case COL_BASE:

                // Determine the units
                suffix = " (" + DepthUnits.getUnits(units).getAbr() + ")";
                break;
        }

        // For example, column 0 gives "Top Depth" followed by the unit abbreviation in brackets,
        // while every column other than top and base gets no suffix.
        return columnTitles[col] + suffix;
    } // getColumnName

    @Override
    public int getColumnCount()
    {
        return columnTitles.length;
    } // getColumnCount

    @Override
    public Object getValueAt(int row, int col)
    {
        // Without a list there are no rows, because getRowCount returns 0, so this branch only
        // answers stray calls.
        if (smpdtls == null)
        {
            return "";
        }

        Smpdtl smpdtl = smpdtls.get(row);

        switch (col)
        {
            case COL_TOP:
                try
                {
                    Sample sp = smpdtl.getSample();
                    // A sample with no top depth yields null rather than a number, which leaves
                    // the cell blank; a failure while reading the depth shows the text "Error"
                    // instead.
                    if (!sp.hasTopDepth())
                    {
                        return null;
                    }

                    return sp.getTopDepth(units);
                }
                catch (SBException ex)
                {
                    ex.printStackTrace();
                    return "Error";
                }

            case COL_BASE:
                try
                {
                    Sample sp = smpdtl.getSample();
                    if (!sp.hasBaseDepth())
                    {
                        return null;
                    }

                    return sp.getBaseDepth(units);
                }
                catch (SBException ex)
                {
                    ex.printStackTrace();
                    return "Error";
                }

            case COL_TYPE:
                return smpdtl.getSample().getType().getAbr();

            case COL_LABEL:
                return smpdtl.getSample().getLabel();

            case COL_DISC:
                return SBdb.getDiscAbr(smpdtl.getDiscID());

            case COL_ANALYST:
                try
                {
                    return smpdtl.getAnalyst();
                }
                catch (Exception e)
                {
                    return e.getMessage();
                }

            case COL_ANALYNO:
                // Concatenating with an empty string turns the number into a String, which matches
                // the String class that getColumnClass reports for this column.
                return "" + smpdtl.getAnalyNo();

            case COL_SPLITS:
                String split = "";

                // The cell stays empty unless at least one fraction is positive; each whole
                // fraction is printed without decimals. For example, coarse 10.0, medium 2.5 and
                // fine 0 give 10.0 - 10 = 0, so "10"; then 2.5 - 2 = 0.5 > 0, so "2.5"; then "0",
                // making "10/2.5/0".
                if (smpdtl.getCoarse() > 0 || smpdtl.getMedium() > 0 || smpdtl.getFine() > 0)
                {
                    // Coarse fraction
                    if (smpdtl.getCoarse() - (int) smpdtl.getCoarse() > 0)
                    {
                        // Not integer
                        split += smpdtl.getCoarse();
                    }
                    else
                    {
                        split += (int) smpdtl.getCoarse();
                    }
                    split += "/";

                    // Medium fraction
                    if (smpdtl.getMedium() - (int) smpdtl.getMedium() > 0)
                    {
                        // Not integer
                        split += smpdtl.getMedium();
                    }
                    else
                    {
                        split += (int) smpdtl.getMedium();
                    }
                    split += "/";

                    // Fine fraction
                    if (smpdtl.getFine() - (int) smpdtl.getFine() > 0)
                    {
                        // Not integer
                        split += smpdtl.getFine();
                    }
                    else
                    {
                        split += (int) smpdtl.getFine();
                    }
                }
                return split;

            case COL_WEIGHT:
                // A weight of zero or less is shown as an empty cell rather than as 0.
                if (smpdtl.getWeight() > 0)
                {
                    return smpdtl.getWeight();
                }
                else
                {
                    return null;
                }

            case COL_CREATED:
                Date created;
                created = smpdtl.getCreated();
                return created;

            case COL_MODIFIED:
                Date modified = null;
                // A modified date is shown only when one exists and differs from the created date,
                // so an analysis never changed since its creation shows a blank cell.
                if ((smpdtl.getModified() != null) && (!smpdtl.getModified().equals(smpdtl.getCreated())))
                {
                    modified = smpdtl.getModified();
                }
                return modified;

            case COL_STATUS:
                return smpdtl.getAnalysisType().getString();

            case COL_TOTAL:
                // The flag comes from setTotExRwCv and is false until that is called.
                return smpdtl.getTotalCount(this.totExRwCv);

            case COL_TOTAL_TAXA:
                return smpdtl.getNOccs();
                
            case COL_TOTAL_TAXON:
                // With no taxon selected the cell is null, and isCellEditable relies on that null
                // to refuse editing.
                if (currentTaxon == null) return null;
                // A new total object is built on every call from the analysis, the selected taxon,
                // that taxon's occurrences in this analysis and the analysis abundance scheme,
                // which is null if its lookup failed.
                return new AnalysisTaxonTotal(smpdtl, currentTaxon, getOccurrencesForTaxon(currentTaxon, smpdtl), getAnalysisAbundanceScheme(smpdtl));
                
            case COL_STRAT:
                try
                {
                    // Any failure in the lookup is shown as the exception message in the cell
                    // instead of propagating to the table.
                    return smpdtl.getSample().getStratigraphy(wellInterp, false);
                }
                catch (Exception ex)
                {
                    return ex.getMessage();
                }
        }
        return null;
    } // getValueAt

    private List <TaxonOcc> getOccurrencesForTaxon(Taxon tax, Smpdtl analysis)
    {
        List <TaxonOcc> occs = new ArrayList<TaxonOcc>();
        
        // Linear scan over all occurrences of the analysis; the result may hold several matches or
        // be empty when the taxon does not occur.
        for (TaxonOcc occ : analysis.getOccurUnsorted())
        {
            if (tax.getSpecID() == occ.getSpecID())
            {
                occs.add(occ);
            }
        }
        
        return occs;
    }

    @Override
    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case COL_TYPE:
            case COL_LABEL:
            case COL_DISC:
            case COL_ANALYST:
            case COL_SPLITS:
            case COL_STATUS:
            case COL_STRAT:
                return String.class;

            case COL_ANALYNO:
                return String.class;

            case COL_WEIGHT:
                return Float.class;

            case COL_CREATED:
            case COL_MODIFIED:
                return Date.class;

            case COL_TOTAL:
            case COL_TOTAL_TAXA:
                return Integer.class;

            case COL_TOTAL_TAXON:
                return AnalysisTaxonTotal.class;
        }
        // Only the top and base depth columns reach this default, which is why the depth renderer
        // sees them as Double.
        return Double.class;
    } // getColumnClass

    /**
     * Returns true if the cell is editable
     *
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // The list is read before the switch, so this relies on the table asking only about rows
        // that exist, which holds because getRowCount is 0 while the list is null.
        Smpdtl smpdtl = smpdtls.get(rowIndex);

        switch (columnIndex)
        {
            case COL_TOTAL_TAXON:
                SbugsSession sess = SbugsSession.getSession();
                SBdb db = sess.getDb();
                
                boolean canWrite = false;                
                try
                {
                    // Permission is checked on each call, by fetching the sample's well from the
                    // session database; any exception is logged and leaves canWrite false, so the
                    // cell stays read-only.
                    canWrite = db.getWell(smpdtl.getSample().getWellID()).canWrite(db, null);
                }
                catch (Exception ex)
                {
                    log.log (Level.SEVERE, "Error checking if user can write to well "+smpdtl.getSample().getWellID(), ex);
                }
                
                // Editing also needs a selected taxon, because getValueAt returns null for this
                // column when none is set.
                if (canWrite) return (getValueAt(rowIndex, columnIndex) != null);
                return false;
                
            default:
                return false;
        } // switch
    } // isCellEditable

    /**
     * Actually sets the value of a cell
     *
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            case COL_TOTAL_TAXON:
                if (smpdtls == null)
                {
                    return;
                }

                try
                {
                    // Get this sample details header
                    Smpdtl smpdtl = smpdtls.get(rowIndex);
                    // Only a TaxonOccurrenceChanges value is applied; any other value is ignored.
                    // Deletions run first, then additions, then count updates, and all of them go
                    // into a single commit before observers of the analysis are told.
                    if (aValue instanceof TaxonOccurrenceChanges)
                    {
                        TaxonOccurrenceChanges changes = (TaxonOccurrenceChanges)aValue;
                        
                        // Apply deletions, additions and count updates to this sample details header
                        for (TaxonOcc toDelete : changes.getDeletions())
                        {
                            smpdtl.deleteOcc(smpdtl.getSample().getWellID(), toDelete);
                        }
                        
                        for (TaxonOcc.Builder builder : changes.getAdditions())
                        {
                            smpdtl.insertOccurrence(builder, smpdtl.getSample().getWellID());
                        }
                        
                        // Each update keeps every attribute of the original occurrence except the
                        // coarse, medium and fine counts and the abundance, which come from the
                        // update itself.
                        for (TaxonOccCountUpdate update : changes.getCountUpdates())
                        {
                            // Apply the count update to the database
                            smpdtl.updateOcc(smpdtl.getSample().getWellID(), update.getOriginal(), update.getOriginal().getReworked(), update.getOriginal().getQuestionable(), 
                                    update.getOriginal().getSpecType(), update.getOriginal().getCaved(), update.getOriginal().isMarker(), update.getCoarse(), update.getMedium(), update.getFine(),
                                    update.getAbund(), update.getOriginal().getPreservation(), update.getOriginal().getColour(), update.getOriginal().getComment(), update.getOriginal().getImageSet());
                            
                            // Notify observers that the original has changed so the view updates
                            update.getOriginal().notifyObservers();                            
                        }
                        
                        // Commit changes
                        SbugsSession.getDb().commit();

                        // Tell observers this sample details header has been modified
                        smpdtl.notifyObservers();
                    }
                }
                catch (Exception e)
                {
                    // Any failure is logged and the table keeps its old state; the session's
                    // database is rolled back on this path.
                    log.log(Level.SEVERE, "Exception occurred while adding occurrence to analysis.", e);
                    SbugsSession.getDb().doRollback();
                }

                break;
        } // switch
    } // setValueAt

    private AbnScheme getAnalysisAbundanceScheme (Smpdtl analysis)
    {
        AbnScheme abundanceScheme = null;
        // The scheme ID is read from the analysis header; a database error is logged and the
        // method returns null rather than throwing.
        int abundanceSchemeId = analysis.getHeader().getAbnSchID();
        
        try
        {
            SbugsSession sess = SbugsSession.getSession();
            abundanceScheme = sess.getDb().getAbnScheme(abundanceSchemeId, false);
        }
        catch (SQLException e)
        {
            log.log(Level.SEVERE, "A database error occurred while trying to retrieve the abundance scheme id "+abundanceSchemeId, e);
        }
        
        return abundanceScheme;
    }
    
    @Override
    public int getRowCount()
    {
        if (smpdtls == null)
        {
            return 0;
        }

        return smpdtls.size();
    } // getRowCount

    /**
     * Set up table
     *
     */
    @Override
    public void setupTable(JTable jTableAnalyses, SBdb sbdb)
    {
        init(jTableAnalyses, sbdb);

        // Renderers
        jTableAnalyses.getColumnModel().getColumn(COL_TOP).setCellRenderer(new DepthRenderer());
        jTableAnalyses.getColumnModel().getColumn(COL_BASE).setCellRenderer(new DepthRenderer());
        
        jTableAnalyses.getColumnModel().getColumn(COL_CREATED).setCellRenderer(new DateRenderer());
        jTableAnalyses.getColumnModel().getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
        
        // The Stratigraphy column has its own renderer, given a light grey colour.
        jTableAnalyses.getColumnModel().getColumn(COL_STRAT).setCellRenderer(new ColouredRenderer(true, new Color(220,220,220)));
        
        // Renderer and editor are keyed by class, so they reach the Taxon column only while
        // getColumnClass returns AnalysisTaxonTotal for it.
        jTableAnalyses.setDefaultRenderer(AnalysisTaxonTotal.class, new TaxonTotalCellRenderer());
        jTableAnalyses.setDefaultEditor(AnalysisTaxonTotal.class, new TaxonTotalCellEditor());
        // With this standard JTable property, editing stops when the table loses focus, so a
        // pending taxon edit reaches setValueAt instead of being left open.
        jTableAnalyses.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        // Set the column order and widths
        restoreColumnOrder(jTableAnalyses);
    } // setupTable

    /**
     * Return column titles
     *
     */
    @Override
    public String[] getColumnTitles()
    {
        return columnTitles;
    } // getColumnTitles

    /**
     * Return default column widths
     *
     */
    @Override
    public int[] getDefaultColumnWidths()
    {
        return defaultColumnWidths;
    } // getDefaultColumnWidths

    /**
     * Return column width pref string
     *
     */
    @Override
    public String getPrefString()
    {
        return "TMANALYSES";
    }

    /**
     * Return column order pref string
     *
     */
    @Override
    public String getPrefOrderString()
    {
        return "TOANALYSES";
    }

    /**
     * Return auto resize pref string
     *
     */
    @Override
    public final String getAutoResizeString()
    {
        return "TARANALYSE";
    }
    
    /**
     * Option passed to the total count calculation
     */
    private boolean totExRwCv;

    /**
     * Set the option passed to the total count calculation
     *
     */
    void setTotExRwCv(boolean b)
    {
        // No table event is fired here, so displayed totals pick up the new option only when the
        // table next reads the Total Count cells.
        this.totExRwCv = b;
    } // setTotExRwCv
    
    @Override
    public void selectedTaxonChanged(Taxon t)
    {
        // A null taxon clears the Taxon column and makes it read-only.
        currentTaxon = t;
        // The guard avoids firing an update for the range 0 to -1 on an empty table; otherwise
        // every row is marked changed so the Taxon column is read again for the new taxon.
        if (this.getRowCount() > 0)
        {
            this.fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }
} // class TableModelAnalyses
