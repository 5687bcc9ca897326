// Stand-in for the chart library core: IlvColorUtil (plain body).
package ilog.views.util;

public class IlvColorUtil {
}
