/*
 * Reads numeric domains from the database and stores one NUMERICDomainInfoBase per domain in the
 * repository. It returns a list of NUMERICDomainInfo shells that carry only each domain's
 * rowstamp. The bulk load runs two queries: one groups numericdomain rows by domain, site and org
 * (and tenant when multitenancy is on); the other picks NUMERIC-type maxdomain entries that have
 * no numericdomain rows. Each result row adds a site/org detail, and a per-row query on
 * maxdomvalcond adds condition object names and can fill in a missing tenant id. The second load
 * method does the same for a single requested domain.
 */
package psdi.mbo;

import java.rmi.RemoteException;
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

/**
 * This class is the factory for the NUMERICDomainInfo classes.
 */

public class NUMERICDomainInfoFactory extends DomainInfoFactory {

	/**
	 * Creates domain info objects from the database.
	 * 
	 * @param con
	 *            A database connection
	 * @exception MXException
	 *                if something goes wrong
	 */
	public List load(Connection con) throws MXException {
		// The tenant id column is selected only when multitenancy is on, and column 5 is read
		// under the same check.
		String[] queries = null;
		if (MXServer.isMTEnabled())
			queries = new String[] {
					"select domainid, siteid, orgid, min(numericdomainid), tenantid from numericdomain group by domainid, siteid, orgid, tenantid order by domainid",
					"select domainid, '', '', maxdomainid, tenantid from maxdomain where not exists (select 1 from numericdomain where domainid=maxdomain.domainid) and domaintype in (select value from synonymdomain where domainid='DOMTYPE' and maxvalue='NUMERIC')" };
		else
			queries = new String[] {
					"select domainid, siteid, orgid, min(numericdomainid) from numericdomain group by domainid, siteid, orgid order by domainid",
					"select domainid, '', '', maxdomainid from maxdomain where not exists (select 1 from numericdomain where domainid=maxdomain.domainid) and domaintype in (select value from synonymdomain where domainid='DOMTYPE' and maxvalue='NUMERIC')" };
		// Holds only the rowstamp shells; the full domain data goes to the repository through
		// addToRepository.
		Vector<NUMERICDomainInfo> result = new Vector<NUMERICDomainInfo>();
		Statement s = null;
		ResultSet rs = null;
		String lastDomain;
		// The queries run one after another and reuse s and rs; the finally block closes both
		// before the next query starts.
		for (int i = 0; i < queries.length; i++) {
			try {
				s = con.createStatement();
				s.execute(queries[i]);
				rs = s.getResultSet();
				NUMERICDomainInfoBase di = null;
				// Reset for each query. The second query excludes domains that have numericdomain
				// rows, so it cannot continue a domain begun by the first.
				lastDomain = null;
				while (rs.next()) // get a domain
				{
					String domainId = rs.getString(1);
					String siteId = rs.getString(2);
					String orgId = rs.getString(3);
					// The rowstamp is the fourth column plus a fixed offset; for example, a
					// minimum id of 25 gives 4000000000025.
					long rowstamp = 4000000000000L + rs.getLong(4);
					int tenantId = 0;
					if (MXServer.isMTEnabled())
						tenantId = rs.getInt(5);
					// A row starts a new domain info only when its domainid differs from the
					// previous row's. The first query orders by domainid, so all rows of one
					// domain arrive together and add details to the same di.
					if (lastDomain == null || !lastDomain.equals(domainId)) {
						di = new NUMERICDomainInfoBase(domainId, rowstamp);
						if (MXServer.isMTEnabled()) {
							di.setTenantId(tenantId);
						}
						di.addToRepository();
						NUMERICDomainInfo shell = new NUMERICDomainInfo(
								rowstamp);
						result.addElement(shell);
						lastDomain = domainId;
					} else if (tenantId != 0 && di.getTenantId() == 0) {
						// repeated domain row carrying a tenant id: save it
						di.setTenantId(tenantId);
						di.addToRepository();
					}
					// Every row adds a detail keyed by its own site and org. Rows from the second
					// query carry constant site and org columns.
					ALNDomainInfoBase.Detail detail = di.initDetailObject();
					detail.siteId = siteId;
					detail.orgId = orgId;
					di.setDetail(siteId, orgId, detail);
					// condition objnames
					Statement s2 = null;
					ResultSet condObjects = null;
					try {
						s2 = con.createStatement();
						// Runs once per result row, so a domain with several site/org rows reads
						// maxdomvalcond once for each of them.
						SqlFormat sqlf = null;
						if (MXServer.isMTEnabled())
							sqlf = new SqlFormat(
									"select distinct objectname, tenantid from maxdomvalcond where domainid=:1");
						else
							sqlf = new SqlFormat(
									"select distinct objectname from maxdomvalcond where domainid=:1");
						sqlf.setString(1, domainId);
						condObjects = s2.executeQuery(sqlf.format());
						while (condObjects.next()) {
							di.addConditionObj(condObjects.getString(1));
							// A tenant id from a condition row is used only while the domain still
							// has tenant 0, and the info is then added to the repository again.
							if (MXServer.isMTEnabled()
									&& di.getTenantId() == 0) {
								int tid = condObjects.getInt(2);
								if (tid != 0) {
									di.setTenantId(tid);
									di.addToRepository();
								}
							}
						}
					} catch (Throwable t) {
						// Any failure in the condition lookup is printed, and the loop carries on
						// with the next domain row.
						t.printStackTrace();
					} finally {
						condObjects.close();
						s2.close();
					}
				}
			} catch (SQLException e) {
				// The SQL error is logged and rethrown as an MXSystemException that carries only
				// the error code as a parameter.
				Object[] params = { Integer.toString(e.getErrorCode()) };
				FixedLoggers.MAXIMOLOGGER.error(e);
				throw new MXSystemException("system", "sql", params);
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
				try {
					if (s != null) {
						s.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Creates domain info objects from the database for a particular domain
	 * 
	 * @param con
	 *            A database connection
	 * @exception MXException
	 *                if something goes wrong
	 */
	public List load(Connection con, String domainIdInput) throws MXException {
		Vector<NUMERICDomainInfo> result = new Vector<NUMERICDomainInfo>();
		Statement s = null;
		ResultSet rs = null;
		String lastDomain;
		try {
			SqlFormat sqf = null;
			try {
				if (MXServer.isMTEnabled()) {
					sqf = new SqlFormat(
							"select dom.domainid, dom.siteId, dom.orgId, min(dom.numericdomainid), dom.tenantid from numericdomain dom where dom.domainid=:1 group by dom.domainid, dom.siteId, dom.orgId, dom.tenantid");
				} else {
					sqf = new SqlFormat(
							"select dom.domainid, dom.siteId, dom.orgId, min(dom.numericdomainid) from numericdomain dom where dom.domainid=:1 group by dom.domainid, dom.siteId, dom.orgId");
				}
				// The requested domain id is bound through the MAXDOMAIN.DOMAINID attribute.
				sqf.setObject(1, "MAXDOMAIN", "DOMAINID", domainIdInput);
			} catch (RemoteException e)
			{
				// return an empty result instead of failing
				return result;
			}
			s = con.createStatement();
			s.execute(sqf.format());
			rs = s.getResultSet();
			NUMERICDomainInfoBase di = null;
			lastDomain = null;
			// The where clause fixes domainid, so the first row creates the single domain info and
			// each later row, one per site/org (and tenant) group, only adds a detail.
			while (rs.next()) // get a domain
			{
				String domainId = rs.getString(1);
				String siteId = rs.getString(2);
				String orgId = rs.getString(3);
				// Uses the same offset as the bulk load, so both paths give one domain the same
				// rowstamp.
				long rowstamp = 4000000000000L + rs.getLong(4);
				int tenantId = 0;
				if (MXServer.isMTEnabled())
					tenantId = rs.getInt(5);
				if (lastDomain == null || !lastDomain.equals(domainId)) {
					di = new NUMERICDomainInfoBase(domainId, rowstamp);
					if (MXServer.isMTEnabled()) {
						di.setTenantId(tenantId);
					}
					di.addToRepository();
					NUMERICDomainInfo shell = new NUMERICDomainInfo(rowstamp);
					result.addElement(shell);
					lastDomain = domainId;
				} else if (tenantId != 0 && di.getTenantId() == 0) {
					// repeated domain row carrying a tenant id: save it
					di.setTenantId(tenantId);
					di.addToRepository();
				}
				ALNDomainInfoBase.Detail detail = di.initDetailObject();
				detail.siteId = siteId;
				detail.orgId = orgId;
				di.setDetail(siteId, orgId, detail);
				// condition objnames
				Statement s2 = null;
				ResultSet condObjects = null;
				try {
					s2 = con.createStatement();
					SqlFormat sqlf = null;
					if (MXServer.isMTEnabled())
						sqlf = new SqlFormat(
								"select distinct objectname, tenantid from maxdomvalcond where domainid=:1");
					else
						sqlf = new SqlFormat(
								"select distinct objectname from maxdomvalcond where domainid=:1");
					sqlf.setString(1, domainId);
					condObjects = s2.executeQuery(sqlf.format());
					while (condObjects.next()) {
						di.addConditionObj(condObjects.getString(1));
						if (MXServer.isMTEnabled() && di.getTenantId() == 0) {
							int tid = condObjects.getInt(2);
							if (tid != 0) {
								di.setTenantId(tid);
								di.addToRepository();
							}
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					condObjects.close();
					s2.close();
				}
			}
		} catch (SQLException e) {
			// Unlike the bulk load, the SQLException is passed along as the cause with its error
			// code.
			throw new MXSystemException("sql", Integer.toString(e
					.getErrorCode()), e);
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
