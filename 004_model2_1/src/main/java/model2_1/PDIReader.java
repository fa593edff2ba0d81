package model2_1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import model2_1.api.Discipline;

import util.SBException;

/**
 * Reads a Paleo-Data database (MS Access, through the UCanAccess JDBC driver) into a workspace:
 * <pre>
 * WELLS (WELL_ID, WELL_NAME, DEPTH_UNITS)
 * SAMPLES (SAMPLE_ID, WELL_ID, DEPTH, SAMPLE_TYPE)
 * COUNTS (SAMPLE_ID, DISCIPLINE, TAXON, ABUNDANCE)   discipline M, N, P or A; a count or abundance
 * </pre>
 * The analyses are those of analyst PDI.
 */
public class PDIReader extends GenericReader {

    public PDIReader(SBdb ws, Set<Integer> dataTypes, String dbName) throws SQLException, SBException {
        // 'M' is only the start value. Each row sets units from its well.
        super(ws, dbName, dataTypes, 'M');
        try (Connection con = DriverManager.getConnection("jdbc:ucanaccess://" + dbName);
                PreparedStatement ps = con.prepareStatement("SELECT w.WELL_NAME,w.DEPTH_UNITS,s.DEPTH,s.SAMPLE_TYPE,c.DISCIPLINE,c.TAXON,"
                        + "c.ABUNDANCE FROM WELLS w, SAMPLES s, COUNTS c WHERE s.WELL_ID=w.WELL_ID AND c.SAMPLE_ID=s.SAMPLE_ID"
                        + " ORDER BY w.WELL_NAME,s.DEPTH");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Any DEPTH_UNITS but "F", including null, means metres. Units are set before the
                // sample is made, so the depth is read in that row's unit.
                units = "F".equalsIgnoreCase(rs.getString(2)) ? 'F' : 'M';
                SampleType type = SampleType.parseType(rs.getString(4));
                // Only the first letter of DISCIPLINE counts. A null or empty value gives null,
                // and the check below then rejects the row.
                Discipline disc = rs.getString(5) == null || rs.getString(5).isEmpty() ? null : Discipline.getDisc(rs.getString(5).charAt(0));
                if (type == null || disc == null) {
                    throw new SBException("Unknown sample type '" + rs.getString(4) + "' or discipline '" + rs.getString(5) + "' in "
                            + dbName);
                }
                WsWell well = well(rs.getString(1), 'W');
                Sample s = sample(well, null, rs.getDouble(3), type, null);
                occurrence(well, analysis(well, s, analyst("PDI", null, disc), disc), taxon(null, disc, rs.getString(6)), rs.getString(7),
                        false);
            }
        }
    }
}
