package util;

/**
 * File name helpers working on the last path element.
 */
public class FilePathUtils {

    private FilePathUtils() {
    }

    /**
     * The text after the last dot of the file name, as written ("" when there is none).
     */
    public static String getFileExtension(String path) {
        // Both '/' and '\' count as separators, so a dot in a folder name is never taken for the
        // extension.
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        // "a.tar.gz" gives "gz", and ".profile" gives "profile".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * True when the file's extension is one of those given, ignoring case.
     */
    public static boolean isFileExtension(String path, String[] extensions) {
        String ext = getFileExtension(path);
        for (String e : extensions) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static String appendExtensionIfNecessary(String path, String extension) {
        // "log.TXT" with "txt" is kept as it is; "log" becomes "log.txt".
        return isFileExtension(path, new String[]{extension}) ? path : path + "." + extension;
    }
}
