package com.bralaria.packaging;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a package file into the maps MaxPackage walks. A package file:
 * <pre>
 * &lt;package&gt;
 *   &lt;substitutionVariables usePropFile="true"&gt;&lt;variable name=".." value=".."/&gt;&lt;/substitutionVariables&gt;
 *   &lt;separator name=".." ordinal=".."/&gt;
 *   &lt;context-menu name=".." desc=".." launch-type="url|portlet|portalpage" url=".."/&gt;   (parent menus)
 *   &lt;category id=".." desc=".." ordinal=".."&gt;
 *     &lt;application id=".." desc=".." ordinal=".." hidden="false" roles="a,b" parentApplIds="x,y" common="true"&gt;
 *       &lt;context-menu name=".." desc=".." launch-type=".." url=".."/&gt;
 *     &lt;/application&gt;
 *     &lt;category id=".." desc=".." ordinal=".."&gt; ...applications... &lt;/category&gt;   (a subcategory)
 *   &lt;/category&gt;
 * &lt;/package&gt;
 * </pre>
 * The package map holds per category id a map of application id to its item map (catId, desc,
 * catdesc, ordinal, mxCatOrd, hidden, context-menus), and per subcategory id the name of its
 * parent category; "parentMenus", "separators" and "substitutionVariables" hold their own maps.
 */
public class PackageReader {
	/**
	 * Parent category id -> (subcategory id -> its map of application items).
	 */
	HashMap subCategoryRegistory = new HashMap();
	/**
	 * Stays null until an application names parentApplIds.
	 */
	HashMap parentApplIds = null;
	HashMap securityRoles = new HashMap();
	HashMap commonFileReferance = new HashMap();
	HashMap catNoDirectAppMap = new HashMap();

	public PackageReader(){
	}

	/**
	 * parse the package file into the package map
	 */
	public Map getMaximoPackage(String packageFileName){
		// Linked, so categories and the keys added after them keep document order.
		Map maxPackage = new LinkedHashMap();
		Document doc = null;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			// External DTDs are not loaded, so a package naming one parses without it; a parser
			// without this feature throws ParserConfigurationException and an empty map comes
			// back.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			doc = parser.parse(new File(packageFileName));
		}catch (ParserConfigurationException e){
			// Any failure only prints and returns an empty map, which then has no "separators" key
			// either.
			System.out.println("Invalid Package File " + packageFileName + " " + e.getMessage());
			return maxPackage;
		}catch (SAXException e){
			System.out.println("Invalid Package File " + packageFileName + " " + e.getMessage());
			return maxPackage;
		}catch (IOException e){
			System.out.println("Cannot read Package File " + packageFileName + " " + e.getMessage());
			return maxPackage;
		}
		Element root = doc.getDocumentElement();
		HashMap separators = new LinkedHashMap();
		HashMap parentMenus = new LinkedHashMap();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			// Text and whitespace between the elements are skipped.
			if (!(children.item(i) instanceof Element))
				continue;
			Element e = (Element)children.item(i);
			String tag = e.getTagName();
			if (tag.equals("substitutionVariables")){
				HashMap vars = new LinkedHashMap();
				// A missing attribute reads as "", so anything but "true" in any case is stored as
				// "false".
				vars.put("usePropFile", e.getAttribute("usePropFile").equalsIgnoreCase("true") ? "true" : "false");
				for (Element v : childElements(e, "variable")){
					vars.put(v.getAttribute("name"), v.getAttribute("value"));
				}
				maxPackage.put("substitutionVariables", vars);
			}else if (tag.equals("separator")){
				HashMap sep = new HashMap();
				sep.put("ordinal", e.getAttribute("ordinal"));
				separators.put(e.getAttribute("name"), sep);
			}else if (tag.equals("context-menu")){
				parentMenus.put(e.getAttribute("name"), readContextMenu(e));
			}else if (tag.equals("category")){
				readCategory(e, null, maxPackage);
			}
		}
		// Separators are always present, possibly empty; parentMenus only when at least one root
		// menu exists.
		maxPackage.put("separators", separators);
		if (parentMenus.size() > 0){
			maxPackage.put("parentMenus", parentMenus);
		}
		return maxPackage;
	}

	private void readCategory(Element category, String parentId, Map maxPackage){
		String catId = category.getAttribute("id");
		String catDesc = category.getAttribute("desc");
		String catOrd = category.getAttribute("ordinal");
		HashMap categoryMap = new LinkedHashMap();
		// Applications with the same id in one category: the later one replaces the earlier.
		for (Element app : childElements(category, "application")){
			categoryMap.put(app.getAttribute("id"), readApplication(app, catId, catDesc, catOrd));
		}
		if (parentId == null){
			// Put before the subcategories are read below, so they find this map and add their own
			// id to it.
			maxPackage.put(catId, categoryMap);
		}else
		{
			//a subcategory: registered under its parent, which names it in its own map
			HashMap subCategoryMap = (HashMap)subCategoryRegistory.get(parentId);
			if (subCategoryMap == null){
				subCategoryMap = new LinkedHashMap();
				subCategoryRegistory.put(parentId, subCategoryMap);
			}
			subCategoryMap.put(catId, categoryMap);
			// Only a top-level category is found here; a subcategory's own subcategories are in
			// the registry only, so no parent map names them.
			Map parentMap = (Map)maxPackage.get(parentId);
			if (parentMap != null)
				parentMap.put(catId, parentId);
		}
		for (Element sub : childElements(category, "category")){
			readCategory(sub, catId, maxPackage);
		}
		if (childElements(category, "application").length == 0){
			HashMap catMap = new HashMap();
			catMap.put("catDesc", catDesc);
			catMap.put("catOrd", catOrd);
			catNoDirectAppMap.put(catId, catMap);
		}
	}

	private HashMap readApplication(Element app, String catId, String catDesc, String catOrd){
		String appId = app.getAttribute("id");
		HashMap item = new HashMap();
		item.put("catId", catId);
		item.put("desc", app.getAttribute("desc"));
		item.put("catdesc", catDesc);
		item.put("ordinal", app.getAttribute("ordinal"));
		item.put("mxCatOrd", catOrd);
		item.put("hidden", app.getAttribute("hidden").equalsIgnoreCase("true") ? "true" : "false");
		HashMap contextMenus = new LinkedHashMap();
		for (Element menu : childElements(app, "context-menu")){
			contextMenus.put(menu.getAttribute("name"), readContextMenu(menu));
		}
		item.put("context-menus", contextMenus);
		// The portlet's unique name, e.g. category "assets" and application "ASSET" give
		// "assets_ASSET".
		String uniqueName = catId + "_" + appId;
		if (app.getAttribute("roles").length() > 0){
			securityRoles.put(uniqueName, app.getAttribute("roles"));
		}
		if (app.getAttribute("parentApplIds").length() > 0){
			if (parentApplIds == null)
				parentApplIds = new HashMap();
			Vector parents = new Vector();
			// "x, y" gives "x" and "y"; an empty piece between two commas is kept as "".
			for (String p : app.getAttribute("parentApplIds").split(",")){
				parents.add(p.trim());
			}
			parentApplIds.put(uniqueName, parents);
		}
		if (app.getAttribute("common").equalsIgnoreCase("true")){
			// Keyed by application id alone, so a later category marking the same application
			// common replaces the category.
			commonFileReferance.put(appId, catId);
		}
		return item;
	}

	private HashMap readContextMenu(Element menu){
		HashMap m = new HashMap();
		m.put("desc", menu.getAttribute("desc"));
		m.put("launch-type", menu.getAttribute("launch-type"));
		m.put("url", menu.getAttribute("url"));
		return m;
	}

	/**
	 * Direct children only; getElementsByTagName would also return the applications of nested
	 * subcategories.
	 */
	private static Element[] childElements(Element parent, String tag){
		Vector list = new Vector();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node n = children.item(i);
			if (n instanceof Element && ((Element)n).getTagName().equals(tag))
				list.add(n);
		}
		return (Element[])list.toArray(new Element[list.size()]);
	}

	public HashMap getSubCategoryRegistory(){
		return subCategoryRegistory;
	}

	/** unique name of a portlet (category_application) -> Vector of parent application ids, or null if none */
	public HashMap getParentApplIds(){
		return parentApplIds;
	}

	/** unique name of a portlet -> comma list of roles */
	public HashMap getSecurityRoles(){
		return securityRoles;
	}

	/** application id -> category of the applications shared by all categories */
	public HashMap getCommonFileReferance(){
		return commonFileReferance;
	}

	/** category id -> catDesc/catOrd of the categories that hold only subcategories */
	public HashMap getCatNoDirectAppMap(){
		return catNoDirectAppMap;
	}
}
