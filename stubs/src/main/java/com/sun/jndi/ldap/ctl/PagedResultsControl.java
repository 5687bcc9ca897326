// Stand-in for the LDAP provider's paged-results request control: the same control as the JDK's javax.naming.ldap one.
package com.sun.jndi.ldap.ctl;

import java.io.IOException;

import javax.naming.ldap.BasicControl;

public class PagedResultsControl extends BasicControl {
	private static final long serialVersionUID = 1L;

	public PagedResultsControl(int pageSize) throws IOException {
		super(javax.naming.ldap.PagedResultsControl.OID, true, new javax.naming.ldap.PagedResultsControl(pageSize, true).getEncodedValue());
	}
}
