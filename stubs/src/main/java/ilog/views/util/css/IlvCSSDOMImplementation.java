// Stand-in for the factory of style rule objects: IlvCSSDOMImplementation.
package ilog.views.util.css;

public class IlvCSSDOMImplementation {
    public ilog.views.util.css.parser.Rule createRule() { return new ilog.views.util.css.parser.Rule(); }
}
