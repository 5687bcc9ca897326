// Stand-in for the integration framework's service: inbound structure messages, the notification queue (a table); publish
// channels and web-service interactions do not run here.
package psdi.iface.mic;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class MicService extends AppService implements MicServiceRemote { // MicServiceRemote
	public MicService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public void invokeChannel(String channelName, MboRemote mbo) throws MXException, RemoteException {
	}

	// the object structure of a publish channel (maxifaceout.intpointname), or null
	public String getMosNameForPubChannel(String channelName) throws MXException, RemoteException {
		try (java.sql.PreparedStatement ps = getMXServer().getDBManager().getConnection(getMXServer().getDBManager().getSystemConnectionKey())
				.prepareStatement("select intpointname from maxifaceout where upper(ifacename) = upper(?)")) {
			ps.setString(1, channelName);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (java.sql.SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
	}

	// the notification queue: here the notfqueue table, which keeps each queued message as a row
	public String getQueueToWrite() throws MXException, RemoteException {
		return "NOTFQUEUE";
	}

	/**
	 * Queues a notification: a notfqueue row with the queue's name, the user it is for, its properties (as JSON), its
	 * JSON data or its text, and the time. The row is written with the caller's transaction (at once when there is none).
	 */
	public void writeDataToNotificationQueue(psdi.txn.MXTransaction mxtran, String eventForUser, java.util.Map<String, String> properties,
			psdi.security.UserInfo userInfo, byte[] queueData, String textData, boolean syntheticEvent) throws MXException, RemoteException {
		psdi.mbo.MboSetRemote queue = getMXServer().getMboSet("NOTFQUEUE", userInfo);
		MboRemote msg = queue.add();
		String queueName = properties.get("destjndiname");
		msg.setValue("QUEUENAME", queueName != null ? queueName : getQueueToWrite());
		msg.setValue("EVENTFORUSER", eventForUser);
		com.ibm.json.java.JSONObject props = new com.ibm.json.java.JSONObject();
		props.putAll(properties);
		msg.setValue("PROPERTIES", props.toString());
		if (queueData != null) {
			msg.setValue("DATA", queueData);
		}
		msg.setValue("TEXTDATA", textData);
		msg.setValue("QUEUETIME", getMXServer().getDate());
		if (mxtran != null) {
			mxtran.add(queue);
		} else {
			queue.save();
		}
	}

	public void wsinteraction(String interactionName, MboRemote mbo) throws MXException, RemoteException {
	}

	/**
	 * Loads an XML document of an object structure (for example SyncMXASSET / MXASSETSet / ASSET / ASSETNUM) into its main
	 * object: each element named as the main object adds a record whose attributes take the texts of its child elements.
	 */
	public void processObjectStructureService(byte[] data, String osName, String action, psdi.security.UserInfo userInfo,
			psdi.txn.MXTransaction trans) throws MXException, RemoteException {
		org.jdom.Document doc;
		try {
			doc = new org.jdom.input.SAXBuilder().build(new java.io.ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new psdi.util.MXApplicationException("iface", "invalidxml", new Object[] { e.getMessage() }, e);
		}
		if (action != null) { // the structure's user exit: the script <ACTION>.<STRUCTURE>.EXTEXIT.IN may change the message
			com.ibm.tivoli.maximo.script.ScriptExternalExit exit = new com.ibm.tivoli.maximo.script.ScriptExternalExit();
			exit.setExitContext(null, osName, action, null, osName, userInfo, getMXServer().getDBManager().getConnection(userInfo.getConnectionKey()));
			doc = exit.setDataIn(new StructureData(doc)).getData();
		}
		String objectName = mainObject(osName);
		MicSetIn processor = processor(osName); // the object structure's processing class runs each record
		if (processor != null) {
			java.util.List<org.jdom.Element> els = new java.util.ArrayList<org.jdom.Element>();
			for (java.util.Iterator<?> it = doc.getDescendants(new org.jdom.filter.ElementFilter()); it.hasNext();) {
				org.jdom.Element el = (org.jdom.Element) it.next();
				if (el.getName().equalsIgnoreCase(objectName)) els.add(el);
			}
			for (org.jdom.Element el : els) {
				StructureData struc = new StructureData(doc);
				struc.setCurrentElement(el);
				processor.processRecord(struc, objectName, userInfo);
			}
			return;
		}
		com.ibm.json.java.JSONArray records = new com.ibm.json.java.JSONArray();
		for (java.util.Iterator<?> it = doc.getDescendants(new org.jdom.filter.ElementFilter()); it.hasNext();) {
			org.jdom.Element el = (org.jdom.Element) it.next();
			if (el.getName().equalsIgnoreCase(objectName)) {
				com.ibm.json.java.JSONObject record = new com.ibm.json.java.JSONObject();
				for (Object c : el.getChildren()) {
					org.jdom.Element child = (org.jdom.Element) c;
					if (child.getChildren().isEmpty()) {
						record.put(child.getName(), child.getTextTrim().isEmpty() ? null : child.getTextTrim());
					}
				}
				records.add(record);
			}
		}
		processOSLCAsJSON(records, osName, action, userInfo, trans, null, "xml");
	}

	// a new instance of the object structure's processing class (maxintobject.procclass) when it is an inbound processor
	private MicSetIn processor(String osName) throws MXException {
		String sql = "select procclass from maxintobject where intobjectname = ?";
		String className = null;
		try {
			psdi.server.DBManager db = getMXServer().getDBManager();
			try (java.sql.PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(sql)) {
				ps.setString(1, osName.toUpperCase());
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					if (rs.next()) className = rs.getString(1);
				}
			}
			if (className == null || className.trim().isEmpty()) return null;
			Object p = Class.forName(className.trim()).getConstructor().newInstance();
			return p instanceof MicSetIn ? (MicSetIn) p : null;
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			throw new psdi.util.MXSystemException("system", "sql", new Object[] { sql }, e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof MXException ? (MXException) e.getCause() : new psdi.util.MXSystemException("iface", "procclass", new Object[] { className }, e);
		} catch (ReflectiveOperationException e) {
			throw new psdi.util.MXSystemException("iface", "procclass", new Object[] { className }, e);
		}
	}

	private String mainObject(String osName) throws MXException {
		String sql = "select objectname from maxintobjdetail where intobjectname = ? and parentobjname is null order by objectorder";
		try {
			psdi.server.DBManager db = getMXServer().getDBManager();
			try (java.sql.PreparedStatement ps = db.getConnection(db.getSystemConnectionKey()).prepareStatement(sql)) {
				ps.setString(1, osName.toUpperCase());
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						return rs.getString(1);
					}
				}
			}
		} catch (java.sql.SQLException | java.rmi.RemoteException e) {
			throw new psdi.util.MXSystemException("system", "sql", new Object[] { sql }, e);
		}
		throw new psdi.util.MXApplicationException("iface", "invalidmos", new Object[] { osName });
	}

	/**
	 * Loads JSON documents (an object, or an array of objects) into the main object of an object structure (maxintobjdetail
	 * row without parent): a document whose key values (the object's unique id) name a record updates that record (Sync,
	 * Update), any other adds a record (Update refuses it: iface#missingkeys); the record's attributes take the document's
	 * values; an attribute the object does not have, or a text in a numeric attribute, is an error. The records' sets join
	 * the transaction, which saves them (a preview rolls back).
	 */
	public void processOSLCAsJSON(com.ibm.json.java.JSONArtifact data, String osName, String action, psdi.security.UserInfo userInfo,
			psdi.txn.MXTransaction trans, java.util.Map<String, Object> context, String format) throws MXException, RemoteException {
		String objectName = mainObject(osName);
		java.util.List<Object> docs = new java.util.ArrayList<Object>();
		if (data instanceof com.ibm.json.java.JSONArray) {
			docs.addAll((com.ibm.json.java.JSONArray) data);
		} else {
			docs.add(data);
		}
		psdi.mbo.MboSetRemote set = getMXServer().getMboSet(objectName, userInfo);
		java.util.List<psdi.mbo.MboSetRemote> sets = new java.util.ArrayList<psdi.mbo.MboSetRemote>();
		sets.add(set);
		for (Object doc : docs) {
			MboRemote mbo = "Create".equalsIgnoreCase(action) ? null : findByKey(objectName, (com.ibm.json.java.JSONObject) doc, userInfo, sets);
			if (mbo == null && "Update".equalsIgnoreCase(action)) {
				throw new psdi.util.MXApplicationException("iface", "missingkeys", new Object[] { objectName });
			}
			if (mbo == null) {
				mbo = set.add();
			}
			for (Object o : ((com.ibm.json.java.JSONObject) doc).entrySet()) {
				java.util.Map.Entry<?, ?> e = (java.util.Map.Entry<?, ?>) o;
				String attr = String.valueOf(e.getKey());
				psdi.mbo.MboValueInfo mvi = set.getMboSetInfo().getMboValueInfo(attr);
				if (mvi == null) {
					throw new psdi.util.MXApplicationException("iface", "invalidattr", new Object[] { attr, objectName });
				}
				if (e.getValue() == null) {
					if (!attr.equalsIgnoreCase(set.getMboSetInfo().getUniqueIDName())) { // a new record keeps the id it was given
						mbo.setValueNull(attr);
					}
					continue;
				}
				if (mvi.isNumeric() && !(e.getValue() instanceof Number)) {
					try {
						new java.math.BigDecimal(String.valueOf(e.getValue()).trim());
					} catch (NumberFormatException nfe) {
						throw new psdi.util.MXApplicationException("system", "notnumber", new Object[] { attr, e.getValue() });
					}
				}
				mbo.setValue(attr, String.valueOf(e.getValue()));
			}
		}
		// an import preview (integration context property preview = 1) keeps nothing; without a caller's transaction
		// the records are saved at once
		if (IntegrationContext.getCurrentContext() != null && Integer.valueOf(1).equals(IntegrationContext.getCurrentContext().getIntegerProperty("preview"))) {
			return;
		}
		for (psdi.mbo.MboSetRemote s : sets) {
			if (trans != null) {
				trans.add(s);
			} else {
				s.save();
			}
		}
	}

	// the record of the object whose key values (unique id) the document gives, read into a set of its own; null when the
	// document gives no key or no record has it
	private MboRemote findByKey(String objectName, com.ibm.json.java.JSONObject doc, psdi.security.UserInfo userInfo,
			java.util.List<psdi.mbo.MboSetRemote> sets) throws MXException, RemoteException {
		psdi.mbo.MboSetRemote found = getMXServer().getMboSet(objectName, userInfo);
		String[] keys = found.getMboSetInfo().getKeyAttributes();
		if (keys.length == 0) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			for (Object k : doc.keySet()) {
				if (keys[i].equalsIgnoreCase(String.valueOf(k))) {
					values[i] = doc.get(k);
				}
			}
			if (values[i] == null) {
				return null;
			}
			where.append(i == 0 ? "" : " and ").append(keys[i]).append(" = :").append(i + 1);
		}
		psdi.mbo.SqlFormat sf = new psdi.mbo.SqlFormat(userInfo, where.toString());
		for (int i = 0; i < keys.length; i++) {
			sf.setObject(i + 1, objectName, keys[i], String.valueOf(values[i]));
		}
		found.setWhere(sf.format());
		found.reset();
		MboRemote mbo = found.getMbo(0);
		if (mbo != null) {
			sets.add(found);
		}
		return mbo;
	}

	// the one queue here is the notification queue: its messages of that queue name are deleted (selector and count not used)
	public void deleteQueueData(String queueName, String selector, int count, psdi.security.UserInfo userInfo) throws MXException, RemoteException {
		try (java.sql.PreparedStatement ps = getMXServer().getDBManager().getConnection(userInfo.getConnectionKey())
				.prepareStatement("delete from notfqueue where queuename = ?")) {
			ps.setString(1, queueName);
			ps.executeUpdate();
		} catch (java.sql.SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
	}
}
