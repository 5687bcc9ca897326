package com.bralaria.packaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Builds the portal security XML: one application role per role named in the package, each
 * granting access to the portlets (navigation elements) that name it.
 */
public class SecurityFileGenerator {
	StringBuffer securityFileBuffer = new StringBuffer();
	/**
	 * Linked, so roles are written in the order they were first named.
	 */
	LinkedHashMap roleMap = new LinkedHashMap();
	public static String mxAppId = "maximoiframe";

	public SecurityFileGenerator(){
	}

	/**
	 * Adds the portlet uniqueName to each role of the comma list.
	 */
	public void addSecuredResource(String uniqueName, String roles){
		// A portlet without roles is added to no role.
		if (roles == null)
			return;
		// "a, b,,a" gives roles a and b; blank entries are skipped and a portlet is listed once
		// per role.
		String[] roleList = roles.split(",");
		for (int i = 0; i < roleList.length; i++){
			String role = roleList[i].trim();
			if (role.length() == 0)
				continue;
			Vector resources = (Vector)roleMap.get(role);
			if (resources == null){
				resources = new Vector();
				roleMap.put(role, resources);
			}
			if (!resources.contains(uniqueName))
				resources.add(uniqueName);
		}
	}

	public StringBuffer getSecurityFile(){
		securityFileBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// mxAppId is static; TopologyFileGenerator.getSecurityFile sets it just before calling
		// here.
		securityFileBuffer.append("\t<security-config application-ref=\""+mxAppId+"\">\n");
		Iterator roles = roleMap.keySet().iterator();
		while (roles.hasNext()){
			String role = (String)roles.next();
			securityFileBuffer.append("\t\t<application-role name=\""+role+"\">\n");
			Vector resources = (Vector)roleMap.get(role);
			for (int r = 0; r < resources.size(); r++){
				securityFileBuffer.append("\t\t\t<resource-ref uniqueName=\""+resources.get(r)+"\"/>\n");
			}
			securityFileBuffer.append("\t\t</application-role>\n");
		}
		securityFileBuffer.append("\t</security-config>\n");
		return securityFileBuffer;
	}
}
