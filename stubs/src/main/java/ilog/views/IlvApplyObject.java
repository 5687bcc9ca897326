// Stand-in for the views framework: an action applied to a graphic.
package ilog.views;

public interface IlvApplyObject {
    void apply(IlvGraphic graphic, Object arg);
}
