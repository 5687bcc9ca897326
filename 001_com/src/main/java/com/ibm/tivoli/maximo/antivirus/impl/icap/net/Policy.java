package com.ibm.tivoli.maximo.antivirus.impl.icap.net;

/**
 * The scan policy of an ICAP request, named by the service path it is sent to.
 */
public enum Policy {
	DEFAULT("SYMCScanResp-AV");

	/**
	 * The ICAP service path that requests made under this policy are sent to.
	 */
	private final String service;

	Policy(String service) {
		this.service = service;
	}

	public String getService() {
		return service;
	}
}
