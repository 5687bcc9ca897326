// Stand-in for the object-specific part of a rule model: IlvRuleModelStrategy.
package ilog.views.css.model;

public interface IlvRuleModelStrategy {
}
