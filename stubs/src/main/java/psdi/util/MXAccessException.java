// Stand-in for the server framework's MXAccessException.
package psdi.util;

public class MXAccessException extends MXException {
	public MXAccessException(String errorGroup, String errorKey) {
		super(errorGroup, errorKey);
	}

	public MXAccessException(String errorGroup, String errorKey, Object[] params) {
		super(errorGroup, errorKey, params);
	}

	public MXAccessException(String errorGroup, String errorKey, Throwable cause) {
		super(errorGroup, errorKey, cause);
	}

	public MXAccessException(String errorGroup, String errorKey, Object[] params, Throwable cause) {
		super(errorGroup, errorKey, params, cause);
	}
}
