/*
 * Lets the user link a workspace environment scheme and each of its terms to an environment scheme
 * in the database, then rewrites the workspace analyses to use the linked terms. At startup the
 * dialog sets up the table, counts how often each term is used in the workspace, fills the scheme
 * list and, if there is no link yet, preselects a database scheme with the same name. Choosing a
 * scheme sets the link and refills the term editor; each host cell edit links one term. OK and
 * closeWindow share one rule: a used but unmatched term unlinks the whole scheme. OK then remaps
 * the analyses and updates the scheme from its link.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.AnalystHeader;
import model2_1.EnvScheme;
import model2_1.IGDIntervalEnv;
import model2_1.SBdb;
import model2_1.Sample;
import model2_1.Smpdtl;
import model2_1.Well;
import model2_1.WellInterp;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;
import util.table.ColorRenderer;

public class DialogMatchEnvScheme extends DialogMatchDict
{

	/**
	 * The donor columns come before the arrow column and the host columns after it; the indices
	 * match the COL_ constants in the table model.
	 */
	static final String[] colTitles = new String[]
		{
			"Environment", "Colour", "Comments", "Occs", "", "Environment", "Colour", "Comments"
		};

	/**
	 * Widths in the same order as colTitles; the arrow width of 16 also becomes that column's
	 * maximum width.
	 */
	static final int colWidths[] = new int[]
		{
			120, 20, 40, 20, 16, 120, 20, 40
		};

	/**
	 * Row r shows scheme term r + 1, because the scheme's terms are numbered from 1; only the host
	 * environment cell can be edited.
	 */
	private class TableModelMatchEnvScheme extends AbstractTableModel
	{
		static final int COL_DONOR_ENV = 0;
		static final int COL_DONOR_COLOUR = 1;
		static final int COL_DONOR_COMMENTS = 2;
		static final int COL_DONOR_OCCS = 3;
		static final int COL_ARROW = 4;
		static final int COL_HOST_ENV = 5;
		static final int COL_HOST_COLOUR = 6;
		static final int COL_HOST_COMMENTS = 7;

		/**
		 * Editor for the host environment column; comboModelActionPerformed empties it and refills
		 * it from the linked scheme.
		 */
		JComboBox envComboBox = new JComboBox();

		@Override
		public int getRowCount()
		{
			if (scheme == null)
			{
				return 0;
			}
			else
			{
				return scheme.getNClasses();
			}
		}

		@Override
		public int getColumnCount()
		{
			return colTitles.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				switch (columnIndex)
				{
					case COL_DONOR_ENV:
						return new StringStatus(scheme.getTerm(rowIndex + 1), scheme.getStatus());
					case COL_DONOR_COLOUR:
						return scheme.getColour(rowIndex + 1);
					case COL_DONOR_COMMENTS:
						// A null comment is shown as an empty string, so the cell never shows
						// "null".
						return new StringStatus("" + ((scheme.getComment(rowIndex + 1) == null) ? "" : scheme.getComment(rowIndex + 1)), scheme.getStatus());
					case COL_DONOR_OCCS:
						return new StringStatus("" + scheme.getNoccs(rowIndex + 1), scheme.getStatus());
					case COL_ARROW:
						// True when the term has a host term; this Boolean column is drawn by
						// ArrowCellRenderer.
						return scheme.getLinkTerm(rowIndex + 1) != null ? true : false;
					case COL_HOST_ENV:
						return scheme.getLinkTerm(rowIndex + 1);
					case COL_HOST_COLOUR:
						return scheme.getLinkColour(rowIndex + 1);
					case COL_HOST_COMMENTS:
						return (scheme.getLinkComment(rowIndex + 1) == null) ? "" : scheme.getLinkComment(rowIndex + 1);
					default:
						return "";
				}
			}
			catch (Exception e)
			{
				// A failing lookup puts the exception's message in the cell, so the table still
				// paints.
				e.printStackTrace();
				return e.getMessage();
			}
		}

		@Override
		public Class getColumnClass(int c)
		{
			// These classes choose the default renderers that setUpTable registers for
			// StringStatus, Color and Boolean.
			switch (c)
			{
				case COL_HOST_ENV:
				case COL_HOST_COMMENTS:
					return String.class;
				case COL_HOST_COLOUR:
				case COL_DONOR_COLOUR:
					return Color.class;
				case COL_DONOR_ENV:
				case COL_DONOR_COMMENTS:
				case COL_DONOR_OCCS:
					return StringStatus.class;
				case COL_ARROW:
					return Boolean.class;
				default:
					return String.class;
			}
		}

		@Override
		public void setValueAt(Object obj, int row, int col)
		{
			switch (col)
			{
				case COL_HOST_ENV:
					try
					{
						// An edit is dropped when no host scheme is linked or the combo yields
						// null or an empty name; for example, choosing "X" on row 0 calls
						// setLinkTerm(1, "X").
						if (obj != null && scheme.getLink() != null)
						{
							String termName = (String) obj;
							if (termName.length() > 0)
							{
								scheme.setLinkTerm(row + 1, termName);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			switch (col)
			{
				case COL_HOST_ENV:
					return true;
				default:
					return false;
			}
		}

		/**
		 * Assumes the table's column count equals colTitles.length, since header values and widths
		 * are read by index.
		 */
		void setUpTable(JTable table)
		{
			SB.setTableHeaderBold(table);

			TableColumnModel columnModel = table.getTableHeader().getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++)
			{
				columnModel.getColumn(i).setHeaderValue(colTitles[i]);
				columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
			}

			columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

			table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
			table.setDefaultRenderer(Color.class, new ColorRenderer(true));
			table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

			// The host term column is edited with envComboBox, so only terms of the linked scheme
			// can be chosen.
			columnModel.getColumn(COL_HOST_ENV).setCellEditor(new DefaultCellEditor(envComboBox));
			columnModel.getColumn(COL_HOST_ENV).setCellRenderer(new ComboCellRenderer());
		}
	};

	private final TableModelMatchEnvScheme model = new TableModelMatchEnvScheme();
	private final SBdb ws;
	private final SBdb db;
	private final EnvScheme scheme;
	/**
	 * Stays true until setHostSchemes has filled the scheme list, so comboModelActionPerformed
	 * does nothing before then.
	 */
	private boolean inStartup = true;

	public DialogMatchEnvScheme(Frame parent, boolean modal, EnvScheme scheme, SBdb ws, SBdb db, boolean inWizard) throws SBException, SQLException
	{
		super(parent, modal, inWizard);
		this.ws = ws;
		this.db = db;
		this.scheme = scheme;
		this.init();
	}

	private void init() throws SBException, SQLException
	{
		super.init(model, "Match Palaeoenvironment Scheme", scheme.getName());
		model.setUpTable(jTableMatch);

		// The counts feed the Occs column and the unmatched-term checks in OK and closeWindow, so
		// they must be ready before the dialog is used.
		getDonorOccs();

		setHostSchemes();
	}

	private void setHostSchemes() throws SQLException, SBException
	{
		// "<Select>" is a plain String, so choosing it fails the instanceof test in
		// comboModelActionPerformed and clears the link.
		dbModel.removeAllElements();
		dbModel.addElement("<Select>");
		for (EnvScheme sch : db.getEnvSchemes())
		{
			dbModel.addElement(sch);
		}

		// The flag is cleared after the list is rebuilt but before the selection below, so only a
		// call made for that selection is handled.
		inStartup = false;

		// Matching by name ignores case and stops at the first database scheme that matches; an
		// existing link is only reselected.
		if (scheme.getLink() == null)
		{
			for (EnvScheme sch : db.getEnvSchemes())
			{
				if (sch.getName().equalsIgnoreCase(scheme.getName()))
				{
					scheme.setLink(sch);
					dbModel.setSelectedItem(sch);
					break;
				}
			}
		}
		else
		{
			dbModel.setSelectedItem(scheme.getLink());
		}
	}

	/**
	 * Counts how many workspace zones and analyses use each term of this scheme. Only zones whose
	 * scheme ID equals this scheme's ID, and analyses whose header is recorded with it, are counted.
	 */
	private void getDonorOccs() throws SQLException, SBException
	{
		// Counts are reset first, so calling this again does not add to earlier totals.
		scheme.resetNoccs();
		Iterator<Well> it = ws.getWellIterator();
		Iterator<WellInterp> iti;
		Iterator<IGDIntervalEnv> ite;

		while (it.hasNext())
		{
			Well well = it.next();
			iti = well.getInterpIterator();
			while (iti.hasNext())
			{
				WellInterp wellInterp = iti.next();
				ite = wellInterp.getEnvs().iterator();
				while (ite.hasNext())
				{
					IGDIntervalEnv zone = ite.next();
					if (zone.getSchID() == scheme.getID())
					{
						// A new set for each zone means a term that fills several of the zone's
						// five fields counts once; for example, up = 3, ud = 3 and lp = 5 add 1 to
						// term 3 and 1 to term 5.
						HashSet<Integer> set = new HashSet<Integer>();
						setSchemeNocc(scheme, set, zone.getUp());
						setSchemeNocc(scheme, set, zone.getUd());
						setSchemeNocc(scheme, set, zone.getLp());
						setSchemeNocc(scheme, set, zone.getLd());
						setSchemeNocc(scheme, set, zone.getQual());
					}
				}
			}
			// OK remaps the proximal and distal terms of these analyses, so they must be matched too.
			for (Sample sample : well.getSamples())
			{
				for (Smpdtl smpdtl : sample.getAnalyses())
				{
					// An ID of 0 or less never counts as a match, even if the scheme's ID is the
					// same.
					if (smpdtl.getHeader().getEnvSchID() > 0 && smpdtl.getHeader().getEnvSchID() == scheme.getID())
					{
						HashSet<Integer> set = new HashSet<Integer>();
						setSchemeNocc(scheme, set, smpdtl.getProximal());
						setSchemeNocc(scheme, set, smpdtl.getDistal());
					}
				}
			}
		}
	}

	@Override
	void comboModelActionPerformed()
	{
		// Skips calls made while the scheme list is being filled.
		if (inStartup)
		{
			return;
		}

		if (dbModel.getSelectedItem() instanceof EnvScheme)
		{
			scheme.setLink((EnvScheme) dbModel.getSelectedItem());
			model.envComboBox.removeAllItems();
			scheme.getLink().fillCombo(model.envComboBox, 0, false);
		}
		else
		{
			scheme.setLink(null);
			model.envComboBox.removeAllItems();
		}
		model.fireTableDataChanged();
	}

	@Override
	void add()
	{
		// Adds a copy of the scheme to the database after the user confirms, asking for a new name
		// until the name is free.
		if (JOptionPane.showConfirmDialog(this, "Add " + scheme.getName() + " scheme to database?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}
		try
		{
			String schemeName = scheme.getName();
			// Each name is checked again; cancelling returns with nothing added, and an accepted
			// name renames the workspace scheme and the donor label.
			while (db.getEnvScheme(schemeName) != null)
			{
				schemeName = (String) JOptionPane.showInputDialog(this, "A scheme of the name " + scheme.getName() + " already exists in the database.\nAdd new scheme with different name?",
					this.getTitle(), JOptionPane.INFORMATION_MESSAGE, null, null, scheme.getName());

				if (schemeName == null)
				{
					return;
				}
				else
				{
					scheme.setName(schemeName);
					updateDonorName(schemeName);
				}
			}
			EnvScheme dbScheme = EnvScheme.createCopy(scheme, db);
			db.addEnvScheme(dbScheme);
			db.commit();
			dbScheme.setLink(dbScheme);
			// Rebuilds the scheme list so the new scheme appears in it; since the workspace scheme
			// now has the added copy's name, an unlinked scheme can be matched to that copy.
			setHostSchemes();
		}
		catch (SBPermissionException pe)
		{
			JOptionPane.showMessageDialog(this, pe.getMessage(), this.getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		catch (SBException sbe)
		{
			StackError.showStackError("Error", sbe);
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
	}

	@Override
	void closeWindow()
	{
		// In a guided import, closing the dialog ends the import, so the user confirms first.
		if (inWizard)
		{
			int opt = JOptionPane.showConfirmDialog(this, "Exit guided import?", this.getTitle(), JOptionPane.YES_NO_OPTION);
			if (opt != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		// Terms with no occurrences may stay unmatched; the first used term without a host term
		// unlinks the whole scheme, or stops the close if the user declines.
		for (int i = 0; i < scheme.getNClasses(); i++)
		{
			if (scheme.getLinkTerm(i + 1) == null && scheme.getNoccs(i + 1) > 0)
			{
				if (JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					return;
				}
				scheme.setLink(null);
				break;
			}
		}
		dispose();
	}

	@Override
	void OK()
	{
		// In a guided import, the scheme must be linked and every used term matched; outside one,
		// the user may accept an unlinked scheme instead.
		if (inWizard && scheme.getLink() == null)
		{
			JOptionPane.showMessageDialog(this, "You must match or add this scheme.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		for (int i = 0; i < scheme.getNClasses(); i++)
		{
			if (scheme.getLinkTerm(i + 1) == null && scheme.getNoccs(i + 1) > 0)
			{
				if (inWizard)
				{
					JOptionPane.showMessageDialog(this, "You must match all terms.", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (JOptionPane.showConfirmDialog(this, "Not all terms are matched - scheme will be unmatched. Continue?", this.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				{
					return;
				}
				scheme.setLink(null);
				break;
			}
		}
		if (scheme.getLink() != null)
		{
			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Iterator<Well> wit = ws.getWellIterator();
				while (wit.hasNext())
				{
					Well well = wit.next();
					// Stays null when no header in this well uses the scheme, so the sample loop
					// then changes nothing.
					List<AnalystHeader> selectedAnalystHeaders = null;

					Iterator<AnalystHeader> ait = well.getAnalystHeaderIterator();
					while (ait.hasNext())
					{
						AnalystHeader header = ait.next();
						if (header.getEnvSchID() > 0 && header.getEnvSchID() == scheme.getID())
						{
							if (selectedAnalystHeaders == null)
							{
								selectedAnalystHeaders = new LinkedList<AnalystHeader>();
							}
							selectedAnalystHeaders.add(header);
						}
					}

					Iterator<Sample> sit = well.getSamples().iterator();
					while (sit.hasNext())
					{
						Sample sample = sit.next();
						Iterator<Smpdtl> dit = sample.getAnalyses().iterator();
						while (dit.hasNext())
						{
							Smpdtl smpdtl = dit.next();
							if (selectedAnalystHeaders != null)
							{
								for (AnalystHeader header : selectedAnalystHeaders)
								{
									// Headers are compared by identity, so only analyses that hold
									// one of the collected header objects are remapped.
									if (header == smpdtl.getHeader())
									{
										// A term number of 0 means no term and is left as it is.
										if (smpdtl.getProximal() > 0)
										{
											smpdtl.setProximal(scheme.getLinkTermIndex(smpdtl.getProximal()));
										}
										if (smpdtl.getDistal() > 0)
										{
											smpdtl.setDistal(scheme.getLinkTermIndex(smpdtl.getDistal()));
										}
										// The pair is swapped so proximal is never greater than
										// distal; for example, proximal 2 → 7 and distal 4 → 3
										// give 7 and 3, which become 3 and 7.
										if (smpdtl.getDistal() > 0 && smpdtl.getProximal() > smpdtl.getDistal())
										{
											int tmp = smpdtl.getProximal();
											smpdtl.setProximal(smpdtl.getDistal());
											smpdtl.setDistal(tmp);
										}
										break;
									}
								}
							}
						}
					}
				}
				// Runs only after every analysis has been remapped through the old term numbers.
				scheme.updateSchemeFromLink();
			}
			catch (SQLException | SBException e)
			{
				// A failed remap is not confirmed: the dialog stays open and the scheme is not
				// updated.
				FrameRensaza.showStackError("Error", e, db);
				return;
			}
			finally
			{
				// Restores the cursor on every exit path, including the return after an error.
				setCursor(Cursor.getDefaultCursor());
			}
		}
		setOK();
	}

	/**
	 * Counts env once per set: 0 is ignored, a value from 1 to getNClasses is counted, and any
	 * other value is printed, so with 10 classes a value of 12 is reported but not counted.
	 */
	private void setSchemeNocc(EnvScheme scheme, HashSet<Integer> set, int env)
	{
		if (set.add(env))
		{
			if (env > 0 && env <= scheme.getNClasses())
			{
				scheme.setNoccs(env, scheme.getNoccs(env) + 1);
			}
			else if (env != 0)
			{
				System.out.println("Env zone scheme reference invalid: " + env);
			}
		}
	}

	@Override
	String getHelpPage()
	{
		return "dialogmatchenvscheme.html";
	}

}
