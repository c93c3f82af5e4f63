// Stand-in for the framework's BIList: a collection as an array.
package javax.baja.collection;

import javax.baja.sys.BObject;

/**
 * List of objects.
 */
public interface BIList extends BICollection
{
  BObject[] list();
}
