/*
 * Enumerates the kinds of correlation line, each bundling a long and short label, a scope flag,
 * three icons and a model DataType. Static helpers map a kind to the full set of sub-type enum
 * values its lines can carry, parse a comma-separated list of those values, tell whether a kind is
 * one of the interval-based unit kinds, and map an integer code to a kind. The line classes
 * EventLine, SurfaceLine and IGDUnitLine pass one of these constants to their superclass to mark
 * their kind.
 */
package ixtenix.correlation;

import java.util.EnumSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ixtenix.core.TemplateType;
import ixtenix.panel.PanelType;

import model2_1.DataType;
import model2_1.IGDIntervalZone;
import model2_1.SBEvent;
import model2_1.Surface;

public enum CorrelationType implements TemplateType {

   // TODO: Add here other types correlation
   EVENT("Event Correlation","events", true, "corrline_event.png", "corrline_event_folder.png", "addCorrEvDict.png", DataType.EVENT),
   SURFACE("Surface Correlation","surfaces", true, "corrline_surface.png", "corrline_surface_folder.png", "addCorrDict.png", DataType.SEQUENCE),
   CHRONO ("Chronostratigraphy Correlation","chrono intervals", true, null, null, null, DataType.CHRONOSTRAT),
   LITHO ("Lithostratigraphy Correlation","lith intervals", true, null, null, null, DataType.LITHOSTRAT),
   BIOZONE ("Biozone Correlation","biozones", true, null, null, null, DataType.BIOZONE),

   ;

   private static final String ICON_PATH = "/resources/icon/";

   private final String descr;
   private final String shortDescr;
   private final boolean canScope;
   private final ImageIcon icon;
   private final ImageIcon iconFolder;
   private final ImageIcon iconDict;
   private final DataType dataType;

   /**
    * Entries given a null icon name fall back to the shared interval icons and addCorrDict.png, so
    * CHRONO, LITHO and BIOZONE all show the same three images.
    */
   private CorrelationType(String s, String shortDescr, boolean scopable, String iconFile, String iconFolderFile, String iconDictFile, DataType dataType) {
      descr = s;
      this.shortDescr = shortDescr;
      canScope = scopable;
      if (iconFile==null) iconFile = "corrline_interval.png";
      icon = this.getIcon(iconFile);
      if (iconFolderFile==null) iconFolderFile = "corrline_interval_folder.png";
      iconFolder = this.getIcon(iconFolderFile);
      if (iconDictFile==null) iconDictFile = "addCorrDict.png";
      iconDict = this.getIcon(iconDictFile);
      this.dataType = dataType;
   }

   /**
    * The constructor can call this only because it reads just ICON_PATH, a compile-time constant;
    * other static fields are not yet set while enum constants are built. The path is resolved
    * against PanelType's class. Any exception while loading leaves the icon null, so the three
    * icon getters can return null.
    */
   private static ImageIcon getIcon(String fileSuffix) {
      ImageIcon icon;
      try {
         icon = new ImageIcon(PanelType.class.getResource(ICON_PATH+fileSuffix));
      } catch (Exception e) { // in case cannot get icon image
         icon = null;
      }
      return icon;
   }

   @Override
   public String toString() {
      return descr;
   }

   public String toShortString() {
      return shortDescr;
   }

   public boolean canScope() {
      return canScope;
   }

   /**
    * CHRONO, LITHO and BIOZONE share the boundary-type enum, so they yield the same set. The
    * assertion and null return are reached only for a constant with no case here.
    */
   public static EnumSet getDataTypes(CorrelationType cType) {
      switch (cType) {
         case EVENT:
            return EnumSet.allOf(SBEvent.EventType.class);
         case SURFACE:
            return EnumSet.allOf(Surface.SurfaceType.class);
         case CHRONO:
         case LITHO:
         case BIOZONE:
            return EnumSet.allOf(IGDIntervalZone.BoundaryType.class);
      }
      assert(false);
      return null;
   }

   /**
    * Splits on commas without trimming, so each piece must be an exact constant name. For EVENT,
    * "TOP,SINGLE" yields {TOP, SINGLE}, while " SINGLE" or an unknown name makes valueOf throw
    * IllegalArgumentException. An empty string returns null rather than an empty set, and repeated
    * names collapse into one entry.
    */
   public static EnumSet getDataTypes(CorrelationType cType, String dataTypes) {
      if (dataTypes.isEmpty()) return null;
      String[] s = dataTypes.split(",");
      EnumSet tSet = null;
      for (String string : s) {
         Enum e = null;
         switch (cType) {
            case EVENT:
               e = SBEvent.EventType.valueOf(string);
               break;
            case SURFACE:
               e = Surface.SurfaceType.valueOf(string);
               break;
            case CHRONO:
            case LITHO:
            case BIOZONE:
               e = IGDIntervalZone.BoundaryType.valueOf(string);
               break;
           }
         if (e!=null) {
            if (tSet==null) tSet = EnumSet.of(e);
            else tSet.add(e);
         }
      }
      return tSet;
   }

   public Icon getIcon() {
      return icon;
   }

   public Icon getIconFolder() {
      return iconFolder;
   }

   public Icon getIconDict() {
      return iconDict;
   }

   public static boolean isUnitType(CorrelationType type) {
      switch (type) {
         case CHRONO:
         case LITHO:
         case BIOZONE:
            return true;
      }
      return false;
   }

   /**
    * Codes 10 and 21 both give SURFACE. Any unlisted code trips the assertion when assertions are
    * enabled, and otherwise returns null.
    */
   public static CorrelationType getType(int igdType) {
      switch (igdType) {
         case 2:
            return LITHO;
         case 3:
            return CHRONO;
         case 4:
            return BIOZONE;
         case 10:
         case 21:
            return SURFACE;
         case 20:
            return EVENT;
      }
      assert(false);
      return null;
   }

   public DataType getDataType() {
      return dataType;
   }

   @Override
   public String getNoun() {
      return descr;
   }
}
