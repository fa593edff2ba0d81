package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixtenix.core.Chart;
import ixtenix.core.ChartBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.SBGraphics;
import ixtenix.graphics.DimensionF;

import rensaza.io.ImageFileType;

import model2_1.Lastval;
import model2_1.SBdb;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.fop.svg.PDFDocumentGraphics2DConfigurator;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.apache.xmlgraphics.util.UnitConv;
import org.w3c.dom.Document;

import util.SB;
import util.SBException;
import util.SbugsFileFilter;
import util.exception.StackError;

/**
 * Methods to print and save charts 
 */
public class ChartExporter {

	private ChartExporter() {
		// private ctor since we have only static method so can't be instantiated
	}

	/* Printer service - set after first select and reused after that */
	private static PrintService printService = null;

	/* Print the chart */
	static void printChart(Chart chart, Frame parent, SBdb db, boolean demoLicense) {

		PrinterJob job = PrinterJob.getPrinterJob();
		PrintRequestAttributeSet prset = new HashPrintRequestAttributeSet();
		if (printService != null) {
			try {
				job.setPrintService(printService);
			}
			catch (PrinterException ex) {
				System.out.println("PrinterException setting service");
				ex.printStackTrace();
			}
		}
		if (!job.printDialog()) {
			return;
		}
		// The dialog may have switched printers, so the chosen service is kept for the next print
		// job in this session.
		printService = job.getPrintService();
		ChartProperties cp = chart.getProperties();
		/*
		 * On print, we want a white background, free of blocks and template/drag selection outlines and drag preview, so create a temp template with print
		 * settings, and assign that during draw to paper, then set back to the original properties
		 */
		ChartProperties tempCP = new ChartProperties(chart.getProperties().getProperties(), chart.getProperties().bgSchID);
		tempCP.header = cp.header;
		tempCP.key = cp.key;
		tempCP.background = Color.WHITE;
		tempCP.foreground = Color.BLACK;
		try {
			chart.setProperties(tempCP);
			ChartBlock selectedBlock = null;
			// Selection flags are cleared so outlines are not printed; the selected block is
			// remembered and restored only after a successful print.
			for (ChartBlock block : chart.getBlocks()) {
				if (block.isSelected()) {
					selectedBlock = block;
				}
				block.setSelected(false);
				block.setTemplateSelected(false);
			}

			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			PageFormat pf = job.getPageFormat(prset);
			parent.setCursor(Cursor.getDefaultCursor());
			// Paper sizes are in points (1/72 inch); multiplying by 25.4/72 gives millimetres, so
			// 595 x 842 pt prints as about 210 x 297 mm.
			System.out.println("Paper size: " + pf.getPaper().getWidth() * 25.4 / 72 + " x " + pf.getPaper().getHeight() * 25.4 / 72);

			Paper paper = pf.getPaper();
			// The imageable area is widened to the whole sheet, so the preview and printable see
			// zero margins unless the preview changes the format.
			paper.setImageableArea(0, 0, pf.getPaper().getWidth(), pf.getPaper().getHeight());
			pf.setPaper(paper);

			System.out.print("Orientation: ");
			if (pf.getOrientation() == PageFormat.LANDSCAPE) {
				System.out.println("Landscape");
			}
			else if (pf.getOrientation() == PageFormat.PORTRAIT) {
				System.out.println("Portrait");
			}

			System.out.println("Imageable area: " + pf.getImageableWidth() * 25.4 / 72 + " x " + pf.getImageableHeight() * 25.4 / 72);

			// Print pre-view and process
			ChartJPanel printPanel = new ChartJPanel(chart, pf, db.decodeChartPrintPrefs());

			if (demoLicense) {// limited version
				printPanel.watermark = true;
			}
			DialogPrintPreviewChart dialog = new DialogPrintPreviewChart(parent, true, printPanel, job, db);
			dialog.setVisible(true);
			if (!dialog.isOK()) {
				return;
			}

			// The page format is taken back from the preview panel because the preview dialog may
			// have altered it.
			job.setPrintable(printPanel, printPanel.getPf());
			System.out.println("Copies: " + job.getCopies());
			job.print();
			// Not reached on cancel or error, so the selection is left cleared in those cases.
			chart.setSelectedBlock(selectedBlock);
		}
		catch (PrinterAbortException exp) {
			JOptionPane.showMessageDialog(parent, exp.getMessage());
			return;
		}
		catch (Exception exp) {
			StackError.showStackError("Problem printing", exp);
			return;
		}
		finally {
			chart.setProperties(cp);
		}
	}

	/** Save the chart to an image file. */
	static void saveChart(Chart chart, boolean vector, JFrame frame, SBdb sbdb, boolean demoLicense) throws SBException {
		if (chart == null) {
			JOptionPane.showMessageDialog(frame, "No chart selected/created. Use the Chart tab and select chart", frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		JFileChooser jFileChooser = new JFileChooser();
		for (ImageFileType vtype : ImageFileType.values()) {
			if (vtype.isVector() == vector) {
				jFileChooser.addChoosableFileFilter(vtype.getFilter());
			}
		}
		jFileChooser.setAcceptAllFileFilterUsed(false);

		File setDir = null;
		// Get the chart save location (for reuse) from the database
		// (global)
		try {
			if (vector) {
				setDir = new File(Lastval.getString(sbdb, "WINVECIMG", "UNXVECIMG"));
			}
			else {
				setDir = new File(Lastval.getString(sbdb, "WINRASIMG", "UNXRASIMG"));
			}
		}
		catch (SQLException e1) {}
		// A stored path whose parent folder no longer exists, or a bare name with no parent, falls
		// back to the working directory.
		if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
			setDir = new File(".");
		}

		// Set the dialog to the current directory and with a file
		// name pre-chosen from chart name
		try {
			jFileChooser.setCurrentDirectory(setDir);
			System.out.println("Chart template: " + chart.getTemplate());
			if (chart.getTemplate() != null) {
				String fileName = SB.makeFileName(chart.getTemplate().getName().trim());
				System.out.println("Set chooser selectable file as: " + fileName);
				jFileChooser.setSelectedFile(new File(fileName));
			}
		}
		catch (Exception e1) {}
		// Save image to a image file
		if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(frame)) {
			try {
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				setDir = jFileChooser.getSelectedFile();
				SbugsFileFilter filter = (SbugsFileFilter) jFileChooser.getFileFilter();
				// A null filter is possible here; the typed extension is tried first, then the
				// default for vector or raster.
				if (filter == null) {
					// check we don't have a user entered
					// extension
					if (setDir.getName().lastIndexOf(".") > 0) {
						ImageFileType type = ImageFileType.getType(setDir.getName().substring(setDir.getName().lastIndexOf(".") + 1));
						if (type != null) {
							filter = type.getFilter();
						}
					}
					if (filter == null) {
						// Default to suit vector or
						// raster image here.
						filter = ImageFileType.getDefaultFilter(vector);
					}
				}
				// The extension is appended unless already present, so "chart" becomes "chart.pdf"
				// but "chart.png" chosen under a PDF filter becomes "chart.png.pdf".
				if (!setDir.getName().endsWith("." + filter.getExtension())) {
					setDir = new File(setDir.getPath() + "." + filter.getExtension());
				}
				if (setDir.exists()) {
					if (JOptionPane.showConfirmDialog(frame, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
						return;
					}
				}
				if (vector) {
					final File dir = setDir;
					final ImageFileType type = ImageFileType.getType(filter.getExtension());
					// Only PDF output is size-limited; choosing Resize (or closing the dialog)
					// carries on and createPDFFile shrinks the chart.
					if (type == ImageFileType.PDF && (chart.getMMheight() > 5000. || chart.getMMwidth() > 5000.)) {
						Object[] options = {"Resize", "Cancel"};
						int n = JOptionPane.showOptionDialog(
								frame,
								"PDF Files are restricted to 5000mm maximum dimension. Would you like to resize the chart to fit within this limit?",
								frame.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
						if (n == 1) {
							return;
						}
					}
					final Component messageParent = frame;
					final DialogProcessing dialog = new DialogProcessing(frame, true);
					dialog.setMessage("Writing image file...");
					dialog.setLocationRelativeTo(frame);
					SwingWorker calc = new SwingWorker<Object, String>() {
						boolean done;

						/**
						 * Generate the selected image type.
						 */
						@Override
						protected Object doInBackground() throws IOException, TranscoderException {
							// Errors are reported here rather than thrown, so the worker always
							// finishes and done() always closes the dialog.
							try {
								saveVectorImage(dir, type, chart, sbdb, demoLicense);
								dialog.setComplete();
							}
							catch (FileNotFoundException fnf) {
								JOptionPane.showMessageDialog(messageParent, fnf.getMessage(), "Error saving chart", JOptionPane.ERROR_MESSAGE);
								dialog.setMessage(fnf.getMessage());
							}
							catch (IOException ioe) {
								StackError.showStackError("IO Error creating file", ioe);
							}
							catch (NoClassDefFoundError c) {
								JOptionPane.showMessageDialog(messageParent,
										"A required library may be missing - please contct your system administrator\n" + c.getMessage(),
										"Error saving chart", JOptionPane.ERROR_MESSAGE);
							}
							catch (OutOfMemoryError e) {
								JOptionPane.showMessageDialog(messageParent,
										"Error writing image - out of memory!\nNote that some chart panels are more memory-intensive than others:\n"
												+ "try removing lithology and wireline log panels, or save to SVG.", "Memory error", JOptionPane.ERROR_MESSAGE);
							}
							catch (Exception e) {
								StackError.showStackError("Error creating file", e);
							}
							return null;
						}

						@Override
						protected void done() {
							dialog.dispose();
							if (Desktop.isDesktopSupported()) {
								try {
									// Opens the written file in the system viewer; this runs even
									// when writing failed.
									Desktop.getDesktop().open(dir);
								}
								catch (IOException e) {/* no association, fail quietly */}
							}
						}
					};

					// start process
					calc.execute();

					// The modal dialog locks out further input
					// until the process is finished.
					dialog.setVisible(true);
					// When the task did not complete, the method returns before storing the
					// location and before the "Image written." message.
					if (!dialog.isTaskComplete()) {
						return;
					}
				}
				else {
					// get chart in image form
					try {
						RenderedImage img = Chart.getChartImage(chart, demoLicense); // in test license mode, watermark the chart
						// A null image is treated as an out-of-memory result from the chart
						// renderer.
						if (img == null) {
							JOptionPane.showMessageDialog(frame, "Not enough memory to write this image", "Image", JOptionPane.WARNING_MESSAGE);
							return;
						}
						if (ImageIO.write(img, filter.getExtension(), setDir)) {
							System.out.println("Image written.");
						}
					}
					catch (Exception e1) {
						StackError.showStackError("Error writing file", e1);
					}
				}
				try {
					// Only the Windows key is written, while reading used both Windows and Unix
					// keys; storage failures are ignored.
					Lastval.putString(sbdb, vector ? "WINVECIMG" : "WINRASIMG", setDir.getPath());
					sbdb.commit();
				}
				catch (Exception e1) {}
			}
			finally {
				frame.setCursor(Cursor.getDefaultCursor());
			}
		}
		else {
			return;
		}
		String message = "Image written.";
		JOptionPane.showMessageDialog(frame, message, "Export image", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The type must be a vector type; other values fall to the default branch and write nothing.
	 */
	public static void saveVectorImage(File file, ImageFileType type, Chart chart, SBdb sbdb, boolean demoLicense) throws IOException {
		assert type.isVector();
		switch (type) {
		case SVG:
			createSVGFile(file, chart, sbdb, demoLicense);
			break;
		case PDF:
			createPDFFile(file, chart, demoLicense);
			break;
		default:// shouldn't happen
			assert false;
			break;
		}
	}

	/**
	 * This creates an SVG document using the supplied file by drawing the selected chart to an SVG graphics context.
	 */
	private static Document createSVGFile(File svgFile, Chart chart, SBdb sbdb, boolean demoLicense) {

		// Get a DOMImplementation.
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		// Create an instance of org.w3c.dom.Document
		Document document = null;
		try {
			document = factory.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException p) {
			p.printStackTrace();
		}

		// Create an instance of the SVG Generator context.
		final SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);
		ctx.setComment("Generated in StrataBugs version v2.1 on " + //
				DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())
				+ " by " + sbdb.licence.getCompany() + ", " + sbdb.licence.getLocation());

		// Create the SVG graphics to draw the chart into.
		final SVGGraphics2D g = new SVGGraphics2D(ctx, false);

		int width = (int) chart.getMMwidth();
		int height = (int) chart.getMMheight();

		// The canvas size is the chart size in points
		g.setSVGCanvasSize(new Dimension((int) Math.ceil(chart.getMMwidth() * 2.8346457F), //
				(int) Math.ceil(chart.getMMheight() * 2.8346457F)));

		// scales chart units (1/100 mm) to points
		AffineTransform tnf = new AffineTransform();
		tnf.scale(0.028346456587314606, 0.028346456587314606);
		g.transform(tnf);

		// The clip is in chart units (mm * 100), applied after the scale so it matches the full
		// chart area.
		g.setClip(0, 0, (int) Math.ceil(chart.getMMwidth() * 100.f), (int) Math.ceil(chart.getMMheight() * 100.f));
		SBGraphics sbg = new SBGraphics(g, null, true, true);
		sbg.setColor(chart.getProperties().background);
		sbg.fillRect(0, 0, chart.getMMwidth(), chart.getMMheight());
		ChartBlock selectedBlock = null;
		// Selection flags are cleared so outlines do not appear in the exported file; the selected
		// block is restored afterwards.
		for (ChartBlock block : chart.getBlocks()) {
			if (block.isSelected()) {
				selectedBlock = block;
			}
			block.setSelected(false);
			block.setTemplateSelected(false);
		}
		// In demo mode only the watermark draw call is made, not the normal draw.
		if (demoLicense) {// limited version
			chart.drawWatermark(sbg, true);
		}
		else {
			chart.draw(sbg, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
		}
		// Finally, stream out SVG using UTF-8 encoding.
		try {
			final OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(svgFile), "UTF-8");
			g.stream(osw);
		}
		catch (SVGGraphics2DIOException | UnsupportedEncodingException | FileNotFoundException e) {
			e.printStackTrace();
			chart.setSelectedBlock(selectedBlock);
			throw new RuntimeException(e);
		}
		chart.setSelectedBlock(selectedBlock);
		return document;
	}

	/**
	 * This creates a PDF document using the supplied file by drawing the selected chart to a PDF graphics context.
	 */
	static Document createPDFFile(File pdfFile, Chart chart, boolean demoLicense) throws IOException {

		// Get a DOMImplementation.
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		// Create an instance of org.w3c.dom.Document
		Document document = null;
		try {
			document = factory.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException p) {
			p.printStackTrace();
		}

		// Create the PDF graphics to draw the chart into.
		final PDFDocumentGraphics2D g = new PDFDocumentGraphics2D(false);
		// A fresh graphic context is needed before drawing so transforms and clip start from
		// identity.
		g.setGraphicContext(new GraphicContext());

		try {
			configure(g, createAutoFontsConfiguration());
		}
		catch (ConfigurationException e) {
			throw new RuntimeException(e);
		}

		// Stream-out PDF
		// The stream to write to
		OutputStream out = new FileOutputStream(pdfFile);
		out = new BufferedOutputStream(out);

		// Charts larger than 5000mm in either dimension are shrunk to fit within that limit
		DimensionF outputSize = new DimensionF(chart.getMMwidth(), chart.getMMheight());
		// Same 1/100 mm to point factor as SVG; it is multiplied by the shrink factor for
		// oversized charts.
		double chartScale = 0.028346456587314606;
		if (outputSize.getWidth() > 5000 || outputSize.getHeight() > 5000) {
			float shrinkFactor;
			// The larger side decides the factor, so that side becomes exactly 5000 mm: a 10000 x
			// 4000 mm chart uses 0.5 and outputs 5000 x 2000 mm.
			if (chart.getMMwidth() > chart.getMMheight()) {
				shrinkFactor = 5000f / chart.getMMwidth();
			}
			else {
				shrinkFactor = 5000f / chart.getMMheight();
			}
			chartScale *= (double) shrinkFactor;
			outputSize = new DimensionF(outputSize.getWidth() * shrinkFactor, outputSize.getHeight() * shrinkFactor);
		}
		// Page size in whole points; 5000 mm rounds to 14173 pt.
		int widthPt = (int) Math.round(UnitConv.mm2pt(outputSize.getWidth()));
		int heightPt = (int) Math.round(UnitConv.mm2pt(outputSize.getHeight()));
		g.setupDocument(out, widthPt, heightPt);

		// scale back for the chart size
		AffineTransform tnf = new AffineTransform();
		tnf.scale(chartScale, chartScale);
		g.transform(tnf);

		// The clip is enlarged by device DPI / 72 so content is not cut off when the device
		// resolution is above 72; at 72 dpi the factor is 1.
		float resolutionScaling = g.getDeviceDPI() / 72f; // not sure if this should be 90dpi
		int clipW = (int) (chart.getMMwidth() * 100.f * resolutionScaling);
		int clipH = (int) (chart.getMMheight() * 100.f * resolutionScaling);
		g.setClip(0, 0, clipW, clipH);
		// The clip passed to SBGraphics stays in unscaled chart units, separate from the scaled
		// device clip above.
		Rectangle clip = new Rectangle(0, 0, (int) (chart.getMMwidth() * 100.f), (int) (chart.getMMheight() * 100.f));
		SBGraphics sbg = new SBGraphics(g, clip, true, true);
		sbg.setColor(chart.getProperties().background);
		sbg.fillRect(0, 0, chart.getMMwidth(), chart.getMMheight());
		ChartBlock selectedBlock = null;
		for (ChartBlock block : chart.getBlocks()) {
			if (block.isSelected()) {
				selectedBlock = block;
			}
			block.setSelected(false);
			block.setTemplateSelected(false);
		}
		if (demoLicense) {// limited version
			chart.drawWatermark(sbg, true);
		}
		else {
			chart.draw(sbg, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
		}
		// finish() completes the PDF content before the buffered stream is flushed and closed;
		// closing first would leave a truncated file.
		g.finish();
		out.flush();
		out.close();
		chart.setSelectedBlock(selectedBlock);
		return document;
	}

	/**
	 * With PDF2D there's no defaults for fonts, it would be necessary to add serif, sans-serif, etc. This configures it with the Java registry default
	 * (auto-detect).
	 */
	public static Configuration createAutoFontsConfiguration() {
		// Builds cfg > fonts > auto-detect so the PDF output can find system fonts, giving it font
		// defaults.
		DefaultConfiguration c = new DefaultConfiguration("cfg");
		DefaultConfiguration fonts = new DefaultConfiguration("fonts");
		c.addChild(fonts);
		DefaultConfiguration autodetect = new DefaultConfiguration("auto-detect");
		fonts.addChild(autodetect);
		return c;
	}

	/**
	 * Applies configuration settings to a PDF graphics object
	 * @param g2d PDFDocumentGraphics2D instance to configure
	 * @param cfg the configuration object to use
	 * @throws ConfigurationException if an error occurs while applying the configuration
	 */
	public static void configure(final PDFDocumentGraphics2D g2d, final Configuration cfg) throws ConfigurationException {
		PDFDocumentGraphics2DConfigurator configurator = new PDFDocumentGraphics2DConfigurator();
		boolean useComplexScriptFeatures = false;
		configurator.configure(g2d, cfg, useComplexScriptFeatures);
	}
}
