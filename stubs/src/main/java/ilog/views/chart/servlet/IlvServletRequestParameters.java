// Stand-in for the typed parameters of a chart servlet request: IlvServletRequestParameters.
package ilog.views.chart.servlet;

import java.util.Arrays;
import javax.servlet.http.HttpServletRequest;

public class IlvServletRequestParameters {
    private final HttpServletRequest request;
    public IlvServletRequestParameters(HttpServletRequest request) { this.request = request; }
    public HttpServletRequest getServletRequest() { return request; }
    public String getString(String name) throws IlvParameterException {
        String v = request.getParameter(name);
        if (v == null) throw new IlvParameterException("missing parameter: " + name);
        return v;
    }
    public String getString(String name, String defaultValue) {
        String v = request.getParameter(name);
        return v != null ? v : defaultValue;
    }
    /** The value, which must be one of the valid values; the default when absent. */
    public String getString(String name, String[] validValues, String defaultValue) throws IlvParameterException {
        String v = request.getParameter(name);
        if (v == null) return defaultValue;
        if (!Arrays.asList(validValues).contains(v)) throw new IlvParameterException("invalid value of " + name + ": " + v);
        return v;
    }
    /** The value split at any of the delimiter characters. */
    public String[] getStringArray(String name, String delimiters) throws IlvParameterException {
        java.util.StringTokenizer t = new java.util.StringTokenizer(getString(name), delimiters);
        String[] out = new String[t.countTokens()];
        for (int i = 0; i < out.length; i++) out[i] = t.nextToken().trim();
        return out;
    }
    public int getInteger(String name) throws IlvParameterException {
        try {
            return Integer.parseInt(getString(name).trim());
        } catch (NumberFormatException e) {
            throw new IlvParameterException("not an integer: " + name);
        }
    }
    public double getDouble(String name) throws IlvParameterException {
        try {
            return Double.parseDouble(getString(name).trim());
        } catch (NumberFormatException e) {
            throw new IlvParameterException("not a number: " + name);
        }
    }
    public boolean getBoolean(String name) throws IlvParameterException { return Boolean.parseBoolean(getString(name).trim()); }
    public boolean getBoolean(String name, boolean defaultValue) {
        String v = request.getParameter(name);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }
}
