/*
 * Swing window that loads well, dictionary and chart data from files or the live database (db)
 * into a separate workspace database (ws), links each workspace item to a database item through
 * match dialogs, and then saves or exports the result. The file readers fill ws and the shared
 * dataTypes set. startImport then runs a fixed chain of match dialogs, and any dialog that is not
 * confirmed clears inWizard so every later step is skipped. jTabbedPane1 shows the workspace as
 * two dictionary panels plus one JPanelOrganiser table per displayed version; setWorkspace
 * rebuilds these tabs and doViewRefresh refreshes them. Saving wells runs on a SwingWorker that
 * commits one well at a time and reports progress through propertyChange, and most open handlers
 * call checkClear first to keep or replace ws.
 */
package rensaza;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartManager.PANEL_STORE_OPTION;
import rensaza.io.DialogCSVExporOptions;
import rensaza.io.DialogOrganiserReport;
import rensaza.io.DialogSampleDetailsExport;
import rensaza.io.GridBuilderChronoBathy;
import rensaza.io.GridBuilderSampleDetails;
import rensaza.io.OrganiserExportHelper;
import rensaza.io.ReportGenerator;
import rensaza.organiser.DialogExportWord;
import rensaza.organiser.DialogPaleoImport;
import rensaza.refresh.RefreshHelper;
import rensaza.uiutil.FileChooserUtils;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import rensaza.util.UserPrefsHelper;

import model2_1.AbnScheme;
import model2_1.AgeCurve;
import model2_1.AnalystHeader;
import model2_1.BugWareReader;
import model2_1.CSVReader;
import model2_1.ChecklistReader;
import model2_1.CompositeStandard;
import model2_1.CompositeStandardEvent;
import model2_1.DEXFile;
import model2_1.EnvScheme;
import model2_1.GenericReader;
import model2_1.Genus;
import model2_1.GeoSciReader;
import model2_1.IGDIntervalEnv;
import model2_1.IGDScheme;
import model2_1.IGDXLSReader;
import model2_1.InterpHdr;
import model2_1.Lastval;
import model2_1.LithBase;
import model2_1.LogDef;
import model2_1.PDIReader;
import model2_1.Project;
import model2_1.RGReader;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.SISSbugsReader;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.SampleOccReaderXLS;
import model2_1.SampleReaderXLS;
import model2_1.SampleType;
import model2_1.SbugsReader;
import model2_1.Smpdtl;
import model2_1.Source;
import model2_1.TSCreatorReader;
import model2_1.Taxon;
import model2_1.TaxonOcc;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import model2_1.Well;
import model2_1.WellEPaleoReader;
import model2_1.WellEventBSEEXLS;
import model2_1.WellEventEquinorXLS;
import model2_1.WellHeader;
import model2_1.WellHeaderXLS;
import model2_1.WellInterp;
import model2_1.WellLstratBujakXLS;
import model2_1.WsLithology;
import model2_1.WsWell;
import model2_1.api.Discipline;
import model2_1.organiser.LithologyImporter;
import model2_1.organiser.PaleoWorkspaceImporter;
import util.FilePathUtils;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.UnmatchedException;
import util.exception.StackError;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.GridWriter;
import util.status.SbugsStatus;
import util.status.StringStatus;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Main organiser window: a menu bar, a toolbar of shortcuts, a destination-project selector and a
 * tabbed pane. It implements PropertyChangeListener.
 * FrameOrganiser is a Frame that holds JPanelOrganiser tabs. A JPanelOrganiser may be tied to an InterpHdr; a tab is
 * added for each loaded interpretation that has data.
 * Organiser window that matches workspace contents (ws) against the database (db); inWizard is
 * cleared whenever a match dialog is not confirmed, which ends the wizard sequence and lets the
 * view refresh.
 * Organiser window: each menu handler checks its preconditions (licence, cleared state, export
 * permission, loaded wells) before any file is chosen or written, and returns early when one
 * fails.
 */
@SuppressWarnings("serial")
public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

	/**
	 * Icon resource names handed to super.init together with the window title when the frame is
	 * initialised.
	 */
	private static final String[] FRAME_ICONS = {"48Org.png", "32Org.png", "24Org.png", "16Org.png"};
	/**
	 * Class logger; the report and sample-summary handlers record their failures here at SEVERE
	 * before showing the error dialog.
	 */
	private static final Logger log = Logger.getLogger(FrameOrganiser.class.getName());

	/**
	 * Owning main window. This frame removes itself from parent.organiserFrames on exit or close,
	 * and saving charts copies into parent's chart manager.
	 */
	private final FrameRensaza parent;

	//live db link
	private final SBdb db;

	//chart manager for this workspace
	private ChartManager wsCM;
	//workspace database
	private SBdb ws;
	/** Units to export. */
	private char units = 'D';

	/**
	 * Model shared by jComboBoxProject and jComboBoxChartProject, so both list the same entries
	 * and share one selected item. Entry 0 is the String "Global" and the rest are Project
	 * objects, so any selection that is not a Project means project ID 0.
	 */
	private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
	//linked project (if any)
	private Project project;
	/**
	 * Integer codes of the data types in play for this workspace. Readers add to it, the
	 * data-types dialog and the export wizards replace it, and saveUserDefaults stores it as
	 * space-separated text under "JSDT" so loadUserDefaults can restore it on the next open.
	 */
	final Set<Integer> dataTypes = new HashSet<>();
	//to flag when loading from SBDB wizard
	/** flag so that each child dialog knows that it's part of a sequence of
	 * wizard pages - if any page is cancelled at any stage the wizard is
	 * cancelled
	 */
	private boolean inWizard;

	/**
	 * Records which table auto-resize mode the auto-scroll menu item applied last; starts true
	 * because the auto-scroll menu item starts selected.
	 */
	private boolean autoResize = true;
	//progress:
	private ProgressMonitor pm;
	/**
	 * True while the background well-save task is running. checkClear refuses to clear or load the
	 * workspace while it is set, and the task resets it in its finally block and again in done().
	 */
	@SuppressWarnings("unused")
	boolean isSavingData = false;

	/**
	 * Source consulted by autoMatch for taxa and events that name matching leaves unlinked; null
	 * means none. init restores it from the "AUTOMATCH" Lastval entry, and the auto-match handlers
	 * store it there.
	 */
	private Source autoMatchSource;

	/**
	 * Titles of the two dictionary tabs; setWorkspace creates its tabs with these same title
	 * strings.
	 */
	private static final String DICT_TAB_NAME = "Dictionaries";
	private static final String CHART_TAB_NAME = "Charts & Templates";

	/**
	 * Remembers the last palaeoenvironment and lithology import files so their choosers reopen at
	 * the same place; it is built from db in the constructor.
	 */
	private final UserPrefsHelper prefsHelper;
	// Exporter
	private OrganiserExportHelper exporter;

	private JFileChooser jFileChooserCommonOpen;
	/**
	 * The file choosers are created lazily by the setup*FileChooser methods and then kept, so each
	 * one reopens in the directory it was last left in for the life of this frame.
	 */
	private JFileChooser jFileChooserDEX;
	// GUI components
	private JFileChooser jFileChooserCSV;
	private JFileChooser jFileChooserXML;
	private JFileChooser jFileChooserXLS;
	private JFileChooser jFileChooserZIP;
    

	/** 
	 * raw data chart previews
	 */
	/**
	 * Map of Chart object in workspace for preview
	 */
	HashMap<Integer,Chart> chartPreviews = new HashMap<>();

	/**
	 * Order matters here: prefsHelper and exporter are created first, initComponents builds every
	 * Swing component, and only then does init run, because init needs the tabbed pane, the
	 * project combo and the menu items.
	 */
	public FrameOrganiser(FrameRensaza parent, SBdb db) throws SQLException, SBException {
		this.parent = parent;
		this.db = db;
		this.prefsHelper = new UserPrefsHelper(db);
		this.exporter = new OrganiserExportHelper(this);
		initComponents();
		init();
	}

	/**
	 * Finishes construction: sets title and icons, installs an empty workspace, restores user
	 * defaults, fills the project list, attaches listeners and restores the auto-match setting.
	 */
	private void init() throws SQLException, SBException {
		super.init("Organiser - StrataBugs", FRAME_ICONS);
		// Starts with a new workspace SBdb built from db; setWorkspace also creates the two
		// dictionary tabs and the base well table.
		setWorkspace(new SBdb(db));

		// set user defaults
		loadUserDefaults();
		// create project combo
		fillProjectCombo();

		// Guards the destination project. A new selection is undone when workspace taxon groups or
		// group sets are already linked to another project. Example: groups linked to project 7
		// and the user picks Global (project null) gives a warning, and the combo is set back to
		// db.getProject(7).
		jComboBoxProject.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only SELECTED is handled, so the check runs once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Project project = null;
					if (jComboBoxProject.getSelectedItem() instanceof Project) {
						project = (Project) jComboBoxProject.getSelectedItem();
					}

					int committedToProject = getWsProject();
					if (committedToProject > 0 && (project == null || project.getID() != committedToProject)) {
						JOptionPane.showMessageDialog(FrameOrganiser.this,
													  "Cannot change project: some items in the workspace are already linked to another project.",
													  getTitle(), JOptionPane.WARNING_MESSAGE);
						if (committedToProject == 0) {
							jComboBoxProject.setSelectedIndex(0);
						} else {
							try {
								// Reselecting the committed project fires this listener again, but
								// that project's ID now equals committedToProject, so no second
								// warning appears.
								jComboBoxProject.setSelectedItem(db.getProject(committedToProject));
							} catch (SQLException sql) {
								FrameRensaza.showStackError("Error", sql, db);
							}
						}
					}
				}
			}

		});

		// On a Mac the Help title gets a trailing space, Exit becomes "Close Organiser" and the
		// combo uses the pop-down style client property.
		if (FrameRensaza.isMacPlatform()) {
			jMenuHelp.setText("Help ");
			jMenuItemExit.setText("Close Organiser");
			jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		}

		// Keeps the project list current. When db notifies with a Project that is not already in
		// the combo (compared by identity), the list is rebuilt and the earlier selection is put
		// back. Notifications with any other argument are ignored.
		db.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				if (o == db && arg instanceof Project) {
					boolean found = false;
					for (int i = 0; i < jComboBoxProject.getItemCount(); i++) {
						if (jComboBoxProject.getItemAt(i) == arg) {
							found = true;
							break;
						}
					}

					if (!found) {
						Object item = jComboBoxProject.getSelectedItem();
						fillProjectCombo();
						jComboBoxProject.setSelectedItem(item);
					}
					return;
				}
			}
		});

		// "AUTOMATCH" holds "N" when auto match is off, otherwise a source ID or "NOSOURCE". Any
		// value other than "N" switches auto match on; autoMatchSource is set only when a source
		// ID equals it ignoring case, so "NOSOURCE" leaves it null.
		try {
			String strg = Lastval.getString(db, "AUTOMATCH");
			if (strg != null && !strg.equalsIgnoreCase("N")) {
				List<Source> sources = Source.getSources(db);
				for (Source source : sources) {
					if (source.getID().equalsIgnoreCase(strg)) {
						autoMatchSource = source;
						break;
					}
				}
				jCheckBoxMenuItemAutoMatch.setSelected(true);
			}
		} catch (SQLException sql) {
			sql.printStackTrace();
			jCheckBoxMenuItemAutoMatch.setSelected(false);
		}
		// The menu label is built only after both the checkbox and the source are known.
		setSourceMenuText();

		// Files dropped onto the tab area follow the guided-import path without the licence check:
		// checkClear(false), where "No" cancels instead of adding data, then openCommon(file),
		// then the match wizard only if the file was read.
		jTabbedPane1.setTransferHandler(new OrganiserTransferHandler(new OrganiserTransferHandler.FileImportAction() {
			@Override
			public void importFile(File file) {
				if (!checkClear(false)) {
					return;
				}
				if (openCommon(file)) {
					startImport();
				}
			}
		}));
	}

	/**
	 * Builds the Auto match menu label from the checkbox and the source, e.g. "Auto match [source:
	 * X]", "Auto match [no source]" or "Auto match [off]".
	 */
	private void setSourceMenuText() {
		String text = "Auto match [";
		if (!jCheckBoxMenuItemAutoMatch.isSelected()) {
			text += "off";
		} else if (autoMatchSource != null) {
			text += "source: " + autoMatchSource.getID();
		} else {
			text += "no source";
		}
		jMenuAutoMatch.setText(text + "]");
	}

	/**
	 * Rebuilds the shared project list. removeAllItems empties projectModel, "Global" is added
	 * first so it always sits at index 0, and then db.loadProjectCombo appends the database
	 * projects.
	 */
	private void fillProjectCombo() {
		jComboBoxProject.removeAllItems();
		projectModel.addElement("Global");
		try {
			db.loadProjectCombo(projectModel, false);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error loading projects", sql, db);
		}
	}

	/**
	 * Returns the project that the workspace is already tied to: the first positive project ID
	 * linked from a taxon group, or failing that from a group set. Returns 0 when nothing is
	 * linked to a project, and also returns 0 after showing an SQL error.
	 */
	private int getWsProject() {
		try {
			for (TxGroup group : ws.getTxGroups()) {
				if (group.getLink() != null && group.getLink().getProjID() > 0) {
					return group.getLink().getProjID();
				}
			}

			for (TxGroupSet set : ws.getTxGroupSets()) {
				if (set.getLink() != null && set.getLink().getProjID() > 0) {
					return set.getLink().getProjID();
				}
			}
			return 0;
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
			return 0;
		}
	}


	/**
	 * Loads three Apache POI classes by name so that a missing library shows up at once as
	 * ClassNotFoundException. The first two use this class's loader and are initialised; the third
	 * uses the given loader and is not initialised.
	 */
	static void loadPOIClasses(ClassLoader loader) throws ClassNotFoundException {
		// just loading the classes here to ensure they are present to the class loader
		Class.forName("org.apache.poi.poifs.filesystem.POIFSFileSystem");
		Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
		Class.forName("org.apache.poi.hssf.record.DrawingSelectionRecord", false, loader);
	}

	/**
	 * Reads a dictionary into the given workspace (which shadows the ws field) against db and
	 * refreshes the view. Every listed exception type is shown through the exception handler, so
	 * callers get no failure signal.
	 */
	private void openGeneric(SBdb ws) {
		try {
			GenericReader.ReadBugWareDictionary(ws, db);
			refreshView();
		} catch (SBPermissionException | SBException | SQLException | IOException ex) {
			SbugsExceptionHandler.showStackError(ex, this);
		}
	}

	public ChartManager getWsChartManager() {
		return this.wsCM;
	}

	/**
	 * Guided import. When the licence check fails the frame is closed. Otherwise checkClear(false)
	 * treats "No" as cancel, the common-types chooser reads one file, and startImport runs only
	 * when that read succeeded.
	 */
	void importFile() {
		if (!SbugsLicense.checkRLMlicense()) {
			JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
			jMenuItemExitActionPerformed(null);
			return;
		}
		if (!checkClear(false)) {
			return;
		}
		if (openCommon()) {
			startImport();
		}
	}

	/**
	 * Runs the import wizard in a fixed order, because later matches depend on earlier links:
	 * events need their taxa linked, composite standards need their events linked, and taxon
	 * groups need their taxa and genera linked. Each step runs only if inWizard is still true and
	 * the workspace holds that kind of item. Wells are matched last, and then the data is offered
	 * for saving.
	 */
	private void startImport() {
		// When neither wells nor chart data were loaded there is nothing to match, and the view is
		// not refreshed either.
		if (ws.getnLoadedWells() == 0 && (wsCM == null || !wsCM.hasDataLoaded())) {
			return;
		}

		// Each match dialog clears inWizard when it is not confirmed, and every later step tests
		// the flag. One cancel therefore ends the whole sequence, and the final refreshView still
		// runs.
		inWizard = true;
		// With more than two type codes loaded the user first confirms which types to keep;
		// cancelling that dialog ends the wizard. With two or fewer codes the types are used as
		// they were read.
		if (dataTypes.size() > 2) {
			// need to ask what data types
			jMenuItemDataTypesActionPerformed(null);
		}

		// The analysts dialog opens only if some workspace user has no database link. If the users
		// cannot be read, the dialog is shown anyway.
		if (inWizard) {
			boolean matchAnalysts = false;
			try {
				for (Userdef user : ws.getUsers()) {
					if (user.getLink() == null) {
						matchAnalysts = true;
						break;
					}
				}
			} catch (SQLException sql) {
				sql.printStackTrace();
				matchAnalysts = true;
			}
			if (matchAnalysts) {
				matchAnalysts();
			}
		}

		// Abundance schemes matter only for analysis data (the codes tested by hasFssDataTypes). A
		// default scheme is ensured first, and then every unlinked scheme that has occurrences
		// gets its own dialog, stopping at the first cancel. Any exception here also ends the
		// wizard.
		if (inWizard && hasFssDataTypes()) {
			try {
				ws.checkDefaultAbnScheme();
				for (AbnScheme scheme : ws.getAbnSchemes()) {
					if (scheme.getLink() == null && ws.hasAbnSchemeOccs(scheme)) {
						matchAbnScheme(scheme);
						if (!inWizard) {
							break;
						}
					}
				}
			} catch (Exception e) {
				StackError.showStackError("Error during import", e);
				inWizard = false;
			}
		}

		// Taxa are matched before genera, events, composite standards and taxon groups, because
		// those later dialogs check that their taxa are already linked. They are needed for
		// analysis types, type 16, or any taxon group, provided the workspace holds taxa.
		try {
			if (inWizard && (hasFssDataTypes() || dataTypes.contains(16)
							 || !ws.getTxGroups().isEmpty()) && ws.hasTaxa()) {
				matchTaxa(null);
			}

			if (inWizard && !ws.getIndependentGenera().isEmpty()) {
				matchGenera();
			}

			// Events are matched only for type 16. This runs after taxon matching because
			// matchEvents refuses while any event's taxon is unlinked.
			if (inWizard && dataTypes.contains(16) && ws.hasEvents()) {
				matchEvents();
			}

			// Only composite standards that the workspace charts reference get a dialog;
			// matchCmpStd itself refuses until their events are linked.
			if (inWizard && wsCM != null) {
				for (CompositeStandard std : ws.getCompositeStandards()) {
					if (wsCM.hasOccurrences(std)) {
						matchCmpStd(std);
						if (!inWizard) {
							break;
						}
					}
				}
			}

			if (inWizard && !ws.getLogDefs().isEmpty()) {
				matchLogDefs();
			}

			// Versions are matched when wells are loaded with an interpreted data type, or when
			// the charts reference interpretation occurrences.
			if (inWizard && ((ws.getnLoadedWells() > 0 && hasIGDDataTypes()) || (wsCM != null && wsCM.hasInterpOccs(null)))) {
				matchInterps();
			}

			// Interval units and picked surfaces are matched for the zone codes 10 to 13
			// (hasIGDZoneDataTypes) or for type 14, and only when wells are loaded.
			if (inWizard && (ws.getnLoadedWells() > 0
							 && (hasIGDZoneDataTypes() || dataTypes.contains(14)))) {
				jMenuItemMatchIGDIntervalsActionPerformed(null);
			}

			// Stratigraphic schemes get a dialog only if unlinked and used by the charts.
			if (inWizard && wsCM != null) {
				for (IGDScheme scheme : ws.getIGDSchemes()) {
					if (scheme.getLink() == null && wsCM.hasOccurrences(scheme)) {
						matchIGDScheme(scheme);
						if (!inWizard) {
							break;
						}
					}
				}
			}

			if (inWizard && !ws.getAgeCurves().isEmpty()) {
				matchAgeCurves();
			}

			// Palaeoenvironment schemes are checked when an environment-bearing type is loaded or
			// charts exist. A scheme qualifies if it is unlinked and used by workspace samples or
			// by the charts. Errors here end the wizard but the outer flow still reaches
			// refreshView.
			if (inWizard && (hasEnvDataType() || wsCM != null)) {
				try {
					for (EnvScheme scheme : ws.getEnvSchemes()) {
						if (scheme.getLink() == null
							&& (ws.hasEnvSchemeOccs(scheme) || (wsCM != null && wsCM.hasOccurrences(scheme)))) {
							matchEnvScheme(scheme);
							if (!inWizard) {
								break;
							}
						}
					}
				} catch (SQLException | SBException e) {
					StackError.showStackError(e.getMessage(), e);
					inWizard = false;
				}
			}

			// Groups are sorted by their natural order so the dialogs come up in a stable
			// sequence. Only groups that have occurrences in group sets or in charts are offered,
			// and only when chart data is loaded.
			if (inWizard && wsCM != null && wsCM.hasDataLoaded()) {
				List<TxGroup> sortedGroups = new ArrayList<>(ws.getTxGroups());
				Collections.sort(sortedGroups);
				for (TxGroup group : sortedGroups) {
					if (ws.hasGrpSetOccurrences(group) || wsCM.hasOccurrences(group)) {
						matchTxGroup(group);
						if (!inWizard) {
							break;
						}
					}
				}
			}

			if (inWizard && wsCM != null && wsCM.hasDataLoaded()) {
				for (TxGroupSet set : ws.getTxGroupSets()) {
					if (wsCM.hasOccurrences(set)) {
						matchTxGroupSet(set);
						if (!inWizard) {
							break;
						}
					}
				}
			}

			// Wells are matched last, after every dictionary item they refer to has had its chance
			// to be linked.
			if (inWizard && ws.getnLoadedWells() > 0) {
				jMenuItemMatchWellsActionPerformed(null);
			}

			// Ending the wizard: with wells loaded the user confirms a well save, which runs in
			// the background, and its done() offers the charts afterwards. Without wells the
			// charts are offered directly and the wizard ends here.
			if (inWizard) {
				if (ws.getnLoadedWells() > 0) {
					if (JOptionPane.showConfirmDialog(this, "Save all well data to database?",
													  getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						saveInDatabase(false);
					} else {
						inWizard = false;
					}
				} else {
					saveChartInDatabaseWizard();
					inWizard = false;
				}
			}
		} catch (SQLException sbe) {
			// SQL errors from the workspace queries end the wizard; the view is refreshed in
			// either case.
			SbugsExceptionHandler.showStackError(sbe);
			inWizard = false;
		}
		refreshView();
	}

	/**
	 * Offers to save all charts as the last wizard step, and only if the wizard is still running
	 * and chart data exists. Both combos share projectModel and its selected item, so the dialog
	 * opens on the current destination project. "No" ends the wizard, and the view is refreshed in
	 * every case.
	 */
	private void saveChartInDatabaseWizard() {
		if (inWizard && wsCM != null && wsCM.hasDataLoaded()) {
			jComboBoxChartProject.setSelectedItem(jComboBoxProject.getSelectedItem());
			if (JOptionPane.showConfirmDialog(this, jPanelSaveChartsInDatabase,
											  getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// Copies the project chosen in the dialog back to the main combo, because
				// saveChartsInDatabase reads the destination from jComboBoxProject.
				jComboBoxProject.setSelectedItem(jComboBoxChartProject.getSelectedItem());
				saveChartsInDatabase();
			} else {
				inWizard = false;
			}
		}
		refreshView();
	}

	/**
	 * Links workspace items to database items without dialogs, after each file open, when the
	 * checkbox is on. Order matters: users, taxa, independent genera, events and then taxon
	 * groups, since a group links only once all its members are linked. Each stage refreshes just
	 * its own dictionary branch.
	 */
	private void autoMatch() {
		if (!jCheckBoxMenuItemAutoMatch.isSelected()) {
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		System.out.println("Auto-matching... Source: " + autoMatchSource);
		try {
			// A workspace user links to the database user with the same abbreviation when the
			// workspace name is empty, or equal ignoring case. Example: abbreviation "AB" with
			// name "Name A" does not link to a database "AB" named "Name B".
			for (Userdef wsUser : ws.getUsers()) {
				if (wsUser.getLink() == null) {
					Userdef dbUser = db.getUser(wsUser.getAbr());
					if (dbUser != null) {
						if (wsUser.getName() == null || wsUser.getName().isEmpty()) {
							wsUser.setLink(dbUser);
						} else if (wsUser.getName().equalsIgnoreCase(dbUser.getName())) {
							wsUser.setLink(dbUser);
						}
					}
				}
			}
			refreshView(Userdef.class);

			// Taxa are matched by name first. Any taxon still unlinked is then looked up through
			// the chosen source, with one Statement shared by all lookups and closed by
			// try-with-resources.
			if (ws.hasTaxa()) {
				ws.matchAllTaxa(db, false);
				if (autoMatchSource != null) {
					try (Statement stmt = db.getDatabase().createStatement()) {
						for (Taxon taxon : ws.getTaxa()) {
							if (taxon.getLink() == null) {
								autoMatchSource.getTaxon(db, stmt, taxon);
							}
						}
					}
				}
				refreshView(Taxon.class);
			}

			if (!ws.getIndependentGenera().isEmpty()) {
				ws.matchAllGeneraIndependent(db, false);
			}

			// An event first looks for a link of its own type. If that fails but one of any type
			// is found, the wells' composite event type is updated to match. Afterwards the source
			// may match any that remain.
			if (ws.hasEvents()) {
				for (SBEvent event : ws.getEvents()) {
					if (event.getLink() == null) {
						event.findLink(db);
						if (event.getLink() == null && event.findLinkAnyType(db)) {
							ws.updateWellCsEventType(event);
						}
					}
				}
				if (autoMatchSource != null) {
					autoMatchSource.matchEvents(db, ws.getEvents());
				}
				refreshView(SBEvent.class);
			}

			// A workspace group is linked to the database group of the same name in the
			// destination project only when every member taxon and genus is linked and those links
			// equal the database group's members exactly. Example: workspace {A,B} linked to
			// {A',B'} against database {A',B',C'} is not linked.
			if (!ws.getTxGroups().isEmpty()) {
				TxGroup dbGroup;
				Collection<Taxon> txGroupTaxa;
				l2:
				for (TxGroup wsGroup : ws.getTxGroups()) {
					if (wsGroup.getLink() == null) {
						dbGroup = db.getTxGroup(wsGroup.getName(), getProjID());
						if (dbGroup != null) {
							txGroupTaxa = ws.getTxGroupTaxa(wsGroup, false);
							Set<Taxon> linkedTaxa = new HashSet<>();
							// The labelled continue skips to the next group as soon as any member
							// taxon or genus is unlinked.
							for (Taxon t : txGroupTaxa) {
								if (t.getLink() == null) {
									continue l2;
								}
								linkedTaxa.add(t.getLink());
							}

							Collection<Genus> txGroupGenera = ws.getTxGroupGenera(wsGroup);
							Set<Genus> linkedGenera = new HashSet<>();
							for (Genus g : txGroupGenera) {
								if (g.getLink() == null) {
									continue l2;
								}
								linkedGenera.add(g.getLink());
							}

							Set<Taxon> taxa = new HashSet<>(db.getTxGroupTaxa(dbGroup, false));
							Set<Genus> genera = new HashSet<>(db.getTxGroupGenera(dbGroup));

							if (taxa.equals(linkedTaxa) && genera.equals(linkedGenera)) {
								wsGroup.setLink(dbGroup);
							}
						}
					}
				}
				refreshView(TxGroup.class);
			}
		} catch (SQLException | SBException e) {
			// Database and model errors are reported but do not stop the frame; in all outcomes
			// the finally block restores the cursor.
			FrameRensaza.showStackError("Error", e, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Full refresh, run synchronously on the calling thread; the class-specific overload below
	 * posts its refresh to the event queue instead.
	 */
	private void refreshView() {
		doViewRefresh(null);
	}

	/**
	 * The refresh runs later on the event dispatch thread, which rebuilds the tables one refresh
	 * at a time; errors are reported by doViewRefresh itself.
	 */
	private void refreshView(final Class<?> dataType) {
		SwingUtilities.invokeLater(() -> doViewRefresh(dataType));
	}

	/**
	 * Refreshes every table panel and sorts it again. Dictionary panels rebuild their whole tree
	 * when dataType is null, otherwise only the branch for that class. Any error is shown once for
	 * the whole pass.
	 */
	private void doViewRefresh(Class<?> dataType) {
		try {
			for (Component comp : jTabbedPane1.getComponents()) {
				if (comp instanceof JPanelOrganiser) {
					JPanelOrganiser panel = (JPanelOrganiser) comp;
					panel.refreshView(true);
					panel.sort();
				} else if (comp instanceof JPanelOrganiserDict) {
					if (dataType == null) {
						((JPanelOrganiserDict) comp).initTreeData(wsCM, ws);
					} else {
						((JPanelOrganiserDict) comp).refresh(dataType, ws, wsCM);
					}
					comp.repaint();
				}
			}
		} catch (SQLException | SBException | RuntimeException e) {
			FrameRensaza.showStackError("Error refreshing view", e, db);
		}
	}

    /**
     * Tidies the tabs after a file is read. Well tables are removed when no wells were loaded and
     * the chart tab when no chart data exists. Then the first remaining well table, or else the
     * chart tab, is selected, and auto-match runs.
     */
    private void finishFileOpen() {
		// remove tabs that have no data to show
		List<Component> toRemove = new ArrayList<>();
		// Components are collected first and removed afterwards, so the pane is not changed while
		// it is being scanned.
		for (Component comp : jTabbedPane1.getComponents()) {
			if (comp instanceof JPanelOrganiser) {
				if (ws.getnLoadedWells() == 0) {
					toRemove.add(comp);
				}
			} else if (comp instanceof JPanelOrganiserDict) {
				if (((JPanelOrganiserDict) comp).charts && (wsCM == null || !wsCM.hasDataLoaded())) {
					toRemove.add(comp);
				}
			}
		}

		for (Component c : toRemove) {
			jTabbedPane1.remove(c);
		}

		// show first tab
		if (ws.getnLoadedWells() > 0) {
			for (Component comp : jTabbedPane1.getComponents()) {
				if (comp instanceof JPanelOrganiser) {
					jTabbedPane1.setSelectedComponent(comp);
					break;
				}
			}
		} else if (wsCM != null && wsCM.hasDataLoaded()) {
			for (Component comp : jTabbedPane1.getComponents()) {
				if (comp instanceof JPanelOrganiserDict && ((JPanelOrganiserDict) comp).charts) {
					jTabbedPane1.setSelectedComponent(comp);
					break;
				}
			}
		}

		// Auto-matching runs after the tabs are settled, so the refreshes it posts reach the
		// panels that stay.
		autoMatch();
    }

	/**
	 * Stores dataTypes as space-separated codes under "JSDT", in set iteration order; e.g. {1, 10}
	 * becomes "1 10 ". An empty set writes nothing, so the previous value is kept. A failed write
	 * is rolled back.
	 */
	private void saveUserDefaults() {
		String dTypes = "";
		for (Integer dataType : dataTypes) {
			dTypes += dataType.toString() + " ";
		}
		if (dTypes.length() > 0) {
			try {
				Lastval.putString(db, "JSDT", dTypes);
				db.commit();
			} catch (SQLException e) {
				db.doRollback();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the depth units from "INDXUNT" and the data types from "JSDT". A '\0' units value
	 * means nothing was stored, and the radio buttons are synchronised only when the value
	 * actually changes. Example: "1 10 " restores {1, 10}.
	 */
	private void loadUserDefaults() {
		try {
			char newUnits = Lastval.getChar(db, "INDXUNT");
			if (newUnits != '\0' && newUnits != units) {
				units = newUnits;
				jRadioButtonMenuItemFeet.setSelected(units == 'F');
				jRadioButtonMenuItemMetres.setSelected(units == 'M');
				jRadioButtonMenuItemDrilled.setSelected(units == 'D');
			}
			String dTypes = Lastval.getString(db, "JSDT");
			if (dTypes != null && dTypes.length() > 0) {
				StringTokenizer st = new StringTokenizer(dTypes);
				while (st.hasMoreTokens()) {
					dataTypes.add(new Integer(st.nextToken()));
				}
				refreshView();
			}
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
	}

    /**
     * Creates every menu, toolbar button and panel, attaches each one to its handler method, and
     * lays out the toolbar, the project selector and the tabbed pane. Both project combos are
     * given projectModel.
     */
    private void initComponents() {

        buttonGroupMenuUnits = new ButtonGroup();
        jPanelSaveChartsInDatabase = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jComboBoxChartProject = new JComboBox();
        jMenuItem1 = new JMenuItem();
        jToolBar1 = new JToolBar();
        jButtonImport = new JButton();
        jButtonExport = new JButton();
        jSeparator3 = new JToolBar.Separator();
        jButtonOpenFile = new JButton();
        jButtonOpenWells = new JButton();
        jButtonOpenProject = new JButton();
        jSeparator4 = new JToolBar.Separator();
        jButtonSaveToDatabase = new JButton();
        jButtonSaveToFile = new JButton();
        jSeparator7 = new JToolBar.Separator();
        jButtonDataTypes = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jLabel1 = new JLabel();
        jButtonProject = new JButton();
        jComboBoxProject = new JComboBox();
        jMenuBar1 = new JMenuBar();
        jMenuFile = new JMenu();
        jMenuItemGuidedImport = new JMenuItem();
        jMenuItemGuidedExport = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuOpenFile = new JMenu();
        jMenuItemOpenCommon = new JMenuItem();
        jSeparator10 = new JPopupMenu.Separator();
        jMenuItemOpenDEX = new JMenuItem();
        jMenuItemOpenXML = new JMenuItem();
        jMenuItemOpenCSV = new JMenuItem();
        jMenuItemOpenZip = new JMenuItem();
        jMenuItemOpenBugWare = new JMenuItem();
        jMenuItemOpenBugWareDictionary = new JMenuItem();
        jMenuItemOpenChecklist = new JMenuItem();
        jMenuItemOpenRG = new JMenuItem();
        jMenuItemOpenSbugs = new JMenuItem();
        jMenuItemOpenSISSbugs = new JMenuItem();
        jMenuItemOpenGeoSci = new JMenuItem();
        jMenuItemOpenIGDXLS = new JMenuItem();
        jMenuItemOpenOWXLS = new JMenuItem();
        jMenuItemOpenSampleXLS = new JMenuItem();
        jMenuItemOpenSampleOccXLS = new JMenuItem();
        jMenuItemOpenSampleOccXLS2 = new JMenuItem();
        jMenuItemOpenWellHeaderXLS = new JMenuItem();
        jMenuItemOpenEventsBSEE = new JMenuItem();
        jMenuItemOpenEventsGoM = new JMenuItem();
        jMenuItemOpenBuakLithostrat = new JMenuItem();
        jMenuItemReadPaleoenvironmentIntervals = new JMenuItem();
        jMenuItemReadWellLithology = new JMenuItem();
        jMenuItemEPaleo = new JMenuItem();
        jSeparator12 = new JPopupMenu.Separator();
        jMenuItemOpenTSCreator = new JMenuItem();
        jMenuItemODM = new JMenuItem();
        jMenuItemPDI = new JMenuItem();
        jMenuItemOpenWells = new JMenuItem();
        jMenuItemOpenProject = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemSaveInDatabase = new JMenuItem();
        jMenuItemSaveChartsInDatabase = new JMenuItem();
        jMenuSaveToFile = new JMenu();
        jMenuItemSaveZipFile = new JMenuItem();
        jMenuItemSaveDEX = new JMenuItem();
        jMenuItemSaveText = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItemSaveChronoBathy = new JMenuItem();
        jMenuItemSaveRanges = new JMenuItem();
        jMenuItemSampleSummaryExport = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItemGuidedExportBHP = new JMenuItem();
        jMenuItemGuidedExportSPDC = new JMenuItem();
        jMenuItemExportXLSInterpretedWorkbook = new JMenuItem();
        jMenuItemMultiWellFlatFile = new JMenuItem();
        jMenuItemExportProjectEvents = new JMenuItem();
        jMenuItemExportWordReport = new JMenuItem();
        jSeparator15 = new JPopupMenu.Separator();
        jMenuItemReplaceAll = new JMenuItem();
        jMenuItemReport = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        jMenuItemExit = new JMenuItem();
        jMenuView = new JMenu();
        jMenuItemDataTypes = new JMenuItem();
        jMenuItemViewVersion = new JMenuItem();
        jMenuItemRemoveVersion = new JMenuItem();
        jMenuItemViewExclude = new JMenuItem();
        jSeparator11 = new JPopupMenu.Separator();
        jMenuItemLoadWorkspace = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        jCheckBoxMenuItemAutoScroll = new JCheckBoxMenuItem();
        jMenu1 = new JMenu();
        jRadioButtonMenuItemMetres = new JRadioButtonMenuItem();
        jRadioButtonMenuItemFeet = new JRadioButtonMenuItem();
        jRadioButtonMenuItemDrilled = new JRadioButtonMenuItem();
        jMenuMatch = new JMenu();
        jMenuAutoMatch = new JMenu();
        jCheckBoxMenuItemAutoMatch = new JCheckBoxMenuItem();
        jMenuItemAutoMatchSource = new JMenuItem();
        jSeparator14 = new JPopupMenu.Separator();
        jMenuItemMatchInterp = new JMenuItem();
        jMenuItemMatchAbundance = new JMenuItem();
        jMenuItemMatchAnalysts = new JMenuItem();
        jMenuItemMatchTaxa = new JMenuItem();
        jMenuItemMatchEvents = new JMenuItem();
        jMenuItemMatchIGDIntervals = new JMenuItem();
        jMenuItemMatchEnvSchemes = new JMenuItem();
        jMenuItemMatchLogDef = new JMenuItem();
        jSeparator13 = new JPopupMenu.Separator();
        jMenuItemMatchWells = new JMenuItem();
        jSeparator9 = new JPopupMenu.Separator();
        jMenuItemMatchIGDSchemes = new JMenuItem();
        jMenuItemMatchCmpStds = new JMenuItem();
        jMenuItemMatchGenera = new JMenuItem();
        jMenuItemMatchTxGroups = new JMenuItem();
        jMenuItemMatchSets = new JMenuItem();
        jMenuItemMatchAgeCurves = new JMenuItem();
        jMenuHelp = new JMenu();
        jMenuItemOrganiserHelp = new JMenuItem();
        jSeparator8 = new JPopupMenu.Separator();
        jMenuItemHelpMenu = new JMenuItem();
        jMenuItemHelpMatch = new JMenuItem();

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel2.setText("Save all charts in database?");

        jLabel3.setText("All charts will be saved to project:");

        jComboBoxChartProject.setMaximumRowCount(50);
        jComboBoxChartProject.setModel(projectModel);

        // Layout of the small panel that saveChartInDatabaseWizard shows inside its Yes/No dialog:
        // a bold question, a label and the chart-project combo.
        GroupLayout jPanelSaveChartsInDatabaseLayout = new GroupLayout(jPanelSaveChartsInDatabase);
        jPanelSaveChartsInDatabase.setLayout(jPanelSaveChartsInDatabaseLayout);
        jPanelSaveChartsInDatabaseLayout.setHorizontalGroup(
            jPanelSaveChartsInDatabaseLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSaveChartsInDatabaseLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSaveChartsInDatabaseLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jLabel2)
                    .add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jComboBoxChartProject, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelSaveChartsInDatabaseLayout.setVerticalGroup(
            jPanelSaveChartsInDatabaseLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSaveChartsInDatabaseLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .add(18, 18, 18)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBoxChartProject, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(17, Short.MAX_VALUE))
        );

        jMenuItem1.setText("jMenuItem1");

        // Closing disposes the window, and the windowClosed listener then removes the frame from
        // its parent and saves the user defaults.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonImport.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_GuidedImport.png"))); // NOI18N
        jButtonImport.setToolTipText("Guided import");
        jButtonImport.setBorderPainted(false);
        jButtonImport.setFocusable(false);
        jButtonImport.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonImport.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonImport);
        jButtonImport.getAccessibleContext().setAccessibleDescription("");

        jButtonExport.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_GuidedExport.png"))); // NOI18N
        jButtonExport.setToolTipText("Guided export");
        jButtonExport.setBorderPainted(false);
        jButtonExport.setFocusable(false);
        jButtonExport.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonExport.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonExport);
        jButtonExport.getAccessibleContext().setAccessibleDescription("");
        jToolBar1.add(jSeparator3);

        jButtonOpenFile.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_OpenFile.png"))); // NOI18N
        jButtonOpenFile.setToolTipText("Open common file type");
        jButtonOpenFile.setBorderPainted(false);
        jButtonOpenFile.setFocusable(false);
        jButtonOpenFile.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenFile.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenFileActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenFile);

        jButtonOpenWells.setIcon(new ImageIcon(getClass().getResource("/resources/frameicon/24Wells.png"))); // NOI18N
        jButtonOpenWells.setToolTipText("Open wells");
        jButtonOpenWells.setBorderPainted(false);
        jButtonOpenWells.setFocusable(false);
        jButtonOpenWells.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenWells.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenWellsActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenWells);

        jButtonOpenProject.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_OpenProject.png"))); // NOI18N
        jButtonOpenProject.setToolTipText("Open project");
        jButtonOpenProject.setBorderPainted(false);
        jButtonOpenProject.setFocusable(false);
        jButtonOpenProject.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonOpenProject.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonOpenProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOpenProjectActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenProject);
        jToolBar1.add(jSeparator4);

        jButtonSaveToDatabase.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_SaveToDB.png"))); // NOI18N
        jButtonSaveToDatabase.setToolTipText("Save workspace to database");
        jButtonSaveToDatabase.setBorderPainted(false);
        jButtonSaveToDatabase.setFocusable(false);
        jButtonSaveToDatabase.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSaveToDatabase.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSaveToDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveToDatabaseActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSaveToDatabase);

        jButtonSaveToFile.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_SaveToFile.png"))); // NOI18N
        jButtonSaveToFile.setToolTipText("Save workspace to a file");
        jButtonSaveToFile.setBorderPainted(false);
        jButtonSaveToFile.setFocusable(false);
        jButtonSaveToFile.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSaveToFile.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSaveToFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveToFileActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSaveToFile);
        jToolBar1.add(jSeparator7);

        jButtonDataTypes.setIcon(new ImageIcon(getClass().getResource("/resources/icon/FrameOrganiser_ViewDataTypes.png"))); // NOI18N
        jButtonDataTypes.setToolTipText("Data types");
        jButtonDataTypes.setBorderPainted(false);
        jButtonDataTypes.setFocusable(false);
        jButtonDataTypes.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonDataTypes.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonDataTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDataTypesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonDataTypes);

        jTabbedPane1.setFocusable(false);

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel1.setText("Destination Project:");

        jButtonProject.setText("...");
        jButtonProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonProjectActionPerformed(evt);
            }
        });

        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);
        jComboBoxProject.setFocusable(false);

        jMenuFile.setText("File");

        // getMenuShortcutKeyMask picks the platform's menu shortcut modifier, so the accelerator
        // follows the usual key on each system.
        jMenuItemGuidedImport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemGuidedImport.setText("Guided import...");
        jMenuItemGuidedImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedImportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemGuidedImport);

        jMenuItemGuidedExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemGuidedExport.setText("Guided export...");
        jMenuItemGuidedExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedExportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemGuidedExport);
        jMenuFile.add(jSeparator1);

        jMenuOpenFile.setText("Open file...");

        jMenuItemOpenCommon.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        jMenuItemOpenCommon.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        jMenuItemOpenCommon.setText("Common types...");
        jMenuItemOpenCommon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenCommonActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenCommon);
        jMenuOpenFile.add(jSeparator10);

        jMenuItemOpenDEX.setText("DEX...");
        jMenuItemOpenDEX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenDEXActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenDEX);

        jMenuItemOpenXML.setText("XML...");
        jMenuItemOpenXML.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenXMLActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenXML);

        jMenuItemOpenCSV.setText("CSV...");
        jMenuItemOpenCSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenCSVActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenCSV);

        jMenuItemOpenZip.setText("SBG,Zip...");
        jMenuItemOpenZip.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenZipActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenZip);

        jMenuItemOpenBugWare.setText("BugWare...");
        jMenuItemOpenBugWare.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenBugWareActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenBugWare);

        jMenuItemOpenBugWareDictionary.setText("BugWare dictionary ...");
        jMenuItemOpenBugWareDictionary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenBugWareDictionaryActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenBugWareDictionary);

        jMenuItemOpenChecklist.setText("Checklist data set...");
        jMenuItemOpenChecklist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenChecklistActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenChecklist);

        jMenuItemOpenRG.setText("RG...");
        jMenuItemOpenRG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenRGActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenRG);

        jMenuItemOpenSbugs.setText("(old) StrataBugs...");
        jMenuItemOpenSbugs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSbugsActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSbugs);

        jMenuItemOpenSISSbugs.setText("SIS \"StrataBugs\" files ...");
        jMenuItemOpenSISSbugs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSISSbugsActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSISSbugs);

        jMenuItemOpenGeoSci.setText("GeoSci...");
        jMenuItemOpenGeoSci.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenGeoSciActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenGeoSci);

        jMenuItemOpenIGDXLS.setText("XLS interpreted data workbook...");
        jMenuItemOpenIGDXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenIGDXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenIGDXLS);

        jMenuItemOpenOWXLS.setText("OpenWorks XLS picks...");
        jMenuItemOpenOWXLS.setActionCommand("");
        jMenuItemOpenOWXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenOWXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenOWXLS);

        jMenuItemOpenSampleXLS.setText("XLS Sample list...");
        jMenuItemOpenSampleXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSampleXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSampleXLS);

        jMenuItemOpenSampleOccXLS.setText("XLS Analyses: depth, type, genus, species, counts...");
        jMenuItemOpenSampleOccXLS.setToolTipText("");
        jMenuItemOpenSampleOccXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSampleOccXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSampleOccXLS);

        jMenuItemOpenSampleOccXLS2.setText("XLS Analyses: depth then taxon, count on next rows ...");
        jMenuItemOpenSampleOccXLS2.setToolTipText("Sample depth followed by one taxon/count on subsequent rows");
        jMenuItemOpenSampleOccXLS2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenSampleOccXLS2ActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenSampleOccXLS2);

        jMenuItemOpenWellHeaderXLS.setText("XLS Well headers ...");
        jMenuItemOpenWellHeaderXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenWellHeaderXLSActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenWellHeaderXLS);

        jMenuItemOpenEventsBSEE.setText("XLS Well events from BSEE (MMS) ...");
        jMenuItemOpenEventsBSEE.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenEventsBSEEActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenEventsBSEE);

        jMenuItemOpenEventsGoM.setText("XLS Well events (GoM) ...");
        jMenuItemOpenEventsGoM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenEventsGoMActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenEventsGoM);

        jMenuItemOpenBuakLithostrat.setText("XLS Formations (in columns) ...");
        jMenuItemOpenBuakLithostrat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenBuakLithostratActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenBuakLithostrat);

        jMenuItemReadPaleoenvironmentIntervals.setText("Read CSV/XLS Palaeoenvironment intervals ...");
        jMenuItemReadPaleoenvironmentIntervals.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReadPaleoenvironmentIntervalsActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemReadPaleoenvironmentIntervals);

        jMenuItemReadWellLithology.setText("Read CSV/XLS well lithology intervals (ODM/IC) ...");
        jMenuItemReadWellLithology.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReadWellLithologyActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemReadWellLithology);

        jMenuItemEPaleo.setText("ePaleo file ...");
        jMenuItemEPaleo.setToolTipText("Open file which has been exported from ePaleo");
        jMenuItemEPaleo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEPaleoActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemEPaleo);
        jMenuOpenFile.add(jSeparator12);

        jMenuItemOpenTSCreator.setText("TSCreator file...");
        jMenuItemOpenTSCreator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenTSCreatorActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemOpenTSCreator);

        jMenuItemODM.setText("ODM Database ...");
        jMenuItemODM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemODMActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemODM);

        jMenuItemPDI.setText("PDI Database ...");
        jMenuItemPDI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPDIActionPerformed(evt);
            }
        });
        jMenuOpenFile.add(jMenuItemPDI);

        jMenuFile.add(jMenuOpenFile);

        jMenuItemOpenWells.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemOpenWells.setText("Open wells...");
        jMenuItemOpenWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenWellsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenWells);

        // Open project uses the same key as Open wells with Shift added.
        jMenuItemOpenProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_DOWN_MASK));
        jMenuItemOpenProject.setText("Open project...");
        jMenuItemOpenProject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOpenProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenProject);
        jMenuFile.add(jSeparator2);

        jMenuItemSaveInDatabase.setText("Save wells to database");
        jMenuItemSaveInDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveInDatabaseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveInDatabase);

        jMenuItemSaveChartsInDatabase.setText("Save charts to database");
        jMenuItemSaveChartsInDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveChartsInDatabaseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveChartsInDatabase);

        jMenuSaveToFile.setText("Save to file");

        jMenuItemSaveZipFile.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jMenuItemSaveZipFile.setText("as StrataBugs SBG file...");
        jMenuItemSaveZipFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveZipFileActionPerformed(evt);
            }
        });
        jMenuSaveToFile.add(jMenuItemSaveZipFile);

        jMenuItemSaveDEX.setText("as DEX...");
        jMenuItemSaveDEX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveDEXActionPerformed(evt);
            }
        });
        jMenuSaveToFile.add(jMenuItemSaveDEX);

        jMenuItemSaveText.setText("as text/CSV/XLS ...");
        jMenuItemSaveText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveTextActionPerformed(evt);
            }
        });
        jMenuSaveToFile.add(jMenuItemSaveText);

        jMenu2.setText("Other ...");

        jMenuItemSaveChronoBathy.setText("Bathymetry by chronostratigraphic interval");
        jMenuItemSaveChronoBathy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveChronoBathyActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSaveChronoBathy);

        jMenuItemSaveRanges.setText("as summary file of well data ranges for selected data types");
        jMenuItemSaveRanges.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSaveRangesActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSaveRanges);

        jMenuItemSampleSummaryExport.setText("Sample summary");
        jMenuItemSampleSummaryExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSampleSummaryExportActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleSummaryExport);

        jMenuSaveToFile.add(jMenu2);

        jMenuFile.add(jMenuSaveToFile);

        jMenu3.setText("Export other");

        jMenuItemGuidedExportBHP.setText("Events/Chrono/Biozones to XLS...");
        jMenuItemGuidedExportBHP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedExportBHPActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemGuidedExportBHP);

        jMenuItemGuidedExportSPDC.setText("Chrono/Sequence/Biozones/Envs to XLS (one file per well)...");
        jMenuItemGuidedExportSPDC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGuidedExportSPDCActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemGuidedExportSPDC);

        jMenuItemExportXLSInterpretedWorkbook.setText("XLS interpreted data workbook...");
        jMenuItemExportXLSInterpretedWorkbook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportXLSInterpretedWorkbookActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemExportXLSInterpretedWorkbook);

        jMenuItemMultiWellFlatFile.setText("Multi-well sample analyses...");
        jMenuItemMultiWellFlatFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMultiWellFlatFileActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemMultiWellFlatFile);

        jMenuItemExportProjectEvents.setText("Export project events to CONOP/RASC ...");
        jMenuItemExportProjectEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportProjectEventsActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemExportProjectEvents);

        jMenuItemExportWordReport.setText("Report in Word format ...");
        jMenuItemExportWordReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExportWordReportActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItemExportWordReport);

        jMenuFile.add(jMenu3);
        jMenuFile.add(jSeparator15);

        jMenuItemReplaceAll.setText("Replace all in database...");
        jMenuItemReplaceAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReplaceAllActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemReplaceAll);

        jMenuItemReport.setText("Report...");
        jMenuItemReport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemReportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemReport);
        jMenuFile.add(jSeparator6);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuView.setText("View");

        jMenuItemDataTypes.setText("Data types...");
        jMenuItemDataTypes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDataTypesActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemDataTypes);

        jMenuItemViewVersion.setText("Version....");
        jMenuItemViewVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemViewVersionActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewVersion);

        jMenuItemRemoveVersion.setText("Remove selected version tab");
        jMenuItemRemoveVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRemoveVersionActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemRemoveVersion);

        jMenuItemViewExclude.setText("Exclude selected wells");
        jMenuItemViewExclude.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemViewExcludeActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewExclude);
        jMenuView.add(jSeparator11);

        jMenuItemLoadWorkspace.setText("Load data from database into workspace");
        jMenuItemLoadWorkspace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemLoadWorkspaceActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemLoadWorkspace);
        jMenuView.add(jSeparator5);

        jCheckBoxMenuItemAutoScroll.setSelected(true);
        jCheckBoxMenuItemAutoScroll.setText("Fit main table within frame");
        jCheckBoxMenuItemAutoScroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemAutoScrollActionPerformed(evt);
            }
        });
        jMenuView.add(jCheckBoxMenuItemAutoScroll);

        jMenu1.setText("Units");

        // The three unit items share one ButtonGroup, so exactly one is selected; "As drilled" is
        // preselected to match the initial units value 'D'.
        buttonGroupMenuUnits.add(jRadioButtonMenuItemMetres);
        jRadioButtonMenuItemMetres.setText("Metres");
        jRadioButtonMenuItemMetres.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemMetresActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItemMetres);

        buttonGroupMenuUnits.add(jRadioButtonMenuItemFeet);
        jRadioButtonMenuItemFeet.setText("Feet");
        jRadioButtonMenuItemFeet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemFeetActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItemFeet);

        buttonGroupMenuUnits.add(jRadioButtonMenuItemDrilled);
        jRadioButtonMenuItemDrilled.setSelected(true);
        jRadioButtonMenuItemDrilled.setText("As drilled");
        jRadioButtonMenuItemDrilled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMenuItemDrilledActionPerformed(evt);
            }
        });
        jMenu1.add(jRadioButtonMenuItemDrilled);

        jMenuView.add(jMenu1);

        jMenuBar1.add(jMenuView);

        jMenuMatch.setText("Match");
        jMenuMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuMatchActionPerformed(evt);
            }
        });

        // Placeholder label; init replaces it through setSourceMenuText once the stored auto-match
        // setting is known.
        jMenuAutoMatch.setText("Auto match [off]");

        jCheckBoxMenuItemAutoMatch.setText("Auto match");
        jCheckBoxMenuItemAutoMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxMenuItemAutoMatchActionPerformed(evt);
            }
        });
        jMenuAutoMatch.add(jCheckBoxMenuItemAutoMatch);

        jMenuItemAutoMatchSource.setText("Select data source...");
        jMenuItemAutoMatchSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAutoMatchSourceActionPerformed(evt);
            }
        });
        jMenuAutoMatch.add(jMenuItemAutoMatchSource);

        jMenuMatch.add(jMenuAutoMatch);
        jMenuMatch.add(jSeparator14);

        jMenuItemMatchInterp.setText("Versions...");
        jMenuItemMatchInterp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchInterpActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchInterp);

        jMenuItemMatchAbundance.setText("Abundance...");
        jMenuItemMatchAbundance.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchAbundanceActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchAbundance);

        jMenuItemMatchAnalysts.setText("Analysts...");
        jMenuItemMatchAnalysts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchAnalystsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchAnalysts);

        jMenuItemMatchTaxa.setText("Taxa...");
        jMenuItemMatchTaxa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchTaxaActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchTaxa);

        jMenuItemMatchEvents.setText("Events...");
        jMenuItemMatchEvents.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchEventsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchEvents);

        jMenuItemMatchIGDIntervals.setText("Stratigraphic interval units and picked surfaces...");
        jMenuItemMatchIGDIntervals.setToolTipText("Match occurring units and surfaces");
        jMenuItemMatchIGDIntervals.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchIGDIntervalsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchIGDIntervals);

        jMenuItemMatchEnvSchemes.setText("Palaeoenvironment schemes...");
        jMenuItemMatchEnvSchemes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchEnvSchemesActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchEnvSchemes);

        jMenuItemMatchLogDef.setText("Wireline log headers...");
        jMenuItemMatchLogDef.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchLogDefActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchLogDef);
        jMenuMatch.add(jSeparator13);

        jMenuItemMatchWells.setText("Wells...");
        jMenuItemMatchWells.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchWellsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchWells);
        jMenuMatch.add(jSeparator9);

        jMenuItemMatchIGDSchemes.setText("Stratigraphic schemes...");
        jMenuItemMatchIGDSchemes.setToolTipText("Import or compare entire schemes (not necessary for well data import)");
        jMenuItemMatchIGDSchemes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchIGDSchemesActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchIGDSchemes);

        jMenuItemMatchCmpStds.setText("Composite standards...");
        jMenuItemMatchCmpStds.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchCmpStdsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchCmpStds);

        jMenuItemMatchGenera.setText("Genera...");
        jMenuItemMatchGenera.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchGeneraActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchGenera);

        jMenuItemMatchTxGroups.setText("Taxon groups...");
        jMenuItemMatchTxGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchTxGroupsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchTxGroups);

        jMenuItemMatchSets.setText("Group sets...");
        jMenuItemMatchSets.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchSetsActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchSets);

        jMenuItemMatchAgeCurves.setText("Age curves...");
        jMenuItemMatchAgeCurves.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMatchAgeCurvesActionPerformed(evt);
            }
        });
        jMenuMatch.add(jMenuItemMatchAgeCurves);

        jMenuBar1.add(jMenuMatch);

        jMenuHelp.setText("Help");

        jMenuItemOrganiserHelp.setText("Organiser help...");
        jMenuItemOrganiserHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemOrganiserHelpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemOrganiserHelp);
        jMenuHelp.add(jSeparator8);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);

        jMenuItemHelpMatch.setText("Matching data...");
        jMenuItemHelpMatch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemHelpMatchActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMatch);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // The toolbar sits left on the top row, with the project label, combo and "..." button
        // pushed to the right; the tabbed pane takes all the remaining space.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 841, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonProject, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jToolBar1, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(jButtonProject)
                            .add(jComboBoxProject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Exit deregisters from the parent, saves the user defaults and disposes the window. dispose
     * fires windowClosed, so formWindowClosed then performs the same removal and save a second
     * time.
     */
    private void jMenuItemExitActionPerformed(ActionEvent evt) {
        parent.organiserFrames.remove(this);
        saveUserDefaults();
        this.dispose();
    }

    /**
     * Also reached when the window's close button is used, since the default close operation
     * disposes the frame.
     */
    private void formWindowClosed(WindowEvent evt) {
        parent.organiserFrames.remove(this);
        saveUserDefaults();
    }

    /**
     * checkClear(true) lets the user keep the current data and add the DEX file to it; an approved
     * chooser (return 0) starts the read.
     */
    private void jMenuItemOpenDEXActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupDEXFileChooser();
        if (0 == jFileChooserDEX.showOpenDialog(this)) {
            openDEXfile(jFileChooserDEX.getSelectedFile());
        }
    }

    /**
     * Each chooser setup passes two Lastval keys for the last path, a filter description and the
     * accepted extensions.
     */
    private void setupDEXFileChooser() {
        jFileChooserDEX = setupFileChooser(jFileChooserDEX, "WINDEXFILE", "UNXDEXFILE", "DEX files", "dex");
    }

    private void setupZIPFileChooser() {
        jFileChooserZIP = setupFileChooser(jFileChooserZIP, "WINZIPFILE", "UNXZIPFILE", "StrataBugs Biostratigraphy files", "sbg", "zip");
    }

    private void setupCSVFileChooser() {
        jFileChooserCSV = setupFileChooser(jFileChooserCSV, "WINCSVFILE", "UNXCSVFILE", "CSV/Excel taxa matrix", "csv", "xls", "xlsx");
    }

    private void setupXMLFileChooser() {
        jFileChooserXML = setupFileChooser(jFileChooserXML, "JXMLFILE", "UNXXMLFILE", "XML files", "xml");
    }

    private void setupXLSFileChooser() {
        jFileChooserXLS = setupFileChooser(jFileChooserXLS, "JXLSFILE", "UNXXLSFILE", "XLS files", "xls", "xlsx");
    }

    /**
     * Builds the chooser only on first use, so later calls return the existing one unchanged. The
     * start folder comes from the last stored path: if that path has no parent or its parent is
     * missing, "." is used. Example: a stored "/data/x/a.dex" whose folder still exists opens the
     * chooser in /data/x.
     */
    private JFileChooser setupFileChooser(JFileChooser jFileChooser, String winKey, String unxKey, String description, String... extensions) {
        if (jFileChooser == null) {
            jFileChooser = new JFileChooser();
            File setDir = null;
            try {
                // A failed Lastval read is ignored and leads to the "." fallback below.
                setDir = new File(Lastval.getString(db, winKey, unxKey));
            } catch (SQLException ex) {
            }
            if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
                setDir = new File(".");
            }
            try {
                // Any failure to set the folder is ignored; the chooser then starts in its default
                // folder.
                jFileChooser.setCurrentDirectory(setDir);
            } catch (Exception ex) {
            }
            // No filter is installed when description is null, so the chooser then shows all
            // files.
            if (description != null) {
                SbugsFileFilter filter = new SbugsFileFilter();
                for (String ext : extensions) {
                    filter.addExtension(ext);
                }
                filter.setDescription(description);
                jFileChooser.setFileFilter(filter);
            }
        }
        return jFileChooser;
    }

    /**
     * Reads an XML file, optionally from inside a zip, into ws and keeps the chart manager it
     * returns. Up to 19 read errors are listed in one warning while all are logged; e.g. 25 errors
     * show 19 and log 25. Returns true unless SQL, model or parse errors stop the read.
     */
    private boolean openXMLfile(File xmlFile, ZipFile zipFile) {
        try {
            List<SBException> exceptions = new LinkedList<SBException>();
            Logger logger = Logger.getLogger(FrameOrganiser.class.getName() + " XML File Read");

            wsCM = SbugsIO.parseXMLFile(xmlFile, zipFile, this, ws, 0, dataTypes, exceptions);

            if (!exceptions.isEmpty()) {
                String msg = "The following errors were found while reading the file ...";
                int exCount = 0;
                for (SBException sb : exceptions) {
                    if (++exCount < 20) {
                        msg += "\n" + sb.getMessage();
                    }
                    logger.log(Level.WARNING, sb.getMessage(), sb);
                }
                JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
            }

            // A chart manager without chart data is dropped, so the rest of the frame can test
            // wsCM == null for "no charts".
            if (!wsCM.hasDataLoaded()) {
                wsCM = null;
            }
            // Version tabs, refresh and finishFileOpen run in this order, so the tab clean-up and
            // auto-match see the new version tabs.
            checkVersionPanels();
            refreshView();
            finishFileOpen();
            return true;
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException | ParseException pe) {
            StackError.showStackError("Error", pe);
        }
        return false;
    }

    /**
     * Adds a table tab for each workspace version that has none yet, matching by interp ID and
     * skipping the base table whose hdr is null. A tab is added only if at least one well has data
     * for that version; a well whose lookup fails is skipped.
     */
    private void checkVersionPanels() throws SQLException {
        if (!ws.hasInterpsLoaded()) {
            return;
        }
        for (InterpHdr interpHdr : ws.getInterps()) {
            boolean found = false;
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    if (panel.hdr == null) {
                        continue;
                    }
                    if (panel.hdr.getInterpID() == interpHdr.getInterpID()) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                boolean hasData = false;
                Iterator<Well> wellIterator = ws.getWellIterator();
                while (wellIterator.hasNext()) {
                    Well well = wellIterator.next();
                    try {
                        // A well lacking this interpretation has none (null); that well is skipped
                        // and the search continues with the next one.
                        WellInterp interp = well.getInterp(interpHdr.getInterpID());
                        if (interp != null && interp.hasData()) {
                            hasData = true;
                            break;
                        }
                    } catch (SBException e) {
                        //ignore
                    }
                }
                if (hasData) {
                    JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, interpHdr);
                    jTabbedPane1.add(panel);
                }
            }
        }
    }

    /**
     * Reads a DEX file into the workspace. The data goes into the version of the selected version
     * tab, or version 0 when the selected tab is not a version table. On success the path is
     * stored for the next chooser and the stored path is committed.
     */
    private boolean openDEXfile(File dexFile) {
        //set the cursor to a busy cursor:
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        try {
            int interpID = 0;

            //look for a current selection in the JTabbedPane
            if (jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser) {
                if (((JPanelOrganiser) jTabbedPane1.getSelectedComponent()).hdr != null) {
                    interpID = ((JPanelOrganiser) jTabbedPane1.getSelectedComponent()).hdr.getInterpID();
                }
            }

            // The DEXFile constructor does the whole read into ws, so the new object itself is not
            // kept.
            new DEXFile(ws, db.getUser(), dexFile.getPath(), dataTypes, db.getLithdesc(), interpID);

            checkVersionPanels();
            refreshView();

            Lastval.putString(db, "WINDEXFILE", "UNXDEXFILE", dexFile.getPath());
            db.getDatabase().commit();
            return true;

        } catch (OutOfMemoryError bounded) {
            // On running out of memory a collection is requested before the message.
            // maxMemory/1024000 gives the "MB" figure; e.g. 2,048,000,000 bytes shows 2000.
            Runtime.getRuntime().gc();
            JOptionPane.showMessageDialog(this, "Cannot read file: Memory limit for application exceeded. Total available: " + (Runtime.getRuntime().maxMemory() / 1024000) + "MB\nContact Examplesoft for workaround or reduce size of import file");
            return false;

        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this, "Can't find file: " + dexFile.getPath(), "DEX Reader", JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
            return false;

        } catch (Exception ex) {
            StackError.showStackError("Error during file read.", ex);
            return false;

        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Reads a file chosen under "WINBUGWFIL" using the options from DialogBugWareReader. dataTypes
     * is cleared first, so only the types found in this file remain. Cancelling the options dialog
     * ends the wizard, and the default version (interp 0) tab is shown once reading finishes.
     */
    private void openBugWarefile() {
        File bugFile = SbugsIO.chooseFileToOpen(db, this, "WINBUGWFIL", "BugWare files", "def", "den", "bwd");
        if (bugFile == null) {
            return;
        }

        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            DialogBugWareReader dialogParam = new DialogBugWareReader(this, true, db, bugFile.getPath());
            dialogParam.setLocationRelativeTo(this);
            dialogParam.setVisible(true);
            if (!dialogParam.isOK) {
                inWizard = false;
                return;
            }

            new BugWareReader(ws, bugFile.getPath(), dataTypes,
                    dialogParam.discID, dialogParam.units, dialogParam.analyst,
                    dialogParam.useBioStratComments, dialogParam.usePrimaryEvents, dialogParam.eventType, dialogParam.useSampleLithology, dialogParam.ignoreSemiQuant,
                    dialogParam.useSampleTops);
            viewVersion(ws.getInterp(0));
            refreshView();

        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (InvalidFieldException ex) {
            Logger.getLogger(FrameOrganiser.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Reads a .dat file after DialogImportAnalyses supplies discipline, units and analyst.
     * dataTypes is cleared first; cancelling returns without touching inWizard. Sample tops follow
     * the database setting.
     */
    private void openGeoSciFile() {
        File geoSciFile = SbugsIO.chooseFileToOpen(db, this, "GEOSCIFIL", "GeoSci files", "dat");
        if (geoSciFile == null) {
            return;
        }

        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            DialogImportAnalyses dialogImport = new DialogImportAnalyses(this, true, db, ws);
            dialogImport.setLocationRelativeTo(this);
            dialogImport.setVisible(true);
            if (!dialogImport.isOK) {
                return;
            }

            new GeoSciReader(ws, geoSciFile.getPath(), dataTypes, dialogImport.discID, dialogImport.units, dialogImport.analyst, db.useSampleTops());
            refreshView();
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Reads the chosen file with RGReader after clearing dataTypes; only runtime exceptions are
     * caught and shown.
     */
    private void openRGFile() {

        File file = SbugsIO.chooseFileToOpen(db, this, "WINRGFILE", "RG files", "rg", "dat");
        if (file == null) {
            return;
        }
        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            new RGReader(file.getPath(), dataTypes, ws);
            refreshView();
        } catch (RuntimeException e) {
            StackError.showStackError("", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Read xls file of particular import type.
     *
     * @param xlsFile the file to read
     * @param type the import type, 1 to 9
     */
    private void openXLSFile(File xlsFile, int type) {
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        dataTypes.clear();

        try {
            // The path is stored and committed before reading, so the chooser remembers it even if
            // the read fails.
            Lastval.putString(db, "JXLSFILE", "UNXSLXFILE", xlsFile.getPath());
            db.getDatabase().commit();

            // The switch returns from every case, so the finally block below is where the refresh
            // and cursor reset happen for every type, including the cancel paths.
            switch (type) {
                // Types 1, 6 and 7 first ask for depth units, starting from the stored "XLSUNITS"
                // value, and store the answer again after OK.
                case 1:
                    DialogDepthUnits dialog = new DialogDepthUnits(this, true, Lastval.getChar(db, "XLSUNITS"));
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) {
                        return;
                    }
                    Lastval.putChar(db, "XLSUNITS", dialog.getUnits());
                    db.getDatabase().commit();

                    new IGDXLSReader(ws, xlsFile, dataTypes, dialog.getUnits());
                    checkVersionPanels();
                    return;

                case 2: // OW File
                    // The OW dialog reads the file itself, receiving ws and dataTypes; version
                    // tabs are added for any versions it created.
                    DialogOWXLSReader dialog1 = new DialogOWXLSReader(this, true, db, ws, xlsFile, dataTypes);
                    dialog1.setLocationRelativeTo(this);
                    dialog1.setVisible(true);
                    checkVersionPanels();
                    return;

                case 3: // well samples file:
                    new SampleReaderXLS(ws, xlsFile, dataTypes);
                    return;

                case 4: // well sample occurrence files:
                // Types 4 and 5 share one dialog and reader; type - 3 selects the reader layout,
                // so type 4 gives 1 and type 5 gives 2.
                case 5:
                    DialogImportAnalyses dialogImport = new DialogImportAnalyses(this, true, db, ws);
                    dialogImport.setLocationRelativeTo(this);
                    dialogImport.setVisible(true);
                    if (!dialogImport.isOK) {
                        inWizard = false;
                        return;
                    }
                    new SampleOccReaderXLS(type - 3, ws, xlsFile, this.dataTypes, dialogImport.analyst,
                            dialogImport.discID, dialogImport.units, dialogImport.sampleType);
                    return;

                case 6:
                    DialogDepthUnits dialog2 = new DialogDepthUnits(this, true, Lastval.getChar(db, "XLSUNITS"));
                    dialog2.setLocationRelativeTo(this);
                    dialog2.setVisible(true);
                    if (!dialog2.isOK()) {
                        return;
                    }
                    Lastval.putChar(db, "XLSUNITS", dialog2.getUnits());
                    db.getDatabase().commit();
                    // dataTypes was already cleared on entry; clearing again after the dialog
                    // means no stale codes are present.
                    dataTypes.clear();

                    new WellHeaderXLS(ws, xlsFile, dialog2.getUnits());
                    return;

                case 7:
                    DialogDepthUnits dialog3 = new DialogDepthUnits(this, true, Lastval.getChar(db, "XLSUNITS"));
                    dialog3.setLocationRelativeTo(this);
                    dialog3.setVisible(true);
                    if (!dialog3.isOK()) {
                        return;
                    }
                    Lastval.putChar(db, "XLSUNITS", dialog3.getUnits());
                    db.getDatabase().commit();
                    dataTypes.clear();

                    new WellEventBSEEXLS(ws, xlsFile, dialog3.getUnits(), dataTypes);
                    viewVersion(ws.getInterp(0));
                    return;

                // Types 8 and 9 assume 'F' units without asking, and show the default version tab
                // after reading.
                case 8:
                    dataTypes.clear();
                    new WellEventEquinorXLS(ws, xlsFile, 'F', dataTypes);
                    viewVersion(ws.getInterp(0));
                    return;

                case 9:
                    dataTypes.clear();
                    new WellLstratBujakXLS(ws, xlsFile, 'F', dataTypes);
                    viewVersion(ws.getInterp(0));
                    return;
            }


        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (InvalidFormatException iof) {
            JOptionPane.showMessageDialog(this, "invalid format Exception reading file: " + iof.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error reading file: " + e.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (Exception ex) {
            StackError.showStackError("Error during file read", ex);
            ex.printStackTrace();
        } finally {
            // The refresh runs even when a case returned early or the read failed; an error while
            // refreshing is shown separately.
            try {
                refreshView();
            } catch (Exception e) {
                StackError.showStackError("Error", e);
            }
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Reads an old-format text file, asking for one under "WINSBUGFIL" when file is null.
     * dataTypes is cleared first. Returns true only when the reader finished without an
     * SBException.
     */
    private boolean openSbugsFile(File file) {
        if (file == null) {
            file = SbugsIO.chooseFileToOpen(db, this, "WINSBUGFIL", "Old StrataBugs files", "txt", "dat");
        }

        if (file == null) {
            return false;
        }

        dataTypes.clear();
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        try {
            new SbugsReader(file.getPath(), ws, dataTypes, "SBUGSANALYST");
            refreshView();
            return true;
        } catch (SBException e) {
            StackError.showStackError("Error parsing workspace", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

        return false;
    }

    private void openSISSbugsFile() {
        // A null description opens the chooser without a file-type filter.
        File file = SbugsIO.chooseFileToOpen(db, this, "WINSISSB", null);
        if (file == null) {
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        dataTypes.clear();

        try {
            new SISSbugsReader(file.getPath(), ws, dataTypes, "SIS");

        } catch (SBException e) {
            StackError.showStackError("Error parsing workspace", e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }

        // The view is refreshed after the finally block, so it runs even when parsing failed.
        refreshView();
    }

    /**
     * The options dialog is shown before reading; cancelling it ends the wizard. After reading,
     * tags the reader rejected are listed.
     */
    private void openChecklistfile() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINCHECFIL", "Checklist files", "chk");
        if (file == null) {
            return;
        }
        dataTypes.clear();

        DialogChecklistReader dialogParam = new DialogChecklistReader(this, true, db, file.getPath());
        dialogParam.setLocationRelativeTo(this);
        dialogParam.setVisible(true);

        if (dialogParam.isOK == false) {
            inWizard = false;
            return;
        }

        try {
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            ChecklistReader reader = new ChecklistReader(ws, file.getPath(), dataTypes, dialogParam.discID, dialogParam.units, dialogParam.analyst, dialogParam.sampleType,
                    dialogParam.useSampleTops);

            showReaderRejectsMessage(reader.rejects);
            refreshView();

        } catch (IOException ioe) {
            StackError.showStackError("Error reading file", ioe);
        } catch (SQLException | SBException ex) {
            FrameRensaza.showStackError("SQL Error", ex, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Reads a CSV or spreadsheet matrix through two dialogs: the layout dialog, which can cancel
     * while being built (isCancelled), and then the analysis parameters. Returns true only when
     * the read and the sample-type matching both complete. finishFileOpen runs in the finally
     * block, so tidying and auto-match happen even after a cancel.
     */
    private boolean openCSVfile(File csvFile) {
        this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            DialogCSVImport dialogParam = new DialogCSVImport(this, true, db, csvFile.getPath(), false);
            if (dialogParam.isCancelled) {
                return false;
            }
            dialogParam.setLocationRelativeTo(this);
            dialogParam.setVisible(true);
            if (dialogParam.isOK() == false) {
                return false;
            }

            DialogImportAnalyses dialogImport = new DialogImportAnalyses(this, true, db, ws);
            dialogImport.setLocationRelativeTo(this);
            dialogImport.setVisible(true);
            if (!dialogImport.isOK) {
                return false;
            }

            GridReader gr = GridReader.getGridReader(csvFile.getPath(), dialogParam.workSheetName);
            // The dialog's row numbers count from 1 and the reader's from 0, hence each "- 1";
            // e.g. a title row of 1 reaches the reader as 0.
            CSVReader reader = new CSVReader(ws, gr, dataTypes, dialogImport.discID, dialogImport.units,
                    dialogImport.analyst.getAbr(), dialogParam.titleRow - 1, dialogParam.catRow - 1, dialogParam.startRow - 1, dialogParam.colStart[0],
                    dialogParam.colStart[1], dialogParam.colStart[2],
                    dialogParam.colStart[3], dialogParam.colStart[5],
                    dialogParam.colStart[4], dialogParam.colStart[6], dialogParam.colTaxaEnd, dialogParam.isBiocom,
                    dialogImport.isWell, dialogImport.setEmptyAsBarren, dialogImport.createEmptySmpdtl, SampleType.parseType(
                            dialogImport.sampleType));

            showReaderRejectsMessage(reader.rejects);
            // For analysis types a default abundance scheme is ensured; a failure here is shown
            // but does not stop the import.
            if (hasFssDataTypes()) {
                try {
                    ws.checkDefaultAbnScheme();
                } catch (SBException sbe) {
                    StackError.showStackError("Error during file read", sbe);
                }
            }

            // If the file used sample types the database does not hold, the user maps them;
            // cancelling that mapping returns false.
            HashSet<String> donorSampleTypes = ws.getDonorSampleTypes();
            if (donorSampleTypes != null) {
                DialogMatchSampleTypes dialogTypes = new DialogMatchSampleTypes(this, true, ws, db, donorSampleTypes);
                dialogTypes.setLocationRelativeTo(this);
                dialogTypes.setVisible(true);
                if (!dialogTypes.isOK()) {
                    return false;
                }
            }

            Lastval.putString(db, "WINCSVFILE", "UNXCSVFILE", csvFile.getPath());
            db.getDatabase().commit();
            return true;

        } catch (Exception ex) {
            StackError.showStackError("Error during file read", ex);
            return false;

        } finally {
            refreshView();
            finishFileOpen();
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Lists tags the reader ignored in favour of numbers, joined with ", " in set order; e.g.
     * {"R", "P"} may show "R, P". An empty set shows nothing.
     */
    private void showReaderRejectsMessage(HashSet readerRejects) {
        if (!readerRejects.isEmpty()) {
            String rejects = "";
            Iterator it = readerRejects.iterator();
            while (it.hasNext()) {
                if (!rejects.isEmpty()) {
                    rejects += ", ";
                }
                rejects += it.next();
            }
            String message = "Warning:\nSome possible semi-quantitative or qualifier tags have been\nignored in favour of numerical data:\n\n" + rejects;
            JOptionPane.showMessageDialog(this, message, this.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Reads the schemes and event lists from a TSCreator file and matches the selected
     * scheme and events with the database
     */
    private void openTSCCreatorFile() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINTSCFIL", "TSCreator data files", "jar",
                "txt");
        if (file == null) {
            return;
        }
        try {
            TSCreatorReader reader = new TSCreatorReader(ws, file.getPath());
            // A file with no readable lists is reported and nothing is stored.
            if (reader.getLists().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Unable to read any schemes from file",
                        this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else {
                DialogTSCreator dialog = new DialogTSCreator(this, true, db, ws, reader);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK) {
                    return;
                }
                TSCreatorReader.TSCScheme scheme = dialog.getScheme();
                // now get the events and create the standard
                if (dialog.getEventList() != null) {
                    TSCreatorReader.TSCEventList events = dialog.getEventList();
                    // Filtering is offered only when the event list reports it needs it, and "Yes"
                    // strips the marked parts from the names.
                    if (events.needsFilter()) {
                        int opt =
                                JOptionPane.showConfirmDialog(this,
                                        "Do you want to filter the * * and [ ] contents from the TSC events?",
                                        this.getTitle(), JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);
                        if (opt == JOptionPane.YES_OPTION) {
                            events.filterNames();
                        }
                    }
                    // remove blank events
                    events.removeBlankEvents();
                    // The events are added to the workspace before the match dialog, because that
                    // dialog works on the workspace events.
                    events.getEvents(ws);
                    DialogMatchEvents dialogMatchEvents = new DialogMatchEvents(
                            this, true, ws, db, true);
                    dialogMatchEvents.setLocationRelativeTo(this);
                    dialogMatchEvents.setVisible(true);
                    if (dialogMatchEvents.isOK()) {
                        List<SBException> exceptions = new LinkedList<>();
                        // The composite standard is built only after the event matching is
                        // confirmed; events it could not add are listed before its own match
                        // dialog opens.
                        CompositeStandard std = events.getCompositeStandard(exceptions);
                        // show exceptions
                        if (exceptions.size() > 0) {
                            DialogList dialogl = new DialogList(this, true,
                                    "Events not added to composite", db, exceptions, false, false);
                            dialogl.setLocationRelativeTo(this);
                            dialogl.setVisible(true);
                        }
                        DialogMatchCmpStd matchdialog = new DialogMatchCmpStd(this, true, std, db,
                                inWizard);
                        matchdialog.setLocationRelativeTo(this);
                        matchdialog.setVisible(true);
                    }

                }
                if (dialog.useScheme()) {
                    IGDScheme igdScheme = scheme.getScheme(ws);
                    // A scheme whose type cannot be determined (type 0 or less) is reported and
                    // not stored.
                    if (igdScheme.getIGDType() > 0) {
                        ws.addIGDScheme(igdScheme);
                        DialogMatchIGDScheme dialogMatchScheme = new DialogMatchIGDScheme(this,
                                true, igdScheme, db, false);
                        dialogMatchScheme.setLocationRelativeTo(this);
                        dialogMatchScheme.setVisible(true);
                    } else {
                        JOptionPane.showMessageDialog(this,
                                "Cannot determine scheme type - scheme not stored.",
                                this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    }
                }

            }
        }
        catch (IOException ioe) {
            StackError.showStackError("Error reading file", ioe);
        }
        catch (SQLException | SBException | InvalidFieldException e) {
            StackError.showStackError("Error", e);
        }
        catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * A cancelled wells dialog ends the wizard; the view is refreshed in both cases and the cursor
     * is reset in the finally block.
     */
    private void jMenuItemMatchWellsActionPerformed(ActionEvent evt) {
        try {
            DialogMatchWells dialog = new DialogMatchWells(this, true, ws, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
            // now update the organiser view
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            refreshView();
        }
        catch (Exception e) {
            StackError.showStackError("Error matching wells", e);
        }
        finally {
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    private void jCheckBoxMenuItemAutoScrollActionPerformed(ActionEvent evt) {
        Component[] comps = jTabbedPane1.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser panel = (JPanelOrganiser) comp;
                // The flag flips after every panel: when it is true the next panel gets
                // AUTO_RESIZE_OFF, otherwise AUTO_RESIZE_SUBSEQUENT_COLUMNS.
                if (autoResize) {
                    panel.getJtableOrg().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    autoResize = false;
                } else {
                    panel.getJtableOrg().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                    autoResize = true;
                }
            }
        }
    }

    /**
     * Matches the Analysts from the Workspace to UserDefs using DialogMatchAnalysts
     */
    private void jMenuItemMatchAnalystsActionPerformed(ActionEvent evt) {
        matchAnalysts();
    }

    /**
     * Opens the analysts dialog. Outside the wizard an empty user list is reported instead, while
     * inside the wizard the dialog opens regardless. A cancel ends the wizard. The users branch is
     * refreshed only outside the wizard, since the wizard refreshes once at its end.
     */
    void matchAnalysts() {
        // open dialog to match with database
        try {
            if (!inWizard && (ws.getUsers() == null || ws.getUsers().isEmpty())) {
                JOptionPane.showMessageDialog(this, "There are no analysts in the workspace",
                        "Match Analysts", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            DialogMatchAnalysts dialog = new DialogMatchAnalysts(this, true, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        }
        catch (SQLException e) {
            FrameRensaza.showStackError("Error opening Match Personnel dialog", e, db);
        }
        // update view
        if (!inWizard) {
            refreshView(Userdef.class);
        }
    }

    /**
     * Same pattern as matchAnalysts for wireline log headers: a cancel ends the wizard, and the
     * refresh happens only outside it.
     */
    void matchLogDefs() {
        try {
            DialogMatchLogdef dialog = new DialogMatchLogdef(this, true, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        }
        catch (SQLException e) {
            FrameRensaza.showStackError("Error opening Dialog", e, db);
        }
        // update view
        if (!inWizard) {
            refreshView(LogDef.class);
        }
    }

    void matchAgeCurves() {
        try {
            // The age-curve dialog is owned by the parent window rather than by this frame; only
            // its position is set relative to this frame.
            DialogMatchAgeCurves dialog = new DialogMatchAgeCurves(parent, true, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        }
        catch (SQLException e) {
            FrameRensaza.showStackError("Error opening Dialog", e, db);
        }
        // update view
        if (!inWizard) {
            refreshView(AgeCurve.class);
        }
    }

    private void jMenuItemMatchTaxaActionPerformed(ActionEvent evt) {
        matchTaxa(evt);
    }

    /**
     * Matches taxa; outside the wizard an empty workspace is reported instead. A non-null evt
     * marks a menu call, after which every well's sample status is recomputed; the wizard skips
     * that step.
     */
    void matchTaxa(ActionEvent evt) {
        if (!inWizard && !ws.hasTaxa()) {
            JOptionPane.showMessageDialog(this, "There are no taxa in the workspace",
                    "Match Taxa", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            DialogMatchTaxa dialog = new DialogMatchTaxa(this, true, ws, wsCM, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
            if (evt != null) {
                Iterator<Well> it = ws.getWellIterator();
                while (it.hasNext()) {
                    WsWell w = (WsWell) it.next();
                    w.updateSampleStatus(true);
                }
            }
        }
        catch (SQLException | SBException e) {
            StackError.showStackError("Error opening Match Taxa dialog", e);
        }
        // update view
        if (!inWizard) {
            refreshView(Taxon.class);
        }
    }

    /**
     * Matches abundance schemes from the workspace to abundance schemes in the database
     */
    private void jMenuItemMatchAbundanceActionPerformed(ActionEvent evt) {
        // With one abundance scheme it is matched directly; with several the user picks one, and
        // closing the picker without a choice returns.
        try {
            if (ws.getAbnSchemes().isEmpty()) {
                JOptionPane.showMessageDialog(this,
                        "There are no abundance schemes in the workspace",
                        "Match Abundance", JOptionPane.WARNING_MESSAGE);
                return;
            }
            AbnScheme scheme;
            if (ws.getAbnSchemes().size() > 1) {
                DialogSelectAbnScheme dialogSel = new DialogSelectAbnScheme(this, true, ws);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);
                if (dialogSel.scheme == null) {
                    return;
                }
                scheme = dialogSel.scheme;
            } else {
                scheme = ws.getAbnSchemes().get(0);
            }
            matchAbnScheme(scheme);
        }
        catch (Exception e) {
            StackError.showStackError("Error opening Match abundance dialog.", e);
        }

        // update the well table
        if (!inWizard) {
            try {
                refreshView();
            }
            catch (Exception e) {
                StackError.showStackError("Error matching abundance", e);
            }

        }
    }

    /**
     * Checks all analysts from the workspace are matched with userdefs in database before allowing
     * the user to save details in the database.
     */
    private boolean checkAnalystsMatched() throws SQLException {
        // Any single unlinked workspace user blocks the save with a warning; an empty user list
        // passes.
        Iterator<Userdef> users = ws.getUsers().iterator();
        while (users.hasNext()) {
            Userdef user = users.next();
            if (user.getLink() == null) {
                JOptionPane.showMessageDialog(this,
                        "Analysts not matched. Use Match | Analysts", this.getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Check for wells and/or charts loaded and save each in the database
     */
    private void saveAllInDatabase() {
        // The well save only starts its background task and returns at once, so the chart save
        // below runs while the wells may still be storing.
        if (ws.getnLoadedWells() > 0) {
            saveInDatabase(false);
        }
        if (wsCM != null && wsCM.hasDataLoaded()) {
            saveChartsInDatabase();
        }

    }
	
	//### SAVE DATA ###//
	private void saveInDatabase(boolean replace)
	{		
		// Checks the whole workspace before anything is written: per well, depth-unit and header
		// conflicts, data conflicts per type and tab, analysis taxa, abundance and environment
		// schemes, sequence picks and environment intervals. Any failure shows a message and
		// returns before any write. Only then is the store handed to a background task.
		LinkedList<Integer> excludes;
		Object[] buttons;
		DialogMatchWellHeader dlgHdr;
		
		try
		{
			boolean isConflict;
			
			// Cleared at the start; it is set true only once the background task is about to
			// start.
			isSavingData = false;
			
			if (!checkAnalystsMatched())
				return;

			isConflict = false;
			
			// Set by "Yes to all", so later wells with a unit conflict are reset without asking
			// again.
			boolean setWellDepthUnitsForAll = false;
			
			// An empty workspace is reported, and nothing else happens.
			Iterator<Well> it = ws.getWellIterator();
			if (!it.hasNext())
			{
				JOptionPane.showMessageDialog(this,"No data to save! Open a file.",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The label lets the data-conflict check deep inside the nested loops stop checking
			// all wells at once.
			wellLoop:
			while (it.hasNext())
			{
				WsWell well = (WsWell)it.next();
				if (well.getLink() != null)
				{
					// header conflict and depth units do not match link units
					if ((well.getStatus() == WsWell.CONFLICT) && (well.getWellUnits() != well.getLink().getWellUnits()))
					{
						if (!setWellDepthUnitsForAll)
						{
							// Choices for the unit-conflict prompt, with "Yes to all" as the
							// default button.
							buttons = new Object[]{"Yes","Yes to all","No"};
							int opt = JOptionPane.showOptionDialog(this,
									"WARNING: Conflicting well header depth units in workspace for '" + well.getWellName() + "'" + "\n"
									+ "Do you want to continue saving?" + "\n"
									+ "(Resetting to database units might result in sample mis-matches)",
										this.getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,buttons,buttons[1]);
							// Option 2 is "No", as is closing the dialog. It sets isConflict, which
							// skips the save below. Option 1, "Yes to all", means the question is
							// not asked again for later wells.
							if (opt == 2 || opt == JOptionPane.CLOSED_OPTION)
							{
								isConflict = true;
								this.setCursor(Cursor.getDefaultCursor());
								break;
							}
							if (opt == 1)
							{
								setWellDepthUnitsForAll = true;
							}
						}
						
						// Set the Well Units to the database Units
						well.getHeader().setWellUnits(well.getLink().getWellUnits());
						// Header units are reset to the linked well's units and the header status
						// is recomputed before the next check.
						well.updateHeaderStatus();
					}
                    
					// A header conflict that remains can be accepted: the rows still in CONFLICT
					// are excluded so that only non-conflicting new values are stored. Declining
					// stops the save.
					if (well.getStatus() == WsWell.CONFLICT)
					{
						if (JOptionPane.showConfirmDialog(this,
								"Do you want to ignore conflicting well header details for '" + well.getWellName() + "'?" + "\n" +
								"(Non-conflicting new values will be saved)",
								this.getTitle(),JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						{
							isConflict = true;
							break;
						}
						// The header dialog is built only for its table model and is never shown;
						// e.g. conflicts in rows 2 and 5 lead to exclude([2, 5]).
						dlgHdr = new DialogMatchWellHeader(this,true,ws,db,well);
						excludes = new LinkedList<>();
						for (int i=0; i<dlgHdr.model.getRowCount(); i++)
						{
							if (((StringStatus)dlgHdr.model.getValueAt(i,1)).getStatus() == StringStatus.CONFLICT)
								excludes.add(i);
						}
						int[] ints = new int[excludes.size()];
						for (int i=0; i<excludes.size(); i++)
							ints[i] = excludes.get(i);
						dlgHdr.model.exclude(ints);
						// device for ignoring well header details
						well.updateHeaderStatus();
					}
				}

				// Every selected type is checked against every table tab. Interpreted types need
				// the tab's version to be linked, and they are checked only on version tabs, while
				// other types are checked on every tab.
				for (int dType : dataTypes)
				{
					for (Component comp : jTabbedPane1.getComponents())
					{
						if (comp instanceof JPanelOrganiser)
						{
							JPanelOrganiser panel = (JPanelOrganiser)comp;
							if (SBdb.isInterpDataType(dType) && (panel.hdr != null) && (panel.hdr.getLink() == null))
							{
								JOptionPane.showMessageDialog(this, "Versions not matched. Use Match | Version", this.getTitle(), JOptionPane.WARNING_MESSAGE);
								this.setCursor(Cursor.getDefaultCursor());
								return;
							}

							if (!SBdb.isInterpDataType(dType) || panel.hdr != null)
							{
								// In replace mode only type 1 conflicts block the save, since
								// replace deletes the other selected types first and, as its
								// prompt says, no samples are deleted.
								if (!replace || dType == 1)
								{
									if (well.getDataMonitor(dType, 'M', panel.getInterpID()).getStatus() == SbugsStatus.CONFLICT)
									{
										isConflict = true;
										JOptionPane.showMessageDialog(isVisible() ? this : null,
												"Cannot save: conflicting data in workspace", this.getTitle(), JOptionPane.WARNING_MESSAGE);
										this.setCursor(Cursor.getDefaultCursor());
										break wellLoop;
									}
								}
							}
						}
					}
				}
				
				// Analysis checks apply only when one of the analysis codes is selected: MICRO
				// maps to 2, MACRO to 8, PALY to 6 and NANNO to 4.
				if (dataTypes.contains(8) || dataTypes.contains(2) ||
					dataTypes.contains(4) || dataTypes.contains(6))
				{
					for (AnalystHeader hdr : well.getAnalystHeaders())
					{
						if (((hdr.getDiscipline() == Discipline.MICRO) && dataTypes.contains(2)) ||
							((hdr.getDiscipline() == Discipline.MACRO) && dataTypes.contains(8)) ||
							((hdr.getDiscipline() == Discipline.PALY) && dataTypes.contains(6)) ||
							((hdr.getDiscipline() == Discipline.NANNO) && dataTypes.contains(4)))
						{
							if (hdr.getStatus() == SbugsStatus.CONFLICT)
							{
								String msg = "Cannot save: conflict in analyst suite header (" + SBdb.getDiscAbr(hdr.getDiscID()) + ")" +
										" - match suites from Match Analyses dialog";
								JOptionPane.showMessageDialog(this,msg,this.getTitle(),JOptionPane.WARNING_MESSAGE);
								this.setCursor(Cursor.getDefaultCursor());
								return;
							}
						}
					}

					// Every occurrence must reference a taxon, and that taxon must be linked; the
					// first one that fails stops the save.
					for (Sample sample: well.getSamples())
					{
						for (Smpdtl smpl : sample.getAnalyses())
						{
							for (TaxonOcc occ : smpl.getOccurUnsorted())
							{
								if (occ.getTaxon() == null)
								{
									JOptionPane.showMessageDialog(this,
										"Cannot save: unreferenced taxa in workspace, remove '" + smpl.getDiscID() + "' analyses before attempting to save data.",
										this.getTitle(),JOptionPane.WARNING_MESSAGE);
									this.setCursor(Cursor.getDefaultCursor());
									return;
								}

								if (occ.getTaxon().getLink() == null)
								{
									JOptionPane.showMessageDialog(this,
										"Cannot save: unmatched taxa in workspace, use Match | Taxa",
										this.getTitle(),JOptionPane.WARNING_MESSAGE);
									this.setCursor(Cursor.getDefaultCursor());
									return;
								}
							}

							// An analysis with a proximal value needs its analyst header's
							// environment scheme linked.
							if ((smpl.getProximal() > 0) && (ws.getEnvScheme(well.getAnalystHeader(smpl.getAnalyst(),smpl.getDiscID(),smpl.getAnalyNo(),false).getEnvSchID()).getLink() == null))
							{
								JOptionPane.showMessageDialog(this,
										"Cannot save: unmatched environment schemes in workspace, use Match | Palaeoenvironment schemes",
										this.getTitle(),JOptionPane.WARNING_MESSAGE);
								this.setCursor(Cursor.getDefaultCursor());
								return;
							}

							if (smpl.getHeader().getAbnSchID() > 0)
							{
								AbnScheme scheme = ws.getAbnScheme(smpl.getHeader().getAbnSchID(),false);
								// The save is blocked when the scheme is missing, or when it is
								// unlinked and still has occurrences; an unlinked scheme without
								// occurrences passes.
								if ((scheme == null) || (scheme.getLink() == null) && ws.hasAbnSchemeOccs(scheme))
								{
									JOptionPane.showMessageDialog(this,
										"Cannot save: unmatched abundance schemes in workspace, use Match | Abundance",
										this.getTitle(),JOptionPane.WARNING_MESSAGE);
									this.setCursor(Cursor.getDefaultCursor());
									return;
								}
							}
						}
					}
				}
				
				// For type 14, every sequence pick's surface in every version must be linked.
				if (dataTypes.contains(14))
				{
					Iterator<WellInterp> wit = well.getInterpIterator();
					while (wit.hasNext())
					{
						WellInterp wellInterp = wit.next();
						for (SQPick pick : wellInterp.getSQPicks())
						{
							if (pick.getSurface().getLink() == null)
							{
								JOptionPane.showMessageDialog(this,
										"Sequence picks not matched. Use Match | Stratigrahpic intervals and surfaces",
										this.getTitle(),JOptionPane.WARNING_MESSAGE);
								this.setCursor(Cursor.getDefaultCursor());
								return;
							}
						}
					}
				}				
				
				// For type 15, every environment interval must refer to a workspace scheme that
				// exists and is linked.
				if (dataTypes.contains(15))
				{
					Iterator<WellInterp> wit = well.getInterpIterator();
					while (wit.hasNext())
					{
						WellInterp wellInterp = wit.next();
						for (IGDIntervalEnv env : wellInterp.getEnvs())
						{
							EnvScheme scheme = ws.getEnvScheme(env.getSchID());
							if ((scheme == null) || (scheme.getLink() == null))
							{
								System.out.println("Return from getEnvScheme, schemeID=" + env.getSchID() + ", scheme=" + scheme);
								JOptionPane.showMessageDialog(this,
										"Palaeoenvironment scheme(s) not matched. Use Match | Palaeoenvironment schemes",
										this.getTitle(),JOptionPane.WARNING_MESSAGE);
								this.setCursor(Cursor.getDefaultCursor());
								return;
							}
						}						
					}
				}
			}
			
			// A conflict found above has already been reported or declined, so nothing is written.
			if (!isConflict)
			{
				if (replace)
				{
					String msg = "ALL database data for selected data types will be deleted before saving new data." + "\n" +
								"Note: no samples will be deleted." + "\n" +
								"Are you sure you want to continue?";
					if (JOptionPane.showConfirmDialog(this,msg,this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						return;
				}

				// The monitor runs from 0 to 100 per cent and appears after 1 ms.
				pm = new ProgressMonitor(this,"Saving well data:","",0,100);
				pm.setProgress(0);
				pm.setMillisToDecideToPopup(1);
				pm.setMillisToPopup(1);
				isSavingData = true;

				//save workspace data in a background task:
				SwingWorker task = new SwingWorker()
				{
					// Runs off the event thread. Wells are stored one at a time, and each linked
					// well is committed on its own, so a later failure or cancel cannot undo wells
					// that were already committed. Returns whether at least one well was
					// committed.
					@Override
					protected Object doInBackground()
					{
						boolean wellSaved = false;
						int nWells = 0;
						// Progress is nWells*100/totalWells; e.g. 3 of 8 wells gives 37.
						int totalWells = ws.getnLoadedWells();
						Iterator it = ws.getWellIterator();
						WsWell well = null;
						
						// lock so that data saving and data refreshing are not undertaken simultaneously
						synchronized (RefreshHelper.REFRESH_LOCK)
						{
							try
							{
								while (it.hasNext() && !isCancelled())
								{
									well = (WsWell)it.next();
									// Unlinked wells are not stored, but they still count toward
									// progress.
									if (well.getLink() != null)
									{
										setProgress((nWells*100)/totalWells);
										if (replace)
										{
											try
											{
												// In replace mode the linked data for the selected
												// types is deleted before storing. If the delete
												// fails, what it deleted is rolled back, the error
												// shown, this well skipped and the remaining wells
												// still saved.
												well.deleteLinkData(dataTypes);
											}
											catch (Exception e)
											{
												System.out.println("Error deleting data for well: " + well.getWellName() + " : " + e.getMessage());
												e.printStackTrace();
												db.doRollback();
												relinkWell(well);
												FrameRensaza.showStackError("Error deleting data for well: " + well.getWellName(),e,db);
												continue;
											}
										}
										
										well.store(dataTypes);
										System.out.println("**************** Finished storing well: " + well);
										// A cancel while this well was being stored rolls back
										// its uncommitted work, here where nothing else is
										// writing on the connection.
										if (isCancelled())
										{
											db.doRollback();
											relinkWell(well);
											break;
										}
										// Committing after each well makes every well its own
										// transaction.
										db.commit();
										// Any single committed well is enough for the "Data Saved"
										// message in done().
										wellSaved = true;
									}
									nWells++;
									setProgress((nWells*100)/totalWells);
								}
							}
							catch (SQLException | SBException | IOException | SBPermissionException e)
							{
								// The first failing well stops the loop. Its uncommitted work is
								// rolled back and its database well is reloaded, so the in-memory
								// copy matches what was committed, and the wizard ends.
								inWizard = false;
								db.doRollback();
								relinkWell(well);							
								FrameRensaza.showStackError("SQL Error saving data",e,db);
							}
							finally
							{
								// The table models of every panel are told their data changed,
								// whether the store succeeded or not.
								setCursor(Cursor.getDefaultCursor());
								isSavingData = false;

								//force refresh all table views:
								for (Component comp : jTabbedPane1.getComponents())
								{
									if (comp instanceof JPanelOrganiser)
									{
										JPanelOrganiser panel = (JPanelOrganiser)comp;
										panel.fireTableDataChanged();
									}
								}
							}
							return wellSaved;
						}
					}
					
					// Runs on the event thread after the task ends. It closes the monitor, reports
					// a cancel, or commits and reports the result. In the wizard the chart save
					// follows, and outside it the view is refreshed.
					@Override
					protected void done()
					{
						pm.close();
						try
						{
							if (isCancelled())
							{	
								// After a cancel only the current uncommitted work is rolled back,
								// by doInBackground. Wells already committed there stay in the
								// database.
								JOptionPane.showMessageDialog(null,
									"Data saving cancelled: wells saved before cancelling will need to be deleted.",
										getTitle(),JOptionPane.INFORMATION_MESSAGE);
							}
							else
							{
								db.commit();
								
								// get() returns doInBackground's Boolean, false when no linked
								// well was stored.
								if (!(Boolean)get())
									JOptionPane.showMessageDialog(null,
											"No data saved: check wells and data have been Matched to database",
											getTitle(),JOptionPane.INFORMATION_MESSAGE);
								else
								{
									JOptionPane.showMessageDialog(null,
										"Data Saved",
										getTitle(),JOptionPane.INFORMATION_MESSAGE);

									// Continues the wizard with the chart save; that method does
									// nothing unless the wizard is still running and charts are
									// loaded.
									saveChartInDatabaseWizard();
								}
							}
						}
						catch (InterruptedException | ExecutionException ie)
						{
							JOptionPane.showMessageDialog(FrameOrganiser.this,
								"Error executing data save task:" + "\n" + ie.getMessage(),
								getTitle(),JOptionPane.ERROR_MESSAGE);
							ie.printStackTrace();
						}
						catch (SQLException sql)
						{
							FrameRensaza.showStackError("SQL Error commiting saved data",sql,db);
						}
						// catches any other errors
						catch (RuntimeException re)
						{
							StackError.showStackError("",re);
						}
						if (! inWizard)
						{
							try
							{
								refreshView();
							}
							catch (Exception e)
							{
								StackError.showStackError("Error: ",e);
							}
						}
						
						isSavingData = false;
						setCursor(Cursor.getDefaultCursor());
					}

					/**
					 * Reloads and links the well that failed in the most recent doInBackground
					 * @param well - well that failed to save/store
					 */
				void relinkWell(WsWell well)
				{
					System.out.println("Reloading and linking well data for well: " + well);
					// Only linked wells can be reloaded; the statement used is closed once the
					// reload finishes.
					if (well.getLink() != null)
					{
						try (Statement stmt = db.getDatabase().createStatement())
						{
							well.getLink().refresh(stmt);
						}
						catch (SQLException | SBException ex)
						{
							FrameRensaza.showStackError("Error in data refresh of StoreData",ex,db);
						}
					}
				}
				};
				// This frame receives the task's "progress" events through propertyChange.
				task.addPropertyChangeListener(this);
				task.execute();
			}
		}
		catch (SQLException | SBException e)
		{
			inWizard = false;
			this.setCursor(Cursor.getDefaultCursor());
			// Errors during the checks roll back and end the wizard.
			db.doRollback();
			FrameRensaza.showStackError("Error saving data",e,db);
		}
		finally
		{
			System.out.println("In finally of main method");
		}
		// The refresh runs as soon as the task has started, before it finishes; done() refreshes
		// again when not in the wizard.
		refreshView();
	}
	
	/**
	 * Invoked when task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// A cancel on the monitor cancels the task with interruption; otherwise the note shows the
		// well at index loaded*percent/100, e.g. 8 wells at 37 per cent gives index 2.
		if ("progress".equals(evt.getPropertyName()))
		{
			try
			{
				int nWell, nWellPercent;
				SwingWorker task = (SwingWorker) evt.getSource();
				if (!task.isDone())
				{
					if (pm.isCanceled())
						task.cancel(true);
					else
					{
						nWellPercent = (Integer) evt.getNewValue();
						nWell = ((ws.getnLoadedWells()*nWellPercent)/100);
						System.out.println("Setting pm note to: " + ws.getWellAt(nWell).getWellName() + ", Progress size=" + nWellPercent);
						pm.setNote(ws.getWellAt(nWell).getWellName());
						pm.setProgress(nWellPercent);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	//### END SAVE DATA ###//
	
	void saveChartsInDatabase()
	{
		// The charts must have data, the analysts must be matched, a project must be chosen
		// (Global only after confirming) and a panel-template option must be picked before
		// ChartManager.copyToDb copies from the workspace manager into the parent's one.
		if (!wsCM.hasDataLoaded())
		{
			JOptionPane.showMessageDialog(this,"No chart templates to save!",getTitle(),JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		try
		{
			if (!checkAnalystsMatched())
				return;
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error",sql,db);
			return;
		}
		
		// projID stays 0 when the combo shows "Global".
		int projID = 0;
		if (jComboBoxProject.getSelectedItem() instanceof Project)
			projID = ((Project)jComboBoxProject.getSelectedItem()).getID();
		
		if (projID == 0)
		{
			int opt = JOptionPane.showConfirmDialog(this, "Selected destination project is 'global'.\nAre you sure?", "Save Charts", JOptionPane.YES_NO_OPTION);
			if (opt != JOptionPane.YES_OPTION)
				return;
		}
		
		// One grid row for the label plus one per PANEL_STORE_OPTION; e.g. three options give four
		// rows. SIMILAR is preselected.
		JPanel options = new JPanel(new GridLayout(PANEL_STORE_OPTION.values().length + 1, 1));
		options.add(new JLabel("Select an import option for panel templates:"));
		ButtonGroup buttonGroup = new ButtonGroup();
		ButtonModel[] buttons = new ButtonModel[PANEL_STORE_OPTION.values().length];
		for (int i=0; i<PANEL_STORE_OPTION.values().length; i++)
		{
			PANEL_STORE_OPTION option = PANEL_STORE_OPTION.values()[i];
			JRadioButton button = new JRadioButton(option.toString());
			buttonGroup.add(button);
			options.add(button);
			buttons[i] = button.getModel();
			if (option == PANEL_STORE_OPTION.SIMILAR)
				button.setSelected(true); //default
		}
		
		PANEL_STORE_OPTION chosen = null;
		int opt = -1;
		// -1 is not CANCEL_OPTION, so the loop below starts with no decision made.
		assert opt != JOptionPane.CANCEL_OPTION;
		// The dialog is shown again until OK is pressed with a radio button selected. Only Cancel
		// leaves without saving; closing the dialog with the window button shows it again.
		while (chosen == null)
		{
			opt = JOptionPane.showConfirmDialog(this, options, "Panel Import Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
			if (opt == JOptionPane.CANCEL_OPTION)
				return;

			// The selected ButtonModel is mapped back to its enum constant by position in the
			// buttons array.
			if (opt == JOptionPane.OK_OPTION && buttonGroup.getSelection() != null)
			{
				for (int i=0; i<PANEL_STORE_OPTION.values().length; i++)
				{
					if (buttonGroup.getSelection() == buttons[i])
					{
						chosen = PANEL_STORE_OPTION.values()[i];
						break;
					}
				}
			}
		}
		
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ChartManager.copyToDb(wsCM, parent.getChartManager(), projID, chosen);

			JOptionPane.showMessageDialog(FrameOrganiser.this,"Charts saved.",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
		}
		catch (UnmatchedException ue)
		{
			JOptionPane.showMessageDialog(this,ue.getMessage(),"Save Charts",JOptionPane.ERROR_MESSAGE);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error",sql,db);
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error",sbe);
		}
		// catches any other errors
		catch (RuntimeException re)
		{
			StackError.showStackError("",re);
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

    /**
     * Builds a Chart for each template once and caches it in chartPreviews, then refreshes its
     * data and opens it in a non-modal dialog the size of this frame. Example: previewing template
     * 12 twice reuses the cached chart.
     */
    void previewChart(int chartTemplateID) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            if (chartPreviews.get(chartTemplateID) == null) {
                chartPreviews.put(chartTemplateID, ChartFactory.createChart(
                        wsCM.getChartTemplate(chartTemplateID), ws, wsCM));
            }
            Chart chart = chartPreviews.get(chartTemplateID);
            chart.setData();
            JScrollPaneChart scrollPane = new JScrollPaneChart(new ChartJPanel(chart));
            scrollPane.refreshView();
            JDialog preview = new JDialog(this, false);
            preview.add(scrollPane);
            preview.setPreferredSize(getSize());
            preview.setTitle("Preview : " + wsCM.getChartTemplate(chartTemplateID).getName());
            preview.pack();
            preview.setLocationRelativeTo(this);
            preview.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException | IOException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Deletes a panel template from the workspace charts, lets every cached preview update from
     * its template, and refreshes. Does nothing when no charts are loaded.
     */
    void excludePanel(int panelID) {
        if (wsCM != null) {
            try {
                wsCM.deletePanelTemplate(panelID);
                for (Chart chart : chartPreviews.values()) {
                    chart.updateFromTemplate(ws);
                }
                refreshView();
            } catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, "Unexpected permission exception:\n" + pe.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException | SBException | IOException e) {
                FrameRensaza.showStackError("Error", e, db);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        }
    }

    private void jMenuItemSaveInDatabaseActionPerformed(ActionEvent evt) {
        saveInDatabase(false);
    }

    /**
     * Each selected version gets its own tab unless it is already shown; any error also ends the
     * wizard.
     */
    private void jMenuItemViewVersionActionPerformed(ActionEvent evt) {
        try {
            DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, false, ws.getWellIterator());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                for (InterpHdr hdr : dialog.selection) {
                    viewVersion(hdr);
                }
            }
        } catch (Exception e) {
            inWizard = false;
            StackError.showStackError("Error showing version selector: ", e);
        }
    }

    private void jMenuItemMatchIGDIntervalsActionPerformed(ActionEvent evt) {
        try {
            DialogMatchIGD dialog = new DialogMatchIGD(this, true, ws, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (Exception e) {
            StackError.showStackError("Error opening Match Interpreted Geological Intervals dialog.", e);
        }
        if (!inWizard) {
            try {
                refreshView(IGDScheme.class);
            } catch (Exception e) {
                StackError.showStackError("Error matching IGD: ", e);
            }
        }
        // After the dialog, the zone statuses of every well are recomputed for every workspace
        // version in the current units, also during the wizard.
        try {
            Iterator<Well> it = ws.getWellIterator();
            while (it.hasNext()) {
                WsWell well = (WsWell) it.next();
                for (InterpHdr hdr : ws.getInterps()) {
                    well.updateAllZonesStatus(well.getAddInterp(hdr), hdr.getLink(), units, false);
                }
            }
        } catch (SQLException | SBException ex) {
            SbugsExceptionHandler.showStackError(ex);
        }
    }

    /**
     * Same selection pattern as abundance. The refresh in the finally block runs outside the
     * wizard, including after the early returns.
     */
    private void jMenuItemMatchEnvSchemesActionPerformed(ActionEvent evt) {
        try {
            if (ws.getEnvSchemes().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no palaeoenvironment schemes in the workspace",
                        "Match Palaeoenvironments", JOptionPane.WARNING_MESSAGE);
                return;
            }
            EnvScheme scheme;
            if (ws.getEnvSchemes().size() > 1) {
                DialogSelectEnvScheme dialogSel = new DialogSelectEnvScheme(this, true, ws);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);
                if (dialogSel.scheme == null) {
                    return;
                }
                scheme = dialogSel.scheme;
            } else {
                scheme = ws.getEnvSchemes().get(0);
            }
            matchEnvScheme(scheme);
        } catch (Exception e) {
            StackError.showStackError("Error opening dialog.", e);
            e.printStackTrace();
        } finally {
            if (!inWizard) {
                try {
                    refreshView();
                } catch (Exception e) {
                    StackError.showStackError("Error refreshing: ", e);
                }
            }
        }
    }

    void matchAbnScheme(AbnScheme scheme) {
        try {
            // The dialog is built first only to learn whether the scheme has semi-quantitative
            // items to match; when none exist the wizard continues.
            DialogMatchAbundance dialog = new DialogMatchAbundance(this, true, ws, db, scheme, inWizard);
            if (!dialog.hasAbundance()) {
                JOptionPane.showMessageDialog(this,
                        "There are no semi-quantitative abundance items to be matched in this scheme",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A cancel ends the wizard and returns without any refresh.
            if (!dialog.isOK()) {
                inWizard = false;
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error loading database abundance schemes", sql, db);
        }
        if (!inWizard) {
            refreshView(AbnScheme.class);
        }
    }

    void matchEnvScheme(EnvScheme scheme) {
        try {
            DialogMatchEnvScheme dialog = new DialogMatchEnvScheme(this, true, scheme, ws, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
                return;
            }
            if (!inWizard) {
                refreshView(EnvScheme.class);
            }
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("SQL", e, db);
        }
    }

    private void jMenuItemMatchIGDSchemesActionPerformed(ActionEvent evt) {
        try {
            DialogSelectIGDScheme dialog = new DialogSelectIGDScheme(this, true, ws);
            // With no stratigraphic schemes in the workspace the selector is not shown.
            if (dialog.model.isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no schemes in the workspace",
                    "Match Units", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.scheme != null) {
                matchIGDScheme(dialog.scheme);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }

    }

    void matchIGDScheme(IGDScheme scheme) {
        try {
            DialogMatchIGDScheme schemeDialog = new DialogMatchIGDScheme(this, true, scheme, db, inWizard);
            schemeDialog.setLocationRelativeTo(this);
            schemeDialog.setVisible(true);
            if (!schemeDialog.isOK()) {
                inWizard = false;
            }
            if (!inWizard) {
                refreshView(IGDScheme.class);
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }

    }

    /**
     * Replaces the set of loaded data types. Each type being dropped is unloaded from every well:
     * interpreted types once per version tab, others with version 0, and samples (type 1) last.
     * Example: going from {2,10} to {2} unloads 10 from each version tab, then adds 1 back if any
     * well still has samples.
     */
    private void jMenuItemDataTypesActionPerformed(ActionEvent evt) {
        DialogDataTypes dialog = new DialogDataTypes(this, true, dataTypes);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        try {
            if (!dialog.isOK()) {
                inWizard = false;
                return;
            }
            // Confirming the same set changes nothing and skips the unloading.
            if (dialog.newDTypes.equals(dataTypes)) {
                return; //no change
            }
            Iterator<Well> it = ws.getWellIterator();
            while (it.hasNext()) {
                WsWell wsWell = (WsWell) it.next();
                boolean shouldUnloadSamples = false;
                for (int dType : dataTypes) {
                    if (dialog.newDTypes.contains(dType)) {
                        continue;
                    }
                    if (dType == 1) {
                        shouldUnloadSamples = true;
                    } else if (SBdb.isInterpDataType(dType)) {
                        for (Component comp : jTabbedPane1.getComponents()) {
                            if (comp instanceof JPanelOrganiser) {
                                JPanelOrganiser panel = (JPanelOrganiser) comp;
                                wsWell.unloadData(dType, panel.getInterpID());
                            }
                        }
                    } else {
                        wsWell.unloadData(dType, 0);
                    }
                }
                // Samples are unloaded only after the other dropped types, because the loop above
                // works through the remaining types first.
                if (shouldUnloadSamples) {
                    wsWell.unloadData(1, 0);
                }
                wsWell.updateStatus();
            }
            dataTypes.clear();
            dataTypes.addAll(dialog.newDTypes);
            //retain samples if there are any in the workspace
            if (!dataTypes.contains(1)) {
                // Type 1 is kept whenever any well still holds samples.
                it = ws.getWellIterator();
                while (it.hasNext()) {
                    WsWell wsWell = (WsWell) it.next();
                    if (!wsWell.getSamples().isEmpty()) {
                        dataTypes.add(1);
                        break;
                    }
                }
            }
            // Each panel is refreshed directly, without going through refreshView.
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    panel.refreshView(true);
                } else if (comp instanceof JPanelOrganiserDict) {
                    ((JPanelOrganiserDict) comp).initTreeData(wsCM, ws);
                }
            }
        } catch (SQLException | SBException sql) {
            inWizard = false;
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            inWizard = false;
            StackError.showStackError("", re);
        }
    }

    /**
     * Adds the selected database wells to the workspace, skipping those already present; closing
     * the selector with no selection ends the wizard.
     */
    private void jMenuItemOpenWellsActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        try {
            DialogSelectWell dialog = new DialogSelectWell(this, true, db, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                for (Well well : dialog.selection) {
                    assert db == dialog.dataModel;
                    addWsWell(well);
                }
                refreshView();
            } else {
                inWizard = false;
            }
        } catch (Exception e) {
            StackError.showStackError("SQL Error: ", e);
        }
    }

    /**
     * Loads the well's versions first, then adds it only when no workspace well is already linked
     * to this same object (compared by identity).
     */
    void addWsWell(Well well) throws SQLException, SBException {
        well.loadInterps();
        Iterator<Well> itw = ws.getWellIterator();
        boolean found = false;
        while (itw.hasNext()) {
            WsWell wsWell = (WsWell) itw.next();
            if (well == wsWell.getLink()) {
                found = true;
                break;
            }
        }
        if (!found) {
            ws.addWellToWorkspace(well);
        }
    }

    /**
     * Stores the chosen project, which later provides the default save-file name and the flat-file
     * project name, and adds all its wells. Closing the dialog leaves project unchanged.
     */
    private void jMenuItemOpenProjectActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        try {
            DialogSelectProject dialog = new DialogSelectProject(this, true, db, false, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection != null) {
                project = dialog.selection;
                Iterator<Well> itw = db.getWellIterator(project.getID());
                while (itw.hasNext()) {
                    addWsWell(itw.next());
                }
                refreshView();
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemOpenXMLActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupXMLFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFileChooserXML.showOpenDialog(this)) {
            openXMLfile(jFileChooserXML.getSelectedFile(), null);
        }
    }

    private void jMenuItemOpenCSVActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupCSVFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFileChooserCSV.showOpenDialog(this)) {
            openCSVfile(jFileChooserCSV.getSelectedFile());
        }
    }

    /**
     * Suggests a file name from the project, or from the well code when exactly one well is
     * loaded; with several wells there is no suggestion. The extension decides the format: "zip"
     * or "sbg" writes SBG, anything else DEX. Example: "wells.txt" goes to exportDEX and becomes
     * "wells.txt.dex".
     */
    private void saveCommon() {
        String defaultFileName = null;
        if (project != null) {
            defaultFileName = project.getName();
        } else {
            try {
                if (1 == ws.getnLoadedWells()) {
                    Well well = ws.getWellIterator().next();
                    defaultFileName = SB.makeFileName(well.getWellCode());
                }
            } catch (Exception ex) {
                System.out.println("Exception from getting default well in saveCommon: " + ex.toString());
                ex.printStackTrace();
            }
        }
        String[] extensions = {"sbg", "zip", "dex"};
        String[] descriptions = {"StrataBugs XML/SBG", "StrataBugs XML/ZIP files", "DEX"};
        File file = SbugsIO.chooseFileToWrite(db, this, "WINFILE", "UNXFILE", extensions, descriptions, defaultFileName);
        if (file == null) {
            return;
        }
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("sbg")) {
            saveZipFile(file);
        } else {
            exportDEX(file);
        }
    }

    private void jMenuItemSaveDEXActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }
        setupDEXFileChooser();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // An existing file is replaced only after the user confirms.
        if (JFileChooser.APPROVE_OPTION == jFileChooserDEX.showSaveDialog(this)) {
            if (jFileChooserDEX.getSelectedFile().exists()
                    && JOptionPane.showConfirmDialog(this, "Overwrite file?",
                            "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            exportDEX(jFileChooserDEX.getSelectedFile());
        }
        setCursor(Cursor.getDefaultCursor());
    }

    private boolean allowExport() {
        //privilege bit set means export is denied
        if ((db.getUser().getPriv() & 0x4000) > 0) {
            // Example: a privilege value of 0x4001 has bit 0x4000 set, so export is refused.
            JOptionPane.showMessageDialog(this,
                    "You are not allowed to export data.\n(See config | Personnel for privilege options)",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * A workspace with no users is first loaded from the database. Analysis types are then
     * refused, a table tab must be selected, and at least one version tab must be open; the export
     * itself is done by DialogExportText.
     */
    private void jMenuItemSaveTextActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }
        try {
            if (ws.getUsers().isEmpty()) {
                jMenuItemLoadWorkspaceActionPerformed(null);
            }
            if (!checkCSVexport()) {
                return;
            }
            Component comp = jTabbedPane1.getSelectedComponent();
            if (!(comp instanceof JPanelOrganiser)) {
                JOptionPane.showMessageDialog(this, "Select a well data panel to export",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            JPanelOrganiser panel = (JPanelOrganiser) comp;
            List<Well> wells = new LinkedList<>();
            Iterator<Well> it = ws.getWellIterator();
            while (it.hasNext()) {
                wells.add(it.next());
            }
            Set<InterpHdr> interpHeaders = getOpenInterpretations();
            if (interpHeaders.isEmpty()) {
                JOptionPane.showMessageDialog(this, "You can only export interpreted data with this method. "
                        + "Select a version with some interpreted data.",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            DialogExportText dialog = new DialogExportText(this, true, db, dataTypes, wells,
                    panel.hdr, units, interpHeaders);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Unlike guided import, no match wizard follows the read.
     */
    private void jMenuItemOpenCommonActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        openCommon();
    }
    
    /**
     * Returns false when the chooser is cancelled; otherwise reports whether the chosen file was
     * read.
     */
    private boolean openCommon() {
        File file = SbugsIO.chooseFileToOpen(db, this, "WINFILE", "Biostratigraphy files (sbg,dat,txt,csv,xls,dex,xml,zip)", "sbg","dat","txt","csv","xls","xlsx","dex","xml","zip");
        if (file == null) {
            return false;
        }
        
        return openCommon(file);
    }
    
    private boolean openCommon(File file) {
        String fileName = file.getPath();
        // The text after the last '.' is lower-cased, so "A.SBG" is read as sbg. A name without a
        // dot yields the whole lower-cased path, which falls to the default case.
        String fileType = fileName.substring(fileName.lastIndexOf('.')+1).toLowerCase().trim();

        switch (fileType) {
            case "dex":
                return openDEXfile(file);

            case "xml":
                return openXMLfile(file, null);

            case "zip":
            case "sbg":
                return openZipArchive(file);

            case "csv":
            case "xls":
            case "xlsx":
                return openCSVfile(file);

            case "txt":
            case "dat":
                return openSbugsFile(file);
                
            default:
                JOptionPane.showMessageDialog(this, "File type not supported for file: "+file, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return false;
        }
    }
    
    private void jButtonOpenFileActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }

        openCommon();

    }

    private void jButtonOpenWellsActionPerformed(ActionEvent evt) {
        jMenuItemOpenWellsActionPerformed(evt);
    }

    private void jButtonOpenProjectActionPerformed(ActionEvent evt) {
        jMenuItemOpenProjectActionPerformed(evt);
    }

    private void jButtonExportActionPerformed(ActionEvent evt) {
        export();
    }

    private void jMenuItemGuidedImportActionPerformed(ActionEvent evt) {
        importFile();
    }

    private void jMenuItemGuidedExportActionPerformed(ActionEvent evt) {
        export();
    }

    private void jButtonImportActionPerformed(ActionEvent evt) {
        importFile();
    }

    private void jButtonSaveToFileActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }

        saveCommon();
    }

    /**
     * Overwriting needs a Yes; the chooser is created on first use.
     */
    private void jMenuItemSaveZipFileActionPerformed(ActionEvent evt) {
        if (!allowExport()) {
            return;
        }
        if (jFileChooserZIP == null) {
            setupZIPFileChooser();
        }
        if (JFileChooser.APPROVE_OPTION == jFileChooserZIP.showSaveDialog(this)) {
            File file = jFileChooserZIP.getSelectedFile();
            if (file.exists() && JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                setCursor(Cursor.getDefaultCursor());
                return;
            }
            saveZipFile(file);
        }
    }

    /**
     * Writes the workspace as an SBG file with the current data types; a permission exception is
     * shown as a plain warning.
     */
    private void saveZipFile(File file) {
            try {
                SbugsIO.saveSBGfile(db, null, ws, file, this, dataTypes);
            } catch (SBPermissionException pe) {
                JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException | SBException sql) {
                FrameRensaza.showStackError("SQL Error", sql, db);
            } catch (IOException ioe) {
                StackError.showStackError("Error writing file", ioe);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
    }

    private void jMenuItemViewExcludeActionPerformed(ActionEvent evt) {
        // Only a table tab with at least one selected row can exclude wells.
        if (!(jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser) || ((JPanelOrganiser)jTabbedPane1.getSelectedComponent()).getJtableOrg().getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No wells selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JPanelOrganiser panel = (JPanelOrganiser)jTabbedPane1.getSelectedComponent();

        try {
            int[] selection=panel.getJtableOrg().getSelectedRows();

            List<Well> toExclude = new LinkedList<>();
            for (int i=0;i<selection.length;i++) {
                // View rows are converted to model rows because the table may be sorted. All wells
                // are collected before any deletion so the indexes stay valid.
                Well well = panel.model.wsWells.get(panel.getJtableOrg().convertRowIndexToModel(selection[i]));
                toExclude.add(well);
            }

            for (Well well : toExclude) {
                System.out.println("Excluding well: "+well);
                if (wsCM != null) {
                    // Each well is removed from the workspace charts, from every cached preview
                    // and from the workspace, and the panel stops observing its database well.
                    wsCM.deleteWell(well.getWellID(),null);
                }
                for (Chart chart : chartPreviews.values()) {
                    chart.wellDeleted(well.getWellID());
                }
                ws.deleteWell(well);
                if (((WsWell)well).getLink() != null) {
                    ((WsWell)well).getLink().deleteObserver(panel);
                }
            }

            //remove previews of charts whose templates are gone
            HashSet<Integer> gone=new HashSet<>();
            // Previews whose chart templates disappeared with the wells are dropped from the
            // cache.
            for (Integer chartID : chartPreviews.keySet()) {
                if (wsCM.getChartTemplate(chartID) == null) {
                    gone.add(chartID);
                }
            }
            for (Integer g : gone) {
                chartPreviews.remove(g);
            }

            refreshView();

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    /**
     * All three unit items go through setUnits, which reads whichever radio button is now
     * selected.
     */
    private void jRadioButtonMenuItemMetresActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonMenuItemFeetActionPerformed(ActionEvent evt) {
        setUnits();
    }

    private void jRadioButtonMenuItemDrilledActionPerformed(ActionEvent evt) {
        setUnits();
    }
    
    /**
     * The workspace counts as empty when it has no users; if the users cannot be read it is
     * treated as empty.
     */
    private boolean checkWsEmpty() {
        try {
            if (ws.getUsers().size() <= 0) {
                return true;
            } else {
                JOptionPane.showMessageDialog(this, "You cannot load from database into a non-empty workspace.\nOpen a new Organiser window.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return true;
        }
    }

    /**
     * Fills every linked well from the database for the current data types, plus each version
     * tab's version. An unlinked version tab is linked to the database default version 0 first.
     * Errors end the wizard, which the callers check.
     */
    private void jMenuItemLoadWorkspaceActionPerformed(ActionEvent evt) {
        
        if (!checkWsEmpty()) {
            return;
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            for (Iterator<Well> it=ws.getWellIterator();it.hasNext();) {
                WsWell wsWell=(WsWell)it.next();
                if (wsWell.getLink() != null) {
                    System.out.print("Filling well: "+wsWell+"...");
                    wsWell.fillData(dataTypes);
                    System.out.println("Filled well: "+wsWell);
                    for (Component comp : jTabbedPane1.getComponents()) {
                        if (comp instanceof JPanelOrganiser) {
                            JPanelOrganiser panel = (JPanelOrganiser)comp;
                            if (panel.hdr != null) {
                                if (panel.hdr.getLink() == null) {
                                    // unlinked workspace version: link it to the database default version
                                    System.out.println("Auto-assigning default version to default version in workspace");
                                    panel.hdr.setLink(db.getInterp(0));
                                }
                                System.out.println("Filling interp: "+panel.hdr.getDescription()+" for well: "+wsWell);
                                wsWell.fillData(dataTypes, panel.hdr);
                                System.out.println("Filled interp: "+panel.hdr.getDescription()+" for well: "+wsWell);
                            }
                            // The panel refresh runs here with false; the dictionary trees are
                            // rebuilt once after all wells are filled.
                            panel.refreshView(false);
                        }
                    }
                    wsWell.getHeader().fillAuditWorkspace(db, ws);
                }
            }

            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiserDict) {
                    ((JPanelOrganiserDict)comp).initTreeData(wsCM, ws);
                }
            }

        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            pe.printStackTrace();
            inWizard=false;
            return;
        } catch (SQLException | SBException sql) {
            inWizard=false;
            FrameRensaza.showStackError("Error", sql, db);
            return;
        } catch (RuntimeException re) {
            inWizard=false;
            StackError.showStackError("", re);
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jMenuItemMatchInterpActionPerformed(ActionEvent evt) {
        matchInterps();
    }

    /**
     * After the dialog every table tab's name is recomputed and written to its title. tabIndex
     * counts every component, including the dictionary tabs, so it stays aligned with the tab
     * positions. The version branch is refreshed even during the wizard.
     */
    void matchInterps() {
        try {
            DialogMatchInterp dialog = new DialogMatchInterp(this, true, ws, db, wsCM, inWizard);

            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (!dialog.isOK()) {
                inWizard=false;
            }

            int tabIndex=0;

            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser)comp;
                    panel.setName();
                    jTabbedPane1.setTitleAt(tabIndex, panel.getName());
                }
                tabIndex++;
            }

            refreshView(InterpHdr.class);
            
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemMatchEventsActionPerformed(ActionEvent evt) {
        matchEvents();
    }

    /**
     * Outside the wizard an empty event list is reported. In both cases every event's taxon must
     * already be linked.
     */
    void matchEvents() {
        try {
            if (!inWizard && !ws.hasEvents()) {
                JOptionPane.showMessageDialog(this, "There are no events in the workspace", "Match Events", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            for (SBEvent e : ws.getSBEvents(false)) {
                //every event taxon must be matched before the events
                if (e.getTaxon() != null && e.getTaxon().getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all event taxa first.", getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            DialogMatchEvents dialog = new DialogMatchEvents(this, true, ws, db, inWizard);

            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (!dialog.isOK()) {
                inWizard=false;
            }

            if (!inWizard) {
                refreshView(SBEvent.class);
            }
            
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jMenuItemRemoveVersionActionPerformed(ActionEvent evt) {
        
        if (!(jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser)) {
            JOptionPane.showMessageDialog(this, "Select a version tab", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        JPanelOrganiser panel=(JPanelOrganiser)jTabbedPane1.getSelectedComponent();
        
        if (panel.hdr==null) {
            JOptionPane.showMessageDialog(this, "You cannot remove non-version data tab", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The pane normally holds two dictionary tabs plus the base table, and removal is refused
        // when it holds two or fewer components.
        if (jTabbedPane1.getComponents().length <= 2) {
            JOptionPane.showMessageDialog(this, "You cannot remove the only version tab", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // The version leaves the workspace first and then its tab is removed.
        ws.removeInterp(panel.hdr);
        jTabbedPane1.remove(panel);
    }

    private void jButtonDataTypesActionPerformed(ActionEvent evt) {
        jMenuItemDataTypesActionPerformed(evt);
    }

    /**
     * The toolbar save stores both wells and charts, whichever are loaded.
     */
    private void jButtonSaveToDatabaseActionPerformed(ActionEvent evt) {
        saveAllInDatabase();
    }

    private void jMenuItemOpenZipActionPerformed(ActionEvent evt) {

        if (!checkClear(true)) {
            return;
        }

        setupZIPFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserZIP.showOpenDialog(this)) {
            openZipArchive(jFileChooserZIP.getSelectedFile());
        }
    }

    /**
     * The three help items open their pages through FrameRensaza.openHelp.
     */
    private void jMenuItemOrganiserHelpActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("organiser.html");
    }

    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("organiser_menu.html");
    }

    private void jMenuItemHelpMatchActionPerformed(ActionEvent evt) {
        FrameRensaza.openHelp("matchdialogs.html");
    }

    private void jMenuItemOpenBugWareActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openBugWarefile();
    }

    private void jMenuItemOpenChecklistActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openChecklistfile();
    }

    private void jMenuItemOpenRGActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openRGFile();
    }

    private void jMenuItemOpenSbugsActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        openSbugsFile(null);
    }

    /**
     * Replace mode deletes the database data for the selected types before storing, after its own
     * confirmation.
     */
    private void jMenuItemReplaceAllActionPerformed(ActionEvent evt) {
        saveInDatabase(true);
    }

    private void jMenuMatchActionPerformed(ActionEvent evt) {
        // Opening the Match menu colours the Analysts item yellow.
        jMenuItemMatchAnalysts.setForeground(Color.YELLOW);
    }

    private void jMenuItemOpenTSCreatorActionPerformed(ActionEvent evt) {
        openTSCCreatorFile();
    }

    private void jMenuItemOpenIGDXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 1: IGD spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 1);
        }
    }

    private void jMenuItemOpenOWXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 2: OW spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 2);
        }
    }

    /**
     * With no wells loaded the user may first pick database wells so samples can be matched;
     * Cancel or closing the prompt aborts the import.
     */
    private void jMenuItemODMActionPerformed(ActionEvent evt) {

        if (ws.getnLoadedWells()==0) {
            int opt=JOptionPane.showConfirmDialog(this, "Do you want to pre-select StrataBugs wells to enable sample matching?", "ODM Import", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (opt == JOptionPane.YES_OPTION) {
                jMenuItemOpenWellsActionPerformed(null);
            }
        }

        try {
            DialogODM dialog = new DialogODM(this, true, ws, db, dataTypes);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            refreshView();
        } catch (SQLException | SBException e) {
            FrameRensaza.showStackError("Error", e, db);
        }
    }

    private void jMenuItemOpenSampleXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 3: sample spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 3);
        }
    }

    private void jMenuItemOpenSISSbugsActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        openSISSbugsFile();
    }

    private void jMenuItemOpenSampleOccXLSActionPerformed(ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        
        setupXLSFileChooser();

        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            // type 4: sample occurrence spreadsheet
            openXLSFile(jFileChooserXLS.getSelectedFile(), 4);
        }
    }

    /**
     * With several composite standards the user picks one; with exactly one it is used directly.
     */
    private void jMenuItemMatchCmpStdsActionPerformed(ActionEvent evt) {
        try {
            CompositeStandard cmpStd;
            
            if (ws.getCompositeStandards().size() > 1) {

                DialogList dialogSel = new DialogList(this, true, "Select Composite Standard", db, new LinkedList(ws.getCompositeStandards()), true, false);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);

                if (dialogSel.selection == null) {
                    return;
                }

                cmpStd=(CompositeStandard)dialogSel.selection;

            } else {
                cmpStd=new LinkedList<>(ws.getCompositeStandards()).getFirst();
            }
            matchCmpStd(cmpStd);
            if (!inWizard) {
                refreshView(CompositeStandard.class);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jMenuItemMatchTxGroupsActionPerformed(ActionEvent evt) {
        try {
            TxGroup group;
            if (ws.getTxGroups().size() > 1) {

                DialogList dialogSel = new DialogList(this, true, "Select Taxon Group", db, new LinkedList(ws.getTxGroups()), true, false);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);

                if (dialogSel.selection == null) {
                    return;
                }

                group=(TxGroup)dialogSel.selection;

            } else {
                group=new LinkedList<>(ws.getTxGroups()).getFirst();
            }

            matchTxGroup(group);
            if (!inWizard) {
                refreshView(TxGroup.class);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    /**
     * The chosen project is set into the combo, which triggers the listener's check for an
     * existing project link.
     */
    private void jButtonProjectActionPerformed(ActionEvent evt) {
        try {
            DialogSelectProject dialog = new DialogSelectProject(this, true, db, true, parent.getChartManager());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection!=null) {
                jComboBoxProject.setSelectedItem(dialog.selection);
            }
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void jMenuItemSaveChartsInDatabaseActionPerformed(ActionEvent evt) {
        saveChartsInDatabase();
    }

    /**
     * Choosing a source switches auto match on and stores the setting through the checkbox
     * handler.
     */
    private void jMenuItemAutoMatchSourceActionPerformed(ActionEvent evt) {
        try {
            DialogSource dialog=new DialogSource(this, true, db);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                autoMatchSource = dialog.selection;
                jCheckBoxMenuItemAutoMatch.setSelected(true);
                jCheckBoxMenuItemAutoMatchActionPerformed(evt);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        setSourceMenuText();
    }

    private void jCheckBoxMenuItemAutoMatchActionPerformed(ActionEvent evt) {
        try {
            // Stores "N" when off, otherwise the source ID or "NOSOURCE", in the form that init
            // reads back.
            Lastval.putString(db,"AUTOMATCH",jCheckBoxMenuItemAutoMatch.isSelected()?(autoMatchSource!=null?autoMatchSource.getID():"NOSOURCE"):"N");
            db.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        if (!jCheckBoxMenuItemAutoMatch.isSelected()) {
            // Switching off also forgets the source.
            autoMatchSource=null;
        }
        setSourceMenuText();
    }

    /**
     * Same selection pattern as composite standards, for group sets.
     */
    private void jMenuItemMatchSetsActionPerformed(ActionEvent evt) {
        try {
            TxGroupSet grpSet;
            if (ws.getTxGroupSets().size() > 1) {

                DialogList dialogSel = new DialogList(this, true, "Select Group Set", db, new LinkedList(ws.getTxGroupSets()), true, false);
                dialogSel.setLocationRelativeTo(this);
                dialogSel.setVisible(true);

                if (dialogSel.selection == null) {
                    return;
                }

                grpSet=(TxGroupSet)dialogSel.selection;

            } else {
                grpSet=new LinkedList<>(ws.getTxGroupSets()).getFirst();
            }

            matchTxGroupSet(grpSet);
            if (!inWizard) {
                refreshView(TxGroupSet.class);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
    }

    private void jMenuItemMatchLogDefActionPerformed(ActionEvent evt) {
        try {
            if (ws.getLogDefs().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no wireline log headers to match.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            matchLogDefs();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

    private void jMenuItemMatchGeneraActionPerformed(ActionEvent evt) {
        matchGenera();
    }

    private void jMenuItemMatchAgeCurvesActionPerformed(ActionEvent evt) {
        try {
            if (ws.getAgeCurves().isEmpty()) {
                JOptionPane.showMessageDialog(this, "There are no age curves to match.", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            matchAgeCurves();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
    }

   private void jMenuItemOpenSampleOccXLS2ActionPerformed(ActionEvent evt) {                                                
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 5);
   }                                               

   /**
    * Exports bathymetry by chronostratigraphic interval for the version in the selected tab. Types
    * 10 and 15 must both be selected; e.g. {10, 14} is refused. XLS or XLSX output gets a named
    * sheet, other extensions ask for CSV options, and an existing file is checked before the grid
    * is written.
    */
   private void jMenuItemSaveChronoBathyActionPerformed(ActionEvent evt) {                                                         
      if (!allowExport())
         return;
      try {

         // A workspace with no users is filled from the database before exporting.
         if (ws.getUsers().isEmpty()) {
            // an empty workspace is loaded before exporting
            jMenuItemLoadWorkspaceActionPerformed(null);
         }

         Component comp = jTabbedPane1.getSelectedComponent();

         if (!(comp instanceof JPanelOrganiser) ||
             ((JPanelOrganiser)comp).hdr == null){
            JOptionPane.showMessageDialog(this,
                    "Select a well data tab showing the version to export "
                            + "(View | Version)", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }

         /* now we need to check that we have chronostrat and paleoenvironment
            columns
          */
         boolean hasChrono=false, hasEnvs=false;
         // Only codes 10 and 15 matter here; other codes are passed over.
         for (Iterator<Integer> it = dataTypes.iterator(); it.hasNext();) {
            int dType = it.next();
            switch (dType) {
               case 10:
                  hasChrono = true;
                  break;
               case 15:
                  hasEnvs = true;
            }
         }
         if (!hasChrono || !hasEnvs) {
            JOptionPane.showMessageDialog(this,
                    "You need to select the chronostrat and palaeoenvironments data types",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }

         File outputFile = FileChooserUtils.saveAsGridDataDialog(this, null);
         if (outputFile == null) {
            return;
         }

         // depending on the selected file type, output may be XLS or CSV
         GridWriter gw = new GridWriter();

         if (FilePathUtils.isFileExtension(outputFile.getPath(), new String[]{"xls", "xlsx"})) {
            gw.getXLSOptions().setSheetName("Chrono and Bathy");
            gw.getXLSOptions().setAuthorName(db.getUser().getName());
         } else {
            // Cancelling the CSV options dialog abandons the export.
            CSVExportOptions options = DialogCSVExporOptions.showNewCSVOptionsDialog(parent, this);
            if (options == null) {
               return;
            }
            gw.setCSVOptions(options);
         }

         // check if the output file could be overwritten
         if (!FileOverwriteCheck.checkForGridFileOverwriting(this, parent, outputFile, gw)) {
            return;
         }

         // build the output grid
         Iterator<Well> wellsIt = ws.getWellIterator();
         List<Well>wellsList = new ArrayList<>();
         while (wellsIt.hasNext())
            wellsList.add(wellsIt.next());

         JPanelOrganiser jpanel = (JPanelOrganiser) comp;
         // The grid covers every workspace well, for the selected tab's version in the current
         // units.
         Object[][] grid = new GridBuilderChronoBathy()
                 .buildGrid(wellsList, jpanel.hdr.getInterpID(), units);

         gw.write(outputFile, grid);

         JOptionPane.showMessageDialog(this,
                 "File " + outputFile.getName() + " written",
                 getTitle(), JOptionPane.WARNING_MESSAGE);
      } catch (SQLException sql) {
         FrameRensaza.showStackError("SQL Error", sql, db);
      } catch (RuntimeException | SBException re) {
         StackError.showStackError("", re);
      } catch (IOException ex) {
         FrameRensaza.showStackError("IO Error", ex, db);
      }
   }                                                        

   private void jMenuItemOpenGeoSciActionPerformed(ActionEvent evt) {                                                    
      if (!checkClear(true))
         return;
      openGeoSciFile();
   }                                                   

   /**
    * Writes a CSV summary of each well's database status for each selected type. The chooser is
    * built fresh each time at the last CSV location, ".csv" is appended when missing, and the
    * first table tab supplies the rows. Rows end with CRLF, and every field, the last included, is
    * followed by a comma.
    */
   private void jMenuItemSaveRangesActionPerformed(ActionEvent evt) {                                                    
      if (!allowExport())
         return;
    JFileChooser jFileChooser = new JFileChooser();
    SbugsFileFilter filter = new SbugsFileFilter();
    filter.addExtension("csv");
    filter.setDescription("CSV files");
    jFileChooser.setFileFilter(filter);
    jFileChooser.setAcceptAllFileFilterUsed(false);
      File setDir = null;
      try {
         //read last location from DB
         setDir = new File(Lastval.getString(db,"WINCSVFILE","UNXCSVFILE"));
      }
      catch(SQLException e) { /* ok */ }
      if(setDir == null || setDir.getParent() == null || ! setDir.getParentFile().exists())
         setDir = new File(".");
      try {
         jFileChooser.setCurrentDirectory(setDir);
      }
      catch(Exception e ) { /* ok */}
    if (jFileChooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
      return;
    File file = jFileChooser.getSelectedFile();
    if (file == null)
      return;
    if (!file.getName().toLowerCase().endsWith(".csv"))
      file = new File(file.getAbsolutePath() + ".csv");


    JPanelOrganiser orgPanel = null;
    for(Component comp : jTabbedPane1.getComponents()) {
       if(comp instanceof JPanelOrganiser) {
          orgPanel=(JPanelOrganiser)comp;
          break;
       }
    }
    if(orgPanel == null){
        JOptionPane.showMessageDialog(this, "Select a well data panel with version to export", getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
    }

    try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      char delim = ',';
      out.write("Well name" + delim + "Well code" + delim + "Country" + delim + "Latitude" + delim + "Longitude" +
              delim + "Geodatum" + delim);
      // Header: fixed well columns, then each non-interpreted type's name, then per version tab
      // each interpreted type as "name : version". Example: {1, 10} with one version tab V gives
      // the name for 1, then the name for 10 followed by " : V".
      for (Integer dType : dataTypes) {
         if (!SBdb.isInterpDataType(dType))
            out.write(SBdb.dTypeNames[dType] + delim);
      }
      for (Component comp : jTabbedPane1.getComponents()) {
         if (comp instanceof JPanelOrganiser) {
            JPanelOrganiser panel = (JPanelOrganiser) comp;
            if (panel.hasInterp()) {
               for (Integer dType : dataTypes) {
                  if (SBdb.isInterpDataType(dType))
                     out.write(SBdb.dTypeNames[dType] + " : " +
                             db.getInterp(panel.getInterpID()).toString() + delim);
               }
            }
         }
      }
      out.write("\r\n");

      for(WsWell well : orgPanel.model.wsWells) {
        WellHeader h = well.getHeader();
        out.write(well.getWellName() + delim + well.getWellCode() + delim + h.getCountry() + delim +
          (h.getLat_dec() == null ? "" : h.getLatString(true)) + delim + (h.getLong_dec() == null ? "" : h.getLongString(true)) + delim +  h.getGeoDatum() + delim);
        // Rows follow the same column order as the header, so each status lines up under its type.
        for (Integer dType : dataTypes) {
          if (!SBdb.isInterpDataType(dType))
            out.write(well.getDataMonitor(dType, units, 0).dbStatusString() + delim);
        }
        for (Component comp : jTabbedPane1.getComponents()) {
          if (comp instanceof JPanelOrganiser) {
            JPanelOrganiser panel = (JPanelOrganiser)comp;
            if (panel.hasInterp()) {
              for (Integer dType : dataTypes) {
                if (SBdb.isInterpDataType(dType))
                  out.write(well.getDataMonitor(dType, units, panel.getInterpID()).dbStatusString() + delim);
              }
            }
          }
        }
        out.write("\r\n");
      }
      JOptionPane.showMessageDialog(this, "File written.",
              getTitle(), JOptionPane.WARNING_MESSAGE);
    }
    catch(IOException | SQLException | SBException ex) {
      FrameRensaza.showStackError("Error", ex, db);
    }
    finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }                   

   /**
    * The chooser starts at the last paleoenvironment file. A file that cannot be read is reported
    * and no dialog opens. On OK the rows are imported in per-sample or range format with the
    * chosen scheme and units, and the file is remembered only after a successful import.
    */
   private void jMenuItemReadPaleoenvironmentIntervalsActionPerformed(ActionEvent evt) {                                                                       
      if (!checkClear(true))
         return;
      FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel or CSV file", "csv", "xls", "xlsx");
      File file = FileChooserUtils.chooseReadableFile(parent, filter,
              prefsHelper.getLastPaleoImportFile());
      DialogPaleoImport dlg = new DialogPaleoImport(this, true, db);
      boolean fileLoaded = false;
      if (file != null) {

         try {
            dlg.loadFile(file);
            fileLoaded = true;
         } catch (IOException | GridReaderException ex) {
            StackError.showStackError("An error occurred while reading the file "
                    + file.getName() + ".", ex);
         }
      }

      if (fileLoaded) {

         dlg.pack();
         dlg.setLocationRelativeTo(this);
         dlg.setVisible(true);

         // wait until user choses OK or Cancel
         if (dlg.isOK()) {
            EnvScheme scheme = dlg.getSelectedPaleoScheme();
            PaleoWorkspaceImporter importer = new PaleoWorkspaceImporter();
            try {
               // import the paleo data file
               if (dlg.selectedFormat() == DialogPaleoImport.ImportFormat.SamplePerLine) {
                  importer.addSampleRecords(ws, dlg.buildSampleImportRecords(), scheme, dlg.getUnits());
               } else {
                  importer.addRangeRecords(ws, dlg.buildRangeImportRecords(), scheme, dlg.getUnits());
               }
               // refresh the UI
               checkVersionPanels();
               // The refresh runs after version tabs for the imported data have been added.
               refreshView();

               // remember the last imported file
               prefsHelper.setLastPaleoImportFile(dlg.getCurrentSelectedFile());
               // finishFileOpen then tidies the tabs and runs auto-match.
               finishFileOpen();

               // -handle io and database errors
            } catch (SBException | SQLException | SBPermissionException ex) {
               String filename = "";
               if(file != null)
                  filename = file.getName();
               FrameRensaza.showStackError("An error occurred while trying to import "
                       + "the paleoenvironment data from the file " + filename
                       + ".", ex, db);
            }
         }
         //end if(OK)
         dlg.dispose();
      }
      //end if(fileLoaded == true)
   }

   private void jMenuItemOpenWellHeaderXLSActionPerformed(ActionEvent evt) {                                                         
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 6);
   }                                                        

   /**
    * Generates the organiser report for all workspace wells in the current units; an empty
    * workspace is reported instead.
    */
   private void jMenuItemReportActionPerformed(ActionEvent evt) {                                                
      try {
         List<Well> wells = getWorkspaceWells();
         if (wells.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No wells loaded, generated report would be empty. Please load some wells into organiser to genreate a report.", "Report Generation", JOptionPane.INFORMATION_MESSAGE);
            return;
         }
         // get the report format options
         DialogOrganiserReport dlg = new DialogOrganiserReport(this, true,
                 db, wells);
         // open the dialog
         dlg.setLocationRelativeTo(this);
         dlg.pack();
         dlg.setVisible(true);
         // if everything goes correctly, generate the report
         if (dlg.isOK()) {
            ReportGenerator generator = new ReportGenerator(db);
            generator.generateOrganiserReport(wells, dlg.getSelectedSettings(),
                    db.getUser(), units);
            JOptionPane.showMessageDialog(this, "Report generated successfully.", "Report Generation", JOptionPane.INFORMATION_MESSAGE);
         }
         // clean up the dialog
         dlg.dispose();
      } catch (IOException | SQLException | SBException ex) {
         String msg = "Error occurred while generating organiser report";
         log.log(Level.SEVERE, msg, ex);
         SbugsExceptionHandler.showStackError(msg, ex);
      }
   }                                               

   private void jMenuItemSampleSummaryExportActionPerformed(ActionEvent evt) {                                                             
      if (!allowExport())
         return;
      try {
         List<Well> wells = getWorkspaceWells();
         if (wells.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No wells loaded, generated output would be empty. Please load some wells into organiser to write output.", "Sample Summary", JOptionPane.INFORMATION_MESSAGE);
            return;
         }
         // setup and launch the dialog
         DialogSampleDetailsExport dlg = new DialogSampleDetailsExport(this, true, db, units, wells, getSelectedInterpretation(), getOpenInterpretations());
         // The dialog receives the selected version and all open versions so the user can choose
         // which to export.
         dlg.setLocationRelativeTo(this);
         dlg.pack();
         dlg.setVisible(true);
         // process the output file if everything is correct
         if (dlg.isOK()) {
            // get the output file reference
            File outputFile = dlg.getOutputFile();

            // define the output format based on the outpout file format
            GridWriter gw = new GridWriter();

            // XLS or XLSX output gets a named sheet; any other extension uses the CSV settings
            // chosen in the dialog.
            if (FilePathUtils.isFileExtension(outputFile.getPath(), new String[]{"xls", "xlsx"})) {
               // use the XLS option parameters
               gw.getXLSOptions().setSheetName("Sample summary");
               gw.getXLSOptions().setAuthorName(db.getUser().getName());
            } else {
               // use the CSV option parameters
               gw.setCSVOptions(dlg.getCSVSettings());
            }

            // check if the output file could be overwritten
            if (!FileOverwriteCheck.checkForGridFileOverwriting(this, parent, outputFile, gw)) {
               return;
            }

            // build the output grid
            GridBuilderSampleDetails gb = new GridBuilderSampleDetails();

            gb.setIgnoreLogSamples(dlg.getIgnoreLogSamples());
            gb.setIncludeAnalysisData(dlg.getIncludeAnalysisData());
            Object[][] data = gb.buildSampleDetailsGrid(wells, dlg.getSelectedUnits(), dlg.getSelectedInterpId());

            // write the output grid into output file using grid writer
            gw.write(outputFile, data);
            JOptionPane.showMessageDialog(this, "File " + outputFile.getName() + " generated successfully.", "Sample Summary", JOptionPane.INFORMATION_MESSAGE);
         }
         // clean up the dialog
         dlg.dispose();
      } catch (Exception ex) {
         String msg = "Error occurred while exporting sample details file";
         log.log(Level.SEVERE, msg, ex);
         SbugsExceptionHandler.showStackError(msg, ex);
      }
   }                                                            

   /**
    * The importer reads the file when it is constructed, filling wsLiths and the per-well
    * intervals. The lithology match dialog follows; on OK the intervals are added and type 21 is
    * recorded. The file is remembered and finishFileOpen runs even after a cancel.
    */
   private void jMenuItemReadWellLithologyActionPerformed(ActionEvent evt) {                                                           
      if (!checkClear(true))
         return;
      FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel or CSV file", "csv", "xls", "xlsx");
      File file = FileChooserUtils.chooseReadableFile(parent, filter, prefsHelper.getLastLithologyImportFile());
      if (file == null)
         return;

      try {
         LinkedList<WsLithology> wsLiths = new LinkedList<>();
         Map<WsWell, LinkedList<LithBase>> wells = new HashMap<>();
         LithologyImporter importer = new LithologyImporter(file, ws, db, wsLiths, wells);
         DialogMatchLithology dialog = new DialogMatchLithology(this, true, wsLiths, db);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);
         if (dialog.isOK) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            importer.addIntervals(wells);
            setCursor(Cursor.getDefaultCursor());
            refreshView();
            //set data contents for the current workspace
            if (!dataTypes.contains(21))
               dataTypes.add(21);
         }

         // remember the last imported file
         prefsHelper.setLastLithologyImportFile(file);
         finishFileOpen();
      } catch (GridReaderException | SBException | SQLException ex) {
         FrameRensaza.showStackError("An error occurred while trying to import lithology from file "
                 + file.getPath() + ".", ex, db);
      }
   }                                                          

   /**
    * Each export-other item checks the licence (closing the frame if it is gone), then
    * checkClear(false), where "No" cancels, then export permission. inWizard is always cleared
    * when it finishes.
    */
   private void jMenuItemGuidedExportBHPActionPerformed(ActionEvent evt) {                                                          
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         guidedExportBHP();
      } finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                         

   private void jMenuItemExportXLSInterpretedWorkbookActionPerformed(ActionEvent evt) {                                                                      
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         exportXLSInterpretedDataWorkbook();
      } finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                                     

   private void jMenuItemMultiWellFlatFileActionPerformed(ActionEvent evt) {                                                           
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         exportMultiWellFlatFile();
      } finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                          

   private void jMenuItemOpenEventsBSEEActionPerformed(ActionEvent evt) {                                                        
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 7);
   }

   /**
    * The dialog is shown only if it initialised; the cursor is reset after construction and again
    * in the finally block.
    */
   private void jMenuItemExportProjectEventsActionPerformed(ActionEvent evt) {
      if (!allowExport())
         return;
      try {
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         DialogExportProjectEvents dialog = new DialogExportProjectEvents(this, true, db);
         setCursor(Cursor.getDefaultCursor());
         if (dialog.initOK) {
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
         }
      } catch (SBException | SQLException ex) {
         StackError.showStackError(ex);
      } finally {
         setCursor(Cursor.getDefaultCursor());
      }
   }

   private void jMenuItemGuidedExportSPDCActionPerformed(ActionEvent evt) {                                                          
      if(!SbugsLicense.checkRLMlicense()) {
         JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
         jMenuItemExitActionPerformed(null);
         return;
      }
      if (!checkClear(false))
         return;
      if(!allowExport())
         return;
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         guidedExportSPDC();
      }
      catch (Exception e) {
         StackError.showStackError("Error exporting: ", e);
      }
      finally {
         setCursor(Cursor.getDefaultCursor());
         inWizard=false;
      }
   }                                                         

   /**
    * A workspace with no users is first filled from the database. A table tab must be selected,
    * and a tab without a version exports the database default version 0.
    */
   private void jMenuItemExportWordReportActionPerformed(ActionEvent evt) {                                                          
      if (!allowExport())
         return;
      try {
         // an empty workspace is loaded before exporting
         if(ws.getUsers().isEmpty()) {
             jMenuItemLoadWorkspaceActionPerformed(null);
         }

         Component comp = jTabbedPane1.getSelectedComponent();
         if(!(comp instanceof JPanelOrganiser)) {
            JOptionPane.showMessageDialog(this, "Select a well data panel to export", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
         }

         JPanelOrganiser panel = (JPanelOrganiser)comp;
         List<Well> wells = new LinkedList<>();
         Iterator<Well> it = ws.getWellIterator();
         while(it.hasNext())
            wells.add(it.next());
         DialogExportWord dialog = new DialogExportWord(this, true, db, dataTypes, wells, panel.hdr==null?db.getInterp(0):panel.hdr, units);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);

      }
      catch(SQLException sql) {
         StackError.showStackError("SQL Error", sql);
      }
      catch(RuntimeException re) {
         StackError.showStackError("", re);
      }
   }

   private void jMenuItemOpenEventsGoMActionPerformed(ActionEvent evt) {                                                       
      if(!checkClear(true))
         return;
      setupXLSFileChooser();
      if(0 == jFileChooserXLS.showOpenDialog(this))
         openXLSFile(jFileChooserXLS.getSelectedFile(), 8);
   }

    private void jMenuItemPDIActionPerformed(java.awt.event.ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }

        JFileChooser fileChooser = new JFileChooser(new File("D:\\sbugs\\clients\\Data\\Paleo-Data\\"));
        // Only .mdb and .accdb files can be chosen.
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Access database files (mdb, accdb)", "mdb", "accdb");
        fileChooser.setFileFilter(filter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File accDB = fileChooser.getSelectedFile();
            // A selected file that does not exist is reported and nothing is read.
            if (!accDB.exists()) {
                System.out.println("Looking for: " + accDB);
                JOptionPane.showMessageDialog(this, "Cannot find database in selected folder", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            try {
                // Read data from ACCDB into workspace
                new PDIReader(ws, dataTypes, accDB.getAbsolutePath());
                refreshView();
            } catch (Exception ex) {
                StackError.showStackError(ex.toString(), ex);
            }
        }
    }

    private void jMenuItemOpenBuakLithostratActionPerformed(final java.awt.event.ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupXLSFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFileChooserXLS.showOpenDialog(this)) {
            openXLSFile(jFileChooserXLS.getSelectedFile(), 9);
        }
    }

    /**
     * Reads a file picked in the CSV chooser after the user chooses a database environment scheme,
     * assuming 'F' units; every version the reader creates gets a tab. The path is stored before
     * reading, and the refresh in the finally block always runs.
     */
    private void jMenuItemEPaleoActionPerformed(java.awt.event.ActionEvent evt) {
        if (!checkClear(true)) {
            return;
        }
        setupCSVFileChooser();
        try {
            if (JFileChooser.APPROVE_OPTION == jFileChooserCSV.showOpenDialog(this)) {
                Lastval.putString(db, "WINCSVFILE", "UNXCSVFILE", jFileChooserCSV.getSelectedFile().getPath());
                db.getDatabase().commit();
                dataTypes.clear();
                DialogList dialog = new DialogList(this, true, "Select environment scheme", db, db.getEnvSchemes(), true, false);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.getSelection() != null) {
                    WellEPaleoReader reader = new WellEPaleoReader(ws, jFileChooserCSV.getSelectedFile(), 'F', dataTypes, (EnvScheme) dialog.getSelection());
                    for (InterpHdr interp : reader.interpMap.values()) {
                        viewVersion(interp);
                    }
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        } catch (Exception ex) {
            StackError.showStackError("Error during file read", ex);
            ex.printStackTrace();
        } finally {
            try {
                refreshView();
            } catch (Exception e) {
                StackError.showStackError("Error", e);
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Loads numeric codes from a dictionary file into a chosen database dictionary. Existing
     * workspace taxa are discarded after a confirm. The taxa are then matched, the dictionary's
     * old entries cleared, and a code stored for each linked taxon, with a final confirm to commit
     * or roll back.
     */
    private void jMenuItemOpenBugWareDictionaryActionPerformed(java.awt.event.ActionEvent evt) {
        File bugFile = SbugsIO.chooseFileToOpen(db, this, "WINBUGWDIC", "BugWare dictionaries", "mas");
        if (bugFile == null) {
            return;
        }
        try {
            if (ws.getTaxa().size() > 0) {
                if (JOptionPane.showConfirmDialog(this, "There are data in the workspace which will be discarded.\nDo you want to continue?", "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                // The workspace field gets a new empty SBdb, and the existing tabs are left
                // unchanged.
                ws = new SBdb();
            }
            // Select dictionary
            HashMap<Integer, String> dicts = db.getSIPMDicts();
            List<String> dictString = new LinkedList<>(dicts.values());
            DialogList dialogList = new DialogList(this, true, "Select Dictionary", db, dictString, true, false);
            dialogList.setLocationRelativeTo(this);
            dialogList.setVisible(true);
            if (dialogList.selection == null) {
                return;
            }
            // Locate dictionary ID from String
            int dictID = -1;
            // The entry is found by comparing the selected String with the map values by identity,
            // which works because the list was built from those same values.
            for (Map.Entry<Integer, String> entry : dicts.entrySet()) {
                if (entry.getValue() == dialogList.selection) {
                    dictID = entry.getKey();
                    break;
                }
            }
            if (dictID < 0) {
                throw new SBException("Dictionary ID is invalid");
            }

            // Keeps each taxon's numeric code so it can be stored once the taxon is linked.
            HashMap<Taxon, Integer> numericCodes = ws.parseBugWareDictionary(bugFile);
            DialogMatchTaxa dialogMatchTaxa = new DialogMatchTaxa(this, true, ws, wsCM, db, true);
            SB.centreDialog(dialogMatchTaxa);
            dialogMatchTaxa.setVisible(true);
            if (!dialogMatchTaxa.isOK()) {
                return;
            }
            // Replace existing SIPM codes from this dictionary
            HashMap<Integer, Integer> existingDictEntries = db.getSipmDictEntries(dictID, true);
            // Example: five existing entries produce a warning naming 5 before they are cleared.
            if (existingDictEntries.size() > 0) {
                if (JOptionPane.showConfirmDialog(this, "Warning: you will be changing numeric codes for " + existingDictEntries.size() + " dictionary entries.\nDo you want to continue?", "Confirm Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            db.clearSipmDict(dictID);

            int nCodesUpdated = 0;
            for (Taxon taxon : ws.getTaxa()) {
                if (taxon.getLink() != null) {
                    taxon.getLink().storeSipmCode(dictID, numericCodes.get(taxon));
                    nCodesUpdated++;
                }
            }
            if (nCodesUpdated > 0) {
                if (JOptionPane.showConfirmDialog(this, nCodesUpdated + " codes updated. Commit?", "Confirm Commit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    // Declining the commit rolls back both the clearing and the new codes.
                    db.doRollback();
                    return;
                }
                db.commit();
            }
        } catch (SBPermissionException | SBException | SQLException | IOException ex) {
            SbugsExceptionHandler.showStackError("Error loading dictionary file", ex);
        }
    }

    /**
     * Wells are chosen, the types are fixed to 10, 14, 11 and 15 in that insertion order, the
     * versions are picked and loaded, and the exporter writes its workbooks for the selected tab's
     * version.
     */
    private void guidedExportSPDC() throws SQLException, SBException {
        inWizard = true;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        Set<Integer> exporterDataTypes = new LinkedHashSet<>();
        exporterDataTypes.add(10);
        exporterDataTypes.add(14);
        exporterDataTypes.add(11);
        exporterDataTypes.add(15);

        dataTypes.clear();
        dataTypes.addAll(exporterDataTypes);

        // For wells with multiple interps, determine which interps to export
        selectAndLoadInterpForExportWells();
        if (!inWizard) {
            return;
        }

        exporter.writeSPDCSummaryWorkbooks(getWorkspaceWells(), getSelectedInterpretation().getInterpID(), exporterDataTypes);
    }

    /**
     * Same flow as the summary above with types 16, 11 and 10; the set passed to the exporter is
     * dataTypes itself.
     */
    private void guidedExportBHP() {
        inWizard = true;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        dataTypes.clear();
        dataTypes.add(16);
        dataTypes.add(11);
        dataTypes.add(10);

        // For wells with multiple interps, determine which interps to export
        selectAndLoadInterpForExportWells();
        if (!inWizard) {
            return;
        }
        exporter.writeBHPSummaryWorkbook(getWorkspaceWells(), getSelectedInterpretation().getInterpID(), dataTypes);
    }

    /**
     * Same flow with ten fixed types; the workbook is written for the selected tab's version.
     */
    private void exportXLSInterpretedDataWorkbook() {
        inWizard = true;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.dataTypes.clear();
        dataTypes.add(16);
        dataTypes.add(12);
        dataTypes.add(14);
        dataTypes.add(11);
        dataTypes.add(10);
        dataTypes.add(18);
        dataTypes.add(9);
        dataTypes.add(3);
        dataTypes.add(5);
        dataTypes.add(7);

        selectAndLoadInterpForExportWells();
        if (!inWizard) {
            return;
        }
        exporter.writeIGDXLSWorkbook(getWorkspaceWells(), getSelectedInterpretation().getInterpID());
    }

    private void exportMultiWellFlatFile() {
        inWizard = true;
        // Cleared first, so the file is named after a project only when one is chosen in this run.
        project = null;
        selectWellsByProjectOrSelectorAndLoadIntoWS();
        if (!inWizard) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dataTypes.clear();
        dataTypes.add(1);
        dataTypes.add(8);
        dataTypes.add(4);
        dataTypes.add(6);
        dataTypes.add(2);
        // Loads the analysis data for the chosen wells; no version selection is needed for these
        // types.
        jMenuItemLoadWorkspaceActionPerformed(null);
        if (!inWizard) {
            return;
        }
        String projectName = null;
        if (project != null) {
            projectName = project.getName();
        }
        exporter.writeMultiWellFlatFile(getWorkspaceWells(), projectName);
    }

    /**
     * The choice between selecting by project and selecting by well is offered only when the
     * database has more than one project. project is cleared before opening a project, so a
     * cancelled dialog shows up as null and ends the wizard. The wells path clears inWizard itself
     * when cancelled.
     */
    private void selectWellsByProjectOrSelectorAndLoadIntoWS() {
        boolean selectByProject = false;
        try {
            if (db.getnProjects() > 1) {
                DialogWellProjectSelection dialog = new DialogWellProjectSelection(this, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK()) {
                    inWizard = false;
                    return;
                }
                selectByProject = dialog.selectByProject;
            }
        } catch (Exception se) {
            StackError.showStackError(se.toString(), se);
            inWizard = false;
            return;
        }
        // Select wells by either project or well
        if (selectByProject) {
            project = null;
            jButtonOpenProjectActionPerformed(null);
            if (project == null) {
                inWizard = false;
            }
        } else {
            jButtonOpenWellsActionPerformed(null);
        }
    }

    /**
     * With interpreted types, version tabs are replaced by the user's choice when any well has
     * more than one version, otherwise a default version tab is added. A cancel or error ends the
     * wizard, and otherwise the data is loaded.
     */
    private void selectAndLoadInterpForExportWells() {
        if (hasIGDDataTypes()) {
            try {
                if (doCurrentWellsHaveNonDefaultInterp()) {
                    List<InterpHdr> exportInterps = getExportInterpsViaDialog();
                    if (exportInterps != null) {
                        removeAllInterpTabs();
                        openInterpTabs(exportInterps.toArray(new InterpHdr[exportInterps.size()]));
                    } else {
                        inWizard = false;
                    }
                } else {
                    openInterpTabs(db.getInterp(0));
                }
            } catch (Exception e) {
                inWizard = false;
                StackError.showStackError("Error showing version selector: ", e);
            }
            if (!inWizard) {
                return;
            }
        }

        jMenuItemLoadWorkspaceActionPerformed(null);
    }

    /**
     * True as soon as any linked well in any table tab has at least two versions; e.g. the default
     * plus one other is enough. Each linked well's versions are loaded on the way.
     */
    private boolean doCurrentWellsHaveNonDefaultInterp() {
        // Load interps for linked wells and check whether any has more than one interp
        boolean found = false;
        for (Component comp : jTabbedPane1.getComponents()) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser panel = (JPanelOrganiser) comp;
                for (WsWell well : panel.model.wsWells) {
                    if (well.getLink() != null) {
                        try {
                            well.getLink().loadInterps();
                        } catch (SQLException | SBException ex) {
                            SbugsExceptionHandler.showStackError("Error loading interps", ex);
                        }
                        Iterator it = well.getLink().getInterpIterator();
                        if (it.hasNext()) {
                            it.next();
                            if (it.hasNext()) {
                                found = true;
                                return found;
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Removes every table tab that has a version, leaving the base table and the dictionary tabs.
     */
    private void removeAllInterpTabs() {
        List<Component> toRemove = new LinkedList<>();
        for (Component comp : jTabbedPane1.getComponents()) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser p = (JPanelOrganiser) comp;
                if (p.hasInterp()) {
                    toRemove.add(comp);
                }
            }
        }
        for (Component comp : toRemove) {
            jTabbedPane1.remove(comp);
        }
    }

    /**
     * The selection is null when the dialog is cancelled.
     */
    private List<InterpHdr> getExportInterpsViaDialog() throws SQLException {
        DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, true, ws.getWellIterator());
        dialog.setLocationRelativeTo(this);
        dialog.setTitle("Select Version to Export");
        dialog.setVisible(true);
        return dialog.selection;
    }

    /**
     * ws.fillInterp supplies the workspace header used by each new tab; every tab is selected in
     * turn, so the last one stays selected.
     */
    private void openInterpTabs(InterpHdr... headers) throws SQLException, SBException {
        for (InterpHdr hdr : headers) {
            hdr = ws.fillInterp(hdr);
            JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
            jTabbedPane1.add(panel);
            panel.refreshView(true);
            jTabbedPane1.setSelectedComponent(panel);
        }
    }

    /**
     * Collects the version headers of all open version tabs; the base table, whose hdr is null,
     * adds nothing.
     */
    private Set<InterpHdr> getOpenInterpretations() {
        Set<InterpHdr> interpHeaders = new HashSet<>();
        for (int i = 0; i < jTabbedPane1.getTabCount(); i++) {
            Component c = jTabbedPane1.getComponent(i);
            if (c instanceof JPanelOrganiser) {
                JPanelOrganiser p = (JPanelOrganiser) c;
                if (p.hdr != null) {
                    interpHeaders.add(p.hdr);
                }
            }
        }
        return interpHeaders;
    }

    /**
     * Null when the selected tab is not a table tab, and also null for the base table.
     */
    private InterpHdr getSelectedInterpretation() {
        Component comp = jTabbedPane1.getSelectedComponent();
        if (!(comp instanceof JPanelOrganiser)) {
            return null;
        }
        JPanelOrganiser panel = (JPanelOrganiser) comp;
        return panel.hdr;
    }

    private List<Well> getWorkspaceWells() {
        List<Well> wells = new ArrayList<>();
        for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
            wells.add(it.next());
        }
        return wells;
    }

    /**
     * An empty set of independent genera is reported even inside the wizard; the wizard calls this
     * only when some exist.
     */
    void matchGenera() {
        if (ws.getIndependentGenera().isEmpty()) {
            JOptionPane.showMessageDialog(this, "There are no independent genera in the workspace.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Match genera in workspace
        DialogMatchGenera dialogMatchGenera = new DialogMatchGenera(this, true, ws, db, inWizard);
        SB.centreDialog(dialogMatchGenera);
        dialogMatchGenera.setVisible(true);
        if (!dialogMatchGenera.isOK()) {
            inWizard = false;
        }
        if (!inWizard) {
            refreshView(Genus.class);
        }
    }

    /**
     * Every event in the standard must be linked before its dialog opens.
     */
    void matchCmpStd(CompositeStandard cmpStd) {
        try {
            for (CompositeStandardEvent ev : cmpStd.getEvents()) {
                if (ev.getEvent().getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match events first.", "Match Composite Standard", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            DialogMatchCmpStd dialog = new DialogMatchCmpStd(this, true, cmpStd, db, inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
        if (!inWizard) {
            refreshView(CompositeStandard.class);
        }
    }

    /**
     * 0 when "Global" is selected.
     */
    private int getProjID() {
        return (jComboBoxProject.getSelectedItem() instanceof Project) ? ((Project) jComboBoxProject.getSelectedItem()).getID() : 0;
    }

    void matchTxGroup(TxGroup group) {
        // Check all taxa in this group are matched
        try {
            // All taxa and genera of the group must be linked before it can be matched, because
            // the group is compared by its members.
            for (Taxon taxon : ws.getTxGroupTaxa(group)) {
                if (taxon.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all taxa from this group first.", "Match Group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            for (Genus genus : ws.getTxGroupGenera(group)) {
                if (genus.getLink() == null) {
                    JOptionPane.showMessageDialog(this, "You must match all genera from this group first.", "Match Group", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            DialogMatchTxGroup dialog = new DialogMatchTxGroup(this, true, group, db, getProjID(), inWizard);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, db);
        }
        if (!inWizard) {
            refreshView(TxGroup.class);
        }
    }

    void matchTxGroupSet(TxGroupSet txGroupSet) {
        try {
            DialogMatchTxGroupSet dialog = new DialogMatchTxGroupSet(this, true, inWizard, ws, db, txGroupSet, getProjID());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                inWizard = false;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
        }
        if (!inWizard) {
            refreshView(TxGroupSet.class);
        }
    }

    /**
     * Maps the selected radio item to 'M', 'F' or 'D'. On a change every table panel gets the new
     * units before the refresh.
     */
    void setUnits() {
        char newUnits;
        if (jRadioButtonMenuItemMetres.isSelected()) {
            newUnits = 'M';
        } else if (jRadioButtonMenuItemFeet.isSelected()) {
            newUnits = 'F';
        } else {
            newUnits = 'D';
        }
        if (newUnits != units) {
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    panel.setUnits(newUnits); // store units in each panel
                }
            }
            units = newUnits;
            refreshView();
        }
    }

    /**
     * Decides whether new data may be loaded. It refuses while a save runs. An empty workspace is
     * replaced silently. Otherwise Yes clears, No keeps the data only when queryMoreSources is
     * true and the user confirms, and Cancel or closing aborts. project is reset on every
     * successful path.
     */
    boolean checkClear(boolean queryMoreSources) {
        try {
            if (isSavingData) {
                JOptionPane.showMessageDialog(this, "Please wait until data saving operation has completed", getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (ws.getnLoadedWells() <= 0 && (wsCM == null || !wsCM.hasDataLoaded())) {
                // assume no data
                setWorkspace(new SBdb(db));
            } else {
                int option = JOptionPane.showConfirmDialog(this, "Clear data from workspace?", getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Example: with queryMoreSources false, "No" returns false just like Cancel.
                if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION
                        || option == JOptionPane.NO_OPTION && !queryMoreSources) {
                    return false;
                }
                if (queryMoreSources && option == JOptionPane.NO_OPTION) {
                    // Warn about adding data from other sources
                    int option2 = JOptionPane.showConfirmDialog(this, "You must ONLY add data from the same data source, or the results will be unpredictable.\nAre you sure you want to continue?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option2 != JOptionPane.YES_OPTION) {
                        return false;
                    }
                }
                if (option == JOptionPane.YES_OPTION) {
                    // Before the workspace is replaced, each table panel stops observing every
                    // linked well and its version object, so the old wells no longer notify panels
                    // that are being discarded.
                    for (Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
                        WsWell well = (WsWell) it.next();
                        if (well.getLink() != null) {
                            for (Component comp : jTabbedPane1.getComponents()) {
                                if (comp instanceof JPanelOrganiser) {
                                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                                    well.getLink().deleteObserver(panel);
                                    if (panel.hdr != null) {
                                        well.getAddInterp(panel.hdr).deleteObserver(panel);
                                    }
                                }
                            }
                        }
                    }
                    setWorkspace(new SBdb(db));
                    refreshView();
                }
            }
            project = null;
            return true;
        } catch (SQLException e) {
            FrameRensaza.showStackError("Error", e, db);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
        return false;
    }

    /**
     * True when any analysis code (2, 4, 6 or 8) is selected.
     */
    private boolean hasFssDataTypes() {
        for (Integer columnType : this.dataTypes) {
            switch (columnType) {
                case 2:
                case 4:
                case 6:
                case 8:
                    return true;
                default:
                    continue;
            }
        }
        return false;
    }

    /**
     * True for any of the zone codes 10 to 13.
     */
    private boolean hasIGDZoneDataTypes() {
        for (Integer columnType : dataTypes) {
            switch (columnType) {
                case 10:
                case 11:
                case 12:
                case 13:
                    return true;
            }
        }
        return false;
    }
    
    /**
     * True for the analysis codes or for 15.
     */
    private boolean hasEnvDataType() {
        for (Integer columnType : dataTypes) {
            switch (columnType) {
                case 2:
                case 4:
                case 6:
                case 8:
                case 15:
                    return true;
            }
        }
        return false;
    }

    /**
     * True for any of the codes 3, 5, 7 or 9.
     */
    boolean hasCommentDataTypes() {
        for (Integer columnType : dataTypes) {
            switch (columnType) {
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    return true;
            }
        }
        return false;
    }

    private boolean hasIGDDataTypes() {
        for (Integer columnType : dataTypes) {
            try {
                // True at the first interpreted type; a type that cannot be classified is shown as
                // an error and the scan continues.
                if (!SBdb.isInterpDataType(columnType)) {
                    continue;
                }
                return true;
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
        }
        return false;
    }

    /**
     * Guided export: checks the licence, checkClear(false) and export permission, selects wells by
     * project or directly, and confirms the data types. When interpreted types are selected it
     * settles which versions to show. It then loads the wells from the database and opens the
     * save-to-file chooser. Each step returns early once inWizard is cleared.
     */
    void export() {
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", 
                    "StrataBugs", JOptionPane.ERROR_MESSAGE);
            jMenuItemExitActionPerformed(null);
            return;
        }
        //TODO should this ask for permission to continue
        if (!checkClear(false)) {
            return;
        }
        if (!allowExport()) {
            return;
        }
        inWizard = true;
        boolean selectByProject = false;
        try {
            if (db.getnProjects() > 1) {
                DialogWellProjectSelection dialog = new DialogWellProjectSelection(this, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (!dialog.isOK()) {
                    inWizard = false;
                    return;
                }
                selectByProject = dialog.selectByProject;
            }
        } catch (Exception se) {
            StackError.showStackError(se.toString(), se);
            inWizard = false;
            return;
        }
        if (selectByProject) {
            this.jButtonOpenProjectActionPerformed(null);
        } else {
            this.jButtonOpenWellsActionPerformed(null);
        }
        if (!inWizard) {
            return;
        }
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        this.jMenuItemDataTypesActionPerformed(null);
        if (!inWizard) {
            setCursor(java.awt.Cursor.getDefaultCursor());
            return;
        }

        /* if there are interp data types, then only ask for the versions if there are multiple versions */
        if (hasIGDDataTypes()) {
            boolean found = false;

            // The label lets the search stop both loops at the first well with more than one
            // version.
            tabs:
            for (Component comp : jTabbedPane1.getComponents()) {
                if (comp instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) comp;
                    for (WsWell well : panel.model.wsWells) {
		if (well.getLink() != null) {
		    try {
			well.getLink().loadInterps();
		    } 
		    catch (SQLException | SBException ex) {
			SbugsExceptionHandler.showStackError("Error loading interps", ex);
		    }
		} else {
		    continue;
		}
                        // The first next() passes the first version; a second next() means the
                        // well has several versions.
                        Iterator it = well.getLink().getInterpIterator();
                        if (it.hasNext()) {
                            it.next();
                            if (it.hasNext()) {
                                found = true;
                                break tabs;
                            }
                        }
                    }
                }
            }

            try {
                if (found) {
                    DialogSelectVersion dialog = new DialogSelectVersion(this, true, db, false, ws.getWellIterator());
                    dialog.setLocationRelativeTo(this);
                    dialog.setTitle("Select Version(s) to Export");
                    dialog.setVisible(true);
                    if (dialog.selection != null) {
                        List<Component> toRemove = new LinkedList<>();
                        for (Component comp : jTabbedPane1.getComponents()) {
                            if (comp instanceof JPanelOrganiser) {
                                JPanelOrganiser p = (JPanelOrganiser) comp;
                                if (p.hasInterp()) {
                                    toRemove.add(comp);
                                }
                            }
                        }
                        for (Component comp : toRemove) {
                            jTabbedPane1.remove(comp);
                        }
                        for (InterpHdr hdr : dialog.selection) {
                            hdr = ws.fillInterp(hdr);
                            JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
                            this.jTabbedPane1.add(panel);
                            panel.refreshView(true);
                        }
                    } else {
                        inWizard = false;
                    }
                } else {
                    // With no well holding several versions, a default version tab is added next
                    // to the existing tabs.
                    JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, db.getInterp(0));
                    this.jTabbedPane1.add(panel);
                    panel.refreshView(true);
                }
            } catch (Exception e) {
                inWizard = false;
                StackError.showStackError("Error showing version selector: ", e);
            }
            if (!inWizard) {
                setCursor(java.awt.Cursor.getDefaultCursor());
                return;
            }
        }
        this.jMenuItemLoadWorkspaceActionPerformed(null);
        if (!inWizard) {
            setCursor(java.awt.Cursor.getDefaultCursor());
            return;
        }
        //save file
        this.jButtonSaveToFileActionPerformed(null);
        // The cursor is reset once the file step returns, and the wizard ends after it.
        setCursor(java.awt.Cursor.getDefaultCursor());

        //finish
        inWizard = false;
    }

    /** save the workspace and add the blank and Dictionary tabs to the workspace */
    private void setWorkspace(SBdb ws) {
        // Every tab is removed, including version tabs. Then the two dictionary panels and a base
        // table with no version are added, in that order.
        this.ws = ws;
        jTabbedPane1.removeAll();
        jTabbedPane1.addTab("Dictionaries", new JPanelOrganiserDict(this, false));
        jTabbedPane1.addTab("Charts & Templates", new JPanelOrganiserDict(this, true));
        //add the Wells Table
        JPanelOrganiser panel = new JPanelOrganiser(FrameOrganiser.this, ws, db, null);
        jTabbedPane1.add(panel);
    }

    /**
     * Reads an SBG or zip archive into ws. The chart manager is kept even without chart data, so
     * finishFileOpen checks for chart data itself. Returns true only when no exception occurred;
     * the temp-folder hint is added to file errors.
     */
    private boolean openZipArchive(java.io.File file) {
        try {
            setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            List<SBException> exceptions = new LinkedList<>();
            Logger  logger = Logger.getLogger(FrameOrganiser.class.getName() + " XML File Read");
            wsCM = SbugsIO.parseFile(file, parent, ws, 0, dataTypes, exceptions);
            // Up to 19 messages are shown and every error is logged, as in openXMLfile.
            if (!exceptions.isEmpty()) {
                String msg = "The following errors were found while reading the file ...";
                int exCount = 0;
                for (SBException sb : exceptions) {
                    if (++exCount < 20) {
                        msg += "\n" + sb.getMessage();
                    }
                    logger.log(Level.WARNING, sb.getMessage(), sb);
                }
                JOptionPane.showMessageDialog(this, msg,
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            checkVersionPanels();
            refreshView();
            finishFileOpen();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, db);
            return false;
        } catch (IOException | ParseException ioe) {
            StackError.showStackError("Error opening or parsing file: " + file.getPath() +
                    " - check write access to: " + System.getProperty("java.io.tmpdir"), ioe);
            return false;
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
            return false;
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
            return false;
        } finally {
            setCursor(java.awt.Cursor.getDefaultCursor());
        }
        return true;
    }

    private void exportDEX(java.io.File file) {
        String msg = "";
        // Lists the loaded types DEX cannot hold; e.g. {14, 26} warns "Sequence picks and Two way
        // time cannot be exported...". With none of them the general format notice is shown
        // instead. Only an explicit "No" cancels the export.
        if (dataTypes.contains(14)) {
            msg += "Sequence picks";
        }
        if (dataTypes.contains(16)) {
            if (!msg.isEmpty()) {
                msg += " and ";
            }
            msg += "Events";
        }
        if (dataTypes.contains(26)) {
            if (!msg.isEmpty()) {
                msg += " and ";
            }
            msg += "Two way time";
        }
        if (!msg.isEmpty()) {
            msg = msg + " cannot be exported to DEX and will be ignored. Please use SBG (xml) format.";
        } else {
            msg += "The DEX format has been superceded by the SBG format. Please only use DEX to export to v1.8 or earlier.";
        }
        if (JOptionPane.showConfirmDialog(this, msg + "\nContinue?",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
            return;
        }
        try {
            // ".dex" is appended when the name does not already end in "dex".
            if (!file.getName().toLowerCase().endsWith("dex")) {
                file = new File(file.getPath() + ".dex");
            }
            int interpID = 0;
            // In the wizard the version IDs above -1 are collected from all table tabs; with more
            // than one, the user picks and the first selected version is used. Outside the wizard
            // the selected tab's version is used, else 0.
            if (inWizard) {
                HashSet<Integer> interpIDs = new HashSet<>();
                for (int i = 0; i < jTabbedPane1.getTabCount(); i++) {
                    Component tab = jTabbedPane1.getComponentAt(i);
                    if (tab instanceof JPanelOrganiser) {
                        if (((JPanelOrganiser) tab).getInterpID() > -1) {
                            interpIDs.add(((JPanelOrganiser) tab).getInterpID());
                        }
                    }
                }
                if (interpIDs.size() > 1) {
                    String msg2 = "DEX file can only write one version. Please select a version to export.";
                    JOptionPane.showMessageDialog(this, msg2, this.getTitle(),
                            JOptionPane.ERROR_MESSAGE);
                    DialogSelectVersion dialog = new DialogSelectVersion(this, true, ws, true, ws.getWellIterator());
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.selection == null) {
                        inWizard = false;
                        return;
                    }
                    interpID = dialog.selection.get(0).getInterpID();
                }
            } else {
                if (this.jTabbedPane1.getSelectedComponent() instanceof JPanelOrganiser) {
                    JPanelOrganiser panel = (JPanelOrganiser) jTabbedPane1.getSelectedComponent();
                    interpID = panel.getInterpID();
                }
            }
            try (FileWriter out = new FileWriter(file)) {
                // The DEXFile constructor writes the whole file to out; the writer is flushed and
                // then closed by try-with-resources.
                @SuppressWarnings("unused")
				DEXFile outDb = new DEXFile(out, ws, db, dataTypes, units, interpID, false, 0);
                out.flush();
            }
            // The stored path is committed after the success message.
            Lastval.putString(db, "WINDEXFILE", "UNXDEXFILE", file.getPath());
            JOptionPane.showMessageDialog(this, "File : '" + file.getPath() + "' written",
                    "Write DEX", JOptionPane.INFORMATION_MESSAGE);
            db.commit();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "File error: " + ex.getMessage());
        } catch (SBException ex) {
            JOptionPane.showMessageDialog(this, "SB Error : " + ex.getMessage(),
                    "SB Error", JOptionPane.ERROR_MESSAGE);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, "SQL Error : " + ex.getMessage(),
                    "SQL Error", JOptionPane.ERROR_MESSAGE);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Refuses when any analysis code (2, 4, 6 or 8) is selected and names the first one found,
     * pointing to the other export routes.
     */
    private boolean checkCSVexport() {
        Iterator<Integer> it = dataTypes.iterator();
        while (it.hasNext()) {
            int dType = it.next();
            switch (dType) {
                case 2:
                case 4:
                case 6:
                case 8:
                    String suppMsg = "\n(Use File | Export other | Multi-well Analyses, Or Save As... from the Analyses tab in Samples & Interpretations)";
                    String msg = "Sorry, data type " + SBdb.dTypeNames[dType] + " is not currently supported";
                    JOptionPane.showMessageDialog(this, msg + suppMsg,
                            "Data type not supported", JOptionPane.WARNING_MESSAGE);
                    return false;
            }
        }
        return true;
    }
    
    /**
     * A version whose workspace header is linked to hdr (compared by identity) is not duplicated;
     * its tab is selected instead. Otherwise a filled workspace copy gets a new tab, which is
     * refreshed and selected.
     */
    private void viewVersion(InterpHdr hdr) throws SQLException, SBException {
        boolean toAdd = true;
        for (Component comp : jTabbedPane1.getComponents()) {
            if (comp instanceof JPanelOrganiser) {
                JPanelOrganiser panel = (JPanelOrganiser) comp;
                if (panel.hdr != null && panel.hdr.getLink() == hdr) {
                    JOptionPane.showMessageDialog(this, "Selected version: " + hdr + " is already displayed",
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    jTabbedPane1.setSelectedComponent(comp);
                    toAdd = false;
                    break;
                }
            }
        }
        if (toAdd) {
            hdr = ws.fillInterp(hdr);
            JPanelOrganiser panel = new JPanelOrganiser(this, ws, db, hdr);
            jTabbedPane1.add(panel);
            panel.refreshView(true);
            jTabbedPane1.setSelectedComponent(panel);
        }
    }

    private ButtonGroup buttonGroupMenuUnits;
    private JButton jButtonDataTypes;
    private JButton jButtonExport;
    private JButton jButtonImport;
    private JButton jButtonOpenFile;
    private JButton jButtonOpenProject;
    private JButton jButtonOpenWells;
    private JButton jButtonProject;
    private JButton jButtonSaveToDatabase;
    private JButton jButtonSaveToFile;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoMatch;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoScroll;
    private JComboBox jComboBoxChartProject;
    private JComboBox jComboBoxProject;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenuAutoMatch;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItemAutoMatchSource;
    private JMenuItem jMenuItemDataTypes;
    private JMenuItem jMenuItemEPaleo;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemExportProjectEvents;
    private JMenuItem jMenuItemExportWordReport;
    private JMenuItem jMenuItemExportXLSInterpretedWorkbook;
    private JMenuItem jMenuItemGuidedExport;
    private JMenuItem jMenuItemGuidedExportBHP;
    private JMenuItem jMenuItemGuidedExportSPDC;
    private JMenuItem jMenuItemGuidedImport;
    private JMenuItem jMenuItemHelpMatch;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemLoadWorkspace;
    private JMenuItem jMenuItemMatchAbundance;
    private JMenuItem jMenuItemMatchAgeCurves;
    private JMenuItem jMenuItemMatchAnalysts;
    private JMenuItem jMenuItemMatchCmpStds;
    private JMenuItem jMenuItemMatchEnvSchemes;
    private JMenuItem jMenuItemMatchEvents;
    private JMenuItem jMenuItemMatchGenera;
    private JMenuItem jMenuItemMatchIGDIntervals;
    private JMenuItem jMenuItemMatchIGDSchemes;
    private JMenuItem jMenuItemMatchInterp;
    private JMenuItem jMenuItemMatchLogDef;
    private JMenuItem jMenuItemMatchSets;
    private JMenuItem jMenuItemMatchTaxa;
    private JMenuItem jMenuItemMatchTxGroups;
    private JMenuItem jMenuItemMatchWells;
    private JMenuItem jMenuItemMultiWellFlatFile;
    private JMenuItem jMenuItemODM;
    private JMenuItem jMenuItemOpenBuakLithostrat;
    private JMenuItem jMenuItemOpenBugWare;
    private JMenuItem jMenuItemOpenBugWareDictionary;
    private JMenuItem jMenuItemOpenCSV;
    private JMenuItem jMenuItemOpenChecklist;
    private JMenuItem jMenuItemOpenCommon;
    private JMenuItem jMenuItemOpenDEX;
    private JMenuItem jMenuItemOpenEventsBSEE;
    private JMenuItem jMenuItemOpenEventsGoM;
    private JMenuItem jMenuItemOpenGeoSci;
    private JMenuItem jMenuItemOpenIGDXLS;
    private JMenuItem jMenuItemOpenOWXLS;
    private JMenuItem jMenuItemOpenProject;
    private JMenuItem jMenuItemOpenRG;
    private JMenuItem jMenuItemOpenSISSbugs;
    private JMenuItem jMenuItemOpenSampleOccXLS;
    private JMenuItem jMenuItemOpenSampleOccXLS2;
    private JMenuItem jMenuItemOpenSampleXLS;
    private JMenuItem jMenuItemOpenSbugs;
    private JMenuItem jMenuItemOpenTSCreator;
    private JMenuItem jMenuItemOpenWellHeaderXLS;
    private JMenuItem jMenuItemOpenWells;
    private JMenuItem jMenuItemOpenXML;
    private JMenuItem jMenuItemOpenZip;
    private JMenuItem jMenuItemOrganiserHelp;
    private JMenuItem jMenuItemPDI;
    private JMenuItem jMenuItemReadPaleoenvironmentIntervals;
    private JMenuItem jMenuItemReadWellLithology;
    private JMenuItem jMenuItemRemoveVersion;
    private JMenuItem jMenuItemReplaceAll;
    private JMenuItem jMenuItemReport;
    private JMenuItem jMenuItemSampleSummaryExport;
    private JMenuItem jMenuItemSaveChartsInDatabase;
    private JMenuItem jMenuItemSaveChronoBathy;
    private JMenuItem jMenuItemSaveDEX;
    private JMenuItem jMenuItemSaveInDatabase;
    private JMenuItem jMenuItemSaveRanges;
    private JMenuItem jMenuItemSaveText;
    private JMenuItem jMenuItemSaveZipFile;
    private JMenuItem jMenuItemViewExclude;
    private JMenuItem jMenuItemViewVersion;
    private JMenu jMenuMatch;
    private JMenu jMenuOpenFile;
    private JMenu jMenuSaveToFile;
    private JMenu jMenuView;
    private JPanel jPanelSaveChartsInDatabase;
    private JRadioButtonMenuItem jRadioButtonMenuItemDrilled;
    private JRadioButtonMenuItem jRadioButtonMenuItemFeet;
    private JRadioButtonMenuItem jRadioButtonMenuItemMetres;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator10;
    private JPopupMenu.Separator jSeparator11;
    private JPopupMenu.Separator jSeparator12;
    private JPopupMenu.Separator jSeparator13;
    private JPopupMenu.Separator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JPopupMenu.Separator jSeparator2;
    private JToolBar.Separator jSeparator3;
    private JToolBar.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JToolBar.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JPopupMenu.Separator jSeparator9;
    /**
     * Holds the dictionary tabs, the base well table and the version tables; many methods find
     * panels by scanning its components with instanceof.
     */
    private JTabbedPane jTabbedPane1;
    private JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
