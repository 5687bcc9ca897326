// Stand-in for the integration framework's object structure definition class: serialization rules that keep every record.
package psdi.iface.mos;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class MosDefinitionImpl implements MosConstants {
	private String mosName;
	private java.util.Map<String, ?> definitionMetaData;

	public void setMosName(String mosName) { this.mosName = mosName; }
	public String getMosName() { return mosName; }
	public void setPrimaryMbo(MboRemote mbo) { }
	public void setOSPrimaryMbo(MboRemote mbo) { }
	public java.util.Map<String, ?> getDefinitionMetaData() { return definitionMetaData; }
	public void setDefinitionMetaData(java.util.Map<String, ?> o) { definitionMetaData = o; }
	/**
	 * Each hook processes every record unchanged; the real class applies the structure's
	 * conditions and processing rules.
	 */
	public int applyAPICondition(MboRemote mbo, MosDetailInfo info) throws MXException, RemoteException { return PROCESS_MBO; }
	public int checkBusinessRules(MboRemote mbo, MosDetailInfo info, Map<String, Object> ovrd) throws MXException, RemoteException { return PROCESS_MBO; }
	public int scriptSkipMboRules(MboRemote mbo, MosDetailInfo info) throws MXException, RemoteException { return PROCESS_MBO; }
	public void scriptOverrideRules(MboRemote mbo, MosDetailInfo info, Map<String, Object> ovrd) throws MXException, RemoteException { }
	public Set<String> scriptSkipColRules(MboRemote mbo, MosDetailInfo info, Set<String> cols) throws MXException, RemoteException { return cols; }
	public Set<String> getColumnsToSkip(MboRemote mbo) throws MXException, RemoteException { return null; }
	public void postSerializationRules(MboRemote mbo, MosDetailInfo info) throws MXException, RemoteException { }
	public boolean forceDiscardChildMboSet(boolean event, MboSetRemote set, MosDetailInfo info) throws MXException, RemoteException { return false; }
	public byte[] serializationEnd(byte[] data) throws MXException, RemoteException { return data; }
}
