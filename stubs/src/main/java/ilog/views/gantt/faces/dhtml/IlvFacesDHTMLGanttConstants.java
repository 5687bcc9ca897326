// Stand-in for the Gantt DHTML faces components: the constants shared by the DHTML classes (none are needed here).
package ilog.views.gantt.faces.dhtml;

import ilog.views.gantt.faces.IlvFacesGanttConstants;

public interface IlvFacesDHTMLGanttConstants extends IlvFacesGanttConstants {
}
