package rensaza;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import model2_1.SBdb;
import model2_1.WsWell;

import util.SBException;

/**
 * Compares a workspace well's header with that of its database well, property by property.
 * Replace copies the selected workspace values into the database well; Exclude drops the
 * selected workspace values (taking the database's, or the defaults, where a value is needed).
 */
public class DialogMatchWellHeader extends DialogMatch {

    final TableModelMatchWellHeader model = new TableModelMatchWellHeader();
    private final WsWell well;

    public DialogMatchWellHeader(Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well) {
        super(parent, modal, false);
        this.well = well;
        model.ws = well.getHeader();
        // Null when the well is not linked; replace then refuses to run.
        model.db = well.getLink() != null ? well.getLink().getHeader() : null;
        model.sbdb = db;
        init(model, "Match Well Header - " + well.getWellName(), e -> exclude(), null, null, null, null, null, null, null, null);
        JButton jButtonReplace = new JButton("Replace");
        jButtonReplace.setToolTipText("Copy the selected workspace values into the database well");
        jButtonReplace.addActionListener(e -> replace());
        addSidebarButton(jButtonReplace);
        setColumns(TableModelMatchWellHeader.colTitles, TableModelMatchWellHeader.colWidths);
    }

    private int[] selectedRows() {
        return getSelectedRows().stream().mapToInt(Integer::intValue).toArray();
    }

    private void replace() {
        // Replace writes into the database header, so it needs one.
        if (model.db == null) {
            JOptionPane.showMessageDialog(this, "The well is not matched to a database well", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        model.replace(selectedRows());
        // Statuses are recomputed after each change so the table shows the new state.
        well.updateHeaderStatus();
        refreshSorter();
    }

    private void exclude() {
        try {
            model.exclude(selectedRows());
            well.updateHeaderStatus();
            refreshSorter();
        } catch (SBException sbe) {
            // A failed exclude leaves the table as it was before the refresh.
            FrameRensaza.showStackError("Error", sbe, model.sbdb);
        }
    }

    @Override
    void OK() {
        // Statuses are recomputed once more before closing.
        well.updateHeaderStatus();
        setOK();
    }
}
