// Stand-in for the attributes of an image-map area: IlvIMapAttributes.
package ilog.views.chart.servlet;

import java.util.LinkedHashMap;
import java.util.Map;

public class IlvIMapAttributes {
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    public IlvIMapAttributes() {}
    public void setAttribute(String name, String value) { attributes.put(name, value); }
    public String getAttribute(String name) { return attributes.get(name); }
    public Map<String, String> getAttributes() { return attributes; }
}
