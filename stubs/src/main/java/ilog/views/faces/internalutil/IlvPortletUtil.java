// Stand-in for the chart library core: IlvPortletUtil (plain body).
package ilog.views.faces.internalutil;

public class IlvPortletUtil {
}
