// Stand-in for the Gantt core: places the activity graphics of a Gantt row vertically.
package ilog.views.gantt.graphic;

public interface IlvActivityLayout {
    void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics);
    void arrange(IlvGanttRow row, IlvActivityGraphic graphic);
}
