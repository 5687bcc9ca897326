/*
 * Turns COBie sheets into pages of items keyed by page name, then cross-links those items and
 * counts the work for the loaders; each sheet is a CSV stream whose first non-blank line is the
 * header. Callers add files and then call execute, which reads every file before it links
 * anything. After that, caculateItemCount and associateCategoriesWithAttributeTypes can run, since
 * both read the linked pages. The same page map backs export through Exporter, and clenup empties
 * the pages and the file list.
 */
package psdi.app.bim.parser.cobie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import psdi.app.bim.loader.ProgressLogger;

/**
 * Reads the sheets of a COBie model into pages of items and links the items: floors and spaces to the facility, spaces
 * to their floor (FloorName), components to their space (Space) and type (TypeName), types to their manufacturer's
 * contact (Manufacturer e-mail), contacts to a company (Company, which gives the COMPANY page), spares to their type and
 * attributes to the item they name (SheetName, RowName), assemblies to their parent and child items (SheetName,
 * ParentName, ChildNames), systems to their components (ComponentNames) and zones to their spaces (SpaceNames). Each item of a page gets an id from the id factory.
 */
public class BIMProjectParser {
	private final ProgressLogger<?> logger;
	private final IdFactory idFactory;
	private final List<InputFile> files = new ArrayList<InputFile>();
	/**
	 * Insertion-ordered, so pages iterate in the order their sheets were first seen. Pages that
	 * link creates come after them. Keys are upper-case sheet names or an item's page id.
	 */
	private final LinkedHashMap<String, Page> pages = new LinkedHashMap<String, Page>();
	private final AttributeTypeMap categoryMap = new AttributeTypeMap();
	/**
	 * Set by caculateItemCount; it stays zero until that runs.
	 */
	private int itemCount;

	public BIMProjectParser(ProgressLogger<?> logger, IdFactory idFactory) {
		this.logger = logger;
		this.idFactory = idFactory;
	}

	/** The export's form: the sheets come from templates (header rows only); the locale and session id are not used. */
	public BIMProjectParser(IdFactory idFactory, ProgressLogger<?> logger, Locale locale, long sessionId) {
		this(logger, idFactory);
	}

	public void addFile(InputFile file) {
		files.add(file);
	}

	public Page getPage(String name) {
		return pages.get(name);
	}

	private Page page(String name) {
		return pages.computeIfAbsent(name, Page::new);
	}

	/**
	 * Reading every file before linking matters because link resolves names across pages, so a
	 * component read before its TYPE sheet still finds its type.
	 */
	public void execute() throws ParseException {
		for (InputFile f : files)
			read(f);
		link();
	}

	private void read(InputFile file) throws ParseException {
		// Sheet names are matched in upper case, so "Component" and "COMPONENT" pick the same case
		// in makeItem.
		String sheet = file.getSheetName().toUpperCase(Locale.ROOT);
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(file.getStream(), StandardCharsets.UTF_8))) {
			String line;
			// Blank lines are dropped before splitting, so row 0 is the first non-blank line,
			// which is taken as the header.
			while ((line = in.readLine()) != null)
				if (line.trim().length() > 0)
					rows.add(splitCsv(line));
		} catch (IOException e) {
			// An I/O failure on any file aborts the whole execute and names that sheet.
			throw new ParseException(file.getSheetName(), e);
		}
		// A file with no non-blank lines creates no page at all.
		if (rows.isEmpty())
			return;
		String[] header = rows.get(0);
		for (int i = 0; i < header.length; i++)
			header[i] = header[i].trim();
		// The page gets its columns even when no item follows, as with a header-only sheet or an
		// unknown sheet that is abandoned below.
		page(sheet).setColumns(header);
		Map<String, Integer> cols = new HashMap<String, Integer>();
		for (int i = 0; i < rows.get(0).length; i++)
			cols.put(rows.get(0)[i].trim().toUpperCase(Locale.ROOT), i);
		for (String[] row : rows.subList(1, rows.size())) {
			Row r = new Row(cols, row);
			ItemBase item = makeItem(sheet, r);
			// makeItem returns null only for an unknown sheet name, so such a sheet is dropped
			// with a single warning at its first data row.
			if (item == null) {
				logger.warning("sheet-not-loaded", new String[] { file.getSheetName() });
				return;
			}
			// Rows whose name column is missing, blank or "n/a" are skipped without a message; for
			// contacts, the name is the e-mail.
			if (item.getName() == null || item.getName().length() == 0)
				continue;
			item.setCategory(r.get("CATEGORY"));
			item.setDescription(r.get("DESCRIPTION"));
			item.setCreatedBy(r.get("CREATEDBY"));
			item.setCreatedOn(r.get("CREATEDON"));
			// EXTIDENTIFIER falls back to EXTERNALFACILITYIDENTIFIER, but attributes keep the
			// sheet and row reference that makeItem stored instead.
			String ext = r.get("EXTIDENTIFIER");
			if (!(item instanceof ItemATTRIBUTE))
				item.setExtIdentifier(ext != null ? ext : r.get("EXTERNALFACILITYIDENTIFIER"));
			// Ids are drawn per page id in row order, and the item is stored under its page id.
			item.setUniqueId(idFactory.getUniqueId(item.getPageId()));
			page(item.getPageId()).put(item);
		}
	}

	private ItemBase makeItem(String sheet, Row r) {
		switch (sheet) {
		case "FACILITY": {
			ItemFACILITY f = new ItemFACILITY(r.get("NAME"));
			f.setLinearUnits(r.get("LINEARUNITS"));
			f.setAreaUnits(r.get("AREAUNITS"));
			f.setVolumeUnits(r.get("VOLUMEUNITS"));
			f.setCurrencyUnit(r.get("CURRENCYUNIT"));
			return f;
		}
		case "FLOOR":
			return new ItemFLOOR(r.get("NAME"));
		case "SPACE": {
			ItemSPACE s = new ItemSPACE(r.get("NAME"));
			s.setFloorName(r.get("FLOORNAME"));
			return s;
		}
		case "CONTACT": {
			ItemCONTACT c = new ItemCONTACT(r.get("EMAIL"));
			c.setCompanyName(r.get("COMPANY"));
			c.setPhone(r.get("PHONE"));
			c.setGivenName(r.get("GIVENNAME"));
			c.setFamilyName(r.get("FAMILYNAME"));
			c.setStreet(r.get("STREET"));
			c.setPostalBox(r.get("POSTALBOX"));
			c.setTown(r.get("TOWN"));
			c.setStateRegion(r.get("STATEREGION"));
			c.setPostalCode(r.get("POSTALCODE"));
			c.setCountry(r.get("COUNTRY"));
			return c;
		}
		case "TYPE": {
			ItemTYPE t = new ItemTYPE(r.get("NAME"));
			t.setManufacturer(r.get("MANUFACTURER"));
			t.setModelNumber(r.get("MODELNUMBER"));
			t.setModelReference(r.get("MODELREFERENCE"));
			t.setReplacementCost(r.get("REPLACEMENTCOST"));
			t.setDurationUnit(r.get("WARRANTYDURATIONUNIT"));
			t.setWarrantyDurationParts(r.get("WARRANTYDURATIONPARTS"));
			t.setWarrantyDurationLabor(r.get("WARRANTYDURATIONLABOR"));
			t.setWarrantyGuarantorParts(r.get("WARRANTYGUARANTORPARTS"));
			t.setWarrantyGuarantorLabor(r.get("WARRANTYGUARANTORLABOR"));
			return t;
		}
		case "COMPONENT": {
			ItemCOMPONENT c = new ItemCOMPONENT(r.get("NAME"));
			c.setTypeName(r.get("TYPENAME"));
			c.setSpaceName(r.get("SPACE"));
			c.setSerialNumber(r.get("SERIALNUMBER"));
			c.setInstallationDate(r.get("INSTALLATIONDATE"));
			c.setWarrantyStartDate(r.get("WARRANTYSTARTDATE"));
			c.setTagNumber(r.get("TAGNUMBER"));
			c.setBarCode(r.get("BARCODE"));
			return c;
		}
		case "SPARE": {
			ItemSPARE s = new ItemSPARE(r.get("NAME"));
			s.setTypeName(r.get("TYPENAME"));
			s.setPartNumber(r.get("PARTNUMBER"));
			s.setSuppliers(r.get("SUPPLIERS"));
			return s;
		}
		case "SYSTEM": {
			ItemSYSTEM sys = new ItemSYSTEM(r.get("NAME"));
			sys.setMemberNames(r.get("COMPONENTNAMES"));
			return sys;
		}
		case "ZONE": {
			ItemZONE zone = new ItemZONE(r.get("NAME"));
			zone.setMemberNames(r.get("SPACENAMES"));
			return zone;
		}
		case "ASSEMBLY": {
			ItemASSEMBLY a = new ItemASSEMBLY(r.get("NAME"));
			a.setSheetName(r.get("SHEETNAME"));
			a.setParentName(r.get("PARENTNAME"));
			a.setChildNames(r.get("CHILDNAMES"));
			a.setAssemblyType(r.get("ASSEMBLYTYPE"));
			return a;
		}
		case "ATTRIBUTE": {
			ItemATTRIBUTE a = new ItemATTRIBUTE(r.get("NAME"));
			a.setValue(r.get("VALUE"));
			a.setUnit(r.get("UNIT"));
			// Packs the owner's sheet and row name into one tab-separated value that link splits
			// again; for example, Component and AHU-1 give "Component\tAHU-1". A missing part
			// becomes the text "null".
			a.setExtIdentifier(r.get("SHEETNAME") + "\t" + r.get("ROWNAME"));
			return a;
		}
		default:
			// Any other sheet name lands here, which makes read skip the sheet.
			return null;
		}
	}

	private void link() {
		// page() creates an empty page for any sheet that was not read, so the loops below simply
		// do nothing for absent sheets.
		Page facilities = page("FACILITY");
		// Only the first facility row is used; with none, every item gets a null facility.
		ItemFACILITY facility = facilities.getItemCount() == 0 ? null : (ItemFACILITY) facilities.iterator().next();
		// This runs before any company exists, so new companies set their facility themselves
		// below.
		for (Page p : pages.values())
			for (Iterator<Item> it = p.iterator(); it.hasNext();)
				((ItemBase) it.next()).setFacilityReference(facility);
		for (Iterator<Item> it = page("SPACE").iterator(); it.hasNext();) {
			ItemSPACE s = (ItemSPACE) it.next();
			s.setFloorReference((ItemFLOOR) page("FLOOR").getItem(s.getFloorName()));
		}
		Page companies = page("COMPANY");
		for (Iterator<Item> it = page("CONTACT").iterator(); it.hasNext();) {
			ItemCONTACT c = (ItemCONTACT) it.next();
			if (c.getCompanyName().length() == 0)
				continue;
			// Contacts that share a company name share one company item, which is created on first
			// sight with its own COMPANY id.
			ItemCompany company = (ItemCompany) companies.getItem(c.getCompanyName());
			if (company == null) {
				company = new ItemCompany(c.getCompanyName());
				company.setFacilityReference(facility);
				company.setUniqueId(idFactory.getUniqueId("COMPANY"));
				companies.put(company);
			}
			company.addContact(c);
			c.setCompanyReference(company);
		}
		for (Iterator<Item> it = page("TYPE").iterator(); it.hasNext();) {
			ItemTYPE t = (ItemTYPE) it.next();
			t.setManufacturerReference(contact(t.getManufacturer()));
			t.setWarrantyGuarantorPartsRef(contact(t.getWarrantyGuarantorParts()));
			t.setWarrantyGuarantorLaborRef(contact(t.getWarrantyGuarantorLabor()));
			// A company is marked as a manufacturer only when a type's Manufacturer e-mail matches
			// a contact that has a company.
			if (t.getManufacturerReference() != null && t.getManufacturerReference().getCompanyReference() != null)
				t.getManufacturerReference().getCompanyReference().setManufacture(true);
		}
		for (Iterator<Item> it = page("COMPONENT").iterator(); it.hasNext();) {
			ItemCOMPONENT c = (ItemCOMPONENT) it.next();
			c.setTypeReference((ItemTYPE) page("TYPE").getItem(c.getTypeName()));
			// Only the first entry of a comma-separated space list is linked; "Room 101,Room 102"
			// links Room 101.
			String space = c.getSpaceName() == null ? null : c.getSpaceName().split(",")[0];
			c.setSpaceReference((ItemSPACE) page("SPACE").getItem(space));
		}
		for (Iterator<Item> it = page("SPARE").iterator(); it.hasNext();) {
			ItemSPARE s = (ItemSPARE) it.next();
			ItemTYPE t = (ItemTYPE) page("TYPE").getItem(s.getTypeName());
			// Spares whose type name matches no type stay unattached.
			if (t != null)
				t.addSpare(s);
		}
		for (Iterator<Item> it = page("SYSTEM").iterator(); it.hasNext();) {
			ItemSYSTEM sys = (ItemSYSTEM) it.next();
			// Member names are split on commas without trimming, and names that match no component
			// are skipped.
			for (String name : sys.getMemberNames() == null ? new String[0] : sys.getMemberNames().split(",")) {
				ItemCOMPONENT c = (ItemCOMPONENT) page("COMPONENT").getItem(name);
				if (c != null)
					sys.addMember(c);
			}
		}
		for (Iterator<Item> it = page("ZONE").iterator(); it.hasNext();) {
			ItemZONE zone = (ItemZONE) it.next();
			// Same splitting as systems, resolved against the SPACE page.
			for (String name : zone.getMemberNames() == null ? new String[0] : zone.getMemberNames().split(",")) {
				ItemSPACE space = (ItemSPACE) page("SPACE").getItem(name);
				if (space != null)
					zone.addMember(space);
			}
		}
		for (Iterator<Item> it = page("ASSEMBLY").iterator(); it.hasNext();) {
			ItemASSEMBLY a = (ItemASSEMBLY) it.next();
			// The page is found by the sheet name exactly as given. Assemblies that name a sheet
			// with no page are skipped, and their parent and children are looked up in that same
			// page.
			Page p = pages.get(a.getSheetName());
			if (p == null)
				continue;
			a.setParentItemRef(p.getItem(a.getParentName()));
			for (String child : a.getChildNames() == null ? new String[0] : a.getChildNames().split(",")) {
				Item c = p.getItem(child);
				if (c != null)
					a.addChild(c);
			}
		}
		for (Iterator<Item> it = page("ATTRIBUTE").iterator(); it.hasNext();) {
			ItemATTRIBUTE a = (ItemATTRIBUTE) it.next();
			// Splits at the first tab only, and the sheet part is upper-cased to match page keys.
			// An attribute that lacks either part or names an unknown owner stays unlinked.
			String[] ref = a.getExternalIdentifier().split("\t", 2);
			Page p = pages.get(ref[0].toUpperCase(Locale.ROOT));
			ItemBase owner = p == null || ref.length < 2 ? null : p.getItem(ref[1]);
			if (owner != null) {
				a.setReference(owner);
				owner.addAttribute(a);
			}
		}
	}

	private ItemCONTACT contact(String email) {
		// Contacts are keyed by e-mail, because makeItem names them by EMAIL.
		return (ItemCONTACT) page("CONTACT").getItem(email);
	}

	/** Counts the items the loaders work through (every page but contacts, spares and attributes, which go with others). */
	public void caculateItemCount() {
		// Example: 1 facility, 2 floors, 30 spaces, 40 components and 4 companies from contacts
		// give 77, while CONTACT, SPARE, ATTRIBUTE and ASSEMBLY rows add nothing. Run it after
		// execute so the COMPANY page is filled.
		itemCount = 0;
		for (Page p : pages.values())
			if (!p.getPageName().equals("CONTACT") && !p.getPageName().equals("SPARE") && !p.getPageName().equals("ATTRIBUTE")
					&& !p.getPageName().equals("ASSEMBLY"))
				itemCount += p.getItemCount();
	}

	public int getItemCount() {
		return itemCount;
	}

	/** Records, for the sheets, which attribute names the items of each category carry. */
	public void associateCategoriesWithAttributeTypes(String[] sheets) {
		// Needs execute first, because item.attributes() holds only what link attached. Sheet
		// names must match the page keys exactly.
		for (String sheet : sheets) {
			Page p = pages.get(sheet);
			if (p == null)
				continue;
			for (Iterator<Item> it = p.iterator(); it.hasNext();) {
				ItemBase item = (ItemBase) it.next();
				if (item.getCategory() == null || item.getCategory().length() == 0)
					continue;
				for (Enumeration<ItemATTRIBUTE> e = item.attributes(); e.hasMoreElements();) {
					// The unique id is the upper-cased attribute name, so "Flow Rate" gets "FLOW
					// RATE".
					ItemAttributeType type = new ItemAttributeType("ATTRIBUTE TYPE", e.nextElement().getName());
					type.setUniqueId(type.getName().toUpperCase(Locale.ROOT));
					categoryMap.add(sheet, item.getCategory(), type);
				}
			}
		}
	}

	public AttributeTypeMap getCategoryMap() {
		return categoryMap;
	}

	/**
	 * Writes the pages named (in that order) to the file; the spec gives each page's sheet name. Each item is a row
	 * of its page's columns.
	 */
	public void export(String fileName, String[] pageNames, java.io.InputStream spec, psdi.app.bim.loader.ExportTracker tracker,
			Exporter.ExportFormat format) {
		// Each call builds a new Exporter over this parser's pages.
		new Exporter(this, spec, tracker).write(fileName, pageNames, format);
	}

	public void clenup() {
		// The category map and item count are left as they are.
		pages.clear();
		files.clear();
	}

	/**
	 * Splits one CSV line and honors double quotes: a,"b,c","say ""hi""" gives a, b,c and say
	 * "hi". A trailing comma yields a final empty field, and fields are not trimmed here.
	 */
	private static String[] splitCsv(String line) {
		List<String> out = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted) {
				// Inside quotes, a doubled quote is a literal quote, and a single quote ends the
				// quoted part.
				if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cur.append('"');
					i++;
				} else if (ch == '"')
					quoted = false;
				else
					cur.append(ch);
			} else if (ch == '"')
				quoted = true;
			else if (ch == ',') {
				out.add(cur.toString());
				cur.setLength(0);
			} else
				cur.append(ch);
		}
		// The last field is added after the loop, so every line gives at least one field.
		out.add(cur.toString());
		return out.toArray(new String[0]);
	}

	/**
	 * Reads one data row by header name; rows shorter than the header are allowed.
	 */
	private static final class Row {
		private final Map<String, Integer> cols;
		private final String[] values;

		Row(Map<String, Integer> cols, String[] values) {
			this.cols = cols;
			this.values = values;
		}

		/** The column's value, or null when the sheet has no such column or the value is empty or "n/a". */
		String get(String column) {
			Integer i = cols.get(column);
			if (i == null || i >= values.length)
				return null;
			// Values are trimmed before the empty and n/a tests, so "  N/A " also gives null.
			String v = values[i].trim();
			return v.length() == 0 || v.equalsIgnoreCase("n/a") ? null : v;
		}
	}
}
