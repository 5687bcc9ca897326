// Stand-in for the web services framework's marker of the signature option a service method needs.
package psdi.iface.webservices.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SigOption {
	String value();
}
