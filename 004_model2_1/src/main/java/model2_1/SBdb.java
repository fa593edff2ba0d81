package model2_1;

import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import model2_1.api.Discipline;

import util.ColourUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBObservable;
import util.SBPermissionException;
import util.exception.SqlCache;

/**
 * The connection to one database and the session's caches of what was loaded from it.
 */
public class SBdb extends SBObservable {

    // == core ==

    /**
     * The database products a connection can be made to. Only H2 is run here; the others keep
     * their drivers, URLs and SQL dialect differences so their connections still open as named.
     */
    public enum DBType {
        H2("H2"), ORACLE("Oracle"), MSSQLSERVER("SQL Server"), POSTGRESQL("PostgreSQL"), MYSQL("MySQL"),
        SQLITE("SQLite"), ACCESS("MS Access");

        private final String name;

        DBType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Names of the organiser data types, indexed by data type number (0-27). */
    public static final String[] dTypeNames = {"Well header", "Samples",
        "Micro analyses", "Micro biocoms", "Nanno analyses", "Nanno biocoms", "Paly analyses", "Paly biocoms",
        "Macro analyses", "Macro biocoms", "Chronostratigraphy", "Biozones", "Lithostratigraphy", "Sequences",
        "SQ picks", "Palaeoenvironments", "Well events", "LOC", "Interp comments", "Cores", "Casing",
        "Interpreted lithology", "Sample lithology", "Curves", "Markers", "TVD", "TWT", "Core shifts"};

    /** Data types of interpretation data (held per interpretation version). */
    private static final int[] INTERP_DATA_TYPES = {3, 5, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    /** Analyses data types (2, 4, 6, 8) in Discipline order; biocoms are the type after each. */
    private static final int[] ANALYSES_DATA_TYPES = {2, 4, 6, 8};

    private static final String PREF_TABLE = "PREF_SYSTEM";
    private static final String PWD_CRYPT_KEY = "USERDEF_CRYPT_KEY_PLACEHOLDER";

    private Connection database;
    /** The data model a workspace was made from: the workspace commits through it. */
    private SBdb dataModel;
    private DBType dbType = DBType.H2;
    private String tablePrefix;
    private String fileName;

    /** The logged-in user; for a workspace, the user of the database it was made from. */
    private Userdef user;
    /** Users by ID: all of the database's after login, or those copied or read into a workspace. */
    private final Map<Integer, Userdef> users = new LinkedHashMap<>();
    private int nextWsUserID = FIRST_WS_ID;

    /**
     * The first ID of an object made in a workspace. Workspace IDs are positive, as the callers'
     * tests (ID &gt; 0: an object; 0: none) take them, and count up from here, clear of the
     * database keys that workspace copies of database objects keep.
     */
    static final int FIRST_WS_ID = 1_000_000_000;

    /** The company and location licensed to this database. */
    public Licence licence;

    private Map<Integer, Project> projects;
    /** Categories by mnemonic, and the colours kept for categories and other keys (CATCOL). */
    private final Map<String, Category> categories = new TreeMap<>();
    private final Map<String, Color> catColours = new LinkedHashMap<>();

    private boolean allowCountryCase;
    private boolean allowMultipleEnvSchemes;
    private boolean sampleTops;
    /** null: never set; true: set for all users; false: set for the current user only. */
    private Boolean sampleTopsScope;

    /** A new, empty workspace, or a database once connect is called. */
    public SBdb() {
    }

    /**
     * A new workspace for data read from files or copied from db: it takes db's user and the
     * preferences that govern how data are shown.
     */
    public SBdb(SBdb db) {
        this.dataModel = db;
        this.user = db.user;
        this.sampleTops = db.sampleTops;
        this.sampleTopsScope = db.sampleTopsScope;
        this.allowCountryCase = db.allowCountryCase;
        this.allowMultipleEnvSchemes = db.allowMultipleEnvSchemes;
        this.chartBlockWellID = db.chartBlockWellID;
        this.storeImage = db.storeImage;
    }

    /**
     * Opens the connection. The driver is the connection dialog's name (h2, sqlserver, oracle,
     * oracle oci, postgresql, mysql, sqlite, ucanaccess or odbc); host is the server, file path
     * (h2, without ".h2.db") or data source. A dotted instance "db.prefix" names the database and
     * the table prefix (schema); a plain one is the prefix for h2 and oracle and the database name
     * for the others. Anything after a ';' in the instance is added to the URL.
     */
    public boolean connect(String driver, String host, String instance, String uid, String pwd)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        String urlOptions = "";
        String dbName = null;
        tablePrefix = null;
        if (instance != null && instance.indexOf(';') >= 0) {
            urlOptions = instance.substring(instance.indexOf(';'));
            instance = instance.substring(0, instance.indexOf(';'));
        }
        String driverName = driver.trim().toLowerCase();
        String driverClass;
        String url;
        switch (driverName) {
            case "h2" -> {
                dbType = DBType.H2;
                driverClass = "org.h2.Driver";
                url = "jdbc:h2:" + host;
            }
            case "sqlserver" -> {
                dbType = DBType.MSSQLSERVER;
                driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                url = "jdbc:sqlserver://" + host;
            }
            case "oracle", "oracle oci" -> {
                dbType = DBType.ORACLE;
                driverClass = "oracle.jdbc.OracleDriver";
                url = (driverName.equals("oracle") ? "jdbc:oracle:thin:@" : "jdbc:oracle:oci:@") + host;
            }
            case "postgresql" -> {
                dbType = DBType.POSTGRESQL;
                driverClass = "org.postgresql.Driver";
                url = "jdbc:postgresql://" + host;
            }
            case "mysql" -> {
                dbType = DBType.MYSQL;
                driverClass = "com.mysql.jdbc.Driver";
                url = "jdbc:mysql://" + host;
            }
            case "sqlite" -> {
                dbType = DBType.SQLITE;
                driverClass = "org.sqlite.JDBC";
                url = "jdbc:sqlite:" + host;
            }
            case "ucanaccess" -> {
                dbType = DBType.ACCESS;
                driverClass = "net.ucanaccess.jdbc.UcanaccessDriver";
                url = "jdbc:ucanaccess://" + host;
            }
            case "odbc" -> {
                dbType = DBType.ACCESS;
                driverClass = "sun.jdbc.odbc.JdbcOdbcDriver";
                url = "jdbc:odbc:" + host;
            }
            default -> throw new ClassNotFoundException("Unknown database driver: " + driver);
        }
        if (instance != null && !instance.isEmpty()) {
            int dot = instance.lastIndexOf('.');
            if (dot >= 0) {
                dbName = instance.substring(0, dot);
                tablePrefix = instance.substring(dot + 1);
            } else if (dbType == DBType.H2 || dbType == DBType.ORACLE) {
                tablePrefix = instance;
            } else {
                dbName = instance;
            }
        }
        if (dbName != null && !dbName.isEmpty()) {
            url += dbType == DBType.MSSQLSERVER ? ";databaseName=" + dbName : "/" + dbName;
        }
        url += urlOptions;
        Class.forName(driverClass).newInstance();
        close();
        database = DriverManager.getConnection(url, uid == null ? "" : uid, pwd == null ? "" : pwd);
        database.setAutoCommit(false);
        boolean lower = dbType == DBType.POSTGRESQL;
        try (ResultSet rs = database.getMetaData().getColumns(null, getSchema(), lower ? "chtblock" : "CHTBLOCK",
                lower ? "well_id" : "WELL_ID")) {
            chartBlockWellID = rs.next();
        }
        fileName = dbType == DBType.H2 && !host.startsWith("tcp:") ? host.split(";")[0] + ".h2.db" : null;
        return true;
    }

    public boolean isConnected() {
        return database != null;
    }

    /** The JDBC connection (a workspace's: that of the data model it was made from, if any). Auto-commit is off. */
    public Connection getDatabase() {
        return database == null && dataModel != null ? dataModel.getDatabase() : database;
    }

    /** The connection, first checked to be still open when validate is true (a lost one is a network error). */
    public Connection getDatabase(boolean validate) throws SQLException {
        if (validate && (database == null || !database.isValid(10))) {
            throw new SQLException("The database connection was lost", "08003");
        }
        return database;
    }

    public void close() throws SQLException {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void commit() throws SQLException {
        SqlCache.printCommit();
        database.commit();
    }

    /** Rolls back; a failure is only printed, as callers call this from their own error handling. */
    public void doRollback() {
        SqlCache.printRollback();
        try {
            if (database != null) {
                database.rollback();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the SQL for error reports (SqlCache) and adapts it to this database's dialect:
     * Oracle, SQL Server and PostgreSQL take UPPER/LOWER for UCASE/LCASE.
     */
    public String modQuery(String sql) {
        if (dbType == DBType.ORACLE || dbType == DBType.MSSQLSERVER || dbType == DBType.POSTGRESQL) {
            sql = sql.replaceAll("(?i)\\bucase\\(", "UPPER(").replaceAll("(?i)\\blcase\\(", "LOWER(");
        }
        SqlCache.setSql(sql);
        SqlCache.printSql();
        return sql;
    }

    /** The table name as SQL must write it: with the table prefix (schema) when there is one. */
    public String DBTableName(String name) {
        return tablePrefix == null || tablePrefix.isEmpty() ? name : tablePrefix + "." + name;
    }

    /** A date-time literal in this database's SQL. */
    public String DBDate(Date date) {
        String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return switch (dbType) {
            case ORACLE -> "TO_DATE('" + s + "','YYYY-MM-DD HH24:MI:SS')";
            case ACCESS -> "#" + s + "#";
            case MSSQLSERVER, SQLITE, MYSQL -> "'" + s + "'";
            default -> "TIMESTAMP '" + s + "'";
        };
    }

    public DBType getDBType() {
        return dbType;
    }

    /** Character column type for CREATE TABLE. */
    public String getDBCharType() {
        return dbType == DBType.ORACLE ? "VARCHAR2" : "VARCHAR";
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    /** The schema for metadata lookups: the table prefix (upper case where the DB folds names), or null. */
    public String getSchema() {
        if (tablePrefix == null || tablePrefix.isEmpty()) {
            return null;
        }
        return dbType == DBType.POSTGRESQL ? tablePrefix.toLowerCase() : tablePrefix.toUpperCase();
    }

    /** The data source argument for the external chart program. */
    public static String getHostName(String hostName) {
        return "DSN=" + hostName;
    }

    /** Starts H2's PostgreSQL-protocol server, so an outside program can reach an embedded database. */
    public void startPgServer() throws SQLException {
        org.h2.tools.Server.createPgServer().start();
    }

    /** True for connection failures (SQL state class 08). */
    public boolean isNetworkError(SQLException ex) {
        return ex.getSQLState() != null && ex.getSQLState().startsWith("08");
    }

    /** True when the system preference table can be read, i.e. this is a program database. */
    public boolean validSchema() {
        try (Statement stmt = database.createStatement()) {
            stmt.executeQuery(modQuery("SELECT count(*) FROM " + DBTableName(PREF_TABLE))).close();
            return true;
        } catch (SQLException e) {
            doRollback();
            return false;
        }
    }

    /** Days until the Oracle account password expires; other databases never expire. */
    public int getDaysToPwExpiry() throws SQLException {
        if (dbType != DBType.ORACLE) {
            return Integer.MAX_VALUE;
        }
        try (Statement stmt = database.createStatement();
                ResultSet rs = stmt.executeQuery(modQuery("SELECT expiry_date FROM user_users"))) {
            if (rs.next() && rs.getTimestamp(1) != null) {
                return (int) ((rs.getTimestamp(1).getTime() - System.currentTimeMillis()) / 86400000L);
            }
        }
        return Integer.MAX_VALUE;
    }

    /** Size of the H2 database file in MB (two decimals), or 0 when it is not a local file. */
    public double getFileSize() {
        if (fileName == null || !new File(fileName).exists()) {
            return 0;
        }
        return Math.round(new File(fileName).length() / 10485.76) / 100.0;
    }

    /**
     * The program user abbreviation mapped to a database login through its system name, or
     * null when the login is blank or maps to no user.
     */
    public String getDefaultUser(String uid) throws SQLException {
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        String sql = "SELECT abr FROM " + DBTableName("USERDEF") + " WHERE UPPER(sysname)=? AND priv>0";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setString(1, uid.toUpperCase());
            try (ResultSet rs = pStmt.executeQuery()) {
                return rs.next() ? rs.getString("abr") : null;
            }
        }
    }

    /**
     * Logs in a user by abbreviation (any case) and password (stored upper case). An unknown ID,
     * a non-user (privilege 0) or a wrong password is refused with an SBException. On success the
     * users, the licence row, the system preferences, categories and projects are loaded.
     */
    public boolean login(String abr, String pwd) throws SQLException, SBException {
        loadUsers();
        Userdef u = abr == null ? null : findUser(abr.trim());
        if (u == null || u.getPriv() <= 0 || pwd == null || !pwd.toUpperCase().equals(u.getPwd())) {
            throw new SBException("Invalid user ID or password");
        }
        user = u;
        licence = new Licence(this);
        loadSystemPrefs();
        loadCategories();
        loadProjects();
        return true;
    }

    /**
     * Reads again what other sessions may have changed: users, projects, categories and system
     * preferences.
     */
    public void refresh() throws SQLException {
        loadUsers();
        loadProjects();
        loadCategories();
        loadSystemPrefs();
    }

    /**
     * Reads the whole database into memory: taxa and taxon groups, schemes, events, composite
     * standards, interpretations and every well.
     */
    public void load() throws SQLException, SBException {
        loadTaxa();
        getTxGroups();
        getTxGroupSets();
        getAbnSchemes();
        getSynSchemes();
        getIGDSchemes();
        getEvents();
        getCompositeStandards();
        getEnvSchemes();
        getAgeCurves();
        getInterps();
        for (int wellID : Well.getAllWellIDs(this)) {
            getWell(wellID);
        }
    }

    /** The logged-in user. */
    public Userdef getUser() {
        return user;
    }

    /** The logged-in user's ID, or 0 before login. */
    public int getUserID() {
        return user == null ? 0 : user.getUsrID();
    }

    /** A user's ID by abbreviation (any case), or 0 when there is no such user. */
    public int getUserID(String abr) throws SQLException {
        Userdef u = getUser(abr);
        return u == null ? 0 : u.getUsrID();
    }

    /** A user by ID, or null; a database is read again for an ID not loaded yet. */
    public Userdef getUser(int usrID) throws SQLException {
        if (!users.containsKey(usrID) && isConnected()) {
            loadUsers();
        }
        return users.get(usrID);
    }

    /**
     * A user by abbreviation (any case), or null. A database is read again for an abbreviation
     * not loaded yet, so users added by other sessions are found.
     */
    public Userdef getUser(String abr) throws SQLException {
        Userdef u = findUser(abr);
        if (u == null && abr != null && isConnected()) {
            loadUsers();
            u = findUser(abr);
        }
        return u;
    }

    private Userdef findUser(String abr) {
        for (Userdef u : users.values()) {
            if (u.getAbr().equalsIgnoreCase(abr)) {
                return u;
            }
        }
        return null;
    }

    /** All users and analysts, in ID order for a database, which is read again for them. */
    /**
     * Whether two workspace analysts can be matched to the same database analyst: false when a
     * well has analysis suites of both of the same discipline and number, or comments of both on
     * the same sample, in the same discipline and version.
     */
    public boolean checkAnalystConflicts(int usrID1, int usrID2) throws SQLException, SBException {
        Userdef u1 = getUser(usrID1), u2 = getUser(usrID2);
        for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext() && u1 != null && u2 != null;) {
            Well well = it.next();
            for (AnalystHeader h1 : well.getAnalystHeaders()) {
                for (AnalystHeader h2 : well.getAnalystHeaders()) {
                    if (h1.getAnalyst().equals(u1.getAbr()) && h2.getAnalyst().equals(u2.getAbr()) && h1.getDiscID() == h2.getDiscID()
                            && h1.getAnalyNumber() == h2.getAnalyNumber()) {
                        return false;
                    }
                }
            }
            for (java.util.Iterator<WellInterp> ii = well.getInterpIterator(); ii.hasNext();) {
                List<Biocom> comments = ii.next().getComments();
                for (Biocom b1 : comments) {
                    for (Biocom b2 : comments) {
                        if (b1.getAnalyst() == usrID1 && b2.getAnalyst() == usrID2 && b1.getDiscID() == b2.getDiscID()
                                && b1.getTopSample() == b2.getTopSample()) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public Collection<Userdef> getUsers() throws SQLException {
        if (isConnected()) {
            loadUsers();
        }
        return users.values();
    }

    /** Reads the users; those already loaded keep their objects (and the rows' values). */
    private void loadUsers() throws SQLException {
        String sql = "SELECT user_id,abr,name,sysname,password,disc_id,colour,priv FROM " + DBTableName("USERDEF")
                + " ORDER BY user_id";
        try (Statement stmt = database.createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
            while (rs.next()) {
                Userdef u = new Userdef(this, rs.getInt("user_id"), rs.getString("abr"), rs.getString("name"),
                        rs.getString("sysname"), Discipline.getDisc(rs.getString("disc_id")),
                        colour(rs.getString("colour")), decodePwd(rs.getString("password")),
                        rs.getInt("priv"));
                if (!users.containsKey(u.getUsrID())) {
                    users.put(u.getUsrID(), u);
                }
            }
        }
    }

    /**
     * Adds a user or analyst. In a database the ID is the next user_id and the row is written
     * (not committed); in a workspace the user gets a temporary workspace ID.
     */
    public Userdef addUser(String abr, String name, String sysName, Discipline disc, Color colour, String pwd,
            int priv) throws SQLException, SBException {
        if (findUser(abr) != null) {
            throw new SBException("A user or analyst with ID: " + abr + " already exists.");
        }
        int id;
        if (isConnected()) {
            id = nextControl("USERDEF", "user_id");
            String sql = "INSERT INTO " + DBTableName("USERDEF")
                    + " (user_id,abr,name,sysname,disc_id,colour,password,priv) VALUES (?,?,?,?,?,?,?,?)";
            try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
                pStmt.setInt(1, id);
                Userdef.setParams(pStmt, 2, abr, name, sysName, disc, colour, encodePwd(pwd), priv);
                pStmt.executeUpdate();
            }
        } else {
            id = nextWsUserID++;
        }
        Userdef u = new Userdef(this, id, abr, name, sysName, disc, colour, pwd, priv);
        users.put(id, u);
        return u;
    }

    /**
     * Copies database db's user usrID into this workspace (same ID, linked to the original), when
     * it is not there yet.
     */
    public void fillUser(SBdb db, int usrID) throws SQLException {
        Userdef dbUser = db.getUser(usrID);
        if (dbUser != null && !users.containsKey(usrID)) {
            Userdef u = new Userdef(this, usrID, dbUser.getAbr(), dbUser.getName(), dbUser.getSysName(),
                    dbUser.getDiscipline(), dbUser.getColour(), dbUser.getPwd(), dbUser.getPriv());
            u.setLink(dbUser);
            users.put(usrID, u);
        }
    }

    /** A stored colour (hexadecimal RGB), or null. */
    static Color colour(String stored) {
        return stored == null || stored.isEmpty() ? null : ColourUtils.getColour(stored);
    }

    static String encodePwd(String pwd) {
        return pwd == null || pwd.isEmpty() ? pwd : SB.crypt(true, PWD_CRYPT_KEY, pwd);
    }

    static String decodePwd(String stored) {
        return stored == null || stored.isEmpty() ? "" : SB.crypt(false, PWD_CRYPT_KEY, stored);
    }

    /** True when the logged-in user may only add or edit data of their own discipline and discID is another. */
    public boolean restrictedToDiscID(char discID) {
        return user != null && Userdef.isDisciplineRestricted(user.getPriv()) && user.getDiscipline() != null
                && user.getDiscipline().getChar() != Character.toUpperCase(discID);
    }

    /** Next free ID of a table's integer key column (one above the largest). */
    public int nextControl(String table, String idField) throws SQLException {
        try (Statement stmt = database.createStatement()) {
            return nextControl(table, idField, stmt);
        }
    }

    public int nextControl(String table, String idField, Statement stmt) throws SQLException {
        try (ResultSet rs = stmt.executeQuery(modQuery("SELECT MAX(" + idField + ") FROM " + DBTableName(table)))) {
            return rs.next() ? rs.getInt(1) + 1 : 1;
        }
    }

    /**
     * Writes one audit trail row per message, for the logged-in user, against a table name, e.g.
     * ("ANALYSES", {"DELETE 3 from Well A [12]"}). Not committed.
     */
    public void updateAuditTrail(String table, String[] messages) throws SQLException {
        String sql = "INSERT INTO " + DBTableName("AUDIT_TRAIL") + " (user_id,tbl,msg,updated) VALUES (?,?,?,?)";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            for (String msg : messages) {
                pStmt.setInt(1, getUserID());
                pStmt.setString(2, table);
                pStmt.setString(3, msg);
                pStmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                pStmt.executeUpdate();
            }
        }
    }

    /** Notifies every observer (the changed flag is set here), e.g. of a new Project. */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    // system preferences (PREF_SYSTEM name/value rows), some overridden per user through Lastval

    private void loadSystemPrefs() throws SQLException {
        allowCountryCase = getAllowCountryCase();
        allowMultipleEnvSchemes = getAllowMultipleEnvSchemes();
        String userTops = Lastval.getString(this, "SAMPLETOPS");
        String globalTops = getDatabasePref("SAMPLETOPS");
        sampleTopsScope = !userTops.isEmpty() ? Boolean.FALSE : globalTops != null ? Boolean.TRUE : null;
        sampleTops = Boolean.parseBoolean(!userTops.isEmpty() ? userTops : globalTops);
        storeImage = Boolean.parseBoolean(getDatabasePref("STOREIMG"));
        SBEvent.EventType.loadPrefixes(this);
    }

    /** A system preference value, or null when it is not set. */
    public String getDatabasePref(String name) throws SQLException {
        String sql = "SELECT val FROM " + DBTableName(PREF_TABLE) + " WHERE name=?";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setString(1, name);
            try (ResultSet rs = pStmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Sets a system preference for all users (not committed). */
    public void putDatabasePref(String name, String value) throws SQLException {
        String sql = "UPDATE " + DBTableName(PREF_TABLE) + " SET val=? WHERE name=?";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setString(1, value);
            pStmt.setString(2, name);
            if (pStmt.executeUpdate() > 0) {
                return;
            }
        }
        sql = "INSERT INTO " + DBTableName(PREF_TABLE) + " (val,name) VALUES (?,?)";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setString(1, value);
            pStmt.setString(2, name);
            pStmt.executeUpdate();
        }
    }

    public void putDatabasePref(String name, boolean value) throws SQLException {
        putDatabasePref(name, Boolean.toString(value));
    }

    /** Whether country names keep mixed case (as loaded at login). */
    public boolean allowCountryCase() {
        return allowCountryCase;
    }

    /** Reads the mixed-case countries preference from the database. */
    public boolean getAllowCountryCase() throws SQLException {
        return Boolean.parseBoolean(getDatabasePref("CNTRYCASE"));
    }

    public void setAllowCountryCase(boolean allow) throws SQLException {
        putDatabasePref("CNTRYCASE", allow);
        allowCountryCase = allow;
    }

    /** Whether an interpretation may hold palaeoenvironments of several schemes (as loaded at login). */
    public boolean allowMultipleEnvSchemes() {
        return allowMultipleEnvSchemes;
    }

    public boolean getAllowMultipleEnvSchemes() throws SQLException {
        return Boolean.parseBoolean(getDatabasePref("MULTIENV"));
    }

    public void setAllowMultipleEnvSchemes(boolean allow) throws SQLException {
        putDatabasePref("MULTIENV", allow);
        allowMultipleEnvSchemes = allow;
    }

    /**
     * Whether exports write every audit user as the single export user; the system preference is
     * read again when refresh is true, else the value read before is kept.
     */
    public boolean getExportSingleUser(boolean refresh) throws SQLException {
        if (refresh || exportSingleUser == null) {
            exportSingleUser = Boolean.parseBoolean(getDatabasePref("EXPSGLUSER"));
        }
        return exportSingleUser;
    }

    public void setExportSingleUser(boolean single) throws SQLException {
        putDatabasePref("EXPSGLUSER", single);
        exportSingleUser = single;
    }

    /** The single export user's abbreviation; "" when none is set. */
    public String getExportSingleUserAbr(boolean refresh) throws SQLException {
        if (refresh || exportSingleUserAbr == null) {
            String abr = getDatabasePref("EXPSGLABR");
            exportSingleUserAbr = abr == null ? "" : abr;
        }
        return exportSingleUserAbr;
    }

    public void setExportSingleUserAbr(String abr) throws SQLException {
        putDatabasePref("EXPSGLABR", abr);
        exportSingleUserAbr = abr;
    }

    private Boolean exportSingleUser;
    private String exportSingleUserAbr;

    /** Whether sample depths are the tops (true) or bases (false) of their ranges. */
    public boolean useSampleTops() {
        return sampleTops;
    }

    /** null when never set, true when set for all users, false when set for the current user only. */
    public Boolean getSampleTopsScope() {
        return sampleTopsScope;
    }

    /**
     * Sets the sample depth preference for all users (global: the user's own setting is removed)
     * or for the current user only.
     */
    public void setSampleTops(boolean tops, boolean global) throws SQLException {
        if (global) {
            putDatabasePref("SAMPLETOPS", tops);
            Lastval.deleteLike(this, "SAMPLETOPS");
        } else {
            Lastval.putString(this, "SAMPLETOPS", Boolean.toString(tops));
        }
        sampleTops = tops;
        sampleTopsScope = global;
    }

    /** Whether new images are stored in the database (else only linked to their files). */
    public boolean storeImage() {
        return storeImage;
    }

    public void setStoreImage(boolean store) throws SQLException {
        putDatabasePref("STOREIMG", store);
        storeImage = store;
    }

    private boolean storeImage;

    /** Adds the depth chart scales (1:n, ascending, as text) to a combo model. */
    public void getChartScales(DefaultComboBoxModel model) throws SQLException {
        String scales = getDatabasePref("CHTSCALES");
        if (scales != null && !scales.isEmpty()) {
            for (String scale : scales.split(",")) {
                model.addElement(scale.trim());
            }
        }
    }

    /** Replaces the depth chart scales offered for charts (not committed). */
    public void setChartScales(List<String> scales) throws SQLException {
        putDatabasePref("CHTSCALES", String.join(",", scales));
    }

    /**
     * Gives a table's columns the widths kept under a Lastval key (space-separated, in model
     * order, as TableModelSB writes them); nothing changes when they do not fit the table.
     */
    public void setTableColumnWidths(String key, JTable table) throws SQLException {
        String[] widths = Lastval.getString(this, key).trim().split("\\s+");
        if (widths[0].isEmpty() || widths.length != table.getColumnCount()) {
            return;
        }
        for (int i = 0; i < widths.length; i++) {
            table.getColumnModel().getColumn(table.convertColumnIndexToView(i)).setPreferredWidth(Integer.parseInt(widths[i]));
        }
    }

    /** Sets the top (or base) depth of every single-depth sample to NULL; returns the number of rows changed. */
    public int setNullSampleDepths(boolean top) throws SQLException {
        try (Statement stmt = database.createStatement()) {
            return stmt.executeUpdate(modQuery("UPDATE " + DBTableName("SAMPLES") + " SET "
                    + (top ? "top_depth" : "base_depth") + "=NULL WHERE top_depth=base_depth"));
        }
    }

    /** Grants select, insert, update and delete on every table of the schema to a user or role. */
    public void setGrants(String grantee) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = database.getMetaData().getTables(null, getSchema(), null, new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        try (Statement stmt = database.createStatement()) {
            for (String table : tables) {
                stmt.executeUpdate(modQuery("GRANT SELECT,INSERT,UPDATE,DELETE ON " + DBTableName(table) + " TO " + grantee));
            }
        }
        commit();
    }

    /** The page fit of chart printing kept for this user: 1 tile, 2 single page, else fit to page. */
    public int decodeChartPrintPrefs() {
        try {
            return Integer.parseInt(Lastval.tryGetString(this, "CHTPRNFIT"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Row counts of the main tables, comma separated, in the order of DialogDBInfo's labels. */
    public String getDatabaseInfo() throws SQLException {
        String[] tables = {"WELLS", "SBWLLST", "SAMPLES", "SMPDTL", "TAXONOCC", "SBIMAGE", "INTERP", "LOC", "IGD",
            "IGD_ENV", "EVENTS", "BCMMNTS", "SQPICK", "INTCMMNTS", "FAULTS", "LOG_CURVE", "USERDEF", "SPECIES", "GENUS",
            "CATEGORY", "TXGROUP", "IGD_SCH", "CMPSTD", "ENV_SCH", "AGE_CURVE", "CHART", "CHTBLOCK", "CHTPANL", "CHARTCORR"};
        return countRows(tables, "", null);
    }

    /** A project's wells, taxon groups, group sets and chart templates, counted as getDatabaseInfo does. */
    public String getProjectInfo(int projID) throws SQLException {
        return countRows(new String[]{"SBWLMB"}, " WHERE id=?", projID) + ","
                + countRows(new String[]{"TXGROUP", "GROUPSET", "CHART", "CHTBLOCK", "CHTPANL", "CHARTCORR"},
                        " WHERE proj_id=?", projID);
    }

    private String countRows(String[] tables, String where, Integer param) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (String table : tables) {
            try (PreparedStatement pStmt = database.prepareStatement(modQuery("SELECT count(*) FROM " + DBTableName(table) + where))) {
                if (param != null) {
                    pStmt.setInt(1, param);
                }
                try (ResultSet rs = pStmt.executeQuery()) {
                    rs.next();
                    sb.append(sb.length() > 0 ? "," : "").append(rs.getInt(1));
                }
            }
        }
        return sb.toString();
    }

    /** Whether the chart block table has the v2.1.1 parent_id and well_id columns (see connect). */
    private boolean chartBlockWellID;

    /**
     * Whether the chart block table has the parent_id and well_id columns of the v2.1.1 database
     * update (well-specific child blocks).
     */
    public boolean hasChartBlockWellID() {
        return chartBlockWellID;
    }

    // disciplines and data types

    /** Short name of a discipline ID, e.g. 'M' gives "Micro"; "" for an unknown ID. */
    public static String getDiscAbr(char discID) {
        Discipline d = Discipline.getDisc(discID);
        return d == null ? "" : d.getAbr(false);
    }

    /** Adjective of a discipline ID, e.g. 'P' gives "Palynological". */
    public static String getDiscAdj(char discID) {
        Discipline d = Discipline.getDisc(discID);
        return d == null ? "" : d.getAdj();
    }

    /** Index 0-3 of a discipline ID in Discipline order; -1 for an unknown ID. */
    public static int did2i(char discID) {
        Discipline d = Discipline.getDisc(discID);
        return d == null ? -1 : d.ordinal();
    }

    /** Discipline ID of an analyses or biocom data type (2-9), e.g. 3 gives 'M'. */
    public static char dt2discID(int dType) {
        return Discipline.values()[(dType - 2) / 2].getChar();
    }

    /** Analyses data type of a discipline, e.g. MICRO gives 2. */
    public static int getDType(Discipline disc) {
        return ANALYSES_DATA_TYPES[disc.ordinal()];
    }

    /** Biocom data type of a discipline, e.g. MICRO gives 3. */
    public static int getBSint(Discipline disc) {
        return ANALYSES_DATA_TYPES[disc.ordinal()] + 1;
    }

    /** Whether a data type is held per interpretation version; an unknown type is an error. */
    public static boolean isInterpDataType(int dType) throws SBException {
        if (dType < 0 || dType >= dTypeNames.length) {
            throw new SBException("Unknown data type: " + dType);
        }
        for (int t : INTERP_DATA_TYPES) {
            if (t == dType) {
                return true;
            }
        }
        return false;
    }


    // projects

    /** Reads the projects, in name order; Project objects already held are kept. */
    private void loadProjects() throws SQLException {
        Map<Integer, Project> old = projects;
        projects = new LinkedHashMap<>();
        String sql = "SELECT id,name FROM " + DBTableName("SBWLLST") + " ORDER BY name";
        try (Statement stmt = database.createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
            while (rs.next()) {
                Project p = old == null ? null : old.get(rs.getInt("id"));
                projects.put(rs.getInt("id"), p != null ? p : new Project(rs.getInt("id"), rs.getString("name")));
            }
        }
    }

    private Map<Integer, Project> projects() {
        if (projects == null) {
            projects = new LinkedHashMap<>();
        }
        return projects;
    }

    /**
     * A project by ID, or null (also for 0, no project). A database is read again for an ID not
     * loaded yet, so projects added by other sessions are found.
     */
    public Project getProject(int projID) throws SQLException {
        if (projID > 0 && !projects().containsKey(projID) && isConnected()) {
            loadProjects();
        }
        return projects().get(projID);
    }

    /** A project by name (any case), or null. */
    public Project getProject(String name) throws SQLException {
        for (Project p : projects().values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public int getnProjects() {
        return projects().size();
    }

    /** Fills a list model with the projects, read again, in name order (the model is cleared first). */
    public void loadProjectList(DefaultListModel model) throws SQLException {
        loadProjects();
        model.clear();
        for (Project p : projects().values()) {
            model.addElement(p);
        }
    }

    /**
     * Adds the projects, read again, in name order to a combo model; first, when asked, an entry
     * standing for no project: the default list, of the wells picked in the session.
     */
    public void loadProjectCombo(DefaultComboBoxModel model, boolean withDefault) throws SQLException {
        loadProjects();
        if (withDefault) {
            model.addElement("<default>");
        }
        for (Project p : projects().values()) {
            model.addElement(p);
        }
    }

    /**
     * Adds a project (not committed) and tells the observers. Names are unique regardless of
     * case.
     */
    public Project addProject(String name) throws SQLException, InvalidFieldException, SBPermissionException {
        if (!SBRestrictable.canWrite(this)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
        for (Project p : projects().values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                throw new InvalidFieldException("A project named " + name + " already exists");
            }
        }
        int id = nextControl("SBWLLST", "id");
        String sql = "INSERT INTO " + DBTableName("SBWLLST") + " (id,name) VALUES (?,?)";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setInt(1, id);
            pStmt.setString(2, name);
            pStmt.executeUpdate();
        }
        Project project = new Project(id, name);
        projects().put(id, project);
        notifyObservers(project);
        return project;
    }

    /** Versions with data in each project's wells, kept until clearVersionsInProjectCache. */
    private final Map<Integer, List<InterpHdr>> versionsInProject = new LinkedHashMap<>();

    /** The versions (interpretations) with data in the project's wells. */
    public List<InterpHdr> getVersionsInProject(int projID) throws SQLException {
        List<InterpHdr> versions = versionsInProject.get(projID);
        if (versions == null) {
            versions = new ArrayList<>();
            String inProject = " WHERE well_id IN (SELECT well_id FROM " + DBTableName("SBWLMB") + " WHERE id=?)";
            StringBuilder sql = new StringBuilder();
            for (String table : InterpHdr.DATA_TABLES) {
                sql.append(sql.length() > 0 ? " UNION " : "").append("SELECT interp_id FROM ").append(DBTableName(table)).append(inProject);
            }
            List<Integer> ids = new ArrayList<>();
            try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql.toString()))) {
                for (int i = 1; i <= InterpHdr.DATA_TABLES.length; i++) {
                    pStmt.setInt(i, projID);
                }
                try (ResultSet rs = pStmt.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getInt(1));
                    }
                }
            }
            for (int id : ids) {
                InterpHdr hdr = getInterp(id);
                if (hdr != null) {
                    versions.add(hdr);
                }
            }
            Collections.sort(versions);
            versionsInProject.put(projID, versions);
        }
        return versions;
    }

    /** Forgets the versions found per project, so they are looked up again. */
    public void clearVersionsInProjectCache() {
        versionsInProject.clear();
    }

    /** The analysts with analyses of a discipline in the project's wells, in ID order. */
    public List<Userdef> getAnalystsInProject(int projID, Discipline disc) throws SQLException {
        String sql = "SELECT DISTINCT analyst_id FROM " + DBTableName("ANALY_HDR") + " WHERE disc_id=? AND well_id IN"
                + " (SELECT well_id FROM " + DBTableName("SBWLMB") + " WHERE id=?) ORDER BY analyst_id";
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setString(1, String.valueOf(disc.getChar()));
            pStmt.setInt(2, projID);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        List<Userdef> analysts = new ArrayList<>();
        for (int id : ids) {
            Userdef u = getUser(id);
            if (u != null) {
                analysts.add(u);
            }
        }
        return analysts;
    }

    /**
     * Deletes a project and its well memberships (not committed) and tells the observers. Its taxon
     * groups and group sets are deleted too when asked, else they become global.
     */
    public void deleteProject(int projID, boolean deleteGroups, boolean deleteSets)
            throws SQLException, SBException, SBPermissionException {
        if (!SBRestrictable.canWrite(this)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
        String grpWhere = " WHERE grp_id IN (SELECT grp_id FROM " + DBTableName("TXGROUP") + " WHERE proj_id=?)";
        String setWhere = " WHERE grpset_id IN (SELECT grpset_id FROM " + DBTableName("GROUPSET") + " WHERE proj_id=?)";
        List<String> sqls = new ArrayList<>();
        if (deleteSets) {
            sqls.add("DELETE FROM " + DBTableName("SETMBR") + setWhere);
            sqls.add("DELETE FROM " + DBTableName("GROUPSET") + " WHERE proj_id=?");
        } else {
            sqls.add("UPDATE " + DBTableName("GROUPSET") + " SET proj_id=NULL WHERE proj_id=?");
        }
        if (deleteGroups) {
            sqls.add("DELETE FROM " + DBTableName("SETMBR") + grpWhere);
            sqls.add("DELETE FROM " + DBTableName("GROUPMBR") + grpWhere);
            sqls.add("DELETE FROM " + DBTableName("GROUPMBR_GENUS") + grpWhere);
            sqls.add("DELETE FROM " + DBTableName("TXGROUP") + " WHERE proj_id=?");
        } else {
            sqls.add("UPDATE " + DBTableName("TXGROUP") + " SET proj_id=NULL WHERE proj_id=?");
        }
        sqls.add("DELETE FROM " + DBTableName("SBWLMB") + " WHERE id=?");
        sqls.add("DELETE FROM " + DBTableName("SBWLLST") + " WHERE id=?");
        for (String sql : sqls) {
            update(sql, projID);
        }
        Project deleted = projects().remove(projID);
        // told with a Project no project list holds, the windows fill their project lists again
        notifyObservers(new Project(projID, deleted == null ? "" : deleted.getName()));
    }

    // categories (CATEGORY rows) and their colours (CATCOL rows, also kept for other keys)

    /** Reads the categories and colours; Category objects already held are kept (and updated). */
    private void loadCategories() throws SQLException {
        try (Statement stmt = database.createStatement()) {
            try (ResultSet rs = stmt.executeQuery(modQuery("SELECT abr,colour FROM " + DBTableName("CATCOL")))) {
                while (rs.next()) {
                    catColours.put(rs.getString("abr"), colour(rs.getString("colour")));
                }
            }
            try (ResultSet rs = stmt.executeQuery(modQuery("SELECT mnem,disc_id,name FROM " + DBTableName("CATEGORY")))) {
                while (rs.next()) {
                    String mnem = rs.getString("mnem");
                    Discipline disc = Discipline.getDisc(rs.getString("disc_id"));
                    Category cat = categories.get(mnem);
                    if (cat == null) {
                        categories.put(mnem, new Category(mnem, disc, rs.getString("name"), loadedCatColour(mnem, Color.black)));
                    } else {
                        cat.set(mnem, disc, rs.getString("name"), loadedCatColour(mnem, Color.black));
                    }
                }
            }
        }
    }

    /** A category by mnemonic, or null; a database is read again for a mnemonic not loaded yet. */
    public Category getCategory(String mnem) throws SQLException {
        if (mnem != null && !categories.containsKey(mnem) && isConnected()) {
            loadCategories();
        }
        return loadedCategory(mnem);
    }

    /** A category already loaded, by mnemonic, or null. */
    private Category loadedCategory(String mnem) {
        return mnem == null ? null : categories.get(mnem);
    }

    /** All categories in mnemonic order; a database is read again for them. */
    public List<Category> getCategoryList() throws SQLException {
        if (isConnected()) {
            loadCategories();
        }
        return new ArrayList<>(categories.values());
    }

    /** The colour kept for a category (or other CATCOL key), or black. */
    public Color getCatColour(String abr) throws SQLException {
        return getCatColour(abr, Color.black);
    }

    /** The colour kept for a category (or other CATCOL key), or defaultColour. */
    public Color getCatColour(String abr, Color defaultColour) throws SQLException {
        return loadedCatColour(abr, defaultColour);
    }

    private Color loadedCatColour(String abr, Color defaultColour) {
        Color c = abr == null ? null : catColours.get(abr);
        return c != null ? c : defaultColour;
    }

    /** Colours of the highstand, transgressive and lowstand systems tracts (keys **HST, **TST, **LST). */
    public Color getHstColour() throws SQLException {
        return getCatColour("**HST", Color.red);
    }

    public Color getTstColour() throws SQLException {
        return getCatColour("**TST", Color.green);
    }

    public Color getLstColour() throws SQLException {
        return getCatColour("**LST", Color.blue);
    }

    /** Keeps a colour for a category or other key (not committed). */
    public void setCatColour(String abr, Color colour) throws SQLException {
        if (isConnected()) {
            String sql = "DELETE FROM " + DBTableName("CATCOL") + " WHERE abr=?";
            try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
                pStmt.setString(1, abr);
                pStmt.executeUpdate();
            }
            sql = "INSERT INTO " + DBTableName("CATCOL") + " (abr,colour) VALUES (?,?)";
            try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
                pStmt.setString(1, abr);
                pStmt.setString(2, ColourUtils.getColourString(colour));
                pStmt.executeUpdate();
            }
        }
        catColours.put(abr, colour);
        Category cat = categories.get(abr);
        if (cat != null) {
            cat.setColour(colour);
        }
    }

    /** Adds a category (and its colour; not committed). In a workspace it is only kept in memory. */
    public Category addCategory(String mnem, Discipline disc, String name, Color colour) throws SQLException {
        if (isConnected()) {
            String sql = "INSERT INTO " + DBTableName("CATEGORY") + " (mnem,disc_id,name) VALUES (?,?,?)";
            try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
                pStmt.setString(1, mnem);
                pStmt.setString(2, disc == null ? null : String.valueOf(disc.getChar()));
                pStmt.setString(3, name);
                pStmt.executeUpdate();
            }
        }
        Category cat = new Category(mnem, disc, name, colour);
        categories.put(mnem, cat);
        setCatColour(mnem, colour);
        return cat;
    }

    /**
     * Changes a category (not committed). A new mnemonic is carried to its genera and to the panel
     * templates that filter on it; the colour is kept under the new mnemonic by setCatColour.
     */
    public void updateCategory(Category cat, String mnem, Discipline disc, String name, Color colour) throws SQLException {
        String old = cat.getMnem();
        String sql = "UPDATE " + DBTableName("CATEGORY") + " SET mnem=?,disc_id=?,name=? WHERE mnem=?";
        try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
            pStmt.setString(1, mnem);
            pStmt.setString(2, disc == null ? null : String.valueOf(disc.getChar()));
            pStmt.setString(3, name);
            pStmt.setString(4, old);
            pStmt.executeUpdate();
        }
        if (!old.equals(mnem)) {
            for (String table : new String[]{"GENUS", "CHTPANLMBR"}) {
                sql = "UPDATE " + DBTableName(table) + " SET cat_mnem=? WHERE cat_mnem=?";
                try (PreparedStatement pStmt = database.prepareStatement(modQuery(sql))) {
                    pStmt.setString(1, mnem);
                    pStmt.setString(2, old);
                    pStmt.executeUpdate();
                }
            }
            categories.remove(old);
            categories.put(mnem, cat);
        }
        cat.set(mnem, disc, name, colour);
    }

    /** Copies database db's category (with its colour) into this workspace, when it is not there yet. */
    public void fillCategory(SBdb db, Category cat) {
        if (cat != null && !categories.containsKey(cat.getMnem())) {
            categories.put(cat.getMnem(), new Category(cat.getMnem(), cat.getDisc(), cat.getName(), cat.getColour()));
            catColours.put(cat.getMnem(), cat.getColour());
        }
    }

    /** Counts each category's genera (GENUS.cat_mnem) into the categories. */
    public void loadCatGenOcc() throws SQLException {
        for (Category cat : categories.values()) {
            cat.setNGenera(0);
        }
        String sql = "SELECT cat_mnem,count(*) FROM " + DBTableName("GENUS") + " GROUP BY cat_mnem";
        try (Statement stmt = database.createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
            while (rs.next()) {
                Category cat = categories.get(rs.getString(1));
                if (cat != null) {
                    cat.setNGenera(rs.getInt(2));
                }
            }
        }
    }

    /**
     * Fills a combo with the categories of a discipline (all for null), in mnemonic order, after
     * a blank entry when addBlank is true.
     */
    public void fillCatCombo(JComboBox combo, boolean addBlank, Discipline disc) throws SQLException {
        if (addBlank) {
            combo.addItem("");
        }
        for (Category cat : categories.values()) {
            if (disc == null || cat.getDisc() == disc) {
                combo.addItem(cat);
            }
        }
    }

    /** Selects the category with this mnemonic in a combo filled by fillCatCombo. */
    public void setCatSelection(JComboBox combo, String mnem) {
        Category cat = loadedCategory(mnem);
        if (cat != null) {
            combo.setSelectedItem(cat);
        }
    }

    // == wells ==

    /**
     * Wells loaded in this session, by well ID, in the order loaded. For a workspace this is all of
     * its wells; for a database it is a cache filled as wells are asked for.
     */
    private final Map<Integer, Well> wells = new LinkedHashMap<>();
    /** The well whose samples were last loaded (see Well.getSamples). */
    Well currentWell;
    /** The lithology dictionary, read once: the same for every database. */
    private static Lithdesc lithdesc;
    /** Wireline log definitions by abbreviation; a workspace holds those read or copied into it. */
    private Map<String, LogDef> logDefs;
    private Boolean coresMaster;

    /** The well with this ID: loaded once from the database; a workspace has only its own wells (else null). */
    public Well getWell(int wellID) throws SQLException, SBException {
        Well well = wells.get(wellID);
        if (well == null && isConnected()) {
            well = Well.load(this, wellID);
            if (well != null) {
                wells.put(wellID, well);
            }
        }
        return well;
    }

    /** The well with this well code, or null. */
    public Well getWell(String wellCode) throws SQLException, SBException {
        for (Well well : wells.values()) {
            if (well.getWellCode().equals(wellCode)) {
                return well;
            }
        }
        if (!isConnected()) {
            return null;
        }
        String sql = "SELECT well_id FROM " + DBTableName("WELL_IDENT") + " WHERE well_code=?";
        try (PreparedStatement pStmt = getDatabase().prepareStatement(modQuery(sql))) {
            pStmt.setString(1, wellCode);
            try (ResultSet rs = pStmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                return getWell(rs.getInt(1));
            }
        }
    }

    /** The wells loaded so far (for a workspace: all of its wells). */
    public java.util.Iterator<Well> getWellIterator() {
        return new ArrayList<>(wells.values()).iterator();
    }

    /**
     * The wells of the database whose name, code, country and field match the given patterns
     * (SQL LIKE, '%' for any text, case ignored), by well name; none in a workspace.
     */
    public List<WellSearchResult> selectWells(String name, String code, String country, String field) throws SQLException {
        List<WellSearchResult> list = new ArrayList<>();
        if (!isConnected()) {
            return list;
        }
        String sql = "SELECT i.well_id, w.well_name, w.well_code, w.country, w.field, w.oper, w.county, i.acm, w.units FROM "
                + DBTableName("WELL_IDENT") + " i, " + DBTableName("WELLS") + " w WHERE i.well_code=w.well_code"
                + " AND UPPER(w.well_name) LIKE UPPER(?) AND UPPER(w.well_code) LIKE UPPER(?)"
                + " AND UPPER(COALESCE(w.country,'')) LIKE UPPER(?) AND UPPER(COALESCE(w.field,'')) LIKE UPPER(?)"
                + " ORDER BY w.well_name";
        try (PreparedStatement pStmt = getDatabase().prepareStatement(modQuery(sql))) {
            pStmt.setString(1, name);
            pStmt.setString(2, code);
            pStmt.setString(3, country);
            pStmt.setString(4, field);
            try (ResultSet rs = pStmt.executeQuery()) {
                while (rs.next()) {
                    list.add(new WellSearchResult(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),
                            rs.getString(5), rs.getString(6), rs.getString(7), rs.getInt(8) != 0 ? "Locked" : "",
                            rs.getString(9).charAt(0)));
                }
            }
        }
        return list;
    }

    /** The wells of a project in well name order. */
    public java.util.Iterator<Well> getWellIterator(int projID) throws SQLException, SBException {
        List<Well> list = new ArrayList<>();
        if (!isConnected()) {
            for (Well well : wells.values()) {
                if (well.getHeader().isProjectMember(projID)) {
                    list.add(well);
                }
            }
        } else {
            for (int wellID : Well.getProjectWellIDs(this, projID)) {
                list.add(getWell(wellID));
            }
        }
        list.sort(null);
        return list.iterator();
    }

    /** Number of wells in a project. */
    public int getnWells(int projID) throws SQLException {
        return Well.getProjectWellIDs(this, projID).size();
    }

    public int getnLoadedWells() {
        return wells.size();
    }

    /** The i-th well loaded, in loading order. */
    public Well getWellAt(int i) {
        return new ArrayList<>(wells.values()).get(i);
    }

    /**
     * Stores a new well with the code and header given (the header's code is replaced) and
     * returns it. Not committed.
     */
    public Well addWell(String wellCode, WellHeader header) throws SQLException, SBException {
        Well well = Well.create(this, wellCode, header);
        wells.put(well.getWellID(), well);
        return well;
    }

    /** Adds a well read from a file, or copied, to this workspace. */
    void addWsWell(WsWell well) {
        wells.put(well.getWellID(), well);
    }

    /**
     * Copies a database well (header only; its data are filled as needed) into this workspace,
     * or returns the workspace well already linked to it.
     */
    public WsWell addWellToWorkspace(Well well) throws SQLException, SBException {
        for (Well w : wells.values()) {
            if (((WsWell) w).getLink() == well) {
                return (WsWell) w;
            }
        }
        WsWell wsWell = new WsWell(this, well);
        addWsWell(wsWell);
        return wsWell;
    }

    /**
     * Deletes a well and all its data from the database (not committed), or drops it from a
     * workspace; its observers are told with the well as argument.
     */
    public void deleteWell(Well well) throws SQLException, SBException, SBPermissionException {
        if (isConnected()) {
            well.delete();
        }
        wells.remove(well.getWellID());
        if (currentWell == well) {
            currentWell = null;
        }
        well.setDataChanged();
        well.notifyObservers(well);
    }

    /** Makes a well a member of a project (stored; not committed). */
    public void addWellToProject(Well well, int projID) throws SQLException, SBPermissionException {
        if (well.getHeader().isProjectMember(projID)) {
            return;
        }
        if (isConnected()) {
            if (!SBRestrictable.canWrite(this)) {
                throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
            }
            String sql = "INSERT INTO " + DBTableName("SBWLMB") + " (id,well_id) VALUES (?,?)";
            try (PreparedStatement p = getDatabase().prepareStatement(modQuery(sql))) {
                p.setInt(1, projID);
                p.setInt(2, well.getWellID());
                p.executeUpdate();
            }
        }
        well.getHeader().getProjIDs().add(projID);
    }

    public void addWellsToProject(List<Well> list, int projID) throws SQLException, SBPermissionException {
        for (Well well : list) {
            addWellToProject(well, projID);
        }
    }

    /** Takes a well out of a project (stored; not committed). */
    public void removeWellFromProject(Well well, int projID) throws SQLException {
        if (isConnected()) {
            String sql = "DELETE FROM " + DBTableName("SBWLMB") + " WHERE id=? AND well_id=?";
            try (PreparedStatement p = getDatabase().prepareStatement(modQuery(sql))) {
                p.setInt(1, projID);
                p.setInt(2, well.getWellID());
                p.executeUpdate();
            }
        }
        well.getHeader().getProjIDs().remove(projID);
    }

    /** Whether the project's wells are exactly these. */
    public boolean projectEquals(List<Well> list, int projID) throws SQLException {
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (Well well : list) {
            ids.add(well.getWellID());
        }
        return ids.equals(new java.util.HashSet<>(Well.getProjectWellIDs(this, projID)));
    }

    /** The well last opened for its samples, or null. */
    public Well getCurrentWell() {
        return currentWell;
    }

    /** Writes a KML placemark for each located well of the project (all wells when null). */
    public void writeWellLocations(Project project, java.io.BufferedWriter out, String eol) throws SQLException, SBException, java.io.IOException {
        java.util.Iterator<Well> it;
        if (project != null) {
            it = getWellIterator(project.getID());
        } else {
            List<Well> all = new ArrayList<>();
            for (int wellID : Well.getAllWellIDs(this)) {
                all.add(getWell(wellID));
            }
            it = all.iterator();
        }
        while (it.hasNext()) {
            WellHeader h = it.next().getHeader();
            if (h.getLat_dec() == null || h.getLong_dec() == null) {
                continue;
            }
            out.write("<Placemark>" + eol + "<name>" + SB.getXMLstring(h.getWellName()) + "</name>" + eol
                    + "<description>" + SB.getXMLstring(h.getWellCode()) + "</description>" + eol
                    + "<Point><coordinates>" + h.getLong_dec() + "," + h.getLat_dec() + ",0</coordinates></Point>" + eol
                    + "</Placemark>" + eol);
        }
    }

    /** Whether the database has a master cores table that cores can be checked against. */
    public boolean hasCoresMaster() throws SQLException {
        if (coresMaster == null) {
            coresMaster = isConnected() && hasTable("CORES_MASTER");
        }
        return coresMaster;
    }

    private boolean hasTable(String table) throws SQLException {
        String name = DBTableName(table);
        String schema = name.contains(".") ? name.substring(0, name.indexOf('.')).toUpperCase() : null;
        try (ResultSet rs = getDatabase().getMetaData().getTables(null, schema, table.toUpperCase(), null)) {
            return rs.next();
        }
    }

    /** The lithology dictionary. */
    public Lithdesc getLithdesc() throws SQLException, SBException {
        synchronized (SBdb.class) {
            if (lithdesc == null) {
                lithdesc = new Lithdesc();
            }
            return lithdesc;
        }
    }

    /** A combo of the lithology descriptions (main lithologies first), with a blank first item when blank. */
    public JComboBox getLithologyCombo(boolean blank) throws SQLException, SBException {
        JComboBox<String> combo = new JComboBox<>();
        if (blank) {
            combo.addItem("");
        }
        for (Lithdesc.LithType type : Lithdesc.LithType.values()) {
            for (Lithology lith : getLithdesc().getList(type)) {
                combo.addItem(getLithdesc().getQualifiedLithdesc(lith));
            }
        }
        return combo;
    }

    private Map<String, LogDef> logDefs() throws SQLException {
        if (logDefs == null) {
            logDefs = new TreeMap<>();
            if (isConnected()) {
                for (LogDef def : LogDef.loadAll(this)) {
                    logDefs.put(def.getAbr(), def);
                }
            }
        }
        return logDefs;
    }

    /** The log definition with this abbreviation, or null. */
    public LogDef getLogDef(String abr) throws SQLException {
        return abr == null ? null : logDefs().get(abr);
    }

    /** All log definitions in abbreviation order. */
    public Collection<LogDef> getLogDefs() throws SQLException {
        return logDefs().values();
    }

    public java.util.Set<String> getLogDefAbrs() throws SQLException {
        return logDefs().keySet();
    }

    /**
     * Puts a copy of a database log definition into this workspace, linked to it, unless one
     * with its abbreviation is there already; returns the workspace definition.
     */
    public LogDef fillLogDef(LogDef dbDef) throws SQLException {
        LogDef def = logDefs().get(dbDef.getAbr());
        if (def == null) {
            def = new LogDef(dbDef);
            def.setLink(dbDef);
            logDefs().put(def.getAbr(), def);
        }
        return def;
    }

    /** Stores the changes to a log definition (not committed) and makes it the one this database holds. */
    public void updateLogDef(LogDef def) throws SQLException {
        if (isConnected()) {
            def.storeUpdate(this);
        }
        logDefs().put(def.getAbr(), def);
    }

    // == samples-taxa ==

    /** Genera and taxa by ID (database rows, or those copied or read into a workspace); null until loaded. */
    private Map<Integer, Genus> genera;
    private Map<Integer, Taxon> taxa;
    /** Next ID of a genus or taxon made in a workspace. */
    private int nextWsTaxaID = FIRST_WS_ID;
    private List<TxGroup> txGroups;
    private List<TxGroupSet> txGroupSets;
    private List<AbnScheme> abnSchemes;
    private Map<Integer, String> specTypes;
    private List<SynonymScheme> synSchemes;
    /** Preferred terms by scheme: junior synonym's ID to preferred term's ID. */
    private final Map<Integer, Map<Integer, Integer>> synonymy = new java.util.HashMap<>();

    /** As restrictedToDiscID(char), for a taxon's or analysis's discipline (null: not restricted). */
    public boolean restrictedToDiscID(Discipline disc) {
        return disc != null && restrictedToDiscID(disc.getChar());
    }

    /** The statement of sql with the args as its parameters. */
    public PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = database.prepareStatement(modQuery(sql));
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    /** Runs an update with the args as parameters; returns the number of rows changed. */
    public int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    private List<Integer> ids(String sql, Object... args) throws SQLException {
        List<Integer> list = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        }
        return list;
    }

    private int nextTaxaID(String table, String idField) throws SQLException {
        return isConnected() ? nextControl(table, idField) : nextWsTaxaID++;
    }

    private void checkTaxaWrite() throws SBPermissionException {
        if (!SBRestrictable.canWrite(this)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
    }

    // ---- genera and taxa

    private Map<Integer, Taxon> taxaMap() {
        if (taxa == null) {
            try {
                loadTaxa();
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot read the taxa", e);
            }
        }
        return taxa;
    }

    /**
     * (Re)reads all genera and taxa of the database; a workspace starts empty.
     */
    public void loadTaxa() throws SQLException {
        genera = new LinkedHashMap<>();
        taxa = new LinkedHashMap<>();
        if (!isConnected()) {
            return;
        }
        try (PreparedStatement ps = prepare("SELECT gen_id,cat_mnem,genus,subgenus,q1,q2,q3,q4,url FROM " + DBTableName("GENUS"));
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Genus g = new Genus(this, rs.getInt("gen_id"), Genus.read(this, rs));
                g.setURL(rs.getString("url"));
                genera.put(g.getGenID(), g);
            }
        }
        try (PreparedStatement ps = prepare("SELECT spec_id," + Taxon.COLUMNS + ",url," + Audit.sqlFieldString() + " FROM "
                + DBTableName("SPECIES")); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Genus g = genera.get(rs.getInt("gen_id"));
                if (g != null) {
                    Taxon t = new Taxon(this, rs.getInt("spec_id"), Taxon.read(rs, g));
                    t.setURL(rs.getString("url"));
                    taxa.put(t.getSpecID(), t);
                }
            }
        }
    }

    public List<Taxon> getTaxa() {
        return new ArrayList<>(taxaMap().values());
    }

    /** The taxa of a genus. */
    public List<Taxon> getTaxa(int genID) throws SQLException {
        List<Taxon> list = new ArrayList<>();
        for (Taxon t : taxaMap().values()) {
            if (t.getGenID() == genID) {
                list.add(t);
            }
        }
        return list;
    }

    public int getNTaxa(int genID) {
        int n = 0;
        for (Taxon t : taxaMap().values()) {
            if (t.getGenID() == genID) {
                n++;
            }
        }
        return n;
    }

    public Taxon getTaxon(int specID) throws SQLException {
        return taxaMap().get(specID);
    }

    public Taxon getTaxon(Integer specID) throws SQLException {
        return specID == null ? null : getTaxon(specID.intValue());
    }

    public boolean hasTaxa() {
        return !taxaMap().isEmpty();
    }

    /** Whether the taxon is (still) one of this database's. */
    public boolean hasTaxon(Taxon taxon) {
        return taxaMap().get(taxon.getSpecID()) == taxon;
    }

    /** The taxa with image sets of their own or of occurrences. */
    public List<Taxon> getTaxaWithImages() throws SQLException {
        List<Taxon> list = new ArrayList<>();
        for (int id : ids("SELECT spec_id FROM " + DBTableName("SPECIMAGE") + " UNION SELECT spec_id FROM "
                + DBTableName("TAXONOCC") + " WHERE image_set_id>0")) {
            if (getTaxon(id) != null) {
                list.add(getTaxon(id));
            }
        }
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    /** The image sets of the taxon's occurrences, with the wells, samples and analyses they are in. */
    public List<TaxonWellImage> getTaxonImages(int specID) throws SQLException, SBException {
        List<TaxonWellImage> list = new ArrayList<>();
        List<Integer> typeSets = ids("SELECT image_set_id FROM " + DBTableName("SPECIMAGE") + " WHERE spec_id=? AND is_type='Y'",
                specID);
        List<int[]> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare("SELECT well_id,samp_id,analy_id,image_set_id FROM " + DBTableName("TAXONOCC")
                + " WHERE spec_id=? AND image_set_id>0", specID); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                rows.add(new int[]{rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4)});
            }
        }
        for (int[] row : rows) {
            Well well = getWell(row[0]);
            Sample sample = null;
            for (Sample s : well.getSamples()) {
                if (s.getSampID() == row[1]) {
                    sample = s;
                }
            }
            list.add(new TaxonWellImage(well, sample, sample == null ? null : sample.getAnalysis(row[2]),
                    new ImageSet(this, row[3]), typeSets.contains(row[3])));
        }
        return list;
    }

    /** The taxa occurring in the well's analyses of the discipline and analyst (null: any). */
    public List<Taxon> getWellTaxa(Well well, Discipline disc, String analyst) throws SQLException, SBException {
        return getWellTaxa(well, disc, analyst, null, null);
    }

    /**
     * As getWellTaxa(Well, Discipline, String), in the samples from the top sample to the base sample only (in
     * the top sample only when the base is null); all samples when the top is null.
     */
    public List<Taxon> getWellTaxa(Well well, Discipline disc, String analyst, Sample top, Sample base)
            throws SQLException, SBException {
        java.util.Set<Taxon> set = new java.util.LinkedHashSet<>();
        for (Smpdtl dtl : well.getAnalyses(disc, analyst, 0)) {
            Sample s = dtl.getSample();
            if (top != null && (base == null ? s != top : s.getDepth() < top.getDepth() || s.getDepth() > base.getDepth())) {
                continue;
            }
            for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                set.add(occ.getTaxon());
            }
        }
        List<Taxon> list = new ArrayList<>(set);
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    /** Adds the taxa occurring in the well's analyses of the discipline and analyst (null: any) to the group. */
    public void insertGroupTaxa(TxGroup group, Well well, Discipline disc, String analyst)
            throws SQLException, SBException, SBPermissionException {
        group.addTaxa(getWellTaxa(well, disc, analyst));
    }

    /** Adds an image set to the taxon's own sets. */
    public void addTaxonImageSet(Taxon taxon, ImageSet set) throws SQLException {
        update("INSERT INTO " + DBTableName("SPECIMAGE") + " (spec_id,image_set_id,is_type) VALUES (?,?,'N')", taxon.getSpecID(),
                set.getID());
    }

    /** Makes an image set the taxon's type image (or not). */
    public void setTaxonImageSetType(Taxon taxon, ImageSet set, boolean isType) throws SQLException {
        if (isType) {
            update("UPDATE " + DBTableName("SPECIMAGE") + " SET is_type='N' WHERE spec_id=?", taxon.getSpecID());
        }
        if (update("UPDATE " + DBTableName("SPECIMAGE") + " SET is_type=? WHERE spec_id=? AND image_set_id=?", isType ? "Y" : "N",
                taxon.getSpecID(), set.getID()) == 0) {
            update("INSERT INTO " + DBTableName("SPECIMAGE") + " (spec_id,image_set_id,is_type) VALUES (?,?,?)", taxon.getSpecID(),
                    set.getID(), isType ? "Y" : "N");
        }
    }

    /** Stores a new genus (a workspace keeps it in memory only). */
    public Genus addGenus(Genus.Builder builder) throws SQLException {
        taxaMap();
        Genus genus = new Genus(this, nextTaxaID("GENUS", "GEN_ID"), builder);
        if (isConnected()) {
            try (PreparedStatement ps = prepare("INSERT INTO " + DBTableName("GENUS")
                    + " (gen_id,cat_mnem,genus,subgenus,q1,q2,q3,q4) VALUES (?,?,?,?,?,?,?,?)")) {
                ps.setInt(1, genus.getGenID());
                Genus.bind(ps, 2, builder);
                ps.executeUpdate();
            }
        }
        genera.put(genus.getGenID(), genus);
        return genus;
    }

    /** Stores new values of a genus, for all its species. */
    public void updateGenus(int genID, Genus.Builder builder) throws SQLException {
        Genus genus = genera.get(genID);
        try (PreparedStatement ps = prepare("UPDATE " + DBTableName("GENUS")
                + " SET cat_mnem=?,genus=?,subgenus=?,q1=?,q2=?,q3=?,q4=? WHERE gen_id=?")) {
            Genus.bind(ps, 1, builder);
            ps.setInt(8, genID);
            ps.executeUpdate();
        }
        genus.set(builder);
        genus.fireDetailsUpdated();
    }

    /** Deletes genera (they must have no species left). */
    public void deleteGenera(java.util.Set<Genus> set) throws SQLException {
        for (Genus genus : set) {
            update("DELETE FROM " + DBTableName("GROUPMBR_GENUS") + " WHERE gen_id=?", genus.getGenID());
            update("DELETE FROM " + DBTableName("GENUS") + " WHERE gen_id=?", genus.getGenID());
            genera.remove(genus.getGenID());
            genus.fireDelete();
        }
        if (txGroups != null) {
            for (TxGroup group : txGroups) {
                for (Genus genus : set) {
                    group.genIDs.remove(genus.getGenID());
                }
            }
        }
    }

    /** Of the genera with the IDs, those without species. */
    public java.util.Set<Genus> getUnusedGenera(java.util.HashSet<Integer> genIDs) {
        java.util.Set<Genus> set = new java.util.LinkedHashSet<>();
        for (int genID : genIDs) {
            if (genera.containsKey(genID) && getNTaxa(genID) == 0) {
                set.add(genera.get(genID));
            }
        }
        return set;
    }

    /** The genera that no taxon is of (e.g. read into a workspace on their own). */
    public Collection<Genus> getIndependentGenera() {
        java.util.Set<Genus> set = new java.util.LinkedHashSet<>(genera());
        for (Taxon t : taxaMap().values()) {
            set.remove(t.getGenus());
        }
        return set;
    }

    private Collection<Genus> genera() {
        taxaMap();
        return genera.values();
    }

    /**
     * The genera with the builder's names and qualifiers (any case), in its category unless that is null; null
     * when there are none.
     */
    public Genus[] lookupGenus(Genus.Builder b) {
        List<Genus> list = new ArrayList<>();
        for (Genus g : genera()) {
            if ((b.getCategory() == null || g.getCategory() == b.getCategory()) && g.getGenus().equalsIgnoreCase(trim(b.getName()))
                    && g.getSubGenus().equalsIgnoreCase(trim(b.getSubGenus()))) {
                boolean same = true;
                for (int i = 0; i < 4; i++) {
                    same = same && g.getQualifier(i).equals(b.getQual(i));
                }
                if (same) {
                    list.add(g);
                }
            }
        }
        return list.isEmpty() ? null : list.toArray(new Genus[0]);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** The genera of the builder's category (any if null) whose names start with the builder's. */
    public List<Genus> searchGenera(Genus.Builder b) {
        List<Genus> list = new ArrayList<>();
        for (Genus g : genera()) {
            if ((b.getCategory() == null || g.getCategory() == b.getCategory())
                    && g.getGenus().toLowerCase().startsWith(trim(b.getName()).toLowerCase())
                    && g.getSubGenus().toLowerCase().startsWith(trim(b.getSubGenus()).toLowerCase())) {
                list.add(g);
            }
        }
        list.sort((g1, g2) -> g1.toString(true).compareToIgnoreCase(g2.toString(true)));
        return list;
    }

    /** Stores a new taxon of the builder's genus. */
    public Taxon addTaxon(Taxon.Builder builder) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        taxaMap();
        Taxon taxon = new Taxon(this, nextTaxaID("SPECIES", "SPEC_ID"), builder);
        if (isConnected()) {
            try (PreparedStatement ps = prepare("INSERT INTO " + DBTableName("SPECIES") + " (spec_id," + Taxon.COLUMNS + ","
                    + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?,?,?,?,?,?,?," + Audit.INSERT_PARAMS + ")", taxon.getSpecID())) {
                Taxon.bind(ps, 2, builder);
                taxon.getAudit().setInsert(this, ps, 12);
                ps.executeUpdate();
            }
        }
        taxa.put(taxon.getSpecID(), taxon);
        taxon.getGenus().fireSpeciesListUpdated(java.util.Collections.singleton(taxon.getSpecID()),
                java.util.Collections.emptySet());
        return taxon;
    }

    /** Stores new values of a taxon. */
    public void updateSpecies(int specID, Taxon.Builder builder) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        Taxon taxon = getTaxon(specID);
        Genus oldGenus = taxon.getGenus();
        Audit audit = builder.getAudit() != null ? builder.getAudit() : taxon.getAudit();
        try (PreparedStatement ps = prepare("UPDATE " + DBTableName("SPECIES") + " SET "
                + Taxon.COLUMNS.replace(",", "=?,") + "=?," + Audit.UPDATE_PARAMS + " WHERE spec_id=?")) {
            Taxon.bind(ps, 1, builder);
            ps.setInt(audit.setUpdate(this, ps, 11), specID);
            ps.executeUpdate();
        }
        taxon.set(builder.audit(audit));
        if (oldGenus != taxon.getGenus()) {
            oldGenus.fireSpeciesListUpdated(java.util.Collections.emptySet(), java.util.Collections.singleton(specID));
            taxon.getGenus().fireSpeciesListUpdated(java.util.Collections.singleton(specID), java.util.Collections.emptySet());
        }
    }

    /**
     * Deletes taxa with their group memberships, synonymy and codes. Their occurrences are deleted (when
     * asked) or given to the replacement taxon; the taxa's events are deleted only when asked.
     */
    public void deleteSpecies(List<Integer> specIDs, boolean deleteOccurrences, Taxon replacement, boolean deleteEvents)
            throws SQLException, SBException, SBPermissionException {
        checkTaxaWrite();
        for (int specID : specIDs) {
            Taxon taxon = getTaxon(specID);
            if (replacement != null) {
                update("UPDATE " + DBTableName("TAXONOCC") + " SET spec_id=? WHERE spec_id=?", replacement.getSpecID(), specID);
            } else if (deleteOccurrences) {
                update("DELETE FROM " + DBTableName("TAXONOCC") + " WHERE spec_id=?", specID);
            } else if (taxon.checkOcc(false) > 0) {
                throw new SBException("Taxon " + taxon + " occurs in samples");
            }
            if (deleteEvents) {
                update("DELETE FROM " + DBTableName("EVENTDIC") + " WHERE spec_id=?", specID);
            }
            for (String table : new String[]{"GROUPMBR", "SPECIMAGE", "SIPMCODE", "SPECNOTES", "SPECIES"}) {
                update("DELETE FROM " + DBTableName(table) + " WHERE spec_id=?", specID);
            }
            update("DELETE FROM " + DBTableName("SYNONYMY") + " WHERE spec_id=? OR pref=?", specID, specID);
            taxa.remove(specID);
            if (txGroups != null) {
                for (TxGroup group : txGroups) {
                    group.specIDs.remove(specID);
                }
            }
            taxon.getGenus().fireSpeciesListUpdated(java.util.Collections.emptySet(), java.util.Collections.singleton(specID));
            taxon.notifyDelete();
        }
        synonymy.clear();
    }

    /**
     * The taxa with the names and qualifiers given (any case), in the category unless it is null; null when
     * there are none.
     */
    public Taxon[] lookupSpecies(String catMnem, String genus, String subGenus, String species, String subSpecies, Qualifier q1,
            Qualifier q2, Qualifier q3, Qualifier q4, Qualifier q5, Qualifier q6, Qualifier q7, Qualifier q8) {
        Qualifier[] qs = {q1, q2, q3, q4, q5, q6, q7, q8};
        List<Taxon> list = new ArrayList<>();
        for (Taxon t : taxaMap().values()) {
            if ((catMnem == null || t.getCatMnem().equals(catMnem)) && t.getGenusName().equalsIgnoreCase(trim(genus))
                    && t.getSubGenus().equalsIgnoreCase(trim(subGenus)) && t.getSpecies().equalsIgnoreCase(trim(species))
                    && t.getSubSpecies().equalsIgnoreCase(trim(subSpecies))) {
                boolean same = true;
                for (int i = 0; i < 8; i++) {
                    same = same && t.getQualifier(i).equals(qs[i] == null ? new Qualifier(i) : qs[i]);
                }
                if (same) {
                    list.add(t);
                }
            }
        }
        return list.isEmpty() ? null : list.toArray(new Taxon[0]);
    }

    /** The taxon whose name (without category and author) reads as the text (any case), or null. */
    public Taxon lookupTaxon(String name) throws SQLException {
        for (Taxon t : taxaMap().values()) {
            if (t.toString(false, false).equalsIgnoreCase(trim(name).replaceAll("\\s+", " "))) {
                return t;
            }
        }
        return null;
    }

    /** Takes taxa out of a workspace. */
    public void excludeSpecies(List<Taxon> list) {
        for (Taxon t : list) {
            taxaMap().remove(t.getSpecID());
        }
    }

    /** Whether the database can match names by sound. */
    public boolean hasSoundex() {
        return isConnected() && (dbType == DBType.H2 || dbType == DBType.ORACLE || dbType == DBType.MSSQLSERVER
                || dbType == DBType.MYSQL);
    }

    // ---- species types

    private Map<Integer, String> specTypes() throws SQLException {
        if (specTypes == null) {
            specTypes = new TreeMap<>();
            if (isConnected()) {
                try (PreparedStatement ps = prepare("SELECT spectype_id,name FROM " + DBTableName("SPECIESTYPE"));
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        specTypes.put(rs.getInt(1), rs.getString(2));
                    }
                }
            }
        }
        return specTypes;
    }

    /** The name of a species type ("" for none). */
    public String getSpecType(int id) throws SQLException {
        String name = specTypes().get(id);
        return name == null ? "" : name;
    }

    public String getSpecType(Integer id) throws SQLException {
        return id == null ? "" : getSpecType(id.intValue());
    }

    /** The ID of the species type with the name (0 if none). */
    public int getSpecType(String name) throws SQLException {
        for (Map.Entry<Integer, String> e : specTypes().entrySet()) {
            if (e.getValue().equals(name)) {
                return e.getKey();
            }
        }
        return 0;
    }

    public java.util.Iterator<String> getSpecTypeIterator() throws SQLException {
        return new ArrayList<>(specTypes().values()).iterator();
    }

    /** Stores a new species type (not committed); returns its ID. */
    public int addSpecType(String name) throws SQLException {
        int id = nextControl("SPECIESTYPE", "SPECTYPE_ID");
        update("INSERT INTO " + DBTableName("SPECIESTYPE") + " (spectype_id,name) VALUES (?,?)", id, name);
        specTypes().put(id, name);
        return id;
    }

    /** Copies a species type of the database into this workspace. */
    public void fillSpecType(SBdb db, Integer id) throws SQLException {
        if (id != null) {
            specTypes().put(id, db.getSpecType(id));
        }
    }

    // ---- synonymy

    public List<SynonymScheme> getSynSchemes() throws SQLException {
        if (synSchemes == null) {
            synSchemes = new ArrayList<>();
            if (isConnected()) {
                try (PreparedStatement ps = prepare("SELECT sch_id,name FROM " + DBTableName("SYNSCH") + " ORDER BY sch_id");
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        synSchemes.add(new SynonymScheme(rs.getInt(1), rs.getString(2)));
                    }
                }
            }
        }
        return synSchemes;
    }

    public SynonymScheme getSynSch(int schID) throws SQLException {
        for (SynonymScheme s : getSynSchemes()) {
            if (s.getSchID() == schID) {
                return s;
            }
        }
        return null;
    }

    /** Stores a new (empty) synonymy scheme (not committed). */
    public SynonymScheme addSynSch(String name) throws SQLException {
        SynonymScheme scheme = new SynonymScheme(nextControl("SYNSCH", "SCH_ID"), name);
        update("INSERT INTO " + DBTableName("SYNSCH") + " (sch_id,name) VALUES (?,?)", scheme.getSchID(), name);
        getSynSchemes().add(scheme);
        return scheme;
    }

    private Map<Integer, Integer> synonymy(int schID) throws SQLException {
        Map<Integer, Integer> map = synonymy.get(schID);
        if (map == null) {
            map = new java.util.HashMap<>();
            if (isConnected()) {
                try (PreparedStatement ps = prepare("SELECT spec_id,pref FROM " + DBTableName("SYNONYMY") + " WHERE sch_id=?", schID);
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        map.put(rs.getInt(1), rs.getInt(2));
                    }
                }
            } else if (getSynSch(schID) != null) {
                for (Map.Entry<Taxon, Taxon> e : getSynSch(schID).getSynonyms().entrySet()) {
                    map.put(e.getKey().getSpecID(), e.getValue().getSpecID());
                }
            }
            synonymy.put(schID, map);
        }
        return map;
    }

    /** The preferred term of a junior synonym in the scheme, or null. */
    public Taxon getPreferredTerm(int schID, int specID) throws SQLException {
        Integer pref = synonymy(schID).get(specID);
        return pref == null ? null : getTaxon(pref);
    }

    /** The junior synonyms of a preferred term in the scheme (a new list). */
    public List<Taxon> getSynonymy(int schID, int prefID) throws SQLException, SBException {
        List<Taxon> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : synonymy(schID).entrySet()) {
            if (e.getValue() == prefID && getTaxon(e.getKey()) != null) {
                list.add(getTaxon(e.getKey()));
            }
        }
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    /**
     * Replaces the synonymy of the taxon (and of its old preferred term) in the scheme: the taxon and the synonyms
     * become junior synonyms of pref; a null pref or list clears it. A preferred term cannot itself be a junior
     * synonym.
     */
    public void updateSynonymy(int schID, Taxon taxon, Taxon pref, List<Taxon> synonyms)
            throws SQLException, SBException, SBPermissionException {
        checkTaxaWrite();
        Map<Integer, Integer> map = synonymy(schID);
        if (pref != null && synonyms != null) {
            Integer prefOfPref = map.get(pref.getSpecID());
            if (prefOfPref != null && prefOfPref != taxon.getSpecID()
                    && !synonyms.contains(getTaxon(prefOfPref))) {
                throw new SBException(pref + " is a junior synonym of " + getTaxon(prefOfPref));
            }
        }
        java.util.Set<Integer> group = new java.util.HashSet<>();
        group.add(taxon.getSpecID());
        Integer oldPref = map.get(taxon.getSpecID());
        if (oldPref != null) {
            group.add(oldPref);
        }
        for (int id : group) {
            update("DELETE FROM " + DBTableName("SYNONYMY") + " WHERE sch_id=? AND (spec_id=? OR pref=?)", schID, id, id);
        }
        if (pref != null && synonyms != null) {
            java.util.Set<Taxon> juniors = new java.util.LinkedHashSet<>(synonyms);
            juniors.add(taxon);
            for (Taxon t : juniors) {
                if (t != pref) {
                    update("DELETE FROM " + DBTableName("SYNONYMY") + " WHERE sch_id=? AND spec_id=?", schID, t.getSpecID());
                    update("INSERT INTO " + DBTableName("SYNONYMY") + " (sch_id,spec_id,pref) VALUES (?,?,?)", schID, t.getSpecID(),
                            pref.getSpecID());
                }
            }
        }
        synonymy.remove(schID);
    }

    /**
     * Adds a workspace scheme's synonyms (of taxa linked to this database's) to the scheme of the same name,
     * made if missing; returns the number added.
     */
    public int addWsSynonymScheme(SBdb ws, SynonymScheme wsScheme) throws SQLException, InvalidFieldException, SBPermissionException {
        checkTaxaWrite();
        SynonymScheme scheme = null;
        for (SynonymScheme s : getSynSchemes()) {
            if (s.getName().equalsIgnoreCase(wsScheme.getName())) {
                scheme = s;
            }
        }
        if (scheme == null) {
            scheme = new SynonymScheme(nextControl("SYNSCH", "SCH_ID"), wsScheme.getName());
            update("INSERT INTO " + DBTableName("SYNSCH") + " (sch_id,name) VALUES (?,?)", scheme.getSchID(), scheme.getName());
            getSynSchemes().add(scheme);
        }
        Map<Integer, Integer> map = synonymy(scheme.getSchID());
        int n = 0;
        for (Map.Entry<Taxon, Taxon> e : wsScheme.getSynonyms().entrySet()) {
            Taxon syn = e.getKey().getLink();
            Taxon pref = e.getValue().getLink();
            if (syn != null && pref != null && !map.containsKey(syn.getSpecID())) {
                update("INSERT INTO " + DBTableName("SYNONYMY") + " (sch_id,spec_id,pref) VALUES (?,?,?)", scheme.getSchID(),
                        syn.getSpecID(), pref.getSpecID());
                map.put(syn.getSpecID(), pref.getSpecID());
                n++;
            }
        }
        return n;
    }

    // ---- code dictionaries

    /** The code dictionaries: ID to name. */
    public java.util.HashMap<Integer, String> getSIPMDicts() throws SQLException {
        java.util.HashMap<Integer, String> map = new LinkedHashMap<>();
        try (PreparedStatement ps = prepare("SELECT dict_id,name FROM " + DBTableName("SIPMDICT") + " ORDER BY dict_id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                map.put(rs.getInt(1), rs.getString(2));
            }
        }
        return map;
    }

    /** A code dictionary's entries: code to taxon ID (read afresh when asked). */
    public java.util.HashMap<Integer, Integer> getSipmDictEntries(int dictID, boolean refresh) throws SQLException {
        java.util.HashMap<Integer, Integer> map = new java.util.HashMap<>();
        try (PreparedStatement ps = prepare("SELECT code,spec_id FROM " + DBTableName("SIPMCODE") + " WHERE dict_id=?", dictID);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                map.put(rs.getInt(1), rs.getInt(2));
            }
        }
        return map;
    }

    public java.util.HashMap<Integer, Integer> getSipmDictEntries(Integer dictID, boolean refresh) throws SQLException {
        return getSipmDictEntries(dictID.intValue(), refresh);
    }

    /** Deletes all entries of a code dictionary. */
    public void clearSipmDict(int dictID) throws SQLException {
        update("DELETE FROM " + DBTableName("SIPMCODE") + " WHERE dict_id=?", dictID);
    }

    /** Stores a new (empty) code dictionary (not committed); returns its ID. */
    public int addSipmDict(String name) throws SQLException {
        int dictID = nextControl("SIPMDICT", "DICT_ID");
        update("INSERT INTO " + DBTableName("SIPMDICT") + " (dict_id,name) VALUES (?,?)", dictID, name);
        return dictID;
    }

    /** Deletes a code dictionary with its entries (not committed). */
    public void deleteSipmDict(int dictID) throws SQLException {
        clearSipmDict(dictID);
        update("DELETE FROM " + DBTableName("SIPMDICT") + " WHERE dict_id=?", dictID);
    }

    // ---- taxon groups and sets

    private List<TxGroup> txGroups() throws SQLException {
        if (txGroups == null) {
            txGroups = new ArrayList<>();
            if (isConnected()) {
                try (PreparedStatement ps = prepare("SELECT grp_id,name,descr,colour,proj_id,acm FROM " + DBTableName("TXGROUP"));
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TxGroup g = new TxGroup(this, rs.getInt(1), rs.getString(2), rs.getString(3), new Color(rs.getInt(4)),
                                rs.getInt(5));
                        g.setAcm(rs.getInt(6));
                        txGroups.add(g);
                    }
                }
                Map<Integer, TxGroup> byID = new java.util.HashMap<>();
                for (TxGroup g : txGroups) {
                    byID.put(g.getID(), g);
                }
                try (PreparedStatement ps = prepare("SELECT grp_id,spec_id FROM " + DBTableName("GROUPMBR"));
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        if (byID.containsKey(rs.getInt(1))) {
                            byID.get(rs.getInt(1)).specIDs.add(rs.getInt(2));
                        }
                    }
                }
                try (PreparedStatement ps = prepare("SELECT grp_id,gen_id FROM " + DBTableName("GROUPMBR_GENUS"));
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        if (byID.containsKey(rs.getInt(1))) {
                            byID.get(rs.getInt(1)).genIDs.add(rs.getInt(2));
                        }
                    }
                }
            }
        }
        return txGroups;
    }

    public List<TxGroup> getTxGroups() throws SQLException {
        return new ArrayList<>(txGroups());
    }

    /** The groups of a project (0: global ones), with the global groups too when asked. */
    public List<TxGroup> getTxGroups(int projID, boolean global) throws SQLException {
        List<TxGroup> list = new ArrayList<>();
        for (TxGroup g : txGroups()) {
            if (g.getProjID() == projID || global && g.getProjID() <= 0) {
                list.add(g);
            }
        }
        return list;
    }

    public List<TxGroup> getTxGroups(Integer projID, boolean global) throws SQLException {
        return projID == null ? getTxGroups() : getTxGroups(projID.intValue(), global);
    }

    public TxGroup getTxGroup(int grpID) throws SQLException {
        for (TxGroup g : txGroups()) {
            if (g.getID() == grpID) {
                return g;
            }
        }
        return null;
    }

    public TxGroup getTxGroup(Integer grpID) throws SQLException {
        return grpID == null ? null : getTxGroup(grpID.intValue());
    }

    /** The group of the project (or global, 0) with the name (any case), or null. */
    public TxGroup getTxGroup(String name, int projID) throws SQLException {
        for (TxGroup g : txGroups()) {
            if (g.getName().equalsIgnoreCase(name) && g.getProjID() == Math.max(projID, 0)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Why the name cannot be given to a new group of the project (empty, or used by a group of the project or a
     * global group), or null when it can.
     */
    public String isTxGroupNameAllowed(String name, int projID) throws SQLException {
        if (name == null || name.trim().isEmpty()) {
            return "The group name is empty";
        }
        for (TxGroup g : txGroups()) {
            if (g.getName().equalsIgnoreCase(name.trim()) && (g.getProjID() <= 0 || projID <= 0 || g.getProjID() == projID)) {
                return "A group named '" + g.getName() + "' already exists" + (g.getProjID() > 0 ? " in project "
                        + getProject(g.getProjID()) : " (global)");
            }
        }
        return null;
    }

    /** Stores a new group (colour as RGB) of a project (0: global). */
    public TxGroup addTxGroup(String name, String descr, int colour, int projID) throws SQLException, SBException,
            SBPermissionException {
        checkTaxaWrite();
        String reason = isTxGroupNameAllowed(name, projID);
        if (reason != null) {
            throw new SBException(reason);
        }
        TxGroup group = new TxGroup(this, isConnected() ? nextControl("TXGROUP", "GRP_ID") : nextWsTaxaID++, name.trim(), descr,
                new Color(colour), Math.max(projID, 0));
        if (isConnected()) {
            update("INSERT INTO " + DBTableName("TXGROUP") + " (grp_id,name,descr,colour,proj_id,acm) VALUES (?,?,?,?,?,0)",
                    group.getID(), group.getName(), descr, colour, projID > 0 ? projID : null);
        }
        txGroups().add(group);
        notifyObservers(group);
        return group;
    }

    /** Deletes a group with its members, permissions and set memberships. */
    public void deleteTxGroup(TxGroup group) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        for (String table : new String[]{"GROUPMBR", "GROUPMBR_GENUS", "TXGROUP_ACL", "SETMBR", "TXGROUP"}) {
            update("DELETE FROM " + DBTableName(table) + " WHERE grp_id=?", group.getID());
        }
        txGroups().remove(group);
        for (TxGroupSet set : getTxGroupSets()) {
            set.groups.remove(group);
        }
        notifyObservers(group);
    }

    /** The group's taxa: those listed and, unless left out, those of its genera. */
    public List<Taxon> getTxGroupTaxa(TxGroup group, boolean withGenera) throws SQLException {
        List<Taxon> list = new ArrayList<>();
        for (Taxon t : taxaMap().values()) {
            if (group.specIDs.contains(t.getSpecID()) || withGenera && group.genIDs.contains(t.getGenID())) {
                list.add(t);
            }
        }
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    public List<Taxon> getTxGroupTaxa(TxGroup group) throws SQLException {
        return getTxGroupTaxa(group, true);
    }

    public List<Genus> getTxGroupGenera(TxGroup group) {
        List<Genus> list = new ArrayList<>();
        for (int genID : group.genIDs) {
            taxaMap();
            if (genera.containsKey(genID)) {
                list.add(genera.get(genID));
            }
        }
        return list;
    }

    private List<TxGroupSet> txGroupSets() throws SQLException {
        if (txGroupSets == null) {
            txGroupSets = new ArrayList<>();
            if (isConnected()) {
                try (PreparedStatement ps = prepare("SELECT grpset_id,name,descr,ordered,proj_id FROM " + DBTableName("GROUPSET"));
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        txGroupSets.add(new TxGroupSet(this, rs.getInt(1), rs.getString(2), rs.getString(3),
                                "Y".equals(rs.getString(4)), rs.getInt(5)));
                    }
                }
                try (PreparedStatement ps = prepare("SELECT grpset_id,grp_id FROM " + DBTableName("SETMBR") + " ORDER BY grpset_id,seq");
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        TxGroupSet set = getTxGroupSet(rs.getInt(1));
                        TxGroup group = getTxGroup(rs.getInt(2));
                        if (set != null && group != null) {
                            set.groups.add(group);
                        }
                    }
                }
            }
        }
        return txGroupSets;
    }

    public List<TxGroupSet> getTxGroupSets() throws SQLException {
        return new ArrayList<>(txGroupSets());
    }

    /** The sets the group is in. */
    public List<TxGroupSet> getTxGroupSets(TxGroup group) throws SQLException {
        List<TxGroupSet> list = new ArrayList<>();
        for (TxGroupSet set : txGroupSets()) {
            if (set.groups.contains(group)) {
                list.add(set);
            }
        }
        return list;
    }

    /** The sets of a project (0: global ones), with the global sets too when asked. */
    public List<TxGroupSet> getTxGroupSets(int projID, boolean global) throws SQLException {
        List<TxGroupSet> list = new ArrayList<>();
        for (TxGroupSet set : txGroupSets()) {
            if (set.getProjID() == projID || global && set.getProjID() <= 0) {
                list.add(set);
            }
        }
        return list;
    }

    public TxGroupSet getTxGroupSet(int id) throws SQLException {
        for (TxGroupSet set : txGroupSets()) {
            if (set.getID() == id) {
                return set;
            }
        }
        return null;
    }

    public TxGroupSet getTxGroupSet(Integer id) throws SQLException {
        return id == null ? null : getTxGroupSet(id.intValue());
    }

    /** The set of the project (or global, 0) with the name (any case), or null. */
    public TxGroupSet getTxGroupSet(String name, int projID) throws SQLException {
        for (TxGroupSet set : txGroupSets()) {
            if (set.getName().equalsIgnoreCase(name) && set.getProjID() == Math.max(projID, 0)) {
                return set;
            }
        }
        return null;
    }

    /** Stores a new empty, unordered set of a project (0: global); not committed. */
    public TxGroupSet addTxGroupSet(String name, String descr, int projID) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        // Read before the new row is stored, so that it is listed once.
        List<TxGroupSet> sets = txGroupSets();
        TxGroupSet set = new TxGroupSet(this, nextControl("GROUPSET", "GRPSET_ID"), name.trim(), descr, false, Math.max(projID, 0));
        update("INSERT INTO " + DBTableName("GROUPSET") + " (grpset_id,name,descr,ordered,proj_id) VALUES (?,?,?,'N',?)",
                set.getID(), set.getName(), descr, projID > 0 ? projID : null);
        sets.add(set);
        return set;
    }

    /** Deletes a set and its memberships (not the groups); not committed. */
    public void deleteTxGroupSet(TxGroupSet set) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        for (String table : new String[]{"SETMBR", "GROUPSET"}) {
            update("DELETE FROM " + DBTableName(table) + " WHERE grpset_id=?", set.getID());
        }
        txGroupSets().remove(set);
    }

    /** Whether a workspace group is in one of the workspace's sets. */
    public boolean hasGrpSetOccurrences(TxGroup group) throws SQLException {
        return !getTxGroupSets(group).isEmpty();
    }

    // ---- abundance schemes

    public List<AbnScheme> getAbnSchemes() throws SQLException {
        if (abnSchemes == null) {
            abnSchemes = isConnected() ? AbnScheme.loadAll(this) : new ArrayList<>();
        }
        return abnSchemes;
    }

    /** The first abundance scheme, or null when there is none. */
    public AbnScheme getDefaultAbnScheme() throws SQLException {
        return getAbnSchemes().isEmpty() ? null : getAbnSchemes().get(0);
    }

    /** The scheme with the ID; when there is none, the default scheme if asked, else null. */
    public AbnScheme getAbnScheme(int id, boolean orDefault) throws SQLException {
        for (AbnScheme s : getAbnSchemes()) {
            if (s.getID() == id) {
                return s;
            }
        }
        return orDefault ? getDefaultAbnScheme() : null;
    }

    /** The scheme of the well's analyst header, as getAbnScheme(int, boolean). */
    public AbnScheme getAbnScheme(Well well, int analyID, boolean orDefault) throws SQLException, SBException {
        for (AnalystHeader hdr : well.getAnalystHeaders()) {
            if (hdr.getAnalyID() == analyID) {
                return getAbnScheme(hdr.getAbnSchID(), orDefault);
            }
        }
        return orDefault ? getDefaultAbnScheme() : null;
    }

    /**
     * Deletes a scheme; analyst headers using it are left without a scheme. A scheme whose
     * semi-quantitative abundances are used in wells is refused.
     */
    public void deleteAbnScheme(AbnScheme scheme) throws SQLException, SBException, SBPermissionException {
        checkTaxaWrite();
        if (isConnected() && !scheme.getWellUsage().isEmpty()) {
            throw new SBException("Semi-quantitative data of '" + scheme + "' are used in wells: " + scheme.getWellUsage());
        }
        update("UPDATE " + DBTableName("ANALY_HDR") + " SET abnsch_id=0 WHERE abnsch_id=?", scheme.getID());
        scheme.delete();
        getAbnSchemes().remove(scheme);
    }

    /** Whether an analyst header of the workspace's wells uses the scheme. */
    public boolean hasAbnSchemeOccs(AbnScheme scheme) throws SQLException, SBException {
        for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext();) {
            for (AnalystHeader hdr : it.next().getAnalystHeaders()) {
                if (hdr.getAbnSchID() == scheme.getID()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks that the workspace's semi-quantitative abundances have a scheme: an analyst header with
     * abundances and no scheme is given the default scheme (in a workspace without one, a new scheme
     * to be matched to the database's); when there is no scheme to give it, fails.
     */
    public void checkDefaultAbnScheme() throws SQLException, SBException {
        for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext();) {
            Well well = it.next();
            for (AnalystHeader hdr : well.getAnalystHeaders()) {
                if (hdr.getAbnSchID() <= 0 && hdr.hasSemiQuantData(well) != null) {
                    if (getDefaultAbnScheme() == null && !isConnected()) {
                        getAbnSchemes().add(new AbnScheme(this, FIRST_WS_ID, "Default"));
                    }
                    if (getDefaultAbnScheme() == null) {
                        throw new SBException("No abundance scheme for the semi-quantitative data of " + well + " " + hdr);
                    }
                    hdr.update(well, hdr.getDepthFrom(), hdr.getDepthTo(), hdr.getDateFrom(), hdr.getDateTo(), hdr.getComments(),
                            hdr.getEnvSchID(), getDefaultAbnScheme().getID(), hdr.getColour());
                }
            }
        }
    }

    // ---- workspace: matching and copying

    /** Links the workspace's taxa to the database's taxa of the same names (and category unless ignored). */
    public void matchAllTaxa(SBdb db, boolean ignoreCategory) throws SQLException {
        for (Taxon t : getTaxa()) {
            if (t.getLink() == null) {
                Taxon[] matches = db.lookupSpecies(ignoreCategory ? null : t.getCatMnem(), t.getGenusName(), t.getSubGenus(),
                        t.getSpecies(), t.getSubSpecies(), t.getQualifier(0), t.getQualifier(1), t.getQualifier(2),
                        t.getQualifier(3), t.getQualifier(4), t.getQualifier(5), t.getQualifier(6), t.getQualifier(7));
                if (matches != null) {
                    t.setLink(matches[0]);
                }
            }
        }
    }

    /** Links the workspace's genera without taxa to the database's genera of the same names. */
    public void matchAllGeneraIndependent(SBdb db, boolean ignoreCategory) throws SQLException {
        for (Genus g : getIndependentGenera()) {
            if (g.getLink() == null) {
                Genus.Builder b = Genus.Builder.copyOf(g).category(ignoreCategory ? null : db.getCategory(g.getCategory().getMnem()));
                Genus[] matches = db.lookupGenus(b);
                if (matches != null) {
                    g.setLink(matches[0]);
                }
            }
        }
    }

    private Genus.Builder dbGenusBuilder(Genus wsGenus, Category cat) {
        return Genus.Builder.copyOf(wsGenus).category(cat != null ? cat : loadedCategory(wsGenus.getCategory().getMnem()));
    }

    /** Stores a workspace genus in this database (reusing one of the same names) and links it. */
    public void fillGenusFromWorkspace(SBdb ws, Genus wsGenus) throws SQLException, SBException, SBPermissionException {
        checkTaxaWrite();
        Genus.Builder b = dbGenusBuilder(wsGenus, null);
        Genus[] matches = lookupGenus(b);
        wsGenus.setLink(matches != null ? matches[0] : addGenus(b));
    }

    /** Stores a workspace taxon in this database, in the category given (else its own), and links it. */
    public void fillTaxonFromWorkspace(SBdb ws, Taxon wsTaxon, Category cat) throws SQLException, SBException, SBPermissionException {
        Genus.Builder gb = dbGenusBuilder(wsTaxon.getGenus(), cat);
        Genus[] genus = lookupGenus(gb);
        Taxon.Builder tb = Taxon.Builder.copyOf(wsTaxon).genus(genus != null ? genus[0] : addGenus(gb))
                .audit(new Audit(this, ws, wsTaxon.getAudit()));
        Taxon taxon = addTaxon(tb);
        wsTaxon.getGenus().setLink(taxon.getGenus());
        wsTaxon.setLink(taxon);
    }

    /** Gives a workspace taxon the names and values of the database taxon it is linked to. */
    public void copyLinkedTaxon(int specID) {
        Taxon t = taxaMap().get(specID);
        if (t != null && t.getLink() != null) {
            Taxon link = t.getLink();
            Genus.Builder gb = Genus.Builder.copyOf(link.getGenus()).category(loadedCategory(link.getCatMnem()) != null
                    ? loadedCategory(link.getCatMnem()) : t.getGenus().getCategory());
            t.getGenus().set(gb);
            t.set(Taxon.Builder.copyOf(link).genus(t.getGenus()).audit(t.getAudit()));
        }
    }

    private Genus fillGenus(SBdb db, Genus dbGenus) {
        taxa = taxa == null ? new LinkedHashMap<>() : taxa;
        genera = genera == null ? new LinkedHashMap<>() : genera;
        Genus g = genera.get(dbGenus.getGenID());
        if (g == null) {
            fillCategory(db, dbGenus.getCategory());
            g = new Genus(this, dbGenus.getGenID(), Genus.Builder.copyOf(dbGenus).category(loadedCategory(dbGenus.getCategory().getMnem())));
            g.setLink(dbGenus);
            genera.put(g.getGenID(), g);
        }
        return g;
    }

    /** Copies a database taxon (with its genus and category) into this workspace; returns the copy. */
    public Taxon fillTaxon(SBdb db, Statement stmt, Taxon dbTaxon) throws SQLException {
        if (dbTaxon == null) {
            return null;
        }
        Genus g = fillGenus(db, dbTaxon.getGenus());
        Taxon t = taxa.get(dbTaxon.getSpecID());
        if (t == null) {
            t = new Taxon(this, dbTaxon.getSpecID(), Taxon.Builder.copyOf(dbTaxon).genus(g).audit(new Audit(dbTaxon.getAudit())));
            t.setLink(dbTaxon);
            taxa.put(t.getSpecID(), t);
        }
        return t;
    }

    /** Copies taxa (and their preferred terms in the scheme, if any) of the database into this workspace. */
    public void fillTxList(SBdb db, List<Taxon> list, int synSchID) throws SQLException {
        SynonymScheme dbScheme = synSchID > 0 ? db.getSynSch(synSchID) : null;
        SynonymScheme scheme = dbScheme == null ? null : new SynonymScheme(dbScheme.getSchID(), dbScheme.getName());
        for (Taxon dbTaxon : list) {
            Taxon t = fillTaxon(db, null, dbTaxon);
            Taxon pref = scheme == null ? null : db.getPreferredTerm(synSchID, dbTaxon.getSpecID());
            if (pref != null) {
                scheme.getSynonyms().put(t, fillTaxon(db, null, pref));
            }
        }
        if (scheme != null) {
            getSynSchemes().add(scheme);
            synonymy.remove(scheme.getSchID());
        }
    }

    /** Copies a database group with its taxa and genera into this workspace; returns the copy. */
    public TxGroup fillTxGroup(SBdb db, int grpID) throws SQLException, SBException {
        TxGroup dbGroup = db.getTxGroup(grpID);
        if (dbGroup == null || getTxGroup(grpID) != null) {
            return getTxGroup(grpID);
        }
        TxGroup group = new TxGroup(this, grpID, dbGroup.getName(), dbGroup.getDescr(), dbGroup.getColour(), dbGroup.getProjID());
        for (Taxon t : db.getTxGroupTaxa(dbGroup, false)) {
            group.specIDs.add(fillTaxon(db, null, t).getSpecID());
        }
        for (Genus g : db.getTxGroupGenera(dbGroup)) {
            group.genIDs.add(fillGenus(db, g).getGenID());
            for (Taxon t : db.getTaxa(g.getGenID())) {
                fillTaxon(db, null, t);
            }
        }
        group.setLink(dbGroup);
        txGroups().add(group);
        return group;
    }

    /** Copies a database set with its groups into this workspace. */
    public void fillTxGroupSet(SBdb db, int id) throws SQLException, SBException {
        TxGroupSet dbSet = db.getTxGroupSet(id);
        if (dbSet == null || getTxGroupSet(id) != null) {
            return;
        }
        TxGroupSet set = new TxGroupSet(this, id, dbSet.getName(), dbSet.getDescr(), dbSet.isOrdered(), dbSet.getProjID());
        for (TxGroup g : dbSet.groups) {
            set.groups.add(fillTxGroup(db, g.getID()));
        }
        set.setLink(dbSet);
        txGroupSets().add(set);
    }

    /**
     * Stores a workspace group in this database for the project, its taxa and genera given as those they are
     * linked to; returns the new group.
     */
    public TxGroup copyToDatabase(SBdb ws, TxGroup wsGroup, int projID) throws SQLException, SBException, SBPermissionException {
        TxGroup group = addTxGroup(wsGroup.getName(), wsGroup.getDescr(), wsGroup.getColour() == null ? 0 : wsGroup.getColour().getRGB(),
                projID);
        List<Taxon> linked = new ArrayList<>();
        for (Taxon t : ws.getTxGroupTaxa(wsGroup, false)) {
            if (t.getLink() != null) {
                linked.add(t.getLink());
            }
        }
        group.addTaxa(linked);
        List<Genus> linkedGenera = new ArrayList<>();
        for (Genus g : ws.getTxGroupGenera(wsGroup)) {
            if (g.getLink() != null) {
                linkedGenera.add(g.getLink());
            }
        }
        group.addGenera(linkedGenera);
        wsGroup.setLink(group);
        return group;
    }

    // == interp ==

    /** Stratigraphic schemes by IGD type, loaded with their units and surfaces; null until first asked for. */
    private Map<Integer, List<IGDScheme>> igdSchemes;
    private List<SBEvent> sbEvents;
    private List<CompositeStandard> compositeStandards;
    private List<EnvScheme> envSchemes;
    private List<AgeCurve> ageCurves;
    private Map<Integer, InterpHdr> interps;

    private Map<Integer, List<IGDScheme>> igdSchemeMap() throws SQLException {
        if (igdSchemes == null) {
            igdSchemes = isConnected() ? IGDScheme.loadAll(this) : new LinkedHashMap<>();
        }
        return igdSchemes;
    }

    /** Every stratigraphic scheme. */
    public List<IGDScheme> getIGDSchemes() throws SQLException {
        List<IGDScheme> list = new ArrayList<>();
        for (List<IGDScheme> l : igdSchemeMap().values()) {
            list.addAll(l);
        }
        return list;
    }

    /** The schemes of an IGD type: the session's own list, so removing from it drops a scheme. */
    public List<IGDScheme> getIGDSchemes(int igdType) throws SQLException {
        return igdSchemeMap().computeIfAbsent(igdType, t -> new ArrayList<>());
    }

    public List<IGDScheme> getIGDSchemes(DataType dataType) throws SQLException {
        return getIGDSchemes(DataType.getIGDType(dataType));
    }

    public IGDScheme getIGDScheme(int schID) throws SQLException {
        for (List<IGDScheme> l : igdSchemeMap().values()) {
            for (IGDScheme s : l) {
                if (s.getID() == schID) {
                    return s;
                }
            }
        }
        return null;
    }

    public IGDScheme getIGDScheme(Integer schID) throws SQLException {
        return schID == null ? null : getIGDScheme(schID.intValue());
    }

    /** The scheme of a type with a name (ignoring case), or null. */
    public IGDScheme getIGDScheme(String name, int igdType) throws SQLException {
        for (IGDScheme s : getIGDSchemes(igdType)) {
            if (s.getName().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    /** The biozone schemes of a discipline. */
    public List<IGDScheme> getBiozoneSchemes(Discipline disc) throws SQLException {
        List<IGDScheme> list = new ArrayList<>();
        for (IGDScheme s : getIGDSchemes(4)) {
            if (s.getDiscipline() == disc) {
                list.add(s);
            }
        }
        return list;
    }

    /** The chronostratigraphic schemes that other schemes or composite standards hang from. */
    public List<IGDScheme> getChronoSchemeParents() throws SQLException {
        List<IGDScheme> list = new ArrayList<>();
        for (IGDScheme s : getIGDSchemes(3)) {
            if (!getSchemeChildren(s.getID()).isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    /** The schemes and composite standards hanging from a scheme (a new list the caller may add to). */
    public Collection<Comparable> getSchemeChildren(int parentID) throws SQLException {
        List<Comparable> list = new ArrayList<>();
        for (IGDScheme s : getIGDSchemes()) {
            if (s.getParentSchID() == parentID) {
                list.add(s);
            }
        }
        for (CompositeStandard c : getCompositeStandards()) {
            if (c.getParentSchID() == parentID) {
                list.add(c);
            }
        }
        return list;
    }

    /** Adds a scheme (already stored, or a workspace scheme) to the session's list. */
    public void addIGDScheme(IGDScheme scheme) throws SQLException {
        List<IGDScheme> list = getIGDSchemes(scheme.getIGDType());
        if (!list.contains(scheme)) {
            // a first load of the list after the scheme was stored already holds a copy of it
            list.removeIf(s -> s.getID() == scheme.getID());
            list.add(scheme);
            java.util.Collections.sort(list);
        }
    }

    /** Deletes a scheme with its units and surfaces (not committed) and drops it from the list. */
    public void deleteIGDScheme(IGDScheme scheme) throws SQLException, SBException {
        if (isConnected()) {
            if (scheme.getNoccs() > 0) {
                throw new SBException("'" + scheme + "' is used in wells and cannot be deleted.");
            }
            update("DELETE FROM " + DBTableName("SQPICK") + " WHERE surface_id IN (SELECT surface_id FROM " + DBTableName("SURFACE")
                    + " WHERE sch_id=?)", scheme.getID());
            for (String table : new String[]{"SURFACE", "IGD_DICT", "IGD_DICT_LSTRAT", "IGD_HDR", "IGD_SCH"}) {
                update("DELETE FROM " + DBTableName(table) + " WHERE sch_id=?", scheme.getID());
            }
        }
        getIGDSchemes(scheme.getIGDType()).remove(scheme);
    }

    /** The workspace copy of a database scheme, made (linked to it) when not yet here. */
    public IGDScheme fillIGDScheme(SBdb db, int schID) throws SQLException {
        IGDScheme scheme = getIGDScheme(schID);
        if (scheme == null) {
            IGDScheme dbScheme = db.getIGDScheme(schID);
            if (dbScheme == null) {
                return null;
            }
            if (dbScheme.getParentSchID() > 0) {
                fillIGDScheme(db, dbScheme.getParentSchID());
            }
            scheme = IGDScheme.copyToWorkspace(this, dbScheme);
            addIGDScheme(scheme);
        }
        return scheme;
    }

    // ---- interpretation versions

    private Map<Integer, InterpHdr> interpMap() throws SQLException {
        if (interps == null) {
            interps = new LinkedHashMap<>();
            if (isConnected()) {
                try (PreparedStatement ps = prepare("SELECT interp_id,descrip FROM " + DBTableName("INTERP") + " ORDER BY interp_id");
                        ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        interps.put(rs.getInt(1), new InterpHdr(this, rs.getInt(1), rs.getString(2)));
                    }
                }
            }
        }
        return interps;
    }

    public InterpHdr getInterp(int interpID) throws SQLException {
        return interpMap().get(interpID);
    }

    public InterpHdr getInterp(Integer interpID) throws SQLException {
        return interpID == null ? null : getInterp(interpID.intValue());
    }

    public List<InterpHdr> getInterps() throws SQLException {
        return new ArrayList<>(interpMap().values());
    }

    /** Whether versions have been read (a database) or added (a workspace). */
    public boolean hasInterpsLoaded() {
        return interps != null && !interps.isEmpty();
    }

    /** Adds a version of a description and ID (stored, not committed, in a database). */
    public InterpHdr addInterp(String description, int interpID) throws SQLException, InvalidFieldException {
        if (description == null || description.trim().isEmpty()) {
            throw new InvalidFieldException("A version needs a description.");
        }
        for (InterpHdr h : interpMap().values()) {
            if (h.getInterpID() == interpID || h.getDescription().equalsIgnoreCase(description)) {
                throw new InvalidFieldException("The version '" + description + "' already exists.");
            }
        }
        if (isConnected()) {
            update("INSERT INTO " + DBTableName("INTERP") + " (interp_id,descrip) VALUES (?,?)", interpID, description);
        }
        InterpHdr hdr = new InterpHdr(this, interpID, description);
        interpMap().put(interpID, hdr);
        return hdr;
    }

    /** The workspace copy of a database version, made (linked to it) when not yet here. */
    public InterpHdr fillInterp(InterpHdr dbHdr) throws SQLException {
        InterpHdr hdr = getInterp(dbHdr.getInterpID());
        if (hdr == null) {
            hdr = new InterpHdr(this, dbHdr.getInterpID(), dbHdr.getDescription());
            hdr.setLink(dbHdr);
            interpMap().put(hdr.getInterpID(), hdr);
        }
        return hdr;
    }

    /** Drops a version from a workspace. */
    public void removeInterp(InterpHdr hdr) {
        if (interps != null) {
            interps.remove(hdr.getInterpID());
        }
    }

    /** Whether no chart refers to a version. */
    public boolean canDeleteInterp(int interpID) throws SQLException {
        return ids("SELECT chart_id FROM " + DBTableName("CHTMBR") + " WHERE interp_id=?", interpID).isEmpty()
                && ids("SELECT block_id FROM " + DBTableName("CHTBLOCKMBR") + " WHERE interp_id=?", interpID).isEmpty();
    }

    /** The charts and chart templates that show a version, one a line. */
    public String interpChartUsageMessage(int interpID) throws SQLException, SBException {
        InterpHdr hdr = getInterp(interpID);
        if (hdr == null) {
            throw new SBException("No version " + interpID);
        }
        return String.join("\n", hdr.findChartComponents());
    }

    /** Deletes a version and all wells' data of it (not committed). */
    public void deleteInterp(int interpID) throws SQLException {
        for (String table : InterpHdr.DATA_TABLES) {
            update("DELETE FROM " + DBTableName(table) + " WHERE interp_id=?", interpID);
        }
        update("DELETE FROM " + DBTableName("INTERP") + " WHERE interp_id=?", interpID);
        interpMap().remove(interpID);
    }

    // ---- event dictionary

    /** The event dictionary; reload reads it again from the database. */
    public List<SBEvent> getSBEvents(boolean reload) throws SQLException {
        if (sbEvents == null || (reload && isConnected())) {
            sbEvents = isConnected() ? SBEvent.loadAll(this) : new ArrayList<>();
        }
        return sbEvents;
    }

    /** The events occurring in the wells of a project (null: the whole dictionary). */
    public List<SBEvent> getSBEvents(boolean reload, Project project) throws SQLException {
        List<SBEvent> all = getSBEvents(reload);
        if (project == null || !isConnected()) {
            return all;
        }
        java.util.Set<Integer> ids = new java.util.HashSet<>(ids("SELECT DISTINCT e.ev_id FROM " + DBTableName("EVENTS") + " e, "
                + DBTableName("SBWLMB") + " m WHERE m.id=? AND e.well_id=m.well_id", project.getID()));
        List<SBEvent> list = new ArrayList<>();
        for (SBEvent e : all) {
            if (ids.contains(e.getEvID())) {
                list.add(e);
            }
        }
        return list;
    }

    /** The events of a taxon. */
    public List<SBEvent> getSBEvents(int specID) throws SQLException {
        List<SBEvent> list = new ArrayList<>();
        for (SBEvent e : getSBEvents(false)) {
            if (e.getSpecID() == specID) {
                list.add(e);
            }
        }
        return list;
    }

    /** The workspace's events (its dictionary). */
    public List<SBEvent> getEvents() {
        if (sbEvents == null && !isConnected()) {
            sbEvents = new ArrayList<>();
        }
        return sbEvents != null ? sbEvents : new ArrayList<>();
    }

    public boolean hasEvents() throws SQLException {
        return !getSBEvents(false).isEmpty();
    }

    public SBEvent getSBEvent(int evID) throws SQLException {
        for (SBEvent e : getSBEvents(false)) {
            if (e.getEvID() == evID) {
                return e;
            }
        }
        return null;
    }

    /** The paired event of a taxon used to generate events, or null. */
    public SBEvent getSBEventGenerate(int specID) throws SQLException {
        for (SBEvent e : getSBEvents(false)) {
            if (e.getSpecID() == specID && e.isGenerate() && !e.isSingle()) {
                return e;
            }
        }
        return null;
    }

    /** Adds an event to the dictionary (stored, not committed in a database). */
    public SBEvent addSBEvent(SBEvent.Builder builder) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        List<SBEvent> events = getSBEvents(false);
        SBEvent e = SBEvent.store(this, builder);
        events.add(e);
        return e;
    }

    /** As addSBEvent(Builder); an event with no taxon is given the taxon of a name, when there is one. */
    public SBEvent addSBEvent(SBEvent.Builder builder, String taxonName) throws SQLException, SBPermissionException {
        if (builder.getTaxon() == null && taxonName != null) {
            builder.taxon(lookupTaxon(taxonName));
        }
        return addSBEvent(builder);
    }

    /** Whether an event is used nowhere: in no well, composite standard or correlation. */
    public boolean canDeleteSBEvent(SBEvent event) throws SQLException {
        return event.getNoccs(true) == 0 && event.getNcmpStdOccs() == 0 && event.getNcorrOccs() == 0;
    }

    /**
     * Deletes an event from the dictionary (not committed). In a workspace it is also taken out
     * of the wells' interpretations and the composite standards.
     */
    public void deleteSBEvent(SBEvent event) throws SQLException, SBException, SBPermissionException {
        checkTaxaWrite();
        if (isConnected()) {
            if (!canDeleteSBEvent(event)) {
                throw new SBException("'" + event + "' is in use and cannot be deleted.");
            }
            update("DELETE FROM " + DBTableName("EVENTDIC") + " WHERE ev_id=?", event.getEvID());
        } else {
            for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext();) {
                for (java.util.Iterator<WellInterp> iit = it.next().getInterpIterator(); iit.hasNext();) {
                    WellInterp interp = iit.next();
                    List<WellEvent> remove = new ArrayList<>();
                    for (WellEvent e : interp.getEvents()) {
                        if (e.getEvent() == event) {
                            remove.add(e);
                        }
                    }
                    interp.deleteEvents(remove);
                }
            }
            for (CompositeStandard std : getCompositeStandards()) {
                std.getEvents().removeIf(e -> e.getEvent() == event);
            }
        }
        // A new list, so that a caller walking the dictionary may delete as it goes.
        sbEvents = new ArrayList<>(getSBEvents(false));
        sbEvents.remove(event);
    }

    /** Renames an event (stored, not committed). */
    public void updateSBEventName(SBEvent event, String name) throws SQLException, SBException, SBPermissionException {
        checkTaxaWrite();
        if (name == null || name.trim().isEmpty()) {
            throw new SBException("An event needs a name.");
        }
        if (isConnected()) {
            update("UPDATE " + DBTableName("EVENTDIC") + " SET name=? WHERE ev_id=?", name, event.getEvID());
        }
        event.setName(name);
    }

    /** Changes an event of the dictionary to the values of a builder (stored, not committed). */
    public void updateSBEvent(SBEvent event, SBEvent.Builder builder) throws SQLException, SBPermissionException {
        checkTaxaWrite();
        event.update(builder);
    }

    /**
     * After a workspace event was matched to a database event of the other kind (paired or
     * single), changes its uses in the workspace wells to suit: tops become single events, or
     * single events tops.
     */
    public void updateWellCsEventType(SBEvent event) throws SQLException, SBException {
        for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext();) {
            Well well = it.next();
            for (java.util.Iterator<WellInterp> iit = well.getInterpIterator(); iit.hasNext();) {
                WellInterp interp = iit.next();
                for (WellEvent e : new ArrayList<>(interp.getEvents())) {
                    if (e.getEvent() == event && (e.getTypeObj() == SBEvent.EventType.SINGLE) != event.isSingle()) {
                        if (event.isSingle() && e.getTypeObj() == SBEvent.EventType.BASE) {
                            continue;
                        }
                        WellEvent.Builder b = WellEvent.Builder.copyOf(e);
                        b.type = event.isSingle() ? SBEvent.EventType.SINGLE : SBEvent.EventType.TOP;
                        interp.deleteEvents(java.util.Collections.singletonList(e));
                        try {
                            interp.addEvent(well, b);
                        } catch (InvalidFieldException ex) {
                            throw new SBException(ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
    }

    /** The workspace copy of a database event, made (linked to it) when not yet here. */
    public SBEvent fillEvent(SBdb db, SBEvent dbEvent) throws SQLException {
        for (SBEvent e : getSBEvents(false)) {
            if (e.getLink() == dbEvent || (e.getEvID() == dbEvent.getEvID() && e.getLink() != null)) {
                return e;
            }
        }
        SBEvent.Builder b = new SBEvent.Builder().name(dbEvent.getName()).abr(dbEvent.getAbr()).desc(dbEvent.getEvDesc())
                .isSingle(dbEvent.isSingle()).isGenerate(dbEvent.isGenerate());
        if (dbEvent.getTaxon() != null) {
            b.taxon(fillTaxon(db, null, dbEvent.getTaxon()));
        }
        SBEvent e = SBEvent.copy(this, dbEvent.getEvID(), b);
        e.setLink(dbEvent);
        getSBEvents(false).add(e);
        return e;
    }

    /** Gives a workspace event the ID and values of the database event it is linked to. */
    public void copyLinkedEvent(int evID) {
        if (sbEvents != null) {
            for (SBEvent e : sbEvents) {
                if (e.getEvID() == evID) {
                    e.copyLink();
                    return;
                }
            }
        }
    }

    /** Whether the database keeps depth error ranges of well events. */
    public boolean hasEventErrRange() throws SQLException {
        if (!isConnected()) {
            return true;
        }
        try (ResultSet rs = database.getMetaData().getColumns(null, null, DBTableName("EVENTS").toUpperCase(), "ERR_MINUS")) {
            return rs.next();
        }
    }

    // ---- composite standards

    public List<CompositeStandard> getCompositeStandards() throws SQLException {
        if (compositeStandards == null) {
            compositeStandards = isConnected() ? CompositeStandard.loadAll(this) : new ArrayList<>();
        }
        return compositeStandards;
    }

    public CompositeStandard getCompositeStandard(int stdID) throws SQLException {
        for (CompositeStandard s : getCompositeStandards()) {
            if (s.getStdID() == stdID) {
                return s;
            }
        }
        return null;
    }

    public CompositeStandard getCompositeStandard(Integer stdID) throws SQLException {
        return stdID == null ? null : getCompositeStandard(stdID.intValue());
    }

    /** Adds a composite standard with its events (stored, not committed); audit null for a new one. */
    public CompositeStandard addCompositeStandard(String name, double minAge, double maxAge, double topCSU, double baseCSU,
            boolean ageScale, List<CompositeStandardEvent.Builder> events, Audit audit, int parentID)
            throws SQLException, InvalidFieldException, SBPermissionException {
        if (!SBRestrictable.canWrite(this)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
        for (CompositeStandard s : getCompositeStandards()) {
            if (s.getName().equalsIgnoreCase(name)) {
                throw new InvalidFieldException("A composite standard named '" + name + "' already exists.");
            }
        }
        CompositeStandard std = CompositeStandard.store(this, name, minAge, maxAge, topCSU, baseCSU, ageScale, events, audit,
                parentID);
        getCompositeStandards().add(std);
        return std;
    }

    /** Deletes a composite standard and its events (not committed). */
    public void deleteCompositeStandard(CompositeStandard std) throws SQLException {
        if (isConnected()) {
            update("DELETE FROM " + DBTableName("CMPSTDEV") + " WHERE std_id=?", std.getStdID());
            update("DELETE FROM " + DBTableName("CMPSTD") + " WHERE std_id=?", std.getStdID());
        }
        getCompositeStandards().remove(std);
    }

    /** Adds a database composite standard to a workspace (with its events), linked to it. */
    public CompositeStandard fillCompositeStandard(CompositeStandard dbStd) throws SQLException, SBException {
        for (CompositeStandard s : getCompositeStandards()) {
            if (s.getLink() == dbStd) {
                return s;
            }
        }
        dbStd.loadEvents();
        List<CompositeStandardEvent.Builder> builders = new ArrayList<>();
        for (CompositeStandardEvent e : dbStd.getEvents()) {
            builders.add(CompositeStandardEvent.Builder.copyOf(e).event(fillEvent(dbStd.getDatabase(), e.getEvent())));
        }
        try {
            CompositeStandard std = CompositeStandard.store(this, dbStd.getName(), dbStd.getMinAge(), dbStd.getMaxAge(),
                    dbStd.getTopCSU(), dbStd.getBaseCSU(), dbStd.isAgeScale(), builders, new Audit(dbStd.getAudit()),
                    dbStd.getParentSchID());
            std.setLink(dbStd);
            getCompositeStandards().add(std);
            return std;
        } catch (InvalidFieldException | SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    // ---- palaeoenvironment schemes

    public List<EnvScheme> getEnvSchemes() throws SQLException {
        if (envSchemes == null) {
            envSchemes = isConnected() ? EnvScheme.loadAll(this) : new ArrayList<>();
        }
        return envSchemes;
    }

    public EnvScheme getEnvScheme(int schID) throws SQLException {
        for (EnvScheme s : getEnvSchemes()) {
            if (s.getID() == schID) {
                return s;
            }
        }
        return null;
    }

    public EnvScheme getEnvScheme(Integer schID) throws SQLException {
        return schID == null ? null : getEnvScheme(schID.intValue());
    }

    /** The scheme of a name (ignoring case), or null. */
    public EnvScheme getEnvScheme(String name) throws SQLException {
        for (EnvScheme s : getEnvSchemes()) {
            if (s.getName().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    /** Stores a new scheme (not committed in a database) and adds it; a workspace scheme keeps its ID. */
    public void addEnvScheme(EnvScheme scheme) throws SQLException, SBPermissionException {
        if (!SBRestrictable.canWrite(this)) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(true));
        }
        List<EnvScheme> schemes = getEnvSchemes();
        if (isConnected() || scheme.getID() == 0) {
            scheme.store();
        }
        schemes.add(scheme);
    }

    /** Deletes a scheme (not committed). */
    public void deleteEnvScheme(EnvScheme scheme) throws SQLException {
        scheme.delete();
        getEnvSchemes().remove(scheme);
    }

    /** After a scheme's uses were moved to its link, makes the loaded wells read their intervals again. */
    public void reloadReassignedEnvScheme(EnvScheme scheme) throws SQLException {
        envSchemes = null;
    }

    /** Whether a scheme is used by a well interval or an analyst header. */
    public boolean hasEnvSchemeOccs(EnvScheme scheme) throws SQLException, SBException {
        if (!isConnected()) {
            for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext();) {
                for (java.util.Iterator<WellInterp> iit = it.next().getInterpIterator(); iit.hasNext();) {
                    for (IGDIntervalEnv e : iit.next().getEnvs()) {
                        if (e.getSchID() == scheme.getID()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return !ids("SELECT env_id FROM " + DBTableName("IGD_ENV") + " WHERE envsch_id=?", scheme.getID()).isEmpty()
                || !ids("SELECT analy_id FROM " + DBTableName("ANALY_HDR") + " WHERE envsch_id=?", scheme.getID()).isEmpty();
    }

    // ---- age curves

    public List<AgeCurve> getAgeCurves() throws SQLException {
        if (ageCurves == null) {
            ageCurves = isConnected() ? AgeCurve.loadAll(this) : new ArrayList<>();
        }
        return ageCurves;
    }

    public AgeCurve getAgeCurve(int curveID) throws SQLException {
        for (AgeCurve c : getAgeCurves()) {
            if (c.getCurveID() == curveID) {
                return c;
            }
        }
        return null;
    }

    public AgeCurve getAgeCurve(Integer curveID) throws SQLException {
        return curveID == null ? null : getAgeCurve(curveID.intValue());
    }

    /** The workspace copy of a database age curve, made (linked to it) when not yet here. */
    public AgeCurve fillAgeCurve(SBdb db, int curveID) throws SQLException {
        AgeCurve c = getAgeCurve(curveID);
        if (c == null) {
            AgeCurve dbCurve = db.getAgeCurve(curveID);
            if (dbCurve == null) {
                return null;
            }
            c = new AgeCurve(this, curveID, dbCurve.getTitle(), dbCurve.getUnits(), dbCurve.getSchID());
            for (java.awt.geom.Point2D.Double p : dbCurve.getPoints()) {
                c.addPoint(p.x, p.y);
            }
            c.setLink(dbCurve);
            getAgeCurves().add(c);
        }
        return c;
    }


    // == readers ==

    /**
     * Sample types named in the last file read that are not known, to be matched, with the samples
     * that named each; null when none.
     */
    private java.util.HashMap<String, List<Sample>> donorSamples;

    public java.util.HashSet<String> getDonorSampleTypes() {
        return donorSamples == null ? null : new java.util.HashSet<>(donorSamples.keySet());
    }

    void setDonorSampleTypes(java.util.HashMap<String, List<Sample>> samples) {
        donorSamples = samples;
    }

    /** Gives the samples that named each donor sample type the type matched to it. */
    public void matchDonorSampleTypes(Map<String, SampleType> matches) throws SQLException, InvalidFieldException {
        for (Map.Entry<String, SampleType> m : matches.entrySet()) {
            for (Sample s : donorSamples.get(m.getKey())) {
                s.update(new Sample.Builder().topDepth(s.getTopDepth()).baseDepth(s.getBaseDepth()).type(m.getValue()).label(s.getLabel()));
            }
        }
    }

    /**
     * Reads a BugWare dictionary (one taxon a line: numeric code, then the name as BugWareReader
     * reads it) into this workspace; returns the code of each taxon.
     */
    public java.util.HashMap<Taxon, Integer> parseBugWareDictionary(File file) throws java.io.IOException, SQLException, SBException,
            SBPermissionException {
        java.util.HashMap<Taxon, Integer> codes = new java.util.HashMap<>();
        for (Map.Entry<Integer, Taxon> e : BugWareReader.readDictionary(this, file.getPath(), Discipline.MICRO, true).entrySet()) {
            codes.put(e.getValue(), e.getKey());
        }
        return codes;
    }

    /** Reads a list of taxon names, one a line ("CAT:Genus species" or "Genus species"), into this workspace. */
    public void parseTaxonList(File file) throws java.io.IOException, SQLException, SBException, SBPermissionException {
        GenericReader reader = new GenericReader(this, file.getPath(), null, 'M') {
        };
        for (String line : java.nio.file.Files.readAllLines(file.toPath())) {
            if (!line.trim().isEmpty()) {
                String[] name = line.trim().split(":", 2);
                reader.taxon(name.length > 1 ? name[0] : null, Discipline.MICRO, name[name.length - 1]);
            }
        }
    }

    // == workspace xml ==

    /** The root element of a workspace file; ChartManager.writeXML closes it after the chart templates. */
    private static final String XML_ROOT = "StrataBugs";
    /** Dates as Audit writes them. */
    private static final String XML_DATE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Writes this workspace as the start of a workspace file (.sbg, .xml): the declaration, the root
     * element and the dictionaries the workspace holds (users, categories, species types, genera and
     * taxa, groups and sets, synonym schemes, events, schemes, composite standards, environment schemes,
     * age curves, versions), then its wells with the data of the data types (null: headers only), each
     * object an element of its table's columns. With headersOnly only the wells' headers are written.
     * The root is left open for the chart templates (ChartManager.writeXML closes it). db is the database
     * the workspace was made from; files collects the files to go into the zip beside the XML: the
     * pictures of the taxa's image sets (those read with a taxon, else its database taxon's type
     * image) and of the core images.
     */
    public void writeXML(java.io.BufferedWriter out, java.util.Set<Integer> dataTypes, SBdb db, List<File> files, boolean headersOnly)
            throws java.io.IOException, SQLException, SBException {
        java.util.Set<Integer> types = dataTypes == null || headersOnly ? java.util.Collections.emptySet() : dataTypes;
        int ind = 3;
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + XML_ROOT + " Version=\"2.1\">\n");
        for (Userdef u : getUsers()) {
            xmlElement(out, ind, true, "User", "UserID", u.getUsrID(), "Abr", u.getAbr(), "Name", u.getName(), "DiscID",
                    u.getDiscipline() == null ? null : u.getDiscipline().getChar(), "Colour", u.getColour());
        }
        for (Category c : getCategoryList()) {
            xmlElement(out, ind, true, "Category", "Mnem", c.getMnem(), "DiscID", c.getDisc() == null ? null : c.getDisc().getChar(),
                    "Name", c.getName(), "Colour", c.getColour());
        }
        for (Map.Entry<Integer, String> e : specTypes().entrySet()) {
            xmlElement(out, ind, true, "SpeciesType", "SpecTypeID", e.getKey(), "Name", e.getValue());
        }
        for (Genus g : genera()) {
            xmlElement(out, ind, true, "Genus", "GenID", g.getGenID(), "CatMnem", g.getCategory().getMnem(), "Genus", g.getGenus(),
                    "Subgenus", g.getSubGenus(), "Q1", g.getQualifier(0), "Q2", g.getQualifier(1), "Q3", g.getQualifier(2), "Q4",
                    g.getQualifier(3));
        }
        for (Taxon t : getTaxa()) {
            xmlElement(out, ind, false, "Taxon", "SpecID", t.getSpecID(), "GenID", t.getGenID(), "Species", t.getSpecies(),
                    "Subspecies", t.getSubSpecies(), "Q1", t.getQualifier(4), "Q2", t.getQualifier(5), "Q3", t.getQualifier(6), "Q4",
                    t.getQualifier(7), "Author", t.getAuthor(), "Yr", t.getYear(), "AlphaCode", t.getAlphaCode());
            ImageSet type = t.getNwsImages() == null && t.getLink() != null ? t.getLink().getImageType() : null;
            for (ImageSet set : type != null ? List.of(type) : t.getWsImageSets()) {
                xmlElement(out, ind + 3, false, "ImageSet", null, null);
                for (int i = 0; i < set.getSize(); i++) {
                    xmlImage(out, ind + 6, set.getImage(i), files);
                }
                xmlEnd(out, ind + 3, "ImageSet", null);
            }
            xmlEnd(out, ind, "Taxon", t.getAudit());
        }
        for (TxGroup g : getTxGroups()) {
            xmlElement(out, ind, true, "TaxonGroup", "GrpID", g.getID(), "Name", g.getName(), "Descr", g.getDescr(), "Colour",
                    g.getColour(), "ProjID", g.getProjID(), "SpecID", g.specIDs, "GenID", g.genIDs);
        }
        for (TxGroupSet s : getTxGroupSets()) {
            List<Integer> grpIDs = new ArrayList<>();
            s.groups.forEach(g -> grpIDs.add(g.getID()));
            xmlElement(out, ind, true, "GroupSet", "GrpsetID", s.getID(), "Name", s.getName(), "Descr", s.getDescr(), "Ordered",
                    s.isOrdered(), "ProjID", s.getProjID(), "GrpID", grpIDs);
        }
        for (SynonymScheme s : getSynSchemes()) {
            xmlElement(out, ind, false, "SynonymScheme", "SchID", s.getSchID(), "Name", s.getName());
            for (Map.Entry<Taxon, Taxon> e : s.getSynonyms().entrySet()) {
                xmlElement(out, ind + 3, true, "Synonym", "SpecID", e.getKey().getSpecID(), "PrefID", e.getValue().getSpecID());
            }
            xmlEnd(out, ind, "SynonymScheme", null);
        }
        for (SBEvent e : getSBEvents(false)) {
            xmlElement(out, ind, true, "Event", "EvID", e.getEvID(), "Name", e.getName(), "SpecID", e.getTaxon() == null ? null
                    : e.getSpecID(), "Abr", e.getAbr(), "EvDesc", e.getEvDesc(), "Single", e.isSingle(), "Generate", e.isGenerate());
        }
        for (IGDScheme s : getIGDSchemes()) {
            xmlElement(out, ind, false, "Scheme", "SchID", s.getID(), "IgdType", s.getIGDType(), "Name", s.getName(), "DiscID",
                    s.getDiscipline() == null ? null : s.getDiscipline().getChar(), "SqType", s.getSqType(), "Parent", s.getParentSchID());
            new Audit(s.getCreator(), s.getCreated(), s.getModifier(), s.getModified()).writeXML(out, ind + 3, 0);
            for (IGDUnitBase u : s.getUnitBases()) {
                if (u instanceof LithostratUnit l) {
                    xmlElement(out, ind + 3, false, "Unit", "UnitID", u.getUnitID(), "Name", u.getName(), "Abr", u.getAbr(), "Hier",
                            u.getHier(), "Age1", l.getAge(0), "Age2", l.getAge(1), "Age3", l.getAge(2), "Age4", l.getAge(3), "X1", l.getX(0),
                            "X2", l.getX(1), "X3", l.getX(2), "X4", l.getX(3), "UBnd", l.getUBnd().getBndInt(), "LBnd",
                            l.getLBnd().getBndInt(), "LithID", l.getLithology() == null ? null : l.getLithology().getLithID(), "Colour",
                            u.getColour());
                } else if (u instanceof Chron c) {
                    xmlElement(out, ind + 3, false, "Unit", "IgdID", u.getUnitID(), "Name", u.getName(), "Hier", u.getHier(), "UAge",
                            c.getUage(), "LAge", c.getLage(), "Polarity", c.getPolarity().getCode());
                } else {
                    IGDUnit i = (IGDUnit) u;
                    xmlElement(out, ind + 3, false, "Unit", "IgdID", u.getUnitID(), "Name", u.getName(), "Abr", u.getAbr(), "Hier",
                            u.getHier(), "UAge", i.getUage(), "LAge", i.getLage(), "URef", i.getAgeRef(true), "LRef", i.getAgeRef(false),
                            "UPc", i.getAgePercent(true), "LPc", i.getAgePercent(false), "UConf", i.getConfidence(true).getDBint(),
                            "LConf", i.getConfidence(false).getDBint(), "Colour", u.getColour(), "Comments", i.getComments());
                }
                xmlEnd(out, ind + 3, "Unit", u.getAudit());
            }
            for (Surface f : s.getSurfaces()) {
                xmlElement(out, ind + 3, false, "Surface", "SurfaceID", f.getSurfaceID(), "Name", f.getName(), "SurfType", f.getType(),
                        "Magnitude", f.getMagnitude(), "Age", f.getAge(), "Conf", f.getConfidence().getDBint());
                xmlEnd(out, ind + 3, "Surface", f.getAudit());
            }
            xmlEnd(out, ind, "Scheme", null);
        }
        for (CompositeStandard c : getCompositeStandards()) {
            xmlElement(out, ind, false, "CompositeStandard", "StdID", c.getStdID(), "Name", c.getName(), "MinAge", c.getMinAge(),
                    "MaxAge", c.getMaxAge(), "TopCsu", c.getTopCSU(), "BaseCsu", c.getBaseCSU(), "AgeScale", c.isAgeScale(), "Parent",
                    c.getParentSchID());
            for (CompositeStandardEvent e : c.getEvents()) {
                xmlElement(out, ind + 3, false, "StandardEvent", "EvID", e.getEvID(), "EvType", e.getType(), "Csu", e.getCSU(),
                        "ErrMinus", e.getErrMinus(), "ErrPlus", e.getErrPlus(), "Conf", e.getConfidence().getDBint(), "Comments",
                        e.getComments());
                xmlEnd(out, ind + 3, "StandardEvent", e.getAudit());
            }
            xmlEnd(out, ind, "CompositeStandard", c.getAudit());
        }
        for (EnvScheme s : getEnvSchemes()) {
            xmlElement(out, ind, false, "EnvironmentScheme", "EnvschID", s.getID(), "Name", s.getName());
            for (int i = 1; i <= s.getNClasses(); i++) {
                xmlElement(out, ind + 3, true, "Class", null, null, "Term", s.getTerm(i), "Colour", s.getColour(i), "Comments",
                        s.getComment(i));
            }
            xmlEnd(out, ind, "EnvironmentScheme", null);
        }
        for (AgeCurve c : getAgeCurves()) {
            xmlElement(out, ind, false, "AgeCurve", "CurveID", c.getCurveID(), "Title", c.getTitle(), "Units", c.getUnits(), "SchID",
                    c.getSchID());
            for (java.awt.geom.Point2D.Double p : c.getPoints()) {
                xmlElement(out, ind + 3, true, "Point", null, null, "X", p.x, "Y", p.y);
            }
            xmlEnd(out, ind, "AgeCurve", null);
        }
        for (AbnScheme s : getAbnSchemes()) {
            xmlElement(out, ind, false, "AbundanceScheme", "SchemeID", s.getID(), "Name", s.getName());
            for (int i = 0; i < s.getNClasses(); i++) {
                xmlElement(out, ind + 3, true, "Class", null, null, "Abr", s.getEntry(i), "Descr", s.getClassName(i), "LowBound",
                        s.getLowBound(i), "OutputVal", s.getOutputValue(i));
            }
            xmlEnd(out, ind, "AbundanceScheme", null);
        }
        for (LogDef d : getLogDefs()) {
            xmlElement(out, ind, true, "LogDef", "Abr", d.getAbr(), "Title", d.getTitle(), "Units", d.getUnits(), "Minval",
                    d.getMinval(), "Maxval", d.getMaxval(), "Aslog", d.isAsLog() ? "Y" : "N", "Wrap", d.getWrapTrace() ? "Y" : "N",
                    "LineColour", d.getLineColour(), "BackColour", d.getBackColour(), "PenWidth", d.getPenWidth(), "PenStyle",
                    d.getPenStyle(), "TraceStyle", d.getTraceStyle(), "Symbol", d.getSymbol());
        }
        for (InterpHdr h : getInterps()) {
            xmlElement(out, ind, true, "Version", "InterpID", h.getInterpID(), "Descrip", h.getDescription());
        }
        for (java.util.Iterator<Well> it = getWellIterator(); it.hasNext();) {
            writeWellXML(out, ind, it.next(), types, files);
        }
    }

    /**
     * Writes a well: its header and projects, and the data of the data types (samples with any);
     * the pictures of its core images go into files.
     */
    private static void writeWellXML(java.io.BufferedWriter out, int ind, Well well, java.util.Set<Integer> types, List<File> files)
            throws java.io.IOException, SQLException, SBException {
        WellHeader h = well.getHeader();
        xmlElement(out, ind, false, "Well", "WellCode", well.getWellCode(), "ProjID", h.getProjIDs());
        int in2 = ind + 3, in3 = ind + 6;
        xmlElement(out, in2, false, "WellHeader", "WellCode", h.getWellCode(), "WellName", h.getWellName(), "Oper", h.getOper(), "Ocs",
                h.getOCS(), "Type", h.getType(), "Spud", h.getSpud(), "Comp", h.getComp(), "Country", h.getCountry(), "County",
                h.getCounty(), "Field", h.getField(), "GeoDatum", h.getGeoDatum(), "LatDec", h.getLat_dec(), "LongDec", h.getLong_dec(),
                "GridX", h.getGridX(), "GridY", h.getGridY(), "Units", h.getWellUnits(), "Rte", h.getRTE(), "Sl", h.getSL(), "Sb",
                h.getSB(), "Kicko", h.getKicko(), "Td", h.getTD(), "Datum", h.getDatum(), "LithDrilled",
                h.lithologyDepthsAreDrilled() ? "Y" : "N", "Colour", h.getColour(), "Descrip", h.getDescrip());
        xmlEnd(out, in2, "WellHeader", new Audit(h.getCreator(), h.getCreated(), h.getModifier(), h.getModified()));
        if (!types.isEmpty()) {
            for (AnalystHeader a : well.getAnalystHeaders()) {
                if (types.contains(getDType(a.getDiscipline()))) {
                    xmlElement(out, in2, true, "AnalystHeader", "AnalyID", a.getAnalyID(), "Analyst", a.getAnalyst(), "DiscID",
                            a.getDiscID(), "AnalyNo", a.getAnalyNumber(), "DepthFrom", a.getDepthFrom(), "DepthTo", a.getDepthTo(),
                            "DateFrom", a.getDateFrom(), "DateTo", a.getDateTo(), "Comments", a.getComments(), "EnvschID",
                            a.getEnvSchID(), "AbnschID", a.getAbnSchID(), "Colour", a.getColour());
                }
            }
            for (Sample s : well.getSamples()) {
                xmlElement(out, in2, false, "Sample", "SampID", s.getSampID(), "TopDepth", s.getTopDepth(), "BaseDepth",
                        s.getBaseDepth(), "SampType", s.getType().getAbr(), "Label", s.getLabel());
                for (SampleLithologyUnit u : types.contains(22) ? s.getLithology() : new ArrayList<SampleLithologyUnit>()) {
                    xmlElement(out, in3, true, "SampleLithology", "LithID", u.getDescription().getLithID(), "Pct", u.getPercent());
                }
                for (Smpdtl d : s.getAnalyses()) {
                    if (!types.contains(getDType(d.getDiscipline()))) {
                        continue;
                    }
                    xmlElement(out, in3, false, "Analysis", "AnalyID", d.getAnalyID(), "AnalysisType", d.getAnalysisType(), "Notes",
                            d.getNotes(), "Source", d.getSource(), "Reference", d.getReference(), "Barren", d.getBarren(), "Weight", d.getWeight(), "Coarse",
                            d.getCoarse(), "Medium", d.getMedium(), "Fine", d.getFine(), "Fov", d.getFOV(), "Proximal", d.getProximal(),
                            "Distal", d.getDistal());
                    for (TaxonOcc o : d.getOccurUnsorted()) {
                        xmlElement(out, in3 + 3, true, "Occurrence", "SpecID", o.getSpecID(), "Reworked", o.getReworked(),
                                "Questionable", o.getQuestionable(), "SpectypeID", o.getSpecType(), "Caved", o.getCaved(), "Marker",
                                o.isMarker(), "Coarse", o.getCoarse(), "Medium", o.getMedium(), "Fine", o.getFine(), "SubjAbund",
                                o.getSubAbund(), "Preservation", o.getPreservation(), "Colour", o.getColour(), "Comment", o.getComment());
                    }
                    xmlEnd(out, in3, "Analysis", null);
                }
                xmlEnd(out, in2, "Sample", null);
            }
        }
        for (java.util.Iterator<WellInterp> it = well.getInterpIterator(); it.hasNext();) {
            WellInterp wi = it.next();
            xmlElement(out, in2, false, "Interpretation", "InterpID", wi.getInterpID());
            for (WellEvent e : types.contains(16) ? wi.getEvents() : new ArrayList<WellEvent>()) {
                xmlElement(out, in3, false, "WellEvent", "EvID", e.getEvent().getEvID(), "EvType", e.getTypeObj(), "SampID",
                        e.getSampID(), "Conf", e.getConfidence().getDBint(), "Qualifier", e.getQualifier(), "Comments", e.getComments(),
                        "ErrMinus", e.getErrMinus(), "ErrPlus", e.getErrPlus(), "DiscID", e.getDiscID(), "Analyst", e.getAnalyst());
                xmlEnd(out, in3, "WellEvent", e.getAudit());
            }
            for (int igdType : new int[]{2, 3, 4, 10, 26}) {
                for (IGDIntervalZone z : types.contains(IGDInterval.igdType2dType(igdType)) ? wi.getIGDList(igdType)
                        : new ArrayList<IGDIntervalZone>()) {
                    xmlElement(out, in3, false, "Zone", "SchID", z.getSchID(), "IgdType", z.getIGDType(), "TopSampID",
                            z.getTopSample().getSampID(), "BaseSampID", z.getBaseSample().getSampID(), "Hier", z.getHier(), "UppZone",
                            z.getUppZone(), "LowZone", z.getLowZone(), "UppInf", z.getUppInf(), "LowInf", z.getLowInf(), "QUzone",
                            z.isQUzone(), "QLzone", z.isQLzone(), "TopBnd", z.getTopBnd(), "BaseBnd", z.getBaseBnd(), "Comments",
                            z.getComments());
                    xmlEnd(out, in3, "Zone", z.getAudit());
                }
            }
            for (Biocom c : wi.getComments()) {
                if (types.contains(getBSint(c.getDiscipline()))) {
                    xmlElement(out, in3, true, "Biocom", "TopSampID", c.getTopSample().getSampID(), "BaseSampID",
                            c.getBaseSample() == null ? null : c.getBaseSample().getSampID(), "DiscID", c.getDiscID(), "Analyst",
                            c.getAnalyst(), "Text", c.getText(), "Source", c.getSource());
                }
            }
            for (IGDIntervalEnv e : types.contains(15) ? wi.getEnvs() : new ArrayList<IGDIntervalEnv>()) {
                xmlElement(out, in3, true, "Environment", "EnvschID", e.getSchID(), "TopSampID", e.getTopSample().getSampID(),
                        "BaseSampID", e.getBaseSample().getSampID(), "Up", e.getUp(), "Ud", e.getUd(), "Lp", e.getLp(), "Ld", e.getLd(),
                        "Qual", e.getQual(), "Comments", e.getComments());
            }
            for (Intcom c : types.contains(18) ? wi.getIntcoms() : new ArrayList<Intcom>()) {
                xmlElement(out, in3, true, "InterpComment", "IgdType", c.getIGDType(), "TopDepth", c.getTopDepth(), "BaseDepth",
                        c.getBaseDepth(), "Comments", c.getComments());
            }
            for (SQPick p : types.contains(14) ? wi.getSQPicks() : new ArrayList<SQPick>()) {
                xmlElement(out, in3, true, "SQPick", "SurfaceID", p.getSurfaceID(), "SchID", p.getSurface().getSchID(), "SampID",
                        p.getSample().getSampID(), "Bnd", p.getBndInt(), "InfName", p.getInfName(), "Questionable", p.isQuestionable(),
                        "Observed", p.isObserved(), "Qualifier", p.getQualifier());
            }
            LOC loc = types.contains(17) ? wi.getLOC() : null;
            if (loc != null && loc.getSize() > 0) {
                xmlElement(out, in3, false, "LOC", null, null, "StdID", loc.getStdID(), "Colour", loc.getColour(), "LineWidth",
                        loc.getLineWidth());
                for (LOCNode n : loc.getNodes()) {
                    xmlElement(out, in3 + 3, true, "Node", null, null, "Depth", n.getDepth(), "Age", n.getAge(), "Bnd", n.getBnd());
                }
                xmlEnd(out, in3, "LOC", null);
            }
            xmlEnd(out, in2, "Interpretation", null);
        }
        for (CoredInterval c : types.contains(19) ? well.getCores().getList() : new ArrayList<CoredInterval>()) {
            xmlElement(out, in2, false, "Core", "Corenum", c.getCorenum(), "TopDepth", c.getTopDepth(), "BaseDepth", c.getBaseDepth(),
                    "Recovered", c.getRecovered());
            xmlEnd(out, in2, "Core", c.audit);
        }
        for (CoreImage c : types.contains(19) ? well.getCoreImages() : new ArrayList<CoreImage>()) {
            xmlElement(out, in2, false, "CoreImage", null, null, "TopDepth", c.getTopDepth(), "BaseDepth", c.getBaseDepth());
            xmlImage(out, in2 + 3, c.getImage(), files);
            xmlEnd(out, in2, "CoreImage", null);
        }
        for (CasingPoint c : types.contains(20) ? well.getCasing().getList() : new ArrayList<CasingPoint>()) {
            xmlElement(out, in2, false, "Casing", "Depth", c.getDepth(), "Diam", c.getDiam());
            xmlEnd(out, in2, "Casing", c.audit);
        }
        for (SeismicMarker m : types.contains(24) ? well.getMarkers().getList() : new ArrayList<SeismicMarker>()) {
            xmlElement(out, in2, true, "Marker", "Name", m.getName(), "Depth", m.getDepth(), "Colour", m.getColour());
        }
        for (LithBase l : types.contains(21) ? well.getLithIntervals() : new ArrayList<LithBase>()) {
            if (l instanceof LithInterval i && l.getLithology() != null) {
                xmlElement(out, in2, true, "LithInterval", "LithID", l.getLithology().getLithID(), "TopDepth", l.getTopDepth(),
                        "BaseDepth", i.getBaseDepth());
            } else if (l instanceof LithQualifier q && l.getLithology() != null) {
                xmlElement(out, in2, true, "LithQualifier", "LithID", l.getLithology().getLithID(), "Depth", l.getTopDepth(), "Xpos",
                        q.getXpos(), "Alignment", q.getAlignment());
            }
        }
        for (Curve c : types.contains(23) ? well.getCurves().getCurves() : new ArrayList<Curve>()) {
            xmlElement(out, in2, false, "Curve", "Abr", c.getAbr(), "Mnem", c.getMnem(), "Filename", c.getFilename(), "Comments",
                    c.getComments(), "TopDepth", c.getTopDepth(), "BaseDepth", c.getBaseDepth());
            for (Curve.CurveValue v : c.getTrace()) {
                xmlElement(out, in2 + 3, true, "Value", null, null, "Depth", v.getDepth(), "Val", v.getValue());
            }
            xmlEnd(out, in2, "Curve", null);
        }
        if (types.contains(25) && well.getTVDlist(false).getSize() > 0) {
            xmlElement(out, in2, false, "TVDList", "Tvdss", well.getTVDlist(false).isIsTVDSS());
            for (TVDepth d : well.getTVDlist(false).getList()) {
                xmlElement(out, in2 + 3, true, "TVD", null, null, "Depth", d.getDDepth(), "Tvd", d.getTVDepth());
            }
            xmlEnd(out, in2, "TVDList", null);
        }
        for (TWTDepth d : types.contains(26) ? well.getTWTlist().getList() : new ArrayList<TWTDepth>()) {
            xmlElement(out, in2, true, "TWT", null, null, "Depth", d.getDepth(), "Twt", d.getTWT());
        }
        for (int i = 0; types.contains(27) && i < well.getCoreShift().getSize(); i++) {
            xmlElement(out, in2, true, "CoreShift", null, null, "Depth", well.getCoreShift().get(i).getDepth(), "Shift",
                    well.getCoreShift().get(i).getShift());
        }
        xmlEnd(out, ind, "Well", null);
    }

    /**
     * Writes an element: the ID attribute (none when idName is null), then a child element for each
     * name and value that is not null (one for each item of a collection); left open when close is false.
     */
    private static void xmlElement(java.io.BufferedWriter out, int indent, boolean close, String tag, String idName, Object id,
            Object... fields) throws java.io.IOException {
        StringBuilder b = new StringBuilder(SB.getXMLIndent(indent)).append('<').append(tag);
        if (idName != null) {
            b.append(' ').append(idName).append("=\"").append(xmlText(id)).append('"');
        }
        b.append(close && fields.length == 0 ? "/>\n" : ">\n");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            for (Object v : fields[i + 1] instanceof Collection<?> c ? c : Collections.singletonList(fields[i + 1])) {
                if (v != null && !Character.valueOf((char) 0).equals(v)) {
                    b.append(SB.getXMLIndent(indent + 3)).append('<').append(fields[i]).append('>').append(xmlText(v))
                            .append("</").append(fields[i]).append(">\n");
                }
            }
        }
        out.write(b.toString());
        if (close && fields.length > 0) {
            xmlEnd(out, indent, tag, null);
        }
    }

    /**
     * Writes an image: its picture (stored, or read from its file) goes into files as Image<n>, n
     * counting the files, which the element names; its path and caption.
     */
    private static void xmlImage(java.io.BufferedWriter out, int indent, SBImage image, List<File> files) throws java.io.IOException {
        byte[] data = image.getData();
        File file = null;
        if (data != null) {
            String name = image.getPath() == null ? ".png" : new File(image.getPath()).getName();
            File dir = java.nio.file.Files.createTempDirectory("SBIMAGE").toFile();
            dir.deleteOnExit();
            file = new File(dir, "Image" + (files.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
            file.deleteOnExit();
            java.nio.file.Files.write(file.toPath(), data);
            files.add(file);
        }
        xmlElement(out, indent, true, "Image", null, null, "File", file == null ? null : file.getName(), "Path", image.getPath(),
                "Caption", image.getCaption());
    }

    /** Writes the audit (when given) and the end tag of an element. */
    private static void xmlEnd(java.io.BufferedWriter out, int indent, String tag, Audit audit) throws java.io.IOException {
        if (audit != null) {
            audit.writeXML(out, indent + 3, 0);
        }
        out.write(SB.getXMLIndent(indent) + "</" + tag + ">\n");
    }

    private static String xmlText(Object v) {
        return v instanceof Date d ? new SimpleDateFormat(XML_DATE).format(d) : v instanceof Color c ? "" + c.getRGB()
                : v instanceof Enum<?> e ? e.name() : SB.getXMLstring(String.valueOf(v));
    }

    /**
     * An element read as a table row: a column is the element's child element or attribute of that
     * name (case and '_' ignored), or a child of its Audit element. A blank or missing value is an
     * SQL null; one that does not parse is an SQLException naming it.
     */
    static ResultSet xmlRow(org.jdom2.Element el) {
        boolean[] wasNull = new boolean[1];
        return (ResultSet) java.lang.reflect.Proxy.newProxyInstance(SBdb.class.getClassLoader(), new Class<?>[]{ResultSet.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("wasNull")) {
                        return wasNull[0];
                    } else if (args == null || !(args[0] instanceof String)) {
                        throw new UnsupportedOperationException(m.getName() + " of <" + el.getName() + ">");
                    }
                    String col = ((String) args[0]).replace("_", ""), s = null;
                    List<org.jdom2.Element> children = new ArrayList<>(el.getChildren());
                    if (el.getChild("Audit") != null) {
                        children.addAll(el.getChild("Audit").getChildren());
                    }
                    for (org.jdom2.Element c : children) {
                        s = s == null && c.getName().equalsIgnoreCase(col) ? c.getText() : s;
                    }
                    for (org.jdom2.Attribute a : el.getAttributes()) {
                        s = s == null && a.getName().equalsIgnoreCase(col) ? a.getValue() : s;
                    }
                    wasNull[0] = s == null || (s.trim().isEmpty() && !m.getName().equals("getString"));
                    try {
                        return switch (m.getName()) {
                            case "getString" -> s;
                            case "getInt" -> wasNull[0] ? 0 : Integer.parseInt(s.trim());
                            case "getDouble" -> wasNull[0] ? 0.0 : Double.parseDouble(s.trim());
                            case "getFloat" -> wasNull[0] ? 0f : Float.parseFloat(s.trim());
                            case "getBoolean" -> Boolean.parseBoolean(s);
                            case "getObject" -> wasNull[0] ? null : Double.valueOf(s.trim());
                            case "getDate" -> wasNull[0] ? null : new java.sql.Date(new SimpleDateFormat(XML_DATE).parse(s.trim()).getTime());
                            case "getTimestamp" -> wasNull[0] ? null : new Timestamp(new SimpleDateFormat(XML_DATE).parse(s.trim()).getTime());
                            default -> throw new UnsupportedOperationException(m.getName() + " of <" + el.getName() + ">");
                        };
                    } catch (NumberFormatException | java.text.ParseException e) {
                        throw new SQLException("Invalid " + args[0] + " '" + s + "' in <" + el.getName() + ">", e);
                    }
                });
    }

    /** The rows of an element's children of a name. */
    private static List<ResultSet> xmlRows(org.jdom2.Element el, String name) {
        List<ResultSet> rows = new ArrayList<>();
        el.getChildren(name).forEach(c -> rows.add(xmlRow(c)));
        return rows;
    }

    private static Color rowColour(ResultSet r, String column) throws SQLException {
        int rgb = r.getInt(column);
        return r.wasNull() ? null : new Color(rgb);
    }

    /** Reads one element of a workspace file. */
    private interface XmlReader {
        void read(org.jdom2.Element el) throws Exception;
    }

    /** Reads each element; one that cannot be read is left out and reported in warnings. */
    private static void xmlEach(List<org.jdom2.Element> elements, List<SBException> warnings, XmlReader reader) {
        for (org.jdom2.Element el : elements) {
            try {
                reader.read(el);
            } catch (Exception e) {
                String id = el.getAttributes().isEmpty() ? "" : " " + el.getAttributes().get(0).getName() + "=\""
                        + el.getAttributes().get(0).getValue() + "\"";
                warnings.add(new SBException("<" + el.getName() + id + ">: " + e.getMessage(), e));
            }
        }
    }

    /** An image read from its element (see xmlImage), its picture from the zip's entry (none without the zip). */
    private SBImage xmlImage(org.jdom2.Element el, java.util.zip.ZipFile zip) throws SQLException, java.io.IOException {
        ResultSet r = xmlRow(el);
        java.util.zip.ZipEntry entry = zip == null || r.getString("file") == null ? null : zip.getEntry(r.getString("file"));
        byte[] data = null;
        if (entry != null) {
            try (java.io.InputStream in = zip.getInputStream(entry)) {
                data = in.readAllBytes();
            }
        }
        return new SBImage(this, 0, r.getString("path"), r.getString("caption"), data);
    }

    /** What was looked up by an ID of the file, which must be there. */
    private static <T> T xmlFound(T found, String what, int id) throws SBException {
        if (found == null) {
            throw new SBException("Unknown " + what + " " + id);
        }
        return found;
    }

    /**
     * Reads a workspace file's document (as writeXML wrote it) into this workspace: the dictionaries
     * keep their IDs (those already here are kept as they are); a well joins the workspace well of its
     * code, or is added as read from source (and made a member of project projID, when above 0). The
     * data types read are added to dataTypes. A document of another kind is an SBException; an element
     * that cannot be read is left out and reported in warnings. zip is the archive the document came
     * from, holding the pictures of its images (null for a plain XML file: images keep only their paths).
     */
    public void parseXMLDocument(org.jdom2.Document doc, java.util.Set<Integer> dataTypes, java.util.zip.ZipFile zip, String source,
            int projID, List<SBException> warnings) throws SBException, SQLException {
        org.jdom2.Element root = doc.getRootElement();
        if (!root.getName().equals(XML_ROOT)) {
            throw new SBException("Not a workspace file: its root element is <" + root.getName() + ">");
        }
        taxaMap();
        xmlEach(root.getChildren("User"), warnings, el -> {
            ResultSet r = xmlRow(el);
            int id = r.getInt("user_id");
            if (!users.containsKey(id) && findUser(r.getString("abr")) == null) {
                users.put(id, new Userdef(this, id, r.getString("abr"), r.getString("name"), "", Discipline.getDisc(r.getString("disc_id")),
                        rowColour(r, "colour"), null, 0));
                nextWsUserID = Math.max(nextWsUserID, id + 1);
            }
        });
        xmlEach(root.getChildren("Category"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getCategory(r.getString("mnem")) == null) {
                addCategory(r.getString("mnem"), Discipline.getDisc(r.getString("disc_id")), r.getString("name"), rowColour(r, "colour"));
            }
        });
        xmlEach(root.getChildren("SpeciesType"), warnings, el -> specTypes().putIfAbsent(xmlRow(el).getInt("spectype_id"),
                xmlRow(el).getString("name")));
        xmlEach(root.getChildren("Genus"), warnings, el -> {
            ResultSet r = xmlRow(el);
            int id = r.getInt("gen_id");
            Genus.Builder b = Genus.read(this, r);
            xmlFound(b.getCategory(), "category " + r.getString("cat_mnem"), id);
            if (!genera.containsKey(id)) {
                genera.put(id, new Genus(this, id, b));
                nextWsTaxaID = Math.max(nextWsTaxaID, id + 1);
            }
        });
        xmlEach(root.getChildren("Taxon"), warnings, el -> {
            ResultSet r = xmlRow(el);
            int id = r.getInt("spec_id");
            Genus g = xmlFound(genera.get(r.getInt("gen_id")), "genus", r.getInt("gen_id"));
            if (!taxa.containsKey(id)) {
                Taxon t = new Taxon(this, id, Taxon.read(r, g));
                for (org.jdom2.Element s : el.getChildren("ImageSet")) {
                    ImageSet set = new ImageSet(this);
                    for (org.jdom2.Element i : s.getChildren("Image")) {
                        set.insert(set.getSize(), xmlImage(i, zip));
                    }
                    t.getWsImageSets().add(set);
                }
                taxa.put(id, t);
                nextWsTaxaID = Math.max(nextWsTaxaID, id + 1);
            }
        });
        xmlEach(root.getChildren("TaxonGroup"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getTxGroup(r.getInt("grp_id")) == null) {
                TxGroup g = new TxGroup(this, r.getInt("grp_id"), r.getString("name"), r.getString("descr"), rowColour(r, "colour"),
                        r.getInt("proj_id"));
                el.getChildren("SpecID").forEach(c -> g.specIDs.add(Integer.valueOf(c.getTextTrim())));
                el.getChildren("GenID").forEach(c -> g.genIDs.add(Integer.valueOf(c.getTextTrim())));
                txGroups().add(g);
            }
        });
        xmlEach(root.getChildren("GroupSet"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getTxGroupSet(r.getInt("grpset_id")) == null) {
                TxGroupSet s = new TxGroupSet(this, r.getInt("grpset_id"), r.getString("name"), r.getString("descr"),
                        r.getBoolean("ordered"), r.getInt("proj_id"));
                for (org.jdom2.Element c : el.getChildren("GrpID")) {
                    int grpID = Integer.parseInt(c.getTextTrim());
                    s.groups.add(xmlFound(getTxGroup(grpID), "group", grpID));
                }
                txGroupSets().add(s);
            }
        });
        xmlEach(root.getChildren("SynonymScheme"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getSynSch(r.getInt("sch_id")) == null) {
                SynonymScheme s = new SynonymScheme(r.getInt("sch_id"), r.getString("name"));
                for (ResultSet syn : xmlRows(el, "Synonym")) {
                    s.getSynonyms().put(xmlFound(getTaxon(syn.getInt("spec_id")), "taxon", syn.getInt("spec_id")),
                            xmlFound(getTaxon(syn.getInt("pref_id")), "taxon", syn.getInt("pref_id")));
                }
                getSynSchemes().add(s);
                synonymy.remove(s.getSchID());
            }
        });
        xmlEach(root.getChildren("Event"), warnings, el -> {
            ResultSet r = xmlRow(el);
            int specID = r.getInt("spec_id");
            Taxon taxon = r.wasNull() ? null : xmlFound(getTaxon(specID), "taxon", specID);
            if (getSBEvent(r.getInt("ev_id")) == null) {
                getSBEvents(false).add(SBEvent.copy(this, r.getInt("ev_id"), new SBEvent.Builder().name(r.getString("name")).taxon(taxon)
                        .abr(r.getString("abr")).desc(r.getString("ev_desc")).isSingle(r.getBoolean("single"))
                        .isGenerate(r.getBoolean("generate"))));
            }
        });
        xmlEach(root.getChildren("Scheme"), warnings, el -> {
            if (getIGDScheme(xmlRow(el).getInt("sch_id")) == null) {
                addIGDScheme(IGDScheme.parseXML(this, xmlRow(el), xmlRows(el, "Unit"), xmlRows(el, "Surface")));
            }
        });
        xmlEach(root.getChildren("CompositeStandard"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getCompositeStandard(r.getInt("std_id")) == null) {
                List<CompositeStandardEvent.Builder> events = new ArrayList<>();
                for (ResultSet e : xmlRows(el, "StandardEvent")) {
                    events.add(new CompositeStandardEvent.Builder().event(xmlFound(getSBEvent(e.getInt("ev_id")), "event", e.getInt("ev_id")))
                            .type(SBEvent.EventType.valueOf(e.getString("ev_type"))).csu(e.getDouble("csu"))
                            .errMinus(Sample.getDouble(e, "err_minus")).errPlus(Sample.getDouble(e, "err_plus"))
                            .confidence(AgeConfidence.getConfidence(e.getInt("conf"))).comment(e.getString("comments")).audit(new Audit(e)));
                }
                CompositeStandard std = new CompositeStandard(this, r.getInt("std_id"), r.getString("name"), r.getDouble("min_age"),
                        r.getDouble("max_age"), r.getDouble("top_csu"), r.getDouble("base_csu"), r.getBoolean("age_scale"), r.getInt("parent"),
                        new Audit(r));
                std.addEvents(events);
                getCompositeStandards().add(std);
            }
        });
        xmlEach(root.getChildren("EnvironmentScheme"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getEnvScheme(r.getInt("envsch_id")) == null) {
                EnvScheme s = new EnvScheme(this, r.getInt("envsch_id"), r.getString("name"));
                for (ResultSet c : xmlRows(el, "Class")) {
                    s.addClass(c.getString("term"), rowColour(c, "colour"), c.getString("comments"));
                }
                addEnvScheme(s);
            }
        });
        xmlEach(root.getChildren("AgeCurve"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getAgeCurve(r.getInt("curve_id")) == null) {
                AgeCurve c = new AgeCurve(this, r.getInt("curve_id"), r.getString("title"), r.getString("units"), r.getInt("sch_id"));
                for (ResultSet p : xmlRows(el, "Point")) {
                    c.addPoint(p.getDouble("x"), p.getDouble("y"));
                }
                getAgeCurves().add(c);
            }
        });
        xmlEach(root.getChildren("AbundanceScheme"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getAbnScheme(r.getInt("scheme_id"), false) == null) {
                AbnScheme s = new AbnScheme(this, r.getInt("scheme_id"), r.getString("name"));
                for (ResultSet c : xmlRows(el, "Class")) {
                    s.addClass(c.getString("abr"), c.getString("descr"), c.getInt("low_bound"), c.getInt("output_val"));
                }
                getAbnSchemes().add(s);
            }
        });
        xmlEach(root.getChildren("LogDef"), warnings, el -> {
            if (getLogDef(xmlRow(el).getString("abr")) == null) {
                updateLogDef(new LogDef(xmlRow(el)));
            }
        });
        xmlEach(root.getChildren("Version"), warnings, el -> {
            ResultSet r = xmlRow(el);
            if (getInterp(r.getInt("interp_id")) == null) {
                addInterp(r.getString("descrip"), r.getInt("interp_id"));
            }
        });
        xmlEach(root.getChildren("Well"), warnings, el -> readWellXML(el, source, projID, dataTypes, zip, warnings));
    }

    /** Reads a well element (see parseXMLDocument). */
    private void readWellXML(org.jdom2.Element el, String source, int projID, java.util.Set<Integer> dataTypes,
            java.util.zip.ZipFile zip, List<SBException> warnings) throws SQLException, SBException {
        WellHeader header = new WellHeader(xmlRow(xmlFound(el.getChild("WellHeader"), "header of well", 0)));
        header.status = WellHeader.NOTSTORED;
        Well w = getWell(header.getWellCode()) != null ? getWell(header.getWellCode()) : new WsWell(this, source, header);
        el.getChildren("ProjID").forEach(c -> w.getHeader().getProjIDs().add(Integer.valueOf(c.getTextTrim())));
        if (projID > 0) {
            w.getHeader().getProjIDs().add(projID);
        }
        dataTypes.add(0);
        Map<Integer, AnalystHeader> headers = new java.util.HashMap<>();
        Map<Integer, Sample> samples = new java.util.HashMap<>();
        xmlEach(el.getChildren("AnalystHeader"), warnings, a -> {
            ResultSet r = xmlRow(a);
            char disc = r.getString("disc_id").charAt(0);
            AnalystHeader h = w.getAnalystHeader(r.getString("analyst"), disc, r.getInt("analy_no"), false);
            if (h == null) {
                h = AnalystHeader.insert(w, r.getString("analyst"), disc, r.getInt("analy_no"), Sample.getDouble(r, "depth_from"),
                        Sample.getDouble(r, "depth_to"), r.getTimestamp("date_from"), r.getTimestamp("date_to"), r.getString("comments"),
                        r.getInt("envsch_id"), r.getInt("abnsch_id"), rowColour(r, "colour"));
                w.getAnalystHeaders().add(h);
            }
            headers.put(r.getInt("analy_id"), h);
        });
        xmlEach(el.getChildren("Sample"), warnings, s -> {
            ResultSet r = xmlRow(s);
            Sample.Builder b = new Sample.Builder().topDepth(Sample.getDouble(r, "top_depth")).baseDepth(Sample.getDouble(r, "base_depth"))
                    .type(SampleType.getType(r.getString("samp_type"))).label(r.getString("label"));
            Sample sample = w.getSample(b) != null ? w.getSample(b) : Sample.insert(this, w.getWellID(), w.getType(), b);
            if (!w.getSamples().contains(sample)) {
                w.getSamples().add(sample);
            }
            samples.put(r.getInt("samp_id"), sample);
            dataTypes.add(1);
            List<SampleLithologyUnit> lith = new ArrayList<>();
            for (ResultSet l : xmlRows(s, "SampleLithology")) {
                lith.add(new SampleLithologyUnit(xmlFound(getLithdesc().getLithology(l.getInt("lith_id")), "lithology",
                        l.getInt("lith_id")), l.getInt("pct")));
            }
            if (!lith.isEmpty()) {
                sample.setLithology(lith);
                dataTypes.add(22);
            }
            xmlEach(s.getChildren("Analysis"), warnings, a -> {
                ResultSet d = xmlRow(a);
                AnalystHeader h = xmlFound(headers.get(d.getInt("analy_id")), "analyst header", d.getInt("analy_id"));
                Smpdtl dtl = sample.getAnalysis(h.getAnalyID()) != null ? sample.getAnalysis(h.getAnalyID())
                        : sample.addDtl(w.getWellID(), h, Smpdtl.AnalysisType.valueOf(d.getString("analysis_type")), d.getString("notes"),
                                d.getString("source"), d.getString("reference"), d.getFloat("weight"), d.getFloat("coarse"),
                                d.getFloat("medium"), d.getFloat("fine"), d.getInt("fov"), d.getInt("proximal"), d.getInt("distal"));
                if (d.getBoolean("barren")) {
                    dtl.setBarren(w.getWellID(), true, false);
                }
                dataTypes.add(getDType(h.getDiscipline()));
                xmlEach(a.getChildren("Occurrence"), warnings, o -> {
                    ResultSet r2 = xmlRow(o);
                    dtl.insertOccurrence(new TaxonOcc.Builder(this, xmlFound(getTaxon(r2.getInt("spec_id")), "taxon", r2.getInt("spec_id")),
                            r2.getBoolean("reworked"), r2.getBoolean("questionable"), r2.getInt("spectype_id"))
                            .count(r2.getInt("coarse"), r2.getInt("medium"), r2.getInt("fine")).subjAbund(r2.getString("subj_abund"))
                            .caved(r2.getBoolean("caved")).marker(r2.getBoolean("marker")).preservation(r2.getString("preservation"))
                            .colour(r2.getString("colour")).comment(r2.getString("comment")), w.getWellID());
                });
            });
        });
        w.getSamples().sort(null);
        xmlEach(el.getChildren("Interpretation"), warnings, i -> {
            int interpID = xmlRow(i).getInt("interp_id");
            WellInterp wi = w.getAddInterp(getInterp(interpID) != null ? getInterp(interpID) : addInterp("Version " + interpID, interpID));
            xmlEach(i.getChildren("WellEvent"), warnings, x -> {
                ResultSet r = xmlRow(x);
                WellEvent.Builder b = new WellEvent.Builder(xmlFound(getSBEvent(r.getInt("ev_id")), "event", r.getInt("ev_id")),
                        SBEvent.EventType.valueOf(r.getString("ev_type")), xmlFound(samples.get(r.getInt("samp_id")), "sample",
                        r.getInt("samp_id"))).confidence(AgeConfidence.getConfidence(r.getInt("conf"))).qualifier(r.getString("qualifier"))
                        .comments(r.getString("comments")).errors(Sample.getDouble(r, "err_minus"), Sample.getDouble(r, "err_plus"))
                        .analyst(r.getInt("analyst"));
                if (r.getString("disc_id") != null) {
                    b.disc(r.getString("disc_id").charAt(0));
                }
                b.audit = new Audit(r);
                wi.addEvent(w, b);
                dataTypes.add(16);
            });
            xmlEach(i.getChildren("Zone"), warnings, x -> {
                ResultSet r = xmlRow(x);
                IGDIntervalZone.Builder b = new IGDIntervalZone.Builder(this, r.getInt("igd_type"), xmlFound(samples.get(
                        r.getInt("top_samp_id")), "sample", r.getInt("top_samp_id")), xmlFound(samples.get(r.getInt("base_samp_id")),
                        "sample", r.getInt("base_samp_id")), r.getInt("hier"), r.getInt("sch_id")).uppZone(r.getInt("upp_zone")).lowZone(r.getInt("low_zone"))
                        .uppInf(r.getString("upp_inf")).lowInf(r.getString("low_inf")).questionable(true, r.getBoolean("q_uzone"))
                        .questionable(false, r.getBoolean("q_lzone")).bnd(true, r.getInt("top_bnd")).bnd(false, r.getInt("base_bnd"))
                        .comments(r.getString("comments"));
                b.audit = new Audit(r);
                wi.addZone(w, b);
                dataTypes.add(IGDInterval.igdType2dType(r.getInt("igd_type")));
            });
            xmlEach(i.getChildren("Biocom"), warnings, x -> {
                ResultSet r = xmlRow(x);
                int baseID = r.getInt("base_samp_id");
                Sample base = r.wasNull() ? null : xmlFound(samples.get(baseID), "sample", baseID);
                Discipline disc = Discipline.getDisc(r.getString("disc_id"));
                wi.addBiocom(new Biocom.Builder(this, disc, r.getInt("analyst"), xmlFound(samples.get(r.getInt("top_samp_id")), "sample",
                        r.getInt("top_samp_id")), r.getString("text")).baseSample(base).source(r.getString("source")), w.getWellID());
                dataTypes.add(getBSint(disc));
            });
            xmlEach(i.getChildren("Environment"), warnings, x -> {
                ResultSet r = xmlRow(x);
                wi.addEnv(xmlFound(samples.get(r.getInt("top_samp_id")), "sample", r.getInt("top_samp_id")),
                        xmlFound(samples.get(r.getInt("base_samp_id")), "sample", r.getInt("base_samp_id")), r.getInt("envsch_id"),
                        new int[]{r.getInt("up"), r.getInt("ud"), r.getInt("lp"), r.getInt("ld")}, r.getInt("qual"), r.getString("comments"));
                dataTypes.add(15);
            });
            xmlEach(i.getChildren("InterpComment"), warnings, x -> {
                ResultSet r = xmlRow(x);
                wi.addIntcom(new Intcom.Builder(this, r.getInt("igd_type"), r.getDouble("top_depth")).baseDepth(r.getDouble("base_depth"))
                        .comments(r.getString("comments")));
                dataTypes.add(18);
            });
            xmlEach(i.getChildren("SQPick"), warnings, x -> {
                ResultSet r = xmlRow(x);
                IGDScheme scheme = xmlFound(getIGDScheme(r.getInt("sch_id")), "scheme", r.getInt("sch_id"));
                wi.addSQPick(w, new SQPick.Builder(this, xmlFound(scheme.findSurface(r.getInt("surface_id")), "surface",
                        r.getInt("surface_id")), xmlFound(samples.get(r.getInt("samp_id")), "sample", r.getInt("samp_id")), r.getInt("bnd"))
                        .informalName(r.getString("inf_name")).questionable(r.getBoolean("questionable")).observed(r.getBoolean("observed"))
                        .qualifier(r.getString("qualifier")));
                dataTypes.add(14);
            });
            xmlEach(i.getChildren("LOC"), warnings, x -> {
                ResultSet r = xmlRow(x);
                LOC loc = wi.addLOC(r.getInt("std_id"), rowColour(r, "colour"), r.getFloat("line_width"));
                for (ResultSet n : xmlRows(x, "Node")) {
                    loc.addNode(n.getDouble("depth"), n.getDouble("age"), n.getInt("bnd"), false);
                }
                dataTypes.add(17);
            });
        });
        xmlEach(el.getChildren("Core"), warnings, x -> {
            ResultSet r = xmlRow(x);
            w.getCores().add(new CoredInterval(r.getDouble("top_depth"), r.getDouble("base_depth"), r.getString("corenum"),
                    r.getBoolean("recovered"), new Audit(r)));
            dataTypes.add(19);
        });
        xmlEach(el.getChildren("Casing"), warnings, x -> {
            ResultSet r = xmlRow(x);
            w.getCasing().add(new CasingPoint(r.getDouble("depth"), r.getString("diam"), new Audit(r)));
            dataTypes.add(20);
        });
        xmlEach(el.getChildren("Marker"), warnings, x -> {
            ResultSet r = xmlRow(x);
            w.getMarkers().add(new SeismicMarker(r.getDouble("depth"), r.getString("name"), rowColour(r, "colour")));
            dataTypes.add(24);
        });
        xmlEach(el.getChildren("LithInterval"), warnings, x -> {
            ResultSet r = xmlRow(x);
            w.addLithInterval(xmlFound(getLithdesc().getLithology(r.getInt("lith_id")), "lithology", r.getInt("lith_id")),
                    r.getDouble("top_depth"), r.getDouble("base_depth"));
            dataTypes.add(21);
        });
        xmlEach(el.getChildren("LithQualifier"), warnings, x -> {
            ResultSet r = xmlRow(x);
            LithQualifier q = new LithQualifier.Builder(this, r.getDouble("depth"), getLithdesc().getLithology(r.getInt("lith_id")))
                    .xPos(r.getFloat("xpos")).build(w);
            q.setAlignment(r.getString("alignment").charAt(0));
            new LithBase.LithEdit(w, null, q).doEdit();
            dataTypes.add(21);
        });
        xmlEach(el.getChildren("CoreImage"), warnings, x -> {
            ResultSet r = xmlRow(x);
            w.getCoreImages().add(new CoreImage(w, r.getFloat("top_depth"), r.getFloat("base_depth"),
                    xmlImage(xmlFound(x.getChild("Image"), "image of core image", 0), zip)));
            dataTypes.add(19);
        });
        xmlEach(el.getChildren("Curve"), warnings, x -> {
            List<Curve.CurveValue> trace = new ArrayList<>();
            for (ResultSet r : xmlRows(x, "Value")) {
                trace.add(new Curve.CurveValue(r.getDouble("depth"), r.getDouble("val")));
            }
            w.addCurve(new Curve(this, xmlRow(x), trace));
            dataTypes.add(23);
        });
        xmlEach(el.getChildren("TVDList"), warnings, x -> {
            List<TVDepth> points = new ArrayList<>();
            for (ResultSet r : xmlRows(x, "TVD")) {
                points.add(new TVDepth(r.getDouble("depth"), Sample.getDouble(r, "tvd")));
            }
            w.getTVDlist(false).setList(points, xmlRow(x).getBoolean("tvdss"));
            dataTypes.add(25);
        });
        List<TWTDepth> twt = new ArrayList<>();
        xmlEach(el.getChildren("TWT"), warnings, x -> twt.add(new TWTDepth(xmlRow(x).getDouble("depth"), xmlRow(x).getDouble("twt"))));
        if (!twt.isEmpty()) {
            w.getTWTlist().setList(twt);
            dataTypes.add(26);
        }
        xmlEach(el.getChildren("CoreShift"), warnings, x -> {
            w.getCoreShift().add(0, xmlRow(x).getDouble("depth"), xmlRow(x).getFloat("shift"));
            dataTypes.add(27);
        });
    }

}
