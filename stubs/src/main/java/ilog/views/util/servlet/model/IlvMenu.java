// Stand-in for the views servlet menus: a popup menu (a titled list of items and sub-menus).
package ilog.views.util.servlet.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IlvMenu implements Serializable {
    private final String label;
    private final List<Object> items = new ArrayList<Object>();

    public IlvMenu(String label) { this.label = label; }

    public String getLabel() { return label; }

    public void addItem(IlvMenuItem item) { items.add(item); }

    public void addMenu(IlvMenu menu) { items.add(menu); }

    public List<Object> getItems() { return items; }
}
