package com.ibm.tivoli.maximo.oslc.provider;

/** One documented API error: its message group and key and the HTTP code it answers with. */
public class OslcErrorInfo
{
	private final String errorGrp;
	private final String errorKey;
	private final int httpErrorCode;

	/**
	 * For example, ("oslc", "noroute", 404) describes the answer for a request with no route.
	 */
	public OslcErrorInfo(String errorGrp, String errorKey, int httpErrorCode)
	{
		this.errorGrp = errorGrp;
		this.errorKey = errorKey;
		this.httpErrorCode = httpErrorCode;
	}

	public String getErrorGrp() { return errorGrp; }
	public String getErrorKey() { return errorKey; }
	public int getHttpErrorCode() { return httpErrorCode; }
}
