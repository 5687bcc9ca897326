// Stand-in for the web services framework's parameter-name reader: the names the compiler kept (arg0... without -parameters).
package psdi.iface.webservices.action.bytecode;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

public class ParamNameExtractor {
	public static String[] getParameterNamesFromDebugInfo(Method method) {
		Parameter[] ps = method.getParameters();
		String[] names = new String[ps.length];
		for (int i = 0; i < ps.length; i++)
			names[i] = ps[i].getName();
		return names;
	}
}
