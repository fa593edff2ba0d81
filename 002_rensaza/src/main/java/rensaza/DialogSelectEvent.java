/*
 * Finds events either by a name pattern run over every event the database returns, or by showing a
 * fixed list, given or collected from taxa, with the search row hidden. Each constructor chains to
 * the (parent, modal, db, multiple) one, which builds the components, sets the selection mode and
 * makes Search the default button. The other constructors then change the list content and the
 * default button. Both search and setEvents replace the whole list model, so any row selection
 * must be made after them. OK, or a double click while OK is visible, copies the chosen events
 * into selected and selection.
 */
package rensaza;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Taxon;

import util.SBException;

/**
 * Selects events of the event dictionary, found by name ('%' matches any text, '_' one
 * character, case ignored), or chosen from a given list of events. After the dialog closes
 * selection holds the first chosen event and selected all of them, both null when it was
 * cancelled.
 */
public class DialogSelectEvent extends SBDialog {

    private final SBdb db;
    private final DefaultListModel<SBEvent> model = new DefaultListModel<>();
    public SBEvent selection = null;
    public List<SBEvent> selected = null;

    /**
     * Search for one event.
     */
    public DialogSelectEvent(Window parent, boolean modal, SBdb db) throws SQLException, SBException {
        this(parent, modal, db, false);
    }

    /**
     * Search for one event, or several when multiple.
     */
    public DialogSelectEvent(Window parent, boolean modal, SBdb db, boolean multiple) throws SQLException, SBException {
        super(parent, modal);
        this.db = db;
        initComponents();
        setTitle("Event : Select");
        // Runs after initComponents, since jList is created there; multiple allows several
        // separate ranges to be selected.
        jList.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // Enter runs a search until a search finds something and moves the default button to OK.
        getRootPane().setDefaultButton(jButtonSearch);
    }

    /**
     * Choose one of the given events.
     */
    public DialogSelectEvent(Window parent, boolean modal, SBdb db, List<SBEvent> events) throws SQLException, SBException {
        this(parent, modal, db, false);
        setEvents(events);
        // Hides the label, the field and Search, so only the given events can be chosen; Enter
        // then presses OK.
        jPanelSearchVisible(false);
        getRootPane().setDefaultButton(jButtonOK);
    }

    /**
     * Search for one event: the current one (may be null) is selected, and the name, or else the
     * current event's name, is searched for.
     */
    public DialogSelectEvent(Window parent, boolean modal, SBdb db, SBEvent current, String name) throws SQLException, SBException {
        this(parent, modal, db, false);
        // An explicit name wins; the current event's name fills in only when no name is given.
        // When both are null no search runs and the list stays empty.
        if (name == null && current != null) {
            name = current.getName();
        }
        if (name != null) {
            jTextFieldName.setText(name);
            search();
        }
        // Done after search, because search clears the model and would drop a selection made
        // earlier.
        if (current != null) {
            jList.setSelectedValue(current, true);
        }
    }

    /**
     * Lists the events of the given taxa.
     *
     * @param viewOnly the events are only shown (with a Close button), not chosen
     * @return false when the taxa have no events
     */
    public boolean setEventsFromSpecies(List<Taxon> taxa, boolean viewOnly) throws SQLException {
        List<SBEvent> events = new ArrayList<>();
        for (Taxon taxon : taxa) {
            for (SBEvent event : db.getSBEvents(taxon.getSpecID())) {
                // contains uses equals, so an event shared by two taxa is listed only once.
                if (!events.contains(event)) {
                    events.add(event);
                }
            }
        }
        Collections.sort(events);
        setEvents(events);
        jPanelSearchVisible(false);
        // With OK hidden the double-click handler also does nothing, because it checks whether OK
        // is visible.
        jButtonOK.setVisible(!viewOnly);
        jButtonCancel.setText(viewOnly ? "Close" : "Cancel");
        getRootPane().setDefaultButton(viewOnly ? jButtonCancel : jButtonOK);
        // The list is set even when it is empty; the result lets the caller decide not to show the
        // dialog.
        return !events.isEmpty();
    }

    /**
     * True when the event name matches the search text, with '%' for any text and '_' for one
     * character, ignoring case.
     */
    static boolean matches(String name, String search) {
        StringBuilder regex = new StringBuilder();
        // The search is trimmed, and each character becomes its own regex piece; all other
        // characters are quoted, so '.' or '(' match literally. For example "a_c%" becomes a, any
        // one character, c, any text. It matches "ABCd" but not "xabc", because matches() needs
        // the whole name to fit. A blank search gives an empty regex, which matches only an empty
        // name.
        for (char c : search.trim().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        // DOTALL lets '%' and '_' match line breaks too; a null name never matches.
        return name != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
    }

    private void setEvents(List<SBEvent> events) {
        // Replaces rather than appends: after each call the list holds exactly the given events,
        // in their order.
        model.clear();
        for (SBEvent event : events) {
            model.addElement(event);
        }
    }

    private void jPanelSearchVisible(boolean visible) {
        jLabelName.setVisible(visible);
        jTextFieldName.setVisible(visible);
        jButtonSearch.setVisible(visible);
    }

    private void search() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            List<SBEvent> found = new ArrayList<>();
            // Every event is fetched, then filtered here in Java with matches.
            for (SBEvent event : db.getSBEvents(false)) {
                if (matches(event.getName(), jTextFieldName.getText())) {
                    found.add(event);
                }
            }
            // Sorted by the events' natural order, as in setEventsFromSpecies.
            Collections.sort(found);
            setEvents(found);
            // When nothing is found the message is shown and the default button is left as it was.
            if (found.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No events found", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                getRootPane().setDefaultButton(jButtonOK);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } finally {
            // Placed in finally so the wait cursor is reset even after an SQL error.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void initComponents() {
        jLabelName = new JLabel("Event name:");
        // Starts as "%", which matches every named event, so a plain Search lists them all.
        jTextFieldName = new JTextField("%", 20);
        jButtonSearch = new JButton("Search");
        jList = new JList<>(model);
        jScrollPane = new JScrollPane(jList);
        jButtonOK = new JButton("OK");
        jButtonCancel = new JButton("Cancel");

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        jButtonSearch.addActionListener(evt -> search());
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());
        jButtonCancel.addActionListener(evt -> dispose());
        jList.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // Needs exactly two clicks, and is ignored while OK is hidden in view-only mode.
                if (evt.getClickCount() == 2 && jButtonOK.isVisible()) {
                    jButtonOKActionPerformed();
                }
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(jLabelName).addComponent(jTextFieldName).addComponent(jButtonSearch))
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jButtonOK).addComponent(jButtonCancel)));
        // OK and Cancel get one common width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonCancel, jButtonOK});
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelName)
                        .addComponent(jTextFieldName).addComponent(jButtonSearch))
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOK).addComponent(jButtonCancel)));
        pack();
    }

    private void jButtonOKActionPerformed() {
        // Returned in list index order, so selection below is the selected event nearest the top.
        List<SBEvent> values = jList.getSelectedValuesList();
        // With nothing selected a warning is shown, and both result fields keep their previous
        // values.
        if (values.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No event selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        selected = values;
        selection = values.get(0);
        setOK();
    }

    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JButton jButtonSearch;
    private JLabel jLabelName;
    private JList<SBEvent> jList;
    private JScrollPane jScrollPane;
    private JTextField jTextFieldName;
}
