// Stand-in for the chart library core: a parsed property: value declaration.
package ilog.views.util.css.parser;

import ilog.views.util.styling.IlvCSSDeclaration;

public class Declaration implements IlvCSSDeclaration {
    private final String property, value;
    public Declaration(String property, String value) { this.property = property; this.value = value; }
    public String getProperty() { return property; }
    public String getValue() { return value; }
    public String getSource() { return property; }
}
