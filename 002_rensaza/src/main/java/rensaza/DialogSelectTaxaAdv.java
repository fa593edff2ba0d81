/*
 * Lets the user pick a category, genus and species patterns, a project and a marker flag, then
 * returns the taxa that pass both a dictionary search and an occurrence check. search first runs
 * one SQL query for the distinct spec_id values in the occurrence table, joined to the project's
 * wells when a project is chosen. It then keeps only those taxa from Taxon.search whose spec ID is
 * in that set. The Search handler reads the widgets, calls search, and stores a non-empty result
 * in selection before setOK; an empty result or an error leaves the dialog open.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Category;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SBException;

/**
 * Finds the taxa of a category and names ('%' any text, '_' one character) that occur in the
 * wells of a project (or any well), optionally as markers only. selection holds them after Search;
 * it stays null when cancelled.
 */
public class DialogSelectTaxaAdv extends SBDialog {

    /**
     * A plain string rather than a Project, so the instanceof test in the Search handler turns it
     * into project ID 0, which search reads as any well.
     */
    private static final String ALL = "<all wells>";
    private final SBdb db;
    /**
     * Created with the object, before the constructor body runs, so initComponents can wrap it in
     * the project combo and the constructor can fill it afterwards.
     */
    private final DefaultComboBoxModel<Object> projectModel = new DefaultComboBoxModel<>();
    List<Taxon> selection = null;

    public DialogSelectTaxaAdv(Frame parent, boolean modal, SBdb db) throws SBException, SQLException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Taxa : Advanced Search in Wells");
        // Must come after initComponents, which creates the category combo.
        db.fillCatCombo(jComboBoxCategory, true, null);
        // Added before the projects so it is the first element; an empty DefaultComboBoxModel
        // selects the first element added, so the dialog opens on all wells.
        projectModel.addElement(ALL);
        db.loadProjectCombo(projectModel, false);
        // Packed only after both combos are filled, so the window fits their widest entries.
        pack();
    }

    /**
     * The taxa matching the category (null: any) and name patterns (null or empty: any) that occur
     * in the project's wells (0: any well), as markers when asked.
     */
    List<Taxon> search(String catMnem, String genus, String species, int projID, boolean markersOnly)
            throws SQLException, SBException {
        String occ = db.DBTableName("TAXONOCC");
        // Example: projID 7 with markersOnly gives SELECT DISTINCT o.spec_id FROM occ o, mb m
        // WHERE m.id=? AND m.well_id=o.well_id AND o.marker='Y'. projID 0 gives FROM occ o WHERE
        // 1=1 AND o.marker='Y', where the 1=1 gives the marker condition a WHERE to follow when
        // there is no join.
        String sql = "SELECT DISTINCT o.spec_id FROM " + occ + " o" + (projID > 0 ? ", " + db.DBTableName("SBWLMB")
                + " m WHERE m.id=? AND m.well_id=o.well_id" : " WHERE 1=1") + (markersOnly ? " AND o.marker='Y'" : "");
        // Spec IDs of taxa with at least one matching occurrence; a set ignores duplicates and
        // makes each later membership test quick.
        Set<Integer> occurring = new HashSet<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            // The single placeholder exists only in the join branch, so binding it must follow the
            // same projID > 0 test as the SQL text.
            if (projID > 0) {
                ps.setInt(1, projID);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    occurring.add(rs.getInt(1));
                }
            }
        }
        List<Taxon> list = new ArrayList<>();
        // Results keep the order Taxon.search returns; the category and the two name patterns are
        // the only criteria passed, all others null.
        for (Taxon taxon : Taxon.search(db, null, catMnem, true, blankToNull(genus), null, blankToNull(species), null, null,
                null, null, null, null, null, null, null, null)) {
            // A taxon with no matching occurrence is dropped, so when the query finds no rows the
            // result is empty whatever the name patterns.
            if (occurring.contains(taxon.getSpecID())) {
                list.add(taxon);
            }
        }
        return list;
    }

    /**
     * Maps blank input to null and trims the rest, so an empty field adds no name filter: '  '
     * gives null, ' Glob% ' gives 'Glob%'.
     */
    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private void jButtonSearchActionPerformed() {
        Object cat = jComboBoxCategory.getSelectedItem();
        Object project = projectModel.getSelectedItem();
        try {
            // Anything in the combos that is not a Category or a Project becomes null or 0, which
            // search reads as any category or any well.
            List<Taxon> list = search(cat instanceof Category ? ((Category) cat).getMnem() : null, jTextFieldGenus.getText(),
                    jTextFieldSpecies.getText(), project instanceof Project ? ((Project) project).getID() : 0,
                    jCheckBoxMarkers.isSelected());
            // An empty result keeps the dialog open and selection unchanged so the user can widen
            // the search.
            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No taxa found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // selection is filled before setOK, so it is ready by the time the caller reads it.
            selection = list;
            setOK();
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error searching taxa", e, db);
        }
    }

    /**
     * Labels, the project combo and the buttons stay local since only the layout and listeners use
     * them; inputs the Search handler reads are members.
     */
    private void initComponents() {
        JLabel jLabelCategory = new JLabel("Category:");
        JLabel jLabelGenus = new JLabel("Genus:");
        JLabel jLabelSpecies = new JLabel("Species:");
        JLabel jLabelProject = new JLabel("Wells of:");
        jComboBoxCategory = new JComboBox<>();
        jTextFieldGenus = new JTextField(20);
        jTextFieldSpecies = new JTextField(20);
        JComboBox<Object> jComboBoxProject = new JComboBox<>(projectModel);
        jCheckBoxMarkers = new JCheckBox("Marker occurrences only");
        JButton jButtonSearch = new JButton("Search");
        JButton jButtonCancel = new JButton("Cancel");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonSearch.addActionListener(evt -> jButtonSearchActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        getRootPane().setDefaultButton(jButtonSearch);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Horizontally: a right-aligned label column beside a left-aligned column of inputs with
        // the checkbox beneath, and the buttons at the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelCategory)
                                .addComponent(jLabelGenus).addComponent(jLabelSpecies).addComponent(jLabelProject))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jComboBoxCategory)
                                .addComponent(jTextFieldGenus).addComponent(jTextFieldSpecies).addComponent(jComboBoxProject)
                                .addComponent(jCheckBoxMarkers)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonSearch).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonSearch, jButtonCancel});
        // Vertically: one baseline-aligned row per label and input, the checkbox alone, then a
        // wider gap before the buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelCategory).addComponent(jComboBoxCategory))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelGenus).addComponent(jTextFieldGenus))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelSpecies).addComponent(jTextFieldSpecies))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelProject).addComponent(jComboBoxProject))
                .addComponent(jCheckBoxMarkers)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSearch).addComponent(jButtonCancel)));
    }

    /**
     * Assigned in initComponents and read when Search is pressed.
     */
    private JCheckBox jCheckBoxMarkers;
    private JComboBox<Object> jComboBoxCategory;
    private JTextField jTextFieldGenus;
    private JTextField jTextFieldSpecies;
}
