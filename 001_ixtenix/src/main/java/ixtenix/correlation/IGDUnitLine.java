/*
 * Represents a correlation line on the top or base of a chronostratigraphic, lithostratigraphic or
 * biozone unit. It holds the unit and a mutable boundary type, while the correlation type records
 * which of the three kinds it is. Like the other line kinds it fills in the superclass hooks for
 * label placement, colour, display name, datum key, ordering, identity, SQL storage and XML
 * output. The constructors assert a non-null unit and boundary type, checked only when assertions
 * are enabled. Lithostratigraphy lines are stored in a separate table with a different ID column.
 */
package ixtenix.correlation;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model2_1.IGDIntervalZone;
import model2_1.IGDUnitBase;
import model2_1.SBdb;

import util.SB;

/**
 * A correlation line based in an IGD Unit top/base, Chronostratigraphy,
 * Lithostratigraphy, or Biozone
 */
public class IGDUnitLine extends CorrelationLine {

   private final IGDUnitBase unit; // The IGDUnit top/base
   private IGDIntervalZone.BoundaryType boundaryType;

   public IGDUnitLine(CorrelationType type, IGDUnitBase zone, IGDIntervalZone.BoundaryType bndType, String props) {
      super(props, type);
      unit = zone;
      boundaryType = bndType;
      assert(unit!=null && boundaryType!=null);
   }

   public IGDUnitLine(CorrelationType type, IGDUnitBase zone, IGDIntervalZone.BoundaryType bndType, CorrLineStyle style, Integer interpID) {
      super(type, style, interpID);
      // Only this constructor checks that the type is one of the three unit kinds.
      assert(type==CorrelationType.CHRONO || type==CorrelationType.LITHO || type==CorrelationType.BIOZONE);
      unit = zone;
      boundaryType = bndType;
      assert(unit!=null && boundaryType!=null);
   }

   /**
    * Creates an 'implemented' copy of the given line. This is a copy with only
    * meaningful parameters remaining, an appropriate line style, and the interpretation
    * ID specified.
    * @param rhs the 'draft' line
    * @param defaultStyle the default style (if the line style is null) -
    *        defaultStyle=null will then give a line without a style
    * @param interpID the interpretation ID
    * @return the implemented copy
    */
   static IGDUnitLine createImplementedCopy(IGDUnitLine rhs, CorrLineStyle defaultStyle, int interpID) {
      if (rhs.getStyle()!=null) // If line styled, carry over style
         defaultStyle = new CorrLineStyle(rhs.getStyle().getProperties());
      // The copy keeps the source line's correlation type, unit and boundary type.
      return new IGDUnitLine(rhs.getCorrelationType(), rhs.unit, rhs.boundaryType, defaultStyle, interpID);
   }

   @Override
   public Object getObject() {
      return unit;
   }

   @Override
   public Object getObjectType() {
      return boundaryType;
   }

   @Override
   public String toString() {
      // The abbreviation is used only when the style asks for it and the unit has a non-empty one;
      // otherwise the unit name follows the boundary type.
      return boundaryType.toString()+" "+
             (getStyle()!=null && getStyle().getLabelAbr() && !unit.getAbr().isEmpty() ? 
              unit.getAbr() : 
              unit.getName());
  }

   @Override
   public Color getColour() {
      // A line without a style takes the unit colour, as one whose style has no colour.
      Color colour = getStyle() != null ? getStyle().getColour() : null;
      if (colour==null) {
         // White counts as no unit colour, so a white unit draws its line in dark gray.
         if (!unit.getColour().equals(Color.WHITE)) // If unit has a colour, use that
            colour = unit.getColour();
         else
            colour = Color.DARK_GRAY; // Default to dark gray
      }
      return colour;
   }

   @Override
   CorrLineStyle.LabelPosition getDefaultLabelPosition() {
      // TOP boundaries are labelled below the line, and every other boundary type above it.
      switch (boundaryType) {
         case TOP:
            return CorrLineStyle.LabelPosition.BELOW;
      }
      return CorrLineStyle.LabelPosition.ABOVE;
   }

   @Override
   void store(int corrID, SBdb sbdb, Statement stmt) throws SQLException {
      // LITHO lines go to CHTLN_UNIT_LSTRAT under a unit_id column, while CHRONO and BIOZONE share
      // CHTLN_UNIT under igd_id. Both store the unit ID, the boundary type name, and the style
      // properties or SQL NULL.
      String sql = "INSERT INTO " + sbdb.DBTableName( (getCorrelationType()==CorrelationType.LITHO ? "CHTLN_UNIT_LSTRAT" : "CHTLN_UNIT") )+
            " (corrsch_id, "+( getCorrelationType()==CorrelationType.LITHO ? "unit_id" : "igd_id")+
            ","+"bnd_type,style) VALUES ("+
            corrID+","+unit.getUnitID()+
            ","+SB.DBString(boundaryType.name()) +
            ","+(getStyle()!=null ? SB.DBString(getStyle().getProperties()) : "NULL") +
            ")";
      stmt.executeUpdate(sbdb.modQuery(sql));
   }

   @Override
   String getDatumString() {
      // A unit with ID 7 and boundary type TOP gives "7-TOP".
      return unit.getUnitID()+"-"+boundaryType.name();
   }

   @Override
   boolean updateObjectType(Object newType) {
      // Throws for null as well as for any other type. Returns true only when the boundary type
      // actually changes.
      if (!(newType instanceof IGDIntervalZone.BoundaryType))
         throw new IllegalArgumentException("Attempt to update IGDUnitLine type to "+newType);
      IGDIntervalZone.BoundaryType type = (IGDIntervalZone.BoundaryType)newType;
      if (boundaryType!=type) {
         boundaryType = type;
         return true;
      }
      return false;
   }

   @Override
   CorrelationLine copy() {
      return new IGDUnitLine(getCorrelationType(), unit, boundaryType, 
                             (getStyle()!=null ? new CorrLineStyle(getStyle().getProperties()) : null),
                             null);
   }

   @Override
   CorrelationLine copyLink() {
      // Builds on the unit's linked counterpart; the copy carries no interpretation ID.
      return new IGDUnitLine(getCorrelationType(), unit.getLink(), boundaryType, 
                             (getStyle()!=null ? new CorrLineStyle(getStyle().getProperties()) : null), 
                             null);
   }

   @Override
   public int hashCode() {
      // Uses only the unit and the boundary type, both of which equals also requires to match, so
      // equal lines hash alike.
      int hash = 7;
      hash = 47 * hash + (this.unit != null ? this.unit.hashCode() : 0);
      hash = 47 * hash + (this.boundaryType != null ? this.boundaryType.hashCode() : 0);
      return hash;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof IGDUnitLine)) return false;
      IGDUnitLine other = (IGDUnitLine)obj;
      // Units match when they are the same reference or equal by equals.
      if (this.unit != other.unit && (this.unit == null || !this.unit.equals(other.unit))) return false;
      if (this.boundaryType != other.boundaryType) return false;
      return super.equals(obj);
   }

   @Override
   public boolean canEqual(Object o) {
      return o instanceof IGDUnitLine;
   }

   @Override
   public int compareTo(CorrelationLine o) {
      // Lines of other kinds are ordered by CorrelationType declaration order.
      if (!(o instanceof IGDUnitLine)) return getCorrelationType().compareTo(o.getCorrelationType());
      IGDUnitLine l = (IGDUnitLine)o;
      if (unit==l.unit)
         return boundaryType.compareTo(l.boundaryType);
      else {
         // Units with different getSchID values sort by that value, lower first, so 3 against 5
         // gives -1. The same value falls back to the unit's own ordering, and the same unit
         // instance to boundary-type order.
         if (unit.getSchID()!=l.unit.getSchID())
            return ( (unit.getSchID()<l.unit.getSchID()) ? -1 : 1);
         else
           return unit.compareTo(l.unit);
      }
   }

   @Override
   void writeXML(BufferedWriter out, int indent) throws IOException {
      String ind1 = SB.getXMLIndent(indent);
      out.write(ind1+"<IGDUnitCorrelationLine Name=\""+SB.getXMLstring(this.toString())+"\">\n");
      String ind = SB.getXMLIndent(indent+3);
      out.write(ind+"<UnitID>"+unit.getUnitID()+"</UnitID>\n");
      out.write(ind+"<BoundaryType>"+boundaryType.name()+"</BoundaryType>\n");
      if (getStyle()!=null) {
         out.write(ind+"<Properties>"+getStyle().getProperties()+"</Properties>\n");
      }
      out.write(ind1+"</IGDUnitCorrelationLine>\n");
   }

   // TODO: Unpack IGDUnitCorrelationLines - createImplementedCopy?
}
