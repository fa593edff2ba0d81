package ixtenix.legacy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import model2_1.SBdb;

import util.SB;
import util.SBException;

/**
 * Manages the information and properties about previously made charts.
 *
 * <p>
 * This class loads chart data from the database only as and when it is needed.
 *
 * <p>
 * Support for legacy chart types only.
 *
 */
public class LegacyChartCache {

    /**
     * The collection of legacy charts that have been retrieved so far, that
     * this instance is holding onto.
     *
     * <p>
     * Sorted by legacy chart type
     */
    private final EnumMap<LegacyChartType, HashMap<Integer, LegacyChart>> legacyCharts;

    /**
     * Initialises legacyCharts with new HashMap's for each different type of
     * legacy chart.
     */
    public LegacyChartCache() {
        // Every chart type gets an empty map here, so the get calls in the search never return
        // null for a type.
        legacyCharts = new EnumMap<>(LegacyChartType.class);

        for (LegacyChartType legChtType : LegacyChartType.values()) {
            legacyCharts.put(legChtType, new HashMap<>());
        }
    }

    /**
     * A search function for locating existing chart.
     *
     * @param sbdb database to search in
     * @param chart_name name of the legacy chart to find
     * @param well_name name of the well that the chart is used with
     * @param type of legacy chart to find
     * @return a linked list of matching legacy charts
     * @throws SQLException if error occurred retrieving the chart details from
     * the database
     * @throws SBException if an error occurred converting well_id to a well
     * object
     */
    public List<LegacyChart> searchLegacyCharts(SBdb sbdb, String chart_name, String well_name, LegacyChartType type) throws SQLException, SBException {
        List<LegacyChart> legCharts = new LinkedList<>();

        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            for (LegacyChartType legChtType : LegacyChartType.values()) {
                // A null type searches every legacy chart type in turn, and the results are
                // appended in the enum's order.
                if (type == null || type == legChtType) {
                    // query the database to get info on the chart
                    String sql = "SELECT " + legChtType.idName + ",name";
                    // Only the CHART type's table is read with a well_id column, and only it is
                    // filtered by well below.
                    if (legChtType == LegacyChartType.CHART) {
                        sql += ",well_id";
                    }
                    sql += " FROM " + sbdb.DBTableName(legChtType.tableName);
                    boolean hasNameFilter = chart_name != null && !chart_name.isEmpty();
                    if (hasNameFilter) {
                        sql += " WHERE ucase(name) like " + SB.DBString(chart_name.toUpperCase());
                    }
                    if (legChtType == LegacyChartType.CHART && well_name != null && !well_name.isEmpty()) {
                        // The well filter joins with AND when a name filter was already added,
                        // otherwise it starts the WHERE clause.
                        sql += (hasNameFilter ? " AND" : " WHERE")
                                + " well_id IN(SELECT well_id FROM " + sbdb.DBTableName("WELLS")
                                + " w," + sbdb.DBTableName("WELL_IDENT")
                                + " v WHERE w.well_code=v.well_code "
                                + " AND ucase(well_name) like " + SB.DBString(well_name.trim().toUpperCase()) + ")";
                    }
                    // Ordering by id keeps results stable within each type across searches.
                    sql += " ORDER BY " + legChtType.idName;
                    // The same statement is reused for each type; running a new query closes the
                    // previous result set.
                    ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

                    while (rs.next()) {
                        // key can either be versionID or chartID
                        int ID = rs.getInt(legChtType.idName);

                        // if this is a chart we have previously buffered then
                        // retrieve it, rather than creating a new instance.
                        if (legacyCharts.get(legChtType).get(ID) != null) {
                            // A chart cached earlier is returned as the same instance, and its
                            // name and well are not read again from the database.
                            legCharts.add(legacyCharts.get(legChtType).get(ID));
                            continue;
                        }

                        // if this chart wasn't found then create a new instance
                        String chartName = rs.getString("name");
                        // Chart types other than CHART have no well column, so their well name
                        // stays "none".
                        String wellName = "none";
                        if (legChtType == LegacyChartType.CHART) {
                            int wellID = rs.getInt("well_id");
                            // A well id of zero or less, including a SQL NULL that getInt reads as
                            // 0, is reported as multi-well.
                            if (wellID>0) {
                                wellName = sbdb.getWell(wellID).getWellName();
                            } else {
                                wellName = "multi-well";
                            }
                        }
                        LegacyChart legChart = new LegacyChart(ID, chartName, legChtType, wellName);

                        // add the new chart to the local collection that we are holding on to
                        legacyCharts.get(legChtType).put(ID, legChart);
                        // add it to the collection to return as a result of this search
                        legCharts.add(legChart);
                    }
                }
            }
        }
        return legCharts;
    }

}
