package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import com.ibm.tivoli.maximo.oslc.consumer.InteractionGroupAppMenuInfo;

import psdi.iface.util.XMLUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Edits an application's presentation (its UI definition: presentation, tabs, buttons, text boxes with menus)
 * or a menus document (menus, menu items) for the interactions: the tabs to put a button on, the button
 * that starts an interaction, the menus of the fields.
 */
public class OslcPresentataionGenerator
{
	private final Document doc;

	public OslcPresentataionGenerator(byte[] data) throws MXException
	{
		// A missing presentation fails with "nopresentation" before any parsing.
		if (data == null)
			throw new MXApplicationException("oslc", "nopresentation");
		doc = XMLUtils.convertBytesToDocument(data);
	}

	public Document getPresentataionDocument()
	{
		return doc;
	}

	/**
	 * Collected into a list first, so callers may detach or add elements while looping; changing
	 * the tree during a live descendant walk is not allowed.
	 */
	private List<Element> all(String name)
	{
		List<Element> found = new ArrayList<Element>();
		for (Iterator<?> it = doc.getDescendants(new org.jdom.filter.ElementFilter(name)); it.hasNext();)
			found.add((Element) it.next());
		return found;
	}

	/** The application's tabs: id -> label. */
	public Map<String, String> getAppplicationsTabs(String appName)
	{
		Map<String, String> tabs = new LinkedHashMap<String, String>();
		// Tabs of the whole document; a repeated id keeps the later label, and a tab without id is
		// keyed by null.
		for (Element tab : all("tab"))
			tabs.put(tab.getAttributeValue("id"), tab.getAttributeValue("label"));
		return tabs;
	}

	/** The tab of that id. */
	public Element getAppplicationsTab(String tabName, String appName) throws MXException
	{
		// The first matching tab in document order; a null name never matches and fails with
		// "notabinapp".
		for (Element tab : all("tab"))
			if (tabName != null && tabName.equals(tab.getAttributeValue("id")))
				return tab;
		throw new MXApplicationException("oslc", "notabinapp", new String[] { tabName, appName });
	}

	/** Adds a button that starts the interaction (or the group) to the tab; answers its id. */
	public String addButton(Element tab, String tabName, String interactionName, String providerName, String sigOption, String label)
	{
		// Example: tab "main" and interaction "CR" give button "oslc_main_CR" in group
		// "oslc_main_CR_grp".
		String id = "oslc_" + tabName + "_" + interactionName;
		Element group = new Element("buttongroup");
		group.setAttribute("id", id + "_grp");
		Element button = new Element("pushbutton");
		button.setAttribute("id", id);
		// Without a label the interaction name is shown.
		button.setAttribute("label", label == null ? interactionName : label);
		button.setAttribute("mxevent", "OSLCINTERACTION");
		button.setAttribute("value", interactionName);
		if (providerName != null)
			button.setAttribute("targetid", providerName);
		if (sigOption != null)
			button.setAttribute("sigoption", sigOption);
		group.addContent(button);
		tab.addContent(group);
		return id;
	}

	/** Whether the tab holds the button; with remove, its button group is taken out. */
	public boolean findButton(Element tab, String buttonId, boolean remove)
	{
		for (Iterator<?> it = tab.getDescendants(new org.jdom.filter.ElementFilter("pushbutton")); it.hasNext();) {
			Element b = (Element) it.next();
			// buttonId must not be null.
			if (buttonId.equals(b.getAttributeValue("id"))) {
				if (remove) {
					// The button leaves with its button group, so the wrapper addButton made is
					// not left empty; a button outside a group goes alone.
					Element group = b.getParentElement();
					(group.getName().equals("buttongroup") ? group : b).detach();
				}
				// Returns at the first match, so the live iterator is never advanced over the
				// changed tree.
				return true;
			}
		}
		return false;
	}

	/** A creation or selection dialog's button on its tab (when the interaction asks for one); the presentation as text. */
	public String generatePresentataion(OslcInteraction interaction) throws MXException, RemoteException
	{
		// The button id is written back only when a button is made.
		if (interaction.getBoolean("genbutton")) {
			String id = addButton(getAppplicationsTab(interaction.getString("tabname"), interaction.getString("appname")), interaction.getString("tabname"),
					interaction.getString("interactionname"), interaction.getString("providername"), interaction.getString("mapoption"),
					interaction.getString("buttonlabel"));
			interaction.setValue("buttonid", id, 11L);
		}
		return text();
	}

	/** Takes the interaction's button out of its tab; the presentation as text. */
	public String removePresentataion(OslcInteraction interaction, boolean hasLink) throws MXException, RemoteException
	{
		// Without a stored button id nothing is removed. With one, a missing tab still fails, but
		// a missing button does not.
		if (!interaction.isNull("buttonid"))
			findButton(getAppplicationsTab(interaction.getString("tabname"), interaction.getString("appname")), interaction.getString("buttonid"), true);
		return text();
	}

	private String text() throws MXException
	{
		try {
			return new String(XMLUtils.convertDocumentToBytes(doc), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this branch is not reached in practice.
			throw new MXApplicationException("iface", "bytestostringerror", new String[] { "UTF-8" });
		}
	}

	/** The fields (text boxes) that open a menu: menu id -> the fields, each field once (the map collects field ids seen). */
	public Map<String, List<InteractionGroupAppMenuInfo>> getAppplicationsMenus(Element under, Map<String, String> seen)
	{
		Map<String, List<InteractionGroupAppMenuInfo>> menus = new LinkedHashMap<String, List<InteractionGroupAppMenuInfo>>();
		for (Element tb : all("textbox")) {
			String menu = tb.getAttributeValue("menutype");
			String id = tb.getAttributeValue("id");
			// Text boxes lacking a menu or an id are skipped. Ids already in seen are skipped too,
			// so one map passed across calls lists each field only once.
			if (menu == null || id == null || seen.containsKey(id))
				continue;
			seen.put(id, menu);
			// Grouped by menu id in document order.
			menus.computeIfAbsent(menu, k -> new ArrayList<InteractionGroupAppMenuInfo>())
					.add(new InteractionGroupAppMenuInfo(id, tb.getAttributeValue("dataattribute"), menu));
		}
		return menus;
	}

	/** The menu of that id in a menus document (taken out with remove), or null. */
	public Element getMenu(String menuId, boolean remove)
	{
		// menuId must not be null. With remove, the menu is detached from the document and
		// returned.
		for (Element m : all("menu"))
			if (menuId.equals(m.getAttributeValue("id")))
				return remove ? (Element) m.detach() : m;
		return null;
	}

	/** A copy of a menu under a new id, with an item that starts the group's interactions. */
	public void generateNewMenu(String groupName, String menuId, String newMenuId, String sigOption, String label) throws MXException
	{
		// The original menu stays; the copy is appended to the same parent, so the menu must not
		// be the document root.
		Element menu = getMenu(menuId, false);
		if (menu == null)
			throw new MXApplicationException("oslc", "nomenu", new String[] { menuId });
		Element copy = (Element) menu.clone();
		copy.setAttribute("id", newMenuId);
		Element item = new Element("menuitem");
		// Example: group "G1" gives item id "OSLC:G1".
		item.setAttribute("id", "OSLC:" + groupName);
		item.setAttribute("label", label);
		item.setAttribute("event", "OSLCINTERACTION");
		if (sigOption != null)
			item.setAttribute("sigoption", sigOption);
		copy.addContent(item);
		menu.getParentElement().addContent(copy);
	}

	/** Points the fields (by id) at their new menus. */
	public void modifyAttributeMenu(Element under, Map<String, String> fieldMenus)
	{
		// Only text boxes with an entry in the map change menu; the others keep theirs.
		for (Element tb : all("textbox")) {
			String menu = fieldMenus.get(tb.getAttributeValue("id"));
			if (menu != null)
				tb.setAttribute("menutype", menu);
		}
	}
}
