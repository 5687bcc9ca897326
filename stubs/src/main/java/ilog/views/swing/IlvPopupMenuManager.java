// Stand-in for the views Swing framework: hands out the popup menus of the graphics of a view.
package ilog.views.swing;

public class IlvPopupMenuManager {
    public IlvPopupMenuManager() { }
}
