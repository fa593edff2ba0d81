/*
 * Pairs one cell value with an optional CellFormat and comment, all fixed at construction.
 * CSVWriter uses the format to pick date or fixed-decimal output and otherwise formats the bare
 * value. Equality and hashing compare format and value only.
 */
package util.gridwriter;

import java.util.Objects;

/**
 * Represent a single cell in a grid that can be formatted
 * 
 */
public class GridCell {

    private final CellFormat format;
    private final Object value;
    private final String comment;

    public GridCell(Object value) {
        this.value = value;
        // A cell without a format is written according to its value's type alone.
        this.format = null;
        this.comment = null;
    }

    public GridCell(Object value, CellFormat format) {
        this.value = value;
        this.format = format;
        this.comment = null;
    }
    
    public GridCell(Object value, CellFormat format, String comment) {
        this.value = value;
        this.format = format;
        this.comment = comment;
    }

    public Object getValue() {
        return value;
    }

    public CellFormat getFormat() {
        return format;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Built from the same two fields that equals compares, so the comment never affects equality
     * or hashing.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.format);
        hash = 29 * hash + Objects.hashCode(this.value);
        return hash;
    }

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
        final GridCell other = (GridCell) obj;
        if (!Objects.equals(this.format, other.format)) {
            return false;
        }
        if (!Objects.equals(this.value, other.value)) {
            return false;
        }
        return true;
    }
}
