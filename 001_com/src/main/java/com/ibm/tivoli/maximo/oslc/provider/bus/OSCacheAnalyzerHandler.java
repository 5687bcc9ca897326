/*
 * Runs a set of consistency checks over the integration metadata tables and returns all findings
 * as one resource. Those tables cover object structures and their details and columns, enterprise
 * services, publish channels and external system mappings. handleRequest borrows one database
 * connection under the system user's connection key, calls the finder methods one after another on
 * that connection, and stores each returned collection under its own property. Each finder runs
 * one anti-join query and turns every result row into a resource holding a problem description,
 * the names involved and a suggested SQL statement. Any SQLException is wrapped in an
 * MXSystemException. Keys carry an "spi:" prefix unless the request asks for lean JSON.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class OSCacheAnalyzerHandler extends BaseResourceHandler
{
	public OSCacheAnalyzerHandler(BusResourceInfo resInfo, String contextURI)
	{
		super(resInfo, contextURI);
	}

	/**
	 * Every call re-reads the tables, since nothing is kept between requests. The finders run in
	 * sequence, and an MXException from any of them stops the remaining checks and propagates, so
	 * no partial map is returned.
	 */
	public BusResource handleRequest(ResourceContext resCtx, BusRequest request) throws MXException, RemoteException
	{
		// Stays null until the system user is resolved, so the finally block frees a connection
		// only once a connection key is known; if the security lookup itself fails, nothing is
		// freed.
		UserInfo systemUserInfo = null;
		BusResource map = createThisResource(false);
		try{
			SecurityService secServ=(SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo=secServ.getSystemUserInfo();
			// The connection comes from the system user's key, not from request.getUserInfo(). It
			// is never closed directly; it goes back through freeConnection with the same key in
			// the finally block.
			Connection connection=MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			// Each property receives a collection, which is empty when no rows match; isLeanJson()
			// only decides whether the key carries the "spi:" prefix.
			map.setProperty(request.isLeanJson() ? "osDetailOrphans" :"spi:osDetailOrphans", findAllOrphanOSDetail(connection, request));
			map.setProperty(request.isLeanJson() ? "osDetailsNoHeader" :"spi:osDetailsNoHeader", findAllDetailsNoHeader(connection, request));
			map.setProperty(request.isLeanJson() ? "osHeaderNoDetails" :"spi:osHeaderNoDetails", findAllHeaderNoDetails(connection, request));
			map.setProperty(request.isLeanJson() ? "osNoPrimaryObject" :"spi:osNoPrimaryObject", findAllNoPrimaryObject(connection, request));
			map.setProperty(request.isLeanJson() ? "osColsOrphans" :"spi:osColsOrphans", findAllOrphanOSCols(connection, request));
			map.setProperty(request.isLeanJson() ? "osColsNoDetails" :"spi:osColsNoDetails", findAllColsNoDetails(connection, request));
			
			//Where Enterprise service is configured to point at an IO that doesn't exist (MAXINTOBJECT) - maxifacein.intobjectname
			map.setProperty(request.isLeanJson() ? "osEntServiceNoInt" :"spi:osEntServiceNoInt", findAllEntServiceNoInt(connection, request));
			
			//Where External system Enterprise service mapping at a Enterprise service that doesn't exist (MAXIFACEIN) - maxextifacein.ifacename
			map.setProperty(request.isLeanJson() ? "osExtSystemNoEntService" :"spi:osExtSystemNoEntService", findAllExtSystemNoEntService(connection, request));
			
			//Where Publish Channel is configured to point at an IO that doesn't exist (MAXINTOBJECT) - maxifaceout.intobjectname
			map.setProperty(request.isLeanJson() ? "osPubChannelNoInt" :"spi:osPubChannelNoInt", findAllPubChannelNoInt(connection, request));
			
			//Where External system Publish Channel mapping at a Publish Channel that doesn't exist (MAXIFACEOUT) - maxextifaceout.ifacename 
			map.setProperty(request.isLeanJson() ? "osExtSystemNoPubChannel" :"spi:osExtSystemNoPubChannel", findAllExtSystemNoPubChannel(connection, request));
			
		}
		finally
		{
			// Frees by the same system connection key that obtained the connection; this also runs
			// when getConnection or any finder throws.
			if(systemUserInfo!=null){
				MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
			}
		}
		return map;
	}

   /**
    * Details whose object is missing in the Maximo data dictionary (MAXOBJECT).
    */
   private BusResourceCollection findAllOrphanOSDetail(Connection con, BusRequest request) throws MXException {
        // stmt starts as null so the finally block closes only a statement that was actually
        // prepared; the same pattern repeats in every finder below.
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // Lists every detail row whose objectname has no maxobject entry, ordered by structure
            // and then object; a structure with two missing objects yields two entries.
            stmt = con.prepareStatement("select intobjectname, objectname from maxintobjdetail where objectname not in ( select objectname from maxobject) order by intobjectname, objectname");
            rs = stmt.executeQuery();
            // Created only after the query succeeds; with no matching rows the caller gets an
            // empty collection, not null.
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String osName = rs.getString(1);
              String objectName = rs.getString(2);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Record exists in MAXINTOBJDETAIL table but missing in Maximo DD (MAXOBJECT)");
                orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName" , osName);
                orphan.setProperty(request.isLeanJson() ? "objectName" : "spi:objectName" , objectName);
                // The suggestion targets the whole structure by name. For osName MXASSET it reads
                // "delete from
                // maxintobject,maxintobjdetail,maxintobjcols,maxintobjalias,maxintobjapp where
                // intobjectname = 'MXASSET'". The text is only reported and is never executed
                // here.
                orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "delete from maxintobject,maxintobjdetail,maxintobjcols,maxintobjalias,maxintobjapp where intobjectname = '" + osName + "'" ); 
              
            }
            return orphans;
        } catch (SQLException e) {
            // The vendor error code becomes the single message parameter; an error code of 1234
            // gives params {"1234"}.
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            // A failure while closing is swallowed so it cannot replace the returned result or the
            // exception already being thrown; under JDBC rules closing the statement also closes
            // its ResultSet.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

   /**
    * Columns whose attribute is missing in the Maximo data dictionary (MAXATTRIBUTE).
    */
   private BusResourceCollection findAllOrphanOSCols(Connection con, BusRequest request) throws MXException {
       PreparedStatement stmt = null;
       ResultSet rs;
       try {
           // A column is matched against maxattribute on both object name and attribute name.
           // distinct collapses repeated rows for the same structure, object and column. Example:
           // column FOO on object ASSET in structure MXASSET, with no ASSET/FOO attribute, yields
           // one entry.
           stmt = con.prepareStatement("select distinct intobjectname, objectname, name from maxintobjcols m where not exists (select 1 from maxattribute a where a.objectname = m.objectname and a.attributename = m.name) order by intobjectname, objectname, name");
           rs = stmt.executeQuery();
           BusResourceCollection orphans = new BusResourceCollection();
           while (rs.next()) {
             String osName = rs.getString(1);
             String objectName = rs.getString(2);
             String attrName = rs.getString(3);
           	BusResource orphan = new BusResource();
           	orphans.addResource(orphan); 
           	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Record exists in MAXINTOBJCOLS table but missing in Maximo DD (MAXATTRIBUTE)");
               orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName" , osName);
               orphan.setProperty(request.isLeanJson() ? "objectName" : "spi:objectName" , objectName);
               orphan.setProperty(request.isLeanJson() ? "attributenameName" : "spi:attributenameName" , attrName);
               // The suggested delete is limited by column and object name but not by
               // intobjectname, so it matches that column in every structure using it. For the
               // example above it reads "delete from maxintobjcols where name = 'FOO' and
               // objectname = 'ASSET'".
               orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "delete from maxintobjcols where name = '" + attrName + "' and objectname = '" + objectName + "'" ); 
             
           }
		return orphans;
       } catch (SQLException e) {
           Object[] params = {new Integer(e.getErrorCode()).toString()};
           throw new MXSystemException("system", "sql", params, e);
       } finally {
           try {
               if (stmt != null) {
                   stmt.close();
               }
           } catch (SQLException e) {
           }
       }
   }

/**
 * Find all details that are missing their header (maxintobject).
 */
    private BusResourceCollection findAllDetailsNoHeader(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // distinct reduces all detail rows of one headerless structure to a single entry;
            // three detail rows under MXFOO with no maxintobject row give one MXFOO entry.
            stmt = con.prepareStatement("select distinct(intobjectname) from maxintobjdetail where intobjectname not in ( select intobjectname from maxintobject) order by intobjectname");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String osName = rs.getString(1);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	// This method always writes spi:-prefixed keys and never consults isLeanJson(), so
            	// lean responses still show the prefix for these entries.
            	orphan.setProperty("spi:problemDefinition", "Record exists in MAXINTOBJDETAIL table but missing in MAXINTOBJECT");
                orphan.setProperty("spi:objectStructureName" , osName);
                // maxintobject is left out of the suggestion because the header row is already
                // absent.
                orphan.setProperty("spi:probableResolution", "delete from maxintobjdetail,maxintobjcols,maxintobjalias where intobjectname = '" + osName + "'" ); 
              
            }
            return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Headers (maxintobject) that have no details in maxintobjdetail.
     */
    private BusResourceCollection findAllHeaderNoDetails(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // Reports headers whose name appears in no detail row at all. Such a structure also
            // appears in findAllNoPrimaryObject's result, since an empty detail set has no root
            // detail either.
            stmt = con.prepareStatement("select intobjectname from maxintobject where intobjectname not in ( select distinct(intobjectname) from maxintobjdetail) order by intobjectname");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String osName = rs.getString(1);
           	BusResource orphan = new BusResource();
           	orphans.addResource(orphan); 
           	// Like findAllDetailsNoHeader, this method writes fixed spi: keys regardless of the
           	// lean-JSON flag.
           	orphan.setProperty("spi:problemDefinition", "Record exists in MAXINTOBJECT table but missing in MAXINTOBJDETAIL");
               orphan.setProperty("spi:objectStructureName" , osName);
               // Only the header delete is suggested, since no detail rows exist for that name.
               orphan.setProperty("spi:probableResolution", "delete from maxintobject where intobjectname = '" + osName + "'" ); 
             
           }
           return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }


    /**
     * Where an Object Structure is missing a Primary Object (no detail with a null or zero parentobjid).
     */
    private BusResourceCollection findAllNoPrimaryObject(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // A detail with parentobjid null or 0 counts as the root object, and a structure is
            // reported when none of its details qualify. Example: a structure whose details have
            // parentobjid 5 and 7 only is listed.
            stmt = con.prepareStatement("select intobjectname from maxintobject where intobjectname not in ( select distinct(intobjectname) from maxintobjdetail where parentobjid is null or parentobjid = 0) order by intobjectname");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String osName = rs.getString(1);
           	BusResource orphan = new BusResource();
           	orphans.addResource(orphan); 
           	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Record exists in MAXINTOBJECT table but MAXINTOBJDETAIL missing primary object (parentobjid = 0)");
               orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName" , osName);
               // Suggests removing the structure by name from all five structure tables, the same
               // text the orphan detail check produces.
               orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution" , "delete from maxintobject,maxintobjdetail,maxintobjcols,maxintobjalias,maxintobjapp where intobjectname = '" + osName + "'" ); 
             
           }
           return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Cols with no Detail.  Row exists in OS COL table, but not in the Detail table. 
     */
    private BusResourceCollection findAllColsNoDetails(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // Matches on both object name and structure name, so columns are reported even when
            // the object is a detail of some other structure. group by gives one entry per
            // structure and object pair; four columns of ASSET in MXFOO with no MXFOO/ASSET detail
            // yield one entry.
            stmt = con.prepareStatement("select intobjectname, objectname from maxintobjcols m where not exists (select 1 from maxintobjdetail a where a.objectname = m.objectname and a.intobjectname = m.intobjectname) group by intobjectname, objectname order by intobjectname, objectname");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String osName = rs.getString(1);
              String objectName = rs.getString(2);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Record exists in MAXINTOBJCOLS table but missing in MAXINTOBJDETAIL");
                orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName" , osName);
                orphan.setProperty(request.isLeanJson() ? "objectName" : "spi:objectName" , objectName);
                // The suggested delete is limited to that structure and object, so one statement
                // covers all columns in the reported group.
                orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "delete from maxintobjcols where intobjectname = '" + osName + "' and objectname = '" + objectName + "'"); 
              
            }
            return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Details with no Cols.  Row exists in OS Detail table, but not in the COL table.
     * NOTE: Not necessarily a problem, but may indicate issues if it was expected to have ones included.   
     */
    private BusResourceCollection findAllDetailsNoCols(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // Reports each detail row that has no column rows for the same structure and object.
            // There is no grouping, so every such detail row gives its own entry.
            stmt = con.prepareStatement("select intobjectname, objectname from maxintobjdetail m where not exists (select 1 from maxintobjcols a where a.objectname = m.objectname and a.intobjectname = m.intobjectname) order by intobjectname, objectname");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String osName = rs.getString(1);
              String objectName = rs.getString(2);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Record exists in MAXINTOBJDETAIL table but missing in MAXINTOBJCOLS");
                orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName" , osName);
                orphan.setProperty(request.isLeanJson() ? "objectName" : "spi:objectName" , objectName);
                // The resolution here is advisory text rather than a delete statement, matching
                // the note that this condition is not necessarily a problem.
                orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "Not a problem but check " + osName + " to see why it does not have columns" ); 
              
            }
            return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Where Enterprise Service references an IO that doesn't exist (MAXINTOBJECT) - maxifacein.intobjectname
     */
    private BusResourceCollection findAllEntServiceNoInt(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Finds enterprise services whose intobjectname matches no maxintobject row. Results
            // are ordered by service name, with one entry per maxifacein row.
            stmt = con.prepareStatement("select ifacename, intobjectname from maxifacein where intobjectname not in ( select intobjectname from maxintobject) order by ifacename");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String ifaceName = rs.getString(1);
              String osName = rs.getString(2);
           	BusResource orphan = new BusResource();
           	orphans.addResource(orphan); 
           	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Enterprise Services defined in the MAXIFACEIN table uses a valid Intobjectname value (MAXINTOBJECT)");
               orphan.setProperty(request.isLeanJson() ? "enterpriseService" : "spi:enterpriseService" , ifaceName);
               orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName", osName);
               // The suggestion is keyed on intobjectname alone, so it matches every enterprise
               // service that points at the same missing structure, not only ifaceName.
               orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution" , "delete from maxifacein where intobjectname = '" + osName + "'" ); 
             
           }
           return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Where External system Enterprise service mapping at a Enterprise service that doesn't exist (MAXIFACEIN) - maxextifacein.ifacename
     */
    private BusResourceCollection findAllExtSystemNoEntService(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // Checks mappings only against maxifacein, so a mapped name that exists only as a
            // publish channel in maxifaceout is still reported here.
            stmt = con.prepareStatement("select extsysname, ifacename from maxextifacein where ifacename not in ( select ifacename from maxifacein) order by ifacename");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String extSystem = rs.getString(1);
              String ifaceName = rs.getString(2);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Verify that the Enterprise Services deployed to an External System is a valid Enterprise Service");
                orphan.setProperty(request.isLeanJson() ? "enterpriseService" : "spi:enterpriseService" , ifaceName);
                orphan.setProperty(request.isLeanJson() ? "externalSystem" : "spi:externalSystem" , extSystem);
                // Limited by both interface name and external system name, so the suggestion
                // targets just this one mapping row.
                orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "delete from maxextifacein where ifacename = '" + ifaceName + "' and extsysname = '" + extSystem + "'" ); 
              
            }
            return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Where Publish Channel references an IO that doesn't exist (MAXINTOBJECT) - maxifaceout.intobjectname
     */
    private BusResourceCollection findAllPubChannelNoInt(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // The same check as findAllEntServiceNoInt, run over maxifaceout, the publish channel
            // table.
            stmt = con.prepareStatement("select ifacename, intobjectname from maxifaceout where intobjectname not in ( select intobjectname from maxintobject) order by ifacename");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String ifaceName = rs.getString(1);
              String osName = rs.getString(2);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Publish Channel defined in the MAXIFACEIN table uses a valid Intobjectname value (MAXINTOBJECT)");
                // The channel name goes under the publishChannel key, whereas the inbound check
                // uses enterpriseService.
                orphan.setProperty(request.isLeanJson() ? "publishChannel" : "spi:publishChannel" , ifaceName);
                orphan.setProperty(request.isLeanJson() ? "objectStructureName" : "spi:objectStructureName" , osName);
                // Keyed on intobjectname alone, so the suggestion matches every publish channel
                // built on the same missing structure.
                orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "delete from maxifaceout where intobjectname = '" + osName + "'" ); 
              
            }
            return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Where External system Channel mapping at a Publish Channel that doesn't exist (MAXIFACEOUT) - maxextifaceout.ifacename 
     */
    private BusResourceCollection findAllExtSystemNoPubChannel(Connection con, BusRequest request) throws MXException {
        PreparedStatement stmt = null;
        ResultSet rs;
        try {
            // Outbound counterpart of findAllExtSystemNoEntService; mapped names are checked only
            // against maxifaceout.
            stmt = con.prepareStatement("select extsysname, ifacename from maxextifaceout where ifacename not in ( select ifacename from maxifaceout) order by ifacename");
            rs = stmt.executeQuery();
            BusResourceCollection orphans = new BusResourceCollection();
            while (rs.next()) {
              String extSystem = rs.getString(1);
              String ifaceName = rs.getString(2);
            	BusResource orphan = new BusResource();
            	orphans.addResource(orphan); 
            	orphan.setProperty(request.isLeanJson() ? "problemDefinition" : "spi:problemDefinition", "Verify that the Publish Channel deployed to an External System is a valid Publish Channel");
                // The channel name is reported under the enterpriseService key, the same key used
                // for inbound mapping findings.
                orphan.setProperty(request.isLeanJson() ? "enterpriseService" : "spi:enterpriseService" , ifaceName);
                orphan.setProperty(request.isLeanJson() ? "externalSystem" : "spi:externalSystem" , extSystem);
                // Limited by channel name and external system name, so only that single mapping
                // row is targeted.
                orphan.setProperty(request.isLeanJson() ? "probableResolution" : "spi:probableResolution", "delete from maxextifaceout where ifacename = '" + ifaceName + "' and extsysname = '" + extSystem + "'" ); 
              
            }
            return orphans;
        } catch (SQLException e) {
            Object[] params = {new Integer(e.getErrorCode()).toString()};
            throw new MXSystemException("system", "sql", params, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }


}
