// Stand-in for the chart library core: IlvServletHTMLUtil (plain body).
package ilog.views.util.servlet;

public class IlvServletHTMLUtil {
}
