// Stand-in for the chart library core: a node of a CSS model that holds a bean.
package ilog.views.util.css.model;

public class IlvCSSNode {
    private final Object bean;
    public IlvCSSNode(Object bean) { this.bean = bean; }
    public Object getBean() { return bean; }
}
