// Stand-in for the framework's table-domain field class: the value must match a record of a related object; lookups copy mapped values.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MAXTableDomain extends MboValueAdapter {
	private String objectName;
	private String relationship;
	private String listCriteria;
	private String[] targetAttrs = new String[0];
	private String[] sourceAttrs = new String[0];
	private String errorGroup = "system";
	private String errorKey = "notvalid";

	public MAXTableDomain(MboValue mbv) {
		super(mbv);
	}

	/** The domain: records of objectName matching the where clause, bound against this record. */
	public void setRelationship(String objectName, String relationship) {
		this.objectName = objectName;
		this.relationship = relationship;
	}

	public void setListCriteria(String listCriteria) {
		this.listCriteria = listCriteria;
	}

	public String getListCriteria() {
		return listCriteria;
	}

	/** Attributes of this record (target) that take the values of the matching record's attributes (source). */
	public void setLookupKeyMapInOrder(String[] target, String[] source) {
		this.targetAttrs = target;
		this.sourceAttrs = source;
	}

	/** The lookup of the object copies the source attributes into the target attributes. */
	public void setKeyMap(String objectName, String[] target, String[] source) {
		// The object name is ignored here, unlike the framework, which keeps a separate key map
		// for each object.
		setLookupKeyMapInOrder(target, source);
	}

	public void setErrorMessage(String group, String key) {
		this.errorGroup = group;
		this.errorKey = key;
	}

	/** The records of the domain that match the current value. */
	public MboSetRemote getMboSet() throws MXException, RemoteException {
		Mbo mbo = getMboValue().getMbo();
		return mbo.getMboSet("$" + objectName + "_" + getMboValue().getName(), objectName, relationship);
	}

	/** The domain record that matches the value: where the lookup map pairs this attribute with a source attribute, the
	 * record whose source value equals it; otherwise the first record of the domain. */
	private MboRemote match() throws MXException, RemoteException {
		MboSetRemote set = getMboSet();
		String source = null;
		for (int i = 0; i < targetAttrs.length; i++) {
			if (targetAttrs[i].equalsIgnoreCase(getMboValue().getName())) {
				source = sourceAttrs[i];
			}
		}
		MboRemote m;
		for (int i = 0; (m = set.getMbo(i)) != null; i++) {
			if (source == null || m.getString(source).equalsIgnoreCase(getMboValue().getString())) {
				return m;
			}
		}
		return null;
	}

	/** A value that no record of the domain matches is refused. */
	public void validate() throws MXException, RemoteException {
		if (objectName == null || getMboValue().isNull()) {
			return;
		}
		if (match() == null) {
			throw new MXApplicationException(errorGroup, errorKey, new Object[] { getMboValue().getString() });
		}
	}

	/** Copies the mapped values of the matching record (the attribute itself excepted). */
	public void action() throws MXException, RemoteException {
		if (objectName == null || getMboValue().isNull()) {
			return;
		}
		MboRemote m = match();
		if (m != null) {
			setValueFromLookup(m);
		}
	}

	/** The records a lookup offers: the domain object's records that meet the list criteria. */
	public MboSetRemote getList() throws MXException, RemoteException {
		return getMboValue().getMbo().getMboSet("$list_" + getMboValue().getName(), objectName, listCriteria);
	}

	/** The lookup map as {target, source} pairs (the object name is not used here). */
	public String[][] getMatchingAttrs(String objectName) {
		String[][] pairs = new String[targetAttrs.length][];
		for (int i = 0; i < targetAttrs.length; i++) {
			pairs[i] = new String[] { targetAttrs[i], sourceAttrs[i] };
		}
		return pairs;
	}

	/** The domain records whose first mapped source attribute matches the value (starts with it unless exact). */
	public MboSetRemote smartFind(String value, boolean exact) throws MXException, RemoteException {
		MboSetRemote set = getMboValue().getMbo().getMboSet("$smartfind_" + getMboValue().getName(), objectName, listCriteria);
		if (value != null && sourceAttrs.length > 0) {
			set.setQbe(sourceAttrs[0], exact ? "=" + value : value + "%");
		}
		return set;
	}

	public void setValueFromLookup(MboRemote sourceMbo) throws MXException, RemoteException {
		for (int i = 0; i < targetAttrs.length; i++) {
			if (!targetAttrs[i].equalsIgnoreCase(getMboValue().getName())) {
				getMboValue(targetAttrs[i]).setValue(sourceMbo.getString(sourceAttrs[i]), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			}
		}
	}
}
