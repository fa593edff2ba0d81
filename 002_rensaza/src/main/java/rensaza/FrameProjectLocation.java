/*
 * Builds a window with a scrollable map of one project's wells. The constructor lays out the
 * components, sets the title and icons through SBFrame.init, and then calls setProject. setProject
 * reads every well of the project from the database into a list and wraps the list in a new
 * location block and its panel. It then ends the previous chart and builds a fresh one, while
 * keeping a single ChartJPanel across calls. initComponents has to run before setProject, because
 * setProject puts the chart panel into the scroll pane that initComponents creates.
 */
package rensaza;

import java.awt.Dimension;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import ixtenix.core.Chart;
import ixtenix.core.LocationBlock;
import ixtenix.panel.PanelProjectLocation;

import model2_1.Project;
import model2_1.SBdb;
import model2_1.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SBException;

/**
 * Window showing a location map of a project's wells: a chart holding one location block, whose
 * panel marks each well with a position at its longitude and latitude. FrameWells keeps one and
 * points it at another project with setProject.
 */
public class FrameProjectLocation extends SBFrame {

    /**
     * Database used to list the project's wells and handed to each new location block.
     */
    private final SBdb sbdb;
    /**
     * The chart now shown; each setProject replaces it and terminates the one before.
     */
    private Chart chart;
    /**
     * Created on the first setProject and kept; later calls only give it the new chart.
     */
    private ChartJPanel chartPanel;

    public FrameProjectLocation(FrameRensaza parent, SBdb sbdb, Project project) throws SQLException, SBException {
        this.sbdb = sbdb;
        // Must come before setProject, which needs jScrollPane1 to exist.
        initComponents();
        // The title comes from the project passed here; setProject does not change it.
        super.init("Project Map : " + project.getName(), new String[]{"48Wells.png", "32Wells.png", "24Wells.png", "16Wells.png"});
        setProject(project);
    }

    /** Draws the map of the project's wells. */
    public void setProject(Project project) throws SQLException, SBException {
        // The iterator is drained so the panel receives the complete list of wells.
        List<Well> wells = new ArrayList<>();
        Iterator<Well> it = sbdb.getWellIterator(project.getID());
        while (it.hasNext()) {
            wells.add(it.next());
        }
        LocationBlock block = new LocationBlock(sbdb);
        // The panel is assigned after the block is built because the panel takes the block itself.
        block.panel = new PanelProjectLocation(block, wells);
        // Null only on the first call, when there is no earlier chart to end.
        if (chart != null) {
            chart.terminate();
        }
        chart = new Chart();
        chart.addBlock(block);
        // The first call puts the panel into the viewport; later calls swap the chart in the same
        // panel.
        if (chartPanel == null) {
            chartPanel = new ChartJPanel(chart);
            jScrollPane1.setViewportView(chartPanel);
        } else {
            chartPanel.setChart(chart);
        }
        // Resets the zoom to 1 for each project; revalidate then lets the scroll pane pick up the
        // new size.
        chartPanel.setSize(1f);
        chartPanel.revalidate();
        chartPanel.repaint();
    }

    Chart getChart() {
        return chart;
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jButtonClose = new JButton("Close");

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(300, 300));
        // Close only hides the frame so it can be shown again, while the window's own close button
        // disposes it.
        jButtonClose.addActionListener(evt -> setVisible(false));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane starts at 600 by 500 and grows with the window; the Close button sits
        // right-aligned below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(jButtonClose))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonClose)
                .addContainerGap())
        );
        pack();
    }

    private JButton jButtonClose;
    private JScrollPane jScrollPane1;
}
