/*
 * Builds and holds a chart block that shows every well of one project, with depth bounds and scale
 * kept in its block properties. The template constructor loads the project's wells from the
 * database. When no properties are given, it derives the depth range from those wells, using each
 * well's TVD list when it has one and its sample depths otherwise. The block registers as a weak
 * observer of its project, and setProject moves that registration and reloads the wells. Panels
 * are accepted only if their type can plot a project block, and drawing delegates to the inherited
 * panel drawing.
 */
package ixtenix.core;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;

import ixtenix.correlation.CorrelationType;
import ixtenix.panel.SBPanel;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import util.SBException;

public class ProjectBlock extends WellBlock {

    /**
     * Builds a block without a template; a null bp leaves prop untouched, and init then registers
     * the block with the project.
     */
    public ProjectBlock(Project project, SBdb db, BlockProperties bp) throws SQLException, SBException {
        super(null, db);
        this.project = project;
        if (bp != null) {
            this.prop = bp;
        }
        init();
    }

    public ProjectBlock(BlockTemplate temp, Project project, SBdb db, BlockProperties bp) throws SBException, SQLException {
        super(db, temp);
        this.project = project;
        if (project != null) {
            // Wells are loaded before the bounds loop below, because that loop reads getWells().
            setWells(db.getWellIterator(project.getID()));
        }
        if (bp != null) {
            this.prop = bp;
        } else {
            prop = new BlockProperties(BlockProperties.ScaleType.TVD);
            if (project != null) {
                Double minDepth = null, maxDepth = null;
                //Set up initial bounds
                for (Well well : getWells()) {
                    // The TVD list is used only when it exists and is non-empty, else the sample
                    // depths. Example: well A with TVD 100–900 and well B with no TVD and samples
                    // 50–400 give minDepth 50 and maxDepth 900.
                    boolean hasTVD = well.getTVDlist(false) != null && !well.getTVDlist(false).getList().isEmpty();
                    if (minDepth == null) {
                        minDepth = hasTVD ? well.getTVDlist(false).getTopTVD() : well.getTopSampleDepth();
                    } else {
                        minDepth = Math.min(hasTVD ? well.getTVDlist(false).getTopTVD() : well.getTopSampleDepth(), minDepth);
                    }
                    if (maxDepth == null) {
                        maxDepth = hasTVD ? well.getTVDlist(false).getBaseTVD() : well.getBaseSampleDepth();
                    } else {
                        maxDepth = Math.max(hasTVD ? well.getTVDlist(false).getBaseTVD() : well.getBaseSampleDepth(), maxDepth);
                    }
                }
                // With no wells both bounds stay null, so top, base and scale keep the defaults of
                // the new TVD properties.
                if (minDepth != null && maxDepth != null) {
                    this.setTopDepth((float) getDefaultDepthBound(true, minDepth, maxDepth, getWell().getWellUnits()));
                    this.setBaseDepth((float) getDefaultDepthBound(false, minDepth, maxDepth, getWell().getWellUnits()));
                    this.setScale((float) getDefaultScale(minDepth, maxDepth, getWell().getWellUnits()));
                }
            } else {
                //Project is null
                this.prop.setMin(0);
                // Without a project there are no wells to measure, so fixed bounds of 0 to 100 and
                // a scale of 1000 are used.
                this.prop.setMax(100);
                this.prop.setScale(1000);
            }

        }
        // Height is recalculated on every path, including when the caller supplied bp, so it
        // matches the bounds in prop.
        prop.calcHeight();
        init();
    }

    /**
     * Called from both constructors and from setProject after the project field changes; a null
     * project is simply not observed.
     */
    private void init() {
        if (project != null) {
            project.addWeakObserver(this);
        }
    }

    /**
     * 
     * @param cp
     * @param mode
     * @param correlationEvents correlation points of each correlation type,
     * passed on to the panels
     * @return 
     */
    @Override
    synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationEvents, Chart.Mode correlationMode) {
        return drawPanels(g, x, y, cp, mode, correlationEvents, correlationMode);
    }

    @Override
    public void addPanel(SBPanel panel) {
        // Rejects any panel whose type cannot plot a PROJECT block, before the inherited add runs.
        if (!panel.getPanelType().canPlot(BlockType.PROJECT)) {
            throw new IllegalArgumentException("Attempt to add invalid panel type to ProjectBlock.");
        } else {
            super.addPanel(panel);
        }
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public void setProject(Project projId) throws SQLException, SBException {
        // Identity comparison: setting the same project again does nothing, so the observer is not
        // registered twice and the wells are not reloaded.
        if (this.project == projId) {
            return;
        } else {
            // The old project is released first so this block stops getting its notifications.
            if (this.project != null) {
                this.project.deleteObserver(this);
            }
            this.project = projId;
            init();
            setWells(getDb().getWellIterator(projId.getID()));
        }
    }

    @Override
    public float getTopDepth() {
        // Top and base depth are the min and max of prop, the same fields the constructor fills.
        return prop.getMin();
    }

    @Override
    public float getBaseDepth() {
        return prop.getMax();
    }

    float drawHorz(SBGraphics g, float x, float y, ChartProperties cp) {
        getHeight();
        Iterator<SBPanel> it = panels.iterator();
        float yPos = y;
        while (it.hasNext()) {
            SBPanel panel = it.next();
            // Panels are stacked downwards: each panel's returned value is added to yPos, while
            // the returned x is the unchanged start.
            yPos += panel.drawHorz(g, x, yPos, cp, prop);
        }
        return x;
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.PROJECT;
    }

}
