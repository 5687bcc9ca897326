// Stand-in for the chart library core: IlvDHTMLConstants (plain body).
package ilog.views.faces.dhtml;

public interface IlvDHTMLConstants {
}
