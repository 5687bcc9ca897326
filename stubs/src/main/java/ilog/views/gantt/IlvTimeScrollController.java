// Stand-in for the Gantt core: keeps several time-scrollable components on the same time window.
package ilog.views.gantt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IlvTimeScrollController {
    private final List<IlvTimeScrollable> scrollables = new ArrayList<IlvTimeScrollable>();
    private Date visibleTime = new Date();
    private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;

    public IlvTimeScrollController() { }

    public void addTimeScrollable(IlvTimeScrollable s) {
        scrollables.add(s);
        s.setVisibleInterval(visibleTime, visibleDuration);
    }

    public void removeTimeScrollable(IlvTimeScrollable s) { scrollables.remove(s); }

    public IlvTimeInterval getVisibleInterval() { return new IlvTimeInterval(visibleTime, visibleDuration); }

    public void setVisibleInterval(Date time, IlvDuration duration) {
        visibleTime = time;
        visibleDuration = duration;
        for (IlvTimeScrollable s : new ArrayList<IlvTimeScrollable>(scrollables)) {
            s.setVisibleInterval(time, duration);
        }
    }
}
