/*
 * Holds the drawing style of a correlation line: colour, stroke weight, boundary kind, two label
 * switches, label position, font size and alignment. It converts that style to and from a
 * pipe-separated string, with the string constructor and getProperties sharing one eight-field
 * order. Each setter returns true only when the value really changes, which lets callers detect
 * edits. equals and hashCode cover every field.
 */
package ixtenix.correlation;

import java.awt.Color;

import ixtenix.core.ChartProperties.FontSize;
import ixtenix.graphics.text.HorizontalAlignment;

import model2_1.IGDIntervalZone.Boundary;

import util.ColourUtils;
import util.SB;
import util.SBEnumUtils;

//** style within a correlation line
public class CorrLineStyle {

   /**
    * toString gives the display text, while getProperties and the string constructor use name().
    */
   public static enum LabelPosition {

      ABOVE("Above"), BELOW("Below"), THROUGH("Through");
      private final String descr;

      LabelPosition(String descr) {
         this.descr = descr;
      }

      @Override
      public String toString() {
         return descr;
      }

   }
   /**
    * These defaults apply to the no-argument constructor and stay in place for any empty field the
    * string constructor meets.
    */
   private Color colour = Color.BLACK;
   private float weight = 0.2f;
   private Boundary bnd;
   private boolean label = true, labelAbr = false;
   private LabelPosition position = null;
   private FontSize fontSize = FontSize.SMALL;
   private HorizontalAlignment alignment = HorizontalAlignment.Centre;

   CorrLineStyle() {
   }

   public CorrLineStyle(Color colour, float weight, Boundary bnd, boolean label, LabelPosition position, boolean abr, FontSize fontSize, HorizontalAlignment alignment) {
      this.colour = colour;
      this.weight = weight;
      this.bnd = bnd;
      this.label = label;
      this.position = position;
      this.labelAbr = abr;
      this.fontSize = fontSize;
      this.alignment = alignment;
   }

   /**
    * Fields go by position: 0 boundary, 1 weight, 2 colour, 3 label flag (1 means true), 4
    * position, 5 abbreviation flag, 6 font size, 7 alignment. Empty fields keep their defaults,
    * except colour, where empty means a null colour. For example, 'CONF|0.5||0|' gives CONF at 0.5
    * with no colour and labels off. A null string keeps every default. A bad number, or an unknown
    * name in field 0, 4 or 6, throws from the parse or valueOf call.
    */
   public CorrLineStyle(String props) {
      if (props != null) {
         String[] s = props.split("\\|");
         for (int i = 0; i < s.length; i++) {
            if (i == 2 || !s[i].isEmpty()) {
               switch (i) {
                  case 0:
                     bnd = Boundary.valueOf(s[i]);
                     break;
                  case 1:
                     weight = Float.parseFloat(s[i]);
                     break;
                  case 2:
                     colour = (s[i].isEmpty() ? null : ColourUtils.getColour(s[i]));
                     break;
                  case 3:
                     label = Integer.parseInt(s[i]) == 1;
                     break;
                  case 4:
                     position = (!s[i].isEmpty() ? LabelPosition.valueOf(s[i]) : null);
                     break;
                  case 5:
                     labelAbr = (Integer.parseInt(s[i]) == 1);
                     break;
                  case 6:
                     fontSize = FontSize.valueOf(s[i]);
                     break;
                  case 7:
                     alignment = SBEnumUtils.searchEnum(HorizontalAlignment.class, s[i]);
                     break;
               }
            }
         }
      }
   }

   public Color getColour() {
      return colour;
   }

   public Boundary getBnd() {
      return bnd;
   }

   public LabelPosition getLabelPosition() {
      return position;
   }

   /**
    * A stored weight of zero or less reads as 0.1. The stored value itself, which equals and
    * hashCode use, stays as it is.
    */
   public float getWeight() {
      if (weight <= 0.0f) {
         return 0.1f;
      }
      return weight;
   }

   public boolean getLabel() {
      return label;
   }

   public boolean getLabelAbr() {
      return labelAbr;
   }

   public FontSize getFontSize() {
      return fontSize;
   }

   public HorizontalAlignment getAlignment() {
      return alignment;
   }

   /**
    * Every field is followed by '|', the last one included, giving for example
    * 'CONF|0.2|...|SMALL|CENTRE|'. String.split in the constructor drops the trailing empty piece.
    * Alignment is written upper-cased and read back through SBEnumUtils.searchEnum.
    */
   public String getProperties() {
      String[] props = new String[8];
      props[0] = "" + (bnd != null ? bnd.name() : "");
      props[1] = "" + weight;
      props[2] = "" + (colour != null ? ColourUtils.getColourString(colour) : "");
      props[3] = "" + (label ? 1 : 0);
      props[4] = "" + (position != null ? position.name() : "");
      props[5] = "" + (labelAbr ? 1 : 0);
      props[6] = fontSize.name();
      props[7] = "" + (alignment != null ? alignment.name().toUpperCase() : "");
      String string = "";
      for (String s : props) {
         string += s + "|";
      }
      return string;
   }

   @Override
   public int hashCode() {
      int hash = 3;
      hash = 67 * hash + (this.colour != null ? this.colour.hashCode() : 0);
      hash = 67 * hash + Float.floatToIntBits(this.weight);
      hash = 67 * hash + (this.bnd != null ? this.bnd.hashCode() : 0);
      hash = 67 * hash + (this.label ? 1 : 0);
      hash = 67 * hash + (this.labelAbr ? 1 : 0);
      hash = 67 * hash + (this.position != null ? this.position.hashCode() : 0);
      hash = 67 * hash + this.fontSize.hashCode();
      hash = 67 * hash + (this.alignment != null ? this.alignment.hashCode() : 0);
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
      final CorrLineStyle other = (CorrLineStyle) obj;
      // Colour is compared with equals, and two nulls count as equal. Enum fields and flags are
      // compared by identity.
      if (this.colour != other.colour && (this.colour == null || !this.colour.equals(other.colour))) {
         return false;
      }
      if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
         return false;
      }
      if (this.bnd != other.bnd) {
         return false;
      }
      if (this.label != other.label) {
         return false;
      }
      if (this.labelAbr != other.labelAbr) {
         return false;
      }
      if (this.fontSize != other.fontSize) {
         return false;
      }
      if (this.alignment != other.alignment) {
         return false;
      }
      if (this.position != other.position) {
         return false;
      }
      return true;
   }

   /**
    * Returns false when the colour is unchanged, two nulls included, so callers react only to real
    * edits.
    */
   public boolean setColour(Color c) {
      if (c == null ? colour == null : c.equals(colour)) {
         return false;
      }
      colour = c;
      return true;
   }

   boolean setWeight(float weight) {
      // A change of 0.1 or less is ignored. From 0.2, setting 0.25 returns false and keeps 0.2,
      // while 0.5 is accepted and stored through SB.roundToSignificantFigures with two figures.
      if (Math.abs(weight - this.weight) > 0.1) {
         this.weight = (float) SB.roundToSignificantFigures(weight, 2);
         return true;
      }
      return false;
   }

   boolean setBnd(Boundary bnd) {
      if (this.bnd != bnd) {
         this.bnd = bnd;
         return true;
      }
      return false;
   }

   boolean setLabel(boolean label) {
      if (this.label != label) {
         this.label = label;
         return true;
      }
      return false;
   }

   boolean setLabelAbr(boolean labelAbr) {
      if (this.labelAbr != labelAbr) {
         this.labelAbr = labelAbr;
         return true;
      }
      return false;
   }

   boolean setPosition(LabelPosition position) {
      if (this.position != position) {
         this.position = position;
         return true;
      }
      return false;
   }

   public boolean setFontSize(FontSize fontSize) {
      if (this.fontSize != fontSize) {
         this.fontSize = fontSize;
         return true;
      }
      return false;
   }

   public boolean setAlignment(HorizontalAlignment alignment) {
      if (this.alignment != alignment) {
         this.alignment = alignment;
         return true;
      }
      return false;
   }

   /**
    * get default boundary given correlation type
    * @param type correlation type
    * @return default boundary
    */
   public static Boundary getDefaultBnd(CorrelationType type) {
      // SURFACE and CHRONO get no default (null). drawCorrelationLine then falls back to the
      // boundaries its caller passes. Every other type defaults to CONF, drawn as a plain solid
      // line.
      switch (type) {
         case SURFACE:
            return null;
         case CHRONO:
            return null;
         default:
            return Boundary.CONF;
      }
   }
}
