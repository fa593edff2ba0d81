package ixtenix.listener;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import util.SBException;

/**
 * A node of the tree that merges the paths of queued data events, so each chart node on shared
 * paths is prepared once and only the ends of paths load data.
 */
public class ChartTreeNode {
    private final ChartNode node;
    private final List<ChartTreeNode> children = new LinkedList<>();
    /**
     * Goes into the data change event that is made for this node when its parent hands the update
     * on.
     */
    private Object arg;

    public ChartTreeNode(ChartNode node) {
        this.node = node;
    }

    public ChartNode getNode() {
        return node;
    }

    public List<ChartTreeNode> getChildren() {
        return children;
    }

    public void addChild(ChartTreeNode child) {
        children.add(child);
    }

    public void clearChildren() {
        children.clear();
    }

    public Object getArg() {
        return arg;
    }

    public void setArg(Object arg) {
        this.arg = arg;
    }

    /**
     * Prepares this node's part of the update, then hands it on to the children; a node with no
     * children is the end of an event path and loads its data.
     */
    public void prepareAndUpdate(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException {
        // Runs before the children, so they see what this node put into the update.
        node.prepareData(update);
        if (children.isEmpty()) {
            node.setData(e, update);
            return;
        }
        for (ChartTreeNode child : children) {
            // Each child gets a new data change event for itself, not the event passed in.
            child.prepareAndUpdate(ChartEvent.createDataChangeChartEvent(child.node, child.arg), update);
        }
    }
}
