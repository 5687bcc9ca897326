package com.ibm.tivoli.maximo.skd.dispatcher.applet.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Takes the place of the browser page when the dispatcher window runs stand-alone: it keeps the
 * members set on it, records every call and script it is given, says its map is ready and
 * answers null to the rest.
 */
public class DummyJSObject extends JSObject
{
	private final Map<String, Object> members = new HashMap<String, Object>();

	private final List<String> calls = new ArrayList<String>();

	public Object call(String methodName, Object... args) throws JSException
	{
		StringBuilder b = new StringBuilder(methodName).append('(');
		// A null argument array logs as name(), the same as a call with no arguments.
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				// Arguments are joined by their string form with ", ", for example
				// ns.updateMap({...}).
				b.append(i > 0 ? ", " : "").append(args[i]);
			}
		}
		log(b.append(')').toString());
		// The stand-in page has its map loaded from the start.
		if (methodName.endsWith(".isMapReady"))
		{
			return Boolean.TRUE;
		}
		return null;
	}

	public Object eval(String s) throws JSException
	{
		log(s);
		return null;
	}

	public Object getMember(String name) throws JSException
	{
		return members.get(name);
	}

	public void setMember(String name, Object value) throws JSException
	{
		members.put(name, value);
	}

	public void removeMember(String name) throws JSException
	{
		members.remove(name);
	}

	public Object getSlot(int index) throws JSException
	{
		// Slots share the member map, keyed by the index as a string, so slot 0 and member "0" are
		// the same entry.
		return members.get(String.valueOf(index));
	}

	public void setSlot(int index, Object value) throws JSException
	{
		members.put(String.valueOf(index), value);
	}

	/** The calls and scripts given so far, oldest first. */
	public List<String> getCalls()
	{
		synchronized (calls)
		{
			// A copy, so the caller can iterate over it while calls keep being logged.
			return new ArrayList<String>(calls);
		}
	}

	private void log(String s)
	{
		synchronized (calls)
		{
			// Only the list is locked; the print happens outside the lock, so across threads the
			// printed order may differ from the list order.
			calls.add(s);
		}
		System.out.println("JS> " + s);
	}
}
