package model2_1;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;

/**
 * Test helper: a fresh H2 database made from the shipped schema script, as the empty template
 * database is made, and an SBdb connected to it and logged in as the seeded user.
 */
public final class TestDb {

    /** The seeded user's login. */
    public static final String USER = "SYS";
    public static final String PASSWORD = "SYSTEM";

    private TestDb() {
    }

    /** The temporary folder of this run's databases, deleted when the run ends. */
    private static java.nio.file.Path root;

    /** Makes a new database in a new temporary folder; returns its H2 path (without ".h2.db"). */
    public static synchronized String create() throws Exception {
        // The shared folder is made once per run. The method is synchronized so that parallel
        // callers do not race on it.
        if (root == null) {
            root = Files.createTempDirectory("sbdb");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root)) {
                    // Reverse order visits files before the folders that hold them, so each folder
                    // is empty by the time it is deleted.
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (java.io.IOException e) {
                    // left for the system to clear
                }
            }));
        }
        // Each database gets its own subfolder, so files never clash between tests.
        String path = Files.createTempDirectory(root, "db").resolve("test").toString();
        try (Connection conn = DriverManager.getConnection("jdbc:h2:" + path, "", "");
                Reader script = new InputStreamReader(TestDb.class.getResourceAsStream("/model2_1/schema.sql"),
                        StandardCharsets.UTF_8)) {
            // The schema script makes the tables and the seeded user that login relies on.
            RunScript.execute(conn, script);
        }
        return path;
    }

    /** An SBdb connected to a new database, not logged in. */
    public static SBdb connect() throws Exception {
        SBdb db = new SBdb();
        db.connect("h2", create(), "", "", "");
        return db;
    }

    /** An SBdb connected to a new database and logged in as the seeded user. */
    public static SBdb login() throws Exception {
        SBdb db = connect();
        db.login(USER, PASSWORD);
        return db;
    }
}
