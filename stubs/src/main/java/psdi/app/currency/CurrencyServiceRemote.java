// Stand-in for the currency service's remote interface.
package psdi.app.currency;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface CurrencyServiceRemote extends java.rmi.Remote {
	String getBaseCurrency1(String orgId, UserInfo userInfo) throws MXException, RemoteException;

	double getCurrencyExchangeRate(UserInfo userInfo, String fromCurrency, String toCurrency, Date date, String orgId) throws MXException, RemoteException;
}
