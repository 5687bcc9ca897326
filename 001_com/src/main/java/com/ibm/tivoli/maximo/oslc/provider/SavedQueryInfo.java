/*
 * Describes one saved query of a structure: where it applies (app, usages), how it runs (a where
 * clause, a script name, or a reflected method with its parameter types), and who may use it
 * (public flag, owner, role). All fields except the id and description are fixed at construction;
 * those two are filled in afterwards through their setters.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A saved query of a resource (an oslcquery row, or a query method of the structure's definition class).
 */
public class SavedQueryInfo
{
	private final String osName;
	private final String name;
	private final String app;
	private final java.util.Set<String> usages;
	private final String scriptName;
	private final Method method;
	private final Map<String, Class> parameterInfo;
	private final boolean isPublic;
	private final String clause;
	private final String owner;
	private final String role;
	/**
	 * Not set by the constructor, so it stays 0 until setId is called.
	 */
	private long id;
	private String description;

	public SavedQueryInfo(String osName, String name, String app, java.util.Set<String> usages, String scriptName, Method method, Map<String, Class> parameterInfo,
			boolean isPublic, String clause, String owner, String role)
	{
		this.osName = osName;
		// With no name given, the method's name is used: a query built from a method findOpen with
		// a null name is named findOpen. With neither a name nor a method, the name stays null.
		this.name = name != null ? name : method != null ? method.getName() : null;
		this.app = app;
		this.usages = usages;
		this.scriptName = scriptName;
		this.method = method;
		this.parameterInfo = parameterInfo;
		this.isPublic = isPublic;
		this.clause = clause;
		this.owner = owner;
		this.role = role;
	}

	public String getOsName() { return osName; }
	public String getName() { return name; }
	public String getApp() { return app; }
	public java.util.Set<String> getUsages() { return usages; }
	public String getScriptName() { return scriptName; }
	public Method getMethod() { return method; }
	public Map<String, Class> getParameterInfo() { return parameterInfo; }
	public boolean isPublic() { return isPublic; }
	public String getClause() { return clause; }
	public String getOwner() { return owner; }
	public String getRole() { return role; }
	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getDescription() { return description; }
	public void setDescription(String d) { description = d; }
}
