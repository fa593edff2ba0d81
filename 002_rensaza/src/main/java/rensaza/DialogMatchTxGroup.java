/*
 * A Swing dialog that matches a workspace taxon group against a database group of the same
 * project, in a table of paired members. Construction runs init, which lists the database groups
 * in the combo box, preselects the existing link or a same-named group, and loads the workspace
 * taxa and genera; each of these must already be linked. The member wrappers answer sort and
 * equivalence questions through the linked database object where there is one, so a workspace
 * member is compared by its database counterpart. The combo, Exclude, Save and Add handlers each
 * change wsGroup, its link or wsList, and then rebuild model.data from wsList and getDBList so the
 * table reflects the new state.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model2_1.Genus;
import model2_1.SBdb;
import model2_1.Taxon;
import model2_1.TxGroup;

import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SortEntry;
import util.exception.StackError;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

/**
 * Allows the user to match a workspace group with a database group
 */
public class DialogMatchTxGroup extends DialogMatchDict
{
   
   /**
    * Base class for objects that can be added to the match table -
    * either a taxon or a genus.
    */
   private static abstract class MatchGroupMember implements SortEntry
   {
      /**
       * Get the underlying object.
       * @param linked If true return the linked object, if false
       * return the original object.
       * @return the taxon or genus
       */
      abstract SortEntry getObject(boolean linked);
      
      /**
       * Get the category column for the "linked" or "ws" side.
       * @param link if true return the database taxon value, if there is one
       */
      abstract String getCat(boolean link);
      
      /**
       * Get the taxon or genus string.
       * @param link if true return the database taxon value, if there is one
       */
      abstract String getString(boolean link);
   }
   
   /**
    * A simple wrapper for a taxon that has been added to a match
    * table.
    */
   private static class MatchGroupTaxon extends MatchGroupMember
   {

      /**
       * The wrapped taxon. For workspace members, init has already checked that it carries a link
       * to its database taxon; database members from getDBList wrap the database taxon itself.
       */
      final Taxon taxon;

      public MatchGroupTaxon(Taxon taxon)
      {
         this.taxon = taxon;
      }

      /**
       * Gets the link sort entry if it is set, otherwise the taxon's own
       * sort entry.
       */
      @Override
      public String getSortEntry()
      {
         // A null taxon is reported on the console and yields a null sort entry instead of an
         // exception.
         if (taxon == null)
         {
            System.out.println("Taxon null in MatchGroupWsTaxon");
            return null;
         }
         // With no link the taxon's own entry is used. A linked workspace taxon sorts by its
         // database taxon's entry, so both sides of the match share one ordering key.
         if (taxon.getLink() == null)
         {
            return taxon.getSortEntry();
         }
         return taxon.getLink().getSortEntry();
      }


      /**
       * @return Whether this workspace entry is equivalent to the
       * given 'db' entry by taking into account links.
       * 
       * @param e
       */
      @Override
      public boolean isFuncEquivalent(SortEntry e)
      {
         if (taxon == null)
         {
            System.out.println("Taxon null in MatchGroupWsTaxon");
            return false;
         }
         // Equivalence follows the same rule as getSortEntry: it is delegated to the linked taxon
         // when present, otherwise to the taxon itself.
         if (taxon.getLink() == null)
         {
            return taxon.isFuncEquivalent(e);
         }
         return taxon.getLink().isFuncEquivalent(e);
      }

      @Override
      SortEntry getObject(boolean linked)
      {
         // With linked true this returns the link, which is null for an unlinked taxon. saveTaxa
         // asks for the linked object to fill the database group, while exclusion and the images
         // columns ask for the wrapped object.
         return linked ? taxon.getLink() : taxon;
      }

      @Override
      String getCat(boolean link)
      {
         // The linked side gives an empty string when there is no link, so the category cell stays
         // blank instead of failing.
         return link ? (taxon.getLink() != null ? taxon.getLink().getCatMnem() : "") : taxon.getCatMnem();
      }

      @Override
      String getString(boolean link)
      {
         // As in getCat, the linked side is an empty string when unlinked; otherwise the taxon's
         // own formatting is used for either side.
         return link ? (taxon.getLink() != null ? taxon.getLink().toString(true, false, false) : "") :
                 taxon.toString(true, false, false);
      }
              
   }
   
   /**
    * A simple wrapper for a genus that has been added to a match
    * table.
    */
   private static class MatchGroupGenus extends MatchGroupMember
   {

      final Genus genus;

      MatchGroupGenus(Genus genus)
      {
         this.genus = genus;
      }
      /**
       * Get the sort entry. Use the sort entry from the linked genus if one
       * is available.
       */
      @Override
      public String getSortEntry()
      {
         // A linked genus takes its sort entry from the database genus, so workspace genera order
         // by their database identity just as taxa do.
         if(genus.getLink() != null)
         {
            return genus.getLink().getSortEntry();
            
         }
         return genus.getSortEntry();
      }

      /**
       * Checks functional equivalence of the linked (if available) genus with the
       * given entry.
       * @param e
       */
      @Override
      public boolean isFuncEquivalent(SortEntry e) throws SBException, SQLException
      {
        if(genus.getLink() != null)
         {
            // Equivalence is checked against the database genus when linked, matching the key used
            // by getSortEntry.
            return genus.getLink().isFuncEquivalent(e);
            
         }
         return genus.isFuncEquivalent(e);
      }

      @Override
      SortEntry getObject(boolean linked)
      {
        // May return null when linked is true and the genus has no link. saveTaxa only calls it
        // this way on workspace members, which init requires to be linked.
        return linked ? genus.getLink() : genus;
      }

      @Override
      String getCat(boolean link)
      {
         // The category mnemonic comes through getCategory(). The linked side is blank when there
         // is no database genus.
         return link ? (genus.getLink() != null ? genus.getLink().getCategory().getMnem() : "") : genus.getCategory().getMnem();
      }

      @Override
      String getString(boolean link)
      {
         return link ? (genus.getLink() != null ? genus.getLink().toString(false) : "") :
                        genus.toString(false);
      }
   }
   
   /**
    * An extension of the taxon status string that also keeps
    * a link to the taxon or genus object that the match pair is stored
    * with.
    * 
    * Used to render text for the taxon column.
    */
   private static class ObjectStringStatus extends StringStatus
   {
      /**
       * The wrapped taxon or genus behind the row. The StringStatus renderer in setUpTable reads
       * it to italicise genus rows.
       */
      final Object obj;

      public ObjectStringStatus(String string, Color colour, Object obj)
      {
         super(string, colour);
         this.obj = obj;
      }
   }

   /**
    * Table model, used to display the combined group contents.
    */
   private static class TableModelMatchGroup extends AbstractTableModel
   {

      // Column constants
      static final int COL_WSCAT = 0;
      /**
       * The arrow column sits between the two sides at index 3, so the constants are not in
       * declaration order. colTitles and colWidths are indexed by these values, so moving a column
       * means changing both arrays at the same position.
       */
      static final int COL_WSTAXON = 1;
      static final int COL_WSIMAGES = 2;
      static final int COL_DBCAT = 4;
      static final int COL_DBTAXON = 5;
      static final int COL_ARROW = 3;
      static final int COL_DB_IMAGES = 6;
      // Column definitions
      static final String[] colTitles =
      {
         "Cat.", "Taxon/Genus", "Type Images", " ",
        "Cat.", "Taxon/Genus", "Images"
      };
      
      /**
       * Preferred widths in column order. The arrow column's 16 is also used as its maximum width,
       * so it never widens.
       */
      static final int[] colWidths =
      {
         20, 130, 30, 16, 
         20, 130, 30
      };
      // Each match data pair is two MatchGroupMembers
      MatchData<MatchGroupMember> data = new MatchData<>();


      /**
       * The values returned for the arrow column. Because getColumnClass reports Boolean for it,
       * ArrowCellRenderer draws them.
       */
      Boolean linked = true;

      Boolean unlinked = false;

      TableModelMatchGroup()
      {
         
      }

      /**
       * @return the number of columns
       */
      @Override
      public int getColumnCount()
      {
         return colTitles.length;
      }

      @Override
      public int getRowCount()
      {
         // Guards against a null data holder, so an empty table reports zero rows.
         return data != null ? data.size() : 0;
      }

      @Override
      public Object getValueAt(int row, int col)
      {
         // One row per match pair. Either side may be null when a member has no counterpart on the
         // other side.
         MatchData.MatchPair pair = data.get(row);
         MatchGroupMember ws = (MatchGroupMember) pair.getWs();
         MatchGroupMember db = (MatchGroupMember) pair.getDb();
         switch (col)
         {
            case COL_WSCAT:
               if(ws == null)
                return null;
               // The workspace category column shows the linked database category (getCat(true)),
               // not the workspace's own. It is coloured STORED when the pair has a database side
               // and NOTSTORED otherwise.
               return new StringStatus(ws.getCat(true), pair.getDb() != null ? Taxon.STORED : Taxon.NOTSTORED);
            case COL_WSTAXON:
               if(ws == null)
               {
                  return null;
               }                
               // The text is the linked database name, but the attached object is the unlinked
               // workspace object, which the renderer checks for Genus.
               return new ObjectStringStatus(
                       ws.getString(true), pair.getDb() != null ? Taxon.STORED : Taxon.NOTSTORED, ws.getObject(false));
            case COL_DBCAT:
               if(db == null)
                return null;
               return db.getCat(false);
            case COL_WSIMAGES:
               // Only taxa have images; genus rows and empty sides give null, so the cell is
               // blank.
               if (ws == null || !(ws.getObject(false) instanceof Taxon))
                  return null;
               return ((Taxon)ws.getObject(false)).getNwsImages();
            case COL_DB_IMAGES:
               if (db == null || !(db.getObject(false) instanceof Taxon))
                  return null;
               // The count comes from the database taxon. Any exception is printed and the cell
               // left empty, and a count of zero is also shown as empty: for example 3 shows "3"
               // and 0 shows nothing.
               int imageCount = 0;
              try
              {
                 imageCount = ((Taxon)db.getObject(false)).getImageSetCount(false);
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
                return null;
              }
              return  imageCount > 0 ? "" + imageCount : null;
                           
            case COL_DBTAXON:
               if(db == null)
                  return null;
               return db.getString(false);
            case COL_ARROW:
               // The arrow is shown as linked only when both sides of the pair are present.
               return ws != null && db != null ? linked : unlinked;
         }
         // Reached only for a column index outside 0 to 6.
         return "";
      }

      @Override
      public Class getColumnClass(int c)
      {
         // The column classes pick the renderers: StringStatus for the two workspace text columns,
         // Boolean for the arrow, and String for the rest, which get the italic renderer installed
         // in init.
         switch (c)
         {
            case COL_WSCAT:
            case COL_WSTAXON:
               return StringStatus.class;
            case COL_WSIMAGES:
            case COL_DBTAXON:
            case COL_DB_IMAGES:
               return String.class;
            case COL_ARROW:
               return Boolean.class;
            case COL_DBCAT:
               return String.class;
            default:
               return Object.class;
         }
      }

      void setUpTable(JTable table)
      {
         // Set the titles and column headers
         SB.setTableHeaderBold(table);
         // Headers and widths are set by table column position. This relies on the table having
         // the same seven columns as colTitles, in model order.
         TableColumnModel columnModel = table.getTableHeader().getColumnModel();
         for (int i = 0; i < columnModel.getColumnCount(); i++)
         {
            columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
         }
         columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
         // The renderer component is reused across cells, so the font is set on every call.
         // Without the else branch, an italic genus font would carry over into later rows.
         table.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer()
         {

            public Component getTableCellRendererComponent(JTable table, Object dbItem, boolean isSelected, boolean hasFocus, int row, int column)
            {
               // italics if the genus
               if (dbItem instanceof ObjectStringStatus && ((ObjectStringStatus)dbItem).obj instanceof Genus)
               {
                  setFont(table.getFont().deriveFont(Font.ITALIC));
               }
               else
                  setFont(table.getFont());

               return super.getTableCellRendererComponent(table, dbItem, isSelected, hasFocus, row, column);
            }
         });
         
         // The arrow column's Boolean values are drawn as link arrows.
         table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

      }

   }
   
   // Table model for the match list
   private final TableModelMatchGroup model = new TableModelMatchGroup();
   private final TxGroup wsGroup; 
   private final SBdb db;
   private final int projID;
   
   // Local workspace list
   private LinkedList<MatchGroupMember> wsList;
   
   private static final String NOGROUPSTRING = "<Press OK to store new group>";

   /**
    * Constructor.
    * @param parent - the parent dialog
    * @param db - the main interface class to the database - this allows the
    * routine to retrieve dictionary information as required.
    * @param projID
    */
   public DialogMatchTxGroup(JDialog parent, boolean modal, TxGroup wsGroup,  SBdb db,int projID, boolean inWizard)
           throws SQLException, SBException
   
   {
      // init runs only after the fields are assigned, because it reads wsGroup, db and projID.
      super(parent, modal, inWizard);
      if (wsGroup == null)
      {
         throw new IllegalArgumentException("Null workspace group is not allowed");
      }
      this.wsGroup = wsGroup;
      this.db = db;      
      this.projID = projID;
      init();
   }

   /**
    * Constructor called from the frame
    * @param parent - the parent frame
    * @param modal - is this dialog modal
    * @param wsGroup - the workspace group to match
    * @param db - the main interface class to the database - this allows the
    * routine to retrieve dictionary information as required.
    * @param projID
    */
   public DialogMatchTxGroup(JFrame parent, boolean modal, TxGroup wsGroup, SBdb db, int projID, boolean inWizard)
           throws SQLException, SBException
   {
      // Same set-up as the dialog-parented constructor, for a frame parent.
      super(parent, modal, inWizard);
      this.wsGroup = wsGroup;
      if (wsGroup == null)
      {
         throw new IllegalArgumentException("Null workspace group is not allowed");
      }
      this.db = db;
      this.projID = projID;
      init();
   }
   
   private void init() throws SQLException,  SBException
   {
      // Hands the model, a title and the group name to the inherited set-up. dbModel and
      // jTableMatch, used below, are not declared here and so come from the parent class.
      super.init(model,"Match Group : "
              + wsGroup.getName(), wsGroup.getName());
      // The placeholder is the first combo entry. comboModelActionPerformed treats any selection
      // that is not a TxGroup as no link.
      dbModel.addElement("<Select>");
      // Add the list of taxon groups from the database
      
      List<TxGroup> txGroups = new LinkedList(db.getTxGroups(projID, true));
      // project groups to the front, then sort
      Collections.sort(txGroups, new Comparator<TxGroup>()
      {
         // Groups with a positive project ID come before groups with project ID 0, and ties fall
         // back to the groups' natural order. For example, a group of project 5 against a group of
         // project 0 gives -1. A negative ID counts as neither and goes straight to compareTo.
         @Override
         public int compare(TxGroup o1, TxGroup o2)
         {
            if (o1.getProjID() > 0 && o2.getProjID() == 0)
            {
               return -1;
            }
            if (o2.getProjID() > 0 && o1.getProjID() == 0)
               return 1;

            return o1.compareTo(o2);
         }
      });
      
      // The combo box lists the groups after the placeholder, in the sorted order.
      for (TxGroup group : txGroups)
      {         
         dbModel.addElement(group);
      }     
      // Set the link if one already exists
      if (wsGroup.getLink() != null)
      {
         // An existing link is preselected in the combo box.
         dbModel.setSelectedItem(wsGroup.getLink());
      }
      else
      {
         // Without a link, a database group of the same name in this project is taken as the
         // match. It is set as the link on wsGroup at once, before the user confirms anything.
         TxGroup match = db.getTxGroup(wsGroup.getName(), projID);
         if (match != null)
         {
            wsGroup.setLink(match);
            dbModel.setSelectedItem(match);
         }
      }
      // Exclude removes the selected workspace members from the workspace group (see
      // jButtonExcludeActionPerformed).
      JButton jButtonExclude = new JButton("Exclude");
      jButtonExclude.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            jButtonExcludeActionPerformed(e);
         }
      });
      addSidebarButton(jButtonExclude); 
      // Save pushes the matched members into the linked database group (see saveTaxa).
      JButton jButtonSave = new JButton("Save");
      jButtonSave.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent e)
         {
            saveTaxa();
         }
      });
      addSidebarButton(jButtonSave);      
      // Headers and renderers are configured before the data is loaded.
      model.setUpTable(jTableMatch);
      // populate the workspace list
      if (wsGroup != null)
      {
         // Workspace taxa are read from the group's own database. Every one must already link to a
         // database taxon; otherwise construction fails with SBException, since members are
         // matched only through their links.
         LinkedList<Taxon> tempList = new LinkedList(wsGroup.getDatabase().getTxGroupTaxa(wsGroup, false));        
         wsList = new LinkedList<>();
         for (Taxon t : tempList)
         {
            if (t.getLink() == null)
            {
               throw new SBException("Unmatched taxon found in group match");
            }
            wsList.add(new MatchGroupTaxon(t));
         }
         // add genera
         List<Genus> gList = new ArrayList(wsGroup.getDatabase().getTxGroupGenera(wsGroup));
         // Genera follow the same rule as taxa and are appended after them, so wsList holds taxa
         // first, then genera.
         for (Genus genus: gList)
         {
            if (genus.getLink() == null)
            {
               throw new SBException("Unmatched genus found in group match");
            }
            wsList.add(new MatchGroupGenus(genus));
         }
      }

      // update the table
      model.data.init(wsList, getDBList());
      // Renderer for the names - genera are italicised
      jTableMatch.setDefaultRenderer(String.class, new DefaultTableCellRenderer()
      {
         // Renders the String columns. Only the database taxon column is italicised, and only when
         // the row's database side is a genus; other cells get the plain font back because the
         // component is reused.
         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == model.COL_DBTAXON && model.data.get(row).getDb() != null &&
                    model.data.get(row).getDb() instanceof MatchGroupGenus) 
            {
               c.setFont(table.getFont().deriveFont(Font.ITALIC));
            }
            else
            {
               c.setFont(table.getFont());
            }
            return c;              
         }
      });
      // Column reordering is off because jTableMouseDoubleClick compares the view column index
      // from getSelectedColumn with the model column constants. These agree only while the columns
      // keep their order.
      jTableMatch.getTableHeader().setReorderingAllowed(false);
   }
 
   private boolean checkDuplicates()
   {
         // Collects the database link of every workspace taxon in the group. A link seen twice
         // means two workspace taxa map to one database taxon; for example, workspace A and B both
         // linked to database X reports X. Genera are not checked.
         HashSet<Taxon> dbTaxa = new HashSet<>();
         HashSet<Taxon> duplicates = new HashSet<>();
         try
         {
            for (Taxon ws : wsGroup.getDatabase().getTxGroupTaxa(wsGroup, false))
            {
                if (!dbTaxa.add(ws.getLink()))
                {
                   duplicates.add(ws.getLink());
                }
            }
         }
         catch (SQLException sql)
         {
            // An SQL error is shown and counts as a failed check, so the caller stops.
            FrameRensaza.showStackError("SQL Error", sql, db);
            return false;
         }
         if (!duplicates.isEmpty())
         {
            String strg = "You must exclude one of the pairs of the following duplicate taxa, before proceeding: ";

            for (Taxon taxon : duplicates)
            {
               strg += "\n" + taxon.toString();
            }
            JOptionPane.showMessageDialog(this, strg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return false;
         }
      return true;
   }
   /**
    * Add group and stored taxa to the DB
    */
   @Override
   void add()
   {
      // Duplicate links must be excluded before a group can be added.
      if(!checkDuplicates())
         return;
      try
      {
         // Check to make sure there isn't a group with this name in the database
         if (db.getTxGroup(wsGroup.getName(), projID) != null)
         {
            // On a name clash the user supplies a new name. Cancelling or entering an empty name
            // aborts with nothing changed; otherwise the workspace group is renamed and the
            // displayed donor name updated before copying.
            String newName = JOptionPane.showInputDialog(this, "Database already contains a group called "
                    + wsGroup.getName() + ".\nEnter name for new group:", "New group", JOptionPane.WARNING_MESSAGE);
            if (newName == null || newName.isEmpty())
            {
               return;
            }
            wsGroup.setName(newName);
            // Update the table with the new name
            updateDonorName(newName);

         }
         // The group is copied from the workspace database and committed. The new group is then
         // added to the combo box and selected.
         TxGroup newGroup = db.copyToDatabase(wsGroup.getDatabase(), wsGroup, projID);
         db.commit();
         JOptionPane.showMessageDialog(this, "Group: " + wsGroup.getName() + " added",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
         // Add to the list and select
         dbModel.addElement(newGroup);
         dbModel.setSelectedItem(newGroup);
      }
      catch (SBPermissionException pe)
      {
         // A permission failure is shown as a warning instead of a stack error.
         JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
      }
      catch (SQLException | SBException sql)
      {
         FrameRensaza.showStackError("SQL Error", sql, db);
      }
   }
   
   /**
    * When a dropdown combo box selection is made
    */
   @Override
   void comboModelActionPerformed()
   {
      // The placeholder or any other entry that is not a TxGroup clears the link.
      TxGroup selected = dbModel.getSelectedItem() instanceof TxGroup ? (TxGroup)dbModel.getSelectedItem() : null;
      // Establish links
      if (wsGroup.getLink() != selected)
      {
         // The link changes only when the selection differs from the current link, compared by
         // reference.
         wsGroup.setLink(selected);
      }
      try
      {
         // repopulate the data
         model.data.init(wsList, getDBList());         
         // After the pairs are rebuilt for the new database side, the table is told that all rows
         // may have changed.
         model.fireTableDataChanged();
      }
      catch (SQLException | SBException sql)
      {
         FrameRensaza.showStackError("SQL Error", sql, db);
      }
   }
   
   /**
    * @return the taxa and genera of the linked database group, or an empty
    * list if the group is not linked
    */
   List<MatchGroupMember> getDBList() throws SQLException, SBException
   {
      // The database side is built from the linked group's taxa, then its genera, each wrapped
      // like the workspace members. An unlinked group yields an empty list, so every workspace row
      // shows unmatched.
      List<Taxon> dbList;
      List<Genus> dbGenList;
      if (wsGroup.getLink() != null)
      {
         dbList = new LinkedList(db.getTxGroupTaxa(wsGroup.getLink(), false));
         dbGenList = new LinkedList(db.getTxGroupGenera(wsGroup.getLink()));
      }
      else
      {
         dbList = new LinkedList<>();
         dbGenList = new LinkedList<>();
      }
      
      List<MatchGroupMember> retList =  new LinkedList();
      for(Taxon taxon: dbList)
      {
          retList.add(new MatchGroupTaxon(taxon));
      }
      for(Genus g: dbGenList)
      {
         retList.add(new MatchGroupGenus(g));
      }
      
      return retList;
   }
   
   // Remove the selected group members from the workspace group
   private void jButtonExcludeActionPerformed(ActionEvent evt)
   {
      // Selected row indexes are used directly as indexes into model.data.
      int[] selected = jTableMatch.getSelectedRows();
      
      LinkedList<MatchGroupMember> toRemove = new LinkedList<>();
      for (int i : selected)
      {        
         // Only the workspace side of each selected row is collected; rows holding only a database
         // member are ignored.
         MatchGroupMember taxon = model.data.get(i).getWs();
         if (taxon != null)
            toRemove.add(taxon);
      }
      
      LinkedList<Taxon> wsRemovals = new LinkedList<>();
      LinkedList<Genus> wsGenRemovals = new LinkedList<>();
      for (MatchGroupMember m : toRemove)
      {
         // The wrappers taken from the pairs are removed from wsList, and the wrapped objects are
         // sorted into taxa and genera for deletion from the group.
         wsList.remove(m);
         if(m.getObject(false) instanceof Taxon)
            wsRemovals.add((Taxon)m.getObject(false));
         else if(m.getObject(false) instanceof Genus)
            wsGenRemovals.add((Genus)m.getObject(false));            
      }
      
      try
      {
         // Exclude from group
         wsGroup.deleteTaxa(wsRemovals);
         // Taxa and genera are deleted from the workspace group, and the pairs are then rebuilt
         // from the shortened wsList.
         wsGroup.deleteGenera(wsGenRemovals);

         model.data.init(wsList, getDBList());
         model.fireTableDataChanged();
      }
      catch (SQLException | SBPermissionException | SBException e)
      {
         StackError.showStackError("Error", e);
      }
   }

   @Override
   void jTableMouseDoubleClick()
   {
      // A double-click with no selected row only shows a warning.
      if (jTableMatch.getSelectedRow() < 0)
      {
         JOptionPane.showMessageDialog(this, "No taxon selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      MatchData.MatchPair pair = model.data.get(jTableMatch.getSelectedRow());
      // Genus rows have no taxon
      MatchGroupTaxon mgWsTaxon = pair.getWs() instanceof MatchGroupTaxon ? (MatchGroupTaxon)pair.getWs() : null;
      Taxon wsTaxon = mgWsTaxon == null ? null : mgWsTaxon.taxon;
      MatchGroupTaxon mgDbTaxon = pair.getDb() instanceof MatchGroupTaxon ? (MatchGroupTaxon)pair.getDb() : null;
      Taxon dbTaxon = mgDbTaxon == null ? null : mgDbTaxon.taxon;
      try
      {
         // Get the images from the database
         if (jTableMatch.getSelectedColumn() == TableModelMatchGroup.COL_DB_IMAGES)
         {
            // The database images column opens the image dialog for the database taxon.
            if (dbTaxon == null)
            {
               JOptionPane.showMessageDialog(this, "No database taxon selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
               return;
            }
            DialogTaxonImages dialog = new DialogTaxonImages(this, true, db, dbTaxon);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            return;
         }
         // Get the images from the workspace
         if (jTableMatch.getSelectedColumn() != TableModelMatchGroup.COL_WSIMAGES)
            return;
         // Any column other than the two images columns does nothing.
         if (wsTaxon == null)
         {
            JOptionPane.showMessageDialog(this, "No workspace taxon selected", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
         }
         // Only the first workspace image set is opened in the overview dialog.
         if (wsTaxon.getWsImageSets()== null || wsTaxon.getWsImageSets().isEmpty())
         {
            JOptionPane.showMessageDialog(this, "There are no images in the workspace for selected taxon.", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
         }
         System.out.println("Workspace taxon database is: " + wsTaxon.getDatabase());
         DialogImageSetOverview dialog = new DialogImageSetOverview(this,
                 true, wsTaxon.getWsImageSets().get(0), wsTaxon.getDatabase(), false);
         dialog.setLocationRelativeTo(this);
         dialog.setVisible(true);

      }
      catch (SQLException | SBException sql)
      {
         FrameRensaza.showStackError("SQL Error", sql, db);
      }
   }
   
   @Override
   String getHelpPage()
   {
      return "dialogmatchgroup.html";
   }
   
   private void saveTaxa()
   {
      // Saving needs a linked database group; Add is the way to create one.
      if(wsGroup.getLink() == null)
      {
         JOptionPane.showMessageDialog(this, "You must link the group first. Use 'Add' to create new database group.", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }    
      if(!checkDuplicates())
         return;
      // Null means the user has not been asked yet. The question is asked at most once, and only
      // if some row has no workspace side.
      Boolean deleteUnlinkedDB = null;
      // Add workspace taxa to the selected group if there is one
      List<Taxon> groupTaxa = new LinkedList<>();
      List<Taxon> dbExtras = new LinkedList<>();
      List<Genus> groupGenera = new LinkedList<>();
      List<Genus> dbExtrasGen = new LinkedList<>();
      for (int i = 0; i < model.data.size(); i++)
      {
         MatchData.MatchPair pair = model.data.get(i);
         // A row with a workspace side contributes its linked database object to the group; this
         // includes rows already paired with a database member.
         if (pair.getWs() != null)
         {
            Object o = ((MatchGroupMember)pair.getWs()).getObject(true);
            if(o instanceof Taxon)
               groupTaxa.add((Taxon) o);
            else if(o instanceof Genus)
               groupGenera.add((Genus) o);
         }
         else
         {
            if (deleteUnlinkedDB == null)
            {
               int opt = JOptionPane.showConfirmDialog(this, "Do you want to delete group membership of taxa/genera that are NOT in the workspace group?",
                       getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
               deleteUnlinkedDB = opt == JOptionPane.YES_OPTION;
            }    
            
            // A row without a workspace side must have a database member, which is collected as a
            // database-only extra.
            Object o = ((MatchGroupMember)pair.getDb()).getObject(false);
            if(o instanceof Taxon)
               dbExtras.add((Taxon) o);
            else if(o instanceof Genus)
               dbExtrasGen.add((Genus) o);
         }
         
      }
      
      try
      {
         // Establish a statement for links
         Statement dbStmt = db.getDatabase().createStatement();
         // deleteUnlinkedDB is set here, because the extras lists are filled only in the branch
         // that asks the question.
         if (!dbExtras.isEmpty() || !dbExtrasGen.isEmpty())
         {
            // Yes removes the database-only taxa and genera from the database group. No imports
            // the database-only taxa into the workspace group through the shared statement and
            // adds them to wsList, so they show as matched after the refresh; database-only genera
            // are left as they are.
            if (deleteUnlinkedDB)
            {
               wsGroup.getLink().deleteTaxa(dbExtras);
               wsGroup.getLink().deleteGenera(dbExtrasGen);
            }
            else
            {
               // Find the workspace link taxa for these and add to group
                List<Taxon> newWsTaxa = new LinkedList<>();
                for(Taxon taxon: dbExtras)
                {
                   newWsTaxa.add(wsGroup.getDatabase().fillTaxon(db, dbStmt, taxon));
                }
                wsGroup.addTaxa(newWsTaxa);
                for (Taxon t : newWsTaxa)
                {
                   wsList.add(new MatchGroupTaxon(t));
                }
            }            
         }
         
         dbStmt.close();         
         // The linked database group gets every workspace member's database counterpart, all in
         // one commit with any deletions above.
         wsGroup.getLink().addTaxa(groupTaxa);
         wsGroup.getLink().addGenera(groupGenera);
         
         db.commit();
         // After the commit, the group's status is updated and the pairs rebuilt from wsList,
         // which may now hold imported taxa.
         wsGroup.updateStatus();
         // refresh the table
          model.data.init(wsList, getDBList());         
         model.fireTableDataChanged();
         JOptionPane.showMessageDialog(this, "Group: " + wsGroup.getName() + " updated",
                 getTitle(), JOptionPane.INFORMATION_MESSAGE);
         
      }
      catch (SBPermissionException pe)
      {
         JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
      }
      catch (SQLException | SBException sql)
      {
         FrameRensaza.showStackError("SQL Error", sql, db);
      }
      
   }

   @Override
   void OK()
   {
      // In the wizard a link is required before OK. Outside it, the dialog can close with the
      // group unmatched.
      if(inWizard && wsGroup.getLink() == null)
      {
         JOptionPane.showMessageDialog(this, "You must match this group", getTitle(), JOptionPane.WARNING_MESSAGE);
         return;
      }
      
      try
      {
         // A failed status update is reported, but the dialog is still closed through setOK.
         wsGroup.updateStatus();
      }
      catch (SQLException sql)
      {
         FrameRensaza.showStackError("Error updating group status", sql, db);
      }
      
      setOK();
   }
}
