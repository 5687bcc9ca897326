// Stand-in for the application of style sheets to beans: IlvCSSBeans.
package ilog.views.util.cssbeans;

import ilog.views.util.css.IlvCSS;
import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.IlvCSSEngine;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.css.model.IlvBeansInterpretation;
import java.util.Set;
import javax.swing.tree.TreePath;

public class IlvCSSBeans extends IlvCSS implements IlvBeansInterpretation {
    private final IlvCSSEngine engine = new IlvCSSEngine();
    public IlvCSSEngine getCSSengine() { return engine; }
    public static IlvCSSDOMImplementation createDOMImplementation() { return new IlvCSSDOMImplementation(); }
    public void clear() {}
    public boolean usesModelAttributes(Set<String> attributes) { return false; }
    /**
     * Empty in this stub, so beans stay unchanged; the library's IlvCSSBeans applies matching
     * style sheet declarations to them.
     */
    public void customizeBeans(IlvCSSModel model, Object root, Object start, Object[] beans, Object pseudoClasses) {}
    public Object createBeanAndApplyDeclarations(IlvCSSModel model, TreePath root, TreePath path, Object bean,
                                                 boolean apply, String[] pseudoClasses) {
        return bean;
    }
}
