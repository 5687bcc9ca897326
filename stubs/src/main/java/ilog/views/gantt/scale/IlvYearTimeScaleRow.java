// Stand-in for the Gantt core: the year row of a time scale.
package ilog.views.gantt.scale;

public class IlvYearTimeScaleRow extends IlvTimeScaleRow {
    public IlvYearTimeScaleRow() { }
}
