/*
 * Previews printable pages in a PrintJPanel with page navigation and page setup, plus a side panel
 * of display options when logging sheets are among the pages. The constructor keeps only the
 * LoggingSheet items in sheets. The options panel is loaded from the first sheet, and every change
 * is applied to all sheets, saved as a preference and the current page redrawn. showPage clamps
 * the page number and keeps the label and arrow buttons in step. Print sets isPrint and calls
 * setOK; Cancel or closing only disposes.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model2_1.Lastval;
import model2_1.SBdb;

/**
 * Preview of the pages to print, with page setup. For logging sheets it also offers their
 * display options, which apply to every sheet and are kept in LASTVAL "LOGSHTPREF" (the form
 * FrameSamples reads them in). After the dialog closes isPrint tells whether Print was pressed and
 * pf holds the page format to print with.
 */
public class DialogPrintPreview extends SBDialog {

    boolean isPrint = false;
    /**
     * Starts as the format passed in and is replaced by each Page Setup result. The caller reads
     * it to print.
     */
    PageFormat pf;
    private final SBdb db;
    private final PrinterJob job;
    private final PrintJPanel printPanel;
    /**
     * Holds the logging sheets among the prints. When it is empty, no options panel is built and
     * optionsChanged is never wired.
     */
    private final List<LoggingSheet> sheets = new ArrayList<>();
    private final JLabel jLabelPage = new JLabel();
    private final JButton jButtonPrevious = new JButton("<");
    private final JButton jButtonNext = new JButton(">");
    // logging sheet options, in the order they are stored
    private final JCheckBox jCheckBoxCodes = new JCheckBox("Use taxon codes");
    private final JCheckBox jCheckBoxSmall = new JCheckBox("Small fonts");
    private final JCheckBox jCheckBoxComments = new JCheckBox("Occurrence comments");
    private final JCheckBox jCheckBoxImages = new JCheckBox("Images");
    private final JCheckBox jCheckBoxWellCode = new JCheckBox("Well code");
    private final JCheckBox jCheckBoxItalics = new JCheckBox("Italic names");
    /**
     * The item index plus LoggingSheet.SORT_GENUS gives the sort constant, so the items must stay
     * in the order of those constants.
     */
    private final JComboBox<String> jComboBoxSort = new JComboBox<>(new String[]{"Sort by genus", "Sort by code",
        "Sort by category", "Sort by abundance"});
    /**
     * The last three options are stored after the sort value, in this order.
     */
    private final JCheckBox jCheckBoxBSComments = new JCheckBox("Biostratigraphic comments");
    private final JCheckBox jCheckBoxSemiQuant = new JCheckBox("Always show semi-quantitative");
    private final JCheckBox jCheckBoxSpecType = new JCheckBox("Specimen types");

    public DialogPrintPreview(Frame parent, boolean modal, List<? extends SBPrint> prints, PrintJPanel printPanel,
            PrinterJob job, PageFormat pf, SBdb db) {
        super(parent, modal);
        this.printPanel = printPanel;
        this.job = job;
        this.pf = pf;
        this.db = db;
        for (SBPrint print : prints) {
            if (print instanceof LoggingSheet) {
                sheets.add((LoggingSheet) print);
            }
        }
        setTitle("Print Preview");
        initComponents();
        setLocationRelativeTo(parent);
        // Runs after initComponents, so the label and arrow buttons exist when showPage updates
        // them for the first page.
        showPage(0);
    }

    private void initComponents() {
        JButton jButtonPageSetup = new JButton("Page Setup...");
        JButton jButtonPrint = new JButton("Print");
        JButton jButtonCancel = new JButton("Cancel");
        // Previous and Next pass an unchecked page number; showPage clamps it, so pressing past
        // either end is harmless.
        jButtonPrevious.addActionListener(evt -> showPage(printPanel.getPage() - 1));
        jButtonNext.addActionListener(evt -> showPage(printPanel.getPage() + 1));
        jButtonPageSetup.addActionListener(evt -> {
            // PrinterJob.pageDialog returns the format it was given when the user cancels, so pf
            // stays valid either way.
            pf = job.pageDialog(pf);
            printPanel.setPageFormat(pf);
            // Redisplays the same page index; showPage clamps it if the new format yields fewer
            // pages.
            showPage(printPanel.getPage());
        });
        jButtonPrint.addActionListener(evt -> {
            isPrint = true;
            setOK();
        });
        jButtonCancel.addActionListener(evt -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (javax.swing.JComponent c : new javax.swing.JComponent[]{jButtonPrevious, jLabelPage, jButtonNext,
            jButtonPageSetup, jButtonPrint, jButtonCancel}) {
            buttons.add(c);
        }
        getContentPane().add(printPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        if (!sheets.isEmpty()) {
            // The options are loaded from the first sheet only, since they apply to all sheets
            // alike.
            LoggingSheet sheet = sheets.get(0);
            jCheckBoxCodes.setSelected(sheet.getUseCodes());
            jCheckBoxSmall.setSelected(sheet.getSmallFont());
            jCheckBoxComments.setSelected(sheet.getDrawComments());
            jCheckBoxImages.setSelected(sheet.getDrawImages());
            jCheckBoxWellCode.setSelected(sheet.getDrawWellCode());
            jCheckBoxItalics.setSelected(sheet.getDrawItalicNames());
            // Turns the sheet's sort constant back into a combo index; SORT_GENUS gives index 0.
            jComboBoxSort.setSelectedIndex(sheet.getSort() - LoggingSheet.SORT_GENUS);
            jCheckBoxBSComments.setSelected(sheet.getDrawBSComments());
            jCheckBoxSemiQuant.setSelected(sheet.getDrawSemiQuant());
            jCheckBoxSpecType.setSelected(sheet.getDrawSpecType());
            JPanel options = new JPanel(new GridLayout(0, 1));
            options.setBorder(BorderFactory.createTitledBorder("Logging sheet"));
            for (javax.swing.JComponent c : new javax.swing.JComponent[]{jCheckBoxCodes, jCheckBoxSmall, jCheckBoxComments,
                jCheckBoxImages, jCheckBoxWellCode, jCheckBoxItalics, jComboBoxSort, jCheckBoxBSComments, jCheckBoxSemiQuant,
                jCheckBoxSpecType}) {
                options.add(c);
                // Listeners are attached only after the values above are loaded. setSelectedIndex
                // on a combo box fires its action listeners, so attaching them earlier would
                // apply, save and redraw during setup.
                if (c instanceof JCheckBox) {
                    ((JCheckBox) c).addActionListener(evt -> optionsChanged());
                } else {
                    ((JComboBox<?>) c).addActionListener(evt -> optionsChanged());
                }
            }
            JPanel east = new JPanel(new BorderLayout());
            east.add(options, BorderLayout.NORTH);
            getContentPane().add(east, BorderLayout.EAST);
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    private void showPage(int page) {
        int n = printPanel.getPageCount();
        // Clamps the page into 0..n-1. For example, with n = 3 a request for page 5 shows page
        // index 2. With no pages, n - 1 is -1 and max makes it 0.
        page = Math.max(0, Math.min(page, n - 1));
        printPanel.setPage(page);
        // The label is 1-based, so index 2 of 3 reads "Page 3 of 3". With no pages it reads "Page
        // 0 of 0".
        jLabelPage.setText("Page " + (n == 0 ? 0 : page + 1) + " of " + n);
        jButtonPrevious.setEnabled(page > 0);
        // With n = 0 both buttons are disabled, because 0 < -1 is false.
        jButtonNext.setEnabled(page < n - 1);
    }

    /**
     * Applies the options to every sheet and stores them.
     */
    private void optionsChanged() {
        // Inverse of the mapping used when loading: combo index 0 gives SORT_GENUS.
        int sort = jComboBoxSort.getSelectedIndex() + LoggingSheet.SORT_GENUS;
        for (LoggingSheet sheet : sheets) {
            // setProperties takes its arguments in a different order from the stored string, so
            // each box is passed by name.
            sheet.setProperties(jCheckBoxWellCode.isSelected(), jCheckBoxComments.isSelected(), jCheckBoxImages.isSelected(),
                    jCheckBoxItalics.isSelected(), jCheckBoxSmall.isSelected(), jCheckBoxCodes.isSelected(), sort,
                    jCheckBoxBSComments.isSelected(), jCheckBoxSemiQuant.isSelected(), jCheckBoxSpecType.isSelected());
        }
        // The string is the six flags, each followed by a bar, then the sort value, then the last
        // three flags. For example, only codes and italics ticked, with sort value S, gives
        // "1|0|0|0|0|1|S|0|0|0".
        String prefs = "";
        for (JCheckBox box : new JCheckBox[]{jCheckBoxCodes, jCheckBoxSmall, jCheckBoxComments, jCheckBoxImages,
            jCheckBoxWellCode, jCheckBoxItalics}) {
            prefs += (box.isSelected() ? 1 : 0) + "|";
        }
        prefs += sort;
        for (JCheckBox box : new JCheckBox[]{jCheckBoxBSComments, jCheckBoxSemiQuant, jCheckBoxSpecType}) {
            prefs += "|" + (box.isSelected() ? 1 : 0);
        }
        try {
            Lastval.putString(db, "LOGSHTPREF", prefs);
            db.commit();
        } catch (SQLException sql) {
            // The error is only reported. The sheets already carry the new options, so the preview
            // still shows them.
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        // Redraws the current page, whose contents or page count may have changed with the new
        // options.
        showPage(printPanel.getPage());
    }
}
