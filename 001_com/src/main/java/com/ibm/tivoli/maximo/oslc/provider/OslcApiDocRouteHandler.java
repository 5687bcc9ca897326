package com.ibm.tivoli.maximo.oslc.provider;

import java.io.IOException;

import psdi.util.MXException;

/**
 * Route "apidoc": GET /oslc/apidoc answers the API document of the object structures (OslcYamlGenerator)
 * as JSON; GET /oslc/apidoc/yaml answers it as YAML. A request "?tags=a,b" narrows it to the structures
 * with those tags.
 */
public class OslcApiDocRouteHandler extends AbstractRouteHandler
{
	@Override
	public OslcResourceResponse handleRequest(OslcRequest request) throws MXException, IOException
	{
		OslcYamlGenerator gen = new OslcYamlGenerator(request.getUserInfo(), request.getQueryParam("tags"));
		if (resPath.size() > 1 && resPath.get(1).equalsIgnoreCase("yaml"))
			return new OslcResourceResponse(gen.generateYaml(), "application/yaml", null);
		return new OslcResourceResponse(gen.generateJson(), "application/json", null);
	}
}
