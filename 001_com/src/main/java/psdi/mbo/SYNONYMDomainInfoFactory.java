/*
 * Builds synonym domain metadata from the synonymdomain table. Each domainid gets one
 * SYNONYMDomainInfoBase registered in the repository, with one detail per site/org combination and
 * the condition object names read from maxdomvalcond. The caller receives a list of
 * SYNONYMDomainInfo shells that carry only the computed rowstamp. One load covers every domain and
 * the other covers one named domain. In multitenant mode the queries also read tenantid, and a
 * domain with tenant 0 may take its tenant from its condition rows.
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

public class SYNONYMDomainInfoFactory extends DomainInfoFactory
{
    /**
     * Returns one shell per distinct domainid, in domainid order. The bases themselves reach
     * callers only through the repository.
     */
    public List load(Connection con) throws MXException
    {
        final Vector<SYNONYMDomainInfo> result = new Vector<SYNONYMDomainInfo>();
        Statement s = null;
        ResultSet rs = null;
        try {
            s = con.createStatement();
            if (MXServer.isMTEnabled()) {
                // Ordering by domainid keeps the rows of one domain adjacent, which the lastDomain
                // check below depends on to build a single base per domain.
                s.execute(new SqlFormat("select domainid, siteid, orgid, min(synonymdomainid), tenantid from synonymdomain group by domainid, siteid, orgid, tenantid order by domainid").format());
            }
            else {
                s.execute(new SqlFormat("select domainid, siteid, orgid, min(synonymdomainid) from synonymdomain group by domainid, siteid, orgid order by domainid").format());
            }
            rs = s.getResultSet();
            SYNONYMDomainInfoBase di = null;
            String lastDomain = null;
            while (rs.next()) {
                final String domainId = rs.getString(1);
                final String siteId = rs.getString(2);
                final String orgId = rs.getString(3);
                // The rowstamp is a fixed offset plus the lowest synonymdomainid in the group, so
                // a minimum id of 42 gives 5000000000042.
                final long rowstamp = 5000000000000L + rs.getLong(4);
                int tenantId = 0;
                if (MXServer.isMTEnabled()) {
                    tenantId = rs.getInt(5);
                }
                // A new base and shell are made only when domainid changes. Further site/org rows
                // of the same domain just add details to the current base.
                if (lastDomain == null || !lastDomain.equals(domainId)) {
                    di = new SYNONYMDomainInfoBase(domainId, rowstamp);
                    if (MXServer.isMTEnabled()) {
                        di.setTenantId(tenantId);
                    }
                    di.addToRepository();
                    final SYNONYMDomainInfo shell = new SYNONYMDomainInfo(rowstamp);
                    result.add(shell);
                    lastDomain = domainId;
                }
                // Each grouped row becomes a detail keyed by its site and org, either of which may
                // be null.
                final ALNDomainInfoBase.Detail detail = di.initDetailObject();
                detail.siteId = siteId;
                detail.orgId = orgId;
                di.setDetail(siteId, orgId, detail);
                Statement s2 = null;
                ResultSet condObjects = null;
                try {
                    // The condition lookup runs once for each grouped row, using a separate
                    // statement on the same connection.
                    s2 = con.createStatement();
                    SqlFormat sqlf = null;
                    if (MXServer.isMTEnabled()) {
                        sqlf = new SqlFormat("select distinct objectname, tenantid from maxdomvalcond where domainid=:1");
                    }
                    else {
                        sqlf = new SqlFormat("select distinct objectname from maxdomvalcond where domainid=:1");
                    }
                    sqlf.setString(1, domainId);
                    condObjects = s2.executeQuery(sqlf.format());
                    while (condObjects.next()) {
                        di.addConditionObj(condObjects.getString(1));
                        // Every object name is added first. A base still at tenant 0 then takes
                        // the first nonzero tenantid from the condition rows and is registered
                        // again so the repository sees that tenant.
                        if (MXServer.isMTEnabled() && di.getTenantId() == 0) {
                            final int tid = condObjects.getInt(2);
                            if (tid == 0) {
                                // A tenant 0 condition row skips only the tenant step, because its
                                // object name has already been added.
                                continue;
                            }
                            di.setTenantId(tid);
                            di.addToRepository();
                        }
                    }
                }
                catch (Throwable t) {
                    // A failure in the condition lookup is printed, and loading continues with the
                    // next grouped row, so that domain may lack some condition objects.
                    t.printStackTrace();
                }
                finally {
                    condObjects.close();
                    s2.close();
                }
            }
        }
        catch (SQLException e) {
            // The vendor error code goes into the message parameters after the exception is
            // logged.
            final Object[] params = { Integer.toString(e.getErrorCode()) };
            FixedLoggers.MAXIMOLOGGER.error(e);
            throw new MXSystemException("system", "sql", params);
        }
        finally {
            // Close failures are ignored so that they cannot replace the result or the exception
            // already being thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex) {}
            try {
                if (s != null) {
                    s.close();
                }
            }
            catch (SQLException ex2) {}
        }
        return result;
    }
    
    /**
     * Loads only domainIdInput. Every row then shares one domainid, so at most one base and one
     * shell are produced and no ordering is needed.
     */
    public List load(final Connection con, final String domainIdInput) throws MXException {
        final Vector<SYNONYMDomainInfo> result = new Vector<SYNONYMDomainInfo>();
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlFormat sqf = null;
            try {
                if (MXServer.isMTEnabled()) {
                    sqf = new SqlFormat("select domainid, siteid, orgid, min(synonymdomainid), tenantid from synonymdomain where domainid=:1 group by domainid, siteid, orgid, tenantid");
                }
                else {
                    sqf = new SqlFormat("select domainid, siteid, orgid, min(synonymdomainid) from synonymdomain where domainid=:1 group by domainid, siteid, orgid");
                }
                // The domain id is bound with the type of MAXDOMAIN.DOMAINID. If that binding
                // throws RemoteException, an empty list is returned and nothing is queried.
                sqf.setObject(1, "MAXDOMAIN", "DOMAINID", domainIdInput);
            }
            catch (RemoteException e) {
                return result;
            }
            s = con.createStatement();
            s.execute(sqf.format());
            rs = s.getResultSet();
            SYNONYMDomainInfoBase di = null;
            String lastDomain = null;
            while (rs.next()) {
                final String domainId = rs.getString(1);
                final String siteId = rs.getString(2);
                final String orgId = rs.getString(3);
                final long rowstamp = 5000000000000L + rs.getLong(4);
                int tenantId = 0;
                if (MXServer.isMTEnabled()) {
                    tenantId = rs.getInt(5);
                }
                if (lastDomain == null || !lastDomain.equals(domainId)) {
                    di = new SYNONYMDomainInfoBase(domainId, rowstamp);
                    if (MXServer.isMTEnabled()) {
                        di.setTenantId(tenantId);
                    }
                    di.addToRepository();
                    final SYNONYMDomainInfo shell = new SYNONYMDomainInfo(rowstamp);
                    result.add(shell);
                    lastDomain = domainId;
                }
                final ALNDomainInfoBase.Detail detail = di.initDetailObject();
                detail.siteId = siteId;
                detail.orgId = orgId;
                di.setDetail(siteId, orgId, detail);
                Statement s2 = null;
                ResultSet condObjects = null;
                try {
                    s2 = con.createStatement();
                    SqlFormat sqlf = null;
                    if (MXServer.isMTEnabled()) {
                        sqlf = new SqlFormat("select distinct objectname, tenantid from maxdomvalcond where domainid=:1");
                    }
                    else {
                        sqlf = new SqlFormat("select distinct objectname from maxdomvalcond where domainid=:1");
                    }
                    sqlf.setString(1, domainId);
                    condObjects = s2.executeQuery(sqlf.format());
                    while (condObjects.next()) {
                        di.addConditionObj(condObjects.getString(1));
                        if (MXServer.isMTEnabled() && di.getTenantId() == 0) {
                            final int tid = condObjects.getInt(2);
                            if (tid == 0) {
                                continue;
                            }
                            di.setTenantId(tid);
                            di.addToRepository();
                        }
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                finally {
                    condObjects.close();
                    s2.close();
                }
            }
        }
        catch (SQLException e2) {
            // Here the SQLException is wrapped with its vendor error code and cause and is not
            // logged first, unlike the load over all domains.
            throw new MXSystemException("sql", Integer.toString(e2.getErrorCode()), (Throwable)e2);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex) {}
            try {
                if (s != null) {
                    s.close();
                }
            }
            catch (SQLException ex2) {}
        }
        return result;
    }
}
