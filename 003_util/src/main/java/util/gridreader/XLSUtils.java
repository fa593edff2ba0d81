/*
 * Lists an Excel file's sheet names through XLSGridReader and closes the reader even when listing
 * fails.
 */
package util.gridreader;

import java.io.File;
import java.util.List;

public class XLSUtils {
    
    public static List<String> readWorksheetNames(File excelFile) throws GridReaderException {
        
        XLSGridReader reader = null;
        List<String> sheets;
        
        try {
            reader = new XLSGridReader(excelFile.getPath());
            sheets = reader.getSheets();
        } finally {
            if (reader != null) reader.close();
        }
        
        return sheets;
    }
}
