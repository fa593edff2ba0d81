package util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts folders and files with one of its extensions (case ignored).
 * Without a description set, the description lists the extensions, e.g. "*.csv, *.txt".
 */
public class SbugsFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<>();
    private String description;

    public SbugsFileFilter() {
    }

    public SbugsFileFilter(String extension, String description) {
        addExtension(extension);
        this.description = description;
    }

    public void addExtension(String extension) {
        // Stored lower case so that accept can compare it with the lower-cased file name.
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The first extension added, or null when there is none.
     */
    public String getExtension() {
        return extensions.isEmpty() ? null : extensions.get(0);
    }

    @Override
    public boolean accept(File f) {
        // Folders are always accepted so that the chooser can still browse into them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            // The dot is required: with extension csv, "data.csv" matches but "datacsv" does not.
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        if (description != null) {
            return description;
        }
        StringBuilder sb = new StringBuilder();
        for (String ext : extensions) {
            sb.append(sb.length() > 0 ? ", " : "").append("*.").append(ext);
        }
        return sb.toString();
    }
}
