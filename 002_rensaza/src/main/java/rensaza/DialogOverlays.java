/*
 * Lists the database's overlays in a dialog used two ways. With select true only OK and Cancel
 * show, and OK hands back the chosen overlay; with select false only Delete and Close show. The
 * list model is filled from the database before initComponents builds the list on it. The button
 * fields exist only after initComponents, so the constructor sets their visibility and text after
 * that call.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.Overlay;
import model2_1.SBRestrictable;
import model2_1.SBdb;

/**
 * The overlays of the database. To select one (select true) OK leaves it in selection, else
 * selection stays null; otherwise overlays can be deleted, but not while an overlay is open.
 */
public class DialogOverlays extends SBDialog {

    private final SBdb db;
    private final FrameRensaza controlPanel;
    private final DefaultListModel<Overlay> model = new DefaultListModel<>();
    Overlay selection = null;

    public DialogOverlays(Frame parent, FrameRensaza controlPanel, boolean modal, SBdb db, boolean select) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.controlPanel = controlPanel;
        for (Overlay overlay : Overlay.getOverlays(db)) {
            model.addElement(overlay);
        }
        initComponents();
        setTitle(select ? "Overlay : Select" : "Overlays");
        jButtonOK.setVisible(select);
        jButtonDelete.setVisible(!select);
        // Delete stays greyed out when the database cannot be written.
        jButtonDelete.setEnabled(SBRestrictable.canWrite(db));
        jButtonCancel.setText(select ? "Cancel" : "Close");
    }

    /**
     * OK with nothing selected does nothing and the dialog stays open.
     */
    private void select() {
        selection = jList.getSelectedValue();
        if (selection != null) {
            setOK();
        }
    }

    private void delete() {
        Overlay overlay = jList.getSelectedValue();
        if (overlay == null) {
            return;
        }
        // An open overlay frame in the main window blocks every deletion, whichever overlay it
        // shows.
        if (controlPanel.getFrameOverlay() != null) {
            JOptionPane.showMessageDialog(this, "An overlay is in use - close it before deleting overlays", getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Really delete overlay: " + overlay + "?", getTitle(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // The row leaves the list only after the commit succeeds; on failure the rollback leaves
        // the database and the list as they were.
        try {
            overlay.delete();
            db.commit();
            model.removeElement(overlay);
        } catch (SQLException sql) {
            db.doRollback();
            FrameRensaza.showStackError("SQL Error deleting overlay", sql, db);
        }
    }

    private void initComponents() {
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(jList);
        jButtonDelete = new JButton("Delete");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jButtonDelete.addActionListener(evt -> delete());
        jButtonOK.addActionListener(evt -> select());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonDelete, jButtonOK, jButtonCancel});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scroll, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonDelete)
                        .addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    /**
     * Set in initComponents, so these are used only after the constructor has called it.
     */
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonOK;
    private JList<Overlay> jList;
}
