package com.ibm.tivoli.maximo.oslc.provider;

import com.ibm.tivoli.oslc.error.OslcErrorResponse;

import psdi.security.UserInfo;
import psdi.util.MXAccessException;
import psdi.util.MXException;

/**
 * Turns a failure of a request (or of one record of a bulk/import request) into the API's error
 * response: a business error answers 400 (401 for an access error) with its group#key as the
 * reason code, any other failure 500.
 */
public class OslcErrorHandler
{
	private final UserInfo userInfo;

	public OslcErrorHandler(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public OslcErrorResponse handleError(Throwable t, OslcRequest request, String resourceName)
	{
		// With no request, the error is written as lean JSON.
		boolean lean = request == null || request.isLeanJSON();
		if (t instanceof MXException)
		{
			MXException mxe = (MXException) t;
			// Only an access error answers 401; every other business error answers 400 and is not
			// logged.
			String status = t instanceof MXAccessException ? "401" : "400";
			return new OslcErrorResponse(status, mxe.getMessage(), mxe.getErrorGroup() + "#" + mxe.getErrorKey(), resourceName, lean);
		}
		com.ibm.tivoli.maximo.oslc.OslcUtils.getLogger().error(t.getMessage(), t);
		// The message is String.valueOf(t): the exception class name, plus its message when it has
		// one.
		return new OslcErrorResponse("500", String.valueOf(t), null, resourceName, lean);
	}
}
