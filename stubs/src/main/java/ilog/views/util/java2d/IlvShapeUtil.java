// Stand-in for the chart library core: IlvShapeUtil (plain body).
package ilog.views.util.java2d;

public class IlvShapeUtil {
}
