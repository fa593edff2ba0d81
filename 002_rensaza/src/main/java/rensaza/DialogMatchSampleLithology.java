/*
 * Pairs the workspace well's samples that have a lithology with the lithology-bearing samples of
 * its database well, showing each side's sample and lithology. reloadWellData refreshes the
 * lithology statuses and rebuilds the match data; the model reads straight from that data, so rows
 * change only after a reload. Removing an item empties the sample's lithology list rather than
 * deleting the sample.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Well;
import model2_1.WsWell;

import util.MatchData;
import util.SBException;
import util.status.SbugsStatus;
import util.status.StringStatus;

/**
 * Matches the lithologies of a workspace well's samples with those of the same samples of its
 * database well. Exclude and Delete clear the lithology of the samples selected.
 */
public class DialogMatchSampleLithology extends DialogMatch {

    /**
     * Workspace columns 0 and 1 carry a status colouring, arrow column 2 a Boolean, and database
     * columns 3 and 4 plain text.
     */
    private static final String[] colTitles = {"Sample", "Lithology", "", "Sample", "Lithology"};
    private static final int[] colWidths = {60, 150, 16, 60, 150};

    private final WsWell well;
    private final char units;
    private final MatchData<Sample> data = new MatchData<>();

    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Class<?> getColumnClass(int col) {
            return col == 2 ? Boolean.class : col < 2 ? StringStatus.class : String.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Columns below 2 read the workspace sample and the rest the database one; either side
            // can be null when a sample has no partner.
            Sample s = col < 2 ? data.get(row).getWs() : data.get(row).getDb();
            try {
                switch (col) {
                    case 0:
                        return s == null ? null : new StringStatus(s.toString(units), s.getLithStatus());
                    case 1:
                        return s == null ? null : new StringStatus(s.getLithology().toString(), s.getLithStatus());
                    case 2:
                        // The arrow shows only for a workspace sample whose lithology status is
                        // STORED, whatever the database side holds.
                        return data.get(row).getWs() != null && data.get(row).getWs().getLithStatus() == SbugsStatus.STORED;
                    case 3:
                        return s == null ? "" : s.toString(units);
                    default:
                        return s == null ? "" : s.getLithology().toString();
                }
            } catch (SQLException | SBException ex) {
                // A failure to read a sample shows the exception message in the cell instead of
                // breaking the table.
                return ex.getMessage();
            }
        }
    };

    public DialogMatchSampleLithology(Frame parent, boolean modal, WsWell well, SBdb db, SBdb ws, char units) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.units = units;
        initWellData(model, "Match Sample Lithology", well, 22, colTitles, colWidths);
    }

    @Override
    MatchData<?> getMatchData() {
        return data;
    }

    /** Samples with a lithology. */
    private static List<Sample> withLithology(Well well) throws SQLException, SBException {
        List<Sample> list = new ArrayList<>();
        for (Sample s : well.getSamples()) {
            // Samples with an empty lithology list are left out, so they never appear on either
            // side.
            if (!s.getLithology().isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    @Override
    void reloadWellData() throws SQLException, SBException {
        well.updateSampleLithologyStatus(true);
        // An unlinked well gets no database side.
        data.init(withLithology(well), well.getLink() != null ? withLithology(well.getLink()) : null);
    }

    @Override
    void removeItems(Well from, List<Object> items) throws SQLException {
        // Only the lithology is cleared, the samples stay in their well, and the well argument is
        // not used.
        for (Object sample : items) {
            ((Sample) sample).setLithology(new ArrayList<>());
        }
    }
}
