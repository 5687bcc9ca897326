// Stand-in for the chart library core: IlvDHTMLHelperImpl (plain body).
package ilog.views.faces.dhtml.component;

public class IlvDHTMLHelperImpl {
}
