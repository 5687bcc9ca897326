// Stand-in for the faces popup menus: the default encoder of popup menus in faces pages.
package ilog.views.faces.internalutil;

import ilog.views.util.servlet.IlvPopupMenuEncoder;

public class IlvFacesDefaultPopupMenuEncoder extends IlvPopupMenuEncoder {
    public IlvFacesDefaultPopupMenuEncoder() { }
}
