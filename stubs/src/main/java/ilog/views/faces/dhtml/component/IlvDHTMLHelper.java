// Stand-in for the chart library core: IlvDHTMLHelper (plain body).
package ilog.views.faces.dhtml.component;

public interface IlvDHTMLHelper {
}
