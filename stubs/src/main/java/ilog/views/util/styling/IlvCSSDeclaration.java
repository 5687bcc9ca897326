// Stand-in for the chart library core: one property: value declaration of a style rule.
package ilog.views.util.styling;

public interface IlvCSSDeclaration {
    String getProperty();
    String getValue();
}
