package rensaza.io;

import util.SbugsFileFilter;

/**
 * The image file types a chart can be saved as: the vector types are drawn to a document (PDF,
 * SVG), the raster type is the chart image written through ImageIO. The extension is also the
 * ImageIO format name.
 */
public enum ImageFileType {

    PDF("pdf", "PDF document (*.pdf)", true),
    SVG("svg", "Scalable Vector Graphics (*.svg)", true),
    PNG("png", "PNG image (*.png)", false);

    private final String extension;
    private final String description;
    private final boolean vector;

    ImageFileType(String extension, String description, boolean vector) {
        this.extension = extension;
        this.description = description;
        this.vector = vector;
    }

    public boolean isVector() {
        return vector;
    }

    /** A new file chooser filter for this type. */
    public SbugsFileFilter getFilter() {
        // A new filter is made on each call, so choosers never share one.
        return new SbugsFileFilter(extension, description);
    }

    /** The type of a file extension (any case), or null when none matches. */
    public static ImageFileType getType(String extension) {
        // Types are scanned in declaration order. A null extension matches nothing, because
        // equalsIgnoreCase(null) is false, so null is returned.
        for (ImageFileType type : values()) {
            if (type.extension.equalsIgnoreCase(extension)) {
                return type;
            }
        }
        return null;
    }

    /** The filter of the first vector or raster type: PDF or PNG. */
    public static SbugsFileFilter getDefaultFilter(boolean vector) {
        return (vector ? PDF : PNG).getFilter();
    }
}
