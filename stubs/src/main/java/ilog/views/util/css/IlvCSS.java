// Stand-in for the chart library core: IlvCSS (plain body).
package ilog.views.util.css;

public class IlvCSS {
}
