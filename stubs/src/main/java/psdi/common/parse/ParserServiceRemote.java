// Stand-in for the expression parser service's remote interface.
package psdi.common.parse;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public interface ParserServiceRemote extends java.rmi.Remote {
	void parse(String expression, MboRemote mbo) throws MXException, RemoteException;

	void checkSqlInjection(String where) throws MXApplicationException, RemoteException;
}
