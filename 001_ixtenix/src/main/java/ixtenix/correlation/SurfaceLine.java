/*
 * Represents a correlation line on a single Surface, which is all it holds. Unlike the event and
 * unit lines it has no sub-type to change, so updateObjectType always reports no change. It
 * supplies the surface-specific label placement, display name, datum key, ordering, identity, SQL
 * storage into CHTLN_SURFACE and XML output, plus the same three copy forms as the other line
 * kinds.
 */
package ixtenix.correlation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model2_1.SBdb;
import model2_1.Surface;

import util.SB;

/**
 * A correlation line covering a Surface
 */
public class SurfaceLine extends CorrelationLine {

   private final Surface surface;

   /** Standard Constructor */
   public SurfaceLine(Surface surface, String props) {
      super(props, CorrelationType.SURFACE);
      this.surface = surface;
   }

   public SurfaceLine(Surface surface, CorrLineStyle style, Integer interpID) {
      super(CorrelationType.SURFACE, style, interpID);
      this.surface = surface;
   }

   /**
    * The source line's style, rebuilt from its properties string, wins over the default. The copy
    * gets the given interpretation ID.
    */
   static SurfaceLine createImplementedCopy(SurfaceLine rhs, CorrLineStyle defaultStyle, int interpID) {
      if (rhs.getStyle()!=null) // If line styled, carry over style
         defaultStyle = new CorrLineStyle(rhs.getStyle().getProperties());
      return new SurfaceLine(rhs.surface, defaultStyle, interpID);
   }

   @Override
   void store(int corrID, SBdb sbdb, Statement stmt) throws SQLException {
      // Stores the correlation ID, the surface ID, and the style properties or SQL NULL when
      // unstyled, then runs the text through sbdb.modQuery.
      String sql = "INSERT INTO " + sbdb.DBTableName("CHTLN_SURFACE")+
            " (corrsch_id,surface_id,style) VALUES ("+
            corrID+","+surface.getSurfaceID()+
            ","+(getStyle()!=null ? SB.DBString(getStyle().getProperties()) : "NULL") +
            ")";
      stmt.executeUpdate(sbdb.modQuery(sql));
   }

   @Override
   String getDatumString() {
      // Surface ID 15 gives "15", with no type suffix.
      return ""+surface.getSurfaceID();
   }

   @Override
   boolean updateObjectType(Object obj) {
      return false;
   }

   @Override
   CorrelationLine copy() {
      return new SurfaceLine(surface, (getStyle()!=null ? new CorrLineStyle(getStyle().getProperties()) : null), null);
   }

   @Override
   CorrelationLine copyLink() {
      // Built on the surface's linked counterpart, with no interpretation ID.
      return new SurfaceLine(surface.getLink(), (getStyle()!=null ? new CorrLineStyle(getStyle().getProperties()) : null), null);
   }

   @Override
   public Object getObject() {
      return surface;
   }

   @Override
   CorrLineStyle.LabelPosition getDefaultLabelPosition() {
      // Surface labels always run through the line.
      return CorrLineStyle.LabelPosition.THROUGH;
   }

   @Override
   public String toString() {
      String s = surface.toString();
      // The type string is appended only when the surface's own text does not already parse as a
      // surface type.
      if (Surface.SurfaceType.parseType(s, null)==null) // Not a surface type, add the surface type
         s += " "+surface.getTypeString();
      return s;
   }

   @Override
   public boolean canEqual(Object o) {
      return o instanceof SurfaceLine;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof SurfaceLine)) return false;
      SurfaceLine rhs = (SurfaceLine)o;
      if (!canEqual(rhs)) return false;
      if (!surface.equals(rhs.surface)) return false;
      return super.equals(o);
   }

   @Override
   public int hashCode() {
      int hash = 3;
      // Mixes the surface hash with the superclass hash, matching what equals compares.
      hash = 73 * hash + (this.surface != null ? this.surface.hashCode() : 0);
      hash = 73 * hash + super.hashCode();
      return hash;
   }

   @Override
   public int compareTo(CorrelationLine o) {
      // Other kinds order by CorrelationType declaration order. The same surface instance compares
      // as 0, different getSchID values put the lower one first, and ties fall back to the
      // surface's own ordering.
      if (!(o instanceof SurfaceLine)) return getCorrelationType().compareTo(o.getCorrelationType());
      SurfaceLine l = (SurfaceLine)o;
      if (surface==l.surface)
         return 0;
      else {
         if (surface.getSchID()!=l.surface.getSchID())
            return ( (surface.getSchID()<l.surface.getSchID()) ? -1 : 1);
         else
           return surface.compareTo(l.surface);
      }
   }

   @Override
   void writeXML(BufferedWriter out, int indent) throws IOException {
      String ind1 = SB.getXMLIndent(indent);
      out.write(ind1+"<SurfaceCorrelationLine Name=\""+SB.getXMLstring(this.toString())+"\">\n");
      String ind = SB.getXMLIndent(indent+3);
      out.write(ind+"<SurfaceID>"+surface.getSurfaceID()+"</SurfaceID>\n");
      if (getStyle()!=null) {
         out.write(ind+"<Properties>"+getStyle().getProperties()+"</Properties>\n");
      }
      out.write(ind1+"</SurfaceCorrelationLine>\n");
   }

   // TODO: Unpack SurfaceLines - createImplementedCopy?
}
