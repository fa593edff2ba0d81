/*
 * The constructor builds the controls, fills them from the edited event or else from the template,
 * and disables OK when the database cannot be written. The taxon is held in a field and shown
 * read-only. It changes only through setTaxon, which the selection dialog, the Clear button and
 * outside callers use. OK builds an SBEvent.Builder from the fields and either adds a new event or
 * updates the edited one, committing at once. sbEvent is set only on success and reset to null on
 * either error.
 */
package rensaza;

import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.SBEvent;
import model2_1.SBRestrictable;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SBPermissionException;

/**
 * Adds an event to the event dictionary, or edits one: name, abbreviation, description, the taxon
 * it is based on, whether it is a single event or a top and base pair, and whether it is used for
 * events generated from that taxon's occurrences. A new event can start from a template event
 * (e.g. one read from a file), whose taxon is taken through its link to this database. After OK
 * sbEvent holds the added or edited event; it stays null when the dialog is cancelled.
 */
public class DialogEvent extends SBDialog {

    private final SBdb db;
    /**
     * The event being edited; null when adding one.
     */
    private final SBEvent event;
    /**
     * The chosen taxon, or null when none is chosen or it has been cleared.
     */
    private Taxon taxon;
    public SBEvent sbEvent = null;

    /**
     * @param event the event to edit, or null to add one
     * @param template values for a new event, or null
     */
    public DialogEvent(Window parent, boolean modal, SBdb db, SBEvent event, SBEvent template) {
        super(parent, modal);
        this.db = db;
        this.event = event;
        initComponents();
        setTitle(event == null ? "Event : Add" : "Event : Edit");
        // When editing, the edited event supplies the values and the template is ignored.
        SBEvent from = event != null ? event : template;
        if (from != null) {
            jTextFieldName.setText(from.getName());
            jTextFieldAbr.setText(from.getAbr());
            jTextAreaDesc.setText(from.getEvDesc());
            // Only Single is set. When false, the group keeps the Top and base default from
            // initComponents.
            jRadioButtonSingle.setSelected(from.isSingle());
            jCheckBoxGenerate.setSelected(from.isGenerate());
            Taxon t = from.getTaxon();
            // A template's taxon belongs to its own workspace; its link is the taxon here.
            setTaxon(t != null && from == template ? t.getLink() : t);
        }
        // Checked after filling, so the values are still shown but cannot be saved.
        if (!SBRestrictable.canWrite(db)) {
            jButtonOK.setEnabled(false);
        }
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * A new event from a template event.
     */
    public DialogEvent(Window parent, boolean modal, SBdb db, SBEvent template) {
        // The same as passing null as the event to edit.
        this(parent, modal, db, null, template);
    }

    /**
     * Sets the taxon the event is based on; an empty name takes the taxon's name.
     */
    public void setTaxon(Taxon taxon) {
        this.taxon = taxon;
        jTextFieldTaxon.setText(taxon == null ? "" : taxon.toString(false, false));
        // Only an empty name is filled, so a typed or loaded name is kept when the taxon changes;
        // the constructor sets the name before calling setTaxon.
        if (taxon != null && jTextFieldName.getText().trim().isEmpty()) {
            jTextFieldName.setText(taxon.toString(false, false));
        }
    }

    private void initComponents() {
        jLabelName = new JLabel("Name:");
        jLabelAbr = new JLabel("Abbreviation:");
        jLabelTaxon = new JLabel("Taxon:");
        jLabelDesc = new JLabel("Description:");
        jTextFieldName = new JTextField(30);
        jTextFieldAbr = new JTextField(10);
        jTextFieldTaxon = new JTextField(30);
        jTextFieldTaxon.setEditable(false);
        jButtonTaxon = new JButton("Select...");
        jButtonClearTaxon = new JButton("Clear");
        jTextAreaDesc = new JTextArea(3, 30);
        jTextAreaDesc.setLineWrap(true);
        jTextAreaDesc.setWrapStyleWord(true);
        jScrollPaneDesc = new JScrollPane(jTextAreaDesc);
        // Top and base is selected unless an event or template says Single.
        jRadioButtonPaired = new JRadioButton("Top and base", true);
        jRadioButtonSingle = new JRadioButton("Single");
        buttonGroupType = new ButtonGroup();
        buttonGroupType.add(jRadioButtonPaired);
        buttonGroupType.add(jRadioButtonSingle);
        jCheckBoxGenerate = new JCheckBox("Use for events generated from the taxon's occurrences");
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        jButtonTaxon.addActionListener(evt -> jButtonTaxonActionPerformed());
        // Clearing drops only the taxon; a name taken from it stays in the name field.
        jButtonClearTaxon.addActionListener(evt -> setTaxon(null));
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabelName).addComponent(jLabelAbr).addComponent(jLabelTaxon).addComponent(jLabelDesc))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jTextFieldName)
                                .addComponent(jTextFieldAbr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createSequentialGroup().addComponent(jTextFieldTaxon).addComponent(jButtonTaxon).addComponent(jButtonClearTaxon))
                                .addComponent(jScrollPaneDesc)
                                .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonPaired).addComponent(jRadioButtonSingle))
                                .addComponent(jCheckBoxGenerate)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelName).addComponent(jTextFieldName))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelAbr).addComponent(jTextFieldAbr))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTaxon).addComponent(jTextFieldTaxon)
                        .addComponent(jButtonTaxon).addComponent(jButtonClearTaxon))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelDesc).addComponent(jScrollPaneDesc))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jRadioButtonPaired).addComponent(jRadioButtonSingle))
                .addComponent(jCheckBoxGenerate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonTaxonActionPerformed() {
        try {
            DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, true, taxon);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Only the first selected taxon is used; a null or empty selection leaves the taxon
            // unchanged.
            if (dialog.selection != null && !dialog.selection.isEmpty()) {
                setTaxon(dialog.selection.get(0));
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * A name is required; the event is saved and committed at once.
     */
    private void jButtonOKActionPerformed() {
        String name = jTextFieldName.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "The event needs a name", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String abr = jTextFieldAbr.getText().trim();
        String desc = jTextAreaDesc.getText().trim();
        SBEvent.Builder builder = new SBEvent.Builder()
                .name(name)
                .abr(abr.isEmpty() ? null : abr)
                .desc(desc.isEmpty() ? null : desc)
                .taxon(taxon)
                .isSingle(jRadioButtonSingle.isSelected())
                .isGenerate(jCheckBoxGenerate.isSelected());
        try {
            if (event == null) {
                sbEvent = db.addSBEvent(builder);
            } else {
                db.updateSBEvent(event, builder);
                // After an edit sbEvent refers to the same event object that was passed in.
                sbEvent = event;
            }
            db.commit();
            setOK();
        } catch (SBPermissionException pe) {
            sbEvent = null;
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            sbEvent = null;
            db.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * Assigned in initComponents, which the constructor runs before anything reads them.
     */
    private ButtonGroup buttonGroupType;
    private JButton jButtonCancel;
    private JButton jButtonClearTaxon;
    private JButton jButtonOK;
    private JButton jButtonTaxon;
    private JCheckBox jCheckBoxGenerate;
    private JLabel jLabelAbr;
    private JLabel jLabelDesc;
    private JLabel jLabelName;
    private JLabel jLabelTaxon;
    private JRadioButton jRadioButtonPaired;
    private JRadioButton jRadioButtonSingle;
    private JScrollPane jScrollPaneDesc;
    private JTextArea jTextAreaDesc;
    private JTextField jTextFieldAbr;
    private JTextField jTextFieldName;
    private JTextField jTextFieldTaxon;
}
