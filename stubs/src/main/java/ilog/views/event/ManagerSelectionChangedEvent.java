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

    private int type;

    /** type 1: the graphic has been selected. */
    public ManagerSelectionChangedEvent(IlvManager manager, IlvGraphic graphic, int type) {
        this(manager, graphic);
        this.type = type;
    }

    public int getType() { return type; }

    public IlvManager getManager() { return (IlvManager) getSource(); }

    public IlvGraphic getGraphic() { return graphic; }
}
