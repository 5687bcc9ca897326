// Stand-in for the integration framework's inbound processing base of an object structure (maxintobject.procclass):
// runs one inbound record through the subclass's steps and saves what it made.
package psdi.iface.mic;

import java.rmi.RemoteException;
import java.util.Locale;

import org.jdom.Element;

import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class MicSetIn {
	public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("maximo.integration");

	protected StructureData struc;
	protected MboRemote mbo;
	protected UserInfo userInfo;
	protected String processTable;
	protected MboSetRemote primaryMboSet;
	protected String actionInd;

	public MicSetIn() throws MXException, RemoteException {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/** The integration service (MIC), on which the processing creates its sets. */
	public MboServerInterface getMboServer() {
		try {
			return (MboServerInterface) MXServer.getMXServer().lookup("MIC");
		} catch (MXException | RemoteException e) {
			return MXServer.getMXServer();
		}
	}

	/** The record's own checks before anything is made: the framework's answer is "process" (1). */
	public int checkBusinessRules() throws MXException, RemoteException {
		return 1;
	}

	public int checkBusinessRules(MboSetRemote mboSet, String processTable) throws MXException, RemoteException {
		return 1;
	}

	/** Values a subclass sets before the message's values are applied; 7 skips applying them. */
	public int presetMboRules() throws MXException, RemoteException {
		return 1;
	}

	public void setAdditionalData(MboSetRemote mboSet, String processTable) throws MXException, RemoteException {
	}

	/** The set the record goes to: a set of the processed object. */
	public MboSetRemote createMboSet(boolean first, MboRemote owner, MosDetailInfo info, String processTable) throws MXException, RemoteException {
		return getMboServer().getMboSet(processTable, userInfo);
	}

	/**
	 * Processes the current record of the message for the object: the subclass's checks, the set and record (added when
	 * the subclass made none), the message's values on the record's attributes, the subclass's additional data and
	 * checks; then the record's set (and the primary set) is saved. Returns the record.
	 */
	public MboRemote processRecord(StructureData data, String objectName, UserInfo ui) throws MXException, RemoteException {
		struc = data;
		userInfo = ui;
		processTable = objectName;
		actionInd = data.getAction();
		mbo = null;
		primaryMboSet = null;
		checkBusinessRules();
		MboSetRemote set = createMboSet(true, null, null, processTable);
		if (mbo == null) {
			mbo = set.add();
		}
		if (set == null) {
			set = mbo.getThisMboSet();
		}
		if (presetMboRules() != 7) {
			// Only the current element's simple child elements are applied here. Child objects
			// nested in the structure are never processed in this stub, unlike the integration
			// framework, which processes them as child records of this one.
			for (Object o : data.getCurrentElement().getChildren()) {
				Element e = (Element) o;
				String attr = e.getName().toUpperCase(Locale.ROOT);
				if (!e.getChildren().isEmpty() || e.getTextTrim().isEmpty() || set.getMboSetInfo().getMboValueInfo(attr) == null
						|| attr.equals(set.getMboSetInfo().getUniqueIDName())) {
					continue;
				}
				mbo.setValue(attr, e.getTextTrim(), MboConstants.NOACCESSCHECK);
			}
		}
		setAdditionalData(set, processTable);
		checkBusinessRules(set, processTable);
		mbo.getThisMboSet().save();
		if (primaryMboSet != null && primaryMboSet != mbo.getThisMboSet() && primaryMboSet.toBeSaved()) {
			primaryMboSet.save();
		}
		return mbo;
	}
}
