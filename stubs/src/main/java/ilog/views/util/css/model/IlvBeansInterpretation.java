// Stand-in for the creation of beans from style declarations: IlvBeansInterpretation.
package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSSModel;
import javax.swing.tree.TreePath;

public interface IlvBeansInterpretation {
    Object createBeanAndApplyDeclarations(IlvCSSModel model, TreePath root, TreePath path, Object bean,
                                          boolean apply, String[] pseudoClasses);
}
