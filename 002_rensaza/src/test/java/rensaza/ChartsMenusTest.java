package rensaza;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Smoke test of the charts window on the well chart plotted for the well: every button, tab and
 * menu item, then the template items on each template of the template tree in each of its views, run
 * in turn with each dialog cancelled or closed, faults none.
 */
public class ChartsMenusTest {

    @Test
    public void everyMenuItemTabAndButtonRunsWithoutFault() throws Exception {
        try (MenuSmoke smoke = new MenuSmoke()) {
            // openCharts runs on the event thread, and invokeAndWait returns only once the window
            // is built.
            SwingUtilities.invokeAndWait(() -> smoke.controlPanel.openCharts(smoke.template));
            FrameChart frame = smoke.controlPanel.chartFrame;
            smoke.run("plot", () -> frame.plotWell(frame.getSelectedChart(), smoke.well));
            smoke.explore(frame.getContentPane(), new HashSet<>());
            List<JMenuItem> items = MenuSmoke.items(frame.getJMenuBar());
            // The close items are held back until the end so the window stays open for the
            // template passes.
            smoke.click(items, "Close window", "Close chart");
            // Only the items that act on the selected template are run again on each tree leaf.
            List<JMenuItem> templateItems = items.stream().filter(i -> i.getText().matches("(New panel|Delete|Add selected).*"))
                    .collect(Collectors.toList());
            // The second combo box of the window is the one that picks the tree view.
            JComboBox<?> views = SharedDialogsTest.find(frame.getContentPane(), JComboBox.class).get(1);
            for (int view = 0; view < views.getItemCount(); view++) {
                int v = view;
                smoke.run("view " + views.getItemAt(v), () -> views.setSelectedIndex(v));
                // The row count is read again on each pass because expanding a row adds rows below
                // it, so new children are visited too.
                for (int row = 0; row < frame.jTreeTemplates.getRowCount(); row++) {
                    int r = row;
                    smoke.run("expand", () -> frame.jTreeTemplates.expandRow(r));
                    // Template items are run only on leaves, which are the templates themselves.
                    if (frame.jTreeTemplates.getModel().isLeaf(frame.jTreeTemplates.getPathForRow(r).getLastPathComponent())) {
                        smoke.run("row " + r, () -> frame.jTreeTemplates.setSelectionRow(r));
                        smoke.click(templateItems);
                    }
                }
            }
            smoke.click(items.stream().filter(i -> i.getText().startsWith("Close")).collect(Collectors.toList()));
            smoke.dialogs.forEach(System.out::println);
            assertEquals(String.join("\n", smoke.faults), 0, smoke.faults.size());
        }
    }
}
