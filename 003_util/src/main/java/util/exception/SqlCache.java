/*
 * Static holder for the SQL text currently being run, which the SQL error report reads directly.
 * It can also echo that SQL and commit or rollback markers for debugging when showing is switched
 * on.
 */
package util.exception;

import java.io.PrintWriter;

public class SqlCache {

    private SqlCache() {
        // static class
    }
    
    // SQL query being parsed
    static String SQL = "";
    /**
     * A null query is stored as an empty string, so readers of SQL never see null.
     */
    public static void setSql(String query) {
        if (query == null) query = "";
        SQL = query;
    }
    public static String getSql() {
        return SQL;
    }
    
    // used to print SQL to screen or file - for debugging / testing
    private static boolean SHOW_SQL = false;
    private static PrintWriter SQL_LOG_FILE;
    private static final String ROLLBACK_STRING = "--ROLLBACK--";
    private static final String COMMIT_STRING = "--COMMIT--";
    public static void setShowSql(boolean showSql) {
        SHOW_SQL = showSql;
    }
    public static boolean isShowingSql() {
        return SHOW_SQL;
    }
    public static void printRollback() {
        printMessage(ROLLBACK_STRING);
    }
    public static void printCommit() {
        printMessage(COMMIT_STRING);
    }
    public static void printSql() {
        printMessage(SQL);
    }
    
    /**
     * Does nothing unless showing is on; then writes to the log writer when one is set, otherwise
     * to standard output.
     */
    private static void printMessage(String msg) {

        if (!SHOW_SQL) return;
        
        if (SQL_LOG_FILE != null) {
            SQL_LOG_FILE.println(msg);
        } else {
            System.out.println(msg);
        }
    }
}
