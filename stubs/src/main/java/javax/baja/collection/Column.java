// Stand-in for the framework's Column: a table column.
package javax.baja.collection;

/**
 * Table column.
 */
public interface Column
{
  /** Column name (stand-in internal). */
  String getName();
}
