package com.bralaria.packaging;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds the go-to XML: for each portlet the Maximo application it opens and the context menu
 * launches that lead to it.
 */
public class MaximoGoToFileGenerator {
	StringBuffer gotoFileBuffer = new StringBuffer();
	StringBuffer gotoBody = new StringBuffer();
	HashMap gotoTracking = new HashMap();
	public static String mxAppId = "maximoiframe";

	public MaximoGoToFileGenerator(){
	}

	/**
	 * One goto entry per module and application pair; the portlet name is the one
	 * PortletFileGenerator gives (MaximoIntegrationPortlet_moduleName_content).
	 */
	public void generateGoToBody(String content, String desc, String moduleName, HashMap contextMenus){
		String ncontentName = moduleName+"_"+content;
		// A module and application pair already written is skipped, so the description and menus
		// of its first call are the ones kept.
		if (gotoTracking.get(ncontentName) != null)
			return;
		// The id joins module and application, e.g. module "assets" and application "ASSET" give
		// id "assets_ASSET" and portlet "MaximoIntegrationPortlet_assets_ASSET".
		gotoBody.append("\t\t<goto id=\""+xmlEscape(ncontentName)+"\" app=\""+xmlEscape(content)+"\" module=\""+xmlEscape(moduleName)+"\" portlet=\"MaximoIntegrationPortlet_"+xmlEscape(ncontentName)+"\">\n");
		gotoBody.append("\t\t\t<description>"+xmlEscape(desc)+"</description>\n");
		if (contextMenus != null){
			Iterator menus = contextMenus.keySet().iterator();
			while (menus.hasNext()){
				String menuName = (String)menus.next();
				HashMap menu = (HashMap)contextMenus.get(menuName);
				// Each menu value must be a HashMap holding "launch-type", as
				// PackageReader.readContextMenu builds it.
				gotoBody.append("\t\t\t<launch name=\""+xmlEscape(menuName)+"\" type=\""+xmlEscape(menu.get("launch-type"))+"\"/>\n");
			}
		}
		gotoBody.append("\t\t</goto>\n");
		gotoTracking.put(ncontentName, ncontentName);
	}

	private static String xmlEscape(Object value){
		// String.valueOf writes a null value as the text "null", not as an empty attribute.
		return TopologyFileGenerator.xml(String.valueOf(value));
	}

	public StringBuffer getGoToFile(){
		gotoFileBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// mxAppId is static; TopologyFileGenerator.getGoToFile sets it just before calling here.
		gotoFileBuffer.append("\t<maximogoto application=\""+mxAppId+"\">\n");
		gotoFileBuffer.append(gotoBody);
		gotoFileBuffer.append("\t</maximogoto>\n");
		return gotoFileBuffer;
	}
}
