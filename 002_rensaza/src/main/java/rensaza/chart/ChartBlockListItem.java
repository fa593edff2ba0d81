package rensaza.chart;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of the chart block list: the block type and template name, the target (well or
 * project), the caption, the template's project and the version. The name, target and caption
 * columns have widths set by the list so that the rows line up.
 */
public class ChartBlockListItem extends JPanel {

    private final JLabel jLabelName = new JLabel();
    private final JLabel jLabelTarget = new JLabel();
    private final JLabel jLabelCaption = new JLabel();
    private final JLabel jLabelProject = new JLabel();
    private final JLabel jLabelVersion = new JLabel();

    public ChartBlockListItem() {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        setOpaque(true);
        // The labels are added in column order, each with an 8 pixel gap on its right.
        for (JLabel label : new JLabel[]{jLabelName, jLabelTarget, jLabelCaption, jLabelProject, jLabelVersion}) {
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
            add(label);
        }
    }

    /**
     * Each call replaces the text and icons of every column.
     */
    public void setSummaryData(ChartBlockSummary summary) {
        jLabelName.setIcon(summary.getTypeIcon());
        jLabelName.setText(summary.getTemplateName());
        jLabelTarget.setText(summary.getTarget());
        jLabelCaption.setText(summary.getCaption());
        jLabelProject.setIcon(summary.getProjectIcon());
        jLabelProject.setText(summary.getProjectName());
        jLabelVersion.setText(summary.getVersion());
    }

    public void setTargetWidth(int width) {
        setWidth(jLabelTarget, width);
    }

    public void setNameWidth(int width) {
        setWidth(jLabelName, width);
    }

    public void setCaptionWidth(int width) {
        setWidth(jLabelCaption, width);
    }

    /**
     * Preferred, minimum and maximum sizes are all set, so BoxLayout can neither stretch nor
     * shrink the label and the columns of all rows line up. The height stays the label's own.
     */
    private static void setWidth(JLabel label, int width) {
        Dimension d = new Dimension(width, label.getPreferredSize().height);
        label.setPreferredSize(d);
        label.setMinimumSize(d);
        label.setMaximumSize(d);
    }

    /** Width in pixels of the text in the target column's font; 0 for null. */
    public int measureTargetText(String text) {
        return text == null ? 0 : jLabelTarget.getFontMetrics(jLabelTarget.getFont()).stringWidth(text);
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        // The labels are made after the panel's own constructor sets its colours.
        if (jLabelVersion != null) {
            for (JLabel label : new JLabel[]{jLabelName, jLabelTarget, jLabelCaption, jLabelProject, jLabelVersion}) {
                label.setForeground(fg);
            }
        }
    }
}
