/*
 * Keeps calibration instrument records of a work order data sheet consistent: it fills defaults on
 * add, sets read-only flags from the work order status, and derives as-found and as-left
 * calibration statuses and error counts when saved. The derivation reads the four tolerance error
 * values of related point records, picked by getPointsMboSet and filtered by isValidPoint. In loop
 * view, the owner's PLUSCWODSLOOPPOINTS set is read instead, once for each instrument of the
 * owner. checkPointsErrors fills the two counter fields, save adds failed function checks to them,
 * and then writes them out. Delete, undelete and wonum changes are passed on to the three related
 * point sets, and appValidate enforces the all-or-none rules for uncertainty and guard band
 * fields.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;

import psdi.app.workorder.WO;
import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXFormat;

@SuppressWarnings("serial")
public class PlusCWODSInstr extends Mbo implements PlusCWODSInstrRemote {

	/**
	 * Number of points whose as-found error is non-zero. checkPointsErrors resets and refills it,
	 * save then adds failed function checks to it and writes it to ASFOUNDERROR.
	 */
	int asFoundErrors = 0 ;
	/**
	 * Same as asFoundErrors for the as-left side; save writes it to ASLEFTERROR.
	 */
	int asLeftErrors =0 ;

	public PlusCWODSInstr(MboSet ms) throws MXException, java.rmi.RemoteException {

		super(ms);

	}

	public void init() throws MXException

	{
		// Only records already stored get their read-only flags here. Any exception while setting
		// them is printed, so init still returns normally.
		super.init();
		try
		{
			if (!this.isNew())
			{
				this.setReadOnlyFields();
			}
		}catch(Exception  re){System.out.println("PlusCWODSInstr.init() RemoteException " + re.toString());}

		return;
	}


	/**
	 * Records opened through the relationship PLUSCWODSPOINTSINSTR report the current record of
	 * PLUSCPLUSCWODS as their owner, not the superclass owner.
	 */
	@Override
	public MboRemote getOwner()
	{
		MboRemote retval = super.getOwner();
		String thisMboSetRelationShip;
		try
		{
			// A set with no relation name, or with any other relation, keeps the superclass owner.
			// Remote or application errors are printed, and the owner found so far is returned.
			if ((thisMboSetRelationShip=this.getThisMboSet().getRelationName())!=null)
			{
				if (thisMboSetRelationShip.equalsIgnoreCase("PLUSCWODSPOINTSINSTR"))
					if ((retval=this.getMboSet("PLUSCPLUSCWODS").getMbo())==null)
						{
						// When the set has no current record, its first record (index 0) is used.
						// If that set is empty too, the result is null.
						retval=this.getMboSet("PLUSCPLUSCWODS").getMbo(0);
						}
			}
		}
		catch(RemoteException rex)
		{
			rex.printStackTrace();
		}
		catch(MXException mxe)
		{
			mxe.printStackTrace();
		}
		return retval;
	}


	/**
	 * Status derivation runs only for records that are already stored, belong to a work order and
	 * do not come from a mobile client. The others are saved as they are.
	 */
	public void save() throws MXException, RemoteException
	{
		boolean viewAsLoop = false;
		String keyValue;
		MboSetRemote instrSet = null;
		MboRemote instr = null;
		MboRemote woDs  = this.getOwner();

		String orgId = getInsertOrganization();

		String asFoundStatus = null;
		String asLeftStatus = null;

		WORemote wo;

		// The work order is the owner of the data sheet owner. Without one, there is nothing to
		// derive, so the record is saved plainly.
		if ((wo =  (WORemote) woDs.getOwner()) == null)
			{
			super.save();
			return;
			}
		
		if (woDs instanceof PlusCWODSRemote) {
			// The work order found by getMyWOOwner gets its change date and user stamped with
			// NOACCESSCHECK, so the stamp does not depend on the caller's access to those fields.
			MboRemote aux = ((PlusCWODS)woDs).getMyWOOwner(); 
			if (aux!=null) {
				aux.setValue("CHANGEDATE",MXServer.getMXServer().getDate(),NOACCESSCHECK);
				aux.setValue("CHANGEBY",this.getUserName(),NOACCESSCHECK);
			}
		}


		// A work order from a mobile client is saved without recalculating statuses or error
		// counts.
		if(wo.isFromMobile())
			{
			super.save();
			return;
			}


		if (woDs != null)
			viewAsLoop = woDs.getBoolean("VIEWASLOOP");

		// A new record only takes wonum from its owner before saving. No counts or statuses are
		// computed for it.
		if (this.toBeAdded())
		{
			keyValue = this.getOwner().getString("wonum");
			this.setValue("wonum", keyValue, 3L);
			super.save();
			return;
		}



		// calcula os pontos com erros
		checkPointsErrors();

		// verifica se solicitado status ASFOUND ou ASLEFT com Broken ou Missing
		//(para nao deixar setar automaticamente para Pass)
		boolean asfoundstatuswarning = false;
		// These hold the status the user chose, but only when it maps to BROKEN or MISSING. It can
		// then be put back after automatic derivation has cleared it.
		String asfoundCalStBrkOrMiss =null;
		String asleftCalStBrkOrMiss =null;

		// The translator turns the displayed status into its internal PLUSCCALSTATUS value, so the
		// test works whatever synonym the user picked.
		if ((getTranslator().toInternalString("PLUSCCALSTATUS", getString("ASFOUNDCALSTATUS"), this)!=null)) {
			if (	(getTranslator().toInternalString("PLUSCCALSTATUS", getString("ASFOUNDCALSTATUS"), this)).equalsIgnoreCase("BROKEN") ||
					(getTranslator().toInternalString("PLUSCCALSTATUS", getString("ASFOUNDCALSTATUS"), this)).equalsIgnoreCase("MISSING")   ) {
				asfoundstatuswarning = true;
				asfoundCalStBrkOrMiss = getString("ASFOUNDCALSTATUS");
			}
		}
//		ASLEFTCALSTATUS

		boolean asleftstatuswarning  = false;
		if ((getTranslator().toInternalString("PLUSCCALSTATUS", getString("ASLEFTCALSTATUS"), this))!=null)  {
			if (	(getTranslator().toInternalString("PLUSCCALSTATUS", getString("ASLEFTCALSTATUS"), this)).equalsIgnoreCase("BROKEN") ||
					(getTranslator().toInternalString("PLUSCCALSTATUS", getString("ASLEFTCALSTATUS"), this)).equalsIgnoreCase("MISSING")   ) {
				asleftstatuswarning  = true;
				asleftCalStBrkOrMiss = getString("ASLEFTCALSTATUS");

			}

		}



		// The organisation-level PLUSCAUTOSTATUS setting turns the whole tolerance-based status
		// derivation on or off.
		boolean pluscautostatus = this.getMboServer().getMaxVar().getBoolean("PLUSCAUTOSTATUS", orgId);

		boolean bSkipAsFound = false;
		boolean bSkipAsLeft = false;
		if(pluscautostatus){
			boolean bTolStatusDefined = false;
			boolean bCheckTol1,bCheckTol2,bCheckTol3,bCheckTol4;
			int iAsFoundStatusSet = 0;
			int iAsLeftStatusSet = 0;
			String status1 = null;
			String status2 = null;
			String status3 = null;
			String status4 = null;

			// Outside loop view, only this record's statuses are derived, from its own points.
			if (!viewAsLoop){
				// Derivation needs TOL1STATUS. If it is null, bTolStatusDefined stays false and
				// both statuses are left untouched. Because of this guard, bCheckTol1 is always
				// true inside it.
				if(this.isNull("TOL1STATUS") == false){
					bTolStatusDefined = true;
					bCheckTol1 = (this.isNull("TOL1STATUS") == false);
					bCheckTol2 = (this.isNull("TOL2STATUS") == false);
					bCheckTol3 = (this.isNull("TOL3STATUS") == false);
					bCheckTol4 = (this.isNull("TOL4STATUS") == false);

					status1 = this.getString("TOL1STATUS");
					status2 = this.getString("TOL2STATUS");
					status3 = this.getString("TOL3STATUS");
					status4 = this.getString("TOL4STATUS");

					MboRemote point = null;
					MboSetRemote points = null;
					// Argument 5 sets bits 1 and 4, so getPointsMboSet passes true, false, true as
					// its three flags.
					points = getPointsMboSet(5);
					// Scanning stops once both sides are known to be skipped, because later points
					// could not change the outcome.
					for(int iloop=0;((point = points.getMbo(iloop)) != null) && ((bSkipAsFound==false)||(bSkipAsLeft==false));iloop++){
						if(isValidPoint(this, point) == false) continue;
						if(point.toBeDeleted()) continue;

						// evaluate if all as found/left must be skipped based on point tol checking
						if(bSkipAsFound==false){
							// A point that is counted but has no as-found error for a checked
							// tolerance makes the whole as-found status unknown. It is then
							// cleared below instead of guessed.
							if(bCheckTol1 && point.isNull("ASFOUNDERROR1")) bSkipAsFound = true;
							if(bCheckTol2 && point.isNull("ASFOUNDERROR2")) bSkipAsFound = true;
							if(bCheckTol3 && point.isNull("ASFOUNDERROR3")) bSkipAsFound = true;
							if(bCheckTol4 && point.isNull("ASFOUNDERROR4")) bSkipAsFound = true;
						}

						if(bSkipAsLeft==false){
							if(bCheckTol1 && point.isNull("ASLEFTERROR1")) bSkipAsLeft = true;
							if(bCheckTol2 && point.isNull("ASLEFTERROR2")) bSkipAsLeft = true;
							if(bCheckTol3 && point.isNull("ASLEFTERROR3")) bSkipAsLeft = true;
							if(bCheckTol4 && point.isNull("ASLEFTERROR4")) bSkipAsLeft = true;
						}

						// ...skip if everything is done
						if(bSkipAsFound && bSkipAsLeft) continue;

						// find status based on all error numbers
						if(bSkipAsFound==false){
							// iAsFoundStatusSet only rises, to the highest checked tolerance with
							// a non-zero error on any point. Example: point A has ERROR1 0.5 and
							// point B has ERROR3 -0.2, so the result is 3 and status3 is used.
							if((bCheckTol1 && (iAsFoundStatusSet < 1)) && MXFormat.stringToDouble(convertValueFormatLocale((point.getString("ASFOUNDERROR1")))) != 0.0)
								iAsFoundStatusSet = 1;
							if((bCheckTol2 && (iAsFoundStatusSet < 2)) && MXFormat.stringToDouble(convertValueFormatLocale((point.getString("ASFOUNDERROR2")))) != 0.0)
								iAsFoundStatusSet = 2;
							if((bCheckTol3 && (iAsFoundStatusSet < 3)) && MXFormat.stringToDouble(convertValueFormatLocale((point.getString("ASFOUNDERROR3")))) != 0.0)
								iAsFoundStatusSet = 3;
							if((bCheckTol4 && (iAsFoundStatusSet < 4)) && MXFormat.stringToDouble(convertValueFormatLocale((point.getString("ASFOUNDERROR4")))) != 0.0)
								iAsFoundStatusSet  = 4;
						}

						if(bSkipAsLeft==false){
							// Same rule as the as-found side, using the ASLEFTERROR values.
							if((bCheckTol1 && (iAsLeftStatusSet < 1)) && MXFormat.stringToDouble((convertValueFormatLocale(point.getString("ASLEFTERROR1"))))  != 0.0)
								iAsLeftStatusSet = 1;
							if((bCheckTol2 && (iAsLeftStatusSet < 2)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR2"))) != 0.0)
								iAsLeftStatusSet = 2;
							if((bCheckTol3 && (iAsLeftStatusSet < 3)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR3"))) != 0.0)
								iAsLeftStatusSet = 3;
							if((bCheckTol4 && (iAsLeftStatusSet < 4)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR4")))  != 0.0)
								iAsLeftStatusSet = 4;
						}

					}// fim for points



				}

				// Index 0 means every checked error was zero, so the PASS synonym is set. A
				// skipped side is set to null.
				if(bTolStatusDefined){
					if(bSkipAsFound==false){

						if(iAsFoundStatusSet == 1)
							this.setValue("ASFOUNDCALSTATUS", status1, 3L);
						else if(iAsFoundStatusSet == 2)
							this.setValue("ASFOUNDCALSTATUS", status2, 3L);
						else if(iAsFoundStatusSet == 3)
							this.setValue("ASFOUNDCALSTATUS", status3, 3L);
						else if(iAsFoundStatusSet == 4)
							this.setValue("ASFOUNDCALSTATUS", status4, 3L);
						else
							this.setValue("ASFOUNDCALSTATUS", this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS", this), 3L);
					}else
						this.setValueNull("ASFOUNDCALSTATUS", 3L);

					if(bSkipAsLeft==false){
						if(iAsLeftStatusSet == 1)
							this.setValue("ASLEFTCALSTATUS", status1, 3L);
						else if(iAsLeftStatusSet == 2)
							this.setValue("ASLEFTCALSTATUS", status2, 3L);
						else if(iAsLeftStatusSet == 3)
							this.setValue("ASLEFTCALSTATUS", status3, 3L);
						else if(iAsLeftStatusSet == 4)
							this.setValue("ASLEFTCALSTATUS", status4, 3L);
						else
							this.setValue("ASLEFTCALSTATUS", this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS", this), 3L);
					}else
						this.setValueNull("ASLEFTCALSTATUS", 3L);

				}

			}else{
				// Caso esteja em visao de Loop (chama pontos a partir de WODSLOOP)
				if(woDs!=null){

					// In loop view, each instrument of the owner is recalculated in turn. It uses
					// the owner's PLUSCWODSLOOPPOINTS, and isValidPoint keeps only the points
					// whose keys match that instrument.
					instrSet = woDs.getMboSet("PLUSCWODSINSTR");
					for(int instrLoop=0;(instr = instrSet.getMbo(instrLoop)) != null;instrLoop++){
						// All per-instrument state is reset here, so values from the previous
						// instrument cannot leak into this one.
						bTolStatusDefined = false;
						bSkipAsFound = false;
						bSkipAsLeft = false;
						iAsFoundStatusSet = 0;
						iAsLeftStatusSet = 0;
						status1 = null;
						status2 = null;
						status3 = null;
						status4 = null;

						if(instr.isNull("TOL1STATUS") == false){
							bTolStatusDefined = true;
							bCheckTol1 = (instr.isNull("TOL1STATUS") == false);
							bCheckTol2 = (instr.isNull("TOL2STATUS") == false);
							bCheckTol3 = (instr.isNull("TOL3STATUS") == false);
							bCheckTol4 = (instr.isNull("TOL4STATUS") == false);

							status1 = instr.getString("TOL1STATUS");
							status2 = instr.getString("TOL2STATUS");
							status3 = instr.getString("TOL3STATUS");
							status4 = instr.getString("TOL4STATUS");

							MboRemote point = null;
							MboSetRemote points = null;
							points = woDs.getMboSet("PLUSCWODSLOOPPOINTS");
							// Same scan as in the single-instrument branch, with points tested
							// against instr instead of this record.
							for(int iloop=0;((point = points.getMbo(iloop)) != null) && ((bSkipAsFound==false)||(bSkipAsLeft==false));iloop++){
								if(isValidPoint(instr, point) == false) continue;
								if(point.toBeDeleted()) continue;

								// evaluate if all as found/left must be skipped based on point tol checking
								if(bSkipAsFound==false){
									if(bCheckTol1 && point.isNull("ASFOUNDERROR1")) bSkipAsFound = true;
									if(bCheckTol2 && point.isNull("ASFOUNDERROR2")) bSkipAsFound = true;
									if(bCheckTol3 && point.isNull("ASFOUNDERROR3")) bSkipAsFound = true;
									if(bCheckTol4 && point.isNull("ASFOUNDERROR4")) bSkipAsFound = true;
								}

								if(bSkipAsLeft==false){
									if(bCheckTol1 && point.isNull("ASLEFTERROR1")) bSkipAsLeft = true;
									if(bCheckTol2 && point.isNull("ASLEFTERROR2")) bSkipAsLeft = true;
									if(bCheckTol3 && point.isNull("ASLEFTERROR3")) bSkipAsLeft = true;
									if(bCheckTol4 && point.isNull("ASLEFTERROR4")) bSkipAsLeft = true;
								}

								// ...skip if everything is done
								if(bSkipAsFound && bSkipAsLeft) continue;

								// find status based on all error numbers
								if(bSkipAsFound==false){
									if((bCheckTol1 && (iAsFoundStatusSet < 1)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASFOUNDERROR1"))) != 0.0)
										iAsFoundStatusSet = 1;
									if((bCheckTol2 && (iAsFoundStatusSet < 2)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASFOUNDERROR2"))) != 0.0)
										iAsFoundStatusSet = 2;
									if((bCheckTol3 && (iAsFoundStatusSet < 3)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASFOUNDERROR3"))) != 0.0)
										iAsFoundStatusSet = 3;
									if((bCheckTol4 && (iAsFoundStatusSet < 4)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASFOUNDERROR4"))) != 0.0)
										iAsFoundStatusSet  = 4;
								}

								if(bSkipAsLeft==false){
									if((bCheckTol1 && (iAsLeftStatusSet < 1)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR1"))) != 0.0)
										iAsLeftStatusSet = 1;
									if((bCheckTol2 && (iAsLeftStatusSet < 2)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR2"))) != 0.0)
										iAsLeftStatusSet = 2;
									if((bCheckTol3 && (iAsLeftStatusSet < 3)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR3"))) != 0.0)
										iAsLeftStatusSet = 3;
									if((bCheckTol4 && (iAsLeftStatusSet < 4)) && MXFormat.stringToDouble(convertValueFormatLocale(point.getString("ASLEFTERROR4"))) != 0.0)
										iAsLeftStatusSet = 4;
								}
							}// fim for points

						}

						if(bTolStatusDefined){
							if(bSkipAsFound==false){

								if(iAsFoundStatusSet == 1)
									instr.setValue("ASFOUNDCALSTATUS", status1, 3L);
								else if(iAsFoundStatusSet == 2)
									instr.setValue("ASFOUNDCALSTATUS", status2, 3L);
								else if(iAsFoundStatusSet == 3)
									instr.setValue("ASFOUNDCALSTATUS", status3, 3L);
								else if(iAsFoundStatusSet == 4)
									instr.setValue("ASFOUNDCALSTATUS", status4, 3L);
								else
									instr.setValue("ASFOUNDCALSTATUS", this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS", instr), 3L);
							}else
								instr.setValueNull("ASFOUNDCALSTATUS", 3L);

							if(bSkipAsLeft==false){
								if(iAsLeftStatusSet == 1)
									instr.setValue("ASLEFTCALSTATUS", status1, 3L);
								else if(iAsLeftStatusSet == 2)
									instr.setValue("ASLEFTCALSTATUS", status2, 3L);
								else if(iAsLeftStatusSet == 3)
									instr.setValue("ASLEFTCALSTATUS", status3, 3L);
								else if(iAsLeftStatusSet == 4)
									instr.setValue("ASLEFTCALSTATUS", status4, 3L);
								else
									instr.setValue("ASLEFTCALSTATUS", this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS", instr), 3L);
							}else
								instr.setValueNull("ASLEFTCALSTATUS", 3L);
						}
					}
				}
			}

		}

		// The user's BROKEN or MISSING choice is put back when derivation cleared that side, and
		// it is also copied to the owner. In loop view, the skip flag holds the result for the
		// last instrument processed.
		if (asleftstatuswarning && bSkipAsLeft) {
			this.setValue("ASLEFTCALSTATUS", asleftCalStBrkOrMiss, 3L);
			if (woDs !=null) woDs.setValue("ASLEFTCALSTATUS",asleftCalStBrkOrMiss,3L);
		}
		if (asfoundstatuswarning && bSkipAsFound) {
			this.setValue("ASFOUNDCALSTATUS", asfoundCalStBrkOrMiss, 3L);
			if (woDs !=null) woDs.setValue("ASFOUNDCALSTATUS",asfoundCalStBrkOrMiss,3L);
		}




		// For function-check instruments, the statuses come from the pass and fail flags of
		// PLUSCWODSINSTRFUNCTION. They replace whatever was set above.
		if (this.getBoolean("CALFUNCTION"))
		{
			MboSetRemote functionChecks = this.getMboSet("PLUSCWODSINSTRFUNCTION");
			MboSetEnumeration woDsFunctionEnum = new MboSetEnumeration(functionChecks);

			boolean allAsFoundEntered = true;
			boolean allAsLeftEntered = true;

			while( woDsFunctionEnum.hasMoreElements())
			{
				// Each record of the function set must be a PlusCWODSPoint, or the cast fails.
				PlusCWODSPoint point = (PlusCWODSPoint) woDsFunctionEnum.nextMbo();

				if (point != null && point.toBeDeleted())
					continue;

				// A check with neither PASS nor FAIL true means that side is incomplete. Its
				// status becomes null and stays null, because allAsFoundEntered never turns true
				// again.
				if ((point.isNull("ASFOUNDPASS") || !point.getBoolean("ASFOUNDPASS")) && (point.isNull("ASFOUNDFAIL") || !point.getBoolean("ASFOUNDFAIL")))
				{
					allAsFoundEntered = false;
					asFoundStatus = null;
				}

				if ((point.isNull("ASLEFTPASS") || !point.getBoolean("ASLEFTPASS")) && (point.isNull("ASLEFTFAIL") || !point.getBoolean("ASLEFTFAIL")))
				{
					allAsLeftEntered = false;
					asLeftStatus = null;
				}

				// Failures are counted even on incomplete sides. Example: checks pass, fail, pass
				// give FAIL and one error, while pass, fail, (nothing) give a null status and
				// still one error.
				boolean asFoundFail = point.isNull("ASFOUNDFAIL") ? false : point.getBoolean("ASFOUNDFAIL");
				if (asFoundFail)
				{
					asFoundErrors++;
					if (allAsFoundEntered)
						asFoundStatus = this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "FAIL", this);
				}

				boolean asLeftFail = point.isNull("ASLEFTFAIL") ? false : point.getBoolean("ASLEFTFAIL");
				if (asLeftFail)
				{
					asLeftErrors++;
					if (allAsLeftEntered)
						asLeftStatus = this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "FAIL", this);
				}
			}

			// A fully entered side with no failures gets the PASS synonym.
			if (allAsFoundEntered && asFoundStatus== null)
				asFoundStatus = this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS", this);

			if (allAsLeftEntered && asLeftStatus== null)
				asLeftStatus = this.getTranslator().toExternalDefaultValue("PLUSCCALSTATUS", "PASS", this);

			// Both statuses are always written here, null included, when CALFUNCTION is true.
			this.setValue("ASFOUNDCALSTATUS", asFoundStatus, 3L);
			this.setValue("ASLEFTCALSTATUS", asLeftStatus, 3L);
		}




		// The counters now hold point errors from checkPointsErrors plus any failed function
		// checks.
		this.setValue("ASFOUNDERROR", asFoundErrors,3L);
		this.setValue("ASLEFTERROR", asLeftErrors,3L);
		super.save();

		// After this record is saved, its owning data sheet record is saved as well. The cast
		// requires that owner to be a PlusCWODS.
		PlusCWODS dsOwner = instr == null ? (PlusCWODS)this.getOwner() : (PlusCWODS)instr.getOwner();
		dsOwner.save();

	}

	/**
	 * Changes the decimal mark of the text to the user's locale before it is parsed, but only when
	 * the text lacks the locale separator. Example: with ',' the text "0.25" becomes "0,25", with
	 * '.' the text "1,5" becomes "1.5", and "1.234,5" under ',' is left unchanged.
	 */
	private String convertValueFormatLocale(String value) throws RemoteException{
		try{
			Locale locale = this.getUserInfo().getLocale();
			DecimalFormatSymbols df = new DecimalFormatSymbols(locale);
			char decimalSeparator = df.getDecimalSeparator();
			if(value.indexOf(decimalSeparator) == -1){
				// Locales whose separator is neither ',' nor '.' get the value back unchanged.
				if(decimalSeparator == ','){
					value = value.replace('.', decimalSeparator);
				}else if(decimalSeparator == '.'){
					value = value.replace(',', decimalSeparator);
				}
			}
		}catch(RemoteException re){
			re.printStackTrace();
		}
		return value;
	}

	/**
	 * Counts points, not individual errors. A valid, undeleted point adds at most one to each
	 * counter, no matter how many of its four errors are non-zero.
	 */
	public void checkPointsErrors() throws RemoteException, MXException
	{
		asFoundErrors = 0;
		asLeftErrors = 0;

		MboSetRemote points;
		// Argument 5 gives the same point selection that save uses in its non-loop scan.
		points = this.getPointsMboSet(5);

		int iloop=0;
		MboRemote point = null;
		boolean pointAsFoundError = false;
		boolean pointAsLeftError = false;

		while (( point = points.getMbo(iloop)) != null){

			// The while loop has no update step, so each skip path must advance iloop itself.
			// Without that, the same point would be read again forever.
			if(isValidPoint(this, point) == false) { iloop++; continue; }
			if(point.toBeDeleted()) { iloop++; continue; }
			pointAsFoundError = false;
			pointAsLeftError = false;

			// Example: a point with ASFOUNDERROR2 0.1 and all as-left errors zero raises
			// asFoundErrors by one and leaves asLeftErrors alone.
			for(int loopError=1;loopError<5;loopError++)
			{
				if((MXFormat.stringToDouble((convertValueFormatLocale(point.getString("ASFOUNDERROR" + loopError))))) != 0.0)
					pointAsFoundError = true;
				if((MXFormat.stringToDouble((convertValueFormatLocale(point.getString("ASLEFTERROR" + loopError))))) != 0.0)
					pointAsLeftError = true;

			}
			if(pointAsFoundError) asFoundErrors++;
			if(pointAsLeftError) asLeftErrors++;

			iloop++;
		}// fim while
	}

	/**
	 * A point belongs to an instrument only when WONUM, SITEID, DSPLANNUM, REVISIONNUM and
	 * INSTRSEQ all match, ignoring case. Once any of them differs, the result stays false.
	 */
	public boolean isValidPoint(MboRemote instrMbo, MboRemote pointMbo) throws RemoteException, MXException{
		boolean isValid = true;
		isValid = (instrMbo.getString("WONUM").equalsIgnoreCase(pointMbo.getString("WONUM"))) ? (isValid && true) : (isValid && false);
		isValid = (instrMbo.getString("SITEID").equalsIgnoreCase(pointMbo.getString("SITEID"))) ? (isValid && true) : (isValid && false);
		isValid = (instrMbo.getString("DSPLANNUM").equalsIgnoreCase(pointMbo.getString("DSPLANNUM"))) ? (isValid && true) : (isValid && false);
		isValid = (instrMbo.getString("REVISIONNUM").equalsIgnoreCase(pointMbo.getString("REVISIONNUM"))) ? (isValid && true) : (isValid && false);
		isValid = (instrMbo.getString("INSTRSEQ").equalsIgnoreCase(pointMbo.getString("INSTRSEQ"))) ? (isValid && true) : (isValid && false);

		return isValid;
	}

	public void add() throws MXException, RemoteException

	{
		// Key fields are copied from the owner, so the new instrument joins the owner's work order
		// and data sheet.
		MboRemote owner = this.getOwner();

		setValue("wonum", owner.getString("wonum"), 3L);
		setValue("wodsnum", owner.getString("wodsnum"), 3L);


		// Each flag takes the attribute's configured default when one exists, and false otherwise.
		String noAdjMade = getMboValue("noadjmade").getMboValueInfo().getDefaultValue();
		if (noAdjMade != null)
			setValue("noadjmade", noAdjMade, 11L);
		else
			setValue("noadjmade", false, 11L);


		String allowPointInserts = getMboValue("allowpointinserts").getMboValueInfo().getDefaultValue();
		if (allowPointInserts != null)
			setValue("allowpointinserts", allowPointInserts, 3L);
		else
			setValue("allowpointinserts", false, 3L);

		setValue("squareroot", false, 3L);
		setValue("cliplimits", false, 3L);
		setValue("tol1noadjlimit", false, 3L);
		setValue("tol2noadjlimit", false, 3L);
		setValue("tol3noadjlimit", false, 3L);
		setValue("tol4noadjlimit", false, 3L);

		String noAdjMadeChoice1 = getMboValue("noadjmadechoice1").getMboValueInfo().getDefaultValue();
		if (noAdjMadeChoice1 != null)
			setValue("noadjmadechoice1", noAdjMadeChoice1, 3L);
		else
			setValue("noadjmadechoice1", false, 3L);

		String noAdjMadeChoice2 = getMboValue("noadjmadechoice2").getMboValueInfo().getDefaultValue();
		if (noAdjMadeChoice2 != null)
			setValue("noadjmadechoice2", noAdjMadeChoice2, 3L);
		else
			setValue("noadjmadechoice2", false, 3L);

		String noAdjMadeChoice3 = getMboValue("noadjmadechoice3").getMboValueInfo().getDefaultValue();
		if (noAdjMadeChoice3 != null)
			setValue("noadjmadechoice3", noAdjMadeChoice3, 3L);
		else
			setValue("noadjmadechoice3", false, 3L);

		String noAdjMadeChoice4 = getMboValue("noadjmadechoice4").getMboValueInfo().getDefaultValue();
		if (noAdjMadeChoice4 != null)
			setValue("noadjmadechoice4", noAdjMadeChoice4, 3L);
		else
			setValue("noadjmadechoice4", false, 3L);

		// The language code comes from the current user's profile.
		setValue("langcode", this.getUserInfo().getLangCode(), 3L);

	}

	/**
	 * Whether deletion is allowed is decided by the current record of the owner's set. With no
	 * owner, there is no check.
	 */
	public void canDelete()
			throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		if (owner == null)
			return;
		((Mbo)owner.getThisMboSet().getMbo()).canDelete();
	}

	public void delete(long accessModifier)
			throws MXException, RemoteException
	{
		// This record is marked deleted first. Its points, function checks and dynamic checks
		// follow, but only outside loop view.
		super.delete(accessModifier);

		if (this.getOwner().getBoolean("viewasloop")==false) {
			// Argument 7 sets all three flags, so every kind of point is deleted.
			MboSetRemote points = getPointsMboSet(7);
			points.deleteAll( accessModifier );

			MboSetRemote functionPoints = getMboSet("PLUSCWODSINSTRFUNCTION");
			functionPoints.deleteAll(accessModifier);

			MboSetRemote dynamicPoints = getMboSet("PLUSCWODSINSTRDYNAMIC");
			dynamicPoints.deleteAll(accessModifier);

		}

	}


	public void undelete()
			throws MXException, RemoteException
	{
		// Mirrors delete: the three related sets are restored only outside loop view.
		super.undelete();

		if (this.getOwner().getBoolean("viewasloop")==false) {
			MboSetRemote points = getPointsMboSet(7);
			points.undeleteAll();

			MboSetRemote functionPoints = getMboSet("PLUSCWODSINSTRFUNCTION");
			functionPoints.undeleteAll();

			MboSetRemote dynamicPoints = getMboSet("PLUSCWODSINSTRDYNAMIC");
			dynamicPoints.undeleteAll();
		}

	}

    /**
     * The excluded field names are loaded into the static set on the first call. All instances
     * share the set after that.
     */
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
        if (!isHashSetLoaded) {
            loadSkipFieldCopyHashSet();
        }
        return skipFieldCopy.contains(mvi.getName());
    }
    
    private static HashSet<String> skipFieldCopy = new HashSet<String>();
    private static boolean isHashSetLoaded = false;
    
    private static void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
    	// The flag is set before the names are added. Later calls then skip loading even while the
    	// set is being filled.
    	isHashSetLoaded = true;
        skipFieldCopy.add("WONUM");
        skipFieldCopy.add("ASFOUNDCALSTATUS");
        skipFieldCopy.add("ASFOUNDCOMMENTS");
        skipFieldCopy.add("ASFOUNDCOMMENTS_LONGDESCRIPTION");
        skipFieldCopy.add("ASLEFTCALSTATUS");
        skipFieldCopy.add("ASLEFTCOMMENTS");
        skipFieldCopy.add("ASLEFTCOMMENTS_LONGDESCRIPTION");
        skipFieldCopy.add("BAROPRESSURE");
        skipFieldCopy.add("BAROPRESSUREEU");
        skipFieldCopy.add("HUMIDITY");
        skipFieldCopy.add("HUMIDITYEU");
        skipFieldCopy.add("NOADJMADE");
        skipFieldCopy.add("TEMPERATURE");
        skipFieldCopy.add("TEMPERATUREEU");
    }

    /**
     * Only a change of wonum is passed on. The new value is pushed into all three related sets,
     * stored on this record, and then the sets' queries are updated through the PlusCWODS helpers.
     */
    public void propagateKeyValue(String keyName, String keyValue) throws MXException, RemoteException {
        if(keyName.equalsIgnoreCase("wonum") ) {
        	MboSetRemote msr = getPointsMboSet(7);
        	MboSetRemote msr_fun = getMboSet("PLUSCWODSINSTRFUNCTION");
        	MboSetRemote msr_dyn = getMboSet("PLUSCWODSINSTRDYNAMIC");

            PlusCWODS.propagateKeyValueToRelatedMbos(msr, keyName, keyValue);
            PlusCWODS.propagateKeyValueToRelatedMbos(msr_fun, keyName, keyValue);
            PlusCWODS.propagateKeyValueToRelatedMbos(msr_dyn, keyName, keyValue);

            this.setValue("wonum", keyValue, 3L);

            PlusCWODS.setKeyValueInRelatedMboSetQuery(msr);
            PlusCWODS.setKeyValueInRelatedMboSetQuery(msr_fun);
            PlusCWODS.setKeyValueInRelatedMboSetQuery(msr_dyn);
        }
    }


	/**
	 * When the owner is a data sheet, its own owner is used, so the status checks look at the work
	 * order.
	 */
	public void setReadOnlyFields() throws MXException, RemoteException
	{
		boolean bOkToEditAsFoundAsLeft = false;
		MboRemote owner;

		if ( (owner=this.getOwner())!=null )
		{
			if(owner.getName().equalsIgnoreCase("PLUSCWODS")){
				owner = owner.getOwner();
			}

			if ( (owner!=null) && (owner.getName().equalsIgnoreCase("WORKORDER")) ) {

				boolean calpoint = false;
				// If CALPOINT cannot be read, calpoint stays false and the uncertainty fields
				// become read-only.
				try { calpoint = this.getBoolean("CALPOINT"); } catch (Exception e) {}
				String actualSts = owner.getString("STATUS");
				String extStsCmp = this.getTranslator().toExternalDefaultValue("WOSTATUS", "COMP", this);
				String extStsClsd = this.getTranslator().toExternalDefaultValue("WOSTATUS", "CLOSE", this);

				// Editing NOADJMADE also needs the work order's permission and a status other than
				// the COMP synonym.
				bOkToEditAsFoundAsLeft = ((WO)owner).canEditAsFoundAsLeftFields() && !actualSts.equalsIgnoreCase(extStsCmp);

				// Uncertainty fields are editable only when the work order is neither complete nor
				// closed and this is a calibration point instrument.
				if ( (!actualSts.equalsIgnoreCase(extStsClsd)) && (!actualSts.equalsIgnoreCase(extStsCmp)) && calpoint)
					this.setUncertaintyFieldReadOnly(false);
				else
					this.setUncertaintyFieldReadOnly(true);
			}
		}

		// These fields are made read-only on every call, whatever the status.
		String[] alwaysReadOnly = {"ASSETFUNCTION","ALLOWPOINTINSERTS","CLIPLIMITS"
				,"DESCRIPTION"
				,"DESCRIPTION_LONGDESCRIPTION"
				,"DSPLANNUM"
				,"INPUTPRECISION"
				,"INSTRCALRANGEEU","INSTRCALRANGEFROM_NP","INSTRCALRANGETO_NP"
				,"INSTROUTRANGEEU","INSTROUTRANGEFROM_NP","INSTROUTRANGETO_NP"
				,"OUTPUTPRECISION"
				,"PLANTYPE"
				,"PROCESSEU","PROCESSEUFACTOR","PROCESSEUFACTOR_NP"
				,"RON1LOWERVALUE_NP","RON1TYPE","RON1UPPERVALUE_NP"
				,"TOL1LOWERVALUE_NP","TOL1TYPE","TOL1UPPERVALUE_NP"
				,"TOL2LOWERVALUE_NP","TOL2TYPE","TOL2UPPERVALUE_NP"
				,"TOL3LOWERVALUE_NP","TOL3TYPE","TOL3UPPERVALUE_NP"
				,"TOL4LOWERVALUE_NP","TOL4TYPE","TOL4UPPERVALUE_NP"
				,"WONUM","TOL1STATUS","TOL2STATUS","TOL3STATUS","TOL4STATUS","INSTRSEQ"
				,"TOL1SUMEU_NP","TOL2SUMEU_NP","TOL3SUMEU_NP","TOL4SUMEU_NP"
				,"TOL1SUMSPAN_NP","TOL2SUMSPAN_NP","TOL3SUMSPAN_NP","TOL4SUMSPAN_NP"
				,"TOL1SUMURV_NP","TOL2SUMURV_NP","TOL3SUMURV_NP","TOL4SUMURV_NP"
				,"TOL1SUMREAD_NP", "TOL2SUMREAD_NP", "TOL3SUMREAD_NP", "TOL4SUMREAD_NP"
				,"TOL1SUMDIRECTION", "TOL2SUMDIRECTION", "TOL3SUMDIRECTION", "TOL4SUMDIRECTION"
				,"TOL1NOADJLIMIT","TOL2NOADJLIMIT","TOL3NOADJLIMIT","TOL4NOADJLIMIT"
				,"SQUAREROOT","TOL1DESCRIPTION", "TOL2DESCRIPTION", "TOL3DESCRIPTION", "TOL4DESCRIPTION"
				,"INPUTRANGE_NP","OUTPUTRANGE_NP","INPUTRANGE","OUTPUTRANGE"
				,"NOADJMADECHOICE1", "NOADJMADECHOICE2", "NOADJMADECHOICE3", "NOADJMADECHOICE4"
				,"CALPOINT","CALFUNCTION","CALDYNAMIC"
				,"ASFOUNDERROR","ASLEFTERROR"
				,"MANUAL","NONLINEAR","REPEATABLE","CLIPLIMITSIN","SQUARED"
		};
		this.setFieldFlag(alwaysReadOnly, 7L, true);

		// NOADJMADE is editable only on a calibration point instrument with editing allowed, where
		// at least one choice is set and not all four choices are set to false. Example: choice1
		// true and the others false leaves it editable.
		if (this.getBoolean("CALPOINT")) {
			if (this.isNull("NOADJMADECHOICE1") && this.isNull("NOADJMADECHOICE2") &&
					this.isNull("NOADJMADECHOICE3") && this.isNull("NOADJMADECHOICE4") ) {
				this.setFieldFlag("NOADJMADE", 7L, true);
			}
			else {
				if ( (!bOkToEditAsFoundAsLeft) || (
					(!this.isNull("NOADJMADECHOICE1") && !this.getBoolean("NOADJMADECHOICE1")) &&
					(!this.isNull("NOADJMADECHOICE2") && !this.getBoolean("NOADJMADECHOICE2")) &&
					(!this.isNull("NOADJMADECHOICE3") && !this.getBoolean("NOADJMADECHOICE3")) &&
					(!this.isNull("NOADJMADECHOICE4") && !this.getBoolean("NOADJMADECHOICE4")) )
				) {
					this.setFieldFlag("NOADJMADE", 7L, true);
				}
			}
		}
		else {
			this.setFieldFlag("NOADJMADE", 7L, true);
		}



		//Para restringir a possibilidade de editar os status somente em wo aprovada ou em progresso.
		if( owner instanceof WO){
			String woStatus = "";
			woStatus = this.getTranslator().toExternalList("WOSTATUS", "APPR") + "," + this.getTranslator().toExternalList("WOSTATUS", "INPRG");

			if   (woStatus.indexOf("'"+owner.getString("status")+"'")<0) {
				String calStatusReadyOnly[] = {"ASFOUNDCALSTATUS", "ASLEFTCALSTATUS","ASFOUNDCOMMENTS", "ASLEFTCOMMENTS", "ASFOUNDCOMMENTS_LONGDESCRIPTION", "ASLEFTCOMMENTS_LONGDESCRIPTION"};
				this.setFieldFlag(calStatusReadyOnly, 7L, true);
			}
		}



	}

    /**
     * Sets or clears the read-only flag on the uncertainty fields and the four sets of guard band
     * fields together.
     */
    private void setUncertaintyFieldReadOnly(boolean readonly) {
        String[] readOnlyUncertainty = {"KFACTOR", "CONFIDLEVEL", "GUARDBAND_NP", "UNCERTFREQ", "UNCERTUNITS",
                                        "TUR", "COMSTDUNCERT", "CALIBFUNCTION", "CALIBFUNCTIONTIME", "GBMETHOD" };
        this.setFieldFlag(readOnlyUncertainty, 7L, readonly);

        String[] readOnlyGB = {"GBFROM1_NP", "GBFROM2_NP",  "GBFROM3_NP", "GBFROM4_NP",
                                "GBTO1_NP", "GBTO2_NP", "GBTO3_NP",  "GBTO4_NP",
                                "GBSUMDIRECTION1", "GBSUMDIRECTION2", "GBSUMDIRECTION3", "GBSUMDIRECTION4"};
        this.setFieldFlag(readOnlyGB, 7L, readonly);
}
	/**
	 * The three flags come from bits of calPointType: 1 gives the first, 2 the second, 4 the
	 * third. Example: 5 gives true, false, true, and 7 gives all three true.
	 */
	public MboSetRemote getPointsMboSet(int calPointType) throws RemoteException,MXException{

		PlusCWODSPointSet pointsMboSet =(PlusCWODSPointSet) this.getMboSet("PLUSCWODSINSTRPOINTS");
		// A set with no pending changes is filtered to points whose isaverage is the :no value and
		// reloaded. A set with pending changes keeps its rows, so unsaved edits are not lost.
		if (!pointsMboSet.toBeSaved()) {
			String noAveragesClause = "isaverage=:no";
			pointsMboSet.setWhere(noAveragesClause);
			pointsMboSet.reset();
		}

		// When the filtered set is empty, the unfiltered PLUSCWODSINSTRALLPOINT set is wrapped
		// instead.
		if(pointsMboSet.count() == 0){
			pointsMboSet =(PlusCWODSPointSet) this.getMboSet("PLUSCWODSINSTRALLPOINT");
			return new PlusCWODSPointMultipleSet(this, pointsMboSet, (calPointType & 1) == 1, (calPointType & 2) == 2, (calPointType & 4) == 4);
		}
		return new PlusCWODSPointMultipleSet(this, getCurrentPointsMboSet(), (calPointType & 1) == 1, (calPointType & 2) == 2, (calPointType & 4) == 4);

	}

	/**
	 * An open set that already holds edited points is preferred, the filtered one first and then
	 * the unfiltered one. If neither has edits, the filtered set is used.
	 */
	private PlusCWODSPointSet getCurrentPointsMboSet() throws MXException, RemoteException{
		PlusCWODSPointSet retval = null;

		retval = getMboSetIfModified("PLUSCWODSINSTRPOINTS");
		if(retval != null) return retval;

		retval = getMboSetIfModified("PLUSCWODSINSTRALLPOINT");
		if(retval != null) return retval;

		retval =(PlusCWODSPointSet) this.getMboSet("PLUSCWODSINSTRPOINTS");

		return retval;
	}

	private PlusCWODSPointSet getMboSetIfModified(String setName) throws MXException, RemoteException{
		// Only a set that is already open is examined. A set not yet opened returns null.
		PlusCWODSPointSet retval = (PlusCWODSPointSet) this.getInstanciatedMboSet(setName);
		if(retval != null){
			MboSetEnumeration pointsEnum = new MboSetEnumeration(retval);

			while (pointsEnum.hasMoreElements()) {
				MboRemote point = pointsEnum.nextMbo();
				// The first modified point is enough to choose this set.
				if(point.isModified()) return retval;
			}
		}

		return null;
	}

	/**
	 * Any change in a child marks this record as modified, so it is saved with its points.
	 */
	public void childHasChanged() throws MXException, RemoteException {
		this.setModified(true);
	}

	// para devolver update quando pontos alterados
	protected String getRecordType()
	{
		// A modified record reports "update" even when only its points changed.
		if(this.isModified()) return "update";
		else                  return super.getRecordType();
	}
	public void appValidate() throws MXException, RemoteException {
		super.appValidate();
		validateUncertaintyFields();
	}

	/**
	 * Units and frequency must be filled together. For each index from 1 to 4, the guard band
	 * from, to and direction fields must be all filled or all empty.
	 */
	private void validateUncertaintyFields() throws RemoteException, MXException{
		boolean isUnitFilled = !(this.isNull("UNCERTUNITS"));
		boolean isFreqFilled = !(this.isNull("UNCERTFREQ"));

		if(isUnitFilled && !isFreqFilled)
			throw new MXApplicationException("system", "null", new Object[] {this.getMboValue("UNCERTFREQ").getMboValueInfo().getTitle(), this.getName()});
		if(!isUnitFilled && isFreqFilled)
			throw new MXApplicationException("system", "null", new Object[] {this.getMboValue("UNCERTUNITS").getMboValueInfo().getTitle(), this.getName()});

		boolean isGBFromFilled, isGBToFilled, isSumDirFilled;
		for(int i=1;i<=4;i++){
			isGBFromFilled = !(this.isNull("GBFROM" + i + "_NP"));
			isGBToFilled = !(this.isNull("GBTO" + i + "_NP"));
			isSumDirFilled = !(this.isNull("GBSUMDIRECTION" + i));

			// Example: GBFROM2 and GBTO2 filled with GBSUMDIRECTION2 empty raises IncompleteGBData
			// with the argument "2".
			if((isGBFromFilled && (!isGBToFilled || !isSumDirFilled)) || (isGBToFilled && (!isGBFromFilled || !isSumDirFilled))
			|| (isSumDirFilled && (!isGBFromFilled || !isGBToFilled)))
				throw new MXApplicationException("PLUSDSPLAN", "IncompleteGBData", new String[] {"" + i});


			// A complete guard band also needs at least one of the five tolerance fields for that
			// index. Otherwise the error names the title of the lower value field.
			if (isGBFromFilled && isGBToFilled && isSumDirFilled)
			{
				boolean isLowerValueFilled = !(this.isNull("TOL" + i + "LOWERVALUE_NP"));
				boolean isSumEuFilled = !(this.isNull("TOL" + i + "SUMEU_NP"));
				boolean isSumSpanFilled = !(this.isNull("TOL" + i + "SUMSPAN_NP"));
				boolean isSumUrvFilled = !(this.isNull("TOL" + i + "SUMURV_NP"));
				boolean isSumReadFilled = !(this.isNull("TOL" + i + "SUMREAD_NP"));
				if(!isLowerValueFilled && !isSumEuFilled && !isSumSpanFilled && !isSumUrvFilled && !isSumReadFilled)
					throw new MXApplicationException("system", "null", new Object[] {this.getMboValue("TOL" + i + "LOWERVALUE_NP").getMboValueInfo().getTitle(), this.getName()});
			}
		}
	}
}
