// Stand-in for the server framework's MXApplicationException.
package psdi.util;

public class MXApplicationException extends MXException {
	public MXApplicationException(String errorGroup, String errorKey) {
		super(errorGroup, errorKey);
	}

	public MXApplicationException(String errorGroup, String errorKey, Object[] params) {
		super(errorGroup, errorKey, params);
	}

	public MXApplicationException(String errorGroup, String errorKey, Throwable cause) {
		super(errorGroup, errorKey, cause);
	}

	public MXApplicationException(String errorGroup, String errorKey, Object[] params, Throwable cause) {
		super(errorGroup, errorKey, params, cause);
	}
}
