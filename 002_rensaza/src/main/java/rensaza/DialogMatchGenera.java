/*
 * Shows the workspace's independent genera beside the database genera they are linked to and
 * offers three ways to fill the links. Match all hands every genus to the workspace's automatic
 * matcher, and match row opens DialogSelectGenus for the selected genus, from a button or a
 * double-click. Add all links each unmatched genus to an existing genus with the same category, or
 * copies it into the database when its category is known there. wsGenera is read once at init and
 * is the table's only data, and in a guided import OK requires every genus to be linked.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Genus;
import model2_1.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogMatchGenera extends DialogMatch
{

	static String[] colTitles =
	{
		"Cat.", "Donor Genus", "", "Cat.", "Host Genus"
	};

	static int[] colWidths =
	{
		20, 50, 16, 20, 50
	};

	/**
	 * Indices into colTitles and colWidths, and the model's column numbers.
	 */
	final static int COL_DONCAT = 0;
	final static int COL_DONOR = 1;
	final static int COL_ARROW = 2;
	final static int COL_HOSTCAT = 3;
	final static int COL_HOST = 4;

	/**
	 * Rows follow the order of wsGenera; rows chosen in the view are turned back into model rows
	 * through getSelectedRows.
	 */
	private class TableModelMatchGenera extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			if (wsGenera == null)
			{
				return 0;
			}
			else
			{
				return wsGenera.size();
			}
		}

		@Override
		public int getColumnCount()
		{
			return colTitles.length;
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			// A null entry gives null in every column of its row.
			Genus ws = wsGenera.get(row);
			if (ws == null)
			{
				return null;
			}
			switch (col)
			{
				case COL_DONCAT:
					return ws.getCategory() != null ? ws.getCategory().getMnem() : "";
				case COL_DONOR:
					return ws.toString(false);
				case COL_ARROW:
					// Returns the linked or unlinked marker from TableModelSB; ArrowCellRenderer
					// draws it in this column.
					return (ws.getLink() != null) ? TableModelSB.linked : TableModelSB.unlinked;
				case COL_HOSTCAT:
					// Host columns are blank while the donor genus has no link.
					if (ws.getLink() != null)
					{
						return ws.getLink().getCategory().getMnem();
					}
					{
						return "";
					}
				case COL_HOST:
					if (ws.getLink() != null)
					{
						return ws.getLink();
					}
					{
						return "";
					}
				default:
					return "";
			}
		}
	}

	private final TableModelMatchGenera model = new TableModelMatchGenera();
	private final SBdb ws;
	private final SBdb db;
	private List<Genus> wsGenera;

	/**
	 * Creates new DialogMatchGenera
	 *
	 * @param parent
	 * @param modal
	 * @param ws
	 * @param db
	 * @param inWizard
	 */
	public DialogMatchGenera(Frame parent, boolean modal, SBdb ws, SBdb db, boolean inWizard)
	{
		super(parent, modal, inWizard);
		this.ws = ws;
		this.db = db;
		this.init();
	}

	private void init()
	{
		// Binds three of the base dialog's listener slots to matchAll, matchRow and addAll; the
		// slots passed as null get no listener here.
		super.init(model, "Match Independent Genera", null,
			null, new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					matchAll();
				}
			},
			null, new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					matchRow();
				}
			},
			new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					addAll();
				}
			},
			null, null, null);

		TableColumnModel columnModel = jTableMatch.getColumnModel();
		for (int i = 0; i < colTitles.length; i++)
		{
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
		}
		columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
		columnModel.getColumn(COL_ARROW).setCellRenderer(new ArrowCellRenderer());

		SB.setTableHeaderBold(jTableMatch);
		jTableMatch.getTableHeader().setReorderingAllowed(false);
		jTableMatch.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				// A double-click works the same as the match row action.
				if (evt.getClickCount() > 1)
				{
					matchRow();
				}
			}
		});

		// The list is copied once here, so hasGenera and the table reflect the genera present at
		// startup.
		wsGenera = new ArrayList<Genus>(ws.getIndependentGenera());
		refreshSorter();
	}

	boolean hasGenera()
	{
		return !wsGenera.isEmpty();
	}

	@Override
	void OK()
	{
		if (inWizard)
		{
			for (Genus genus : wsGenera)
			{
				if (genus.getLink() == null)
				{
					JOptionPane.showMessageDialog(this, "You must match all genera.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
		}
		setOK();
	}

	private void matchAll()
	{
		// Before matching, looks through the unmatched genera for the first category the database
		// does not know, and asks once whether unknown categories should be ignored.
		boolean ignoreCategory = false;

		try
		{
			for (Genus genus : wsGenera)
			{
				if (genus.getLink() == null)
				{
					String cat_mnem = genus.getCategory() != null ? genus.getCategory().getMnem() : "";

					if (!cat_mnem.isEmpty())
					{
						if (db.getCategory(cat_mnem) == null)
						{
							if (JOptionPane.showConfirmDialog(this, "Unknown category found\nDo you want to ignore unknown categories in search?", "Match Genera", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
							{
								ignoreCategory = true;
							}
							// Stops at the first unknown category whatever the answer, so the
							// question is asked at most once.
							break;
						}
					}
				}
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ws.matchAllGeneraIndependent(db, ignoreCategory);
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
		// The table is refreshed even when matching failed, so any links made before the error are
		// shown.
		refreshSorter();
	}

	private void matchRow()
	{
		// Exactly one row must be selected, because the chooser links one genus at a time.
		if (jTableMatch.getSelectedRowCount() != 1)
		{
			JOptionPane.showMessageDialog(this, "Select one row to match", this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The selection is taken from getSelectedRows, so rows stay correct when the table is
		// sorted.
		Genus selected = wsGenera.get(getSelectedRows().get(0));

		DialogSelectGenus dialog = new DialogSelectGenus(this, true, db, true, selected);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);

		// The selection is null when the chooser closes without a choice; otherwise its first
		// genus becomes the link.
		if (dialog.selection != null)
		{
			Genus match = dialog.selection.get(0);
			selected.setLink(match);
			jTableMatch.repaint();
		}
	}

	/**
	 * Counts the unmatched genera, asks for confirmation, and asks again for large adds before
	 * changing the database.
	 */
	private void addAll()
	{
		int toAdd = 0;

		for (Genus genus : wsGenera)
		{
			if (genus.getLink() == null)
			{
				toAdd++;
			}
		}

		if (toAdd == 0)
		{
			JOptionPane.showMessageDialog(this, "There are no unmatched genera to add.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (JOptionPane.showConfirmDialog(this, "WARNING: This option may add duplicate, unnecessary, or inconsistent genera to your database.\nDo you want to continue?",
			"Add all", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
		{
			return;
		}

		try
		{
			int nGenera = Genus.getNGenera(db);

			// The second warning appears when the dictionary already holds over 9000 genera or
			// more than 20 would be added; for example, 25 to add triggers it even with a small
			// dictionary.
			if ((nGenera > 9000) || (toAdd > 20))
			{
				if (JOptionPane.showConfirmDialog(this, "WARNING: There are already " + nGenera + " entries in your dictionary.\nAre you sure you want to continue to add these " + toAdd + "?",
					"Add all", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
		}
		catch (SQLException sql)
		{
			FrameRensaza.showStackError("SQL Error", sql, db);
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		int unknownCategory = 0;

		try
		{
			for (Genus donor : wsGenera)
			{
				if (donor.getLink() == null)
				{
					// An existing database genus with the same category is linked instead of
					// adding a duplicate.
					Genus match = lookupGenus(donor);
					if (match != null)
					{
						donor.setLink(match);
					}
					else if (donor.getCategory() != null
						&& !donor.getCategory().getMnem().isEmpty()
						&& db.getCategory(donor.getCategory().getMnem()) != null)
					{
						db.fillGenusFromWorkspace(ws, donor);
						// Committing after each genus means a later failure rolls back only the
						// work done since the last commit.
						db.commit();
					}
					else
					{
						unknownCategory++;
					}
				}
			}
			// Genera with a blank or unknown category are only counted and reported, never added;
			// for example, 1 gives "genus was" and 3 gives "genera were".
			if (unknownCategory > 0)
			{
				JOptionPane.showMessageDialog(this,
					"" + unknownCategory + ((unknownCategory > 1) ? " genera were " : " genus was ") + "not added because the category was blank or not recognised",
					"Match Genera", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (SBPermissionException pe)
		{
			JOptionPane.showMessageDialog(this, pe.getMessage(), "Permission Error", JOptionPane.WARNING_MESSAGE);

		}
		catch (SQLException | SBException sql)
		{
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		}
		catch (RuntimeException re)
		{
			StackError.showStackError("", re);
		}
		finally
		{
			// Refreshes the table and restores the cursor on every exit path, including after an
			// error.
			refreshSorter();
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Returns null for an already linked genus or one whose category is blank or unknown to the
	 * database; otherwise searches with a copy of the genus and returns the first result.
	 */
	private Genus lookupGenus(Genus wsGenus) throws SQLException
	{
		if (wsGenus.getLink() == null)
		{
			Genus.Builder genBuilder = Genus.Builder.copyOf(wsGenus);

			String cat_mnem = wsGenus.getCategory() != null ? wsGenus.getCategory().getMnem() : "";

			if (cat_mnem.isEmpty() || db.getCategory(cat_mnem) == null)
			{
				return null;
			}

			genBuilder.category(wsGenus.getCategory());

			Genus[] genArr = db.lookupGenus(genBuilder);

			if (genArr != null)
			{
				return genArr[0];
			}
		}
		return null;
	}
}
