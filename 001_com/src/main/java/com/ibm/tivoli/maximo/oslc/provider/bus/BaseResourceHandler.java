package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Base of the bus resource handlers: a request whose path goes below this resource is handed to
 * the linked resource of the next path element, else to handleRequest. URIs of this resource and
 * of paths below the member are built from the context URI (the member's URI).
 */
public abstract class BaseResourceHandler implements ResourceHandler
{
	protected final BusResourceInfo resInfo;
	protected final String contextURI;

	public BaseResourceHandler(BusResourceInfo resInfo, String contextURI)
	{
		this.resInfo = resInfo;
		this.contextURI = contextURI;
	}

	public abstract BusResource handleRequest(ResourceContext resCtx, BusRequest request) throws MXException, RemoteException;

	public BusResource handleResourceRequest(ResourceContext resCtx, BusRequest request) throws MXException, RemoteException
	{
		// The first path element is this resource's own context. The second one selects a linked
		// resource; with path [a, b, c] and b linked, b's handler gets [b, c] under the URI
		// contextURI/a.
		List<String> path = resCtx.getPath();
		if (path != null && path.size() > 1)
		{
			BusResourceInfo child = resInfo.getLinkedResource(path.get(1));
			// When the second element names no linked resource, for example an id, this handler
			// answers the whole path.
			if (child != null)
				return child.getResourceHandler(contextURI + "/" + resInfo.getContext())
						.handleResourceRequest(new ResourceContext(path.subList(1, path.size()), null), request);
		}
		return handleRequest(resCtx, request);
	}

	public String createURI(List<String> resPath) throws MXException, RemoteException
	{
		// With context URI X, context "logs" and path [err, 1], the URI is X/logs/err/1. An empty
		// path gives X/logs.
		return contextURI + "/" + resInfo.getContext() + (resPath.isEmpty() ? "" : "/" + String.join("/", resPath));
	}

	/** The resource this handler answers for, at its URI: a collection or a single resource. */
	protected BusResource createThisResource(boolean collection) throws MXException, RemoteException
	{
		String uri = createURI(new ArrayList<String>());
		return collection ? new BusResourceCollection(uri) : new BusResource(uri);
	}

	/** Links the resources below this one to the collection: each under its property name, by its URI. */
	protected void addRelatedResources(BusResourceCollection collection, BusRequest request) throws MXException, RemoteException
	{
		// A linked context may itself contain "/", and each element becomes its own path element.
		for (BusResourceInfo linked : resInfo.getLinkedResources())
			collection.setProperty(linked.getPropertyName(), new BusResource(createURI(asPath(linked.getContext()))));
	}

	/** A path below the member, from its "/"-separated form. */
	protected List<String> asPath(String path)
	{
		// The list is copied because Arrays.asList has a fixed size and callers may add to it.
		// "a/b" gives [a, b].
		return new ArrayList<String>(Arrays.asList(path.split("/")));
	}

	/** The member this resource belongs to, which makes URIs below the member's URI. */
	protected BusMemberServiceRemote getBusMember()
	{
		// Its URIs leave out this resource's context. Resource lookups go to the server's
		// BUSMEMBER service.
		return new BusMemberServiceRemote()
		{
			public String createURI(List<String> resPath)
			{
				// With context URI X and path [a, b], the URI is X/a/b.
				return contextURI + "/" + String.join("/", resPath);
			}

			public BusResource getResourceInfo(List<String> resPath, BusRequest request) throws RemoteException, MXException
			{
				return ((BusMemberServiceRemote) MXServer.getMXServer().lookup("BUSMEMBER")).getResourceInfo(resPath, request);
			}
		};
	}
}
