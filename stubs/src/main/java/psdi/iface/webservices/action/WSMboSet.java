// Stand-in for the web services framework's marker of a service method that answers a set of the named object.
package psdi.iface.webservices.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WSMboSet {
	String name();
}
