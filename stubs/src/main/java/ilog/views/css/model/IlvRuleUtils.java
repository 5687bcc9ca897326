// Stand-in for the chart library core: rule matching and application (the stand-in matches nothing).
package ilog.views.css.model;

import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.cssbeans.IlvCSSBeans;

public final class IlvRuleUtils {
    private IlvRuleUtils() {}
    /** A CSS model made of one rule. */
    public static class SingletonCSSModel implements IlvCSSModel {
        private final IlvRule rule;
        public SingletonCSSModel(IlvRule rule) { this.rule = rule; }
        public Object getRoot() { return rule; }
    }
    public static Object[] getMatchingObjects(IlvRule rule, IlvCSSBeans beans, IlvCSSModel model, Object root) {
        return new Object[0];
    }
    public static IlvRule[] getMatchedRules(Object object, IlvRuleModel ruleModel, IlvCSSModel model, Object node,
                                            String[] pseudoClasses) {
        return new IlvRule[0];
    }
    /**
     * Returns the bean unchanged and applies no declaration, unlike the library, which applies the
     * rules to it.
     */
    public static Object applyCSS(IlvRule[] rules, IlvCSSModel model, Object node, IlvRule rule,
                                  String[] pseudoClasses, Object bean) {
        return bean;
    }
    public static IlvRule createRule(IlvCSSDOMImplementation impl, String selector) { return new IlvRuleImpl(selector); }
}
