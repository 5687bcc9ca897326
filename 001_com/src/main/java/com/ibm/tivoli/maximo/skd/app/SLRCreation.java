package com.ibm.tivoli.maximo.skd.app;

import com.ibm.tivoli.maximo.slroute.SLRouteServiceRemote;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.app.system.CrontaskParamInfo;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.SimpleCronTask;
import psdi.util.MXException;

/**
 * Cron task that advances the dates of a scheduling project and creates routes from it
 */
public class SLRCreation extends SimpleCronTask
{
    private static final String msggroup = "slroute";

    public static final String skdprojectname="skdprojectname";
	public static final String starttimeinc="starttimeinc";
	public static final String endtimeinc="endtimeinc";

	/**
     * The cronAction() method.  The actions to be performed by the SLRCreation class occur here
     */
	@Override     
	public void cronAction()
    {

		this.getCronTaskLogger().debug("********************************************************************");
		this.getCronTaskLogger().info("SLRCreation started....");	

		SKDProjectSet worklist = null;
		try
		{
			UserInfo userinfo = getRunasUserInfo();
			SLRouteServiceRemote slrService = (SLRouteServiceRemote) MXServer.getMXServer().lookup("SLROUTE");

			worklist = (SKDProjectSet) slrService.getMboSet("skdproject",userinfo);

			SqlFormat sqlf = null;

			// The name is used as given; with the "<unknown>" default no project is likely to
			// match, and the run then does nothing beyond logging.
			String projectName = this.getParamAsString(skdprojectname);
			
			// The filter requires a GRPASSIGN project that is the default scenario with this name,
			// so at most the first match is processed in each run.
			sqlf=new SqlFormat("usewith=:1 and dfltscenario=:2 and name=:3");
			sqlf.setObject(1, "SKDPROJECT", "usewith","GRPASSIGN");
			sqlf.setInt(2, 1);
			sqlf.setObject(3, "SKDPROJECT", "NAME",projectName); 

			worklist.setWhere(sqlf.format());
			worklist.reset();
	
			// A null here means no matching project, so dates are left alone and no routes are
			// created.
			SKDProject project = (SKDProject) worklist.moveTo(0);
			if(project!=null)
			{
    			
    			//increment the start and end dates by the configured day increments
    			//save, then call the service to generate routes
    			
    			int startInc = this.getParamAsInt(starttimeinc);
    			// Day arithmetic runs in the run-as user's time zone, so a move across a
    			// daylight-saving change keeps the wall-clock time. For example, 7 moves 09:00 on
    			// day 1 to 09:00 on day 8.
    			Date newStartDate = addDaysToDate(project.getDate("startdate"),startInc,userinfo);
    			
    			int endInc = this.getParamAsInt(endtimeinc);
    			Date newEndDate = addDaysToDate(project.getDate("enddate"),endInc,userinfo);
    			
    			this.getCronTaskLogger().debug("SLRCronTask: creatingSLRs on SKDProject: "+project.getString("name")+
    				"/("+project.getLong("skdprojectid")+") and using startdate increment of "+startInc+" and enddate increment of "+endInc);
    			
    			this.getCronTaskLogger().debug("SLRCronTask: advancing start date for project "+project.getString("name")+
    				"/("+project.getLong("skdprojectid")+") from "+project.getDate("startdate").toString()+" to "+newStartDate.toString());
    			
    			this.getCronTaskLogger().debug("SLRCronTask: advancing end date for project "+project.getString("name")+
    				"/("+project.getLong("skdprojectid")+") from "+project.getDate("enddate").toString()+" to "+newEndDate.toString());
    			
    			// Both dates are set before the one save, so the new start and end are written
    			// together.
    			project.setValue("startdate", newStartDate);
    			project.setValue("enddate", newEndDate);
				
				// Saving must come before updateProjectData and route creation, because those
				// steps have to see the advanced dates.
				worklist.save();
				
				this.getCronTaskLogger().debug("SLRCronTask: saved new dates for project "+project.getString("name")+"/("+project.getLong("skdprojectid")+")"+", updating project tables");
				
				//refetch
				project = (SKDProject) worklist.moveTo(0);				
				
				//update the tables once more to ensure the new dates are picked up
				project.updateProjectData();

				this.getCronTaskLogger().debug("SLRCronTask: for project "+project.getString("name")+
					"/("+project.getLong("skdprojectid")+")"+
					", successfully updated the project data, now creating routes");
				
				// Routes are built from the refetched project after its data was updated with the
				// new dates.
				slrService.createSLRBasedOnSKDProject(project);			
			}

			this.getCronTaskLogger().info("SLRCreation finished normally....");
		}
		catch (Exception e) 
		{
			this.getCronTaskLogger().info("SLRCreation finished had the following error:");
			e.printStackTrace();
			this.getCronTaskLogger().info("End of SLRCreation");
		}
		finally
		{
		    try
		    {
	            // The set is closed in every case, including when the lookup succeeded but no
	            // project matched.
	            if(worklist!=null)
	            {
	                worklist.close();
	                worklist.cleanup();
	            }
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		}
		this.getCronTaskLogger().debug("********************************************************************");
    }
	
	private Date addDaysToDate(Date date, int daysToAdd,UserInfo userinfo)
	{
		// The calendar uses the user's time zone and locale so that DATE steps follow that user's
		// calendar days.
		GregorianCalendar cal = new GregorianCalendar(userinfo.getTimeZone(), userinfo.getLocale());
		cal.setTime(date);
		cal.add(Calendar.DATE, daysToAdd);
		return cal.getTime();
	}

    /**
     * This method supplies the cron task manager with the parameters configurable at the cron task 
     * instance level.  
     * <P>
     * The skdprojectname parameter names the scheduling project which the cron task acts upon.
     * The starttimeinc parameter describes the number of days the start date must be incremented by for each run of the cron task. 
     * The endtimeinc parameter describes the number of days the end date must be incremented by for each run of the cron task. 
     */
    @Override
    public CrontaskParamInfo[] getParameters() throws MXException, RemoteException
    {
        CrontaskParamInfo returnParameters[] = {};
        
        try
        {
	    	final String names[] = {skdprojectname,starttimeinc,endtimeinc};
	    	// The defaults line up by index with names; both increments default to a 7-day advance
	    	// per run.
	    	final String defs[] = {"<unknown>","7","7"};
	    	final String descriptions[][] = {
                {msggroup, "worklistname"},
                {msggroup, "startdateinc"},
                {msggroup, "enddateinc"}
	    	};
	            	
        	returnParameters = new CrontaskParamInfo[names.length];
        	for (int i = 0; i < names.length; i++) {
        	    returnParameters[i] = new CrontaskParamInfo();
        	    returnParameters[i].setName(names[i]);
        	    returnParameters[i].setDefault(defs[i]);
        	    returnParameters[i].setDescription(descriptions[i][0], descriptions[i][1]);
        	}
        	return returnParameters;
        }
        catch (Exception exception)
        {
            if (getCronTaskLogger().isErrorEnabled())
                getCronTaskLogger().error(exception);
        }
 
    	// Reached only if building the parameters failed; callers then get null instead of an
    	// empty array.
    	return null;
    }
  
}
