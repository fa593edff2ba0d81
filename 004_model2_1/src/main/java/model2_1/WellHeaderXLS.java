package model2_1;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import util.DepthUtils;
import util.SBException;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;

/**
 * Reads well headers from a workbook (first sheet) into workspace wells: a title row naming the
 * columns (Well name required; Well code, Type (W or O), Country, Field, Operator, Latitude,
 * Longitude, TD and RTE optional), then one well a row; depths in the units given.
 */
public class WellHeaderXLS extends GenericReader {

    /**
     * Headers are built with the in-memory setters only. Nothing reaches the database here, and
     * latitude and longitude are not range-checked.
     */
    public WellHeaderXLS(SBdb ws, File file, char units) throws GridReaderException, SQLException, SBException {
        super(ws, file.getPath(), null, units);
        List<List<String>> rows = readRows(GridReader.getGridReader(fileName, null));
        // An empty sheet has no title row, so the Well name lookup fails and the file is rejected
        // below.
        List<String> t = rows.isEmpty() ? List.of() : rows.get(0);
        // Each column may go under either title, and any column other than Well name may be
        // absent.
        int name = column(t, "Well name", "Well"), code = column(t, "Well code", "Code"), type = column(t, "Type");
        int country = column(t, "Country"), field = column(t, "Field"), oper = column(t, "Operator");
        int lat = column(t, "Latitude"), lon = column(t, "Longitude"), td = column(t, "TD"), rte = column(t, "RTE");
        if (name < 0) {
            throw new SBException(fileName + ": the first row must name the Well name column");
        }
        // Row 0 is the title row. Rows whose well name is blank are skipped without error.
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            if (text(row, name).isEmpty()) {
                continue;
            }
            // Without a code cell, the code is made from the well name, and every Type other than
            // "O" (in any case) gives a well.
            WellHeader h = new WellHeader(text(row, name), text(row, code).isEmpty() ? Well.makeCode(text(row, name)) : text(row, code),
                    text(row, type).equalsIgnoreCase("O") ? 'O' : 'W', this.units);
            h.setCountry(text(row, country));
            h.setField(text(row, field));
            h.setOper(text(row, oper));
            h.setLat(num(text(row, lat)));
            h.setLong(num(text(row, lon)));
            // TD and RTE are converted from the file's units to metres, because headers hold
            // metres. A cell num gives null for leaves the value at 0.
            if (num(text(row, td)) != null) {
                h.setTD(DepthUtils.convToM(num(text(row, td)), this.units));
            }
            if (num(text(row, rte)) != null) {
                h.setRTE(DepthUtils.convToM(num(text(row, rte)), this.units));
            }
            // Each header row becomes one workspace well, with this file named as its source.
            new WsWell(ws, fileName, h);
        }
    }
}
