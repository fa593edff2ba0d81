/*
 * Builds a complete GroupLayout for a container in one call and installs it. Horizontally, the
 * rows with several components form a sequence of column groups, and single-component rows and the
 * button row sit beside that grid in one parallel group. Vertically, every row is stacked in the
 * given order, followed by the buttons after a wider gap. Each component is added once to each
 * axis, as GroupLayout needs, and the layout is returned so the caller can adjust it further.
 */
package rensaza.uiutil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Lays a dialog's components out as a grid with GroupLayout: each row of components is placed in
 * aligned columns (a null leaves the cell empty), a row of a single component spans the whole
 * width (and takes any extra height when it is a scroll pane), and the buttons, of equal width,
 * end the form at the bottom right.
 */
public final class FormLayout {

    private FormLayout() {
    }

    public static GroupLayout layout(Container pane, Component[][] rows, Component... buttons) {
        GroupLayout layout = new GroupLayout(pane);
        pane.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Only rows with more than one component count, because single rows span the width instead
        // of taking a column; e.g. rows of 2, 3 and 1 components give 3 columns.
        int nCols = 0;
        for (Component[] row : rows) {
            if (row.length > 1) {
                nCols = Math.max(nCols, row.length);
            }
        }
        GroupLayout.SequentialGroup grid = layout.createSequentialGroup();
        // Column c gathers the c-th component of each grid row, so those components share a
        // leading edge and the column is as wide as its widest member.
        for (int c = 0; c < nCols; c++) {
            GroupLayout.ParallelGroup col = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            for (Component[] row : rows) {
                // Rows shorter than c add nothing to this column, and null cells leave a gap
                // without breaking the alignment.
                if (row.length > 1 && c < row.length && row[c] != null) {
                    col.addComponent(row[c]);
                }
            }
            grid.addGroup(col);
        }
        // The grid is the first member of the horizontal group, so full-width rows and the button
        // row stretch to at least its width.
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(grid);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (Component[] row : rows) {
            if (row.length == 1) {
                // A maximum of Short.MAX_VALUE lets the single component widen with the container.
                horizontal.addComponent(row[0], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
                if (row[0] instanceof JScrollPane) {
                    // A scroll pane prefers 200 pixels of height and may grow, so it absorbs extra
                    // height when the window is enlarged; other single rows stay at their
                    // preferred height.
                    vertical.addComponent(row[0], GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE);
                } else {
                    vertical.addComponent(row[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                }
                continue;
            }
            // Baseline alignment lines up the text of labels and fields within one row.
            GroupLayout.ParallelGroup line = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            for (Component c : row) {
                if (c != null) {
                    line.addComponent(c, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                }
            }
            vertical.addGroup(line);
        }
        if (buttons.length > 0) {
            GroupLayout.SequentialGroup hButtons = layout.createSequentialGroup();
            GroupLayout.ParallelGroup vButtons = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            for (Component b : buttons) {
                hButtons.addComponent(b);
                vButtons.addComponent(b);
            }
            // TRAILING places the button sequence against the right edge of the form.
            horizontal.addGroup(GroupLayout.Alignment.TRAILING, hButtons);
            vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(vButtons);
            // All buttons take the width of the widest one.
            layout.linkSize(SwingConstants.HORIZONTAL, buttons);
        }
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        return layout;
    }
}
