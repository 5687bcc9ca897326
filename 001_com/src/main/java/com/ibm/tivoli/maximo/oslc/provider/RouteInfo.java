package com.ibm.tivoli.maximo.oslc.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * One API route of the apiroute table: its handler class, the option and application that guard
 * it, its HTTP method and the properties joined from apirouteprop.
 */
public class RouteInfo
{
	/**
	 * Every field but the property list is fixed at construction.
	 */
	private final String implClass;
	private final String route;
	private final String optionName;
	private final String app;
	private final String method;
	private final List<RoutePropInfo> props = new ArrayList<RoutePropInfo>();

	public RouteInfo(String implClass, String route, String optionName, String app, String method)
	{
		this.implClass = implClass;
		this.route = route;
		this.optionName = optionName;
		this.app = app;
		this.method = method;
	}

	public void addProp(RoutePropInfo propInfo)
	{
		// Properties keep the order in which they are added.
		props.add(propInfo);
	}

	public List<RoutePropInfo> getProps()
	{
		// This is the live list, so whatever a caller adds to it becomes part of this route.
		return props;
	}

	public String getImplClass()
	{
		return implClass;
	}

	public String getRoute()
	{
		return route;
	}

	public String getOptionName()
	{
		return optionName;
	}

	public String getApp()
	{
		return app;
	}

	public String getMethod()
	{
		return method;
	}
}
