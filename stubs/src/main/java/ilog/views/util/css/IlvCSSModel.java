// Stand-in for the tree of objects that style rules match: IlvCSSModel.
package ilog.views.util.css;

public interface IlvCSSModel {
    Object getRoot();
}
