package ixtenix.legacy;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockType;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.panel.PanelType;

import model2_1.SBChart;
import model2_1.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * Turns a chart of the older charts module into a chart template of the destination project with the
 * legacy chart's name: one well block per well the legacy chart shows, in the order of its panels,
 * all made from one new well block template. That block has a scale panel and as many taxon panels
 * (of the user's discipline) as the legacy chart has panels for one well.
 */
public class LegacyChartConverter {

    private final SBdb sbdb;
    private final ChartManager manager;
    private final LegacyChart legChart;
    private final LegacyChartPanelOption panelOption;
    private final int projID;

    public LegacyChartConverter(SBdb sbdb, ChartManager manager, LegacyChart legChart,
            LegacyChartPanelOption panelOption, int destinationProjectID) {
        this.sbdb = sbdb;
        this.manager = manager;
        this.legChart = legChart;
        this.panelOption = panelOption;
        this.projID = destinationProjectID;
    }

    /**
     * @return the new chart template
     * @throws InvalidFieldException if the name is already used by a chart or well block template
     */
    public Object convertLegacyChart() throws SQLException, SBException, SBPermissionException, InvalidFieldException {
        List<SBChart> charts = new ArrayList<>();
        // A name can match several charts, and the loop below keeps the last one with this ID.
        SBChart.load(sbdb, charts, legChart.getName());
        SBChart legacy = null;
        for (SBChart c : charts) {
            if (c.getChartID() == legChart.getID()) {
                legacy = c;
            }
        }
        if (legacy == null) {
            throw new SBException("Legacy chart '" + legChart.getName() + "' was not found");
        }
        // Panel data is needed for counting wells. It is loaded only for the chart chosen.
        legacy.loadData();
        // panels per well, wells in the order of their first panel
        Map<Integer, Integer> wells = new LinkedHashMap<>();
        for (SBChart.Panel p : legacy.getPanels()) {
            // Panels with a well ID of 0 or less count toward no well and get no block.
            if (p.wellID > 0) {
                wells.merge(p.wellID, 1, Integer::sum);
            }
        }
        if (wells.isEmpty()) {
            throw new SBException("Legacy chart '" + legChart.getName() + "' shows no wells");
        }
        // The block template must hold the most panels any one well has. Wells with 2, 3 and 1
        // panels give 3 taxon panels.
        int nTaxonPanels = 0;
        for (int n : wells.values()) {
            nTaxonPanels = Math.max(nTaxonPanels, n);
        }

        String name = legChart.getName();
        String comments = "Converted from legacy chart " + name;
        BlockTemplate block = TemplateFactory.newBlockTemplate(manager, BlockType.WELL, name, comments, projID);
        // The scale panel comes first, then the taxon panels.
        block.addPanel(new PanelOcc(panel(PanelType.SCALE, name).getID()));
        // Taxon panels take the current user's discipline, not anything read from the legacy
        // chart.
        PanelType taxonType = PanelType.getDiscType(sbdb.getUser().getDiscipline());
        for (int i = 0; i < nTaxonPanels; i++) {
            block.addPanel(new PanelOcc(panel(taxonType, name).getID()));
        }
        // Added before the chart template, whose block occurrences refer to its ID.
        manager.addBlockTemplate(block);

        String props = new ChartProperties().getProperties();
        ChartTemplate chart = new ChartTemplate(manager, 0, name, comments, projID, props, 0, null, null, null, 0);
        manager.addChartTemplate(chart);
        LinkedList<ChartTemplate.BlockOcc> blocks = new LinkedList<>();
        for (int wellID : wells.keySet()) {
            // One block per well, in first-panel order, all made from the same template.
            blocks.add(new ChartTemplate.BlockOcc(block.getID(), wellID, 0, 0, null, null));
        }
        try {
            chart.update(sbdb, blocks, new HashSet<>(), new HashSet<>(), props, null, null, 0);
        } catch (IOException io) {
            // Rewrapped so callers see only the declared exception types.
            throw new SBException(io.getMessage(), io);
        }
        // Committed only after every template is stored, so an exception above skips the commit.
        sbdb.commit();
        return chart;
    }

    /** @return the default template of the type, or a local copy of it for the block */
    private PanelTemplate panel(PanelType type, String blockName) throws SQLException, SBException, SBPermissionException {
        PanelTemplate template = manager.getDefaultPanelTemplate(type);
        // With COPY each panel gets its own copy of the default. Otherwise every panel of this
        // type shares the default template.
        if (panelOption == LegacyChartPanelOption.COPY) {
            template = manager.addPanelTemplate(type.toString(),
                    "Local to " + BlockType.WELL.getShortDescr() + " block template [" + blockName + "]",
                    projID, template, false);
        }
        return template;
    }
}
