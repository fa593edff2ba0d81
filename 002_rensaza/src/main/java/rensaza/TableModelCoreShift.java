/*
 * Editable table model of a well's core shifts, one row per depth, showing the core number at that
 * depth, the depth and the shift. load wraps the well's core shift data in a new Coreshift and
 * stores the display units; load must run before the table is shown, since getValueAt uses both
 * coreshift and well. Displayed values pass through DepthUtils.convFromM and are shown to two
 * decimals. Edits are parsed and passed through DepthUtils.convToM before being written into the
 * Coreshift.
 */
package rensaza;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model2_1.Coreshift;
import model2_1.Well;

import util.DepthUtils;
import util.SB;

class TableModelCoreShift extends AbstractTableModel {
   char units;
   Coreshift coreshift = null;
   Well well;


   static String[] titles = { "Number", "Depth", "Shift" };
   static final int COL_NUMBER = 0;
   static final int COL_DEPTH = 1;
   static final int COL_SHIFT = 2;
   static int[] widths = { 20, 30, 20 };

   @Override
   public int getColumnCount() {
      return titles.length;
   }

   @Override
   public int getRowCount() {
      if (coreshift == null) {
         return 0;
      } else {
         return coreshift.getSize();
      }
   }

   @Override
   public Object getValueAt(int row, int col) {
      Coreshift.CoreShiftDepth core = coreshift.get(row);
      switch (col) {
         case COL_NUMBER: // number
            return well.getCoreNumber(core.getDepth());

         case COL_DEPTH: // depth
            // Depth conversion also takes the well type; shift conversion below takes only the
            // units.
            return SB.floatString(DepthUtils.convFromM(core.getDepth(), units, well.getType()), 2);

         case COL_SHIFT: // shift
            return SB.floatString(DepthUtils.convFromM(core.getShift(), units), 2);

         default:
            return "";
      }
   }

   @Override
   public boolean isCellEditable(int row, int col) {
      switch (col) {
         case COL_NUMBER: // number
            return false;

         default:
            // Depth and shift are editable; only the core number is derived.
            return true;
      }
   }

   /**
    * Every column is declared String, so the default editor usually hands over text. Depth is
    * parsed as Double and shift as Float. Text that will not parse throws NumberFormatException,
    * which is swallowed and leaves the row unchanged.
    */
   @Override
   public void setValueAt(Object obj, int row, int col) {
      try {
         switch (col) {
            case COL_DEPTH: // depth
               // Checks the runtime class name, so only String input is parsed and a value that is
               // already numeric goes straight to the cast.
               if (obj.getClass().getName().contains("String")) {
                  obj = Double.parseDouble((String) obj);
               }
               coreshift.setDepth(row, DepthUtils.convToM((Double) obj, units, well.getType()));
               break;

            case COL_SHIFT: // shift
               if (obj.getClass().getName().contains("String")) {
                  obj = Float.parseFloat((String) obj);
               }
               coreshift.setShift(row, DepthUtils.convToM((Float) obj, units));
               break;
         }
      }
      catch (NumberFormatException e) {
      }
   }

   @Override
   public Class getColumnClass(int c) {
      switch (c) {

         default:
            return String.class;
      }
   }

   // metadata methods
   public void load(Well well, char units) throws SQLException
   {
      this.well = well;
      coreshift = new Coreshift(well.getCoreShift());
      this.units = units;
   }
}
