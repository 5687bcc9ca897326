// Stand-in for the chart library core: a style rule of a rule model.
package ilog.views.css.model;

import ilog.views.util.styling.IlvCSSDeclaration;

public interface IlvRule {
    String getSelectorString();
    String getSelectorsString();
    IlvSelector getSelector();
    String getType();
    String[] getPseudoClasses();
    boolean isEnabled();
    void setConfigurationRule(boolean b);
    IlvCSSDeclaration getDeclaration(String property);
    IlvCSSDeclaration[] getCSSDeclarations();
    void setDeclaration(IlvCSSDeclaration declaration);
    void setDeclaration(String property, String value);
    void removeDeclaration(String property);
    IlvCSSDeclaration[] getMetadata();
    void setMetaDeclaration(String property, String value);
    IlvRuleImpl getParent();
}
