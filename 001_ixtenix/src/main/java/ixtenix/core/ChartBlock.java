/*
 * Keeps an ordered list of panels that are drawn side by side as one block, together with the
 * wells, interpretation ID, project and block template the block draws from. The block observes
 * its template, its project and its wells: a template notification rebuilds or restyles the panel
 * list through updatePanelsFromTemplate, and a project notification reloads the wells through
 * setWells. Drawing runs from drawBlock into the subclass draw and then drawPanels, which lays out
 * panel x positions with getPanelXpos and paints backgrounds, then correlation lines, then
 * contents, then frames. A second group of methods converts values and display limits between age,
 * MD, TVD, TWT and subsidence, using the well's TVD and TWT lists and the interpretation's LOC.
 * Correlation points collected by addCorrelationData are stored per correlation type and handed to
 * the panels when they draw.
 */
package ixtenix.core;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import ixtenix.core.BlockProperties.ScaleType;
import ixtenix.correlation.CorrDrawUtils;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelBiozones;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;
import ixtenix.util.DrawZone;

import model2_1.IGDInterval;
import model2_1.IGDIntervalZone;
import model2_1.IGDScheme;
import model2_1.IGDUnitBase;
import model2_1.InterpHdr;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.TVDList;
import model2_1.TVDepth;
import model2_1.TWTDepth;
import model2_1.TWTList;
import model2_1.Well;
import model2_1.WellEvent;
import model2_1.WellHeader;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.wellinterp.InterpItem;

import util.DepthUnits;
import util.DepthUtils;
import util.FloatRange;
import util.InvalidFieldException;
import util.NumberUtils;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * A ChartBlock contains a list of ChartPanels that are displayed in a chart as a horizontal group of
 * adjacent panels.
 */
public abstract class ChartBlock extends ChartNode implements Observer {
	
	private static final Logger LOGGER = Logger.getLogger(ChartBlock.class.getName());

	/**
	 * @uml.property name="panels" Collection<SBPanel>
	 */
	LinkedList<SBPanel> panels = new LinkedList<SBPanel>();
	/**
	 * @uml.property name="prop"
	 * @uml.associationEnd
	 */
	BlockProperties prop;
	/**
	 * BlockTemplate that this block was created/updated with
	 */
	private BlockTemplate template;
	/**
	 * Copy of the template's update time that this block last synchronised with. The constructor
	 * sets it only for a stored template, and setTemplate clears it. While it is null,
	 * hasBeenRefreshed returns false.
	 */
	private Date templateUpdated;
	/**
	 * Interpretation ID looked up in each well by getInterp, addWell and removeWell. It stays 0
	 * until setWellInterp or setInterpID changes it.
	 */
	private int interpID;
	/**
	 * SBdb object from which this ChartBlock is generated
	 */
	private final SBdb sbdb;
	/**
	 * @uml.property name="wells"
	 * @uml.associationEnd multiplicity="(1 -1)"
	 */
	private final ArrayList<Well> wells = new ArrayList<Well>();
	/**
	 * @uml.property name="project"
	 * @uml.associationEnd
	 */
	Project project;
	/**
	 * When set, drawBlock draws a solid 1.6 outline around the block. It takes priority over
	 * isTemplateSelected, which gives a dashed outline.
	 */
	private boolean isSelected = false;
	private boolean isTemplateSelected = false;
	private String caption;
	/**
	 * True only while updateTemplate runs. update() ignores template notifications during that
	 * time, so the block's own write-back doesn't trigger a rebuild of its panels.
	 */
	private boolean updatingTemplate = false;
	/**
	 * Vertical shift added to y in drawBlock. It moves both the drawn content and the selection
	 * rectangle.
	 */
	private float datumOffset;
	/**
	 * Holds one point set per correlation type, and a null value means the type has no points.
	 * drawPanels loops over the keys, so the keys put in the constructor are always visited even
	 * before any data exists.
	 */
	private final EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines =
			new EnumMap<CorrelationType, HashSet<CorrelationPoint>>(CorrelationType.class);

	/**
	 * Calls init last, so the template is observed only after every field it may touch during a
	 * notification has been assigned.
	 */
	ChartBlock(SBdb sbdb, BlockTemplate template) {
		super(false);
		// Each key is put with a null set so that keySet iterates these four types from the start.
		// drawCorrelationLines returns at once for a null set.
		correlationLines.put(CorrelationType.EVENT, null);
		correlationLines.put(CorrelationType.SURFACE, null);
		correlationLines.put(CorrelationType.CHRONO, null);
		correlationLines.put(CorrelationType.LITHO, null);
		this.template = template;
		// Records an update time only for a template with a positive ID. It falls back to the
		// current time when the template has no update time, and otherwise leaves the field null.
		if (template != null && template.getID() > 0) {
			templateUpdated = (template.getUpdated() != null) ? new Date(template.getUpdated().getTime()) : new Date();
		}
		this.sbdb = sbdb;
		init();
	}

	/**
	 * Registers this block as a weak observer of its template
	 */
	private void init() {
		// Registers for template notifications, which arrive in update() and there lead to
		// updatePanelsFromTemplate.
		if (template != null) {
			template.addWeakObserver(this);
		}
	}

	/**
	 * Undoes the registrations the block made: it leaves its template, terminates each panel and
	 * stops observing each of its wells.
	 */
	void terminate() {
		if (this.template != null) {
			this.template.deleteWeakObserver(this);
		}
		for (ChartPanel panel : panels) {
			panel.terminate();
		}
		for (Well well : wells) {
			well.deleteObserver(this);
		}
	}

	public String getProperties() {
		return prop.getProperties();
	}

    /**
     * Returns true only when the template reports an update strictly later than the time recorded
     * here. It returns false when either time is missing.
     */
    public boolean hasBeenRefreshed() {
        if (templateUpdated == null || template.getUpdated() == null) return false;
        return template.getUpdated().after(templateUpdated);
    }

	public int getInterpID() {
		return this.interpID;
	}

	public SBdb getDb() {
		return this.sbdb;
	}

	public WellInterp getInterp() {
		return getInterp(getWell());
	}

	/**
	 * Returns null for a null well, for a well where the block's interpretation is not loaded, and
	 * when the lookup throws. Every caller must therefore handle null.
	 */
	WellInterp getInterp(Well well) {
        if (well == null || !well.hasInterpLoaded(interpID)) return null;
		try {
            return well.getInterp(interpID);
		} catch (SBException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
	 * Sets both the well and interp of the block
	 */
    public void setWellInterp(Well well, Integer interpID) {
        // Replaces the list only when it is not already exactly [well], that is: empty with a well
        // given, holding several wells, or holding a different well. Unlike setWell, this only
        // swaps the list and registers no observers.
        if (((wells.isEmpty() && well != null) || wells.size() > 1 || (!wells.isEmpty() && wells.get(0) != well))) {
            wells.clear();
            if (well != null) {
                assert well.getDataModel() == sbdb;
                wells.add(well);
            }
            setPropertyChanged();
        }
        // A null interpID leaves the current ID in place. A non-null one is unboxed for the
        // comparison.
        if (interpID != null && this.interpID != interpID) {
            this.interpID = interpID;
            setPropertyChanged();
        }
    }	

	/**
	 * Retrieve single well for single well block
	 */
	public Well getWell() {
		// Single-well blocks rely on index 0. For a multi-well block this is the first well in the
		// sorted order.
		return wells.isEmpty() ? null : wells.get(0);
	}

	public List<Well> getWells() {
		return new ArrayList<Well>(wells);
	}

	/**
	 * Use setWells if you also need to set multiple wells.<br/>
	 * Passing null removes all wells. The block stops observing its project.
	 * 
	 * @param well
	 * @throws SBException
	 * @throws SQLException
	 */
	public void setWell(Well well) throws SQLException, SBException {
        // Passing the block's only well again does nothing. Any other call, including null, also
        // detaches the block from its project, so the well set stops following project changes.
        if (wells.size() == 1 && wells.get(0) == well) return;
		if (well == null) {
			// The iterator's own remove is used so that each well is unregistered by removeWell
			// and dropped from the list without a concurrent-modification error.
			for (ListIterator<Well> it = wells.listIterator(); it.hasNext();) {
				Well w = it.next();
				removeWell(w);
				it.remove();
			}
		} else {
			ArrayList<Well> wellList = new ArrayList<Well>();
			wellList.add(well);
			setWells(wellList.iterator());
		}
		if (project != null) {
			project.deleteWeakObserver(this);
			project = null;
		}
		setPropertyChanged();
	}

	/**
	 * Replaces the wells of the block with those of the iterator, adding new
	 * wells and removing wells which are no longer present. The wells are kept
	 * sorted.
	 * 
	 * @param it
	 * @throws SBException
	 * @throws SQLException
	 */
	public void setWells(Iterator<Well> it) throws SQLException, SBException {
		// Works from a snapshot of the old wells. A well that is kept is re-added directly because
		// its observers are already registered. A new well goes through addWell, which registers
		// observers and appends it itself. Old wells that are missing from the iterator are then
		// unregistered. For example, old [A, B] with an iterator giving B then C keeps B, adds C,
		// drops A and ends as sorted [B, C].
		List<Well> oldWells = new ArrayList<Well>(wells);
		wells.clear();
		while (it.hasNext()) {
			Well well = it.next();
			assert well.getDataModel() == sbdb;
            if (oldWells.contains(well)) wells.add(well);
            else {
                addWell(well);
            }
		}
		for (Well ohWell : oldWells) {
            if (!wells.contains(ohWell)) {
                removeWell(ohWell);
                wells.remove(ohWell);
            }
		}
        // addWell appends at the end, so sorting restores the order that getWell and the rest of
        // the block rely on.
        Collections.sort(wells);
        setPropertyChanged();
    }

	/**
	 * Unregisters every panel from the well and from the block interpretation when it is loaded,
	 * then unregisters the block itself. A failed interpretation lookup is printed and the panels
	 * are still detached from the well.
	 */
	private void removeWell(Well well) {
		WellInterp origInterp = null;
		if (well.hasInterpLoaded(interpID)) {
			try {
				origInterp = well.getInterp(interpID);
			} catch (SBException e) {
				e.printStackTrace();
			}
		}
		for (SBPanel panel : panels) {
			well.deleteWeakObserver(panel);
			if (origInterp != null) origInterp.deleteWeakObserver(panel);
		}
		well.deleteWeakObserver(this);
	}

	/**
	 * Samples and interpretations are loaded first so that getInterp can find the block
	 * interpretation before the panels are attached to it.
	 */
	private void addWell(Well well) throws SQLException, SBException {
		well.getSamples();
		well.loadInterps();
		WellInterp newInterp = well.getInterp(interpID);
		well.addWeakObserver(this);
		// Each panel is attached according to its type. Well observers watch the well. Interp
		// panels watch either the block interpretation or, when the occurrence names its own
		// interpretation ID, that interpretation loaded through getAddInterp.
		for (SBPanel panel : panels) {
			if (panel.getPanelType().isWellObserver())
				well.addWeakObserver(panel);
			if (panel.getPanelType().isInterpPanel()) {
				// if panel is not associated with a custom interp, set the panel
				// to observe the block interp, unless block interp is null
				if (panel.getPanelOcc().getInterpID() == null) {
					if (newInterp != null)
						newInterp.addWeakObserver(panel);
				}
				// the panel is associated with an interp which may or may not
				// have already been loaded, so use getAddInterp to add the
				// interp if necessary first and add the panel as its weak
				// observer
				else {					
					WellInterp independentInterp = 
						well.getAddInterp(sbdb.getInterp(panel.getPanelOcc().getInterpID()));
					if (independentInterp != null) independentInterp.addWeakObserver(panel);
					else assert false;
				}
			}
		}

		// Appends without sorting; setWells sorts once after all wells are added.
		wells.add(well);
	}

	/**
	 * @return
	 * @uml.property name="project"
	 */
	public Project getProject() {
		return this.project;
	}

	/**
	 * Returns 0 when the block has no project.
	 */
	public int getProjectID() {
		if (this.project != null)
			return this.project.getID();
		return 0;
	}

	/**
	 * @param project
	 * @throws SQLException
	 * @throws SBException
	 * @uml.property name="project"
	 */
	public void setProject(Project project) throws SQLException, SBException {
        // Setting the same project again is a no-op. Otherwise observation moves to the new
        // project and the wells are reloaded from the database for that project's ID. The project
        // must be non-null, because it is dereferenced right after assignment.
        if (this.project == project) return;
		else if (this.project != null)
			this.project.deleteWeakObserver(this);
		this.project = project;
		this.project.addWeakObserver(this);
		setWells(getDb().getWellIterator(project.getID()));
	}

	/**
	 * For each well, loads the interpretation list and then the interpretation matching the
	 * block's ID.
	 */
	public void loadInterps() throws SBException, SQLException {
		for (Well well : wells) {
			well.loadInterps();
			well.loadInterp(well.getInterp(this.interpID));
		}
	}

	/**
	 * @return String
	 * @uml.property name="caption"
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @param caption
	 *            String
	 * @uml.property name="caption"
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Returns an empty string when the block has no template, and drawCaption then draws nothing.
	 * A null caption gives a default by block type: the project name for a PROJECT block, the
	 * template name for a SCHEME block, otherwise the well name. When a value is missing, the
	 * WELLNAME placeholder text is used instead. An empty caption stays empty, and any other
	 * caption has its placeholders filled by convertCaption.
	 */
	public String getTemplatedCaption(ChartProperties cp) {
        if (template == null) return "";
		if (caption == null) {
			switch (this.getBlockType()) {
				case PROJECT:
                    // this is a horrible hack. Putting SBdb in ChartProperties would be better
					if (this.getProjectID() > 0) {
						try {
							// A failed project lookup is swallowed, and the placeholder text is
							// returned instead.
							return sbdb.getProject(this.getProjectID()).getName();
						} catch (Exception e) {
						}
					}
					return CaptionTemplate.WELLNAME.toDisplayString();
				case SCHEME:
					return this.template.getName();
				default:
					if (getWell() != null)
						return getWell().getWellName();
					else
						return CaptionTemplate.WELLNAME.toDisplayString();
			}			
		} else if (caption.isEmpty()) return caption;
        else return convertCaption(caption, cp);
	}

	/**
	 * Works in two passes. The first pass scans each <...> token in order and queues a value for
	 * each token that equals a CaptionTemplate display string. The second pass puts each queued
	 * value, in turn, into the first <...> token still left. Values are therefore placed by
	 * position, so they land on their own tokens only when every token before a recognised one is
	 * recognised too. The result is trimmed.
	 */
	public String convertCaption(String caption, ChartProperties cp) {
        if (caption.isEmpty()) return caption;
        // The non-greedy group makes "<a> x <b>" two tokens rather than one token that spans both.
        Pattern pattern = Pattern.compile("\\<(.*?)\\>");
        Matcher m = pattern.matcher(caption);
        ArrayList<String> replacements = new ArrayList<String>();
        while (m.find()) {
            String display = caption.substring(m.start(), m.end());
            for (CaptionTemplate el : CaptionTemplate.values()) {
                if (el.toDisplayString().equals(display)) {
                    switch (el) {
                        case WELLNAME:
                            // The well-name token prefers the project name when the block has a
                            // project, then the well name, then an empty string.
                            if (this.getProject() != null) replacements
                                                        .add(this.getProject().getName());
                            else if (this.getWell() != null) replacements
                                                         .add(this.getWell().getWellName());
                            else replacements.add("");
                            break;
                        case WELLCODE:
                            if (this.getWell() != null) replacements
                                                         .add(this.getWell().getWellCode());
                            else replacements.add("");
                            break;
                        case VERSION:
                            if (this.getWell() == null) replacements.add("");
                            else {
                                // The finally block queues a value even when the lookup throws, so
                                // the count of queued values stays in step with the recognised
                                // tokens. A failed or empty lookup leaves the text "<error>".
                                String s = "<error>";
                                try {
                                    InterpHdr hdr = getDb().getInterp(this.getInterpID());
                                    if (hdr != null) s = hdr.getDescription();
                                } catch (java.sql.SQLException sql) {
                                    sql.printStackTrace();
                                } finally {
                                    replacements.add(s);
                                }
                            }
                            break;
                        case TEMPLNAME:
                            if (this.getTemplate() != null) replacements
                                                         .add(this.template.getName());
                            else replacements.add("");
                            break;
                        case SCHEME:
                            String schName = "";
                            try {
                                // The scheme comes from the chart's background scheme ID. An ID of
                                // 0 or less gives an empty string, and otherwise the scheme's
                                // string form is used.
                                if (cp.bgSchID > 0) {
                                    schName =
                                            ""
                                            + sbdb.getIGDScheme(cp.bgSchID);
                                }
                            } catch (java.sql.SQLException sql) {
                                sql.printStackTrace();
                            }
                            replacements.add(schName);
                            break;
                        case UNITS:
                            // Units 'F' or 'f' give "ft", and any other unit character gives "m".
                            switch (getProp().getUnits()) {
                                case 'F':
                                case 'f':
                                    replacements.add("ft");
                                    break;
                                default:
                                    replacements.add("m");
                            }
                            break;
                    }
                }
            }
        }
        for (String replacement : replacements) {
            caption =
                    pattern.matcher(caption).replaceFirst(replacement);
        }	
		return caption.trim();	
	}

	/**
	 * The caption is centred across the block width, minus the frozen row-header width when drawn
	 * beside a row header. Its middle sits at a third of the caption height when captions are on
	 * top and two thirds otherwise. The font size depends on the caption height: under 6 uses
	 * SMALL, under 10 uses PANEL, and otherwise the giant size. For example, a height of 8 gives
	 * the PANEL size.
	 */
	void drawCaption(SBGraphics g, float x, float y, ChartProperties cp, boolean hasRowHeader) {
        String capString = getTemplatedCaption(cp);
		if (capString.isEmpty()) return;

		g.setColor(cp.foreground);
		g.setFont(cp.font, 1, cp.getGiantFontSize(cp.blockcapFontSize));
		float width = getWidth(cp);
		if (hasRowHeader) width -= getVheaderWidth(cp.getnVfreeze(), cp.drawEmptyPanels);
		float captionMiddleY = y + cp.blockCapHeight * (cp.blockCapTop ? 0.33f : 0.66f); 
		float fontSize = (cp.blockCapHeight < 10f) ? 
			((cp.blockCapHeight < 6f) ? cp.getFontSize(ChartProperties.FontSize.SMALL)
				: cp.getFontSize(ChartProperties.FontSize.PANEL)) : 
			cp.getGiantFontSize(cp.blockcapFontSize);
		// The box height comes from the font set just above, while the text is laid out with
		// fontSize. The returned area gives the drawn width used to leave a gap for the side
		// lines.
		Rectangle2D.Float drawnArea = g.drawStringWithinBox(capString,
			new Rectangle2D.Float(x, captionMiddleY - 0.5f * g.stringHeightSB(), width, g.stringHeightSB()),
			new TextLayoutPreferences().overflowVisible().dontTruncateText()
			.setHorizontalAlignment(HorizontalAlignment.Centre)
			.setVerticalAlignment(VerticalAlignment.Middle)
			.setFont(new SBFont(cp.font, 1, fontSize)));
			
		// draw a line either side of the caption
		g.setStroke(0.4f);
		final float stringWidth = drawnArea.width;
		final float pad = 2.5f;
		// Side lines are drawn only when the block is wider than the text plus the pad. For a
		// width of 200 and text 60 wide, the left line runs from x to x+67.5 and the right line
		// from x+132.5 to x+200.
		if (width > stringWidth + pad) {
			g.drawLine(x, captionMiddleY, x + width / 2.0f - stringWidth / 2.0f - pad, captionMiddleY);
			g.drawLine(x + width / 2.0f + stringWidth / 2.0f + pad, captionMiddleY, x + width, captionMiddleY);
			// The end ticks point down to 3 units above the caption bottom when captions are on
			// top, and up to y+3 otherwise.
			if (cp.blockCapTop) {
				// blockcapheight line
				g.drawLine(x, captionMiddleY, x, y + cp.blockCapHeight - 3.0f);
				g.drawLine(x + width, captionMiddleY, x + width, y + cp.blockCapHeight - 3.0f);
			} else {
				g.drawLine(x, captionMiddleY, x, y + 3);
				g.drawLine(x + width, captionMiddleY, x + width, y + 3);				
			}
		}
	}
	
	/**
	 * Draws actual content of block
	 */
	abstract float draw(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode hMode, 
		EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines, Chart.Mode rMode);

	/**
	 * Returns the type of ChartBlock.
	 */
	public abstract BlockType getBlockType();

	/**
	 * Returns the height the block properties calculate for the block.
	 */
	public float getHeight() {
		return prop.calcHeight();
	}

	/**
	 * Returns a one-element array built by PanelFactory. The array return type lets one template
	 * occurrence produce several panels in an overriding class.
	 */
	SBPanel[] createPanels(PanelTemplate panelTemplate, PanelOcc po) throws java.sql.SQLException, SBException {
        if (template == null && !panelTemplate.isVisible()) assert false;
		return new SBPanel[] {PanelFactory.createPanel(this, panelTemplate, po)};
	}

	/**
	 * Returns 0 in NO_HEADER mode. In any other mode, including a null mode, it returns the larger
	 * of the block header height and the chart panel header height.
	 */
	public float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode) {
		if (mode != null) {
			switch (mode) {
				case NO_HEADER:
					return 0.0f;
				default:
					break;
			}					
		}
		return Math.max(getHeaderHeight(cp), cp.getPanelHeaderHeight());
	}

	/**
	 * Content is drawn first and the selection outline afterwards, so the outline sits on top.
	 * Both are shifted by datumOffset. The outline spans the block width and the data height plus
	 * the header height for hMode.
	 */
	float drawBlock(SBGraphics g, float x, float y, ChartProperties p, Chart.Mode hMode, Chart.Mode rMode) {
        float xpos = draw(g, x, y + datumOffset, p, hMode, correlationLines, rMode);
		if (this.isSelected || this.isTemplateSelected) {
			if (isSelected) g.setStroke(1.6f);
			else if (isTemplateSelected) g.setDashStroke(1.2f, 3.5f);
			g.setColor(p.foreground);
            g.drawRect(x, y + datumOffset, this.getWidth(p), prop.getHeight() + this.getPanelHeaderHeight(p, hMode));			
		}
		return xpos;
	}

	/**
	 * Iterates through panels and draws each vertically at the specific
	 * horizontal positions<br/>
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param p
	 * @param mode
	 * @param correlationLines
	 * @param vMode selects the panels of the vertical header, the rest or all panels
	 * @return float xpos at end of block
	 */
	float drawPanels(SBGraphics g, float x, float y, ChartProperties p, Chart.Mode mode, 
		EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines, Chart.Mode vMode)
	{
        // The background zones are painted before any panel so that panel backgrounds and contents
        // draw over them.
        if (p.bgBlocks) drawBackgroundIGD(g, x, y, p, mode);

		
        /* draw backgrounds + corr. lines first, then contents for whole block
         * (this allows panel contents to overplot panels to the left), then draw
         * frames for whole block last (so that frames are not overplotted by panels)
        */
		 
        List<SBPanel> pList = new LinkedList<SBPanel>();
        // Chooses the panels for this pass. NO_HEADER takes the panels after the frozen header,
        // HEADER_ONLY takes the frozen header panels, and NORMAL takes every panel. For example,
        // with nVfreeze 2, empty panels hidden and panel 1 empty, the header count becomes 3.
        switch (vMode) {
            case NO_HEADER:
                if (this.panels.size() > getnVHeaderPanels(p.getnVfreeze(), p.drawEmptyPanels)) {
                    for (int i = getnVHeaderPanels(p.getnVfreeze(), p.drawEmptyPanels); i < panels.size(); i++) {
                        pList.add(panels.get(i));
                    }
                }
                break;
            case NORMAL:
                pList.addAll(panels);
                break;
            case HEADER_ONLY:
                for (int i = 0; i < getnVHeaderPanels(p.getnVfreeze(), p.drawEmptyPanels) && i < panels.size(); i++) {
                    pList.add(panels.get(i));
                }
                break;
        }
        // An entry of -1 marks a panel that is not drawn, and every later loop skips it.
        float[] panelXPos = getPanelXpos(pList, x, p, prop);		
        for (int i = 0; i < panelXPos.length; i++) {
            if (panelXPos[i] < 0) continue;
            pList.get(i).drawBackground(g, panelXPos[i], y, p, prop, mode);
        }

        final float maxXpos = x + getWidth(p);
        // For each type, lines are drawn in runs of visible panels. A run starts at the first
        // visible panel and ends at the left edge of the next visible panel that draws its own
        // lines, or at the block's end at the last panel. For example, with visible panels at 0,
        // 50 and 100, a block end at 150 and only the middle panel drawing lines, runs go 0 to 50
        // and 100 to 150.
        for (CorrelationType cType : correlationLines.keySet()) {
            int start = 0;
            for (int i = 0; i < pList.size(); i++) {
                if (panelXPos[i] < 0) {
                    // While no visible panel has been met yet, start moves past the hidden leading
                    // panels.
                    if (i == start) start++;
                } else if (pList.get(i).drawsLines(cType) || i == pList.size() - 1) {
                    this.drawCorrelationLines(g, panelXPos[start], 
						pList.get(i).drawsLines(cType) ? panelXPos[i] : maxXpos,
						y, p, mode, correlationLines.get(cType));
                    // Moves start to the next visible panel after i; it ends at the array length
                    // when none is left.
                    for (start = i + 1; start < panelXPos.length && panelXPos[start] < 0; start++);
                }
            }
            // Covers a run still open after the loop, which happens when the trailing panels are
            // hidden. That run reaches the block's end.
            if (start < panelXPos.length) {
                this.drawCorrelationLines(g, panelXPos[start], maxXpos, y, p, mode, correlationLines.get(cType));
            }
        }

        // Contents for all panels are drawn before any frame, so a panel's content can overplot
        // its left neighbour while frames are never drawn over.
        final int CONTENT = 0, FRAME = 1;
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < pList.size(); i++) {
                SBPanel panel = pList.get(i);
                if (panelXPos[i] < 0) continue;
                switch (k) {
                    case CONTENT:
                        panel.draw(g, panelXPos[i], y, p, prop, mode, correlationLines);
                        break;
                    case FRAME:
                        // No frame is drawn for an overplot panel, or for a visible panel at the
                        // same x as a preceding visible panel, so each column gets one frame.
                        if (panel.isOverplot() 
								|| (i > 0 && panel.getWidth(prop) > 0 
									&& Math.abs(panelXPos[i] - panelXPos[i - 1]) == 0 
									&& pList.get(i - 1).getWidth(prop) > 0)) {
							break;
						}
                        // NO_HEADER draws only an outline. The header modes draw the full frame
                        // with the caption and sub-caption, then the sub-header.
                        switch (mode) {
                            case NO_HEADER:
                                panel.drawOutline(g, panelXPos[i], y, p, prop, mode);
                                break;
                            case NORMAL:
                            case HEADER_ONLY:
								panel.drawFrame(g, panelXPos[i], y, p, this, 
									panel.getTemplatedCaption(p, prop), 
									panel.getTemplatedSubCaption(
									p));
                                panel.drawSubHeader(g, panelXPos[i], y, p, prop);
                                break;
                        }        
                }
            }
		}
        return maxXpos;
	}		
    
    /**
     * Pure layout with no side effects. An empty panel is hidden (-1) unless empty panels are
     * drawn or it carries overplot panels. An overplot panel takes the x of the nearest earlier
     * visible panel. A blank panel right after a plotted blank is hidden when adjacent blanks are
     * hidden, and any panel narrower than 1 is hidden. For example, widths 40, 0.5 and 30 from x
     * give [x, -1, x+40].
     */
    static float[] getPanelXpos(List<SBPanel> pList, float x, ChartProperties p, BlockProperties prop) {
        float[] panelXPos = new float[pList.size()];
        float xpos = x;
        SBPanel lastPlottedPanel = null;
        for (int i = 0; i < pList.size(); i++) {
            SBPanel panel = pList.get(i);
            List<SBPanel> overplotPanels = panel.getOverplotPanels(p);
            if (!p.drawEmptyPanels && !panel.hasData(prop) && overplotPanels.isEmpty()) {
                panelXPos[i] = -1;
            } else if (panel.isOverplot() && i > 0) {
                int prevPlottedPanel = 1;
                while (panelXPos[ i - prevPlottedPanel] < 0) prevPlottedPanel++;
                panelXPos[i] = panelXPos[i - prevPlottedPanel];
            } else if (p.hideAdjacentBlankPanels && panel.getPanelType() == PanelType.BLANK
                       && lastPlottedPanel != null && lastPlottedPanel.getPanelType() == PanelType.BLANK) {
                panelXPos[i] = -1;
            } else {
                float panelWidth = panel.getWidth(prop);
                if (panelWidth < 1) panelXPos[i] = -1;
                else {
                    panelXPos[i] = xpos;
                    xpos += panelWidth;
                    // Overplot and hidden panels never become lastPlottedPanel, so the
                    // blank-adjacency test compares only with panels that took up width.
                    lastPlottedPanel = panel;
                }
            }
        }
        return panelXPos;
    }
	
	/**
	 * Does nothing without points or when the span is under one unit. Each point's ypos is
	 * measured from the bottom of the panel header, so the header height is added first.
	 */
	public void drawCorrelationLines(SBGraphics g, float x, float x2, 
		float y, ChartProperties cp, Chart.Mode mode, HashSet<CorrelationPoint> cLines) 
		{
        if (cLines == null || Math.abs(x - x2) < 1f) return;
        float ypos = y + this.getPanelHeaderHeight(cp, mode);
        for (CorrelationPoint point : cLines) {
            CorrDrawUtils.drawCorrelationLine(g, point.line, x, x2, ypos + point.ypos, 
				ypos + point.ypos, false, cp, point.bnd);
        }
    }

	/**
	 * Hit-tests by x alone, with x measured from the block's left edge. Because && binds tighter
	 * than ||, overplot panels are always skipped, and empty panels are skipped only when empty
	 * panels are hidden.
	 */
	synchronized ChartPanel getPanel(float x, float y, ChartProperties cp) {
		float width = 0f;
		for (SBPanel panel : panels) {
            if (!cp.drawEmptyPanels && !panel.hasData(prop) || panel.isOverplot()) continue;
			width += panel.getWidth(prop);
			if (x < width) return panel;
		}
		return null;
	}

	/**
	 * A panel built for another block is rejected. The panel's listener is registered to this
	 * block and a property change is flagged.
	 */
	public synchronized void addPanel(SBPanel panel) {
        if (panel.getBlock() != null && panel.getBlock() != this) {
			throw new IllegalStateException("Attempt to add panel with wrong block context to " +
				this);
		}
		panels.add(panel);
		panel.registerListener(this);
		this.setPropertyChanged();
	}
    
    /**
     * Swaps a panel for one built from another template of the same type. The new panel keeps the
     * occurrence's interpretation, captions, orientation, scheme and panel number. An identical
     * template ID returns the original panel unchanged. The new panel takes the old panel's index,
     * and it is registered before the old panel is unregistered.
     */
    public SBPanel replacePanel(SBPanel panel, PanelTemplate template) throws SQLException, SBException {
        assert this instanceof WellBlock;
        if (!panels.contains(panel)) throw new IllegalStateException("Attempt to replace panel not in block");
		if (panel.getTemplate().getType() != template.getType()) {
			throw new IllegalArgumentException("Incompatible panel template types");
		}
        if (panel.getTemplateID() == template.getID()) return panel;
        PanelOcc newPanelOcc = 
            new PanelOcc(template.getID(), panel.getPanelOcc().getInterpID(), panel.getPanelOcc().getCaption(), panel.getPanelOcc().getSubCaption(), 
                         panel.getPanelOcc().getCapOrient(), panel.getPanelOcc().getSchID());	
        newPanelOcc.setPanelNo(panel.getPanelOcc().getPanelNo());
		SBPanel newPanel = PanelFactory.createPanel(this, template, newPanelOcc);
        newPanel.registerListener(this);
        panels.set(panels.indexOf(panel), newPanel);
        panel.deleteListener(this);
		this.setPropertyChanged();
        return newPanel;
    }

	public void addPanels(Collection<SBPanel> panels) {
		for (SBPanel panel : panels) {
			addPanel(panel);
		}
	}

	/**
	 * Works like addPanel but inserts at the given index and passes the panel with the change
	 * flag.
	 */
	public synchronized void addPanelAt(int index, SBPanel panel) {
        if (panel.getBlock() != null && panel.getBlock() != this) {
			throw new IllegalStateException("Attempt to add panel with wrong block context to " +
				this);
		}
		panels.add(index, panel);
		panel.registerListener(this);
		this.setPropertyChanged(panel);
	}

	/**
	 * Changes to the returned list don't alter the block.
	 */
	public List<SBPanel> getPanels() {
		// defensive copy
		return new LinkedList<SBPanel>(panels);
	}

	/**
	 * An empty block returns early, so no change is flagged. Otherwise each panel stops reporting
	 * to this block before the list is cleared.
	 */
	public synchronized void clearPanels() {
        if (panels.isEmpty()) return;
        for (SBPanel panel : panels) panel.deleteListener(this);		
		panels.clear();
		this.setPropertyChanged();
	}

	/**
	 * @return BlockProperties
	 * @uml.property name="prop"
	 */
	public BlockProperties getProp() {
		return this.prop;
	}

	public int getSize() {
		return panels.size();
	}

	boolean isEmpty() {
		return panels.isEmpty();
	}

	/**
	 * Only SBPanel instances can be present. A removal flags a soft change rather than a property
	 * change.
	 */
	public synchronized void removePanel(ChartPanel p) {
		if (p instanceof SBPanel) {
			SBPanel panel = (SBPanel) p;
			if (this.panels.remove(panel)) {
				panel.deleteListener(this);
                setSoftChanged();
			}
		}
	}

	/**
	 * Uses the same hiding rules as getPanelXpos, with overplot panels adding no width. A trailing
	 * blank panel's width is then subtracted. For example, a 40-wide data panel followed by blanks
	 * of 20 and 30, with adjacent blanks hidden, sums to 60 and returns 40. Without hiding the sum
	 * is 90 and the result 60.
	 */
	public synchronized float getWidth(ChartProperties cp) {
		float width = 0.0f;
        SBPanel lastPlottedPanel = null;
		for (SBPanel panel : panels) {
            if ((!cp.drawEmptyPanels && !panel.hasData(prop) && panel.getOverplotPanels(cp).isEmpty())
                    || panel.isOverplot() ||
					(cp.hideAdjacentBlankPanels 
					&& panel.getPanelType() == PanelType.BLANK 
					&& lastPlottedPanel != null
					&& lastPlottedPanel.getPanelType() == PanelType.BLANK)) {
                continue;
			}
            float panelWidth = panel.getWidth(prop);
            if (panelWidth < 1f) continue;
            width += panelWidth;
            lastPlottedPanel = panel;
		}
        if (lastPlottedPanel != null && lastPlottedPanel.getPanelType() == PanelType.BLANK) {
            width -= lastPlottedPanel.getWidth(prop);
        }
		return width;
	}

	abstract Object getObject(float x, float y, ChartProperties cp, float range);
	abstract String getTooltip(float x, float y, ChartProperties cp, float range);
	abstract Point2D.Float getPanelOrigin(SBPanel panel, float x, float y, Chart.Mode mode, float margin, ChartProperties cp);
	
	/**
	 * Sums the widths of shown panels until the target is reached, and returns null when the panel
	 * is not in the block. With excludeRowHeader, the first nVfreeze panels are skipped both for
	 * matching and for width, so the origin is measured from the end of the frozen header.
	 */
	Point2D.Float getPanelOrigin(SBPanel panel, float x, float y, ChartProperties cp, boolean excludeRowHeader) {
		float xPos = x;
		for (int i = 0; i < panels.size(); i++) {
            if (excludeRowHeader && i < cp.getnVfreeze()) continue;
			SBPanel p = panels.get(i);
			if (p == panel) {
				return new Point2D.Float(xPos, y);
			} else if (cp.drawEmptyPanels || p.hasData(prop)) {
				xPos += p.getWidth(prop);
			}
		}
		return null;
	}

	/**
	 * Reloads the wells when the observed project changes, and updates the
	 * panels of the block when the observed template changes.
	 * 
	 * @param o
	 * @param arg
	 */
	@Override
	public void update(Observable o, Object arg) {
		// A project notification that carries a Well reloads the project's wells. Any failure is
		// printed, and the old list may be left cleared.
		if (o == this.project && arg instanceof Well) {
			try {
				setWells(getDb().getWellIterator(project.getID()));
			} catch (Exception e) {
                e.printStackTrace();
			}
		} else if (o == this.template) {
			// Template notifications are handled in this order. They are ignored while this block
			// is writing the template. A String.class argument records only the new update time. A
			// List argument acts only when it equals this block's current occurrences. Anything
			// else, null included, rebuilds the panels and notifies listeners.
			if (updatingTemplate) return;
			else if (arg == String.class) {
				// template name change only...
				if (this.template.getUpdated() != null)
					this.templateUpdated = new Date(this.template.getUpdated().getTime());
				return;
			}
			else if (arg != null && arg instanceof List) {
				// only update from a panel list which corresponds with the block's panels
				LinkedList<PanelOcc> temp = new LinkedList<PanelOcc>();
				for (SBPanel panel : panels)
					temp.add(panel.getPanelOcc());
				if (!arg.equals(temp)) return;
			}
			updatePanelsFromTemplate(template);
            notifyListeners();
		}
	}

	/**
	 * Updates the list of panels in the block to correspond with the list of
	 * panels in the template.
	 */
	public synchronized void updatePanelsFromTemplate(BlockTemplate template) {
		LOGGER.log(Level.CONFIG, "{0} block updating panels from template...", this);
		LinkedList<Integer> panelTemplIDs = new LinkedList<Integer>();
		for (int i = 0; i < panels.size(); i++) {
            SBPanel panel = panels.get(i);
			if (panel.getTemplateID() == null) {
				throw new IllegalStateException("No template for panel: " + panel);
			}
			// do not regenerate all the biozone panels in a well block if the
			// biozone group is not part of a template
			if (panel instanceof PanelBiozones && panel.getPanelOcc().getSchID() == 0
				&& i > 0 && panels.get(i - 1).getPanelOcc() == panel.getPanelOcc()) 
			{
				continue;
			}
			panelTemplIDs.add(panel.getTemplateID());
		}
		try {			
			if (!template.getPanelIDs().equals(panelTemplIDs)) {
				LinkedList<SBPanel> newPanels = new LinkedList<SBPanel>();
// After the first matching panel, "continue POS" moves to the next template occurrence. A
// scheme-less biozone occurrence keeps scanning instead, collecting every panel that shares it.
POS:				for (PanelOcc po : template.getPanels()) {
					boolean used = false;
					for (SBPanel panel : panels) {
						if (panel.getPanelOcc() == po) {
							newPanels.add(panel);
                            if (panel instanceof PanelBiozones && po.getSchID() == 0) used = true;
							else continue POS;
						}
					}
					if (!used) {
						PanelTemplate panelTemplate = template.getPanelTemplate(po.getPanelID());
                        PanelProperties pprop = null;
                        // This applies only when the block has no template of its own, as in
                        // copyTemplate. A hidden panel template is then swapped for the type's
                        // default template, and a copy of the hidden template's properties is
                        // applied to the new panels.
                        if (this.template == null && !panelTemplate.isVisible()) {
                            PanelTemplate defaultTemplate = template.getPanelTemplate(panelTemplate.getType());
                            pprop = panelTemplate.getProperties().copy();
                            panelTemplate = defaultTemplate;
                        }
                        for (SBPanel newPanel : createPanels(panelTemplate, po)) {
                            if (pprop != null) newPanel.setProperties(pprop);
                            newPanels.add(newPanel);
                        }
					}
				}
				// replace the panels only if they differ
				if (!panels.equals(newPanels)) {
					this.clearPanels();
					addPanels(newPanels);
					setPropertyChanged();
				}
				// Records the template's update time, so hasBeenRefreshed returns false until the
				// template changes again.
				this.templateUpdated = new Date(template.getUpdated().getTime());
			} else {
				for (ChartPanel panel : panels) {
					panel.clearPanelOccTemp();
					// Compares property objects by identity, so a panel using edited properties is
					// pointed back at the template's current object.
					if (panel.getProperties() != 
						template.getPanelTemplate(panel.getTemplateID()).getProperties()) 
					{
						panel.setProperties(
							template.getPanelTemplate(panel.getTemplateID()).getProperties());
						setPropertyChanged();
					}
				}
				// Returning here skips the alternative-property pruning below, which runs only
				// after a rebuild or a caught error.
				return;
			}
		} catch (UnknownPanelTypeException ex) {
			Logger.getLogger(ChartBlock.class.getName()).log(Level.WARNING, 
				"Unknown panel type exception while updating panels from template " +
				"templates" + "{0}, panel type {1}", 
				new Object[]{template.getName(), ex.getPanelTypeString()});
			// A panel type this code cannot create stops the rebuild. It is logged and shown as a
			// warning dialog, and the existing panels stay.
			JOptionPane.showMessageDialog(null, "The template " + 
				template.getName() + " contains an unknown panel type " +
				ex.getPanelTypeString() + " and can't be loaded. \r\n\r\n" +
				"This problem usually occurrs when attempting to open a template with an older "
				+ "version of Stratabugs than the one used to create it. \r\n"
				+ "Please try updating to the latest version of StrataBugs. If the problem persists please contact StrataBugs support."
				, "Problem opening chart template", JOptionPane.WARNING_MESSAGE);
		} catch (SQLException sql) {
			StackError.showStackError("SQL Error", sql);
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
		}

		// remove alternative properties which are for scale types which do not
		// occur in any panels
		if (prop.nAltProp() > 0) {
			HashSet<ScaleType> required = new HashSet<ScaleType>();
			for (SBPanel panel : panels) {
				ScaleType altPropType = panel.getTemplate().getAltPropType();
				if (altPropType != null)
					required.add(altPropType);
			}
			prop.removeAltProp(required);
		}
	}

	/**
	 * Allowed only on a block without a template. The panels are copied from the given template,
	 * but the block's template field stays null, so the block does not observe that template.
	 */
	public void copyTemplate(BlockTemplate template) {
        if (this.template != null) {
            throw new IllegalStateException("Illegal attempt to switch block template");
        }
        updatePanelsFromTemplate(template);
        notifyListeners();
	}

	public void useEditingPanelProperties() {
		for (ChartPanel panel : panels) {
			panel.useEditingProperties();
		}
	}

	/**
	 * Returns the chart's panel header height. getPanelHeaderHeight takes the larger of this value
	 * and the same chart value.
	 */
	public float getHeaderHeight(ChartProperties cp) {
		return cp.getPanelHeaderHeight();
	}
	
	public void prepareData(ChartUpdate update) {
    }
	
	/**
	 * When the event's argument is a PanelType, only panels of that type receive new data.
	 * Otherwise every panel is refreshed from the update's properties and data sections.
	 */
	public synchronized void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException {
        PanelType type = null;
        if (e != null && e.getArg() != null && e.getArg() instanceof PanelType) {
            type = (PanelType) e.getArg();
        }
		for (SBPanel p : panels) {
            if (type != null && p.getPanelType() != type) continue;
			p.setData(update.getChartProperties(), update.getDataSections());
		}
	}

	/**
	 * Refreshes every panel with no data sections.
	 */
	synchronized void setData(ChartProperties cp) throws SBException, SQLException,
			IOException {
		for (SBPanel p : panels) {
			p.setData(cp, null);
		}
	}

	private float scaleAge(float age) {
		return prop.scaleAge(age);
	}

	private float scaleDepth(float depth) {
		return prop.scaleDepth(depth);
	}
	
	/**
	 * Converts the value into the block's scale type and uses only the first result. It then
	 * applies age scaling for AGE and depth scaling for the depth-like types.
	 */
	public float scaleValue(float value, ScaleType valueType) {
		value = convertValueToScaleType(value, valueType, prop.scaleType)[0];
		switch	(prop.scaleType) {
			case AGE: return scaleAge(value);
			case TVD: 
			case SUBSIDENCE: 
			case MD: 
			case TWT:
				return scaleDepth(value);
			default:
				assert false;
				return scaleDepth(value);
		}
	}
	
	/**
	 * Like scaleValue, but it scales every converted value. A single value can map to several
	 * positions when a list returns several matches.
	 */
	public float[] scaleValuePlus(float value, ScaleType valueType) {
		float[] values = convertValueToScaleType(value, valueType, prop.scaleType);
		float[] yPos = new float[values.length];
		switch	(prop.scaleType) {
			case AGE:
				for (int i = 0; i < values.length; i++) {
					yPos[i] = scaleAge(values[i]);
				}
				return yPos;
			case TVD: 
			case SUBSIDENCE: 
			case MD: 
			case TWT:
				for (int i = 0; i < values.length; i++) {
					yPos[i] = scaleDepth(values[i]);
				}
				return yPos;				
			default:
				assert false;
				for (int i = 0; i < values.length; i++) {
					yPos[i] = scaleDepth(values[i]);
				}				
				return yPos;
		}
	}
	
	/**
	 * Returns one or more values in destinationType. When no branch applies, such as the same type
	 * or a missing list, the input comes back unchanged as a one-element array. Several branches
	 * write -1 when a lookup finds nothing.
	 */
	public float[] convertValueToScaleType(float value, ScaleType valueType, 
		ScaleType destinationType) {
		float[] values = null;
		switch (destinationType) {
			case AGE:
				switch (valueType) {
					// A TVD value is first turned into all matching MDs and then falls through to
					// the MD case, which converts each MD to an age through the LOC.
					case TVD:
						if (this.getTVDList() != null) {
							TVDepth[] d = this.getTVDList().getDepthsWithExtrapolation(value);
							if (d != null) {
								values = new float[d.length];
								for (int i = 0; i < d.length; i++) {
									values[i] = (float) d[i].getDDepth();									
								}
							}
						}
						// fall through to MD case, which will only be run
						// if value has not been created already in the TVD case
					case MD:
						// Without an interpretation or LOC, the values are left as MDs.
						if (values == null) values = new float[] {value};
						for (int i = 0; i < values.length; i++) {
							if (this.getInterp() != null && this.getInterp().getLOC() != null) {
								values[i] = (float) this.getInterp().getLOC().getAge(values[i], false);
							}
							if (values[i] == -1) assert false;
						}						
						break;
				}
				break;
			case TVD:
				switch	(valueType) {
					// Age goes to MD through the LOC, and without one an IllegalArgumentException
					// is thrown. TWT goes to the first matching MD, or -1 when there is none. Both
					// then fall through, and the MD is converted to TVD with extrapolation.
					case AGE: 
					case TWT:
						if (valueType == ScaleType.AGE) {
							if (this.getInterp() != null && this.getInterp().getLOC() != null) {
							value = (float) this.getInterp().getLOC().getDepth(value, null, null, true);							
							} else {
								throw new IllegalArgumentException(
								"Can't convert age to depth - no interp or LOC");
							}
						} else {
							if (this.getTWTList() != null) {
								TWTDepth[] d = this.getTWTList().getDepths(value);
								if (d.length > 0) value = (float) d[0].getDepth();
								else value = -1f;
							}
						}
						// fall through to MD case
					case MD: 
						if (this.getTVDList() != null) {
							TVDepth d = this.getTVDList().getTVDwithExtrapolation(value);
							value = d.getTVDepth().floatValue();
						}
						break;
				}
				break;
            // An age or TWT source goes through the MD helpers. A TVD source becomes its distance
            // above the display maximum. Any other source is returned unchanged.
            case SUBSIDENCE:
                switch (valueType) {
                    case AGE:
                        values = convertAgeToMD(value);
                        break;
                    case TVD:
                        values = convertTVDToSUBSIDENCE(value);
                        break;                        
                    case TWT:
                        values = convertTWTtoMD(value);
                        break;
                }
                break;
            // Age uses the LOC, TVD uses every MD matching that TVD, and TWT uses the TWT list.
            // When a lookup gives nothing, values stays null and the input is returned.
            case MD: 
				switch	(valueType) {
					case AGE: 
						values = convertAgeToMD(value);
						break;
					case TVD: 
						if (this.getTVDList() != null) {
							TVDepth[] dVals = this.getTVDList().getDepthsWithExtrapolation(value);
							if (dVals != null && dVals.length > 0) {
								values = new float[dVals.length];
								for (int i = 0; i < dVals.length; i++) {
									values[i] = (float) dVals[i].getDDepth();
								}
							}
						}
						break;
					case TWT:
                        values = convertTWTtoMD(value);
						break;
				}
				break;				
			// Age or TVD is first turned into one MD, with -1 when the TVD list has no match, and
			// then falls through. The MD is converted to a TWT, giving -1 when no TWT is found.
			case TWT: 
				switch (valueType) {
					case AGE:
					case TVD: 
						if (valueType == ScaleType.AGE) {
							if (this.getInterp() != null && this.getInterp().getLOC() != null) {
							value = (float) this.getInterp().getLOC().getDepth(value, null, null, true);								
							} else {
								throw new IllegalArgumentException(
								"Can't convert age to depth - no interp or LOC");
							}
						} else {
							if (this.getTVDList() != null) {
								TVDepth[] d = this.getTVDList().getDepths(value);
								if (d.length > 0) value = (float) d[0].getDDepth();
								else value = -1f;
							}
						}
					// fall through to MD case
					case MD:
						if (this.getTWTList() != null) {
							TWTDepth d = this.getTWTList().getTWT(value);
							if (d != null) value = (float) d.getTWT();
							else value = -1f;
						}
				}
		}
		if (values != null) return values;
		else return new float[]{value};
	}
	
	/**
	 * Returns null without a LOC, in which case the caller returns the raw value. It returns {-1}
	 * when the LOC finds no depths.
	 */
	private float[] convertAgeToMD(float value) {
		float[] values = null;
		if (this.getInterp() != null && this.getInterp().getLOC() != null) {
			double[] dVals = this.getInterp().getLOC().getDepths(value);
			if (dVals != null) {
				values = new float[dVals.length];
				for (int i = 0; i < dVals.length; i++) values[i] = (float) dVals[i];
			} else values = new float[] {-1};
		}
		return values;
	}
    
	/**
	 * Returns null when the well has no TWT list or the list finds no depths.
	 */
	private float[] convertTWTtoMD(float value) {
		float[] values = null;
        if (this.getTWTList() != null) {
            TWTDepth[] dVals = this.getTWTList().getDepths(value);
            if (dVals != null && dVals.length > 0) {
                values = new float[dVals.length];
                for (int i = 0; i < dVals.length; i++) values[i] = (float) dVals[i].getDepth();
            }
        }
		return values;
	}    
    
    /**
     * Measures a TVD down from the display maximum; for example, a maximum of 3000 and a TVD of
     * 1200 give 1800.
     */
    private float[] convertTVDToSUBSIDENCE(float value) {
        float[] values = null;
        float base = prop.getMax();
        return new float[]{base - value};
    }
    
	/**
	 * Index 0 is the top age limit and index 1 the base.
	 */
	public float getAgeLimit(boolean min) {
		return getAgeLimits(null, null)[min ? 0 : 1];
	}

    /**
     * Return ages at either limit of display
     * */
	public float[] getAgeLimits(Float minDepth, Float maxDepth) {
		float minValue = prop.getMin();
		float maxValue = prop.getMax();
		float[] limits = {minValue, maxValue};
		switch (prop.scaleType) {
			case AGE:
				return limits;
			case MD:
				break;
			case TWT:
				if (minDepth != null) {
					limits[0] = minDepth;
					limits[1] = maxDepth;					
				} else if (this.getTWTList() != null) {
					for (int i = 0; i < 2; i++) {
						TWTDepth[] d = this.getTWTList().getDepths(limits[i]);
						if (d != null && d.length > 0) {
							int index = 0;
							if (i == 1) index = d.length - 1;
							limits[i] = (float) d[index].getDepth();
						} else {
							if (i == 1) limits[i] = (float) this.getTWTList().getBaseDD();
							else limits[i] = 0f;
						}
					}
				}
                break;
			default:
				if (minDepth != null) {
					limits[0] = minDepth;
					limits[1] = maxDepth;
				} else {
					if (this.getTVDList() != null) {
						for (int i = 0; i < 2; i++) {
							TVDepth d = this.getTVDList().getDepth(limits[i], 
								i == 0, null, null);
							if (d != null) limits[i] = (float) d.getDDepth();
							else if (i == 1) limits[i] = (float) this.getTVDList().getBaseTVD();
							else limits[i] = 0f;
						}
					}
				}
				break;
		}
		if (this.getInterp() != null && this.getInterp().getLOC() != null) {
			return this.getInterp().getLOC().getAgeLimits(limits[0], limits[1]);
		} else {
			limits[0] = 0.0f;
			limits[1] = 0.0f;
			return limits;
		}
	}
	
	/**
	 * AGE and TWT blocks without given depths convert the display limits to MD. The LOC falls back
	 * to its own minimum or maximum depth when it returns -1, and AGE without a LOC returns {0,
	 * 0}. TVD with both depths converts those MDs and returns them ordered. A TVD or subsidence
	 * result otherwise returns at once, and the MD cases finish through the TVD list.
	 */
	public float[] getTVDLimits(Float minDepth, Float maxDepth) {
		float minValue = prop.getMin();
		float maxValue = prop.getMax();
		float[] limits;
		if (minDepth == null || maxDepth == null) {
			limits = new float[]{prop.getMin(), prop.getMax()};
		} else {
			limits = new float[]{minDepth, maxDepth};
		}
		switch (prop.scaleType) {
			case AGE:
			case TWT:
				if (minDepth == null) {
					if (prop.scaleType == ScaleType.AGE) {
						if (this.getInterp() == null || this.getInterp().getLOC() == null) {
							limits[0] = 0.0f;
                            limits[1] = 0.0f;
							return limits;
                        }
                        else {
                            limits[0] = (float) this.getInterp().getLOC().getDepth(minValue, null, null, true);
                            limits[1] = (float) this.getInterp().getLOC().getDepth(maxValue, null, null, false);
                            if (limits[0] == -1) limits[0] = (float) this.getInterp().getLOC().getMinDepth();
                            if (limits[1] == -1) limits[1] = (float) this.getInterp().getLOC().getMaxDepth();
                        }
					} else if (prop.scaleType == ScaleType.TWT) {
                        if (this.getTWTList() != null && this.getTWTList().getSize() > 0) {
                            TWTDepth[] d = this.getTWTList().getDepths(minValue);
                            if (d.length > 0) limits[0] = (float) d[0].getDepth();
                            else limits[0] = (float) this.getTWTList().getTopDD();
                            d = this.getTWTList().getDepths(maxValue);
                            if (d.length > 0) limits[1] = (float) d[0].getDepth();
                            else limits[1] = (float) this.getTWTList().getBaseDD();
                        }
                    } else {
						assert false;
					}
				}
				break;
			case TVD:
				if (minDepth != null && maxDepth != null) {
					if (this.getTVDList() != null) {
						double minTvd = this.getTVDList().getTVDwithExtrapolation(
							minDepth).getTVDepth();
						double maxTVD = this.getTVDList().getTVDwithExtrapolation(
							maxDepth).getTVDepth();
						return new float[] {(float) Math.min(minTvd, maxTVD), (float) Math.max(minTvd, maxTVD)};
					}
				}
                return limits;
            case SUBSIDENCE:
                return new float[] {limits[0], limits[1]};
			case MD:
				break;
		}
		if (this.getTVDList() != null) {
			limits = this.getTVDList().getTVDlimits(limits[0], limits[1]);
		}
		return limits;
	}
    
    /**
     * For several wells, returns the union of each well's deviation-survey depth range; for
     * example, [100, 2000] and [50, 1800] give [50, 2000]. A single well uses its own range.
     * Returns null when no TVD list is found.
     */
    public FloatRange getDeviationSurveyDDLimits() {
        FloatRange limits = null;
        if (wells != null && wells.size() > 1) {
            for (Well w : wells) {
                TVDList l = getTVDList(w);
                if (l != null) {
                    TVDepth[] wellLimits = l.getDeviationSurveyLimits();
                    if (limits == null) {
                        limits = 
                                new FloatRange((float) wellLimits[0].getDDepth(), (float) wellLimits[1].getDDepth());
                    } else {
                        float minLimit = Math.min(limits.getMin(), (float) wellLimits[0].getDDepth());
                        float maxLimit = Math.max(limits.getMax(), (float) wellLimits[1].getDDepth());
                        limits = new FloatRange (minLimit, maxLimit);
                    }
                }
            }
        } else if (this.getTVDList() != null) {
            TVDepth[] wellLimits = this.getTVDList().getDeviationSurveyLimits();
            limits = new FloatRange((float) wellLimits[0].getDDepth(), (float) wellLimits[1].getDDepth());
        }
        return limits;
    }
    
    /**
     * Like getDeviationSurveyDDLimits, but in TVD. Wells whose survey ends lack a TVD are skipped.
     */
    public FloatRange getDeviationSurveyTVDLimits() {
        FloatRange limits = null;
        if (wells != null && wells.size() > 1) {
            for (Well w : wells) {
                TVDList l = getTVDList(w);
                if (l != null) {
                    TVDepth[] wellLimits = l.getDeviationSurveyLimits();
                    if (wellLimits[0].getTVDepth() != null && wellLimits[1].getTVDepth() != null) {
                        if (limits == null) {
                            limits = 
                                    new FloatRange(wellLimits[0].getTVDepth().floatValue(), wellLimits[1].getTVDepth().floatValue());
                        } else {
                            float minLimit = Math.min(limits.getMin(), wellLimits[0].getTVDepth().floatValue());
                            float maxLimit = Math.max(limits.getMax(), wellLimits[1].getTVDepth().floatValue());
                            limits = new FloatRange (minLimit, maxLimit);
                        }
                    }
                }
            }
        } else if (this.getTVDList() != null) {
            TVDepth[] wellLimits = this.getTVDList().getDeviationSurveyLimits();
            if (wellLimits[0].getTVDepth() != null && wellLimits[1].getTVDepth() != null) {
                limits = new FloatRange(wellLimits[0].getTVDepth().floatValue(), wellLimits[1].getTVDepth().floatValue());
            }
        }
        return limits;
    }

	/**
	 * Converts the display limits, or the depths given for AGE and TVD, to MD and then through the
	 * TWT list. A TWT block converts given MDs to TWTs and orders them. A subsidence block returns
	 * the display limits untouched, and AGE without a LOC returns {0, 0}.
	 */
	public float[] getTWTLimits(Float minDepth, Float maxDepth) {
		float minValue = prop.getMin();
		float maxValue = prop.getMax();
		float[] limits = {minValue, maxValue};
		switch (prop.scaleType) {
			case AGE:
				if (minDepth != null) {
					limits[0] = minDepth;
					limits[1] = maxDepth;
				} else {
					if (this.getInterp() != null && this.getInterp().getLOC() != null) {
					limits[0] = (float) this.getInterp().getLOC().getDepth(minValue, null, null, true);
					limits[1] = (float) this.getInterp().getLOC().getDepth(maxValue, null, null, false);
					if (limits[0] == -1) limits[0] = (float) this.getInterp().getLOC().getMinDepth();
					if (limits[1] == -1) limits[1] = (float) this.getInterp().getLOC().getMaxDepth();						
					} else {
						limits[0] = 0f;
						limits[1] = 0f;
						return limits;
					}
				}
				if (this.getTWTList() != null) {
					limits = this.getTWTList().getTWTlimits(limits[0], limits[1], true);
				}
				break;
			case TVD:
				if (minDepth != null) {
					limits[0] = minDepth;
					limits[1] = maxDepth;					
				} else {
					if (this.getTVDList() != null) {
						for (int i = 0; i < 2; i++) {
							TVDepth d = this.getTVDList()
								.getDepth(limits[i], i == 0, null, null);
							if (d != null) limits[i] = (float) d.getDDepth();
							else if (i == 1) limits[i] = (float) this.getTVDList().getBaseTVD();
                            else limits[i] = 0f;
                        }					
                    }
                }
                if (this.getTWTList() != null) {
                    limits = this.getTWTList().getTWTlimits(limits[0], limits[1], true);
                }
                break;
            case SUBSIDENCE:
                return limits;
			case MD:
				if (this.getTWTList() != null) {
					limits = this.getTWTList().getTWTlimits(limits[0], limits[1], true);						
				}
				break;
			case TWT:
				if (minDepth != null && this.getTWTList() != null) {
					TWTDepth minTWT = this.getTWTList().getTWT(minDepth);
					TWTDepth maxTWT = this.getTWTList().getTWT(maxDepth);
					if (minTWT != null && maxTWT != null) {
						limits[0] = (float) Math.min(minTWT.getTWT(), maxTWT.getTWT());
						limits[1] = (float) Math.max(minTWT.getTWT(), maxTWT.getTWT());
					}
				}
				break;
			default:
				assert false;
		}
		return limits;
	}
	
	/**
	 * Returns the top or base limit as an MD. AGE uses the LOC, falling back to its minimum or
	 * maximum depth, and gives 0 without a LOC. TVD sorts every matching MD and takes the first or
	 * last. TWT takes the first or last matching depth, and a TWT above the list's top returns the
	 * top MD.
	 */
	public float getMDLimit(boolean min) {
		float value = min ? prop.getMin() : prop.getMax();
		switch (prop.scaleType) {
			case AGE:
				if (this.getInterp() != null && this.getInterp().getLOC() != null) {
                    value = (float) this.getInterp().getLOC().getDepth(value, null, null, min);
                    if (value == -1) {
                        value = min ? (float) this.getInterp().getLOC().getMinDepth()
                                    : (float) this.getInterp().getLOC().getMaxDepth();
                    }
					return value;
				} else return 0f;
			case TVD:
				if (this.getTVDList() != null) {
					TVDepth[] depths = this.getTVDList().getDepthsWithExtrapolation(value);
					if (depths != null) Arrays.sort(depths, new Comparator<TVDepth>() {
						public int compare(TVDepth o1, TVDepth o2) {
							return Double.compare(o1.getDDepth(), o2.getDDepth());
						}
					});
					if (depths != null && depths.length > 0) {
						if (min) {
							value = (float) depths[0].getDDepth();
						} else {
							value = (float) depths[depths.length - 1].getDDepth();
						}
					}
				}
				return value;
			case MD:
                return value;
			case TWT:
				if (this.getTWTList() != null) {
					if (value < this.getTWTList().getTopTWT()) return (float) this.getTWTList().getTopDD();
					else if (value > this.getTWTList().getBaseTWT()) value = (float) this.getTWTList().getBaseDD();					
					TWTDepth[] twt = this.getTWTList().getDepths(value);
					if (twt != null && twt.length > 0) {
						int index = 0;
						if (!min) index = twt.length - 1;
						value = (float) twt[index].getDepth();
                    } else {
                        assert false;
                    }
                }
                return value;
            case SUBSIDENCE:
                break;
			default:
				assert false;
		}
        // Subsidence is measured from the display range, so the top is 0 and the base is the span;
        // for example, min 200 and max 1500 give 1300.
        if (min) return 0f;
        else return prop.getMax() - prop.getMin();
	}

	/**
	 * For an age scale, returns the MD span per unit of height times 1000; for example, MD 1000 to
	 * 3000 over a height of 500 gives 4000. Otherwise it returns the stored scale of the longest
	 * section.
	 */
	public float getScale() {
        if (prop.scaleType == ScaleType.AGE) {
            return (getMDLimit(false) - getMDLimit(true)) / getHeight() * 1000f;
		}
		return prop.getScale(prop.getLongestSection());
	}

	/**
	 * An age scale returns the inverse of the stored scale. Any other scale divides the age span
	 * of the display by the block height.
	 */
	public float getAgeScale() {
		switch (prop.scaleType) {
			case AGE:
				return 1f / prop.getScale(prop.getLongestSection());
			default:
				float[] ageLimits = this.getAgeLimits(null, null);
				return Math.abs(ageLimits[0] - ageLimits[1]) / getHeight();
		}
	}

	public TVDList getTVDList() {
		return getTVDList(getWell());
	}

	/**
	 * Returns null for no well, an SQL failure or an empty list, so every caller treats null as
	 * "no TVD conversion available".
	 */
	TVDList getTVDList(Well well) {
        if (well == null) return null;
		TVDList list;
		try {
			list = well.getTVDlist(false);
		} catch (SQLException sql) {
			sql.printStackTrace();
			return null;
		}
        if (list.getList().isEmpty()) return null;
		return list;
	}

	public TWTList getTWTList() {
		return getTWTList(getWell());
	}

	/**
	 * Returns null for no well, an SQL failure or an empty list, as the TVD lookup does.
	 */
	TWTList getTWTList(Well well) {
        if (well == null) return null;
		TWTList list;
		try {
			list = well.getTWTlist();
		} catch (SQLException sql) {
			sql.printStackTrace();
			return null;
		}
        if (list.getSize() == 0) return null;
		return list;
	}

	boolean contains(ChartPanel panel) {
		if (panel instanceof SBPanel) {
			return this.panels.contains((SBPanel) panel);
		}
		return false;
	}

	public BlockTemplate getTemplate() {
		return this.template;
	}

	/**
	 * When the template changes, observation moves from the old template to the new one, which
	 * must then be non-null.
	 */
	public void setTemplate(BlockTemplate template) throws SQLException, SBException {
        if (template != this.template) {
            // Clearing templateUpdated makes hasBeenRefreshed false until the next update.
            this.templateUpdated = null;
            if (this.template != null) {
                this.template.deleteWeakObserver(this);
            }
            template.addWeakObserver(this);
        }
        this.template = template;
	}

	/**
	 * Writes the block's panel occurrences back into its template. Consecutive panels that share
	 * one active occurrence are collapsed into a single update. The template is written when
	 * forced or when it reports that the list differs. Panels then refresh their occurrences, the
	 * update time is recorded, and each occurrence notifies its observers. The finally block
	 * clears the guard flag even when an exception is thrown.
	 */
	public synchronized void updateTemplate(SBdb sbdb, boolean force) throws SQLException,
			SBPermissionException, SBException {
		if (template == null) {
			throw new IllegalStateException("Template is null");
		}
		LOGGER.log(Level.CONFIG, "{0} updating template...", this);
		updatingTemplate = true;
		try {
			LinkedList<PanelOccUpdate> panelOccs = new LinkedList<PanelOccUpdate>();			
			for (SBPanel panel : panels) {
				if (panel.getTemplateID() == null) {
					throw new IllegalStateException("No template for panel: " + panel);
				} else if (panel.getPanelOcc() == null) {
					throw new IllegalStateException("No panelOcc for panel: " + panel);
				} else if (!panelOccs.isEmpty() 
						&& panelOccs.getLast().getActivePanelOcc() == panel.getPanelOcc()) 
					continue;
				panelOccs.add(panel.getPanelOccUpdate());
			}			
			
			List<PanelOcc> activePanelOccs = new LinkedList<PanelOcc>();
			for (PanelOccUpdate u : panelOccs) activePanelOccs.add(u.getActivePanelOcc());
			
			if (force || template.shouldUpdatePanels(activePanelOccs)) {
				this.template.updatePanels(sbdb, panelOccs);
				for (SBPanel panel : panels) {
					panel.updatePanelOcc();
				}
				if (template.getUpdated() != null)
					this.templateUpdated = new Date(this.template.getUpdated().getTime());
				for (SBPanel panel : panels) {
					panel.getPanelOcc().notifyObservers();
				}
			}
		} finally {
			updatingTemplate = false;
		}
	}

	/**
	 * Throws for a panel that lacks a template or occurrence. Otherwise compares the template's
	 * occurrence list with the panels' occurrences in order.
	 */
	public synchronized boolean equalsTemplate() {
		LinkedList<PanelOcc> temp = new LinkedList<PanelOcc>();
		for (SBPanel panel : panels) {
			if (panel.getTemplateID() == null) {
				throw new IllegalStateException("No template for panel: " + panel);
			} else if (panel.getPanelOcc() == null) {
				throw new IllegalStateException("No panelOcc for panel: " + panel);
			}
			temp.add(panel.getPanelOcc());
		}
		return this.template.getPanels().equals(temp);
	}

    /**
    * Return true if block has changes which might warrant re-saving the chart
    * */
    public boolean hasLocalChanges() {
        List<PanelOcc> templatePanelOccs = this.getTemplate().getPanels();
        List<SBPanel> panels = getPanels();
        int iTemplatePanelOccs = 0, skipPanel = 0;
        for (int i = 0; i < panels.size(); i++) {
            SBPanel panel = panels.get(i);
            PanelTemplate panelTemplate = panel.getTemplate();
            if (!panel.getProperties().equals(panelTemplate.getProperties())) {
                return true;
            }
            if (skipPanel > 0) skipPanel--;
            else {
                if (this instanceof WellBlock) {
                    PanelOcc po = templatePanelOccs.get(iTemplatePanelOccs);
                    try {
                        int nPanelsPerTemplatePanel = 
                                ((WellBlock) this).getBiozonePanelCount(panelTemplate, po);
                        skipPanel = nPanelsPerTemplatePanel - 1;
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                }
                if (!templatePanelOccs.get(iTemplatePanelOccs++).equals(panel.getPanelOcc())) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Returns 0 unless the block has exactly one well.
	 */
	public int getWellID() {
		if (wells.size() == 1)
			return getWell().getWellID();
		return 0;
	}

	/**
	 * Template selection marks every panel that shares the selected panel's template object.
	 * Occurrence selection marks only the selected panel itself.
	 */
	public void setSelectedPanel(ChartPanel selected) {
		for (SBPanel panel : panels) {
			panel.setTemplateSelected(selected != null 
				&& selected.getTemplate() != null
				&& panel.getTemplate() == selected.getTemplate());
			panel.setPanelOccSelected(panel == selected);
		}
	}		
	
	public void setSelectedPanels(PanelTemplate selection) {
		for (SBPanel panel : panels) {
			panel.setTemplateSelected(selection != null && 
                panel.getTemplateID() == selection.getID());
			panel.setPanelOccSelected(false);
		}
	}	
	
	/**
	 * A non-null selection marks panels by equal template ID. A null selection clears template
	 * selection only on panels with hidden templates, and the others keep their state.
	 */
	public void setSelectedPanels(ChartPanel selection) {
		for (SBPanel panel : panels) {
			if (selection != null) {
				panel.setTemplateSelected(SB.equal(panel.getTemplateID(), selection.getTemplateID()));
			} else if (!panel.getTemplate().isVisible()) {
				panel.setTemplateSelected(false);
			}
			panel.setPanelOccSelected(selection == panel);}
	}

	public ChartPanel getSelectedPanel() {
		for (SBPanel panel : panels) {
			if (panel.isPanelOccSelected()) return panel;
		}
		return null;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setTemplateSelected(boolean isSelected) {
		this.isTemplateSelected = isSelected;
	}

	/**
	 * Removes only the first panel whose occurrence is selected, and reports whether one was
	 * found.
	 */
	public synchronized boolean removeSelectedPanel() {
		for (Iterator<SBPanel> it = panels.iterator(); it.hasNext();) {
			if (it.next().isPanelOccSelected()) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	public synchronized boolean moveSelectedPanel(boolean left) {
		SBPanel selected = null;
		for (SBPanel p : panels) {
			if (p.isPanelOccSelected()) {
				selected = p;
				break;
			}
		}
		if (selected == null) return false;
		else return movePanel(selected, left);
	}

	/**
	 * Moves the panel one place and returns false at either end; for example, index 0 moving left
	 * returns false.
	 */
	public synchronized boolean movePanel(SBPanel selected, boolean left) {
        if (!panels.contains(selected)) {
			assert false;
			return false;
		}
		int index = panels.indexOf(selected);
		if ((left && index == 0) 
			|| (!left && index == panels.size() - 1)) 
				return false;
		panels.remove(selected);
		if (left) panels.add(index - 1, selected);
		else panels.add(index + 1, selected);
		setSoftChanged();
		return true;
	}

	public void setMin(float min, int section) throws InvalidFieldException {
		setMin(min, null, section);
	}

	public void setMin(float min) throws InvalidFieldException {
		setMin(min, null, 0);
	}

	public void setAltMin(float min, ScaleType altType) throws InvalidFieldException {
		setMin(min, altType, 0);
	}

	/**
	 * Acts on the main properties or on the alternative properties for altType. A minimum above
	 * the section's maximum is rejected. A change of 0.01 or less is ignored, with no change
	 * flagged and no listeners told.
	 */
	private void setMin(float min, ScaleType altType, int section) throws InvalidFieldException {
		BlockProperties bp = (altType == null) ? prop : prop.getAltProp(
			altType);
		if (min > bp.getMax(section)) {
			throw new InvalidFieldException("Minimum can't be greater than maximum");
		}
		if (Math.abs(min - bp.getMin(section)) > 0.01) {
			bp.setMin(min, section);
			this.setPropertyChanged();
			this.notifyListeners();
		}
	}

	public void setMax(float max, int section) throws InvalidFieldException {
		setMax(max, null, section);
	}

	public void setMax(float max) throws InvalidFieldException {
		setMax(max, null, 0);
	}

	public void setAltMax(float max, ScaleType altType) throws InvalidFieldException {
		setMax(max, altType, 0);
	}

	/**
	 * Mirrors setMin: a maximum below the section's minimum is rejected, and a change of 0.01 or
	 * less is ignored.
	 */
	private void setMax(float max, ScaleType altType, int section) throws InvalidFieldException {
		BlockProperties bp = (altType == null) ? prop : prop.getAltProp(
			altType);
		if (max < bp.getMin(section)) {
			throw new InvalidFieldException("Maximum can't be less than minimum");
		}
		if (Math.abs(max - bp.getMax(section)) > 0.01) {
			bp.setMax(max, section);
			this.setPropertyChanged();
			this.notifyListeners();
		}
	}
	
	// null values leave the corresponding limit unchanged
	public void setScaleLimits(Float topMD, Float baseMD) throws InvalidFieldException {
		if (topMD != null) {
			float min = convertValueToScaleType(topMD, ScaleType.MD, prop.scaleType)[0];
            prop.setOverallMin(min);
			this.setPropertyChanged();
		}
        if (baseMD != null) {
            float max = convertValueToScaleType(baseMD, ScaleType.MD, prop.scaleType)[0];
            prop.setOverallMax(max);
            this.setPropertyChanged();
        }
        notifyListeners();
	}
	
	/**
	 * Pads the well's sample range by scale times 0.003 on each side, so a scale of 1000 adds 3
	 * units, before WellBlock rounds each bound. For a well section, a negative top with a base
	 * above 10 is moved to 0. Bounds closer than 0.0029 are pushed 5 units apart each way.
	 */
	public static float[] getDefaultDepthBounds(Well well, float scale) throws SQLException {
        double tDepth = WellBlock.getDefaultDepthBound(true, well.getTopSampleDepth() - scale * 0.003, 
			well.getBaseSampleDepth() + scale * 0.003, well.getWellUnits());
        double bDepth = WellBlock.getDefaultDepthBound(false, well.getTopSampleDepth() - scale * 0.003,
			well.getBaseSampleDepth() + scale * 0.003, well.getWellUnits());
        if (well.getSectionType() == WellHeader.SectionType.WELL && tDepth < 0 && bDepth > 10) tDepth = 0;
		if (Math.abs(tDepth - bDepth) < .0029f) {
			tDepth -= 5.0f;
			bDepth += 5.0f;
		}
        return new float[]{(float) tDepth, (float) bDepth};
    }    

	public void setScale(float scale, int section) {
		setScale(scale, null, section);
	}

	public void setScale(float scale) {
		setScale(scale, null, 0);
	}

	public void setAltScale(float scale, ScaleType altType) {
		setScale(scale, altType, 0);
	}

	/**
	 * A SCHEME block ignores changes under 0.001 and rounds to 4 significant figures. Other blocks
	 * ignore changes under 1 and truncate to a whole number, so 2500.7 becomes 2500. A property
	 * change is always flagged, but listeners are told only when the properties report a change.
	 */
	private void setScale(float scale, ScaleType altType, int section) {
		BlockProperties bp = (altType == null) ? prop : prop.getAltProp(
			altType);
		switch (this.getBlockType()) {
			case SCHEME:
				if (Math.abs(scale - bp.getScale(section)) < .0010) {
					return;
				}
				scale = (float) SB.roundToSignificantFigures(scale, 4);
				break;
			default:
				if (Math.abs(scale - bp.getScale(section)) < 1) {
					return;
				}
				scale = (int) scale;
				break;
			}
		boolean changed = bp.setScale(scale, section);
		this.setPropertyChanged();
		if (changed)
			this.notifyListeners();
	}
	
	public void setAltAgeLTR(boolean ageLTR, ScaleType altType) {
		assert altType == ScaleType.AGE;
		if (prop.getAltProp(altType).setAgeLeftToRight(ageLTR, sbdb)) {
			setPropertyChanged();
		}
	}
	
	/**
	 * For each well, the target interpretation is loaded. The block and every interp panel without
	 * its own interpretation ID then move from the old interpretation to the new one. The stored
	 * ID changes only after all wells are done, which is why this.interpID still names the old
	 * interpretation inside the loop.
	 */
	public void setInterpID(int interpID) throws SQLException, SBException {
        if (this.interpID == interpID) return;
		for (Well well : wells) {
            well.loadInterps();
			well.loadInterp(well.getAddInterp(well.getDataModel().getInterp(interpID)));
			well.getInterp(this.interpID).deleteWeakObserver(this);
			WellInterp newInterp = well.getInterp(interpID);
            WellInterp oldInterp = well.getInterp(this.interpID);
			newInterp.addWeakObserver(this);
            
			for (SBPanel panel : panels) {
				if (panel.getPanelType().isInterpPanel()) {
					if (panel.getPanelOcc().getInterpID() == null) {
						oldInterp.deleteWeakObserver(panel);
						if (panel.getPanelType().isInterpPanel()) {
                            newInterp.addWeakObserver(panel);
						}
					}
				}
			}
		}
		this.interpID = interpID;
		this.setPropertyChanged();
		notifyListeners();
	}
	
	/**
	 * Changes only the type. The limits stay in their old units, and adjustLimitsForNewScaleType
	 * reads the current type as the old one, so it has to run before this.
	 */
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != prop.scaleType) {
			prop.scaleType = scaleType;
			this.setPropertyChanged();
			this.notifyListeners();
		}
	}
	
	/**
	 * Acts only for a single scale section, with a TVD list, and for a change between MD and TVD.
	 * The converted limits are multiplied by the section type's conversion factor, rounded to 2
	 * decimals, and set with setMin before setMax. Any exception is logged and the remaining
	 * limits are left as they are.
	 */
	public void adjustLimitsForNewScaleType(ScaleType newScaleType) {
		// only adjust limits in case of single scale
		ScaleType oldType = this.getProp().getScaleType();
        if (this.getProp().getnScaleSections() > 1) {
            return;
        }
        if (getTVDList() != null) {
            Float newMin = null;
            Float newMax = null;
            float oldMin = this.getProp().getMin();
            float oldMax = this.getProp().getMax();
            if (oldType == ScaleType.MD && newScaleType == ScaleType.TVD) {
                newMin = convertValueToScaleType(oldMin, ScaleType.MD, ScaleType.TVD)[0];
                newMax = convertValueToScaleType(oldMax, ScaleType.MD, ScaleType.TVD)[0];
            } else if (oldType == ScaleType.TVD && newScaleType == ScaleType.MD) {
                TVDepth minDepth = this.getTVDList().getDepthWithExtrapolation(oldMin, true);
                if (minDepth != null) {
                    newMin = (float) minDepth.getDDepth();
                }
                TVDepth maxDepth = this.getTVDList().getDepthWithExtrapolation(oldMax, false);
                if (maxDepth != null) {
                    newMax = (float) maxDepth.getDDepth();
                }
            }
            
            if (newMin != null && newMax != null) {
				try {
                    char sectionType = getWell() != null ? getWell().getSectionType().getCharType() :										
					WellHeader.SectionType.WELL.getCharType();
					newMin = newMin * DepthUtils.getSectionTypeConversion(sectionType);
					newMax = newMax * DepthUtils.getSectionTypeConversion(sectionType);
					newMin = NumberUtils.roundValue(newMin, 2);
					newMax = NumberUtils.roundValue(newMax, 2);
					this.setMin(newMin);
					this.setMax(newMax);
				} catch (Exception ex) {					
					Logger.getLogger(ChartBlock.class.getName()).log(Level.SEVERE, null, ex);
				}
            }
        }
    }

	/**
	 * Stores the unit character and notifies listeners only when it changes.
	 */
	public void setUnits(DepthUnits units) throws InvalidFieldException {
		if (prop.units != units.getChar()) {
			prop.units = units.getChar();
			this.setPropertyChanged();
			this.notifyListeners();
		}
	}
	
	void setDatumOffset(float offset) { datumOffset = offset;}
	float getDatumOffset() {return datumOffset;}

	HashSet<CorrelationPoint> getCorrelationLines(CorrelationType type) {
		return correlationLines.get(type);
	}

    abstract Collection<CorrelationPoint> getYPos(CorrelationLine line, 
		boolean visibleOnly, ChartProperties cp, int maxUnconfidence, boolean correlateRangedIntervals) throws SBException, SQLException;

    /**
     * Creates the type's set when needed and adds the points the subclass finds for each line. An
     * empty set is then put back to null, keeping the null-means-no-points rule that the drawing
     * code relies on.
     */
    void addCorrelationData(Correlation c, ChartProperties cp) throws SBException, SQLException {
        HashSet<CorrelationPoint> blockSet = correlationLines.get(c.getCorrType());
        if (blockSet == null) {
            blockSet = new HashSet<CorrelationPoint>();
            correlationLines.put(c.getCorrType(), blockSet);
        }
        for (CorrelationLine l : c.getLines()) {
            @SuppressWarnings("unchecked")
            Collection<CorrelationPoint> yPos = 
				this.getYPos(l, c.getVisibleOnly(), cp, c.getMaxUnconfidence(), c.getCorrelateRangedIntervals());
            if (yPos != null) blockSet.addAll(yPos);
        }
        // reset to null if no points were added
        if (this.correlationLines.get(c.getCorrType()).isEmpty()) {
            correlationLines.put(c.getCorrType(), null);
        }
    }
	
    abstract Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) 
		throws SQLException, SBException;	
	
	/**
	 * Returns the ypos of the first point whose line is the same object, or null when the type has
	 * no points or none match.
	 */
	Float getYPos(CorrelationLine line) {
		HashSet<CorrelationPoint> s = this.correlationLines.get(line.getCorrelationType());
		if (s != null) {
			for (CorrelationPoint p : s) {
				if (p.line == line) return p.ypos;				
			}
		}
		return null;
	}

    /**
     * Nulls every entry rather than removing keys, so drawPanels still visits each type.
     */
    void clearCorrelationData() {
        for (Map.Entry entry : correlationLines.entrySet()) entry.setValue(null);
    }
	
	/**
	 * Returns null here, which drawBackgroundIGD and fillWorkspaceWellData treat as having no
	 * background zones.
	 */
	List<DrawZone> getBackgroundZones() { return null;}

	/**
	 * Each zone is painted across the block width inset by 0.1 on each side, starting at the upper
	 * of its two y values below the header. A zone with a lower colour gets a two-colour paint,
	 * and one without gets a flat fill in the upper colour. The foreground colour is restored
	 * afterwards.
	 */
	private void drawBackgroundIGD(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) {
		List<DrawZone> intervals = getBackgroundZones();
        if (intervals == null || intervals.isEmpty()) return;
        x += 0.1f;
        float totalWidth = this.getWidth(cp) - 0.2f; 
        for (Iterator<DrawZone> it = intervals.iterator(); it.hasNext();) {
            DrawZone i = it.next();
            if (i.getLowColour() != null) {
                g.paintRect(x, Math.min(
                    i.getYTop(), i.getYBase()) + y + getPanelHeaderHeight(cp, mode),
					totalWidth, Math.abs(i.getYBase() - i.getYTop()), i.getUppColour(), i.getLowColour());
            } else {
                g.setColor(i.getUppColour());
                g.fillRect(x, Math.min(
                    i.getYTop(), i.getYBase()) + y + getPanelHeaderHeight(cp, mode),
					totalWidth, Math.abs(i.getYBase() - i.getYTop()));
            }
        }
        g.setColor(cp.foreground);
    }

	/**
	 * Sums the widths of the frozen header panels, using the count that getnVHeaderPanels extends
	 * for empty panels.
	 */
	float getVheaderWidth(int nPanels, boolean drawPanelsWithNoData) {
		float width = 0f;
		nPanels = getnVHeaderPanels(nPanels, drawPanelsWithNoData);
		for (int i = 0; i < nPanels && i < panels.size(); i++) {
			if (drawPanelsWithNoData || panels.get(i).hasData(prop)) {
				width += panels.get(i).getWidth(prop);
			}
		}
		return width;
	}

	/**
	 * Each empty panel among the first nPanels raises the count, and the loop bound grows with it.
	 * For example, n=2 with panel 0 empty becomes 3, so panel 2 is checked too and, if empty, the
	 * count becomes 4. The result covers nPanels panels that have data.
	 */
	private int getnVHeaderPanels(int nPanels, boolean drawPanelsWithNoData) {
		if (drawPanelsWithNoData) return nPanels;
		else {
			for (int i = 0; i < nPanels && i < panels.size(); i++) {
				if (!panels.get(i).hasData(prop)) {
					nPanels++; // do not count panels with no data among
					// panels to include in
					// vertical freeze
				}
			}
			return nPanels;
		}
	}
	
	/**
	 * The target workspace must be disconnected, and nothing happens without a well. Panels first
	 * copy their own data. A single-well block then copies, for each correlation point, the first
	 * matching event, surface pick or interval into the workspace well, recording a data type
	 * code. Finally it copies the background zone intervals into the block interpretation.
	 */
	void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		if (ws.isConnected()) throw new IllegalArgumentException(
			"Attempt to fill chart block well data to connected workspace");
		if (getWell() == null) return;
		for (SBPanel panel : panels) {
			panel.fillWorkspaceWellData(ws, dataTypes);				
		}
		if (wells.size() == 1) {
			WsWell wsWell = (WsWell) ws.getWell(getWellID());
			for (HashSet<CorrelationPoint> set : correlationLines.values()) {
				if (set == null) continue;
				for (CorrelationPoint p : set) {
					CorrelationType type = p.line.getCorrelationType();
					WellInterp dbInterp = getWell().getInterp(p.line.getInterpID());
					InterpHdr wsHdr;
					// When the workspace lacks the interpretation header, it is filled from the
					// database and then read back.
					if ((wsHdr = ws.getInterp(p.line.getInterpID())) == null)					
						ws.fillInterp(sbdb.getInterp(p.line.getInterpID()));
					if (wsHdr == null) wsHdr = ws.getInterp(p.line.getInterpID());
					
					switch (type) {
						case EVENT: 
							for (WellEvent event : dbInterp.getEvents()) {
								if (event.getEvent() == p.line.getObject() 
									&& event.getTypeObj() == p.line.getObjectType()) 
								{
									wsWell.getAddInterp(wsHdr)
										.fillEvents(wsWell, true, new WellEvent[]{event});
									dataTypes.add(16);
									break;
								}
							}
							break;
						case SURFACE: 
							for (SQPick pick : dbInterp.getSQPicks()) {
								if (pick.getSurface() == p.line.getObject()) {
									wsWell.getAddInterp(wsHdr)
										.fillWorkspace(wsWell, true, new InterpItem[]{pick});
									dataTypes.add(14);
									break;
								}
							}
							break;
						case CHRONO:
						case LITHO:
						case BIOZONE:
							IGDScheme scheme = sbdb
								.getIGDScheme(((IGDUnitBase) p.line.getObject()).getSchID());
							for (IGDIntervalZone zone : dbInterp.getIGDList(scheme.getIGDType())) {
								// A zone matches when either its upper or its lower unit ID equals
								// the line's unit. Zero IDs never match.
								if ((zone.getUppZone() > 0 
									&& zone.getUppZone() == 
										((IGDUnitBase) p.line.getObject()).getUnitID())
										|| (zone.getLowZone() > 0 
										&& zone.getLowZone() == 
											((IGDUnitBase) p.line.getObject()).getUnitID()))
								{
									wsWell.getAddInterp(wsHdr).fillIntervals(wsWell, true, new 
										IGDIntervalZone[]{zone});
									dataTypes.add(IGDInterval.igdType2dType(zone.getIGDType()));
									break;
								}
							}
							break;
						default: assert false;
					}					
				}								
			}
			if (getBackgroundZones() != null) {
				List<IGDIntervalZone> wsZones = new ArrayList<IGDIntervalZone>();
				for (DrawZone dz : getBackgroundZones()) {
					if (dz.getObject() != null) wsZones.add((IGDIntervalZone) dz.getObject());
				}
				if (!wsZones.isEmpty()) {
					// The data type is taken from the first zone alone, on the basis that every
					// background zone shares its IGD type.
					dataTypes.add(IGDInterval.igdType2dType(wsZones.get(0).getIGDType()));
					wsWell.getInterp(interpID).fillIntervals(wsWell, true, 
						wsZones.toArray(new IGDIntervalZone[wsZones.size()]));
				}
			}
		}
	}

	/**
	 * Returns the overplot panels directly following the given panel - panel must be part of this block, 
	 * otherwise empty list is returned
	 */
	public List<SBPanel> getOverplotPanels(SBPanel base) {
		// Returns the unbroken run of overplot panels straight after base, stopping at the first
		// panel that is not an overplot.
		int index = panels.indexOf(base);
		if (index < 0 || index == panels.size() - 1 || !panels.get(index + 1).isOverplot()) {
			return Collections.EMPTY_LIST;
		}
		List<SBPanel> list = new LinkedList<SBPanel>();
		for (int i = panels.indexOf(base) + 1; i < panels.size(); i++) {
			SBPanel onTopPanel = panels.get(i);
			if (!onTopPanel.isOverplot()) break;
			list.add(onTopPanel);
		}
		return list;
	}
	
	/**
	 * Used to register correlation lines and boundary relationships, e.g. for unconfidence lines
	 */
	public static class CorrelationPoint {
        public final CorrelationLine line;
        public final float ypos;
		public final IGDIntervalZone.Boundary bnd;
		public final Double measuredDepth;
        public final boolean isObserved;
		
		CorrelationPoint (CorrelationLine line, float ypos, IGDIntervalZone.Boundary bnd) {
            assert line != null && ypos >= 0f;
			this.line = line;
			this.ypos = ypos;
			this.bnd = bnd;
            this.measuredDepth = null;
            this.isObserved = true;
        }
		
		CorrelationPoint(CorrelationLine line, float ypos, IGDIntervalZone.Boundary bnd, double measuredDepth, boolean isObserved) {
			assert line != null && ypos >= 0f;
			this.line = line;
			this.ypos = ypos;
			this.bnd = bnd;
			this.measuredDepth = measuredDepth;
			this.isObserved = isObserved;
		}
		
		/**
		 * Only the line and ypos take part in hashing and equality. A set therefore keeps one
		 * point per line per y position, even when the boundary, measured depth or observed flag
		 * differ.
		 */
		@Override
		public int hashCode() {
			int hash = 7;
			hash = 67 * hash + (this.line != null ? this.line.hashCode() : 0);
			hash = 67 * hash + Float.floatToIntBits(this.ypos);
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			final CorrelationPoint other = (CorrelationPoint) obj;
			if (this.line != other.line && (this.line == null || !this.line.equals(other.line))) return false;
			return Float.floatToIntBits(this.ypos) == Float.floatToIntBits(other.ypos);
		}		
	}	
}
