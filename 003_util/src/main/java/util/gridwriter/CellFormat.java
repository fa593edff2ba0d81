package util.gridwriter;

import java.awt.Color;
import java.util.Objects;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * Represents the formatting details to be applied when writing a cell value
 * 
 */
public class CellFormat {

    /**
     * Border flags are bit values meant to be combined with |, so BORDER_ALL is 15.
     */
    public static final int BORDER_NONE = 0;
    public static final int BORDER_TOP = 1;
    public static final int BORDER_BOTTOM = 2;
    public static final int BORDER_LEFT = 4;
    public static final int BORDER_RIGHT = 8;
    public static final int BORDER_ALL = BORDER_TOP | BORDER_BOTTOM |
            BORDER_LEFT | BORDER_RIGHT;
    /**
     * These short constants are not used by this class, which stores the POI alignment enums
     * instead.
     */
    public static final short ALIGN_GENERAL = 0;
    public static final short ALIGN_LEFT = 1;
    public static final short ALIGN_CENTER = 2;
    public static final short ALIGN_RIGHT = 3;
    public static final short ALIGN_FILL = 4;
    public static final short ALIGN_JUSTIFY = 5;
    public static final short VERTICAL_TOP = 0;
    public static final short VERTICAL_CENTER = 1;
    public static final short VERTICAL_BOTTOM = 2;
    public static final short VERTICAL_JUSTIFY = 3;

    private Color fillColour = null;
    private CellDataFormat dataFormat = null;
    private int border = CellFormat.BORDER_NONE;
    private short textRotation = 0;
    private boolean bold = false;
    private HorizontalAlignment alignment = HorizontalAlignment.GENERAL;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;
    private boolean wrap = false;

    public CellFormat() {
    }

    public CellFormat setAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public HorizontalAlignment getAlignment() {
        return this.alignment;
    }

    public CellFormat setVerticalAlignment(VerticalAlignment alignment) {
        this.verticalAlignment = alignment;
        return this;
    }

    public VerticalAlignment getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public CellFormat setWrap(boolean b) {
        this.wrap = b;
        return this;
    }

    public boolean getWrap() {
        return this.wrap;
    }

    public CellFormat setBorder(int border) {
        this.border = border;
        return this;
    }

    public int getBorder() {
        return border;
    }

    public CellFormat setFillColour(Color color) {
        fillColour = color;
        return this;
    }

    public Color getFillColour() {
        return fillColour;
    }

    public CellFormat setDataFormat(CellDataFormat format) {
        dataFormat = format;
        return this;
    }

    public CellDataFormat getDataFormat() {
        return dataFormat;
    }

    public CellFormat setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public boolean getBold() {
        return bold;
    }

    /**
     * The get text rotation for the object contained in this cell
     * @return angle of rotation (-90 to 90 degrees)
     */
    public short getTextRotation() {
        return textRotation;
    }

    /**
     * Set the text rotation for the object contained in this cell (-90 to 90 degrees)
     * @param textRotation angle of rotation (-90 to 90 degrees)
     * @return a CellFormat object that can be use to chain a series of format changes.
     */
    public CellFormat setTextRotation(short textRotation) {
        // Values outside -90 to 90 are rejected before any field changes, so the format is left
        // unchanged when this throws.
        if ((textRotation > 90) || (textRotation < -90)) {
            throw new IllegalArgumentException("Text rotation must be a value from -90 to 90.");
        }
        this.textRotation = textRotation;
        return this;
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields that equals compares, so equal formats share a hash.
        int hash = 3;
        hash = 19 * hash + Objects.hashCode(this.fillColour);
        hash = 19 * hash + Objects.hashCode(this.dataFormat);
        hash = 19 * hash + this.border;
        hash = 19 * hash + this.textRotation;
        hash = 19 * hash + (this.bold ? 1 : 0);
        hash = 19 * hash + alignment.hashCode();
        hash = 19 * hash + Objects.hashCode(this.verticalAlignment);
        hash = 19 * hash + (this.wrap ? 1 : 0);
        return hash;
    }

    /**
     * Alignment, vertical alignment and wrap are included in both equals and hashCode, so formats
     * that differ in those are treated as different.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CellFormat other = (CellFormat)obj;
        if (this.border != other.border) {
            return false;
        }
        if (this.textRotation != other.textRotation) {
            return false;
        }
        if (this.bold != other.bold) {
            return false;
        }
        if (!Objects.equals(this.fillColour, other.fillColour)) {
            return false;
        }
        if (this.dataFormat != other.dataFormat) {
            return false;
        }
        if (this.alignment != other.alignment) {
            return false;
        }
        if (this.verticalAlignment != other.verticalAlignment) {
            return false;
        }
        if (this.wrap != other.wrap) {
            return false;
        }
        return true;
    }
}
