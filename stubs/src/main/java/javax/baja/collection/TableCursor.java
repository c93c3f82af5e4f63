// Stand-in for the framework's TableCursor: iterates the rows of a table.
package javax.baja.collection;

/**
 * Row cursor: call next() before reading each row.
 */
public interface TableCursor
{
  boolean next();

  String getString(Column column);
}
