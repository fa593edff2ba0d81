/*
 * Describes a standard correlation rule for a chart. It holds the correlation type and scope, the
 * data types, the well interpretation, and, for unit types, the stratigraphic scheme and hierarchy
 * level. It also holds a visibility flag, a confidence limit, a flag for correlating ranged
 * intervals, and a style string. The fields are final, and copy can point a rule at another
 * interpretation or scheme. The rule is written out either as an XML element through writeXML or
 * as an SQL INSERT aimed at a unit or non-unit table. getDataTypeString and getPropString flatten
 * the set and the flags into single columns.
 */
package ixtenix.correlation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.EnumSet;

import model2_1.AgeConfidence;
import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.SBEvent;
import model2_1.SBdb;

import util.SB;

/**
 * std correlations (partially or fully unspecified)
 */
public class CorrStdOcc {

   final CorrelationType type;
   final CorrelationScope scope;
   /**
    * dataTypes is a raw EnumSet, and writeXML writes out only its SBEvent.EventType and
    * IGDIntervalZone.BoundaryType members.
    */
   final EnumSet dataTypes;
   final boolean visible;
   final int maxUnconfidence;
   final boolean correlateRangedIntervals;
   final String style;
   final int interpID, hier;
   final int schID;

   /**
    * schID and hier are fixed at 0 here. getDbInsertString writes them only for unit types.
    */
   public CorrStdOcc(CorrelationType type, CorrelationScope scope, EnumSet dataTypes, boolean visible, String style
            , int interpID, int maxUnconfidence, boolean correlateRangedIntervals) {
      this.type = type;
      this.scope = scope;
      this.visible = visible;
      this.style = style;
      this.dataTypes = dataTypes;
      this.interpID = interpID;
      this.maxUnconfidence = maxUnconfidence;
      this.correlateRangedIntervals = correlateRangedIntervals;
      hier = 0;
      schID = 0;
   }

   public CorrStdOcc(CorrelationType type, CorrelationScope scope, EnumSet dataTypes, boolean visible, String style
            , int interpID, int schID, int hier, int maxUnconfidence, boolean correlateRangedIntervals) {
      this.type = type;
      this.scope = scope;
      this.visible = visible;
      this.style = style;
      this.dataTypes = dataTypes;
      this.interpID = interpID;
      this.schID = schID;
      this.hier = hier;
      this.maxUnconfidence = maxUnconfidence;
      this.correlateRangedIntervals = correlateRangedIntervals;
   }

   public CorrStdOcc copy() {
      return copy(null, null);
   }

   /**
    * A null argument keeps this rule's value. dataTypes is copied with EnumSet.copyOf, so the copy
    * and the original never share one mutable set. Calling copy() with no arguments returns a rule
    * equal to this one.
    */
   public CorrStdOcc copy(Integer interpID, Integer schID) {
      return new CorrStdOcc(type, scope, dataTypes != null ? EnumSet.copyOf(dataTypes) : null, visible, style
               , interpID != null ? interpID : this.interpID, schID != null ? schID : this.schID
               , hier, maxUnconfidence, correlateRangedIntervals);
   }

   /**
    * Joins enum names with commas in the set's iteration order, which for an EnumSet is
    * declaration order. A set holding A and B gives "A,B", and a null or empty set gives "".
    */
   String getDataTypeString() {
      if (dataTypes != null && !dataTypes.isEmpty()) {
         String s = "";
         for (Object o : dataTypes) {
            if (!s.isEmpty()) {
               s += ",";
            }
            s += ((Enum) o).name();
         }
         return s;
      }
      return "";
   }

   @Override
   public int hashCode() {
      // schID is checked in equals but left out of the hash. Objects that are equal still hash
      // alike, so the two stay consistent.
      int hash = 5;
      hash = 97 * hash + (type != null ? type.hashCode() : 0);
      hash = 97 * hash + (scope != null ? scope.hashCode() : 0);
      hash = 97 * hash + (dataTypes != null ? dataTypes.hashCode() : 0);
      hash = 97 * hash + (visible ? 1 : 0);
      hash = 97 * hash + (style != null ? style.hashCode() : 0);
      hash = 97 * hash + interpID;
      hash = 97 * hash + hier;
      hash = 97 * hash + maxUnconfidence;
      hash = 97 * hash + (correlateRangedIntervals ? 1 : 0);
      return hash;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final CorrStdOcc other = (CorrStdOcc) obj;
      if (this.type != other.type) {
         return false;
      }
      if (this.scope != other.scope) {
         return false;
      }
      // Data type sets match when both are null or both hold the same members. The style string is
      // compared by content.
      if (this.dataTypes != other.dataTypes && (this.dataTypes == null || !this.dataTypes.equals(other.dataTypes))) {
         return false;
      }
      if (this.visible != other.visible) {
         return false;
      }
      if ((this.style == null) ? (other.style != null) : !this.style.equals(other.style)) {
         return false;
      }
      if (this.interpID != other.interpID) {
         return false;
      }
      if (this.hier != other.hier) {
         return false;
      }
      if (this.maxUnconfidence != other.maxUnconfidence) {
         return false;
      }
      if (this.correlateRangedIntervals != other.correlateRangedIntervals) {
         return false;
      }
      if (this.schID != other.schID) {
         return false;
      }
      return true;
   }

   String getPropString() {
      // Flags become Y or N. For example, visible with limit 3 and ranged intervals off gives
      // 'Y|3|N'.
      return (visible ? 'Y' : 'N') + "|" + maxUnconfidence + "|" + (correlateRangedIntervals ? 'Y' : 'N');
   }

   public int getSchID() {
      return schID;
   }

   public int getInterpID() {
      return interpID;
   }

   public void writeXML(BufferedWriter out, SBdb ws, int indent) throws IOException, SQLException {
      String ind = SB.getXMLIndent(indent);
      String ind2 = SB.getXMLIndent(indent + 3);
      // The Name attribute comes from Correlation.toDisplayString, using the scheme looked up by
      // schID.
      out.write(ind + "<StandardCorrelation Name=\"" + Correlation.toDisplayString(type, scope, dataTypes, ws.getIGDScheme(schID), hier) + "\">\n");
      out.write(ind2 + "<CorrelationType>" + type.name() + "</CorrelationType>\n");
      out.write(ind2 + "<CorrelationScope>" + scope.name() + "</CorrelationScope>\n");
      // Only event types and boundary types get elements; any other member of dataTypes is
      // skipped.
      for (Object e : dataTypes) {
         if (e instanceof SBEvent.EventType) {
            out.write(ind2 + "<EventType>" + ((SBEvent.EventType) e).name() + "</EventType>\n");
         } else if (e instanceof IGDIntervalZone.BoundaryType) {
            out.write(ind2 + "<BoundaryType>" + ((IGDIntervalZone.BoundaryType) e).name() + "</BoundaryType>\n");
         }
      }
      // An SQL failure while fetching the interpretation description is rethrown as an unchecked
      // RuntimeException, not as the declared SQLException.
      try {
         out.write(ind2 + "<WellInterpretationID ID=\"" + interpID + "\" Description=\"" + ws.getInterp(interpID).getDescription() + "\"/>\n");
      } catch (SQLException sql) {
         throw new RuntimeException("Unexpected SQL error", sql);
      }
      out.write(ind2 + "<Properties>" + style + "</Properties>\n");
      out.write(ind2 + "<VisibleOnly>" + visible + "</VisibleOnly>\n");
      // EVENT writes the name of the AgeConfidence returned for maxUnconfidence. CHRONO, LITHO and
      // BIOZONE write the hierarchy level name and the scheme ID. Other types stop after
      // VisibleOnly.
      switch (type) {
         case EVENT:
            out.write(ind2 + "<MinimumConfidence>" + AgeConfidence.getMaxUnconfidence(maxUnconfidence).name() + "</MinimumConfidence>\n");
            break;
         case CHRONO:
         case LITHO:
         case BIOZONE:
            int igdType = DataType.getIGDType(type.getDataType());
            out.write(ind2 + "<HierarchyLevel>" + IGDIntervalZone.getDefaultHierName(igdType, hier, true) + "</HierarchyLevel>\n");
            out.write(ind2 + "<StratigraphicSchemeID>" + schID + "</StratigraphicSchemeID>\n");
            break;
      }
      out.write(ind + "</StandardCorrelation>\n");
   }

   /*DATABASE INSERT STRING*/
   public String getDbInsertString(SBdb sbdb, int chartID) {
      // Unit types go to CHTCORROCC_STD_UNIT, with extra sch_id and hier columns. The same
      // isUnitType test guards both the column list and the value list, so the two stay aligned.
      // Strings pass through SB.DBString, and numbers go in as they are.
      return "INSERT INTO " + sbdb.DBTableName(CorrelationType.isUnitType(type)?"CHTCORROCC_STD_UNIT":"CHTCORROCC_STD")
               + " (chart_id,type,scope,data_types,interp_id,"
               + (CorrelationType.isUnitType(type)?"sch_id,hier,":"")
               + "prop,style) VALUES (" + chartID + ","
               + SB.DBString(type.name()) + ","
               + SB.DBString(scope.name()) + ","
               + SB.DBString(getDataTypeString()) + ","
               + interpID + "," + (CorrelationType.isUnitType(type)  ? schID + "," + hier + "," : "")
               + SB.DBString(getPropString()) + ","
               + SB.DBString(style) + ")";
   }
}
