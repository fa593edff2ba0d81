/*
 * Holds the state of a taxon group chart panel: an ordered list of inner panel occurrences plus
 * group-wide data restrictions such as sample types, a group set or category filter, analysts,
 * suite numbers, a synonym scheme ID and several flags. Inner panels form stacks, where each
 * non-overplotted panel is followed by the overplotted panels drawn over it; the static helpers
 * work these stacks out from list order and the overplot flags alone. Edits that take a ChartPanel
 * first check that the panel owns this object and that it isn't the template's copy. Group-wide
 * settings are read and written by index, and they are saved to a pipe-separated string that the
 * string constructor parses back. Separate methods validate proposed taxon panel settings, report
 * the knock-on resets they imply, and write the inner panels as XML.
 */
package ixtenix.panel;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import model2_1.Category;
import model2_1.SBdb;
import model2_1.SampleType;
import model2_1.SynonymScheme;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.api.Discipline;

import util.SB;

/**
 * A PanelTaxonGroupProperties defines and stores the inner panels of a
 * taxon group panel, together with the data restrictions they share.
 *
 * @see PanelTaxonType
 * @see PanelTaxonOcc
 */
public class PanelTaxonGroupProperties extends PanelProperties {

    /**
     * List order is display order: moving "left" lowers the index. An overplotted panel belongs to
     * the nearest non-overplotted panel before it, so reordering must keep each stack contiguous.
     */
    private LinkedList<PanelTaxonOcc> innerPanels;

    public LinkedList<PanelTaxonOcc> getInnerPanels() {
        // The list is copied, so callers can iterate or reorder freely without touching the stored
        // order; the occurrence objects themselves are shared.
        return new LinkedList<PanelTaxonOcc>(innerPanels);
    }

    /**
     * The new occurrence takes its properties from getDefaultProperties, so it shares the
     * properties object of an existing default panel of the same type when one exists. Each of its
     * properties is then checked with verifyInnerPanelProperty. On the first failure it stops
     * being default and gets a fresh global default for the type, which is not checked again.
     */
    public final PanelTaxonOcc addInnerPanel(PanelTaxonType ptType) {
        PanelTaxonOcc newOcc = new PanelTaxonOcc(ptType,
        getDefaultProperties(ptType), true, false);
        for(int i=0; i<newOcc.getProperties().getnProps(); i++) {
            String invalidString = verifyInnerPanelProperty(
            newOcc, i, newOcc.getProperties().getProperty(i));
            if(invalidString != null) {
                System.out.println("New inner panel property was invalid: "+invalidString);
                newOcc.setIsDefault(false);
                newOcc.setPropertiesObj(
                PanelTaxonPropertiesBase.getDefaultProperties(newOcc.getType()));
                break;
            }
        }
        // Always appended after all existing panels.
        innerPanels.add(newOcc);
        return newOcc;
    }

    /**
     * Stores the occurrence as given, with no validation and no sharing of default properties.
     */
    public final void addInnerPanel(PanelTaxonOcc occ) {
        innerPanels.add(occ);
    }

    /**
     * Matches by identity. When the removed panel is a stack base, its overplotted followers are
     * un-overplotted first; otherwise they would become overplotted on the previous stack's base.
     * Throws if the occurrence is not in the list.
     */
    public void removeInnerPanel(PanelTaxonOcc occ) {
        ListIterator<PanelTaxonOcc> it = innerPanels.listIterator();
        while(it.hasNext()) {
            PanelTaxonOcc pto = it.next();
            if(pto == occ) {
                if(isOverplotBase(innerPanels, pto)) {
                    for(PanelTaxonOcc overplotted : getOverplotted(innerPanels, pto))
                        overplotted.setOverplot(false);
                }
                it.remove();
                return;
            }
        }
        throw new IllegalArgumentException(
        "Attempt to remove PanelTaxonOcc which wasn't in PanelTaxonGroupProperties");
    }

    /**
     * Returns false and changes nothing when the move is not allowed. Moving left fails at index
     * 0, or when an overplotted panel would reach or pass its base. Moving right fails at the end
     * of the list, when an overplotted panel's right neighbour is not overplotted, or when a
     * base's overplotted run reaches the last index.
     */
    public boolean moveInnerPanel(PanelTaxonOcc occ, boolean left) {

        int index = innerPanelIndexOf(occ);

        if(left) {
            int newIndex = index-1;
            if(newIndex < 0) return false;
            else if(occ.isOverplot()) {
                // Example: in [A, B*, C*] (* overplotted), moving C left gives newIndex 1 > base
                // index 0, so it is allowed; moving B left gives 0 <= 0, so it is refused.
                if(newIndex <= innerPanelIndexOf(getOverplotBase(innerPanels, occ)))
                    return false;
            }
        }

        else {
            int newIndex = index+1;
            if(newIndex > innerPanels.size()-1)
                return false;
            else if(occ.isOverplot() && !innerPanels.get(newIndex).isOverplot())
                return false;
            else if(isOverplotBase(innerPanels, occ)) {
                // Walks the overplotted run after a base. If the run ends at the last index there
                // is no following stack to swap with. If the next panel is not overplotted, the
                // loop body never runs and the move goes ahead.
                for(int i=newIndex; i<innerPanels.size() && innerPanels.get(i).isOverplot(); i++) {
                    if(i == innerPanels.size()-1)
                        return false;
                }
            }
        }

        /* A panel that isn't overplotted moves together with all panels
         * overplotted on it, so the panels are moved as whole stacks */

        boolean hasOverplotted = false;
        // If nothing is overplotted, a plain swap of neighbours is enough, so the stack rebuild
        // below is skipped.
        for(PanelTaxonOcc inner : innerPanels) {
            if(inner.isOverplot()) {
                hasOverplotted = true;
                break;
            }
        }

        // Only a non-overplotted panel moves as a stack; an overplotted panel is swapped within
        // its own stack by the else branch.
        if(hasOverplotted && !occ.isOverplot()) {

            List<List<PanelTaxonOcc>> stacks = new ArrayList<>();
            List<PanelTaxonOcc> currentStack = new ArrayList<>();
            List<PanelTaxonOcc> theChosenStack = null;

            for(PanelTaxonOcc panel : innerPanels) {
                // A stack is closed only when it already holds panels, so the first panel does not
                // produce an empty stack. The chosen stack is found when it is closed and its
                // first panel is occ.
                if(!panel.isOverplot() && !currentStack.isEmpty()) {
                    stacks.add(currentStack);
                    if(currentStack.get(0) == occ)
                        theChosenStack = currentStack;
                    currentStack = new ArrayList<>();
                }
                currentStack.add(panel);
            }

            if(!currentStack.isEmpty())
                stacks.add(currentStack);

            // If occ heads the final stack, that stack is still currentStack after the loop and
            // was never matched inside it.
            if(theChosenStack == null) {
                assert(currentStack.get(0) == occ);
                theChosenStack = currentStack;
            }

            // Example: stacks [[A,B*],[C],[D,E*]], moving C right. Index 1 is removed, leaving
            // [[A,B*],[D,E*]], then C is reinserted at 2, giving [[A,B*],[D,E*],[C]]. The checks
            // above ensure a neighbouring stack exists in the chosen direction.
            index = stacks.indexOf(theChosenStack);
            stacks.remove(theChosenStack);
            stacks.add(left ? index-1 : index+1, theChosenStack);

            // The flat list is rebuilt from the reordered stacks, so each overplotted panel stays
            // directly behind its base.
            innerPanels.clear();

            for(List<PanelTaxonOcc> stack : stacks)
                innerPanels.addAll(stack);
        }

        else {
            // Remove then reinsert. Example: [A,B,C] moving A right removes index 0 to give [B,C],
            // then inserts at 1 to give [B,A,C].
            PanelTaxonOcc removed = innerPanels.remove(index);
            assert(removed == occ);
            innerPanels.add(left ? index-1 : index+1, occ);
        }

        return true;
    }

    /**
     * Uses identity rather than List.indexOf, which would use equals and could match an equal but
     * different occurrence.
     */
    private int innerPanelIndexOf(PanelTaxonOcc occ) {
        for(int i=0; i<innerPanels.size(); i++) {
            if(innerPanels.get(i) == occ)
                return i;
        }
        throw new IllegalStateException("Inner panel not in list: "+occ);
    }

    /**
     * This and the next two overloads validate the chart panel and then delegate to the unchecked
     * versions.
     */
    public PanelTaxonOcc addInnerPanel(ChartPanel panel, PanelTaxonType type) {
        checkLocalPanelProperties(panel);
        return addInnerPanel(type);
    }

    public void moveInnerPanel(ChartPanel panel, PanelTaxonOcc occ, boolean left) {
        checkLocalPanelProperties(panel);
        moveInnerPanel(occ, left);
    }

    public void removeInnerPanel(ChartPanel panel, PanelTaxonOcc occ) {
        checkLocalPanelProperties(panel);
        removeInnerPanel(occ);
    }

    /**
     * The panel must hold this object as its properties, and this object must be neither the
     * template's properties nor its editable properties. Inner panel edits therefore only reach a
     * panel's own copy. The message names removeInnerPanel for every caller.
     */
    private void checkLocalPanelProperties(ChartPanel panel) {
         if(panel == null || panel.getProperties() != this ||
         panel.getTemplate().getProperties() == this ||
         panel.getTemplate().getEditableProp() == this)
            throw new IllegalArgumentException("Illegal use of removeInnerPanel");
    }

    /**
     * nProp selects the edited field: 0 caption, 1 filter, 2 include sub-categories, 3 default
     * flag, 4 overplot flag. A stack base passes filter and sub-category changes on to its
     * overplotted panels, so the whole stack always shows the same data.
     */
    public void updateOcc(ChartPanel panel, PanelTaxonOcc occ, int nProp, Object prop) {

        checkLocalPanelProperties(panel);

        if(!innerPanels.contains(occ))
            throw new IllegalStateException("Illegal attempt to edit panelOcc");

        switch(nProp) {

            case 0:
                occ.setCaption((String) prop);
                break;

            case 1:
                /* Can't set a for-each on an overplot base, because its
                   filter is passed on to all overplotted panels too. */
                boolean isOverplotBase = isOverplotBase(innerPanels, occ);
                PanelTaxonOcc.Filter filter = (PanelTaxonOcc.Filter) prop;
                if(isOverplotBase && filter != null && filter.isForEach())
                    break;
                // The setters report whether the value changed, and propagation happens only on a
                // real change.
                boolean didEdit = occ.setFilter(filter);
                if(didEdit && isOverplotBase) {
                    for(PanelTaxonOcc overplotted : getOverplotted(innerPanels, occ))
                        overplotted.setFilter(filter);
                }
                break;

            case 2:
                didEdit = occ.setIncludeSubCats((Boolean) prop);
                if(didEdit && isOverplotBase(innerPanels, occ)) {
                    for(PanelTaxonOcc overplotted : getOverplotted(innerPanels, occ))
                        overplotted.setIncludeSubCats((Boolean) prop);
                }
                break;

            case 3:
                // Turning the default flag off gives the panel a private copy of its properties,
                // so later edits no longer alter the other default panels sharing the old object.
                // Turning it on adopts the properties object of another default panel of the same
                // type. If there is none, the panel keeps its own object, which
                // getDefaultProperties will then hand to later panels of that type.
                didEdit = occ.setIsDefault((Boolean) prop);
                if(didEdit) {

                    boolean isNowDefault = (Boolean) prop;

                    if(!isNowDefault) {
                        occ.setPropertiesObj(occ.getProperties().createCopy());
                        // This break leaves the switch, so the sharing loop below only runs when
                        // the panel became default.
                        break;
                    }

                    for(PanelTaxonOcc pto : getInnerPanels()) {
                        if(pto != occ && pto.type == occ.type && pto.isDefault()) {
                            occ.setPropertiesObj(pto.getProperties());
                            // This break only ends the search loop once one shared object is
                            // found.
                            break;
                        }
                    }
                }
                break;

            case 4:
                // Turning overplot on needs canOverplot; turning it off is always allowed.
                boolean overplot = (Boolean) prop;
                didEdit = false;
                if(!overplot || canOverplot(innerPanels, occ))
                    didEdit = occ.setOverplot(overplot);
                if(didEdit && overplot) {

                    /* An overplotted panel no longer shares the default
                    properties of its type. */
                    if(occ.isDefault())
                        updateOcc(panel, occ, 3, false);

                    /* Set this panel's data to correspond to that of the
                    column it will be overplotted on */
                    PanelTaxonOcc overplotBase = getOverplotBase(innerPanels, occ);
                    // If the base filters with for-each, the base's filter is cleared, because a
                    // base can't use for-each. Otherwise the new overplotted panel copies the
                    // base's filter, or gets none when the base has none.
                    if(overplotBase.getFilterObj() != null) {
                        if(overplotBase.getFilterObj().isForEach())
                            overplotBase.setFilter(null);
                        else occ.setFilter(new PanelTaxonOcc.Filter(
                        overplotBase.getFilterObj().filter,
                        overplotBase.getFilterObj().includeSubCats));
                    } else occ.setFilter(null);

                    PanelTaxonProperties overplotBaseProp = (PanelTaxonProperties)
                    overplotBase.getProperties();

                    // Only the rows flagged by PanelTaxonProperties.isOverplotRow are copied from
                    // the base; the others keep this panel's own values.
                    for(int iProp=0; iProp<((PanelTaxonProperties) occ.getProperties()).getnProps(); iProp++) {
                        if(PanelTaxonProperties.isOverplotRow(iProp))
                            occ.getProperties().setProperty(iProp, overplotBaseProp.getProperty(iProp));
                    }

                    if(overplotBase.isDefault())
                        updateOcc(panel, occ, 3, false);
                }
                break;

            default :
                assert(false);
        }
    }

    /** Returns the properties of the default inner panel of the given type,
     * or the global defaults for the type if there is no such panel */
    PanelTaxonPropertiesBase getDefaultProperties(PanelTaxonType type) {
        // Searches in list order, so the first default panel of the type wins.
        for(PanelTaxonOcc occ : innerPanels) {
            if(occ.type == type && occ.isDefault())
                return occ.getProperties();
        }
        return PanelTaxonPropertiesBase.getDefaultProperties(type);
    }

    /**
     * null means every sample type is allowed; setProperty stores null for both an empty set and a
     * full set.
     */
    Set<SampleType> sampleTypes = null;
    /**
     * setProperty keeps at most one of filter_set and filter_cat non-null; the string constructor
     * can also give an empty category array.
     */
    TxGroupSet filter_set = null; Category [] filter_cat;
    /**
     * Kept sorted by setProperty, and null rather than empty.
     */
    List<Userdef> analysts;
    Set<Integer> suiteNos;
    boolean moveSamplePositions = true;
    boolean alphabeticKey = false;
    /**
     * 0 stands for no synonym scheme and is also what a null value is stored as.
     */
    int synschID = 0;
    boolean applySynToGroups = true;
    boolean plotPreparedSamples = false;

    /**
     * These indices must match the order of propNames and the cases in getProperty, setProperty
     * and getPropertyClass.
     */
    public static final int PROP_FILTER = 0, PROP_SAMPTYPES = 1,
    PROP_ANALYSTS = 2, PROP_SUITE_NOS = 3, PROP_PREPAREDSAMPLES = 4,
    PROP_MVSMPLPOS = 5, PROP_ALPHAKEY = 6, PROP_SYNSCH = 7, PROP_APPLY_SYN_GROUPS = 8;
    private static final String[] propNames = {"Restrict data to",
    "Sample types", "Analysts", "Suite numbers", "Prepared analyses",
    "Distribute samples", "Alphabetic key", "Synonym scheme", "Apply synonymy to groups"};

    @Override
    public int getnProps() {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch(nProp) {
            case PROP_FILTER:
                // A new Filter is built on every call, wrapping the set or the categories with
                // sub-categories included. Comparisons of this property therefore rely on
                // Filter.equals, not identity.
                return (filter_set == null && filter_cat == null) ? null :
                new PanelTaxonOcc.Filter(
                filter_set != null ? filter_set : filter_cat, true);
            case PROP_ANALYSTS:
                return analysts;
            case PROP_SUITE_NOS:
                return suiteNos;
            case PROP_PREPAREDSAMPLES:
                return plotPreparedSamples;
            case PROP_SAMPTYPES:
                return sampleTypes;
            case PROP_MVSMPLPOS:
                return moveSamplePositions;
            case PROP_ALPHAKEY:
                return alphabeticKey;
            case PROP_SYNSCH:
                return synschID;
            case PROP_APPLY_SYN_GROUPS:
                return applySynToGroups;
            default:
                assert false;
                return null;
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Returns false, as no change, when both values are null or the current value equals the
        // new one. Example: current null and new null makes the XOR false and the first value
        // null, so it returns at once. Current non-null and new null makes the XOR true, so the
        // update goes on.
        if((getProperty(nProp) == null ^ prop == null) == false &&
        (getProperty(nProp) == null || getProperty(nProp).equals(prop)))
            return false;
        switch(nProp) {
            case PROP_FILTER:
                // A Filter is unwrapped to the set or category array it holds; any other value is
                // treated as removing the filter.
                if(prop instanceof PanelTaxonOcc.Filter)
                    prop = ((PanelTaxonOcc.Filter) prop).filter;
                else prop = null;
                /* The group set restriction can't be dropped while a taxon
                   panel groups by taxon group without a group set of its own */
                if(prop == null || prop instanceof Category[]) {
                    if(filter_set != null) {
                        for(PanelTaxonOcc inner : innerPanels) {
                            if(inner.type == PanelTaxonType.TAXON &&
                            ((PanelTaxonProperties) inner.getProperties()).group ==
                            PanelTaxonProperties.Group.GROUP &&
                            inner.getFilterSet() == null)
                                return false;
                        }
                    }
                }
                if(prop == null) {
                    filter_set = null; filter_cat = null;
                }
                else if(prop instanceof TxGroupSet) {
                    filter_set = (TxGroupSet) prop; filter_cat = null;
                }
                else if(prop instanceof Category[]) {
                    filter_cat = (Category[]) prop; filter_set = null;
                }
                break;
            case PROP_ANALYSTS:
                if(prop instanceof Collection) {
                    // Copies the raw collection into a new list and sorts it in the elements'
                    // natural order; an empty collection is stored as null.
                    analysts = new LinkedList<>((Collection) prop);
                    Collections.sort(analysts);
                    if(analysts.isEmpty())
                        analysts = null;
                } else
                    analysts = null;
                break;
            case PROP_SUITE_NOS:
                if(prop instanceof Collection) {
                    // Duplicates collapse in the set; an empty collection is stored as null.
                    suiteNos = new HashSet<>((Collection) prop);
                    if(suiteNos.isEmpty())
                        suiteNos = null;
                }
                break;
            case PROP_PREPAREDSAMPLES:
                plotPreparedSamples = (Boolean) prop;
                break;
            case PROP_SAMPTYPES:
                // An unchecked cast: the value must be a non-null Set of SampleType. A set whose
                // size equals the number of SampleType constants counts as every type.
                sampleTypes = (Set<SampleType>) prop;
                if(sampleTypes.isEmpty() || sampleTypes.size() == SampleType.values().length)
                    sampleTypes = null;
                break;
            case PROP_MVSMPLPOS:
                moveSamplePositions = (Boolean) prop;
                break;
            case PROP_ALPHAKEY:
                alphabeticKey = (Boolean) prop;
                break;
            case PROP_SYNSCH:
                synschID = prop != null ? (Integer) prop : 0;
                break;
            case PROP_APPLY_SYN_GROUPS:
                applySynToGroups = (Boolean) prop;
                break;
            default:
                assert false;
        }
        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch(nProp) {
            case PROP_FILTER:
                return PanelTaxonOcc.Filter.class;
            case PROP_SAMPTYPES:
                return SampleType.class;
            case PROP_ANALYSTS:
                return Userdef[].class;
            case PROP_SUITE_NOS:
                return Integer[].class;
            case PROP_MVSMPLPOS:
            case PROP_ALPHAKEY:
            case PROP_PREPAREDSAMPLES:
            case PROP_APPLY_SYN_GROUPS:
                return Boolean.class;
            case PROP_SYNSCH:
                return SynonymScheme.class;
            default:
                assert false;
                return null;
        }
    }

    /**
     * Creates the properties from a stored properties string. Without given
     * inner panels, a samples panel and a taxon panel are added.
     **/

    PanelTaxonGroupProperties(PanelType panelType, SBdb sbdb, String str, LinkedList<PanelTaxonOcc> innerPanels,
    int synSchID, TxGroupSet filter_set, Collection<Userdef> analysts) throws SQLException {

        // Without a given list, a samples panel and then a taxon panel are added. Because
        // addInnerPanel appends to this.innerPanels, the list field must be assigned before those
        // calls. A given list is stored as is, not copied.
        super(panelType);

        if(innerPanels == null) {
            this.innerPanels = new LinkedList<>();
            addInnerPanel(PanelTaxonType.SAMPLES);
            addInnerPanel(PanelTaxonType.TAXON);
        } else
            this.innerPanels = innerPanels;

        this.synschID = synSchID;
        // A group set passed in here takes precedence over the category field of the string, which
        // is only read while filter_set is null.
        this.filter_set = filter_set;

        if(analysts != null && !analysts.isEmpty())
            this.analysts = new LinkedList<>(analysts);

        if(str != null) {

            // The pipe is escaped because split takes a regex. Fields in order: sample type names,
            // distribute flag, alphabetic key flag, suite numbers, category mnemonics, prepared
            // flag, apply-synonymy flag. split drops trailing empty fields and the loop only
            // handles indices 0 to 6, so missing fields keep their field defaults. Example:
            // "|1|0|||0|1|" splits into ["","1","0","","","0","1"].
            String[] s = str.split("\\|");

            for(int i=0; i<s.length; i++) {

                switch(i) {

                    case 0:

                        if(!s[i].isEmpty()) {
                            sampleTypes = new HashSet<>();
                            String [] typeStrings = s[i].split(",");
                            for(String strg : typeStrings)
                                sampleTypes.add(SampleType.valueOf(strg));
                        }

                        break;

                    case 1:

                        // Only "1" means true; any other integer means false, and non-numeric text
                        // throws NumberFormatException.
                        moveSamplePositions = Integer.parseInt(s[i])==1;
                        break;

                    case 2:

                        alphabeticKey = Integer.parseInt(s[i])==1;
                        break;

                    case 3:
                        if(!s[i].isEmpty()) {
                            suiteNos = new HashSet<>();
                            String [] sStrings = s[i].split(",");
                            for(String strg : sStrings)
                                suiteNos.add(Integer.parseInt(strg));
                        }
                        break;

                    case 4:

                        if(!s[i].isEmpty() && this.filter_set == null) {
                            String[] catString = s[i].split(",");
                            List<Category> filterCatTemp = new LinkedList<>();
                            for(int j=0; j<catString.length; j++) {
                                // Each mnemonic is looked up. If it is missing and the database is
                                // not connected, a category is created with the mnemonic as its
                                // name, black colour and this panel type's discipline. Lookups
                                // that still give null are dropped, so the array can end up empty.
                                Category cat = sbdb.getCategory(catString[j]);
                                if(cat == null && !sbdb.isConnected())
                                    cat = sbdb.addCategory(catString[j], getDiscID(), catString[j], Color.BLACK);
                                if(cat != null)
                                    filterCatTemp.add(cat);
                            }
                            filter_cat = new Category[filterCatTemp.size()];
                            for(int j=0; j<filterCatTemp.size(); j++)
                                filter_cat[j] = filterCatTemp.get(j);
                        }
                        break;

                    case 5:
                        plotPreparedSamples = Integer.parseInt(s[i])==1;
                        break;

                    case 6:
                        applySynToGroups = Integer.parseInt(s[i])==1;
                        break;
                }

            }
        }
    }

    @Override
    public String getPrefs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getSynSchID() {
        return synschID;
    }

    @Override
    public int getGrpSetID() {
        // 0 means no group set restriction.
        return filter_set != null ? filter_set.getID() : 0;
    }

    public TxGroupSet getFilterSet() {
        return filter_set;
    }

    public Category[] getFilterCat() {
        return filter_cat;
    }

    /**
     * Joins with ", " using mnemonics or names, and returns an empty string when there is no
     * category filter.
     */
    public String getFilterCatString(boolean mnem) {
        String s = "";
        if(filter_cat != null) {
            for(Category cat : filter_cat) {
                if(!s.isEmpty()) s += ", ";
                s += mnem ? cat.getMnem() : cat.getName();
            }
        }
        return s;
    }

    /**
     * With no category filter every mnemonic passes. Otherwise the upper-cased mnemonic must start
     * with one category's mnemonic, compared as stored. Example: categories ["AB"] and mnem "abc"
     * give "ABC".startsWith("AB"), so true. A null mnemonic fails whenever a category filter
     * exists.
     */
    boolean useCat(String mnem) {
        if(filter_cat == null)
            return true;
        for(Category cat : filter_cat) {
            if(mnem != null && cat != null && mnem.toUpperCase().startsWith(cat.getMnem()))
                return true;
        }
        return false;
    }

    public String getOccCaption(PanelTaxonOcc occ) {
        if(!innerPanels.contains(occ)) {}
        // A non-empty caption wins. Otherwise a samples panel is labelled "Analyses", and other
        // panels use their filter's text or "all" with the discipline abbreviation. An empty
        // caption, as opposed to null, adds " (blank caption)".
        if(occ.getCaption() != null && !occ.getCaption().isEmpty())
            return occ.getCaption();
        if(occ.type == PanelTaxonType.SAMPLES)
            return "Analyses";
        String hdr;
        if(occ.getFilterObj() != null)
            hdr = occ.getFilterObj().toString();
        else hdr = "all "+getDiscID().getAbr(true);
        if(occ.getCaption() != null && occ.getCaption().isEmpty())
            hdr += " (blank caption)";
        return hdr;
    }

    private Discipline getDiscID() {
        // Panel types other than the four listed trip the assertion and give null.
        switch(getPanelType()) {
            case MICRO:
                return Discipline.MICRO;
            case NANNO:
                return Discipline.NANNO;
            case PALY:
                return Discipline.PALY;
            case MACRO:
                return Discipline.MACRO;
            default:
                assert false;
                return null;
        }
    }

    /**
     * Joins with commas and no trailing comma, unlike the category field, which ends each mnemonic
     * with a comma.
     */
    private String separateWithComma(List<String> strings) {
        String string = "";
        for(String s : strings) {
            if(!string.isEmpty())
                string += ",";
            string += s;
        }
        return string;
    }

    /**
     * Starts with an empty inner panel list and field defaults; used by createCopy before copy
     * fills it.
     */
    PanelTaxonGroupProperties(PanelType panelType) {
        super(panelType);
        innerPanels = new LinkedList<>();
    }

    private static PanelTaxonGroupProperties createCopy(PanelTaxonGroupProperties rhs) {
        PanelTaxonGroupProperties p = new PanelTaxonGroupProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }

    @Override
    public PanelProperties copy() {
        return createCopy(this);
    }

    @Override
    public void copy(PanelProperties pp) {

        if(!(pp instanceof PanelTaxonGroupProperties))
            throw new IllegalArgumentException("PanelTaxonGroupProperties cannot copy "+pp);

        PanelTaxonGroupProperties rhs = (PanelTaxonGroupProperties) pp;

        this.innerPanels = new LinkedList<>();
        EnumMap<PanelTaxonType,PanelTaxonPropertiesBase> newDefaults =
        new EnumMap<>(PanelTaxonType.class);

        for(PanelTaxonOcc occ : rhs.innerPanels) {
            PanelTaxonOcc newOcc = new PanelTaxonOcc(occ);
            assert(newOcc != occ);
            // The first copied default occurrence of each type supplies the properties object that
            // later default copies of that type are pointed at. Default panels of one type thus
            // share one object within this instance.
            if(newOcc.isDefault()) {
                if(newDefaults.get(newOcc.type) == null)
                    newDefaults.put(newOcc.type, newOcc.getProperties());
                else newOcc.setPropertiesObj(newDefaults.get(newOcc.type));
            }
            this.innerPanels.add(newOcc);
        }

        for(int i=0; i<this.getnProps(); i++) {
            switch(i) {
                case PROP_FILTER:
                    // The group set and category array are taken over by reference. Because this
                    // bypasses setProperty, its group set restriction check does not run while
                    // copying.
                    this.filter_set = rhs.filter_set;
                    this.filter_cat = rhs.filter_cat;
                    break;
                case PROP_SAMPTYPES:
                    this.sampleTypes = rhs.sampleTypes != null ?
                    new HashSet<>(rhs.sampleTypes) : null;
                    break;
                default:
                    // The remaining properties go through setProperty so its normalising applies,
                    // for example the sorted analyst copy. Values already equal to this object's
                    // current ones are skipped by its no-change check.
                    setProperty(i, rhs.getProperty(i));
                    break;
            }
        }
    }

    @Override
    public Collection getAnalystList() {
        return analysts;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, with multiplier 83 and 0 for null
        // references.
        int hash = 7;
        hash = 83 * hash + (this.innerPanels != null ? this.innerPanels.hashCode() : 0);
        hash = 83 * hash + (this.filter_set != null ? this.filter_set.hashCode() : 0);
        hash = 83 * hash + (this.filter_cat != null ? this.filter_cat.hashCode() : 0);
        hash = 83 * hash + (this.sampleTypes != null ? this.sampleTypes.hashCode() : 0);
        hash = 83 * hash + (this.analysts != null ? this.analysts.hashCode() : 0);
        hash = 83 * hash + (this.suiteNos != null ? this.suiteNos.hashCode() : 0);
        hash = 83 * hash + (this.moveSamplePositions ? 1 : 0);
        hash = 83 * hash + (this.plotPreparedSamples ? 1 : 0);
        hash = 83 * hash + (this.alphabeticKey ? 1 : 0);
        hash = 83 * hash + this.synschID;
        hash = 83 * hash + (this.applySynToGroups ? 1 : 0);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if(!(comp instanceof PanelTaxonGroupProperties))
            return false;
        if(equals(comp))
            return true;
        PanelTaxonGroupProperties rhs = (PanelTaxonGroupProperties) comp;
        for(int i=0; i<getnProps(); i++) {
            if(!Objects.equals(getProperty(i), rhs.getProperty(i)))
                return false;
        }
        List<PanelTaxonType> thisTypes = new ArrayList<>();
        for(PanelTaxonOcc occ : innerPanels)
            thisTypes.add(occ.type);
        List<PanelTaxonType> compTypes = new ArrayList<>();
        for(PanelTaxonOcc occ : rhs.innerPanels)
            compTypes.add(occ.type);
        if(!thisTypes.equals(compTypes))
            return false;
        for(int i=0; i<innerPanels.size(); i++) {
            PanelTaxonOcc thisOcc = innerPanels.get(i);
            PanelTaxonOcc compOcc = rhs.innerPanels.get(i);
            if(!thisOcc.getProperties().isSimilarTo(compOcc.getProperties()))
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final PanelTaxonGroupProperties other = (PanelTaxonGroupProperties) obj;
        // Each reference field matches when both are the same reference (including both null) or
        // the field's own equals says so. Inner panels are compared element by element through
        // LinkedList.equals.
        if (this.innerPanels != other.innerPanels && (this.innerPanels == null ||
        !this.innerPanels.equals(other.innerPanels)))
            return false;
        if (this.filter_set != other.filter_set && (this.filter_set == null ||
        !this.filter_set.equals(other.filter_set)))
            return false;
        if (this.filter_cat != other.filter_cat && (this.filter_cat == null ||
        !this.filter_cat.equals(other.filter_cat)))
            return false;
        if (this.sampleTypes != other.sampleTypes && (this.sampleTypes == null ||
        !this.sampleTypes.equals(other.sampleTypes)))
            return false;
        if (this.analysts != other.analysts && (this.analysts == null ||
        !this.analysts.equals(other.analysts)))
            return false;
        if (this.suiteNos != other.suiteNos && (this.suiteNos == null ||
        !this.suiteNos.equals(other.suiteNos)))
            return false;
        if (this.moveSamplePositions != other.moveSamplePositions)
            return false;
        if (this.plotPreparedSamples != other.plotPreparedSamples)
            return false;
        if (this.alphabeticKey != other.alphabeticKey)
            return false;
        if (this.applySynToGroups != other.applySynToGroups)
            return false;
        return this.synschID == other.synschID;
    }

    @Override
    public String getPropertiesString() {

        // Writes the seven fields in the order the string constructor reads them, each followed by
        // "|". Example: no sample types, distribute on, alphabetic off, no suites, categories AB
        // and CD, prepared off, apply synonymy on gives "|1|0||AB,CD,|0|1|". The group set,
        // synonym scheme and analysts are not in this string; the constructor takes them as
        // separate arguments.
        String[] data = new String[7];

        if(sampleTypes != null) {
            ArrayList<String> sampleTypeStrings = new ArrayList<>();
            for(Iterator it = sampleTypes.iterator(); it.hasNext();)
                sampleTypeStrings.add(((SampleType) it.next()).name());
            data[0] = separateWithComma(sampleTypeStrings);
        } else data[0] = "";

        data[1] = ""+(moveSamplePositions?1:0);
        data[2] = ""+(alphabeticKey?1:0);

        if(suiteNos != null && !suiteNos.isEmpty()) {
            ArrayList<String> suiteStrings = new ArrayList<>();
            // Suite numbers come out in HashSet iteration order.
            for(Iterator it = suiteNos.iterator(); it.hasNext();)
                suiteStrings.add(""+(Integer) it.next());
            data[3] = separateWithComma(suiteStrings);
        } else data[3] = "";

        String data4 = "";
        if(filter_cat != null) {
            for(Category cat : filter_cat)
                data4 += cat.getMnem()+",";
        }
        data[4] = data4;

        data[5] = ""+(plotPreparedSamples?1:0);
        data[6] = ""+(applySynToGroups?1:0);

        String props = "";
        for(String string : data)
            props += string+"|";

        return props;
    }

    /**
     * True when some other non-overplotted panel has the same type; occ itself is skipped by
     * identity. Throws if occ is not in the list. The loop stops as soon as both facts are known.
     */
    public boolean hasOtherPanelsLike(PanelTaxonOcc occ) {

        boolean foundOcc = false;
        boolean others = false;

        for(PanelTaxonOcc panel : innerPanels) {

            if(panel == occ)
                foundOcc = true;
            else if(panel.type == occ.type && !panel.isOverplot())
                others = true;

            if(foundOcc && others)
                break;
        }

        if(!foundOcc)
            throw new IllegalArgumentException("PanelTaxonOcc not in parent panel");

        return others;
    }

    /**
     * A panel can be overplotted only if a TAXON panel with SINGLE track style comes before it in
     * the list. Reaching occ first means nothing earlier qualifies.
     */
    public static boolean canOverplot(List<PanelTaxonOcc> innerPanels, PanelTaxonOcc occ) {

        if(!innerPanels.contains(occ))
            throw new IllegalArgumentException("PanelOcc does not belong to list");

        for(PanelTaxonOcc panel : innerPanels) {
            if(panel == occ)
                return false;
            else if(panel.type == PanelTaxonType.TAXON &&
            ((PanelTaxonProperties) panel.getProperties()).track_style == PanelTaxonProperties.Track.SINGLE)
                return true;
        }

        assert(false); //Shouldn't happen because occ should be in list
        return false;
    }

    /**
     * A base is a non-overplotted panel whose next neighbour is overplotted, so the last panel is
     * never a base.
     */
    public static boolean isOverplotBase(List<PanelTaxonOcc> innerPanels, PanelTaxonOcc occ) {
        int index = innerPanels.indexOf(occ);
        return !occ.isOverplot() && index < innerPanels.size()-1 &&
        innerPanels.get(index+1).isOverplot();
    }

    /**
     * Returns the nearest earlier non-overplotted panel, which for an overplotted panel is the one
     * it is drawn over. Throws when there is none, for example for the first panel.
     */
    public static PanelTaxonOcc getOverplotBase(List<PanelTaxonOcc> innerPanels, PanelTaxonOcc occ) {
        int index = innerPanels.indexOf(occ);
        for(int i=index-1; i>=0; i--) {
            if(!innerPanels.get(i).isOverplot())
                return innerPanels.get(i);
        }
        throw new IllegalArgumentException("No overplot base");
    }

    /**
     * Collects the unbroken run of overplotted panels right after the base and stops at the next
     * non-overplotted panel. Throws if occ is not a base.
     */
    public static List<PanelTaxonOcc> getOverplotted(List<PanelTaxonOcc> innerPanels,
    PanelTaxonOcc occ) {
        if(!isOverplotBase(innerPanels, occ))
            throw new IllegalArgumentException("PanelTaxonOcc is not overplot base");
        ArrayList<PanelTaxonOcc> list = new ArrayList<>();
        for(int i=innerPanels.indexOf(occ)+1; i<innerPanels.size(); i++) {
            if(innerPanels.get(i).isOverplot())
                list.add(innerPanels.get(i));
            else break;
        }
        return list;
    }

    /**
     * Returns a message when setting row nProp of a TAXON panel to prop would clash with the
     * panel's current settings or the group filter. Returns null when it is allowed, and always
     * for other panel types. Nothing is changed here.
     */
    public String verifyInnerPanelProperty(PanelTaxonOcc occ, int nProp, Object prop) {

        if(occ.type != PanelTaxonType.TAXON)
            return null;

        PanelTaxonProperties ptp = (PanelTaxonProperties) occ.getProperties();

        switch(nProp) {

            case 7:
                if((Boolean) prop && ptp.abn_style.setSemiQuant())
                    return "Can't use split factors for semi-quantitative abundance";
                break;

            case 10:
                // A GROUP grouping needs a group set on either this group panel or the inner
                // panel.
                if(prop == PanelTaxonProperties.Group.GROUP &&
                filter_set == null && occ.getFilterSet() == null)
                    return "The inner or outer panel must be restricted to a group set.";
                break;

            case 11:

                if(prop != PanelTaxonProperties.SubGroup.NONE) {

                    if(ptp.abn_style.setSemiQuant())
                        return "Abundance must be quantitative or mixed";

                    if(ptp.calc_style == PanelTaxonProperties.Calc.RICHNESS ||
                    ptp.calc_style == PanelTaxonProperties.Calc.SHANNON)
                        return "Can't use sub-grouping for calculation style '"+ptp.calc_style+"'";
                }
                break;

            case 12:
                if(prop == PanelTaxonProperties.Track.MULTI) {
                    if(isOverplotBase(innerPanels, occ))
                        return "Can't use stacked curves under superimposed panels";
                    else if(ptp.abn_style.setSemiQuant())
                        return "Can't stack "+ptp.abn_style+" data";
                }
                break;

            case 13:

                if(((PanelTaxonProperties.Calc) prop).isDiversity ||
                prop == PanelTaxonProperties.Calc.RICHNESS) {

                    // The message says "similarity" only for COSINETHETA and "diversity" for every
                    // other value.
                    String s = prop == PanelTaxonProperties.Calc.COSINETHETA ?
                    "similarity" : "diversity";

                    if(ptp.track_style == PanelTaxonProperties.Track.MULTI)
                        return "Can't calculate "+s+" for stacked curves";

                    else if(ptp.group == PanelTaxonProperties.Group.SPEC)
                        return "Can't calculate "+s+" for species";
                }

                if(prop != PanelTaxonProperties.Calc.ABS &&
                ptp.abn_style == PanelTaxonProperties.Abundance.PA)
                    return "You must use '"+PanelTaxonProperties.Calc.ABS+"' for "+
                    PanelTaxonProperties.Abundance.PA+" plots";

                // RELATIVE_OUTER is refused when no group is excluded and the inner filter is
                // absent or is the very same object as the group's set or category array, since
                // the two data sets would match.
                if(prop == PanelTaxonProperties.Calc.RELATIVE_OUTER && ptp.exclGroup == null &&
                (occ.getFilter() == null || filter_set == occ.getFilter() || filter_cat == occ.getFilter()))
                    return "Outer panel data is the same as inner panel data!";

                break;

            case 14:

                if(prop == PanelTaxonProperties.Plot.NUMBERS && ptp.abn_style.setSemiQuant())
                    ;

                if(prop != PanelTaxonProperties.Plot.HIST &&
                ptp.abn_style == PanelTaxonProperties.Abundance.PA)
                    return "You must use '"+PanelTaxonProperties.Plot.HIST+"' for "+
                    PanelTaxonProperties.Abundance.PA+" plots";
                break;

            case 21:

                // CENTRE is refused for stacked tracks and for the curve style, while any other
                // justification is refused for PA abundance; PA panels can therefore only be
                // centre-justified.
                if(prop == PanelTaxonProperties.Justify.CENTRE) {

                    if(ptp.track_style == PanelTaxonProperties.Track.MULTI)
                        return "You can't centre-justify stacked curves";

                    else if(ptp.plot_style == PanelTaxonProperties.Plot.CURVE)
                        return "You can't centre-justify the curve style";
                }

                else if(ptp.abn_style == PanelTaxonProperties.Abundance.PA)
                    return PanelTaxonProperties.Abundance.PA+
                    " plots must be centre-justified";

                break;

            case 25:

                // Sorting by event age needs species grouping and a non-relative calculation
                // style.
                if(prop == PanelTaxonProperties.Sort.SORTAGE) {
                    if(ptp.group != PanelTaxonProperties.Group.SPEC)
                        return "Group by species to sort on event age";
                    else if(ptp.calc_style.isRelative)
                        return "You can't use a relative calculation style - some tracks may be repeated";
                }
                break;

            case 28:

                if((Boolean) prop && (ptp.plot_style == PanelTaxonProperties.Plot.CURVE ||
                ptp.plot_style == PanelTaxonProperties.Plot.SAWTOOTH ||
                ptp.plot_style == PanelTaxonProperties.Plot.STICKNDOT))
                    return "You can't use suite colours for "+ptp.plot_style+" plots";
                break;

            case 29:

                if(!(Boolean) prop && ptp.plot_style == PanelTaxonProperties.Plot.NUMBERS)
                    return "You must show labels when plotting "+
                    PanelTaxonProperties.Plot.NUMBERS.toString();

                break;
        }
        return null;
    }

    /**
     * Lists, as user messages, the other settings that will be reset if row nProp becomes prop; it
     * changes nothing itself. Returns null when nothing else changes or the panel is not TAXON.
     */
    public String[] getDependentInnerPanelPropertyUpdates(
    PanelTaxonOcc occ, int nProp, Object prop) {

        if(occ.type != PanelTaxonType.TAXON)
            return null;

        PanelTaxonProperties ptp = (PanelTaxonProperties) occ.getProperties();
        ArrayList<String> strings = new ArrayList<>();

        switch(nProp) {

            case 6:
                // A semi-quantitative abundance style brings a group of resets, one message for
                // each setting not already at its target value. Any other style only asks for LEFT
                // justification.
                if(((PanelTaxonProperties.Abundance) prop).setSemiQuant()) {
                    if(ptp.track_style == PanelTaxonProperties.Track.MULTI)
                        strings.add("Track style reset to "+
                        PanelTaxonProperties.Track.SINGLE);
                    if(ptp.subgroup != PanelTaxonProperties.SubGroup.NONE)
                        strings.add("Sub-grouping reset to 'none'");
                    if(ptp.useSplits)
                        strings.add("Use of split factors reset");
                    if(ptp.calc_style != PanelTaxonProperties.Calc.ABS)
                        strings.add("Calculation style reset to 'absolute'");
                    if(ptp.plot_style != PanelTaxonProperties.Plot.HIST)
                        strings.add("Curve style reset to 'histograms'");
                    if(ptp.justify != PanelTaxonProperties.Justify.CENTRE)
                        strings.add("Justification set to "+PanelTaxonProperties.Justify.CENTRE);
                    // An exact float comparison, so any height other than exactly 2.5f is
                    // reported.
                    if(ptp.hist_height != 2.5f)
                        strings.add("Histogram height reset to 2.5mm");
                } else if(ptp.justify != PanelTaxonProperties.Justify.LEFT)
                    strings.add("Justification set to "+PanelTaxonProperties.Justify.LEFT);
                break;

            case 10:

                // Species grouping cancels diversity calculations; any other grouping cancels
                // sorting by event age.
                if(prop == PanelTaxonProperties.Group.SPEC) {
                    if(ptp.calc_style.isDiversity)
                        strings.add("Calculation style reset to 'absolute'");
                } else if(ptp.sortType == PanelTaxonProperties.Sort.SORTAGE)
                    strings.add("Sorting reset to "+PanelTaxonProperties.Sort.SORTDOWNHOLE);

                break;

            case 12:

                if(prop == PanelTaxonProperties.Track.MULTI) {

                    if(ptp.calc_style.isDiversity)
                        strings.add("Calculation style reset to 'absolute'");

                    if(ptp.justify == PanelTaxonProperties.Justify.CENTRE)
                        strings.add("Justification reset to "+
                        PanelTaxonProperties.Justify.LEFT);

                    if(ptp.plot_style == PanelTaxonProperties.Plot.NUMBERS)
                        strings.add("Curve style reset to "+
                        PanelTaxonProperties.Plot.SAWTOOTH);
                }
                break;

            case 13:

                if(prop == PanelTaxonProperties.Calc.RICHNESS ||
                prop == PanelTaxonProperties.Calc.SHANNON) {
                    if(ptp.subgroup != PanelTaxonProperties.SubGroup.NONE)
                        strings.add("Sub-grouping reset to 'none'");
                }

                if(prop != PanelTaxonProperties.Calc.ABS &&
                ptp.abn_style.setSemiQuant())
                    strings.add("Abundance style reset to "+PanelTaxonProperties.Abundance.Q);

                if(((PanelTaxonProperties.Calc) prop).isRelative &&
                ptp.sortType == PanelTaxonProperties.Sort.SORTAGE)
                    strings.add("Sorting reset to "+PanelTaxonProperties.Sort.SORTDOWNHOLE);

                break;

            case 14:

                // This is the switch's last case, so it needs no break.
                if(prop == PanelTaxonProperties.Plot.NUMBERS) {
                    if(!ptp.showAbundance)
                        strings.add("Showing abundance labels");
                    if(ptp.track_style == PanelTaxonProperties.Track.MULTI)
                        strings.add("Plot type reset to "+
                        PanelTaxonProperties.Track.SINGLE);
                } else if(prop == PanelTaxonProperties.Plot.CURVE &&
                ptp.justify == PanelTaxonProperties.Justify.CENTRE)
                    strings.add("Justification reset to "+PanelTaxonProperties.Justify.LEFT);
        }

        // An empty list becomes null, so callers test for null rather than for length.
        if(!strings.isEmpty())
            return strings.toArray(new String[strings.size()]);
        else return null;
    }

    /**
     * Writes one InnerPanel element per occurrence in list order, nested at indent + 3. Optional
     * child elements appear only when their value is present, while IsDefault is always written.
     */
    public void writeInnerPanelsXML(BufferedWriter out, int indent, SBdb ws) throws IOException {

        String ind1 = SB.getXMLIndent(indent);
        String ind2 = SB.getXMLIndent(indent+3);

        for(PanelTaxonOcc panel : innerPanels) {

            out.write(ind1+"<InnerPanel Type=\""+panel.type.name()+"\">\n");
            out.write(ind2+"<Properties>"+SB.getXMLstring(panel.getPropertiesString())+"</Properties>\n");

            if(panel.getCaption() != null && !panel.getCaption().isEmpty())
                out.write(ind2+"<Caption>"+SB.getXMLstring(panel.getCaption())+"</Caption>\n");

            if(panel.getFilterSpec() != null)
                out.write(ind2+"<FilterSpecies>"+panel.getFilterSpec().getSpecID()+"</FilterSpecies>\n");

            if(panel.getFilterGroup() != null)
                out.write(ind2+"<FilterTaxonGroup>"+panel.getFilterGroup().getID()+"</FilterTaxonGroup>\n");

            if(panel.getFilterSet() != null)
                out.write(ind2+"<FilterGroupSet>"+panel.getFilterSet().getID()+"</FilterGroupSet>\n");

            if(panel.getFilterCat() != null)
                out.write(ind2+"<FilterCategory>"+panel.getFilterCat().getMnem()+"</FilterCategory>\n");

            // Both composite standard elements are written only when the panel has a standard ID.
            if(panel.getStdID() != null) {
                if(panel.getFilterCmpStd() != null)
                    out.write(ind2+"<FilterCompositeStandard>"+
                    panel.getFilterCmpStd().getID()+"</FilterCompositeStandard>\n");
                if(panel.getProperties() instanceof PanelTaxonProperties &&
                ((PanelTaxonProperties) panel.getProperties()).cmpStd != null) {
                    out.write(ind2+"<HeaderCompositeStandard>"+
                    ((PanelTaxonProperties) panel.getProperties()).cmpStd.getID()+
                    "</HeaderCompositeStandard>\n");
                }
            }

            if(panel.getProperties() instanceof PanelTaxonProperties) {
                PanelTaxonProperties prop = (PanelTaxonProperties) panel.getProperties();
                if(prop.hdrScheme != null)
                    out.write(ind2+"<HeaderStratigraphicScheme>"+
                    prop.hdrScheme.getID()+"</HeaderStratigraphicScheme>\n");
                if(prop.exclGroup != null)
                    out.write(ind2+"<ExcludeTaxonGroup>"+
                    prop.exclGroup.getID()+"</ExcludeTaxonGroup>\n");
                if(prop.highlightGroup != null)
                    out.write(ind2+"<HighlightTaxonGroup>"+
                    prop.highlightGroup.getID()+"</HighlightTaxonGroup>\n");
                if(prop.subTypes != null) {
                    // The species type lookup can throw SQLException; this method only declares
                    // IOException, so the SQL error is wrapped in a RuntimeException.
                    for(Integer subTypeID : prop.getSubTypes()) {
                        try {
                            out.write(ind2+"<SpeciesTypeFilter>"+
                            ws.getSpecType(subTypeID.intValue())+"</SpeciesTypeFilter>\n");
                        } catch(SQLException sql) {
                            throw new RuntimeException("Unexpected SQL error", sql);
                        }
                    }
                }
            }

            if(panel.getForEachInt() != null)
                out.write(ind2+"<ForEachFilter>"+
                PanelTaxonOcc.Filter.getForEachString(
                panel.getForEachInt())+"</ForEachFilter>\n");

            out.write(ind2+"<IsDefault>"+
            panel.isDefault()+"</IsDefault>\n");

            // Overplotted panels get a fixed LEFT value, and non-overplotted panels get no element
            // at all.
            if(panel.isOverplot())
                out.write(ind2+"<Overplot>LEFT</Overplot>\n");

            out.write(ind1+"</InnerPanel>\n");
        }
    }
}
