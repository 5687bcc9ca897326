package com.ibm.tivoli.maximo.oslc.provider;

import java.io.IOException;

import psdi.util.MXException;

/**
 * Route "apidoc": GET /oslc/apidoc answers the API document of the object structures (OslcYamlGenerator)
 * as JSON; GET /oslc/apidoc/yaml answers it as YAML; GET /oslc/apidoc/oas3 answers the OpenAPI 3 document
 * (OslcOASGenerator; "?os=NAME" one structure, "?includeactions=1" with the actions). A request "?tags=a,b"
 * narrows it to the structures with those tags.
 */
public class OslcApiDocRouteHandler extends AbstractRouteHandler
{
	@Override
	public OslcResourceResponse handleRequest(OslcRequest request) throws MXException, IOException
	{
		// Segments are matched without regard to case. The "oas3" check comes first and ignores
		// "tags". Any other second segment falls through to JSON.
		if (resPath.size() > 1 && resPath.get(1).equalsIgnoreCase("oas3"))
			return new OslcResourceResponse(new OslcOASGenerator(request.getUserInfo(), request).generateJson(), "application/json", null);
		OslcYamlGenerator gen = new OslcYamlGenerator(request.getUserInfo(), request.getQueryParam("tags"));
		if (resPath.size() > 1 && resPath.get(1).equalsIgnoreCase("yaml"))
			return new OslcResourceResponse(gen.generateYaml(), "application/yaml", null);
		return new OslcResourceResponse(gen.generateJson(), "application/json", null);
	}
}
