package psdi.app.bim.loader;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import psdi.app.bim.parser.cobie.ItemATTRIBUTE;
import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemBase;
import psdi.app.bim.parser.cobie.Page;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Base of the COBie page loaders. Loading a page: for each item the loader may process, find the record it matches
 * (matchItem), else add one (addItem); a matched record is updated (update) and the item takes its key; then the
 * item's attribute values and documents are added and the record saved. Validating a page only checks each item.
 */
public abstract class LoaderBase<ItemType extends ItemBase, LoaderType extends ModelLoaderBase> extends LoaderUtils<LoaderType>
		implements Loader {

	public LoaderBase(LoaderType loader) {
		super(loader);
	}

	/** The set records of the page are matched in and added to. */
	public abstract MboSetRemote getMboSet() throws RemoteException, MXException;

	public abstract MboRemote addItem(ItemType item, MboSetRemote mboSet);

	public abstract void update(MboRemote mbo, ItemType item);

	public boolean canProcessItem(ItemType item) {
		return true;
	}

	/** No record is matched by the base; the loaders match by their own keys. */
	public MboRemote matchItem(ItemType item, MboSetRemote mboSet) throws ExceptionLoaderMultipleMatch {
		return null;
	}

	public void validateItem(ItemType item, MboSetRemote mboSet) {
	}

	public int addAttributeValues(MboRemote mbo, ItemType item) {
		return 0;
	}

	/** The key of the record (the item takes it when it matched the record). */
	protected String getMboKeyValue(MboRemote mbo) throws RemoteException, MXException {
		return "" + mbo.getUniqueIDValue();
	}

	protected String getUserDefinedID(ItemType item) {
		return "";
	}

	/** The DOCUMENT page is not read, so items carry no documents to attach. */
	protected void addDocumnts(ItemBase item, MboRemote mbo, boolean isNewRecord) {
	}

	public void cleanup() {
	}

	public ProgressLogger<?> getLogger() {
		return _logger;
	}

	public ModelLoaderOptions getOptions() {
		return _options;
	}

	public ClassificationMgr getClassificationMgr() {
		return getLoader().getClassificationMgr();
	}

	protected boolean isMerge() {
		return valueHasContent(_options.getMergeFacility());
	}

	protected int getUpdateMode() {
		return _options.getUpdateMode();
	}

	@SuppressWarnings("unchecked")
	public int loadPage(Page page) {
		int count = 0;
		MboSetRemote mboSet;
		try {
			// Without a set no item can be matched or added, so the page is skipped and 0 is
			// returned.
			mboSet = getMboSet();
		} catch (Exception e) {
			_logger.exception(e);
			return 0;
		}
		for (Iterator<Item> it = page.iterator(); it.hasNext();) {
			ItemType item = (ItemType) it.next();
			// Every item is counted as processed, including those canProcessItem turns away.
			_logger.itemProcessed();
			if (!canProcessItem(item))
				continue;
			try {
				MboRemote mbo;
				try {
					mbo = matchItem(item, mboSet);
				} catch (ExceptionLoaderMultipleMatch e) {
					// An item matching several records is logged and skipped; no record is added
					// for it.
					_logger.error("multiple-match", new String[] { item.getPageId(), item.getName(), "" + e.getReason() });
					continue;
				}
				boolean isNew = mbo == null;
				if (isNew) {
					mbo = addItem(item, mboSet);
					// A loader may decline to add (the session loader always does); such an item
					// is neither saved nor counted.
					if (mbo == null)
						continue;
				} else {
					// The item takes the matched record's key before update runs, so the update
					// and the log line use the existing key.
					item.setMatch(true);
					item.setUniqueId(getMboKeyValue(mbo));
					update(mbo, item);
				}
				addAttributeValues(mbo, item);
				addDocumnts(item, mbo, isNew);
				// Each record is saved on its own; an exception logs against this item only and
				// the loop goes on with the next.
				mbo.getThisMboSet().save();
				count++;
				_logger.message(isNew ? "add-item" : "update-item", new String[] { item.getPageId(), item.getName(), item.getUniqueId() });
			} catch (Exception e) {
				_logger.exception(item.getPageId(), item.getName(), e);
			}
		}
		cleanup();
		return count;
	}

	@SuppressWarnings("unchecked")
	public int validatePage(Page page) {
		int count = 0;
		MboSetRemote mboSet = null;
		try {
			// A failed set is only logged here; validateItem must then accept a null set.
			mboSet = getMboSet();
		} catch (Exception e) {
			_logger.exception(e);
		}
		for (Iterator<Item> it = page.iterator(); it.hasNext();) {
			ItemType item = (ItemType) it.next();
			_logger.itemProcessed();
			validateItem(item, mboSet);
			// Every item is counted, whatever validateItem found.
			count++;
		}
		cleanup();
		return count;
	}

	/** Sets the attribute to the value when it has content; "!X!" stands for the value-list value X. */
	protected void setStringValue(MboRemote mbo, String attribute, String value, ItemBase item) {
		// "!EACH!" becomes "EACH"; a lone "!" is kept as it is; "!!" becomes empty and so sets
		// nothing.
		if (value != null && value.length() > 1 && value.startsWith("!") && value.endsWith("!"))
			value = value.substring(1, value.length() - 1);
		if (!valueHasContent(value))
			return;
		try {
			mbo.setValue(attribute, value);
		} catch (Exception e) {
			attributeFailed(item, attribute, e, value);
		}
	}

	/** Sets a description, cut to the attribute's length. */
	protected void setDescriptionValue(MboRemote mbo, String attribute, String value, ItemBase item) {
		if (!valueHasContent(value))
			return;
		try {
			// A length of 0 or less means no limit; with a length of 100, a 150-character value is
			// cut to its first 100 characters.
			int length = mbo.getMboValueData(attribute).getLength();
			if (length > 0 && value.length() > length)
				value = value.substring(0, length);
			mbo.setValue(attribute, value);
		} catch (Exception e) {
			attributeFailed(item, attribute, e, value);
		}
	}

	protected void setDateValue(MboRemote mbo, String attribute, String value, ItemBase item) {
		if (!valueHasContent(value))
			return;
		Date date = new DateParser(getLoader().getLocale()).parseDate(value);
		// An unreadable date sets nothing; it only produces a warning.
		if (date == null) {
			validateDateValue(value, item);
			return;
		}
		try {
			mbo.setValue(attribute, date);
		} catch (Exception e) {
			attributeFailed(item, attribute, e, value);
		}
	}

	/** Warns when a date value cannot be read. */
	protected void validateDateValue(String value, ItemBase item) {
		if (valueHasContent(value) && new DateParser(getLoader().getLocale()).parseDate(value) == null)
			_logger.warning("bad-date", new String[] { item.getPageId(), item.getName(), value });
	}

	protected void setMonitaryValue(MboRemote mbo, String attribute, String value, ItemBase item) {
		if (!valueHasContent(value))
			return;
		try {
			// Everything but digits, dots and minus signs is dropped: "$1,234.50" gives 1234.5. A
			// value left empty fails to parse and becomes a warning.
			mbo.setValue(attribute, Double.parseDouble(value.replaceAll("[^0-9.\\-]", "")));
		} catch (Exception e) {
			attributeFailed(item, attribute, e, value);
		}
	}

	protected void setClassification(MboRemote mbo, String classStructId, ItemBase item) {
		if (!valueHasContent(classStructId))
			return;
		try {
			mbo.setValue("CLASSSTRUCTUREID", classStructId);
		} catch (Exception e) {
			attributeFailed(item, "CLASSSTRUCTUREID", e, classStructId);
		}
	}

	protected void setReference(MboRemote mbo, String attribute, String value) throws RemoteException, MXException {
		mbo.setValue(attribute, value);
	}

	protected void setReference(MboRemote mbo, String attribute, String value, long accessModifier) throws RemoteException, MXException {
		mbo.setValue(attribute, value, accessModifier);
	}

	/** The company of the organization the query (value :1, organization :2) finds for the value, or null. */
	protected MboRemote lookupCompany(ItemBase item, SqlFormat sqlf, String field, String value, boolean isEmail) {
		try {
			// The value is lower-cased, so the query must compare against lower-cased columns; the
			// value must not be null.
			sqlf.setObject(1, "COMPANIES", isEmail ? "EMAIL" : "NAME", value.toLowerCase());
			sqlf.setObject(2, "COMPANIES", "ORGID", getLoader().getOrgId());
			MboSetRemote companySet = MXServer.getMXServer().getMboSet("COMPANIES", getLoader().getUserInfo());
			companySet.setWhere(sqlf.format());
			companySet.reset();
			// With several matches only a warning is logged and the first company is used.
			if (companySet.count() > 1)
				_logger.warning("multiple-company-match", new String[] { item.getName(), field, value });
			return companySet.getMbo(0);
		} catch (Exception e) {
			_logger.exception(item.getPageId(), item.getName(), e);
			return null;
		}
	}

	/** Adds the attributes as specification rows of the record (attribute id, value, classification). */
	protected int addAttributeValues(MboRemote mbo, MboSetRemote specSet, ItemBase item, String key, Enumeration<ItemATTRIBUTE> attributes,
			String classification) {
		int count = 0;
		// A null specification set adds nothing.
		if (specSet == null)
			return 0;
		while (attributes.hasMoreElements()) {
			ItemATTRIBUTE attribute = attributes.nextElement();
			if (!valueHasContent(attribute.getValue()))
				continue;
			try {
				MboRemote spec = specSet.add();
				// The attribute id is the attribute's name upper-cased.
				spec.setValue("ASSETATTRID", attribute.getName().toUpperCase());
				spec.setValue("ALNVALUE", attribute.getValue());
				if (valueHasContent(classification))
					spec.setValue("CLASSSTRUCTUREID", classification);
				count++;
			} catch (Exception e) {
				attributeFailed(item, attribute.getName(), e, attribute.getValue());
			}
		}
		return count;
	}

	/**
	 * A failed value is only a warning; the item goes on loading with its other values.
	 */
	private void attributeFailed(ItemBase item, String attribute, Exception e, String value) {
		_logger.warning("attribute-set-failed", new String[] { item.getPageId(), item.getName(), attribute, messageFromException(e), value });
	}

	/** The values as a list of quoted SQL strings: 'A', 'B'. */
	public static String arrayToCommaString(String[] values) {
		StringBuilder b = new StringBuilder();
		for (String v : values)
			b.append(b.length() == 0 ? "" : ", ").append('\'').append(v.replace("'", "''")).append('\'');
		return b.toString();
	}
}
