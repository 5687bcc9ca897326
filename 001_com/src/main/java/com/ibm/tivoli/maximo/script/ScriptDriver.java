package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import psdi.mbo.Mbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Runs a script on its engine: the context entries become the script's variables (with
 * "service", a ScriptService bound to the script, its launch point and its record), the script's
 * variables are written back to the context afterwards, and a function named by "invokeFunction"
 * is then called with "invokeArgs", its result under "invokeResponse". An error the script raises
 * through the service reaches the caller as that MXException.
 */
public class ScriptDriver
{
	private final ScriptEngine engine;

	ScriptDriver(ScriptEngine engine)
	{
		this.engine = engine;
	}

	public void runScript(String scriptName, Map<String, Object> context) throws MXException, RemoteException
	{
		ScriptInfo info = ScriptCache.getInstance().getScriptInfo(scriptName);
		if (info == null)
			throw new MXApplicationException("script", "nosuchscript", new Object[] { scriptName });
		// Each run gets fresh bindings, so variables from one run do not carry into the next.
		Bindings bindings = engine.createBindings();
		bindings.putAll(context);
		// A service the caller put in the context is kept. A generated one gets a null record when
		// "mbo" is not an Mbo.
		if (!context.containsKey("service"))
		{
			Object mbo = context.get("mbo");
			bindings.put("service", new ScriptService(info.getScriptName(), (String) context.get("launchPoint"), mbo instanceof Mbo ? (Mbo) mbo : null));
		}
		try
		{
			engine.eval(info.getSource(), bindings);
			// Every binding is copied back, including variables the script created. A generated
			// service is left out, so the context holds a service only if the caller supplied one.
			for (Map.Entry<String, Object> e : bindings.entrySet())
				if (!e.getKey().equals("service") || context.containsKey("service"))
					context.put(e.getKey(), e.getValue());
			Object function = context.get("invokeFunction");
			if (function != null)
			{
				// The engine's own scope is set to these bindings so that invokeFunction sees what
				// eval defined in them.
				engine.setBindings(bindings, javax.script.ScriptContext.ENGINE_SCOPE);
				Object[] args = (Object[]) context.get("invokeArgs");
				context.put("invokeResponse", ((Invocable) engine).invokeFunction((String) function, args == null ? new Object[0] : args));
			}
		}
		catch (ScriptException | NoSuchMethodException | RuntimeException e)
		{
			// The cause chain is walked so that an MXException raised inside the script reaches
			// the caller unwrapped.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof MXException)
					throw (MXException) t;
			throw new MXApplicationException("script", "scripterror", new Object[] { scriptName, e.getMessage() }, e);
		}
	}
}
