// Stand-in for the web services framework's description of a service method (a public @WebMethod method of the service class).
package psdi.iface.webservices.action;

import java.lang.reflect.Method;

import psdi.iface.webservices.action.bytecode.ParamNameExtractor;

public class MethodInfo {
	private final Method method;
	private final ParamInfo[] params;

	public MethodInfo() {
		this.method = null;
		this.params = new ParamInfo[0];
	}

	public MethodInfo(Method method) {
		this.method = method;
		String[] names = ParamNameExtractor.getParameterNamesFromDebugInfo(method);
		Class<?>[] types = method.getParameterTypes();
		java.lang.reflect.Type[] generic = method.getGenericParameterTypes();
		params = new ParamInfo[types.length];
		for (int i = 0; i < types.length; i++)
			params[i] = new ParamInfo(names[i], types[i], generic[i]);
	}

	public Method getMethod() {
		return method;
	}

	public String getOperationName() {
		return method == null ? null : method.getName();
	}

	public String getTag() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public ParamInfo[] getParameters() {
		return params;
	}

	public boolean isHttpGET() {
		return method != null && method.isAnnotationPresent(GET.class);
	}

	public boolean isVoidReturnType() {
		return method == null || method.getReturnType() == void.class;
	}

	/** Whether the method takes the REST request itself. */
	public boolean isRequiresRESTRequest() {
		for (ParamInfo p : params)
			if (p.isParamHttpRequest())
				return true;
		return false;
	}

	/** No method carries its own signature option here. */
	public boolean isAuthEnabled() {
		return false;
	}

	public String getSigOption() {
		return null;
	}

	public ParamInfo getReturnTypeInfo() {
		return new ParamInfo("return", method.getReturnType(), method.getGenericReturnType());
	}
}
