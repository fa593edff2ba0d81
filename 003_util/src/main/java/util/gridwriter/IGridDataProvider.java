package util.gridwriter;

/**
 * Supplies grid data as rows of cell objects, the shape that GridWriter.write accepts.
 */
public interface IGridDataProvider {
    public Object[][] getData();
}
