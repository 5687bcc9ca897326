// Stand-in for the chart library core: a missing or malformed request parameter.
package ilog.views.chart.servlet;

public class IlvParameterException extends Exception {
    public IlvParameterException(String message) { super(message); }
}
