// Stand-in for the server framework's business object: keeps its values, reports them typed, and writes its row when saved.
package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Mbo implements MboRemote {
	private final MboSet thisSet;
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> original = new HashMap<String, Object>();
	private final Set<String> modified = new HashSet<String>();
	private final Map<String, Long> fieldFlags = new HashMap<String, Long>();
	private final Map<String, MboSetRemote> relatedSets = new HashMap<String, MboSetRemote>();
	private boolean newMbo;
	private boolean deleted;
	private long flags;

	public Mbo(MboSet ms) throws RemoteException {
		this.thisSet = ms;
	}

	/** Called once the values of a loaded or added record are in place. */
	public void init() throws MXException {
	}

	/** Called when the record is added to its set. */
	public void add() throws MXException, RemoteException {
	}

	public void appValidate() throws MXException, RemoteException {
		MXServer.getEventTopicTree().fire("maximo." + getName().toLowerCase(Locale.ROOT) + ".appvalidate", this);
	}

	public void canDelete() throws MXException, RemoteException {
	}

	void loadRow(Map<String, Object> row) {
		values.putAll(row);
		original.putAll(row);
	}

	void markNew() {
		newMbo = true;
	}

	void saved() {
		newMbo = false;
		markedModified = false;
		modified.clear();
		original.clear();
		original.putAll(values);
	}

	Object getValueObject(String attributeName) {
		return values.get(attributeName.toUpperCase(Locale.ROOT));
	}

	Map<String, Object> getValues() {
		return values;
	}

	Set<String> getModifiedNames() {
		return modified;
	}

	public MboSetInfo getMboSetInfo() {
		return thisSet.getMboSetInfo();
	}

	public MboValueInfo getMboValueInfo(String attributeName) {
		return getMboSetInfo().getMboValueInfo(attributeName);
	}

	private final Map<String, MboValue> mboValues = new HashMap<String, MboValue>();

	/** The attribute's value object (one per attribute, so its listeners stay), with its field class attached. */
	public MboValue getMboValue(String attributeName) {
		String name = attributeName.toUpperCase(Locale.ROOT);
		MboValue mv = mboValues.get(name);
		if (mv == null) {
			mv = new MboValue(this, name);
			mboValues.put(name, mv);
			String className = getMboSetInfo().getFieldClassName(name);
			if (className != null) {
				try {
					MboValueListener l = (MboValueListener) Class.forName(className).getConstructor(MboValue.class).newInstance(mv);
					mv.addMboValueListener(l);
					if (l instanceof MboValueAdapter) {
						((MboValueAdapter) l).init();
					}
				} catch (MXException | RemoteException e) {
					throw new IllegalStateException("field class " + className + " of " + getName() + "." + name, e);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("field class " + className + " of " + getName() + "." + name, e);
				}
			}
		}
		return mv;
	}

	/** Runs the attribute's field classes: validate unless the access modifier says no validation, then action unless no action. */
	private void fieldClasses(String name, long accessModifier) throws MXException {
		// Callers pass the framework's no-validation flag as the low bit (e.g. 11L, 9L) as well as NOVALIDATION.
		boolean validate = (accessModifier & (NOVALIDATION | 1L)) == 0;
		boolean act = (accessModifier & NOACTION) == 0;
		if (!validate && !act) {
			return;
		}
		try {
			for (MboValueListener l : new ArrayList<MboValueListener>(getMboValue(name).getMboValueListeners())) {
				if (validate) {
					l.validate();
				}
				if (act) {
					l.action();
				}
			}
		} catch (RemoteException e) {
			throw new MXSystemException("system", "remote", e);
		}
	}

	// the hook a business object stamps its change on (changedate, changeby)
	public void modify() throws MXException, RemoteException {
	}

	public MboServerInterface getMboServer() {
		// the service that owns the object, as the business objects cast it to AppService
		return thisSet == null ? MXServer.getMXServer() : thisSet.getMboServer();
	}

	public String getName() {
		return thisSet.getName();
	}

	/** The name of the user the record is worked on by. */
	public String getUserName() {
		return thisSet.getUserInfo().getUserName();
	}

	public UserInfo getUserInfo() throws RemoteException { // throws as MboRemote.getUserInfo does
		return thisSet.getUserInfo();
	}

	/** the transaction of the record's set. */
	public psdi.txn.MXTransaction getMXTransaction() {
		return thisSet.getMXTransaction();
	}

	public MboSetRemote getThisMboSet() {
		return thisSet;
	}

	public MboRemote getOwner() {
		return thisSet.getOwner();
	}

	/** The record's rowstamp column as text (empty when the table has none). */
	public String getRowStamp() throws MXException, RemoteException {
		return getMboValueInfo("ROWSTAMP") == null ? "" : getString("ROWSTAMP");
	}

	public boolean isBasedOn(String objectName) {
		return getName().equalsIgnoreCase(objectName);
	}

	public String getString(String attributeName) throws MXException, RemoteException {
		Object v = getValueObject(attributeName);
		if (v == null) {
			return "";
		}
		if (v instanceof BigDecimal) {
			BigDecimal b = ((BigDecimal) v).stripTrailingZeros();
			return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
		}
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue() ? "1" : "0";
		}
		// This uses a fixed pattern whatever the locale, unlike the framework, which formats dates
		// for the user's locale.
		if (v instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
		}
		return v.toString();
	}

	private Number number(String attributeName) throws MXException {
		Object v = getValueObject(attributeName);
		if (v == null) {
			return Integer.valueOf(0);
		}
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue() ? 1 : 0;
		}
		String s = v.toString().trim();
		if (s.isEmpty()) {
			return Integer.valueOf(0);
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new MXApplicationException("system", "notnumber", new Object[] { attributeName, s });
		}
	}

	public int getInt(String attributeName) throws MXException, RemoteException {
		return number(attributeName).intValue();
	}

	public long getLong(String attributeName) throws MXException, RemoteException {
		return number(attributeName).longValue();
	}

	public double getDouble(String attributeName) throws MXException, RemoteException {
		return number(attributeName).doubleValue();
	}

	public float getFloat(String attributeName) throws MXException, RemoteException {
		return number(attributeName).floatValue();
	}

	public boolean getBoolean(String attributeName) throws MXException, RemoteException {
		Object v = getValueObject(attributeName);
		if (v == null) {
			return false;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		String s = v.toString().trim();
		return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true");
	}

	public Date getDate(String attributeName) throws MXException, RemoteException {
		Object v = getValueObject(attributeName);
		if (v == null || v instanceof Date) {
			return v instanceof Timestamp ? new Date(((Timestamp) v).getTime()) : (Date) v;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v.toString());
		} catch (ParseException e) {
			throw new MXApplicationException("system", "notdate", new Object[] { attributeName, v });
		}
	}

	public boolean isNull(String attributeName) throws MXException, RemoteException {
		Object v = getValueObject(attributeName);
		return v == null || (v instanceof String && ((String) v).isEmpty());
	}

	/** Stores a value; a read-only attribute refuses it unless the access check is off. */
	protected void set(String attributeName, Object value, long accessModifier) throws MXException {
		String name = attributeName.toUpperCase(Locale.ROOT);
		Long f = fieldFlags.get(name);
		if (f != null && (f & READONLY) == READONLY && (accessModifier & NOACCESSCHECK) == 0) {
			throw new MXApplicationException("system", "readonly", new Object[] { name });
		}
		if (value instanceof String && ((String) value).isEmpty()) {
			value = null;
		}
		Object prior = values.get(name);
		boolean wasModified = modified.contains(name);
		values.put(name, value);
		modified.add(name);
		// as the framework does, a value equal to the current one runs no field class (validate, action)
		if (prior == null ? value == null : prior.equals(value) || (prior instanceof byte[] && value instanceof byte[] && java.util.Arrays.equals((byte[]) prior, (byte[]) value))) {
			return;
		}
		try {
			fieldClasses(name, accessModifier);
		} catch (MXException e) {
			// a refused value is taken back
			values.put(name, prior);
			if (!wasModified) {
				modified.remove(name);
			}
			throw e;
		}
	}

	public void setValue(String attributeName, String value) throws MXException, RemoteException {
		set(attributeName, value, 0);
	}

	public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, value, accessModifier);
	}

	public void setValue(String attributeName, int value) throws MXException, RemoteException {
		set(attributeName, Integer.valueOf(value), 0);
	}

	public void setValue(String attributeName, int value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, Integer.valueOf(value), accessModifier);
	}

	public void setValue(String attributeName, long value) throws MXException, RemoteException {
		set(attributeName, Long.valueOf(value), 0);
	}

	public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, Long.valueOf(value), accessModifier);
	}

	public void setValue(String attributeName, double value) throws MXException, RemoteException {
		set(attributeName, Double.valueOf(value), 0);
	}

	public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, Double.valueOf(value), accessModifier);
	}

	public void setValue(String attributeName, float value) throws MXException, RemoteException {
		set(attributeName, Double.valueOf(value), 0);
	}

	public void setValue(String attributeName, float value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, Double.valueOf(value), accessModifier);
	}

	public void setValue(String attributeName, boolean value) throws MXException, RemoteException {
		set(attributeName, Integer.valueOf(value ? 1 : 0), 0);
	}

	public void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, Integer.valueOf(value ? 1 : 0), accessModifier);
	}

	public void setValue(String attributeName, Date value) throws MXException, RemoteException {
		set(attributeName, value == null ? null : new Timestamp(value.getTime()), 0);
	}

	public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, value == null ? null : new Timestamp(value.getTime()), accessModifier);
	}

	public void setValue(String attributeName, byte[] value) throws MXException, RemoteException {
		set(attributeName, value, 0);
	}

	/** The value-list translator of the data dictionary. */
	public Translate getTranslator() {
		return MaximoDDFactory.getInstance().getMaximoDD().translator;
	}

	/** The record that holds the attribute: this one, or for "REL.ATTR" the first record of REL. */
	public MboRemote getMboForAttribute(String attributeName) throws MXException, RemoteException {
		int dot = attributeName.indexOf('.');
		if (dot < 0) {
			return this;
		}
		return getMboSet(attributeName.substring(0, dot)).getMbo(0);
	}

	public void setValue(String attributeName, byte[] value, long accessModifier) throws MXException, RemoteException {
		set(attributeName, value, accessModifier);
	}

	public void setValueNull(String attributeName) throws MXException, RemoteException {
		set(attributeName, null, 0);
	}

	public void setValueNull(String attributeName, long accessModifier) throws MXException, RemoteException {
		set(attributeName, null, accessModifier);
	}

	/** The set of the named relationship (maxrelationship: name, parent, child, whereclause) of this record. */
	public MboSetRemote getMboSet(String relationshipName) throws MXException, RemoteException {
		String key = relationshipName.toUpperCase(Locale.ROOT);
		MboSetRemote set = relatedSets.get(key);
		if (set == null) {
			String[] rel = MXServer.getMXServer().getRelationship(getName(), key);
			if (rel == null) {
				throw new MXApplicationException("system", "norelationship", new Object[] { key, getName() });
			}
			set = getMboSet(key, rel[0], rel[1]);
		}
		return set;
	}

	/** A set of the object with no relationship clause, kept under the name. */
	/** A zombie is a record that stands for no row (see MboSet.getZombie); records here are never zombies. */
	public boolean isZombie() {
		return false;
	}

	/** A new record of the set with this record's values (the unique id excepted, the set gives a new one). */
	public MboRemote copy(MboSetRemote toSet) throws MXException, RemoteException {
		Mbo copy = (Mbo) toSet.addAtEnd();
		String idName = copy.getUniqueIDName();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (!e.getKey().equals(idName) && copy.getMboValueInfo(e.getKey()) != null) {
				copy.set(e.getKey(), e.getValue(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
			}
		}
		return copy;
	}

	public MboValueInfoStatic getMboValueInfoStatic(String attributeName) {
		return getMboValueInfo(attributeName);
	}

	/** Signature options are not checked here: every option is granted. */
	public void sigOptionAccessAuthorized(String optionName) throws MXException, RemoteException {
	}

	public MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException {
		return getMboSet(name, objectName, "");
	}

	long getFieldFlags(String attributeName) {
		Long f = fieldFlags.get(attributeName.toUpperCase(Locale.ROOT));
		return f == null ? 0 : f;
	}

	public MboSetRemote getMboSet(String name, String objectName, String relationship) throws MXException, RemoteException {
		String key = name.toUpperCase(Locale.ROOT);
		// A new set is always built and replaces any set kept under the name, unlike the
		// framework, which hands back the set already made.
		MboSet set = (MboSet) MXServer.getMXServer().getMboSet(objectName, getUserInfo());
		set.setOwner(this);
		set.setRelationship(key, relationship == null || relationship.isEmpty() ? null : new SqlFormat(this, relationship).format());
		relatedSets.put(key, set);
		return set;
	}

	// the related set of that name already made on this record, or null
	public MboSetRemote getInstanciatedMboSet(String name) {
		return relatedSets.get(name.toUpperCase(Locale.ROOT));
	}

	// what saving the record does: insert, update or delete
	protected String getRecordType() {
		return deleted ? "delete" : newMbo ? "insert" : "update";
	}

	// the related sets made on this record, by name (the map itself, as the business objects drop entries)
	protected Map<String, MboSetRemote> getRelatedSets() {
		return relatedSets;
	}

	// drops all related sets, or those of the given names; a method-access check (none here); an event hook
	protected void clearRelatedSets() {
		relatedSets.clear();
	}

	protected void clearRelatedSets(java.util.Collection names) {
		relatedSets.keySet().removeAll(names);
	}

	public void checkMethodAccess(String methodName, long accessModifier) throws MXException, RemoteException {
	}

	public void fireEvent(String type) throws MXException, RemoteException {
	}

	// copy into a set (the add flags are not used here); another object's description; an attribute's initial value
	public MboRemote copy(MboSetRemote toSet, long mboAddFlags) throws MXException, RemoteException {
		return copy(toSet);
	}

	protected MboSetInfo getMboSetInfo(String objectName) {
		return MboSetInfo.get(objectName);
	}

	public psdi.util.MaxType getMboInitialValue(String attributeName) throws MXException, RemoteException {
		return getInitialValue(attributeName);
	}

	public void delete() throws MXException, RemoteException {
		delete(0);
	}

	public void delete(long accessModifier) throws MXException, RemoteException {
		if ((accessModifier & NOACCESSCHECK) == 0) {
			canDelete();
		}
		deleted = true;
	}

	public void undelete() throws MXException, RemoteException {
		deleted = false;
	}

	// duplicate, copy into this record's own set, values copied from another record, multi-language values (one language here)
	public MboRemote duplicate() throws MXException, RemoteException { return copy(); }
	public MboRemote copy() throws MXException, RemoteException { return copy(getThisMboSet()); }
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException { return false; }
	public String getOrgSiteForMaxvar(String maxvarName) throws MXException, RemoteException { return null; }
	public void setAppDefaultValue() throws MXException, RemoteException { }
	public String getInsertOrganization() throws MXException, RemoteException { return getUserInfo().getInsertOrg(); }
	// the site new records go to
	public String getInsertSite() throws MXException, RemoteException { return getUserInfo().getInsertSite(); }
	public void copyValue(MboRemote source, String[] sourceAttrs, String[] destAttrs, long accessModifier) throws MXException, RemoteException {
		for (int i = 0; i < sourceAttrs.length; i++)
			set(destAttrs[i].toUpperCase(Locale.ROOT), ((Mbo) source).values.get(sourceAttrs[i].toUpperCase(Locale.ROOT)), accessModifier);
	}
	public String getString(String attributeName, String langCode) throws MXException, RemoteException { return getString(attributeName); }
	public void setMLValue(String attributeName, String langCode, String value, long accessModifier) throws MXException, RemoteException { setValue(attributeName, value, accessModifier); }
	public MboValueData getMboValueData(String attributeName) throws MXException, RemoteException { // with the attribute's length
		MboValueInfo info = getMboSetInfo().getAttribute(attributeName);
		Object v = values.get(attributeName.toUpperCase(Locale.ROOT));
		if (v == null && info != null && info.getTypeAsInt() == 0) v = ""; // an empty character value is "", as getString gives
		return new MboValueData(v, info == null ? 0 : info.getLength());
	}
	// the values of several attributes
	public MboValueData[] getMboValueData(String[] attributeNames) throws MXException, RemoteException {
		MboValueData[] data = new MboValueData[attributeNames.length];
		for (int i = 0; i < attributeNames.length; i++) data[i] = getMboValueData(attributeNames[i]);
		return data;
	}

	public boolean toBeDeleted() {
		return deleted;
	}

	public boolean toBeAdded() {
		return newMbo;
	}

	public boolean isNew() {
		return newMbo;
	}

	/** false forgets the changes made so far (they are not written); true marks the record to be saved . */
	public void setModified(boolean flag) {
		markedModified = flag;
		if (!flag) {
			modified.clear();
		}
	}

	private boolean markedModified; // set by setModified(true), cleared when saved

	public boolean isModified() {
		return markedModified || !modified.isEmpty();
	}

	public boolean isModified(String attributeName) {
		return modified.contains(attributeName.toUpperCase(Locale.ROOT));
	}

	public boolean toBeSaved() throws RemoteException { // throws as the parts override it
		return newMbo || deleted || markedModified || !modified.isEmpty();
	}

	public String getUniqueIDName() {
		return getMboSetInfo().getUniqueIDName();
	}

	public long getUniqueIDValue() throws MXException, RemoteException {
		String name = getUniqueIDName();
		return name == null ? 0 : getLong(name);
	}

	public void setFieldFlag(String attributeName, long flag, boolean state) {
		String name = attributeName.toUpperCase(Locale.ROOT);
		long f = fieldFlags.containsKey(name) ? fieldFlags.get(name) : 0;
		fieldFlags.put(name, state ? f | flag : f & ~flag);
	}

	public void setFieldFlag(String[] attributeNames, long flag, boolean state) {
		for (String name : attributeNames) {
			setFieldFlag(name, flag, state);
		}
	}

	public void setFlag(long flag, boolean state) {
		flags = state ? flags | flag : flags & ~flag;
	}

	public boolean isFlagSet(long flag) {
		return (flags & flag) == flag;
	}

	/** The rows of a relationship as a list. */
	public List<MboRemote> getMboList(String relationshipName) throws MXException, RemoteException {
		MboSetRemote set = getMboSet(relationshipName);
		List<MboRemote> list = new ArrayList<MboRemote>();
		for (int i = 0; set.getMbo(i) != null; i++) {
			list.add(set.getMbo(i));
		}
		return list;
	}

	/** The locale of the user the record was read for. */
	public java.util.Locale getClientLocale() {
		return thisSet.getUserInfo().getLocale();
	}

	/** The record's site and organization ({siteid, orgid}; null where the object has no such attribute). */
	public String[] getSiteOrg() throws MXException, RemoteException {
		return new String[] { getMboValueInfo("SITEID") == null || isNull("SITEID") ? null : getString("SITEID"),
				getMboValueInfo("ORGID") == null || isNull("ORGID") ? null : getString("ORGID") };
	}

	/** The value the attribute had when the record was loaded (or last saved). */
	public psdi.util.MaxType getInitialValue(String attributeName) throws MXException, RemoteException {
		MboValueInfo mvi = getMboValueInfo(attributeName);
		return new psdi.util.MaxType(mvi == null ? 0 : mvi.getTypeAsInt(), original.get(attributeName.toUpperCase(Locale.ROOT)));
	}

	/** Writes this record's row: insert when new, update of the changed columns, delete when marked. */
	protected void save() throws MXException, RemoteException {
		MboSetInfo info = getMboSetInfo();
		if (!info.isPersistent() || (newMbo && deleted) || !toBeSaved()) {
			return;
		}
		String idName = info.getUniqueIDName();
		List<String> cols = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		if (deleted) {
			sql.append("delete from ").append(info.getEntityName());
			appendKey(sql, args, idName);
		} else if (newMbo) {
			for (Map.Entry<String, Object> e : values.entrySet()) {
				if (info.getMboValueInfo(e.getKey()) != null && e.getValue() != null) {
					cols.add(e.getKey());
					args.add(e.getValue());
				}
			}
			sql.append("insert into ").append(info.getEntityName()).append(" (").append(String.join(", ", cols)).append(") values (");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(")");
		} else {
			for (String name : modified) {
				if (info.getMboValueInfo(name) != null) {
					cols.add(name + " = ?");
					args.add(values.get(name));
				}
			}
			if (cols.isEmpty()) {
				return;
			}
			sql.append("update ").append(info.getEntityName()).append(" set ").append(String.join(", ", cols));
			appendKey(sql, args, idName);
		}
		MXServer server = MXServer.getMXServer();
		try {
			Connection con = server.getDBManager().getConnection(getUserInfo().getConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql.toString())) {
				for (int i = 0; i < args.size(); i++) {
					ps.setObject(i + 1, args.get(i));
				}
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql.toString() }, e);
		}
	}

	private void appendKey(StringBuilder sql, List<Object> args, String idName) {
		sql.append(" where ");
		if (idName != null) {
			sql.append(idName).append(" = ?");
			args.add(values.get(idName));
			return;
		}
		boolean first = true;
		for (Map.Entry<String, Object> e : original.entrySet()) {
			if (e.getValue() != null && getMboSetInfo().getMboValueInfo(e.getKey()) != null) {
				sql.append(first ? "" : " and ").append(e.getKey()).append(" = ?");
				args.add(e.getValue());
				first = false;
			}
		}
		if (first) {
			sql.append("1 = 0");
		}
	}

	// context values of a record, and plain answers the REST serializer reads
	private final java.util.Map<String, Object> mboCtx = new java.util.HashMap<String, Object>();
	public Object getMboCtx(String key) { return mboCtx.get(key); }
	public void setMboCtx(String key, Object value) { mboCtx.put(key, value); }
	public void removeCtx(String key) { mboCtx.remove(key); }
	public String getESId() { return null; }
	public Object getRowStampObject() throws MXException, RemoteException { return getRowStamp(); }
	/**
	 * This is always false, unlike the framework, which answers true for a changed record that is
	 * not new.
	 */
	public boolean toBeUpdated() { return false; }
	/**
	 * Every option is granted here, unlike the framework, which checks the user's grant of the
	 * option.
	 */
	public boolean sigopGranted(String option) throws MXException, RemoteException { return true; }
	public byte[] getBytes(String attr) throws MXException, RemoteException { // a binary value as it is, other values as their text
		Object v = getValueObject(attr);
		try {
			if (v instanceof java.sql.Blob) return ((java.sql.Blob) v).getBytes(1, (int) ((java.sql.Blob) v).length());
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		if (v instanceof byte[]) return (byte[]) v;
		String s = getString(attr); return s == null ? null : s.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
	/**
	 * This is always null, unlike the framework, which gives the set a lookup on the attribute
	 * offers.
	 */
	public MboSetRemote getList(String attr) throws MXException, RemoteException { return null; }
	public java.util.Vector getDeleteForInsertList() { return new java.util.Vector(); }

	// selects this record in its set (see MboSet.getSelection)
	public void select() throws MXException, RemoteException {
		((MboSet) getThisMboSet()).select(this);
	}

	// marks the record as read from its source (false) or new (true); the resource a record came from;
	// whether relationship wheres are resolved without SQL
	public void setNewMbo(boolean b) {
		newMbo = b;
	}

	private String resourceName;
	private boolean resolveNoSqlWhere;

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setResolveNoSqlWhere(boolean b) {
		this.resolveNoSqlWhere = b;
	}
	// the record's logger
	public psdi.util.logging.MXLogger getMboLogger() {
		return psdi.util.logging.MXLoggerFactory.getLogger("maximo.mbo");
	}
}
