package rensaza;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.StringTokenizer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import rensaza.io.ImageFileType;
import rensaza.samplesandinterps.TabView;
import rensaza.userconnect.SbugsExceptionHandler;
import model2_1.Lastval;
import model2_1.SBdb;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.apache.xmlgraphics.util.UnitConv;
import org.w3c.dom.Document;

import util.SB;

public class JPanelWell extends JPanel implements Observer {

  final FrameSamples parent;

  private final SBdb sbdb;

  private String analystString = null;
  private int analyNo = 0;

  final JPanelWellInterp jPanelInterpretations;
  private final JPanelCharts jPanelCharts;

  private JComboBox jComboBoxAnalysisNumber;
  private JComboBox jComboBoxAnalyst;
  private JComboBox jComboBoxDiscipline;

  private JPanel jPanelAnalyses;
  private JPanel jPanelOccurences;
  private JPanel jPanelSamples;

  private JTabbedPane jTabbedPaneSampleData;

  /**
   * Stops the charts panel; call this before disposing of the panel.
   */
  public void terminate() {

    System.out.println("jpanelwell terminate called");
    jPanelCharts.terminate();

  }

  /**
   * Create a copy of the current view settings.
   * @return the view of the selected tab, or null if none matches
   */
  public TabView getCurrentView() {

    Component c = jTabbedPaneSampleData.getSelectedComponent();

    if (c == jPanelSamples) {
      return TabView.createSamplesTabView();
    }
    else if (c == jPanelAnalyses) {
      return TabView.createAnalysesTabView(getDiscipline(), analystString, analyNo);
    }
    else if (c == jPanelOccurences) {
      return TabView.createOccurrencesTabView(getDiscipline(), analystString, analyNo);
    }
    else if (c instanceof JPanelWellInterp) {
      // Assumes an interpretation is loaded; getInterp returning null would throw here.
      return TabView.createInterpsTabView(getInterp().getHeader().getInterpID(), jPanelInterpretations.getSelectedTabDataType());
    }
    else if (c == jPanelCharts) {
      return TabView.createChartsTabView(getInterp().getHeader().getInterpID(), jPanelCharts.getSelectedBlockTemplateID(), jPanelCharts.getSelectedChartTemplateID());
    }

    // Reached when no tab is selected or the selected tab is none of the known panels.
    return null;

  }

  /**
   * Restores a previously saved tab view
   * @param view
   */
  public void applyView(TabView view) {

    switch (view.getTabType()) {

      case ANALYSES:
      case OCCURRENCES:
        // A null discipline or analyst in the view means no filter, shown by selecting the "<all>"
        // entry.
        jComboBoxDiscipline.setSelectedItem(view.getDisc() != null ? view.getDisc() : "<all>");
        jComboBoxAnalyst.setSelectedItem(view.getAnalyst() != null ? view.getAnalyst() : "<all>");
        // The filter combos are set before switching tabs so the tab shows data for the restored
        // selection.
        jComboBoxAnalysisNumber.setSelectedItem(view.getSuiteNo());

        switch (view.getTabType()) {
          case ANALYSES:
            jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
            break;
          case OCCURRENCES:
            jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
        }

        break;

      case INTERPS:
      case CHARTS:
        try {
          // The interpretation is loaded before either its tab or the charts tab is selected; if
          // loading fails, the tab selection is left unchanged.
          jPanelInterpretations.setVersion(sbdb.getInterp(view.getInterpID()), true);
        } catch (SQLException sqlex) {
          SbugsExceptionHandler.showStackError(sqlex);
          return;
        }

        switch (view.getTabType()) {
          case INTERPS:
            jPanelInterpretations.setSelectedTab(view.getInterpsTabDataType());
            jTabbedPaneSampleData.setSelectedComponent(jPanelInterpretations);
            break;
          case CHARTS:
            // Without a saved block template the charts tab keeps whichever template it already
            // shows.
            if (view.getBlockTemplateID() != null) {
              jPanelCharts.selectTemplateTab(view.getBlockTemplateID(), view.getChartTemplateID());
            }
            jTabbedPaneSampleData.setSelectedComponent(jPanelCharts);
            break;
        }

        break;

      case SAMPLES:
        jTabbedPaneSampleData.setSelectedComponent(jPanelSamples);
        break;

    } // case
  }
// *******************************************************************************************

  /**
   * Export the image gallery to a PDF file or send it to a printer.
   *
   * @param parent
   * @param asPDF if true save as a PDF rather than print it
   * @throws java.io.IOException
   */
  public void exportImageGallery(final FrameSamples parent, boolean asPDF) throws IOException {

    List<Smpdtl> smpdtls = getSelectedSmpdtls();
    if (smpdtls == null || smpdtls.isEmpty()) {
      JOptionPane.showMessageDialog(this, "Select one or more analyses", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // go through removing any analyses that don't contain any images
    List<Smpdtl> toRemove = new LinkedList<Smpdtl>();
    // Analyses are collected first and removed afterwards because removing from the list while
    // iterating it would throw a concurrent modification error.
    for (Smpdtl dtl : smpdtls) {
      boolean imgfound = false;
      for (TaxonOcc occ : dtl.getOccurUnsorted()) {
        try {
          if (occ.hasImageSet()) {
            imgfound = true;
            break;
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      if (!imgfound) {
        toRemove.add(dtl);
      }
    }
    for (Smpdtl dtl : toRemove) {
      smpdtls.remove(dtl);
    }
    // The list can become empty after the image-less analyses are removed, so the check is
    // repeated here.
    if (smpdtls.isEmpty()) {
      JOptionPane.showMessageDialog(this, "There are no images in the selected analyses.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    if (asPDF) {

      JFileChooser jFileChooser = new JFileChooser();
      jFileChooser.addChoosableFileFilter(ImageFileType.PDF.getFilter());
      jFileChooser.setAcceptAllFileFilterUsed(false); // tells jfilechooser NOT to allow all files to be viewed
      File pdfFile = null;

      try {
        pdfFile = new File(Lastval.getString(sbdb, "WINGLPDF", "UNXGLPDF"));
      } catch (SQLException e) {
      }

      // The stored path may be missing, unreadable or point into a deleted folder; in each case
      // the chooser starts in the working directory.
      if (pdfFile == null || pdfFile.getParent() == null || !pdfFile.getParentFile().exists()) {
        // fall back to the current directory
        pdfFile = new File(".");
      }
      try {
        jFileChooser.setCurrentDirectory(pdfFile);
        String fileName = "";
        fileName += SB.makeFileName(getWell().getWellName()) + "_Images.PDF";
        jFileChooser.setSelectedFile(new File(fileName));
      } catch (Exception e) {
      } // ignore this

      if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(this)) {
        if (jFileChooser.getSelectedFile().exists()) {
          // confirm overwrite
          if (JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
          }
        }
        pdfFile = jFileChooser.getSelectedFile();

      } else {
        // not approved
        return;
      }

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document document = null;
      try {
        document = factory.newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException p) {
        p.printStackTrace();
      }

      final PDFDocumentGraphics2D g = new PDFDocumentGraphics2D(false);
      g.setGraphicContext(new GraphicContext());
      // Allow FOP to find fonts installed on the system
      try {
        ChartExporter.configure(g, ChartExporter.createAutoFontsConfiguration());
      } catch (final ConfigurationException e) {
        // Font setup failure is unchecked here, so it escapes this method instead of being
        // reported in a dialog.
        throw new RuntimeException(e);
      }

      try {
        OutputStream out = new FileOutputStream(pdfFile);
        out = new BufferedOutputStream(out);

        // A4 portrait in millimetres; converted to points below for the PDF page size.
        int mmWidth = 210;
        int mmHeight = 297;

        final int widthPt = (int) Math.round(UnitConv.mm2pt(mmWidth));
        final int heightPt = (int) Math.round(UnitConv.mm2pt(mmHeight));
        // The page is set up 10% larger than A4 in points (about 595x842 becomes 654x926), giving
        // room around the drawing area offset by a twentieth of each side.
        g.setupDocument(out, (int) (widthPt * 1.1), (int) (heightPt * 1.1));

        ImageGallery gallery = new ImageGallery(smpdtls, getWell());

        // set gallery properties
        decodeImgGalleryPrefs(gallery);

        DialogPrintImageGallery dialog = new DialogPrintImageGallery(parent, true, gallery, sbdb);

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK) {
          // get the page count once only
          final int nPages = gallery.getnPages(0, 0);

          for (int page = 0; page < nPages; page++) {
            gallery.draw(g, widthPt / 20, heightPt / 20, widthPt, heightPt, page);
            // Every drawn page, including the last, is followed by nextPage before finish closes
            // the document.
            g.nextPage();
          }
          
          g.finish();
          out.flush();
          out.close();

          // The chosen path is stored only after the file is fully written, so a failed or
          // cancelled export keeps the previous location.
          Lastval.putString(sbdb, "WINGLPDF", "UNXGLPDF", pdfFile.getPath());
          sbdb.commit();

          if (Desktop.isDesktopSupported()) {
            try {
              Desktop.getDesktop().open(pdfFile);
            } catch (IOException ex) {
              // Opening the file with the desktop viewer is optional; if it fails the user is only
              // told the file was written.
              JOptionPane.showMessageDialog(this, "File written");
            }
          }

        }
      } catch (FileNotFoundException | SQLException ex) {
        JOptionPane.showMessageDialog(this, "Problem printing");
        ex.printStackTrace();
      }

    } else {
      
      // Print to a printer
      final PrinterJob job = PrinterJob.getPrinterJob();
      if (!job.printDialog()) {
        return;
      }
      PageFormat pf = job.defaultPage();

      ImageGallery gallery = new ImageGallery(smpdtls, getWell());

      // set gallery properties
      decodeImgGalleryPrefs(gallery);

      List<SBPrint> prints = new LinkedList<SBPrint>();
      prints.add(gallery);
      PrintJPanel printPanel = new PrintJPanel(prints, pf);
      DialogPrintPreview dialog = new DialogPrintPreview(parent, true, prints, printPanel, job, pf, sbdb);

      dialog.setVisible(true);
      // The printable is set only when the preview dialog was confirmed, yet print is still called
      // either way.
      if (dialog.isPrint) {
        job.setPrintable(printPanel, dialog.pf);
      }
      try {
        job.print();
      } catch (Exception exp) {
        JOptionPane.showMessageDialog(this, "Problem printing");
        exp.printStackTrace();
      }
    }
  }

  /**
   * Loads the image gallery settings from the Lastval table of the db and passes
   * them to gallery.setProperties.
   * The stored value is '|'-separated: the image size character, then 1/0 flags for
   * whole sample set, occurrence comments, suite, category and file path.
   * @param gallery
   */
    private void decodeImgGalleryPrefs(ImageGallery gallery) {

    System.out.println("Decoding Image Gallery properties...");
    try {
      String params = Lastval.getString(sbdb, "IMGGALPREF");
      // An empty stored value leaves the gallery with its own defaults, since setProperties is not
      // called.
      if (params.isEmpty()) {
        System.out.println("No Image Gallery parameters to decode");
        return;
      }
      StringTokenizer tok = new StringTokenizer(params, "|");
      // image size character
      char size = 'M';
      boolean wholeSet = false;
      boolean occComments = false;
      boolean suite = true;
      boolean cat = false;
      boolean path = false;     
      if (tok.hasMoreTokens()) {
        // Only the first character of the size field is used; an empty token here would throw.
        size = tok.nextToken().charAt(0);
      }
      if (tok.hasMoreTokens()) {
        // Each flag counts as true only when it is exactly 1; any other number is false, and a
        // non-numeric field throws NumberFormatException, which is not caught here.
        int token = Integer.parseInt(tok.nextToken());
        wholeSet = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        occComments = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        suite = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        cat = token == 1;
      }
      if (tok.hasMoreTokens()) {
        int token = Integer.parseInt(tok.nextToken());
        path = token == 1;
      }

      // pass image settings to the gallery object
      gallery.setProperties(size, wholeSet, occComments, suite, cat, path);

    } catch (SQLException ex) {
      JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace();
    }
  }

}
