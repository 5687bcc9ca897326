// Stand-in for the Gantt core: the hour row of a time scale.
package ilog.views.gantt.scale;

public class IlvHourTimeScaleRow extends IlvTimeScaleRow {
    public IlvHourTimeScaleRow() { }
}
