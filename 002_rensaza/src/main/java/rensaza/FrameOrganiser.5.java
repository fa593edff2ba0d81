package rensaza;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartManager.PANEL_STORE_OPTION;
import rensaza.refresh.RefreshHelper;

import model2_1.AbnScheme;
import model2_1.AnalystHeader;
import model2_1.EnvScheme;
import model2_1.IGDIntervalEnv;
import model2_1.Project;
import model2_1.SBdb;
import model2_1.SQPick;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.TaxonOcc;
import model2_1.Well;
import model2_1.WellInterp;
import model2_1.WsWell;
import model2_1.api.Discipline;
import util.SBException;
import util.SBPermissionException;
import util.UnmatchedException;
import util.exception.StackError;
import util.status.SbugsStatus;
import util.status.StringStatus;

public class FrameOrganiser extends SBFrame implements PropertyChangeListener
{
	private ChartManager wsCM;
	
	private final FrameRensaza parent;
	private SBdb ws;	
	private final SBdb db;
	
	final Set<Integer> dataTypes = new HashSet<>();
	private boolean inWizard;
	
	//progress:
	private ProgressMonitor pm;
	boolean isSavingData = false;

	private JTabbedPane jTabbedPane1;
	
	//### SAVE DATA ###//
	private void saveInDatabase(boolean replace)
	{		
		LinkedList<Integer> excludes;
		Object[] buttons;
		DialogMatchWellHeader dlgHdr;
		
		try
		{
			boolean isConflict;
			
			isSavingData = false;
			
			if (!checkAnalystsMatched())
				return;

			isConflict = false;
			
			boolean setWellDepthUnitsForAll = false;
			
			Iterator<Well> it = ws.getWellIterator();
			if (!it.hasNext())
			{
				JOptionPane.showMessageDialog(this,"No data to save! Open a file.",this.getTitle(),JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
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
							buttons = new Object[]{"Yes","Yes to all","No"};
							int opt = JOptionPane.showOptionDialog(this,
									"WARNING: Conflicting well header depth units in workspace for '" + well.getWellName() + "'" + "\n"
									+ "Do you want to continue saving?" + "\n"
									+ "(Resetting to database units might result in sample mis-matches)",
										this.getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,buttons,buttons[1]);
							// Option 2 is "No". It sets isConflict, which skips the save below.
							// Option 1, "Yes to all", means the question is not asked again for
							// later wells.
							if (opt == 2)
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
						well.updateHeaderStatus();
					}
                    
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
						// Conflicting header rows are excluded through the match dialog's model,
						// so only non-conflicting new values are saved with the well.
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

				for (int dType : dataTypes)
				{
					for (Component comp : jTabbedPane1.getComponents())
					{
						if (comp instanceof JPanelOrganiser)
						{
							JPanelOrganiser panel = (JPanelOrganiser)comp;
							// Interpreted data types need every organiser panel with a header to
							// be matched to a version first. This check returns from the whole
							// method, not just from the well.
							if (SBdb.isInterpDataType(dType) && (panel.hdr != null) && (panel.hdr.getLink() == null))
							{
								JOptionPane.showMessageDialog(this, "Versions not matched. Use Match | Version", this.getTitle(), JOptionPane.WARNING_MESSAGE);
								this.setCursor(Cursor.getDefaultCursor());
								return;
							}

							if (!SBdb.isInterpDataType(dType) || panel.hdr != null)
							{
								// Without replace, any data conflict blocks the save. With
								// replace, only data type 1 is still checked, because the other
								// selected types are deleted before storing.
								if (!replace || dType == 1)
								{
									if (well.getDataMonitor(dType, 'M', panel.getInterpID()).getStatus() == SbugsStatus.CONFLICT)
									{
										isConflict = true;
										JOptionPane.showMessageDialog(isVisible() ? this : null,
												"Cannot save: conflicting data in workspace", this.getTitle(), JOptionPane.WARNING_MESSAGE);
										this.setCursor(Cursor.getDefaultCursor());
										// Breaking out of the whole well loop with isConflict set
										// skips the save, unlike the validation checks below,
										// which return directly.
										break wellLoop;
									}
								}
							}
						}
					}
				}
				
				// Analyst headers and taxa are checked only when one of the discipline data types
				// (2, 4, 6, 8) is selected.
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

							// Only analyses with a proximal value above zero need their analyst
							// header's environment scheme to be matched.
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
								// A missing scheme always blocks the save. A scheme without a link
								// blocks it only if it has occurrences in the workspace.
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
			
			// All validation runs for every well before anything is written. Nothing is saved
			// unless the whole loop finished without a conflict.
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

				// With a 1 ms decide and popup delay, the monitor appears almost at once rather
				// than after the default delay.
				pm = new ProgressMonitor(this,"Saving well data:","",0,100);
				pm.setProgress(0);
				pm.setMillisToDecideToPopup(1);
				pm.setMillisToPopup(1);
				isSavingData = true;

				//save workspace data in a background task:
				SwingWorker task = new SwingWorker()
				{
					@Override
					protected Object doInBackground()
					{
						boolean wellSaved = false;
						int nWells = 0;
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
									if (well.getLink() != null)
									{
										// Progress is a percentage of all loaded wells, so nWells
										// also counts wells with no link. Example: 3 of 12 wells
										// done gives (3*100)/12 = 25. totalWells is taken from
										// getnLoadedWells(); if that is zero the division throws,
										// but the loop body never runs when the iterator is empty.
										setProgress((nWells*100)/totalWells);
										if (replace)
										{
											try
											{
												// In replace mode the linked data for the selected
												// types is deleted before storing. If the delete
												// fails, this well is skipped and the remaining
												// wells are still saved.
												well.deleteLinkData(dataTypes);
											}
											catch (Exception e)
											{
												System.out.println("Error deleting data for well: " + well.getWellName() + " : " + e.getMessage());
												e.printStackTrace();
												continue;
											}
										}
										
										well.store(dataTypes);
										System.out.println("**************** Finished storing well: " + well);
										// Each well is committed on its own. A later rollback
										// therefore undoes only the well that failed. The cancel
										// message in done() says the same about wells already
										// saved.
										db.commit();
										wellSaved = true;
									}
									nWells++;
									setProgress((nWells*100)/totalWells);
								}
							}
							catch (SQLException | SBException | IOException | SBPermissionException e)
							{
								// A store failure stops the whole loop. The rollback discards the
								// uncommitted part of the current well, and relinkWell reloads
								// that well's link from the database so that the workspace matches
								// what is stored.
								inWizard = false;
								db.doRollback();
								relinkWell(well);							
								FrameRensaza.showStackError("SQL Error saving data",e,db);
							}
							finally
							{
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
							// Returns true if at least one linked well was stored. done() reads
							// this through get() to choose between the "Data Saved" and "No data
							// saved" messages.
							return wellSaved;
						}
					}
					
					@Override
					protected void done()
					{
						pm.close();
						try
						{
							if (isCancelled())
							{	
								// After a cancel only the current uncommitted work is rolled back.
								// Wells already committed in doInBackground stay in the database.
								db.doRollback();
								JOptionPane.showMessageDialog(null,
									"Data saving cancelled: wells saved before cancelling will need to be deleted.",
										getTitle(),JOptionPane.INFORMATION_MESSAGE);
							}
							else
							{
								// Commits anything still pending before the result is reported.
								db.commit();
								
								if (!(Boolean)get())
									JOptionPane.showMessageDialog(null,
											"No data saved: check wells and data have been Matched to database",
											getTitle(),JOptionPane.INFORMATION_MESSAGE);
								else
								{
									JOptionPane.showMessageDialog(null,
										"Data Saved",
										getTitle(),JOptionPane.INFORMATION_MESSAGE);

									// Chart templates are saved only after well data has been
									// saved successfully.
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
						// inWizard is cleared on error paths, so after an error the view is always
						// refreshed here.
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
				task.addPropertyChangeListener(this);
				task.execute();
			}
		}
		catch (SQLException | SBException e)
		{
			inWizard = false;
			this.setCursor(Cursor.getDefaultCursor());
			db.doRollback();
			FrameRensaza.showStackError("Error saving data",e,db);
		}
		finally
		{
			System.out.println("In finally of main method");
		}
		// This also runs right after the background task is started and after early exits without
		// a conflict. done() refreshes the view again when the task finishes.
		refreshView();
	}
	
	/**
	 * Invoked when task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("progress".equals(evt.getPropertyName()))
		{
			try
			{
				int nWell, nWellPercent;
				SwingWorker task = (SwingWorker) evt.getSource();
				if (!task.isDone())
				{
					// Cancelling the ProgressMonitor does not stop the worker by itself. The check
					// runs only when a progress event arrives, so a cancel shows up at the next
					// setProgress call.
					if (pm.isCanceled())
						task.cancel(true);
					else
					{
						nWellPercent = (Integer) evt.getNewValue();
						// This maps the percentage back to a well index. Example: 12 loaded wells
						// at 25% gives (12*25)/100 = 3, so the note shows the name of well 3. At
						// 100% the index equals the well count, so getWellAt may fail; the catch
						// below only prints that.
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
		
		// A project ID of 0 means the charts go to the global project, which needs an extra
		// confirmation.
		int projID = 0;
		if (jComboBoxProject.getSelectedItem() instanceof Project)
			projID = ((Project)jComboBoxProject.getSelectedItem()).getID();
		
		if (projID == 0)
		{
			int opt = JOptionPane.showConfirmDialog(this, "Selected destination project is 'global'.\nAre you sure?", "Save Charts", JOptionPane.YES_NO_OPTION);
			if (opt != JOptionPane.YES_OPTION)
				return;
		}
		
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
			// SIMILAR is selected by default, so normally the first OK is accepted at once.
			if (option == PANEL_STORE_OPTION.SIMILAR)
				button.setSelected(true); //default
		}
		
		PANEL_STORE_OPTION chosen = null;
		int opt = -1;
		// opt starts at -1 so that the assertion holds before the dialog is first shown.
		assert opt != JOptionPane.CANCEL_OPTION;
		// The dialog is shown again until a radio button is selected. Only Cancel leaves without
		// saving; closing the dialog with the window button shows it again.
		while (chosen == null)
		{
			opt = JOptionPane.showConfirmDialog(this, options, "Panel Import Options", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
			if (opt == JOptionPane.CANCEL_OPTION)
				return;

			if (buttonGroup.getSelection() != null)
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
	 * raw data chart previews
	 */
	HashMap<Integer,Chart> chartPreviews = new HashMap<>();
	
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
    // End of variables declaration//GEN-END:variables
	
}
