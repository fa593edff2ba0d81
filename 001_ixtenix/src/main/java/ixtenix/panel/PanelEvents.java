/*
 * Builds and draws a column of well events from one interpretation of the block's well, or fixed
 * placeholder events at the block's template samples when the block has no well. getChartObjects
 * loads the interpretation's events, drops those failing the panel's filters or lying outside the
 * block's depth range, and sorts the rest. addEvents merges a top and base of one event at one
 * sample into an EventPair, then groups neighbouring entries of one sample and type into a single
 * ChartObject whose payload is a list, routing bases to chartObjects2 when columns are separate.
 * Drawing, hit-testing, tooltips, table rows and workspace export all walk those two lists, and
 * update marks the data changed when the observed interpretation reports a change.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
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

import model2_1.CompositeStandardEvent;
import model2_1.InterpHdr;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.SbugsSampleObject;
import model2_1.WellEvent;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;

import util.DepthUtils;
import util.SBException;

public class PanelEvents extends PanelEventsBase implements Observer {
 
	/**
	 * Well block that supplies the well, the depth-to-position scaling, the depth range and the
	 * units used throughout the panel.
	 */
	final WellBlock block;
	
	/**
	 * A missing occurrence is replaced by a fresh one built from the template ID; the template's
	 * properties must be PanelEventsProperties or the cast throws.
	 */
	PanelEvents(PanelTemplate t, PanelOcc occ, WellBlock block) throws SQLException, SBException {
		super(t, occ != null ? occ : new PanelOcc(t.getID()));
		this.block = block;
		p = (PanelEventsProperties) t.getProperties();
		this.init();
	}
	
	/**
	 * Loads the interpretation this panel shows and registers as a weak observer so that update is
	 * called when it changes; with no well nothing is loaded and the template events are used
	 * instead.
	 */
	private void init() throws SBException, SQLException {
		if (this.block.getWell() != null)  {
			this.block.getWell().loadInterps();
			WellInterp interp = this.block.getWell().getInterp(this.getInterpID(this.block));
			this.block.getWell().loadInterp(interp);
			interp.addWeakObserver(this);
		}		
	}
	
	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		
		// The y positions are indexed in step with the chart object list, so without them no hit
		// can be matched.
		if (this.movedPositions == null) {
			return null;
		}
		
		//Check if the point is in relevant part of chart and if it is
		//then find the element nearest to this point and return this
		float BRACKET = 2.5f / zoom;
		
		// In separate mode the right half of the panel is the base column: with width 100, x = 60
		// searches chartObjects2.
		boolean list2 = separate && x > this.getWidth(bp) / 2.0f;				
		
		int i=0;
		Iterator<ChartObject> it = list2 ? chartObjects2.iterator() : chartObjects.iterator();
		
        while(it.hasNext()) {
            ChartObject chartObject = it.next();            
            float yPos = list2 ? movedPositions2[i] : movedPositions[i];
            float symbolSize = list2 ? symbolSizes2[i] : symbolSizes[i];
              
            // The hit zone runs from BRACKET above the symbol's top down to its bottom; at zoom 2
            // that is 1.25 units above yPos to yPos + symbolSize.
            if (y > yPos - BRACKET && y < yPos + symbolSize) {
            	
            	// When drawing against another block's properties, objects outside that range are
            	// skipped, but i still advances so it stays aligned with the position arrays.
            	if (bp != this.block.getProp()) {
            		try {
						if (chartObject.getDepth() < bp.getMin() || chartObject.getDepth() > bp.getMax()) {
							i++;
							continue;
						}
					} catch (SBException sbe) {
						sbe.printStackTrace();
						return null;
					}
            	}
            	
            	// The payload is the list of events or EventPairs grouped by addEvents, drawn as
            	// stacked rows.
            	List list = (List) chartObject.getO();
            	
            	if (list.size() == 1) {
            		return list.get(0);
            	}
            	
            	if (y > yPos - BRACKET && y <= yPos) {
            		return list.get(0);
            	}
            	
            	// Rows share the symbol height evenly: size 12 with 3 entries gives 4 per row, so
            	// y = yPos + 5 picks entry 1. A y exactly on a row boundary matches no row and
            	// falls through to the last entry.
            	float rowHeight = symbolSize / list.size();
            	
            	for (int j=0; j<list.size(); j++) {
            		if (y > yPos + j * rowHeight && y < yPos + (j+1) * rowHeight) {
            			return list.get(j);
            		}
            	}
            	            	
            	return list.get(list.size() - 1);            	
            }
            
            i++;
        }
		
		return null;
		
	}	
	
	@Override
	public String toString() {
		
		String name = "Events";
		
		try {
			// The interpretation is appended only when there is a well and a non-negative
			// interpretation ID.
			if (this.block != null && this.getInterpID(this.block) >= 0 && this.block.getWell() != null) {
				name += " : " + this.block.getWell().getInterp(this.getInterpID(this.block));			
			}
		} catch (SBException sbe) {
			sbe.printStackTrace();
		}
		
		return name;
	}
	
	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		Object o = this.getObject(x, y, cp, bp, zoom);
		
		// A combined top/base pair is described through its first event and flagged as combined.
		if (o != null && o instanceof EventPair) {
			return ((EventPair) o).e1.toString(false, true, true, bp.getUnits(), true, false, false) + " (combined)";
		}
		else if (o != null && o instanceof WellEvent) {
			return ((WellEvent) o).toString(true, true, true, bp.getUnits(), true, false, false);
		}
		else {
			return null;
		}
	}
	
	@Override
	public void update(Observable o, Object arg) {
		
		// The casts go through Object; only WellInterp notifications are handled here, everything
		// else goes to the base class.
		if ((Object) o instanceof WellInterp) {
			
			if (((WellInterp) (Object) o).getHeader().getInterpID() == this.getInterpID(this.block)) {    	
		    	// The class check comes before unboxing so a non-Integer argument cannot cause a
		    	// ClassCastException; only a WellEvent or the code 20 triggers a redraw.
		    	if (arg != null && (arg instanceof WellEvent || (arg.getClass() == Integer.class && ((int) arg) == 20)) ) {
		    		this.setDataChanged();
		    		this.notifyListeners();
		    	}
			}
			else {
				// The panel observes only its own interpretation, so a different ID trips this
				// assertion when assertions are enabled.
				assert(false);
			}
			
			return;
		}
		
		super.update(o, arg);
		
	}
	
	@Override
	public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
		// Counts grouped chart objects, not single events, and the count is taken before each
		// insert, so an insert that throws still counts.
		int nSamples=0;
				
		List<List<ChartObject>> lists = new LinkedList<List<ChartObject>>();
		lists.add(this.chartObjects);
		if (this.chartObjects2 != null) {
			lists.add(this.chartObjects2);
		}
			
		for (List<ChartObject> list : lists) {
			
			for (ChartObject pe : list) {
			
				try {
					nSamples++;				
					Sample.insert(samples, pe.getSample(), this.block.getProp().getUnits());
				} catch (SBException e) {
				}
			}
			
		}
		
		return nSamples;
	}
	
	/**
	 * Builds one HTML table cell listing every event whose sample is the sample at index, one per
	 * line, optionally coloured and prefixed by the sample depth.
	 */
	@Override
	public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
		
		Sample sample = samples.get(index);
		String row = "";
		
		List<ChartObject> chtObjects = new LinkedList<ChartObject>(this.chartObjects);
		if (this.chartObjects2 != null) {
			chtObjects.addAll(this.chartObjects2);
		}
		
		for (ChartObject pe : chtObjects) {
		
			List list = (List) pe.getO();
			
			for (Object o : list) {
				if (o instanceof EventPair) {
					// A pair is reported through its first event, so it appears once rather than
					// twice.
					o = ((EventPair) o).e1;
				}
				if (!(o instanceof WellEvent)) {
					continue;
				}
				WellEvent event = (WellEvent) o;
				// Compares by reference, so only the very Sample object held in the list matches.
				if (event.getSample() == sample) {
					if (!row.isEmpty()) {
						row += "<br>";
					}
					if (this.p.useColours()) {
						row += this.getHTMLFontColour(this.p.getColor(event.getDiscipline()));
					}
					row += event.toString(true, true, false);
					if (this.p.useColours()) {
						row += "</font>";
					}
				}
			}		
			
		}
			
		if (!row.isEmpty() && this.p.showDepths()) {			
			row = sample.toString(this.block.getProp().getUnits(), false, false) + "<br>" + row;
		}
		
		return "<td>" + row + "</td>";
	}
	
	/**
	 * WellEvents use the well's corrected depth, template events the raw sample depth; both are
	 * converted from metres to the block's units and rounded by sample type.
	 */
	@Override
	protected String getDepthString(Object o, ChartProperties cp) throws SBException {
		String depth = "";
		
		if (o instanceof EventPair) {
			o = ((EventPair) o).e1;
		}		
		
		if (o instanceof WellEvent) {
			WellEvent event = (WellEvent) o;
			try {			
				depth = Sample.roundSampleDepth(DepthUtils.convFromM(this.block.getWell().getDepth(event.getSample(), cp.correctDepths, cp.correctCuttings), this.block.getProp().getUnits()), event.getSample().getType());
			} catch (SQLException e) {
				throw new SBException(e.getMessage());
			}
		}
		else if (o instanceof PanelEventsBase.TemplateEvent) {
			PanelEventsBase.TemplateEvent event = (PanelEventsBase.TemplateEvent) o;
			depth = Sample.roundSampleDepth(DepthUtils.convFromM(event.sample.getDepth(), this.block.getProp().getUnits()), event.sample.getType());
		}
		
		// For wells of header type 'O' the sign is flipped: "12.5" becomes "-12.5", "-3" becomes
		// "3", and the zero strings stay unsigned.
		if (this.block.getWell() != null && this.block.getWell().getHeader().getType() == 'O') {
			depth = depth.trim();
			if (depth.charAt(0) == '-') {
				depth = depth.substring(1);
			}
			else if (!depth.equals("0.0") && !depth.equals("0") && !depth.equals("0.00")) {
				depth = "-" + depth;
			}
		}
		
		return depth;
	}
	
	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<ChartBlock.CorrelationPoint>> cLines) {
		
		// For another block's properties, the visibility test is offset by the scaled top of that
		// range, which is its minimum when the range is normal and its maximum otherwise;
		// off-screen panels still report their width so the caller can advance x.
		if (!g.isVisible(x, (bp == this.block.getProp() ? 0 : this.block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax())) + y + this.getPanelHeaderHeight(cp, mode), this.getWidth(bp), bp.getHeight()) && !cp.keyIsVisible()) {
			return x + this.getWidth(bp);
		}

		if (this.getInterpID(this.block) < 0 || this.chartObjects == null || (this.chartObjects.isEmpty() && (this.chartObjects2 == null || this.chartObjects2.isEmpty()))) {
			// No events to draw
			return x + this.getWidth(bp);
		}
		
		g.setFont(cp.font, Font.PLAIN, cp.getFontSize(this.p.fontSize));
		g.setStroke(0.1f);
		
		try {
			
			List<ChartObject> compositeList = new LinkedList<ChartObject>();
			compositeList.addAll(this.chartObjects);
			if (this.chartObjects2 != null) {
				compositeList.addAll(this.chartObjects2);
			}
				
			Iterator<ChartObject> cit = compositeList.iterator();
			
			// Separate columns each have their own position arrays, so bases and the rest keep
			// separate indices; the composite list holds chartObjects first and chartObjects2
			// after, matching each list's own order.
			int regularIndex = 0;
			int baseIndex = 0;
			
			while (cit.hasNext()) {
				
				ChartObject chartObject = cit.next();
				List events = (List) chartObject.getO();
						
				// The first entry's type decides the column for the whole group, which holds
				// because addEvents only groups entries of one type.
				SBEvent.EventType type = getEventType(events.get(0));
				
				if (bp != block.getProp()) {
					
					// A tolerance of 0.0029 keeps objects on the range edge: with a minimum of
					// 100.0, a depth of 99.998 is still drawn; skipped objects still advance their
					// index.
					if (chartObject.getDepth() + 0.0029f < bp.getMin()) {
						
						if (separate && type == SBEvent.EventType.BASE) {
							baseIndex++;							
						}
						else {
							regularIndex++;									
						}
						
						continue;
					}
					else if (chartObject.getDepth() - 0.0029f > bp.getMax()) {
						// Continues rather than breaks because with separate columns the base
						// objects follow in the composite list.
						if (separate && type == SBEvent.EventType.BASE) {
							baseIndex++;							
						}
						else {
							regularIndex++;									
						}
						
						continue;
					}
				}
				
				this.drawEvents(g, cp, mode, x, y,                   
                   separate && type == SBEvent.EventType.BASE ? baseIndex : regularIndex,
                   chartObject,
                   this.block.getProp().getUnits(), cLines.get(CorrelationType.EVENT) );		
				
				if (separate && type == SBEvent.EventType.BASE) {
					baseIndex++;							
				}
				else {
					regularIndex++;									
				}				
			}
		} catch (Exception e) {
			System.out.println("Exception in Event plotting: " + e.getMessage());
			e.printStackTrace();
		}
			
		g.setColor(Color.BLACK);
		return x + this.p.panelWidth();
				
	}
	
	@Override
	public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
		
		// Uses the block's own properties and passes null for the last argument.
		this.setData(cp, this.block.getProp(), sections, null);
				
	}
	
	@Override
	protected String getCaption() {
		if (this.getPanelOcc() != null && this.getPanelOcc().getCaption() != null) {
			return this.getPanelOcc().getCaption();
		}
		else {
			return "Events";
		}
	}
	
	@Override
	protected String getSubCaption() {
		
		// The version header is shown only for an interpretation ID above zero, and a composite
		// standard name is appended in brackets; with no header and standard "X" the result is
		// "(X)", and an empty result becomes null.
		InterpHdr hdr = this.block.getVersion(this.getInterpID(this.block));
		String subCap = "";
		
		if (hdr != null && hdr.getInterpID() > 0) { 
			subCap = hdr.toString();
		}
		
		if (this.p.getCmpStd() != null) {
			subCap += " (" + this.p.getCmpStd().getName() + ")";
		}
		
		subCap = subCap.trim();
		
		return subCap.isEmpty() ? null : subCap;
		
	}
	
	@Override
	List<ChartObject> getChartObjects(ChartProperties cp) throws SBException, SQLException {
		
		if (this.block.getWell() == null) {
			return this.getTemplateEvents(cp);			
		}
		
		List<ChartObject> compositeList = new LinkedList<ChartObject>();
		
		// The standard's events must be loaded before hasEvent is asked below.
		if (this.p.getCmpStd() != null) {
			this.p.getCmpStd().loadEvents();
		}
		
		for (WellEvent event : this.block.getWell().getInterp(this.getInterpID(this.block)).getEventsByDepth()) {
			
			if (!this.p.plotEventDisc(event.getDiscIDTaxon())) {
				continue;
			}
			
			if (!this.p.plotEventCategory(event.getEvent().getCatMnem())) {
				continue;				
			}
        	
        	if (!this.p.plotEventType(event.getCharType())) {
				continue;
			}
        	
        	// The confidence's database value must lie in the inclusive range from minUnconfidence
        	// to maxUnconfidence.
        	if (event.getConfidence().getDBint() > this.p.maxUnconfidence || event.getConfidence().getDBint() < this.p.minUnconfidence) {
				continue;
			}
        	
        	if (this.p.getCmpStd() != null) {
        		boolean hasEvent = this.p.getCmpStd().hasEvent(new CompositeStandardEvent.Builder().event(event.getEvent()).type(event.getTypeObj()), null);
        		
        		// In exclude mode events found in the composite standard are dropped; otherwise
        		// only events found in it are kept.
        		if ((this.p.cmpStdExclude() && hasEvent) || 
        			(!this.p.cmpStdExclude() && !hasEvent)) {
        			continue;
        		}
        	}

        	double corrDepth = this.block.getWell().getDepth(event.getSample(), cp.correctDepths, cp.correctCuttings);
        	
        	// The range test uses the corrected depth, inclusive at both ends.
        	if (corrDepth >= this.block.getTopDepth() && corrDepth <= this.block.getBaseDepth()) {
        		float yPos = this.block.scaleDepth((float)corrDepth);  			        		  		        	  	
        		ChartObject co = new ChartObject(event, yPos);
			    // A corrected depth is stored only when it differs from the sample depth by more
			    // than 0.0029: 1500.002 against 1500.000 stores none.
			    if (Math.abs(corrDepth - event.getSample().getDepth()) > 0.0029f) {
			    	co.setCorrDepth(corrDepth);
			    }			      
			    compositeList.add(co);
			}
		}			
		
		// Sorting places events of one sample side by side, which the neighbour grouping in
		// addEvents depends on when it receives this list.
		Collections.sort(compositeList, new ChartObjectCompareDepth());
		
		return compositeList;	
	}
	
	/*
	 * Used for creating a ChartObject that is actually a list of other ChartObjects.
	 */
	class ChartObjectCompounder {
		
		/**
		 * The list must be non-empty, since getLast throws on an empty list; the combined object
		 * takes its y position and corrected depth from the last entry.
		 */
		ChartObject createChartObject(LinkedList<ChartObject> list) {
		
			LinkedList events = new LinkedList<WellEvent>();
			
			for (ChartObject co : list) {
				events.add(co.getO());
			}
			
			ChartObject listObject = new ChartObject(events, list.getLast().getyPos());
			listObject.setCorrDepth(list.getLast().getCorrDepth());
			
			return listObject;
			
		}
		
	}
	
	/**
	 * First pass: each event is checked against those already kept; a WellEvent at the same Sample
	 * object with the same event ID but another type replaces that entry, in place, with an
	 * EventPair (earlier, current) at the current y position, and the current event is not added
	 * separately. A top and base of event 7 at sample S thus become one entry. Pairs are never
	 * paired again, and template events are never combined.
	 */
	@Override
	void addEvents(ChartProperties cp, List<ChartObject> compositeList) throws SBException, SQLException {
		
		ChartObjectCompounder compounder = new ChartObjectCompounder();
		
		List<ChartObject> compositeList2 = new LinkedList<ChartObject>();
		LinkedList<ChartObject> listWithCombined = new LinkedList<ChartObject>();
		
		// Combine 'bases' and 'tops' as necessary
		// Note entries in this list will be objects, never lists
		whileloop:
		
		for (ChartObject co : compositeList) {
			
			ListIterator<ChartObject> littleIt = listWithCombined.listIterator();
			
			while (littleIt.hasNext()) {
				
				ChartObject co2 = littleIt.next();
				
				if (co == co2) {
					continue;
				}				
				else if (co2.getO() instanceof EventPair) {
					continue;
				}
				else if (co2.getO() instanceof WellEvent) {
					
					if (co.getO() instanceof WellEvent) {
					
						if (getEventSample(co.getO()) == getEventSample(co2.getO()) && getEventID(co2.getO()) == getEventID(co.getO()) 
								&& getEventType(co2.getO()) != getEventType(co.getO())) {
							
							littleIt.remove();
							ChartObject co3 = new ChartObject(new EventPair((WellEvent) co2.getO(), (WellEvent) co.getO()), co.getyPos());
							co3.setCorrDepth(co.getCorrDepth());
							littleIt.add(co3);
							// The label is on the for loop, so this moves straight on to the next
							// incoming object.
							continue whileloop;							
						}
					}
				}
			}
			
			listWithCombined.add(co);
			
		}
		
		// Now combine consecutive objects with the same sample and event type
		// into one single ChartObject
		LinkedList<ChartObject> list = null;
		
		Iterator<ChartObject> it = listWithCombined.iterator();
		
		while (it.hasNext()) {
			
			ChartObject chartObject = it.next();
            
            if (list == null) {
            	list = new LinkedList<ChartObject>();
            	list.add(chartObject);
            }
            else {
            	
            	Object lastObject = list.getLast().getO();
            	
            	// Second pass: a run ends when the sample object or the event type changes; the
            	// finished run becomes one ChartObject.
            	if (getEventSample(chartObject.getO()) == getEventSample(lastObject)) {
            		if (getEventType(chartObject.getO()) == getEventType(lastObject)) {
                		// add to list
            			list.add(chartObject);
            			continue;
            		}
            	}
            	
            	compositeList2.add(compounder.createChartObject(list));
            	
            	// new list
            	list = new LinkedList<ChartObject>();
            	list.add(chartObject);            	
            	
            }
						
		}
				
		// The last run is still open when the loop ends and has to be flushed here.
		if (list != null && !list.isEmpty()) {
			compositeList2.add(compounder.createChartObject(list));
		}
		
		for (ChartObject co : compositeList2) {
			
			// In separate mode chartObjects2 must already exist, since base groups are added to
			// it.
			if (separate) {
				SBEvent.EventType type = getEventType(co.getO());
				if (type == SBEvent.EventType.BASE) {
					this.chartObjects2.add(co);
				}
				else {
					this.chartObjects.add(co);						
				}
			}
			else {
				this.chartObjects.add(co);
			}
		}
		
	}
		
	/**
	 * Placeholder events by sample index, so a block without a well still shows a sample layout;
	 * samples from the sixth on each get one generic top.
	 */
	private List<ChartObject> getTemplateEvents(ChartProperties cp) {
		
		LinkedList<Sample> samples = this.block.getTemplateSamples();
		LinkedList<ChartObject> list = new LinkedList<ChartObject>();
		
		for (int i = 0; i<samples.size(); i++) {
			Sample s = samples.get(i);
		    float ypos = this.block.scaleDepth((float) s.getDepth());
			    
		    switch (i) {
		        case 0:
		        	list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.TOP, "species A", s, Discipline.MICRO), ypos));
		            list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.TOP, "species B", s, Discipline.MICRO), ypos));
		            break;
		        case 1:
		        	list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.BASE, "Rosalia spp [C]", s, Discipline.MICRO), ypos));
		            list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.TOP, "Event 2", s, Discipline.NANNO), ypos));
		            list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.TOP, "Abundance peak of Y", s, Discipline.PALY), ypos));
		            break;
		        case 2:
		        	list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.TOP, "Acme Genus spp.", s, Discipline.NANNO), ypos));
		            list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.BASE, "species B", s, Discipline.MICRO), ypos));
		            break;
		        case 3:
		        	list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.BASE, "species A", s, Discipline.MICRO), ypos));
		            list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.BASE, "Abundance peak of Y", s, Discipline.PALY), ypos));
		            break;
		        case 4:
		        	list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.SINGLE, "Band X", s, Discipline.PALY), ypos));
		            break;
		        default:
		        	list.add(new ChartObject(new PanelEventsBase.TemplateEvent(SBEvent.EventType.TOP, "Event", s, Discipline.PALY), ypos));
		            break;
		    }
		 }		
		
		return list;
	}	
	
	@Override
	float gethPosition(ChartProperties cp, BlockProperties bp) {
		// The header sits half a font height below the scaled top of the block.
		return this.block.scaleDepth(this.block.getTopDepth()) + cp.getFontSize(this.p.fontSize)/2.0f;
	}
	
	@Override
	public WellBlock getBlock() {
		return this.block;
	}
	
	/**
	 * A pair is reduced to its first event; both events share one sample ID, which the EventPair
	 * constructor enforces.
	 */
	private static Sample getEventSample(Object o) {
		
		if (o instanceof EventPair) {
    		o = ((EventPair) o).e1;
    	}
		
    	if (o instanceof WellEvent) {
    		return ((WellEvent) o).getSample();    		
        }
    	else if (o instanceof PanelEventsBase.TemplateEvent) {
    		return ((PanelEventsBase.TemplateEvent) o).sample;
        }
    	else {
    		throw new IllegalArgumentException("Unexpected object: " + o);
    	}
    				
	}	
	
	/**
	 * Upper gives the depth of the first object in the objects' natural order and lower the last;
	 * empty lists give null.
	 */
	@Override
	public Float getDataBound(boolean upper) {

		if (this.chartObjects == null && chartObjects2 == null) {
			return null;
		}
		
		List<ChartObject> objs = new LinkedList<ChartObject>();
		objs.addAll(this.chartObjects);
		if (this.chartObjects2 != null) {
			objs.addAll(this.chartObjects2);
		}
		
		if (objs.isEmpty()) {
			return null;
		}
		
		Collections.sort(objs);
		
		try {
			return upper ? (float) objs.get(0).getDepth() : (float) objs.get(objs.size()-1).getDepth();
		} catch (SBException e) {
			e.printStackTrace();
			return null;
		}
			
	}
	
	@Override
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		
		// Flattens the grouped lists back to single events, with a pair contributing both of its
		// events, before copying them into the workspace interpretation.
		List<WellEvent> dbEvents = new ArrayList<WellEvent>();
		
		if (this.chartObjects != null) {
			for (ChartObject o : this.chartObjects) {
				List list = (List) o.getO();
				for (Object e : list) {
					if (e instanceof EventPair) {
						EventPair p = (EventPair) e;
						dbEvents.add(p.e1);
						dbEvents.add(p.e2);
					}
					else {
						dbEvents.add((WellEvent) e);
					}					
				}
			}
		}
		if (this.chartObjects2 != null) {
			for (ChartObject o : this.chartObjects2) {
				List list = (List) o.getO();
				for (Object e : list) {
					dbEvents.add((WellEvent) e);
				}
			}			
		}
		
		if (!dbEvents.isEmpty()) {	

			WsWell wsWell = (WsWell) (Object) ws.getWell(this.block.getWell().getWellID());
			wsWell.getAddInterp(ws.fillInterp(this.getDb().getInterp(this.getInterpID(this.block)))).fillEvents(wsWell, true, dbEvents.toArray(new WellEvent[dbEvents.size()]));
			
			// Data type 16 is recorded only when at least one event was copied.
			dataTypes.add(16);			
		}
		
	}

	@Override
	public boolean hasData(BlockProperties bp) {
		return (this.chartObjects != null && !this.chartObjects.isEmpty()) || (this.chartObjects2 != null && !this.chartObjects2.isEmpty());
	}
	
	/**
	 * Holds the two events of one event ID at one sample ID, which the constructor checks; in
	 * addEvents e1 is the entry met first and e2 the one that completed the pair.
	 */
	static class EventPair implements SbugsSampleObject {
		
		final WellEvent e1;
		final WellEvent e2;		
		
		EventPair(WellEvent e1, WellEvent e2) {
						
			if (e1.getSampID() != e2.getSampID()) {
				throw new IllegalStateException("Incorrect use of EventPair");
			}
			
			if (e1.getEvent().getEvID() != e2.getEvent().getEvID()) {
				throw new IllegalStateException("Incorrect use of EventPair");
			}

			this.e1 = e1;
			this.e2 = e2;
		}

		@Override
		public Sample getSample() {
			return this.e1.getSample();
		}
		
	}
	
}
