/*
 * Keeps a private copy of the order list made at construction, so later edits to the caller's list
 * do not change the traversal. Steps in either direction wrap round, and the first listed
 * component is both the first and the default one.
 */
package rensaza;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the focus through a dialog's components in the order given, wrapping round at both ends.
 */
public class SbugsFocusTraversalPolicy extends FocusTraversalPolicy {

    /**
     * Must hold at least one component; with none, every lookup fails with an exception.
     */
    private final List<Component> order;

    public SbugsFocusTraversalPolicy(List<Component> order) {
        this.order = new ArrayList<>(order);
    }

    @Override
    public Component getComponentAfter(Container focusCycleRoot, Component component) {
        int i = order.indexOf(component);
        // A component missing from the order gives index -1, and (-1 + 1) % size picks the first.
        // With 3 components, index 2 gives (2 + 1) % 3 = 0.
        return order.get((i + 1) % order.size());
    }

    @Override
    public Component getComponentBefore(Container focusCycleRoot, Component component) {
        int i = order.indexOf(component);
        // i <= 0 covers both the first component (0) and a missing one (-1); either steps back to
        // the last.
        return order.get(i <= 0 ? order.size() - 1 : i - 1);
    }

    @Override
    public Component getFirstComponent(Container focusCycleRoot) {
        return order.get(0);
    }

    @Override
    public Component getLastComponent(Container focusCycleRoot) {
        return order.get(order.size() - 1);
    }

    @Override
    public Component getDefaultComponent(Container focusCycleRoot) {
        return order.get(0);
    }
}
