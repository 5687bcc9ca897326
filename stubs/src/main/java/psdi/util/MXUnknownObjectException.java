// Stand-in for the framework's error of an object that is not defined.
package psdi.util;

public class MXUnknownObjectException extends MXApplicationException {
	public MXUnknownObjectException(String errorGroup, String errorKey, Object[] params) {
		super(errorGroup, errorKey, params);
	}
}
