package com.ibm.tivoli.maximo.skd.model;

/**
 * A scheduler object whose values are read and written as named properties.
 */
public interface IMXPropertyGetterSetter
{
	/**
	 * Names such as _UNCOMMITTED and _REFOBJECTNAME are read this way.
	 */
	Object getProperty(String name);

	void setProperty(String name, Object value);
}
