// Stand-in for the Gantt servlet framework: "resizeActivity(id,start,end)" sets the time interval (milliseconds) of an activity.
package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvTimeInterval;
import java.util.Date;
import java.util.Iterator;

public class IlvResizeActivityAction implements IlvServerAction {
    public IlvResizeActivityAction() { }

    public void actionPerformed(ServerActionEvent event) {
        if (!"resizeActivity".equals(event.getActionName()) || event.getParameterCount() < 3) {
            return;
        }
        IlvGanttModel model = event.getChart().getGanttModel();
        for (Iterator<IlvActivity> it = IlvGanttModelUtil.activityPreorderIterator(model); it.hasNext(); ) {
            IlvActivity a = it.next();
            if (event.getStringParameter(0).equals(a.getID())) {
                a.setTimeInterval(new IlvTimeInterval(new Date(Long.parseLong(event.getStringParameter(1))),
                                                      new Date(Long.parseLong(event.getStringParameter(2)))));
                return;
            }
        }
    }
}
