package com.ibm.tivoli.oslc.error;

import com.ibm.json.java.JSONObject;

/**
 * What an error answer of the REST API offers: its status, its message and its JSON form.
 */
public interface OslcErrorResponsesSpecification
{
	/**
	 * The status as text, not a number.
	 */
	String getStatusCode();

	String getMessage();

	/**
	 * The error body sent to the client.
	 */
	JSONObject toJsonError();
}
