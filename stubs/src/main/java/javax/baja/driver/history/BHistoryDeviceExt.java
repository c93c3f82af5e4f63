// Stand-in for the framework's BHistoryDeviceExt: the extension of a device holding its history
// import descriptors; it names their type.
package javax.baja.driver.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device extension holding history imports.
 */
public abstract class BHistoryDeviceExt
  extends BComponent
{
  public BHistoryDeviceExt() {}

  /** Type of the import descriptors under this extension. */
  public abstract Type getImportDescriptorType();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryDeviceExt.class);
}
