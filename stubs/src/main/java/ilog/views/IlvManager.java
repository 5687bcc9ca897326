// Stand-in for the views framework: keeps graphics in layers and their selection state.
package ilog.views;

import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ObjectInsertedEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IlvManager implements IlvGraphicBag {
    private final List<IlvGraphic> objects = new ArrayList<IlvGraphic>();
    private final List<Integer> layers = new ArrayList<Integer>();
    private final Set<IlvGraphic> selected = new LinkedHashSet<IlvGraphic>();
    private final List<ManagerContentChangedListener> contentListeners = new ArrayList<ManagerContentChangedListener>();
    private final List<ManagerSelectionListener> selectionListeners = new ArrayList<ManagerSelectionListener>();

    public IlvManager() { }

    public void addObject(IlvGraphic graphic, boolean redraw) { addObject(graphic, 0, redraw); }

    /**
     * The redraw flag is ignored here, since no view is repainted; the library redraws the views
     * showing the manager when it is true.
     */
    public void addObject(IlvGraphic graphic, int layer, boolean redraw) {
        objects.add(graphic);
        layers.add(layer);
        graphic.setGraphicBag(this);
        ManagerContentChangedEvent e = new ObjectInsertedEvent(this, graphic);
        for (ManagerContentChangedListener l : new ArrayList<ManagerContentChangedListener>(contentListeners)) {
            l.contentsChanged(e);
        }
    }

    /**
     * Unlike addObject, removal here sends no content-changed event, whereas the library reports
     * removed objects to its content listeners.
     */
    public void removeObject(IlvGraphic graphic, boolean redraw) {
        int i = objects.indexOf(graphic);
        if (i < 0) {
            return;
        }
        objects.remove(i);
        layers.remove(i);
        selected.remove(graphic);
        graphic.setGraphicBag(null);
    }

    public boolean isSelected(IlvGraphic graphic) { return selected.contains(graphic); }

    public void setSelected(IlvGraphic graphic, boolean select, boolean redraw) {
        boolean changed = select ? selected.add(graphic) : selected.remove(graphic);
        if (changed) {
            ManagerSelectionChangedEvent e = new ManagerSelectionChangedEvent(this, graphic, select ? 1 : 0);
            for (ManagerSelectionListener l : new ArrayList<ManagerSelectionListener>(selectionListeners)) {
                l.selectionChanged(e);
            }
        }
    }

    public IlvGraphic[] getSelectedObjects() { return selected.toArray(new IlvGraphic[0]); }

    public void deSelectAll(boolean redraw) {
        for (IlvGraphic g : getSelectedObjects()) {
            setSelected(g, false, redraw);
        }
    }

    public void deSelectAll(boolean redraw, boolean traverse) { deSelectAll(redraw); }

    /**
     * Empty here: no adjusting state is kept and events are not batched, unlike the library.
     */
    public void setContentsAdjusting(boolean adjusting, boolean traverse) { }

    public void setSelectionAdjusting(boolean adjusting) { }

    public void applyToObject(IlvGraphic graphic, IlvApplyObject f, Object arg, boolean redraw) {
        f.apply(graphic, arg);
    }

    public void addManagerContentChangedListener(ManagerContentChangedListener l) { contentListeners.add(l); }

    public void removeManagerContentChangedListener(ManagerContentChangedListener l) { contentListeners.remove(l); }

    public void addManagerSelectionListener(ManagerSelectionListener l) { selectionListeners.add(l); }

    public void removeManagerSelectionListener(ManagerSelectionListener l) { selectionListeners.remove(l); }


    /**
     * These three keep no flag, so every graphic stays editable, selectable and movable here; the
     * library records the setting for each object.
     */
    public void setEditable(IlvGraphic graphic, boolean editable) { }

    public void setSelectable(IlvGraphic graphic, boolean selectable) { }

    public void setMovable(IlvGraphic graphic, boolean movable) { }
}
