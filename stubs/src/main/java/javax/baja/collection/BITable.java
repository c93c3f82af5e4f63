// Stand-in for the framework's BITable: a collection with named columns.
package javax.baja.collection;

/**
 * Table of rows with columns.
 */
public interface BITable extends BICollection
{
  ColumnList getColumns();

  TableCursor cursor();
}
