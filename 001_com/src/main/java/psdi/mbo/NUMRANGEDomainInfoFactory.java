/*
 * Loads every numeric range domain in one query ordered by domainid and then rangesegment. It
 * builds one NUMRANGEDomainInfoBase per domainid, stores it in the repository and returns a list
 * of NUMRANGEDomainInfo shells that carry only the rowstamp. Each row adds one range segment under
 * its site and org.
 */
package psdi.mbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

public class NUMRANGEDomainInfoFactory extends DomainInfoFactory {

	/**
	 * Creates domain info objects from the database.
	 * 
	 * @param con
	 *            A database connection
	 * @exception MXException
	 *                if something goes wrong
	 */
	public List load(Connection con) throws MXException {
		Vector<NUMRANGEDomainInfo> result = new Vector<NUMRANGEDomainInfo>();
		Statement s = null;
		ResultSet rs = null;
		String lastColumn;
		try {
			s = con.createStatement();
			if (MXServer.isMTEnabled())
				s
						.execute(new SqlFormat(
								"select distinct dom.domainid, dom.rangesegment, dom.rangeminimum, dom.rangemaximum, dom.rangeinterval, dom.siteid, dom.orgid, dom.numrangedomainid, dom.tenantid from numrangedomain dom  order by dom.domainid, dom.rangesegment")
								.format());
			else
				s
						.execute(new SqlFormat(
								"select distinct dom.domainid, dom.rangesegment, dom.rangeminimum, dom.rangemaximum, dom.rangeinterval, dom.siteid, dom.orgid, dom.numrangedomainid from numrangedomain dom  order by dom.domainid, dom.rangesegment")
								.format());
			rs = s.getResultSet();
			lastColumn = "";
			NUMRANGEDomainInfoBase di = null;
			while (rs.next()) {
				String column = rs.getString(1);
				// The rowstamp is the numrangedomainid of the first row of each domain, read as an
				// int and used without an offset.
				long rowstamp = rs.getInt(8);
				int tenantId = 0;
				if (MXServer.isMTEnabled())
					tenantId = rs.getInt(9);
				// A new domain starts whenever domainid changes. Because the query orders by
				// domainid, all segments of one domain are consecutive.
				if (!column.equals(lastColumn)) {
					di = new NUMRANGEDomainInfoBase(column, rowstamp);
					if (MXServer.isMTEnabled()) {
						di.setTenantId(tenantId);
					}
					di.addToRepository();
					NUMRANGEDomainInfo shell = new NUMRANGEDomainInfo(rowstamp);
					result.addElement(shell);
					lastColumn = column;
				} else if (tenantId != 0 && di.getTenantId() == 0) {
					// repeated domain row carrying a tenant id: save it
					di.setTenantId(tenantId);
					di.addToRepository();
				}
				String siteId = rs.getString(6);
				String orgId = rs.getString(7);
				// A detail is created only the first time a site/org pair appears, so later
				// segments for that pair reuse it.
				if (!di.contains(siteId, orgId)) {
					NUMRANGEDomainInfoBase.Detail detail = di
							.initDetailObject(siteId, orgId);
					di.setDetail(siteId, orgId, detail);
				}
				String smin = rs.getString(3);
				String smax = rs.getString(4);
				String sinterval = rs.getString(5);
				// Note, if mins, max, interval are null, we set them to some
				// huge values
				double min = smin != null ? (new Double(smin)).doubleValue()
						: -1.7976931348623157E308D;
				double max = smax != null ? (new Double(smax)).doubleValue()
						: Double.MAX_VALUE;
				double interval = sinterval != null ? (new Double(sinterval))
						.doubleValue() : Double.MAX_VALUE;
				// Segments reach addSegment in rangesegment order within each domain.
				di.addSegment(min, max, interval, siteId, orgId);
			}
		} catch (SQLException e) {
			// Logged, then rethrown with only the SQL error code as a parameter.
			Object[] params = { Integer.toString(e.getErrorCode()) };
			FixedLoggers.MAXIMOLOGGER.error(e);
			throw new MXSystemException("system", "sql", params);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			try {
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}
}
