// Stand-in for the Gantt core: an activity (a named time interval in the activity tree).
package ilog.views.gantt;

import java.util.Date;

public interface IlvActivity extends IlvHierarchyNode {
    void setGanttModelImpl(IlvGanttModel model);
    Date getStartTime();
    void setStartTime(Date time);
    Date getEndTime();
    void setEndTime(Date time);
    IlvDuration getDuration();
    void setDuration(IlvDuration duration);
    IlvTimeInterval getTimeInterval();
    void setTimeInterval(IlvTimeInterval interval);
    default void setTimeInterval(Date start, Date end) { setTimeInterval(new IlvTimeInterval(start, end)); }
}
