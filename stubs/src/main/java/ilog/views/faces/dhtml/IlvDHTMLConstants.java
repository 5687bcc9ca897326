// Stand-in for the property names of the DHTML faces components: IlvDHTMLConstants.
package ilog.views.faces.dhtml;

public interface IlvDHTMLConstants {
}
