// Stand-in for the application of style sheets to beans: IlvCSSBeans.
package ilog.views.util.cssbeans;

import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.IlvCSSEngine;

public class IlvCSSBeans {
    private final IlvCSSEngine engine = new IlvCSSEngine();
    public IlvCSSEngine getCSSengine() { return engine; }
    public IlvCSSDOMImplementation createDOMImplementation() { return new IlvCSSDOMImplementation(); }
}
