// Stand-in for the chart library core: a function usable in a style declaration value.
package ilog.views.util.styling;

public interface IlvCSSFunction {
    String getName();
    String getDelimiters();
}
