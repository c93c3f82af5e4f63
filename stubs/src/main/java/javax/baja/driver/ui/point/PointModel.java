// Stand-in for the framework's PointModel: the model of a point manager; its rows are the control
// points and point folders.
package javax.baja.driver.ui.point;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;

/**
 * Model of a point manager.
 */
public abstract class PointModel
  extends MgrModel
{
  public PointModel(BPointManager manager) { super(manager); }

  public Type[] getIncludeTypes() { return new Type[] { BControlPoint.TYPE, BPointFolder.TYPE }; }
}
