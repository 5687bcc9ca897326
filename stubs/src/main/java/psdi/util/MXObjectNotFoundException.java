// Stand-in for the framework's error of a looked-up object that is not there.
package psdi.util;

public class MXObjectNotFoundException extends MXApplicationException {
	public MXObjectNotFoundException(String errorGroup, String errorKey) {
		super(errorGroup, errorKey);
	}
}
