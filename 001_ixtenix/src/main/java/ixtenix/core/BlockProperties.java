/*
 * Maps one block's real depth or age onto a scaled vertical distance, using an ordered list of
 * adjacent sections that each carry their own scale factor. Conversion methods walk the sections
 * from the top, summing each section's scaled length until they reach the one holding the value.
 * Section-editing methods move shared boundaries and drop sections that collapse. The settings,
 * plus alternative properties kept per scale type, are written to and read back from a string
 * delimited by '|', '^' and ','. A static age-direction default, set by loadDefaults and
 * setAgeLeftToRight, seeds each new instance, so it must be loaded before instances are built.
 */
package ixtenix.core;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import model2_1.Lastval;
import model2_1.SBdb;

public  class BlockProperties {

    /**
     * AGE is the only type scaled by multiplying the value by the section scale; every other type
     * divides length times 1000 by the scale.
     */
    public static enum ScaleType {

        MD, TVD, AGE, SUBSIDENCE, TWT
    };

    ScaleType scaleType;
    /**
     * Copied from the static default when the object is built, so later changes to the default do
     * not reach existing instances.
     */
    boolean ageLeftToRight = BlockProperties.Default_Age_LTR;
    char units = 'M';

    /**
     * One interval [min, max] with its own scale; a new one starts at 0 to 0 with scale 2000.
     */
    private static class ScaleProperties {

        private float min;
        private float max;
        private float scale = 2000;

        /**
         * Uses the float bit patterns, matching equals, so NaN fields compare equal while 0.0 and
         * -0.0 differ.
         */
        @Override
        public int hashCode() {
            int hash = 3;
            hash = 37 * hash + Float.floatToIntBits(this.min);
            hash = 37 * hash + Float.floatToIntBits(this.max);
            hash = 37 * hash + Float.floatToIntBits(this.scale);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ScaleProperties other = (ScaleProperties) obj;
            if (Float.floatToIntBits(this.min) != Float.floatToIntBits(other.min)) {
                return false;
            }
            if (Float.floatToIntBits(this.max) != Float.floatToIntBits(other.max)) {
                return false;
            }
            if (Float.floatToIntBits(this.scale) != Float.floatToIntBits(other.scale)) {
                return false;
            }
            return true;
        }

    }
    /**
     * Kept in ascending order, with each section's max equal to the next section's min; every
     * constructor adds one default section, so index 0 exists from the start.
     */
    private final List<ScaleProperties> scales = new ArrayList<ScaleProperties>();
    /**
     * Cache written by calcHeight or setHeight; getHeight returns it without recomputing.
     */
    private float height;
    /**
     * Alternative settings keyed by scale type, each a full BlockProperties of that type.
     */
    private EnumMap<ScaleType, BlockProperties> altProp;

    public int getnScaleSections() {
        return scales.size();
    }

    /**
     * Splits the section containing value in two. Example: [0,100] split at 40 gives
     * [0,40],[40,100], both with the old scale.
     */
    public void addScaleSection(float value) {
        ScaleProperties newSection = new ScaleProperties();
        newSection.min = value;
        newSection.max = value;
        // The scale is taken from the longest section before the list changes.
        newSection.scale = scales.get(getLongestSection()).scale;
        // A value above the top gets a new first section running from value down to the old first
        // min.
        if (value < scales.get(0).min) {
            newSection.max = scales.get(0).min;
            scales.add(0, newSection);
            return;
        } else {
            int index;
            for (index = 0; index < scales.size(); index++) {
                // The upper part of the first section whose max exceeds value moves to the new
                // section, and index++ places the new section right after it.
                if (value < scales.get(index).max) {
                    newSection.max = scales.get(index).max;
                    scales.get(index).max = value;
                    index++;
                    break;
                }
            }
            // Reached both when no section contains value and when the split section was the last
            // one. In the second case that max was just set to value, so min becomes value and the
            // new section is appended. Otherwise the new section spans from the old last max up to
            // value.
            if (index == scales.size()) {
                newSection.min = scales.get(scales.size() - 1).max;
                scales.add(newSection);
                return;
            }
            scales.add(index, newSection);
        }

    }

    /**
     * The new section goes first only when it lies wholly below the first section; otherwise it is
     * appended. The list is then rebuilt through trimScales, so neighbours with near-equal scales
     * merge.
     */
    void addScaleSection(float min, float max, float scale) {
        ScaleProperties sp = new ScaleProperties();
        sp.min = min;
        sp.max = max;
        sp.scale = scale;
        if (scales.get(0).min > max) {
            scales.add(0, sp);
        } else {
            scales.add(sp);
        }
        ArrayList<ScaleProperties> trimScales = trimScales();
        scales.clear();
        scales.addAll(trimScales);
    }

    /**
     * Ties keep the earliest section; a single section short-circuits to 0.
     */
    public int getLongestSection() {
        if (scales.size() == 1) {
            return 0;
        }
        float largestSectionSize = -1;
        int index = -1;
        for (int i = 0; i < scales.size(); i++) {
            ScaleProperties sp = scales.get(i);
            float sectionSize = sp.max - sp.min;
            if (sectionSize > largestSectionSize) {
                largestSectionSize = sectionSize;
                index = i;
            }
        }
        return index;
    }

    // convert actual depth to scaled depth
    public float scaleDepth(float depth) {
        if (scaleType == ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of depth value");
        }
        float total = 0.0f;
        for (ScaleProperties scale : scales) {
            if (scales.size() == 1 || depth <= scale.max) {
                total += (depth - scale.min) * 1000 / scale.scale;
                break;
            }
            total += ((scale.max - scale.min) * 1000 / scale.scale);
        }
        if (scaleType == ScaleType.SUBSIDENCE) {
            // Measures from the bottom instead: in the example, height 500 minus 100 minus 0 gives
            // 400. This call also refreshes the cached height.
            total = calcHeight() - total - scales.get(0).min * 1000 / scales.get(0).scale;
        }

        return total;
    }

    // convert scaled distance to actual depth
    float getDepth(float yPos) {
        if (scaleType == ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of depth value");
        }
        float total = 0.0f;
        for (ScaleProperties scale : scales) {
            float scaleHeight = ((scale.max - scale.min) * 1000 / scale.scale);
            if (yPos < scaleHeight + total) {
                return (yPos - total) * scale.scale / 1000 + scale.min;
            }
            total += scaleHeight;
        }
        return Float.NaN;
    }

    // convert actual age to scaled age
    public float scaleAge(float age) {

        if (scaleType != ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of age value");
        }
        float total = 0.0f;
        for (ScaleProperties scale : scales) {
            if (scales.size() == 1 || age <= scale.max) {
                if (!(age < scale.min)) {
                    total += (age - scale.min) * scale.scale;
                }
                break;
            }
            total += (scale.max - scale.min) * scale.scale;
        }
        return total;

    }

    // convert scaled age to actual age
    public float getAge(float yPos) {
        if (scaleType != ScaleType.AGE) {
            throw new IllegalStateException("Illegal scale of age value");
        }
        float total = 0.0f;
        for (ScaleProperties scale : scales) {
            float scaleHeight = (scale.max - scale.min) * scale.scale;
            if (yPos < scaleHeight + total) {
                return (yPos - total) / scale.scale + scale.min;
            }
            total += scaleHeight;
        }
        return Float.NaN;
    }

    // total scaled height over all scale sections
    public float calcHeight() {
        height = 0.0f;
        for (ScaleProperties scale : scales) {
            if (scaleType == ScaleType.AGE) {
                height += (scale.max - scale.min) * scale.scale;
            } else {
                height += Math.abs(scale.max - scale.min) * 1000 / scale.scale;
            }
        }
        return getHeight();
    }

    public float getHeight() {
        return height;
    }

    void setHeight(float height) {
        this.height = height;
    }

    public int nAltProp() {
        return altProp.size();
    }

    public boolean hasAltProp(ScaleType key) {
        return altProp.get(key) != null;
    }

    /**
     * Creates and stores an entry of that type when none exists, so it never returns null; use
     * hasAltProp to test without creating one. The getAlt accessors below all go through here and
     * so also create entries.
     */
    public BlockProperties getAltProp(ScaleType key) {
        if (altProp.get(key) == null) {
            altProp.put(key, new BlockProperties(key));
        }
        return altProp.get(key);
    }

    /**
     * Returns the first entry in enum order; throws NoSuchElementException when the map is empty.
     */
    public BlockProperties getAltProp() {
        return altProp.values().iterator().next();
    }

    void removeAltProp(Set<ScaleType> required) {
        // Removing through the keySet view drops the entries from the map itself.
        altProp.keySet().retainAll(required);
    }

    public float getAltMin(ScaleType key) {
        return getAltProp(key).getMin();
    }

    public float getAltMax(ScaleType key) {
        return getAltProp(key).getMax();
    }

    public float getAltScale(ScaleType key) {
        // Uses the first section's scale only.
        return getAltProp(key).getScale(0);
    }

    public boolean getAltAgeLeftToRight(ScaleType key) {
        return getAltProp(key).ageLeftToRight;
    }

    public BlockProperties() {
        scales.add(new ScaleProperties());
        altProp = new EnumMap<ScaleType, BlockProperties>(ScaleType.class);
        scaleType = ScaleType.MD;
    }

    /**
     * AGE instances start at scale 5 instead of 2000. setScale is final, so no override runs
     * during construction.
     */
    public BlockProperties(ScaleType scaleType) {
        scales.add(new ScaleProperties());
        altProp = new EnumMap<ScaleType, BlockProperties>(ScaleType.class);
        this.scaleType = scaleType;
        if (scaleType == ScaleType.AGE) {
            setScale(5);
        }
    }

    public boolean setScaleType(ScaleType scaleType) {
        boolean change = this.scaleType != scaleType;
        this.scaleType = scaleType;
        return change;
    }

    public boolean getNormal() {
        return true;
    }

    /**
     * Works on copies, so scales itself is left as it is. When there is more than one section,
     * those shorter than 0.0029 are skipped. A section whose scale is within 0.1 of the last kept
     * one is folded into it, extending its max and keeping the earlier scale. Example: [0,10] at
     * 2000 and [10,20] at 2000.05 give [0,20] at 2000.
     */
    private ArrayList<ScaleProperties> trimScales() {
        ScaleProperties newsp;

        ArrayList<ScaleProperties> newScales = new ArrayList<ScaleProperties>();
        for (ScaleProperties p : scales) {
            if (scales.size() > 1 && Math.abs(p.max - p.min) < 0.0029f) {
                continue;
            }
            if (!newScales.isEmpty() && Math.abs(newScales.get(newScales.size() - 1).scale - p.scale) < 0.1) {
                newScales.get(newScales.size() - 1).max = p.max;
            } else {
                newsp = new ScaleProperties();
                newsp.min = p.min;
                newsp.max = p.max;
                newsp.scale = p.scale;
                newScales.add(newsp);
            }
        }
        return newScales;
    }

    /**
     * Layout: "type|unit|min|max|scale|ltr|" for the first trimmed section, then "^" plus each
     * alternative's own string in enum order, then ",min|max|scale" for each further trimmed
     * section. Example: "MD|M|0.0|1000.0|2000.0|0|".
     */
    public String getProperties() {
        String string = new String();
        String[] props = new String[6];
        props[0] = scaleType.name();
        props[1] = "" + units;
        ArrayList<ScaleProperties> trimmedScales = trimScales();
        props[2] = "" + trimmedScales.get(0).min;
        props[3] = "" + trimmedScales.get(0).max;
        props[4] = "" + trimmedScales.get(0).scale;

        props[5] = "" + (ageLeftToRight ? 1 : 0);

        for (String prop : props) {
            string += prop + "|";
        }

        for (BlockProperties alt : altProp.values()) {
            string += "^" + alt.getProperties();
        }
        if (trimmedScales.size() > 1) {
            for (int i = 1; i < trimmedScales.size(); i++) {
                string += "," + trimmedScales.get(i).min + "|" + trimmedScales.get(i).max + "|" + trimmedScales.get(i).scale;

            }
        }

        return string;
    }

    /**
     * Reverses getProperties. Any text after the first comma gives further sections, appended
     * after the default first one. The remaining head is split on '^': its first segment fills
     * this object and its first section, and each later segment fills a new BlockProperties stored
     * under its parsed type. Missing fields keep their defaults, and an unknown type name makes
     * valueOf throw IllegalArgumentException.
     */
    public BlockProperties(String props) {
        scales.add(new ScaleProperties());
        altProp = new EnumMap<ScaleType, BlockProperties>(ScaleType.class);
        if (props == null || props.isEmpty()) {
            scaleType = ScaleType.MD;
            return;
        }
        // A comma at position 0 is not read as the start of a section list.
        if (props.indexOf(',') > 0) {
            String scaleString = props.substring(props.indexOf(',') + 1);
            String[] scaleSplits = scaleString.split(",");
            for (String scaleToken : scaleSplits) {
                ScaleProperties sp = new ScaleProperties();
                String[] scalePropertiesElements = scaleToken.split("\\|");
                for (int i = 0; i < scalePropertiesElements.length; i++) {
                    switch (i) {
                        case 0:
                            sp.min = Float.parseFloat(scalePropertiesElements[i]);
                            break;
                        case 1:
                            sp.max = Float.parseFloat(scalePropertiesElements[i]);
                            break;
                        case 2:
                            sp.scale = Float.parseFloat(scalePropertiesElements[i]);
                            break;
                    }
                }
                scales.add(sp);
            }
            // Cuts the string at the comma so the '^' split sees only the header and the
            // alternatives.
            props = props.substring(0, props.indexOf(','));
        }
        String[] altSplit = props.split("\\^");
        for (int j = 0; j < altSplit.length; j++) {
            String altProps = altSplit[j];
            String[] split = altProps.split("\\|");
            BlockProperties bp = (j == 0) ? this : new BlockProperties();
            for (int i = 0; i < split.length; i++) {
                switch (i) {
                    case 0:
                        bp.scaleType = ScaleType.valueOf(split[i]);
                        break;
                    case 1:
                        bp.units = split[i].charAt(0);
                        break;
                    case 2:
                        bp.scales.get(0).min = Float.parseFloat(split[i]);
                        break;
                    case 3:
                        bp.scales.get(0).max = Float.parseFloat(split[i]);
                        break;
                    case 4:
                        bp.scales.get(0).scale = Float.parseFloat(split[i]);
                        break;
                    case 5:
                        bp.ageLeftToRight = Integer.parseInt(split[i]) == 1;
                        break;
                    default:
                        break;
                }
            }
            if (j > 0) {
                altProp.put(bp.scaleType, bp);
            }
        }
    }

    /**
     * Change is judged against the old limits, with a 0.001 tolerance, before they are
     * overwritten. The single-section assert is checked only when assertions are enabled.
     */
    public boolean setLimits(float min, float max) {
        boolean change = Math.abs(getMin() - min) > 0.001
                || Math.abs(getMax() - max) > 0.001;
        if (min > max) {
            throw new IllegalArgumentException("Max depth must be less than min depth");
        }
        assert scales.size() == 1;
        scales.get(0).min = min;
        scales.get(0).max = max;

        return change;

    }

    public final boolean setScale(final float scale) {
        assert scales.size() == 1;
        return setScale(scale, 0);
    }

    public final boolean setScale(final float scale, int section) {
        // Reports a change only when the scale moves by more than 0.001.
        boolean change = Math.abs(getScale(section) - scale) > 0.001;
        scales.get(section).scale = scale;
        return change;
    }

    public boolean setUnits(char units) {
        boolean change = this.units != units;
        this.units = units;
        return change;
    }

    /**
     * Stores the value under AGELTR and commits only when it differs from the static default and
     * sbdb is not null. An SQLException is printed and swallowed, yet the in-memory default still
     * changes. Returns whether this instance changed.
     */
    public boolean setAgeLeftToRight(boolean ageLTR, SBdb sbdb) {
        boolean change = ageLeftToRight != ageLTR;
        ageLeftToRight = ageLTR;
        if (ageLTR != Default_Age_LTR && sbdb != null) {
            try {
                Lastval.putString(sbdb, DEFAULT_AGE_LTR_KEY, Boolean.toString(ageLTR));
                sbdb.commit();
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            Default_Age_LTR = ageLTR;
        }
        return change;
    }

    public float getMax() {
        // The last section's max is the bottom of the whole range.
        return getMax(scales.size() - 1);
    }

    public float getMax(int section) {
        return scales.get(section).max;
    }

    public final void setMax(float max) {
        assert scales.size() == 1;
        scales.get(0).max = max;
    }

    /**
     * Moves the boundary below section, removing later sections that fall inside the new max and
     * starting the next survivor at max. Example: [0,10],[10,20],[20,30] with setMax(25, 0) gives
     * [0,25],[25,30].
     */
    final void setMax(float max, int section) {
        if (section < 0 || section > scales.size() - 1) {
            throw new IllegalArgumentException("Attempt to set min value for scale section " + section + " of " + scales.size());
        }
        if (section < scales.size() - 1) {
            for (ListIterator<ScaleProperties> it = scales.listIterator(section + 1); it.hasNext();) {
                ScaleProperties sp = it.next();
                if (sp.max < max) {
                    it.remove();
                } else {
                    sp.min = max;
                    break;
                }
            }
        }
        scales.get(section).max = max;

    }

    public float getMin() {
        // The first section's min is the top of the whole range.
        return getMin(0);
    }

    public float getMin(int section) {
        return scales.get(section).min;
    }

    public final void setMin(float min) {
        assert scales.size() == 1;
        scales.get(0).min = min;

    }

    /**
     * Moves the boundary above section, shrinking earlier sections and removing any that turn
     * inverted. Example: [0,10],[10,20],[20,30] with setMin(5, 2) gives [0,5],[5,30].
     */
    final void setMin(float min, int section) {
        if (section < 0 || section > scales.size() - 1) {
            throw new IllegalArgumentException("Attempt to set min value for scale section " + section + " of " + scales.size());
        }
        assert min <= scales.get(section).max;
        if (section > 0) {
            for (ListIterator<ScaleProperties> it = scales.listIterator(section); it.hasPrevious();) {
                ScaleProperties sp = it.previous();
                sp.max = min;
                if (sp.min > sp.max) {
                    it.remove();
                    // A removal shifts the list, so section is decremented to keep pointing at the
                    // same section.
                    section--;
                } else {
                    break;
                }
            }
        }
        scales.get(section).min = min;

    }

    /**
     * Moves the overall top: sections wholly passed are removed, except the last, which collapses
     * to zero length. Example: [0,10],[10,20] with setOverallMin(12) gives [12,20].
     */
    final void setOverallMin(float min) {
        for (ListIterator<ScaleProperties> it = scales.listIterator(); it.hasNext();) {
            ScaleProperties scale = it.next();
            scale.min = min;
            if (min >= scale.max) {
                if (it.hasNext()) {
                    it.remove();
                } else {
                    scale.max = min;
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Mirror of setOverallMin working up from the bottom. Example: [0,10],[10,20] with
     * setOverallMax(5) gives [0,5].
     */
    final void setOverallMax(float max) {
        for (ListIterator<ScaleProperties> it = scales.listIterator(scales.size()); it.hasPrevious();) {
            ScaleProperties scale = it.previous();
            scale.max = max;
            if (max <= scale.min) {
                if (it.hasPrevious()) {
                    it.remove();
                } else {
                    scale.min = max;
                    break;
                }
            } else {
                break;
            }
        }
    }

    public float getScale() {
        assert scales.size() == 1;
        return getScale(getLongestSection());

    }

    public float getScale(int section) {
        return scales.get(section).scale;

    }

    /**
     * Bounds are inclusive, so a shared boundary resolves to the earlier section; returns null for
     * values outside every section.
     */
    public Float getScale(float value) {
        for (ScaleProperties p : scales) {
            if (value >= p.min && value <= p.max) {
                return p.scale;
            }
        }
        return null;
    }

    public float getSingleScale() {
        if (scales.size() > 1) {
            throw new IllegalStateException("Attempt to get single scale when there are " + scales.size() + " scale sections");
        }
        return scales.get(0).scale;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public char getUnits() {
        return units;
    }

    public boolean getAgeLeftToRight() {
        return ageLeftToRight;
    }

    /**
     * Sections are compared element by element, then alternatives recursively through the map.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockProperties)) {
            return false;
        }
        BlockProperties comp = (BlockProperties) o;
        if (!Objects.equals(scales, comp.scales)) {
            return false;
        }
        if (scaleType != comp.scaleType) {
            return false;
        }
        if (units != comp.units) {
            return false;
        }
        if (ageLeftToRight != comp.ageLeftToRight) {
            return false;
        }

        return altProp.equals(comp.altProp);
    }
    /**
     * Starts false; loadDefaults and setAgeLeftToRight update it for instances built afterwards.
     */
    private static boolean Default_Age_LTR = false;
    private static final String DEFAULT_AGE_LTR_KEY = "AGELTR";

    public static void loadDefaults(SBdb sbdb) throws SQLException {
        // load defaults settings
        String s = Lastval.getString(sbdb, DEFAULT_AGE_LTR_KEY);
        // An empty stored string keeps the current default; Boolean.valueOf yields true only for
        // "true", ignoring case.
        if (!s.isEmpty()) {
            Default_Age_LTR = Boolean.valueOf(s);
        }
    }

}
