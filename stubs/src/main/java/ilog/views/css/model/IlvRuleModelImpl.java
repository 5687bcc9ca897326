// Stand-in for the chart library core: a rule model that keeps its rules.
package ilog.views.css.model;

import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.IlvCSSEngine;
import ilog.views.util.styling.IlvCSSDeclaration;
import ilog.views.util.css.parser.Declaration;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class IlvRuleModelImpl implements IlvRuleModel {
    /** How many declarations refer to each "@#id" rule. */
    public static class SharpRuleUsageMap {
        private final java.util.Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
        void use(String id) { counts.merge(id, 1, Integer::sum); }
        public int getUsageCount(String id) { return counts.getOrDefault(id, 0); }
    }
    private final IlvRuleModelStrategy strategy;
    private final List<IlvRule> rules = new ArrayList<IlvRule>();
    private final IlvCSSEngine engine = new IlvCSSEngine();
    private final IlvNode config = new IlvNode();
    private boolean adjusting;

    public IlvRuleModelImpl(IlvRuleModelStrategy strategy) { this.strategy = strategy; }
    public IlvRuleModelStrategy getStrategy() { return strategy; }
    public IlvRule[] getAllRules(boolean trimmed) { return rules.toArray(new IlvRule[0]); }
    public void setRules(IlvRule[] newRules) {
        rules.clear();
        rules.addAll(java.util.Arrays.asList(newRules));
        validateRules(false);
    }
    public void addRule(IlvRule rule) { rules.add(rule); }
    /** The rule with this selector; created and added when asked, else null. */
    public IlvRule getRule(String selector, boolean create) throws ilog.views.util.styling.IlvStylingException {
        for (IlvRule r : rules) if (selector.equals(r.getSelectorString())) return r;
        if (!create) return null;
        IlvRule r = IlvRuleUtils.createRule(getDOMImplementation(), selector);
        addRule(r);
        return r;
    }
    public IlvCSSEngine getCSSEngine() { return engine; }
    public IlvCSSDOMImplementation getDOMImplementation() { return engine.getDOMImplementation(); }
    public IlvNode getConfig() { return config; }
    public void buildTree() {}
    protected void validateRules(boolean fromRuleModelListener) {}
    public void rulesChanged(EventObject e) { validateRules(true); }
    public boolean isAdjusting() { return adjusting; }
    public void setAdjusting(boolean adjusting) { this.adjusting = adjusting; }
    public SharpRuleUsageMap getSharpRuleUsageMap(List<IlvRule> model) {
        SharpRuleUsageMap m = new SharpRuleUsageMap();
        for (IlvRule r : model)
            for (IlvCSSDeclaration d : r.getCSSDeclarations())
                for (String part : d.getValue().split("[,()]"))
                    if (part.trim().startsWith("@#")) m.use(part.trim().substring(2));
        return m;
    }
    public void setDeclarationValue(IlvRule rule, String property, String value) {
        rule.setDeclaration(new Declaration(property, value));
    }
    public void setDeclarationValueAndUpdateUnusedSharpRules(IlvRule rule, String property, String value) {
        setDeclarationValue(rule, property, value);
    }
    public void removeDeclaration(IlvRule rule, String property) { rule.removeDeclaration(property); }
    public void removeDeclarationAndUpdateUnusedSharpRules(IlvRule rule, String property) { removeDeclaration(rule, property); }
}
