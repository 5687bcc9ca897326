// Stand-in for the server framework's business-object interface.
package psdi.mbo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MboRemote extends Remote, MboConstants {
	String getName() throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	String getUserName() throws RemoteException;

	MboSetRemote getThisMboSet() throws RemoteException;

	MboRemote getOwner() throws RemoteException;

	boolean isBasedOn(String objectName) throws RemoteException;

	String getString(String attributeName) throws MXException, RemoteException;

	int getInt(String attributeName) throws MXException, RemoteException;

	long getLong(String attributeName) throws MXException, RemoteException;

	double getDouble(String attributeName) throws MXException, RemoteException;

	float getFloat(String attributeName) throws MXException, RemoteException;

	boolean getBoolean(String attributeName) throws MXException, RemoteException;

	Date getDate(String attributeName) throws MXException, RemoteException;

	boolean isNull(String attributeName) throws MXException, RemoteException;

	void setValue(String attributeName, String value) throws MXException, RemoteException;

	void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, int value) throws MXException, RemoteException;

	void setValue(String attributeName, int value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, long value) throws MXException, RemoteException;

	void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, double value) throws MXException, RemoteException;

	void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, float value) throws MXException, RemoteException;

	void setValue(String attributeName, float value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, boolean value) throws MXException, RemoteException;

	void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, Date value) throws MXException, RemoteException;

	void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException;

	void setValue(String attributeName, byte[] value) throws MXException, RemoteException;

	void setValue(String attributeName, byte[] value, long accessModifier) throws MXException, RemoteException;

	void setValueNull(String attributeName) throws MXException, RemoteException;

	void setValueNull(String attributeName, long accessModifier) throws MXException, RemoteException;

	MboSetRemote getMboSet(String relationshipName) throws MXException, RemoteException;

	MboSetRemote getMboSet(String name, String objectName, String relationship) throws MXException, RemoteException;

	void delete() throws MXException, RemoteException;

	void delete(long accessModifier) throws MXException, RemoteException;

	void undelete() throws MXException, RemoteException;

	boolean toBeDeleted() throws RemoteException;

	boolean toBeAdded() throws RemoteException;

	boolean isNew() throws RemoteException;

	void setModified(boolean modified) throws RemoteException;

	boolean isModified() throws RemoteException;

	boolean isModified(String attributeName) throws MXException, RemoteException;

	String getUniqueIDName() throws MXException, RemoteException;

	long getUniqueIDValue() throws MXException, RemoteException;

	void setFieldFlag(String attributeName, long flag, boolean state) throws RemoteException;

	void setFieldFlag(String[] attributeNames, long flag, boolean state) throws RemoteException;

	void setFlag(long flag, boolean state) throws RemoteException;

	boolean isFlagSet(long flag) throws RemoteException;

	java.util.List<MboRemote> getMboList(String relationshipName) throws MXException, RemoteException;

	psdi.util.MaxType getInitialValue(String attributeName) throws MXException, RemoteException;

	String[] getSiteOrg() throws MXException, RemoteException;

	void sigOptionAccessAuthorized(String optionName) throws MXException, RemoteException;

	boolean isZombie() throws RemoteException;

	MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException;

	MboRemote copy(MboSetRemote toSet) throws MXException, RemoteException;
	MboRemote copy() throws MXException, RemoteException;
	MboRemote duplicate() throws MXException, RemoteException;
	void copyValue(MboRemote source, String[] sourceAttrs, String[] destAttrs, long accessModifier) throws MXException, RemoteException;
	String getString(String attributeName, String langCode) throws MXException, RemoteException;
	void setMLValue(String attributeName, String langCode, String value, long accessModifier) throws MXException, RemoteException;
	MboValueData getMboValueData(String attributeName) throws MXException, RemoteException;

	MboValueInfoStatic getMboValueInfoStatic(String attributeName) throws RemoteException;

	boolean toBeUpdated() throws RemoteException;
	boolean sigopGranted(String option) throws MXException, RemoteException;
	byte[] getBytes(String attr) throws MXException, RemoteException;
	MboSetRemote getList(String attr) throws MXException, RemoteException;
	java.util.Vector getDeleteForInsertList() throws RemoteException;

	// drops the record's cached related sets (plain here)
	default void clear() throws MXException, RemoteException {
	}

	psdi.txn.MXTransaction getMXTransaction() throws RemoteException;

	// the site and organization a new record of the user gets
	String getInsertSite() throws MXException, RemoteException;
	String getInsertOrganization() throws MXException, RemoteException;

	// selects this record in its set
	default void select() throws MXException, RemoteException {
		((MboSet) getThisMboSet()).select(this);
	}
	// the owner a communication log of this record is filed under: {object name, unique id}
	default Object[] getCommLogOwnerNameAndUniqueId() throws MXException, RemoteException {
		return new Object[] { getName(), Long.valueOf(getUniqueIDValue()) };
	}

	// marks the record as read (false) or new (true)
	default void setNewMbo(boolean b) throws RemoteException {
	}

	// whether the record has changes to save
	default boolean toBeSaved() throws RemoteException {
		// Always false in this stub, whereas the framework's records answer true when they hold
		// changes that a save would write.
		return false;
	}
	// whether this record is among its set's selected records
	default boolean isSelected() throws MXException, RemoteException {
		return ((MboSet) getThisMboSet()).getSelection().contains(this);
	}

	// the value an attribute had when the record was loaded (Mbo answers it)
	default psdi.util.MaxType getMboInitialValue(String attributeName) throws MXException, RemoteException {
		return null;
	}

	// the records of an application that match the attribute's value (no application search here: none)
	default MboSetRemote smartFind(String appName, String attributeName, String value, boolean exact) throws MXException, RemoteException {
		return null;
	}
}
