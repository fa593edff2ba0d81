package util.gridwriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import util.FilePathUtils;

/**
 * This utility writes a data grid to an xls, xlsx or CSV file.
 * The data that is passed in is a 2 dimensional array of values.
 * 
 */
public class GridWriter {

    private final CSVWriter csvWriter = new CSVWriter();
    private final XLSGridWriter xlsWriter = new XLSGridWriter();

    public GridWriter() {
    }

    public void setCSVOptions(CSVExportOptions options) {
        csvWriter.setOptions(options);
    }

    public void setXLSOptions(XLSExportOptions options) {
        xlsWriter.setOptions(options);
    }

    public XLSExportOptions getXLSOptions() {
        return xlsWriter.getOptions();
    }
    
    /**
     * Write data to the output file passed, using the file's extension to
     * determine the output format.  xls and xlsx extensions are written as
     * Excel format, everything else written as CSV.
     * @param outputFile
     * @param data
     * @throws IOException 
     */
    public void write(File outputFile, Object[][] data) throws IOException {        
        // The extension check is case-sensitive, so "XLSX" goes to the CSV branch.
        String fileExt = FilePathUtils.getFileExtension(outputFile.getPath());
        if (fileExt.equals("xls") || fileExt.equals("xlsx")) {
            xlsWriter.write(outputFile, data);
        } else {
            // FileWriter uses the platform default charset, and the file is closed even when
            // writing fails.
            try (final FileWriter out = new FileWriter(outputFile)) {
                csvWriter.writeCSVData(out, data);
            }
        }
    }
}
