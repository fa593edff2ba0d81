package rensaza.table;

/**
 * Reads the value of one column from a table row object.
 */
public interface IGetValue<T> {

    Object getValue(T row);
}
