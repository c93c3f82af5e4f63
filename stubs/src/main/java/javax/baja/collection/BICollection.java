// Stand-in for the framework's BICollection: a query result.
package javax.baja.collection;

/**
 * Collection of objects (query result).
 */
public interface BICollection
{
  BIList toList();
}
