/*
 * Main control-panel window. It gets the session's database handle, shows the user, licence and
 * connection details, and opens the module windows (wells, samples, interpretations, taxa,
 * organiser, charts), which all share that one handle. The constructor builds the Swing components
 * and then calls afterConnect, which fills the labels, syncs the menus and starts data refresh;
 * reconnect does the same work after ending the session and disposing the module windows. Most
 * menu handlers change database-wide preferences, many only when the user has the 0x40 privilege
 * bit, and commit at once. Exit always goes through checkExit, which stops refresh and commits and
 * closes the database before the process ends.
 */
package rensaza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu.Separator;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import ixtenix.core.BlockProperties;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplateBase;

import rensaza.chartgen.DialogChartGen;
import rensaza.imagestorage.DialogManageImages;
import rensaza.refresh.DialogManualRefresh;
import rensaza.refresh.DialogRefresh;
import rensaza.refresh.RefreshHelper;
import rensaza.tools.DialogLogging;
import rensaza.tools.DialogMemoryMonitor;
import rensaza.userconnect.ConnectionParameters;
import rensaza.userconnect.DialogConnect;
import rensaza.userconnect.DialogConnectionManager;
import rensaza.userconnect.DialogProxySettings;
import rensaza.userconnect.DialogRLMRoam;
import rensaza.userconnect.DialogSelectAnalyst;
import rensaza.userconnect.Rensaza;
import rensaza.userconnect.ProxySettings;
import rensaza.userconnect.RegistryPreferencesGetter;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import rensaza.userconnect.SbugsSession;
import rensaza.userconnect.UserServiceNotAvailableException;
import rensaza.util.HelpUtils;

import model2_1.IGDIntervalZone;
import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.SampleType;
import model2_1.Smpdtl;
import model2_1.Taxon;
import model2_1.Well;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.xmlbeans.XmlOptions;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.SqlCache;
import util.exception.StackError;

/**
 * Each module window is created the first time its button is used and is then kept in a field, so
 * later clicks reuse that window instead of building a new one. The inherited init receives the
 * window title and the icon file names.
 */
public class FrameRensaza extends SBFrame {

	/**
	 * Database handle passed to every module window that this frame creates. reconnect sets it to
	 * null while the old session ends, then replaces it with SbugsSession.getDb() for the new
	 * session.
	 */
	SBdb sbdb = null;
	/**
	 * The single samples window. addSamplesWell creates it with the first well and adds a tab for
	 * each later well.
	 */
	FrameSamples samplesFrame = null;
	/**
	 * Every organiser window opened from the button. A set is used because the organiser button
	 * can open several instances. checkExit and reconnect visit every entry, and reconnect clears
	 * the set afterwards.
	 */
	HashSet<FrameOrganiser> organiserFrames = new HashSet();
	/**
	 * Built by the charts button handler and then reused. openCharts runs that handler first so
	 * this field is non-null before it opens a template in the window.
	 */
	FrameChart chartFrame = null;
	/**
	 * Wells window. createWellsFrame builds it, and reconnect and setCurrent dispose it and set it
	 * back to null.
	 */
	FrameWells wellsFrame = null;
	/**
	 * Taxa window. setCurrent disposes it whenever afterConnect runs for a connection.
	 */
	FrameTaxaDB taxadbFrame = null;
	/**
	 * Only one overlay may be visible at a time. setFrameOverlay throws while the current overlay
	 * is showing, and getFrameOverlay reports a hidden overlay as null.
	 */
	private FrameOverlay frameOverlay = null;
	FrameInterpretations interpretationsFrame = null;
	/**
	 * Only setProject assigns this field. It is read once, when the interpretations window is
	 * first built, and is null until setProject is called.
	 */
	private Project project;
	/**
	 * Loaded by preComponentInit before initComponents runs, because the main panel's
	 * paintComponent draws this image stretched over the panel on every repaint.
	 */
	Image backgroundImage;
	/**
	 * Taken from the session right after the database handle, both in the constructor and in
	 * reconnect. reconnect sets it to null while the old session ends.
	 */
	private ChartManager chartManager;

	/**
	 * Defaults to true. The constructor replaces it with the stored SHOWHINTS value when that
	 * value is non-empty, and setHints keeps it and the database in step.
	 */
	private boolean showHints = true;
	/**
	 * Lastval key under which the hints flag is stored as the text "true" or "false".
	 */
	private static final String SHOW_HINTS_PREF = "SHOWHINTS";

	private static final Logger LOGGER = Logger.getLogger(FrameRensaza.class.getName());

	/**
	 * The order of calls matters. The background image must exist before the panel is built, and
	 * the components must exist before init selects menu items and before afterConnect writes the
	 * labels.
	 */
	public FrameRensaza() {
		this.preComponentInit();
		initComponents();
		this.init();
		// Shown before any database work. The message shows one day fewer than getDaysToExpiration
		// reports: for example, 5 gives "4 day(s) remaining". A second line depends on whether the
		// licence is roaming.
		if (SbugsLicense.isCloseToExpiry()) {
			String string = (SbugsLicense.getDaysToExpiration() - 1) + " day(s) remaining with current licence.";
			if (SbugsLicense.isRoaming()) {
				string += "\n(Roaming licence checked out from server)";
			} else {
				string += "\nContact ExampleSoft now for licence renewal.";
			}
			JOptionPane.showMessageDialog(null, string, "StrataBugs", JOptionPane.WARNING_MESSAGE);
		}

		// An SQL failure while getting the handle, the chart manager or the block defaults shows a
		// dialog and ends the process with exit status 1. afterConnect handles its own failures
		// the same way.
		try {
			sbdb = SbugsSession.getDb();
			this.chartManager = SbugsSession.getSession().getChartManager();
			this.afterConnect();
			// Block defaults are loaded only after afterConnect has succeeded, from the same
			// handle.
			BlockProperties.loadDefaults(sbdb);
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(null, "SQL Error: " + ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			System.exit(1);
		}

		// setExportDataMenu reads sbdb, so it must run after the handle is set above.
		setUpdatesLabel();
		setExportDataMenu();

		// An SQL error anywhere in this block only prints the stack trace. The hints flag keeps
		// its default of true, and the environment radio items keep the state they were given in
		// initComponents.
		try {
			// Update local preference of the `show hints` from the database
			String hints = Lastval.getString(sbdb, SHOW_HINTS_PREF);
			// If the stored value is empty, the default is kept. Otherwise Boolean.valueOf gives
			// true only for "true" in any letter case; any other text, such as "yes", gives false.
			if (!hints.isEmpty()) {
				showHints = Boolean.valueOf(hints);
			}

			// update the corresponding value in the menu
			boolean which = sbdb.getAllowMultipleEnvSchemes();
			// Both items are set explicitly from the stored value, so the menu matches the
			// database even though initComponents selected Single.
			jRadioButtonMenuItemMultiple.setSelected(which);
			jRadioButtonMenuItemSingle.setSelected(!which);

		} catch (SQLException sql) {
			sql.printStackTrace();
		}
		// The check boxes are synced last, from the values that were just loaded.
		jCheckBoxMenuItemHelpHints.setSelected(this.showHints());
		jCheckBoxMenuItemWjsbugs.setSelected(SbugsSession.getSession().useWjsbugs());
		// Logs where the POI and XmlBeans classes were loaded from, to help with diagnosis.
		showPOIClasspath();
	}

	public ChartManager getChartManager() {
		return this.chartManager;
	}

	/**
	 * Read by other windows to decide whether to show hints. It is always the value last set here
	 * or loaded at start-up.
	 */
	public boolean showHints() {
		return this.showHints;
	}

	/**
	 * Stores the flag under SHOWHINTS and commits at once. If the value has not changed, the
	 * method returns early so no database write happens.
	 */
	public void setHints(boolean on) {
		// Skip if the value of database is the same
		if (on == this.showHints) {
			return;
		}
		//store the state of hints to the database
		try {
			Lastval.putString(sbdb, SHOW_HINTS_PREF, Boolean.toString(on));
			sbdb.commit();
		} catch (SQLException sql) {
			// Execution continues after an SQL failure, so the in-memory flag and the menu still
			// take the new value for this run.
			showStackError("SQL Error", sql, sbdb);
		}
		// The check box is set again because setHints can also be called from outside the menu
		// handler.
		this.showHints = on;
		//update `show hints` in the menu
		jCheckBoxMenuItemHelpHints.setSelected(this.showHints);
	}

	/**
	 * Sets the update notice below the info panel. The label always ends up with either a message
	 * or a single space.
	 */
	private void setUpdatesLabel() {
		boolean checkForUpdates = false;
		if (!checkForUpdates) {
			// A single space keeps the label's text height in the layout; empty text would let it
			// collapse to nothing.
			jLabelUpdates.setText(" ");
			return;
		}
		// This value is in hours: 24 * 30 = 720.
		int _30_DAYS = 24 * 30;
		int hours;
		// The production channel is checked first, and the test channel only when production
		// reports nothing newer. Each positive result is an age in whole hours.
		if ((hours = checkForUpdate("prod")) > 0) {
			jLabelUpdates.setText("Update available");
			// The label is blue under 720 hours and red at 720 hours or more. For example, 800
			// hours turns red, and the tooltip shows 800 / 24 = 33 days after integer division.
			if (hours < _30_DAYS) {
				jLabelUpdates.setForeground(new Color(51, 102, 204));
			} else {
				jLabelUpdates.setForeground(new Color(200, 0, 0));
			}
			int days = hours / 24;
			// Text that starts with <html> is rendered as HTML by Swing tooltips, so the <br/>
			// splits the tooltip over two lines.
			jLabelUpdates.setToolTipText('<' + "html>" + days + " days since last update.<br/>Download updates using the Updater button on www.examplesoft.example<" + '/' + "html>");
		} else if ((hours = checkForUpdate("test")) > 0) {
			jLabelUpdates.setText("Test update available");
			if (hours < _30_DAYS) {
				jLabelUpdates.setForeground(new Color(51, 102, 204));
			} else {
				jLabelUpdates.setForeground(new Color(200, 0, 0));
			}
			int days = hours / 24;
			jLabelUpdates.setToolTipText('<' + "html>" + days + " days since last update.<br/>Download updates using the Updater button on www.examplesoft.example<" + '/' + "html>");
		} else {
			jLabelUpdates.setText(" ");
		}
	}

	/**
	 * Creates the samples window with this well as its first tab, or adds a tab to the existing
	 * window. It shows the window only when makeVisible is set, so a caller can add many wells and
	 * then show the window once.
	 */
	void addSamplesWell(Well well, boolean makeVisible) throws SQLException, SBException {
		if (samplesFrame == null) {
			samplesFrame = new FrameSamples(this, sbdb, well, false);
		} else {
			samplesFrame.addWellTab(well);
		}
		if (makeVisible) {
			samplesFrame.setVisible(true);
		}
	}

	/**
	 * Makes sure the window exists and is showing, then calls addWellTab again to get this well's
	 * panel. It selects that panel and points it at the given sample detail.
	 */
	void setSamplesSmpdtl(Well well, Smpdtl smpdtl) throws SQLException, SBException {
		this.addSamplesWell(well, true);
		JPanelWell wellPanel = samplesFrame.addWellTab(well);
		samplesFrame.setSelectedWellTab(wellPanel);
		wellPanel.setSmpdtl(smpdtl);
	}

	/**
	 * Shows the samples window with this well added. addWellTab is also called directly after
	 * addSamplesWell.
	 */
	void setSamplesWell(Well well) throws SQLException, SBException {
		this.addSamplesWell(well, true);
		samplesFrame.addWellTab(well);
	}

	/**
	 * Stores the project that the interpretations window will receive when it is first created.
	 */
	void setProject(Project project) {
		this.project = project;
	}

	/**
	 * Replaces the database session, asking for confirmation first unless force is set. After an
	 * existing connection is torn down, or when there is none, it starts a new session and runs
	 * afterConnect exactly as the constructor does.
	 */
	public final void reconnect(boolean force, boolean alwaysShowLoginDialog) throws SQLException {
		// If there is no live connection, the teardown is skipped and a new session starts
		// directly.
		if (sbdb != null && sbdb.isConnected()) {
			// Answering No, or closing the dialog, returns with the current session and windows
			// left as they were.
			if (force
					|| JOptionPane.showConfirmDialog(this, "Close current connection?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// Background refresh is stopped before the session ends, so refresh never runs
				// against the old handle after this point.
				RefreshHelper.stopRefresh();
				SbugsSession.endSession();
				// Each module window holds the old handle, so each is disposed and its field set
				// to null. The next button click builds the window again against the new database.
				// The taxa window is disposed later by setCurrent, which afterConnect calls.
				sbdb = null;
				if (interpretationsFrame != null) {
					interpretationsFrame.dispose();
					interpretationsFrame = null;
				}
				if (wellsFrame != null) {
					wellsFrame.dispose();
					wellsFrame = null;
				}
				if (samplesFrame != null) {
					samplesFrame.dispose();
					samplesFrame = null;
				}
				if (chartFrame != null) {
					chartFrame.dispose();
					chartFrame = null;
				}
				// Organiser windows are disposed one by one and then the set is cleared. A later
				// click therefore opens a first instance with no numbered title.
				for (FrameOrganiser frame : organiserFrames) {
					frame.dispose();
				}
				organiserFrames.clear();
				if (frameOverlay != null) {
					frameOverlay.dispose();
					frameOverlay = null;
				}
				this.chartManager = null;
			} else {
				return;
			}
		}
		// Same order as the constructor: start the session, then read the handle and the chart
		// manager, then fill the window from them in afterConnect.
		SbugsSession.startSession(true);
		SbugsSession.getSession();
		sbdb = SbugsSession.getDb();
		this.chartManager = SbugsSession.getSession().getChartManager();
		this.afterConnect();
	}

	/**
	 * Fills the info labels, loads the taxon display flags and menu states from the new database,
	 * and starts refresh. Any failure outside the hierarchy-name load ends the process with status
	 * 1. SQL failures also show the last SQL text from SqlCache.
	 */
	private void afterConnect() {

		try {
			// The user name and the licence company and location go into the info panel; the
			// layout in initComponents centres them.
			jLabelUser.setText(sbdb.getUser().getNameID());
			jLabelLicencee.setText(sbdb.licence.getCompany());
			jLabelLocation.setText(sbdb.licence.getLocation());
			String licenceType;
			// A roaming licence shows a fixed text. Any other licence shows the host type reported
			// by SbugsLicense.
			if (SbugsLicense.isRoaming()) {
				licenceType = "Server licence checked out";
			} else {
				licenceType = "Licence: " + SbugsLicense.getHostType();
			}
			jLabelLiceneType.setText(licenceType);
			jLabelDB.setText(SbugsSession.getConnectionName());
			// Module windows from a previous connection are disposed before the new database's
			// settings are loaded.
			this.setCurrent();
			// Each Lastval integer counts as on only when it is greater than zero, so a stored 0
			// or a negative value turns the flag off. These are static fields on Taxon, so the
			// setting applies to every taxon string in the application.
			Taxon.includeAuthorInString = Lastval.getInt(sbdb, "TAXONAUTH") > 0;
			Taxon.includeCategoryInString = Lastval.getInt(sbdb, "TAXONCAT") > 0;
			Taxon.includeAlphaInString = Lastval.getInt(sbdb, "TAXONALPHA") > 0;
			// Brings the sample-depth and LOG precision menus in line with the new database.
			setSampleTops();
			this.initLogDpMenu();
			if (sbdb != null) {
				jCheckBoxMenuItemAllowCountryCase.setSelected(sbdb.getAllowCountryCase());
			}
			// Hierarchy names are loaded in their own try block, so a failure there is reported
			// and the rest of the set-up continues instead of the process ending.
			try {
				IGDIntervalZone.loadHierNames(sbdb);
			} catch (SQLException ex) {
				this.showStackError("SQL Error loading hier names", ex, sbdb);
			} catch (RuntimeException ex) {
				StackError.showStackError("", ex);
			}
			// Refresh starts last, once every label and menu reflects the new connection.
			startRefresh();
		} catch (SQLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error getting database connection: " + e.getMessage() + "\nSQL: " + SqlCache.getSql(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error getting database connection: " + e.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * Returns how many whole hours the server copy of a module is newer than the local file, or 0.
	 * Modules are checked in order, and the first one that is more than an hour newer decides the
	 * result. A missing local file returns 0 at once, and any exception is logged as a warning and
	 * also gives 0.
	 */
	private int checkForUpdate(String release) {
		// Paired arrays: inLib[i] says whether module[i] is looked up under lib/ or directly in
		// the working directory.
		String[] module = {"rensaza2_1.jar", "model-2.1.1.jar"};
		boolean[] inLib = {false, true};
		try {
			for (int i = 0; i != module.length; ++i) {
				URL releasedFile = makeURL(release, module[i]);
				LOGGER.log(Level.CONFIG, "Checking connection for: {0}", releasedFile);
				URLConnection conn = ((HttpURLConnection) releasedFile.openConnection());
				// The local path is relative, so it resolves against the process's working
				// directory.
				File currentFile = new File(inLib[i] ? "lib/" + module[i] : module[i]);
				if (!currentFile.exists()) {
					LOGGER.log(Level.CONFIG, "Update check - can''t find file: {0}", currentFile);
					return 0;
				}
				Date localDate = new Date(currentFile.lastModified());
				// The one-second timeouts apply because they are set before getLastModified, which
				// is the call that actually opens the HTTP request.
				int timeOut = 1000;
				((HttpURLConnection) conn).setConnectTimeout(timeOut);
				((HttpURLConnection) conn).setReadTimeout(timeOut);
				LOGGER.config("Getting conn.getLastModified()");
				// A server that sends no Last-Modified header gives 0, and that module is skipped.
				if (conn.getLastModified() != 0) {
					Date releasedDate = new Date(conn.getLastModified());
					// 3600 * 1000 ms is one hour, so a server copy up to an hour newer counts as
					// current. For example, 50.5 hours newer gives 181,800,000 / 3,600,000, which
					// the long division truncates to 50.
					if (releasedDate.getTime() > (localDate.getTime() + (3600 * 1000))) {
						return (int) ((releasedDate.getTime() - localDate.getTime()) / (3600 * 1000)); // number of hours
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error checking for update", ex);
		}
		return 0;
	}

	/**
	 * Builds the download address from a channel name ("prod" or "test") and a module file name. A
	 * malformed result throws through the Exception signature, and checkForUpdate catches it.
	 */
	URL makeURL(String release, String module) throws Exception {
		return new URL("https://www.examplesoft.example/StrataBugs/v2.1.1-14/" + release + "/" + module);
	}

	/**
	 * RefreshHelper receives the label so it can update it later, and reports whether refresh is
	 * running. Until then the label reads "Refresh pending..." in black, or "Data refresh off" in
	 * grey.
	 */
	private void startRefresh() {
		boolean refreshIsRunning = RefreshHelper.startRefresh(jLabelRefresh);
		jLabelRefresh.setText(refreshIsRunning ? "Refresh pending..." : "Data refresh off");
		jLabelRefresh.setForeground(refreshIsRunning ? Color.BLACK : Color.GRAY);
	}

	/**
	 * Toolkit.createImage loads the image in the background. drawImage is given the panel as its
	 * observer, so the panel repaints once the image data arrives.
	 */
	private void preComponentInit() {
		this.backgroundImage = Toolkit.getDefaultToolkit().createImage(FrameRensaza.class.getResource("/resources/icon/ControlPanel.gif"));

	}

	/**
	 * Kept as a delegate to HelpUtils.openHelp; the help menu items in this class still call it.
	 */
	@Deprecated
	public static void openHelp(String page) {
		HelpUtils.openHelp(page);
	}

	/**
	 * Initialise the frame: window icons, the selected help location, the GUI text size preference
	 * and the platform specific menu entries.
	 */
	private void init() {
		// The title and the icon file names, largest first, go to the inherited init.
		this.init("StrataBugs", new String[]{"icon_128x128.png", "icon_48x48.png", "icon_32x32.png", "icon_24x24.png", "icon_16x16.png"});

		//init the correct help menu item
		HelpUtils.HelpLocation location = HelpUtils.initHelp();
		switch (location) {
			case IE:
				jRadioButtonMenuItemHelpLocalIE.setSelected(true);
				break;
			case FF:
				jRadioButtonMenuItemHelpLocalFF.setSelected(true);
				break;
			case LOCAL:
				jRadioButtonMenuItemHelpLocalFolder.setSelected(true);
				break;
			default:
				jRadioButtonMenuItemHelpWeb.setSelected(true);
				break;
		}
		// Defaults to true when nothing is stored. The two text-size items are always set opposite
		// to each other.
		boolean resizegui = RegistryPreferencesGetter.getGuiResizePreference(true);
		jRadioButtonMenuItemGuiSizes100.setSelected(resizegui);
		jRadioButtonMenuItemGuiSystem.setSelected(!resizegui);
		LOGGER.log(Level.INFO, "Max Memory: {0}", String.format("%,d", Runtime.getRuntime().maxMemory()));
		// Swing reads List.timeFactor as a Long number of milliseconds, the time within which
		// keystrokes add up to one type-ahead search in lists. The L suffix makes it a Long.
		UIManager.put("List.timeFactor", 500L);

		// On macOS the About and Exit items are removed, the Help menu text gets a trailing space,
		// and the title becomes "Control Panel".
		if (FrameRensaza.isMacPlatform()) {
			jMenuHelp.remove(jMenuItemHelpAbout);
			jMenuFile.remove(jMenuItemExit);
			jMenuHelp.setText("Help ");
			this.setTitle("Control Panel");
		}
		// The roaming item starts disabled in initComponents and is enabled here only when the
		// licence can roam.
		if (SbugsLicense.canRoam()) {
			jMenuItemRLMRoam.setEnabled(true);
		}
		jCheckBoxMenuItemWjsbugs.setSelected(SbugsSession.getSession().useWjsbugs());
		LOGGER.log(Level.INFO, "Locale: " + Locale.getDefault());
	}

	/**
	 * Shows the sample-depth preference in the menu, adding the scope suffix only to the selected
	 * item. For example, top depths with a global scope give "Top of range (set for all users)"
	 * and a plain "Base of range". A null scope adds no suffix. Nothing changes when there is no
	 * database.
	 */
	void setSampleTops() {
		if (sbdb != null) {
			if (sbdb.useSampleTops()) {
				jRadioButtonMenuItemDepthsTop.setSelected(true);
			} else {
				jRadioButtonMenuItemDepthsBase.setSelected(true);
			}
			String scope = "";
			if (sbdb.getSampleTopsScope() != null) {
				scope = sbdb.getSampleTopsScope() ? " (set for all users)" : " (set for current user only)";
			}
			jRadioButtonMenuItemDepthsTop.setText("Top of range" + (sbdb.useSampleTops() ? scope : ""));
			jRadioButtonMenuItemDepthsBase.setText("Base of range" + (!sbdb.useSampleTops() ? scope : ""));
		}
	}

	/**
	 * Precision values other than 1, 2 or 3 leave the selection unchanged; initComponents starts
	 * with the 1-place item selected.
	 */
	void initLogDpMenu() {
		switch (SampleType.LOG.getPrecision()) {
			case 1:
				jRadioButtonMenuItemLOG1.setSelected(true);
				break;
			case 2:
				jRadioButtonMenuItemLOG2.setSelected(true);
				break;
			case 3:
				jRadioButtonMenuItemLOG3.setSelected(true);
				break;
		}
	}

	/**
	 * Selects the environment-scheme item that matches sbdb.allowMultipleEnvSchemes. It does
	 * nothing when there is no database.
	 */
	void setenvPref() {
		if (sbdb != null) {
			if (sbdb.allowMultipleEnvSchemes()) {
				jRadioButtonMenuItemMultiple.setSelected(true);
			} else {
				jRadioButtonMenuItemSingle.setSelected(true);
			}
		}
	}

	/**
	 * Builds every component, lays out the button column, the caption column and the info panel
	 * with GroupLayout, wires each button and menu item to its handler, and packs the frame. It
	 * must run before any method that writes to these fields.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPanel3 = new JPanel();
		buttonGroupHelpLocation = new ButtonGroup();
		buttonGroupSampleDepths = new ButtonGroup();
		buttonGroupLGSSamplePrec = new ButtonGroup();
		buttonGroupEnvPref = new ButtonGroup();
		buttonGroupSizes = new ButtonGroup();
		// The main panel paints its normal background first and then draws the background image
		// stretched to the panel's current width and height.
		jPanel2 = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			}
		};
		jButtonTaxaDB = new JButton();
		jButtonCharts = new JButton();
		jButtonSamples = new JButton();
		jButtonWells = new JButton();
		jButtonInt = new JButton();
		jButtonOrganiser = new JButton();
		jLabelRefresh = new JLabel();
		jPanelInfo = new JPanel();
		jLabelLicencee = new JLabel();
		jLabelUser = new JLabel();
		jLabelLocation = new JLabel();
		jLabelDB = new JLabel();
		jLabelLiceneType = new JLabel();
		jLabelUpdates = new JLabel();
		jPanelTaxaDB = new JPanel();
		jLabelTaxaDB = new JLabel();
		jPanelInt = new JPanel();
		jLabelInt = new JLabel();
		jPanelWells = new JPanel();
		jLabelWells = new JLabel();
		jPanelSamples = new JPanel();
		jLabelSamples = new JLabel();
		jPanelOrganiser = new JPanel();
		jLabelOrganiser = new JLabel();
		jPanelCharts = new JPanel();
		jLabelCharts = new JLabel();
		jMenuBar1 = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuItemConnect = new JMenuItem();
		jMenuItemManageConnections = new JMenuItem();
		jMenuItemLoad = new JMenuItem();
		jSeparator4 = new Separator();
		jMenuItemSBChart = new JMenuItem();
		jSeparator8 = new Separator();
		jMenuItemExit = new JMenuItem();
		jMenuConfig = new JMenu();
		jMenuItemRefresh = new JMenuItem();
		jMenuItemManualRefresh = new JMenuItem();
		jSeparator9 = new Separator();
		jMenuItemConfigAbn = new JMenuItem();
		jMenuItemConfigPersonnel = new JMenuItem();
		jMenuItemLogDef = new JMenuItem();
		jMenuItemMiscColours = new JMenuItem();
		jMenuItemChartScales = new JMenuItem();
		jSeparator1 = new Separator();
		jMenuSampleDepths = new JMenu();
		jRadioButtonMenuItemDepthsTop = new JRadioButtonMenuItem();
		jRadioButtonMenuItemDepthsBase = new JRadioButtonMenuItem();
		jMenu3 = new JMenu();
		jRadioButtonMenuItemLOG1 = new JRadioButtonMenuItem();
		jRadioButtonMenuItemLOG2 = new JRadioButtonMenuItem();
		jRadioButtonMenuItemLOG3 = new JRadioButtonMenuItem();
		jMenuItemImageStorage = new JMenuItem();
		jMenuExport = new JMenu();
		jCheckBoxMenuItemExportSingleUser = new JCheckBoxMenuItem();
		jMenuItemExportABR = new JMenuItem();
		jMenuItemEventPrefix = new JMenuItem();
		jMenuEnvEntry = new JMenu();
		jRadioButtonMenuItemSingle = new JRadioButtonMenuItem();
		jRadioButtonMenuItemMultiple = new JRadioButtonMenuItem();
		jMenu4 = new JMenu();
		jRadioButtonMenuItemGuiSizes100 = new JRadioButtonMenuItem();
		jRadioButtonMenuItemGuiSystem = new JRadioButtonMenuItem();
		jMenuItemHierNames = new JMenuItem();
		jCheckBoxMenuItemAllowCountryCase = new JCheckBoxMenuItem();
		jSeparator2 = new Separator();
		jMenuItemRLMRoam = new JMenuItem();
		jMenuItemSpro = new JMenuItem();
		jMenuItemScreen = new JMenuItem();
		jMenuWjsbugs = new JMenu();
		jCheckBoxMenuItemWjsbugs = new JCheckBoxMenuItem();
		jMenuItemWjsbugsProxy = new JMenuItem();
		jMenuItemWjsbugsAbout = new JMenuItem();
		jMenuItemLogging = new JMenuItem();
		jSeparator3 = new Separator();
		jMenuItemSBUpdate = new JMenuItem();
		jMenuTools = new JMenu();
		jMenuItemQuery = new JMenuItem();
		jMenuItemAuditTrail = new JMenuItem();
		jMenuItemChartGen = new JMenuItem();
		jSeparator6 = new Separator();
		jMenuItemCopyDatabase = new JMenuItem();
		jMenuItemGrants = new JMenuItem();
		jMenu1 = new JMenu();
		jCheckBoxMenuItemSQLtoCmd = new JCheckBoxMenuItem();
		jMenu2 = new JMenu();
		jMenuItemNullTopDepths = new JMenuItem();
		jMenuItemNullBaseDepths = new JMenuItem();
		jMenuItemautoMergeTaxa = new JMenuItem();
		jMenuItemMergeDuplicateEvents = new JMenuItem();
		jSeparator7 = new Separator();
		jMenuItemEditWirelineLogPaths = new JMenuItem();
		jSeparator11 = new Separator();
		jMenuItemMemoryMonitor = new JMenuItem();
		jMenuHelp = new JMenu();
		jMenuItemContents = new JMenuItem();
		jMenuItemHelpCP = new JMenuItem();
		jMenuSetHelpLocation = new JMenu();
		jRadioButtonMenuItemHelpWeb = new JRadioButtonMenuItem();
		jRadioButtonMenuItemHelpLocalIE = new JRadioButtonMenuItem();
		jRadioButtonMenuItemHelpLocalFF = new JRadioButtonMenuItem();
		jRadioButtonMenuItemHelpLocalFolder = new JRadioButtonMenuItem();
		jSeparator10 = new Separator();
		jCheckBoxMenuItemHelpHints = new JCheckBoxMenuItem();
		jSeparator5 = new Separator();
		jMenuItemDBInfo = new JMenuItem();
		jMenuItemHelpAbout = new JMenuItem();

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 100, Short.MAX_VALUE));
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 100, Short.MAX_VALUE));

		// Closing the window does nothing by itself. The listener below sends it through the exit
		// handler, so answering No keeps the window open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		// The frame cannot be resized, so its size is whatever pack calculates at the end of this
		// method.
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// Font style 1 is Font.BOLD in the AWT constants, so every module button uses a bold
		// 12-point font.
		jButtonTaxaDB.setFont(new java.awt.Font("Tahoma", 1, 12));
		jButtonTaxaDB.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameRensaza_jButtonTaxaDB.png"))); // NOI18N
		jButtonTaxaDB.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonTaxaDB.setIconTextGap(8);
		jButtonTaxaDB.setMargin(new Insets(4, 4, 4, 4));
		// Presses within 1000 ms of the previous action fire no event, so a double-click opens a
		// module window only once.
		jButtonTaxaDB.setMultiClickThreshhold(1000L);
		// The preferred size is 73 x 107, but the vertical layout below fixes this button at 70
		// pixels high, and linkSize gives all six buttons one width.
		jButtonTaxaDB.setPreferredSize(new Dimension(73, 107));
		jButtonTaxaDB.setRequestFocusEnabled(false);
		jButtonTaxaDB.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonTaxaDB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonTaxaDBActionPerformed(evt);
			}
		});

		jButtonCharts.setFont(new java.awt.Font("Tahoma", 1, 12));
		jButtonCharts.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameRensaza_jButtonCharts.png"))); // NOI18N
		jButtonCharts.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonCharts.setHorizontalTextPosition(SwingConstants.RIGHT);
		jButtonCharts.setIconTextGap(8);
		jButtonCharts.setMargin(new Insets(2, 4, 2, 4));
		jButtonCharts.setMultiClickThreshhold(1000L);
		jButtonCharts.setPreferredSize(new Dimension(149, 61));
		jButtonCharts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonChartsActionPerformed(evt);
			}
		});

		jButtonSamples.setFont(new java.awt.Font("Tahoma", 1, 12));
		jButtonSamples.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameRensaza_jButtonSamples.png"))); // NOI18N
		jButtonSamples.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonSamples.setMargin(new Insets(4, 4, 4, 4));
		jButtonSamples.setMultiClickThreshhold(1000L);
		jButtonSamples.setPreferredSize(new Dimension(73, 107));
		jButtonSamples.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonSamples.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonSamplesActionPerformed(evt);
			}
		});

		jButtonWells.setFont(new java.awt.Font("Tahoma", 1, 12));
		jButtonWells.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameRensaza_jButtonWells.png"))); // NOI18N
		jButtonWells.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonWells.setInheritsPopupMenu(true);
		jButtonWells.setMargin(new Insets(4, 4, 4, 4));
		jButtonWells.setMultiClickThreshhold(1000L);
		jButtonWells.setPreferredSize(new Dimension(73, 107));
		jButtonWells.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonWells.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonWellsActionPerformed(evt);
			}
		});

		jButtonInt.setFont(new java.awt.Font("Tahoma", 1, 12));
		jButtonInt.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameRensaza_jButtonInt.png"))); // NOI18N
		jButtonInt.setHorizontalTextPosition(SwingConstants.RIGHT);
		jButtonInt.setIconTextGap(8);
		jButtonInt.setMargin(new Insets(4, 2, 4, 2));
		jButtonInt.setMultiClickThreshhold(1000L);
		jButtonInt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonIntActionPerformed(evt);
			}
		});

		jButtonOrganiser.setFont(new java.awt.Font("Tahoma", 1, 12));
		jButtonOrganiser.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameRensaza_jButtonOrganiser.png"))); // NOI18N
		jButtonOrganiser.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOrganiser.setIconTextGap(8);
		jButtonOrganiser.setMargin(new Insets(2, 2, 2, 14));
		jButtonOrganiser.setMultiClickThreshhold(1000L);
		jButtonOrganiser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOrganiserActionPerformed(evt);
			}
		});

		// "Refresh wait..." is a placeholder; startRefresh replaces it during afterConnect.
		jLabelRefresh.setFont(jLabelRefresh.getFont());
		jLabelRefresh.setText("Refresh wait...");

		// The panel is not opaque, so this background colour is never painted; only the etched
		// border shows over the main panel's image.
		jPanelInfo.setBackground(new Color(244, 245, 243));
		jPanelInfo.setBorder(BorderFactory.createEtchedBorder());
		jPanelInfo.setOpaque(false);

		jLabelLicencee.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelLicencee.setText("licencee");

		// deriveFont(style | BOLD, size + 1) keeps any existing style bits and adds bold. For
		// example, an 11-point plain font becomes 12-point bold.
		jLabelUser.setFont(jLabelUser.getFont().deriveFont(jLabelUser.getFont().getStyle() | Font.BOLD, jLabelUser.getFont().getSize()+1));
		jLabelUser.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelUser.setText("user");

		jLabelLocation.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelLocation.setText("location");

		jLabelDB.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelDB.setText("database");

		jLabelLiceneType.setFont(new java.awt.Font("Tahoma", 1, 11));
		jLabelLiceneType.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelLiceneType.setText("licence type");

		// The labels are centred and stretch to the panel's width. The licencee label's preferred
		// width of 180 sets the panel's preferred width unless another label is wider.
		GroupLayout jPanelInfoLayout = new GroupLayout(jPanelInfo);
		jPanelInfo.setLayout(jPanelInfoLayout);
		jPanelInfoLayout.setHorizontalGroup(
				jPanelInfoLayout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, jPanelInfoLayout.createSequentialGroup()
								.addContainerGap()
								.add(jPanelInfoLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(jLabelLocation, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(jLabelDB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(jLabelUser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, jLabelLicencee, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, jLabelLiceneType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
		);
		// A flexible gap at the top pushes the labels down. The licencee label is fixed at 14
		// pixels high, and a 7-pixel gap closes the bottom.
		jPanelInfoLayout.setVerticalGroup(
				jPanelInfoLayout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanelInfoLayout.createSequentialGroup()
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(jLabelUser)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabelDB)
								.addPreferredGap(LayoutStyle.UNRELATED)
								.add(jLabelLicencee, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabelLocation)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabelLiceneType)
								.add(7, 7, 7))
		);

		// These four labels share one height, the largest preferred height among them, so the rows
		// stay even when the user label's bold, larger font is taller.
		jPanelInfoLayout.linkSize(new Component[]{jLabelDB, jLabelLicencee, jLabelLocation, jLabelUser}, GroupLayout.VERTICAL);

		// "Test update available" is a placeholder; the constructor calls setUpdatesLabel, which
		// sets the real text.
		jLabelUpdates.setFont(jLabelUpdates.getFont().deriveFont(jLabelUpdates.getFont().getStyle() | Font.BOLD));
		jLabelUpdates.setText("Test update available");
		jLabelUpdates.setHorizontalTextPosition(SwingConstants.LEFT);

		// The caption panels are not opaque, so the background image shows behind their labels.
		jPanelTaxaDB.setOpaque(false);
		jPanelTaxaDB.setLayout(new BorderLayout());

		jLabelTaxaDB.setFont(jLabelTaxaDB.getFont().deriveFont(jLabelTaxaDB.getFont().getStyle() | Font.BOLD, jLabelTaxaDB.getFont().getSize()+2));
		// The HTML text breaks the caption over two lines beside its button.
		jLabelTaxaDB.setText("<html>Taxonomic<br>Database</html>");
		jPanelTaxaDB.add(jLabelTaxaDB, BorderLayout.CENTER);

		jPanelInt.setOpaque(false);
		jPanelInt.setLayout(new BorderLayout());

		jLabelInt.setFont(jLabelInt.getFont().deriveFont(jLabelInt.getFont().getStyle() | Font.BOLD, jLabelInt.getFont().getSize()+2));
		jLabelInt.setText("<html>Schemes<br>& Interpretations</html>");
		jPanelInt.add(jLabelInt, BorderLayout.CENTER);

		jPanelWells.setOpaque(false);
		jPanelWells.setLayout(new BorderLayout());

		jLabelWells.setFont(jLabelWells.getFont().deriveFont(jLabelWells.getFont().getStyle() | Font.BOLD, jLabelWells.getFont().getSize()+2));
		jLabelWells.setText("<html> Wells <br> & Outcrops </html>");
		jPanelWells.add(jLabelWells, BorderLayout.CENTER);

		jPanelSamples.setOpaque(false);
		jPanelSamples.setLayout(new BorderLayout());

		jLabelSamples.setFont(jLabelSamples.getFont().deriveFont(jLabelSamples.getFont().getStyle() | Font.BOLD, jLabelSamples.getFont().getSize()+2));
		jLabelSamples.setText("<html> Samples <br> & Interpretations </html>");
		jPanelSamples.add(jLabelSamples, BorderLayout.CENTER);

		jPanelOrganiser.setOpaque(false);
		jPanelOrganiser.setLayout(new BorderLayout());

		jLabelOrganiser.setFont(jLabelOrganiser.getFont().deriveFont(jLabelOrganiser.getFont().getStyle() | Font.BOLD, jLabelOrganiser.getFont().getSize()+2));
		jLabelOrganiser.setText("Organiser");
		jPanelOrganiser.add(jLabelOrganiser, BorderLayout.CENTER);

		jPanelCharts.setOpaque(false);
		jPanelCharts.setLayout(new BorderLayout());

		jLabelCharts.setFont(jLabelCharts.getFont().deriveFont(jLabelCharts.getFont().getStyle() | Font.BOLD, jLabelCharts.getFont().getSize()+2));
		jLabelCharts.setText("<html>Charts<br>& Templates</html>");
		jPanelCharts.add(jLabelCharts, BorderLayout.CENTER);

		// Two columns: the buttons on the left and their captions on the right, with the info
		// panel and the two status labels spanning the full width below.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel2Layout.createSequentialGroup()
								.addContainerGap()
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
										.add(jPanel2Layout.createSequentialGroup()
												.add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false)
														.add(GroupLayout.LEADING, jButtonOrganiser, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jButtonTaxaDB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jButtonWells, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jButtonInt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jButtonSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(jButtonCharts, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false)
														.add(GroupLayout.LEADING, jPanelOrganiser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jPanelSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jPanelTaxaDB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jPanelWells, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jPanelInt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(jPanelCharts, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.add(0, 0, Short.MAX_VALUE))
										.add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
												.add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
														.add(GroupLayout.LEADING, jLabelUpdates, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.LEADING, jLabelRefresh, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(jPanelInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addContainerGap())))
		);

		// All six buttons get the width of the widest one.
		jPanel2Layout.linkSize(new Component[]{jButtonCharts, jButtonInt, jButtonOrganiser, jButtonSamples, jButtonTaxaDB, jButtonWells}, GroupLayout.HORIZONTAL);

		// Each row pairs a button with its caption. The first four buttons are fixed at 70 pixels
		// high, and the last two start at 70 and may grow. A flexible gap pushes the info panel
		// and the status labels to the bottom.
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel2Layout.createSequentialGroup()
								.addContainerGap()
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
										.add(jButtonWells, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
										.add(jPanelWells, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
										.add(jButtonSamples, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
										.add(jPanelSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
										.add(jButtonInt, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
										.add(jPanelInt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
										.add(jButtonTaxaDB, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
										.add(jPanelTaxaDB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
										.add(jButtonOrganiser, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
										.add(jPanelOrganiser, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(5, 5, 5)
								.add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
										.add(jButtonCharts, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
										.add(jPanelCharts, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(jPanelInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabelRefresh)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(jLabelUpdates)
								.add(5, 5, 5))
		);

		// File menu: connection, full load, chart module and exit.
		jMenuFile.setText("File");

		jMenuItemConnect.setText("Change database...");
		jMenuItemConnect.setToolTipText("Connect to a different StrataBugs database");
		jMenuItemConnect.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemConnectActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemConnect);

		jMenuItemManageConnections.setText("Manage connections...");
		jMenuItemManageConnections.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemManageConnectionsActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemManageConnections);

		jMenuItemLoad.setText("Load entire database into memory");
		jMenuItemLoad.setToolTipText("Load the entire database into application (can take a long time)");
		jMenuItemLoad.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemLoad);
		jMenuFile.add(jSeparator4);

		jMenuItemSBChart.setText("SBChart...");
		jMenuItemSBChart.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemSBChartActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemSBChart);
		jMenuFile.add(jSeparator8);

		jMenuItemExit.setText("Exit");
		jMenuItemExit.setToolTipText("Close ALL StrataBugs windows and exit");
		jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemExitActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemExit);

		jMenuBar1.add(jMenuFile);

		// Config menu: refresh, schemes, display preferences, licence and web service options.
		// Most of its handlers write to the database.
		jMenuConfig.setText("Config");

		jMenuItemRefresh.setText("Set data refresh rate...");
		jMenuItemRefresh.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemRefreshActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemRefresh);

		jMenuItemManualRefresh.setText("Manual data refresh ...");
		jMenuItemManualRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemManualRefreshActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemManualRefresh);
		jMenuConfig.add(jSeparator9);

		jMenuItemConfigAbn.setText("Abundance Schemes...");
		jMenuItemConfigAbn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemConfigAbnActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemConfigAbn);

		jMenuItemConfigPersonnel.setText("Personnel...");
		jMenuItemConfigPersonnel.setToolTipText("");
		jMenuItemConfigPersonnel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemConfigPersonnelActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemConfigPersonnel);

		jMenuItemLogDef.setText("Wireline log header defaults...");
		jMenuItemLogDef.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLogDefActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemLogDef);

		jMenuItemMiscColours.setText("Misc colours...");
		jMenuItemMiscColours.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemMiscColoursActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemMiscColours);

		jMenuItemChartScales.setText("Depth scales...");
		jMenuItemChartScales.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemChartScalesActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemChartScales);
		jMenuConfig.add(jSeparator1);

		jMenuSampleDepths.setText("Default Sample depths");

		// Radio items in one ButtonGroup allow only one selection. setSampleTops later replaces
		// this initial selection with the database value.
		buttonGroupSampleDepths.add(jRadioButtonMenuItemDepthsTop);
		jRadioButtonMenuItemDepthsTop.setSelected(true);
		jRadioButtonMenuItemDepthsTop.setText("Top of range");
		jRadioButtonMenuItemDepthsTop.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemDepthsTopActionPerformed(evt);
			}
		});
		jMenuSampleDepths.add(jRadioButtonMenuItemDepthsTop);

		buttonGroupSampleDepths.add(jRadioButtonMenuItemDepthsBase);
		jRadioButtonMenuItemDepthsBase.setText("Base of range");
		jRadioButtonMenuItemDepthsBase.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemDepthsBaseActionPerformed(evt);
			}
		});
		jMenuSampleDepths.add(jRadioButtonMenuItemDepthsBase);

		// The LOG precision submenu, nested inside the sample-depth menu below.
		jMenu3.setText("LOG Sample display precision");

		buttonGroupLGSSamplePrec.add(jRadioButtonMenuItemLOG1);
		jRadioButtonMenuItemLOG1.setSelected(true);
		jRadioButtonMenuItemLOG1.setText("1 decimal place");
		jRadioButtonMenuItemLOG1.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemLOG1ActionPerformed(evt);
			}
		});
		jMenu3.add(jRadioButtonMenuItemLOG1);

		buttonGroupLGSSamplePrec.add(jRadioButtonMenuItemLOG2);
		jRadioButtonMenuItemLOG2.setText("2 decimal places");
		jRadioButtonMenuItemLOG2.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemLOG2ActionPerformed(evt);
			}
		});
		jMenu3.add(jRadioButtonMenuItemLOG2);

		buttonGroupLGSSamplePrec.add(jRadioButtonMenuItemLOG3);
		jRadioButtonMenuItemLOG3.setText("3 decimal places");
		jRadioButtonMenuItemLOG3.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemLOG3ActionPerformed(evt);
			}
		});
		jMenu3.add(jRadioButtonMenuItemLOG3);

		// The LOG precision submenu sits inside the sample-depth submenu, not directly under
		// Config.
		jMenuSampleDepths.add(jMenu3);

		jMenuConfig.add(jMenuSampleDepths);

		jMenuItemImageStorage.setText("Image storage...");
		jMenuItemImageStorage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemImageStorageActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemImageStorage);

		jMenuExport.setText("Data export");

		// Checked here only as a starting value; setExportDataMenu replaces it with the stored
		// flag.
		jCheckBoxMenuItemExportSingleUser.setSelected(true);
		jCheckBoxMenuItemExportSingleUser.setText("Export data as single user");
		jCheckBoxMenuItemExportSingleUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxMenuItemExportSingleUserActionPerformed(evt);
			}
		});
		jMenuExport.add(jCheckBoxMenuItemExportSingleUser);

		// setExportDataMenu adds the stored abbreviation, or "(none set)", to this text.
		jMenuItemExportABR.setText("Use abbreviation: ");
		jMenuItemExportABR.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemExportABRActionPerformed(evt);
			}
		});
		jMenuExport.add(jMenuItemExportABR);

		jMenuConfig.add(jMenuExport);

		jMenuItemEventPrefix.setText("Event prefixes...");
		jMenuItemEventPrefix.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemEventPrefixActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemEventPrefix);

		jMenuEnvEntry.setText("Palaeoenvironment entry...");

		// Single is the initial selection; the constructor then sets both items from the database.
		buttonGroupEnvPref.add(jRadioButtonMenuItemSingle);
		jRadioButtonMenuItemSingle.setSelected(true);
		jRadioButtonMenuItemSingle.setText("Allow only ONE environment scheme per version per well");
		jRadioButtonMenuItemSingle.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemSingleActionPerformed(evt);
			}
		});
		jMenuEnvEntry.add(jRadioButtonMenuItemSingle);

		buttonGroupEnvPref.add(jRadioButtonMenuItemMultiple);
		jRadioButtonMenuItemMultiple.setText("Allow multiple environment schemes per version per well");
		jRadioButtonMenuItemMultiple.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemMultipleActionPerformed(evt);
			}
		});
		jMenuEnvEntry.add(jRadioButtonMenuItemMultiple);

		jMenuConfig.add(jMenuEnvEntry);

		// Text-size items. init sets them from the stored resize preference, and choosing one only
		// takes effect after a restart.
		jMenu4.setText("Text sizes");
		buttonGroupSizes.add(jRadioButtonMenuItemGuiSizes100);
		jRadioButtonMenuItemGuiSizes100.setSelected(true);
		jRadioButtonMenuItemGuiSizes100.setText("Maintain 100%");
		jRadioButtonMenuItemGuiSizes100.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMenuItemGuiSizes100ActionPerformed(evt);
			}
		});
		jMenu4.add(jRadioButtonMenuItemGuiSizes100);
		buttonGroupSizes.add(jRadioButtonMenuItemGuiSystem);
		jRadioButtonMenuItemGuiSystem.setText("Use system sizes");
		jRadioButtonMenuItemGuiSystem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMenuItemGuiSystemActionPerformed(evt);
			}
		});
		jMenu4.add(jRadioButtonMenuItemGuiSystem);

		jMenuConfig.add(jMenu4);

		jMenuItemHierNames.setText("Hierarchy level labels...");
		jMenuItemHierNames.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemHierNamesActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemHierNames);

		jCheckBoxMenuItemAllowCountryCase.setText("Allow mixed case country names");
		jCheckBoxMenuItemAllowCountryCase.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxMenuItemAllowCountryCaseActionPerformed(evt);
			}
		});
		jMenuConfig.add(jCheckBoxMenuItemAllowCountryCase);
		jMenuConfig.add(jSeparator2);

		jMenuItemRLMRoam.setText("License roaming check in/out from server...");
		jMenuItemRLMRoam.setToolTipText("Allows licence to be temporarily checked out of the server (if available)");
		// Disabled until init finds that the licence can roam.
		jMenuItemRLMRoam.setEnabled(false);
		jMenuItemRLMRoam.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemRLMRoamActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemRLMRoam);

		jMenuItemSpro.setText("Sentinel (dongle) tester...");
		jMenuItemSpro.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemSproActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemSpro);

		jMenuItemScreen.setText("Show screen configuration...");
		jMenuItemScreen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemScreenActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemScreen);

		jMenuWjsbugs.setText("StrataBugs web services...");

		// Checked at first; the constructor and init then set it from the session's web-service
		// flag.
		jCheckBoxMenuItemWjsbugs.setSelected(true);
		jCheckBoxMenuItemWjsbugs.setText("Use web services");
		jCheckBoxMenuItemWjsbugs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxMenuItemWjsbugsActionPerformed(evt);
			}
		});
		jMenuWjsbugs.add(jCheckBoxMenuItemWjsbugs);

		jMenuItemWjsbugsProxy.setText("Proxy settings...");
		jMenuItemWjsbugsProxy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemWjsbugsProxyActionPerformed(evt);
			}
		});
		jMenuWjsbugs.add(jMenuItemWjsbugsProxy);

		jMenuItemWjsbugsAbout.setText("About...");
		jMenuItemWjsbugsAbout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemWjsbugsAboutActionPerformed(evt);
			}
		});
		jMenuWjsbugs.add(jMenuItemWjsbugsAbout);
		jMenuConfig.add(jMenuWjsbugs);

		jMenuItemLogging.setText("Logging...");
		jMenuItemLogging.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemLoggingActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemLogging);
		jMenuConfig.add(jSeparator3);

		jMenuItemSBUpdate.setText("Look for updates...");
		jMenuItemSBUpdate.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemSBUpdateActionPerformed(evt);
			}
		});
		jMenuConfig.add(jMenuItemSBUpdate);

		jMenuBar1.add(jMenuConfig);

		// Tools menu: query, audit, chart generation and bulk database maintenance.
		jMenuTools.setText("Tools");

		jMenuItemQuery.setText("Database query...");
		jMenuItemQuery.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemQueryActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemQuery);

		jMenuItemAuditTrail.setText("Audit trail...");
		jMenuItemAuditTrail.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemAuditTrailActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemAuditTrail);

		jMenuItemChartGen.setText("Chart generator...");
		jMenuItemChartGen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemChartGenActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemChartGen);
		jMenuTools.add(jSeparator6);

		jMenuItemCopyDatabase.setText("Copy/Move to new Database...");
		jMenuItemCopyDatabase.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemCopyDatabaseActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemCopyDatabase);

		jMenuItemGrants.setText("Add Oracle grants for user...");
		jMenuItemGrants.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemGrantsActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemGrants);

		// Submenu with one check item that toggles SqlCache's SQL echo.
		jMenu1.setText("Show SQL...");

		jCheckBoxMenuItemSQLtoCmd.setText("To Command Window");
		jCheckBoxMenuItemSQLtoCmd.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxMenuItemSQLtoCmdActionPerformed(evt);
			}
		});
		jMenu1.add(jCheckBoxMenuItemSQLtoCmd);

		jMenuTools.add(jMenu1);

		// Bulk update submenu; each item clears one depth of every single-depth sample.
		jMenu2.setText("Set ALL single depth samples to null");

		jMenuItemNullTopDepths.setText("top depth");
		jMenuItemNullTopDepths.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemNullTopDepthsActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemNullTopDepths);

		jMenuItemNullBaseDepths.setText("base depth");
		jMenuItemNullBaseDepths.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemNullBaseDepthsActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemNullBaseDepths);

		jMenuTools.add(jMenu2);

		jMenuItemautoMergeTaxa.setText("Auto merge taxa...");
		jMenuItemautoMergeTaxa.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemautoMergeTaxaActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemautoMergeTaxa);

		jMenuItemMergeDuplicateEvents.setText("Merge duplicate events...");
		jMenuItemMergeDuplicateEvents.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemMergeDuplicateEventsActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemMergeDuplicateEvents);
		jMenuTools.add(jSeparator7);

		jMenuItemEditWirelineLogPaths.setText("Change chart external wireline log paths...");
		jMenuItemEditWirelineLogPaths.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemEditWirelineLogPathsActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemEditWirelineLogPaths);
		jMenuTools.add(jSeparator11);

		jMenuItemMemoryMonitor.setText("Show memory monitor...");
		jMenuItemMemoryMonitor.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemMemoryMonitorActionPerformed(evt);
			}
		});
		jMenuTools.add(jMenuItemMemoryMonitor);

		jMenuBar1.add(jMenuTools);

		// Help menu; init removes its About item on macOS.
		jMenuHelp.setText("Help");

		// F1 opens the help contents from anywhere in this window through the accelerator.
		jMenuItemContents.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		jMenuItemContents.setText("Contents...");
		jMenuItemContents.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemContentsActionPerformed(evt);
			}
		});
		jMenuHelp.add(jMenuItemContents);

		jMenuItemHelpCP.setText("Control Panel help...");
		jMenuItemHelpCP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jMenuItemHelpCPActionPerformed(evt);
			}
		});
		jMenuHelp.add(jMenuItemHelpCP);

		jMenuSetHelpLocation.setText("Set help location");

		// One of four help-location items; init selects the stored one and the handlers store a
		// new choice.
		buttonGroupHelpLocation.add(jRadioButtonMenuItemHelpWeb);
		jRadioButtonMenuItemHelpWeb.setSelected(true);
		jRadioButtonMenuItemHelpWeb.setText("Web based (requires Internet connection)");
		jRadioButtonMenuItemHelpWeb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMenuItemHelpWebActionPerformed(evt);
			}
		});
		jMenuSetHelpLocation.add(jRadioButtonMenuItemHelpWeb);

		buttonGroupHelpLocation.add(jRadioButtonMenuItemHelpLocalIE);
		jRadioButtonMenuItemHelpLocalIE.setText("Local (default browser Internet Explorer etc.)");
		jRadioButtonMenuItemHelpLocalIE.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMenuItemHelpLocalIEActionPerformed(evt);
			}
		});
		jMenuSetHelpLocation.add(jRadioButtonMenuItemHelpLocalIE);

		buttonGroupHelpLocation.add(jRadioButtonMenuItemHelpLocalFF);
		jRadioButtonMenuItemHelpLocalFF.setText("Local (default browser Firefox)");
		jRadioButtonMenuItemHelpLocalFF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jRadioButtonMenuItemHelpLocalFFActionPerformed(evt);
			}
		});
		jMenuSetHelpLocation.add(jRadioButtonMenuItemHelpLocalFF);

		buttonGroupHelpLocation.add(jRadioButtonMenuItemHelpLocalFolder);
		jRadioButtonMenuItemHelpLocalFolder.setText("Local help folder...");
		jRadioButtonMenuItemHelpLocalFolder.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButtonMenuItemHelpLocalFolderActionPerformed(evt);
			}
		});
		jMenuSetHelpLocation.add(jRadioButtonMenuItemHelpLocalFolder);

		jMenuHelp.add(jMenuSetHelpLocation);
		jMenuHelp.add(jSeparator10);

		// Checked at first; the constructor syncs it with the stored hints flag.
		jCheckBoxMenuItemHelpHints.setSelected(true);
		jCheckBoxMenuItemHelpHints.setText("Hints");
		jCheckBoxMenuItemHelpHints.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxMenuItemHelpHintsActionPerformed(evt);
			}
		});
		jMenuHelp.add(jCheckBoxMenuItemHelpHints);
		jMenuHelp.add(jSeparator5);

		jMenuItemDBInfo.setText("Describe database...");
		jMenuItemDBInfo.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemDBInfoActionPerformed(evt);
			}
		});
		jMenuHelp.add(jMenuItemDBInfo);

		jMenuItemHelpAbout.setText("About...");
		jMenuItemHelpAbout.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemHelpAboutActionPerformed(evt);
			}
		});
		jMenuHelp.add(jMenuItemHelpAbout);

		jMenuBar1.add(jMenuHelp);

		setJMenuBar(jMenuBar1);

		// The content pane holds only the main panel. The vertical PREFERRED_SIZE bounds pin its
		// height, so pack sizes the frame to exactly that height.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);

		// The frame cannot be resized, so the size from pack is final.
		pack();
	}
	// </editor-fold>//GEN-END:initComponents

	private void jMenuItemHelpAboutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpAboutActionPerformed
		this.showAbout();
	}//GEN-LAST:event_jMenuItemHelpAboutActionPerformed

	/**
	 * Opens the modal About dialog with the database and the licence expiry; setVisible blocks
	 * until it closes.
	 */
	void showAbout() {
		new DialogHelpAbout(this, true, sbdb, SbugsLicense.getExpiration()).setVisible(true);
	}

	/**
	 * If the analyst list fails to load, the SQL error is shown and no dialog opens.
	 */
	private void jMenuItemConfigPersonnelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemConfigPersonnelActionPerformed

		DialogSelectAnalyst dialog;
		try {
			dialog = new DialogSelectAnalyst(this, true, sbdb, false);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (SQLException sqle) {
			SbugsExceptionHandler.showDialogStackError(sqle, this);
		}
	}//GEN-LAST:event_jMenuItemConfigPersonnelActionPerformed

	/**
	 * Sends the window's close button through the same exit handler as the menu; the null event is
	 * never read there.
	 */
	private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		jMenuItemExitActionPerformed(null);
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Every module button checks the licence again before opening and returns after a message if
	 * the check fails. An existing window is restored from minimised and shown rather than
	 * rebuilt.
	 */
	private void jButtonIntActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonIntActionPerformed

		try {
			if (!SbugsLicense.checkRLMlicense()) {
				JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (interpretationsFrame == null) {
				interpretationsFrame = new FrameInterpretations(this, sbdb, project);
				SB.centreWindow(interpretationsFrame);
			} else {
				// setState(NORMAL) clears the minimised state; setVisible alone does not restore a
				// window that is already visible.
				if (interpretationsFrame.getState() == Frame.ICONIFIED) {
					interpretationsFrame.setState(Frame.NORMAL);
				}
			}
			interpretationsFrame.setVisible(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
			ex.printStackTrace();
		}

	}//GEN-LAST:event_jButtonIntActionPerformed

	/**
	 * A new taxa window is centred and then maximised; a reused window is only restored from
	 * minimised.
	 */
	private void jButtonTaxaDBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonTaxaDBActionPerformed

		try {
			if (!SbugsLicense.checkRLMlicense()) {
				JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (taxadbFrame == null) {
				taxadbFrame = new FrameTaxaDB(this, sbdb);
				SB.centreWindow(taxadbFrame);
				taxadbFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
			} else {
				if (taxadbFrame.getState() == Frame.ICONIFIED) {
					taxadbFrame.setState(Frame.NORMAL);
				}
			}
			taxadbFrame.setVisible(true);
		} catch (Exception ex) {
			this.showStackError("Error opening TaxaDB Frame: ", ex, sbdb);
			ex.printStackTrace();
		}
	}//GEN-LAST:event_jButtonTaxaDBActionPerformed

	/**
	 * Licence-checked opening of the wells window. setState(NORMAL) is applied on every call and
	 * clears only the minimised state.
	 */
	void createWellsFrame() {
		try {
			if (!SbugsLicense.checkRLMlicense()) {
				JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (wellsFrame == null) {
				wellsFrame = new FrameWells(this, sbdb);
				SB.centreWindow(wellsFrame);
			}
			wellsFrame.setState(Frame.NORMAL);
			wellsFrame.setVisible(true);
		} catch (Exception e) {
			this.showStackError("Exception starting wells frame: ", e, sbdb);
			e.printStackTrace();
		}
	}

	private void jButtonWellsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWellsActionPerformed
		createWellsFrame();
	}//GEN-LAST:event_jButtonWellsActionPerformed

	/**
	 * Uses the charts button handler to create or show the charts window, then opens the template
	 * in it.
	 */
	void openCharts(ChartTemplateBase template) {
		this.jButtonChartsActionPerformed(null);
		this.chartFrame.openTemplate(template);
	}

	/**
	 * The project-version cache is cleared on every click, before the charts window is created or
	 * shown.
	 */
	private void jButtonChartsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonChartsActionPerformed
		sbdb.clearVersionsInProjectCache();
		if (chartFrame == null) {
			chartFrame = new FrameChart(this, sbdb);
			chartFrame.setLocationRelativeTo(this);
		}
		chartFrame.setVisible(true);
	}//GEN-LAST:event_jButtonChartsActionPerformed

	/**
	 * SQL and I/O failures from SbugsSession.startSBChart are shown in an error dialog and not
	 * rethrown.
	 */
	private void openSBChart() {
		try {
			SbugsSession.startSBChart(this);
		} catch (SQLException | IOException e) {
			this.showStackError("Error starting charts module", e, sbdb);
		}
	}

	/**
	 * The input defaults to PUBLIC. Cancel returns null and nothing happens. Any failure is
	 * reported in a message with an information icon.
	 */
	private void jMenuItemGrantsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemGrantsActionPerformed
		String grantee = JOptionPane.showInputDialog(this, "Enter user/role or PUBLIC", "PUBLIC");
		if (grantee != null) {
			try {
				sbdb.setGrants(grantee);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Exception : " + e.getMessage(), this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}//GEN-LAST:event_jMenuItemGrantsActionPerformed

	/**
	 * Copies the current database into a second connection picked in the connect dialog. It
	 * requires the 0x40 privilege bit, a chosen connection, and a connection name different from
	 * the current one.
	 */
	private void jMenuItemCopyDatabaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemCopyDatabaseActionPerformed
		SBdb newDB;
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You need to be a super-user to use this option", "Copy Database", JOptionPane.WARNING_MESSAGE);
			return;
		}
		DialogConnect dialog = new DialogConnect(this, true);
		SB.centreDialog(dialog);
		dialog.setVisible(true);
		if (dialog.getParms() == null) {
			return;
		}
		// The guard compares connection names only, so the connection already in use cannot be
		// chosen as the target.
		if (dialog.getParms().getName().equals(SbugsSession.getConnectionName())) {
			JOptionPane.showMessageDialog(this, "Connection names are identical.\nUse a different connection for the database you want to copy into.", "Copy Database", JOptionPane.WARNING_MESSAGE);
			return;
		}
		ConnectionParameters newParms = dialog.getParms();

		try {
			// The target database is opened here and closed once the modal copy dialog returns.
			newDB = new SBdb();
			newDB.connect(newParms.getDriverName(), newParms.getHostName(), newParms.getInstanceNameWithSec(), newParms.getUID(), newParms.getPWD());

			// The wait cursor covers only the dialog's construction. It is reset before the modal
			// dialog blocks, and again in the finally block for the failure paths.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			DialogCopyDatabase cdialog = new DialogCopyDatabase(this, true, sbdb, newDB);
			cdialog.setLocationRelativeTo(this);
			setCursor(Cursor.getDefaultCursor());
			cdialog.setVisible(true);
			newDB.close();
		} catch (SQLException sql) {
			showStackError("SQL Error", sql, sbdb);
			return;
		} catch (Exception re) {
			StackError.showStackError("", re);
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jMenuItemCopyDatabaseActionPerformed

	/**
	 * Accepts a new overlay only when no overlay is visible; a hidden previous overlay is simply
	 * replaced. The new overlay is shown at once.
	 */
	void setFrameOverlay(FrameOverlay frameOverlay) throws SBException {
		if (this.frameOverlay != null && this.frameOverlay.isVisible()) {
			throw new SBException("Overlay frame already exists!");
		}
		this.frameOverlay = frameOverlay;
		this.frameOverlay.setVisible(true);
	}

	/**
	 * A hidden overlay is reported as null so callers treat it as absent. A visible overlay is
	 * returned as it is, and null is returned if none was ever set.
	 */
	FrameOverlay getFrameOverlay() {
		if (frameOverlay != null && !frameOverlay.isVisible()) {
			return null;
		}
		return frameOverlay;
	}

	/**
	 * Disposes the wells, samples, interpretations and taxa windows so that none keeps showing
	 * data from the previous connection.
	 */
	private void setCurrent() throws SQLException, SBException {

		if (wellsFrame != null) {
			wellsFrame.dispose();
			wellsFrame = null;
		}
		if (samplesFrame != null) {
			samplesFrame.dispose();
		}
		if (interpretationsFrame != null) {
			interpretationsFrame.dispose();
			interpretationsFrame = null;
		}
		if (taxadbFrame != null) {
			taxadbFrame.dispose();
			taxadbFrame = null;
		}
	}

	/**
	 * Opens the samples window or adds wells to it. With no window yet, it opens the current well
	 * directly if there is one; otherwise it offers to restore a saved session, pick wells or pick
	 * a project. With a window already open, Yes adds the chosen wells as tabs, and any other
	 * answer except Cancel just brings the window forward.
	 */
	private void jButtonSamplesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSamplesActionPerformed
		try {
			// Checks that the Batik SVG generator class can be loaded before any window work, so a
			// missing library is reported here rather than failing inside the samples window.
			Class.forName("org.apache.batik.svggen.SVGGeneratorContext");
		} catch (ClassNotFoundException ex) {
			StackError.showStackError("Batik library is missing", ex);
			return;
		}
		try {

			// The finally block at the end resets this wait cursor on every exit path, including
			// the early returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (!SbugsLicense.checkRLMlicense()) {
				JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (samplesFrame == null) {
				// If the database has a current well, every prompt is skipped and the window opens
				// on that well.
				Well well = sbdb.getCurrentWell();
				if (well != null) {
					samplesFrame = new FrameSamples(this, sbdb, well, false);
					samplesFrame.setVisible(true);
					return;
				}
				boolean hasPrevious = false;
				try {
					// A non-empty SMPSESSION value means a saved session exists. Any exception
					// while reading it counts as no session.
					String session = Lastval.getString(sbdb, "SMPSESSION");
					if (session != null && !session.isEmpty()) {
						hasPrevious = true;
					}
				} catch (Exception ex) {
				}
				// opt starts at 1, which is JOptionPane.NO_OPTION, so without a saved session the
				// flow goes straight to well selection.
				int opt = 1;

				if (hasPrevious) {
					// The button index is the return value: 0 "Restore Previous Session" is
					// YES_OPTION, 1 "Open Well" is NO_OPTION and 2 "Open Project" is
					// CANCEL_OPTION. Closing the dialog returns -1, which leaves wellIt null, so
					// the method returns.
					Object[] buttons = new String[]{"Restore Previous Session", "Open Well", "Open Project"};
					opt = JOptionPane.showOptionDialog(this, "There is a previously saved session ...", this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
				}
				if (opt == JOptionPane.YES_OPTION) {
					// A restore passes no well and true for the last constructor argument.
					samplesFrame = new FrameSamples(this, sbdb, null, true);
				} else {
					Iterator<Well> wellIt = null;
					if (opt == JOptionPane.NO_OPTION) {
						DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
						dialog.setVisible(true);
						if (dialog.selection != null) {
							wellIt = dialog.selection.iterator();
						}
					} else if (opt == JOptionPane.CANCEL_OPTION) {
						DialogSelectProject dialog = new DialogSelectProject(this, true, sbdb, false, chartManager);
						dialog.setLocationRelativeTo(this);
						dialog.setVisible(true);
						if (dialog.selection != null) {
							// The project's wells come from a database iterator. An empty project
							// is reported and nothing opens.
							wellIt = sbdb.getWellIterator(dialog.selection.getID());
							if (!wellIt.hasNext()) {
								JOptionPane.showMessageDialog(this, "Project has no wells");
								return;
							}
						}
					}
					// wellIt is null here when a selection dialog was cancelled or closed.
					if (wellIt == null) {
						return;
					}
					// Wells are added without showing the window: the first call creates it and
					// the later calls add tabs. The window is shown once, after the loop.
					while (wellIt.hasNext()) {
						well = wellIt.next();
						this.addSamplesWell(well, false);
					}
				}

				samplesFrame.setVisible(true);
			} else {
				// Yes adds wells. No, or closing the dialog, falls through to restoring and
				// showing the window. Cancel returns.
				int opt = JOptionPane.showConfirmDialog(this, "Samples & Interpretations is already loaded. Select a new well?", this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (opt == JOptionPane.CANCEL_OPTION) {
					return;
				}
				if (opt == JOptionPane.YES_OPTION) {
					DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);

					dialog.setVisible(true);

					if (dialog.selection == null) {
						return;
					}
					List<Well> wells = dialog.selection;
					Iterator<Well> itw = wells.iterator();
					Point p = null;
					while (itw.hasNext()) {
						Well well = itw.next();
						samplesFrame.addWellTab(well);
					}


				}
				if (samplesFrame.getState() == Frame.ICONIFIED) {
					samplesFrame.setState(Frame.NORMAL);
				}
				samplesFrame.setVisible(true);
			}
		} catch (SBException sbe) {
			StackError.showStackError("Error", sbe);
			return;
		} catch (SQLException sql) {
			showStackError("SQL Error", sql, sbdb);
			return;
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return;
		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonSamplesActionPerformed

	/**
	 * Confirms first, then loads the whole database through sbdb.load under a wait cursor. The
	 * finally block resets the cursor after success or after any reported error.
	 */
	private void jMenuItemLoadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemLoadActionPerformed
		int opt = JOptionPane.showConfirmDialog(this, "Warning: this is not usually necessary, and can take a long time to execute for large databases.\nDo you want to continue?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (opt != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			sbdb.load();
			JOptionPane.showMessageDialog(this, "Data loaded.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} catch (SQLException sql) {
			showStackError("SQL Error loading database", sql, sbdb);
			return;
		} catch (SBException sbe) {
			StackError.showStackError("Error loading database", sbe);
			return;
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return;
		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jMenuItemLoadActionPerformed

	/**
	 * reconnect(false, true) always asks before closing the current connection.
	 */
	private void jMenuItemConnectActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemConnectActionPerformed
		try {
			this.reconnect(false, true);
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(null, "SQL Error: " + ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}//GEN-LAST:event_jMenuItemConnectActionPerformed

	/**
	 * Package-level entry point to the same confirmed exit as the menu item.
	 */
	void exit() {
		jMenuItemExitActionPerformed(null);
	}

	/**
	 * Runs only when checkExit agrees. It then logs memory figures at CONFIG level and ends the
	 * process with status 0; otherwise nothing happens.
	 */
	private void jMenuItemExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExitActionPerformed
		if (this.checkExit()) {
			LOGGER.config("Exiting from StrataBugs");
			LOGGER.log(Level.CONFIG, "Max memory:   {0}", new Object[]{String.format("%,d", Runtime.getRuntime().maxMemory())});
			LOGGER.log(Level.CONFIG, "Total memory: {0}", new Object[]{String.format("%,d", Runtime.getRuntime().totalMemory())});
			LOGGER.log(Level.CONFIG, "Free memory:  {0}", new Object[]{String.format("%,d", Runtime.getRuntime().freeMemory())});
			// Used memory is total minus free, for example 512,000,000 - 200,000,000 = 312,000,000
			// bytes.
			LOGGER.log(Level.CONFIG, "Total memory used:  {0}", new Object[]{String.format("%,d", (Runtime.getRuntime().totalMemory()) - Runtime.getRuntime().freeMemory())});
			System.exit(0);
		}
	}//GEN-LAST:event_jMenuItemExitActionPerformed

	/**
	 * Asks for confirmation only if a wells, samples, interpretations or taxa window was ever
	 * created; organiser windows change only the wording. For example, with just an organiser open
	 * there is no prompt, and with a hidden samples window the question is only "Exit ...?".
	 * Returns false only when the user declines.
	 */
	private boolean checkExit() {
		boolean checkClose = false;
		boolean isShowing = false;
		if (samplesFrame != null) {
			checkClose = true;
			if (samplesFrame.isShowing()) {
				isShowing = true;
			}
		}
		if (interpretationsFrame != null) {
			checkClose = true;
			if (interpretationsFrame.isShowing()) {
				isShowing = true;
			}
		}
		if (taxadbFrame != null) {
			checkClose = true;
			if (taxadbFrame.isShowing()) {
				isShowing = true;
			}
		}
		if (wellsFrame != null) {
			checkClose = true;
			if (wellsFrame.isShowing()) {
				isShowing = true;
			}
		}
		for (FrameOrganiser f : organiserFrames) {
			if (f.isShowing()) {
				isShowing = true;
				break;
			}
		}
		if (checkClose) {
			if (JOptionPane.showConfirmDialog(this, (isShowing ? "Close all Windows and " : "") + "Exit StrataBugs?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		// Commit and close failures are printed and ignored, so the exit still goes ahead.
		try {
			RefreshHelper.stopRefresh();
			sbdb.commit();
			sbdb.close();
		} catch (Exception ex) {
			System.out.println("Error closing database: " + ex.getMessage());
			ex.printStackTrace();
		}
		// The licence exit step runs after the database is closed, whether or not closing
		// succeeded.
		SbugsLicense.checkExit();
		// A backup is offered after the database is closed, using the session's stored connection
		// parameters.
		if (SbugsSession.getSession().getParameters().doBackup()) {
			int opt = JOptionPane.showConfirmDialog(this, "Backup database?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opt == JOptionPane.YES_OPTION) {
				DialogBackup dialog = new DialogBackup(this, true, SbugsSession.getSession().getParameters());
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
		}
		return true;

	}

	/**
	 * If the abundance schemes fail to load, the SQL message is shown and no dialog opens.
	 */
	private void jMenuItemConfigAbnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemConfigAbnActionPerformed
		try {
			DialogAbnSchemes dialog = new DialogAbnSchemes(this, true, sbdb);
			SB.centreDialog(dialog);
			dialog.setVisible(true);
		} catch (SQLException ex) {
			JOptionPane.showMessageDialog(this, "Exception loading schemes: " + ex.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}//GEN-LAST:event_jMenuItemConfigAbnActionPerformed

	/**
	 * The refresh-rate dialog cannot open while the manual-refresh dialog exists; the user can
	 * close that dialog or stop here. Refresh restarts only when the rate dialog reports OK.
	 */
	private void jMenuItemRefreshActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRefreshActionPerformed
		if (DialogManualRefresh.isInstantiated()) {
			int opt = JOptionPane.showConfirmDialog(this, "Manual refresh is open. Close it now?", this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
			DialogManualRefresh.close();
		}
		DialogRefresh dialog = new DialogRefresh(this);
		dialog.setLocationRelativeTo(this);

		dialog.setVisible(true);
		if (dialog.isOK()) {
			this.startRefresh();
		}
	}//GEN-LAST:event_jMenuItemRefreshActionPerformed

	/**
	 * Opening a second or later organiser needs confirmation; declining restores any minimised
	 * organisers instead. Extra instances get the set size plus one in their title, so with two
	 * open the new one shows 3.
	 */
	private void jButtonOrganiserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOrganiserActionPerformed
		try {
			if (!SbugsLicense.checkRLMlicense()) {
				JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String frameTitle = null;
			if (organiserFrames.size() > 0) {
				if (JOptionPane.showConfirmDialog(this, "There is an Organiser window already open.\nOpen a new instance?", "Organiser", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
					for (Iterator<FrameOrganiser> it = organiserFrames.iterator(); it.hasNext();) {
						FrameOrganiser frame = it.next();
						if (frame.getState() == Frame.ICONIFIED) {
							frame.setState(Frame.NORMAL);
						}
					}
					return;
				}
				frameTitle = "StrataBugs: " + (organiserFrames.size() + 1) + " Organiser";
			}
			FrameOrganiser frame = new FrameOrganiser(this, sbdb);
			frame.setLocationRelativeTo(this);
			// The title is set after the window is shown, and it replaces whatever title the
			// window's constructor gave.
			frame.setVisible(true);
			if (frameTitle != null) {
				frame.setTitle(frameTitle);
			}
			organiserFrames.add(frame);
		} catch (Exception e) {
			this.showStackError("Exception opening Organiser frame: ", e, sbdb);
			StackError.showStackError("Error", e);
		}
	}//GEN-LAST:event_jButtonOrganiserActionPerformed

	/**
	 * With one screen, returns this frame's own configuration. Otherwise it returns the default
	 * configuration of the first device that differs from this frame's device, compared by
	 * reference, and falls back to this frame's configuration if none differs.
	 */
	GraphicsConfiguration getAltGC() {
		GraphicsConfiguration defgc = this.getGraphicsConfiguration();
		GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		if (gds.length == 1) {
			return defgc;
		}
		for (GraphicsDevice dev : gds) {
			if (dev != defgc.getDevice()) {
				return dev.getDefaultConfiguration();
			}
		}

		return defgc;
	}
	/**
	 * Builds one line for each configuration of each screen device, with the device count in every
	 * line. The counts are also printed to standard output.
	 */
	private void jMenuItemScreenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemScreenActionPerformed
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		String strg = "You have screens: \n";
		System.out.println("GraphicsDevice length: " + gds.length);
		for (GraphicsDevice dev : gds) {
			GraphicsConfiguration[] gc = dev.getConfigurations();
			System.out.println("GraphicsConfiguration length: " + gc.length);
			for (GraphicsConfiguration fig : gc) {
				strg += dev.getIDstring() + " [of " + gds.length + "], bounds: " + fig.getBounds() + "\n";
			}
		}
		this.setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, strg, "Screen Configuration", JOptionPane.INFORMATION_MESSAGE);
	}//GEN-LAST:event_jMenuItemScreenActionPerformed

	/**
	 * The dialog is not modal, so setVisible returns at once. The cursor is reset before showing
	 * and again in the finally block.
	 */
	private void jMenuItemImageStorageActionPerformed(ActionEvent evt) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			DialogManageImages dialog = new DialogManageImages(this, false, sbdb);
			dialog.setLocationRelativeTo(this);
			setCursor(Cursor.getDefaultCursor());
			dialog.setVisible(true);
		} catch (SQLException sql) {
			showStackError("SQL Error", sql, sbdb);
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Toggles SqlCache's own flag rather than reading the check box, then sets the check box from
	 * the flag so the two always match.
	 */
	private void jCheckBoxMenuItemSQLtoCmdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemSQLtoCmdActionPerformed
		SqlCache.setShowSql(!SqlCache.isShowingSql());
		jCheckBoxMenuItemSQLtoCmd.setSelected(SqlCache.isShowingSql());
	}//GEN-LAST:event_jCheckBoxMenuItemSQLtoCmdActionPerformed

	private void jMenuItemContentsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemContentsActionPerformed
		FrameRensaza.openHelp("index.html");
	}//GEN-LAST:event_jMenuItemContentsActionPerformed

	/**
	 * Any failure building the colours dialog is shown with its message and the stack trace is
	 * printed.
	 */
	private void jMenuItemMiscColoursActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemMiscColoursActionPerformed
		try {
			DialogMiscColours dialog = new DialogMiscColours(this, true, sbdb);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			StackError.showStackError(ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}//GEN-LAST:event_jMenuItemMiscColoursActionPerformed

	/**
	 * Runs the external tester with this frame as the parent of any error dialog.
	 */
	private void jMenuItemSproActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSproActionPerformed
		FrameRensaza.testDongle(this, this.getTitle());
	}//GEN-LAST:event_jMenuItemSproActionPerformed

	/**
	 * Same error handling as the colours dialog: show the message, then print the trace.
	 */
	private void jMenuItemLogDefActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemLogDefActionPerformed
		try {
			DialogLogDefs dialog = new DialogLogDefs(this, true, sbdb);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			StackError.showStackError(ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}//GEN-LAST:event_jMenuItemLogDefActionPerformed

	/**
	 * Makes sure an updater jar exists in the working directory, downloading it if needed, then
	 * asks whether to close and starts the updater as a separate Java process. Any exception is
	 * shown in an error dialog.
	 */
	private void jMenuItemSBUpdateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSBUpdateActionPerformed
		try {
			String updaterFileName = "sbupdate.jar";
			File updaterApp = new File(updaterFileName);
			boolean downloadUpdater = true;
			System.out.println("Updater exists? : " + updaterApp.exists());
			if (updaterApp.exists()) {
				URL updaterURL = new URL("https://www.examplesoft.example/StrataBugs/" + Rensaza.APP_VERSION + "/install/" + updaterFileName);
				System.out.println("Connecting to: " + updaterURL);
				URLConnection conn = getConnection(updaterURL);
				Date currentDate = new Date(updaterApp.lastModified());
				// When a local copy exists, a download happens only if the server sends no
				// Last-Modified value.
				if (conn.getLastModified() != 0) {
					Date releasedDate = new Date(conn.getLastModified());
					if (releasedDate.getTime() > (currentDate.getTime() + (3600 * 1000))) {
						downloadUpdater = false;
					} else {
						downloadUpdater = false;
					}
				}
			}
			if (downloadUpdater) {
				URL updaterURL = new URL("https://www.examplesoft.example/StrataBugs/" + Rensaza.APP_VERSION + "/install/" + updaterFileName);
				System.out.println("Downloading from : " + updaterURL);
				URLConnection conn = getConnection(updaterURL);
				// The download goes to a temporary file and is moved over the final name only
				// after the stream ends. A timed-out download therefore leaves any existing
				// updater untouched.
				File outFile = File.createTempFile("Sbugs-", ".tmp", null);
				FileOutputStream fos = new FileOutputStream(outFile);
				conn.getContentLength();
				InputStream ios = conn.getInputStream();
				// Reads in 4097-byte chunks. With a non-empty buffer, read blocks until at least
				// one byte arrives or returns -1 at end of stream, which ends the loop.
				byte[] b = new byte[4097];
				int nBytes = 0;
				int total = 0;
				try {
					while ((nBytes = ios.read(b, 0, b.length)) > 0) {
						fos.write(b, 0, nBytes);
						total += nBytes;
					}
				} catch (SocketTimeoutException ex) {
					JOptionPane.showMessageDialog(this, "Download timed out.\nPlease check your network connection and try again, or contact ExampleSoft for assistance");
					return;
				}
				fos.close();
				// Gives the saved file the server's modification time.
				outFile.setLastModified(conn.getLastModified());
				if (updaterApp.exists()) {
					updaterApp.delete();
				}
				try {
					// REPLACE_EXISTING overwrites the target. If the move fails, a warning shows
					// the temporary file's path, and that file stays where it is.
					Files.move(Paths.get(outFile.getPath()), Paths.get(updaterFileName), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Cannot rename file: '" + outFile.getAbsolutePath() + "' to '" + updaterFileName + "'\nMesage was: " + ex.getMessage(), "StrataBugs", JOptionPane.WARNING_MESSAGE);
				}
			}
			String javaHome = System.getProperty("java.home");
			// Builds a Windows-style path under java.home: javaw.exe when there is no console,
			// java.exe otherwise.
			String exePath = javaHome + "\\bin" + (System.console() == null ? "\\javaw.exe" : "\\java.exe");

			System.out.println("Running updater using this path ...");
			System.out.println(exePath);

			// Yes runs the full checked exit first. If checkExit returns false, the updater still
			// starts and the panel stays open. No starts the updater with the panel left open.
			// Cancel does nothing.
			int opt = JOptionPane.showConfirmDialog(this, "You will need to close the control panel and applications before updating.\nClose now?", this.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opt == JOptionPane.CANCEL_OPTION) {
				return;
			}
			boolean exit = false;
			if (opt == JOptionPane.YES_OPTION) {
				exit = this.checkExit();
			}
			// Uses an argument array and the working directory ".", so the relative jar name
			// resolves where the jar was saved.
			Runtime.getRuntime().exec(new String[]{exePath, "-jar", updaterFileName}, null, new File("."));
			if (exit) {
				System.exit(0);
			}
		} catch (Exception ex) {
			StackError.showStackError(ex.getMessage(), ex);
		}
	}//GEN-LAST:event_jMenuItemSBUpdateActionPerformed

	/**
	 * Opens an HTTP connection to url. When proxy settings are stored, it adds a Basic
	 * Proxy-Authorization header, "user:password" Base64-encoded in the platform charset (for
	 * example "a:b" becomes "YTpi"), and connects at once. Returns null after any failure, and I/O
	 * failures also show a dialog.
	 */
	URLConnection getConnection(URL url) {
		try {
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();

			ProxySettings proxySettings = RegistryPreferencesGetter.getProxySettings();
			if (proxySettings != null) {
				String s = proxySettings.getProxyUser() + ":" + proxySettings.getProxyPassword();
				String se = Base64.getEncoder().encodeToString(s.getBytes());
				uc.setRequestProperty("Proxy-Authorization", "Basic " + se);
				// connect is called only when proxy settings exist; otherwise the caller's first
				// request-dependent call opens the connection.
				uc.connect();
			}
			return uc;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "I/O Error opening remote connection to URL: " + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the control-panel help page through the help delegate.
	 */
	private void jMenuItemHelpCPActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHelpCPActionPerformed
		FrameRensaza.openHelp("control_panel.html");
	}//GEN-LAST:event_jMenuItemHelpCPActionPerformed

	/**
	 * Each help-location item stores its choice through HelpUtils, which decides where later help
	 * pages open.
	 */
	private void jRadioButtonMenuItemHelpLocalIEActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemHelpLocalIEActionPerformed
		HelpUtils.setHelpLocation(HelpUtils.HelpLocation.IE);
	}//GEN-LAST:event_jRadioButtonMenuItemHelpLocalIEActionPerformed

	private void jRadioButtonMenuItemHelpLocalFFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemHelpLocalFFActionPerformed
		HelpUtils.setHelpLocation(HelpUtils.HelpLocation.FF);
	}//GEN-LAST:event_jRadioButtonMenuItemHelpLocalFFActionPerformed

	private void jRadioButtonMenuItemHelpWebActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemHelpWebActionPerformed
		HelpUtils.setHelpLocation(HelpUtils.HelpLocation.WEB);
	}//GEN-LAST:event_jRadioButtonMenuItemHelpWebActionPerformed

	private void jRadioButtonMenuItemHelpLocalFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemHelpLocalFolderActionPerformed
		HelpUtils.setHelpLocation(HelpUtils.HelpLocation.LOCAL);
	}//GEN-LAST:event_jRadioButtonMenuItemHelpLocalFolderActionPerformed

	/**
	 * The menu is rebuilt from the database afterwards whether or not setDepthPref succeeded, so a
	 * declined change restores the previous selection and scope text.
	 */
	private void jRadioButtonMenuItemDepthsTopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemDepthsTopActionPerformed
		this.setDepthPref(true);
		this.setSampleTops();
	}//GEN-LAST:event_jRadioButtonMenuItemDepthsTopActionPerformed

	/**
	 * Same flow as the Top item, with base depths requested.
	 */
	private void jRadioButtonMenuItemDepthsBaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemDepthsBaseActionPerformed
		this.setDepthPref(false);
		this.setSampleTops();
	}//GEN-LAST:event_jRadioButtonMenuItemDepthsBaseActionPerformed

	/**
	 * Modal connection manager; it is independent of the current session.
	 */
	private void jMenuItemManageConnectionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemManageConnectionsActionPerformed
		DialogConnectionManager dialog = new DialogConnectionManager(this, true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemManageConnectionsActionPerformed

	/**
	 * Sets every single-depth sample's top depth to NULL in one call, commits and reports the row
	 * count; any failure rolls back. The warning gains a line when top depths are the ones the
	 * depth preference uses.
	 */
	private void jMenuItemNullTopDepthsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemNullTopDepthsActionPerformed
		try {
			String warning = "Set all TOP depths to NULL?";
			if (sbdb.useSampleTops()) {
				warning += "\nThis is the OPPOSITE of your sytem preference for using sample top depths!";
			}
			int opt = JOptionPane.showConfirmDialog(this, warning, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int nRows = sbdb.setNullSampleDepths(true);
			sbdb.commit();
			JOptionPane.showMessageDialog(this, "Number of rows updated: " + nRows + "\nExit from the control panel and restart.", this.getTitle(), JOptionPane.WARNING_MESSAGE);

		} catch (Exception ex) {
			StackError.showStackError(ex.getMessage(), ex);
			sbdb.doRollback();
			ex.printStackTrace();
		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}

	}//GEN-LAST:event_jMenuItemNullTopDepthsActionPerformed

	/**
	 * Mirrors the top-depth handler, clearing base depths instead; the extra warning line appears
	 * when base depths are the ones in use.
	 */
	private void jMenuItemNullBaseDepthsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemNullBaseDepthsActionPerformed
		try {
			String warning = "Set all BASE depths to NULL?";
			if (!sbdb.useSampleTops()) {
				warning += "\nThis is the OPPOSITE of your ssytem preference for using sample base depths!";
			}
			int opt = JOptionPane.showConfirmDialog(this, warning, this.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opt != JOptionPane.YES_OPTION) {
				return;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int nRows = sbdb.setNullSampleDepths(false);
			sbdb.commit();
			JOptionPane.showMessageDialog(this, "Number of rows updated: " + nRows + "\nExit from the control panel and restart.", this.getTitle(), JOptionPane.WARNING_MESSAGE);

		} catch (Exception ex) {
			StackError.showStackError(ex.getMessage(), ex);
			sbdb.doRollback();
			ex.printStackTrace();
		} finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jMenuItemNullBaseDepthsActionPerformed

	/**
	 * Modal dialog describing the connected database.
	 */
	private void jMenuItemDBInfoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemDBInfoActionPerformed
		DialogDBInfo dialog = new DialogDBInfo(this, true, sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemDBInfoActionPerformed

	/**
	 * Each precision item passes its number of decimal places to setLogPrec.
	 */
	private void jRadioButtonMenuItemLOG1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemLOG1ActionPerformed
		this.setLogPrec(1);
	}//GEN-LAST:event_jRadioButtonMenuItemLOG1ActionPerformed

	private void jRadioButtonMenuItemLOG2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemLOG2ActionPerformed
		this.setLogPrec(2);
	}//GEN-LAST:event_jRadioButtonMenuItemLOG2ActionPerformed

	private void jRadioButtonMenuItemLOG3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemLOG3ActionPerformed
		this.setLogPrec(3);
	}//GEN-LAST:event_jRadioButtonMenuItemLOG3ActionPerformed

	/**
	 * Only users with the 0x40 privilege bit reach the auto-merge dialog; others get a warning.
	 */
	private void jMenuItemautoMergeTaxaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemautoMergeTaxaActionPerformed
		if ((sbdb.getUser().getPriv()&0x40)==0){
			JOptionPane.showMessageDialog(this,"You need to be a super-user to change this setting","Auto-merge",JOptionPane.WARNING_MESSAGE);
			return;
		}
		DialogAutoMergeTaxa dialog=new DialogAutoMergeTaxa(this,true,sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemautoMergeTaxaActionPerformed

	/**
	 * If the box is checked and no abbreviation is stored, the user is told to set one, but the
	 * checked state is still stored and committed.
	 */
	private void jCheckBoxMenuItemExportSingleUserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemExportSingleUserActionPerformed
		try {
			if (jCheckBoxMenuItemExportSingleUser.isSelected() && sbdb.getExportSingleUserAbr(false).isEmpty()){
				JOptionPane.showMessageDialog(this, "You must set the single user abbreviation before you export data.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
			sbdb.setExportSingleUser(jCheckBoxMenuItemExportSingleUser.isSelected());
			sbdb.commit();
		} catch (SQLException ex) {
			SbugsExceptionHandler.showStackError(ex, this);
		}
	}//GEN-LAST:event_jCheckBoxMenuItemExportSingleUserActionPerformed

	/**
	 * Only users with the 0x40 privilege bit may set this. It asks again until the trimmed entry
	 * has at most 5 characters, and Cancel returns with nothing changed. For example, " ABCDEF "
	 * trims to 6 characters and is asked again with the invalid-ID message, while " AB " is stored
	 * as "AB". An empty entry is accepted.
	 */
	private void jMenuItemExportABRActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportABRActionPerformed
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You need to be a super-user to change this setting", "Depth Preferences", JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			String abr = null;
			boolean allowed = false;
			do {
				String msg = "Export all data with user ID: ";
				if (abr != null) {
					msg = "That ID is not valid - must be less than 5 letters";
				}
				abr = JOptionPane.showInputDialog(this, msg, this.getTitle(), JOptionPane.WARNING_MESSAGE);
				if (abr == null) {
					return;
				}
				abr = abr.trim();
				if (abr.length() <= 5) {
					allowed = true;
				}
			} while (!allowed);

			// The value is stored and committed, then the menu text is rebuilt to show the new
			// abbreviation.
			sbdb.setExportSingleUserAbr(abr);
			sbdb.commit();
			setExportDataMenu();
		} catch (Exception ex) {
			StackError.showStackError(ex.getMessage(), ex);
		}
	}//GEN-LAST:event_jMenuItemExportABRActionPerformed

	/**
	 * Only users with the 0x40 privilege bit may open the event-prefix dialog.
	 */
	private void jMenuItemEventPrefixActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEventPrefixActionPerformed
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You need to be a super-user to change this setting", "Depth Preferences", JOptionPane.WARNING_MESSAGE);
			return;
		}
		DialogEventPrefix dialog = new DialogEventPrefix(this, true, sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemEventPrefixActionPerformed

	/**
	 * Only users with the 0x40 privilege bit may open the depth-scale dialog; an SQL error while
	 * building it is shown.
	 */
	private void jMenuItemChartScalesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemChartScalesActionPerformed
		if ((sbdb.getUser().getPriv()&0x40)==0){
			JOptionPane.showMessageDialog(this,"You need to be a super-user to change this setting","Depth Preferences",JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			DialogChartScales dialog=new DialogChartScales(this,true,sbdb);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (SQLException sql) {
			showStackError("SQL Error",sql,sbdb);
		}

	}//GEN-LAST:event_jMenuItemChartScalesActionPerformed

	/**
	 * The query dialog is not modal, so the control panel stays usable while it is open.
	 */
	private void jMenuItemQueryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemQueryActionPerformed
		DialogSQLQuery dialog=new DialogSQLQuery(this,false,sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemQueryActionPerformed

	/**
	 * The wait cursor stays on while the modal dialog is open and is reset in the finally block.
	 */
	private void jMenuItemEditWirelineLogPathsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemEditWirelineLogPathsActionPerformed
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			DialogSBChartLogPath dialog=new DialogSBChartLogPath(this,true,sbdb);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			StackError.showStackError(ex.toString(),ex);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}//GEN-LAST:event_jMenuItemEditWirelineLogPathsActionPerformed

	/**
	 * An OK result from the roaming dialog ends the process immediately with status 0.
	 */
	private void jMenuItemRLMRoamActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemRLMRoamActionPerformed
		try {
			DialogRLMRoam dialog=new DialogRLMRoam(this,true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			if (dialog.isOK()){
				System.exit(0);
			}
		} catch (SBException ex) {
			StackError.showStackError(ex.toString(),ex);
		}
	}//GEN-LAST:event_jMenuItemRLMRoamActionPerformed

	/**
	 * Needs the 0x40 privilege bit and a confirmation. The count from SBEvent.autoMerge is
	 * reported after a commit, and any exception rolls the work back.
	 */
	private void jMenuItemMergeDuplicateEventsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemMergeDuplicateEventsActionPerformed
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You need to be a super-user to run this", "Merge events", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "This process merges duplicate events created by a bug in the event generation process.\nYou will need to close the control panel and reopen afterwards. OK to continue?", "Merge events", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int nUpdated = SBEvent.autoMerge(sbdb);
			sbdb.commit();
			JOptionPane.showMessageDialog(this, "Process complete: number updated: " + nUpdated + "\nClose the control panel and reopen.", "Merge events", JOptionPane.WARNING_MESSAGE);
		} catch (Exception ex) {
			sbdb.doRollback();
			StackError.showStackError(ex.toString(), ex);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jMenuItemMergeDuplicateEventsActionPerformed

	private void jRadioButtonMenuItemSingleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemSingleActionPerformed
		if (!this.setEnvPref(false)){
			jRadioButtonMenuItemMultiple.setSelected(false);
			jRadioButtonMenuItemSingle.setSelected(true);
		}
	}//GEN-LAST:event_jRadioButtonMenuItemSingleActionPerformed

	private void jRadioButtonMenuItemMultipleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemMultipleActionPerformed
		if (!this.setEnvPref(true)){
			jRadioButtonMenuItemMultiple.setSelected(true);
			jRadioButtonMenuItemSingle.setSelected(false);			
		}
	}//GEN-LAST:event_jRadioButtonMenuItemMultipleActionPerformed

	private void jRadioButtonMenuItemGuiSystemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemGuiSystemActionPerformed
		setGuiResize(false);
	}//GEN-LAST:event_jRadioButtonMenuItemGuiSystemActionPerformed

	private void jRadioButtonMenuItemGuiSizes100ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItemGuiSizes100ActionPerformed
		setGuiResize(true);
	}//GEN-LAST:event_jRadioButtonMenuItemGuiSizes100ActionPerformed

	/**
	 * Writes the preference only when it differs from the stored one (default true) and asks for a
	 * restart; the running interface keeps its current sizes.
	 */
	private void setGuiResize(boolean resizegui) {
		boolean current = RegistryPreferencesGetter.getGuiResizePreference(true);
		if (current != resizegui) {
			RegistryPreferencesGetter.putGuiResizePreference(resizegui);
			JOptionPane.showMessageDialog(this, "Restart StrataBugs to see changes.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Starts the chart module through openSBChart, which reports any failure.
	 */
	private void jMenuItemSBChartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemSBChartActionPerformed
		openSBChart();
	}//GEN-LAST:event_jMenuItemSBChartActionPerformed

	/**
	 * Only users with the 0x40 privilege bit may edit hierarchy level names.
	 */
	private void jMenuItemHierNamesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemHierNamesActionPerformed
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "Only super-users can change this setting", "Hierarchy Level Names", JOptionPane.WARNING_MESSAGE);
			return;
		}
		DialogHierNames dialog = new DialogHierNames(this, true, sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemHierNamesActionPerformed

	/**
	 * Modal audit-trail dialog on the current database.
	 */
	private void jMenuItemAuditTrailActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemAuditTrailActionPerformed
		DialogAuditTrail dialog = new DialogAuditTrail(this, true, sbdb);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemAuditTrailActionPerformed

	/**
	 * The check box state becomes the stored hints flag through setHints.
	 */
	private void jCheckBoxMenuItemHelpHintsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemHelpHintsActionPerformed
		setHints(jCheckBoxMenuItemHelpHints.isSelected());
	}//GEN-LAST:event_jCheckBoxMenuItemHelpHintsActionPerformed

	/**
	 * If the web service is unavailable, the check box is cleared. After an SQL error the check
	 * box keeps the user's choice.
	 */
	private void jCheckBoxMenuItemWjsbugsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemWjsbugsActionPerformed
		try {
			SbugsSession.getSession().setWjsbugs(jCheckBoxMenuItemWjsbugs.isSelected());
		} catch (UserServiceNotAvailableException notAvailableException) {
			JOptionPane.showMessageDialog(this, notAvailableException.getMessage(), "Web Services Not Available", JOptionPane.ERROR_MESSAGE);
			jCheckBoxMenuItemWjsbugs.setSelected(false);
		} catch (SQLException sql) {
			showStackError("Error setting preference", sql, sbdb);
		}
	}//GEN-LAST:event_jCheckBoxMenuItemWjsbugsActionPerformed

	/**
	 * Opens a fixed page of the help blog.
	 */
	private void jMenuItemWjsbugsAboutActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemWjsbugsAboutActionPerformed
		HelpUtils.openBlog("/2016/11/19/wjsbugs-user/");
	}//GEN-LAST:event_jMenuItemWjsbugsAboutActionPerformed

	/**
	 * Settings are stored only when the dialog returns OK; getConnection reads them again on each
	 * call.
	 */
	private void jMenuItemWjsbugsProxyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemWjsbugsProxyActionPerformed
		DialogProxySettings dialog = new DialogProxySettings(this, RegistryPreferencesGetter.getProxySettings());
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			RegistryPreferencesGetter.putProxySettings(dialog.getProxySettings());
		}
	}//GEN-LAST:event_jMenuItemWjsbugsProxyActionPerformed

	/**
	 * Places the monitor flush against this frame's right edge, at the same height.
	 */
	private void jMenuItemMemoryMonitorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemMemoryMonitorActionPerformed
		DialogMemoryMonitor dialog = DialogMemoryMonitor.getInstance(this);
		dialog.setLocation(this.getX() + this.getWidth(), this.getY());
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemMemoryMonitorActionPerformed

	private void jMenuItemLoggingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemLoggingActionPerformed
		DialogLogging dialog = new DialogLogging(this, true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemLoggingActionPerformed

	/**
	 * Centres the chart generator from getInstance on this frame.
	 */
	private void jMenuItemChartGenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItemChartGenActionPerformed
		DialogChartGen dialog = DialogChartGen.getInstance(this);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_jMenuItemChartGenActionPerformed

	/**
	 * Refused while getRefreshInterval is positive. The dialog is placed with its right edge at
	 * this frame's left edge: for example, a frame at x 400 and a dialog 300 wide puts the dialog
	 * at x 100.
	 */
	private void jMenuItemManualRefreshActionPerformed(ActionEvent evt) {
		if (RefreshHelper.getRefreshInterval() > 0) {
			JOptionPane.showMessageDialog(this, "Auto-refresh is on. Disable this for to use manual refresh.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		DialogManualRefresh dialog = DialogManualRefresh.getInstance(this, sbdb, chartManager);
		dialog.setLocation(this.getX() - dialog.getWidth(), this.getY());
		dialog.setVisible(true);
	}

	/**
	 * If setCountryCase returns false, the check box is flipped back, undoing the click.
	 */
	private void jCheckBoxMenuItemAllowCountryCaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItemAllowCountryCaseActionPerformed
		System.out.println("Item is seleced: " + jCheckBoxMenuItemAllowCountryCase.isSelected());
		if (!setCountryCase(jCheckBoxMenuItemAllowCountryCase.isSelected())) {
			jCheckBoxMenuItemAllowCountryCase.setSelected(!jCheckBoxMenuItemAllowCountryCase.isSelected());
		}
	}//GEN-LAST:event_jCheckBoxMenuItemAllowCountryCaseActionPerformed

	/**
	 * Writes only when the requested value differs from the stored one, but commits in both cases.
	 * Returns false when the 0x40 privilege bit is missing or on an SQL failure.
	 */
	private boolean setCountryCase(boolean b) {
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You need to be a super-user to change this setting", "Country case", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		try {
			if (b && !sbdb.allowCountryCase()) {
				sbdb.setAllowCountryCase(true);
			} else {
				if (!b && sbdb.allowCountryCase()) {
					sbdb.setAllowCountryCase(false);
				}
			}
			sbdb.commit();
		} catch (SQLException ex) {
			SbugsExceptionHandler.showStackError(ex);
			return false;
		}
		return true;
	}

	/**
	 * The precision goes through the session, which may reject it as an invalid field. Errors are
	 * shown, and the radio item stays as clicked.
	 */
	private void setLogPrec(int dp) {
		try {
			SbugsSession.getSession().setLogDp(dp);
			sbdb.commit();
		} catch (InvalidFieldException | SQLException ex) {
			SbugsExceptionHandler.showStackError("Error setting LOG precision", ex, this);
		}
	}

	/**
	 * Without the 0x40 bit, the change applies only to the current user and only after a Yes. With
	 * the bit, index 1 "All database users" (NO_OPTION) makes it global. The database is written
	 * only when the scope is unset, or the scope or top/base choice differs; for example,
	 * re-choosing the current setting with the same scope writes nothing.
	 */
	boolean setDepthPref(boolean topDepths) {
		boolean isGlobal = false;
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			if (JOptionPane.showConfirmDialog(this, "You need to be a super-user to change this for ALL users.\nDo you want to change this for just yourself?", "Depth Preferences", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
				return false;
			}
		} else {
			Object[] buttons = new String[]{"Just myself", "All database users", "Cancel"};
			int opt = JOptionPane.showOptionDialog(this, "Do you want to set this for ALL database users, or just yourself?", "Depth Preferences", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
			if (opt == JOptionPane.CANCEL_OPTION) {
				return false;
			}
			if (opt == JOptionPane.NO_OPTION) {
				isGlobal = true;
			}
		}

		try {
			// A null scope means nothing has been stored yet, so any choice is written.
			if (sbdb.getSampleTopsScope() == null || isGlobal != sbdb.getSampleTopsScope() || topDepths != sbdb.useSampleTops()) {
				sbdb.setSampleTops(topDepths, isGlobal);
				sbdb.commit();
			}
		} catch (SQLException ex) {
			SbugsExceptionHandler.showStackError(ex);
			return false;
		}
		return true;
	}

	/**
	 * Needs the 0x40 privilege bit. It writes only when the requested value differs from the
	 * stored one, commits in both cases, and returns false on refusal or an SQL failure.
	 */
	boolean setEnvPref(boolean allowMultipleEnvSchemes) {
		
		if ((sbdb.getUser().getPriv() & 0x40) == 0) {
			JOptionPane.showMessageDialog(this, "You need to be a super-user to change this setting", "Depth Preferences", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		try {
			if (allowMultipleEnvSchemes && !sbdb.allowMultipleEnvSchemes()) {
				sbdb.setAllowMultipleEnvSchemes(true);
			} else if (!allowMultipleEnvSchemes && sbdb.allowMultipleEnvSchemes()) {
				sbdb.setAllowMultipleEnvSchemes(false);
			}
			sbdb.commit();
		} catch (java.sql.SQLException sql) {
			SbugsExceptionHandler.showStackError(sql);
			return false;
		}
		return true;
	}

	/**
	 * Runs spro.exe from the working directory only if a file of that name exists there. exec
	 * starts it without waiting for it to finish.
	 */
	static void testDongle(Component parent, String title) {

		if (!new File("spro.exe").exists()) {
			System.out.println("Showing msg:");
			JOptionPane.showMessageDialog(parent, "Sentinel tester not found in StrataBugs folder: " + System.getProperty("user.dir"), title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			Runtime.getRuntime().exec("spro.exe");
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(parent, "Error running command:" + ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}

	}

	/**
	 * Thin static delegate to SbugsIO.chooseFileToWrite with the same arguments.
	 */
	static File chooseFile(SBdb db, Component parent, String lastValWin, String lastValUnx, String[] extensions, String[] descriptions, String defaultFileName) {
		return SbugsIO.chooseFileToWrite(db, parent, lastValWin, lastValUnx, extensions, descriptions, defaultFileName);
	}

	/**
	 * A null abbreviation shows "(none set)". The check box shows the stored single-user flag, and
	 * SQL errors are reported against this frame.
	 */
	private void setExportDataMenu() {
		try {
			String s = "Use abbreviation: ";
			String abr = sbdb.getExportSingleUserAbr(true);
			if (abr != null) {
				jMenuItemExportABR.setText(s + abr);
			} else {
				jMenuItemExportABR.setText(s + "(none set)");
			}
			jCheckBoxMenuItemExportSingleUser.setSelected(sbdb.getExportSingleUser(true));
		} catch (SQLException sql) {
			SbugsExceptionHandler.showStackError(sql, this);
		}
	}

	/**
	 * Delegates to SbugsExceptionHandler.showStackError with the message and the exception.
	 */
	@Deprecated
	public static void showStackError(String msg, Exception ex, SBdb sbdb) {
		SbugsExceptionHandler.showStackError(msg, ex);
	}

	/**
	 * True when os.name starts with "Mac".
	 */
	public static boolean isMacPlatform() {
		return System.getProperty("os.name").startsWith("Mac");
	}

	/**
	 * True when os.name contains "Windows".
	 */
	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name").contains("Windows");
	}

	/**
	 * Logs the path each of two library classes was loaded from, found by asking that class's own
	 * loader for its .class resource. When several copies are on the classpath, this shows which
	 * one is used.
	 */
	private void showPOIClasspath() {
		ClassLoader classloader = POIFSFileSystem.class.getClassLoader();
		URL res = classloader.getResource("org/apache/poi/poifs/filesystem/POIFSFileSystem.class");
		String path = res.getPath();
		LOGGER.log(Level.INFO, "POI Core came from {0}", path);
		classloader = XmlOptions.class.getClassLoader();
		res = classloader.getResource("org/apache/xmlbeans/XmlOptions.class");
		path = res.getPath();
		LOGGER.log(Level.INFO, "XmlOptions came from {0}", path);
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ButtonGroup buttonGroupEnvPref;
	/**
	 * The button groups keep each set of radio items to one selection: environment schemes, help
	 * location, LOG precision, sample depths and text sizes.
	 */
	private ButtonGroup buttonGroupHelpLocation;
	private ButtonGroup buttonGroupLGSSamplePrec;
	private ButtonGroup buttonGroupSampleDepths;
	private ButtonGroup buttonGroupSizes;
	/**
	 * The six module buttons. linkSize gives them one width, and each handler checks the licence
	 * before opening its window.
	 */
	private JButton jButtonCharts;
	private JButton jButtonInt;
	private JButton jButtonOrganiser;
	private JButton jButtonSamples;
	private JButton jButtonTaxaDB;
	private JButton jButtonWells;
	/**
	 * Check items whose states the constructor, afterConnect and setExportDataMenu load from
	 * stored preferences.
	 */
	private JCheckBoxMenuItem jCheckBoxMenuItemAllowCountryCase;
	private JCheckBoxMenuItem jCheckBoxMenuItemExportSingleUser;
	private JCheckBoxMenuItem jCheckBoxMenuItemHelpHints;
	private JCheckBoxMenuItem jCheckBoxMenuItemSQLtoCmd;
	private JCheckBoxMenuItem jCheckBoxMenuItemWjsbugs;
	/**
	 * The status and caption labels. afterConnect writes the info labels, startRefresh and
	 * RefreshHelper update the refresh label, and setUpdatesLabel sets the update label.
	 */
	private JLabel jLabelCharts;
	private JLabel jLabelDB;
	private JLabel jLabelInt;
	private JLabel jLabelLicencee;
	private JLabel jLabelLiceneType;
	private JLabel jLabelLocation;
	private JLabel jLabelOrganiser;
	private JLabel jLabelRefresh;
	private JLabel jLabelSamples;
	private JLabel jLabelTaxaDB;
	private JLabel jLabelUpdates;
	private JLabel jLabelUser;
	private JLabel jLabelWells;
	/**
	 * jMenu1 holds the SQL echo item, jMenu2 the null-depth items, jMenu3 the LOG precision items
	 * inside the sample-depth menu, and jMenu4 the text sizes.
	 */
	private JMenu jMenu1;
	private JMenu jMenu2;
	private JMenu jMenu3;
	private JMenu jMenu4;
	private JMenuBar jMenuBar1;
	private JMenu jMenuConfig;
	private JMenu jMenuEnvEntry;
	private JMenu jMenuExport;
	private JMenu jMenuFile;
	private JMenu jMenuHelp;
	private JMenuItem jMenuItemAuditTrail;
	private JMenuItem jMenuItemChartGen;
	private JMenuItem jMenuItemChartScales;
	private JMenuItem jMenuItemConfigAbn;
	private JMenuItem jMenuItemConfigPersonnel;
	private JMenuItem jMenuItemConnect;
	private JMenuItem jMenuItemContents;
	private JMenuItem jMenuItemCopyDatabase;
	private JMenuItem jMenuItemDBInfo;
	private JMenuItem jMenuItemEditWirelineLogPaths;
	private JMenuItem jMenuItemEventPrefix;
	private JMenuItem jMenuItemExit;
	private JMenuItem jMenuItemExportABR;
	private JMenuItem jMenuItemGrants;
	private JMenuItem jMenuItemHelpAbout;
	private JMenuItem jMenuItemHelpCP;
	private JMenuItem jMenuItemHierNames;
	private JMenuItem jMenuItemImageStorage;
	private JMenuItem jMenuItemLoad;
	private JMenuItem jMenuItemLogDef;
	private JMenuItem jMenuItemLogging;
	private JMenuItem jMenuItemManageConnections;
	private JMenuItem jMenuItemManualRefresh;
	private JMenuItem jMenuItemMemoryMonitor;
	private JMenuItem jMenuItemMergeDuplicateEvents;
	private JMenuItem jMenuItemMiscColours;
	private JMenuItem jMenuItemNullBaseDepths;
	private JMenuItem jMenuItemNullTopDepths;
	private JMenuItem jMenuItemQuery;
	private JMenuItem jMenuItemRLMRoam;
	private JMenuItem jMenuItemRefresh;
	private JMenuItem jMenuItemSBChart;
	private JMenuItem jMenuItemSBUpdate;
	private JMenuItem jMenuItemScreen;
	private JMenuItem jMenuItemSpro;
	private JMenuItem jMenuItemWjsbugsAbout;
	private JMenuItem jMenuItemWjsbugsProxy;
	private JMenuItem jMenuItemautoMergeTaxa;
	private JMenu jMenuSampleDepths;
	private JMenu jMenuSetHelpLocation;
	private JMenu jMenuTools;
	private JMenu jMenuWjsbugs;
	/**
	 * jPanel2 is the main panel with the background image; the content pane holds only this panel.
	 */
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanelCharts;
	private JPanel jPanelInfo;
	private JPanel jPanelInt;
	private JPanel jPanelOrganiser;
	private JPanel jPanelSamples;
	private JPanel jPanelTaxaDB;
	private JPanel jPanelWells;
	/**
	 * Radio items that init, setSampleTops, initLogDpMenu and the constructor select from stored
	 * values.
	 */
	private JRadioButtonMenuItem jRadioButtonMenuItemDepthsBase;
	private JRadioButtonMenuItem jRadioButtonMenuItemDepthsTop;
	private JRadioButtonMenuItem jRadioButtonMenuItemGuiSizes100;
	private JRadioButtonMenuItem jRadioButtonMenuItemGuiSystem;
	private JRadioButtonMenuItem jRadioButtonMenuItemHelpLocalFF;
	private JRadioButtonMenuItem jRadioButtonMenuItemHelpLocalFolder;
	private JRadioButtonMenuItem jRadioButtonMenuItemHelpLocalIE;
	private JRadioButtonMenuItem jRadioButtonMenuItemHelpWeb;
	private JRadioButtonMenuItem jRadioButtonMenuItemLOG1;
	private JRadioButtonMenuItem jRadioButtonMenuItemLOG2;
	private JRadioButtonMenuItem jRadioButtonMenuItemLOG3;
	private JRadioButtonMenuItem jRadioButtonMenuItemMultiple;
	private JRadioButtonMenuItem jRadioButtonMenuItemSingle;
	/**
	 * Separators that divide each menu into groups of related items.
	 */
	private Separator jSeparator1;
	private Separator jSeparator10;
	private Separator jSeparator11;
	private Separator jSeparator2;
	private Separator jSeparator3;
	private Separator jSeparator4;
	private Separator jSeparator5;
	private Separator jSeparator6;
	private Separator jSeparator7;
	private Separator jSeparator8;
	private Separator jSeparator9;
	// End of variables declaration//GEN-END:variables
}
