package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Runs the action a request names (?action=NAME, or NAME:METHOD for an action that takes the
 * method to call, such as wsmethod:...) on a record or a set of an object structure: the action
 * is looked up in the structure's own actions (oslcaction), then in the REST system actions
 * (restsysaction), its handler class is created, handed the record or set, the object structure and
 * the action's definition, and its action is called with the request and the request body.
 */
public class OslcActionProcessor
{
	private final String osName;
	private final MboRemote mbo;
	private final MboSetRemote mboSet;
	private final MaximoAuthenticator maxAuthHandler;

	/**
	 * Record form: the set stays null. The other constructor is the set form and leaves the record
	 * null.
	 */
	public OslcActionProcessor(String osName, MboRemote mbo, MaximoAuthenticator maxAuthHandler)
	{
		this.osName = osName;
		this.mbo = mbo;
		this.mboSet = null;
		this.maxAuthHandler = maxAuthHandler;
	}

	public OslcActionProcessor(String osName, MboSetRemote mboSet, MaximoAuthenticator maxAuthHandler)
	{
		this.osName = osName;
		this.mbo = null;
		this.mboSet = mboSet;
		this.maxAuthHandler = maxAuthHandler;
	}

	public OslcResourceResponse invoke(OslcRequest request, byte[] actionData) throws MXException, RemoteException
	{
		String action = request.getQueryParam("action");
		if (action == null || action.trim().isEmpty())
			throw new MXApplicationException("oslc", "noaction");
		String name = action.trim();
		String impl = null;
		// Split at the first colon only when it is not the first character. For example,
		// "wsmethod:approve" gives name "wsmethod" and impl "approve", while ":x" stays a name.
		int colon = name.indexOf(':');
		if (colon > 0)
		{
			impl = name.substring(colon + 1);
			name = name.substring(0, colon);
		}
		RESTSysActionCacheImpl actions = RESTSysActionCache.getInstance();
		// Looked up in order: the structure's actions by exact name, then the system actions by
		// exact name, then the system actions by lower-cased name.
		OslcActionInfo actionInfo = OslcActionCache.getInstance().getActions(osName).get(name);
		if (actionInfo == null)
			actionInfo = actions.getActionInfo(name);
		if (actionInfo == null)
			actionInfo = actions.getActionInfo(name.toLowerCase());
		if (actionInfo == null)
			throw new MXApplicationException("oslc", "invalidaction", new Object[] { action, osName });

		RESTActionHandler handler;
		try
		{
			// The handler class comes from the stored definition, before the method part replaces
			// impl. It must have a public no-argument constructor and implement RESTActionHandler.
			handler = (RESTActionHandler) Class.forName(actionInfo.getClassName()).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			throw new MXApplicationException("oslc", "invalidactionclass", new Object[] { actionInfo.getClassName() }, e);
		}
		// A copy is built, because the fields of OslcActionInfo are final, so the looked-up
		// definition keeps its own impl.
		if (impl != null)
			actionInfo = new OslcActionInfo(actionInfo.getName(), actionInfo.getTitle(), actionInfo.getActionType(), actionInfo.getOption(), actionInfo.getAppName(),
					impl, actionInfo.isCollectionAction());
		handler.setOsName(osName);
		handler.setActionInfo(actionInfo);
		handler.setMbo(mbo);
		handler.setMboSet(mboSet);
		// the route handlers pass no body: the action gets the request's body (image bytes, a virtual set's values, ...)
		return handler.action(request, actionData != null ? actionData : request.getRequestData());
	}

	public MaximoAuthenticator getAuthenticator()
	{
		return maxAuthHandler;
	}
}
