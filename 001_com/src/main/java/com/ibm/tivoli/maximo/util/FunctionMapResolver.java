package com.ibm.tivoli.maximo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link TextReplacement.Resolver} over named values ({@link #put}) and named functions ({@link #addFunction}):
 * "name" gives the value, "fn:arg" gives function fn applied to arg.
 */
public class FunctionMapResolver extends HashMap<String, Object> implements TextReplacement.Resolver {

	private static final long serialVersionUID = 1L;

	/** A function of a place holder "fn:arg". */
	public interface Function {
		Object apply(String arg);
	}

	private final Map<String, Function> functions = new HashMap<String, Function>();

	public void addFunction(String name, Function f) {
		functions.put(name, f);
	}

	public Object resolve(String name) {
		// A plain value wins over a function, so a key "fn:arg" put directly is returned as is.
		if (containsKey(name)) {
			return get(name);
		}
		int colon = name.indexOf(':');
		// colon > 0: a name starting with ':' has no function name and resolves to null.
		if (colon > 0) {
			Function f = functions.get(name.substring(0, colon).trim());
			if (f != null) {
				return f.apply(name.substring(colon + 1).trim());
			}
		}
		return null;
	}
}
