// Stand-in for the chart library core: IlvCSSWriter (plain body).
package ilog.views.css.model.internal;

public class IlvCSSWriter {
}
