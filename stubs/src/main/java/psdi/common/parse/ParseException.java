// Stand-in for the framework's expression parse error.
package psdi.common.parse;

import psdi.util.MXApplicationException;

public class ParseException extends MXApplicationException {
	public ParseException(String errorGroup, String errorKey, Object[] params) {
		super(errorGroup, errorKey, params);
	}

	public ParseException(String errorGroup, String errorKey) {
		super(errorGroup, errorKey);
	}
}
