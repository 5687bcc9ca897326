// Stand-in for the chart library core: a model of style rules.
package ilog.views.css.model;

public interface IlvRuleModel {
    IlvRule[] getAllRules(boolean trimmed);
}
