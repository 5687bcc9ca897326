// Stand-in for the faces DHTML framework: records which component property refers to which other component (by id).
package ilog.views.faces.dhtml.renderkit;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.faces.component.UIComponent;

public class IlvDependencyManager {
    private final Map<String, String> dependencies = new LinkedHashMap<String, String>();

    public IlvDependencyManager() { }

    public void addDependency(UIComponent component, String property, String id) {
        dependencies.put(component.getId() + "." + property, id);
    }

    public Map<String, String> getDependencies() { return dependencies; }
}
