/*
 * Builds Chart objects and their ChartBlocks from block or chart templates, filling blocks with
 * wells, projects and panels loaded through SBdb and with templates fetched from a ChartManager.
 * Every path that creates a block ends in createBlock(SBdb, BlockTemplate, BlockOcc), which picks
 * the block class by template type, attaches a well or project, creates panels and enables the
 * block. Chart properties come either from explicit strings or, for single-block charts, from a
 * decoded database default or fixed fallback values. replaceBlock rebuilds matching blocks in
 * place from the old block's own settings.
 */
package ixtenix.core;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationTemplate;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;

/**
 * Factory for creating Panels, Blocks, and Charts
 */
public class ChartFactory {

    private final static Logger LOGGER = Logger.getLogger (ChartFactory.class.getName ());

    /** Create <tt>Chart</tt> from either a single <tt>BlockTemplate</tt> or a <tt>ChartTemplate</tt> */
    public static Chart createChart (ChartTemplateBase t, ChartManager cLoader, SBdb db, int wellID, int projID, int interpID, String blockProp,
            String chartProp, String hdrProp, String keyProp, int schID)
		    throws SQLException, SBException {
	Chart retVal;
	// A lone BlockTemplate gets a new chart with properties from the given strings; a
	// ChartTemplate goes to the template-driven overload, so chartProp, hdrProp, keyProp and schID
	// are ignored on that path.
	if (t instanceof BlockTemplate) {

	    retVal = new Chart ();
	    setChartProperties (retVal, db, chartProp, hdrProp, keyProp, schID);

	    ChartBlock cb = createBlock ((BlockTemplate) t, db, wellID, projID, interpID, blockProp, null);
	    retVal.addBlock (cb);

	} else if (t instanceof ChartTemplate) {

	    // Block ID 0 makes this occurrence only a carrier of well, interpretation and properties
	    // for well-inheriting blocks; its project ID is dropped there, since those occurrences are
	    // rebuilt with project 0.
	    ChartTemplate.BlockOcc b = new ChartTemplate.BlockOcc (0, wellID, projID, interpID, blockProp, null);
	    retVal = createChart ((ChartTemplate) t, db, cLoader, b);
	} else {
	    // Any other template type yields null when assertions are disabled.
	    assert false;
	    retVal = null;
	}

	return retVal;
    }

    public static Chart createChart (BlockTemplate t, ChartManager cLoader, SBdb db, String chartProp, String hdrProp,
		    String keyProp, int schID, ChartTemplate.BlockOcc b)
		    throws SQLException, SBException {
	Chart retVal = new Chart ();
	setChartProperties (retVal, db, chartProp, hdrProp, keyProp, schID);
	retVal.addBlock (createBlock (db, t, b));
	return retVal;
    }

    private static void setChartProperties (Chart c, SBdb db, String chartProp, String hdrProp,
		    String keyProp, int schID) {

	//////////////////////
	// 1) Chart Properties
	//////////////////////
	if (chartProp != null)
	    c.setProperties (new ChartProperties (chartProp, schID));
	else
	{
	    // Without explicit chart properties, a decoded default from the database is tried first;
	    // if none comes back, the chart's existing properties get margin 5, header height 75,
	    // caption height 9 and block captions off.
	    ChartProperties p = ChartPropertiesFactory.newDecodedInstance (db);
	    if (p != null)
		c.setProperties (p);
	    else {
		c.getProperties ().margin = (float) 5;
		c.getProperties ().setPanelHeaderHeight ((float) 75);
		c.getProperties ().setPanelCaptionHeight ((float) 9);
		c.getProperties ().plotBlockCaptions = false;
	    }
	}
        /////////////
	// 2) Header
        /////////////
	if (hdrProp != null && !hdrProp.isEmpty ())
	    c.getProperties ().header = new PanelWellHeader (hdrProp);

        ///////////
	// 3) Key
        ///////////
	if (keyProp != null && !keyProp.isEmpty ())
	    c.getProperties ().key = new PanelKey (keyProp);
    }

    /** Wrapper without a block occurrence */
    public static Chart createChart (ChartTemplate templ, SBdb db, ChartManager tLoader) throws SQLException, SBException {
	return createChart (templ, db, tLoader, null);
    }

    /** Create <tt>Chart</tt> from template, optionally applying a block occurrence to well-inheriting blocks */
    public static Chart createChart (ChartTemplate templ, SBdb db, ChartManager tLoader, ChartTemplate.BlockOcc blockOcc)
		    throws SQLException, SBException {
	Chart chart = new Chart (templ);

	// Holds the properties of the first well-inheriting block that received the passed-in
	// occurrence; later such blocks are given that same object, so they share one property set.
	BlockProperties stickyProp = null;
	for (ChartTemplate.BlockOcc b : templ.getBlocks ()) {
	    BlockTemplate t;
	    try {
		// When the ID belongs to a child template, the parent template is loaded and used for this
		// occurrence instead.
		t = tLoader.getBlockTemplate (b.getBlockID ());
	    } catch (BlockTemplateChildException e) {
		LOGGER.log (Level.WARNING, "Caught BlockTemplateChildException (id:{0}) - loading parent instead", e.getChildTemplateID ());
		t = tLoader.getParentBlockTemplate (b.getBlockID ());
	    }
	    ChartBlock cb;
	    // block passed in from chart template
	    if ((blockOcc != null) && (BlockType.inheritsWell (t.getType ())) && b.getWellID () == 0) {
		ChartTemplate.BlockOcc boc = new ChartTemplate.BlockOcc (b.getBlockID (), blockOcc.getWellID (), 0,
				blockOcc.getInterpID (), blockOcc.getProps (), b.getCaption ());
		cb = createBlock (db, t, boc);
		if (stickyProp == null)
		    stickyProp = cb.prop;
		else
		    cb.prop = stickyProp;
	    } else {
		cb = createBlock (db, t, b);
	    }
	    chart.addBlock (cb);
	}

	// Template correlations are resolved through the loader and standard ones through the
	// database, both after all blocks are added.
	for (CorrTemplateOcc co : templ.getCorrOccs ()) {
	    CorrelationTemplate cTempl = tLoader.getCorrTemplate (co.getCorrschID ());
	    chart.addCorrelation (Correlation.createCorrelation (cTempl, co));
	}
	for (CorrStdOcc cs : templ.getCorrStdOccs ()) {
	    chart.addCorrelation (Correlation.createCorrelation (cs, db));
	}

	// Template properties replace the chart's properties only when nonempty; otherwise whatever
	// new Chart(templ) set is kept.
	String props = templ.getProperties ();
	if (props != null && !props.isEmpty ())
	    chart.setProperties (new ChartProperties (props, templ.getSchID ()));

	String hprops = templ.getHeaderProperties ();
	if (hprops != null && !hprops.isEmpty ())
	    chart.chartProperties.header = new PanelWellHeader (hprops);

	String kprops = templ.getKeyProperties ();
	if (kprops != null && !kprops.isEmpty ())
	    chart.chartProperties.key = new PanelKey (kprops);

	return chart;
    }

    /** Create a <tt>ChartBlock</tt> from template, well, project, and interpretation */
    public static ChartBlock createBlock (BlockTemplate t, SBdb db, int wellID, int projID, int interpID, String props, String caption)
		    throws SQLException, SBException {
	ChartTemplate.BlockOcc b = new ChartTemplate.BlockOcc (t.getID (), wellID, projID,
			interpID, props, caption);
	return createBlock (db, t, b);
    }

    public static ChartBlock createBlock (SBdb db, BlockTemplate t) throws SQLException, SBException {
	return createBlock (db, t, null);
    }

    public static ChartBlock createBlock (SBdb db, BlockTemplate t, ChartTemplate.BlockOcc b)
		    throws SQLException, SBException {

	BlockProperties bp;
	// A null or empty property string leaves bp null, which for scheme blocks triggers template
	// properties at the end.
	if (b != null && b.getProps () != null && !b.getProps ().isEmpty ())
	    bp = new BlockProperties (b.getProps ());
	else
	    bp = null;

	// get well and project from BlockOcc
	Well w = null;
	// An ID of zero or below skips the lookup and leaves the well or project null.
	if (b != null && b.getWellID () > 0)
	    w = db.getWell (b.getWellID ());

	Project proj = null;
	if (b != null && b.getProjID () > 0)
	    proj = db.getProject (b.getProjID ());

	ChartBlock block;
	switch (t.getType ()) {
	    case PROJECT:
		block = new ProjectBlock (t, proj, db, bp);
		// Interpretations are loaded only when the block's properties use an age scale.
		if (block.prop.scaleType == BlockProperties.ScaleType.AGE)
		    ((ProjectBlock) block).loadInterps ();
		break;
	    case SCHEME:
		block = new SchemeBlock (db, t, bp);
		// A well takes precedence over a project when both are given.
		if (w != null)
		    ((SchemeBlock) block).setWell (w);
		else if (proj != null)
		    ((SchemeBlock) block).setProject (proj);
		break;
	    case WELL:
		// use the well-specific child template if there is one
		if (w != null) {
		    // The cast requires WELL templates to be BlockTemplateParent instances; when a child
		    // exists for this well ID, the child's panels are used below.
		    BlockTemplateParent pt = (BlockTemplateParent) t;
		    if (pt.getChild (w.getWellID ()) != null)
			t = pt.getChild (w.getWellID ());
		}
		block = new WellBlock (db, t, w, bp);
		break;
	    default:
		// Any other block type throws instead of returning a block.
		assert false;
		throw new NullPointerException ("No block created");
	}

	if (b != null)
	    block.setInterpID (b.getInterpID ());

	// iterate over panel template occurrences & create panels
	for (PanelOcc p : t.getPanels ()) {
	    // A panel template that fails to load is logged and skipped, so the block keeps its other
	    // panels.
	    try {
		PanelTemplate pTempl = t.getPanelTemplate (p.getPanelID ());
		block.addPanels (Arrays.asList (block.createPanels (pTempl, p)));
	    } catch (SBException se) {
		LOGGER.log (Level.SEVERE, "Caught SBException while loading panel template: ", se.getMessage ());
	    }
	}

	// Runs after the panels are added, for scheme blocks that got no occurrence properties.
	if (bp == null && t.getType () == BlockType.SCHEME)
	    ((SchemeBlock) block).setTemplateProperties ();
	if (b != null)
	    block.setCaption (b.getCaption ());
	// Enabled only once interpretation, panels and caption are set.
	block.enable ();
	return block;
    }

    /**
     * Replace one <tt>ChartBlock</tt> with another.
     * @param chart original chart
     * @param blockToReplace template of the blocks to replace
     * @param newWellID id of the well whose blocks are replaced
     * @param sbdb
     * @return true if a block replacement was made; false otherwise
     * @throws SQLException
     * @throws SBException
     * @throws IOException
     */
    public static boolean replaceBlock (Chart chart, BlockTemplate blockToReplace, int newWellID, SBdb sbdb)
		    throws SQLException, SBException, IOException {
	boolean wasModified = false;
	List<ChartBlock> blocksInChart = chart.getBlocks ();
	// Indexed loop so the replacement goes back at position x; removing then inserting keeps the
	// size unchanged, so later indexes stay valid.
	for (int x = 0; x < blocksInChart.size (); x++) {
	    ChartBlock oldBlock = blocksInChart.get (x);
	    if (!(oldBlock.getTemplate ().getID () == blockToReplace.getID ()))
		continue;
	    // Only blocks built from the given template whose well ID equals newWellID are rebuilt.
	    if (oldBlock.getWell ().getWellID () == newWellID) {

                // if passed in template is child, need to get parent
		BlockTemplate t = blockToReplace;
		// A child template is swapped for its parent so that the WELL case in createBlock can
		// select the well-specific child again.
		if (t.getParentID () != null)
		    t = blockToReplace.getBlockTemplate (blockToReplace.getParentID ());

		ChartBlock newBlock = createBlock (t, sbdb,
			oldBlock.getWellID (), oldBlock.getProjectID (), oldBlock.getInterpID (), oldBlock.getProperties (), oldBlock.getCaption ());
		assert (newBlock.getTemplate ().getID () != blockToReplace.getID ());

		chart.removeBlock (oldBlock);
		chart.insertBlock (newBlock, x);
		chart.setData (newBlock);
		wasModified = true;
	    }
	}
	return wasModified;
    }
}
