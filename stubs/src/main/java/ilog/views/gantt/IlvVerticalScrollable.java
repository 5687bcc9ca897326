// Stand-in for the Gantt core: a component that scrolls vertically over rows.
package ilog.views.gantt;

public interface IlvVerticalScrollable {
    int getVerticalPosition();
    void setVerticalPosition(int position);
}
