package ixtenix.core;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Makes chart properties from the user's defaults, which ChartProperties.encode keeps.
 */
public class ChartPropertiesFactory {

    private static final Logger LOGGER = Logger.getLogger(ChartPropertiesFactory.class.getName());

    private ChartPropertiesFactory() {
    }

    /**
     * @return the user's default chart properties, or built-in defaults if none are stored
     */
    public static ChartProperties newInstance(SBdb sbdb) {
        // A null result, whether nothing is stored or it can't be read, falls back to built-in
        // defaults, so newInstance never returns null.
        ChartProperties cp = newDecodedInstance(sbdb);
        return cp != null ? cp : new ChartProperties();
    }

    /**
     * @return the user's stored default chart properties with their header and key, or null if
     * none are stored or they can't be read
     */
    public static ChartProperties newDecodedInstance(SBdb sbdb) {
        try {
            String props = Lastval.getString(sbdb, ChartProperties.LASTVAL_PROPS);
            // Without a stored style string, the header and key are not read even if they are
            // stored.
            if (props == null || props.isEmpty()) {
                return null;
            }
            String schID = Lastval.getString(sbdb, ChartProperties.LASTVAL_SCHEME);
            // A missing scheme means 0, no background scheme.
            ChartProperties cp = new ChartProperties(props, schID == null || schID.isEmpty() ? 0 : Integer.parseInt(schID));
            String header = Lastval.getString(sbdb, ChartProperties.LASTVAL_HEADER);
            if (header != null && !header.isEmpty()) {
                cp.header = new PanelWellHeader(header);
            }
            String key = Lastval.getString(sbdb, ChartProperties.LASTVAL_KEY);
            if (key != null && !key.isEmpty()) {
                cp.key = new PanelKey(key);
            }
            return cp;
        } catch (SQLException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Could not read the default chart properties", e);
            return null;
        }
    }
}
