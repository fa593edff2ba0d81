package rensaza.table;

/**
 * One column of a table model whose rows are objects of type T: its title, default width, value
 * class, whether its cells can be edited, and the IGetValue that reads its value from a row.
 */
public class SimpleTableColumn<T> {

    /**
     * Only the title can change after construction.
     */
    private String title;
    private final int defaultWidth;
    private final Class<?> valueClass;
    private final IGetValue<T> getter;
    private final boolean editable;

    /**
     * A column that cannot be edited.
     */
    public SimpleTableColumn(String title, int defaultWidth, Class<?> valueClass, IGetValue<T> getter) {
        this(title, defaultWidth, valueClass, getter, false);
    }

    /**
     * editable is what isColumnEditable reports; the shorter constructor passes false.
     */
    public SimpleTableColumn(String title, int defaultWidth, Class<?> valueClass, IGetValue<T> getter, boolean editable) {
        this.title = title;
        this.defaultWidth = defaultWidth;
        this.valueClass = valueClass;
        this.getter = getter;
        this.editable = editable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public boolean isColumnEditable() {
        return editable;
    }

    /**
     * Calls the getter on every read of a cell in this column.
     */
    public Object getValueFromRow(T row) {
        return getter.getValue(row);
    }
}
