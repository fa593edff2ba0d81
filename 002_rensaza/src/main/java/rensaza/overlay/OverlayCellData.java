/*
 * Holds the fixed values for one overlay cell: row, column, genus, species, alpha code, count text
 * and an optional image. OverlayCellArtist reads these to size fonts across all cells and to draw
 * each one, using the image layout only when getSBImage is non-null.
 */
package rensaza.overlay;

import model2_1.SBImage;

/**
 * Contains all the data required to render a single overlay cell.
 *
 */
public class OverlayCellData {

    private final String genus;
    private final String species;
    private final String count;
    private final SBImage image;
    private final int column;
    private final int row;
    private final String alphaCode;

    /**
     * Row comes before col here, and the count is kept as given, already a string.
     */
    public OverlayCellData(int row, int col, String genus, String species, String alphaCode, String count, SBImage image) {
        this.row = row;
        this.column = col;
        this.genus = genus;
        this.species = species;
        this.alphaCode = alphaCode;
        this.count = count;
        this.image = image;
    }

    public String getAlphaCode() {
        return alphaCode;
    }

    public String getGenus() {
        return genus;
    }

    public String getSpecies() {
        return species;
    }

    public String getCount() {
        return count;
    }

    public SBImage getSBImage() {
        return image;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Null and empty are both treated as absent, so an empty alpha code still falls back to genus
     * and species.
     */
    public boolean hasAlpha() {
        return alphaCode != null && alphaCode.length() > 0;
    }

    public boolean hasSpecies() {
        return species != null && species.length() > 0;
    }

    public boolean hasGenus() {
        return genus != null && genus.length() > 0;
    }
}
