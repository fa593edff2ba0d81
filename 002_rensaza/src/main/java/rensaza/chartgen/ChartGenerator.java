package rensaza.chartgen;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.WellBlock;

import rensaza.ChartExporter;
import rensaza.io.ImageFileType;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import org.apache.commons.lang3.StringUtils;

import util.SB;
import util.SBException;

/**
 * Creates chart PDFs for all the wells in a project, or for all wells if no
 * project is set.
 */
public class ChartGenerator {

    /**
     * Shared by all instances; progress goes through this logger, one INFO line per well and one
     * per saved file.
     */
    private static final Logger LOGGER = Logger.getLogger(ChartGenerator.class.getName());

    private final ChartManager chartManager;
    private final SBdb sbdb;
    private final String urlTemplate;
    private Project project;
    private ChartTemplateBase template;
    /**
     * File path, may contain parameter placeholders.
     */
    private String filePath;
    private ChartProperties chartProperties;

    /**
     * The file path is checked before any field is set, so a blank path throws
     * IllegalArgumentException and no generator is built.
     */
    public ChartGenerator(ChartManager chartManager, SBdb sbdb, String filePath, String urlTemplate) {
        // Throw IllegalArgumentException if filePath is blank.
        setFilePath(filePath);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.filePath = filePath;
        // A blank or whitespace-only URL template becomes null, which turns off the CHART_URL
        // database update in saveChart.
        this.urlTemplate = StringUtils.stripToNull(urlTemplate);
    }

    /**
     * Builds one PDF per well and returns the created, updated and error counts. A failure on one
     * chart only raises the error count; an SQLException or SBException from reading the well list
     * ends the whole run.
     */
    public ChartGenerationResult generateCharts() throws SQLException, SBException {
        ChartGenerationResult result = new ChartGenerationResult();

        Iterator<Well> it = getWellIterator();
        while (it.hasNext()) {
            Well well = it.next();
            // Skip wells flagged with these ACM values:
            if ((well.getAcm() == 512) || (well.getAcm() == 1024)) {
                continue;
            }
            String filename = SB.makeFileName(well.getWellCode());
            File file;
            // A "<" in the path marks it as a template with placeholders; any other path is taken
            // as a plain directory.
            if (filePath.contains("<")) {
                // Replace parameters to create full path/filename.pdf:
                file = getFile(filename);
            } else {
                // Old format, just the directory, append the file name:
                file = new File(filePath, filename + ".pdf");
            }

            makeChart(well, file, result);
        }
        LOGGER.info("Chart generation completed successfully.");
        return result;
    }

    /**
     * Create a chart for the well and write it in PDF format to a file.
     * @param well Well.
     * @param file File to write.
     * @param result ChartGenerationResult.
     * @throws SQLException On database error.
     */
    private void makeChart(Well well, File file, ChartGenerationResult result) throws SQLException {
        LOGGER.log(Level.INFO, "Processing well: {0}", well);
        // Depth bounds are derived from the scale, so the scale has to be set first.
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        bp.setScale((float) WellBlock.getDefaultScale(well.getTopSampleDepth(),
                well.getBaseSampleDepth(), well.getWellUnits()));
        bp.setUnits(well.getWellUnits());
        float[] depthBnds = ChartBlock.getDefaultDepthBounds(well, bp.getSingleScale());
        bp.setLimits(depthBnds[0], depthBnds[1]);

        try {
            ChartTemplate.BlockOcc bOcc = new ChartTemplate.BlockOcc(0,
                    well.getWellID(), 0, 0, bp.getProperties(), null);
            
            Chart chart;
            // A ChartTemplate builds a whole chart. Any other template is cast to BlockTemplate,
            // and a ClassCastException from that cast is caught below as a RuntimeException.
            if (template instanceof ChartTemplate) {
                chart = ChartFactory.createChart((ChartTemplate) template, sbdb, chartManager, bOcc);
            } else {
                chart = new Chart();
                // Chart properties are applied only on the block-template path; a chart template
                // keeps its own.
                if (chartProperties != null) {
                    chart.setProperties(chartProperties);
                }
                chart.addBlock(ChartFactory.createBlock(sbdb, (BlockTemplate) template, bOcc));
            }
            // The chart's data has to be loaded before it is exported.
            chart.setData();
            boolean chartWasNew = saveChart(chart, file, well);
            if (chartWasNew) {
                result.incrementCreated();
            } else {
                result.incrementUpdated();
            }
        } catch (IOException | SQLException | SBException | RuntimeException e) {
            // Log exception and continue to next chart:
            LOGGER.log(Level.WARNING, "Error saving chart - skipping this chart", e);
            result.incrementErrors();
        }
    }

    /**
     * Write the chart to PDF file.
     *
     * @param chart Chart.
     * @param file  File to create.
     * @param well The well to update, in case a URL template is defined.
     * @return true if this is a new chart, false if existing chart was updated.
     * @throws IOException From chart writing.
     * @throws SQLException From updating chart URL, in case that is enabled.
     */
    private boolean saveChart(Chart chart, File file, Well well) throws IOException, SQLException {
        boolean retval = false;
        
        // File existence is checked before the export writes the file; checking afterwards would
        // report every chart as updated.
        if (!file.exists()) {
            retval = true;
        }
        ChartExporter.saveVectorImage(file, ImageFileType.PDF, chart, sbdb, false);

        if (urlTemplate != null) { // In this case the file name is similar to the URL:
            // The URL is made from the same file name as the PDF, so the link and the file match.
            String fileName = SB.makeFileName(well.getWellCode());
            String url = ParamDecoder.decodeParam(urlTemplate, fileName);
            // The values are quoted through SB.DBString and joined into the SQL string.
            String sql = "UPDATE " + sbdb.DBTableName("WELLS")
                    + " SET CHART_URL=" + SB.DBString(url)
                    + " WHERE WELL_CODE=" + SB.DBString(well.getWellCode());
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                stmt.executeUpdate(sql);
                // Commits after each well, so URLs saved before a later failure are kept.
                sbdb.commit();
            }
        }

        LOGGER.log(Level.INFO, "Saved chart of well: {0} in file: {1}",
                new Object[]{well.getWellName(), file.getName()});
        return retval;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * A blank string is only logged, and the lookup still runs. If nothing is found the project
     * becomes null, and generateCharts then covers all wells.
     */
    public void setProject(String projString) throws SQLException {
        if (StringUtils.isBlank(projString)) {
            LOGGER.warning("No project string supplied");
        }
        project = sbdb.getProject(projString);
        if (project != null) {
            LOGGER.log(Level.INFO, "Using project ''{0}''.", project.getName());
        } else {
            LOGGER.log(Level.WARNING, "Project ''{0}'' not found.", projString);
        }
    }

    private Iterator<Well> getWellIterator() throws SQLException, SBException {

        if (project != null) {
            return sbdb.getWellIterator(project.getID());
        } else { // Create a temporary list and return its iterator:
            LinkedList<Well> allWells = new LinkedList<>();
            String sql = "SELECT well_id from " + sbdb.DBTableName("WELL_IDENT")
                    + " order by well_id";
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                while (rs.next()) {
                    int wellID = rs.getInt("well_id");
                    try {
                        allWells.add(sbdb.getWell(wellID));
                    } catch (SBException sbe) {
                        LOGGER.log(Level.WARNING, "Exception loading well with wellID: " + wellID, sbe);
                    }
                }
            }
            // Commits after the read, which ends the transaction the query opened.
            sbdb.commit();
            return allWells.iterator();
        }
    }

    /**
     * Set parameters into the parameter-template to create a File to save PDF in.
     *
     * @param filename File (base) name.
     * @return A File object set to the above file in the directory path with
     * parameters replaced.
     */
    private File getFile(String filename) {
        File file = new File(ParamDecoder.decodeParam(filePath, filename));
        // OK so now we have to create any missing folders:
        LinkedList<File> parents = new LinkedList<>();
        File parent = file;
        // Climbs from the file upward until it finds an existing folder, pushing each missing one
        // so the outermost comes off the list first. For a/b/c.pdf where only a exists, the list
        // holds [a/b]. A relative path with no existing ancestor reaches a null parent and throws
        // NullPointerException.
        while (!(parent = parent.getParentFile()).exists()) {
// The method mkdir only creates one subfolder level, and we may need
// to create more than one so use a list to remember folders to create.
            parents.push(parent);
        }
        while (!parents.isEmpty()) {
            parent = parents.pop();
            // mkdir returns false if another process made the folder first, and that also throws
            // here.
            boolean makeResult = parent.mkdir();
            if (!makeResult) {
                throw new RuntimeException("Cannot create folder: " + parent.toString());
            }
        }
        return file;
    }

    public Project getProject() {
        return project;
    }

    /**
     * Null is rejected at once, because makeChart relies on a template being set.
     */
    public void setTemplate(ChartTemplateBase template) {
        if (template == null) {
            throw new NullPointerException("Tried to set template to null");
        }
        this.template = template;
        LOGGER.log(Level.INFO, "Using chart template: {0}", template.getName());
    }

    /**
     *
     * @param filePath Folder path, or file name template.
     * @throws IllegalArgumentException if parameter is null or blank.
     */
    public final void setFilePath(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            throw new IllegalArgumentException("File path cannot be blank");
        }
        this.filePath = filePath;
    }

    /**
     * Set this chart prop's object. It can be partial, only containing a
     * font so as to supply a default. It is applied to charts built from a
     * block template.
     *
     * @param chartProperties ChartProperties
     */
    public void setChartProperties(ChartProperties chartProperties) {
        this.chartProperties = chartProperties;
    }
}
