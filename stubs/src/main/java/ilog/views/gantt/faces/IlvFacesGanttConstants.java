// Stand-in for the Gantt faces components: the constants shared by the Gantt faces classes (none are needed here).
package ilog.views.gantt.faces;

public interface IlvFacesGanttConstants {
}
