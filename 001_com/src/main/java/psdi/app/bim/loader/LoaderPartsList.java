/*
 * Adds a product's spare parts as BIMSPAREPART rows: the names of the parts the product already
 * has are read upper-cased into a set, each spare of the type whose name is not there gets a row
 * with the product's id and its description, part number and suppliers set through the owning type
 * loader, and the set is saved once. Any exception is logged against the type and drops the rest
 * of the list.
 */
package psdi.app.bim.loader;

import java.util.Enumeration;

import psdi.app.bim.parser.cobie.ItemSPARE;
import psdi.app.bim.parser.cobie.ItemTYPE;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

/** The spare parts list of a product (BIMSPAREPART rows): a spare of the type is added unless one of its name is there. */
public class LoaderPartsList {
	private final LoaderType _owner;
	private final MboRemote _productMbo;

	public LoaderPartsList(LoaderType owner, MboRemote productMbo) {
		_owner = owner;
		_productMbo = productMbo;
	}

	public void addAndUpdateList(ItemTYPE type, Enumeration<ItemSPARE> spares) {
		if (!spares.hasMoreElements())
			return;
		try {
			MboSetRemote parts = _productMbo.getMboSet("$spares", "BIMSPAREPART", "productid = :productid");
			java.util.HashSet<String> names = new java.util.HashSet<String>();
			for (int i = 0; parts.getMbo(i) != null; i++)
				names.add(parts.getMbo(i).getString("NAME").toUpperCase());
			while (spares.hasMoreElements()) {
				ItemSPARE spare = spares.nextElement();
				// Names compare without case: spare "Filter" is skipped when the product already
				// has "FILTER".
				if (names.contains(spare.getName().toUpperCase()))
					continue;
				MboRemote part = parts.add();
				part.setValue("PRODUCTID", _productMbo.getString("PRODUCTID"));
				part.setValue("NAME", spare.getName());
				_owner.setStringValue(part, "DESCRIPTION", spare.getDescription(), spare);
				_owner.setStringValue(part, "PARTNUMBER", spare.getPartNumber(), spare);
				_owner.setStringValue(part, "SUPPLIERS", spare.getSuppliers(), spare);
			}
			parts.save();
		} catch (Exception e) {
			_owner.getLogger().exception(type.getPageId(), type.getName(), e);
		}
	}
}
