package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import ixtenix.core.ChartManager;
import rensaza.io.OrganiserExportHelper;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsLicense;
import rensaza.util.UserPrefsHelper;

import model2_1.AbnScheme;
import model2_1.CompositeStandard;
import model2_1.EnvScheme;
import model2_1.GenericReader;
import model2_1.Genus;
import model2_1.IGDScheme;
import model2_1.Lastval;
import model2_1.Project;
import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.Source;
import model2_1.Taxon;
import model2_1.TxGroup;
import model2_1.TxGroupSet;
import model2_1.Userdef;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

@SuppressWarnings("serial")
public class FrameOrganiser extends SBFrame implements PropertyChangeListener {

	private static final String[] FRAME_ICONS = {"48Org.png", "32Org.png", "24Org.png", "16Org.png"};
	private static final Logger log = Logger.getLogger(FrameOrganiser.class.getName());

	private final FrameRensaza parent;

	private final SBdb db;

	private ChartManager wsCM;
	private SBdb ws;
	private char units = 'D';

	private JCheckBoxMenuItem jCheckBoxMenuItemAutoMatch;
	private JComboBox jComboBoxChartProject;
	private JComboBox jComboBoxProject;
	private JMenu jMenuAutoMatch;
	private JMenu jMenuHelp;
	private JMenuItem jMenuItemExit;
	private JPanel jPanelSaveChartsInDatabase;
	private JRadioButtonMenuItem jRadioButtonMenuItemDrilled;
	private JRadioButtonMenuItem jRadioButtonMenuItemFeet;
	private JRadioButtonMenuItem jRadioButtonMenuItemMetres;
	private JTabbedPane jTabbedPane1;
	private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
	private Project project;
	final Set<Integer> dataTypes = new HashSet<>();
	private boolean inWizard;

	private boolean autoResize = true;
	private ProgressMonitor pm;
	@SuppressWarnings("unused")
	boolean isSavingData = false;

	private Source autoMatchSource;

	private static final String DICT_TAB_NAME = "Dictionaries";
	private static final String CHART_TAB_NAME = "Charts & Templates";

	private final UserPrefsHelper prefsHelper;
	private OrganiserExportHelper exporter;

	private JFileChooser jFileChooserCommonOpen;
	private JFileChooser jFileChooserDEX;
	private JFileChooser jFileChooserCSV;
	private JFileChooser jFileChooserXML;
	private JFileChooser jFileChooserXLS;
	private JFileChooser jFileChooserZIP;

	public FrameOrganiser(FrameRensaza parent, SBdb db) throws SQLException, SBException {
		this.parent = parent;
		this.db = db;
		this.prefsHelper = new UserPrefsHelper(db);
		this.exporter = new OrganiserExportHelper(this);
		initComponents();
		init();
	}

	private void init() throws SQLException, SBException {
		super.init("Organiser - StrataBugs", FRAME_ICONS);
		setWorkspace(new SBdb(db));

		// set user defaults
		loadUserDefults();
		// create project combo
		fillProjectCombo();

		jComboBoxProject.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Project project = null;
					if (jComboBoxProject.getSelectedItem() instanceof Project) {
						project = (Project) jComboBoxProject.getSelectedItem();
					}

					// A positive value means some linked TxGroup or TxGroupSet in the workspace is
					// tied to that project; 0 means none is, so any selection is allowed.
					int committedToProject = getWsProject();
					// Switching away from the committed project is refused and the combo is put
					// back; choosing "Global" (not a Project, so project is null) is refused too
					// while a project is committed.
					if (committedToProject > 0 && (project == null || project.getID() != committedToProject)) {
						JOptionPane.showMessageDialog(FrameOrganiser.this,
													  "Cannot change project: some items in the workspace are already linked to another project.",
													  getTitle(), JOptionPane.WARNING_MESSAGE);
						// Inside this block committedToProject is always positive, so only the
						// else branch runs.
						if (committedToProject == 0) {
							jComboBoxProject.setSelectedIndex(0);
						} else {
							try {
								jComboBoxProject.setSelectedItem(db.getProject(committedToProject));
							} catch (SQLException sql) {
								FrameRensaza.showStackError("Error", sql, db);
							}
						}
					}
				}
			}

		});

		if (FrameRensaza.isMacPlatform()) {
			jMenuHelp.setText("Help ");
			jMenuItemExit.setText("Close Organiser");
			jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
		}

		db.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				// Only Project notifications from this database are handled; the combo is rebuilt
				// when the project is not already an item, and the previous selection is restored
				// afterwards.
				if (o == db && arg instanceof Project) {
					boolean found = false;
					for (int i = 0; i < jComboBoxProject.getItemCount(); i++) {
						// Identity comparison: an equal but distinct Project instance still counts
						// as not found and triggers a rebuild.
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
		setSourceMenuText();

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

	private void fillProjectCombo() {
		// Clearing the combo also clears projectModel only if that model is the combo's model;
		// otherwise "Global" and the projects would be appended to the earlier entries.
		jComboBoxProject.removeAllItems();
		// "Global" is always the first entry, so index 0 stands for no project and the listener
		// sees it as a non-Project item.
		projectModel.addElement("Global");
		try {
			db.loadProjectCombo(projectModel, false);
		} catch (SQLException sql) {
			FrameRensaza.showStackError("SQL Error loading projects", sql, db);
		}
	}

	/**
	 * Returns the project ID of the first linked TxGroup found, then of the first linked
	 * TxGroupSet, or 0 when none is linked or when a SQL error occurs.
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


	static void loadPOIClasses(ClassLoader loader) throws ClassNotFoundException {
		// just loading the classes here to ensure they are present to the class loader
		Class.forName("org.apache.poi.poifs.filesystem.POIFSFileSystem");
		Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
		Class.forName("org.apache.poi.hssf.record.DrawingSelectionRecord", false, loader);
	}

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
	 * Runs the import wizard as a chain of matching steps. Any step may clear inWizard (cancel or
	 * error), and every later step checks the flag, so a cancel stops the rest of the chain.
	 */
	private void startImport() {
		// Nothing was loaded (no wells and no chart data), so there is nothing to match or save.
		if (ws.getnLoadedWells() == 0 && (wsCM == null || !wsCM.hasDataLoaded())) {
			return;
		}

		inWizard = true;
		// More than two remembered data types leads to the data-type dialog first, which may also
		// clear inWizard.
		if (dataTypes.size() > 2) {
			// need to ask what data types
			jMenuItemDataTypesActionPerformed(null);
		}

		if (inWizard) {
			boolean matchAnalysts = false;
			try {
				// The analyst step is only needed if some workspace user is not yet linked; a SQL
				// error here runs the step anyway rather than skipping it.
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

		if (inWizard && hasFssDataTypes()) {
			try {
				ws.checkDefaultAbnScheme();
				for (AbnScheme scheme : ws.getAbnSchemes()) {
					if (scheme.getLink() == null && ws.hasAbnSchemeOccs(scheme)) {
						matchAbnScheme(scheme);
						// A cancel inside one scheme's dialog leaves the remaining schemes
						// unmatched.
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

		try {
			if (inWizard && (hasFssDataTypes() || dataTypes.contains(16)
							 || !ws.getTxGroups().isEmpty()) && ws.hasTaxa()) {
				matchTaxa(null);
			}

			if (inWizard && !ws.getIndependentGenera().isEmpty()) {
				matchGenera();
			}

			if (inWizard && dataTypes.contains(16) && ws.hasEvents()) {
				matchEvents();
			}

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

			if (inWizard && ((ws.getnLoadedWells() > 0 && hasIGDDataTypes()) || (wsCM != null && wsCM.hasInterpOccs(null)))) {
				matchInterps();
			}

			if (inWizard && (ws.getnLoadedWells() > 0
							 && (hasIGDZoneDataTypes() || dataTypes.contains(14)))) {
				jMenuItemMatchIGDIntervalsActionPerformed(null);
			}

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

			if (inWizard && wsCM != null && wsCM.hasDataLoaded()) {
				// Groups are matched in their natural sort order on a copy, so the workspace list
				// itself is not reordered.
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

			if (inWizard && ws.getnLoadedWells() > 0) {
				jMenuItemMatchWellsActionPerformed(null);
			}

			// Final step: with wells loaded the user confirms a full save; chart-only imports go
			// to the chart-save dialog and the wizard ends here either way.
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
			SbugsExceptionHandler.showStackError(sbe);
			inWizard = false;
		}
		refreshView();
	}

	private void saveChartInDatabaseWizard() {
		if (inWizard && wsCM != null && wsCM.hasDataLoaded()) {
			// The chart dialog starts with the main project selection, and on Yes the main combo
			// takes whatever project was chosen there before the save.
			jComboBoxChartProject.setSelectedItem(jComboBoxProject.getSelectedItem());
			if (JOptionPane.showConfirmDialog(this, jPanelSaveChartsInDatabase,
											  getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				jComboBoxProject.setSelectedItem(jComboBoxChartProject.getSelectedItem());
				saveChartsInDatabase();
			} else {
				inWizard = false;
			}
		}
		refreshView();
	}

	/**
	 * Links unlinked workspace items to database items without dialogs, and only when the auto
	 * match menu item is ticked. The wait cursor is always reset in finally.
	 */
	private void autoMatch() {
		if (!jCheckBoxMenuItemAutoMatch.isSelected()) {
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		System.out.println("Auto-matching... Source: " + autoMatchSource);
		try {
			for (Userdef wsUser : ws.getUsers()) {
				if (wsUser.getLink() == null) {
					// A user matches by abbreviation when the workspace user has no name, or when
					// both names agree ignoring case.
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

			if (ws.hasTaxa()) {
				ws.matchAllTaxa(db, false);
				if (autoMatchSource != null) {
					// One statement is shared for all source lookups and closed when the loop
					// ends.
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

			if (ws.hasEvents()) {
				for (SBEvent event : ws.getEvents()) {
					if (event.getLink() == null) {
						event.findLink(db);
						// Only when the typed lookup fails is a match of any type tried, and the
						// well's event type is then updated to agree with it.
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

			if (!ws.getTxGroups().isEmpty()) {
				TxGroup dbGroup;
				Collection<Taxon> txGroupTaxa;
				// A group links only when every member taxon and genus is already linked and the
				// linked sets equal the database group's sets exactly; one unlinked member skips
				// the whole group.
				l2:
				for (TxGroup wsGroup : ws.getTxGroups()) {
					if (wsGroup.getLink() == null) {
						dbGroup = db.getTxGroup(wsGroup.getName(), getProjID());
						if (dbGroup != null) {
							txGroupTaxa = ws.getTxGroupTaxa(wsGroup, false);
							Set<Taxon> linkedTaxa = new HashSet<>();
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
								// This set gets the workspace genus, not its link, and is then
								// compared with the database genera.
								linkedGenera.add(g);
							}

							Set<Taxon> taxa = new HashSet<>(db.getTxGroupTaxa(dbGroup));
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
			FrameRensaza.showStackError("Error", e, db);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
			return;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	private void refreshView() {
		doViewRefresh(null);
	}

	/**
	 * The refresh runs on a SwingWorker background thread, not the event dispatch thread; errors
	 * are reported by doViewRefresh itself.
	 */
	private void refreshView(final Class<?> dataType) {
		new SwingWorker() {
			@Override
			protected Object doInBackground() {
				doViewRefresh(dataType);
				return null;
			}
		}.execute();
	}

	private void doViewRefresh(Class<?> dataType) {
		try {
			for (Component comp : jTabbedPane1.getComponents()) {
				if (comp instanceof JPanelOrganiser) {
					JPanelOrganiser panel = (JPanelOrganiser) comp;
					panel.refreshView(true);
					panel.sort();
				} else if (comp instanceof JPanelOrganiserDict) {
					// A null type rebuilds the whole dictionary tree; a given type refreshes just
					// that part.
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
     * Drops tabs with nothing to show, selects the first useful tab (wells take priority over
     * charts), then runs auto match.
     */
    private void finishFileOpen() {
		// remove tabs that have no data to show
		List<Component> toRemove = new ArrayList<>();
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

		autoMatch();
    }

	/**
	 * Stores the data types as space-separated numbers, e.g. {3, 16} gives "3 16 " (HashSet order
	 * is not fixed); an empty set writes nothing, so the older value stays.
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

	private void loadUserDefults() {
		try {
			char newUnits = Lastval.getChar(db, "INDXUNT");
			// A NUL char means no stored value; the radio buttons only change when the stored unit
			// differs from the current one, 'D' by default.
			if (newUnits != '\0' && newUnits != units) {
				units = newUnits;
				jRadioButtonMenuItemFeet.setSelected(units == 'F');
				jRadioButtonMenuItemMetres.setSelected(units == 'M');
				jRadioButtonMenuItemDrilled.setSelected(units == 'D');
			}
			String dTypes = Lastval.getString(db, "JSDT");
			if (dTypes != null && dTypes.length() > 0) {
				// Parses the string written by saveUserDefaults; a token that is not a number
				// throws NumberFormatException, which the SQLException catch does not handle.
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

}
