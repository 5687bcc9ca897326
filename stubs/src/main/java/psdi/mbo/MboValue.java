// Stand-in for the server framework's attribute value of a business object.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public class MboValue {
	private final Mbo mbo;
	private final String name;

	MboValue(Mbo mbo, String name) {
		this.mbo = mbo;
		this.name = name;
	}

	public Mbo getMbo() {
		return mbo;
	}

	public String getName() {
		return name;
	}

	// the attribute's type (MaxType number)
	public int getType() {
		MboValueInfo mvi = getMboValueInfo();
		return mvi == null ? 0 : mvi.getTypeAsInt();
	}

	// the next key of the attribute: one more than the highest numeric value of its column
	public void autoKey() throws MXException, RemoteException {
		// The framework takes the next number from the attribute's autokey setup; this stub scans
		// the column and skips values that are not numbers.
		MboSetRemote all = mbo.getMboSet("$AUTOKEY" + name, mbo.getName(), "1=1");
		long max = 0;
		for (MboRemote m = all.moveFirst(); m != null; m = all.moveNext()) {
			try {
				max = Math.max(max, Long.parseLong(m.getString(name).trim()));
			} catch (NumberFormatException e) {
			}
		}
		mbo.setValue(name, String.valueOf(max + 1), 11L);
	}

	public MboValueInfo getMboValueInfo() {
		return mbo.getMboSetInfo().getMboValueInfo(name);
	}

	/** The value the attribute had when its record was loaded (or last saved). */
	public psdi.util.MaxType getPreviousValue() throws MXException, RemoteException {
		return mbo.getInitialValue(name);
	}

	/** The value list of the attribute's table-domain field class, or null when it has none. */
	public MboSetRemote getList() throws MXException, RemoteException {
		for (MboValueListener l : getMboValueListeners()) {
			if (l instanceof MAXTableDomain) {
				return ((MAXTableDomain) l).getList();
			}
		}
		return null;
	}

	public String getString() throws MXException, RemoteException {
		return mbo.getString(name);
	}

	public int getInt() throws MXException, RemoteException {
		return mbo.getInt(name);
	}

	public long getLong() throws MXException, RemoteException {
		return mbo.getLong(name);
	}

	public double getDouble() throws MXException, RemoteException {
		return mbo.getDouble(name);
	}

	public boolean getBoolean() throws MXException, RemoteException {
		return mbo.getBoolean(name);
	}

	public Date getDate() throws MXException, RemoteException {
		return mbo.getDate(name);
	}

	public boolean isNull() throws MXException, RemoteException {
		return mbo.isNull(name);
	}

	public void setValue(String value) throws MXException, RemoteException {
		mbo.setValue(name, value);
	}

	public void setValue(String value, long accessModifier) throws MXException, RemoteException {
		mbo.setValue(name, value, accessModifier);
	}

	private final java.util.List<MboValueListener> listeners = new java.util.ArrayList<MboValueListener>();

	public void addMboValueListener(MboValueListener listener) {
		listeners.add(listener);
	}

	public java.util.List<MboValueListener> getMboValueListeners() {
		return listeners;
	}

	public String getAttributeName() {
		return name;
	}

	/** A column of the object's table (not an in-memory attribute). */
	public boolean isPersistent() {
		MboValueInfo mvi = getMboValueInfo();
		return mvi != null && mvi.isPersistent();
	}

	public void setValue(int value, long accessModifier) throws MXException, RemoteException {
		mbo.setValue(name, value, accessModifier);
	}

	public void setValue(boolean value, long accessModifier) throws MXException, RemoteException {
		mbo.setValue(name, value, accessModifier);
	}

	public void setValueNull() throws MXException, RemoteException {
		mbo.setValueNull(name);
	}

	/** Empties the value without access check, validation or action. */
	public void _setValueNull() throws MXException, RemoteException {
		setValueNull(MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}

	public void setValueNull(long accessModifier) throws MXException, RemoteException {
		mbo.setValueNull(name, accessModifier);
	}

	public void setFlag(long flag, boolean state) {
		mbo.setFieldFlag(name, flag, state);
	}

	/** The attribute's field flags (READONLY, REQUIRED, ...). */
	public long getCurrentFieldAccess() {
		return mbo.getFieldFlags(name);
	}

	public void setReadOnly(boolean state) {
		mbo.setFieldFlag(name, MboConstants.READONLY, state);
	}

	// field state the REST serializer reads
	public boolean isHidden() { return false; }
	public boolean isRequired() { return getMboValueInfo() != null && getMboValueInfo().isRequired(); }
	/**
	 * Always false in this stub, even after setReadOnly sets the READONLY flag; the framework
	 * reports that flag.
	 */
	public boolean isReadOnly() { return false; }
	/**
	 * Always false in this stub; the framework reports whether the value changed since it was
	 * loaded.
	 */
	public boolean isModified() { return false; }
	/**
	 * False even when getList finds a table-domain list.
	 */
	public boolean hasList() { return false; }

	// runs the field classes' validation unless the access modifier turns it off; the attribute's title
	// (maxattribute.title, else its name); the value at load time
	public void validate(long accessModifier) throws MXException, RemoteException {
		if ((accessModifier & (MboConstants.NOVALIDATION | 1L)) != 0) {
			return;
		}
		for (MboValueListener l : new java.util.ArrayList<MboValueListener>(listeners)) {
			l.validate();
		}
	}

	public String getColumnTitle() {
		MboValueInfo mvi = getMboValueInfo();
		String title = mvi == null ? null : mvi.getTitle();
		return title == null || title.isEmpty() ? name : title;
	}

	public psdi.util.MaxType getInitialValue() throws MXException, RemoteException {
		return mbo.getInitialValue(name);
	}

	// a new unique id for the record: the next id of its set
	public void generateUniqueID() throws MXException, RemoteException {
		autoKey();
	}

	// whether the value is validated when the record is (every value is taken as it is here)
	private boolean toBeValidated = true;

	public void setToBeValidated(boolean state) {
		toBeValidated = state;
	}
}
