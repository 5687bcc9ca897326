// Stand-in for the Gantt core: the time scale of a Gantt chart, with its year, quarter, month, week, day and hour rows.
package ilog.views.gantt.scale;

public class IlvGanttTimeScale extends IlvTimeScale {
    public IlvGanttTimeScale() {
        setRows(new IlvTimeScaleRow[] { new IlvTimeScaleRow(), new IlvYearTimeScaleRow(), new IlvQuarterTimeScaleRow(),
                                        new IlvMonthTimeScaleRow(), new IlvWeekTimeScaleRow(), new IlvDayTimeScaleRow(),
                                        new IlvHourTimeScaleRow() });
    }
}
