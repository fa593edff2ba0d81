package model2_1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import model2_1.api.Discipline;

import util.SBException;

/**
 * Reads wells and their data from an ODM database (MS Access, through the UCanAccess JDBC driver).
 * Its tables:
 * <pre>
 * WELL (WELL_ID, WELL_NAME, WELL_CODE, COUNTRY, FIELD, LOCATION, DEPTH_UNITS)
 * PROJECT (PROJECT_ID, PROJECT_NAME), PROJECT_WELL (PROJECT_ID, WELL_ID)
 * ODM_METADATA (TABLE_ID, TABLE_NAME, TABLE_DESCRIP, DATA_TYPE, COLUMN_DESCRIP): the kinds of data
 *     held, each a data type of a data table
 * data tables (WELL_ID, DATA_TYPE, TOP_DEPTH, BASE_DEPTH, NAME, VALUE)
 * </pre>
 * Each metadata entry is mapped by the user to a data type (and IGD type and level),
 * then loaded into workspace wells: comments (NAME, at the top depth down to the base depth),
 * intervals (zones of the unit NAME in a scheme named after the table), events (NAME, type T, B or
 * S in VALUE, at the top depth) or lithology (NAME, a lithology description, between the depths).
 */
public class ODMReader {

    private final String dbName;
    private final Connection con;
    /** The kinds of data the database holds, with the user's mapping of each. */
    public final List<ODMMetadataEntry> metadata = new ArrayList<>();

    public ODMReader(String dbName) throws SQLException {
        this.dbName = dbName;
        // The connection stays open until close(); once it is closed, selectWells refuses to run.
        con = DriverManager.getConnection("jdbc:ucanaccess://" + dbName);
        // Entries are kept in table and data type order.
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT TABLE_ID,TABLE_NAME,TABLE_DESCRIP,DATA_TYPE,COLUMN_DESCRIP FROM ODM_METADATA ORDER BY TABLE_ID,DATA_TYPE");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                metadata.add(new ODMMetadataEntry(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
            }
        }
    }

    public void close() throws SQLException {
        con.close();
    }

    /** The wells whose name, code, country, field and location match the patterns (SQL LIKE, '%' any text, case ignored). */
    public List<WellSearchResult> selectWells(String name, String code, String country, String field, String location)
            throws SBException, SQLException {
        if (con.isClosed()) {
            throw new SBException("The ODM database " + dbName + " is closed");
        }
        List<WellSearchResult> list = new ArrayList<>();
        // UCASE on both sides makes the matching case-insensitive. COALESCE lets a null country,
        // field or location match '%', while a null well name or code matches no pattern.
        try (PreparedStatement ps = con.prepareStatement("SELECT WELL_ID,WELL_NAME,WELL_CODE,COUNTRY,FIELD,LOCATION,DEPTH_UNITS FROM WELL"
                + " WHERE UCASE(WELL_NAME) LIKE UCASE(?) AND UCASE(WELL_CODE) LIKE UCASE(?) AND UCASE(COALESCE(COUNTRY,'')) LIKE UCASE(?)"
                + " AND UCASE(COALESCE(FIELD,'')) LIKE UCASE(?) AND UCASE(COALESCE(LOCATION,'')) LIKE UCASE(?) ORDER BY WELL_NAME")) {
            String[] args = {name, code, country, field, location};
            for (int i = 0; i < args.length; i++) {
                // A null or blank pattern becomes '%', which matches any value.
                ps.setString(i + 1, args[i] == null || args[i].trim().isEmpty() ? "%" : args[i].trim());
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Only a depth unit of "F" (any case) gives feet; anything else, null
                    // included, gives metres.
                    list.add(new WellSearchResult(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), null,
                            rs.getString(6), "", "F".equalsIgnoreCase(rs.getString(7)) ? 'F' : 'M'));
                }
            }
        }
        return list;
    }

    /** The projects of the database, with their wells. */
    public List<Project> getProjects() throws SQLException {
        List<Project> list = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement("SELECT PROJECT_ID,PROJECT_NAME FROM PROJECT ORDER BY PROJECT_NAME");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(new Project(rs.getInt(1), rs.getString(2)));
            }
        }
        for (Project p : list) {
            // One query is run per project for its wells.
            try (PreparedStatement ps = con.prepareStatement("SELECT w.WELL_ID,w.WELL_NAME,w.WELL_CODE,w.DEPTH_UNITS FROM WELL w,"
                    + " PROJECT_WELL p WHERE p.PROJECT_ID=? AND w.WELL_ID=p.WELL_ID ORDER BY w.WELL_NAME")) {
                ps.setInt(1, p.id);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        p.wells.add(new ODMWell(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
                    }
                }
            }
        }
        return list;
    }

    /** Calls the row handler for each row of a data type of a table for each well (top, base, name, value). */
    private void load(SBdb ws, List<ODMWell> wells, String tableName, String dataType, RowHandler handler) throws SQLException, SBException {
        // The table name is joined into the SQL text and cannot be a parameter, so only letters,
        // digits and underscores are accepted.
        if (!tableName.matches("\\w+")) {
            throw new SBException("Invalid ODM table name: " + tableName);
        }
        for (ODMWell w : wells) {
            // A new loader is made for each well, since each well has its own depth units.
            Loader loader = new Loader(ws, w.units);
            WsWell well = loader.wellOf(w.wellName, w.wellCode);
            try (PreparedStatement ps = con.prepareStatement("SELECT COUNTRY FROM WELL WHERE WELL_ID=?")) {
                ps.setInt(1, w.wellID);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // The header's country is set from the ODM well each time a data type is
                        // loaded.
                        well.getHeader().setCountry(rs.getString(1));
                    }
                }
            }
            // Rows reach the handler in order of increasing top depth.
            try (PreparedStatement ps = con.prepareStatement("SELECT TOP_DEPTH,BASE_DEPTH,NAME,VALUE FROM " + tableName
                    + " WHERE WELL_ID=? AND DATA_TYPE=? ORDER BY TOP_DEPTH")) {
                ps.setInt(1, w.wellID);
                ps.setString(2, dataType);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        double top = rs.getDouble(1);
                        // getObject tells a null base from 0. A missing base becomes the top
                        // depth, so the row stands for a single depth.
                        Double base = rs.getObject(2) == null ? null : rs.getDouble(2);
                        // Rows with a null or blank name are skipped. The name is trimmed; the
                        // value is passed as read and may be null.
                        if (rs.getString(3) != null && !rs.getString(3).trim().isEmpty()) {
                            handler.row(loader, well, top, base == null ? top : base, rs.getString(3).trim(), rs.getString(4));
                        }
                    }
                }
            }
        }
    }

    private interface RowHandler {
        void row(Loader loader, WsWell well, double top, double base, String name, String value) throws SQLException, SBException;
    }

    /** Loads comments of a discipline into version 0. */
    public void loadBiocom(SBdb ws, List<ODMWell> wells, String tableName, String dataType, Discipline disc) throws SQLException, SBException {
        // A base is given only when it lies below the top: top 1200 with base 1200 gives a comment
        // at 1200 alone.
        load(ws, wells, tableName, dataType, (l, well, top, base, name, value) -> l.biocom(well, l.interp0(), disc,
                l.analyst("ODM", null, disc), l.at(well, top),
                base > top ? l.at(well, base) : null, name));
    }

    /** Loads intervals as zones of a scheme named after the table, at a level, into version 0. */
    public void loadIntervals(SBdb ws, List<ODMWell> wells, String tableDescrip, String tableName, String dataType, int igdType, int hier)
            throws SQLException, SBException {
        // Levels below 1 become 1, e.g. hier 0 loads at level 1. The scheme is named after the
        // table description given by the caller.
        load(ws, wells, tableName, dataType, (l, well, top, base, name, value) -> l.zone(well, l.interp0(), l.scheme(igdType, tableDescrip, null),
                name, Math.max(hier, 1), top, base));
    }

    /** Loads events into version 0. */
    public void loadEvents(SBdb ws, List<ODMWell> wells, String tableName, String dataType) throws SQLException, SBException {
        load(ws, wells, tableName, dataType, (l, well, top, base, name, value) -> {
            // Where parseType gives null, the event is loaded as a top.
            SBEvent.EventType type = SBEvent.EventType.parseType(value);
            l.event(well, l.interp0(), name, type == null ? SBEvent.EventType.TOP : type, l.at(well, top));
        });
    }

    /** Loads interpreted lithology: intervals of the dictionary lithologies named. */
    public void loadLithology(SBdb ws, List<ODMWell> wells, String tableName) throws SQLException, SBException {
        // Every data type of the table is loaded, one for each entry whose table name matches
        // ignoring case.
        for (ODMMetadataEntry e : metadata) {
            if (e.tableName.equalsIgnoreCase(tableName)) {
                load(ws, wells, tableName, e.dataType, (l, well, top, base, name, value) -> {
                    // Accepts the plain description or one with its type suffix, e.g. "Calcareous
                    // (qualifier)".
                    Lithology lith = ws.getLithdesc().getLithologyFromDescription(name);
                    if (lith == null) {
                        // An unknown description stops the load; nothing loaded before it is
                        // undone by this method.
                        throw new SBException("Unknown lithology '" + name + "' in " + tableName);
                    }
                    well.addLithInterval(lith, l.toM(top, well), l.toM(base, well));
                });
            }
        }
    }

    /** The reader helpers for one workspace and depth units. */
    private static class Loader extends GenericReader {

        Loader(SBdb ws, String units) {
            // Only units beginning with a capital F count as feet; null and anything else give
            // metres.
            super(ws, "ODM", null, units != null && units.startsWith("F") ? 'F' : 'M');
        }

        WsWell wellOf(String name, String code) throws SQLException, SBException {
            return well(name, code, 'W');
        }
    }

    /** A well of the ODM database. */
    public static class ODMWell {

        final int wellID;
        final String wellName, wellCode, units;

        public ODMWell(int wellID, String wellName, String wellCode, String units) {
            this.wellID = wellID;
            this.wellName = wellName;
            this.wellCode = wellCode;
            this.units = units;
        }

        @Override
        public String toString() {
            return wellName + " (" + wellCode + ")";
        }
    }

    /** A project of the ODM database. */
    public static class Project {

        final int id;
        final String name;
        final List<ODMWell> wells = new ArrayList<>();

        Project(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public List<ODMWell> getWells() {
            return wells;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A kind of data of the ODM database (a data type of a table) and the data it is mapped to. */
    public static class ODMMetadataEntry {

        final int tableID;
        final String tableName, tableDescrip, dataType, columnDescrip;
        private String sbugsName = "";
        private int dtype, igdType, hier;

        ODMMetadataEntry(int tableID, String tableName, String tableDescrip, String dataType, String columnDescrip) {
            this.tableID = tableID;
            this.tableName = tableName;
            // A null description falls back to the table name, and a null column description to
            // the data type.
            this.tableDescrip = tableDescrip == null ? tableName : tableDescrip;
            this.dataType = dataType;
            this.columnDescrip = columnDescrip == null ? dataType : columnDescrip;
        }

        public int getODMTableID() {
            return tableID;
        }

        public String getODMTableName() {
            return tableName;
        }

        public String getODMTableDescrip() {
            return tableDescrip;
        }

        public String getODMDataType() {
            return dataType;
        }

        public String getODMColumnDescrip() {
            return columnDescrip;
        }

        /** The name of the data mapped to, "" when not mapped. */
        public String getSbugsName() {
            return sbugsName;
        }

        public int getDtype() {
            return dtype;
        }

        public int getIgdType() {
            return igdType;
        }

        public int getHier() {
            return hier;
        }

        /** Maps the entry to a data type (SBdb.dTypeNames), IGD type and level, shown by name. */
        public void setSbugs(String sbugsName, int dtype, int igdType, int hier) {
            // Null becomes "", the value for not mapped.
            this.sbugsName = sbugsName == null ? "" : sbugsName;
            this.dtype = dtype;
            this.igdType = igdType;
            this.hier = hier;
        }

        /** Clears the mapping. */
        public void clearSBugs() {
            // A cleared entry has the name "" and zeros for data type, IGD type and level.
            setSbugs("", 0, 0, 0);
        }
    }
}
