package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;

import model2_1.AnalystHeader;
import model2_1.Category;
import model2_1.CompositeStandardEvent;
import model2_1.Genus;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;

import util.SBException;

/**
 * This class serves as a container for the taxa columns (inner panels).
 * It also shows the sample positions (and optionally analysed samples), since
 * sample positions are relevant to a particular well.
 */
public class PanelTaxonGroup extends SBPanel implements Observer {
    
    /**
     * Used for warnings during termination and for the index error caught in setData.
     */
    private static final Logger LOGGER = Logger.getLogger(PanelTaxonGroup.class.getName());
    
    /**
     * Inner panels in display order. Position in this list decides each panel's x offset and, for
     * an overplot panel, which earlier panel is its base. Use addPanel, addAll or clearInnerPanels
     * so listener registration stays in step with membership.
     */
    private final LinkedList<PanelTaxonBase> panels = new LinkedList<>();
    
    /**
     * Current properties of this panel's template, replaced by setProperties. Filters, sample
     * types, analyst and suite lists and display flags such as moveSamplePositions and
     * alphabeticKey are all read from here.
     */
    PanelTaxonGroupProperties p;
    /**
     * The block whose well or wells (or template samples) supply the data, and whose depth scale
     * converts depths to y positions.
     */
    private final WellBlock block;
    
    /**
     * Count of analyses (or, for a template block, samples) that pass the filters. It sizes
     * samplePosition and plotSmpdtl and is the row count written by saveText.
     */
    private int nSamples;
    /**
     * Scaled y position of each plotted entry, possibly spread apart by
     * PanelSamples.moveSamplePositions when there are two or more entries.
     */
    float[] samplePosition;
    /**
     * Snapshot of samplePosition taken before any spreading. getSamplePosition returns it when
     * moveSamplePositions is off, and completeSampleStrings compares it with samplePosition to
     * detect dog-legs.
     */
    float[] origSamplePosition;
    /**
     * Barren flag of each plotted entry, indexed like plotSmpdtl.
     */
    Boolean[] barren;
    /**
     * Analysis drawn at each index. A sample with two used analyses takes two consecutive indices
     * holding different Smpdtl objects of the same sample.
     */
    Smpdtl[] plotSmpdtl;
    /**
     * Entries of number to track, sorted by track name, for the alphabetic key. It is null when
     * the key is switched off or no eligible track exists, and alphabeticKey() and draw test that.
     */
    private List<Map.Entry<Integer,PanelTaxon.TaxonTrack>> alphabeticKeyList;
    
    /**
     * Half-height of the band around a sample position that getSample accepts. It is divided by
     * zoom so the band keeps the same size on screen; at zoom 2 the band is ±1.
     */
    private static final float BRACKET=2;
    
    /**
     * Period and initial delay of the background update check, in milliseconds (ten seconds).
     */
    private static final int REFRESH_INTERVAL = 10000;
    
    /**
     * Gate for startRefresh; while true, each panel with a well schedules its own periodic check.
     */
    private boolean refreshData=true;
    /**
     * Time the last complete setData finished. The refresh task does nothing while this is null,
     * and otherwise reacts only to analyses updated after it.
     */
    private Date lastSetData;
    
    /**
     * Handle of this panel's scheduled check, cancelled by stopRefresh; null when no task was
     * scheduled.
     */
    private ScheduledFuture future;
    
    /**
     * A single thread shared by every instance runs all the refresh checks, so a slow check in one
     * panel delays the others. The remove-on-cancel policy set below drops cancelled tasks from
     * the queue at once.
     */
    private static final ScheduledExecutorService REFRESH_SCHEDULER =
            Executors.newScheduledThreadPool(1);
    
    static {
        ((ScheduledThreadPoolExecutor)REFRESH_SCHEDULER).setRemoveOnCancelPolicy(true);
    }
    
    /**
     * Creates one or more inner panels per inner occurrence, in occurrence order, then runs init.
     * When no PanelOcc is given, a new one is made from the template's ID.
     */
    PanelTaxonGroup (WellBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
        super(template, occ==null ? new PanelOcc(template.getID()) : occ);
        this.block = block;
        p = (PanelTaxonGroupProperties) template.getProperties();
        for (PanelTaxonOcc pOcc : p.getInnerPanels()) {
            // For-each expansion reads analyses from the well, so a template-only block, or an
            // occurrence without a for-each filter, gets exactly one panel.
            if (block.getWell()==null || pOcc.getForEachInt()==null) {
                // Create a single panel:
                PanelTaxonBase panel;
                switch (pOcc.type) {
                    case SAMPLES :
                        panel = new PanelTaxonSamples(this,pOcc);
                        break;
                    case TAXON :
                        panel = new PanelTaxon(this,pOcc);
                        break;
                    case DENDRO :
                        panel = new PanelDendrogram(this,pOcc);
                        break;
                    default:
                        // An unhandled occurrence type leaves panel null, so nothing is added for
                        // it.
                        assert (ASSERTIONS_OFF);
                        panel = null;
                }
                if (panel!=null) addPanel(panel);
            } 
            else {
                // This is a borehole plot, so create 1 panel for each category or group
                List<PanelTaxonBase> catPanels = getForEachPanels(pOcc, p);
                // getForEachPanels may return no panels at all, for example when no used analysis
                // contains an allowed category.
                for (PanelTaxonBase inner : catPanels) addPanel(inner);
            }
        }
        // Must follow panel creation: init registers this panel as an observer and starts the
        // refresh task.
        init();
    }
    
    private void init () throws SQLException, SBException {
        // A template block has no well, so there is nothing to observe or refresh.
        if (block.getWell()==null) return;
        // This panel may need to be kept up to date:
        block.getWell().addWeakObserver(this);
        // The interpretation picked by getInterpID must be loaded before it is observed. Its
        // notifications are later passed on to the taxon inner panels by update.
        block.getWell().loadInterps();
        WellInterp interp = block.getWell().getInterp(getInterpID(block));
        block.getWell().loadInterp(interp);
        interp.addWeakObserver(this);
        // Scheduled last, after the observers are registered. The task still waits for
        // lastSetData, which only a completed setData sets.
        startRefresh();
    }
    
    /**
     * Releases this panel: stops the refresh task first so it no longer notifies listeners,
     * removes the well and interpretation observers, then terminates every inner panel. A missing
     * interpretation is only logged, so the rest of the teardown still runs.
     */
    @Override
    public void terminate() {
        super.terminate();
        stopRefresh();
        // Cleared so a late getSamplePosition with moveSamplePositions off cannot read stale
        // positions; setDataSamples recreates it on the next setData.
        origSamplePosition = null;
        if (block.getWell()!=null) {
            block.getWell().deleteWeakObserver(this);
            try {
                WellInterp interp = block.getWell().getInterp(getInterpID(block));
                interp.deleteWeakObserver(this);
            } catch (SBException ex) {
                // This is probably caused by this well no longer having any interpretations...
                LOGGER.log(Level.WARNING, "Exception during termination: {0}", ex.getMessage());
            }
        }
        // Listener links are dropped before the inner panels are terminated one by one.
        deleteListeners();
        for (PanelTaxonBase panel : panels) panel.terminate();
    }
    
    /**
     * Accepts only PanelTaxonGroupProperties and throws on anything else. It swaps in the new
     * properties and rebuilds the inner panels from them, even when the same object is passed
     * again (as after an undo or redo), so the panel list always follows the current occurrences.
     */
    @Override
    public void setProperties(PanelProperties pp) {
        if (!(pp instanceof PanelTaxonGroupProperties))
            throw new IllegalArgumentException("Attempt to set PanelTaxonGroupProperties to "+pp);
        if (pp == p) {
            // this will be called after a redo or undo...
        }
        PanelTaxonGroupProperties ptgProp = (PanelTaxonGroupProperties)pp;
        p = ptgProp;
        refreshInnerPanels(ptgProp);
        setPropertyChanged(); // flag that properties have been changed
    }
    
    /**
     * Builds a fresh inner-panel list the same way the constructor does, carries selection flags
     * over from the old panels, and then replaces the old list. A failed for-each expansion is
     * printed and leaves that occurrence without panels instead of aborting the refresh.
     */
    void refreshInnerPanels (PanelTaxonGroupProperties ptgProp) {
        System.out.println("Refreshing inner panels...");
        // get the inner panels set up with the new template
        LinkedList<PanelTaxonBase> innerPanels = new LinkedList<>();
        for (PanelTaxonOcc pOcc : ptgProp.getInnerPanels()) {
            if (block.getWell()==null || pOcc.getForEachInt()==null) {
                // Create a single panel:
                switch (pOcc.type) {
                    case SAMPLES :
                        innerPanels.add(new PanelTaxonSamples(this,pOcc));
                        break;
                    case TAXON :
                        innerPanels.add(new PanelTaxon(this,pOcc));
                        break;
                    case DENDRO :
                        innerPanels.add(new PanelDendrogram(this,pOcc));
                        break;
                }
            } else {
                try {
                    // This is a borehole plot, so create 1 panel for each category or group
                    innerPanels.addAll(getForEachPanels(pOcc, ptgProp));
                } catch (SQLException | SBException sql) {
                    sql.printStackTrace();
                }
            }
        }
        
        // get any flags from existing inner panels. This helps to preserve selection
        // of these panels, so that e.g. deleting molluscan panel preserves selection of
        // other panels:
        for (PanelTaxonBase panel : panels) { // existing inner panels
            // Only old panels carrying a selection flag matter. Each one passes both flags to the
            // first new panel whose occurrence was copied from the old one's, or the other way
            // round.
            if (!panel.isPropertiesSelected() && !panel.isPanelOccSelected()) continue;
            for (PanelTaxonBase newPanel : innerPanels) { 
                if ((!newPanel.getPanelTaxonOcc().wasCopiedFrom(panel.getPanelTaxonOcc()) &&
                    !panel.getPanelTaxonOcc().wasCopiedFrom(newPanel.getPanelTaxonOcc()))) continue;
                newPanel.setPanelOccSelected(panel.isPanelOccSelected());
                newPanel.setPropertiesSelected(panel.isPropertiesSelected());
                break;
            }
        }
        
        // The old panels stop being listened to before the new ones are registered, so this panel
        // listens to exactly the current list.
        clearInnerPanels();
        addAll(innerPanels);
    }
    
    private void clearInnerPanels() {
        // The loop variable p shadows the properties field inside this method only.
        for (PanelTaxonBase p : panels) p.deleteListener(this);
        panels.clear();
    }
    
    private void addAll(List<PanelTaxonBase> innerPanels) {
        // Registration happens before the panels join the list, matching the order used by
        // addPanel.
        for (PanelTaxonBase p : innerPanels) p.registerListener(this);
        panels.addAll(innerPanels);
    }
    
    /**
     * Reorders the existing panels, without rebuilding them, to follow the occurrence order in the
     * properties; occurrences are matched by identity. It gives up when the counts differ, for
     * example when for-each expansion made several panels from one occurrence. An occurrence with
     * no matching panel is skipped.
     */
    void refreshInnerPanelOrder() { // ensure order of inner panels matches that of the PanelOccs.
        if (panels.size()!=p.getInnerPanels().size()) {
            assert(ASSERTIONS_OFF); return;
        }
        List<PanelTaxonBase> copy = new LinkedList<>(panels);
        panels.clear();
        Iterator<PanelTaxonOcc> it = p.getInnerPanels().iterator();
        while (it.hasNext()) {
            PanelTaxonOcc occInTemplate = it.next();
            Iterator<PanelTaxonBase> copyIt = copy.iterator();
            while (copyIt.hasNext()) {
                PanelTaxonBase innerPanel = copyIt.next();
                if (innerPanel.getPanelTaxonOcc()==occInTemplate) {
                    panels.add(innerPanel);
                    copyIt.remove();
                    break;
                }
            }
        }
        assert (ASSERTIONS_OFF || copy.isEmpty());
        assert (ASSERTIONS_OFF || panels.size()== p.getInnerPanels().size());
    }
    
    /**
     * Sends a for-each occurrence to the category or the group builder. Sample occurrences and
     * occurrences without a for-each filter are refused; any other filter kind returns null.
     */
    private List<PanelTaxonBase> getForEachPanels (PanelTaxonOcc ptOcc, PanelTaxonGroupProperties ptgProp) throws SQLException, SBException {
        if (ptOcc.type==PanelTaxonType.SAMPLES || ptOcc.getForEachInt()==null)
            throw new IllegalArgumentException("Wrong panel taxon occ for creating cat panels");
        if (ptOcc.getForEachInt()==PanelTaxonOcc.Filter.FOR_EACH_CAT)
            return getCatPanels(ptOcc);
        else if (ptOcc.getForEachInt()==PanelTaxonOcc.Filter.FOR_EACH_GROUP)
            return getGroupPanels(ptOcc,ptgProp);
        return null;
    }
    
    /**
     * Makes one taxon or dendrogram panel per group of the filter set, in the set's order, each
     * with a filter for that group. Without a filter set there are no groups to expand, so it
     * throws.
     */
    private List<PanelTaxonBase> getGroupPanels(PanelTaxonOcc ptOcc, PanelTaxonGroupProperties ptgProp) throws SQLException {
        if (ptOcc.type==PanelTaxonType.SAMPLES ||
            ptOcc.getForEachInt()!=PanelTaxonOcc.Filter.FOR_EACH_GROUP)
            throw new IllegalArgumentException("Wrong panel taxon occ for creating group panels");
        if (ptgProp.filter_set == null) // this function is being called so this one is an integral plot
            throw new IllegalStateException("Can't add group panels when no filter set selected");
        List<PanelTaxonBase> newPanels = new LinkedList<>();
        for (TxGroup grp : ptgProp.filter_set.getGroups()) {
            PanelTaxonBase panel;
            switch (ptOcc.type) {
                case TAXON:
                    panel = new PanelTaxon(this, ptOcc, new PanelTaxonOcc.Filter(grp,true));
                    break;
                case DENDRO:
                    panel = new PanelDendrogram(this, ptOcc, new PanelTaxonOcc.Filter(grp,true));
                    break;
                default:
                    assert(ASSERTIONS_OFF);
                    panel = null;
            }
            if (panel!=null) newPanels.add(panel);
        }
        return newPanels;
    }
    
    /**
     * Collects the distinct categories of taxa that occur in the used analyses of the block's
     * well, keeps those the properties allow, orders them with sortFilterCategories, and makes one
     * taxon or dendrogram panel per category.
     */
    private List<PanelTaxonBase> getCatPanels(PanelTaxonOcc ptOcc) throws SQLException, SBException {
        if (ptOcc.type==PanelTaxonType.SAMPLES ||
            ptOcc.getForEachInt()!=PanelTaxonOcc.Filter.FOR_EACH_CAT)
            throw new IllegalArgumentException("Wrong panel taxon occ for creating cat panels");
        // Analyses must be loaded before the samples' analyses are read below.
        block.getWell().loadAnalyses();
        List<PanelTaxonBase> newPanels = new LinkedList<>();
        List<Category> cats = new LinkedList<>();
        for (Sample sample : block.getWell().getSamples()) {
            for (Smpdtl smpdtl : sample.getAnalysesCopy()) {
                // The same depth, discipline, preparation, type and analyst rules as plotting
                // apply, so only categories that can actually appear get a column.
                if (!useAnalysis(smpdtl, true)) continue;
                for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                    Category c = getDb().getCategory(occ.getTaxon().getCatMnem());
                    // cats.contains keeps each category once even when many occurrences share it;
                    // disallowed categories are skipped.
                    if (!p.useCat(c.getMnem()) || cats.contains(c)) continue;
                    cats.add(c);
                }
            }
        }
        // A configured category filter decides the column order; otherwise the categories' natural
        // order does.
        cats = sortFilterCategories      (cats);
         for (Category cat : cats) {
            PanelTaxonBase panel;
            switch (ptOcc.type) {
                case TAXON:
                    panel = new PanelTaxon(this, ptOcc, new PanelTaxonOcc.Filter(cat,true));
                    break;
                case DENDRO:
                    panel = new PanelDendrogram(this, ptOcc, new PanelTaxonOcc.Filter(cat,true));
                    break;
                default:
                    assert(ASSERTIONS_OFF);
                    panel = null;
            }
            if (panel!=null) newPanels.add(panel);
        }
        
        return newPanels;
    }
    
    public PanelTaxonGroup duplicate() {
        throw new UnsupportedOperationException("Not supported");
    }
    
    @Override
    public WellBlock getBlock() { return block; }
    
    /**
     * Maps the properties' panel type to a discipline. The result selects which analyses and
     * analyst headers belong to this panel, and its character code is compared with Smpdtl and
     * AnalystHeader discipline IDs.
     */
    Discipline getDiscID() {
        switch (p.getPanelType()) {
            case MICRO:
                return Discipline.MICRO;
            case NANNO :
                return Discipline.NANNO;
            case PALY:
                return Discipline.PALY;
            case MACRO :
                return Discipline.MACRO;
            default:
                // An unexpected panel type falls back to MICRO.
                assert(ASSERTIONS_OFF);
                return Discipline.MICRO;
        }
    }
    
    /**
     * Ignores null and panels already in the list, so each panel is registered as a listener at
     * most once.
     */
    private void addPanel (PanelTaxonBase panel) {
        if (panel!=null && !panels.contains(panel)) {
            panel.registerListener(this);
            panels.add(panel);
        }
    }
    
    @Override
    public int size() {
        return panels.size();
    }
    
    /**
     * Only meaningful after setData, which recounts it.
     */
    int getnSamples() {
        return nSamples;
    }
    
    /**
     * True only when the key is requested and setDataAlphabeticKey found at least one track to
     * list.
     */
    boolean alphabeticKey () {
        return p.alphabeticKey && alphabeticKeyList!=null;
    }
    
    /**
     * Returns a copy, so callers can iterate it while the panel list is rebuilt.
     */
    List<PanelTaxonBase> getPanels () {
        return new LinkedList<>(panels);
    }
    
    /**
     * Draws only the multi-track relative taxon panels, using the same left-to-right positions as
     * drawPanelContents, so they sit under the normal drawing pass. The key index is passed as
     * null, and any exception is drawn by handleException instead of being thrown.
     */
    @Override
    public void drawBackground(SBGraphics g, float x, float y, 
            ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        float xpos = x;
        try {
            int[] firstAndLastSamples = calcFirstAndLastSamples(bp,cp);
            int firstSample = firstAndLastSamples[0];
            int lastSample = firstAndLastSamples[1];
            
            /* Draw the panels: */
            Integer iKey = null;
            float panelPos = xpos;
            float lastWidth = 0;
            List<String> overplotStackSubHeaders = new LinkedList<>();
            for (PanelTaxonBase panel : panels) {
                // A non-overplot panel moves past the previous base's width and starts a new
                // overplot stack; an overplot panel keeps its base's position. With widths A=30, B
                // overplot, C=20, A and B draw at x and C at x+30.
                if (!panel.getPanelTaxonOcc().isOverplot()) {
                    panelPos += lastWidth;
                    overplotStackSubHeaders.clear();
                }
                
                if (isBackgroundInnerPanel(panel))
                    panel.draw(g, panelPos, y, cp, bp, mode,firstSample,lastSample,iKey, null, overplotStackSubHeaders, 0);
                
                if (!panel.getPanelTaxonOcc().isOverplot()) lastWidth = panel.getWidth(bp);
            } // end of loop over panels
        }
        catch (Exception e) {
            handleException(g,x,y,cp,bp,e);
        }
    }
    
    /**
     * True for a PanelTaxon whose track style is MULTI and whose calculation is RELATIVE or
     * RELATIVE_OUTER. Those panels are drawn in the background pass and skipped by
     * drawPanelContents.
     */
    private static boolean isBackgroundInnerPanel(PanelTaxonBase panel) {
        if (!(panel instanceof PanelTaxon)) return false;
        PanelTaxon panelTaxon = (PanelTaxon)panel;
        if (panelTaxon.getProperties().track_style != PanelTaxonProperties.Track.MULTI) return false;
        if (!(panelTaxon.getProperties().calc_style == PanelTaxonProperties.Calc.RELATIVE ||
              panelTaxon.getProperties().calc_style == PanelTaxonProperties.Calc.RELATIVE_OUTER)) return false;
        return true;
    }
    
    /**
     * Draws the alphabetic key (unless in no-header mode), then the inner panel contents, then
     * outlines and inner captions, and returns x plus the summed width. On a well's first block
     * the outlines start below the caption and key; otherwise they start at the scaled depth of
     * the section's min (or max when the section is not normal) plus the header height.
     */
    @Override
    public float draw(SBGraphics g, float x, float y,
            ChartProperties cp, BlockProperties bp, Chart.Mode mode, 
            EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
        float xpos=x;
        try {
            int[] firstAndLastSamples = calcFirstAndLastSamples(bp,cp);
            int firstSample = firstAndLastSamples[0];
            int lastSample = firstAndLastSamples[1];
            
            // Thin default stroke for contents; the outline pass sets its own stroke per panel.
            g.setStroke(0.1f);
            
            float keyHeight=0;
            if (alphabeticKeyList!=null && mode!=Chart.Mode.NO_HEADER)
                keyHeight = drawAlphabeticKey(cp, y, xpos, bp, g);
            
            drawPanelContents(xpos, keyHeight, g, y, cp, bp, mode, firstSample, lastSample, cLines);
            
            final float top; // Position to start drawing outlines
            
            boolean firstOrOnlyBlock = isFirstOrOnlyBlock(bp);
            
            if (firstOrOnlyBlock)
                top = y+cp.panelCaptionHeight+keyHeight;
            else
                top=y+(bp.getNormal() ? block.scaleDepth(bp.getMin()) : block.scaleDepth(bp.getMax()))+
                        getPanelHeaderHeight(cp, mode);
            xpos = drawPanelOutlines(g, cp, bp, top, keyHeight, xpos, mode, y, firstOrOnlyBlock, x);
            
        }
        catch (Exception e) {
            handleException(g,x,y,cp,bp,e);
        }
        
        //Checking panel widths...
        if (panels.size()>1 && Math.abs((x+getWidth(bp)-xpos))>0.1) {
            System.out.println("WARNING: PanelTaxonGroup width mismatch ("+Math.abs((x+getWidth(bp)-xpos))+")");
        }
        
        return x+getWidth(bp);
    }

    /**
     * Outlines each non-overplot inner panel and, on the first block outside no-header mode, draws
     * its inner caption; it returns the x after the last panel. Sample panels before the first
     * non-sample panel are outlined from above the key, because the key's text sits to their
     * right; all later panels start below the key.
     */
    private float drawPanelOutlines(SBGraphics g,
            ChartProperties cp, BlockProperties bp, float top, float keyHeight, float xpos, Chart.Mode mode, float y, boolean firstOrOnlyBlock, float x) {
        boolean firstNonSamplePanelFound=false;
        if (panels.size()>1) {
            g.setColor(cp.foreground);
            for (PanelTaxonBase panel : panels) {
                if (panel.getPanelTaxonOcc().isOverplot()) continue;
                // Becomes true at the first non-sample panel and stays true, so only the leading
                // sample columns get the taller outline.
                firstNonSamplePanelFound = firstNonSamplePanelFound || !(panel instanceof PanelTaxonSamples);
                float w = panel.getWidth(bp);
                SBPanel.setOutlineStroke(g, 0.2f, panel.isPanelOccSelected(), panel.isPropertiesSelected());
                // The sub-header area is added to the outline height only on the first block,
                // where headers are drawn.
                float subHeaderHeight = getBlock().getHeaderHeight(cp) - cp.panelCaptionHeight;
                if (panel instanceof PanelTaxonSamples && !firstNonSamplePanelFound) {
                    float ypos = top-keyHeight;
                    g.drawRect(xpos, mode==Chart.Mode.NO_HEADER?y:ypos, w,
                            bp.getHeight()+(firstOrOnlyBlock && mode!=Chart.Mode.NO_HEADER ? subHeaderHeight : 0));
                } else {
                    g.drawRect(xpos, mode==Chart.Mode.NO_HEADER?y:top, w,
                            bp.getHeight()+(firstOrOnlyBlock && mode!=Chart.Mode.NO_HEADER ? subHeaderHeight-keyHeight : 0));
                }
                g.setStroke(0.2f);

                //Don't draw for well header (no header mode)
                if (mode!=Chart.Mode.NO_HEADER && firstOrOnlyBlock && w>0) {
                    // drawInnerCaption reports whether it drew a caption; only then is a rule
                    // drawn one unit below the panel font size.
                    if (panel.drawInnerCaption(g, xpos, top, cp, bp)) {
                        g.drawLine(xpos, top+cp.getFontSizePanel()+1, xpos+w, top+cp.getFontSizePanel()+1);
                    }
                }
                xpos+=w;
            }
        } else if (alphabeticKeyList!=null) g.drawLine(x, top, x+getWidth(bp), top);
        return xpos;
    }

    /**
     * Draws every non-background inner panel at the shared left-to-right positions. Key numbering
     * starts at 1 and advances by each panel's key track count, so numbers run on across panels.
     * Panels from the first non-sample panel onward get the key height, so their headers drop
     * below the key.
     */
    private void drawPanelContents(float xpos, float keyHeight, SBGraphics g, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, int firstSample, int lastSample, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) throws SBException {
        Integer iKey = p.alphabeticKey && alphabeticKeyList!=null ? 1 : null;
        float panelPos = xpos;
        float lastWidth = 0;
        List<String> overplotStackSubHeaders = new LinkedList<>();
        boolean firstNonSamplePanelFound=false;
        for (PanelTaxonBase panel : panels) {
            if (!panel.getPanelTaxonOcc().isOverplot()) {
                panelPos += lastWidth;
                overplotStackSubHeaders.clear();
            }
            
            // Background panels are drawn by drawBackground:
            if (!isBackgroundInnerPanel(panel)) {
                firstNonSamplePanelFound = firstNonSamplePanelFound || !(panel instanceof PanelTaxonSamples);
                float headerKeyHeight=0;
                if (firstNonSamplePanelFound) headerKeyHeight = keyHeight;
                panel.draw(g, panelPos, y, cp, bp, mode,firstSample,lastSample,iKey, cLines.get(CorrelationType.EVENT), overplotStackSubHeaders, headerKeyHeight);
            }
            
            if (!panel.getPanelTaxonOcc().isOverplot()) lastWidth = panel.getWidth(bp);
            // if it is MULTI ALPHABETIC panel, add to keyTracks
            if (iKey!=null) iKey+=panel.getnKeyTracks();
        }
    }
    
    /**
     * Writes the key numbers vertically on one row and the track names vertically above them, one
     * font-size-wide column per entry, starting one font size to the right of the leading sample
     * panels. It returns the height reserved for the key: half the sub-header height, minus the
     * inner caption height when there are several panels. For example, a sub-header of 40 with a
     * caption height of 9 gives 11.
     */
    private float drawAlphabeticKey(ChartProperties cp, float y, float xpos, BlockProperties bp, SBGraphics g) {
        // less vertical position when using inner captions...
        final float numHeight = 6.5f;
        final float keyHeight = cp.panelSubHeaderHeight/2-(panels.size()>1 ? getInnerPanelCaptionHeight(cp) : 0); // half way between subheader and inner caption
        
        final float yposNumber = y+cp.panelCaptionHeight+keyHeight-1;
        // Names end numHeight above the numbers, so the two rows never overlap.
        final float yposString = yposNumber-numHeight;
        
        float keyxPos = xpos;
        for (PanelTaxonBase panel : panels) {
            // Only the sample panels at the left edge are skipped; the key starts where the first
            // other panel begins.
            if (!(panel instanceof PanelTaxonSamples)) break; // Fill in track names to right of sample analyst
            keyxPos += panel.getWidth(bp);
        }
        
        final float fontSize = cp.getFontSize();
        float textPos = keyxPos+fontSize;
        g.setFont(cp.font, Font.PLAIN, fontSize);
        g.setColor(cp.foreground);
        for (Map.Entry<Integer,PanelTaxon.TaxonTrack> e : alphabeticKeyList) {
            g.drawStringVertical(""+e.getKey(), textPos, yposNumber);
            textPos+=fontSize;
        }
        
        textPos = keyxPos+fontSize;
        Map<AttributedCharacterIterator.Attribute, Object> atts = getAttributes(g) ;
        for (Map.Entry<Integer, PanelTaxon.TaxonTrack> e : alphabeticKeyList) {
            PanelTaxon.TaxonTrack track = e.getValue();
            // Attributed names get the graphics attributes merged in and are drawn in italic; the
            // font goes back to plain before the next entry.
            if (track.attName!=null) {
                g.setFont(cp.font, Font.ITALIC, fontSize);
                track.attName.addAttributes(atts, 0, track.attName.getIterator().getEndIndex());
                g.drawStringVertical(track.attName, textPos, yposString, keyHeight-numHeight-2, true);
                g.setFont(cp.font, Font.PLAIN, fontSize);
            } else {
                // Plain names are limited to the same height above the numbers as attributed ones.
                g.drawStringVertical(track.name, textPos, yposString, keyHeight-numHeight-2, false, false, true);
            }
            textPos+=fontSize;
        }
        return keyHeight;
    }
    
    protected int getNumPanels() {
        return panels.size();
    }
    
    /**
     * True when drawing the block's own properties, or a section whose min depth is within 0.01 of
     * the block's top depth. Captions and key are only drawn on that block.
     */
    protected boolean isFirstOrOnlyBlock(BlockProperties bp) {
        return block.getProp() == bp || Math.abs(getBlock().getTopDepth()-bp.getMin()) < 0.01;
    }
    
    /**
     * Returns the half-open index range [first, last) of plotted entries to draw for a section.
     * For the block's own properties it covers every entry. Otherwise it scans every entry and
     * keeps the first and last index whose corrected depth lies within the section's min and max.
     * For example, depths 100, 150, 220 and a section 120–230 give [1,3), and no match gives
     * [0,0).
     */
    private int[] calcFirstAndLastSamples(BlockProperties bp, ChartProperties cp) throws SQLException {
        // Can optimize (for this block), by determining first sample depth in block
        // Could check if no samples, could work it out by binary search???
        int firstSample=0, lastSample=0;
        if (getBlock().getProp()==bp) {
            firstSample=0;
            lastSample = nSamples;
        } else {
            Integer begin=null;
            int end=0;
            for (int i=0; i<samplePosition.length; i++) {
                // Depths are read through plotSmpdtl, so it must be filled for every index below
                // samplePosition.length, which setData ensures.
                Sample s = plotSmpdtl[i].getSample();
                double sampleDepth = getBlock().getWell().getDepth(s, cp.correctDepths,
                        cp.correctCuttings);
                if (sampleDepth>=bp.getMin() && sampleDepth<=bp.getMax()) {
                    if (begin==null) begin=i;
                    if (i>end) end=i;
                }
            }
            if (begin!=null) {
                firstSample = begin;
                lastSample = end+1; //plus one as loop checks i<lastSample
            }
        }
        if ((firstSample==lastSample || firstSample>lastSample) && firstSample>lastSample)
            lastSample=firstSample;
        
        return new int[] {firstSample,lastSample};
    }
    
    /**
     * One panel-font line plus one unit when any inner panel has a non-empty caption, otherwise 0;
     * drawAlphabeticKey subtracts it from the key height.
     */
    float getInnerPanelCaptionHeight (ChartProperties cp) {
        for (PanelTaxonBase panel : panels) {
            if (panel.getCaption()!=null && !panel.getCaption().isEmpty())
                return cp.getFontSizePanel()+1;
        }
        return 0;
    }
    
    //*** PANEL FUNCTIONS ***//
    @Override
    public void setTemplateSelected(boolean selected) {
        // Deselecting the template also clears every inner panel's properties selection; selecting
        // it leaves the inner flags as they are.
        if (!selected) for (PanelTaxonBase ptb : panels) ptb.setPropertiesSelected(selected);
        super.setTemplateSelected(selected);
    }
    
    /**
     * Inner occurrence selection is only ever cleared here, never set, when the group is selected.
     */
    @Override
    public void setPanelOccSelected(boolean isSelected) {
        super.setPanelOccSelected(isSelected);
        if (!isSelected) for (PanelTaxonBase ptb : panels) ptb.setPanelOccSelected(false); // inner panels should be deselected
    }
    
    /**
     * Sums the widths of non-overplot panels only, since an overplot panel shares its base panel's
     * column.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        // Calculate the width required by this panel (based on contents... later?)
        float width = 0;
        for (PanelTaxonBase panel : panels) {
            if (panel.getPanelTaxonOcc().isOverplot()) continue;
            width += panel.getWidth(bp);
        }
        assert(ASSERTIONS_OFF || width>=0);
        return width;
    }
    
    /**
     * x is measured from this panel's left edge. The panel whose range (lhs, rhs] holds x is asked
     * with x moved to its own origin: with widths 30 and 20, x=35 goes to the second panel as 5,
     * and x=30 still goes to the first. An x outside every range, including 0, throws.
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // As in getTooltip, overplot panels share the position of their base panel, so their
        // widths do not shift later panels.
        float xPos=0;
        float lhs=xPos, rhs=xPos;
        for (PanelTaxonBase panel : panels) {
            if (panel.getPanelTaxonOcc().isOverplot()) continue;
            float w = panel.getWidth(bp);
            rhs+=w;
            if (x > lhs && x <= rhs) {
                return panel.getObject(x-lhs, y, cp, bp, zoom);
            }
            lhs+=w;
        }
        throw new IllegalArgumentException("Looking for object in wrong panel");
    }
    
    /**
     * Uses the same (lhs, rhs] search as getObject and throws when no panel covers x.
     */
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        float xPos=0;
        float lhs=xPos, rhs=xPos;
        for (PanelTaxonBase panel : panels) {
            if (panel.getPanelTaxonOcc().isOverplot()) continue;
            float w = panel.getWidth(bp);
            rhs+=w;
            if (x > lhs && x <= rhs) {
                return panel.getTooltip(x-lhs, y, cp, bp, zoom);
            }
            lhs+=w;
        }
        throw new IllegalArgumentException("Looking for tooltip in wrong panel");
    }
    
    //called by copy/paste/drag/drop
    public Object getTransferableObject(Object o) {
        // Turns a dragged or copied item into a taxon, genus or event. A panel object yields its
        // track, a track yields its object, and composite or well events yield their underlying
        // event; anything else, or null, gives null.
        if (o!=null) {
            if ((o instanceof Taxon) || (o instanceof Genus) || (o instanceof SBEvent)) return o;
            if (o instanceof CompositeStandardEvent) return ((CompositeStandardEvent)o).getEvent();
            if (o instanceof WellEvent) return ((WellEvent)o).getEvent();
            if (o instanceof PanelTaxon.PanelTaxonObject) o = ((PanelTaxon.PanelTaxonObject)o).track;
            if (o instanceof PanelTaxon.TaxonTrack) o = ((PanelTaxon.TaxonTrack)o).object;
            if ((o instanceof Taxon) || (o instanceof Genus) || (o instanceof SBEvent)) return o;
            if (o instanceof CompositeStandardEvent) return ((CompositeStandardEvent)o).getEvent();
            if (o instanceof WellEvent) return ((WellEvent)o).getEvent();
        }
        return null;
    }
    
    /**
     * panels is still null if this runs from the superclass constructor, before field
     * initializers; otherwise the text joins the caption without backslashes, the sub-caption and
     * the inner panel count.
     */
    @Override
    public String toString() {
        // Called by observable class to describe object - need more here for a pipe
        if (panels == null) return "PanelTaxonGroup";
        return "Taxa : "+getCaption().replace("\\", "")+(getSubCaption().isEmpty()?"":" : "+getSubCaption())+(panels.size()>1?" ("+panels.size()+" inner panels)":"");
    }
    
    @Override
    protected String getCaption() {
        if (panels.size()==1 && panels.getFirst().getCaption()!=null)
            return panels.getFirst().getCaption();
        switch (p.getPanelType()) {
            case MICRO :
                return "Micro\\palaeontology";
            case NANNO :
                return "Nanno\\palaeontology";
            case PALY :
                return "Palyn\\ology";
            case MACRO :
                return "Macro\\palaeontology";
            default :
                return getDiscID().getNoun();
        }
    }
    
    /**
     * Builds the sub-header from the filter set name or category filter, then the single panel's
     * caption (bracketed when a filter came first), then "by" and the matching analyst suites when
     * analyst or suite filters are set. For example, set "Key", caption "Forams" and one suite S1
     * give "Key (Forams) by S1". A database error is appended to the text rather than thrown.
     */
    @Override
    protected String getSubCaption() {
        String hdr = "";
        
        if (p.filter_set!=null) hdr+=p.filter_set.getName();
        else if (p.filter_cat!=null) hdr+=p.getFilterCatString(false);
        
        if (panels.size()==1 && panels.getFirst().getCaption()!=null) {
            // Single panel - return it's caption here
            if (!hdr.isEmpty()) hdr+=" ("+panels.getFirst().getCaption()+")";
            else hdr+=panels.getFirst().getCaption();
        }
        if (p.analysts!=null || p.suiteNos!=null) {
            try {
                List<AnalystHeader> suites = getAnalystSuites();
                if (suites!=null) {
                    if (!hdr.isEmpty()) hdr+=" ";
                    hdr+="by ";
                    for (int i=0; i<suites.size(); i++) {
                        if (i>0) hdr+=", ";
                        hdr+=suites.get(i).toString();
                    }
                }
            } catch (SQLException sql) {
                hdr+="Error getting analyst suites: "+sql.getMessage();
                sql.printStackTrace();
            }
        }
        
        return hdr;
    }
    
    /**
     * Returns the analyst headers of the block's well for this discipline that pass the analyst
     * and suite filters. It gives null rather than an empty list when there is no well or nothing
     * matches.
     */
    private List<AnalystHeader> getAnalystSuites() throws SQLException{
        if (block.getWell()==null) return null;
        List<AnalystHeader> hdrs = block.getWell().getAnalystHeaders();
        List<AnalystHeader> list = new LinkedList<>();
        for (AnalystHeader hdr : hdrs) {
            if (hdr.getDiscipline()!=getDiscID()) continue; // includes null discID
            if (!useAnalystHdr(hdr)) continue;
            list.add(hdr);
        }
        if (list.isEmpty()) return null;
        return list;
    }
    
    /**
     * Returns the colour of the only matching suite when analyst or suite filters are set and
     * exactly one suite matches; null in every other case, including on database errors.
     */
    Color getSingleSuiteColour () {
        if (p.analysts!=null || p.suiteNos!=null) {
            try {
                List<AnalystHeader> analystSuites = getAnalystSuites();
                if (analystSuites==null || analystSuites.size()!=1) return null;
                return analystSuites.get(0).getColour();
            } catch (SQLException sql) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Names the data shown: the filter set, else the category filter, else "all" with the
     * discipline abbreviation.
     */
    String getDataDescriptor() {
        String hdr;
        if (p.filter_set!=null) hdr = p.filter_set.getName();
        else if (p.filter_cat!=null) hdr=p.getFilterCatString(false);
        else hdr="all "+getDiscID().getAbr(true);
        return hdr;
    }
    
    /**
     * Synchronized with the refresh task. It registers with the current filter set, counts entries
     * and allocates arrays, fills positions, spreads them when there are at least two, completes
     * sample labels, lets each inner panel set its data, and then builds the key, which reads
     * their tracks.
     */
    @Override
    public synchronized void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException, IOException {
        // Registering on every call is how update later detects a set that is no longer the filter
        // and unregisters from it.
        if (p.filter_set!=null)
            p.filter_set.addWeakObserver(this);
        setnSamples();
        try {
            setDataSamples(cp);
            if (nSamples > 1) {
                PanelSamples.moveSamplePositions(cp, sections, getBlock(),
                    samplePosition, null, plotSmpdtl, cp.getFontSizeSmall());
            }
            completeSampleStrings();
            for (PanelTaxonBase panel : panels) {
                panel.setData(cp,sections);
            }
            setDataAlphabeticKey();
        } catch (ArrayIndexOutOfBoundsException aex) {
            /* Probably the samples array has been subsequently altered, so need to redo it.
            Could prevent this by making a special event BlockEvent etc, and using for notifyListeners() */
            LOGGER.log(Level.SEVERE, "Array index error in setData...", aex);
            // An index error means the sample list changed between counting and filling. Flagging
            // the data as changed and notifying listeners asks for another setData, and
            // lastSetData is left unchanged.
            setDataChanged();
            notifyListeners();
            return; //Caution: this causes no data to be set for this panel...
        }
        lastSetData = new Date();
    }
    
    /**
     * An overplot panel shares the tracks of the nearest non-overplot panel before it in the list;
     * with no such panel it throws.
     */
    List<PanelTaxon.TaxonTrack> getOverplotTracks (PanelTaxon overplotPanel) {
        if (!overplotPanel.getPanelTaxonOcc().isOverplot())
            throw new IllegalArgumentException("Trying to get shared tracks for non-overplot panel");
        int index = panels.indexOf(overplotPanel);
        for (int i=index-1; i>=0; i--) { // loop backwards until you find a panel which is not an overplot panel
            if (!panels.get(i).getPanelTaxonOcc().isOverplot())
                return ((PanelTaxon)panels.get(i)).getTracks();
        }
        throw new IllegalStateException("Overplot panel with no stackBase");
    }

    /**
     * Reports whether the overplot panel and its base have equal filters; a mismatch is only
     * expected when both group by TOTAL.
     */
    boolean overplotDataMatches (PanelTaxon overplotPanel) {
        if (!overplotPanel.getPanelTaxonOcc().isOverplot())
            throw new IllegalArgumentException("Querying data match for non over-plot panel");
        int index = panels.indexOf(overplotPanel);
        for (int i=index-1; i>=0; i--) { // loop backwards until you find a panel which is not an overplot panel
            if (!panels.get(i).getPanelTaxonOcc().isOverplot()) {
                PanelTaxon base = (PanelTaxon) panels.get(i);
                boolean match = Objects.equals(base.getPanelTaxonOcc().getFilter(),overplotPanel.getPanelTaxonOcc().getFilter());
                assert (match || ASSERTIONS_OFF ||
                    (base.getProperties().group==PanelTaxonProperties.Group.TOTAL
                     && overplotPanel.getProperties().group==PanelTaxonProperties.Group.TOTAL));
                return match;
            }
        }
        throw new IllegalStateException("Overplot panel with no stackBase");
    }

    /**
     * Distance in the list from the overplot panel back to its base; base at index 2 and overplot
     * at 4 gives 2.
     */
    int getOverplotOffset(PanelTaxon overplotPanel) {
        int index = panels.indexOf(overplotPanel);
        for (int i=index-1; i>=0; i--) { // loop backwards until you find a panel which is not an overplot panel
            if (!panels.get(i).getPanelTaxonOcc().isOverplot())
                return index-i;
        }
        throw new IllegalStateException("Overplot panel with no stackBase");
    }
    
    /**
     * Schedules a check every REFRESH_INTERVAL, starting one interval from now. Holding this
     * panel's lock, so it cannot overlap setData, it looks for a used analysis updated after
     * lastSetData and flags a data change at the first one. Listeners are notified on every run,
     * whether or not anything was flagged.
     */
    private void startRefresh () {
        if (refreshData) {
            Runnable checker = new Runnable() {
                @Override
                public void run() {
                    if (lastSetData==null) return; // hasNext error if children currently being modified
                    try {
                        synchronized (PanelTaxonGroup.this) {
                            // The labelled break stops both loops at the first updated analysis,
                            // since one flag is enough.
                            found: for (Sample sample : getBlock().getWell().getSamples()) {
                                for (Smpdtl smpdtl : sample.getAnalyses()) {
                                    if (!useAnalysis(smpdtl, true)) continue;
                                    Date updated = smpdtl.getUpdatedCascaded();
                                    if (updated==null || !updated.after(lastSetData)) continue;
                                    setDataChanged();
                                    break found;
                                }
                            }
                        }
                    } catch (SQLException sql) {
                        sql.printStackTrace();
                    }
                    notifyListeners();
                }
            };
            future = REFRESH_SCHEDULER.scheduleAtFixedRate(checker, REFRESH_INTERVAL, REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }
    
    /**
     * Panels without a well never scheduled a task, so future may be null here.
     */
    private void stopRefresh() {
        if (future!=null) future.cancel(true); // true == interrupt a run in progress
    }
    
    /**
     * Passes the hint on to every inner panel as well as this one.
     */
    @Override
    public void setExpectingUrgentChange() {
        super.setExpectingUrgentChange();
        for (PanelTaxonBase panel : panels) panel.setExpectingUrgentChange();
    }
    
    /**
     * Refreshes only the given inner panel, then rebuilds the key, whose tracks may have changed.
     * Sample counts and positions from the last full setData are reused; a panel not in the list
     * is ignored.
     */
    public synchronized void setData(ChartProperties cp, double[][] sections, PanelTaxonBase panel) throws SBException, SQLException {
        System.out.println("PanelTaxonGroup setting data for: "+panel);
        for (PanelTaxonBase ptb : panels) {
            if (ptb==panel) {
                panel.setData(cp, sections);
                setDataAlphabeticKey();
                return;
            }
        }
    }
    
    /**
     * Counts used analyses over every well of the block or, for a template block, the samples
     * passing the type and depth filters, and allocates samplePosition and plotSmpdtl to that
     * count. setDataSamples must then fill exactly this many entries, or setData takes its index
     * error path.
     */
    private void setnSamples() throws SBException, SQLException {
        nSamples = 0;
        if (getBlock().getWell()!=null) {
            for (Well well : block.getWells()) {
                // Analyses are loaded per well before counting, so later reads in setDataSamples
                // find them.
                well.loadAnalyses();
                for (Sample sample : well.getSamples()) {
                    for (Smpdtl smpdtl : sample.getAnalysesCopy()) {
                        if (useAnalysis(smpdtl, true))
                            nSamples++;
                    }
                }
            }
        } else {
            Iterator<Sample> sampleIt = getBlock().getTemplateSamples().iterator();
            while (sampleIt.hasNext()) {
                Sample sample = sampleIt.next();
                if (!useSample(sample)) continue;
                nSamples++;
            }
        }
        samplePosition = new float[nSamples];
        plotSmpdtl = new Smpdtl[nSamples];
    }
    
    /**
     * Returns samples in plotting order. With several wells it merges every well's samples and
     * sorts them by scaled y position; Collections.sort is stable, so equal positions keep well
     * order. With one well it uses the well's list for the depth correction settings, and a
     * template block uses the template samples.
     */
    Iterator<Sample> getSampleIterator (ChartProperties cp) throws SQLException, SBException {
        Iterator<Sample> it;
        
            if (getBlock().getWell() != null) {
                if (getBlock().getWells().size() != 1) { // borehole plot
                    // Pairs a sample with its scaled position so the merged list can be sorted on
                    // position alone.
                    class ScaledSample implements Comparable<ScaledSample> {
                        
                        final Sample sample;
                        final float ypos;
                        
                        ScaledSample (Sample sample, float ypos) {
                            this.sample = sample;
                            this.ypos = ypos;
                        }
                        
                        @Override
                        public int compareTo(ScaledSample cs) {
                            if (ypos < cs.ypos) {
                                return -1;
                            }
                            
                            if (ypos > cs.ypos) {
                                return 1;
                            }
                            
                            return 0;
                        }
                    }
                    
                    LinkedList<ScaledSample> scaledSamps = new LinkedList<>();
                    
                    for (Well well : getBlock().getWells()) {
                        for (Sample sample : well.getSamples()) {
                            double corrDepth = well.getDepth(sample, cp.correctDepths,
                                    cp.correctCuttings);
                            float ypos = block.scaleDepth((float) corrDepth, well);
                            
                            scaledSamps.add(new ScaledSample(sample, ypos));
                        }
                    }
                    
                    Collections.sort(scaledSamps);
                    
                    List<Sample> list = new LinkedList<>();
                    
                    for (ScaledSample cs : scaledSamps) {
                        list.add(cs.sample);
                    }
                    
                    it = list.iterator();
                } else {
                    it = getBlock().getWell().getSamples(cp.correctDepths, cp.correctCuttings).iterator();
                }
            } else {
                it = getBlock().getTemplateSamples().iterator();
            }
        
        return it;
    }
    
    // DEPRECATED AS MEANS NOT EVERY USED-ANALYSIS IS DISPLAYED, AS THE SAMPLE
    // WITH THE ANALYSIS MAY ALSO HAVE MORE THAN 1 ANALYSIS, WHICH CANNOT BE
    // DISPLAYED BY MULTIPLE PANELS IN A GROUP...
    @Deprecated
    Iterator<Sample> getUsedSampleIterator () {
        // Walks plotSmpdtl and skips entries that hold the same Smpdtl object as the last one
        // returned. next() assumes hasNext() was checked first.
        return new Iterator<Sample>() {
            int index=-1;
            @Override
            public boolean hasNext() {
                if (plotSmpdtl==null || plotSmpdtl.length==0) return false;
                if (index==-1) return true;
                for (int i=index+1; i<plotSmpdtl.length; i++) {
                    if (plotSmpdtl[i]!=plotSmpdtl[index]) return true; // don't return same sample multiple times (if it has more than 1 analysis)
                }
                return false;
            }

            @Override
            public Sample next() {
                index++;
                if (index>0) {
                    Smpdtl lastReturn = plotSmpdtl[index-1];
                    while (plotSmpdtl[index]==lastReturn) {
                        index++;
                    }
                }
                return plotSmpdtl[index].getSample();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };
    }
    
    /**
     * Fills the per-index arrays in iterator order. A well block gets one entry per used analysis
     * of each sample; a template block gets one entry per usable sample with its first analysis.
     * Sample and analyst labels then go to the inner panels, and positions are copied into
     * origSamplePosition before any spreading.
     */
    private void setDataSamples (ChartProperties cp) throws SQLException, SBException {
        assert(ASSERTIONS_OFF || samplePosition.length == nSamples);
        String[] analystString = new String[nSamples];
        Color[] analystColour = new Color[nSamples];
        barren = new Boolean[nSamples];
        LinkedList<Sample> samples=new LinkedList<>();
        Iterator<Sample> it = getSampleIterator(cp);
        int j=0;
        while (it.hasNext()) {
            Sample sample = it.next();
            if (getBlock().getWell()!=null) {
                // The well is looked up per sample, since on a multi-well plot each sample's depth
                // must be scaled against its own well.
                Well well = getBlock().getWell(sample.getWellID());
                for (Smpdtl smpdtl : sample.getAnalyses()) {
                    if (!useAnalysis(smpdtl, true)) continue; // rejected
                    
                    // Set sample positions:
                    samples.add(sample);
                    
                    barren[j] = smpdtl.getBarren();
                    
                    samplePosition[j] = block.scaleDepth((float)well.getDepth(sample, cp.correctDepths, cp.correctCuttings), well);
                    plotSmpdtl[j] = smpdtl;
                    // The label is the analyst, plus "/n" when the analysis number exceeds 1;
                    // analyst AB with number 2 gives "AB/2". Multi-well plots prefix the well code
                    // and colour by well.
                    analystString[j] = smpdtl.getAnalyst()+(smpdtl.getAnalyNo()>1 ? "/"+smpdtl.getAnalyNo() : "");
                    if (block.getWells().size()>1) {
                        analystString[j] = well.getWellCode()+" "+analystString[j];
                        analystColour[j] = well.getHeader().getColour();
                    } else analystColour[j] = smpdtl.getHeader().getColour().equals(cp.background)?cp.foreground:smpdtl.getHeader().getColour();
                    j++;
                }
            } else { // Template mode:
                if (!useSample(sample)) continue;
                samples.add(sample);
                barren[j] = j==4; // TODO: FIX THIS!!!!!!!!!!!!!!!!!!!!!
                
                // Set sample positions:
                samplePosition[j] = block.scaleDepth((float)sample.getDepth());
                assert(ASSERTIONS_OFF ||(sample.getAnalyses()!=null && sample.getAnalyses().get(0)!=null)); // need an analysis
                plotSmpdtl[j] = sample.getAnalyses().get(0);
                analystString[j] = "ANA";
                analystColour[j] = cp.foreground;
                j++;
            }
        }
        // Sample labels use the same indices as the arrays, because samples gets one entry per
        // plotted analysis.
        initSampleStrings(samples.size());
        int i=0;
        for (Iterator<Sample> iterator = samples.iterator(); iterator.hasNext();) {
            Sample sample = iterator.next();
            setSampleString(i, sample, cp);
            i++;
        }
        setAnalystStrings(analystString, analystColour, cp);
        origSamplePosition = Arrays.copyOf(samplePosition, samplePosition.length);
    }
    
    /**
     * Sets the array of sample strings in any PanelTaxonSamples inner panels to the
     * given size.
     * 
     * @param size the number of samples
     */
    private void initSampleStrings(int size) {
        for (PanelTaxonBase ptb : panels) {
            if (ptb instanceof PanelTaxonSamples) {
                ((PanelTaxonSamples)ptb).initSampleString(size);
            }
        }
        
    }
    /**
     * Every sample inner panel gets the same label at the same index.
     */
    private void setSampleString(int nSample, Sample sample, ChartProperties cp) {
        for (PanelTaxonBase ptb : panels) {
            if (ptb instanceof PanelTaxonSamples) {
                ((PanelTaxonSamples)ptb).setSampleString(nSample,sample,cp);
            }
        }
        
    }
    /**
     * Sample panels receive both labels and colours; taxon panels only need the colours, indexed
     * like the samples.
     */
    private void setAnalystStrings (String[] strings, Color[] colours, ChartProperties cp) {
        for (PanelTaxonBase ptb : panels) {
            if (ptb instanceof PanelTaxonSamples) {
                ((PanelTaxonSamples)ptb).setAnalystStrings(strings, colours, cp);
            } else if (ptb instanceof PanelTaxon) {
                ((PanelTaxon)ptb).setAnalystColours(colours);
            }
        }
    }
    /**
     * Dog-legs exist when any spread position differs from its original by more than 0.1, and all
     * sample panels are told once for the whole set. It must run after the snapshot and the
     * spreading in setData.
     */
    private void completeSampleStrings () {
        boolean hasDogLegs=false;
        for (int j=0; j<samplePosition.length; j++) {
            if (Math.abs(samplePosition[j]-origSamplePosition[j]) > 0.1) {
                hasDogLegs=true;
                break;
            }
        }
        for (PanelTaxonBase ptb : panels) {
            if (ptb instanceof PanelTaxonSamples)
                ((PanelTaxonSamples)ptb).completeSampleString(hasDogLegs);
        }
    }
    
    /**
     * Returns the spread position when moveSamplePositions is on, else the original; valid for 0 ≤
     * i < nSamples after setData.
     */
    float getSamplePosition (int i) { // used by samples inner panel (and this)
        if (p.moveSamplePositions)
            return samplePosition[i];
        return origSamplePosition[i];
    }
    
    /**
     * Returns [top, base] positions for entry i. A sample with a depth range uses the scaled
     * distance between its top and base depths, corrected when its type requires it; other samples
     * use defaultOffset. The offset extends downward when the database uses sample tops, else
     * upward: position 100 and offset 8 give [100,108] or [92,100].
     */
    float[] getSamplePositionRange (int i, ChartProperties cp, float defaultOffset) {
        float position = getSamplePosition(i);
        float[] positions = new float[] {position,position};
        float offset = defaultOffset;
        
        Sample sample = plotSmpdtl[i].getSample();
        if (sample.hasDepthRange()) {
            Well well = block.getWell(sample.getWellID());
            boolean applyCorrections = sample.getType().correctDepth(cp.correctDepths, cp.correctCuttings);
            try {
            float topDepth = applyCorrections ? (float) well.getCorrectedDepth(sample.getTopDepth()) : sample.getTopDepth().floatValue();
                        float baseDepth = applyCorrections ? (float) well.getCorrectedDepth(sample.getBaseDepth()) : sample.getBaseDepth().floatValue();
            offset = Math.abs(block.scaleDepth(topDepth, well)-
                    block.scaleDepth(baseDepth, well));
            } catch (SQLException sqlex) {
                // Wrapped as unchecked because this method declares no checked exceptions.
                throw new RuntimeException(sqlex);
            }
        }
        
        final int TOP=0, BASE=1;
        if (getBlock().getDb().useSampleTops()) positions[BASE]+=offset;
        else positions[TOP]-=offset;
        
        return positions;
    }
    
    /**
     * Numbers the tracks of single-track species or genus taxon panels 1, 2, 3… in panel and track
     * order, then sorts the entries by name. The key therefore lists names alphabetically while
     * each name keeps its number. Turning the key off, or finding no such tracks, leaves the list
     * null.
     */
    private void setDataAlphabeticKey () {
        if (!p.alphabeticKey) {
            alphabeticKeyList = null;
            return;
        }
        
        // LinkedHashMap works also, but must iterate in same order multiple times
        HashMap<Integer, PanelTaxon.TaxonTrack> map = new HashMap<>();
        for (PanelTaxonBase ptb : panels) {
            if (!(ptb instanceof PanelTaxon)) continue;
            PanelTaxon panel = (PanelTaxon) ptb;
            if (panel.getProperties().track_style == PanelTaxonProperties.Track.MULTI) continue;
            if (panel.getProperties().group != PanelTaxonProperties.Group.SPEC
                   && panel.getProperties().group != PanelTaxonProperties.Group.GENUS) continue;
            Iterator it = panel.getTrackIterator();
            while (it.hasNext()) {
                PanelTaxon.TaxonTrack track = (PanelTaxon.TaxonTrack) it.next();
                // map.size()+1 gives consecutive numbers across panels, matching the numbering
                // drawPanelContents passes to panels.
                map.put(map.size()+1, track);
            }
        }
        
        if (map.isEmpty()) {
            alphabeticKeyList=null;
            return;
        }
        
        Set<Map.Entry<Integer, PanelTaxon.TaxonTrack>> entrySet =  map.entrySet();
        alphabeticKeyList=new LinkedList<>(entrySet);
        // Sort ascending on track name:
        Collections.sort(alphabeticKeyList, new Comparator<Map.Entry<Integer,PanelTaxon.TaxonTrack>>() {
            @Override
            public int compare(Map.Entry<Integer, PanelTaxon.TaxonTrack> o1,
                               Map.Entry<Integer, PanelTaxon.TaxonTrack> o2) {
                // Attributed names are compared on getToken(1) rather than their full text.
                String o1name = o1.getValue().attName != null ?
                    o1.getValue().getToken(1) :
                    o1.getValue().name;
                String o2name = o2.getValue().attName != null ?
                    o2.getValue().getToken(1) :
                    o2.getValue().name;
                return o1name.compareTo(o2name);
            }
        });
    }
    
    /**
     * Finds the non-overplot panel whose range (lhs, rhs] holds x, measuring widths with null
     * block properties; throws when none does.
     */
    public PanelTaxonBase getPanel (float x) {
        float lhs=0;
        float rhs=lhs;
        for (PanelTaxonBase panel : panels) {
            if (panel.getPanelTaxonOcc().isOverplot()) continue;
            float w = panel.getWidth(null);
            rhs+=w;
            if (x > lhs && x <= rhs) {
                return panel;
            }
            lhs+=w;
        }
        throw new IllegalArgumentException("Looking for TaxonPanel in wrong TaxonPanelGroup");
    }
    
    /**
     * Occurrence selection goes only to the panel whose occurrence is the selection. Properties
     * selection goes to every panel sharing the selection's properties object; a null selection
     * clears occurrence flags and leaves properties flags untouched.
     */
    public void setSelectedPanels (PanelTaxonOcc selection) {
        for (PanelTaxonBase panel : panels) {
            // maybe only select one type of intremental plotting panels?
            if (selection!=null)
                panel.setPropertiesSelected(panel.getPanelTaxonOcc().getProperties()==selection.getProperties());
            panel.setPanelOccSelected(selection==panel.getPanelTaxonOcc());
        }
    }
    
    /**
     * Returns the first inner occurrence flagged as selected, or null.
     */
    public PanelTaxonOcc getSelectedPanel () {
        for (PanelTaxonBase panel : panels)
            if (panel.isPanelOccSelected()) return panel.getPanelTaxonOcc();
        return null;
    }

    /**
     * Returns the first entry whose displayed position lies strictly within BRACKET/zoom of y and
     * whose sample depth is inside the section's bounds; null when none does.
     */
    Smpdtl getSample(float y, float zoom, BlockProperties bp) {
        assert(ASSERTIONS_OFF || plotSmpdtl.length==samplePosition.length);
        for (int i=0; i<samplePosition.length; i++) {
            // BRACKET holds max distance from mouse +/-
            if ((y > (p.moveSamplePositions ? samplePosition[i] : origSamplePosition[i]) -BRACKET/zoom) &&
                (y < (p.moveSamplePositions ? samplePosition[i] : origSamplePosition[i]) +BRACKET/zoom) &&
                (plotSmpdtl[i].getSample().getDepth() >= bp.getMin() &&
                    plotSmpdtl[i].getSample().getDepth() <= bp.getMax())) {
                return plotSmpdtl[i];
            }
        }
        return null;
    }
    
    /**
     * Counts used analyses of the well in sample order and returns the one at zero-based position
     * pos; null without a well, on a database error, or when pos is out of range.
     */
    private Smpdtl getSmpdtlFromPos (int pos) {
        if (block.getWell()==null) return null;
        int i=-1;
        try {
            for (Sample samp : getBlock().getWell().getSamples()) {
                for (Smpdtl smpdtl : samp.getAnalyses()) {
                    if (!useAnalysis(smpdtl, true)) continue;
                    if (++i==pos) return smpdtl;
                }
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return null;
    }
    
    /**
     * An analysis is used when its discipline matches and, if checkSample, its sample lies within
     * the block's depths. A non-barren, unanalysed (prepared-only) analysis also needs
     * plotPreparedSamples, and the sample type and analyst header must pass the filters.
     */
    boolean useAnalysis (Smpdtl smpdtl, boolean checkSample) {
        if (smpdtl.getDiscID()!=getDiscID().getChar()) return false;
        Sample sample = smpdtl.getSample();
        if (checkSample && !useSampleDepth(sample)) return false;
        if (!smpdtl.getBarren() && !smpdtl.isAnalysed() && !p.plotPreparedSamples) return false;
        if (p.sampleTypes!=null && !p.sampleTypes.contains(SampleType.getType(sample.getTypeString())))
            return false;
        if (!useAnalystHdr(smpdtl.getHeader())) return false;
        return true;
    }
    /**
     * A null analyst or suite list means no filter; when both are set, the header must match both.
     */
    private boolean useAnalystHdr (AnalystHeader hdr) {
        if (p.analysts != null) {
            boolean found=false;
            for (Userdef def : p.analysts) if (def.getUsrID()==hdr.getAnalystUsrid()) {
                found=true; break;
            }
            if (!found) return false;
        }
        if (p.suiteNos != null) {
            boolean found=false;
            for (Integer no : p.suiteNos) if (no.intValue()==hdr.getAnalyNumber()) {
                found=true; break;
            }
            if (!found) return false;
        }
        return true;
    }
    
    /**
     * Depth limits are inclusive and taken per well, so each well of a multi-well block uses its
     * own range.
     */
    private boolean useSampleDepth (Sample sample) {
        float depth = (float) sample.getDepth();
        return (depth >= getBlock().getTopDepth(sample.getWellID()) && depth <=
            getBlock().getBaseDepth(sample.getWellID()));
    }
    
    /**
     * The template-block counterpart of useAnalysis, which has no analyses to check: sample type
     * filter, then depth.
     */
    private boolean useSample (Sample sample) {
        if (p.sampleTypes!=null && !p.sampleTypes.contains(SampleType.getType(sample.getTypeString())))
            return false;
        return useSampleDepth(sample);
    }
    
    /**
     * Decides, by source, whether to flag a data change, pass the event on, rebuild or reorder the
     * inner panels, or hand it to the superclass. A notification from an unrelated filter set only
     * unregisters this panel.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof Well) {
            if (o == block.getWell()) {
                if (arg instanceof Sample) {
                    Sample sample = (Sample) arg;
                    // Depth is tested once here, so each analysis is checked with checkSample
                    // false; one used analysis is enough to flag the change.
                    if (useSampleDepth(sample) && !sample.getAnalyses().isEmpty()) {
                        for (Smpdtl dtl : sample.getAnalyses()) {
                            if (!useAnalysis(dtl, false)) continue;
                            setDataChanged();
                            break;
                        }
                    }
                } else if (arg instanceof Smpdtl) {
                    // An unused analysis causes no redraw; a used one only redraws, because data
                    // changes on analyses are picked up by the refresh task.
                    if (!useAnalysis((Smpdtl) arg, true)) return;
                } else if (arg instanceof AnalystHeader) {
                    if (((AnalystHeader)arg).getDiscID() == getDiscID().getChar())
                        setDataChanged();
                } else {
                    // other stuff on the well has changed, just redraw
                }
            } else assert(ASSERTIONS_OFF);
            // Every other well notification ends here, so listeners redraw even when no data
            // change was flagged.
            notifyListeners();
            return;
        } else if (o instanceof WellInterp) {
            if (((WellInterp)o).getHeader().getInterpID()==getInterpID(block)) {
                // Pass on the event to inner panels that need it:
                for (PanelTaxonBase inner : panels) {
                    // Only taxon panels are given interpretation events.
                    if (inner instanceof PanelTaxon)
                        inner.update(o, arg);
                }
            } else assert(ASSERTIONS_OFF);
            return;
        } else if (o instanceof TxGroupSet) {
            if (o == p.filter_set) {
                // So just shading of displayed occurrences is changed...
                for (PanelTaxonOcc occ : p.getInnerPanels()) {
                    // Group panels are built from the set's groups, so the inner panels are
                    // rebuilt once when any occurrence expands per group.
                    if (occ.getForEachInt() == PanelTaxonOcc.Filter.FOR_EACH_GROUP) {
                        refreshInnerPanels(p);
                        break;
                    }
                }
                setDataChanged();
                notifyListeners();
            } else ((TxGroupSet) o).deleteWeakObserver(this);
            return;
        } else if (o == getTemplate() && getTemplate().isEditing() &&
                p == getTemplate().getEditableProp() && arg == PanelTemplate.INNER_PANEL_MOVED) {
            // An inner panel moved in the edited template only reorders the existing panels and
            // marks a soft change; no data is reloaded.
            refreshInnerPanelOrder();
            setSoftChanged();
            notifyListeners();
            return;
        } else if (o == null && arg == p) {
            refreshInnerPanelOrder();
            setSoftChanged();
            notifyListeners();
            return;
        }
        super.update(o, arg);
    }

    @Override
    public boolean pipe () {return true;}

    @Override
    public PanelProperties getProperties() {
        return p;
    }

    @Override
    public void setOutline(boolean outline) {
        super.setOutline(outline);
        // Set children outlines also?
    }
    
    TxGroupSet getFilterSet () {return p.filter_set;}

    /**
     * Based only on the last sample count; the section passed in is not considered.
     */
    @Override
    public boolean hasData(BlockProperties bp) {
        return getnSamples()>0;
    }

    /**
     * Writes comma-separated text: the caption and sub-caption, one title row joined from every
     * inner panel, then one row per plotted entry, each panel's text followed by a comma. Every
     * inner panel is exported.
     */
    public void saveText(File file, PanelTaxon inner) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            String delim = ",";
            out.write(getCaption()+" "+getSubCaption()+"\n");
            String titles = "";
            for (PanelTaxonBase ptb : panels) {
                if (!titles.isEmpty()) titles+=",";
                titles += ptb.getTextTitle(","); // get column titles
            }
            out.write(titles+"\n");
            for (int nSample=0; nSample<nSamples; nSample++) {
                for (PanelTaxonBase ptb : panels) {
                    out.write(ptb.getText(nSample,",")+",");
                }
                out.write("\n");
            }
        }
    }
    
    /**
     * plotSmpdtl is in plotting order, so upper takes the first entry's sample depth and lower the
     * last; null when nothing is plotted.
     */
    @Override
    public Float getDataBound(boolean upper) {
        if (plotSmpdtl==null || plotSmpdtl.length==0) return null;
        return upper ? (float)plotSmpdtl[0].getSample().getDepth() :
            (float)plotSmpdtl[plotSmpdtl.length-1].getSample().getDepth();
    }
    
    /**
     * Looks up a user for each analyst abbreviation the well holds for this panel's discipline;
     * null without a well.
     */
    @Override
    public List<Userdef> getAnalystsInWell() throws SQLException, SBException {
        if (block == null || block.getWell() == null) return null;
        List<Userdef> list = new LinkedList<>();
        for (String abr : block.getWell().getAnalysts(getPanelType().getDiscipline()))
            list.add(getDb().getUser(abr));
        return list;
    }
    
    /**
     * For each well of the block, copies its plotted analyses that still pass the filters into
     * that well's workspace copy, and records this discipline's data type; nothing happens when no
     * sample is plotted.
     */
    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        if (nSamples > 0) {
            for (Well well : getBlock().getWells()) {
                WsWell wsWell = (WsWell) ws.getWell(well.getWellID());
                List<Smpdtl> toFill = new LinkedList<>();
                for (Smpdtl smpdtl : plotSmpdtl)
                    if (smpdtl.getSample().getWellID()==well.getWellID() && useAnalysis(smpdtl, true))
                        toFill.add(smpdtl);
                wsWell.fillAnalyses(toFill, true);
                dataTypes.add(SBdb.getDType(getDiscID()));
            }
        }
    }
    
    /**
     * Without a category filter, categories are sorted by their natural order. With one, name
     * matches come first in the filter's order, then any remaining categories in their given
     * order: filter [B, A] and categories [A, C, B] give [B, A, C].
     */
    protected List<Category> sortFilterCategories(List<Category> cats) {
        List<Category> sortedCats;
        if (p.filter_cat==null) {
            sortedCats = new ArrayList<>(cats);
            Collections.sort(sortedCats);
        } else {
            // Sort according to std order:
            sortedCats = new ArrayList<>();
            for (Category pCat : p.filter_cat) {
                for (Category c : cats) {
                    if (c.getName().equals(pCat.getName())) {
                        sortedCats.add(c);
                        break;
                    }
                }
            }
            for (Category c : cats) {
                boolean found=false;
                for (Category pCat : p.filter_cat) {
                    if (c.getName().equals(pCat.getName())) {
                        found=true; break;
                    }
                }
                if (!found) sortedCats.add(c);
            }
        }
        return sortedCats;
    }
    
}
