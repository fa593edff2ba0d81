/*
 * Builds a DialogList over the items a, b and c with no owner window and presets a selection. It
 * then presses OK or Cancel by searching the content pane for the button with that text. Finally
 * it checks isOK, selection and selected. The click helper here is also how the organiser tests
 * press buttons in their dialogs.
 */
package rensaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * What a DialogList returns after OK or Cancel.
 */
public class DialogListTest {

    private static final List<String> ITEMS = Arrays.asList("a", "b", "c");

    /**
     * Depth-first search. The first button on a level whose text equals the text is clicked, and
     * the search of that level stops. A match found inside a nested container does not end the
     * outer loop, so later sibling containers are still searched.
     */
    static void click(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                ((AbstractButton) child).doClick();
                return;
            } else if (child instanceof Container) {
                click((Container) child, text);
            }
        }
    }

    private static DialogList dialog(boolean multiple) {
        // No owner window, and multiple chooses single or multiple selection over ITEMS.
        return new DialogList((Window) null, false, "Select", null, ITEMS, true, multiple);
    }

    @Test
    public void singleSelectionReturnsTheChosenItem() {
        DialogList dialog = dialog(false);
        // The value x is not among the items, so only b can end up selected. The test expects the
        // unknown value to be passed over.
        dialog.setSelectedItems(Arrays.asList("x", "b"));
        click(dialog.getContentPane(), "OK");
        assertTrue(dialog.isOK());
        assertEquals("b", dialog.getSelection());
        assertEquals(Arrays.asList("b"), dialog.selected);
    }

    @Test
    public void multipleSelectionReturnsItemsInListOrderAndMayBeEmpty() {
        DialogList dialog = dialog(true);
        // The values are given out of list order. The result is expected in list order, a then c,
        // and selection takes the first of these.
        dialog.setSelectedItems(Arrays.asList("c", "a"));
        click(dialog.getContentPane(), "OK");
        assertEquals(Arrays.asList("a", "c"), dialog.selected);
        assertEquals("a", dialog.selection);

        DialogList none = dialog(true);
        click(none.getContentPane(), "OK");
        assertTrue(none.isOK());
        // OK with nothing chosen gives an empty list and a null selection, whereas Cancel gives
        // null for both.
        assertTrue(none.selected.isEmpty());
        assertNull(none.selection);
    }

    @Test
    public void cancelReturnsNothing() {
        DialogList dialog = dialog(true);
        dialog.setSelectedItems(ITEMS);
        click(dialog.getContentPane(), "Cancel");
        assertFalse(dialog.isOK());
        assertNull(dialog.selected);
        assertNull(dialog.selection);
    }
}
