// Stand-in for the Gantt servlet framework: selection of activity graphics in the Gantt sheet.
package ilog.views.gantt.servlet;

import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class IlvGanttSheetSelectionSupport extends IlvGanttComponentSelectionSupport {
    public IlvGanttSheetSelectionSupport(IlvGanttServletSupport servletSupport) { super(servletSupport); }

    /** The model object (reservation or activity) of the graphic at the point. */
    @Override protected Object getObjectAt(HttpServletRequest request, int x, int y) throws IOException, ServletException {
        Object graphic = super.getObjectAt(request, x, y);
        if (graphic instanceof IlvReservationGraphic) {
            return ((IlvReservationGraphic) graphic).getReservation();
        }
        return graphic instanceof IlvActivityGraphic ? ((IlvActivityGraphic) graphic).getActivity() : null;
    }

    @Override protected void select(ServerActionEvent event, Object object) {
        event.getChart().getGanttSheet().getManager().deSelectAll(false);
        if (object instanceof ilog.views.gantt.IlvActivity) {
            IlvActivityGraphic g = event.getChart().getGanttSheet().getActivityGraphic((ilog.views.gantt.IlvActivity) object);
            if (g != null) {
                event.getChart().getGanttSheet().getManager().setSelected(g, true, false);
            }
        }
    }
}
