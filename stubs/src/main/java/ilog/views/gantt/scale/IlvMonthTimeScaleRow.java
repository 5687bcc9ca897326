// Stand-in for the Gantt core: the month row of a time scale.
package ilog.views.gantt.scale;

public class IlvMonthTimeScaleRow extends IlvTimeScaleRow {
    public IlvMonthTimeScaleRow() { }
}
