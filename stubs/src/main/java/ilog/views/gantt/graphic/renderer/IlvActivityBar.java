// Stand-in for the Gantt core: the standard activity bar.
package ilog.views.gantt.graphic.renderer;

public class IlvActivityBar extends IlvBasicActivityBar {
    public IlvActivityBar() { }
}
