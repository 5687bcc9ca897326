// Stand-in for the Gantt project files: a source that fills a Gantt model.
package ilog.views.gantt.project;

import ilog.views.gantt.IlvGanttModel;

public interface IlvGanttDataSource {
    void read(IlvGanttModel model) throws Exception;
}
