// Stand-in for the chart library core: IlvCSSEngine (plain body).
package ilog.views.util.css;

public class IlvCSSEngine {
}
