// Stand-in for the chart library core: IlvApplicableDeclarationCollection (plain body).
package ilog.views.util.css;

public class IlvApplicableDeclarationCollection {
}
