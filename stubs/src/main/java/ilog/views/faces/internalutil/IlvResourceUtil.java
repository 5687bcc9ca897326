// Stand-in for the resolution of a resource name against a web application: IlvResourceUtil.
package ilog.views.faces.internalutil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import javax.servlet.ServletContext;

public final class IlvResourceUtil {
    private IlvResourceUtil() {}
    /** The URL of a resource name without a web application: an absolute URL as is, else a file. */
    public static String getAbsoluteURL(String name) throws MalformedURLException { return getAbsoluteURL(name, null); }
    /** The URL of a resource: an absolute URL as is, else the web application's resource, else a file. */
    public static String getAbsoluteURL(String name, ServletContext context) throws MalformedURLException {
        if (name.contains("://")) return name;
        URL u = context != null ? context.getResource(name.startsWith("/") ? name : "/" + name) : null;
        return u != null ? u.toString() : new File(name).toURI().toString();
    }
}
