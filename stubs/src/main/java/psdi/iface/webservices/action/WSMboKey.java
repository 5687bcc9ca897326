// Stand-in for the web services framework's marker of a service method parameter given as a record key of an object.
package psdi.iface.webservices.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface WSMboKey {
	String value();
}
