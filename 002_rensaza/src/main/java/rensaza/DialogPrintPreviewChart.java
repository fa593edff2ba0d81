package rensaza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Print preview of a chart: the page outlines over the chart, the page fit (fit to page, tiled at
 * true scale, or a single page at true scale) and page setup. Print keeps the fit for the user
 * (LASTVAL CHTPRNFIT: 1 tile, 2 single page, 0 fit to page) and closes with OK; the page format
 * to print with is then the panel's.
 */
public class DialogPrintPreviewChart extends SBDialog {

    /** Choices in the order of their stored values. */
    private static final ChartJPanel.PageFit[] FITS = {ChartJPanel.PageFit.FITTOPAGE, ChartJPanel.PageFit.TILE,
        ChartJPanel.PageFit.SINGLE};
    /**
     * Its page fit and page format are changed in place, and the caller prints from them.
     */
    private final ChartJPanel printPanel;
    private final SBdb db;
    final JComboBox<String> jComboBoxFit = new JComboBox<>(new String[]{"Fit to page", "Tile pages (true scale)",
        "Single page (true scale)"});

    public DialogPrintPreviewChart(Frame parent, boolean modal, ChartJPanel printPanel, PrinterJob job, SBdb db) {
        super(parent, modal);
        this.printPanel = printPanel;
        this.db = db;
        setTitle("Print Preview");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The combo listener is added only after this loop, so showing the current fit does not
        // call setPageFit. A fit not in FITS leaves the combo on its first item.
        for (int i = 0; i < FITS.length; i++) {
            if (FITS[i] == printPanel.getPageFit()) {
                jComboBoxFit.setSelectedIndex(i);
            }
        }
        jComboBoxFit.addActionListener(evt -> {
            // The combo index is the FITS index; both lists are in the same order.
            printPanel.setPageFit(FITS[jComboBoxFit.getSelectedIndex()]);
            printPanel.repaint();
        });
        JButton jButtonPageSetup = new JButton("Page Setup...");
        jButtonPageSetup.addActionListener(evt -> {
            // Repaints so the page outlines follow the new format.
            printPanel.setPf(job.pageDialog(printPanel.getPf()));
            printPanel.repaint();
        });
        JButton jButtonPrint = new JButton("Print");
        jButtonPrint.addActionListener(evt -> print());
        JButton jButtonCancel = new JButton("Cancel");
        jButtonCancel.addActionListener(evt -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JLabel("Page fit:"));
        buttons.add(jComboBoxFit);
        buttons.add(jButtonPageSetup);
        buttons.add(jButtonPrint);
        buttons.add(jButtonCancel);
        getContentPane().add(new JScrollPane(printPanel), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jButtonPrint);
        setSize(800, 600);
        setLocationRelativeTo(parent);
    }

    private void print() {
        try {
            // The stored value is the combo index: 0 fit to page, 1 tile, 2 single page.
            Lastval.putString(db, "CHTPRNFIT", String.valueOf(jComboBoxFit.getSelectedIndex()));
            db.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        // The dialog closes with OK even when the fit could not be saved.
        setOK();
    }
}
