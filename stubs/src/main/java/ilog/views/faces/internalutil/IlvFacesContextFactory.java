// Stand-in for the chart library core: IlvFacesContextFactory (plain body).
package ilog.views.faces.internalutil;

public class IlvFacesContextFactory {
}
