// Stand-in for the Gantt core events: a change of a resource, sent before (vetoable) and after the change.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvResource;
import java.util.EventObject;

public class ResourceEvent extends EventObject {
    private boolean aboutToChange;
    private boolean vetoed;

    public ResourceEvent(IlvResource resource) {
        this(resource, false);
    }

    public ResourceEvent(IlvResource resource, boolean aboutToChange) {
        super(resource);
        this.aboutToChange = aboutToChange;
    }

    public IlvResource getResource() { return (IlvResource) getSource(); }

    public boolean isAboutToChangeEvent() { return aboutToChange; }

    public boolean isChangedEvent() { return !aboutToChange; }

    public void veto() {
        if (!aboutToChange) {
            throw new IllegalStateException("Only an about-to-change event can be vetoed");
        }
        vetoed = true;
    }

    public boolean isVetoed() { return vetoed; }
}
