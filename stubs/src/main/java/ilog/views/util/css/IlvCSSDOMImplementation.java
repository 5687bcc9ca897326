// Stand-in for the chart library core: IlvCSSDOMImplementation (plain body).
package ilog.views.util.css;

public class IlvCSSDOMImplementation {
}
