/*
 * Backs a two-column Swing property table for one chart panel. The first eight table rows are
 * fixed: a block heading, six rows for the panel's occurrence settings (caption, subcaption,
 * caption orientation, overplot, interpretation, scheme) and a template heading. After them come
 * the PanelProperties rows, with title rows mixed in. Values come either from a PanelTemplate
 * chosen through setTemplate or, when no template is set, from the ChartPanel's own local
 * properties. Table rows are turned into property indices by removing the fixed rows and any title
 * rows at or before them. Editors are built once, keyed by cell class, and refilled with database
 * context each time getCellEditor hands one out.
 */
package rensaza.chart.properties;

import java.awt.Color;
import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.CaptionTemplate;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.SchemeBlock;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelAccumulationRateProperties;
import ixtenix.panel.PanelAgeCurveProperties;
import ixtenix.panel.PanelBiozones;
import ixtenix.panel.PanelIntcomsProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelRangeProperties;
import ixtenix.panel.PanelScaleProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelWellDepthAge;
import ixtenix.panel.PanelWellVSProperties;
import ixtenix.panel.PanelWirelineLogProperties;
import ixtenix.panel.PanelZones;
import ixtenix.panel.PanelZonesProperties;
import ixtenix.panel.SBPanel;
import ixtenix.util.ImageFit;
import ixtenix.util.LogInfo;

import rensaza.FrameChart;
import rensaza.FrameRensaza;
import rensaza.FrameOrganiser;
import rensaza.FrameSamples;
import rensaza.table.AgeCurveEditor;
import rensaza.table.AllowNullEditor;
import rensaza.table.AnalystCollectionEditor;
import rensaza.table.BlockTemplateEditor;
import rensaza.table.ButtonRenderer;
import rensaza.table.CaptionEditor;
import rensaza.table.CheckBoxEditor;
import rensaza.table.ColourChooserEditor;
import rensaza.table.ColumnWidthRendererEditor;
import rensaza.table.CompositeStandardEditor;
import rensaza.table.DisciplineCollectionEditor;
import rensaza.table.EnumCollectionEditor;
import rensaza.table.EnumEditor;
import rensaza.table.EnvSchEditor;
import rensaza.table.FileChooserEditor;
import rensaza.table.FillableEditor;
import rensaza.table.FloatEditor;
import rensaza.table.GrpSetEditor;
import rensaza.table.HierarchyEditor;
import rensaza.table.IntegerCollectionEditor;
import rensaza.table.IntegerEditor;
import rensaza.table.InterpEditor;
import rensaza.table.ListEditor;
import rensaza.table.LogDefCollectionEditor;
import rensaza.table.LogDefEditor;
import rensaza.table.LogDefSelectorEditor;
import rensaza.table.PanelEventsCatFilterEditor;
import rensaza.table.PanelTaxonOccFilterEditor;
import rensaza.table.ScaleEditor;
import rensaza.table.SchemeButtonEditor;
import rensaza.table.SchemeEditor;
import rensaza.table.SpectrumEditor;
import rensaza.table.SynonymSchemeEditor;

import model2_1.AgeConfidence;
import model2_1.AgeCurve;
import model2_1.Category;
import model2_1.CompositeStandard;
import model2_1.DataType;
import model2_1.EnvScheme;
import model2_1.IGDColMap;
import model2_1.IGDScheme;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.LogDef;
import model2_1.SBdb;
import model2_1.SampleType;
import model2_1.SynonymScheme;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellManager;
import model2_1.api.Discipline;

import util.DepthUnits;
import util.NegativeFloat;
import util.SBException;
import util.SBPermissionException;

/**
 * Keeps the current template/panel pair and maps table rows onto either the panel occurrence or
 * the PanelProperties of that pair.
 */
public class PanelPropertiesTableModel extends PanelPropertiesTableModelBase {
	/**
	 * When set, this takes precedence over panel in getProperties, and property edits are written
	 * to it rather than to the panel.
	 */
	private PanelTemplate templ;
	/**
	 * Even with a template set, the panel still supplies rows 0 to 6, and those rows are hidden
	 * whenever this is null.
	 */
	private ChartPanel panel;										//Used for local panel properties
	
	/**
	 * One editor instance per value class, shared by every row whose getCellClass returns that
	 * class, so getCellEditor must refill it on each call.
	 */
	private final HashMap<Class<?>, TableCellEditor> editors = new HashMap<>();
	private final ButtonRenderer buttonRenderer = new ButtonRenderer();
	/**
	 * Its list is rebuilt in getCellEditor each time the scheme row is edited.
	 */
	private final ListEditor schemeListEditor;
	private final JFrame parent;
	/**
	 * Only used to fill the BlockTemplateEditor.
	 */
	private final ChartManager chartManager;
	
	/**
	 * Rows 1 to 6 map to PanelOcc property index row-1, so ROW_CAPTION is index 0 and ROW_SCHEME
	 * is index 5; ROW_T1 and ROW_T2 are heading rows.
	 */
	private static final int ROW_T1 = 0;
	private static final int ROW_CAPTION = 1;
	private static final int ROW_SUBCAPTION = 2;
	private static final int ROW_CAPORIENT = 3;
	private static final int ROW_OVERPLOT = 4;
	private static final int ROW_INTERP = 5;
	private static final int ROW_SCHEME = 6;
	private static final int ROW_T2 = 7;
	/**
	 * Offset of the property area: table row r is property-area row r-8 before title rows are
	 * removed.
	 */
	private static final int NPANELOCCROWS = 8;

	/**
	 * Resolves the chart manager from the concrete frame type; any other parent type throws
	 * IllegalArgumentException.
	 */
	public PanelPropertiesTableModel(JFrame parent, SBdb sbdb){
		super(sbdb, null);

		this.parent = parent;
		if(parent instanceof FrameChart)
			chartManager = ((FrameChart) parent).getChartManager();
		else if(parent instanceof FrameSamples)
			chartManager = ((FrameSamples) parent).getParent().getChartManager();
		else if(parent instanceof FrameOrganiser)
			chartManager = ((FrameOrganiser) parent).getWsChartManager();
		else throw new IllegalArgumentException("Unexpected parent for PanelPropertiesTableModel: should be FrameChart or FrameSamples");
		// Must run after parent is assigned, because many editors are built with parent and would
		// otherwise receive null.
		initEditors();
		schemeListEditor = new ListEditor(parent, "Select Biozone Scheme");
	}

	/**
	 * Maps each value class to its editor; Float and NegativeFloat share FloatEditor, differing
	 * only in the boolean flag, and the IGDScheme[] button editor's renderer is set so it can
	 * clear a value.
	 */
	private void initEditors() {
		editors.put(InterpHdr.class, new InterpEditor(sbdb));
		editors.put(ChartProperties.FontSize.class, new EnumEditor(new JComboBox<>(), ChartProperties.FontSize.class, null));
		editors.put(Discipline[].class, new DisciplineCollectionEditor(parent));
		editors.put(Userdef[].class, new AnalystCollectionEditor(parent, sbdb));
		editors.put(IGDScheme.class, new SchemeEditor());
		SchemeButtonEditor schemeButtonEditor = new SchemeButtonEditor(parent, sbdb);
		schemeButtonEditor.renderer.canClear(true);
		editors.put(IGDScheme[].class, schemeButtonEditor);
		editors.put(CompositeStandard.class, new CompositeStandardEditor(sbdb));
		editors.put(PanelProperties.ColumnWidth.class, new ColumnWidthRendererEditor());
		editors.put(Color.class, new ColourChooserEditor());
		editors.put(File.class, new FileChooserEditor());
		editors.put(DepthUnits.class, new EnumEditor(new JComboBox<>(), DepthUnits.class, null));
		editors.put(Boolean.class, new CheckBoxEditor());
		editors.put(Discipline.class, new EnumEditor(new JComboBox<>(), Discipline.class, null));
		editors.put(CaptionTemplate.class, new CaptionEditor(parent));
		editors.put(BlockProperties.ScaleType.class, new ScaleEditor(new JComboBox<>()));
		editors.put(Float.class, new FloatEditor(false));
		editors.put(NegativeFloat.class, new FloatEditor(true));
		editors.put(Integer.class, new IntegerEditor(false));
		editors.put(SchemeBlock.class, new BlockTemplateEditor(new JComboBox<>()));
		editors.put(EnvScheme.class, new EnvSchEditor(sbdb));
		editors.put(WellManager.WELLSORT.class, new EnumEditor(new JComboBox<>(), WellManager.WELLSORT.class, null));
		editors.put(SampleType.class, new EnumCollectionEditor(parent, SampleType.class));
		editors.put(SynonymScheme.class, new SynonymSchemeEditor());
		editors.put(TxGroupSet.class, new GrpSetEditor());
		editors.put(PanelWellVSProperties.EventLabelStyle.class, new EnumEditor(new JComboBox<>(), PanelWellVSProperties.EventLabelStyle.class, null));
		editors.put(PanelWellVSProperties.VSInterpretationType.class, new EnumEditor(new JComboBox<>(), PanelWellVSProperties.VSInterpretationType.class, null));
		editors.put(IGDColMap.class, new HierarchyEditor(new JComboBox<>()));
		editors.put(PanelRangeProperties.RangeSort.class, new EnumEditor(new JComboBox<>(), PanelRangeProperties.RangeSort.class, null));
		editors.put(PanelRangeProperties.EventSelection.class, new EnumEditor(new JComboBox<>(), PanelRangeProperties.EventSelection.class, null));
		editors.put(AgeCurve.class, new AgeCurveEditor(new JComboBox<>(), sbdb));
		editors.put(ImageFit.class, new EnumEditor(new JComboBox<>(), ImageFit.class, null));
		editors.put(Integer[].class, new IntegerCollectionEditor(parent));
		editors.put(LogDef[].class, new LogDefCollectionEditor(parent, sbdb));
		editors.put(LogDef.class, new LogDefEditor(parent, sbdb));
		editors.put(LogInfo.class, new LogDefSelectorEditor(parent, sbdb));
		editors.put(PanelScaleProperties.ScaleType.class, new EnumEditor(new JComboBox<>(), PanelScaleProperties.ScaleType.class, "Inherited"));
		editors.put(AgeConfidence.class, new EnumEditor(new JComboBox<>(), AgeConfidence.class, null));
		editors.put(PanelWirelineLogProperties.Spectrum.class, new SpectrumEditor(parent));
		editors.put(PanelTaxonOcc.Filter.class, new PanelTaxonOccFilterEditor(parent, "<not restricted>", false));
		editors.put(Category[].class, new PanelEventsCatFilterEditor(parent, null));
		editors.put(BlockTemplate.CaptionOrientation.class, new EnumEditor(new JComboBox<>(), BlockTemplate.CaptionOrientation.class, null));
		editors.put(PanelAccumulationRateProperties.PlotStyle.class, new EnumEditor(new JComboBox<>(), PanelAccumulationRateProperties.PlotStyle.class, null));
		editors.put(PanelAccumulationRateProperties.AccumRateUnits.class, new EnumEditor(new JComboBox<>(), PanelAccumulationRateProperties.AccumRateUnits.class, null));
		editors.put(PanelIntcomsProperties.TextAlignment.class, new EnumEditor(new JComboBox<>(), PanelIntcomsProperties.TextAlignment.class, null));
		editors.put(PanelScaleProperties.DatumType.class, new EnumEditor(new JComboBox<>(), PanelScaleProperties.DatumType.class, null));
		editors.put(ChartProperties.FontSizeExtended.class, new EnumEditor(new JComboBox<>(), ChartProperties.FontSizeExtended.class, null));
		editors.put(PanelAgeCurveProperties.Smoothing.class, new EnumEditor(new JComboBox<>(), PanelAgeCurveProperties.Smoothing.class, null));
	}
	
	/**
	 * Compares by identity; it returns false when both references are unchanged, so callers can
	 * skip a refresh. A null templ selects the panel's local properties.
	 */
	public boolean setTemplate(PanelTemplate templ, ChartPanel panel) {
		if(this.templ == templ && this.panel == panel) return false;
		this.templ = templ;
		this.panel = panel;
		return true;
	}
	
	@Override
	public PanelProperties getProperties(int row) {
		if(templ != null)
			return templ.getEditableProp();
		if(panel != null)
			return panel.getProperties();
		return null;
	}
	
	@Override
	public int getRowCount() {
		if(templ == null){
    		if(panel == null) return 0;
    		int titleRows = (panel.getProperties().getTitleRows() != null) ? panel.getProperties().getTitleRows().length: 0;    		
            return panel.getProperties().getnProps() + titleRows + NPANELOCCROWS;
        }

		// A template without editable properties yields an empty table.
		if(templ.getEditableProp() == null) return 0;
        int titleRows = 0;
        if(templ.getEditableProp().getTitleRows() != null)
        	titleRows = templ.getEditableProp().getTitleRows().length;

        return templ.getEditableProp().getnProps() + titleRows + NPANELOCCROWS;
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}
	
	@Override
	protected boolean showRow(int row) {
		switch(row) {
			case ROW_T1:
			case ROW_CAPTION:
			case ROW_SUBCAPTION:			return panel != null;
			case ROW_CAPORIENT:				return panel != null && panel.getPanelType().allowCaptionOrientationChange;
			case ROW_OVERPLOT:				return panel != null && panel.getPanelType().allowOverplot;
			case ROW_INTERP:				return panel != null && panel.getPanelType().isInterpPanel();
			case ROW_SCHEME:				return panel != null && panel instanceof PanelBiozones;
			default:						//continue below
		}
		// ROW_T2 is not listed above, so it reaches here and is checked as property index -1.
		PanelProperties prop = getProperties(0);
		// Title rows are stored as offsets in the property area, so a title at offset 4 appears at
		// table row 12 and is always shown.
		if(prop.getTitleRows() != null) {
			int titleRow = row-NPANELOCCROWS;
			for(int i : prop.getTitleRows())
				if(i == titleRow) return true;
		}

		return prop.showRow(convertRowIndexToPanelProperties(row));  
	}
	
	/**
	 * Subtracts the 8 fixed rows, then the count of title offsets at or before that point. With
	 * titles {0, 4}, table row 13 becomes 5 and then property 3, and table row 9 becomes 1 and
	 * then property 0.
	 */
	private int convertRowIndexToPanelProperties(int row) {
		int propRow = row-NPANELOCCROWS;
		if(getProperties(0).getTitleRows() != null) {
			int nTitles = 0;
			for(int titleRow : getProperties(0).getTitleRows())
				if(titleRow <= propRow) nTitles ++;
			return propRow - nTitles;
		}
		return propRow;
	}
	
	/**
	 * Returns the position in the title array of the title at this row, or -1 for fixed rows, when
	 * there are no titles, or for ordinary property rows; with titles {0, 4}, row 12 returns 1.
	 */
	private int getnTitleRow(int row) {
		if(row < NPANELOCCROWS) return -1;
		int[] titleRows = getProperties(0).getTitleRows();
		if(titleRows == null) return -1;
		int titleRow = row - NPANELOCCROWS;
		for(int i=0; i<titleRows.length; i++)
			if(titleRow == titleRows[i]) return i; 
		return -1;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// showRow is checked next because hidden rows, such as fixed rows without a panel, must
		// not reach panel calls.
		if(getProperties(0) == null) return null;
		if(!showRow(row)) return null;

		switch(row) {
		case ROW_T1:
			// Shows the block template's parent name when there is one; if reading it fails, the
			// block template's own name is kept.
			ChartBlock block = panel.getBlock();
			if(block == null || block.getTemplate() == null) return "in block (no template)";
			else {
				String blockTemplateName = block.getTemplate().getName();
				try {
					String parentName = block.getTemplate().getParentName();
					if(parentName != null) blockTemplateName = parentName;
				} catch(SQLException ex) {
					ex.printStackTrace();
				}
				return "in " + blockTemplateName;
			}
		case ROW_CAPTION: 
		case ROW_SUBCAPTION:
		case ROW_CAPORIENT:
		case ROW_OVERPLOT:
		case ROW_INTERP:
		case ROW_SCHEME:
			switch(col) {
			case 0:
				// Uses the same row-1 index as getCellClass and setPanelOccProperty, so names,
				// classes and writes stay aligned.
				return PanelOcc.getPropertyName(row-1);
			case 1:
				PanelOcc panelOcc = panel.getPanelOcc();
				switch(row) {
				case ROW_CAPTION: 		return panelOcc.getCaption();
				case ROW_SUBCAPTION: 	return panelOcc.getSubCaption();
				case ROW_CAPORIENT: 	return panelOcc.getCapOrient();
				// The overplot row's value comes from the caption orientation: it is true when the
				// orientation is the one setting overplot stores.
				case ROW_OVERPLOT: 		return panelOcc.getCapOrient() == BlockTemplate.CaptionOrientation.getNotDefault();
				case ROW_INTERP:
					// No interpretation ID is shown as the string "Inherited" rather than an
					// InterpHdr; a lookup failure shows an empty cell.
					if(panelOcc.getInterpID() != null)
						try {
							return sbdb.getInterp(panelOcc.getInterpID());
						} catch (SQLException sql) {
							sql.printStackTrace();
							return null;
						}
					else return "Inherited";
	          	case ROW_SCHEME:
	          		// A scheme ID of 0 or less means no specific scheme, so the for-each text is
	          		// shown instead. This row is only shown for PanelBiozones panels, whose
	          		// properties are cast to PanelZonesProperties here.
	          		if(panelOcc.getSchID() > 0)
	          			try {
	          				return sbdb.getIGDScheme(panelOcc.getSchID());
	          			} catch (SQLException e) {
	          				e.printStackTrace();
	          				return null;
	          			}
	          		else
	          			return ((PanelZonesProperties) getProperties(0)).getForEachString(true);
				}
			}
			assert(false);
		case ROW_T2:
			// Shows the template object itself, or a fixed label when editing local panel
			// properties.
			if(templ == null) return "Local panel properties";
			return templ;
		//default: continue below
		}
		
		// Title rows keep their table row and are named by title index with no value; every other
		// row is converted to a property index first.
		int nTitleRow = getnTitleRow(row);
		if(nTitleRow <= -1) row = convertRowIndexToPanelProperties(row);
		switch(col) {
			case 0:
				return nTitleRow > -1 ? getProperties(0).getTitleName(nTitleRow) : getProperties(0).getPropertyName(row);
			case 1:
				return nTitleRow > -1 ? null : getProperties(0).getProperty(row);
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Tables shown in the organiser frame are always read-only.
		if(parent instanceof FrameOrganiser) return false;
		switch(col) {
		case 1:
			// Only column 1 can be edited, and never on any kind of title row.
			if(isTitleRow(row) || getnTitleRow(row) > -1) return false;
			try {
				BlockTemplate blockTemplate = null;
				if(templ != null) {
					// With a template set, the parent must be a FrameChart; the block template
					// comes from the selected chart's single block, if there is one.
					FrameChart cParent = (FrameChart) parent;
					if(cParent.getSelectedChart() != null && cParent.getSelectedChart().getBlockSingle() != null)
						blockTemplate = cParent.getSelectedChart().getBlockSingle().getTemplate();
				}
				if(row == ROW_CAPTION || row == ROW_SUBCAPTION || row == ROW_CAPORIENT  || row == ROW_OVERPLOT  || row == ROW_INTERP || row == ROW_SCHEME) {
					//Panel occurrence rows: only the parent block template is checked
					if(blockTemplate != null && !blockTemplate.canWrite(sbdb, null)) return false;
					return true;
				}
				//Property rows: check both the block template and the panel template
				if(blockTemplate != null && !blockTemplate.canWrite(sbdb, null)) return false;
				if(templ != null && !templ.canWrite(sbdb, null)) return false;
				return true;
			} catch (SQLException sqle) {
				// A failed permission check leaves the cell read-only.
				sqle.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public void setValueAt(Object o, int row, int col) {
		// Column 0 holds names and is never written.
		if(col == 0) return;
		if(row<NPANELOCCROWS){
			switch(row) {
			// An IGDScheme becomes its ID; any other value, such as the for-each text or null,
			// becomes 0, which getValueAt later shows as the for-each text. The case then falls
			// through so the ID is stored like the other occurrence settings.
			case ROW_SCHEME: 
				int schID = 0;
				if(o != null && o instanceof IGDScheme) schID = ((IGDScheme)o).getID();
				o = schID;
			case ROW_CAPTION: 
			case ROW_SUBCAPTION:
			case ROW_CAPORIENT:
			case ROW_OVERPLOT:
			case ROW_INTERP:
				// Stores the value at PanelOcc index row-1.
				panel.setPanelOccProperty(row-1, o); 
				if(parent instanceof FrameChart) ((FrameChart)parent).fireChartMightHaveChanged();
				// Only local panels are refreshed from their occurrence here.
				if(templ == null)
					panel.update(panel.getPanelOcc(), null);
				// For panel types with a caption preference, the caption and orientation are saved
				// under keys such as "CAP_3" and "CAPOR_3" for ordinal 3 and committed; a failure
				// is only printed and the in-memory change stays.
				if((row == ROW_CAPTION || row == ROW_CAPORIENT) && getProperties(0).getPanelType().captionPreference)
					try {
						Lastval.putString(sbdb, "CAP_"+getProperties(0).getPanelType().ordinal(), CaptionTemplate.getDbString(panel.getPanelOcc().getCaption()));
						Lastval.putString(sbdb, "CAPOR_"+getProperties(0).getPanelType().ordinal(), panel.getPanelOcc().getCapOrient().name());
						sbdb.commit();
					} catch(SQLException sql) {
						sql.printStackTrace();
					}
				return;
			}
			// ROW_T1 and ROW_T2 are not editable, so values for them are ignored.
			return;
		}

		// From here on, row is a property index, not a table row.
		row = convertRowIndexToPanelProperties(row);
		if(templ != null){
			templ.updateProperty(o, row);
			fireTableCellUpdated(row, col);
			//Refresh the template title row and the scheme row
			if(showRow(ROW_T2))
				fireTableCellUpdated(ROW_T2, 0);
			if(showRow(ROW_SCHEME))
				fireTableCellUpdated(ROW_SCHEME, col);
			if(parent instanceof FrameChart) {
				FrameChart cParent = (FrameChart) parent;
				// A property that controls the visibility of other rows needs a full table
				// refresh, not just one cell.
				if(templ.getProperties().hasShowRowDependencies(row))
					cParent.firePropertiesTableDataChanged();
				cParent.fireTreeNodeChanged(templ);
				cParent.firePanelTaxonSaveButtonChange(templ);
			}
		}
		else{	//local panel properties (not a template)
			// Local properties are written straight to the panel, which is then told to update
			// itself.
			panel.getProperties().setProperty(row, o);
	    	fireTableCellUpdated(row, col);
	    	panel.doPropertyChangeNotify();
		}
	}
	
	//Save the current template
	void saveTemplate(){
		// Requires a template to be set. If another user changed it since loading, saving needs
		// explicit confirmation, and the chart frame may still veto the save.
		if(templ.hasBeenRefreshed()){
			int opt = JOptionPane.showConfirmDialog(parent, "This template has been changed by another user.\nSaving your changes will overwrite theirs.\nContinue?", "Save Template", JOptionPane.YES_NO_OPTION);
			if(opt != JOptionPane.YES_OPTION)
				return;
		}

		try{
			if(parent instanceof FrameChart) {
				FrameChart cParent = (FrameChart) parent;
				if(!cParent.checkPanelSave(templ)) return;
			}

			System.out.println("SAVING TEMPLATE: " + templ);
    		// Update and commit share one try block, so a permission or SQL failure rolls back the
    		// whole update before the error is shown.
    		templ.update(sbdb);
    		sbdb.commit();
			if(parent instanceof FrameChart) ((FrameChart)parent).fireTreeNodeChanged(templ);
		}
		catch(SBPermissionException | SQLException sql){
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, sbdb);
		}	
	}
	
	public PanelTemplate getPanelTemplate(){
		return templ;
	}

	public ChartPanel getPanel() {
		return panel;
	}
	
	@Override
	public Class<?> getCellClass(int row, int col){
		switch(col) {
		case 1:
			if(isTitleRow(row) || getnTitleRow(row) > -1) return String.class;
			if(row < NPANELOCCROWS)return PanelOcc.getPropertyClass(row-1);
	    	return getProperties(0).getPropertyClass(convertRowIndexToPanelProperties(row));
		}
		
		return getColumnClass(col);
	}
	
	@Override
	public boolean isTitleRow(int row) {
		// Rows 0 and 7 are the fixed headings; the others are the inner title rows.
		return (row == 0 || row == NPANELOCCROWS-1) ? true : getnTitleRow(row) > -1;
	}
	
	@Override
	protected boolean isTitleInnerRow(int row) {
		return getnTitleRow(row) > -1;
	}
	
	@Override
	public boolean isTitleButtonRow(int row) {
		// Only the template heading row is drawn as a button title.
		return row == NPANELOCCROWS-1;
	}
	
	@Override
	public boolean allowNull(int row) {
		// Every fixed occurrence row accepts null; property rows ask the properties.
		if(row < NPANELOCCROWS) return true;
		return getProperties(0).allowNull(convertRowIndexToPanelProperties(row));
	}
	
	@Override
	String getToolTipText(int row) {
		// Fixed rows have no tooltip.
		if(row < NPANELOCCROWS) return null;
		return getProperties(0).getToolTipText(convertRowIndexToPanelProperties(row));
	}
	
	//return the data type of the current property table template
	DataType getDataType() {
		// Only defined for templates; with local panel properties it throws, so the SchemeEditor
		// branch below needs a template.
		if(templ != null) return templ.getEditableProp().getDataType();
		throw new IllegalStateException("Template is null in PanelProperties table model");
	}
	
	//Decide whether a null scheme is allowed or not - base on the PanelType
	private boolean allowNullScheme() {
		// Surface, sequence, the three scheme types and VS panels must have a scheme; every other
		// type may leave it empty.
		switch(getProperties(0).getPanelType()) {
		case SURFACE: case SEQUENCE: 
		case CHRONOSCHEME: case LITHOSCHEME: case BIOSCHEME: case VS:
			return false;
		}
		return true;
	}
	
	//  Implement cell rendering to handle the scheme button row
	@Override
	protected TableCellRenderer getCellRenderer(int row, int column) {
    	switch(row) {
    	case ROW_SCHEME:
    		// Only the value cell of the scheme row is drawn as a button.
    		if(column == 1) return buttonRenderer;
    		break;
    	}
    	return super.getCellRenderer(row, column);
	}
	
	@Override
	protected TableCellEditor getCellEditor(int row, int column) {
		switch(row) {
    	case ROW_SCHEME:
			// Uses the schemes in the panel's well when the panel is a PanelZones; if there is
			// none, or loading fails, it uses the biozone schemes for the template's discipline.
			List list = null;
			if(panel != null && panel instanceof PanelZones){
				try {
					list = ((PanelZones)panel).getSchemesInWell();
				} catch(SQLException | SBException e) {
					e.printStackTrace();
				}
			}
			if(list == null) {
				list = new LinkedList<>();
				try {
					list.addAll(sbdb.getBiozoneSchemes(((PanelZonesProperties)templ.getProperties()).getDisc()));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The list is sorted before the for-each text is inserted, so that text always stays
			// first.
			Collections.sort(list);
			// The for-each text comes from the template being edited, or else from the panel's own
			// template.
			PanelTemplate template = templ != null ? templ: panel.getTemplate();
			list.add(0, ((PanelZonesProperties)template.getEditableProp()).getForEachString(false));
			schemeListEditor.setList(list);
			return schemeListEditor;
		default:
			// Looks up the shared editor by cell class, then loads the context it needs for this
			// row.
			TableCellEditor e = editors.get(getCellClass(row, column));
			if(e != null){	
				if(e instanceof FillableEditor){
					((FillableEditor)e).fill(sbdb);
				}
				if(e instanceof InterpEditor){
					try{
						Collection<InterpHdr> versions = null;
						// Local panels get the versions in their well, and template rows with a
						// panel get the versions in the block template's project. With no panel,
						// null is passed, as it is when loading fails.
						if(templ == null && panel != null) {
							versions = ((SBPanel)panel).getVersionsInWell();
						} else if(panel != null) {
							versions = sbdb.getVersionsInProject(panel.getBlock().getTemplate().getProjID());
						}
						((InterpEditor)e).restrictCombo(versions);
					}
					catch(SQLException | SBException err){
						err.printStackTrace();
						((InterpEditor)e).restrictCombo(null);
					}
				}
				if(e instanceof AllowNullEditor)
					((AllowNullEditor)e).allowNullValue(allowNull(row));
				if(e instanceof GrpSetEditor){	
					// A template uses its own project; otherwise the first project ID from the
					// well header's set is used, and it stays 0 when there is no well.
					int projID = 0;
					if(templ != null) projID = templ.getProjID();
					else {
						Well well = panel.getBlock().getWell();
						if(well != null)
							for(int id: well.getHeader().getProjIDs()) {
								projID = id;
								break;
							}
					}
					((GrpSetEditor)e).fill(sbdb, projID);
				}
				else if(e instanceof DisciplineCollectionEditor){
					((DisciplineCollectionEditor)e).allowNullValue(allowNull(row));
				}
				else if(e instanceof SchemeEditor){
					((SchemeEditor)e).fill(getDataType(), allowNullScheme(), sbdb);
				}
				else if(e instanceof BlockTemplateEditor){
					((BlockTemplateEditor)e).fill(chartManager, BlockType.SCHEME, templ.getProjID());
				}
				else if(e instanceof ScaleEditor){
					// Reads the current cell value as the scale; the scale type is AGE for
					// depth-age panels and TVD otherwise.
					float scale = (float)getValueAt(row, column);
					try {
						((ScaleEditor)e).setScale(scale, sbdb, panel instanceof PanelWellDepthAge ? BlockProperties.ScaleType.AGE : BlockProperties.ScaleType.TVD);
					} catch (SQLException sql) {
						sql.printStackTrace();
					}
				}
				else if(e instanceof HierarchyEditor && templ.getEditableProp().getDataType() != null) {
					((HierarchyEditor) e).fill(DataType.getIGDType(templ.getEditableProp().getDataType()));
				}
				else if(e instanceof AnalystCollectionEditor){
					try {
						// Analysts come from the panel's well for local panels, from the block
						// template's project and panel discipline when a template has a panel, or
						// from the template's own project and type discipline when there is only a
						// template.
						List<Userdef> analysts = null;
						if(templ == null && panel != null) {
							analysts = ((SBPanel)panel).getAnalystsInWell();
						} else if(panel != null) {
							analysts = sbdb.getAnalystsInProject(panel.getBlock().getTemplate().getProjID(), panel.getPanelType().getDiscipline());
						} else if(templ != null) {
							analysts = sbdb.getAnalystsInProject(templ.getProjID(), templ.getType().getDiscipline());
						}
						((AnalystCollectionEditor)e).restrictList(analysts);
					} catch (SQLException | SBException ex) {
						ex.printStackTrace();
						((AnalystCollectionEditor)e).restrictList(null);
					}
				}
				else if(e instanceof PanelTaxonOccFilterEditor) {
					// Picks the project as in the group-set branch, leaving 0 when the well has no
					// project IDs, and takes the discipline from the template's type or else from
					// the panel's type.
					int projID = 0;
					if(templ != null) projID = templ.getProjID();
					else if(panel != null && panel.getBlock().getWell() != null) {
						Set<Integer> set = panel.getBlock().getWell().getHeader().getProjIDs();
						if(!set.isEmpty()) projID = set.iterator().next();
					}
					((PanelTaxonOccFilterEditor)e).setContext(null,
							templ != null ? templ.getType().getDiscipline(): panel.getPanelType().getDiscipline(),
							projID);
				}
			}
			// Can be null when no editor is registered for the cell's class.
			return e;
		}
    }
}
