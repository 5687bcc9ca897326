// Stand-in for the expression parser service's remote interface.
package psdi.common.parse;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ParserServiceRemote extends java.rmi.Remote {
	String parse(String expression, MboRemote mbo) throws MXException, RemoteException;
}
