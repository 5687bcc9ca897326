// Stand-in for the Gantt core: makes new activities for a chart.
package ilog.views.gantt;

public interface IlvActivityFactory {
    IlvActivity createActivity(IlvTimeInterval interval);
}
