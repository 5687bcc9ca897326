package psdi.iface.webservices;

import org.jdom.Namespace;

/**
 * Names shared by the web service deployment steps.
 */
public class JAXWSDeployer
{
    /** The schema-instance namespace declared on generated deployment descriptors. */
    public static final Namespace XSI_NAMESPACE = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
}
