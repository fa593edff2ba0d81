package rensaza;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.DateRenderer;
import rensaza.table.EnumEditor;

import model2_1.AgeConfidence;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.IGDScheme;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;

import util.InvalidFieldException;
import util.SB;
import util.SBPermissionException;
import util.table.ColouredRenderer;

/**
 * Table model for a composite standard: one row per CompositeStandardEvent.Builder, kept in cmpStd
 * in insertion order. Edits are written straight into the builders, and every real change is
 * reported through pcs so listeners can mark the standard dirty.
 */
public class TableModelCmpStd extends AbstractTableModel {
    LinkedList<CompositeStandardEvent.Builder> cmpStd = new LinkedList<>();
    /**
     * Age is derived from CSU through CompositeStandard.getAge using these four bounds and
     * isAgeScale, so changing any of them changes the whole Age column.
     */
    double minAge, maxAge, topCSU, baseCSU;	// for CSU/age translation of CompositeStandardEvents
    boolean isAgeScale = true;
    String stdName = "";
    IGDScheme parentScheme = null;			// not marked final as updated if parent scheme created after cmp std
    boolean hasEventError = false;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);	// to notify any changes

    static final int COL_EVENT = 0;
    static final int COL_TYPE = 1;
    static final int COL_GEN = 2;				// "generate" boolean column
    static final int COL_ERRMINUS = 3;
    static final int COL_CSU = 4;
    static final int COL_ERRPLUS = 5;
    static final int COL_AGE = 6;
    static final int COL_CONFIDENCE = 7;
    static final int COL_TAXON = 8;
    static final int COL_COMMENT = 9;
    static final int COL_MODIFIED = 10;
    static final int COL_MODIFIER = 11;

    private static final String[] columnHeaders = {"Name", "Type", "Top/Base?", "Error -", "Age/CSU",
            "Error +", "Age", "Confidence", "Taxon", "Comment", "Modified", "By"};
    static final String[] tooltips = {"Event name","Top (last appearance datum) or Base (first appearance datum)",
            "Is dictionary event flagged for generating events?",
            "Lower extent of error bar",
            "Age (in Ma or Composite Standard Units)",
            "Upper extent of error bar",
            "Age (Ma)","Confidence in age value",
            "Taxon to which dirctionary event is linked (can be null)",
            "Comment/reference","",""};

    // initial column widths
    private final int[] columnWidths = {150,20,20,20,20,20, 20,25,100,30,30,10};

    // getter methods required by AbstractTableModel
    public int getColumnCount() {
            return columnHeaders.length;
    }

    public int getRowCount() {
        return cmpStd.size();
    }

    public Object getValueAt(int row, int col) {
        CompositeStandardEvent.Builder event = cmpStd.get(row);
        switch (col) {
            case COL_EVENT:         // name of event - not editable
                return event.getEvent().getName();
            case COL_TYPE:          // whether SB top or base - not editable
                return CompositeStandardEvent.getEvTypeString(event.getType());
            case COL_GEN:          // whether event flagged for generating - not editable
                return event.getEvent().isGenerate();
            case COL_ERRMINUS:      // text fields, editable
                return event.getErrMinus();
            case COL_CSU:           // Age/CSU, editable
                return event.getCSU();
            case COL_ERRPLUS:       // text fields, editable
                return event.getErrPlus();
            case COL_AGE:           // calc. from CSU - not editable
                double age = getAge(event.getCSU());
                // A derived age of zero or less is shown as an empty cell, not as a number.
                if (age <= 0.0)
                    return "";
                else
                    return age;
            case COL_CONFIDENCE:    // combo box, editable
                return event.getConfidence();
            case COL_TAXON:         // taxon name (empty for events & single events not tied to taxon) - not editable
                // The leading space is kept, so a row with no taxon still returns a non-empty
                // string.
                String string = " ";
                string += (event.getEvent().getTaxon() != null) ? event.getEvent().getTaxon() : "";
                return string;
            case COL_COMMENT:              // comment/reference, editable
                return event.getComments();
            case COL_MODIFIED:     // date modified - not editable
                return event.getModified();
            case COL_MODIFIER:          // Modified by - not editable
                // avoid null-pointer exceptions
                if (parentScheme == null || parentScheme.getDatabase() == null)
                    return "";
                else
                    return event.getModifier(parentScheme.getDatabase());
            default:
                return "";
        }
    }

    /**
     * Numeric columns parse obj.toString(), so text that is not a number throws
     * NumberFormatException to the caller. Each edit clears the audit modifier, and an event is
     * fired only when the value really changes.
     */
    public void setValueAt(Object obj, int row, int col) {
        Double d;
        switch (col) {
            case COL_EVENT:				// name of event, not editable
                return;
            case COL_TYPE:				// not editable
                return;
            case COL_GEN:				// not editable
                return;
            case COL_ERRMINUS:				// Text fields: floats, editable
                // The error-bar columns are ignored unless setupTable enabled error bars, which
                // matches isCellEditable.
                if (!hasEventError)
                    return;
                // update error bars from this CmpStd table
                d = (obj == null) ? null : Double.parseDouble(obj.toString());
                CompositeStandardEvent.Builder b = cmpStd.get(row);
                Double initial = b.getErrMinus();
                b.errMinus(d);
                b.clearAuditModifier();    // initialise value (if not already)
                // Changes of 0.001 or less are treated as no change and fire nothing. Going from
                // null to any value, or clearing a value, always fires.
                if (initial != null && d != null && !(Math.abs(initial-d) > 0.001))
                    break;

                pcs.firePropertyChange("errMinus for " + b.getEvent(), initial, d);
                break;
            case COL_CSU:					// set age
                d = Double.parseDouble(obj.toString());
                b = cmpStd.get(row);
                double initialCSU = b.getCSU();
                b.csu(d);
                b.clearAuditModifier();
                // Same 0.001 tolerance as the error bars. The new CSU is stored even when no event
                // is fired.
                if (Math.abs(initialCSU - d) > 0.001)
                    pcs.firePropertyChange("csu for " + b.getEvent(), initialCSU, d);
                break;
            case COL_AGE:					// age calculated, nothing to set
                return;
            case COL_ERRPLUS:				// float, editable
                if (!hasEventError)
                    return;
                // update error bars from this CmpStd table
                d = (obj == null) ? null : Double.parseDouble(obj.toString());
                b = cmpStd.get(row);
                initial = b.getErrPlus();
                b.errPlus(d);
                b.clearAuditModifier();
                if (initial != null && d != null && !(Math.abs(initial-d) > 0.001))
                    break;

                pcs.firePropertyChange("errPlus for " + b.getEvent(), initial, d);
                break;
            case COL_CONFIDENCE:	// combo box, so can set directly from combo box
                AgeConfidence evConf = cmpStd.get(row).getConfidence();
                // Reference comparison is enough here, because AgeConfidence values come from the
                // enum combo editor.
                if ( obj != evConf ) {
                    cmpStd.get(row).confidence((AgeConfidence) obj);
                    cmpStd.get(row).clearAuditModifier();
                    pcs.firePropertyChange("confidence for " + cmpStd.get(row).getEvent(), evConf, obj);
                }
                break;
            case COL_TAXON:					// not editable
                return;
            case COL_COMMENT:			// string, editable
                String origComment = cmpStd.get(row).getComments();
                // SB.equal is used so that a null comment can be compared with a new one.
                if (!SB.equal(origComment, obj)) {
                    cmpStd.get(row).comment((String) obj);
                    cmpStd.get(row).clearAuditModifier();
                    pcs.firePropertyChange("comment for " + cmpStd.get(row), origComment, obj);
                }
                break;
            case COL_MODIFIED:			// not editable
                return;
            case COL_MODIFIER:			// not editable
                return;
            default:
                return;
        }
    }

    /**
     * Error columns report Float but CSU/Age report Double. The Double default renderer set in
     * setupTable therefore applies only to the CSU and Age columns.
     */
    public Class getColumnClass(int c) {
        // Return specific classes for columns so cell renderers used
        switch (c) {
            case COL_ERRMINUS:
            case COL_ERRPLUS:
                return Float.class;
            case COL_CSU:
            case COL_AGE:
                return Double.class;
            case COL_CONFIDENCE:
                return AgeConfidence.class;
            case COL_TAXON:
                return Taxon.class;
            case COL_GEN:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    public boolean isCellEditable(int r, int col) {
        // only Age/CSU, confidence, comment and (if allowed) error bars are editable
        switch (col) {
            case COL_ERRMINUS:
            case COL_ERRPLUS:
                return hasEventError;	// only editable when error bars enabled
            case COL_CSU:
            case COL_CONFIDENCE:
            case COL_COMMENT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Call this after the table has been created from this model, because it indexes columns by
     * the COL_ constants. The hasEventError flag passed here controls both the renderers and
     * whether the error-bar cells can be edited.
     */
    void setupTable(JTable table, boolean hasEventError) {
        this.hasEventError = hasEventError;         // is this for a composite standard builder (allows editing error bar fields)
        SB.setTableHeaderBold(table);
        for (int i=0; i<getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(columnHeaders[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        table.setBackground(Color.WHITE);
        // The COL_CSU renderer set below replaces this default for that column. The default still
        // applies to COL_AGE.
        table.setDefaultRenderer(Double.class, new ColouredRenderer(false, ColouredRenderer.GREY, 11));
        if (hasEventError) {				// error bar columns
            table.getColumnModel().getColumn(COL_ERRMINUS).setCellRenderer(new FloatRenderer());
            table.getColumnModel().getColumn(COL_ERRPLUS).setCellRenderer(new FloatRenderer());
        }
        table.getColumnModel().getColumn(COL_CSU).setCellRenderer(new FloatRenderer());
        table.getColumnModel().getColumn(COL_CONFIDENCE).setCellRenderer(new ComboCellRenderer());
        table.getColumnModel().getColumn(COL_CONFIDENCE).setCellEditor(new EnumEditor(new JComboBox<AgeConfidence>(), AgeConfidence.class, null));
        table.getColumnModel().getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(COL_MODIFIER).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 2));
        table.setRowHeight(20);
    }

    // this method was added so individual errMinus/errPlus/comments can be fished out
    // for example: if we're passed a different CompositeStandard to use and only want
    // those corresponding to events in current CompositeStandard
    CompositeStandardEvent.Builder getEvent(int evID, SBEvent.EventType type) {
        // Linear scan. The pair (evID, type) identifies a row, and the import methods rely on it
        // to avoid adding duplicates.
        for (CompositeStandardEvent.Builder b : cmpStd){
            if (b.getEvent().getEvID() == evID && b.getType() == type)
                return b;
        }
        return null;
    }

    /**
     * Replaces every bound in one step and fires a single aggregate event instead of one per
     * field.
     */
    public void updateFields(String name, double minAge, double maxAge, double topCSU, double baseCSU,
                             boolean isAgeScale, IGDScheme parentScheme) {
        if (name != null)
            stdName = name;
        else
            stdName = "";
        this.minAge = minAge; this.maxAge = maxAge; this.topCSU = topCSU; this.baseCSU = baseCSU;
        this.isAgeScale = isAgeScale;
        this.parentScheme = parentScheme;
        // The old and new values are placeholder strings that always differ, so this event always
        // reaches listeners.
        pcs.firePropertyChange("All fields", "oldFields", "newFields");
    }

    public void setMinAge(double minAge) {
        double oldMin = this.minAge;
        this.minAge = minAge;
        pcs.firePropertyChange("min age", oldMin, minAge);
    }

    /**
     * The parameter is the new maximum age, whatever its name says.
     */
    public void setMaxAge(double minAge) {
        double old = maxAge;
        this.maxAge = minAge;
        pcs.firePropertyChange("max age", old, minAge);
    }

    public void setTopCSU(double topCSU) {
        double old = this.topCSU;
        this.topCSU = topCSU;
        pcs.firePropertyChange("top CSU", old, topCSU);
    }

    public void setBaseCSU(double baseCSU) {
        double old = this.baseCSU;
        this.baseCSU = baseCSU;
        pcs.firePropertyChange("base CSU", old, baseCSU);
    }

    public void setNameField(String name) {
        String old = stdName;
        if (name != null)
            stdName = name;
        else
            stdName = "";
        pcs.firePropertyChange("name", old, stdName);
    }

    public void setAgeScale(boolean isAgeScale) {
        boolean old = this.isAgeScale;
        this.isAgeScale = isAgeScale;
        pcs.firePropertyChange("scale type", old, isAgeScale);
    }

    private double getAge(double CSU) {
        return (CompositeStandard.getAge(CSU, isAgeScale, minAge, maxAge, topCSU, baseCSU));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }


    /**
     * Each event's min and max CSU must lie inside the section range. That range is the age bounds
     * on an age scale and the CSU bounds otherwise. Min and max are taken with Math.min/max so
     * either orientation is accepted. The first event outside the range throws.
     */
    public void validateCSU() throws InvalidFieldException {
        double min = isAgeScale ? minAge : topCSU;
        double max = isAgeScale ? maxAge : baseCSU;
        for (CompositeStandardEvent.Builder event : cmpStd){
            if (event.getMinCSU() < Math.min(min, max) || event.getMaxCSU() > Math.max(min, max)){
                throw new InvalidFieldException("'" + CompositeStandardEvent.getEvTypeString(event.getType()) +
                        " " + event.getEvent() + "' falls outside Age/CSU range of section");
            }
        }
    }
    // method to take Set of taxa, check if have associated SB event & then for each
    // add each taxon & its associated SB events (for scheme)
    // returns number added
    public int importTaxa(Collection<Taxon> taxa, SBdb db)
            throws SQLException, SBPermissionException {
        int nAdded = 0;
        for (Taxon taxon : taxa) {
            // see if taxon has matching event
            SBEvent event = db.getSBEventGenerate(taxon.getSpecID());
            if (event == null) {    // if not, make a new generate event for it given taxon's name
                event = db.addSBEvent(new SBEvent.Builder()
                        .name(taxon.toString())
                        .taxon(taxon)
                        .isGenerate(true));
                db.commit();
            }
            nAdded += importEvent(event);
        }
        return nAdded;
    }

    /**
     * A single event adds one SINGLE row. Any other event adds a TOP row and a BASE row. Types
     * already present are skipped, so importing again adds 0.
     */
    public int importEvent(SBEvent event) {
        int nAdded = 0;
        if (event.isSingle()) {
            if ((getEvent(event.getEvID(), SBEvent.EventType.SINGLE) == null)) {
                CompositeStandardEvent.Builder csevent =
                        new CompositeStandardEvent.Builder().event(event).type(SBEvent.EventType.SINGLE);
                cmpStd.add(csevent);
                nAdded++;
            }
        } else {
            if ((getEvent(event.getEvID(), SBEvent.EventType.TOP) == null)) {
                CompositeStandardEvent.Builder csevent =
                        new CompositeStandardEvent.Builder().event(event).type(SBEvent.EventType.TOP);
                cmpStd.add(csevent);
                nAdded++;
            }
            if ((getEvent(event.getEvID(), SBEvent.EventType.BASE) == null)) {
                CompositeStandardEvent.Builder csevent;
                // A new BASE row starts at the CSU of its TOP row when that row exists, and at 0
                // otherwise.
                double csu = 0;
                if ((csevent = getEvent(event.getEvID(), SBEvent.EventType.TOP)) != null)
                    csu = csevent.getCSU();
                csevent = new CompositeStandardEvent.Builder().event(event).csu(csu).type(SBEvent.EventType.BASE);
                cmpStd.add(csevent);
                nAdded++;
            }
        }
        return nAdded;
    }

    /**
     * A copy is stored so that later edits in this table do not touch the caller's builder.
     * Confidence is not copied.
     */
    public boolean importEvent(CompositeStandardEvent.Builder event) {
        // checks whether CmpStd version is present; if not, adds a copy of it
        if ((getEvent(event.getEvent().getEvID(), event.getType()) == null)) {
            CompositeStandardEvent.Builder newEvent = new CompositeStandardEvent.Builder()
                    .event(event.getEvent())
                    .type(event.getType())
                    .csu(event.getCSU())
                    .comment(event.getComments())
                    .errMinus(event.getErrMinus())
                    .errPlus(event.getErrPlus());
            cmpStd.add(newEvent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets parent scheme ID or 0 if no parent scheme.
     *
     * @return ID
     */
    int getParentSchID() {
        if (parentScheme != null)
            return parentScheme.getID();
        else
            return 0;
    }

    // method used to get parent scheme - null returned if none set
    IGDScheme getParentScheme() {
        return parentScheme;
    }
}
