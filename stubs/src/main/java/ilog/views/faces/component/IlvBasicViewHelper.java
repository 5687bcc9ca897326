// Stand-in for the chart library core: a faces component that works beside a view.
package ilog.views.faces.component;

public class IlvBasicViewHelper extends IlvFacesComponentBase {
}
