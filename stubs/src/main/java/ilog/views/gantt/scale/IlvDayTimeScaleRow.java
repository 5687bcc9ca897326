// Stand-in for the Gantt core: the day row of a time scale.
package ilog.views.gantt.scale;

public class IlvDayTimeScaleRow extends IlvTimeScaleRow {
    public IlvDayTimeScaleRow() { }
}
