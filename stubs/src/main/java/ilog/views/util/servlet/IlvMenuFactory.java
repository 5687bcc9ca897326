// Stand-in for the views servlet menus: builds the popup menu for a view and the object under the pointer.
package ilog.views.util.servlet;

import ilog.views.util.servlet.model.IlvMenu;

public interface IlvMenuFactory {
    IlvMenu createMenu(Object view, Object target, String eventData);
}
