package rensaza.tools;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import rensaza.userconnect.RegistryPreferencesGetter;

/**
 * Sets up the program's logging: the root logger writes at the chosen level (a user preference)
 * to the console and to a log file in the temporary folder.
 */
public class SBLogger {

    private static final String PREFKEY_LOGLEVEL = "loglevel";
    /**
     * %t is the temporary folder and %g the generation, so the files run from rensaza0.log to
     * rensaza2.log.
     */
    private static final String LOG_PATTERN = "%t/rensaza%g.log";
    private static FileHandler fileHandler;

    private SBLogger() {
    }

    /**
     * Applies the stored level and adds the log file once; a later call only reapplies the level.
     */
    public static void setup() {
        if (fileHandler == null) {
            try {
                // Each file holds up to 1 MB (1,048,576 bytes) before rotating through 3 files; an
                // existing log is appended to.
                fileHandler = new FileHandler(LOG_PATTERN, 1024 * 1024, 3, true);
                fileHandler.setFormatter(new SimpleFormatter());
                Logger.getLogger("").addHandler(fileHandler);
            } catch (IOException | SecurityException ex) {
                // fileHandler stays null, so the next setup tries again.
                Logger.getLogger(SBLogger.class.getName()).log(Level.WARNING, "Cannot open log file", ex);
            }
        }
        applyLevel(getLevel());
    }

    public static Level getLevel() {
        try {
            // A missing preference gives INFO; an unparsable stored value is caught and also gives
            // INFO.
            return Level.parse(RegistryPreferencesGetter.getPreferences().get(PREFKEY_LOGLEVEL, Level.INFO.getName()));
        } catch (IllegalArgumentException ex) {
            return Level.INFO;
        }
    }

    /**
     * Stores the level for later sessions and applies it now.
     */
    public static void setLevel(Level level) {
        RegistryPreferencesGetter.getPreferences().put(PREFKEY_LOGLEVEL, level.getName());
        applyLevel(level);
    }

    private static void applyLevel(Level level) {
        Logger root = Logger.getLogger("");
        root.setLevel(level);
        for (Handler h : root.getHandlers()) {
            // Handlers also filter by their own level, so without this a console handler would
            // still drop messages below INFO.
            h.setLevel(level);
        }
    }

    /**
     * The current log file (generation 0).
     */
    public static File getLogFile() {
        return new File(System.getProperty("java.io.tmpdir"), "rensaza0.log");
    }
}
