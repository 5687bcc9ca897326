// Stand-in for the engine that parses and applies style sheets (keeps its listeners): IlvCSSEngine.
package ilog.views.util.css;

import java.util.ArrayList;
import java.util.List;

public class IlvCSSEngine {
    private final List<Object> ruleSetListeners = new ArrayList<Object>();
    private final IlvCSSDOMImplementation dom = new IlvCSSDOMImplementation();
    public IlvCSSDOMImplementation getDOMImplementation() { return dom; }
    public void addRuleSetListener(Object l) { ruleSetListeners.add(l); }
    public void removeRuleSetListener(Object l) { ruleSetListeners.remove(l); }
}
