/*
 * Draws a well's sequence picks for one interpretation as a chart panel. Optional side columns
 * show units, sub units and disconformities, and coloured polygons can fill the space between
 * picks. setData builds the depth-sorted chartObjects list from the interpretation's SQPick
 * records, or from four pseudo picks when the block has no well. It then derives unit and sub unit
 * zones by pairing picks on each scheme unit's bounding surfaces, and disconformity zones from
 * gaps between SB and CC picks. drawBackground and draw lay the columns out left to right in the
 * same order, advancing an x position by each column width as getWidth sums them. The panel
 * observes its WellInterp and marks its data changed when picks change, so setData must run again
 * before drawing.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.correlation.CorrelationType;
import ixtenix.util.ChartObject;
import ixtenix.util.ChartObjectCompareDepth;
import ixtenix.util.DrawZone;

import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnit;
import model2_1.InterpHdr;
import model2_1.LOC;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.SbugsSampleObject;
import model2_1.Surface;
import model2_1.TVDList;
import model2_1.WellInterp;
import model2_1.WsWell;

import util.DepthUtils;
import util.SBException;

public class PanelSQPicks extends PanelSequences implements Observer{
	/**
	 * Well block the panel belongs to; it supplies the well, the depth range and the depth-to-y
	 * scaling used everywhere below.
	 */
	private final WellBlock block;
	
    /**
     * Hierarchy 1 unit zones, rebuilt by each setData call and null when units are not drawn.
     */
    private LinkedList<DrawZone> units;
    /**
     * Hierarchy 2 unit zones, filled alongside units; setData sets this to null when p.subUnits is
     * false, which also drops the sub unit column from getWidth.
     */
    private LinkedList<DrawZone> subunits;
    /**
     * Disconformity zones built by setDisconformities or setTemplateData; null until one of them
     * runs.
     */
    private LinkedList<DrawZone> disconformities;

    /**
     * New picks panel
     */
    public PanelSQPicks(PanelTemplate template, WellBlock block, PanelOcc occ)
    throws SQLException, SBException{
        // A missing occurrence is replaced by a fresh PanelOcc keyed on the template ID, so later
        // getPanelOcc calls always see an object.
        super(template, occ!=null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        // The template's properties are cast to PanelSequencesProperties; every column switch and
        // width below is read from p.
        this.p = (PanelSequencesProperties) template.getProperties();
		
		// init needs block to be set first, because it reaches the well through it.
		init();
    }
	
	private void init() throws SQLException, SBException {
		if (block.getWell() != null) {
			// Interpretations are loaded before the lookup so getInterp can find the one chosen
			// for this block.
			block.getWell().loadInterps();
            
            final WellInterp interp = block.getWell().getInterp(getInterpID(block));
            block.getWell().loadInterp(interp);
            
			// Registers this panel as a weak observer so update is called when the interpretation
			// changes.
			interp.addWeakObserver(this);
		}
	}
	
	@Override
	SBdb getDataModel(){
		// With no well, for example on a template block, the shared database from getDb is used.
		if (block.getWell() != null)
			return block.getWell().getDataModel();
		else
			return getDb();
	}
    
    @Override
    public String getTooltip(float x, float y, ChartProperties cp,
            BlockProperties bp, float zoom) {
        // Reuses getObject's hit test, so a tooltip appears only when the cursor lies within the
        // pick bracket.
        final Object o=getObject(x,y,cp,bp,zoom);
        
        if(o instanceof SQPick){
            SQPick pick=(SQPick)o;
            return pick.getName()+"  "+pick.getSample()+
                    " Bnd: "+pick.getBnd();
        }else{
            return null;
        }
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp,
            BlockProperties bp, float zoom) {
        // Hit tolerance in chart units shrinks as zoom grows: at zoom 2 a pick is hit within 1.25
        // of its y position.
        float BRACKET=2.5f/zoom;
        
        for(ChartObject chartPick : chartObjects){
            float yPos=chartPick.getyPos();
            
            if (yPos-BRACKET<y && yPos+BRACKET>y){
                try{
                    // A pick must also fall strictly inside the sub block's depth range, so picks
                    // from neighbouring sub blocks at the same y are ignored.
                    if (chartPick.getDepth() > bp.getMin()
                            && chartPick.getDepth() < bp.getMax()){
                        return chartPick.getO();
                    }
                }catch(SBException sbe){
                    sbe.printStackTrace();
                }
            }
        }
        
        // When no pick is hit a fixed label string is returned rather than null, so callers always
        // get an object.
        return "Sequence picks panel" ;
    }

    public Sample getSample(float x, float y, float zoom, ChartProperties cp){
        float depth=block.getDepth(y);
        
        try {
            // The nearest sample is searched within the same 2.5/zoom tolerance, using the chart's
            // depth and cuttings corrections.
            return block.getWell().getSampleNearest(depth,2.5f/zoom,cp.correctDepths,cp.correctCuttings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
    
    @Override
    public String toString(){
        String string="Sequence picks";
        
        try {
            // The string is built step by step; if any lookup throws, whatever has been appended
            // so far is returned.
            if (p.getScheme() != null)
                string += " : " + p.getScheme();
            else
                string += " : All Schemes";
            
            string+=" : "+block.getWell().getInterp(getInterpID(block));
        } catch (Exception e) {
            //ignore
        }
        
        return string;
    }

    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp,
            BlockProperties bp, Chart.Mode mode) {
        
    	// check if this is drawing the first sub block
    	boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01; 
      	
    	// if the top of the panel is not visible, return
        if (!g.isVisible(x,
                	y + (firstOrOnly ? 0 : block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax())) + getPanelHeaderHeight(cp, mode),
                    getWidth(bp),
                    bp.getHeight())) {
            return;
        }      

        
    	// get the drawing area for this sub block excluding the headers        
        Rectangle2D.Float panelAreaNoHeader = getPanelDrawingAreaNoHeader(x, y, bp, cp, mode);
        
        // xpos moves right past each column drawn, keeping the background columns aligned with
        // those drawn by draw.
        float xpos = x;
        // topy is the y of the shallower end of the sub block below the header, using min because
        // a reversed sub block scales max above min.
        final float topy = Math.min(block.scaleDepth(bp.getMin()), block.scaleDepth(bp.getMax())) + y + block.getPanelHeaderHeight(cp, mode);
        try{
        	
        	if (p.isDrawDisconf()){
        		// Background pass: the false argument makes the zone columns paint fills only,
        		// leaving labels and lines to draw.
        		drawDisconformities(g, xpos, y, topy, cp, bp, mode, false);
            	xpos += p.getDisconfColumnWidth();
        	}
        	
        	
            if (p.isDrawUnits()){
            	// Each drawUnits call advances xpos only if it drew something, so an empty sub
            	// unit list takes no width here.
            	if (drawUnits(g, xpos, y, topy, cp, bp, mode, false, units, panelAreaNoHeader)) xpos += p.getUnitsColWidth();
            	if (drawUnits(g, xpos, y, topy, cp, bp, mode, false, subunits, panelAreaNoHeader)) xpos += p.getUnitsColWidth();
            }

            if (p.isDrawTracts()) {
                // Tract polygons fill the picks column to the right of the zone columns.
                drawPolygons(g, xpos, y, cp, mode, bp, chartObjects);
            }
        }catch(Exception e){
            handleException(g, x, y, cp, bp, e);
        }

    }

    
    /**
     * Returns the sub block's body rectangle below the panel headers, at the panel's full width.
     */
    private Rectangle2D.Float getPanelDrawingAreaNoHeader(float x, float y, BlockProperties bp, ChartProperties cp, Chart.Mode mode){
        boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;

        float panelY = y; 
        float height = bp.getHeight();

        // Later sub blocks are placed at their scaled start depth plus the header height; the
        // first one only drops below the header when headers are shown.
        if (!firstOrOnly) {
            // this is not the first or only sub block for this panel
        	panelY += block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax());
        	panelY += getPanelHeaderHeight(cp, mode); 
        }
        else if (mode != Chart.Mode.NO_HEADER){
            // this is the first or only sub block for this panel
        	panelY += getPanelHeaderHeight(cp, mode); 
        } 
	        
        float width = getWidth(bp); 
        
        return new Rectangle2D.Float(x, panelY, width, height);
    }
    
    /**
     * Extends the body rectangle upward over the panel sub header, so the clip in draw also covers
     * the column titles.
     */
    private Rectangle2D.Float getDrawingAreaRect(float x, float y, BlockProperties bp, ChartProperties cp, Chart.Mode mode){
    	
    	Rectangle2D.Float area = getPanelDrawingAreaNoHeader(x, y, bp, cp, mode); // min x, y , width and height of the drawing area without headers

    	
        boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;
        
        if (firstOrOnly && mode != Chart.Mode.NO_HEADER){
               
              // add well sub header height to the area
            float subHeaderHeight = getPanelHeaderHeight(cp, mode) - cp.panelExtCaptionHeight;  // get the sub header height (excluding the well header)
            area.y -= subHeaderHeight;
            area.height += subHeaderHeight;
        }

    	
		return area;
 
    }
    

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp,
            BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
    	
        boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;
        final Rectangle2D.Float panelAreaWithHeader=getDrawingAreaRect(x, y, bp, cp, mode);
        final Rectangle2D.Float panelAreaNoHeader = getPanelDrawingAreaNoHeader(x, y, bp, cp, mode);
       
        // Off-screen panels return the right edge without drawing, so the caller can still place
        // the next panel.
        if(!g.isVisible(panelAreaWithHeader))
            return x+panelAreaWithHeader.width;

        float xpos=x;
        final float topy=Math.min(block.scaleDepth(bp.getMin()),block.scaleDepth(bp.getMax()))+
                y+block.getPanelHeaderHeight(cp, mode);
        final float hdrFontSize = cp.getFontSizeHeader();
        // Clipping keeps column content inside the panel; the finally block clears it even when
        // drawing throws.
        g.setClip(panelAreaWithHeader.x, panelAreaWithHeader.y, panelAreaWithHeader.width, panelAreaWithHeader.height);        
        
        try{
        	
            if (p.isDrawDisconf()){
            	// Foreground pass for the disconformity column; column titles and divider lines
            	// are drawn only after the zones.
            	drawDisconformities(g, xpos, y, topy, cp, bp, mode, true);
            	
                g.setStroke(0.2f);
                g.setFont(cp.font,Font.PLAIN, hdrFontSize);
            	g.setColor(cp.foreground);

                // Titles and full-height dividers are drawn only on the first sub block; later sub
                // blocks just frame their own depth span with two vertical lines.
                if(firstOrOnly){
                    if (mode != Chart.Mode.NO_HEADER){
                    	g.drawStringVertical("Disconformities", xpos+p.getDisconfColumnWidth()/2f, 
                        		y + getPanelHeaderHeight(cp, mode) - hdrFontSize,
                        		cp.panelSubHeaderHeight - hdrFontSize, true, false, true);
                    	g.drawLine(xpos+p.getDisconfColumnWidth(), y+cp.panelExtCaptionHeight, xpos+p.getDisconfColumnWidth(), y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
                    }
                    else
                        g.drawLine(xpos+p.getDisconfColumnWidth(), y, xpos+p.getDisconfColumnWidth(), y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
                    
                    g.drawLine(xpos, y, xpos, bp.getHeight() + getPanelHeaderHeight(cp, mode));
                }else{
                	g.drawLine(xpos, topy, xpos, topy + bp.getHeight());
                	g.drawLine(xpos+p.getDisconfColumnWidth(), topy, xpos+p.getDisconfColumnWidth(), topy + bp.getHeight());                        
                }
            	
            	xpos += p.getDisconfColumnWidth();
        	}            
        	
            if (p.isDrawUnits()){
            	
        		// Pass 0 draws the units column and pass 1 the sub units column, sharing the same
        		// title and divider code.
        		for (int i = 0; i < 2; i++) {
	        		
                	if (drawUnits(g, xpos, y, topy, cp, bp, mode, true, i == 0 ? units : subunits, panelAreaNoHeader)){
                		
        	            g.setStroke(0.2f);
        	            g.setFont(cp.font,Font.PLAIN, hdrFontSize);
        	            	
        	            if(firstOrOnly){
        	                if (mode != Chart.Mode.NO_HEADER){
        	                	g.drawStringVertical(i == 0 ? "Units" : "Sub Units", xpos+p.getUnitsColWidth()/2f, 
        	                		y + getPanelHeaderHeight(cp, mode) - hdrFontSize,
        	                		cp.panelSubHeaderHeight - hdrFontSize, true, false, true);
        	                	g.drawLine(xpos+p.getUnitsColWidth(), y+cp.panelExtCaptionHeight, xpos+p.getUnitsColWidth(), topy + bp.getHeight());
        	                }
        	                else
        	                    g.drawLine(xpos+p.getUnitsColWidth(), y, xpos+p.getUnitsColWidth(), topy + bp.getHeight());
        	            }else{
        	            	g.drawLine(xpos, topy, xpos, topy + bp.getHeight());
        	            	g.drawLine(xpos+p.getUnitsColWidth(), topy, xpos+p.getUnitsColWidth(), topy + bp.getHeight());                        
        	            }
        	            	
                	}
                	
                    // The units column always takes its width, while the sub units column takes
                    // width only when sub units exist, matching getWidth.
                    if (i == 0 || hasUnits(subunits))
                        xpos += p.getUnitsColWidth();
        		}
            }

            if(p.isDrawPicks()){
                // For a sub block only the contiguous run of picks in (min, max] is drawn; the
                // list is sorted by depth, so e.g. depths 10, 20, 30, 40 with a range of 15 to 35
                // give begin 1, end 2 and subList(1, 3).
                if(block.getProp()!=bp){
                    Integer begin=null;
                    int end=0;
                    
                    for(int i=0;i<chartObjects.size();i++){
                        ChartObject pp=chartObjects.get(i);
                        double depth=pp.getDepth();
                        
                        if(depth>bp.getMin() && depth<=bp.getMax()){
                            if(begin==null)
                                begin=i;
                            if(i>end)
                                end=i;
                        }
                    }

                    if(begin!=null && end-begin>-1){
                        // subList's end index is exclusive, so the last matching index is
                        // increased by one.
                        end++;                        
                        drawBoundaries(g, xpos, y, cp, mode, chartObjects.subList(begin, end),bp);
                    }
                }else{
                    drawBoundaries(g,xpos,y,cp,mode,chartObjects,block.getProp());
                }
	                
                // The Picks title uses the same first-sub-block test as firstOrOnly above.
                if(bp==block.getProp() ||
                        Math.abs(bp.getMin()-block.getTopDepth())<0.01){
                	g.setFont(cp.font,Font.PLAIN, hdrFontSize);
                	g.setColor(cp.foreground);
                	g.drawStringVertical("Picks",xpos+p.getColumnWidth()/2f,
                		y + getPanelHeaderHeight(cp, mode) - hdrFontSize,
                		 cp.panelSubHeaderHeight - hdrFontSize, true, false, true);
                }

                xpos+=p.getColumnWidth();
            }

        }catch(Exception e){
            // On failure the error is drawn inside the panel area, and the x reached so far is
            // returned so later panels keep their positions.
            handleException(g,panelAreaWithHeader.x,panelAreaWithHeader.y,cp,bp,e);
            e.printStackTrace();
            return xpos;
        }finally{
            g.setClip(null);
        }
        

        return xpos;
    }

    /**
     * Fills the space between consecutive picks with tract colours, starting at the top of the sub
     * block and stopping after the first pick below it.
     */
    private void drawPolygons(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode,
            BlockProperties bp, List<ChartObject> chartObjects) throws SBException, SQLException{
        ChartObject lastPick=null;
        // Starting y is the header bottom, or for a sub block the header bottom plus its scaled
        // top depth, so the first polygon starts at the visible top.
        float lastY=y + getPanelHeaderHeight(cp, mode);
        if (bp != block.getProp())
            lastY += block.scaleDepth(bp.getMin());
        
        // Defaults used for the first polygon when no pick above it is known.
        Surface.SurfaceType lastType = Surface.SurfaceType.SB;
        int lastBnd = 3;
        int lastMag = 100;        
        
        boolean reachedEnd=false;
        boolean lastPickInAnotherSubBlock = false;
        
        for(ChartObject chartPick: chartObjects){
            Surface.SurfaceType surfaceType;
            int bndInt;
            // mag is taken from the pick's surface for SQPick objects; pseudo picks always use
            // 100.
            int mag; // picks from templates have no magnitude, so use 100
            
            if (chartPick.getO() instanceof SQPick){
                surfaceType = ((SQPick)chartPick.getO()).getSurfaceType();
                bndInt=((SQPick)chartPick.getO()).getBndInt();
                mag = ((SQPick)chartPick.getO()).getSurface().getMagnitude();
            } else {
                surfaceType = ((PseudoPick)chartPick.getO()).type;
                bndInt = ((PseudoPick)chartPick.getO()).bnd;
                mag = 100;
            }
            
            float thisY= chartPick.getyPos() + y + getPanelHeaderHeight(cp, mode);
            double depth=chartPick.getDepth();

            // Picks above the sub block are not drawn but are remembered, so the first polygon
            // inside the sub block can take its colour from the pair that spans the top edge.
            if (bp != block.getProp() && depth < bp.getMin()){
                lastPick=chartPick;
                lastType=surfaceType;
                lastPickInAnotherSubBlock = true;
                continue;
            }

            // The first pick below the sub block is clamped to the sub block's bottom y, and
            // reachedEnd makes this the last polygon drawn.
            if (bp != block.getProp() && depth > bp.getMax()){
                thisY = block.scaleDepth(bp.getMax()) + y + block.getPanelHeaderHeight(cp, mode);
                reachedEnd = true;
            }

            // A null colour means the pair has no tract; the walk then moves on without drawing,
            // unless the end is reached, which stops it.
            Color tractColour=getTractTypeUnordered(lastPick, chartPick);

            if (tractColour == null){
                if (!reachedEnd){
                    //hard boundary - draw nothing
                    lastPick=chartPick;
                    lastY=thisY;
                    lastType=surfaceType;
                    lastBnd=bndInt;
                    continue;
                }
            } else {
                // Polygon shape depends on the surface types, magnitudes and bnd values at both
                // ends; the flag tells drawPolygon that the upper pick lies in an earlier sub
                // block.
                drawPolygon(g,x,lastY,thisY,lastType, surfaceType, lastMag, mag, lastBnd,bndInt, tractColour,reachedEnd, lastPickInAnotherSubBlock);
                if (!reachedEnd){
                    lastPickInAnotherSubBlock = false;
                    lastPick=chartPick;
                    lastY=thisY;
                    lastType=surfaceType;
                    lastBnd=bndInt;
                    lastMag = mag;
                    continue;
                }
                
            }
            break;
        }
    }


    /**
     * Returns the tract colour for two picks given in either order: it first puts the younger or
     * shallower pick first, then asks getTractType.
     */
    private Color getTractTypeUnordered(ChartObject pick1, ChartObject pick2) throws SBException, SQLException {
        Color colour = null;

        if (pick1 != null && pick2 != null) {
            
            double dd1 = pick1.getDepth();
            double dd2 = pick2.getDepth();
            
            boolean ordered = false;
            if(block.getWell()!=null){
                LOC  loc = block.getWell().getInterp(getInterpID(block)).getLOC();

                // Ages from the interpretation's LOC are used only when both are positive; the
                // older pick is moved to second place.
                if (loc != null){ // try and match based on age
                    double age1 = loc.getAge(dd1, false);
                    double age2 = loc.getAge(dd2, false);
                    if (age1 > 0 && age2 > 0){
                        if (age1 > age2){
                            // if pick1 is older, swap
                            ChartObject temp = pick1;
                            pick1 = pick2;
                            pick2 = temp;
                        }   
                        ordered = true;
                    }   
                }
                // Without usable ages the picks are ordered by TVD, with the deeper one moved to
                // second; if neither check works, the input order is kept.
                if (!ordered){ // try and match by depth
                    TVDList tvdList = block.getWell().getTVDlist(false);
                    if (tvdList != null && !tvdList.getList().isEmpty()){
                        Double tvd1 = tvdList.getTVD(dd1).getTVDepth();
                        Double tvd2 = tvdList.getTVD(dd2).getTVDepth(); 
                        if (tvd1 != null && tvd2 != null){
                            if (tvd1 > tvd2){
                                // if pick1 is deeper, swap
                                ChartObject temp = pick1;
                                pick1 = pick2;
                                pick2 = temp;
                            }   
                        }
                    }
                }
            }

            
            // Only pick1's type is checked; the SQPick form of getTractType is used for real picks
            // and the surface-type form for pseudo picks.
            if(pick1.getO() instanceof SQPick)
                return getTractType(pick1, pick2);
            
            Surface.SurfaceType s1type = ((PseudoPick)pick1.getO()).type; 
            Surface.SurfaceType s2type = ((PseudoPick)pick2.getO()).type;
            
            return getTractType(s1type, s2type);
        }
        
        return colour;
    }

    /**
     * Sets the block range to 20 above the first sample and 20 below the last, both read with 'M';
     * a well with no samples spans 0 to TD. For example, samples at 1200 and 1850 give 1180 to
     * 1870.
     */
    void setDefaultDepthRange() {
        try{
            if ( block.getWell().getSamples().size() > 0){
                block.setTopDepth((float)block.getWell().getSamples().get(0).getDepth('M')-20);
                block.setBaseDepth((float)block.getWell().getSamples().get(block.getWell().getSamples().size()-1).getDepth('M')+20);
            } else {
                block.setTopDepth(0);
                block.setBaseDepth((float)block.getWell().getTD());
            }

        }catch(Exception se){
            System.out.println("Warning: top or base sample has null depth");
        }
        block.getHeight();
    }

    /**
     * Replaces the properties read by later setData and draw calls.
     */
    public void setProperties(PanelSequencesProperties p, int schID) {
        this.p=p;
    }

    
    
    /**
     * Draws one zone column and returns true if the list had zones, which callers use to decide
     * whether to advance xpos.
     */
    private boolean drawUnits(SBGraphics g, float xpos, float y, float topy, ChartProperties cp, BlockProperties bp, 
				Chart.Mode mode, boolean foreground, List<DrawZone> units, Rectangle2D.Float panelBody) throws SBException, SQLException {
    	if (units!= null && !units.isEmpty()){
    		
			// Filtering works on a copy, so the panel's own zone list is not changed by drawing a
			// sub block.
			LinkedList<DrawZone> list=new LinkedList<DrawZone>(units);
            
            if (bp != block.getProp()){
                LinkedList<DrawZone> toKill=new LinkedList<DrawZone>();
                for(DrawZone zone : list){
                    // Keeps only zones that overlap the sub block; a zone touching it at just one
                    // edge is removed.
                    if ((float)zone.getBaseDepth() <= bp.getMin() || (float)zone.getTopDepth() >= bp.getMax()){
                        toKill.add(zone);
                    }
                }
                for(DrawZone zone : toKill){
                    list.remove(zone);
                }
            }        

            // Each drawn zone's top boundary is registered with the chart key when the boundary
            // key is visible.
            if (cp.key != null && cp.key.bndKey && cp.keyIsVisible()){
                for (DrawZone zone : list)
                    cp.getKeyData().putBnd(IGDIntervalZone.Boundary.getBnd(zone.getTopBnd()));
            }
            
            // draw the depth labels on the units column
            if (foreground && p.getDrawUnitColDepthLabels())
            	drawUnitLabels(list, units == this.subunits ? new Rectangle2D.Float(panelBody.x + p.getUnitsColWidth(),
            			panelBody.y, panelBody.width, panelBody.height) : panelBody, g, cp, y, mode);

            // The foreground flag and its negation pick the pass: labels and lines in the
            // foreground, fills in the background.
            PanelZones.drawColumnIntervals(g,xpos,y,topy,list, p.getUnitsColWidth(), bp,
                        cp, false,false, mode,foreground,!foreground, block, 
                        ChartProperties.FontSizeExtended.PANEL,  false, false, false);

			g.setColor(cp.foreground);

            return true;
    	}
    	return false;
	}

	/**
	 * Writes top and base depth labels for named zones, fitting each label into the height below
	 * it.
	 */
	private void drawUnitLabels(LinkedList<DrawZone> list, Rectangle2D.Float panelBody, SBGraphics g, ChartProperties cp, float y, Chart.Mode mode) {
		float colTop = y + block.getPanelHeaderHeight(cp, mode);
        // colBase is the bottom of the whole block column; the last zone's base label may use the
        // space down to it.
        float colBase = y + block.getPanelHeaderHeight(cp, mode) + block.getHeight();
        
        float xPos = panelBody.x;
        // Labels start after the disconformity column when that column is drawn.
        if (p.isDrawDisconf()) xPos += p.getDisconfColumnWidth();
        
        // draw the zone depth labels
        for (int i = 0; i < list.size(); i++) {
            
            DrawZone z = list.get(i);

            if (z.getHorzName() != null) {
                float zoneYtop;
                String zoneTopLabel;
                float zoneYBase;
                String zoneBaseLabel;
                
                // Zones whose y runs upward, as in a reversed scale, have their top and base
                // swapped so labels follow the screen.
                if (z.getYTop() < z.getYBase()) { // right way up
                    zoneYtop = z.getYTop();
                    zoneTopLabel = z.getTopDepthString();
                    zoneYBase = z.getYBase();
                    zoneBaseLabel = z.getBaseDepthString();
                }
                else {
                    zoneYtop = z.getYBase();
                    zoneTopLabel = z.getBaseDepthString();
                    zoneYBase = z.getYTop();
                    zoneBaseLabel = z.getTopDepthString();
                }
                float zoneHeight = Math.abs(zoneYBase - zoneYtop); 
                
                drawUnitZoneDepthLabel(g, cp, xPos, zoneYtop + colTop, " " + zoneTopLabel, zoneHeight);
                
                DrawZone next = null;
                if (i < list.size() - 1)
                	next = list.get(i+1);
                
                float nextZoneHeight = 0;
     
                // A base label is written only when no named zone follows, because a named next
                // zone writes the same boundary as its own top label.
                if (next == null || next.getHorzName() == null){ 
                    // the next zone is unnamed or this is the last zone in the block.
                    if (next != null && next.getHorzName() == null){
                        nextZoneHeight = Math.abs(next.getYBase() - next.getYTop());
                    } else if (next == null) 
                        nextZoneHeight = Math.abs(colBase - (zoneYBase + colTop));
                    drawUnitZoneDepthLabel(g, cp, xPos, zoneYBase + colTop, zoneBaseLabel, nextZoneHeight);
                }
                
            }

        } 
		
	}
	
    private void drawUnitZoneDepthLabel(SBGraphics g, ChartProperties cp, float x, float y, String depthString,  float availableHeight){
    	// Nothing is drawn when shouldDrawZoneDepthLabel rejects the available height or when the
    	// zone has no depth string.
    	if (!shouldDrawZoneDepthLabel(cp, availableHeight)) return;
    	if (depthString == null) return;
		// Font size is chosen from the available height, so short zones get smaller labels.
		float labelSize = getZoneDepthLabelSize(cp, availableHeight);
    	
    	drawSmallLabelBelow(g, cp, x, y, depthString, labelSize);
    }

    
    /**
     * Draws text just below y: the baseline is placed at y plus the font size plus 0.3 padding,
     * with a 0.3 left indent.
     */
    private void drawSmallLabelBelow(SBGraphics g, ChartProperties cp, float x, float y, String depthString, float size){
    	g.setColor(cp.foreground);
    	float padding = 0.3f;
    	g.setFont(cp.font, Font.PLAIN, size);
    	//  draw text just below y	
		g.drawString(depthString, x+padding, y+size+padding);
    	
    }
    
	/**
	 * True only for a non-null, non-empty list; null sub units therefore count as none.
	 */
	private boolean hasUnits(List<DrawZone> list) {
		
        if (list != null && !list.isEmpty())
        	return true;
        
        return false;
		
	}

	
    /**
     * Draws the disconformity column using the same sub block filter and key handling as
     * drawUnits, but without depth labels and without a return value.
     */
    private void drawDisconformities(SBGraphics g, float xpos, float y, float topy, ChartProperties cp, BlockProperties bp, 
			Chart.Mode mode, boolean foreground) throws SBException, SQLException {
    	
		if (disconformities != null && !disconformities.isEmpty()) {
            		
		   	LinkedList<DrawZone> list = new LinkedList<DrawZone>(disconformities);
		             
		   	// Zones outside the sub block are removed from a copy, so the panel's list stays
		   	// whole.
		   	if (bp != block.getProp()) {
		       	LinkedList<DrawZone> toKill = new LinkedList<DrawZone>();
		           for (DrawZone zone : list){
		               if ((float)zone.getBaseDepth() <= bp.getMin() || (float)zone.getTopDepth() >= bp.getMax()) {
		                   toKill.add(zone);
		               }
		           }
		           for (DrawZone zone : toKill){
		               list.remove(zone);
		           }
		       }        
		
		       if (cp.key != null && cp.key.bndKey && cp.keyIsVisible()){
		           for (DrawZone zone : list)
		               cp.getKeyData().putBnd(IGDIntervalZone.Boundary.getBnd(zone.getTopBnd()));
		       }
		       	            
		       PanelZones.drawColumnIntervals(g,xpos,y,topy,list, p.getDisconfColumnWidth(), bp,
		                   cp, false,false, mode,foreground,!foreground, block, 
		                   ChartProperties.FontSizeExtended.PANEL,  false, false, false);
		
				g.setColor(cp.foreground);
		
		}
	}

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException {
        // Every call starts a new pick list; the zone lists are rebuilt from it below.
        chartObjects = new LinkedList<ChartObject>();
        if (block.getWell()==null)
            setTemplateData(cp); 
        else
        {
            for(SQPick pick: block.getWell().getInterp(getInterpID(block)).getSQPicks()){
                // Depth is corrected per the chart settings before scaling, so pick y positions
                // follow the displayed depth.
                double corrDepth=block.getWell().getDepth(pick.getSample(),cp.correctDepths,cp.correctCuttings);
    
                // Without a scheme in the properties every pick is kept; otherwise only picks
                // whose surface belongs to that scheme.
                if (p.getScheme()==null || pick.getSurface().getSchID() == p.getScheme().getID()){
                    float yPos=block.scaleDepth((float)corrDepth);
                    ChartObject chartPick=new ChartObject(pick,yPos);

                    // The corrected depth is stored only when it differs from the raw sample depth
                    // by more than the 0.0029 tolerance.
                    if(Math.abs(corrDepth-pick.getSample().getDepth())>0.0029f)
                        chartPick.setCorrDepth(corrDepth);

                    chartObjects.add(chartPick);
                }
            }
            // Sorting by depth is relied on by draw's sub block range, drawPolygons and
            // setDisconformities.
            Collections.sort(chartObjects, new ChartObjectCompareDepth());
    
            units=null;
            subunits=null;
            disconformities=null;
    
            // calculate sequences
            if(p.isDrawUnits() && !chartObjects.isEmpty()){
                units=new LinkedList<DrawZone>();
                subunits=new LinkedList<DrawZone>();
    
                WellInterp interp=block.getWell().getInterp(getInterpID(block));
    
                List<IGDScheme> schemes;
                if(p.getScheme()!=null){
                    schemes=new LinkedList<IGDScheme>();
                    schemes.add(p.getScheme());
                }else{
                    schemes=interp.getSequenceSchemes();
                }
    
                // Both arrays are indexed by unit hierarchy, 1 for units and 2 for sub units;
                // index 0 is unused. lastBase starts at y 0 and lastDepth at the block top.
                float lastBase[]=new float[3];
                double lastDepth[]=new double[3];
                for(int i=1;i<3;i++){
                    lastDepth[i]=block.getTopDepth();
                }
    
                for(IGDScheme scheme : schemes){
    
                    for(IGDUnit unit : scheme.getUnits()){
                		
                        // Depositional schemes bound a unit by SB surfaces, others by MFS
                        // surfaces; s1 matches the unit's upper age and s2 its lower age.
                        Surface s1 = scheme.findSurface(unit.getUage(), scheme.getSqType() == IGDScheme.SequenceType.DEPOSITIONAL
                        ? Surface.SurfaceType.SB : Surface.SurfaceType.MFS);
                        Surface s2 = scheme.findSurface(unit.getLage(), scheme.getSqType() == IGDScheme.SequenceType.DEPOSITIONAL
                        ? Surface.SurfaceType.SB : Surface.SurfaceType.MFS);
                
	                if(s1!=null && s2!=null){
	                        ChartObject p1=null,p2=null;
	    
	                        // Walks the depth-sorted picks of this scheme, keeping the latest pick
	                        // on each bounding surface; a zone is made once both are found on
	                        // different samples.
	                        for(ChartObject pp : chartObjects){
	                            if(((SQPick)pp.getO()).getSurface().getSchID() != scheme.getID())
	                                continue;
	    
	                            if(((SQPick)pp.getO()).getSurface().getSurfaceID()==s1.getSurfaceID()){
	                                p1=pp;
	                            }else if(((SQPick)pp.getO()).getSurface().getSurfaceID()==s2.getSurfaceID()){
	                                p2=pp;
	                            }
	    
	                            if(p1!=null && p2!=null && p1.getSample()!=p2.getSample()){
	                                ChartObject topPick,basePick;
	                                // The shallower of the pair becomes the zone top, whatever
	                                // order the surfaces had.
	                                if(p1.getDepth()<p2.getDepth()){
	                                    topPick=p1;
	                                    basePick=p2;
	                                }else{
	                                    topPick=p2;
	                                    basePick=p1;
	                                }

	                                double corrTopDepth=block.getWell().getDepth(topPick.getSample(),cp.correctDepths,cp.correctCuttings);
	                                double corrBaseDepth=block.getWell().getDepth(basePick.getSample(),cp.correctDepths,cp.correctCuttings);
	            
	                                // A pair lying wholly above the block top or wholly below its
	                                // base, within 0.0029, is skipped; p1 and p2 stay set, so the
	                                // next matching pick replaces one and the pair is tested
	                                // again.
	                                if((corrTopDepth -0.0029f < block.getTopDepth() && corrBaseDepth-0.0029f < block.getTopDepth()) ||
	                                        (corrTopDepth+0.0029f  > block.getBaseDepth() && corrBaseDepth+0.0029f > block.getBaseDepth()))
	                                    continue;
	
	                                // A pair that crosses the block edge is clamped to the block
	                                // range, so the zone ends at the visible top or base.
	                                if(corrTopDepth-0.0029f < block.getTopDepth())
	                                    corrTopDepth=block.getTopDepth();
	            
	                                if(corrBaseDepth+0.0029f > block.getBaseDepth())
	                                    corrBaseDepth=block.getBaseDepth();
	            
	                                float yTop=block.scaleDepth((float)corrTopDepth);
	                                float yBase=block.scaleDepth((float)corrBaseDepth);
	
	                                assert unit.getHier()==1 || unit.getHier()==2;
	    
	                                List<DrawZone> list=unit.getHier()==1 ? units : subunits;
	                                
	                                // A gap of more than 0.1 in y since the last zone of the same
	                                // hierarchy is filled with an unnamed, uncoloured zone; e.g. a
	                                // last base at y 40 and a new top at y 55 gives a filler zone
	                                // from 40 to 55.
	                                if(Math.abs(yTop-lastBase[unit.getHier()])>0.1){
	                                    list.add(new DrawZone(lastBase[unit.getHier()],
	                                            yTop,null,null,
	                                            1,-1,null,null,null,null,lastDepth[unit.getHier()], topPick.getDepth()));
	                                }
	                                                        
	                                String unitName;
	                                // Depositional units are named from the base pick's getInfName
	                                // with " SB" removed, so "Alpha SB" becomes "Alpha"; a missing
	                                // or empty name falls back to the unit's name.
	                                if(scheme.getSqType()==IGDScheme.SequenceType.DEPOSITIONAL){
	                                    unitName = ((SQPick)basePick.getO()).getInfName();
	                                    if (unitName != null) unitName = unitName.replace(" SB", "");
	                                    if (unitName == null || unitName.isEmpty()) unitName = unit.getName();
	                                }else{
	                                    unitName=unit.getName();
	                                }
	
	                                // Depth labels are converted from metres to the block's
	                                // display units and rounded by sample type.
	                                String topDepthString = Sample.roundSampleDepth(DepthUtils.convFromM(corrTopDepth, getBlock().getProp().getUnits()) , topPick.getSample().getType());
	                                String baseDepthString = Sample.roundSampleDepth(DepthUtils.convFromM(corrBaseDepth, getBlock().getProp().getUnits()) , basePick.getSample().getType());
	                                
	                                list.add(new DrawZone(yTop,yBase,unit.getColour(),null,
	                                        ((SQPick)topPick.getO()).getBndInt(), ((SQPick)basePick.getO()).getBndInt(),unitName,null, topDepthString, baseDepthString,
	                                        topPick.getDepth(), basePick.getDepth()));
	
	                                lastBase[unit.getHier()]=yBase;
	                                lastDepth[unit.getHier()]=basePick.getDepth();
	
	                                // Clearing both picks lets the same unit produce another zone
	                                // if a later pair of its surfaces appears deeper in the well.
	                                p1=p2=null;
	                            }
	                        }
	                    }
	                }
	            }
	    
	            // After all units, each hierarchy gets a filler zone from its last base down to
	            // the block base; the sub unit list gets one only if it already holds zones.
	            float baseY= block.scaleDepth(block.getBaseDepth());
	            for(int i=1;i<3;i++){
	                if(Math.abs(baseY-lastBase[i])>0.1){
	                    List<DrawZone> list=i==1 ? units : subunits;
	                    
	                    if(i!=2 || !list.isEmpty()){
	                        list.add(new DrawZone(lastBase[i],baseY,null,null,-1,-1,null,null,null,null,
	                                lastDepth[i],block.getBaseDepth()));
	                        
	                        // On a TVD scale an extra white "Unknown TVD" zone covers the span
	                        // between the block base and the scaled TVD of the block maximum, when
	                        // they differ by more than 0.1.
	                        if(block.getProp().getScaleType()==BlockProperties.ScaleType.TVD){
	                            float tvdMax=block.scaleTVD(block.getProp().getMax());
	                            
	                            if(Math.abs(baseY - tvdMax)>0.1){
	                                list.add(new DrawZone(baseY,tvdMax,Color.WHITE,Color.WHITE,3,3,"Unknown TVD",null, null, null, -1.0, -1.0));
	                            }
	                        }
	                    }
	                }
	            }
	            
	            // With more than two section entries, both zone lists are split by
	            // DrawZone.divideDrawZones.
	            if(sections!=null && sections.length>2){
	                units=DrawZone.divideDrawZones(units, sections);
	                subunits=DrawZone.divideDrawZones(subunits, sections);
	            }
	    
	        }
	    
	        if(p.isDrawDisconf() && !chartObjects.isEmpty()){
	            setDisconformities();
	        }

            // Runs after the zone lists are built, so zones may use picks that are then dropped:
            // picks whose isObserved() is false and picks outside the block range within 0.0029.
            ListIterator<ChartObject> lit=chartObjects.listIterator();
            while(lit.hasNext()){
                ChartObject chtob=lit.next();
                if(!((SQPick) chtob.getO()).isObserved()){
                    lit.remove();
                    continue;
                }

                double corrDepth=block.getWell().getDepth(((SQPick) chtob.getO()).getSample(),cp.correctDepths,cp.correctCuttings);
                if(corrDepth-0.0029f <block.getTopDepth()
                        || corrDepth+0.0029f >block.getBaseDepth()){
                    lit.remove();
                }
            }
	
	        // Turning sub units off discards them after building, so getWidth and both draw passes
	        // see no sub unit column.
	        if(!p.subUnits) subunits=null;
        }
    }

    /** Identify sequence boundaries where there's a gap between one pick and the
     * next. */
    private void setDisconformities() throws SBException, SQLException{
        // Builds zones in y order: unnamed fillers between marks, and a zero-height white zone at
        // each group of SB or CC picks, labelled with the youngest to oldest pick names.
        disconformities=new LinkedList<DrawZone>();
        
        // SB or CC picks within 0.5 in depth of the previous one count as one group.
        float SAME_SAMPLE_DEPTH = 0.5f;
        
        float lastPickYpos=0;
        double lastDepth=block.getTopDepth();

        ChartObject lastPick=null;
        
        SQPick topPick=null, basePick=null;
        for(ChartObject chartObject : chartObjects){
            // Picks outside the block range are ignored; the switch below skips every type other
            // than SB and CC.
            if(chartObject.getDepth()<block.getTopDepth() || chartObject.getDepth()>block.getBaseDepth())
                continue;

            SQPick pick=(SQPick)chartObject.getO();
            switch(pick.getSurfaceType()){
                case SB:
                case CC:
                    if(lastPick!=null){
                        // A gap larger than 0.5 closes the previous group: its mark is placed at
                        // the y of the group's deepest pick, and the current pick starts a new
                        // group.
                        if(Math.abs(lastPick.getDepth()-chartObject.getDepth())>SAME_SAMPLE_DEPTH){
                            float y= block.scaleDepth((float)lastPick.getDepth());
                            
                            if(Math.abs(y-lastPickYpos)>0.1)
                                disconformities.add(new DrawZone(lastPickYpos,
                                        y, null,null,
                                        1,-1,null,null,null,null,
                                        lastDepth,lastPick.getDepth()));

                            // The label joins the youngest and oldest pick names with " - ", or
                            // uses one name when the group has a single pick or both ends are the
                            // same pick.
                            String plotName=topPick.getName()+(topPick!=basePick ? " - "+basePick.getName() : "");

                            disconformities.add(new DrawZone(y,y,Color.white,null,
                                    ((SQPick)lastPick.getO()).getBndInt(), ((SQPick)lastPick.getO()).getBndInt(),plotName,null, null, null,
                                    lastPick.getDepth(),lastPick.getDepth()));

                            lastPickYpos=y;
                            basePick=pick;
                            topPick=pick;
                        }else{
                            // Within a group, topPick keeps the smallest surface age and basePick
                            // the largest. For example, SB at 100 with age 12 and CC at 100.3 with
                            // age 15 give the label "SB-name - CC-name".
                            if(topPick==null || pick.getSurface().getAge()<topPick.getSurface().getAge())
                                topPick=pick;
                            if(basePick==null || pick.getSurface().getAge()>basePick.getSurface().getAge())
                                basePick=pick;
                        }
                    }else{
                        basePick=pick;
                        topPick=pick;
                    }
                    lastPick=chartObject;
                    break;
            }
        }
        
        // The last group is closed after the loop, followed by a filler from its mark down to the
        // block base when they are more than 0.1 apart.
        if(lastPick!=null){
            float y= block.scaleDepth((float)lastPick.getDepth());
            
            if(Math.abs(y-lastPickYpos)>0.1)
                disconformities.add(new DrawZone(lastPickYpos, y, null,null,1,-1,null,null,null,null, lastDepth,lastPick.getDepth()));
            
            String plotName=topPick==null ? "" : (topPick.getName()+(topPick!=basePick ? " - "+basePick.getName() : ""));
            disconformities.add(new DrawZone(y,y,Color.white,null,((SQPick)lastPick.getO()).getBndInt(), ((SQPick)lastPick.getO()).getBndInt(),plotName,null, null, null,
                    lastPick.getDepth(),lastPick.getDepth()));
            
            float baseY= block.scaleDepth(block.getBaseDepth());
            if(Math.abs(baseY-lastPickYpos)>0.1)
                disconformities.add(new DrawZone(lastPickYpos, baseY, null,null,-1,-1,null,null,null,null, lastDepth,block.getBaseDepth()));
        }
    }
    
    /**
     * Builds sample content for a block without a well; it reads the first four template samples,
     * so at least four must exist.
     */
    private void setTemplateData(ChartProperties cp){
        LinkedList<Sample> templateSamples=block.getTemplateSamples();
        
        PseudoPick[] pp=new PseudoPick[4];
        // Four pseudo picks with fixed types, bnd values and names give the template a picks
        // column and tracts to draw.
        pp[0]=new PseudoPick(templateSamples.get(0), 4, Surface.SurfaceType.SB, "SB1");
        pp[1]=new PseudoPick(templateSamples.get(1), 3, Surface.SurfaceType.MFS, "MFS1");
        pp[2]=new PseudoPick(templateSamples.get(2), 2, Surface.SurfaceType.TS, "TS1");
        pp[3]=new PseudoPick(templateSamples.get(3), 4, Surface.SurfaceType.SB, "SB2");

        
        for(int i=0;i<4;i++)
            chartObjects.add(new ChartObject(pp[i], block.scaleDepth((float)templateSamples.get(i).getDepth())));
                
        units=null;
        if(p.isDrawUnits()){
            units=new LinkedList<DrawZone>();
            
            String topDepthString = Sample.roundSampleDepth(DepthUtils.convFromM(templateSamples.get(0).getDepth(),getBlock().getProp().getUnits()) , templateSamples.get(0).getType());
            String baseDepthString = Sample.roundSampleDepth(DepthUtils.convFromM(templateSamples.get(3).getDepth(),getBlock().getProp().getUnits()) , templateSamples.get(3).getType());
            // One "Derived Unit" spans from the first to the fourth template sample, filled with
            // the chart background colour.
            units.add(new DrawZone(block.scaleDepth((float)templateSamples.get(0).getDepth()),
                     block.scaleDepth((float)templateSamples.get(3).getDepth()),
                     cp.background,null,
                     4, 4,"Derived Unit","Derived Unit",topDepthString, baseDepthString,
                     templateSamples.get(0).getDepth(), templateSamples.get(3).getDepth()));
        }
        
        if(p.isDrawDisconf()){
            disconformities=new LinkedList<DrawZone>();
            
            // A single zero-height disconformity mark is placed at the fourth template sample.
            disconformities.add(new DrawZone(block.scaleDepth((float)templateSamples.get(3).getDepth()),
                    block.scaleDepth((float)templateSamples.get(3).getDepth()), 
                    cp.background,null,
                    4, 4,"Disconf.","Disconf.",null, null, 
                    templateSamples.get(3).getDepth(), templateSamples.get(3).getDepth()));
        }
    }
    
    /**
     * Pick-like record used when the block has no well, holding a sample, bnd value, surface type
     * and name; drawPolygons and getTractTypeUnordered read its fields directly.
     */
    static class PseudoPick implements SbugsSampleObject{
        final Sample sample;
        final int bnd;
        final Surface.SurfaceType type;
        final String surfaceName; // e.g. MFS1, TS2, SB9
        
        PseudoPick(Sample sample, int bnd, Surface.SurfaceType type, String surfaceName){
            this.sample=sample;
            this.bnd=bnd;
            this.type=type;
            this.surfaceName = surfaceName;
        }
        
        @Override
        public Sample getSample() {
            return sample;
        }
    }

    
    @Override
    protected String getCaption() {
    	// A caption set on the panel occurrence takes precedence over the scheme-based default.
    	if(getPanelOcc()!=null && getPanelOcc().getCaption()!=null)
    		return getPanelOcc().getCaption();
        IGDScheme scheme=p.getScheme();

        return "Sequences : "+(scheme!=null ? scheme.toString() : "All Schemes");
    }


    /**
     * Returns 0 when the panel shows all schemes.
     */
    public int getSchID() {
        if (p.getScheme()!=null)
            return p.getScheme().getID();
        else
            return 0;
    }
    
    public int getInterpID() {
    	return getInterpID(block);
    }

    /**
     * Sums the picks column and whichever optional columns are on; e.g. picks 10, units 8 with sub
     * units present and disconformities 6 give 10 + 8 + 8 + 6 = 32.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        float width=p.getColumnWidth();
        if(p.isDrawUnits()){
            width+=p.getUnitsColWidth();
            if(hasUnits(subunits)){
                width+=p.getUnitsColWidth();
            }
        }
        if(p.isDrawDisconf()){
            width+=p.getDisconfColumnWidth();
        }
        return width;
    }

    @Override
    protected String getSubCaption() {
        // A sub caption is shown only for an interpretation header with an ID above 0.
        InterpHdr hdr=block.getVersion(getInterpID(block));
        if(hdr!=null && hdr.getInterpID()>0)
            return hdr.toString();
        return null;
    }

    @Override
    public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
        int nSamples = 0;
        for (ChartObject chtPick: chartObjects) {
            try {
                // The count is increased before the insert, so a pick whose insert throws is still
                // counted.
                nSamples++;
                Sample.insert(samples, chtPick.getSample(),block.getProp().getUnits());
            } catch (SBException e) {
                // ignore
            }                    
        }
        return nSamples;
    }

    /**
     * Builds one HTML table cell for the sample at index, holding the name of the first pick on
     * that same Sample object, matched by identity.
     */
    @Override
    public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
        Sample sample = samples.get(index);
        String row = "<td>";
        for (ChartObject chtPick: chartObjects) {
            SQPick pick = (SQPick) chtPick.getO();
            if (pick.getSample() == sample){
                // The depth is prefixed only when the properties ask for depths; questionable
                // picks get a leading "?".
                if (p.isDrawDepths())
                    row += sample.toString(block.getProp().getUnits(), false, false) + " ";
                String name = pick.getName();
                if (pick.isQuestionable())
                    name = "?" + name;
                row += name;
                
                break;
            }
                    
        }
        row += "</td>"; 

        return row; 
    }

	@Override
	public ChartBlock getBlock() {
		return block;
	}

    @Override
    public boolean hasData(BlockProperties bp) {
        return chartObjects!=null && !chartObjects.isEmpty();
    }

    @Override
    public Float getDataBound(boolean upper) {
        if(chartObjects!=null && !chartObjects.isEmpty()){
            try {
                // The list is sorted by depth, so the upper bound is the shallowest pick minus 1
                // and the lower bound the deepest plus 1; picks from 120 to 480 give 119 and 481.
                return upper ? ((float)chartObjects.get(0).getDepth()-1) : (float)chartObjects.get(chartObjects.size()-1).getDepth()+1;
            } catch (SBException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        
        return null;
	}

	@Override
	public void update(Observable o, Object arg) {
		if ((Object) o instanceof WellInterp) {
			// Only changes to this block's interpretation matter; with assertions enabled, a
			// different interpretation ID fails the assertion.
			if (((WellInterp)(Object)o).getHeader().getInterpID() == block.getInterpID()) {
				// A changed SQPick or the Integer 21 marks the data stale and notifies listeners,
				// so setData runs again before the next draw.
				if ((arg instanceof SQPick) || (arg instanceof Integer && ((Integer)arg) == 21)) {
					setDataChanged();
					notifyListeners();
				}
			}
			else
				assert false;
		}
		else
			super.update(o, arg);
	}    

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
    	// Finds the workspace copy of this block's well by its well ID.
    	WsWell wsWell = (WsWell)(Object)ws.getWell(block.getWell().getWellID());
    	
        ArrayList<SQPick> dbPicks=new ArrayList<SQPick>();
        // Only picks left in chartObjects are copied, so picks already removed as unobserved or
        // out of range are excluded.
        for(ChartObject o : chartObjects){
          dbPicks.add((SQPick) o.getO());
        }

        if(!dbPicks.isEmpty()){
            // Type 14 is recorded only when there are picks; the interpretation is then filled
            // into the workspace well with them.
            dataTypes.add(14);
            wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillWorkspace(wsWell, true, dbPicks.toArray(new SQPick[dbPicks.size()]));
        }
    }
}
