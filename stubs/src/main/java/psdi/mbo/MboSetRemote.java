// Stand-in for the server framework's business-object set interface.
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboSetRemote extends Remote, MboConstants {
	String getName() throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	String getApp() throws RemoteException;

	void setApp(String app) throws RemoteException;

	boolean isBasedOn(String objectName) throws RemoteException;

	MboRemote getMbo() throws RemoteException;

	String getString(String attributeName) throws MXException, RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	MboRemote moveFirst() throws MXException, RemoteException;

	MboRemote moveNext() throws MXException, RemoteException;

	MboRemote moveLast() throws MXException, RemoteException;

	MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

	int count() throws MXException, RemoteException;

	int count(int countType) throws MXException, RemoteException;

	int getSize() throws RemoteException;

	boolean isEmpty() throws MXException, RemoteException;

	MboRemote add() throws MXException, RemoteException;

	MboRemote add(long accessModifier) throws MXException, RemoteException;

	MboRemote addAtEnd() throws MXException, RemoteException;

	MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException;

	void deleteAll() throws MXException, RemoteException;

	void deleteAll(long accessModifier) throws MXException, RemoteException;

	void save() throws MXException, RemoteException;

	void save(long flags) throws MXException, RemoteException;

	boolean toBeSaved() throws RemoteException;

	void reset() throws MXException, RemoteException;

	void close() throws MXException, RemoteException;

	void clear() throws MXException, RemoteException;

	void setWhere(String where) throws MXException, RemoteException;

	String getWhere() throws MXException, RemoteException;

	String getCompleteWhere() throws MXException, RemoteException;

	void setQbe(String attributeName, String expression) throws MXException, RemoteException;

	void setQbeExactMatch(boolean exact) throws MXException, RemoteException;

	void setQbeExactMatch(String exact) throws MXException, RemoteException;

	void cleanup() throws MXException, RemoteException;

	void resetQbe() throws MXException, RemoteException;

	psdi.txn.MXTransaction getMXTransaction() throws RemoteException;

	void setMXTransaction(psdi.txn.MXTransaction txn) throws RemoteException;

	void setOrderBy(String orderBy) throws MXException, RemoteException;

	String getOrderBy() throws MXException, RemoteException;

	void setFlag(long flag, boolean state) throws RemoteException;

	boolean isFlagSet(long flag) throws RemoteException;

	String getRelationName() throws MXException, RemoteException;

	MboSetInfo getMboSetInfo() throws RemoteException;

	MboRemote getZombie() throws MXException, RemoteException;

	boolean notExist() throws MXException, RemoteException;

	void setUserWhere(String where) throws MXException, RemoteException;

	void addWarning(psdi.util.MXException e) throws RemoteException;

	void remove(MboRemote mbo) throws MXException, RemoteException;

	String getMessage(String group, String key, Object[] params) throws RemoteException;

	// a message without parameters
	default String getMessage(String group, String key) throws RemoteException {
		return getMessage(group, key, null);
	}

	String getQbe(String attributeName) throws MXException, RemoteException;

	void validate() throws MXException, RemoteException;

	void rollback() throws psdi.util.MXException, RemoteException;

	java.util.Vector getSelection() throws MXException, RemoteException;

	void selectAll() throws MXException, RemoteException;

	void unselectAll() throws MXException, RemoteException;

	boolean hasWarnings() throws RemoteException;

	psdi.util.MXException[] getWarnings() throws RemoteException;

	void setQbeOperatorOr() throws MXException, RemoteException;
	String getQbeWhere() throws MXException, RemoteException;
	void setQbe(String attributeName, String[] values) throws MXException, RemoteException;
	void setQbe(String[] attributeNames, String expression) throws MXException, RemoteException;
	void setQbe(String[] attributeNames, String[] expressions) throws MXException, RemoteException;
	void undeleteAll() throws MXException, RemoteException;
	void deleteAndRemoveAll() throws MXException, RemoteException;
	void copy(MboSetRemote toSet) throws MXException, RemoteException;
	String getUserWhere() throws MXException, RemoteException;
	void setUserWhereAfterParse(String where) throws MXException, RemoteException;
	String getUserName() throws MXException, RemoteException;
	int newMboIndex() throws MXException, RemoteException;

	// the data-dictionary view of one attribute of the set's object (its length)
	default MboValueData getMboValueData(String attributeName) throws MXException, RemoteException {
		throw new UnsupportedOperationException("getMboValueData");
	}

	// turns off the log of large fetches (nothing is logged here)
	default void setLogLargFetchResultDisabled(boolean disabled) throws RemoteException {
	}

	// selects the record at the index; the key of new records is given on add (no-op here); the item set of new records (not applied here)
	default void select(int index) throws MXException, RemoteException {
		// The default throws, while the framework's sets select the record at the index.
		throw new UnsupportedOperationException("select");
	}

	default boolean setAutoKeyFlag(boolean autoKey) throws MXException, RemoteException { // answers the flag it had (keys are always given here)
		return true;
	}

	default void setInsertItemSet(String itemSetId) throws MXException, RemoteException {
	}

	// the organization and site a new record of the set takes
	default void setInsertOrg(String orgId) throws MXException, RemoteException {
		// The default throws, while the framework's sets record the organization for new records.
		throw new UnsupportedOperationException("setInsertOrg");
	}

	default void setInsertSite(String siteId) throws MXException, RemoteException {
		throw new UnsupportedOperationException("setInsertSite");
	}

	// the sum of a column over the set's records
	default double sum(String attributeName) throws MXException, RemoteException {
		// The default throws, while the framework's sets compute the sum.
		throw new UnsupportedOperationException("sum");
	}

	// removes the record at the position from the set
	default void remove(int index) throws MXException, RemoteException {
		MboRemote mbo = getMbo(index);
		if (mbo != null) {
			remove(mbo);
		}
	}

	// the record that owns the set
	void setOwner(MboRemote owner) throws MXException, RemoteException;

	// the set's changes are written by save; nothing is left to commit
	default void commit() throws MXException, RemoteException {
	}
	// the key attributes of the object
	default String[] getKeyAttributes() throws RemoteException {
		return getMboSetInfo().getKeyAttributes();
	}
	// the latest value of a date attribute over the set's records (null when none)
	default java.util.Date latestDate(String attribute) throws MXException, RemoteException {
		java.util.Date latest = null;
		for (int i = 0; getMbo(i) != null; i++) {
			java.util.Date d = getMbo(i).getDate(attribute);
			if (d != null && (latest == null || d.after(latest)))
				latest = d;
		}
		return latest;
	}

	// whether QBE conditions are set (MboSet answers it)
	default boolean hasQbe() throws MXException, RemoteException {
		return false;
	}

	// the highest value of an attribute over the set's records (MboSet answers it); the default of an attribute for new
	// records (none here); a reset that keeps only the selected records (all are kept here); deletes a record and takes it out
	default double max(String attributeName) throws MXException, RemoteException {
		return 0;
	}

	default String getDefaultValue(String attributeName) throws MXException, RemoteException {
		return null;
	}

	default void resetWithSelection() throws MXException, RemoteException {
		reset();
	}

	default void deleteAndRemove(MboRemote mbo) throws MXException, RemoteException {
		// This default only calls delete and never removes the record from the set, unlike the
		// framework's set, which also takes it out.
		mbo.delete();
	}

	// marks the set as a value list of a lookup (no effect here)
	default void setTableDomainLookup(boolean lookup) throws MXException, RemoteException {
	}

	// the order the list shows the records in
	default void setSetOrderByForUI(String orderBy) throws MXException, RemoteException {
		setOrderBy(orderBy);
	}
}
