package com.ibm.tivoli.maximo.miniapps.control.annotations;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * Finds the @MXEvent methods of a target bean and calls the one named by a posted event, binding
 * its @MXEventParam parameters from the event's values (a WebClientSession or WebClientEvent
 * parameter gets the current one).
 */
public class MXEventManager
{
	/** Writes an event's result itself, in place of the type-based writers of the control. */
	public interface Serializer
	{
		void serialize(Object data, HttpServletRequest request, HttpServletResponse response) throws IOException;
	}

	/**
	 * One handler: its annotation, its method, and a serializer that stays null unless someone
	 * sets it.
	 */
	public static class MXEventInfo
	{
		public MXEvent mxevent;

		public Method method;

		public Serializer serializer;

		MXEventInfo(MXEvent mxevent, Method method)
		{
			this.mxevent = mxevent;
			this.method = method;
		}
	}

	private final Object target;

	private final Map<String, MXEventInfo> events = new HashMap<String, MXEventInfo>();

	public MXEventManager(Object target)
	{
		this.target = target;
		// Walk up the class chain so that handlers declared by base beans are found; a subclass
		// method of the same event name wins.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				MXEvent ev = m.getAnnotation(MXEvent.class);
				if (ev != null && !events.containsKey(ev.value()))
				{
					// Lets private and protected handlers be invoked too.
					m.setAccessible(true);
					events.put(ev.value(), new MXEventInfo(ev, m));
				}
			}
		}
	}

	public String getTargetClassName()
	{
		return target.getClass().getName();
	}

	public boolean hasEvent(String name)
	{
		return events.containsKey(name);
	}

	public MXEventInfo getMXEventInfo(String name)
	{
		return events.get(name);
	}

	/**
	 * An exception thrown by the handler comes out wrapped in InvocationTargetException.
	 */
	public Object processEvent(String name, WebClientEvent evt, WebClientSession wcs) throws Exception
	{
		MXEventInfo info = events.get(name);
		if (info == null)
		{
			// An unknown event also gives null, as a void handler does; call hasEvent to tell the
			// two apart.
			return null;
		}
		Map<String, Object> values = evt != null ? evt.getEventMap() : null;
		Class<?>[] types = info.method.getParameterTypes();
		Annotation[][] annotations = info.method.getParameterAnnotations();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		{
			MXEventParam param = null;
			for (Annotation a : annotations[i])
			{
				if (a instanceof MXEventParam)
				{
					param = (MXEventParam) a;
				}
			}
			if (param != null)
			{
				Object value = null;
				// Names are tried in order. A name whose value is null falls through to the next
				// name; if none has a value, the type's default is used.
				for (String key : param.value())
				{
					if (values != null && values.get(key) != null)
					{
						value = values.get(key);
						break;
					}
				}
				args[i] = convert(value, types[i]);
			}
			else if (WebClientSession.class.isAssignableFrom(types[i]))
			{
				args[i] = wcs;
			}
			else if (WebClientEvent.class.isAssignableFrom(types[i]))
			{
				args[i] = evt;
			}
			else
			{
				// A parameter with no annotation and no session or event type gets its type's
				// default: false, 0 or null.
				args[i] = convert(null, types[i]);
			}
		}
		// A void handler gives null: the control writes no body and counts the event handled.
		return info.method.invoke(target, args);
	}

	static Object convert(Object value, Class<?> type) throws IOException
	{
		// Null, or empty text for a non-String type, gives the primitive default or null: "" for
		// int gives 0, for Integer null, and for String stays "".
		if (value == null || (value instanceof String && ((String) value).length() == 0 && type != String.class))
		{
			if (type == boolean.class)
				return Boolean.FALSE;
			if (type == long.class)
				return 0L;
			if (type == int.class)
				return 0;
			if (type == double.class)
				return 0d;
			return null;
		}
		// A Long value for a long parameter fails isInstance and is converted through its text.
		// Text of spaces only is not empty here, so its trim fails to parse as a number.
		if (type.isInstance(value))
		{
			return value;
		}
		String s = value.toString();
		if (type == String.class)
			return s;
		if (type == long.class || type == Long.class)
			return Long.valueOf(s.trim());
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(s.trim());
		if (type == double.class || type == Double.class)
			return Double.valueOf(s.trim());
		// Only "true" in any case gives true; "1" gives false.
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(s.trim());
		if (type == JSONObject.class)
			return JSONObject.parse(s);
		if (type == JSONArray.class)
			return JSONArray.parse(s);
		// Any other type gets the value unconverted, so invoke throws IllegalArgumentException
		// when it does not fit.
		return value;
	}
}
