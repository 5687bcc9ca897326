// Stand-in for the style sheet engine's per-object declarations (the stand-in holds no style sheet): IlvCSS.
package ilog.views.util.css;

import javax.swing.tree.TreePath;

public class IlvCSS {
    public void clear(TreePath path) {}
    public IlvApplicableDeclarationCollection getDeclarations(IlvCSSModel model, TreePath root, TreePath path, String[] pseudoClasses) {
        return new IlvApplicableDeclarationCollection();
    }
}
