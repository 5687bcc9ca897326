// Stand-in for the chart library core: IlvRuleModelImpl (plain body).
package ilog.views.css.model;

public class IlvRuleModelImpl {
}
