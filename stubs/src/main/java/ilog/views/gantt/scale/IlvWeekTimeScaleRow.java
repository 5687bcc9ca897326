// Stand-in for the Gantt core: the week row of a time scale.
package ilog.views.gantt.scale;

public class IlvWeekTimeScaleRow extends IlvTimeScaleRow {
    public IlvWeekTimeScaleRow() { }
}
