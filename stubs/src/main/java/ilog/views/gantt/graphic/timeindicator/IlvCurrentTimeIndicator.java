// Stand-in for the Gantt core: the time indicator at the current time.
package ilog.views.gantt.graphic.timeindicator;

import ilog.views.gantt.graphic.IlvTimeIndicator;
import java.util.Date;

public class IlvCurrentTimeIndicator extends IlvTimeIndicator {
    public IlvCurrentTimeIndicator() { }

    @Override public Date getTime() { return new Date(); }
}
