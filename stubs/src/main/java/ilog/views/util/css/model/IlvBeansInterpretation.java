// Stand-in for the chart library core: IlvBeansInterpretation (plain body).
package ilog.views.util.css.model;

public class IlvBeansInterpretation {
}
