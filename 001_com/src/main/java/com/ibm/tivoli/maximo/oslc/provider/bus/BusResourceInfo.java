package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.util.ArrayList;
import java.util.List;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * One bus resource (oslcbusres): its context (path element), its parent's context, the property
 * it is under, its handler class, whether it is a collection, the option that guards it, and the
 * resources linked below it.
 */
public class BusResourceInfo
{
	private String className;
	private String context;
	private String parentContext;
	private boolean collection;
	private String propertyName;
	private String optionName;
	/**
	 * Linked resources keep the order in which they are added.
	 */
	private final List<BusResourceInfo> linkedResources = new ArrayList<BusResourceInfo>();

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getContext()
	{
		return context;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	public String getParentContext()
	{
		return parentContext;
	}

	public void setParentContext(String parentContext)
	{
		this.parentContext = parentContext;
	}

	public boolean isCollection()
	{
		return collection;
	}

	public void setCollection(boolean collection)
	{
		this.collection = collection;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}

	public String getOptionName()
	{
		return optionName;
	}

	public void setOptionName(String optionName)
	{
		this.optionName = optionName;
	}

	public void addLinkedResource(BusResourceInfo resource)
	{
		linkedResources.add(resource);
	}

	public List<BusResourceInfo> getLinkedResources()
	{
		return linkedResources;
	}

	public BusResourceInfo getLinkedResource(String context)
	{
		// The first linked resource whose context equals the given one exactly, case included;
		// null when there is none.
		for (BusResourceInfo info : linkedResources)
			if (info.getContext().equals(context))
				return info;
		return null;
	}

	/** A new handler of the resource's class, for resources under the given URI. */
	public ResourceHandler getResourceHandler(String contextURI) throws MXException
	{
		try
		{
			// The class needs a public constructor (BusResourceInfo, String) and must implement
			// ResourceHandler. A new handler is made on every call.
			return (ResourceHandler) Class.forName(className).getConstructor(BusResourceInfo.class, String.class).newInstance(this, contextURI);
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			// A missing class, a missing constructor, a constructor that throws and a wrong type
			// all raise invalidbusres with the context and class name, and the cause is kept.
			throw new MXApplicationException("oslc", "invalidbusres", new Object[] { context, className }, e);
		}
	}
}
