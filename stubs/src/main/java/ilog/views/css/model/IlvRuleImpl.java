// Stand-in for the chart library core: a style rule that keeps its selector and declarations.
package ilog.views.css.model;

import ilog.views.util.css.parser.Declaration;
import ilog.views.util.css.parser.Rule;
import ilog.views.util.styling.IlvCSSDeclaration;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvRuleImpl extends IlvNode implements IlvRule {
    private final Rule rule;
    private String selector = "";
    private String name;
    private boolean fake, configuration, enabled = true;
    private IlvRuleImpl parent;
    private final Map<String, IlvCSSDeclaration> declarations = new LinkedHashMap<String, IlvCSSDeclaration>();
    private final Map<String, IlvCSSDeclaration> metadata = new LinkedHashMap<String, IlvCSSDeclaration>();
    public IlvRuleImpl(Rule rule) { this.rule = rule; }
    public IlvRuleImpl(String selector) { this.rule = new Rule(); this.selector = selector; }
    public Rule getRule() { return rule; }
    public void setName(String name) { this.name = name; }
    public void setFake(boolean fake) { this.fake = fake; }
    public String getSelectorString() { return selector; }
    public String getSelectorsString() { return selector; }
    public IlvSelector getSelector() {
        int i = selector.indexOf('#');
        return new IlvSelector(i < 0 ? null : selector.substring(i + 1));
    }
    public String getType() {
        String s = selector.split("[#\\[:. ]", 2)[0];
        return s.isEmpty() ? null : s;
    }
    public String[] getPseudoClasses() { return new String[0]; }
    public boolean isEnabled() { return enabled; }
    public void setConfigurationRule(boolean b) { configuration = b; }
    public IlvCSSDeclaration getDeclaration(String property) { return declarations.get(property); }
    public IlvCSSDeclaration[] getCSSDeclarations() { return declarations.values().toArray(new IlvCSSDeclaration[0]); }
    public void setDeclaration(IlvCSSDeclaration d) { declarations.put(d.getProperty(), d); }
    public void setDeclaration(String property, String value) { setDeclaration(new Declaration(property, value)); }
    public void removeDeclaration(String property) { declarations.remove(property); }
    public IlvCSSDeclaration[] getMetadata() { return metadata.values().toArray(new IlvCSSDeclaration[0]); }
    public void setMetaDeclaration(String property, String value) { metadata.put(property, new Declaration(property, value)); }
    public IlvRuleImpl getParent() { return parent; }
    public void addChild(IlvRule rule) {
        super.addChild(rule);
        if (rule instanceof IlvRuleImpl) ((IlvRuleImpl) rule).parent = this;
    }
}
