package util.gridwriter;

/**
 * Builds a grid row by row, with addRow starting a row and the append methods adding cells to the
 * latest row.
 */
public interface IGridBuilder {

    void append();

    void append(Object... objects);

    void appendFormatted(CellFormat format, Object... objects);

    void addRow();

    void addRow(Object... items);

    void appendEmpty(int numCells);

}
