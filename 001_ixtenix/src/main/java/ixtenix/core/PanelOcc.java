package ixtenix.core;

import java.util.Objects;

import model2_1.IGDScheme;
import model2_1.InterpHdr;

import util.SBObservable;

/**
 * One panel in a block template: which panel template, its position, and what the block sets for
 * it (captions, caption orientation, interpretation and scheme). Stored as a row of CHTBLOCKMBR.
 * The editable values are numbered properties, shown as rows of the panel properties table:
 * 0 caption, 1 sub-caption, 2 caption orientation, 3 overplot, 4 interpretation, 5 scheme.
 * Observers hear of every change made through setProperty or copyFields.
 */
public class PanelOcc extends SBObservable {

    /**
     * The array index is the property number used by setProperty and the table. Both arrays must
     * stay in that order. A number outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] PROPERTY_NAMES = {"Caption", "Sub-caption", "Caption orientation",
        "Overplot", "Interpretation", "Scheme"};
    private static final Class<?>[] PROPERTY_CLASSES = {CaptionTemplate.class, CaptionTemplate.class,
        BlockTemplate.CaptionOrientation.class, Boolean.class, InterpHdr.class, IGDScheme.class};

    int panelID;
    /** Position in the block; null until the occurrence is stored. */
    private Integer panelNo;
    /** Interpretation shown; null to use the block's. */
    private Integer interpID;
    private String caption;
    private String subCaption;
    private BlockTemplate.CaptionOrientation capOrient;
    /** Scheme shown; 0 for none. */
    private int schID;

    public PanelOcc(int panelID) {
        this(panelID, null, null, null, null, 0);
    }

    public PanelOcc(int panelID, Integer interpID, String caption, String subCaption, int panelNo) {
        this(panelID, interpID, caption, subCaption, null, 0);
        // The six-argument constructor leaves the position null, so it is set afterwards.
        this.panelNo = panelNo;
    }

    /**
     * @param capOrient null for the default orientation
     * @param schID 0 for no scheme
     */
    public PanelOcc(int panelID, Integer interpID, String caption, String subCaption,
            BlockTemplate.CaptionOrientation capOrient, int schID) {
        this.panelID = panelID;
        this.interpID = interpID;
        this.caption = caption;
        this.subCaption = subCaption;
        // A null orientation is replaced with the default, so capOrient is never null.
        this.capOrient = capOrient != null ? capOrient : BlockTemplate.CaptionOrientation.getDefault();
        this.schID = schID;
    }

    /** @return a new occurrence with the same template, position and values, without observers */
    public static PanelOcc copy(PanelOcc occ) {
        PanelOcc c = new PanelOcc(occ.panelID, occ.interpID, occ.caption, occ.subCaption, occ.capOrient, occ.schID);
        // The copy keeps the position, unlike copyFields.
        c.panelNo = occ.panelNo;
        return c;
    }

    /** Takes over the other occurrence's template and values (not its position) and tells observers. */
    public void copyFields(PanelOcc other) {
        panelID = other.panelID;
        interpID = other.interpID;
        caption = other.caption;
        subCaption = other.subCaption;
        capOrient = other.capOrient;
        schID = other.schID;
        // Observers are told even when nothing differs.
        setChanged();
        notifyObservers();
    }

    public static String getPropertyName(int n) {
        return PROPERTY_NAMES[n];
    }

    public static Class<?> getPropertyClass(int n) {
        return PROPERTY_CLASSES[n];
    }

    /**
     * Sets a numbered property. The overplot flag is kept as the caption orientation (overplotted
     * panels don't use the default one); the interpretation may be given as an InterpHdr, its
     * ID, or anything else for none; the scheme as its ID.
     *
     * @return whether the value changed
     */
    public boolean setProperty(int n, Object value) {
        Object old;
        switch (n) {
            case 0:
                old = caption;
                caption = (String) value;
                break;
            case 1:
                old = subCaption;
                subCaption = (String) value;
                break;
            case 2:
                old = capOrient;
                // The value is replaced by what was actually stored. A null then compares as the
                // default orientation, and setting null over the default reports no change.
                capOrient = value != null ? (BlockTemplate.CaptionOrientation) value : BlockTemplate.CaptionOrientation.getDefault();
                value = capOrient;
                break;
            case 3:
                // Overplot has no field of its own. Setting property 3 changes property 2, and
                // false resets any orientation to the default.
                old = capOrient;
                capOrient = Boolean.TRUE.equals(value) ? BlockTemplate.CaptionOrientation.getNotDefault()
                        : BlockTemplate.CaptionOrientation.getDefault();
                value = capOrient;
                break;
            case 4:
                old = interpID;
                if (value instanceof InterpHdr) {
                    interpID = ((InterpHdr) value).getInterpID();
                } else if (value instanceof Integer) {
                    interpID = (Integer) value;
                } else {
                    // Any value that is neither an InterpHdr nor an Integer, a String for example,
                    // clears the interpretation.
                    interpID = null;
                }
                value = interpID;
                break;
            case 5:
                old = schID;
                // A non-null value that is not an Integer throws ClassCastException. Null means no
                // scheme.
                schID = value != null ? (Integer) value : 0;
                value = schID;
                break;
            default:
                throw new IllegalArgumentException("No panel occurrence property " + n);
        }
        // Primitive values are boxed, so the comparison is by value.
        if (Objects.equals(old, value)) {
            return false;
        }
        setChanged();
        notifyObservers();
        return true;
    }

    public int getPanelID() {
        return panelID;
    }

    public Integer getPanelNo() {
        return panelNo;
    }

    public void setPanelNo(Integer panelNo) {
        this.panelNo = panelNo;
    }

    public Integer getInterpID() {
        return interpID;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubCaption() {
        return subCaption;
    }

    public BlockTemplate.CaptionOrientation getCapOrient() {
        return capOrient;
    }

    public int getSchID() {
        return schID;
    }

    /** Equal when for the same panel template with the same values, wherever placed. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PanelOcc)) {
            return false;
        }
        PanelOcc other = (PanelOcc) o;
        return panelID == other.panelID && schID == other.schID && Objects.equals(interpID, other.interpID)
                && Objects.equals(caption, other.caption) && Objects.equals(subCaption, other.subCaption)
                && capOrient == other.capOrient;
    }

    @Override
    public int hashCode() {
        return Objects.hash(panelID, interpID, caption, subCaption, capOrient, schID);
    }

    @Override
    public String toString() {
        return "Panel " + panelID + (panelNo != null ? " at " + panelNo : "");
    }
}
