// Stand-in for the framework's ColumnList: the columns of a table.
package javax.baja.collection;

/**
 * Columns of a table.
 */
public interface ColumnList
{
  Column get(int index);
}
