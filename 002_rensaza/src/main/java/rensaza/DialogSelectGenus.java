/*
 * Searches genera by category and name and returns the picked ones as a list. The constructor
 * fills the category combo from the database. A given genus presets the combo and the name field
 * and triggers one search once the layout is packed. Each search clears the list and refills it
 * from db.searchGenera, using the current combo item and text. OK stores the selected values and
 * disposes the dialog; Cancel or closing leaves selection null. The layout uses
 * org.jdesktop.layout's GroupLayout, with its add and setAutocreate calls rather than the
 * javax.swing ones.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdesktop.layout.GroupLayout;

import model2_1.Category;
import model2_1.Genus;
import model2_1.SBdb;

/**
 * Finds genera of the database by category and the start of their names, and selects one (single)
 * or several. It can start from a genus (whose category and name fill the search). After OK,
 * selection holds the genera selected; it stays null when cancelled.
 */
public class DialogSelectGenus extends JDialog {

    /**
     * Null until OK; afterwards it holds every selected genus in list order, at most one in single
     * mode.
     */
    List<Genus> selection = null;
    private final SBdb db;
    private final JComboBox jComboBoxCategory = new JComboBox();
    private final JTextField jTextFieldGenus = new JTextField(20);
    private final DefaultListModel listModel = new DefaultListModel();
    private final JList jListGenera = new JList(listModel);

    public DialogSelectGenus(Window parent, boolean modal, SBdb db, boolean single) {
        this(parent, modal, db, single, null);
    }

    public DialogSelectGenus(Window parent, boolean modal, SBdb db, boolean single, Genus genus) {
        // modal maps to APPLICATION_MODAL, which blocks every other window of the application, not
        // only the parent.
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.db = db;
        setTitle("Select Genus");
        try {
            // If loading fails the error is shown, and the dialog is still built and usable.
            db.fillCatCombo(jComboBoxCategory, true, null);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        if (genus != null) {
            // A genus without a category leaves the combo as it was filled; only its name goes
            // into the field.
            if (genus.getCategory() != null) {
                db.setCatSelection(jComboBoxCategory, genus.getCategory().getMnem());
            }
            jTextFieldGenus.setText(genus.getGenus());
        }
        jListGenera.setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JLabel jLabelCategory = new JLabel("Category:");
        JLabel jLabelGenus = new JLabel("Genus:");
        JButton jButtonSearch = new JButton("Search");
        jButtonSearch.addActionListener(e -> search());
        JScrollPane jScrollPane = new JScrollPane(jListGenera);
        JButton jButtonOK = new JButton("OK");
        jButtonOK.addActionListener(e -> {
            // OK with nothing selected warns and keeps the dialog open.
            if (jListGenera.isSelectionEmpty()) {
                JOptionPane.showMessageDialog(this, "Select a genus", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            selection = jListGenera.getSelectedValuesList();
            dispose();
        });
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(e -> dispose());
        // Enter runs a search, not OK.
        getRootPane().setDefaultButton(jButtonSearch);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutocreateGaps(true);
        layout.setAutocreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabelCategory).add(jLabelGenus))
                        .add(layout.createParallelGroup(GroupLayout.LEADING).add(jComboBoxCategory)
                                .add(layout.createSequentialGroup().add(jTextFieldGenus).add(jButtonSearch))))
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup().add(jButtonOK).add(jButtonCancel)));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelCategory).add(jComboBoxCategory))
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabelGenus).add(jTextFieldGenus).add(jButtonSearch))
                .add(jScrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButtonOK).add(jButtonCancel)));
        pack();
        // Runs after pack, so the preset search fills a dialog that is already laid out. Without a
        // starting genus the list stays empty until Search is pressed.
        if (genus != null) {
            search();
        }
    }

    private void search() {
        Object cat = jComboBoxCategory.getSelectedItem();
        listModel.clear();
        // A combo item that isn't a Category gives the builder a null category; the name field's
        // text is passed untrimmed.
        for (Genus g : db.searchGenera(new Genus.Builder().category(cat instanceof Category ? (Category) cat : null)
                .genusName(jTextFieldGenus.getText()))) {
            listModel.addElement(g);
        }
    }
}
