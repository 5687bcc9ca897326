// Stand-in for the currency service (maxservice CURRENCY): an organization's base currency (organization.basecurrency1) and the
// exchange rate between two currencies on a date (exchange rows; 1 for the same currency, 0 when no rate is entered).
package psdi.app.currency;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class CurrencyService extends AppService implements CurrencyServiceRemote {
	public CurrencyService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public String getBaseCurrency1(String orgId, UserInfo userInfo) throws MXException, RemoteException {
		return query("select basecurrency1 from organization where orgid = ?", orgId);
	}

	public double getCurrencyExchangeRate(UserInfo userInfo, String fromCurrency, String toCurrency, Date date, String orgId) throws MXException, RemoteException {
		if (fromCurrency == null || fromCurrency.equals(toCurrency)) {
			return 1.0;
		}
		Timestamp at = new Timestamp((date == null ? new Date() : date).getTime());
		String rate = query("select exchangerate from exchange where currencycode = ? and currencycodeto = ? and orgid = ?"
				+ " and (activedate is null or activedate <= ?) and (expiredate is null or expiredate >= ?) order by activedate desc",
				fromCurrency, toCurrency, orgId, at, at);
		return rate == null ? 0.0 : Double.parseDouble(rate);
	}

	private String query(String sql, Object... args) throws MXException, RemoteException {
		try {
			Connection con = mxServer.getDBManager().getConnection(mxServer.getDBManager().getSystemConnectionKey());
			try (PreparedStatement ps = con.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) {
					ps.setObject(i + 1, args[i]);
				}
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? rs.getString(1) : null;
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}
}
