// Stand-in for the server framework's base exception: an error group and key, with parameters.
package psdi.util;

public class MXException extends Exception {
	private final String errorGroup;
	private final String errorKey;
	private final Object[] params;

	public MXException() {
		this(null, null, null, null);
	}

	public MXException(String errorGroup, String errorKey) {
		this(errorGroup, errorKey, null, null);
	}

	public MXException(String errorGroup, String errorKey, Object[] params) {
		this(errorGroup, errorKey, params, null);
	}

	public MXException(String errorGroup, String errorKey, Throwable cause) {
		this(errorGroup, errorKey, null, cause);
	}

	public MXException(String errorGroup, String errorKey, Object[] params, Throwable cause) {
		super(cause);
		this.errorGroup = errorGroup;
		this.errorKey = errorKey;
		this.params = params;
	}

	public String getErrorGroup() {
		return errorGroup;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public Object[] getParameters() {
		return params;
	}

	/** The message (the set's user language is not used here). */
	public String getMessage(psdi.mbo.MboSetRemote set) {
		return getMessage();
	}

	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(errorGroup).append('#').append(errorKey);
		if (params != null && params.length > 0) {
			sb.append(' ').append(java.util.Arrays.toString(params));
		}
		if (getCause() != null) {
			sb.append(": ").append(getCause().getMessage());
		}
		return sb.toString();
	}

	public Throwable getDetail() {
		return getCause();
	}

	/** Whether this is the error of this group and key. */
	public boolean equals(String group, String key) {
		return java.util.Objects.equals(errorGroup, group) && java.util.Objects.equals(errorKey, key);
	}

	public String getDisplayMessage() {
		return getMessage();
	}
}
