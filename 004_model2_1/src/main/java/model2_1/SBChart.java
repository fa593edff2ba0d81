package model2_1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * A chart of the older charts module (SBCHARTS row, its panels the SBCHPANL rows), read to find
 * which wells, taxon groups, group sets and composite standards it uses.
 */
public class SBChart {

    /** One panel of a chart: the well it shows and the data it draws; IDs of 0 are unused. */
    public static class Panel {
        /**
         * Fields come from rs.getInt, which gives 0 for SQL NULL, so NULL columns read as unused.
         */
        public int panelNo;
        public int wellID;
        public int groupID;
        public int filterGroup;
        public int highlightGroup;
        public int setID;
        public int cmpStdID;
    }

    private final SBdb db;
    private final int chartID;
    private final String name;
    private List<Panel> panels;

    private SBChart(SBdb db, int chartID, String name) {
        this.db = db;
        this.chartID = chartID;
        this.name = name;
    }

    /** Adds the charts whose name is like pattern (SQL LIKE, e.g. "%" for all) to charts. */
    public static void load(SBdb db, List<? super SBChart> charts, String pattern) throws SQLException {
        // The pattern is bound as a parameter. Charts are added in chart_id order after those
        // already in the list.
        String sql = "SELECT chart_id,name FROM " + db.DBTableName("SBCHARTS") + " WHERE name LIKE ? ORDER BY chart_id";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, pattern);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    charts.add(new SBChart(db, rs.getInt("chart_id"), rs.getString("name")));
                }
            }
        }
    }

    /** Reads the chart's panels. */
    public void loadData() throws SQLException, SBException {
        // Each call replaces the list, so calling again rereads the panels.
        panels = new ArrayList<>();
        String sql = "SELECT panel_no,well_id,grp_id,filter_grp_id,highlight_grp_id,grpset_id,std_id FROM "
                + db.DBTableName("SBCHPANL") + " WHERE chart_id=? ORDER BY panel_no";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, chartID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    Panel p = new Panel();
                    p.panelNo = rs.getInt("panel_no");
                    p.wellID = rs.getInt("well_id");
                    p.groupID = rs.getInt("grp_id");
                    p.filterGroup = rs.getInt("filter_grp_id");
                    p.highlightGroup = rs.getInt("highlight_grp_id");
                    p.setID = rs.getInt("grpset_id");
                    p.cmpStdID = rs.getInt("std_id");
                    panels.add(p);
                }
            }
        }
    }

    public int getChartID() {
        return chartID;
    }

    /** The panels read by loadData. */
    public List<Panel> getPanels() {
        // Null until loadData is called. This returns the list itself.
        return panels;
    }

    /** Whether a panel draws, filters or highlights the taxon group (after loadData). */
    public boolean hasGroup(int groupID) {
        // panels must be loaded first. A groupID of 0 matches any panel with an unused group
        // field.
        for (Panel p : panels) {
            if (p.groupID == groupID || p.filterGroup == groupID || p.highlightGroup == groupID) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
