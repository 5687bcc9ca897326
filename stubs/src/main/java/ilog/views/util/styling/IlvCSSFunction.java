// Stand-in for the chart library core: IlvCSSFunction (plain body).
package ilog.views.util.styling;

public class IlvCSSFunction {
}
