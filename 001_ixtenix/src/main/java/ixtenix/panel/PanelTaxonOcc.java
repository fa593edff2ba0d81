/*
 * Holds one inner panel of a taxon panel template: its type, properties object, caption, flags and
 * a Filter naming what it shows. It is built either from stored text, where createProperties picks
 * the properties class by type, or as a copy whose copiedFrom chain lets wasCopiedFrom find its
 * source. Stored columns are then applied through specID, groupID, setID, catMnem, forEach and the
 * other readers. getPropertiesString and setOccProps write and read the occurrence part of the
 * stored text, and copyToDb rebuilds an occurrence against another database's records.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.Objects;

import javax.swing.Icon;

import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.IGDScheme;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;

/**
 * One inner panel of a taxon panel template (a row of CHTPANLMBR): its type, caption, filter,
 * whether it uses the shared default properties of its type, whether it is plotted over the
 * panel before it, and its properties.
 */
public class PanelTaxonOcc {

    /**
     * What an inner panel shows: the taxa of a category, group, group set, composite standard or
     * one taxon, or one panel for each category or group in the well.
     */
    public static class Filter {

        /**
         * Marker values for repeated panels, stored in filter in place of a record; isForEach and
         * toString compare against these constants by identity.
         */
        public static final Integer FOR_EACH_CAT = 1;
        public static final Integer FOR_EACH_GROUP = 2;

        /** Category, TxGroup, TxGroupSet, Taxon, CompositeStandard, FOR_EACH_CAT or FOR_EACH_GROUP */
        final Object filter;
        /** for a category: whether its sub-categories count */
        final boolean includeSubCats;

        public Filter(Object filter, boolean includeSubCats) {
            this.filter = filter;
            this.includeSubCats = includeSubCats;
        }

        /**
         * Builds a new Filter with the same flag; the filtered object itself is shared, not
         * copied.
         */
        public static Filter createCopy(Filter f) {
            return new Filter(f.filter, f.includeSubCats);
        }

        public Object getFilter() {
            return filter;
        }

        public boolean includeSubCats() {
            return includeSubCats;
        }

        public boolean isForEach() {
            return filter == FOR_EACH_CAT || filter == FOR_EACH_GROUP;
        }

        /**
         * Any value other than FOR_EACH_CAT gives GROUP.
         */
        public static String getForEachString(int forEach) {
            return forEach == FOR_EACH_CAT ? "CATEGORY" : "GROUP";
        }

        /**
         * Any string other than CATEGORY, null included, parses as FOR_EACH_GROUP.
         */
        public static int parseForEachString(String s) {
            return "CATEGORY".equals(s) ? FOR_EACH_CAT : FOR_EACH_GROUP;
        }

        /** @param withKind whether the kind of filter precedes its name */
        public String toString(boolean withKind) {
            if (filter == FOR_EACH_CAT) return "For each category";
            if (filter == FOR_EACH_GROUP) return "For each group";
            String kind, name;
            if (filter instanceof Category) {
                kind = "Category ";
                // A trailing asterisk marks a category whose sub-categories count; e.g. mnemonic
                // ABC with includeSubCats gives ABC*.
                name = ((Category) filter).getMnem() + (includeSubCats ? "*" : "");
            } else if (filter instanceof TxGroup) {
                kind = "Group ";
                name = ((TxGroup) filter).getName();
            } else if (filter instanceof TxGroupSet) {
                kind = "Group set ";
                name = ((TxGroupSet) filter).getName();
            } else if (filter instanceof Taxon) {
                kind = "Taxon ";
                name = ((Taxon) filter).toString(false, false);
            } else {
                kind = "Composite ";
                name = String.valueOf(filter);
            }
            return withKind ? kind + name : name;
        }

        @Override
        public String toString() {
            return toString(false);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Filter)) return false;
            Filter f = (Filter) o;
            // Compares the filtered objects with their own equals plus the sub-category flag, the
            // same fields hashCode uses.
            return Objects.equals(filter, f.filter) && includeSubCats == f.includeSubCats;
        }

        @Override
        public int hashCode() {
            return Objects.hash(filter, includeSubCats);
        }
    }

    final PanelTaxonType type;
    private boolean isDefault;
    private boolean overplot;
    private String caption;
    private PanelTaxonPropertiesBase properties;
    private Filter filter;
    /**
     * Defaults to true; kept beside the Filter's own flag and pushed into a new Filter by
     * setIncludeSubCats and setOccProps.
     */
    private boolean includeSubCats = true;
    /** the occurrence this one is a copy of, for finding an occurrence among edited copies */
    private final PanelTaxonOcc copiedFrom;

    /** Reads an occurrence from its stored properties (its panel part) and header composite standard. */
    public PanelTaxonOcc(PanelTaxonType type, boolean isDefault, String props, CompositeStandard std, boolean overplot) {
        // The properties are built from props first, and std reaches only the general taxon
        // properties.
        this(type, createProperties(type, props, std), isDefault, overplot);
    }

    public PanelTaxonOcc(PanelTaxonType type, PanelTaxonPropertiesBase properties, boolean isDefault, boolean overplot) {
        this.type = type;
        this.properties = properties;
        this.isDefault = isDefault;
        this.overplot = overplot;
        // An occurrence built this way starts a copiedFrom chain.
        this.copiedFrom = null;
    }

    /** A copy with its own properties and filter. */
    public PanelTaxonOcc(PanelTaxonOcc rhs) {
        type = rhs.type;
        isDefault = rhs.isDefault;
        overplot = rhs.overplot;
        caption = rhs.caption;
        // The copy gets its own properties through createCopy and a new Filter, but the filtered
        // record is shared.
        properties = rhs.properties.createCopy();
        filter = rhs.filter != null ? Filter.createCopy(rhs.filter) : null;
        includeSubCats = rhs.includeSubCats;
        // Links back to rhs so that wasCopiedFrom can follow the chain.
        copiedFrom = rhs;
    }

    private static PanelTaxonPropertiesBase createProperties(PanelTaxonType type, String props, CompositeStandard std) {
        // SAMPLES and DENDRO have their own property classes; every other type uses
        // PanelTaxonProperties, the only one given the composite standard.
        switch (type) {
            case SAMPLES:
                return new PanelTaxonSamplesProperties(props);
            case DENDRO:
                return new PanelDendrogramProperties(props);
            default:
                return new PanelTaxonProperties(props, std);
        }
    }

    /** @return a copy for the database of an occurrence in the workspace, its filters pointing at the linked records */
    public static PanelTaxonOcc copyToDb(PanelTaxonOcc wsOcc, SBdb ws, SBdb db) throws SQLException {
        // copiedFrom stays null, so the database copy does not chain back to the workspace
        // occurrence.
        PanelTaxonOcc occ = new PanelTaxonOcc(wsOcc.type, wsOcc.properties.createCopy(), wsOcc.isDefault, wsOcc.overplot);
        occ.caption = wsOcc.caption;
        occ.includeSubCats = wsOcc.includeSubCats;
        // Only the filtered object is relinked; the for-each markers pass through link unchanged.
        if (wsOcc.filter != null) occ.filter = new Filter(link(wsOcc.filter.filter, db), wsOcc.filter.includeSubCats);
        PanelTaxonPropertiesBase p = occ.properties;
        // Records inside the properties are relinked too: the exclusion group for every type, and
        // the highlight group, header scheme and composite standard only for general taxon
        // properties.
        p.exclGroup = (TxGroup) link(p.exclGroup, db);
        if (p instanceof PanelTaxonProperties) {
            PanelTaxonProperties tp = (PanelTaxonProperties) p;
            tp.highlightGroup = (TxGroup) link(tp.highlightGroup, db);
            tp.hdrScheme = (IGDScheme) link(tp.hdrScheme, db);
            tp.cmpStd = (CompositeStandard) link(tp.cmpStd, db);
        }
        return occ;
    }

    private static Object link(Object o, SBdb db) throws SQLException {
        // Categories are looked up in db by mnemonic; the other records use their own getLink,
        // which is not given db. Any other object, null and the for-each markers included, is
        // returned as is.
        if (o instanceof Category) return db.getCategory(((Category) o).getMnem());
        if (o instanceof TxGroup) return ((TxGroup) o).getLink();
        if (o instanceof TxGroupSet) return ((TxGroupSet) o).getLink();
        if (o instanceof Taxon) return ((Taxon) o).getLink();
        if (o instanceof CompositeStandard) return ((CompositeStandard) o).getLink();
        if (o instanceof IGDScheme) return ((IGDScheme) o).getLink();
        return o;
    }

    public PanelTaxonType getType() {
        return type;
    }

    public Icon getIcon() {
        return type.getIcon();
    }

    public PanelTaxonPropertiesBase getProperties() {
        return properties;
    }

    public void setPropertiesObj(PanelTaxonPropertiesBase properties) {
        this.properties = properties;
    }

    /**
     * @return the occurrence part ("sub-categories|filter is the composite standard") and the
     * panel properties, separated by '^'
     */
    public String getPropertiesString() {
        // E.g. sub-categories on with a composite standard filter gives 1|1|^ followed by the
        // panel properties.
        return (includeSubCats ? 1 : 0) + "|" + (getFilterCmpStd() != null ? 1 : 0) + "|^" + properties.getPropertiesString();
    }

    /** Sets the occurrence part of the stored properties; std is the composite standard stored with it. */
    public void setOccProps(String occProps, CompositeStandard std) {
        // A null string leaves the occurrence unchanged.
        if (occProps == null) return;
        String[] s = occProps.split("\\|");
        // An empty first field keeps the current includeSubCats.
        if (s.length > 0 && !s[0].isEmpty()) includeSubCats = Integer.parseInt(s[0]) == 1;
        // When the second field is 1 and a standard is given, the filter becomes that standard;
        // otherwise an existing filter is rebuilt with the new flag. A non-numeric field throws
        // NumberFormatException.
        if (s.length > 1 && Integer.parseInt(s[1]) == 1 && std != null) filter = new Filter(std, includeSubCats);
        else if (filter != null) filter = new Filter(filter.filter, includeSubCats);
    }

    public String getCaption() {
        return caption;
    }

    public boolean setCaption(String caption) {
        // Returns false and keeps the value when it is unchanged, so callers can tell whether an
        // edit happened.
        if (Objects.equals(this.caption, caption)) return false;
        this.caption = caption;
        return true;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean setIsDefault(Boolean isDefault) {
        // The Boolean argument is unboxed for the comparison, so it must not be null.
        if (this.isDefault == isDefault) return false;
        this.isDefault = isDefault;
        return true;
    }

    public boolean isOverplot() {
        return overplot;
    }

    public boolean setOverplot(boolean overplot) {
        if (this.overplot == overplot) return false;
        this.overplot = overplot;
        return true;
    }

    public boolean wasCopiedFrom(PanelTaxonOcc occ) {
        // Walks this occurrence and then each copiedFrom link, matching by identity, so a copy of
        // a copy still finds the original.
        for (PanelTaxonOcc o = this; o != null; o = o.copiedFrom) {
            if (o == occ) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ filter

    public Filter getFilterObj() {
        return filter;
    }

    public Object getFilter() {
        return filter != null ? filter.filter : null;
    }

    public boolean setFilter(Filter filter) {
        // A new non-null filter also sets includeSubCats from its flag; setting null keeps the
        // current flag.
        if (Objects.equals(this.filter, filter)) return false;
        this.filter = filter;
        if (filter != null) includeSubCats = filter.includeSubCats;
        return true;
    }

    public boolean getIncludeSubCats() {
        return includeSubCats;
    }

    public boolean setIncludeSubCats(Boolean includeSubCats) {
        if (this.includeSubCats == includeSubCats) return false;
        this.includeSubCats = includeSubCats;
        // The Filter fields are final, so changing the flag replaces the Filter with one that
        // carries it.
        if (filter != null) filter = new Filter(filter.filter, includeSubCats);
        return true;
    }

    private <T> T getFilter(Class<T> c) {
        // Returns the filtered object cast to c only when it is an instance of c, else null.
        return filter != null && c.isInstance(filter.filter) ? c.cast(filter.filter) : null;
    }

    public Taxon getFilterSpec() {
        return getFilter(Taxon.class);
    }

    public TxGroup getFilterGroup() {
        return getFilter(TxGroup.class);
    }

    public TxGroupSet getFilterSet() {
        return getFilter(TxGroupSet.class);
    }

    public Category getFilterCat() {
        return getFilter(Category.class);
    }

    public CompositeStandard getFilterCmpStd() {
        return getFilter(CompositeStandard.class);
    }

    /** @return FOR_EACH_CAT or FOR_EACH_GROUP, or null when the panel is not repeated */
    public Integer getForEachInt() {
        // The cast holds because isForEach matches only the two Integer markers.
        return filter != null && filter.isForEach() ? (Integer) filter.filter : null;
    }

    /** @return the composite standard stored with the occurrence: the filter one, else the header one */
    public Integer getStdID() {
        // A composite standard filter takes precedence over the standard held in the properties.
        return getFilterCmpStd() != null ? (Integer) getFilterCmpStd().getStdID() : properties.getStdID();
    }

    // ------------------------------------------------------------------ reading stored columns

    public void specID(int specID, SBdb sbdb) throws SQLException {
        // Stored ids of 0 or below mean no filter; the current includeSubCats is carried into the
        // new Filter.
        if (specID > 0) setFilter(new Filter(sbdb.getTaxon(specID), includeSubCats));
    }

    public void groupID(int grpID, SBdb sbdb) throws SQLException {
        if (grpID > 0) setFilter(new Filter(sbdb.getTxGroup(grpID), includeSubCats));
    }

    public void setID(int grpSetID, SBdb sbdb) throws SQLException {
        if (grpSetID > 0) setFilter(new Filter(sbdb.getTxGroupSet(grpSetID), includeSubCats));
    }

    public void catMnem(String mnem, SBdb sbdb) throws SQLException {
        // A null or empty mnemonic means no category filter.
        if (mnem != null && !mnem.isEmpty()) setFilter(new Filter(sbdb.getCategory(mnem), includeSubCats));
    }

    public void forEach(int forEach) {
        // Only the values 1 and 2 set a filter, and it stores the Filter marker constant so that
        // the identity checks in Filter match.
        if (forEach == FOR_EACH_CAT || forEach == FOR_EACH_GROUP) {
            setFilter(new Filter(forEach == FOR_EACH_CAT ? Filter.FOR_EACH_CAT : Filter.FOR_EACH_GROUP, includeSubCats));
        }
    }

    /**
     * int copies of the Filter markers for comparing stored column values.
     */
    private static final int FOR_EACH_CAT = Filter.FOR_EACH_CAT, FOR_EACH_GROUP = Filter.FOR_EACH_GROUP;

    public void highlightGroup(int grpID, SBdb sbdb) throws SQLException {
        // Only the general taxon properties have a highlight group; for other types the id is
        // ignored.
        if (grpID > 0 && properties instanceof PanelTaxonProperties) {
            ((PanelTaxonProperties) properties).highlightGroup = sbdb.getTxGroup(grpID);
        }
    }

    public void hdrScheme(int schID, SBdb sbdb) throws SQLException {
        // Only the general taxon properties have a header scheme; for other types the id is
        // ignored.
        if (schID > 0 && properties instanceof PanelTaxonProperties) {
            ((PanelTaxonProperties) properties).hdrScheme = sbdb.getIGDScheme(schID);
        }
    }

    public void exclGrp(int grpID, SBdb sbdb) throws SQLException {
        // Every properties type has an exclusion group, so no type check is needed.
        if (grpID > 0) properties.exclGroup = sbdb.getTxGroup(grpID);
    }

    @Override
    public String toString() {
        // Shows the caption when it is set and not empty, else the filter's name, else the type.
        return caption != null && !caption.isEmpty() ? caption : filter != null ? filter.toString() : type.toString();
    }

    /** Equal by content (not by copiedFrom), as the group properties compare their inner panel lists. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PanelTaxonOcc)) return false;
        PanelTaxonOcc occ = (PanelTaxonOcc) o;
        return type == occ.type && isDefault == occ.isDefault && overplot == occ.overplot && includeSubCats == occ.includeSubCats
                && Objects.equals(caption, occ.caption) && Objects.equals(filter, occ.filter) && Objects.equals(properties, occ.properties);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal occurrences hash alike.
        return Objects.hash(type, isDefault, overplot, includeSubCats, caption, filter, properties);
    }
}
