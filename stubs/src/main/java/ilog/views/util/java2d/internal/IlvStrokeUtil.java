// Stand-in for the chart library core: IlvStrokeUtil (plain body).
package ilog.views.util.java2d.internal;

public class IlvStrokeUtil {
}
