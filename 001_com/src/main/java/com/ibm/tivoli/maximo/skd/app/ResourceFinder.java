/*
 * Finds the labor records or crews of a scheduling project that can take a work order requirement
 * now, and measures their travel time to that work order. getAvailResoures loads the project's
 * matching resources once and narrows a copy through filters in a fixed order: work zone and
 * calendar rules, current assignments outside the project, project assignments on work orders
 * matching emQuery, and finally project assignments on other work orders. Just before the last
 * filter it snapshots the list into projectReassignResoures, and that filter records each removed
 * resource's assignment set in resourceProjectAssignedSetMap. The filters change the passed list
 * in place by index, stepping the index back after each removal. The travel-time methods look up
 * SKDORIGINDESTMATRIX rows from a resource's current work order or start location to the target
 * work order's address.
 */
package com.ibm.tivoli.maximo.skd.app;

import com.ibm.tivoli.maximo.amcrew.app.AMCrew;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;
import com.ibm.tivoli.maximo.srvad.app.common.AddressableMbo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import psdi.app.calendar.WorkPeriodRemote;
import psdi.app.common.AvailCalc;
import psdi.app.common.DateUtility;
import psdi.app.person.ModAvailRemote;
import psdi.app.person.PersonCalRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * One instance serves one project and one emQuery; the lists it builds are cached in its fields
 * and read back through the getters.
 */
public class ResourceFinder
{
    /**
     * Every project resource matching the requirement's craft or crew type, before any exclusion;
     * stays null until getAvailResoures runs.
     */
    private List projectResoures=null;
    /**
     * Copy of the available list taken after the emQuery assignment filter but before the
     * non-emQuery filter, so it also holds the resources held only by project work on other work
     * orders.
     */
    private List projectReassignResoures=null;
    /**
     * Cached result; null means not yet computed, and once set getAvailResoures returns it
     * whatever arguments later calls pass.
     */
    private List availResoures=null;
    private MboSetRemote  resourcesSet=null;
    /**
     * Maps a laborcode or amcrew code to the filtered project ASSIGNMENT set that caused its
     * exclusion; rebuilt on each run of the non-emQuery filter.
     */
    private HashMap<String, MboSetRemote> resourceProjectAssignedSetMap=null;
    private long skdprojectid = 42;
    /**
     * Raw condition on the workorder table, pasted as text into the assignment subqueries, so it
     * must be a valid, non-empty SQL condition there.
     */
    private String emQuery = "";

	/**
	 * The constructor is the only place both values are set, and every query below binds or embeds
	 * them.
	 */
	public ResourceFinder (long skdprojectid, String emQuery)
    {
        this.skdprojectid = skdprojectid;
        this.emQuery = emQuery;
    }

	
	
	/**
	 * A type of "CRAFT" selects labor by the requirement's craft, skill level and vendor; any
	 * other value selects crews by amcrewtype. The calendar filter runs only for "CRAFT" or
	 * exactly "AMCREWTYPE", so other crew type strings get the zone filter but no calendar check.
	 */
	public List getAvailResoures(UserInfo userInfo,String type, MboRemote wo,  MboRemote req) throws MXException, RemoteException
	 {
	 
	 	
	
	 	// Only the first call does the work; later calls return the cached list even for a
	 	// different work order or requirement.
	 	if ( availResoures == null )
	 	{
    
    		String extrawhere = null;
    		if ( type.equals("CRAFT")) {
    			String craft =  req.getString("craft");
    			String skilllevel = req.getString("skilllevel");
    			String vendor =  req.getString("vendor");
    			// Placeholders :2 and :3 are added only for non-empty skill level or vendor, and
    			// the matching setObject calls use the same tests, so the bound values always line
    			// up with the text.
    			String query =  " exists (select 1 from  laborcraftrate where  laborcode=labor.laborcode and craft =:1 ";
    			
    			if ( !"".equals(skilllevel))
    				query += "  and  skilllevel=:2";
    			
    				if ( !"".equals(vendor))
    				query += "  and  vendor=:3";
    			
    			query += ")";
    			SqlFormat formatter = new SqlFormat(query);
    			formatter.setObject(1, "LABORCRAFTRATE","CRAFT",craft);
    			if ( !"".equals(skilllevel))
    				formatter.setObject(2, "LABORCRAFTRATE","SKILLLEVEL",skilllevel);
    			if ( !"".equals(vendor))
    				formatter.setObject(3, "LABORCRAFTRATE","VENDOR",vendor);
 
    			extrawhere = formatter.format();
    		
    			projectResoures = getResourcesForProject ( "LABOR",extrawhere);
    		}
    		else 
    		{   		
    			// Every non-CRAFT type ends up here and filters crews by the requirement's
    			// amcrewtype.
    			String amcrewtype = req.getString("amcrewtype");
    			
				String query= " amcrewtype=:1";
             	SqlFormat formatter = new SqlFormat(query);
    			formatter.setObject(1, "AMCREW","AMCREWTYPE",amcrewtype);
    			extrawhere = formatter.format();
    			projectResoures = getResourcesForProject ( "AMCREW",extrawhere);
    		}

			// Copies the list so the exclusions below leave projectResoures untouched; both lists
			// still share the same Mbo objects.
			availResoures= new ArrayList(projectResoures.size());
			for ( Iterator it = projectResoures.iterator();it.hasNext();)
			{
				availResoures.add(it.next());
			}

			//Exclude resources by not available,in different zone etc
			this.excludeResouresByRules(userInfo, availResoures,type,wo,req);
			
			//Exclude resources assigned outside this project within date
			this.excludeResourceByOtherAssignments(availResoures,type,wo,req);
		
	
			//Exclude Resources by em assignments within date
			this.excludeResourceByProjectEmAssignments(availResoures,type,wo,req);
		
            // The reassign list is reused and cleared when it already exists; its content is the
            // available list at this point, before non-emQuery project assignments are removed.
            if ( projectReassignResoures == null )
			{
			    projectReassignResoures= new ArrayList(availResoures.size());
			}
			else
			{
			 	projectReassignResoures.clear();
			}
			projectReassignResoures.addAll(availResoures);
			//Exclude Resources by non-em assignments within date
			this.excludeResourceByProjectNonEmAssignments(availResoures,type,wo,req);
			
		}
		// Returns the cached list object itself, so a caller that removes entries, for example
		// through getClosestResoureList, changes what later calls return.
		return availResoures;
	
	 }
	

	
	/**
	 * Null until getAvailResoures has run.
	 */
	public List getProjectResoures()  throws MXException, RemoteException
	 {
		return projectResoures;
	 }

    /**
     * Null until getAvailResoures has run.
     */
    public List getProjectReassignResoures()  throws MXException, RemoteException
	 {
		return projectReassignResoures;
	 }
	
    
	/**
	 * Null until the non-emQuery filter has run inside getAvailResoures.
	 */
	public HashMap<String, MboSetRemote> getResourceProjectAssignedSet()  throws MXException, RemoteException
	 {
		return resourceProjectAssignedSetMap;
	 }
	   
	/**
	 * Narrows resoureSet in place to the resources tied for the smallest travel time to the work
	 * order and returns the same list. Resources with no origin, no current work or no matrix row
	 * are skipped and kept. Example with times A=30, B=20, C=20, D=40: A sets the minimum 30 and
	 * joins the tie list, B at 20 removes A, C ties with B, D is removed, leaving [B, C].
	 */
	public List getClosestResoureList(List resoureSet,String type, MboRemote wo,  MboRemote req,boolean assignedlist) throws MXException, RemoteException
	{
        double  closesttraveltime = -1.0;
        double currentRes2EMWoTraveltime = 0.0;
        List closestList = new ArrayList();
         Long woId = wo.getLong("workorderid");
         AddressableMbo addrWo = (AddressableMbo) wo;
         MboRemote sa = addrWo.getServiceAddress();
         String query="";
         // The destination is the work order's service address code when present; otherwise the
         // work order id is matched against the TOWORKORDER column.
         String toaddress = ( !sa.isNull("saddresscode") && !sa.getString("saddresscode").isEmpty()) ? sa.getString("saddresscode"):null;
         String toaddressattr="TOSERVICEADDRESS";
         if ( toaddress != null )
         {
            query = "toserviceaddress=:1 and orgid=:2" ;
         }
         else
         {
            toaddress = woId.toString();
            toaddressattr="TOWORKORDER";
            query = "toworkorder=:1 and orgid=:2" ;
         }
        
        SqlFormat formatter = new SqlFormat(query);
		formatter.setObject(1, "SKDORIGINDESTMATRIX", toaddressattr,toaddress);
		formatter.setObject(2, "SKDORIGINDESTMATRIX", "orgid",wo.getString("orgid"));
 
		String towhere=formatter.format();
	
        // One matrix set, opened as the system user, is reused for every resource by replacing its
        // where clause and resetting.
        MboSetRemote matrixSet = MXServer.getMXServer().getMboSet("SKDORIGINDESTMATRIX", MXServer.getMXServer().getSystemUserInfo());
        matrixSet.setWhere(towhere);
        matrixSet.reset();

        // When no matrix row reaches the work order at all, the list is returned unchanged.
        if ( matrixSet.isEmpty())
            return resoureSet;

        for ( int n = 0; n < resoureSet.size();n++ )
		{
			MboRemote resource =(MboRemote ) resoureSet.get(n);
       
        
            // A null element ends the loop, leaving the rest of the list unexamined.
            if ( resource == null )
                break;

            
            String fromaddress=null;
            String fromaddressattr = "FROMSERVICEADDRESS";
            String orgid=null;
            // For assigned lists the origin is the resource's current work: the work order of a
            // labor transaction whose timer status maps to ACTIVE, or else an assignment whose
            // schedule spans the database's current time.
            if ( assignedlist )
            {
            
                MboSetRemote labtranset = resource.getMboSet("LABTRANS");
				String resTimerstatuswhere = " timerstatus in (select value from synonymdomain where domainid='TIMERSTATUS' and maxvalue='ACTIVE')";
    			labtranset.setWhere(resTimerstatuswhere);
				labtranset.reset();
				
				MboRemote resworkwo=null;
				if ( labtranset.isEmpty() )
				{
                    MboSetRemote assigments = resource.getMboSet("ASSIGNMENT");
                
                    // A null date expression returns the list at once, with later resources
                    // neither compared nor removed.
                    String dateStr = this.getDateDBSqlString();
                    if ( dateStr == null)
                        return resoureSet;
                        
                    String resworkwhere = "(" + dateStr + "  between scheduledate and  finishdate)";
                    assigments.setWhere(resworkwhere);
                    assigments.reset();

                    // A resource with no current assignment has no origin and stays in the list.
                    if ( assigments.isEmpty())
                        continue;
					// When several assignments span now, only the first row's work order is used.
					resworkwo = assigments.getMbo(0).getMboSet("WORKORDER").getMbo(0);
				} 
				else
				{
					resworkwo = labtranset.getMbo(0).getMboSet("WORKORDER").getMbo(0);	
                } 
				
				
				if ( resworkwo == null )
					continue;
					
				AddressableMbo addrresworkwo = (AddressableMbo) resworkwo;
				MboRemote resworkwosa = addrresworkwo.getServiceAddress();
				orgid = resworkwosa.getString("orgid");
				// The origin uses the same rule as the destination: service address code if
				// present, otherwise the work order id in the FROMWORKORDER column.
				fromaddress = ( !resworkwosa.isNull("saddresscode") && !resworkwosa.getString("saddresscode").isEmpty() ) ?resworkwosa.getString("saddresscode"):null;
			
				
				if ( fromaddress != null )
				{
                    query = "fromserviceaddress=:1 and orgid=:2" ;
				} 
				else
				{
					query = "fromworkorder=:1 and orgid=:2" ;
					Long resworkwoId = resworkwo.getLong("workorderid");
					fromaddress = resworkwoId.toString();
					fromaddressattr = "FROMWORKORDER";
				}	
            }
            else 
            {
                // For unassigned lists the origin is a start location: the project's start
                // location and site when both are set, else the resource's own; the project row is
                // fetched again for each resource.
                MboSetRemote projectSetRemote = MXServer.getMXServer().getMboSet("SKDPROJECT", MXServer.getMXServer().getSystemUserInfo());
                projectSetRemote.setQbeExactMatch(true);
                projectSetRemote.setQbe("SKDPROJECTID", "" + skdprojectid);
                projectSetRemote.reset();
                
                // The project row must exist; getMbo(0) on an empty set gives null, which the next
                // line would dereference.
                MboRemote projectRemote = projectSetRemote.getMbo(0);
                MboSetRemote locationMboSet = MXServer.getMXServer().getMboSet("LOCATIONS", projectRemote.getUserInfo());
                
                String startLocation = projectRemote.getString("startlocation");
                String startLocSite = projectRemote.getString("startlocsiteid");
                boolean useprojectStartlocsa = false;
                String whereClause = "location = :1 and siteid = :2";
                if ( (startLocation == null) || (startLocation.equals("")) ||
                     (startLocSite == null) || startLocSite.equals("")) {
                         startLocation = resource.getString("startlocation");
                         startLocSite = resource.getString("startlocsiteid");
                }

                
                // A resource is skipped when neither the project nor the resource supplies both a
                // location and a site.
                if ( (startLocation == null) || (startLocation.equals("")) ||
                          (startLocSite == null) || startLocSite.equals("") )
                    continue;

                SqlFormat sql = new SqlFormat(whereClause);
                sql.setObject(1, "LOCATIONS", "LOCATION", startLocation);
                sql.setObject(2, "LOCATIONS", "SITEID", startLocSite);
                    
                locationMboSet.setWhere(sql.format());
                locationMboSet.reset();
                
                MboRemote location = locationMboSet.getMbo(0);
                if ( location == null )
                    continue;
                
                fromaddress = location.getString("saddresscode");
                orgid = location.getString("orgid");  
               
                // "".endsWith(x) is true only when x is the empty string, so a start location
                // without a service address code is skipped.
                if ( "".endsWith(fromaddress))
                    continue;

                // Start locations always match on the service address column, since
                // fromaddressattr keeps its FROMSERVICEADDRESS default here.
                query = "fromserviceaddress=:1 and orgid=:2" ;
            }
				
				formatter = new SqlFormat(query);
				formatter.setObject(1, "SKDORIGINDESTMATRIX", fromaddressattr,fromaddress);
				formatter.setObject(2, "SKDORIGINDESTMATRIX", "orgid",orgid);
			
	            String fromwhere=formatter.format();

				// Both halves carry an orgid condition, so a row is found only when the origin's
				// org equals the work order's org.
				String where = fromwhere + " and " + towhere;
			
				matrixSet.setWhere(where);
				matrixSet.reset();
                 
                // When no matrix row matches, the resource is skipped and stays in the list
                // without being compared.
                if  ( matrixSet.isEmpty() )
                    continue;
					// Takes the traveltime of the first matching row if several exist.
					currentRes2EMWoTraveltime = matrixSet.getMbo(0).getDouble("traveltime");
                
                // The first resource that gets a travel time sets the starting minimum. A negative
                // value marks the minimum as not yet set.
                if (  closesttraveltime < 0 )
                    closesttraveltime = currentRes2EMWoTraveltime;
            
                
                // Farther than the current minimum: removed, and the index stepped back so the
                // next element is not skipped.
                if ( currentRes2EMWoTraveltime > closesttraveltime )
				{
                    resoureSet.remove(n);
                    n--;
				}
				else if ( currentRes2EMWoTraveltime < closesttraveltime) 
				{
					closesttraveltime = currentRes2EMWoTraveltime;
					// Every tied entry sits before index n, so decrementing n once per removal
					// keeps n on the current resource when closestList is replaced by it.
					for ( Iterator it = closestList.iterator(); it.hasNext(); )
					{
						resoureSet.remove(it.next());
						n--;
					}
					closestList.clear();
					closestList.add(resource);
				}
				else
				{
					closestList.add(resource);
				}
		}
		
		return resoureSet; 
	}
    
    
   /**
    * Same origin and destination rules as getClosestResoureList, but nothing is removed; returns
    * resource code to travel time. Only a type of exactly "AMCREWTYPE" keys by amcrew; every other
    * type, including the crew types accepted by getAvailResoures, keys by laborcode.
    */
   public HashMap<String,Double> getTravelTimeForResoureList(List resoureSet,String type, MboRemote wo,  MboRemote req,boolean assignedlist) throws MXException, RemoteException
	{
        HashMap<String,Double> Resource2EMWOTraveltime = new HashMap<String,Double>();
        String resattributeName="LABORCODE";
        if ( type.equals("AMCREWTYPE") )
            resattributeName="AMCREW";
        double  currentRes2EMWoTraveltime = 0.0;
         Long woId = wo.getLong("workorderid");
         AddressableMbo addrWo = (AddressableMbo) wo;
         MboRemote sa = addrWo.getServiceAddress();
         String query="";
         String toaddress = ( !sa.isNull("saddresscode") && !sa.getString("saddresscode").isEmpty()) ? sa.getString("saddresscode"):null;
         String toaddressattr="TOSERVICEADDRESS";
         if ( toaddress != null )
         {
            query = "toserviceaddress=:1 and orgid=:2" ;
         }
         else
         {
            toaddress = woId.toString();
            toaddressattr="TOWORKORDER";
            query = "toworkorder=:1 and orgid=:2" ;
         }
        
        SqlFormat formatter = new SqlFormat(query);
		formatter.setObject(1, "SKDORIGINDESTMATRIX", toaddressattr,toaddress);
		formatter.setObject(2, "SKDORIGINDESTMATRIX", "orgid",wo.getString("orgid"));
 
		String towhere=formatter.format();
	
        MboSetRemote matrixSet = MXServer.getMXServer().getMboSet("SKDORIGINDESTMATRIX", MXServer.getMXServer().getSystemUserInfo());
        matrixSet.setWhere(towhere);
        matrixSet.reset();

        // No row reaching the work order gives an empty map.
        if ( matrixSet.isEmpty())
            return Resource2EMWOTraveltime;

        for ( int n = 0; n < resoureSet.size();n++ )
		{
			MboRemote resource =(MboRemote ) resoureSet.get(n);
       
        
            if ( resource == null )
                break;

            
            String fromaddress=null;
            String fromaddressattr = "FROMSERVICEADDRESS";
            String orgid=null;
            if ( assignedlist )
            {
            
                MboSetRemote labtranset = resource.getMboSet("LABTRANS");
				String resTimerstatuswhere = " timerstatus in (select value from synonymdomain where domainid='TIMERSTATUS' and maxvalue='ACTIVE')";
    			labtranset.setWhere(resTimerstatuswhere);
				labtranset.reset();
				
				MboRemote resworkwo=null;
				if ( labtranset.isEmpty() )
				{
                    MboSetRemote assigments = resource.getMboSet("ASSIGNMENT");
                
                    String dateStr = this.getDateDBSqlString();
                    // A null date expression returns only the entries gathered so far.
                    if ( dateStr == null)
                        return Resource2EMWOTraveltime;
                        
                    String resworkwhere = "(" + dateStr + "  between scheduledate and  finishdate)";
                    assigments.setWhere(resworkwhere);
                    assigments.reset();

                    if ( assigments.isEmpty())
                        continue;
					resworkwo = assigments.getMbo(0).getMboSet("WORKORDER").getMbo(0);
				} 
				else
				{
					resworkwo = labtranset.getMbo(0).getMboSet("WORKORDER").getMbo(0);	
                } 
				
				
				if ( resworkwo == null )
					continue;
					
				AddressableMbo addrresworkwo = (AddressableMbo) resworkwo;
				MboRemote resworkwosa = addrresworkwo.getServiceAddress();
				orgid = resworkwosa.getString("orgid");
				fromaddress = ( !resworkwosa.isNull("saddresscode") && !resworkwosa.getString("saddresscode").isEmpty() ) ?resworkwosa.getString("saddresscode"):null;
			
				
				if ( fromaddress != null )
				{
                    query = "fromserviceaddress=:1 and orgid=:2" ;
				} 
				else
				{
					query = "fromworkorder=:1 and orgid=:2" ;
					Long resworkwoId = resworkwo.getLong("workorderid");
					fromaddress = resworkwoId.toString();
					fromaddressattr = "FROMWORKORDER";
				}	
            }
            else 
            {
                MboSetRemote projectSetRemote = MXServer.getMXServer().getMboSet("SKDPROJECT", MXServer.getMXServer().getSystemUserInfo());
                projectSetRemote.setQbeExactMatch(true);
                projectSetRemote.setQbe("SKDPROJECTID", "" + skdprojectid);
                projectSetRemote.reset();
                
                MboRemote projectRemote = projectSetRemote.getMbo(0);
                MboSetRemote locationMboSet = MXServer.getMXServer().getMboSet("LOCATIONS", projectRemote.getUserInfo());
                
                String startLocation = projectRemote.getString("startlocation");
                String startLocSite = projectRemote.getString("startlocsiteid");
                boolean useprojectStartlocsa = false;
                String whereClause = "location = :1 and siteid = :2";
                if ( (startLocation == null) || (startLocation.equals("")) ||
                     (startLocSite == null) || startLocSite.equals("")) {
                         startLocation = resource.getString("startlocation");
                         startLocSite = resource.getString("startlocsiteid");
                }

                
                if ( (startLocation == null) || (startLocation.equals("")) ||
                          (startLocSite == null) || startLocSite.equals("") )
                    continue;

                SqlFormat sql = new SqlFormat(whereClause);
                sql.setObject(1, "LOCATIONS", "LOCATION", startLocation);
                sql.setObject(2, "LOCATIONS", "SITEID", startLocSite);
                    
                locationMboSet.setWhere(sql.format());
                locationMboSet.reset();
                
                MboRemote location = locationMboSet.getMbo(0);
                if ( location == null )
                    continue;
                
                fromaddress = location.getString("saddresscode");
                orgid = location.getString("orgid");  
               
                if ( "".endsWith(fromaddress))
                    continue;

                query = "fromserviceaddress=:1 and orgid=:2" ;
            }
				
			formatter = new SqlFormat(query);
			formatter.setObject(1, "SKDORIGINDESTMATRIX", fromaddressattr,fromaddress);
			formatter.setObject(2, "SKDORIGINDESTMATRIX", "orgid",orgid);
			
	        String fromwhere=formatter.format();

			String where = fromwhere + " and " + towhere;
			
			matrixSet.setWhere(where);
			matrixSet.reset();
                 
            // Resources without a matching row are absent from the map; a repeated code overwrites
            // the earlier value.
            if  ( !matrixSet.isEmpty() )
            {
				currentRes2EMWoTraveltime = matrixSet.getMbo(0).getDouble("traveltime");
                Resource2EMWOTraveltime.put(resource.getString(resattributeName),currentRes2EMWoTraveltime);
            }
		}
		
		return Resource2EMWOTraveltime; 
	}
   
   /**
    * This returns resource code mapped to origin key mapped to travel time. Each resource has its
    * own inner map, holding its own origin. The origin key is
    * "wonum,siteid" for assigned lists and the start service address otherwise.
    */
   public HashMap<String,HashMap<String,Double>> getWOandTravelTimeForResoureList(List resoureSet,String type, MboRemote wo,  MboRemote req,boolean assignedlist) throws MXException, RemoteException
	{
        // Unlike the two methods above, there is no first check that any matrix row reaches the
        // work order, so every resource is queried.
        HashMap<String,Double> Resource2EMWOTraveltime = new HashMap<String,Double>();
        HashMap<String,HashMap<String,Double>> ResourceWO2EMWOTraveltime = new HashMap<String,HashMap<String,Double>>();
        
        String resattributeName="LABORCODE";
        if ( type.equals("AMCREWTYPE") )
            resattributeName="AMCREW";
        double  currentRes2EMWoTraveltime = 0.0;
         Long woId = wo.getLong("workorderid");
         AddressableMbo addrWo = (AddressableMbo) wo;
         MboRemote sa = addrWo.getServiceAddress();
         String query="";
         String toaddress = ( !sa.isNull("saddresscode") && !sa.getString("saddresscode").isEmpty()) ? sa.getString("saddresscode"):null;
         String toaddressattr="TOSERVICEADDRESS";
         if ( toaddress != null )
         {
            query = "toserviceaddress=:1 and orgid=:2" ;
         }
         else
         {
            toaddress = woId.toString();
            toaddressattr="TOWORKORDER";
            query = "toworkorder=:1 and orgid=:2" ;
         }
        
        SqlFormat formatter = new SqlFormat(query);
		formatter.setObject(1, "SKDORIGINDESTMATRIX", toaddressattr,toaddress);
		formatter.setObject(2, "SKDORIGINDESTMATRIX", "orgid",wo.getString("orgid"));
 
		String towhere=formatter.format();
	
        // The set is not reset here; each resource's setWhere and reset below load it.
        MboSetRemote matrixSet = MXServer.getMXServer().getMboSet("SKDORIGINDESTMATRIX", MXServer.getMXServer().getSystemUserInfo());

        for ( int n = 0; n < resoureSet.size();n++ )
		{
			MboRemote resource =(MboRemote ) resoureSet.get(n);
       
        
            if ( resource == null )
                break;

            
            String fromaddress=null;
            String fromaddressattr = "FROMSERVICEADDRESS";
            String fromwoandsiteid = null;
            String orgid=null;
            if ( assignedlist )
            {
            
                MboSetRemote labtranset = resource.getMboSet("LABTRANS");
				String resTimerstatuswhere = " timerstatus in (select value from synonymdomain where domainid='TIMERSTATUS' and maxvalue='ACTIVE')";
    			labtranset.setWhere(resTimerstatuswhere);
				labtranset.reset();
				
				MboRemote resworkwo=null;
				if ( labtranset.isEmpty() )
				{
                    MboSetRemote assigments = resource.getMboSet("ASSIGNMENT");
                
                    String dateStr = this.getDateDBSqlString();
                    if ( dateStr == null)
                        return ResourceWO2EMWOTraveltime;
                        
                    String resworkwhere = "(" + dateStr + "  between scheduledate and  finishdate)";
                    assigments.setWhere(resworkwhere);
                    assigments.reset();

                    if ( assigments.isEmpty())
                        continue;
					resworkwo = assigments.getMbo(0).getMboSet("WORKORDER").getMbo(0);
				} 
				else
				{
					resworkwo = labtranset.getMbo(0).getMboSet("WORKORDER").getMbo(0);	
                } 
				
				
				if ( resworkwo == null )
					continue;
					
				AddressableMbo addrresworkwo = (AddressableMbo) resworkwo;
				MboRemote resworkwosa = addrresworkwo.getServiceAddress();
				orgid = resworkwosa.getString("orgid");
				fromaddress = ( !resworkwosa.isNull("saddresscode") && !resworkwosa.getString("saddresscode").isEmpty() ) ?resworkwosa.getString("saddresscode"):null;
			
				
				if ( fromaddress != null )
				{
                    query = "fromserviceaddress=:1 and orgid=:2" ;
				} 
				else
				{
					query = "fromworkorder=:1 and orgid=:2" ;
					Long resworkwoId = resworkwo.getLong("workorderid");
					fromaddress = resworkwoId.toString();
					fromaddressattr = "FROMWORKORDER";
				}	
                
                // Built only for assigned lists; for start-location origins the key stays null and
                // the service address code is used instead.
                fromwoandsiteid = resworkwo.getString("wonum") + "," + resworkwo.getString("siteid");
            }
            else 
            {
                MboSetRemote projectSetRemote = MXServer.getMXServer().getMboSet("SKDPROJECT", MXServer.getMXServer().getSystemUserInfo());
                projectSetRemote.setQbeExactMatch(true);
                projectSetRemote.setQbe("SKDPROJECTID", "" + skdprojectid);
                projectSetRemote.reset();
                
                MboRemote projectRemote = projectSetRemote.getMbo(0);
                MboSetRemote locationMboSet = MXServer.getMXServer().getMboSet("LOCATIONS", projectRemote.getUserInfo());
                
                String startLocation = projectRemote.getString("startlocation");
                String startLocSite = projectRemote.getString("startlocsiteid");
                boolean useprojectStartlocsa = false;
                String whereClause = "location = :1 and siteid = :2";
                if ( (startLocation == null) || (startLocation.equals("")) ||
                     (startLocSite == null) || startLocSite.equals("")) {
                         startLocation = resource.getString("startlocation");
                         startLocSite = resource.getString("startlocsiteid");
                }

                
                if ( (startLocation == null) || (startLocation.equals("")) ||
                          (startLocSite == null) || startLocSite.equals("") )
                    continue;

                SqlFormat sql = new SqlFormat(whereClause);
                sql.setObject(1, "LOCATIONS", "LOCATION", startLocation);
                sql.setObject(2, "LOCATIONS", "SITEID", startLocSite);
                    
                locationMboSet.setWhere(sql.format());
                locationMboSet.reset();
                
                MboRemote location = locationMboSet.getMbo(0);
                if ( location == null )
                    continue;
                
                fromaddress = location.getString("saddresscode");
                orgid = location.getString("orgid");  
               
                if ( "".endsWith(fromaddress))
                    continue;

                query = "fromserviceaddress=:1 and orgid=:2" ;
            }
				
			formatter = new SqlFormat(query);
			formatter.setObject(1, "SKDORIGINDESTMATRIX", fromaddressattr,fromaddress);
			formatter.setObject(2, "SKDORIGINDESTMATRIX", "orgid",orgid);
			
	        String fromwhere=formatter.format();

			String where = fromwhere + " and " + towhere;
			
			matrixSet.setWhere(where);
			matrixSet.reset();
                 
            // With no matching row, nothing is recorded for this resource.
            if  ( !matrixSet.isEmpty() )
            {
				currentRes2EMWoTraveltime = matrixSet.getMbo(0).getDouble("traveltime");
            }
            else
                continue;
            
            // A fresh inner map per resource, always holding exactly one origin entry.
            Resource2EMWOTraveltime = new HashMap<String,Double>();
            if ( fromwoandsiteid != null )
                Resource2EMWOTraveltime.put(fromwoandsiteid,currentRes2EMWoTraveltime);
            else 
                Resource2EMWOTraveltime.put(fromaddress,currentRes2EMWoTraveltime);
            // A later resource with the same code replaces the earlier inner map.
            ResourceWO2EMWOTraveltime.put(resource.getString(resattributeName),Resource2EMWOTraveltime);
		}
		
		return ResourceWO2EMWOTraveltime; 
	}
	
	/**
	 * Loads every LABOR or crew row linked to this project through skdresource.objectid (laborid
	 * or amcrewid); any mbotype other than "LABOR" uses the AMCREW subquery.
	 */
	private List getResourcesForProject ( String mbotype, String extrawhere ) throws MXException, RemoteException
	{
		String query = null;
		String where = null;
		if ( mbotype.equals("LABOR") )
			query = "exists ( select 1 from skdresource where  refobjname='LABOR' and skdprojectid=:1 and objectid=labor.laborid) ";
		else
			query = "exists ( select 1 from skdresource where  refobjname='AMCREW' and skdprojectid=:1 and objectid=amcrew.amcrewid) ";
			
		SqlFormat formatter = new SqlFormat(query);
		formatter.setLong(1, skdprojectid);
		where=formatter.format();
	
		// The caller's extra condition is joined with "and" only when non-empty.
		if (extrawhere != null && !extrawhere.equals("")) {
		   where += (" and " + extrawhere);
		}
	
		MboSetRemote resourceSet = MXServer.getMXServer().getMboSet(mbotype, MXServer.getMXServer().getSystemUserInfo());
		resourceSet.setWhere(where);
		resourceSet.reset();
		
		ArrayList resourceList = new ArrayList();
		// Reads rows by index until getMbo returns null, so the whole set is fetched into memory.
		for ( int n = 0; ;n++ )
		{
			MboRemote resource = resourceSet.getMbo(n);
			if ( resource == null )
				break;
			resourceList.add(resource);
		}
		return resourceList;
	}
	
	/**
	 * The zone filter runs for every type; the calendar filter only for "CRAFT" (labor) or
	 * "AMCREWTYPE" (crew).
	 */
	private void excludeResouresByRules(UserInfo userInfo, List resoures,String type, MboRemote wo,  MboRemote req) throws MXException, RemoteException
	{
        excludeResourceByZone(resoures,type,wo,req);
		if ( type.equals("CRAFT"))
			excludeLaborResourceByModavail(userInfo, resoures,wo,req);
        else if ( type.equals("AMCREWTYPE"))
			    excludeAmcrewResourceByModavail(userInfo, resoures,wo,req);
	}


     /**
      * Returns the SQL text for the database's current timestamp: "getdate()" for platform 2,
      * "current timestamp" for 3, "sysdate" otherwise. If getDBPlatform throws, the exception is
      * swallowed and null is returned, which every caller treats as a skip or early return.
      */
     public String getDateDBSqlString()throws SchedulerException
    {
         String dateStr=null; 
         try
         {
             int dbType = MXServer.getMXServer().getDBPlatform();
             dateStr = "sysdate";
             // SQL Server
             if (dbType == 2)
             {
                 dateStr = "getdate()";
             }
             // DB2
             else if (dbType == 3)
             {
                dateStr = "current timestamp";
             }
         }
         catch(Exception e)
         {
         }
         return dateStr;
     }
      
 
	/**
	 * Removes resources with a current assignment that is a project activity in a status mapping
	 * to ASSIGNED or STARTED and whose work order matches emQuery. With a null date expression the
	 * resource is kept.
	 */
	private void excludeResourceByProjectEmAssignments(List resoureSet,String type, MboRemote wo,  MboRemote req) throws MXException, RemoteException
	{
		for ( int n = 0; n < resoureSet.size();n++ )
		{
			Mbo resource =(Mbo ) resoureSet.get(n);
            
    		if ( resource == null )
				break;
    			
			MboSetRemote assigments = resource.getMboSet("ASSIGNMENT");
			
            String dateStr = this.getDateDBSqlString();
            if ( dateStr == null)
                continue;
                
            String where = "(" + dateStr + "  between scheduledate and  finishdate)";
            String query = "exists ( select 1 from skdactivity  where  objectname='ASSIGNMENT' and status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue in('ASSIGNED','STARTED'))  and skdprojectid=:1 and objectid=assignment.assignmentid ) and exists ( select 1 from workorder where wonum=assignment.wonum and siteid=assignment.siteid  and  " + emQuery + ")";
			
            SqlFormat formatter = new SqlFormat(query);
			formatter.setLong(1, skdprojectid);
			String excludewhere=formatter.format();
	
			if ( excludewhere != null && !excludewhere.equals(""))
				where += (" and " + excludewhere );
			
			assigments.setWhere(where);
			assigments.reset();
			
			if ( assigments.isEmpty() )
				continue;
			else
			{
				// Removing at n then decrementing n makes the next pass look at the element that
				// slid into n: for [A,B,C], removing B at 1 moves C to 1, and n returns to 1.
				resoureSet.remove(n);
				n--;
			}
		}
	}

    /**
     * Same test as the emQuery filter, but for project assignments whose work order does not match
     * emQuery; each removed resource's assignment set is stored under its code in a freshly
     * created map.
     */
    private void excludeResourceByProjectNonEmAssignments(List resoureSet, String type, MboRemote wo, MboRemote req) throws MXException, RemoteException
	{
		resourceProjectAssignedSetMap = new HashMap<String, MboSetRemote>();
		MboSetRemote assigments = null;
		String resourcestring="";
		for ( int n = 0; n < resoureSet.size();n++ )
		{
			Mbo resource =(Mbo ) resoureSet.get(n);
            
    		if ( resource == null )
				break;
    			
			assigments = resourceProjectNonEmAssignments( resource, type, wo, req);	
			if ( assigments.isEmpty())
				continue;
			else
			{
				// CRAFT keys by laborcode, every other type by amcrew.
				if ( type.equals("CRAFT"))
					resourcestring = resource.getString("laborcode");
				else 
					resourcestring = resource.getString("amcrew");
			
		
				// Stores the filtered relationship set itself, so callers read the same rows the
				// test found.
				resourceProjectAssignedSetMap.put(resourcestring,assigments);
				resoureSet.remove(n);
				n--;	
			}
		}
	}



	/**
	 * Returns the resource's ASSIGNMENT set filtered to current, ASSIGNED or STARTED project
	 * activities on work orders not matching emQuery, or null when the date expression is null.
	 */
	private MboSetRemote resourceProjectNonEmAssignments(Mbo resource, String type, MboRemote wo,  MboRemote req) throws MXException, RemoteException
    {
		MboSetRemote resourceProjectAssignedSet = resource.getMboSet("ASSIGNMENT");
        String dateStr = this.getDateDBSqlString();
        if ( dateStr == null)
        {
            resourceProjectAssignedSet=null;
        }
        else
        {
            String where = "(" + dateStr + "  between scheduledate and  finishdate)";
            String query = "exists ( select 1 from skdactivity  where  objectname='ASSIGNMENT' and status in (select value from synonymdomain where domainid='ASSTAT' and maxvalue in('ASSIGNED','STARTED'))  and skdprojectid=:1 and objectid=assignment.assignmentid ) and not exists ( select 1 from workorder where wonum=assignment.wonum and siteid=assignment.siteid  and  " + emQuery + ")";
		    SqlFormat formatter = new SqlFormat(query);
    		formatter.setLong(1, skdprojectid);
	    	String excludewhere=formatter.format();
	
		    if ( excludewhere != null && !excludewhere.equals(""))
					where += (" and " + excludewhere );
		
		
		    resourceProjectAssignedSet.setWhere(where);
		    resourceProjectAssignedSet.reset();
		}
        return resourceProjectAssignedSet;
	}
			
	/**
	 * Removes resources holding any assignment that spans now and has no skdactivity row for this
	 * project, whatever that assignment's status.
	 */
	private void excludeResourceByOtherAssignments(List resoureSet, String type, MboRemote wo,MboRemote req) throws MXException, RemoteException
	{
		for ( int n = 0; n < resoureSet.size();n++ )
		{
			Mbo resource =(Mbo ) resoureSet.get(n);
           
   			if ( resource == null )
				break;
			
			MboSetRemote assigments =resource.getMboSet("ASSIGNMENT");
            
            String dateStr = this.getDateDBSqlString();
            if ( dateStr == null)
                continue;
                
            String where = "(" + dateStr + "  between scheduledate and  finishdate)";
            
            String query = "not exists (select 1 from skdactivity where objectname='ASSIGNMENT' and skdprojectid=:1 and objectid=assignment.assignmentid)";
	        
            SqlFormat formatter = new SqlFormat(query);
		    formatter.setLong(1, skdprojectid);
		    String excludewhere=formatter.format();
	
		    if ( excludewhere != null && !excludewhere.equals(""))
			    where += (" and " + excludewhere );
           
			assigments.setWhere(where);
			assigments.reset();
			
			// an empty set means the resource is free and available
			if ( !assigments.isEmpty() )
			{
                resoureSet.remove(n);
				n--;
				
            }
		}
	}
	
	
	/**
	 * Checks each labor's person against its primary PERSONCAL row at the server's current time;
	 * labor with no person or no primary calendar is kept.
	 */
	private void excludeLaborResourceByModavail(UserInfo userInfo, List resoureSet, MboRemote wo,  MboRemote req) throws MXException, RemoteException
	{
	
        // One instant is taken before the loop and used for every resource.
        Date date = MXServer.getMXServer().getDate();
		for ( int n = 0; n < resoureSet.size();n++ )
		{
			Mbo resource =(Mbo ) resoureSet.get(n);
           
    		if ( resource == null )
				break;
				
		   	MboRemote person = resource.getMboSet("PERSON").getMbo(0);
            if ( person == null ) 
                continue;
           
           MboSetRemote personCalSet = null;
           // The :yes token is left in the text for SqlFormat to resolve; only :1 is bound
           // explicitly.
           String sql  = "personid=:1 and isprimary=:yes";
           SqlFormat sqf = new SqlFormat(sql);
           sqf.setObject(1, "PERSONCAL", "PERSONID", person.getString("personid"));
		
           personCalSet = person.getMboSet("$PERSONCAL","PERSONCAL",sqf.format());
		   MboRemote personCal = personCalSet.getMbo(0);

           if ( personCal == null )
                continue;
            
		   // Breaks are not considered and mins is zero, so only whole work periods and
		   // availability changes decide.
		   boolean isavail = this.isAvailableByCalendar(userInfo,person, personCal, date ,null,false,0);
           if ( !isavail )
			{
				resoureSet.remove(n);
				n--;
			}
		}
	}
	
	/**
	 * The crew Mbo itself is passed; isAvailableByCalendar treats any non-PERSON resource as an
	 * AMCrew and asks it for its records.
	 */
	private void excludeAmcrewResourceByModavail(UserInfo userInfo, List resoureSet, MboRemote wo,  MboRemote req) throws MXException, RemoteException
	{
		Date date = MXServer.getMXServer().getDate();
		for ( int n = 0; n < resoureSet.size();n++ )
		{
			MboRemote resource =(MboRemote ) resoureSet.get(n);
           
    		if ( resource == null )
				break;
            
		    boolean isavail = this.isAvailableByCalendar(userInfo,resource, null, date,null,false,0);
            
            if ( !isavail )
			{
				resoureSet.remove(n);
				n--;
			}
		}
	}
	
	//Find only those craft or crew whose zone matches the work zone of the asset or location
	private void excludeResourceByZone(List resoureSet, String type, MboRemote wo,  MboRemote req) throws MXException, RemoteException
	{
		// The zone type comes from the requirement's CRAFT record when a craft is set, else from
		// its AMCREWT record; an empty zone type skips zone filtering entirely.
		String workzone = "";
		String zonetype="";
    
		String craft = req.getString("CRAFT");
		if ( craft != null && !craft.equals(""))
		{
			MboRemote craftmbo =req.getMboSet("CRAFT").getMbo(0);
			if ( craftmbo != null )
				zonetype = craftmbo.getString("workzonetype");
		}
		else 
		{
			MboRemote ctmbo =req.getMboSet("AMCREWT").getMbo(0);
			if ( ctmbo != null )
				zonetype = ctmbo.getString("workzonetype");
		}
		
		if ( zonetype == null || zonetype.equals(""))
			return ; // do not process the zone;
		

		// The work zone is the first asset work zone of that type, falling back to the location's;
		// when neither gives one, no resource is removed.
		String assetNum = wo.getString("ASSETNUM");
		String location = wo.getString("LOCATION");
		
		if ( assetNum != null && !assetNum.equals("") )
		{
			// With ASSETNUM set, the ASSET relationship is expected to return a row.
			MboRemote asset = wo.getMboSet("ASSET").getMbo(0);  
			MboSetRemote assetworkzoneset = asset.getMboSet("ASSETWORKZONE");
			for ( int i = 0; ;i++ )
			{
				MboRemote assetworkzone = assetworkzoneset.getMbo(i);
				if  ( assetworkzone == null )
					break;
				
				if ( zonetype.equals( assetworkzone.getString("type")) )
				{
					workzone = assetworkzone.getString("workzone");
					break;
				}	
			}
		}
		
		
		if ( workzone == null || workzone.equals("") )
		{
			if ( location != null && !location.equals("") )
			{
            
				MboRemote loc = wo.getMboSet("LOCATION").getMbo(0);  
				MboSetRemote locworkzoneset = loc.getMboSet("LOCATIONWORKZONE");
				for ( int i = 0; ;i++ )
				{
					MboRemote locworkzone = locworkzoneset.getMbo(i);
					if  ( locworkzone == null )
						break;
				
					if ( zonetype.equals( locworkzone.getString("type")) )
					{
						workzone = locworkzone.getString("workzone");
						break;
					}	
				}
			}
		}
		
		if ( workzone == null || workzone.equals("") )
			return ;
		
		// A resource is kept only if the first row of its default work zone set names the same
		// work zone; resources without a default zone are removed. For work zone Z1, a labor whose
		// first default zone is Z2 is dropped.
		for ( int n = 0; n < resoureSet.size();n++ )
		{
			Mbo resource =(Mbo ) resoureSet.get(n);
           
    		// A null element ends the whole method, not just the loop.
    		if ( resource == null )
				return;
			
			 MboSetRemote workzoneset = null;
			 if ( type.equals("CRAFT") )
				workzoneset = resource.getMboSet("DEFLABORWORKZONE");
			else 
		        workzoneset = resource.getMboSet("DEFAMCREWWORKZONE");
			
			if ( workzoneset == null || workzoneset.isEmpty() || !workzone.equals( workzoneset.getMbo(0).getString("WORKZONE")))
			{	
				resoureSet.remove(n);
				n--;
			}
		}
		return;
		
	}
	
	
	/**
	 * Walks the day's availability records in order. A NON-WORK availability change whose window
	 * on its work date covers dateVal makes the resource unavailable at once; otherwise the first
	 * record with non-zero work hours whose clock window holds the current time decides. If no
	 * record decides, the result is false.
	 */
	public boolean isAvailableByCalendar(UserInfo userInfo, MboRemote resourceRemote,MboRemote personCal, Date dateVal,AvailCalc availCalcRemote,boolean considerBreaks, int mins ) throws MXException,RemoteException   
    {
 		List<MboRemote> modvailmbos;
        String modavailname;
        MboRemote availMbo = null;
		// Person resources get their records from AvailCalc using the given calendar; a new
		// AvailCalc is created when none is passed.
		if ( resourceRemote.isBasedOn("PERSON") )
        {
            if ( availCalcRemote == null )
                availCalcRemote = new AvailCalc();
            
            modvailmbos = availCalcRemote.checkAvailableMboList(dateVal,	(PersonCalRemote)personCal);
            modavailname = "MODAVAIL";
        } 
        else
        {
            modvailmbos =  ((AMCrew)resourceRemote).getAvailableMboList(dateVal);
            modavailname = "AMCREWMODAVAIL";
        }
		
	   for(int i=0; i<modvailmbos.size();i++)
       {
		    MboRemote mbo = modvailmbos.get(i);
            
            if ( mbo != null && mbo.getName().equalsIgnoreCase(modavailname) )
            {
                String reasonCode = mbo.getString("reasoncode");
                // The reason code is translated to its internal RSNCODE value so site-specific
                // codes that map to NON-WORK are caught.
                String internalValue   = ((psdi.mbo.Mbo )mbo).getTranslator().toInternalString("RSNCODE", reasonCode);

                if(internalValue.equalsIgnoreCase("NON-WORK"))
               	{
                    Date workDate	= mbo.getDate("workdate");
               	    Date startTime	= mbo.getDate("starttime");
                    Date endTime	= mbo.getDate("endtime");

                    java.util.Calendar startCal = java.util.Calendar.getInstance();
            		startCal.setTime(startTime);
                    java.util.Calendar endCal = java.util.Calendar.getInstance();
                    endCal.setTime(endTime);
        		
                    java.util.Calendar workStartCal = java.util.Calendar.getInstance();
            		workStartCal.setTime(workDate);
                    
                    // Joins the work date with the start and end clock times to get the absolute
                    // NON-WORK window.
                    workStartCal.set(java.util.Calendar.HOUR_OF_DAY,startCal.get(java.util.Calendar.HOUR_OF_DAY));
            		workStartCal.set(java.util.Calendar.MINUTE,startCal.get(java.util.Calendar.MINUTE));
                    workStartCal.set(java.util.Calendar.SECOND,startCal.get(java.util.Calendar.SECOND));
                    
                    java.util.Calendar workEndCal = java.util.Calendar.getInstance();
                    workEndCal.setTime(workDate);
                    workEndCal.set(java.util.Calendar.HOUR_OF_DAY,endCal.get(java.util.Calendar.HOUR_OF_DAY));
                    workEndCal.set(java.util.Calendar.MINUTE,endCal.get(java.util.Calendar.MINUTE));
                    workEndCal.set(java.util.Calendar.SECOND,endCal.get(java.util.Calendar.SECOND));
                    
                    // Bounds count as inside: with a window of 12:00 to 13:00, a dateVal of
                    // exactly 12:00 is neither before nor after, so false is returned.
                    if(dateVal.before(workStartCal.getTime()) || dateVal.after(workEndCal.getTime())) 
                        continue ;
                    else 
                        return false;
            	} 
			availMbo = mbo;			
            }
			else 
			{
				availMbo = mbo;
			}
			
			if ( availMbo == null )
                continue;
			
          
			// Records with zero work hours cannot make the resource available and are passed over.
			if(availMbo.getDouble("workhours")!=0.0D) 
			{   
				GregorianCalendar gcStarttime	= new GregorianCalendar();
				GregorianCalendar gcEndtime	= new GregorianCalendar();
				int kkk	= 1;
				GregorianCalendar gcCurrenttime = new GregorianCalendar();

				gcStarttime.setTime(availMbo.getDate( "starttime"));
					
				gcEndtime.setTime(availMbo.getDate("endtime"));

				// dateVal is moved by DateUtility.moveDate from the server's default zone to the
				// user's zone before clock times are compared.
				Date movedDate	= DateUtility.moveDate( dateVal , TimeZone.getDefault() , userInfo.getTimeZone() );
				gcCurrenttime.setTime(movedDate); 

				// Copies the start time's year, month and day into the current time, keeping its
				// clock time, so only times of day are compared.
				gcCurrenttime.set(gcStarttime.get(Calendar.YEAR), gcStarttime.get(Calendar.MONTH), gcStarttime.get(Calendar.DATE));

				// Start before end means a same-day window with strict bounds; otherwise the
				// window crosses midnight, and 23:30 is inside 22:00 to 06:00 because it is after
				// the start.
				if(gcStarttime.before(gcEndtime)) 
				{
					// Availability changes ignore breaks; work periods ignore them unless
					// considerBreaks is set. Cases matching neither branch move on to the next
					// record.
					if( (gcCurrenttime.after(gcStarttime) && gcCurrenttime.before(gcEndtime) && (!considerBreaks)) 
							|| (gcCurrenttime.after(gcStarttime) && gcCurrenttime.before(gcEndtime) && (availMbo instanceof ModAvailRemote)) ) 
					{
						return true;
					}
					else if(gcCurrenttime.after(gcStarttime) && gcCurrenttime.before(gcEndtime) && considerBreaks && (availMbo instanceof WorkPeriodRemote)) 
					{		
						// The break result is returned directly, so later records are not
						// consulted.
						return isAvailableByCalendarBreaks(availMbo, gcCurrenttime, gcStarttime, gcEndtime, mins);
					}
				} 
				else 
				{
					if( (gcCurrenttime.before(gcEndtime) || gcCurrenttime.after(gcStarttime)) && (!considerBreaks) 
							|| (gcCurrenttime.before(gcEndtime) || gcCurrenttime.after(gcStarttime)) && (availMbo instanceof ModAvailRemote) ) 
					{
						return true;
					}
					else if((gcCurrenttime.before(gcEndtime) || gcCurrenttime.after(gcStarttime)) && considerBreaks && (availMbo instanceof WorkPeriodRemote)) 
					{
						return isAvailableByCalendarBreaks(availMbo, gcCurrenttime, gcStarttime, gcEndtime, mins);
					}
				}			
		
		}
 
       }

	   return false;
        

	}
	
    /**
     * Treats the gaps between consecutive CALENDARBREAK rows, starting from the shift start, as
     * the working windows, taking breaks in set order. When mins is non-zero, the current time
     * plus mins must also land in a gap.
     */
    protected boolean isAvailableByCalendarBreaks(MboRemote availMbo, GregorianCalendar gcCurrenttime, GregorianCalendar gcStarttime, GregorianCalendar gcEndtime,int mins)throws RemoteException,MXException 
	{
   		boolean isAvailable = false;
		//Determine availability between breaks	
		MboSetRemote breakSet = availMbo.getMboSet("CALENDARBREAK");
		MboRemote breakMbo = null;
		GregorianCalendar gcBreakStarttime = new GregorianCalendar();
		GregorianCalendar gcBreakEndtime = new GregorianCalendar();
		if(!breakSet.isEmpty()) 
		{
			// This assignment makes both names point to the caller's start calendar, so the
			// setTime calls below also change that object.
			gcBreakEndtime = gcStarttime;
			for(int i=0;(breakMbo = breakSet.getMbo(i))!=null;i++) 
			{
				gcBreakStarttime.setTime(breakMbo.getDate("starttime"));
				// Example: shift 08:00 to 17:00 with a break 12:00 to 12:30; at 10:00 the time
				// falls between 08:00 and 12:00, so it is available. At 12:15 the loop finds no
				// gap, and 12:15 is not after 12:30, so it is not.
				if(gcCurrenttime.after(gcBreakEndtime) && gcCurrenttime.before(gcBreakStarttime)) 
				{
					isAvailable = true;
					break;
				}				
				gcBreakEndtime.setTime(breakMbo.getDate("endtime"));
			}
			if(gcCurrenttime.after(gcBreakEndtime) && gcCurrenttime.before(gcEndtime)) 
			{
				isAvailable = true;
			}			
		} 
		else 
		{
			// With no breaks, being inside the work period already checked by the caller is
			// enough.
			isAvailable = true;
		}

		
		if(!isAvailable) 
		{
			return false;
		}

		// Zero minutes means no check of the end of the requested span.
		if(mins == 0) 
		{
			return true;
		}

		isAvailable = false;
		// The caller's current-time calendar is moved forward by mins, so the caller sees the
		// shifted time afterwards.
		gcCurrenttime.add(Calendar.MINUTE,mins);
		
		for(int i=0;(breakMbo = breakSet.getMbo(i))!=null;i++) 
		{
			gcBreakStarttime.setTime(breakMbo.getDate("starttime"));
			if(gcCurrenttime.after(gcBreakEndtime) && gcCurrenttime.before(gcBreakStarttime)) 
			{
				isAvailable = true;
				break;
			}				
			gcBreakEndtime.setTime(breakMbo.getDate("endtime"));
		}
		if(gcCurrenttime.after(gcBreakEndtime) && gcCurrenttime.before(gcEndtime)) 
		{
			isAvailable = true;
		}			

		// True only when both the current time and, for non-zero mins, the shifted time passed
		// their gap checks.
		return isAvailable;
	}
	
}
