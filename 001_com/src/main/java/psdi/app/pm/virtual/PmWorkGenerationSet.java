/*
 * Runs preventive-maintenance work generation from a non-persistent parameter set whose first
 * record holds the options: frequency use, lead time, async flag, notification address and
 * repair-facility fields. Each execute variant reads that record into parameterMbo and copies
 * repair-facility values onto the target PMs where needed. It then either generates work inline or
 * hands a PM set or a key enumeration to an AsyncProcess on a new thread. Inline runs gather
 * warnings on this set and e-mail the admin address when a stuck floating PM is reported;
 * background runs e-mail a summary to the notification address. Each execute variant calls
 * validate() and sets parameterMbo first, because async() and the generators read it.
 */
package psdi.app.pm.virtual;

import com.ibm.tivoli.maximo.util.mbo.IterableMboSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import psdi.app.pm.PM;
import psdi.app.pm.PMRemote;
import psdi.app.pm.PMServiceRemote;
import psdi.app.pm.PMSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.CommonUtil;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSystemException;

public class PmWorkGenerationSet extends NonPersistentMboSet implements PmWorkGenerationSetRemote{
	/**
	 * Separator placed between lines of every e-mail body; the constructor may switch it to an
	 * HTML break.
	 */
	private String lineBreakType="\n";
	/**
	 * First record of this set, assigned by each execute variant and read later by async(), the
	 * generators and the background thread, which reads it when it runs rather than when it is
	 * built.
	 */
	private NonPersistentMboRemote parameterMbo=null;

	public PmWorkGenerationSet(MboServerInterface ms)throws MXException, RemoteException{
		super(ms);
		String emailContentType=MXServer.getMXServer().getProperty("mxe.email.content.type");
		// The prefix match ignores case, so a value such as "TEXT/HTML; charset=UTF-8" selects
		// "<br>"; a missing property keeps "\n".
		if(emailContentType!=null && emailContentType.toLowerCase().startsWith("text/html")){
			this.lineBreakType="<br>";
        }
	}

	/**
	* method to create a new PmWorkGeneration MappedMbo in response to
	* NonPersistentMboSet createMbo call
	*/
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PmWorkGeneration(ms);
	}

	public void execute() throws MXException, RemoteException
	{
		validate();
		// The owner is cast to PM, so this variant works only when the set was created under a PM
		// record.
		PM owningPM = (PM) getOwner();
		parameterMbo = (NonPersistentMboRemote) getMbo(0);
		// Repair-facility values go onto the owning PM only when that feature is enabled for its
		// organization, so generateWork then sees them.
		if(CommonUtil.isRepairFacilityEnabled(owningPM.getString("ORGID"), MXServer.getMXServer())){
			copyRepFacilityFields(parameterMbo, owningPM);
		}
		if (async())
		{
			// The background thread gets the PM's key data rather than the PM object, together
			// with the caller's user info.
			KeyDataCollector kdc = new KeyDataCollector(owningPM);
			Runnable r = new AsyncProcess(kdc, getUserInfo(),parameterMbo.getBoolean("USEFREQUENCY"), parameterMbo.getInt("LEADTIME"), parameterMbo.getString("TOEMAILADDR"));
			new Thread(r).start();
		}
		else
		{
			// The finally block sends any stuck-PM e-mail even when generateWork throws; the
			// exception still propagates after the mail step.
			try{
				owningPM.generateWork(parameterMbo.getBoolean("USEFREQUENCY"), parameterMbo.getInt("LEADTIME"));
			}finally{
				writeEmailForSynchronousWOGen();
			}
		}
	}

	/**
	 * Copies the three repair-facility fields from the source record onto a PM, passing the same
	 * access flag to each setValue.
	 */
	protected void copyRepFacilityFields(MboRemote source, MboRemote target) throws MXException, RemoteException {
		target.setValue("REPFACSITEID", source.getString("REPFACSITEID"),2L);
		target.setValue("REPAIRFACILITY",source.getString("REPAIRFACILITY"),2L);
		target.setValue("USEASSETDEFREPFAC", source.getBoolean("USEASSETDEFREPFAC"), 2L);
	}

	/**
	 * Works on the set containing the given PM: only the rows the user selected when there is a
	 * selection, otherwise every row of that set.
	 */
	public void execute(MboRemote mbo) throws MXException, RemoteException
	{
		validate();
		parameterMbo = (NonPersistentMboRemote) getMbo(0);
		MboSetRemote pmSet = mbo.getThisMboSet();
		Vector selection = pmSet.getSelection();
		boolean hasSelection = (selection != null && !selection.isEmpty());


		if (async())
		{
			Runnable r;
			// With no selection, a fresh PM set is built from the complete where clause so the
			// background thread works on its own copy, and repair fields are copied onto each PM
			// of that copy.
			if(selection.size() == 0) {
				MboSetRemote copyOfSet = getMboServer().getMboSet("PM", getUserInfo());
				copyOfSet.setWhere(pmSet.getCompleteWhere());
				for (MboRemote pm : new IterableMboSet(copyOfSet)) {
					copyRepFacilityFields(parameterMbo,pm);
				}
				r = new AsyncProcess(copyOfSet, parameterMbo.getBoolean("USEFREQUENCY"),parameterMbo.getInt("LEADTIME"), parameterMbo.getString("TOEMAILADDR"));
			} else {   //if selection has values
				// With a selection, repair fields are copied onto each row of the original set,
				// then only the selected rows' keys are passed to the thread.
				for (MboRemote pm : new IterableMboSet(pmSet)) {
					copyRepFacilityFields(parameterMbo,pm);
				}
				KeyDataCollector kdc = new KeyDataCollector(pmSet);
				r = new AsyncProcess(kdc,getUserInfo(),parameterMbo.getBoolean("USEFREQUENCY"), parameterMbo.getInt("LEADTIME"), parameterMbo.getString("TOEMAILADDR"));
			}
			new Thread(r).start();
		}
		else
		{
			  try{
					// Selected rows are processed one by one; without a selection the whole set is
					// drained from its first row.
					if (hasSelection)
					{
						pmWOGenOnEnumeration(selection.elements());
					}
					else
					{
						pmWOGenOnSet(pmSet);
					}
			  }finally{
				writeEmailForSynchronousWOGen();
			 }
		}
	}

	//This is used for writing email for synchronous work order generation
	//In this case, we are just calling pm entity, and get any throwed out warning from the pm object
	private void writeEmailForSynchronousWOGen(){
		// Declared outside the try so the finally block can add back whatever was read.
		MXException[] warnings=null;
		try
        { 
			// The early return still runs the finally block, which then passes null warnings.
			if(!this.hasWarnings()) return;
			warnings=this.getWarnings();
			boolean sendStuckPMWarningEmail=false;
			
			for (int i=0;i<warnings.length;i++){
				// Only a warning with group "pm" and key "floatingpmstuck", in any letter case,
				// triggers the e-mail; once one is found the rest are only listed in its body.
				if(warnings[i].getErrorGroup() != null && warnings[i].getErrorGroup().equalsIgnoreCase("pm") &&
					warnings[i].getErrorKey()!=null && warnings[i].getErrorKey().equalsIgnoreCase("floatingpmstuck") ){
					sendStuckPMWarningEmail=true;
					break;
				}
			}
			if(sendStuckPMWarningEmail){
				// The site shown in the subject comes from the parameter record's owner, or stays
				// empty.
				String site= "";
				if (this.parameterMbo != null && this.parameterMbo.getOwner()!=null)
                    	site = parameterMbo.getOwner().getString("siteid");
				
				Object[] param = new Object[1];
                param[0] = site;
                String from=MXServer.getMXServer().getProperty("mxe.adminEmail");
                String subject = getMessage("pm","GenWOEmailSubject",param);
                String message=composeMsg((MboSetRemote)this, warnings);
				List<String> emailList = new ArrayList<String>();
				// Recipients are the admin property split on commas, so a value with two
				// comma-separated addresses gives two recipients; the same property is also the
				// sender.
				String notifyEmailX = MXServer.getMXServer().getProperty("mxe.adminEmail");
				StringTokenizer st1 = new StringTokenizer(notifyEmailX,",");				
				while (st1.hasMoreTokens()){
					String email = st1.nextToken();
					emailList.add(email);
				}
				
				String emails1[] = emailList.toArray(new String[0]);
                MXServer.sendEMail(emails1, from, subject, message);
			}
        }
		catch(Exception e){
			// Any failure while building or sending this mail is printed and swallowed, so the
			// caller sees no exception from this step.
			e.printStackTrace();
			return;
		}
		finally
		{
			// Adds the warnings read above back onto this set.
			this.addWarnings(warnings);
		}		
	}
	/**
	 * Builds the body as the PMGenWOResult message filled with the server date, then one line per
	 * warning; with two warnings it is header, separator, first, separator, second.
	 */
	private String composeMsg(MboSetRemote set, MXException[] mxeSet) throws MXException, RemoteException
	{
		Object[] param = new Object[1];
        param[0] = MXServer.getMXServer().getDate();
        String msg = set.getMessage("pm","PMGenWOResult",param);
		if (mxeSet !=null && mxeSet.length>0)
		{
		for (int i=0;i<mxeSet.length;i++)
            msg += lineBreakType+mxeSet[i].getMessage(set);
		}
		return msg;
	}
	/**Generates work for the given PM set, in a background thread when asynchronous
	 * generation is requested, otherwise directly on the set */
	public void executeOnSet(MboSetRemote resultSet) throws MXException, RemoteException
	{

		validate();
		parameterMbo = (NonPersistentMboRemote) getMbo(0);
		if (async())
		{
			// As in execute(MboRemote), an empty selection means the whole result set is processed
			// through a copy.
			Vector selectedMbos = resultSet.getSelection();
			Runnable r;
			if(selectedMbos.size() == 0) {
				MboSetRemote copyOfSet = getMboServer().getMboSet("PM", getUserInfo());
				// The copy keeps the result set's where clause and its ordering.
				copyOfSet.setWhere(resultSet.getCompleteWhere());
				copyOfSet.setOrderBy(resultSet.getOrderBy());
				
				// Default of useassetdefrepfac from the PM metadata, parsed for the user's locale;
				// a PM whose flag equals it and that has no repair facility needs no copy.
				boolean defaultUseAssetDepRepFac = MXFormat.stringToBoolean(copyOfSet.getMboSetInfo().getMboValueInfo("useassetdefrepfac").getDefaultValue(), getUserInfo().getLocale());
				// Reads each PM of the result set as the source and copies its repair fields onto
				// the matching record of the copy; PMs where repair facilities are not enabled are
				// skipped.
				for (MboRemote sourcePM : new IterableMboSet(resultSet)) {
					boolean repairFacilityEnabled = CommonUtil.isRepairFacilityEnabled(sourcePM, MXServer.getMXServer());
					if(!repairFacilityEnabled) {
						continue;
					}
					if(!sourcePM.isNull("repairfacility") || sourcePM.getBoolean("useassetdefrepfac") != defaultUseAssetDepRepFac) {
					// Linear scan of the copy by unique ID: a match at index 2 visits indexes 0, 1
					// and 2, then breaks; without a match the scan stops when getMbo returns null
					// past the last row.
					int i=0;
					MboRemote targetPM = copyOfSet.getMbo(i);
					while(targetPM != null) {
						if(targetPM.getUniqueIDValue() == sourcePM.getUniqueIDValue()) {
							copyRepFacilityFields(sourcePM,targetPM);
							break;
						} else {
							i++;
						}
						targetPM = copyOfSet.getMbo(i);
			}
				}
			}
				r = new AsyncProcess(copyOfSet, parameterMbo.getBoolean("USEFREQUENCY"),parameterMbo.getInt("LEADTIME"), parameterMbo.getString("TOEMAILADDR"));
			} else {
				KeyDataCollector kdc = new KeyDataCollector(resultSet);
				r = new AsyncProcess(kdc,getUserInfo(),parameterMbo.getBoolean("USEFREQUENCY"), parameterMbo.getInt("LEADTIME"), parameterMbo.getString("TOEMAILADDR"));
			}
			new Thread(r).start();
		}
		else //do it inline by this thread
		{
			// Inline mode casts resultSet, so it must be a PM set.
			PMSetRemote pmSet = (PMSetRemote) resultSet;
			pmSet.generateWork(parameterMbo.getBoolean("UseFrequency"), parameterMbo.getInt("LeadTime"));
		}
	}

    private void pmWOGenOnEnumeration(Enumeration enumit)
	throws MXException, RemoteException
	{
		// The GENERATEWO authorization is checked for each selected PM first; a refusal becomes a
		// warning naming its PMNUM and that PM is skipped.
		while (enumit.hasMoreElements())
		{
			MboRemote mbo = (MboRemote) enumit.nextElement();
			try
			{
				mbo.sigOptionAccessAuthorized("GENERATEWO");
			}
			catch (Throwable t)
			{
				Object[] params = new Object[1];
				params[0] = mbo.getString("PMNUM");
				addWarning(new MXApplicationException("PM", "WorkGeneration", params, t));
				continue;
			}

			pmWOGenMbo(mbo);
		}
	}

	/**
	 * Always reads row 0 because each handled PM leaves the set, here on a refused check or in
	 * pmWOGenMbo after success or an MXException; the loop ends when the set is empty.
	 */
	private void pmWOGenOnSet(MboSetRemote pmSet)
	throws MXException, RemoteException
	{
		MboRemote mbo = pmSet.getMbo(0);
		while (mbo != null)
		{
			try
			{
				mbo.sigOptionAccessAuthorized("GENERATEWO");
			}
			catch (Throwable t)
			{
				Object[] params = new Object[] { mbo.getString("PMNUM")};
				addWarning(new MXApplicationException("PM", "WorkGeneration", params, t));
				pmSet.remove(mbo);	// prevent the repeated processing of a
									// failed MBO
				mbo = pmSet.getMbo(0);
				continue;
			}
			pmWOGenMbo(mbo);
			mbo = pmSet.getMbo(0);
		}
	}

	/**
	 * Generates work for one PM; the callers in this class reach it only from branches where
	 * async() returned false.
	 */
	private void pmWOGenMbo(MboRemote mbo)
	throws MXException, RemoteException
	{
		if (async())
		{
			KeyDataCollector kdc = new KeyDataCollector((PMRemote)mbo);
			Runnable r = new AsyncProcess(kdc, getUserInfo(),parameterMbo.getBoolean("USEFREQUENCY"), parameterMbo.getInt("LEADTIME"), parameterMbo.getString("TOEMAILADDR"));
			new Thread(r).start();
		}
		else
		{
			//Generate work through a separate PM set holding only this PM,
			//so that its warnings can be collected and e-mailed afterwards
			boolean useFreqCrit = parameterMbo.getBoolean("USEFREQUENCY");
			int leadTime = parameterMbo.getInt("LEADTIME");
			PMSetRemote individualSet = (PMSetRemote) MXServer.getMXServer().getMboSet("PM", getUserInfo());
			try{
				String pmnum = mbo.getString("pmnum");
				String siteid = mbo.getString("siteid");
				// pmnum and siteid are bound as typed values of the PM attributes instead of being
				// pasted into the clause text.
				SqlFormat sqf2 = new SqlFormat("pmnum = :1 and siteid = :2");
				sqf2.setObject(1, "PM", "pmnum", pmnum);
				sqf2.setObject(2, "PM", "siteid", siteid);
				individualSet.setWhere(sqf2.format());

				// Repair fields from the parameter record are applied to the fetched PM before
				// generation.
				for (MboRemote pm : new IterableMboSet(individualSet)) {
					copyRepFacilityFields(parameterMbo,pm);
				}

				individualSet.generateWork(useFreqCrit, leadTime);
				//keep the warnings of the single-PM set on this set, so they
				//can be e-mailed later
				this.addWarnings(individualSet.getWarnings());
				//for successful wo generated, remove from the set of mbos
				mbo.getThisMboSet().remove(mbo);
			}
			catch(MXException mxe){
				//record the failure so it is included in the e-mail message
				this.addWarning(mxe);
				//prevent the repeated processing of a failed MBO
				mbo.getThisMboSet().remove(mbo);
			}
		}
	}

	private boolean async()
		throws MXException, RemoteException
	{
		// Returns the async flag; when it is true the admin address and SMTP host must be
		// configured, or an MXApplicationException (AdminEmailNotSet or MailServerMissing) is
		// thrown before any thread starts.
		boolean async = parameterMbo.getBoolean("async");
		if (async)
		{
			Properties configData = MXServer.getMXServer().getConfig();
			String prop = configData.getProperty("mxe.adminEmail");
			if (prop == null)
				throw new MXApplicationException("pm", "AdminEmailNotSet");
			prop = configData.getProperty("mail.smtp.host");
			if (prop == null)
				throw new MXApplicationException("pm", "MailServerMissing");
		}
		return async;
	}

	/**
	 * Background job with two modes: the set constructor generates on that PM set, while the
	 * enumeration constructor sends the keys to the PM service; only the enumeration constructor
	 * sets ui.
	 */
	class AsyncProcess implements Runnable{

		private Enumeration enumit=null;
		private UserInfo ui;
		private PMSetRemote pmSet=null;
		private boolean useFreq;
		private int leadtime;
		private String notifyEmail;

		//for obj pmwo generation
		public AsyncProcess(Enumeration enumit, UserInfo ui,boolean useFreq, int leadtime, String notifyEmail) {
			this.enumit = enumit;
			this.ui=ui;
			this.useFreq=useFreq;
			this.leadtime=leadtime;
			this.notifyEmail=notifyEmail;
		}
		//for pmset generation
		public AsyncProcess(MboSetRemote mboset,  boolean useFreq, int leadtime, String notifyEmail){
			this.pmSet=(PMSetRemote) mboset;
			this.useFreq=useFreq;
			this.leadtime=leadtime;
			this.notifyEmail=notifyEmail;
		}

		public void run() {
			try{
				String site = "";
				// Site and repair values come from the outer parameterMbo at run time, not from
				// values captured when the job was created.
				if (parameterMbo != null && parameterMbo.getOwner()!=null)
					site = parameterMbo.getOwner().getString("siteid");

				String repairFac = "";
				String repSite = "";
				boolean useAssetDef = false;
				if(parameterMbo != null) {
					repairFac = parameterMbo.getString("repairfacility");
					repSite = parameterMbo.getString("repfacsiteid");
					useAssetDef = parameterMbo.getBoolean("useassetdefrepfac");
				}
				try{
					if(pmSet!=null){
						pmSet.generateWork(useFreq,leadtime);
						this.writeEmail(pmSet, site);
					}else{
						// Enumeration mode hands the repair values to the service explicitly,
						// since no PM objects are held here.
						PMServiceRemote pmsr = (PMServiceRemote) MXServer.getMXServer().lookup("PM");
						pmsr.generateWorkNoPMSetReturn(ui, enumit,useFreq,leadtime, repairFac,repSite,useAssetDef);
						this.writeEmail(site);
					}
				}
				catch(MXException mxe)
				{
					// An MXException's text heads the e-mail; any other Throwable is first wrapped
					// as a system/major exception.
					writeEmail(mxe, site);
				}
				catch (Throwable t)
				{
					MXException mxe = new MXSystemException("system", "major", t);
					writeEmail(mxe, site);
				}
				finally{
					// Set mode cleans up the PM set whether or not generation succeeded; a cleanup
					// failure is only written to the debug log.
					if(pmSet!=null){
						try{
							pmSet.cleanup();
							pmSet=null;
						}catch(Throwable tr){
							if(PmWorkGenerationSet.this.getMboLogger().isDebugEnabled()) PmWorkGenerationSet.this.getMboLogger().debug(tr);
						}
					}
				}

			}catch(Throwable ee){
				// Errors outside generation, such as reading the parameter record, are only
				// printed.
				ee.printStackTrace();
			}
		}

		private void writeEmail(Exception ex,String site)
		{
			try
			{
				Object[] param = new Object[1];
				param[0] = site;
				String from = (String) MXServer.getMXServer().getConfig().getProperty("mxe.adminEmail");
				String subject = (String) MXServer.getMXServer().getMaxMessageCache().getMaxMessage("pm", "GenWOEmailSubject",getUserInfo()).getMessage(param);
                String message = "";
				if (ex != null) {
					// Body is the exception text, a blank line made of two separators, then the
					// summary.
					message = ex.getMessage() + lineBreakType + lineBreakType + composeMsg();
				}
                else
					message=composeMsg();
                List<String> emailList = new ArrayList<String>();
                // notifyEmail holds the TOEMAILADDR value, which may list several addresses
                // separated by commas.
                StringTokenizer st1 = new StringTokenizer(notifyEmail,",");
                while (st1.hasMoreTokens()){
                	String email = st1.nextToken();
                	emailList.add(email);
                }
				String emails1[] = emailList.toArray(new String[0]);
                MXServer.sendEMail(emails1, from, subject, message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		private void writeEmail(String site){
			try{
				Object[] param = new Object[1];
				param[0] = site;
				String from = (String) MXServer.getMXServer().getConfig().getProperty("mxe.adminEmail");
				String subject = (String) MXServer.getMXServer().getMaxMessageCache().getMaxMessage("pm", "GenWOEmailSubject",getUserInfo()).getMessage(param);
				String message = composeMsg();
                List<String> emailList = new ArrayList<String>();
                StringTokenizer st1 = new StringTokenizer(notifyEmail,",");
                while (st1.hasMoreTokens()){
                	String email = st1.nextToken();
                	emailList.add(email);
                }
				String temp[] = emailList.toArray(new String[0]);
                MXServer.sendEMail(temp, from, subject, message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Enumeration-mode summary: warnings are read from the server store for the user's
		 * connection key, appended one per line and then cleared, so a later run on the same
		 * connection does not list them again.
		 */
		private String composeMsg()throws MXException, RemoteException{
			Object[] param = new Object[1];
            param[0] = MXServer.getMXServer().getDate();
            String msg = MXServer.getMXServer().getMaxMessageCache().getMaxMessage("pm","PMGenWOResult", getUserInfo()).getMessage(param);
			if (MXServer.getMXServer().hasWarnings(getUserInfo().getConnectionKey()))
			{
				ArrayList exs = MXServer.getMXServer().getWarnings(getUserInfo().getConnectionKey());
                for (int i=0;i<exs.size();i++)
				{
					MXException ee = (MXException)exs.get(i);
					msg += lineBreakType+ee.getMessage();

				}
				MXServer.getMXServer().clearWarnings(getUserInfo().getConnectionKey());
			}
      		return msg;
		}

		/**
		 * Set-mode mail, whose subject and body come from the set's own messages and warnings.
		 */
		private void writeEmail(MboSetRemote set, String site)
		{
			try
			{
				Object[] param = new Object[1];
				param[0] = site;
				String from = (String) MXServer.getMXServer().getConfig().getProperty("mxe.adminEmail");
				String subject = ((String) set.getMessage("pm", "GenWOEmailSubject",param));
				String message = composeMsg(set);
                List<String> emailList = new ArrayList<String>();
                StringTokenizer st1 = new StringTokenizer(notifyEmail,",");
                while (st1.hasMoreTokens()){
                	String email = st1.nextToken();
                	emailList.add(email);
                }
				String temp[] = emailList.toArray(new String[0]);                
                MXServer.sendEMail(temp, from, subject, message);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		private void writeEmail(Exception e, MboSetRemote set, String site)
		{
			try
			{
				Object[] param = new Object[1];
				param[0] = site;
				String from = (String) MXServer.getMXServer().getConfig().getProperty("mxe.adminEmail");
				String subject = ((String) set.getMessage("pm", "GenWOEmailSubject", param));
				String message = e.getMessage() + lineBreakType + lineBreakType + composeMsg(set);
				List<String> emailList = new ArrayList<String>();
                StringTokenizer st = new StringTokenizer(notifyEmail,",");	//notifyEmail may hold several comma-separated addresses
                while (st.hasMoreTokens()){
                	String email = st.nextToken();
                	emailList.add(email);
                }
                String temp[] = emailList.toArray(new String[0]);
				MXServer.sendEMail(temp, from, subject, message);
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		/**
		 * Same layout as the outer composeMsg, but it lists the given set's warnings.
		 */
		private String composeMsg(MboSetRemote set)throws MXException, RemoteException{
			Object[] param = new Object[1];
            param[0] = MXServer.getMXServer().getDate();
            String msg = set.getMessage("pm","PMGenWOResult",param);
			if (set!=null && set.hasWarnings())
			{
				MXException[] exs = set.getWarnings();
                for (int i=0;i<exs.length;i++)
                    msg += lineBreakType+exs[i].getMessage(set);
			}
			return msg;
		}
	}
}
