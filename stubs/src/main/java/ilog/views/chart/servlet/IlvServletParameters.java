// Stand-in for the configuration parameters of a chart servlet: IlvServletParameters.
package ilog.views.chart.servlet;

import java.util.Properties;

public class IlvServletParameters {
    private final Properties values = new Properties();
    public IlvServletParameters() {}
    public void setParameter(String name, String value) { values.setProperty(name, value); }
    public boolean getBoolean(String name, boolean defaultValue) {
        String v = values.getProperty(name);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }
}
