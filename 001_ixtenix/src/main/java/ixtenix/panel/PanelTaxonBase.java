package ixtenix.panel;

import java.awt.Font;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.core.WellBlock;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartUpdate;

import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.Sample;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.WellInterp;

import util.SBException;

/**
 * Base for subpanels of a taxon group. It applies the parent filters first, then its own filters,
 * when choosing taxon occurrences.
 */
public abstract class PanelTaxonBase extends ChartNode implements Observer
{
  final PanelTaxonGroup parent;     // unlike other panels TaxonPanel subpanels point to their parent
  private final PanelTaxonOcc panelOcc;
  private PanelTaxonOcc.Filter forEachFilter;

  /**
   * constructor to accept source data
   * @param parent PanelTaxonGroup
   * @param panelOcc PanelTaxonOcc
   */
  PanelTaxonBase(PanelTaxonGroup parent, PanelTaxonOcc panelOcc)
  {
    this.parent = parent;
    this.panelOcc = panelOcc;
  }

  /**
   * constructor for child panel
   * @param parent PanelTaxonGroup
   * @param panelOcc PanelTaxonOcc
   * @param forEachFilter PanelTaxonOcc.Filter
   */
  PanelTaxonBase(PanelTaxonGroup parent, PanelTaxonOcc panelOcc, PanelTaxonOcc.Filter forEachFilter)
  {
    this.parent = parent;
    this.panelOcc = panelOcc;
    // A forEach filter with no filter object is stored as null, so the panel acts as a plain
    // child.
    this.forEachFilter = forEachFilter.filter == null ? null : forEachFilter;
    // A forEach filter needs the occurrence's forEach setting unless the block has no well.
    if (panelOcc.getForEachInt() == null && this.forEachFilter != null &&
        parent.getBlock().getWell() != null)
      throw new IllegalArgumentException("Attempt to create forEach element with no filter");
  }

  abstract PanelTaxonPropertiesBase getPanelTaxonProperties();

  public PanelTaxonOcc getPanelTaxonOcc()
  { return panelOcc; }

  abstract float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
  		 int specTop, int specBase, Integer keyTrackSearch, HashSet<ChartBlock.CorrelationPoint> beeCorrelationLines,
       List<String> geoList, float geoWidth) throws SBException;

  abstract int getnKeyTracks();

  abstract float getWidth(BlockProperties bp);

  abstract String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom);

  abstract Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom);

  abstract void setData(ChartProperties cp, double[][] sampleDepths)
  		throws SQLException, SBException;

  void terminate() { }



/**
   * loads data for ChartNode from the ChartUpdate
   * @param e ChartEvent
   * @param ev ChartUpdate
	 * @exception SBException if data not available
	 * @exception SQLException db error
   * @exception IOException on read error
   */
	public void setData(ChartEvent e, ChartUpdate ev) throws SBException, SQLException, java.io.IOException
  {
    Logger.getLogger(this.getClass().getName()).log(Level.CONFIG, "{0}.setData ({1})", new Object[]{this.getClass().getSimpleName(), this});
    setData(ev.getChartProperties(), ev.getDataSections());
	}

  public void prepareData(ChartUpdate event) {}

  public WellBlock getBlock() { return parent.getBlock(); }

/***
 * Filter properties
 ***/

  /**
   * true if the species are filtered on any criteria other than those from parent
   * @return boolean
   */
  boolean hasFilter()
  { return getFilterCat() != null || getFilterGroup() != null ||
      getFilterSet() != null || getFilterSpec() != null; }

  public boolean getIncludeSubCats()
  { return panelOcc.getIncludeSubCats(); }

  public Taxon getFilterSpec()
  { return panelOcc.getFilterSpec(); }

  /**
   * get the filter Category or filter Category for forEachFilter
   * @return Category
   */
  public Category getFilterCat()
  {
    // The occurrence's own category takes priority. The forEach category is used only when none is
    // set.
    Category filterCat = panelOcc.getFilterCat();
    if (filterCat == null && forEachFilter != null && forEachFilter.filter instanceof Category)
    {
      assert panelOcc.getFilterObj().filter == PanelTaxonOcc.Filter.FOR_EACH_CAT;
      filterCat = (Category)forEachFilter.filter;
    }
    return filterCat;
  }

  public TxGroupSet getFilterSet()
  { return panelOcc.getFilterSet(); }

  public TxGroup getFilterGroup()
  {
    // Same order as the category: the occurrence's group first, then the forEach group.
    TxGroup filterGroup = panelOcc.getFilterGroup();
    if (filterGroup == null && forEachFilter != null && forEachFilter.filter instanceof TxGroup)
    {
      assert panelOcc.getFilterObj().filter == PanelTaxonOcc.Filter.FOR_EACH_GROUP;
      filterGroup = (TxGroup)forEachFilter.filter;
    }
    return filterGroup;
  }

  CompositeStandard getFilterCmpStd()
  { return panelOcc.getFilterCmpStd(); }


/**
   * get caption: caption of the panel occurrence, otherwise the filter string
   * @return String
   */
  String getCaption()
  {
    if (panelOcc.getCaption() != null)
      return panelOcc.getCaption();
    return getFilterString();
  }

  /**
   * returns text string based on filters
   * @return String
   */
  String getFilterString()
  {
    // Only the first filter that is set is used, in the order category, group, set, taxon,
    // composite standard. Returns null if none is set.
    String hdr = null;
    if (getFilterCat() != null)
      hdr = getFilterCat().getMnem();
    else if (getFilterGroup() != null)
      hdr = getFilterGroup().getName();
    else if (this.getFilterSet() != null)
      hdr = this.getFilterSet().getName();
    else if (this.getFilterSpec() != null)
      hdr = this.getFilterSpec().toString(false, false);
    else if (this.getFilterCmpStd() != null)
      hdr = getFilterCmpStd().toString();
    return hdr;
  }

/***
 * Draw interface
 ***/

  /**
   * toString for use in listening gui components
   * @return String
   */
  public String toString()
  {
		String str = getCaption();
		// With no caption or filter, the label becomes "all" plus the parent's discipline
		// abbreviation.
		if (str == null)
      str = "all " + parent.getDiscID().getAbr(true);
  	return str;
  }

  /**
   * draw caption inside panel header
   * @param g SBGraphics
   * @param x0 float
   * @param y0 float
   * @param cp ChartProperties
   * @param bp BlockProperties
   * @return boolean true if caption drawn
   */
  boolean drawInnerCaption(SBGraphics g, float x0, float y0, ChartProperties cp, BlockProperties bp)
  {
    final boolean BREAK = false;
    String hdr = getCaption();
    if (hdr == null || hdr.isEmpty())
      return false;
    final float boundaryOffset = 1f;
    hdr = parent.convertCaption(hdr, cp);
    final float height = cp.getFontSizePanel();
		g.setFont(cp.font, Font.BOLD, height);
    // A one-line horizontal caption is tried first. Text with spaces is wrapped. A single long
    // word is drawn vertically over a cleared background.
    if (!g.drawString(hdr, x0, y0 + height, getWidth(bp), 0, BREAK))
    {
      if (hdr.contains(" "))
        g.drawString(hdr, x0, y0 + height, getWidth(bp), 0, true);
      else
      {
        g.setColor(cp.background);           // clear background, then draw caption vertically
        g.fillRect(x0 + boundaryOffset, y0 + boundaryOffset, g.stringHeightSB(), g.stringWidth(hdr));
        g.setColor(cp.foreground);
        g.drawStringVertical(hdr, x0 + g.stringHeightSB() + 0.75f, y0 + g.stringWidth(hdr) + boundaryOffset);
				// Returns false after the vertical fallback, even though something was drawn.
				return false;
      }
    }
    return true;
   }

/***
 * Data
 ***/

  /**
   * test whether occ should be included
   * @param occ TaxonOcc
   * @return boolean true if OK
   */
  boolean useOcc(TaxonOcc occ) throws SQLException
  {
    // Parent filters must pass before this panel's own filters are checked.
    if (!parentUseOcc(occ))
      return false;
    if (getFilterCat() != null)
    {
      // With sub-categories included, the mnemonic is matched by prefix. Without them, it must be
      // equal.
      if (getIncludeSubCats())
      {
        if (!occ.getTaxon().getCatMnem().startsWith(getFilterCat().getMnem()))
          return false;
      }
      else
      {
        if (!occ.getTaxon().getCatMnem().equals(getFilterCat().getMnem()))
          return false;
      }
    }
    else if (getFilterSet() != null)
    {
      boolean ok = false;
      for (TxGroup group : getFilterSet().getGroups())
      {
        // The synonym scheme is passed only when the parent applies synonyms to groups. Otherwise
        // 0 is passed.
        if (group.isMember(occ.getTaxon().getSpecID(), parent.p.applySynToGroups
                           ? parent.p.getSynSchID() : 0))
        {
          ok = true;
          break;
        }
      }
      if (!ok)
        return false;
    }
    else if (getFilterGroup() != null)
    {
      if (!getFilterGroup().isMember(occ.getTaxon().getSpecID(), parent.p.applySynToGroups ? parent.p.getSynSchID() : 0))
        return false;
    }
    else if (getFilterSpec() != null)
    {
      if (occ.getTaxon().getSpecID() != getFilterSpec().getSpecID())
        return false;
    }
    else if (getFilterCmpStd() != null)
    {
      if (!getFilterCmpStd().hasTaxon(occ.getTaxon().getSpecID()))
        return false;
    }
    PanelTaxonPropertiesBase p = getPanelTaxonProperties();
    if (p.subTypes != null && !p.subTypes.contains(occ.getSpecType()))
      return false;
    if (p.exclGroup != null)
    {
      // The exclusion group always uses the synonym scheme, whatever applySynToGroups is set to.
      if (p.exclGroup.isMember(occ.getTaxon().getSpecID(), parent.p.getSynSchID()))
        return false;
    }
  	// Each include flag has three states. FALSE drops matching occurrences, TRUE keeps only
  	// matching ones, and null ignores the flag.
  	if (occ.getReworked() && Objects.equals(p.includeRw, Boolean.FALSE))
  		return false;
  	if (occ.getCaved() && Objects.equals(p.includeCv, Boolean.FALSE))
  		return false;
  	if (occ.getQuestionable() && Objects.equals(p.includeQ, Boolean.FALSE))
  		return false;
  	if (Objects.equals(p.includeRw, Boolean.TRUE) && !occ.getReworked())
  		return false;
    if (Objects.equals(p.includeQ, Boolean.TRUE) && !occ.getQuestionable())
     return false;
  	if (Objects.equals(p.includeCv, Boolean.TRUE) && !occ.getCaved())
  		return false;
    // A count below the threshold is still accepted if the occurrence has any sub-abundance.
    return occ.getTotalCount() >= p.thresholdCount || !occ.getSubAbund(false).isEmpty();            // occurrences with sub-abundances are kept below threshold
  }

  /**
   * applies filters from all parent objects
   * @param occ TaxonOcc
   * @return boolean
   * @throws SQLException
   */
  boolean parentUseOcc(TaxonOcc occ) throws SQLException
  {
    // The parent's group set takes priority. The parent category filter is checked only when no
    // set is present.
    if (parent.getFilterSet() != null)
    {
      boolean use = false;
      for (TxGroup group : parent.getFilterSet().getGroups())
      {
        if (group.isMember(occ.getTaxon().getSpecID(), parent.p.applySynToGroups ? parent.getProperties().getSynSchID() : 0))
        {
          use = true;
          break;
        }
      }
      if (!use)
        return false;
    }
    else if (parent.p.filter_cat != null)
    {
      if (!parent.p.useCat(occ.getTaxon().getCatMnem()))
        return false;
    }
    return true;
  }

  /**
   * returns true if the sample lies above the block, false if below the block and null if inside
   * @param occ Sample
   * @return Boolean
   */
  Boolean isOutsideBlockRange(Sample occ)
  {
    // Depth is compared as a float against per-well limits. Depths equal to a limit count as
    // inside.
    final float depth = (float)occ.getDepth();
    if (depth < getBlock().getTopDepth(occ.getWellID()))
      return true;                                        // sample above top of block
    else if (depth > getBlock().getBaseDepth(occ.getWellID()))
      return false;                                       // sample below base of block
    return null;
  }

  abstract String getDataProps();

  /***
 * Rendering code
 ***/

  float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode)
  {
  	// Without a block, only the NO_HEADER mode gives a zero header height.
  	if (getBlock() != null)
			return SBPanel.getPanelHeaderHeight(cp, mode, getBlock());
  	else
    {
			switch (mode)
			{
				case NO_HEADER: return 0f;
				default: return cp.getPanelHeaderHeight();
			}
    }
	}

  /**
   * print subheaders of PanelTaxonGroup children
   * @param g SBGraphics
   * @param x0 float start of subPanel
   * @param x1 float end of subPanel
   * @param y float start of subHeader
   * @param cp ChartProperties
   * @param bp BlockProperties
   * @param str String
   */
	void drawSubHeader(SBGraphics g, float x0, float x1,
  									   float y, ChartProperties cp, BlockProperties bp, String str)
  {
    g.setFont(cp.font, Font.PLAIN, cp.getFontSizeHeader());
    // The text is vertical and centred in the subpanel, ending one header font size above the
    // block header's base.
    g.drawStringVertical(str, x0 + (x1 - x0) / 2, y + parent.getBlock().getHeaderHeight(cp) - cp.getFontSizeHeader(),
  											cp.panelSubHeaderHeight - cp.getFontSizeHeader(), true, false, true);
  }

/**
   *  number of rows in the species template data
 */
	static final int N_SPECIES_TRACKS = 8;

// private fields for mouse selection

	private boolean isPropertiesSelected = false, isPanelOccSelected = false;
	void setPropertiesSelected(boolean selected)
	{ isPropertiesSelected = selected; }
	void setPanelOccSelected(boolean selected)
	{ isPanelOccSelected = selected; }
	protected boolean isPropertiesSelected() { return isPropertiesSelected; }
	protected boolean isPanelOccSelected() { return isPanelOccSelected; }

	abstract String getText(int track, String geoGroupIndex);
	abstract String getTextTitle(String geoGroupIndex);

  public PanelTaxonGroup getParent() { return parent; }

  WellInterp getInterp()
  {
    // If the well lookup throws SBException, null is returned instead.
    int interpID = getParent().getInterpID(getParent().getBlock());
    try
    {
      return getParent().getBlock().getWell().getInterp(interpID);
    }
    catch (SBException sbe) { return null; }
  }

  private static float[][] specTemplateData;

	/**
	 * The template is built lazily on first call and shared by all instances. It has one row per
	 * species track and five values per row.
	 */
	static float[][] getTemplateData()
  {
  	// This null check is not synchronized.
  	if (specTemplateData == null)
    {
    	specTemplateData = new float[N_SPECIES_TRACKS][];
      specTemplateData[0] = new float[] {6f, 6f, 0f, 24f, 8f};
      specTemplateData[1] = new float[] {2f, 1f, 0f, 0f, 0f};
      specTemplateData[2] = new float[] {0f, 1f, 0f, 0f, 3f};
      specTemplateData[3] = new float[] {17f, 45f, 1f, 71f, 134f};
      specTemplateData[4] = new float[] {5f, 6f, 1f, 4f, 2f};
      specTemplateData[5] = new float[] {0f, 4f, 0f, 2f, 8f};
      specTemplateData[6] = new float[] {0f, 17f, 0f, 26f, 5f};
      specTemplateData[7] = new float[] {2f, 9f, 2f, 17f, 0f};
    }
    return specTemplateData;
  }

}
