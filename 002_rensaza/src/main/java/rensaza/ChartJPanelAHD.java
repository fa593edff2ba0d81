/*
 * Builds and keeps up to date a chart that holds a single WellBlock for the current well, with one
 * panel for each entry in panelTypes for which the well or the loaded interpretation has data.
 * initChart creates the block on the first call; on later calls it refreshes interpretation IDs
 * and, in AUTO_UPDATE mode, adds panels that are still missing. addPanel skips a type that is
 * already shown, that the user removed (kept in removedPanels) or that hasData rejects.
 * encodeProperties and decodeProperties save and restore the well ID, depth range and scale as a
 * pipe-separated string under the "AHDPREF" key through Lastval. update rebuilds the chart when
 * the observed WellInterp gains its first item of a kind, and passes other notifications to the
 * superclass.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartManager;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.WellBlock;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;

import model2_1.Biocom;
import model2_1.IGDIntervalEnv;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.Intcom;
import model2_1.Lastval;
import model2_1.SQPick;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellInterp;

import util.SBException;
import util.SBPermissionException;

public class ChartJPanelAHD extends InteractiveChartJPanel {

    private static final Logger LOGGER = Logger.getLogger(ChartJPanelAHD.class.getName());

    /**
     * Set by decodeProperties once a stored string has been read, whether or not its values were
     * applied to the block.
     */
    boolean ahdChartPropertiesDecoded = false;
    /**
     * While false, encodeProperties saves -1.0 for top, base and scale, so decodeProperties later
     * leaves the block's depths as they are.
     */
    boolean ahdDepthsSet = false;

    /**
     * NO_UPDATE stops initChart from adding panels to an existing block; resetChart puts the mode
     * back to AUTO_UPDATE.
     */
    public enum AHDupdateMode { AUTO_UPDATE, NO_UPDATE }
    private AHDupdateMode updateMode = AHDupdateMode.AUTO_UPDATE;
    /**
     * Only stored by setUpdateMode and returned by getCopiedBlockTemplate in this class.
     */
    private int copiedBlockTemplate;

    public ChartJPanelAHD(JPanelCharts parent){
        super(new Chart(),parent, null, null);
    }

    /**
     * Synchronized because update can call it again while a rebuild is running; the wait cursor is
     * reset in the finally block even when setup fails.
     */
    synchronized
    public void initChart(boolean create, BlockProperties bp){
        LOGGER.config("Setting up AHD Chart...");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean setData = false;
        try {
            // First build: there is no block yet, so one is created with fixed header and caption
            // sizes and every panel type that has data.
            if (chart.getBlocks().isEmpty()){
                //Create a new ChartBlock
                chart.getProperties().setPanelHeaderHeight(90f);
                chart.getProperties().setPanelCaptionHeight(9f);
                chart.getProperties().margin = 3f;
                chart.getProperties().plotBlockCaptions = false;
                Well well = parent.parentPanel.well;
                WellBlock block;
                // Given properties are reused as they are; otherwise the block gets default
                // properties and the current interpretation ID, if any.
                if (bp!=null)
                    block = new WellBlock(well, parent.sbdb, bp);
                else {
                    block = new WellBlock(well, parent.sbdb);
                    if (parent.getInterp()!=null)
                        block.setInterpID(parent.getInterp().getHeader().getInterpID());
                    block.setDefaultProperties();
                }
                ChartManager chartManager = parent.parent.getParent().getChartManager();
                // checkRemoved is false here, so a fresh build brings back panels the user had
                // removed.
                for (PanelType type : panelTypes)
                    addPanel(type,block,chartManager,false);
                chartManager.addPanelDefaultListener(block);
                block.enable();
                chart.addBlock(block);
                setData = true;
            }
            else {
                //Make sure all blocks have correct WellInterpID
                WellInterp wellInterp = parent.getInterp();
                if (wellInterp!=null)
                    for (ChartBlock block : chart.getBlocks())
                        block.setInterpID(wellInterp.getHeader().getInterpID());
                //If not enough panels then add panels
                if (create && updateMode == AHDupdateMode.AUTO_UPDATE){
                    WellBlock block = (WellBlock) chart.getBlockSingle();
                    assert block != null && block.getWell()==parent.parentPanel.well;
                    ChartManager chartManager = parent.parent.getParent().getChartManager();
                    for (PanelType type : panelTypes){
                        // addPanel comes before the || so that every type is tried; with setData
                        // first, the first true result would skip the rest of the types.
                        setData = addPanel(type,block,chartManager,true) || setData;
                    }
                }
            }
            // Panel data is loaded only when at least one panel was added.
            if (setData)
                chart.setData();
            if (parent.getInterp()!=null)
                parent.setJLabelInfoColour(Color.BLACK);
            else {
                parent.setJLabelInfoColour(Color.RED);
                parent.setJLabelInfoText("Warning: no version loaded");
            }
            // The scroll pane and size label are updated only when calcChartSize returns true.
            if (chart.calcChartSize()){
                GUI.setScrollPaneSize(this,zoom,1.25f);
                parent.setChartSizeLabel();
            }
            repaint();
        }
        catch (Exception e){    //DEBUG
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        finally{
            setCursor(Cursor.getDefaultCursor());
        }
    }

    void setUpdateMode(AHDupdateMode updateMode, int copiedBlockTemplate) {
        this.updateMode = updateMode;
        this.copiedBlockTemplate = copiedBlockTemplate;
    }

    /**
     * Rebuilds from scratch while keeping the properties of the last block removed; removedPanels
     * is left unchanged, but the empty-chart path of initChart does not consult it.
     */
    void resetChart() {
        BlockProperties bp = null;
        for (ChartBlock block : chart.getBlocks()) {
            bp = block.getProp();
            chart.removeBlock(block);
        }
        setUpdateMode(AHDupdateMode.AUTO_UPDATE,0);  // default mode
        initChart(true,bp);
    }
    int getCopiedBlockTemplate() {
        return copiedBlockTemplate;
    }

    /**
     * Panels are added in this order, so it sets the left-to-right layout of a new block.
     */
    final static PanelType[] panelTypes = {
        PanelType.SCALE, //SCALE
        PanelType.CASING,
        PanelType.CORES,
        PanelType.COREIMAGES,
        PanelType.WLOG,
        PanelType.CHRONOZONE,
        PanelType.LITHOZONE,
        PanelType.MICROZONE,
        PanelType.NANNOZONE,
        PanelType.PALYZONE,
        PanelType.MACROZONE,
        PanelType.SAMPLES,
        PanelType.INTLITH,
        PanelType.SAMPLELITH,
        PanelType.SQPICK,
        PanelType.EVENT,
        PanelType.BIOCOMS,
        PanelType.ENV,
        PanelType.MICRO,
        PanelType.PALY,
        PanelType.NANNO,
        PanelType.MACRO,
        PanelType.INTCOM,
        PanelType.MARKERS,
    };

    /**
     * Adds new PanelOcc specified {@link PanelType} to the {@link WellBlock}
     * @param panelType
     * @param block
     * @param chartManager
     * @param checkRemoved  check whether the {@link ChartJPanel}
     * has been removed by the user specifically
     * @return true if the {@link PanelOcc} is added to the {@link WellBlock} else false.
     * @throws java.sql.SQLException
     * @throws SBException
     */
    private boolean addPanel(PanelType panelType, WellBlock block, ChartManager chartManager, boolean checkRemoved) throws SQLException, SBException, SBPermissionException{
        //Check if panel exists
        for (SBPanel panel : block.getPanels())
            if (panel.getPanelType()==panelType)
                return false;
        //Check if panel removed
        if (checkRemoved)
            if (removedPanels.get(panelType)!=null) return false;
        //Check if has data
        WellInterp interp = parent.getInterp();
        // Types that need an interpretation are skipped when none is loaded.
        if (interp == null && panelType.isInterpPanel())
            return false;
        if (hasData(panelType,block,interp)){ //add
            //Biozone Panel
            if(PanelType.isBiozonePanel(panelType)){
                //add a panel for each scheme of the relevant discipline
                Iterator<IGDScheme> schemeIterator = interp.getIGDSchemes(4).iterator();
                boolean added = false;
                while(schemeIterator.hasNext()){
                    IGDScheme scheme = schemeIterator.next();
                    if (scheme.getDiscipline() == panelType.getDiscipline()) {
                        scheme.loadUnits();
                        PanelTemplate defaultPanelTemplate = chartManager.getDefaultPanelTemplate(panelType);
                        // The occurrence carries the scheme ID so that each of these panels shows
                        // its own scheme.
                        PanelOcc occ = new PanelOcc(defaultPanelTemplate.getID(),null,null,null,null,scheme.getID());
                        block.addPanel(PanelFactory.createPanel(block,defaultPanelTemplate,occ,scheme.getID()));
                        added = true;
                    }
                }
                return added;
            }
            //Standard Panel
            block.addPanel(PanelFactory.createPanel(block,chartManager.getDefaultPanelTemplate(panelType),null));
            return true;
        }
        return false;
    }

    /**
     * Decides per type whether there is anything to show: SCALE always, well-based types when the
     * well's list is non-empty, interpretation-based types only when interp is non-null and holds
     * data, and any type not listed returns false.
     */
    static boolean hasData(PanelType panelType, WellBlock block, WellInterp interp) throws SQLException, SBException{
        switch(panelType){
            case SCALE:
                return true;
            case SAMPLES:
                return block.getWell().getSamples()!=null && !block.getWell().getSamples().isEmpty();
            case MICRO:
            case PALY:
            case NANNO:
            case MACRO:
                return !block.getWell().getAnalyses(panelType.getDiscipline(),null,0).isEmpty();
            case WLOG:
                return block.getWell().getCurves().getCurves()!= null && !block.getWell().getCurves().getCurves().isEmpty();
            case INTLITH:
                return !block.getWell().getLithIntervals().isEmpty();
            case SAMPLELITH:
                return block.getWell().hasSampleLithology();
            case CASING:
                return !block.getWell().getCasing().getList().isEmpty();
            case MARKERS:
                return !block.getWell().getMarkers().getList().isEmpty();
            case CORES:
                return !block.getWell().getCores().getList().isEmpty();
            case COREIMAGES:
                return !block.getWell().getCoreImages().isEmpty();
            case CHRONOZONE:
                return interp!=null && interp.hasData(3);
            case LITHOZONE:
                return interp!=null && interp.hasData(2);
            case MICROZONE:
            case PALYZONE:
            case MACROZONE:
            case NANNOZONE:
                // All four biozone types share this one check, so each of them passes when any
                // biozone data exists; addPanel then keeps only the schemes of the matching
                // discipline.
                return interp!=null && interp.hasData(4);    // all biostrat disciplines
            case SQPICK:
                return interp!=null && interp.hasData(21);
            case ENV:
                return interp!=null && interp.hasData(5);
            case INTCOM:
                return interp!=null && interp.hasData(22);
            case BIOCOMS:
                return interp!=null && interp.hasData(19);
            case EVENT:
                return interp!=null && !interp.getEvents().isEmpty();
            default:
                return false;
        }
    }

    /**
     * Keyed by type, so a later removal of the same type replaces the earlier entry.
     */
    private final HashMap<PanelType, SBPanel> removedPanels = new HashMap<>();

    void putRemovedPanels(List<SBPanel> panels){
        for (SBPanel panel : panels){
            removedPanels.put(panel.getPanelType(), panel);
        }
    }

    /**
     * Takes the first block, which assumes the chart has been built; a block for well 123 at 100
     * to 2500 with scale 500 is stored as "123|100.0|2500.0|500.0|", and before the depths are set
     * as "123|-1.0|-1.0|-1.0|". Failures are only printed.
     */
    public void encodeProperties(){
        WellBlock block = (WellBlock) chart.getBlocks().get(0);
        String string = new String();
        String[] props  = new String[4];
        props[0] = block.getWell().getWellID()+"";
        props[1] = (ahdDepthsSet)? block.getTopDepth()+"":-1.0f+"";
        props[2] = (ahdDepthsSet)? block.getBaseDepth()+"":-1.0f+"";
        props[3] = (ahdDepthsSet)? block.getScale()+"":-1.0f+"";
        for (String prop : props)
            string += prop + "|";
        try {
            Lastval.putString(parent.sbdb,"AHDPREF", string);
            parent.sbdb.commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fields missing from the stored string stay at -1; only an SQLException is caught here, and
     * it is shown in a dialog.
     */
    public void decodeProperties(){
        try {
            String params = Lastval.getString(parent.sbdb, "AHDPREF");
            if (params.isEmpty()){
                System.out.println("params is empty: " + params);
                return;
            }
            StringTokenizer tok = new StringTokenizer(params, "|");
            int wellID  = -1;
            float topDepth = -1.0f, baseDepth = -1.0f, scale = -1.0f;
            if (tok.hasMoreTokens()) wellID = Integer.parseInt(tok.nextToken());
            if (tok.hasMoreTokens()) topDepth = Float.parseFloat(tok.nextToken());
            if (tok.hasMoreTokens()) baseDepth = Float.parseFloat(tok.nextToken());
            if (tok.hasMoreTokens()) scale = Float.parseFloat(tok.nextToken());
            // Depths are applied only for the well now shown and only when both are non-negative;
            // for example "123|-1.0|-1.0|-1.0|" leaves the block unchanged, and a scale of -1
            // keeps the current scale.
            if (wellID >=0 && wellID == parent.parentPanel.well.getWellID() &&
                    topDepth>=0f && baseDepth >=0f){
                WellBlock block = (WellBlock) chart.getBlocks().get(0);
                block.setTopDepth(topDepth);
                block.setBaseDepth(baseDepth);
                if (scale >= 0f)
                    block.setScale(scale);
            }
            ahdChartPropertiesDecoded = true;
        }
        catch (SQLException ex){
            JOptionPane.showMessageDialog(parent.parent,ex.getMessage(),
                    parent.parent.getTitle(),JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    @Override
    public void update(Observable obs, Object obj){
        // A rebuild happens only when an added item is the first of its kind; adding a second
        // WellEvent makes the events size 2, so no rebuild. For zones, the count is taken from the
        // list of the same IGD type.
        if ((Object) obs instanceof WellInterp){
            WellInterp interp = (WellInterp) (Object) obs;
            // Only rebuild the chart when the first item of a kind is added
            if (
                    (obj instanceof Biocom && interp.getComments().size()==1)   ||
                            (obj instanceof WellEvent && interp.getEvents().size()==1)  ||
                            (obj instanceof Intcom && interp.getIntcoms().size()==1)    ||
                            (obj instanceof IGDIntervalEnv && interp.getEnvs().size()==1) ||
                            (obj instanceof SQPick && interp.getSQPicks().size() == 1) ||
                            (obj instanceof IGDIntervalZone && interp.getIGDList(
                                    ((IGDIntervalZone) obj).getIGDType()).size() == 1)
            )
                this.initChart(true,null);
        }
        else super.update(obs,obj);
    }

}
