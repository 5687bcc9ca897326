/*
 * Collects the topology document in separate buffers while callers add categories, portlets, menus
 * and separators, and joins them only in getTopologyFile. layoutTracking keeps components,
 * separators and menus from being written twice across calls. navigationHeaders and
 * navigationParents form a header tree that is walked recursively at output time. Each portlet's
 * layout call also feeds the owned security and go-to generators, so those files list the same
 * portlets. Each get method except getResourceFile appends the whole document to a long-lived
 * buffer, so call it once, after every content call.
 */
package com.bralaria.packaging;

import java.io.BufferedWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Builds the portal topology XML (substitution variables, component tree, navigation tree and
 * context menus of the application), the resource bundle of its titles and the Maximo
 * integration properties. The security and go-to files are built alongside through
 * SecurityFileGenerator and MaximoGoToFileGenerator.
 */
public class TopologyFileGenerator {
	BufferedWriter fileWriter = null;
	StringBuffer topologyFileBuffer = new StringBuffer();
	StringBuffer substitutionVariablesBody = new StringBuffer();
	StringBuffer componentTreeBody = new StringBuffer();
	StringBuffer layoutBody = new StringBuffer();
	StringBuffer contextMenusBody = new StringBuffer();
	StringBuffer resourceBody = new StringBuffer();
	StringBuffer maxPropBody = new StringBuffer();
	//navigation header id -> its navigation elements; header id -> parent header id
	LinkedHashMap navigationHeaders = new LinkedHashMap();
	HashMap navigationHeaderTitles = new HashMap();
	/**
	 * Category id to its ordinal text; a null ordinal is stored as "" so the output prints
	 * ordinal="" rather than "null".
	 */
	HashMap navigationHeaderOrdinals = new HashMap();
	HashMap navigationParents = new HashMap();
	/**
	 * Holds three kinds of key: "separator."+name, "menu."+uniqueName and bare component names.
	 * The prefixes keep a separator and a menu with the same name from blocking each other.
	 */
	HashMap layoutTracking = new HashMap();
	HashMap productFilters = null;
	/**
	 * Portlet unique name to a comma list of roles, passed to securityFile for each portlet.
	 */
	HashMap securityApplicationMap = new HashMap();
	/**
	 * Keyed by the catName argument of the layout and navigation methods; a hit makes every module
	 * share one "common_" component for that application.
	 */
	HashMap commonFileReferance = new HashMap();
	HashMap separatorMap = null;
	SecurityFileGenerator securityFile = new SecurityFileGenerator();
	MaximoGoToFileGenerator gotoFile = new MaximoGoToFileGenerator();

	/**
	 * Written into the root, separator and root-menu names, and copied into the static mxAppId of
	 * the security and go-to generators when their files are fetched.
	 */
	public String mxAppId = "maximoiframe";
	public String mxAppTitle = "Maximo Integration";
	public String mxAppVersion = "1.0";
	public String mxAppType = "Lead";
	public String mxParentAppId = "none";

	public TopologyFileGenerator(BufferedWriter fileWriter){
		this.fileWriter = fileWriter;
	}

	public void setProductFilters(HashMap productFilters){
		this.productFilters = productFilters;
	}

	/** unique name of a portlet -> Vector of the parent application ids it is filtered on */
	public HashMap getProductFilters(){
		return productFilters;
	}

	public void setSecurityApplicationMap(HashMap securityApplicationMap){
		// Entries are copied rather than the map kept, so null is ignored and repeated calls
		// merge, with later roles replacing earlier ones for the same key.
		if (securityApplicationMap != null)
			this.securityApplicationMap.putAll(securityApplicationMap);
	}

	public void setCommonFileReferance(HashMap commonFileReferance){
		if (commonFileReferance != null)
			this.commonFileReferance.putAll(commonFileReferance);
	}

	public void setSeparatorMap(HashMap separatorMap){
		this.separatorMap = separatorMap;
	}

	/**
	 * The substitution variables of the application: every property of maximoIntegration.properties.
	 */
	public void createTopologySubstitutionVariablesBody(Properties maxProperties){
		// Both buffers are cleared first, so a second call replaces the variables instead of
		// adding to them; null input leaves both empty.
		substitutionVariablesBody.setLength(0);
		maxPropBody.setLength(0);
		if (maxProperties == null)
			return;
		// Sorting the names gives a fixed alphabetical order, since Properties iterates in hash
		// order; stringPropertyNames also includes keys from default properties.
		TreeSet names = new TreeSet(maxProperties.stringPropertyNames());
		Iterator i = names.iterator();
		while (i.hasNext()){
			String name = (String)i.next();
			String value = maxProperties.getProperty(name);
			substitutionVariablesBody.append("\t\t\t<substitution-variable name=\""+xml(name)+"\" value=\""+xml(value)+"\"/>\n");
			maxPropBody.append(name+"="+value+"\n");
		}
	}

	public void createTopologyComponentTreeBody(){
		componentTreeBody.setLength(0);
		// The root container is left open here; getTopologyFile closes it after the layout
		// components, so those components nest inside it.
		componentTreeBody.append("\t\t\t<component uniqueName=\""+mxAppId+".root\" type=\"container\">\n");
		componentTreeBody.append("\t\t\t\t<component uniqueName=\""+mxAppId+".about\" portlet-ref=\"aboutPagePortlet\"/>\n");
	}

	public void createTopologyContextMenusRootSeparators(){
		if (separatorMap == null)
			return;
		Iterator i = separatorMap.keySet().iterator();
		while (i.hasNext()){
			String name = (String)i.next();
			HashMap sep = (HashMap)separatorMap.get(name);
			String ordinal = (sep == null) ? "" : (String)sep.get("ordinal");
			// Checked per name, so calling this method again writes no separator twice.
			if (layoutTracking.get("separator." + name) == null){
				contextMenusBody.append("\t\t\t<separator uniqueName=\""+mxAppId+"."+name+"\" ordinal=\""+ordinal+"\"/>\n");
				layoutTracking.put("separator." + name, name);
			}
		}
	}

	/**
	 * Context menu launches of a portlet (catName of module appName); both null for the parent
	 * menus at the root.
	 */
	public void createTopologyContextMenusBody(String catName, HashMap contextMenus, String appName){
		if (contextMenus == null)
			return;
		// Root menus are named after the application, portlet menus after the portlet: with
		// appName "ops" and catName "wotrack", menu "Help" becomes "ops_wotrack.Help".
		String owner = (catName == null) ? mxAppId : appName+"_"+catName;
		Iterator i = contextMenus.keySet().iterator();
		while (i.hasNext()){
			String menuName = (String)i.next();
			HashMap menu = (HashMap)contextMenus.get(menuName);
			String uniqueName = owner+"."+menuName;
			// The first registration of a menu name wins; a later, differing launch type or
			// description is ignored.
			if (layoutTracking.get("menu." + uniqueName) != null)
				continue;
			contextMenusBody.append("\t\t\t<context-menu uniqueName=\""+xml(uniqueName)+"\" launch-type=\""+xml((String)menu.get("launch-type"))+"\"");
			if (catName != null)
				contextMenusBody.append(" target=\""+appName+"_"+catName+"\"");
			contextMenusBody.append(">\n");
			contextMenusBody.append("\t\t\t\t<title>menu."+xml(uniqueName)+"</title>\n");
			String url = (String)menu.get("url");
			if (url != null && url.length() > 0)
				contextMenusBody.append("\t\t\t\t<url>"+xml(url)+"</url>\n");
			contextMenusBody.append("\t\t\t</context-menu>\n");
			// The key matches the title text written above, so the resource file resolves the
			// menu's title.
			resourceBody.append("menu."+uniqueName+"="+menu.get("desc")+"\n");
			layoutTracking.put("menu." + uniqueName, uniqueName);
		}
	}

	/**
	 * Creates the navigation header of a category once; true when it already existed.
	 */
	public boolean storeTopologyNavigationBodyHeaderDupCheck(String catId, String catDesc, String title, String mxCatOrd, String parentName){
		// Returns before updating anything, so the first call's title, ordinal and parent stay.
		if (navigationHeaders.get(catId) != null)
			return true;
		navigationHeaders.put(catId, new StringBuffer());
		navigationHeaderTitles.put(catId, title);
		navigationHeaderOrdinals.put(catId, mxCatOrd == null ? "" : mxCatOrd);
		// Without a parent the header is printed as a top-level navigation element.
		if (parentName != null)
			navigationParents.put(catId, parentName);
		resourceBody.append("nav."+catId+"="+catDesc+"\n");
		return false;
	}

	/**
	 * The layout component of one portlet (catName of module appName); common applications get one
	 * shared component.
	 */
	public void createTopologyLayoutBodyTagsFromMap(String catName, String appDesc, Map itemMap, String appName){
		String uniqueName = appName+"_"+catName;
		// With appName "ops", catName "wotrack" and "wotrack" registered as common, the component
		// becomes "common_wotrack"; the first module seen supplies its portlet-ref and resource
		// title.
		String componentName = (commonFileReferance.get(catName) != null) ? "common_"+catName : uniqueName;
		if (layoutTracking.get(componentName) == null){
			layoutBody.append("\t\t\t\t<component uniqueName=\""+componentName+".component\" portlet-ref=\"MaximoIntegrationPortlet_"+uniqueName+"\">\n");
			layoutBody.append("\t\t\t\t\t<preference name=\"maximogoto_id\">\n");
			layoutBody.append("\t\t\t\t\t\t<base:value><base:string>"+xml(catName)+"</base:string></base:value>\n");
			layoutBody.append("\t\t\t\t\t</preference>\n");
			layoutBody.append("\t\t\t\t</component>\n");
			layoutTracking.put(componentName, uniqueName);
			resourceBody.append("portlet."+uniqueName+"="+appDesc+"\n");
		}
		// Runs even when the component already existed, so each module's portlet still gets its
		// roles and go-to entry; the go-to generator skips repeated module and application pairs
		// itself.
		securityFile.addSecuredResource(uniqueName, (String)securityApplicationMap.get(uniqueName));
		gotoFile.generateGoToBody(catName, appDesc, appName, itemMap == null ? null : (HashMap)itemMap.get("context-menus"));
	}

	/**
	 * The navigation element (leaf) of a visible portlet under its category header.
	 */
	public void storeTopologyNavigationBody(String catName, String appDesc, String appName, String ordinal){
		StringBuffer nav = (StringBuffer)navigationHeaders.get(appName);
		// A category with no stored header gets one on the fly, using appName as description and
		// title, an empty ordinal and no parent.
		if (nav == null){
			storeTopologyNavigationBodyHeaderDupCheck(appName, appName, appName, "", null);
			nav = (StringBuffer)navigationHeaders.get(appName);
		}
		String uniqueName = appName+"_"+catName;
		// Must match the naming in createTopologyLayoutBodyTagsFromMap, or layoutElementRef would
		// point at no component.
		String componentName = (commonFileReferance.get(catName) != null) ? "common_"+catName : uniqueName;
		nav.append("\t\t\t\t<navigation-element uniqueName=\""+uniqueName+"\" layoutElementRef=\""+componentName+".component\" ordinal=\""+(ordinal == null ? "" : ordinal)+"\">\n");
		nav.append("\t\t\t\t\t<title>portlet."+uniqueName+"</title>\n");
		nav.append("\t\t\t\t</navigation-element>\n");
	}

	/**
	 * Writes a header, its portlet elements, then recursively every header whose parent is catId,
	 * indented one tab deeper. Children follow the insertion order of navigationHeaders; a cycle
	 * in navigationParents would recurse without end.
	 */
	private void appendNavigation(StringBuffer out, String catId, String indent){
		out.append(indent+"<navigation-element uniqueName=\""+catId+"\" ordinal=\""+navigationHeaderOrdinals.get(catId)+"\">\n");
		out.append(indent+"\t<title>nav."+catId+"</title>\n");
		out.append((StringBuffer)navigationHeaders.get(catId));
		Iterator i = navigationHeaders.keySet().iterator();
		while (i.hasNext()){
			String child = (String)i.next();
			if (catId.equals(navigationParents.get(child)))
				appendNavigation(out, child, indent+"\t");
		}
		out.append(indent+"</navigation-element>\n");
	}

	public StringBuffer getTopologyFile(){
		topologyFileBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		topologyFileBuffer.append("<topology xmlns:base=\"http://www.ibm.com/websphere/portal/base\">\n");
		topologyFileBuffer.append("\t<application-definition uniqueName=\""+mxAppId+"\" version=\""+mxAppVersion+"\" type=\""+mxAppType+"\" parentApplication=\""+mxParentAppId+"\">\n");
		topologyFileBuffer.append("\t\t<title>"+xml(mxAppTitle)+"</title>\n");
		topologyFileBuffer.append("\t\t<substitution-variables>\n");
		topologyFileBuffer.append(substitutionVariablesBody);
		topologyFileBuffer.append("\t\t</substitution-variables>\n");
		topologyFileBuffer.append("\t\t<component-tree>\n");
		topologyFileBuffer.append(componentTreeBody);
		topologyFileBuffer.append(layoutBody);
		// Closes the root opened in createTopologyComponentTreeBody; when that never ran, layout
		// components sit directly under component-tree.
		if (componentTreeBody.length() > 0)
			topologyFileBuffer.append("\t\t\t</component>\n");
		topologyFileBuffer.append("\t\t</component-tree>\n");
		topologyFileBuffer.append("\t\t<navigation-tree>\n");
		Iterator i = navigationHeaders.keySet().iterator();
		while (i.hasNext()){
			String catId = (String)i.next();
			// Only headers without a parent start a walk. A header whose parent id names no stored
			// header is printed nowhere.
			if (navigationParents.get(catId) == null)
				appendNavigation(topologyFileBuffer, catId, "\t\t\t");
		}
		topologyFileBuffer.append("\t\t</navigation-tree>\n");
		topologyFileBuffer.append("\t\t<context-menus>\n");
		topologyFileBuffer.append(contextMenusBody);
		topologyFileBuffer.append("\t\t</context-menus>\n");
		topologyFileBuffer.append("\t</application-definition>\n");
		topologyFileBuffer.append("</topology>\n");
		return topologyFileBuffer;
	}

	public StringBuffer getSecurityFile(){
		// The static field is shared by every SecurityFileGenerator instance, so it is set just
		// before that generator writes it.
		SecurityFileGenerator.mxAppId = mxAppId;
		return securityFile.getSecurityFile();
	}

	public StringBuffer getGoToFile(){
		MaximoGoToFileGenerator.mxAppId = mxAppId;
		return gotoFile.getGoToFile();
	}

	/** the titles of the navigation elements, portlets and context menus */
	public StringBuffer getResourceFile(){
		// A fresh buffer per call, so repeated calls do not pile up text.
		StringBuffer resource = new StringBuffer();
		resource.append("app."+mxAppId+"="+mxAppTitle+"\n");
		resource.append(resourceBody);
		return resource;
	}

	/** maximoIntegration.properties with the package's substitution variables */
	public String getMaxPropFile(){
		return maxPropBody.toString();
	}

	static String xml(String s){
		if (s == null)
			return "";
		// The ampersand is replaced first so the entities added afterwards are not escaped again:
		// a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes stay, as every attribute here
		// is double-quoted.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
