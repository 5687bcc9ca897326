// Stand-in for the views framework events: the selection of a graphic changed.
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import java.util.EventObject;

public class ManagerSelectionChangedEvent extends EventObject {
    private final IlvGraphic graphic;

    public ManagerSelectionChangedEvent(IlvManager manager, IlvGraphic graphic) {
        super(manager);
        this.graphic = graphic;
    }

    public IlvManager getManager() { return (IlvManager) getSource(); }

    public IlvGraphic getGraphic() { return graphic; }
}
