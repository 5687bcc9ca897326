// Stand-in for the server framework's remote interface of a set shown as a tree (top, children, parent, path).
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface HierarchicalMboSetRemote extends MboSetRemote {
	MboValueData[][] getTop(String[] attrs, int maxRows) throws MXException, RemoteException;

	MboValueData[][] getChildren(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

	MboValueData[] getParent(String object, String key, String[] attrs) throws MXException, RemoteException;

	MboValueData[][] getSiblings(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

	MboValueData[][] getPathToTop(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

	MboValueData[][] getAllHierarchies(String object, String key, String[] attrs, int maxRows) throws MXException, RemoteException;

	MboValueData[] getHierarchy(String object, String key) throws MXException, RemoteException;

	void setHierarchy(String object, String key, String hierarchy) throws MXException, RemoteException;

	MboValueData getUniqueIDValue(String object, String[] attributes, String[] values) throws MXException, RemoteException;
}
