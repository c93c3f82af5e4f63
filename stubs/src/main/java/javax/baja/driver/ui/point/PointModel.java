// Stand-in for the framework's PointModel: the model of a point manager; its rows are the control
// points and point folders, and New creates the basic control points.
package javax.baja.driver.ui.point;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * Model of a point manager.
 */
public abstract class PointModel
  extends MgrModel
{
  public PointModel(BPointManager manager) { super(manager); }

  public Type[] getIncludeTypes() { return new Type[] { BControlPoint.TYPE, BPointFolder.TYPE }; }

  public MgrTypeInfo[] getNewTypes()
  {
    String[] specs = { "control:NumericPoint", "control:BooleanPoint", "control:EnumPoint", "control:StringPoint" };
    MgrTypeInfo[] types = new MgrTypeInfo[specs.length];
    for (int i = 0; i < specs.length; i++) types[i] = MgrTypeInfo.makeArray(Sys.getType(specs[i]))[0];
    return types;
  }
}
