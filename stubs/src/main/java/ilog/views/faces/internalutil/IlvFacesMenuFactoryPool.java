// Stand-in for the chart library core: IlvFacesMenuFactoryPool (plain body).
package ilog.views.faces.internalutil;

public class IlvFacesMenuFactoryPool {
}
