/*
 * Lets the user choose a date range, entered or last-modified dates, and a user, then filters
 * every taxon the database holds in memory by its audit record. search widens the range to whole
 * days, compares either the created date and creator or the modified date and modifier, and sorts
 * the matches by genus. The Search handler checks both dates are filled, maps the user combo to a
 * Userdef or null, and stores a non-empty result in selection before setOK. The date fields start
 * at one month ago and today.
 */
package rensaza;

import java.awt.Component;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model2_1.Audit;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.Userdef;

import util.SB;

/**
 * Finds the taxa entered (or last modified) in the dictionary between two dates, both days
 * included, optionally by one user. selection holds them after Search; it stays null when
 * cancelled.
 */
public class DialogSelectTaxaAdvDict extends SBDialog {

    /**
     * A plain string rather than a Userdef, so the Search handler maps it to null, meaning any
     * user.
     */
    private static final String ANY = "<any>";
    private final SBdb db;
    private final DefaultComboBoxModel<Object> userModel = new DefaultComboBoxModel<>();
    List<Taxon> selection = null;

    public DialogSelectTaxaAdvDict(Frame parent, boolean modal, SBdb db) {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Taxa : Search by Date Entered");
        userModel.addElement(ANY);
        // A failure loading users is reported, but the dialog still opens with only the any entry
        // to choose.
        try {
            for (Userdef user : db.getUsers()) {
                userModel.addElement(user);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading users", sql, db);
        }
        Calendar monthAgo = Calendar.getInstance();
        // Calendar clamps the day when the previous month is shorter, so starting from 31 March
        // this gives the last day of February.
        monthAgo.add(Calendar.MONTH, -1);
        // The From field gets the date a month back and the To field gets the current time as
        // their starting values.
        SB.initSBDateFormatter(jTextFieldFrom, monthAgo.getTime());
        SB.initSBDateFormatter(jTextFieldTo, new Date());
        pack();
    }

    /**
     * The taxa entered (modified when asked) from the start of one day to the end of another, by
     * the user (any when null).
     */
    List<Taxon> search(Date from, Date to, boolean modified, Userdef user) {
        Calendar start = startOfDay(from);
        Calendar end = startOfDay(to);
        // end is the midnight after the To day and is exclusive. Example: from 3 May 15:20 to 5
        // May 09:00 gives start 3 May 00:00:00.000 and end 6 May 00:00:00.000, so a taxon stamped
        // 5 May 23:59 matches and one stamped 6 May 00:00 does not. If To is before From, end is
        // not after start and nothing matches.
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<Taxon> list = new ArrayList<>();
        // Scans every taxon in memory; no query runs here, so search declares no SQLException.
        for (Taxon taxon : db.getTaxa()) {
            Audit audit = taxon.getAudit();
            // The radio choice switches the date and the user ID together, so with Last modified
            // the user filter applies to the modifier, not the creator.
            Date date = modified ? audit.getModified() : audit.getCreated();
            int who = modified ? audit.getModifier() : audit.getCreator();
            // A taxon whose chosen date is null never matches; users are compared by ID only.
            if (date != null && !date.before(start.getTime()) && date.before(end.getTime()) && (user == null || user.getUsrID() == who)) {
                list.add(taxon);
            }
        }
        // Sorted by genus, so the order does not depend on how getTaxa returns them.
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    /**
     * A fresh Calendar in the default time zone on each call, so search can shift end without
     * moving start.
     */
    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private void jButtonSearchActionPerformed() {
        // getValue gives null when the field holds no date, which the next check catches.
        Date from = (Date) jTextFieldFrom.getValue();
        Date to = (Date) jTextFieldTo.getValue();
        if (from == null || to == null) {
            JOptionPane.showMessageDialog(this, "Enter both dates", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        Object user = userModel.getSelectedItem();
        // Entered is selected at start, so created dates are used unless Last modified is chosen.
        List<Taxon> list = search(from, to, jRadioButtonModified.isSelected(), user instanceof Userdef ? (Userdef) user : null);
        // An empty result keeps the dialog open and selection unchanged.
        if (list.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No taxa found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        selection = list;
        setOK();
    }

    /**
     * The radio buttons share a ButtonGroup, so with Entered selected at start exactly one is on;
     * only Last modified is a member since its state alone decides the mode.
     */
    private void initComponents() {
        JLabel jLabelFrom = new JLabel("From:");
        JLabel jLabelTo = new JLabel("To:");
        JLabel jLabelUser = new JLabel("User:");
        jTextFieldFrom = new JFormattedTextField();
        jTextFieldTo = new JFormattedTextField();
        jTextFieldFrom.setColumns(10);
        jTextFieldTo.setColumns(10);
        JRadioButton jRadioButtonEntered = new JRadioButton("Entered", true);
        jRadioButtonModified = new JRadioButton("Last modified");
        ButtonGroup group = new ButtonGroup();
        group.add(jRadioButtonEntered);
        group.add(jRadioButtonModified);
        JComboBox<Object> jComboBoxUser = new JComboBox<>(userModel);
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
        // Horizontally: the radio row, then a right-aligned label column beside the inputs, and
        // the buttons at the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jRadioButtonEntered).addComponent(jRadioButtonModified))
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabelFrom)
                                .addComponent(jLabelTo).addComponent(jLabelUser))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jTextFieldFrom)
                                .addComponent(jTextFieldTo).addComponent(jComboBoxUser)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonSearch).addComponent(jButtonCancel)));
        // Gives Search and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonSearch, jButtonCancel});
        // Vertically: the radio row, the From, To and User rows on shared baselines, then a wider
        // gap before the buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jRadioButtonEntered).addComponent(jRadioButtonModified))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFrom).addComponent(jTextFieldFrom))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelTo).addComponent(jTextFieldTo))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelUser).addComponent(jComboBoxUser))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSearch).addComponent(jButtonCancel)));
    }

    /**
     * Assigned in initComponents and read by the Search handler.
     */
    private JRadioButton jRadioButtonModified;
    private JFormattedTextField jTextFieldFrom;
    private JFormattedTextField jTextFieldTo;
}
