// Stand-in for the web services framework's description of a method parameter or return value (by its Java type).
package psdi.iface.webservices.action;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParamInfo {
	private final String name;
	private final Class<?> type;
	private final Type genericType;

	public ParamInfo() {
		this(null, Object.class, Object.class);
	}

	public ParamInfo(String name, Class<?> type, Type genericType) {
		this.name = name;
		this.type = type;
		this.genericType = genericType;
	}

	public String getParamName() {
		return name;
	}

	public Class getParamType() {
		return type;
	}

	/** The element type of a list parameter (String when not declared). */
	public Class getParamCompType() {
		if (genericType instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
			if (args.length == 1 && args[0] instanceof Class)
				return (Class) args[0];
		}
		return String.class;
	}

	public boolean isParamMbo() {
		return psdi.mbo.MboRemote.class.isAssignableFrom(type);
	}

	public String getMboName() {
		return null;
	}

	public boolean isParamMboSet() {
		return psdi.mbo.MboSetRemote.class.isAssignableFrom(type);
	}

	public boolean isParamUserInfo() {
		return psdi.security.UserInfo.class.isAssignableFrom(type);
	}

	public boolean isParamMXTransaction() {
		return psdi.txn.MXTransaction.class.isAssignableFrom(type);
	}

	/** The REST request (or the servlet request) itself. */
	public boolean isParamHttpRequest() {
		for (Class<?> c = type; c != null; c = c.getSuperclass())
			if (c.getName().endsWith(".OslcRequest") || c.getName().endsWith(".BaseResourceRequest"))
				return true;
		return javax.servlet.http.HttpServletRequest.class.isAssignableFrom(type);
	}

	public boolean isParamByteArray() {
		return type == byte[].class;
	}

	public boolean isParamList() {
		return java.util.List.class.isAssignableFrom(type);
	}

	public boolean isParamMap() {
		return java.util.Map.class.isAssignableFrom(type);
	}
}
