// Stand-in for the chart library core: a test that an object passes or not.
package ilog.views.util.filter;

public interface IlvFilter {
    boolean accept(Object object);
}
