// Stand-in for the Gantt faces components: a faces component that holds a Gantt model for views to show.
package ilog.views.gantt.faces.component.data;

import ilog.views.faces.component.IlvFacesComponentBase;
import ilog.views.gantt.IlvGanttModel;

public class IlvFacesGanttDataSource extends IlvFacesComponentBase {
    private transient IlvGanttModel value;

    public IlvFacesGanttDataSource() { }

    public IlvGanttModel getValue() { return value; }

    public void setValue(IlvGanttModel model) { value = model; }
}
