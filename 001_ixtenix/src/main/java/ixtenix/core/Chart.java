/*
 * Lays out an ordered list of blocks from left to right with gaps between them, and draws the
 * chart: an optional border, header, key, block captions, background fills between neighbouring
 * blocks, and correlation lines linking the same line across blocks. Mouse points are mapped back
 * to a block, panel or object by walking the same widths, gaps and header offsets that drawing
 * uses, so layout changes must be mirrored in both paths. Chart events from the template, blocks
 * and correlations arrive through onChartEvent. Property and urgent data events are applied at
 * once. Other data events are queued in updatesPending and merged by a task that a shared
 * scheduler runs every 10 seconds. The class is an Observable: mutators call setChanged, and
 * observers hear of changes only when triggerRepaint or notifyObservers runs.
 */
package ixtenix.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties.ScaleType;
import ixtenix.core.ChartBlock.CorrelationPoint;
import ixtenix.core.ChartProperties.ChartDatum;
import ixtenix.core.ChartTemplate.BlockOcc;
import ixtenix.core.PanelWellHeader.Orientation;
import ixtenix.correlation.CorrDrawUtils;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartNodeListener;
import ixtenix.listener.ChartTreeNode;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelLithostratScheme;
import ixtenix.panel.SBPanel;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;
import ixtenix.util.DrawZone;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;
import model2_1.WellInterp;

import util.DepthUnits;
import util.DepthUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

@SuppressWarnings("serial")
public class Chart extends Observable implements ChartNodeListener{

	private static final Logger LOGGER = Logger.getLogger(Chart.class.getName());
	/**
	 * A negative width or height means the size has not been computed yet; getMMwidth and
	 * getMMheight call calcChartSize lazily in that case.
	 */
	private float chartWidth = -1;
	private float chartHeight = -1;
	ChartProperties chartProperties = new ChartProperties();
	public BlockProperties blockProperties = new BlockProperties();
	/**
	 * Gap widths, where index i is the gap after block i. When null, every gap uses
	 * chartProperties.blankPanel; calcBlankPanels sets it.
	 */
	private float[] blankPanels;
	/**
	 * List order is the left-to-right drawing order, and indices here line up with the xpos/ypos
	 * arrays built in draw and with blankPanels.
	 */
	List<ChartBlock> blocks = new LinkedList<ChartBlock>();
	/**
	 * Holds only SINGLE-scope correlations; every other scope goes into corrStds, whose lines
	 * setCorrelationData recomputes from the blocks.
	 */
	private final List<Correlation> correlations = new LinkedList<Correlation>();
	private final List<Correlation> corrStds = new LinkedList<Correlation>();
	private ChartTemplate template;
	/**
	 * Non-urgent DATA events waiting for the refresh task; it is filled and drained on different
	 * threads, so each access synchronizes on the list itself.
	 */
	private final Collection<ChartEvent> updatesPending = new ArrayList<ChartEvent>();
	private static final int REFRESH_INTERVAL = 10000;//milliseconds
	/**
	 * Handle to this chart's periodic refresh task; terminate cancels it.
	 */
	private ScheduledFuture future;
	/**
	 * Static, so every Chart's refresh task shares these two threads; the static block sets
	 * remove-on-cancel so tasks of terminated charts leave the scheduler queue when cancelled.
	 */
	private static final ScheduledExecutorService UPDATE_SCHEDULER = Executors.newScheduledThreadPool(2);
	/**
	 * True while updateTemplate pushes this chart's state into the template, so a call to
	 * updateFromTemplate during that push returns at once instead of rebuilding the chart from its
	 * own changes.
	 */
	private boolean updatingTemplate = false;
	/**
	 * Told through blocksBlatted when updateFromTemplate throws away and recreates all blocks.
	 */
	private TemplatedBlockListener templatedBlockListener;
	
	static{
		((ScheduledThreadPoolExecutor)UPDATE_SCHEDULER).setRemoveOnCancelPolicy(true);
	}
	
	
	public Chart() {
		init();
	}
	
	
	public Chart(final ChartTemplate template){
		this.template = template;
		init();
	}
	
	
	/**
	 * Registers for template events when a template is present, then starts the refresh task, so
	 * each constructed chart holds a scheduled task until terminate is called.
	 */
	private void init(){
		if(template!=null)
			template.registerChartListener(this);
		startRefresh();
	}
	
	
	/**
	 * Releases what init and the add methods set up: template and block/correlation listeners, all
	 * observers, and the refresh task, which is cancelled with interruption allowed.
	 */
	public void terminate(){
		if(template!=null)
			template.removeChartListener(this);
		for(ChartBlock block:blocks)
			block.terminate();
		for(Correlation correlation:correlations)
			correlation.terminate();
		deleteObservers();
		if(future!=null)
			future.cancel(true);
	}
	
	
	/**
	 * Removing before registering means that setting the same template twice leaves one
	 * registration, provided removeChartListener drops an existing entry.
	 */
	public void setTemplate(final ChartTemplate template){
		if(template==null)
			throw new NullPointerException("Can't set chart template to null");
		template.removeChartListener(this);
		template.registerChartListener(this);
		this.template = template;
	}
	
	
	/**
	 * Rebuilds, in place, each block whose type inherits a well but has none, from the same block
	 * template for the given well and interpretation, with the shared properties. Removing at i
	 * and inserting at i keeps the list length fixed, so the loop index stays valid and block
	 * order is kept.
	 */
	public void resetTemplatedBlocks(final int wellID, final int interpID, final BlockProperties sharedProperties, final SBdb sbdb) throws SQLException, SBException{
		assert sharedProperties!=null;
		for(int i=0; i<blocks.size(); i++){
			ChartBlock block = blocks.get(i);
			if(BlockType.inheritsWell(block.getBlockType()) && block.getWell()==null){
				removeBlock(block);
				block = ChartFactory.createBlock(sbdb, block.getTemplate(), 
						new ChartTemplate.BlockOcc(0, wellID, 0, interpID, null, block.getCaption()));
				block.prop = sharedProperties;
				insertBlock(block, i);
			}
		}
	}
	
	
	/**
	 * Finds the block under p, then rewrites p in place into block-local coordinates, so the
	 * caller's point is changed. With several blocks, a well block's tooltip is prefixed by its
	 * well name, placed after an opening "<html>" so the HTML stays valid: "<html>Depth 100" for
	 * well A becomes "<html>(A) Depth 100".
	 */
	public String getTooltip(final Point2D p, final float zoom, final Mode h, final Mode v){
		final ChartBlock block = getBlock(p, v);
		if(block!=null){
			removeHeaderFromPoint(p, h, block);
			// In NO_HEADER vertical mode the first block is drawn without its row header, so the x
			// offset is shifted back by that width before the block looks up its content.
			if(v==Mode.NO_HEADER && block==blocks.get(0))
				p.setLocation(p.getX() + getRowHeaderWidth(), p.getY());
			final String tooltip = block.getTooltip((float)p.getX(), (float)p.getY(), chartProperties, zoom);
			if(tooltip!=null && block instanceof WellBlock && blocks.size()>1 && block.getWell()!=null){
				if(tooltip.startsWith("<html>"))
					return "<html>(" + block.getWell().getWellName() + ") " + tooltip.substring("<html>".length());
				return "(" + block.getWell().getWellName() + ") " + tooltip;
			}
			return tooltip;
		}
		return null;
	}
	
	
	/**
	 * Uses the same coordinate conversion as getTooltip, including the in-place change to p, and
	 * returns whatever the block reports at that local point.
	 */
	public Object getObject(final Point2D p, final float zoom, final Mode h, final Mode v){
		final ChartBlock block = getBlock(p, v);
		if(block!=null){
			removeHeaderFromPoint(p, h, block);
			if(v==Mode.NO_HEADER && block==blocks.get(0))
				p.setLocation(p.getX() + getRowHeaderWidth(), p.getY());
			return block.getObject((float)p.getX(), (float)p.getY(), chartProperties, zoom);
		}
		return null;
	}

	
	public void addBlock(final ChartBlock block){
		insertBlock(block, blocks.size());
	}
	
	
	/**
	 * When the template has a positive project ID, each well of the block must be a member of that
	 * project; otherwise an IllegalArgumentException is thrown before the block is added. Only
	 * setChanged is called, so observers hear of the new block at the next notify.
	 */
	public void insertBlock(final ChartBlock block, final int index){
		if(template!=null && !block.getWells().isEmpty() && template.getProjID()>0) for(final Well well:block.getWells()){
			if(!well.getHeader().isProjectMember(template.getProjID()))
				throw new IllegalArgumentException("Cannot add block '" + block + "' to chart: project ID mismatch");
		}
		blocks.add(index, block);
		block.registerListener(this);
		setChanged();
	}

	
	/**
	 * Routes by scope: SINGLE correlations join the template-style list, every other scope joins
	 * the standard list. The chart registers as listener and marks itself changed without
	 * notifying.
	 */
	public void addCorrelation(final Correlation corr){
		assert corr!=null;
		if(corr.getScope()==CorrelationScope.SINGLE){
			if(correlations.add(corr)){
				corr.registerListener(this);
			setChanged();
		}
		}else{
			if(corrStds.add(corr)){
				corr.registerListener(this);
				setChanged();
			}
		}
	}
	
	
	/**
	 * Returns a block only when the chart holds exactly one; zero or several blocks give null.
	 */
	public ChartBlock getBlockSingle(){
		if(blocks.size()==1)
			return blocks.get(0);
		return null;
	}
	
	
	/**
	 * Rebuilds the occurrence records the template stores and compares them. The block list is
	 * compared in order, while both correlation groups are compared as sets, so their order does
	 * not matter. Any block with local changes makes the chart differ, and a block built from a
	 * child template is recorded under its parent's ID. The template must be non-null.
	 */
	public boolean equalsTemplate(){
		final LinkedList<BlockOcc> bOccs = new LinkedList<BlockOcc>();
		for(final ChartBlock b:blocks){
			if(b.hasLocalChanges())
				return false;
			final int templateID = b.getTemplate().getParentID()!=null ? b.getTemplate().getParentID() : b.getTemplate().getID();
			bOccs.add(new BlockOcc(templateID, b.getWellID(), b.getProjectID(), b.getInterpID(), b.getProperties(), b.getCaption()));
		}
		if(!template.getBlocks().equals(bOccs))
			return false;
		
		final HashSet<CorrTemplateOcc> cOccs = new HashSet<CorrTemplateOcc>();
		for(final Correlation c:correlations)
			cOccs.add(new CorrTemplateOcc(c.getTemplateID(), c.getInterpID(), c.getVisibleOnly(), c.getDefaultStyle(), c.getDatumString(), c.getMaxUnconfidence(), c.getCorrelateRangedIntervals()));
		if(!template.getCorrOccs().equals(cOccs))
			return false;
		
		final HashSet<CorrStdOcc> csOccs = new HashSet<CorrStdOcc>();
		for(final Correlation c:corrStds)
			csOccs.add(new CorrStdOcc(c.getCorrType(), c.getScope(), c.getDataTypes(), c.getVisibleOnly(), c.getDefaultStyle(), c.getInterpID(), c.getSchID(), c.getHier(), c.getMaxUnconfidence(), c.getCorrelateRangedIntervals()));
		return template.getCorrStdOccs().equals(csOccs);
	}
	
	
	/**
	 * Turns a chart point into block-local coordinates by subtracting the block's x origin and,
	 * unless h is NO_HEADER, the same vertical stack that draw places above the block's data.
	 * Example: margin 5, top header 20, no top key, datum offset 0, no top captions and block
	 * header 10 turn y = 50 into 15.
	 */
	private void removeHeaderFromPoint(final Point2D p, final Mode h, final ChartBlock block){
		final float x = (float)p.getX() - getBlockOriginX(block);
		float y;
		switch(h){
		case NO_HEADER:
			y = (float)p.getY();
			break;
		default:
			y = (float)p.getY();
			y -= chartProperties.margin;
			y -= chartProperties.key!=null && chartProperties.key.orientation==PanelKey.Orientation.TOP ? chartProperties.key.height : 0;
			y -= chartProperties.header!=null && chartProperties.header.orientation==Orientation.TOP ? chartProperties.header.height : 0;
			y -= block.getDatumOffset();
			if(chartProperties.plotBlockCaptions && chartProperties.blockCapTop)
				y -= chartProperties.blockCapHeight;
			y -= block.getHeaderHeight(chartProperties);
			break;
		}
		p.setLocation(x, y);
	}
	
	
	/**
	 * Returns a copy of the list, so callers can iterate or reorder it without affecting the
	 * chart; the blocks themselves are shared.
	 */
	public List<ChartBlock> getBlocks(){
		return new LinkedList<ChartBlock>(blocks);
	}
	
	
	public int getnBlocks(final BlockType blockType){
		int n = 0;
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType)
				n++;
		return n;
	}
	
	
	/**
	 * False for an empty chart or a single block; true as soon as any block's type differs from
	 * the first one's.
	 */
	public boolean hasDifferentBlockTypes(){
		BlockType bType = null;
		for(final ChartBlock block:blocks){
			if(bType==null)
				bType = block.getBlockType();
			else if(block.getBlockType()!=bType)
				return true;
		}
		return false;
	}
	
	
	/**
	 * Walks block widths and gaps from the left edge, which sits at the margin except in NO_HEADER
	 * mode. A point inside a gap returns null, and empty blocks get no gap after them. Example:
	 * margin 5, widths 40 and 30, gap 10: x = 44 hits the first block, x = 50 falls in the gap and
	 * gives null, x = 60 hits the second block.
	 */
	public ChartBlock getBlock(final Point2D p, final Mode v){
		if(p==null)
			return null;
		double x = 0;
		switch(v){
		case NORMAL:
		case HEADER_ONLY:
			x += chartProperties.margin;
			break;
		}
		if(p.getX()<x)
			return null;
		if(p.getY()<chartProperties.margin)
			return null;
		
		for(final ChartBlock block:blocks){
			float wid = block.getWidth(chartProperties);
			// The first block loses its row-header width in NO_HEADER mode but regains one margin,
			// matching how draw offsets the second block.
			if(v==Mode.NO_HEADER && block==blocks.get(0)){
				wid -= getRowHeaderWidth();
				wid += chartProperties.margin;
			}
			if(p.getX()<x + wid)
				return block;
			
			x += wid;
			if(!block.isEmpty())
				x += getBlankPanelAfter(block);
			if(p.getX()<x)
				return null;
		}
		return null;
	}
	
	
	/**
	 * Same left-to-right walk as getBlock, without the NO_HEADER adjustment. A null block gives
	 * the margin, and a block not in the list gives the x just past the last block.
	 */
	private float getBlockOriginX(final ChartBlock block){
		float xpos = chartProperties.margin + 0;
		if(block!=null){
			for(final ChartBlock b:blocks){
				if(b==block)
					return xpos;
				xpos += b.getWidth(chartProperties);
				if(!b.isEmpty())
					xpos += getBlankPanelAfter(b);
			}
			return xpos;
		}else
			return xpos;
	}
	
	
	/**
	 * Builds the scale text for the header. Blocks are grouped as MD, AGE or TWT, with every scale
	 * type other than AGE and TWT counted as MD. A group's value is the scale of the first block's
	 * longest section. If a later block differs from it by more than 1, the group is removed and
	 * later blocks of that type are ignored. Example: MD blocks at 500 and 500.5 plus a variable
	 * AGE block at 20 give "1:500, 20mm/Ma (variable)". MD blocks at 500 and 1000 drop MD, and
	 * with no group left the text is "various".
	 */
	private String getScaleString(){
		class ScalePair{
			Float floatScale;
			boolean variable;
			
			public ScalePair(final float floatScale, final boolean variable) {
				this.floatScale = floatScale;
				this.variable = variable;
			}
		}
		final HashMap<ScaleType, ScalePair> map = new HashMap<BlockProperties.ScaleType, ScalePair>();
		map.put(ScaleType.MD, null);
		map.put(ScaleType.AGE, null);
		map.put(ScaleType.TWT, null);
		
		for(final ChartBlock block:blocks){
			ScaleType type = block.getProp().scaleType;
			if(type!=ScaleType.AGE && type!=ScaleType.TWT)
				type = ScaleType.MD;
			// A type removed for conflicting scales fails containsKey, so it is not put back by a
			// later block.
			if(map.containsKey(type)){
				if(map.get(type)==null){
					final ScalePair value = new ScalePair(block.getProp().getScale(block.getProp().getLongestSection()), block.getProp().getnScaleSections()>1);
					map.put(type, value);
				}else if(Math.abs(map.get(type).floatScale - block.getProp().getScale(block.getProp().getLongestSection())) > 1){
					map.remove(type);
				}
			}
		}
		String scaleString = "";
		final ScaleType[] types = new ScaleType[]{ScaleType.MD, ScaleType.AGE, ScaleType.TWT};
		for(final ScaleType type:types){
			if(map.get(type)==null)
				continue;
			if(!scaleString.isEmpty())
				scaleString += ", ";
			switch(type){
			case MD:
				scaleString += "1:" + map.get(ScaleType.MD).floatScale.intValue();
				break;
			case AGE:
				scaleString += map.get(ScaleType.AGE).floatScale.intValue() + "mm/Ma";
				break;
			case TWT:
				scaleString += "1:" + map.get(ScaleType.TWT).floatScale.intValue() + " m/msec";
				break;
			}
			if(map.get(type).variable)
				scaleString += " (variable)";
		}
		if(scaleString.isEmpty())
			scaleString = "various";
		return scaleString;
	}
	
	
	/**
	 * Draws in a fixed order: border, key geometry, header text data, per-block vertical offsets,
	 * background fills between blocks, correlation lines, blocks with captions, the key, and
	 * finally a bottom header or key. Because the correlation lines are painted before the blocks,
	 * the blocks are painted over them. h controls the band above the blocks and v controls the
	 * first block's row header.
	 */
	public void draw(final SBGraphics g, final Mode h, final Mode v){
		g.setGreyscale(chartProperties.greyscale);
		g.setColor(chartProperties.foreground);
		g.setStroke(0.4f);
		// Half of the 0.4 stroke width, so the border and content sit just inside the chart edges.
		final float halfLine = 0.2f;
		
		if(chartProperties.border)
			g.drawRect(halfLine, halfLine, chartWidth - 0.4f, chartHeight - 0.4f);
		
		float x = chartProperties.margin + halfLine;
		float y;
		float keyX;
		float keyY = 0;
		float keyWidth = 0;
		float keyHeight = 0;
		
		// Key entries are rebuilt on every draw, from the correlations found visible further down.
		chartProperties.getKeyData().clearKeyDataDraw();
		if(chartProperties.key!=null){
			// Each of the three switches places the key for its orientation. An unexpected
			// orientation trips the assertion and then falls through to the TOP/LEFT handling.
			switch(chartProperties.key.orientation){
			default:
				assert false;
				//fall through
			case TOP:
			case BOTTOM:
			case LEFT:
				keyX = x;
				break;
			case RIGHT:
				keyX = chartWidth - chartProperties.margin - chartProperties.key.height + 1 - halfLine;
				break;
			}
			switch(chartProperties.key.orientation){
			default:
				assert false;
				//fall through
			case TOP:
			case LEFT:
			case RIGHT:
				keyY = chartProperties.margin + halfLine + (chartProperties.header!=null && chartProperties.header.orientation==Orientation.TOP ? chartProperties.header.height : 0);
				break;
			case BOTTOM:
				keyY = chartHeight - chartProperties.margin - chartProperties.key.height - halfLine;
				break;
			}
			switch(chartProperties.key.orientation){
			default:
				assert false;
				//fall through
			case TOP:
			case BOTTOM:
				keyWidth = chartWidth - chartProperties.margin * 2 - 0.4f;
				if(v==Mode.NO_HEADER)
					keyWidth -= getRowHeaderWidth() - chartProperties.margin;
				keyHeight = chartProperties.key.height;
				break;
			case LEFT:
			case RIGHT:
				keyWidth = chartProperties.key.height;
				keyHeight = chartHeight - chartProperties.margin * 2 - 0.4f;
				if(chartProperties.header!=null)
					keyHeight -= chartProperties.header.height;
				break;
			}
			// Visibility comes from the graphics clip test, and it gates whether correlation
			// entries are collected for the key below.
			chartProperties.keyIsVisible = g.isVisible(keyX, keyY, keyWidth, keyHeight);
		}else
			chartProperties.keyIsVisible = false;
		
		// Without a key, the header's size fills keyWidth and keyHeight; keyHeight then sets where
		// the bottom header area starts.
		if(keyWidth==0 && chartProperties.header!=null){
			keyWidth = chartWidth - chartProperties.margin * 2 - 0.4f;
			if(v==Mode.NO_HEADER)
				keyWidth -= getRowHeaderWidth() - chartProperties.margin;
			keyHeight = chartProperties.header.height;
		}
		
		Well well = null;
		String depthInterval = "";
		TemplateDescr templ = getTemplate();
		String scale = getScaleString();
		// Only a single block showing one well supplies the well name, a fallback template and a
		// depth range for the header.
		if(getBlockSingle()!=null){
			final ChartBlock blockSingle = getBlockSingle();
			if(blockSingle.getWells().size()==1){
				well = blockSingle.getWell();
				if(templ==null)
					templ = blockSingle.getTemplate();
				float min = blockSingle.getMDLimit(true);
				float max = blockSingle.getMDLimit(false);
				// Units 'm' or 'M' print as "m"; any other unit prints as an apostrophe.
				char units = '\'';
				switch(blockSingle.getProp().getUnits()){
				case 'm':
				case 'M':	units = 'm';
							break;
				}
				
				// For wells of type 'O' both limits are negated before they are formatted.
				if(well.getType()=='O'){
					min = -min;
					max = -max;
				}
				// A positive limit below 1 keeps fractional output; otherwise both limits are
				// truncated to integers. For example, 1234.7 to 1300.2 in metres prints "1234m -
				// 1300m".
				if((min > 0 && Math.abs(min) < 1) || (max > 0 && Math.abs(max) < 1))
					depthInterval = "" + DepthUtils.convFromM(min,blockSingle.getProp().getUnits()) + units + " - " + DepthUtils.convFromM(max,blockSingle.getProp().getUnits()) + units;
				else	
					depthInterval = "" + (int)DepthUtils.convFromM(min,blockSingle.getProp().getUnits()) + units + " - " + (int)DepthUtils.convFromM(max,blockSingle.getProp().getUnits()) + units;
			}
		}
		// w tracks the previous block's well. The search stops with null when a block shows a
		// non-null well that differs from the one before it.
		if(well==null){
			Well w=null;
			for(ChartBlock block:blocks){
				if(w!=null && block.getWell()!=null && block.getWell()!=w){
					// blocks show different wells, so there is no single well for the header
					w = null;
					break;
				}
				w = block.getWell();
			}
			well = w;
		}
		
		switch(v){
		case NO_HEADER:
			x = halfLine;
			break;
		case NORMAL:
		case HEADER_ONLY:
			x = chartProperties.margin + halfLine;
			break;
		}
		
		switch(h){
		case NO_HEADER:
			y = halfLine;
			break;
		default:
			y = chartProperties.margin + halfLine;
			if(chartProperties.header!=null && chartProperties.header.orientation==Orientation.TOP){
				if(v!=Mode.HEADER_ONLY){
					float headerWidth = chartWidth - chartProperties.margin * 2 - 0.4f;
					if(v==Mode.NO_HEADER){
						headerWidth -= getRowHeaderWidth();
						headerWidth += chartProperties.margin;
					}
					y = chartProperties.header.draw(g, x, y, headerWidth, chartProperties, well, scale, templ, depthInterval);					
				}else{
					y += chartProperties.header.height;
				}
			}
			if(chartProperties.key!=null && chartProperties.key.orientation==PanelKey.Orientation.TOP)
				y += chartProperties.key.height;
			break;
		}
		
		// Each block's header height beyond the standard panel header is measured. Blocks with
		// shorter headers are pushed down by the difference, so the data areas start level.
		float maxExtraHdrHeight = 0;
		final float[] extraHdrHeight = new float[blocks.size()];
		for(int i=0; i<blocks.size(); i++){
			final ChartBlock block = blocks.get(i);
			extraHdrHeight[i] = block.getHeaderHeight(chartProperties) - chartProperties.getPanelHeaderHeight();
			maxExtraHdrHeight = Math.max(extraHdrHeight[i], maxExtraHdrHeight);
		}
		Float minOffset = null;
		// The smallest combined shift (datum offset plus header push) is then removed from every
		// block, so the top-most block starts right at y. Example: extras 10 and 4 give pushes 0
		// and 6; with datum offsets 3 and 0 the totals are 3 and 6, so 3 is subtracted, leaving -3
		// and 3.
		for(int i=0; i<extraHdrHeight.length; i++){
			extraHdrHeight[i] = maxExtraHdrHeight - extraHdrHeight[i];
			final float totalOffset = blocks.get(i).getDatumOffset() + extraHdrHeight[i];
			if(minOffset==null || totalOffset<minOffset)
				minOffset = totalOffset;
		}
		
		if(minOffset!=null && minOffset>0)for(int i=0;i<extraHdrHeight.length;i++)
			extraHdrHeight[i] -= minOffset;
		
		float maxY = 0;
		final float[] xpos = new float[blocks.size()];
		final float[] ypos = new float[blocks.size()];;
		// The first block starts after a left-side key, if there is one.
		if(xpos.length>0)
			xpos[0] = x + (chartProperties.key!=null && chartProperties.key.orientation==PanelKey.Orientation.LEFT ? chartProperties.key.height : 0);
		
		boolean capShift = false;
		if(chartProperties.plotBlockCaptions && chartProperties.blockCapTop && h!=Mode.NO_HEADER)
			capShift = true;
		for(int i=0; i<blocks.size(); i++){
			final ChartBlock block = blocks.get(i);
			ypos[i] = y + extraHdrHeight[i];
			if(capShift)
				ypos[i] += chartProperties.blockCapHeight;
			// Background fills join each block to the previous one, except between consecutive
			// well blocks with the same well and block template. The fill's left edge is the
			// previous block's right edge, found as xpos[i] minus its gap.
			if(i>0){
				boolean sameWellBlocks = false;
				if(block instanceof WellBlock && 
						blocks.get(i-1) instanceof WellBlock &&
						((WellBlock)block).getWellID()==((WellBlock)blocks.get(i-1)).getWellID() &&
						((WellBlock)block).getTemplate().getID()==((WellBlock)blocks.get(i-1)).getTemplate().getID()){
					sameWellBlocks = true;
				}
				if(!sameWellBlocks){
					// Pinch-out fills are used only when neither neighbour is a SchemeBlock.
					if(chartProperties.bgPinchouts && !(block instanceof SchemeBlock) && !(blocks.get(i-1) instanceof SchemeBlock))
						drawBackgroundIGDPinchout(g, blocks.get(i-1), ypos[i-1], block, ypos[i], xpos[i] - getBlankPanelAfter(blocks.get(i-1)));
					else
						drawBackgroundIGD(g, blocks.get(i-1), ypos[i-1], block, ypos[i], xpos[i] - getBlankPanelAfter(blocks.get(i-1)));
				}
			}
			if(i<blocks.size()-1){
				// The next block starts after this block's width, plus its gap if it is not empty.
				// In NO_HEADER mode the first block is narrower by the row header minus one
				// margin.
				xpos[i+1] = xpos[i] + block.getWidth(chartProperties) + (!block.isEmpty() ? getBlankPanelAfter(block) : 0);
				if(i==0 && v==Mode.NO_HEADER)
					xpos[i+1] -= getRowHeaderWidth() - chartProperties.margin;
			}
			if(ypos[i] + block.getHeight() > maxY)
				maxY = ypos[i] + block.getHeight();
		}
		
		// draw all the correlation lines
		drawCorrelationPanels(g, xpos, ypos);
		
		// draw the blocks
		for(int i=0; i<blocks.size(); i++){
			final ChartBlock block = blocks.get(i);
			
			// Top captions are placed either on a common line at y or just above each block's own
			// top, allowing for its datum offset.
			if(chartProperties.plotBlockCaptions && h!=Mode.NO_HEADER && v!=Mode.HEADER_ONLY && chartProperties.blockCapTop){
				if(chartProperties.blockCapAlignChart)
					block.drawCaption(g, xpos[i], y , chartProperties, i==0 && v==Mode.NO_HEADER);
				else
					block.drawCaption(g, xpos[i], ypos[i] - chartProperties.blockCapHeight + block.getDatumOffset(), chartProperties, i==0 && v==Mode.NO_HEADER);
			}
			
			// Only the first block receives the vertical mode; every other block is drawn NORMAL.
			block.drawBlock(g, xpos[i], ypos[i], chartProperties, h, i==0 ? v : Mode.NORMAL);
			
			if(chartProperties.plotBlockCaptions && v!=Mode.HEADER_ONLY && !chartProperties.blockCapTop){
				if(chartProperties.blockCapAlignChart){
					float yyy = chartHeight - chartProperties.blockCapHeight;
					if(chartProperties.key!=null && chartProperties.key.orientation==PanelKey.Orientation.BOTTOM)
						yyy -= chartProperties.key.height;
					block.drawCaption(g, xpos[i], yyy, chartProperties, i==0 && v==Mode.NO_HEADER);
				}else
					block.drawCaption(g, xpos[i], ypos[i] + block.getHeight() + chartProperties.getPanelHeaderHeight() + block.getDatumOffset(), chartProperties, i==0 && v==Mode.NO_HEADER);
			}
			
			// HEADER_ONLY covers just the row-header strip, so only the first block is drawn.
			if(v==Mode.HEADER_ONLY)
				break;
		}
		
		// build data for key
		if(chartProperties.keyIsVisible){
			// Standard correlations with any lines enter the key. A template correlation's line
			// enters only if some block positions it, and the break stops the search at the first
			// such block.
			for(final Correlation c:corrStds)if(!c.getLines().isEmpty())
				chartProperties.keyData.putCorrelation(c);
			for(final Correlation c:correlations)for(final CorrelationLine line:c.getLines())for(final ChartBlock block:blocks){
				if(block.getYPos(line)!=null){
					chartProperties.keyData.putCorrLine(line, line.getStyle()!=null ? line.getStyle() : c.getDefaultLineStyle());
					break;
				}
			}
		}
		
		// the key
		if(chartProperties.key!=null){
			// The side-key height excludes the top and bottom header bands and, when captions are
			// plotted, one caption height.
			final float yOffset = chartProperties.plotBlockCaptions ? chartProperties.blockCapHeight : 0;
			final float vertHeight = chartHeight - 0.4f - chartProperties.margin * 2 - chartProperties.getHeaderFooterHeight(true) - chartProperties.getHeaderFooterHeight(false) - yOffset;
			
			switch(chartProperties.key.orientation){
			case TOP:
				if(h!=Mode.NO_HEADER && v!=Mode.HEADER_ONLY)
					chartProperties.key.draw(g, x, keyY, keyWidth, chartProperties);
				break;
			// A bottom key is drawn after the bottom header has been placed, further down.
			case BOTTOM:
				break;
			case LEFT:
				chartProperties.key.draw(g, x, y + (chartProperties.blockCapTop ? yOffset : 0), vertHeight, chartProperties);
				break;
			case RIGHT:
				chartProperties.key.draw(g, chartWidth - chartProperties.key.height - halfLine - chartProperties.margin - (v==Mode.NO_HEADER ? getRowHeaderWidth() : 0), y + (chartProperties.blockCapTop ? yOffset : 0), vertHeight, chartProperties);
				break;
			}
		}
		
		// The bottom header starts below the lowest block, its panel header and caption. Without a
		// bottom header, y is set so that a bottom key fits inside the bottom margin.
		y = maxY + chartProperties.getPanelHeaderHeight() + chartProperties.margin + (chartProperties.plotBlockCaptions ? chartProperties.blockCapHeight : 0);
		if(chartProperties.header!=null && chartProperties.header.orientation==Orientation.BOTTOM && v!=Mode.HEADER_ONLY)
			y = chartProperties.header.draw(g, x, y, chartWidth - chartProperties.margin * 2, chartProperties, well, scale, templ, depthInterval);
		else
			y = chartHeight - keyHeight - chartProperties.margin - halfLine;
		if(chartProperties.key!=null && chartProperties.key.orientation==PanelKey.Orientation.BOTTOM && v!=Mode.HEADER_ONLY)
			chartProperties.key.draw(g, x, y, keyWidth, chartProperties);
		
	}
	
	
	/**
	 * For each block, correlation type and point, the method looks for the same line object in the
	 * blocks to the right and to the left. A segment is drawn only if at least one end is
	 * observed. Without correlation ticks the search reaches only the direct neighbour. With ticks
	 * it continues to the first block holding the line. A match beyond the neighbour is drawn as a
	 * short stub a quarter of a gap wide, keeping the slope, in the background colour.
	 */
	private void drawCorrelationPanels(final SBGraphics g, final float[] xpos, final float[] ypos){
		//xpos and ypos are chart-relative co-ords and do not include headers etc
		assert xpos.length==blocks.size();
		assert xpos.length==ypos.length;
		if(xpos.length==0)
			return;
		
		g.setFont(chartProperties.font, 0, chartProperties.getFontSize());
		
		for(int i=0; i<blocks.size(); i++){
			final ChartBlock block1 = blocks.get(i);
			final float block1Hdr = block1.getHeaderHeight(chartProperties);
			
			for(final CorrelationType cType:CorrelationType.values()){
				if(block1.getCorrelationLines(cType)==null)
					continue;
				// Iterates a copy of the block's points, so drawing does not iterate the block's
				// own collection.
				final HashSet<CorrelationPoint> b1lines = new HashSet<CorrelationPoint>(block1.getCorrelationLines(cType));
				
				ChartBlock block2;
				float ypos1;
				float ypos2;
				Iterator<CorrelationPoint> it = b1lines.iterator();
				while(it.hasNext()){
					final CorrelationPoint p = it.next();
					ypos1 = ypos[i] + p.ypos + block1Hdr + block1.getDatumOffset();
					float xpos1;
					float xpos2;

					// draw lines to the right
					if(i<blocks.size()-1){
						final int maxBlock = chartProperties.isDrawCorrelationTicks() ? blocks.size() : i + 2; 
						for(int r=i+1; r<maxBlock; r++){
							block2 = blocks.get(r);
							if(block2.getCorrelationLines(cType)==null)
								continue;
							boolean foundInBlock = false;
							final float block2Hdr = block2.getHeaderHeight(chartProperties);
							
							for(final CorrelationPoint p2:block2.getCorrelationLines(cType)){
								if(p2.line==p.line){
									if(p2.isObserved || p.isObserved){
										xpos1 = xpos[i+1] - getBlankPanelAfter(block1);
										xpos2 = xpos[r];
										ypos2 = ypos[r] + p2.ypos + block2Hdr + block2.getDatumOffset();
										Color c = null;
										// Stub geometry: with blankPanel 8, ypos1 100, ypos2 120
										// and 80 units between the neighbour's start and the far
										// block, the stub ends 2 units right and 0.5 lower.
										if(r>i+1){
											ypos2 = ypos1 + (chartProperties.blankPanel/4) * (ypos2 - ypos1)/Math.abs(xpos2 - xpos[i+1]);
											xpos2 = xpos1 + chartProperties.blankPanel/4;
											c = chartProperties.background;
										}

										// When the line style has no boundary setting, each end's
										// own boundary from its correlation point is passed.
										if(p.line.getStyle().getBnd()==null)
											CorrDrawUtils.drawCorrelationLine(g, p.line, xpos1, xpos2, ypos1, ypos2, c, true, chartProperties, p.bnd, p2.bnd);
										else
											CorrDrawUtils.drawCorrelationLine(g, p.line, xpos1, xpos2, ypos1, ypos2, c, true, chartProperties);
									}
									foundInBlock = true;
								}
							}
							// Stops at the first block that contains the line, whether or not a
							// segment was drawn.
							if(foundInBlock)
								break;
						}
					}

					// draw lines to the left
					if(i>0){
						final int minBlock = chartProperties.isDrawCorrelationTicks() ? 0 : i-1;
						for(int l=i-1; l>=minBlock; l--){
							block2 = blocks.get(l);
							if(block2.getCorrelationLines(cType)==null)
								continue;
							boolean foundInBlock = false;
							final float block2Hdr = block2.getHeaderHeight(chartProperties);
							
							for(final CorrelationPoint p2:block2.getCorrelationLines(cType)){
								if(p2.line==p.line){
									// The direct left neighbour is skipped here, because its
									// segment was already drawn by that block's rightward pass.
									if(l!=i-1 && (p2.isObserved || p.isObserved)){
										xpos1 = xpos[i];
										xpos2 = xpos[l] - getBlankPanelAfter(block1);
										ypos2 = ypos[l] + p2.ypos + block2Hdr + block2.getDatumOffset();
										Color c = null;
                                                                                if (l < i - 1) {  // we skipped a block
                                                                                    ypos2 = ypos1 + (chartProperties.blankPanel / 4) * (ypos2 - ypos1) / Math.abs(xpos2 - xpos1);
                                                                                    xpos2 = xpos1 - chartProperties.blankPanel / 4;
                                                                                    c = chartProperties.background;
                                                                                }
										if(p.line.getStyle().getBnd()==null)
											CorrDrawUtils.drawCorrelationLine(g, p.line, xpos1, xpos2, ypos1, ypos2, c, true, chartProperties, p.bnd, p2.bnd);
										else
											CorrDrawUtils.drawCorrelationLine(g, p.line, xpos1, xpos2, ypos1, ypos2, c, true, chartProperties);
									}
									foundInBlock = true;
								}
							}
							if(foundInBlock)
								break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Matches each background zone of one block with every zone of the next that has the same
	 * unit: an IGDUnitBase gives its unit ID and an IGDIntervalZone its upper zone. Each match is
	 * filled as a quadrilateral across the gap, running top-left, top-right, base-right,
	 * base-left. Zones of other kinds are skipped. Both zone lists must be non-empty, or nothing
	 * is drawn.
	 */
	private void drawBackgroundIGD(final SBGraphics g, final ChartBlock block1, final float b1y, final ChartBlock block2, final float b2y, final float xpos){
		List<DrawZone> zones1 = block1.getBackgroundZones();
		final List<DrawZone> zones2 = block2.getBackgroundZones();
		if(zones1==null || zones1.isEmpty() || zones2==null || zones2.isEmpty())
			return;
		final float b1dbase = b1y + block1.getDatumOffset();
		final float b2dbase = b2y + block2.getDatumOffset();
		
		for(final DrawZone dz1:zones1){
			int u1;
			if(dz1.getObject() instanceof IGDUnitBase)
				u1 = ((IGDUnitBase)dz1.getObject()).getUnitID();
			else if(dz1.getObject() instanceof IGDIntervalZone)
				u1 = ((IGDIntervalZone)dz1.getObject()).getUppZone();
			else{
				assert false;
				continue;
			}
			
			for(final DrawZone dz2:zones2){
				int u2;
				if(dz2.getObject() instanceof IGDUnitBase)
					u2 = ((IGDUnitBase)dz2.getObject()).getUnitID();
				else if(dz2.getObject() instanceof IGDIntervalZone)
					u2 = ((IGDIntervalZone)dz2.getObject()).getUppZone();
				else{
					assert false;
					continue;
				}
				
				if(u1==u2){
					final float[] xp = {xpos, xpos + getBlankPanelAfter(block1), xpos + getBlankPanelAfter(block1), xpos};
					final float[] yp = {b1dbase + chartProperties.getPanelHeaderHeight() + dz1.getYTop(), b2dbase + chartProperties.getPanelHeaderHeight() + dz2.getYTop(), b2dbase + chartProperties.getPanelHeaderHeight() + dz2.getYBase(), b1dbase + chartProperties.getPanelHeaderHeight() + dz1.getYBase()};
					assert dz1.getUppColour().equals(dz2.getUppColour());
					g.setColor(dz1.getUppColour());
					g.fillPolygon(xp, yp, 4);
				}
			}
		}
	}
	
	
	/**
	 * Pairs zones of two neighbouring blocks in depth order so that units present on only one side
	 * taper to a point in the gap. Both lists are copied before sorting by zone top, so the
	 * blocks' own lists are left unsorted. The background scheme is loaded for age ordering, and a
	 * database error prints the trace and skips the fill.
	 */
	private void drawBackgroundIGDPinchout(final SBGraphics g, final ChartBlock block1, final float _b1y, final ChartBlock block2, final float _b2y, final float xpos){
		List<DrawZone> zones1 = block1.getBackgroundZones();
		List<DrawZone> zones2 = block2.getBackgroundZones();
		if(zones1==null || zones1.isEmpty() || zones2==null || zones2.isEmpty())
			return;
		zones1 = new LinkedList<DrawZone>(zones1);
		zones2 = new LinkedList<DrawZone>(zones2);
		
		class DrawZoneComparator implements Comparator<DrawZone>{
			@Override
			public int compare(final DrawZone o1, final DrawZone o2) {
				if(o1.getYTop()<o2.getYTop())
					return -1;
				else if(o1.getYTop()>o2.getYTop())
					return 1;
				return 0;
			}
		}
		final Comparator<DrawZone> comparator = new DrawZoneComparator();
		Collections.sort(zones1, comparator);
		Collections.sort(zones2, comparator);
		
		IGDScheme scheme;
		try {
			scheme = block1.getDb().getIGDScheme(chartProperties.bgSchID);
		} catch (final SQLException sql) {
			sql.printStackTrace();
			return;
		}
		
		// Merges the two depth-ordered zone streams into pairs. A matched unit becomes {left,
		// right}, and a unit seen on one side only becomes {left, null} or {null, right}. Zones
		// with no partner yet wait in lhs or rhs.
		class MeltingPot implements Comparator<DrawZone[]>{
			List<DrawZone[]> pairs = new LinkedList<DrawZone[]>();
			List<DrawZone> lhs, rhs;
			final IGDScheme scheme;
			
			MeltingPot(final IGDScheme scheme){
				this.scheme = scheme;
			}
			
			private List<DrawZone> getList(final boolean left){
				return left ? lhs : rhs;
			}
			
			private List<DrawZone> getOtherList(final boolean left){
				return left ? rhs : lhs;
			}
			
			private void createList(final boolean left, final DrawZone firstElement){
				if(left)
					lhs = new LinkedList<DrawZone>();
				else
					rhs = new LinkedList<DrawZone>();
				getList(left).add(firstElement);
			}
			
			private int getDrawZoneInt(final DrawZone dz){
				int u = 0;
				if(dz.getObject() instanceof IGDUnitBase)
					u = ((IGDUnitBase)dz.getObject()).getUnitID();
				else if(dz.getObject() instanceof IGDIntervalZone)
					u = ((IGDIntervalZone)dz.getObject()).getUppZone();
				else
					assert false;
				return u;
			}
			
			/**
			 * The first zone on a side only starts that side's list, and returns if the other side
			 * has none yet. A zone with the same unit as the last pair's left zone is paired with
			 * that pair's partner. Otherwise the other side's waiting list is searched for the
			 * unit. On a hit, the waiting zones ahead of it become one-sided pairs ordered by age,
			 * the other list keeps only what follows the hit, this side's list is cleared, and the
			 * match is appended. With no hit, the zone waits.
			 */
			void throwIn(final DrawZone toAdd, final boolean left){
				if(getList(left)==null){
					createList(left, toAdd);
					if(getList(!left)==null)
						return;
				}
				final int toAddU = getDrawZoneInt(toAdd);
				
				if(!pairs.isEmpty()){
					assert pairs.get(pairs.size() - 1)[0]!=null && pairs.get(pairs.size() - 1)[1]!=null;
					final int lastU = getDrawZoneInt(pairs.get(pairs.size() - 1)[0]);
					if(toAddU==lastU){
						pairs.add(left ? new DrawZone[]{toAdd, pairs.get(pairs.size() - 1)[1]} 
							: new DrawZone[]{pairs.get(pairs.size() - 1)[0], toAdd});
						return;
					}
				}
				
				final List<DrawZone> toSearch = getOtherList(left);
				for(int i=0; i<toSearch.size(); i++){
					final DrawZone zone = toSearch.get(i);
					final int zoneU = getDrawZoneInt(zone);
					if(zoneU==toAddU){
						assert left ? toSearch==rhs : toSearch==lhs;
						final List<DrawZone> subList = toSearch.subList(0, i);
						addLopsidedPairs(left ? lhs : subList, left ? subList : rhs);
						
						if(left){
							assert rhs==toSearch;
							rhs = rhs.subList(i+1, rhs.size());
							lhs.clear();
						}else{
							lhs = lhs.subList(i+1, lhs.size());
							rhs.clear();
						}
						
						pairs.add(new DrawZone[]{left ? toAdd : zone, left ? zone : toAdd});
						return;
					}
				}
				getList(left).add(toAdd);
			}
			
			/**
			 * One-sided zones are sorted by unit age through compare before they are appended, so
			 * the pinch-outs between two matches follow the scheme's order.
			 */
			private void addLopsidedPairs(final List<DrawZone> leftList, final List<DrawZone> rightList){
				final List<DrawZone[]> listToAdd = new LinkedList<DrawZone[]>();
				for(final DrawZone z:leftList)
					listToAdd.add(new DrawZone[]{z, null});
				for(final DrawZone z:rightList)
					listToAdd.add(new DrawZone[]{null, z});
				Collections.sort(listToAdd, this);
				pairs.addAll(listToAdd);
			}
			
			/**
			 * Flushes whatever still waits on either side as one-sided pairs; it must run after
			 * the last throwIn.
			 */
			void finish(){
				addLopsidedPairs(lhs, rhs);
			}

			@Override
			public int compare(final DrawZone[] o1, final DrawZone[] o2) {
				final DrawZone z1 = o1[0]!=null ? o1[0] : o1[1];
				final DrawZone z2 = o2[0]!=null ? o2[0] : o2[1];
				try{
					final double age1 = scheme.findUnitBase(getDrawZoneInt(z1)).getUage();
					final double age2 = scheme.findUnitBase(getDrawZoneInt(z2)).getUage();
					if(age1 < age2)	return -1;
					else if(age1 > age2) return 1;
					return 0;
				}catch(final SQLException e){
					e.printStackTrace();
					return 0;
				}
			}
			
			@SuppressWarnings("unused")
			private void printStatus(final DrawZone toAdd, final boolean left){
				System.out.println("------------------------------after " + (left ? "lhs" : "rhs") + " throwIn " + toAdd.getObject() + "***");
				System.out.println("PAIRS (" + pairs.size() + ")");
				for(final DrawZone[] pair:pairs)
					System.out.println((pair[0]!=null ? pair[0].getObject() : "null") + "    " + (pair[1]!=null ? pair[1].getObject() : "null"));
				System.out.println("***");
				System.out.println("lhs: " + lhs);
				System.out.println("rhs: " + rhs);
				System.out.println("***");
			}
		}
		
		final MeltingPot pot = new MeltingPot(scheme);
		final int maxItems = Math.max(zones1.size(), zones2.size());
		// Zones are fed alternately, left then right, in sorted order, so matches are found while
		// both streams advance together.
		for(int i=0; i<maxItems; i++){
			if(zones1.size()>i)
				pot.throwIn(zones1.get(i), true);
			if(zones2.size()>i)
				pot.throwIn(zones2.get(i), false);
		}
		pot.finish();
		List<DrawZone[]> pairs = pot.pairs;
		
		float b1y = _b1y;
		float b2y = _b2y;
		b1y += block1.getDatumOffset() + chartProperties.getPanelHeaderHeight();
		b2y += block2.getDatumOffset() + chartProperties.getPanelHeaderHeight();
		// Corner indices U1, U2, L2, L1 index the quad that spans the gap from block1's edge to
		// block2's edge.
		final float[] xp = {xpos, xpos + getBlankPanelAfter(block1), xpos + getBlankPanelAfter(block1), xpos};
		final int U1 = 0, U2 = 1, L2 = 2, L1 = 3;
		
		for(int i=0; i<pairs.size(); i++){
			final float[] yp = new float[4];
			final DrawZone[] pair = pairs.get(i);
			
			// For a missing left zone, the nearest left zone above, scanning from i, gives its
			// base if that boundary is disconformable. The nearest left zone below gives its top
			// if that boundary is disconformable or its top depth is below the fixed threshold.
			// The pinch point is their midpoint or whichever exists: above 40 and below 60 give
			// 50. With neither, the pair is not drawn.
			if(pair[0]==null){
				
				Float above = null;
				for(int j=i; j>=0; j--){
					if(pairs.get(j)[0]==null)
						continue;
					if(IGDIntervalZone.isDisconformableBnd(pairs.get(j)[0].getBaseBnd()))
						above = pairs.get(j)[0].getYBase() + b1y;
					break;
				}
				
				Float below = null;
				for(int j=i; j<pairs.size(); j++){
					if(pairs.get(j)[0]==null)
						continue;
					if(IGDIntervalZone.isDisconformableBnd(pairs.get(j)[0].getTopBnd()) || pairs.get(j)[0].getTopDepth()<0.00290f)
						below = pairs.get(j)[0].getYTop() + b1y;
					break;
				}
				
				float pinchPoint;
				if(above!=null && below!=null)
					pinchPoint = above + (below - above)/2;
				else if (above!=null)
					pinchPoint = above;
				else if(below!=null)
					pinchPoint = below;
				else
					continue;
				yp[U1] = pinchPoint;
				yp[L1] = pinchPoint;
			}else{
				yp[U1] = pair[0].getYTop() + b1y;
				yp[L1] = pair[0].getYBase() + b1y;
			}
			
			// The right side uses the same pinch-point rule, applied to block2's zones.
			if(pair[1]==null){
				
				Float above = null;
				for(int j=i; j>=0; j--){
					if(pairs.get(j)[1]==null)
						continue;
					if(IGDIntervalZone.isDisconformableBnd(pairs.get(j)[1].getBaseBnd()))
						above = pairs.get(j)[1].getYBase() + b2y;
					break;
				}
				
				Float below = null;
				for(int j=i; j<pairs.size(); j++){
					if(pairs.get(j)[1]==null)
						continue;
					if(IGDIntervalZone.isDisconformableBnd(pairs.get(j)[1].getTopBnd()) || pairs.get(j)[1].getTopDepth()<0.00290f)
						below = pairs.get(j)[1].getYTop() + b2y;
					break;
				}
				
				float pinchPoint;
				if(above!=null && below!=null)
					pinchPoint = above + (below - above)/2;
				else if (above!=null)
					pinchPoint = above;
				else if(below!=null)
					pinchPoint = below;
				else
					continue;
				yp[U2] = pinchPoint;
				yp[L2] = pinchPoint;
			}else{
				yp[U2] = pair[1].getYTop() + b2y;
				yp[L2] = pair[1].getYBase() + b2y;
			}
			
			if(pair[0]!=null && pair[1]!=null)
				assert pair[0].getUppColour().equals(pair[1].getUppColour());
			// A one-sided pair takes the colour of the zone that exists.
			g.setColor(pair[0]!=null ? pair[0].getUppColour() : pair[1].getUppColour());
			g.fillPolygon(xp, yp, 4);
		}
	}
	
	
	/**
	 * Draws the full chart, then repeats "DEMO" centred horizontally every two text heights down
	 * the page, at a font size of a quarter of the chart width, capped at 300.
	 */
	public void drawWatermark(final SBGraphics g, final boolean useAlpha){
		draw(g, Mode.NORMAL, Mode.NORMAL);
		if(useAlpha)
			g.setColor(new Color(192, 192, 192, 100));
		else
			g.setColor(Color.LIGHT_GRAY);
		g.setFontSize(Math.min(chartWidth/4, 300));
		float ypos = chartProperties.margin + g.stringHeightSB() * 2.0f;
		while(ypos < chartHeight){
			g.drawString("DEMO", chartWidth/2 - SBGraphics.stringWidth("DEMO", chartWidth/4)/2, ypos);
			ypos += g.stringHeightSB()*2.0f;
		}
	}
	
	
	/**
	 * Chooses a pixel scale from the JVM memory limit: scale = sqrt(maxMemory / (area × 20)),
	 * capped at 10. It returns null when the scale would fall below 1. Example: 536,870,912 bytes
	 * and a 200 × 300 chart give sqrt(447) ≈ 21, capped to 10, so the image is 2000 × 3000.
	 */
	public static RenderedImage getChartImage(final Chart chart, final boolean demoLicence){
		// scale the image to the memory available
		final int nPix = (int)(chart.getMMheight() * chart.getMMwidth());
		final long maxMemory = Runtime.getRuntime().maxMemory();
		float scale;
		System.out.println("maxMemory: " + maxMemory + " nPix: " + nPix);
		scale = (float)Math.sqrt((maxMemory)/(nPix * 20));
		if(scale > 10)
			scale = 10;
		else if (scale < 1)
			return null;
		System.out.println("Using scale : " + scale);
		
		final int width = (int)(chart.getMMwidth() * scale);
		final int height = (int)(chart.getMMheight() * scale);
		
		final BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = bufferedImage.createGraphics();
		g.setClip(0,0, width, height);
		final AffineTransform tnf = new AffineTransform();
		tnf.scale(scale/100f, scale/100f);
		g.transform(tnf);
		final SBGraphics sbg = new SBGraphics(g, null, true, true);
		sbg.setColor(Color.WHITE);
		sbg.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		
		// Selection highlights are cleared for the render and the selected block is restored
		// afterwards. Template selection is then rebuilt from that block.
		ChartBlock selectedBlock = null;
		for(final ChartBlock block:chart.getBlocks()){
			if(block.isSelected())
				selectedBlock = block;
			block.setSelected(false);
			block.setTemplateSelected(false);
		}
		if(demoLicence)
			chart.drawWatermark(sbg, true);
		else
			chart.draw(sbg, Mode.NORMAL, Mode.NORMAL);
		chart.draw(sbg, Mode.NORMAL, Mode.NORMAL);
		// put the selected block back
		chart.setSelectedBlock(selectedBlock);
		
		return bufferedImage;
	}
	
	
	/**
	 * Uses the same left-to-right walk as getBlock and hands the block a block-local x and a y
	 * measured below the top margin. Points below the bottom margin, left of the left edge, or in
	 * a gap after a non-empty block give null.
	 */
	public ChartPanel getSelectedPanel(final Point2D p, final Mode v){
		if(p.getY() > chartHeight - chartProperties.margin)
			return null;

		float lhs = 0;
		switch(v){
		case NORMAL:
		case HEADER_ONLY:
			lhs = chartProperties.margin;
			break;
		}
		if(p.getX() < lhs)
			return null;

		final Iterator it = blocks.iterator();
		float width = 0;
		while(it.hasNext()){
			final ChartBlock block = (ChartBlock)it.next();
			float blockWidth = block.getWidth(chartProperties);
			if(v==Mode.NO_HEADER && block==blocks.get(0))
				blockWidth -= getRowHeaderWidth();
			if(p.getX() < lhs + width + blockWidth){
				if(v==Mode.NO_HEADER && block==blocks.get(0))
					return block.getPanel((float)p.getX() + getRowHeaderWidth(), (float)p.getY() - chartProperties.margin, chartProperties);
				return block.getPanel((float)p.getX() - width - lhs, (float)p.getY() - chartProperties.margin, chartProperties);
			}
			if(!block.isEmpty()){
				width += blockWidth + getBlankPanelAfter(block);
				if(p.getX()<chartProperties.margin + width)
					return null;
			}
		}

		return null;		
	}


	/**
	 * Asks each block in turn for the panel's origin, advancing xpos by width and gap. x of 0 uses
	 * the block's plain lookup. Otherwise the x-dependent variant is used, with x shifted by the
	 * row header for the first block in NO_HEADER mode. excludeHeader moves the origin below the
	 * datum offset, top caption and block header, matching removeHeaderFromPoint. null means no
	 * block owns the panel.
	 */
	public Point2D.Float getPanelOrigin(final SBPanel panel, final boolean excludeHeader, final Mode h, float x, final Mode v){
		final Iterator<ChartBlock> it = blocks.iterator();
		float xpos = v==Mode.NO_HEADER ? 0 : chartProperties.margin;
		float ypos =  0.2f;
		switch(h){
		case NO_HEADER:
			ypos += 0;
			break;
		default:
			ypos += chartProperties.margin + chartProperties.getHeaderFooterHeight(true);
			break;
		}

		while(it.hasNext()){
			final ChartBlock block = it.next();
			Point2D.Float point;
			if(x==0)
				point = block.getPanelOrigin(panel, xpos, ypos, chartProperties, v==Mode.NO_HEADER && block==blocks.get(0));
			else{
				if(v==Mode.NO_HEADER && block==blocks.get(0))
					x += getRowHeaderWidth();
				point = block.getPanelOrigin(panel, xpos, ypos, h, x, chartProperties);
			}
			if(point!=null){// found the panel
				switch(h){
				case NO_HEADER:
					//don't adjust the y point
					break;
				default:
					if(excludeHeader){
						double y = point.getY();
						y += block.getDatumOffset();
						if(chartProperties.plotBlockCaptions && chartProperties.blockCapTop)
							y += chartProperties.blockCapHeight;
						y += block.getHeaderHeight(chartProperties);
						point.setLocation(point.getX(), y);
					}
					break;
				}
				return point;
			}
			xpos += block.getWidth(chartProperties) + (block.isEmpty() ? 0 : getBlankPanelAfter(block));
		}
		return null;	
	}


	/**
	 * Converts a chart point into coordinates relative to the panel under it. The result is null
	 * when no panel is hit or no origin is found. For the first block in NO_HEADER mode the point
	 * is shifted by the row header minus one margin first.
	 */
	public Point2D.Float getPointInPanel(final Point2D.Float mmPoint, final boolean exclude, final Mode h, final Mode v){
		final Point2D.Float panelOrigin;
		final SBPanel panel = (SBPanel) getSelectedPanel(mmPoint, v);
		Point2D.Float p = new Point2D.Float(mmPoint.x, mmPoint.y);
		// A point that hits no panel has no panel coordinates.
		if(panel==null)
			return null;
		if(blocks.get(0)==panel.getBlock() && v==Mode.NO_HEADER)
			p.setLocation(mmPoint.x + getRowHeaderWidth() - chartProperties.margin, mmPoint.y);
		panelOrigin = getPanelOrigin(panel, exclude, h, mmPoint.x, v);
		if(panelOrigin!=null)
			p.setLocation(p.x - panelOrigin.x, p.y - panelOrigin.y);
		else
			return null;
		return p;
	}


	/**
	 * Converts back from panel coordinates by adding the panel origin. A null point returns the
	 * origin itself, with the same NO_HEADER shift applied in reverse.
	 */
	public Point2D.Float getPointChart(final Point2D.Float pointInPanel, final SBPanel panel, final boolean excludeHeader, final Mode h, final float x, final Mode v){
		final Point2D.Float p;
		if(pointInPanel==null){
			p = getPanelOrigin(panel, excludeHeader, h, x, v);
		}else{
			final Point2D.Float panelOrigin = getPanelOrigin(panel, excludeHeader, h, x, v);
			p = new Point2D.Float(pointInPanel.x, pointInPanel.y);
			p.setLocation(p.x + panelOrigin.x, p.y + panelOrigin.y);
		}
		if(blocks.get(0)==panel.getBlock() && v==Mode.NO_HEADER)
			p.setLocation(p.x - getRowHeaderWidth() + chartProperties.margin, p.y);
		return p;
	}
	
	
	public ChartBlock getSelectedBlock(){
		for(final ChartBlock block:blocks)
			if(block.isSelected())
				return block;
		return null;
	}

	
	public float getMMwidth(){
		if(chartWidth<0)
			calcChartSize();
		return chartWidth;
	}
	
	
	public float getMMheight(){
		if(chartHeight<0)
			calcChartSize();
		return chartHeight;
	}
	
	
	/**
	 * NO_HEADER returns the height below the top header band; HEADER_ONLY returns that band plus
	 * half a line width.
	 */
	public float getMMheight(final Mode v){
		if(chartHeight<0)
			calcChartSize();
		switch(v){
		case NO_HEADER:
			return chartHeight - getHeaderHeight();
		case HEADER_ONLY:
			return getHeaderHeight() + 0.2f;
		}
		return chartHeight;
	}
	
	
	/**
	 * NO_HEADER returns the width right of the row header; HEADER_ONLY returns the row header
	 * width plus half a line width.
	 */
	public float getMMwidth(final Mode v){
		if(chartWidth<0)
			calcChartSize();
		switch(v){
		case NO_HEADER:
			return chartWidth - getRowHeaderWidth();
		case HEADER_ONLY:
			return getRowHeaderWidth() + 0.2f;
		}
		return chartWidth;
	}
	
	
	/**
	 * Recomputes the gaps first, then sums margin, block widths and gaps, and a side key. The
	 * height stacks the top band, the deepest block plus datum offset, the tallest block header,
	 * the bottom band, the margins, the 0.4 border and a caption row. Example: margin 5, blocks 40
	 * and 30, gap 10 and no side key give a width of 90.4. Returns true if either dimension moved
	 * by more than 0.1, which includes the first call.
	 */
	public boolean calcChartSize(){
		final float origW = chartWidth;
		final float origH = chartHeight;
		calcBlankPanels();
		float x = chartProperties.margin;
		float y = chartProperties.margin;
		y += chartProperties.getHeaderFooterHeight(true);
		float maxY = 0;
		float maxExtraHeaderHeight = 0;
		for(int i=0; i<blocks.size(); i++){
			final ChartBlock block = blocks.get(i);
			if(i>0)
				x += getBlankPanelAfter(blocks.get(i-1));
			x += block.getWidth(chartProperties);
			if(block.getHeight() + block.getDatumOffset() > maxY)
				maxY = block.getHeight() + block.getDatumOffset();
			maxExtraHeaderHeight = Math.max(block.getHeaderHeight(chartProperties), maxExtraHeaderHeight);
		}
		maxY += maxExtraHeaderHeight;
		y += maxY;
		y += chartProperties.getHeaderFooterHeight(false);
		if(chartProperties.key!=null && (chartProperties.key.orientation==PanelKey.Orientation.LEFT || chartProperties.key.orientation==PanelKey.Orientation.RIGHT))
			x += chartProperties.key.height;
		
		chartWidth = x + chartProperties.margin + 0.4f;
		chartHeight = y + chartProperties.margin + 0.4f;
		if(chartProperties.plotBlockCaptions)
			chartHeight += chartProperties.blockCapHeight;
		return Math.abs(chartWidth - origW)>0.1 || Math.abs(chartHeight - origH)>0.1;
	}
	
	
	/**
	 * Height of everything above the block data: the margin, the tallest block header, a top
	 * caption row, and a top header and key. getMMheight(Mode) relies on it.
	 */
	public float getHeaderHeight(){
		float maxHeader = 0;
		for(final ChartBlock block:blocks)
			maxHeader = Math.max(block.getHeaderHeight(chartProperties), maxHeader);
		if(chartProperties.plotBlockCaptions && chartProperties.blockCapTop)
			maxHeader += chartProperties.blockCapHeight;
		if(chartProperties.header!=null && chartProperties.header.orientation==PanelWellHeader.Orientation.TOP)
			maxHeader += chartProperties.header.height;
		if(chartProperties.key!=null && chartProperties.key.orientation==PanelKey.Orientation.TOP)
			maxHeader += chartProperties.key.height;
		return chartProperties.margin + maxHeader;
	}
	
	
	/**
	 * With relative gaps and at least two blocks, each gap is set from the straight-line distance
	 * in decimal latitude/longitude between neighbouring single-well blocks. Distances are scaled
	 * so their mean equals blankPanel and capped at five times it. Unknown or zero distances get
	 * blankPanel, and every gap is at least blankPanel/5. Example: blankPanel 10 and distances 0.1
	 * and 0.3 give factor 50 and gaps 5 and 15. If no distance is known, the array becomes null
	 * and fixed gaps apply.
	 */
	private void calcBlankPanels(){
		blankPanels = null;
		
		if(!chartProperties.blankPanelRelative || blocks.size()<2)
			return;
		
		blankPanels = new float[blocks.size() - 1];
		for(int index=0; index<blocks.size()-1; index++){
			final ChartBlock block1 = blocks.get(index);
			if(block1.getWell()==null || block1.getWells().size()>1)
				continue;
			final Well well1 = block1.getWell();
			if(well1.getHeader().getLat_dec()==null || well1.getHeader().getLong_dec()==null)
				continue;
		
			final ChartBlock block2 = blocks.get(index + 1);
			if(block2.getWell()==null || block2.getWells().size()>1)
				continue;
			final Well well2 = block2.getWell();
			if(well2.getHeader().getLat_dec()==null || well2.getHeader().getLong_dec()==null)
				continue;
			
			final double latSq = Math.pow(Math.abs(well1.getHeader().getLat_dec() - well2.getHeader().getLat_dec()), 2);
			final double longSq = Math.pow(Math.abs(well1.getHeader().getLong_dec() - well2.getHeader().getLong_dec()), 2);
			final double dist = Math.sqrt(latSq + longSq);
			blankPanels[index] = (float)dist;
		}
		
		float total = 0;
		int count = 0;
		for(final float val:blankPanels)if(val>0){
			total += val;
			count++;
		}
		if(count==0){
			blankPanels = null;
			return;
		}
		final float mean = total/count;

		final float scaleFactor = chartProperties.blankPanel/mean;
		for(int i=0; i<blankPanels.length; i++){
			if(blankPanels[i]==0)
				blankPanels[i] = chartProperties.blankPanel;
			else{
				blankPanels[i] *= scaleFactor;
				if(blankPanels[i] > chartProperties.blankPanel * 5)
					blankPanels[i] = chartProperties.blankPanel * 5;
				else if (blankPanels[i] < 0)
					blankPanels[i] = 0;
			}
			blankPanels[i] = Math.max(blankPanels[i], chartProperties.blankPanel/5);
		}
	}
	
	
	/**
	 * With fixed gaps every block, including the last, reports blankPanel. With relative gaps the
	 * last block reports 0, because there are one fewer gaps than blocks.
	 */
	private float getBlankPanelAfter(final ChartBlock b){
		if(blankPanels==null)
			return chartProperties.blankPanel;
		final int index = blocks.indexOf(b);
		if(index > blankPanels.length - 1)
			return 0;
		return blankPanels[index];
	}
	
	
	/**
	 * Zero for an empty chart; otherwise one margin plus the first block's vertical header width
	 * for the frozen panel count.
	 */
	public float getRowHeaderWidth(){
		if(blocks.isEmpty())
			return 0;
		return chartProperties.margin + blocks.get(0).getVheaderWidth(chartProperties.getnVfreeze(), chartProperties.drawEmptyPanels);
	}
		
	
	/**
	 * Matches the exact class, so a subclass of SchemeBlock is not returned; the two getters below
	 * follow the same rule.
	 */
	public SchemeBlock getSchemeBlock(){
		for(final ChartBlock block:blocks)if(block.getClass().equals(SchemeBlock.class))
			return (SchemeBlock) block;
		return null;
	}
	
	public WellBlock getWellBlock(){
		for(final ChartBlock block:blocks)if(block.getClass().equals(WellBlock.class))
			return (WellBlock) block;
		return null;
	}

	public LocationBlock getLocationBlock(){
		for(final ChartBlock block:blocks)if(block.getClass().equals(LocationBlock.class))
			return (LocationBlock) block;
		return null;
	}

	/**
	 * Appends a new SchemeBlock when none exists. It goes straight into the list, bypassing
	 * insertBlock's project check and listener registration.
	 */
	public SchemeBlock getAddSchemeBlock(){
		SchemeBlock block = getSchemeBlock();
		if(block==null){
			block = new SchemeBlock();
			blocks.add(block);
		}
		return block;
	}
	
	/**
	 * Finds the scheme panel whose scheme is the same object as the argument and returns its
	 * origin within its scheme block.
	 */
	public Point2D getSchemeOrigin(final IGDScheme scheme){
		for(final ChartBlock block:blocks){
			if(block instanceof SchemeBlock){
				final SchemeBlock schemeBlock = (SchemeBlock) block;
				for(final SBPanel panel:schemeBlock.getPanels()){
					if(panel instanceof PanelIGDScheme){
						final PanelIGDScheme schemePanel = (PanelIGDScheme)panel;
						if(schemePanel.getScheme()==scheme)
							return schemeBlock.getPanelOrigin(panel);
					}else if(panel instanceof PanelLithostratScheme){
						final PanelLithostratScheme schemePanel = (PanelLithostratScheme)panel;
						if(schemePanel.getScheme()==scheme)
							return schemeBlock.getPanelOrigin(panel);
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Reloads every block, recomputes correlation lines and datum offsets, then notifies
	 * observers.
	 */
	public void setData() throws SBException, SQLException, IOException{
		for(final ChartBlock block:blocks)
			block.setData(chartProperties);
		setCorrelationData();
		triggerRepaint();
	}
	
	
	/**
	 * Reloads only a block that is in this chart, compared by identity, then recomputes
	 * correlations; it does not notify observers.
	 */
	public void setData(final ChartBlock block) throws SBException, SQLException, IOException{
		for(final ChartBlock b:blocks)if(b==block){
			b.setData(chartProperties);
			setCorrelationData();
			return;
		}
	}
	
	
	/**
	 * The argument is not consulted; all correlation data is recomputed.
	 */
	public void setData(final Correlation corr) throws SBException, SQLException{
		setCorrelationData();
	}
	
	
	/**
	 * setChanged must come first, because Observable ignores notifyObservers unless the changed
	 * flag is set.
	 */
	private void triggerRepaint(){
		setChanged();
		notifyObservers();
	}
	
	
	@Override
	public void onChartEvent(final ChartEvent e) {
		LOGGER.log(Level.CONFIG, "Chart.onChartEvent: {0}", e);
		if(e==null){
			LOGGER.log(Level.WARNING, "Chart.onChartEvent: {0}", e);
			return;
		}
		
		switch(e.getType()){
		case SOFT:
			triggerRepaint();
			break;
		case PROPERTY:
			// chart properties change
			
			// check if it's a correlation
			if(e.getSource() instanceof Correlation){
				try{
					setCorrelationData();
				}catch(RuntimeException | SBException | SQLException ex){
					StackError.showStackError("Error", ex);				
				}
				triggerRepaint();
			}else{
				final boolean correlationPresent = !correlations.isEmpty() || !corrStds.isEmpty();
				// A datum only affects layout when there are at least two blocks to align.
				final boolean datumSet = chartProperties.getChartDatum()!=ChartDatum.NONE && blocks.size()>1;
				
				if(e.getSource() instanceof ChartBlock && (correlationPresent || datumSet)){
					try{
						setCorrelationData();
					}catch(RuntimeException | SBException | SQLException ex){
						StackError.showStackError("Error", ex);
					}
				}
				fireChartUpdate(e);
			}
			break;
		case DATA:

			// we want to trigger an update and repaint
			if(e.isUrgent()){
				fireChartUpdate(e);
			}else{
				// aggregate with other pending updates; applied by the periodic refresh
				synchronized(updatesPending){
					updatesPending.add(e);
				}
			}
			break;
		}
	}
	
	
	/**
	 * Walks the event's node path, letting each node add to one shared ChartUpdate. The last node
	 * also receives setData, and a repaint follows. Example: for a path chart → block → panel, all
	 * three prepare and only the panel applies the data.
	 */
	private void fireChartUpdate(final ChartEvent e){
			final ChartUpdate update = new ChartUpdate(chartProperties);
			final Iterator<ChartNode> pathIterator = e.getPathIterator();
			while(pathIterator.hasNext()){
				final ChartNode node = pathIterator.next();
				node.prepareData(update);
				if(!pathIterator.hasNext())
					try {
						node.setData(e, update);
					} catch(RuntimeException | SBException | IOException | SQLException ex){
						StackError.showStackError("Error", ex);
					}
			}
			triggerRepaint();
	}
	
	
	/**
	 * Runs every 10 s on a shared two-thread pool, not on the thread that queued the events.
	 * updatesPending is a plain ArrayList filled from onChartEvent, so every access to it is
	 * synchronized on the list.
	 */
	private void startRefresh(){
		// Copies the queue under the lock, so events queued during processing are kept for the
		// next run. Paths are merged into a tree keyed by node identity. The node that ends an
		// event takes that event's argument and drops the children gathered so far. Each top-level
		// node then prepares and applies its update.
		final Runnable checker = new Runnable(){
			public void run(){
				try{
					final List<ChartEvent> pending;
					synchronized(updatesPending){
						if(updatesPending.isEmpty())
							return;
						pending = new ArrayList<ChartEvent>(updatesPending);
					}
					final ChartTreeNode root = new ChartTreeNode(null);
					
					for(final ChartEvent e:pending){
						ChartTreeNode currentRoot = root;
						final Iterator<ChartNode> pathIterator = e.getPathIterator();
						
						while(pathIterator.hasNext()){
							final ChartNode chartNode = pathIterator.next();
							try{
								ChartTreeNode found = null;
								for(final ChartTreeNode treeNode:currentRoot.getChildren())if(treeNode.getNode()==chartNode){
									found = treeNode;
									break;
								}
								if(found!=null){
									currentRoot = found;
								}else{
									final ChartTreeNode newTreeNode = new ChartTreeNode(chartNode);
									currentRoot.addChild(newTreeNode);
									currentRoot = newTreeNode;
								}
							}finally{
								if(!pathIterator.hasNext()){
									//this is the last node - add data to current node
									currentRoot.setArg(e.getArg());
									currentRoot.clearChildren();
								}
							}
						}
					}
					//now we have our tree of nodes, each with data
					
					final ChartUpdate update = new ChartUpdate(chartProperties);
					for(final ChartTreeNode treeNode:root.getChildren())
						treeNode.prepareAndUpdate(ChartEvent.createDataChangeChartEvent(null, treeNode.getArg()), update);
					// New events are appended at the end, so removing the first pending.size()
					// entries removes exactly the processed ones.
					synchronized(updatesPending){
						final Iterator<ChartEvent> pendingIt = updatesPending.iterator();
						for(int i=0; i<pending.size(); i++){
							pendingIt.next();
							pendingIt.remove();
						}
					}
					try{
						setCorrelationData();
					}catch(RuntimeException | SBException | SQLException ex){
						StackError.showStackError("Error", ex);
					}
					triggerRepaint();
				}catch(Exception ex){
					System.out.println("Exception in refresh.run");
					ex.printStackTrace();
				}
			}
		};
		// First run after one interval, then every interval.
		future = UPDATE_SCHEDULER.scheduleAtFixedRate(checker, REFRESH_INTERVAL, REFRESH_INTERVAL, TimeUnit.MILLISECONDS);
	}
	
	
	/**
	 * Writes only the first well block and returns; a chart without a well block throws.
	 */
	public void writeHTML(final FileWriter out) throws IOException, SBException{
		for(final ChartBlock block:blocks)if(block instanceof WellBlock){
			((WellBlock)block).writeHTML(out, chartProperties);
			return;
		}
		throw new SBException("No well block to export");
	}

	
	/**
	 * Returns a new combined list, template correlations first, then standard ones.
	 */
	public List<Correlation> getCorrelations(){
		final List<Correlation> list = new LinkedList<Correlation>();
		list.addAll(correlations);
		list.addAll(corrStds);
		return list;
	}
	
	
	public boolean hasCorrelations(){
		if(!correlations.isEmpty())
			return true;
		if(!corrStds.isEmpty())
			return true;
		return false;
	}
	
	
	/**
	 * Returns early when c already holds the same primary and secondary lines. Otherwise c gets
	 * the datum and every other template correlation has its datum cleared; a null datum clears c
	 * as well. Block offsets are then recomputed and observers receive the datum array.
	 */
	public void setDatum(final Correlation c, final CorrelationLine[] datum){
		assert correlations.contains(c);
		if(c.hasDatum() && datum!=null && c.getDatumPrimary()==datum[0] && c.getDatumSecondary()==datum[1])
			return;
		for(final Correlation correlation:correlations){
			if(correlation==c && datum!=null){
				correlation.setDatum(datum);
			}else{
				correlation.clearDatum();
			}
		}
		BlockUtils.setBlockDatumOffsets(blocks, correlations, chartProperties);
		setChanged();
		notifyObservers(datum);
	}
	
	
	public ChartTemplate getTemplate(){
		return template;
	}
	
	
	/**
	 * Requires a template with a non-zero ID. It builds the same occurrence records as
	 * equalsTemplate and pushes them with the chart properties. The finally block resets the flag
	 * even if the write fails.
	 */
	void updateTemplate(SBdb sbdb) throws SQLException, SBException, IOException, SBPermissionException{
		if(template==null)
			throw new IllegalStateException("Chart has null template");
		if(template.getID()==0)
			throw new IllegalStateException("Chart template has ID 0");
		
		final LinkedList<BlockOcc> bOccs = new LinkedList<BlockOcc>();
		for(final ChartBlock b:blocks){
			final int templateID = b.getTemplate().getParentID()!=null ? b.getTemplate().getParentID() : b.getTemplate().getID();
			bOccs.add(new BlockOcc(templateID, b.getWellID(), b.getProjectID(), b.getInterpID(), b.getProperties(), b.getCaption()));
		}
		final HashSet<CorrTemplateOcc> cOccs = new HashSet<CorrTemplateOcc>();
		for(final Correlation c:correlations)
			cOccs.add(new CorrTemplateOcc(c.getTemplateID(), c.getInterpID(), c.getVisibleOnly(), c.getDefaultStyle(), c.getDatumString(), c.getMaxUnconfidence(), c.getCorrelateRangedIntervals()));
		final HashSet<CorrStdOcc> csOccs = new HashSet<CorrStdOcc>();
		for(final Correlation c:corrStds)
			csOccs.add(new CorrStdOcc(c.getCorrType(), c.getScope(), c.getDataTypes(), c.getVisibleOnly(), c.getDefaultStyle(), c.getInterpID(), c.getSchID(), c.getHier(), c.getMaxUnconfidence(), c.getCorrelateRangedIntervals()));
		updatingTemplate = true;
		try{
			template.update(sbdb, bOccs, cOccs, csOccs, chartProperties.getProperties(), chartProperties.getHeader(), chartProperties.getKey(), chartProperties.bgSchID);
		}finally{
			updatingTemplate = false;
		}
	}
	
	
	/**
	 * Replaces the chart properties when any template property, scheme, header or key differs. The
	 * block list and each correlation group are rebuilt wholesale when their records differ from
	 * the template's. Data is reloaded only if something changed. notifyObservers has no effect
	 * when nothing changed.
	 */
	public void updateFromTemplate(final SBdb sbdb) throws SQLException, SBException, IOException{
		if(updatingTemplate)
			return;
		System.out.println(this + " Chart updating from template...");
		
		if(!template.getProperties().equals(chartProperties.getProperties()) ||
				template.getSchID()!=chartProperties.bgSchID ||
				!SB.equal(template.getHeaderProperties(), chartProperties.getHeader()) ||
				!SB.equal(template.getKeyProperties(), chartProperties.getKey())){
			chartProperties = new ChartProperties(template.getProperties(), template.getSchID());
			if(template.getHeaderProperties()!=null)
				chartProperties.header = new PanelWellHeader(template.getHeaderProperties());
			if(template.getKeyProperties()!=null)
				chartProperties.key = new PanelKey(template.getKeyProperties());
			setChanged();
		}
		
		final LinkedList<BlockOcc> bOccs = new LinkedList<BlockOcc>();
		for(final ChartBlock b:blocks){
			// Like equalsTemplate, blocks from a child template are compared by their parent ID.
			final int templateID = b.getTemplate().getParentID()!=null ? b.getTemplate().getParentID() : b.getTemplate().getID();
			bOccs.add(new BlockOcc(templateID, b.getWellID(), b.getProjectID(), b.getInterpID(), b.getProperties(), b.getCaption()));
		}
		if(!bOccs.equals(template.getBlocks())){
			blocks.clear();
			for(final BlockOcc occ:template.getBlocks()){
				final ChartBlock block = ChartFactory.createBlock(sbdb, template.getBlockTemplate(occ.getBlockID()), occ);
				addBlock(block);
			}
			setChanged();
			if(templatedBlockListener!=null)
				templatedBlockListener.blocksBlatted(this);
		}
		
		final HashSet<CorrTemplateOcc> cOccs = new HashSet<CorrTemplateOcc>();
		for(final Correlation c:correlations)
			cOccs.add(new CorrTemplateOcc(c.getTemplateID(), c.getInterpID(), c.getVisibleOnly(), c.getDefaultStyle(), c.getDatumString(), c.getMaxUnconfidence(), c.getCorrelateRangedIntervals()));
		if(!cOccs.equals(template.getCorrOccs())){
			correlations.clear();
			for(final CorrTemplateOcc occ:template.getCorrOccs()){
				final CorrelationTemplate cTempl = template.getCorrelationTemplate(occ.getCorrschID());
				addCorrelation(Correlation.createCorrelation(cTempl, occ));
			}
			setChanged();
		}

		final HashSet<CorrStdOcc> csOccs = new HashSet<CorrStdOcc>();
		for(final Correlation c:corrStds)
			csOccs.add(new CorrStdOcc(c.getCorrType(), c.getScope(), c.getDataTypes(), c.getVisibleOnly(), c.getDefaultStyle(), c.getInterpID(), c.getSchID(), c.getHier(), c.getMaxUnconfidence(), c.getCorrelateRangedIntervals()));
		if(!csOccs.equals(template.getCorrStdOccs())){
			corrStds.clear();
			for(final CorrStdOcc occ:template.getCorrStdOccs())
				addCorrelation(Correlation.createCorrelation(occ, sbdb));
			setChanged();
		}
		
		if(hasChanged())
			setData();
		
		notifyObservers();
	}
	
	
	public void putTemplatedBlockListener(final TemplatedBlockListener l){
		templatedBlockListener = l;
	}


	/**
	 * Removes the well from each block showing it. A well block left with no wells is unlisted and
	 * stops notifying the chart. Other blocks get the remaining wells, or null. Failures while
	 * setting wells are rethrown unchecked.
	 */
	public void wellDeleted(final int wellID){
		final ListIterator<ChartBlock> blockIt = blocks.listIterator();
		while(blockIt.hasNext()){
			final ChartBlock block = blockIt.next();
			if(block.getWell()!=null){
				final List<Well> wells = block.getWells();
				final ListIterator<Well> it = wells.listIterator();
				while(it.hasNext()){
					final Well well = it.next();
					if(well.getWellID()==wellID)
						it.remove();
				}
				
				if(wells.size()!=block.getWells().size()){
					if(wells.isEmpty() && block instanceof WellBlock){
						// there is no well left (well is being deleted)
						// can't allow that - zap the block
						block.deleteListener(this);
						blockIt.remove();
					}else try{
						if(wells.isEmpty())
							block.setWell(null);
						else
							block.setWells(wells.iterator());
						}catch(final Exception e){
							throw new RuntimeException("Error setting wells", e);
						}
					setChanged();
				}
			}
		}
		notifyObservers();		
	}


	/**
	 * Selects only the given block and marks every block that shares its block template; null
	 * clears both marks on all blocks.
	 */
	public void setSelectedBlock(final ChartBlock selected){
		for(final ChartBlock block:blocks){
			block.setSelected(block==selected);
			block.setTemplateSelected(selected!=null && block.getTemplate()==selected.getTemplate());
		}
	}


	public void setSelectedBlocks(final BlockTemplate template){
		for(final ChartBlock block:blocks)
			block.setTemplateSelected(block.getTemplate()==template);
	}


	/**
	 * Selection is exclusive across both correlation lists.
	 */
	public void setSelectedCorrelation(final Correlation correlation){
		for(final Correlation c:correlations)
			c.setSelected(c==correlation);
		for(final Correlation c:corrStds)
			c.setSelected(c==correlation);
	}


	public Correlation getSelectedCorrelation(){
		for(final Correlation c:correlations)
			if(c.isSelected())
				return c;
		for(final Correlation c:corrStds)
			if(c.isSelected())
				return c;
		return null;
	}


	/**
	 * Only template correlations are searched, as setDatum sets datums only on those.
	 */
	public Correlation getCorrelationWithDatum(){
		for(final Correlation c:correlations)
			if(c.hasDatum())
				return c;
		return null;
	}


	/**
	 * Only marks the chart changed; the caller must notify observers.
	 */
	public void removeBlock(final ChartBlock block){
		blocks.remove(block);
		block.deleteListener(this);
		setChanged();
	}


	/**
	 * Recomputes correlation data and notifies only when the correlation was in one of the lists.
	 */
	public void removeCorrelation(final Correlation correlation) throws SBException, SQLException{
		if(correlations.remove(correlation) || corrStds.remove(correlation)){
			System.out.println("Removing " + correlation);
			correlation.deleteListener(this);
			setCorrelationData();
			setChanged();
			notifyObservers();
		}
	}
	
	
	/**
	 * A templated correlation, with a positive template ID, matches on template and
	 * interpretation. A standard one matches an existing correlation of the same type,
	 * interpretation, scheme and hierarchy that covers all its data types and whose scope is not
	 * earlier in the enum order.
	 */
	public boolean hasCorrelation(final Correlation correlation){
		if(correlation.getTemplateID()>0){
			for(final Correlation c:correlations)
				if(c.getTemplateID()==correlation.getTemplateID() && c.getInterpID()==correlation.getInterpID())
					return true;
		}else for(final Correlation c:corrStds)
			if(	c.getCorrType()==correlation.getCorrType() &&
				c.getDataTypes().containsAll(correlation.getDataTypes()) &&
				c.getInterpID()==correlation.getInterpID() &&
				c.getScope().compareTo(correlation.getScope())>=0 &&
				c.getSchID() == correlation.getSchID() &&
				c.getHier() == correlation.getHier())
				return true;
		return false;
	}
	

	/**
	 * Removes the first selected block found and reports whether one was removed.
	 */
	public boolean removeSelectedBlock(){
		for(final Iterator<ChartBlock> it = blocks.iterator(); it.hasNext();)
			if((it.next()).isSelected()){
				it.remove();
				return true;
			}
		return false;
	}


	/**
	 * Swaps the selected block with its neighbour: index 2 moving left lands at 1. Nothing moves,
	 * and the result is false, at the list ends or without a selection.
	 */
	public boolean moveSelectedBlock(final boolean left){
		ChartBlock selected = null;
		for(final ChartBlock b:blocks){
			if(b.isSelected()){
				selected = b;
				break;
			}
		}
		if(selected==null)
			return false;
		final int index = blocks.indexOf(selected);
		if(left && index==0 || !left && index==blocks.size()-1)
			return false;
		blocks.remove(selected);
		if(left)
			blocks.add(index - 1, selected);
		else
			blocks.add(index + 1, selected);
		return true;
	}
	
	
	/**
	 * Sorts the block list in place, resizes, and reports whether the order changed; fewer than
	 * two blocks is a no-op.
	 */
	public boolean organiseBlocks(final WellBlockOrder order){
		if(blocks.size()<2)
			return false;
		final List<ChartBlock> orig = new LinkedList<ChartBlock>(blocks);
		WellBlockOrder.sortList(blocks, order);
		calcChartSize();
		return !blocks.equals(orig);
	}

	
	public void setProperties(final ChartProperties chartProperties){
		this.chartProperties = chartProperties;
		setChanged();
		notifyObservers();
	}
	

	public ChartProperties getProperties(){
		return chartProperties;
	}
	
	
	/**
	 * Recomputes each standard correlation's lines from the blocks, then rebuilds every block's
	 * correlation data and the datum offsets. Example: blocks with {a,b}, {b,c} and {c} give ALL
	 * {a,b,c}, OCCALL {} and OCCTWO {b,c}. Blocks that return null lines are ignored, including
	 * for the OCCALL intersection.
	 */
	private void setCorrelationData() throws SBException, SQLException{
		System.out.println("Setting correlation data...");
		
		// set lines for correlations
		for(final Correlation c:corrStds){
			
			final HashSet<CorrelationLine> lines = new HashSet<CorrelationLine>();
			HashSet<CorrelationLine> tempLines = null;
			boolean firstOccBlock = true;
			if(c.getScope()==CorrelationScope.OCCTWO)
				tempLines = new HashSet<CorrelationLine>();
			for(final ChartBlock block:blocks){
				final Set<CorrelationLine> blockLines = block.getCorrelationLines(c, chartProperties);
				if(blockLines==null)
					continue;
				switch(c.getScope()){
				case ALL:
					lines.addAll(blockLines);
					break;
				// OCCALL keeps only lines present in every contributing block. The first
				// contributing block seeds the set and later blocks intersect with it.
				case OCCALL:
					if(firstOccBlock)
						lines.addAll(blockLines);
					else
						lines.retainAll(blockLines);
					firstOccBlock = false;
					break;
				case OCCTWO:
					// A failed add means the line was already seen in an earlier block, so lines
					// in two or more blocks are kept.
					for(final CorrelationLine line:blockLines)
						if(!tempLines.add(line))
							lines.add(line);
					break;
				default:
					throw new IllegalStateException("Attempt to add standard lines when scope is " + c.getScope());
				}
			}
			c.setLines(lines);
		}
		
		// set correlation data for all blocks
		final List<List<Correlation>> corrs = new LinkedList<List<Correlation>>();
		corrs.add(correlations);
		corrs.add(corrStds);
		// Block data is cleared only on the first pass, over the template correlations, so the
		// standard correlations are added on top without being wiped.
		for(final List<Correlation> cList:corrs)for(final ChartBlock block:blocks){
			if(cList==correlations)
				block.clearCorrelationData();
			for(final Correlation c:cList)
				block.addCorrelationData(c, chartProperties);
		}
		if(blocks.size()>1)
			BlockUtils.setBlockDatumOffsets(blocks, correlations, chartProperties);
	}


	/**
	 * Applies the scale to the longest section of each block of the given type.
	 */
	public void setScales(final BlockType blockType, final float scale){
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType)
				block.setScale(scale, block.getProp().getLongestSection());
	}


	public void setScaleTypes(final BlockType blockType, final ScaleType scaleType) throws InvalidFieldException{
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType){
				// Limits are adjusted before the type changes, while the block still holds its old
				// scale type.
				block.adjustLimitsForNewScaleType(scaleType);
				block.setScaleType(scaleType);
			}
	}
	
	
	public void loadLOCForBlocks(final BlockType blockType) throws SBException, SQLException{
		for(final ChartBlock b:blocks){
			if(b.getBlockType()==blockType){
				// The block must have a well; the lookup is skipped when the interpretation is
				// missing or already loaded.
				final WellInterp i = b.getWell().getInterp(b.getInterpID());
				if(i!=null && i.getLOC()==null)
					i.loadLOC(b.getWellID());
			}
		}
	}


	public void setInterpID(final int interpID) throws SQLException, SBException{
		for(final ChartBlock block:blocks)
			block.setInterpID(interpID);
	}
	

	public void setUnits(final BlockType blockType, final DepthUnits units) throws InvalidFieldException{
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType)
				block.setUnits(units);
	}

	
	public void setCaption(final BlockType blockType, final String caption){
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType)
				block.setCaption(caption);
	}


	public void setProject(final BlockType blockType, final Project project) throws SQLException, SBException{
		// Meant for scheme blocks only; the assertion enforces this when assertions are enabled.
		assert blockType==BlockType.SCHEME;
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType)
				block.setProject(project);
	}


	public void setWell(final BlockType blockType, final Well well) throws SQLException, SBException{
		assert blockType==BlockType.SCHEME;
		for(final ChartBlock block:blocks)
			if(block.getBlockType()==blockType)
				block.setWell(well);
	}


	/**
	 * Collects the scheme IDs visible in every panel and loads each scheme. Unless visibleOnly is
	 * set, it also adds every scheme of the given type from each block's well interpretation,
	 * which must exist.
	 */
	public HashSet<IGDScheme> getIGDSchemes(final int igdType, final int interpID, final boolean visibleOnly, final SBdb sbdb) throws SBException, SQLException{
		final Set<Integer> schIds = new HashSet<Integer>();
		for(final ChartBlock block:blocks)for(final ChartPanel panel:block.getPanels())
			schIds.addAll(panel.getVisibleSchemes(igdType));
		
		final HashSet<IGDScheme> schemes = new HashSet<IGDScheme>();
		for(final Integer id:schIds)
			schemes.add(sbdb.getIGDScheme(id));

		if(visibleOnly)
			return schemes;
		for(final ChartBlock block:blocks){
			if(block.getWell()==null)
				continue;
			final WellInterp interp = block.getWell().getInterp(interpID);
			schemes.addAll(interp.getIGDSchemes(igdType));
		}
		return schemes;
	}


	/**
	 * Key/value preference ordered by key alone; the panel type and identifiers start at -1.
	 */
	public static class ChartPref implements Comparable<ChartPref>{
		public String key;
		String value;
		int panelType = -1, identifier = -1, identifier2 = -1;
		
		public ChartPref(final String key, final String value){
			this.key = key;
			this.value = value;
		}
		
		@Override
		public int compareTo(final ChartPref o) {
			return key.compareTo(o.key);
		}
		
		@Override
		public String toString(){
			return key + " " + value;
		}
	}
	
	
	/**
	 * As h, NO_HEADER drops the band above the blocks. As v, NO_HEADER drops the first block's row
	 * header, and HEADER_ONLY draws that row-header strip alone.
	 */
	public enum Mode{NORMAL, HEADER_ONLY, NO_HEADER}
	
}
