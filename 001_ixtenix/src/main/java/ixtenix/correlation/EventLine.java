/*
 * Represents a correlation line pinned to one SBEvent together with the event type it marks; the
 * type is the only mutable part. It supplies what its superclass asks for: default label
 * placement, identity and ordering, a display name, a datum key, SQL storage into CHTLN_EV and XML
 * output. Copies come in three forms: createImplementedCopy for a given interpretation ID, copy
 * for the same event without one, and copyLink for the event's linked counterpart, whose presence
 * hasLink checks.
 */
package ixtenix.correlation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model2_1.SBEvent;
import model2_1.SBdb;
import model2_1.WellEvent;

import util.SB;

public class EventLine extends CorrelationLine {
   
   private final SBEvent event;
   private SBEvent.EventType ev_type;

   /** Standard Constructor */
   public EventLine(SBEvent event, SBEvent.EventType type, String props) {
      super(props, CorrelationType.EVENT);
      this.event = event;
      this.ev_type = type;
   }

   /** Basic Constructor */
   public EventLine(SBEvent event, SBEvent.EventType evType, CorrLineStyle style, Integer interpID) {
      super(CorrelationType.EVENT, style, interpID);
      this.event = event;
      this.ev_type = evType;
   }

   /**
    * The line's own style, rebuilt from its properties string, overrides the default. A null
    * default with an unstyled line gives an unstyled copy.
    */
   static EventLine createImplementedCopy(EventLine rhs, CorrLineStyle defaultStyle, int interpID) {
      if (rhs.getStyle()!=null) // If line styled, carry over style
         defaultStyle = new CorrLineStyle(rhs.getStyle().getProperties());
      return new EventLine(rhs.event, rhs.ev_type, defaultStyle, interpID);
   }

   @Override
   public Object getObject() {
      return event;
   }

   @Override
   public Object getObjectType() {
      return ev_type;
   }

   public SBEvent.EventType getEventType() {
      return ev_type;
   }

   public int getEventID() {
      return event.getEvID();
   }

   @Override
   CorrLineStyle.LabelPosition getDefaultLabelPosition() {
      switch (ev_type) {
         case TOP:
            return CorrLineStyle.LabelPosition.BELOW;
         case SINGLE:
            return CorrLineStyle.LabelPosition.THROUGH;
      }
      return CorrLineStyle.LabelPosition.ABOVE;
   }

   @Override
   public boolean equals(Object o) {
      // Requires the same event by equals and the same type before deferring to the superclass
      // comparison.
      if (!(o instanceof EventLine)) return false;
      EventLine rhs = (EventLine)o;
      if (!canEqual(rhs)) return false;
      if (!event.equals(rhs.event)) return false;
      if (ev_type != rhs.ev_type) return false;
      return super.equals(o);
   }

   @Override
   public boolean canEqual(Object o) {
      return o instanceof EventLine;
   }

   @Override
   public int hashCode() {
      // Combines the event, the type and the superclass hash, the same things equals checks, so
      // equal lines hash alike.
      int hash = 7;
      hash = 29 * hash + (this.event != null ? this.event.hashCode() : 0);
      hash = 29 * hash + (this.ev_type != null ? this.ev_type.hashCode() : 0);
      hash = 29 * hash + super.hashCode(); 
      return hash;
   }

   @Override
   void store(int corrID, SBdb sbdb, Statement stmt) throws SQLException {
      // Writes one row linking the correlation ID to the event ID, the type name and the style
      // properties, or SQL NULL when unstyled. The text goes through sbdb.modQuery before it is
      // executed.
      String sql = "INSERT INTO " + sbdb.DBTableName("CHTLN_EV")+
            " (corrsch_id,ev_id,ev_type,style) VALUES ("+
            corrID+","+event.getEvID()+
            ","+SB.DBString(ev_type.name()) +
            ","+(getStyle()!=null ? SB.DBString(getStyle().getProperties()) : "NULL") +
            ")";
      stmt.executeUpdate(sbdb.modQuery(sql));
   }

   @Override
   public String toString() {
      String typeChr = WellEvent.getType(ev_type.getChar()); // Event
      return typeChr+" "+ event.toString((getStyle()!=null && getStyle().getLabelAbr()), false);
   }

   @Override
   String getDatumString() {
      // An event with ID 42 and type TOP gives "42-TOP".
      return event.getEvID()+"-"+ev_type.name();
   }

   @Override
   boolean updateObjectType(Object newType) {
      // A null argument also fails the instanceof test and throws. The return value reports
      // whether the type actually changed.
      if (!(newType instanceof SBEvent.EventType)) 
         throw new IllegalArgumentException("Attempt to update EventLine type to "+newType);
      SBEvent.EventType type = (SBEvent.EventType)newType;
      if (ev_type!=type) {
         ev_type = type;
         return true;
      }
      return false;
   }

   @Override
   CorrelationLine copy() {
      // The copy gets no interpretation ID and its own style object built from the properties
      // string.
      return new EventLine(event, ev_type, 
                           (getStyle()!=null ? new CorrLineStyle(getStyle().getProperties()) : null),
                           null);
   }

   @Override
   CorrelationLine copyLink() {
      return new EventLine(event.getLink(), ev_type,
                           (getStyle()!=null ? new CorrLineStyle(getStyle().getProperties()) : null),
                           null);
   }

   @Override
   public boolean hasLink() {
      return event.getLink()!=null;
   }

   @Override
   public int compareTo(CorrelationLine o) {
      // Lines of other kinds are ordered by CorrelationType declaration order. The same event
      // instance falls back to event-type order.
      if (!(o instanceof EventLine)) return getCorrelationType().compareTo(o.getCorrelationType());
      EventLine l = (EventLine)o;
      if (event==l.event) 
         return ev_type.compareTo(l.ev_type);
      else
         return event.compareTo(l.event);
   }

   @Override
   void writeXML(BufferedWriter out, int indent) throws IOException {
      String ind1 = SB.getXMLIndent(indent);
      out.write(ind1+"<EventCorrelationLine Name=\""+SB.getXMLstring(this.toString())+"\">\n");
      // Child elements are indented three more than their enclosing element.
      String ind = SB.getXMLIndent(indent+3);
      out.write(ind+"<EventID>"+event.getEvID()+"</EventID>\n");
      out.write(ind+"<EventType>"+ev_type.name()+"</EventType>\n");
      if (getStyle()!=null) {
         out.write(ind+"<Properties>"+getStyle().getProperties()+"</Properties>\n");
      }
      out.write(ind1+"</EventCorrelationLine>\n");
   }

   // TODO: Unpack EventCorrelationLines - createImplementedCopy?

}
