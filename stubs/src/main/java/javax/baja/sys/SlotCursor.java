// Stand-in for the framework's SlotCursor: iterates a complex's properties with their values.
package javax.baja.sys;

/**
 * Cursor over slots: call next() before each slot()/get().
 */
public interface SlotCursor
{
  boolean next();
  Slot slot();
  BObject get();
}
