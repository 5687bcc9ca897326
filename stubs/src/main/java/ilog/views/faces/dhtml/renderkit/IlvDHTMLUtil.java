// Stand-in for the chart library core: IlvDHTMLUtil (plain body).
package ilog.views.faces.dhtml.renderkit;

public class IlvDHTMLUtil {
}
