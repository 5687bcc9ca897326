// Stand-in for the views servlet menus: a menu item and the actions run when it is chosen.
package ilog.views.util.servlet.model;

import ilog.views.util.servlet.event.ServletActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class IlvMenuItem implements Serializable {
    /** Runs when the item is chosen. */
    public interface ActionListener extends EventListener {
        void actionPerformed(ServletActionEvent event) throws Exception;
    }

    private final String label;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public IlvMenuItem(String label) { this.label = label; }

    public String getLabel() { return label; }

    public void addActionListener(ActionListener l) { listeners.add(l); }

    public void fireActionPerformed(ServletActionEvent event) throws Exception {
        for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
            l.actionPerformed(event);
        }
    }
}
