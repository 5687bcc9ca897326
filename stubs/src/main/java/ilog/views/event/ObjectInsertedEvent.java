// Stand-in for the views framework events: a graphic was added to a manager.
package ilog.views.event;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;

public class ObjectInsertedEvent extends ManagerContentChangedEvent {
    private final IlvGraphic graphic;

    public ObjectInsertedEvent(IlvManager manager, IlvGraphic graphic) {
        super(manager);
        this.graphic = graphic;
    }

    public IlvGraphic getGraphicObject() { return graphic; }
}
