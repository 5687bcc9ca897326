// Stand-in for the server framework's business-object set: reads and writes its object's table over JDBC
// (where clause, QBE, order by, add, delete, save).
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public abstract class MboSet implements MboSetRemote {
	private static final Map<String, AtomicLong> ID_COUNTERS = new ConcurrentHashMap<String, AtomicLong>();

	private final MboServerInterface server;
	private String name;
	private UserInfo userInfo;
	private MboRemote owner;
	private String relationName;
	private String relationWhere;
	private String where;
	private String orderBy;
	private String app;
	private boolean qbeExact;
	private long flags;
	private final LinkedHashMap<String, String> qbe = new LinkedHashMap<String, String>();
	private List<Mbo> mbos;
	private int current = -1;

	public MboSet(MboServerInterface ms) throws RemoteException {
		this.server = ms;
	}

	protected abstract Mbo getMboInstance(MboSet ms) throws MXException, RemoteException;

	void setup(String objectName, UserInfo ui) {
		this.name = objectName.toUpperCase(Locale.ROOT);
		this.userInfo = ui;
	}

	// a set of the object with the where clause, made once per object and clause on this set
	private final java.util.Map<String, MboSetRemote> sharedSets = new java.util.HashMap<String, MboSetRemote>();

	public MboSetRemote getSharedMboSet(String objectName, String where) throws MXException, RemoteException {
		String key = objectName.toUpperCase(Locale.ROOT) + "|" + where;
		MboSetRemote set = sharedSets.get(key);
		if (set == null) {
			set = psdi.server.MXServer.getMXServer().getMboSet(objectName, getUserInfo());
			set.setWhere(where);
			set.reset();
			sharedSets.put(key, set);
		}
		return set;
	}

	// the value-list translator; whether QBE conditions are set; the user where clause for an alias; a column's sum
	public Translate getTranslator() {
		return MaximoDDFactory.getInstance().getMaximoDD().translator;
	}

	public boolean hasQbe() {
		return !getQbeWhere().isEmpty();
	}

	public String getUserWhere(String alias) throws MXException, RemoteException {
		return getUserWhere();
	}

	public double sum(String attributeName) throws MXException, RemoteException {
		double total = 0;
		for (int i = 0; getMbo(i) != null; i++) {
			if (!getMbo(i).toBeDeleted()) {
				total += getMbo(i).getDouble(attributeName);
			}
		}
		return total;
	}

	// this set on the object and user of another set (a set standing over another set's records)
	protected void setupAs(MboSet other) {
		setup(other.getName(), other.getUserInfo());
	}

	public void setOwner(MboRemote owner) { // public, as the set interface offers it
		this.owner = owner;
	}

	void setRelationship(String relationName, String relationWhere) {
		this.relationName = relationName;
		this.relationWhere = relationWhere;
	}

	public MboServerInterface getMboServer() {
		// a set the server created answers the service that owns its object, as the business objects cast it to AppService
		return server instanceof MXServer && name != null ? ((MXServer) server).getObjectService(name) : server;
	}

	public MboSetInfo getMboSetInfo() {
		return MboSetInfo.get(name);
	}

	// takes the object description (the set reads it by the object's name)
	public void setMboSetInfo(MboSetInfo info) throws RemoteException {
		if (info != null) name = info.getObjectName();
	}

	public String getName() {
		return name;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public MboRemote getOwner() {
		return owner;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public boolean isBasedOn(String objectName) {
		return name.equalsIgnoreCase(objectName);
	}

	public String getRelationName() {
		return relationName;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getWhere() {
		return where == null ? "" : where;
	}

	public void setQbe(String attributeName, String expression) throws MXException, RemoteException {
		if (expression == null || expression.isEmpty()) {
			qbe.remove(attributeName.toUpperCase(Locale.ROOT));
		} else {
			qbe.put(attributeName.toUpperCase(Locale.ROOT), expression);
		}
	}

	/** A value of the current record (false when there is none). */
	public boolean getBoolean(String attributeName) throws MXException, RemoteException {
		MboRemote m = getMbo();
		return m != null && m.getBoolean(attributeName);
	}

	/** A value of the current record ("" when there is none). */
	public String getString(String attributeName) throws MXException, RemoteException {
		MboRemote m = getMbo();
		return m == null ? "" : m.getString(attributeName);
	}

	/** Makes the record at the index the current one (null when there is none). */
	public MboRemote moveTo(int index) throws MXException, RemoteException {
		return getMbo(index);
	}

	/** Takes the record at the index out of the set. */
	public void remove(int index) throws MXException, RemoteException {
		List<Mbo> list = rows();
		if (index >= 0 && index < list.size()) {
			remove(list.get(index));
		}
	}

	/** Takes the record out of the set (it is neither saved nor deleted). */
	public void remove(MboRemote mbo) throws MXException, RemoteException {
		List<Mbo> list = rows();
		int i = list.indexOf(mbo);
		if (i >= 0) {
			list.remove(i);
			selection.remove(mbo);
			current = Math.min(current, list.size() - 1);
		}
	}

	/** A message of the MAXMESSAGES table, formatted with its parameters. */
	public String getMessage(String group, String key, Object[] params) {
		return MXServer.getMXServer().getMaxMessageCache().getMessage(group, key).getMessage(params);
	}

	public void addWarnings(psdi.util.MXException[] es) {
		if (es != null) {
			for (psdi.util.MXException e : es) {
				addWarning(e);
			}
		}
	}

	public psdi.util.logging.MXLogger getMboLogger() {
		return psdi.util.logging.MXLoggerFactory.getLogger("maximo.mbo." + getName());
	}

	/** Checks the records of the set (nothing more is checked here than each record's appValidate). */
	public void validate() throws MXException, RemoteException {
		for (Mbo m : rows()) {
			if (m.toBeSaved() && !m.toBeDeleted()) {
				m.appValidate();
			}
		}
	}

	public String getQbe(String attributeName) {
		return qbe.get(attributeName.toUpperCase(Locale.ROOT));
	}

	public void setQbeExactMatch(boolean exact) {
		qbeExact = exact;
	}

	public void setQbeExactMatch(String exact) {
		qbeExact = exact != null && (exact.equalsIgnoreCase("true") || exact.equals("1") || exact.equalsIgnoreCase("Y"));
	}

	public void resetQbe() {
		qbe.clear();
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderBy() {
		return orderBy == null ? "" : orderBy;
	}

	public void setFlag(long flag, boolean state) {
		flags = state ? flags | flag : flags & ~flag;
	}

	public boolean isFlagSet(long flag) {
		return (flags & flag) == flag;
	}

	/** The relationship, the where clause and the QBE conditions, joined by "and". */
	public String getCompleteWhere() {
		List<String> parts = new ArrayList<String>();
		if (relationWhere != null) {
			parts.add("(" + relationWhere + ")");
		}
		if (where != null && !where.trim().isEmpty()) {
			parts.add("(" + where + ")");
		}
		String qw = getQbeWhere();
		if (!qw.isEmpty()) {
			parts.add(qbeOr ? "(" + qw + ")" : qw);
		}
		return String.join(" and ", parts);
	}

	private String qbeCondition(String attribute, String expression) {
		String value = expression.trim();
		for (String op : new String[] { ">=", "<=", "!=", "<>", "=", ">", "<" }) {
			if (value.startsWith(op)) {
				String rest = value.substring(op.length()).trim();
				if (rest.length() >= 2 && rest.startsWith("\"") && rest.endsWith("\"")) {
					rest = rest.substring(1, rest.length() - 1); // a quoted QBE value is matched as it is
				}
				if (rest.equalsIgnoreCase("null")) {
					return attribute + (op.equals("=") ? " is null" : " is not null");
				}
				return attribute + " " + op + " " + SqlFormat.quote(rest);
			}
		}
		if (value.contains(",")) {
			StringBuilder in = new StringBuilder(attribute).append(" in (");
			String[] items = value.split(",");
			for (int i = 0; i < items.length; i++) {
				in.append(i == 0 ? "" : ", ").append(SqlFormat.quote(items[i].trim()));
			}
			return in.append(")").toString();
		}
		if (qbeExact || value.isEmpty()) {
			return attribute + " = " + SqlFormat.quote(value);
		}
		String pattern = value.contains("%") ? value : "%" + value + "%";
		return "upper(" + attribute + ") like " + SqlFormat.quote(pattern.toUpperCase(Locale.ROOT));
	}

	private String selectSql(String what) {
		String w = getCompleteWhere();
		StringBuilder sql = new StringBuilder("select ").append(what).append(" from ").append(getMboSetInfo().getEntityName());
		if (!w.isEmpty()) {
			sql.append(" where ").append(w);
		}
		return sql.toString();
	}

	private List<Mbo> rows() throws MXException, RemoteException {
		if (mbos == null) {
			mbos = new ArrayList<Mbo>();
			mboVec = mbos;
			if (!getMboSetInfo().isPersistent()) {
				return mbos;
			}
			String sql = selectSql("*") + (orderBy != null && !orderBy.trim().isEmpty() ? " order by " + orderBy : "");
			try {
				Connection con = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
				try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						for (int i = 1; i <= md.getColumnCount(); i++) {
							row.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
						}
						Mbo mbo = getMboInstance(this);
						mbo.loadRow(row);
						mbos.add(mbo);
						mbo.init();
						MXServer.getEventTopicTree().fire("maximo." + name.toLowerCase(Locale.ROOT) + ".init", mbo);
					}
				}
			} catch (SQLException e) {
				throw new MXSystemException("system", "sql", new Object[] { sql }, e);
			}
		}
		return mbos;
	}

	public MboRemote getMbo() {
		return mbos != null && current >= 0 && current < mbos.size() ? mbos.get(current) : null;
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException {
		List<Mbo> list = rows();
		if (index < 0 || index >= list.size()) {
			return null;
		}
		current = index;
		return list.get(index);
	}

	public MboRemote moveFirst() throws MXException, RemoteException {
		return getMbo(0);
	}

	public MboRemote moveNext() throws MXException, RemoteException {
		return getMbo(current + 1);
	}

	public MboRemote moveLast() throws MXException, RemoteException {
		return getMbo(rows().size() - 1);
	}

	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException {
		for (Mbo mbo : rows()) {
			if (mbo.getUniqueIDValue() == id) {
				return mbo;
			}
		}
		return null;
	}

	/** The rows in the database that match, or the records in memory once they are loaded. */
	public int count() throws MXException, RemoteException {
		if (mbos != null) {
			int n = 0;
			for (Mbo mbo : mbos) {
				if (!mbo.toBeDeleted()) {
					n++;
				}
			}
			return n;
		}
		if (!getMboSetInfo().isPersistent()) {
			return 0;
		}
		String sql = selectSql("count(*)");
		try {
			Connection con = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
			try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
				rs.next();
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	public int count(int countType) throws MXException, RemoteException {
		// The count type is ignored here and every call counts like count(); in the framework it
		// picks what is counted (the database rows, the additions, the deleted records or those
		// after save).
		return count();
	}

	public int getSize() {
		return mbos == null ? 0 : mbos.size();
	}

	public boolean isEmpty() throws MXException, RemoteException {
		return count() == 0;
	}

	public MboRemote add() throws MXException, RemoteException {
		return add(0);
	}

	/** A new record at the front of the set, with the next unique id, after the object's add(). */
	public MboRemote add(long accessModifier) throws MXException, RemoteException {
		// The access modifier is ignored in this stub, unlike the framework, which applies it to
		// the new record.
		return addAt(0);
	}

	public MboRemote addAtEnd() throws MXException, RemoteException {
		return addAtEnd(0);
	}

	public MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException {
		// The access modifier is ignored here as well; the framework applies it to the record
		// added at the end.
		return addAt(rows().size());
	}

	private MboRemote addAt(int index) throws MXException, RemoteException {
		List<Mbo> list = rows();
		Mbo mbo = getMboInstance(this);
		mbo.markNew();
		String idName = getMboSetInfo().getUniqueIDName();
		// (lead) a text key named like the unique id (PERSON.PERSONID) is the caller's to set, not a number
		if (idName != null && !"ALN".equals(getMboSetInfo().getMboValueInfo(idName).getMaxType())) {
			mbo.set(idName, Long.valueOf(nextId(idName)), NOACCESSCHECK);
		}
		if (insertOrg != null && getMboSetInfo().getAttribute("ORGID") != null) mbo.set("ORGID", insertOrg, NOACCESSCHECK);
		if (insertSite != null && getMboSetInfo().getAttribute("SITEID") != null) mbo.set("SITEID", insertSite, NOACCESSCHECK);
		list.add(index, mbo);
		current = index;
		mbo.add();
		mbo.init();
		MXServer.getEventTopicTree().fire("maximo." + name.toLowerCase(Locale.ROOT) + ".init", mbo);
		return mbo;
	}

	// the organization and site a new record takes
	private String insertOrg;
	private String insertSite;

	public void setInsertOrg(String orgId) {
		insertOrg = orgId;
	}

	public void setInsertSite(String siteId) {
		insertSite = siteId;
	}

	/**
	 * In this stub an id is the table's largest id, read once per table, plus one, then counted on
	 * in memory for the life of the JVM. For example, a max of 41 gives 42, then 43. Rows written
	 * by other means after that first read are not seen. The framework draws ids from the database
	 * sequence instead.
	 */
	private long nextId(String idName) throws MXException {
		String entity = getMboSetInfo().getEntityName();
		AtomicLong counter = ID_COUNTERS.get(entity);
		if (counter == null) {
			String sql = "select coalesce(max(" + idName + "), 0) from " + entity;
			try {
				Connection con = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
				try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
					rs.next();
					counter = new AtomicLong(rs.getLong(1));
				}
			} catch (SQLException | java.rmi.RemoteException e) {
				throw new MXSystemException("system", "sql", new Object[] { sql }, e);
			}
			AtomicLong prior = ID_COUNTERS.putIfAbsent(entity, counter);
			if (prior != null) {
				counter = prior;
			}
		}
		return counter.incrementAndGet();
	}

	// undelete, delete and drop every record, copy every record into another set, QBE on several attributes
	public void undeleteAll() throws MXException, RemoteException {
		for (Mbo mbo : rows()) mbo.undelete();
	}
	public void deleteAndRemoveAll() throws MXException, RemoteException {
		for (Mbo mbo : rows()) mbo.delete();
		for (int i = count() - 1; i >= 0; i--) remove(i);
	}
	public void copy(MboSetRemote toSet) throws MXException, RemoteException {
		for (Mbo mbo : rows()) if (!mbo.toBeDeleted()) mbo.copy(toSet);
	}
	// copy with add flags (not used here)
	public void copy(MboSetRemote toSet, long mboAddFlags) throws MXException, RemoteException {
		copy(toSet);
	}
	public void setQbe(String[] attributeNames, String[] expressions) throws MXException, RemoteException {
		for (int i = 0; i < attributeNames.length; i++) setQbe(attributeNames[i], expressions[i]);
	}

	public void deleteAll() throws MXException, RemoteException {
		deleteAll(0);
	}

	public void deleteAll(long accessModifier) throws MXException, RemoteException {
		for (Mbo mbo : rows()) {
			mbo.delete(accessModifier);
		}
	}

	public boolean toBeSaved() throws RemoteException { // throws as the parts override it
		if (mbos != null) {
			for (Mbo mbo : mbos) {
				if (mbo.toBeSaved()) {
					return true;
				}
			}
		}
		return false;
	}

	private psdi.txn.MXTransaction mxTransaction;

	/** The transaction the set is enlisted in; a set starts in one of its own. */
	public psdi.txn.MXTransaction getMXTransaction() {
		if (mxTransaction == null) {
			mxTransaction = new psdi.txn.MXTransaction();
			mxTransaction.add(this);
		}
		return mxTransaction;
	}

	public void setMXTransaction(psdi.txn.MXTransaction txn) {
		mxTransaction = txn;
		if (txn != null) {
			txn.add(this);
		}
	}

	public void save() throws MXException, RemoteException {
		save(0);
	}

	/** Validates and writes each changed record, then the changed sets of its relationships. */
	public void save(long flags) throws MXException, RemoteException {
		if (mbos == null) {
			return;
		}
		for (Mbo mbo : new ArrayList<Mbo>(mbos)) {
			if (mbo.toBeSaved() && !mbo.toBeDeleted()) {
				mbo.appValidate();
			}
		}
		List<Object[]> committed = new ArrayList<Object[]>();
		for (Mbo mbo : new ArrayList<Mbo>(mbos)) {
			if (mbo.toBeSaved()) {
				String topic = "maximo." + getName().toLowerCase() + (mbo.toBeDeleted() ? ".delete" : mbo.toBeAdded() ? ".add" : ".update");
				psdi.server.MXServer.getEventTopicTree().fire(topic, mbo);
				if (getMboSetInfo().isPersistent()) {
					mbo.save();
				} else if (!(mbo.toBeAdded() && mbo.toBeDeleted())) {
					saveElsewhere(mbo);
				}
				committed.add(new Object[] { topic, mbo });
			}
			for (MboSetRemote related : new ArrayList<MboSetRemote>(mbo.getRelatedSets().values())) { // the map's sets
				related.save(flags);
			}
		}
		List<Mbo> kept = new ArrayList<Mbo>();
		for (Mbo mbo : mbos) {
			if (!mbo.toBeDeleted()) {
				mbo.saved();
				kept.add(mbo);
			}
		}
		mbos = kept;
		mboVec = kept;
		for (Object[] c : committed) {
			psdi.server.MXServer.getEventTopicTree().firePostCommit((String) c[0], c[1]);
		}
	}

	/** A non-persistent set's changed record goes to the set's insertMbo / updateMbo / deleteMbo (a plain set keeps it nowhere). */
	private void saveElsewhere(Mbo mbo) throws MXException, RemoteException {
		try {
			Connection con = MXServer.getMXServer().getDBManager().getConnection(getUserInfo().getConnectionKey());
			if (mbo.toBeDeleted()) {
				deleteMbo(con, mbo);
			} else if (mbo.toBeAdded()) {
				insertMbo(con, mbo);
			} else {
				updateMbo(con, mbo);
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
	}

	protected void insertMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
	}

	protected void updateMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
	}

	protected void deleteMbo(Connection con, Mbo mbo) throws MXException, RemoteException, SQLException {
	}

	private Mbo zombie;

	/** A record of this set's object that is not one of its rows: it answers metadata and relationships. */
	public MboRemote getZombie() throws MXException, RemoteException {
		if (zombie == null) {
			zombie = getMboInstance(this);
		}
		return zombie;
	}

	/** The user's where clause (here the set's where clause). */
	public void setUserWhere(String where) throws MXException, RemoteException {
		setWhere(where);
	}

	public boolean notExist() throws MXException, RemoteException {
		return count() == 0;
	}

	/** The smallest value of an attribute over the rows (0 for none). */
	public double min(String attributeName) throws MXException, RemoteException {
		return minMax(attributeName, true);
	}

	/** The largest value of an attribute over the rows (0 for none). */
	public double max(String attributeName) throws MXException, RemoteException {
		return minMax(attributeName, false);
	}

	private double minMax(String attributeName, boolean min) throws MXException, RemoteException {
		Double best = null;
		for (int i = 0; getMbo(i) != null; i++) {
			MboRemote m = getMbo(i);
			if (m.toBeDeleted() || m.isNull(attributeName)) {
				continue;
			}
			double d = m.getDouble(attributeName);
			if (best == null || (min ? d < best : d > best)) {
				best = d;
			}
		}
		return best == null ? 0 : best;
	}

	// the records read, under the name the parts' sets read them by (null until read)
	protected List<Mbo> mboVec = new ArrayList<Mbo>(); // empty until read

	public void reset() throws MXException, RemoteException { // throws as the parts override it
		mbos = null;
		mboVec = new ArrayList<Mbo>(); // empty, not null, as the parts' sets read its size before a read
		current = -1;
	}

	public void clear() throws MXException, RemoteException { // throws as the parts override it
		reset();
	}

	/** Drops the records read. */
	public void cleanup() throws MXException, RemoteException {
		close();
	}

	public void close() throws MXException, RemoteException {
		mbos = null; // as reset(), which the parts' sets override
		mboVec = new ArrayList<Mbo>();
		current = -1;
	}

	private final List<psdi.util.MXException> warnings = new ArrayList<psdi.util.MXException>();

	/** Keeps a warning for the caller of the save. */
	public void addWarning(psdi.util.MXException e) {
		warnings.add(e);
	}

	public psdi.util.MXException[] getWarnings() {
		return warnings.toArray(new psdi.util.MXException[0]);
	}

	public boolean hasWarnings() {
		return !warnings.isEmpty();
	}

	// drops the set's warnings
	public void clearWarnings() {
		warnings.clear();
	}

	private final java.util.Vector<MboRemote> selection = new java.util.Vector<MboRemote>();

	/** The records selected (a copy). */
	/** A where clause split into the clause and its ORDER BY part; null when it has no ORDER BY. */
	public static String[] splitOrderBy(String clause) {
		if (clause == null) {
			return null;
		}
		int at = clause.toLowerCase(Locale.ROOT).lastIndexOf(" order by ");
		if (at < 0) {
			return null;
		}
		return new String[] { clause.substring(0, at), clause.substring(at + " order by ".length()) };
	}

	public java.util.Vector getSelection() {
		return new java.util.Vector<MboRemote>(selection);
	}

	public void selectAll() throws MXException, RemoteException {
		selection.clear();
		selection.addAll(rows());
	}

	// selects the record at the index
	public void select(int index) throws MXException, RemoteException {
		MboRemote mbo = getMbo(index);
		if (mbo != null && !selection.contains(mbo)) selection.add(mbo);
	}

	public void unselectAll() {
		selection.clear();
	}

	/** Drops the changes not yet saved: the set reads its rows again. */
	public void rollback() throws MXException, RemoteException {
		reset();
	}

	// QBE joined by "or", QBE over several attributes or values, the user where, row skipping
	private boolean qbeOr;
	private final List<String> qbeMulti = new ArrayList<String>();
	private String userWhere;

	public void setQbeOperatorOr() { qbeOr = true; }

	/** The QBE conditions alone, joined by "and" (or "or" after setQbeOperatorOr). */
	public String getQbeWhere() {
		List<String> parts = new ArrayList<String>();
		for (Map.Entry<String, String> e : qbe.entrySet())
			parts.add(qbeCondition(e.getKey(), e.getValue()));
		parts.addAll(qbeMulti);
		return String.join(qbeOr ? " or " : " and ", parts);
	}

	public void setQbe(String attributeName, String[] values) throws MXException, RemoteException {
		setQbe(attributeName, values == null ? null : String.join(",", values));
	}

	/** The value searched in any of the attributes. */
	public void setQbe(String[] attributeNames, String expression) {
		List<String> ors = new ArrayList<String>();
		for (String a : attributeNames)
			ors.add(qbeCondition(a.toUpperCase(Locale.ROOT), expression));
		qbeMulti.add("(" + String.join(" or ", ors) + ")");
	}

	public String getUserWhere() { return userWhere != null ? userWhere : getWhere(); }
	public void setUserWhereAfterParse(String w) throws MXException, RemoteException { userWhere = w; setWhere(w); } // throws as the parts override it
	public String getUserName() throws MXException, RemoteException { return getUserInfo().getUserName(); }
	public int newMboIndex() { return qbeMulti.size() + (int) (System.nanoTime() & 0xffff); }
	/**
	 * These two do nothing in this stub; in the framework they change the order by with NVL
	 * defaults and skip the first rows of the query.
	 */
	public void setOrderByNVL(Map<String, String[]> nvl) { }
	public void setSkipFirstNRows(int n) { }

	// the data-dictionary view of one attribute of the set's object: no value, the attribute's length
	public MboValueData getMboValueData(String attributeName) throws MXException, RemoteException {
		MboValueInfo info = getMboSetInfo().getAttribute(attributeName);
		return new MboValueData(null, info == null ? 0 : info.getLength());
	}

	// adds one record to the selection (once)
	public void select(MboRemote mbo) {
		if (!selection.contains(mbo)) {
			selection.add(mbo);
		}
	}

	// the relationship clause, the application's where and the where pieces a set may add (none here);
	// a value set on the current record
	public String getRelationship() { return relationWhere; }
	public void setRelationship(String relationClause) { this.relationWhere = relationClause; }
	private String appWhere;
	public String getAppWhere() throws MXException, RemoteException { return appWhere; }
	public void setAppWhere(String whereClause) throws MXException, RemoteException { this.appWhere = whereClause; }
	public String appendToWhere() throws MXException, RemoteException { return null; }
	public String getUserPrefWhere() throws MXException, RemoteException { return null; }
	public String getMaxAppsWhere() throws MXException, RemoteException { return null; }
	public String getQualifiedWhere() throws MXException, RemoteException { return null; }
	public void setValue(String attributeName, java.util.Date value, long accessModifier) throws MXException, RemoteException {
		getMbo().setValue(attributeName, value, accessModifier);
	}

	// values of the current record (null/0 when there is none) and an attribute's description
	public boolean isNull(String attributeName) throws MXException, RemoteException {
		MboRemote m = getMbo();
		return m == null || m.isNull(attributeName);
	}
	public int getInt(String attributeName) throws MXException, RemoteException {
		MboRemote m = getMbo();
		return m == null ? 0 : m.getInt(attributeName);
	}
	public MboValueInfoStatic getMboValueInfoStatic(String attributeName) {
		return getMboSetInfo().getMboValueInfo(attributeName);
	}
}
