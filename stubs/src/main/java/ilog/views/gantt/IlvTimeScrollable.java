// Stand-in for the Gantt core: a component showing a window of time.
package ilog.views.gantt;

import java.util.Date;

public interface IlvTimeScrollable {
    Date getVisibleTime();
    void setVisibleTime(Date time);
    IlvDuration getVisibleDuration();
    void setVisibleDuration(IlvDuration duration);
    IlvTimeInterval getVisibleInterval();
    void setVisibleInterval(Date time, IlvDuration duration);
    Date getMinVisibleTime();
    Date getMaxVisibleTime();
}
