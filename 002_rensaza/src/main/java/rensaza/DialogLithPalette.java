package rensaza;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import model2_1.Lithdesc;
import model2_1.Lithology;
import model2_1.SBdb;

import util.SBException;

/**
 * Palette of the lithology dictionary, one tab per kind of lithology (main, qualifier, accessory,
 * stringer). A lithology is dragged from it onto an interpreted lithology panel of a chart, or
 * selected for quick entry there: dragging down an empty part of the panel then adds an interval
 * of the selected lithology.
 */
public class DialogLithPalette extends SBDialog {

    /**
     * One title per LithType value, in the order of LithType.values(). The two must stay the same
     * length and order.
     */
    private static final String[] TITLES = {"Main", "Qualifiers", "Accessories", "Stringers"};
    private final JTabbedPane jTabbedPane = new JTabbedPane();
    private final JLabel jLabelSelected = new JLabel(" ");

    public DialogLithPalette(Frame parent, boolean modal, SBdb db) throws SQLException, SBException {
        super(parent, modal);
        setTitle("Lithology Palette");
        Lithdesc lithdesc = db.getLithdesc();
        Lithdesc.LithType[] types = Lithdesc.LithType.values();
        for (int i = 0; i < types.length; i++) {
            LithologyJPanel panel = new LithologyJPanel(lithdesc.getList(types[i]));
            // Each palette is four cells wide.
            panel.setPreferredSize(new Dimension(LithologyJPanel.CELL_WIDTH * 4, 0));
            // Each tab keeps its own selection, so the label is refreshed both when a selection
            // changes and when the tab changes.
            panel.selected.addObserver((o, arg) -> showSelected());
            jTabbedPane.addTab(TITLES[i], new JScrollPane(panel));
        }
        jTabbedPane.addChangeListener(evt -> showSelected());
        getContentPane().add(jTabbedPane, BorderLayout.CENTER);
        getContentPane().add(jLabelSelected, BorderLayout.SOUTH);
        // Closing only hides the palette, so it keeps its tabs and selections for the next time it
        // is shown.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
    }

    /**
     * The lithology selected in the tab shown, or null.
     */
    Lithology getSelectedLithology() {
        // The casts rely on every tab being a JScrollPane whose view is a LithologyJPanel, as the
        // constructor adds them.
        JScrollPane pane = (JScrollPane) jTabbedPane.getSelectedComponent();
        return ((LithologyJPanel) pane.getViewport().getView()).selected.getLithology();
    }

    private void showSelected() {
        Lithology lith = getSelectedLithology();
        jLabelSelected.setText(lith == null ? " " : lith.getDescr());
    }
}
