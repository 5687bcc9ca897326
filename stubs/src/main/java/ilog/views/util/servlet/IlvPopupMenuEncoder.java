// Stand-in for the views servlet menus: writes a menu for the page; items are addressed by their index path ("0", "2.1").
package ilog.views.util.servlet;

import ilog.views.util.servlet.model.IlvMenu;
import ilog.views.util.servlet.model.IlvMenuItem;

public class IlvPopupMenuEncoder {
    public IlvPopupMenuEncoder() { }

    /** The item at an index path of the menu, or null. */
    public static IlvMenuItem getMenuItemAt(IlvMenu menu, String path) {
        if (menu == null || path == null) {
            return null;
        }
        Object current = menu;
        for (String step : path.split("\\.")) {
            if (!(current instanceof IlvMenu)) {
                return null;
            }
            int i = Integer.parseInt(step.trim());
            java.util.List<Object> items = ((IlvMenu) current).getItems();
            if (i < 0 || i >= items.size()) {
                return null;
            }
            current = items.get(i);
        }
        return current instanceof IlvMenuItem ? (IlvMenuItem) current : null;
    }

    /** The menu as a script array of labels (sub-menus nested). */
    public String encode(IlvMenu menu) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < menu.getItems().size(); i++) {
            Object o = menu.getItems().get(i);
            sb.append(i > 0 ? "," : "");
            if (o instanceof IlvMenu) {
                sb.append(encode((IlvMenu) o));
            } else {
                sb.append('"').append(((IlvMenuItem) o).getLabel().replace("\"", "\\\"")).append('"');
            }
        }
        return sb.append(']').toString();
    }
}
