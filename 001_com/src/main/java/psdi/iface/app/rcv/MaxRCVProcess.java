/*
 * Turns one inbound purchase-order or shipment receipt message into a material or service receipt
 * record, covering receipts, returns and voids. checkBusinessRules() checks the action and issue
 * type and the keys each type needs. It then reuses an existing receipt (one waiting for
 * inspection, or, for the rotating-item subclass, an earlier matching receipt) or asks the PO or
 * inventory-usage service to create a receipt, return or void, and fixes the sign of the quantity
 * in the message. The chosen record, its set, the issue types and several flags are kept in
 * fields. createMboSet(), setAdditionalData() and presetMboRules() read those fields, so they
 * depend on checkBusinessRules() having run first for the same message. The find helpers query PO,
 * PO line, shipment and receipt tables through bound SqlFormat parameters, and the two PO lookups
 * also replace primaryMboSet.
 */
package psdi.iface.app.rcv;

import java.rmi.RemoteException;

import psdi.app.inventory.InvUseLineRemote;
import psdi.app.inventory.InvUseServiceRemote;
import psdi.app.inventory.MatRecTransSet;
import psdi.app.inventory.MatRecTransSetRemote;
import psdi.app.item.ItemRemote;
import psdi.app.labor.ServRecTransRemote;
import psdi.app.labor.ServRecTransSet;
import psdi.app.po.POLineRemote;
import psdi.app.po.PORemote;
import psdi.app.po.POServiceRemote;
import psdi.app.po.ShipmentLineRemote;
import psdi.app.po.ShipmentRemote;
import psdi.iface.mic.MicSetIn;
import psdi.iface.mic.StructureObject;
import psdi.iface.mos.MosDetailInfo;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * Extends MicSetIn; the fields at the end of the class carry per-message state from
 * checkBusinessRules() into the later hooks of the same message.
 */
public class MaxRCVProcess extends MicSetIn
{

    /**
     * Starts each instance as a new, non-update, non-rotating-return message with no issue type
     * until checkBusinessRules() fills them in.
     */
    public MaxRCVProcess() throws MXException, RemoteException
	{
        isUpdateReceipt = false;
        extIssueType = null;
        intIssueType = null;
        returnOfRotatingAssetFlag = false;
	}

    public int checkBusinessRules() throws MXException, RemoteException
    {
        // Starts true and is cleared for a RETURN that has neither RECEIPTREF nor both
        // ORGRCVEXTERNALREFID and SOURCESYSID, or for an OA-owned return whose original receipt is
        // not found; the rotating-asset createReturn overload receives it.
        boolean returnHasReference = true;

		// A null action passes; any action other than "Add" throws invalidActionInd with actionInd
		// as its parameter.
		if (!struc.isActionNull())	{
			if (!struc.getAction().equals("Add"))	{
				String params[] = {
                	actionInd
	            };
		        throw new MXApplicationException("iface", "invalidActionInd", params);
			}
		}
		// need to check to see if it is a send or a return
		extIssueType = struc.getCurrentData("ISSUETYPE");
		// A missing ISSUETYPE makes both forms RECEIPT. Otherwise the external value is translated
		// through the ISSUETYP domain, and anything that does not map to one of the six listed
		// internal types throws unsupportedrcpttype.
		if (extIssueType == null) {
			extIssueType = "RECEIPT";
			intIssueType = "RECEIPT";
		}
		else {
			intIssueType = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("ISSUETYP", extIssueType);
			if ((intIssueType.equals("RECEIPT") || intIssueType.equals("RETURN") ||
			     intIssueType.equals("SHIPRETURN") || intIssueType.equals("VOIDRECEIPT") ||
			     intIssueType.equals("VOIDSHIPRECEIPT") || intIssueType.equals("SHIPRECEIPT")) == false)
            {
				throw new MXApplicationException("iface", "unsupportedrcpttype");
            }
        }

		UserInfo userInfo = this.getUserInfo();
    	// siteID is taken from POSITEID and is only passed to the PO service creators; the
    	// shipment creators use FROMSITEID instead.
    	String siteID = struc.getCurrentData("POSITEID");

		// Shipment types must carry SHIPMENTNUM; every other type must carry PONUM plus its own
		// keys, for example a RECEIPT with PONUM but no SOURCESYSID throws missingdatafortxn
		// naming SOURCESYSID.
		if ((intIssueType.equals("SHIPRECEIPT")  ||
			 intIssueType.equals("SHIPRETURN") ||
			 intIssueType.equals("VOIDSHIPRECEIPT")) == true) {
				if (struc.isCurrentDataNull("SHIPMENTNUM") == true){
					String params[] = {"SHIPMENTNUM"};
					throw new MXApplicationException("iface", "missingdatafortxn", params);
				}
		}
		else {
				if (struc.isCurrentDataNull("PONUM") == true){
					String params[] = {"PONUM"};
					throw new MXApplicationException("iface", "missingdatafortxn", params);
				}
				if (intIssueType.equals("VOIDRECEIPT")) {
					// A void must be able to locate the receipt it cancels: either RECEIPTREF, or
					// ORGRCVEXTERNALREFID together with SOURCESYSID.
					if (struc.isCurrentDataNull("RECEIPTREF") == true &&
						(struc.isCurrentDataNull("ORGRCVEXTERNALREFID") == true ||
						 struc.isCurrentDataNull("SOURCESYSID") == true)) {
						throw new MXApplicationException("iface", "dataNeededForVoidReceipt");
					}
				}
				else if (intIssueType.equals("RETURN")) {
					// A RETURN with none of these references is still allowed and just proceeds
					// without a reference.
					if (struc.isCurrentDataNull("RECEIPTREF") == true &&
						(struc.isCurrentDataNull("ORGRCVEXTERNALREFID") == true ||
						 struc.isCurrentDataNull("SOURCESYSID") == true)) {
							returnHasReference = false;
					}
				}
				else if (intIssueType.equals("RECEIPT"))
				{
					// check if needed data is provided
					if (struc.isCurrentDataNull("EXTERNALREFID") == true ||
						struc.isCurrentDataNull("SOURCESYSID") == true)
					{
						// EXTERNALREFID is tested first, so when both keys are missing the error
						// names EXTERNALREFID.
						if (struc.isCurrentDataNull("EXTERNALREFID"))
						{
							String params[] = {"EXTERNALREFID"};
							throw new MXApplicationException("iface", "missingdatafortxn", params);
						}
						if (struc.isCurrentDataNull("SOURCESYSID"))
						{
							String params[] = {"SOURCESYSID"};
							throw new MXApplicationException("iface", "missingdatafortxn", params);
						}
					}
				}
		}

		String ownerSysID = null;

		// ownerSysID stays null unless OWNERSYSID is sent; the value "OA", compared
		// case-insensitively, switches return lookups to findOriginalReceiptforReturn().
		if (struc.isCurrentDataNull("OWNERSYSID") == false){
        	ownerSysID = struc.getCurrentData("OWNERSYSID");
		}

		// Decides the result code: 5 normally, 6 when an existing receipt waiting for inspection
		// is found and will be approved instead of added.
		boolean toAddOrUpdate = true;
		// Holds the earlier receipt that a return or void refers to, when one is found.
		MboRemote origReceipt = null;
/***** begin creation of PO receipt or issue record    *****/
		if (intIssueType.equals("RECEIPT")) {
			// An INSPECTED=true message first looks for a PO receipt already in WINSP status;
			// finding one clears toAddOrUpdate.
			if (struc.isCurrentDataNull("INSPECTED") == false &&
				struc.getCurrentDataAsBoolean("INSPECTED") == true){
				mbo = findWINSPMatRec();
				if (mbo != null)
					toAddOrUpdate = false;
			}

			if (mbo == null) {
				// no WINSP record found
				// not approving a receipt for rotating item  ; see if can use UPDATE instead
				if ((struc.isCurrentDataNull("INSPECTED") == true ||
					struc.getCurrentDataAsBoolean("INSPECTED") == false) &&
					this instanceof psdi.iface.app.rcv.MaxRcvRotItmMProcess){	// is rotating item
					// Only the first ASSET child is read; a non-empty ASSETNUM on it widens the
					// status filter below.
					java.util.List assets = struc.getChildrenData("ASSET");
					StructureObject assetsStructObj = null;
	        	    if (assets != null && !assets.isEmpty())
						assetsStructObj = (StructureObject) assets.get(0);
					String firstAssetNum = null;
					if (assetsStructObj != null)
						firstAssetNum = assetsStructObj.getCurrentDataAsString("ASSETNUM");

					String wassetStatus = "";
					// Throws when no APPR or INPRG PO exists. Its revision number binds both
					// queries below, and it becomes the owner of the matched receipt's set.
					MboRemote validStatusPO = findValidStatusPO();
					// With an asset number the filter excludes MAXVALUE in ('COMP', 'WASSET');
					// without one only 'COMP' receipts are excluded.
					if (firstAssetNum != null && !firstAssetNum.isEmpty()) {
						wassetStatus = ", 'WASSET'";
					}
					// Check if inspection is required
					MboSetRemote mboSet1 = MXServer.getMXServer().getMboSet("POLine", this.getUserInfo());
					// Reads the PO line at the active revision to learn whether inspection is
					// required; a missing line counts as not required.
					SqlFormat sqf1 = new SqlFormat(getUserInfo(), "ponum = :1 and siteid = :2 and polinenum = :3 and revisionnum = :4");
					sqf1.setObject(1, "POLINE", "PONUM", struc.getCurrentData("PONUM"));
					sqf1.setObject(2, "POLINE", "SITEID", struc.getCurrentData("POSITEID"));
					sqf1.setObject(3, "POLINE", "POLINENUM", struc.getCurrentData("POLINENUM"));
					sqf1.setObject(4, "POLINE", "REVISIONNUM", validStatusPO.getString("REVISIONNUM"));
					mboSet1.setWhere(sqf1.format());
					mboSet1.reset();
					MboRemote mbo1 = mboSet1.getMbo(0);
					boolean inspectionRequired = mbo1 != null? mbo1.getInt("INSPECTIONREQUIRED") == 1 : false;
					String statusRestriction = "status ";
					// Inspection required means only WINSP receipts match; otherwise any receipt
					// outside the excluded statuses matches.
					if (inspectionRequired) {
						statusRestriction += "in (select value from synonymdomain where domainid='RECEIPTSTATUS' and MAXVALUE='WINSP')";
					} else {
						statusRestriction += "not in (select value from synonymdomain where domainid='RECEIPTSTATUS' and MAXVALUE in ('COMP'" + wassetStatus  + "))";
					}
					MboSetRemote mboSet = MXServer.getMXServer().getMboSet("MATRECTRANS", this.getUserInfo());
					// Matches an earlier receipt on the same PO, line and revision that came from
					// the same source system with the same external reference.
					SqlFormat sqf = new SqlFormat(this.getUserInfo(), "ponum = :1 and siteid = :2 and sourcesysid = :3 and externalrefid = :4 and polinenum = :5 and porevisionnum = :6 and "
							+ statusRestriction);
					sqf.setObject(1, "MATRECTRANS", "PONUM", struc.getCurrentData("PONUM"));
					sqf.setObject(2, "MATRECTRANS", "SITEID", struc.getCurrentData("SITEID"));
					sqf.setObject(3, "MATRECTRANS", "SOURCESYSID", struc.getCurrentData("SOURCESYSID"));
					sqf.setObject(4, "MATRECTRANS", "EXTERNALREFID", struc.getCurrentData("EXTERNALREFID"));
					sqf.setObject(5, "MATRECTRANS", "POLINENUM", struc.getCurrentData("POLINENUM"));
					sqf.setObject(6, "MATRECTRANS", "POREVISIONNUM", validStatusPO.getString("REVISIONNUM"));
					mboSet.setWhere(sqf.format());
					mboSet.reset();
					// A match turns the message into an update. The first row becomes mbo,
					// isUpdateReceipt makes later quantities add to it, and without inspection its
					// status is set to the external value of WASSET.
					if (mboSet.isEmpty() == false) {
						mbo = mboSet.getMbo(0);
						if(!inspectionRequired) {
							String extValue = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("RECEIPTSTATUS", "WASSET", mbo);
							mbo.setValue("status", extValue, 38L);
						}
						mboSet.setOwner(validStatusPO);
						isUpdateReceipt = true;
					}
				}

				// Nothing to reuse, so a new PO receipt is created on POREVISIONNUM when given,
				// else on the revision of the PO in APPR or INPRG status.
				if (mbo == null) {
	                if (struc.isCurrentDataNull("POREVISIONNUM") == false) {
	                	mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReceipt(userInfo, null,
	                		struc.getCurrentData("PONUM"),
							struc.getCurrentDataAsLong("POLINENUM"),
							struc.getCurrentData("POREVISIONNUM"),
							ownerSysID, siteID); // 0 PO Receipt
	                }
	                else {
	                	MboRemote po = findValidStatusPO();
	                	mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReceipt(userInfo, null,
	                		struc.getCurrentData("PONUM"),
							struc.getCurrentDataAsLong("POLINENUM"),
							po.getString("revisionnum"),
							ownerSysID, siteID); // 0 PO Receipt
	                }
				}
			}
		}
		else if ((intIssueType.equals("SHIPRECEIPT")  ||
				  intIssueType.equals("VOIDSHIPRECEIPT")) == false) {

                // With POREVISIONNUM present, returns and voids are built on that revision; the
                // else branch below looks the revision up from the active PO.
                if (struc.isCurrentDataNull("POREVISIONNUM") == false) {
                	if (intIssueType.equals("RETURN")){
                		if (returnHasReference){
			                // OA-owned returns search for the original on a PO that may also be
			                // CLOSE, and a miss only clears returnHasReference. Other owners use
			                // findOriginalReceipt(), which throws originalReceiptNotFound on a
			                // miss.
			                if (ownerSysID != null && ownerSysID.equalsIgnoreCase("OA")){
			                    origReceipt = findOriginalReceiptforReturn();
			                    if (origReceipt == null){
									returnHasReference = false;
								}
							}
							else {
								origReceipt = findOriginalReceipt();
							}
						}

						// The rotating-item subclass with ASSET children uses the createReturn
						// overload that takes the assets, the reference flag, the original receipt
						// and its bin and lot. A receipt found by the rotating-asset search turns
						// returnHasReference back on.
						if (this instanceof psdi.iface.app.rcv.MaxRcvRotItmMProcess){
							java.util.List assets = struc.getChildrenData("ASSET");
        	    		    if (assets != null){
								if (origReceipt == null) {
									origReceipt = findOriginalReceiptforRotAssetsReturn();
									if (origReceipt != null)
										returnHasReference = true;
								}
							    //toBin contains tobin value from input message, if any, else from original receipt transaction
							    //toLot contains tolot value from input message, if any, else from original receipt transaction
							    String toBin = struc.getCurrentData("TOBIN");
							    String toLot = struc.getCurrentData("TOLOT");
							    if (toBin == null && origReceipt != null)
									toBin = origReceipt.getString("tobin");
								if (toLot == null && origReceipt != null)
									toLot = origReceipt.getString("tolot");

                				mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
                					null, struc.getCurrentData("PONUM"),
									struc.getCurrentDataAsLong("POLINENUM"),
									struc.getCurrentData("POREVISIONNUM"),
									ownerSysID, assets, siteID, returnHasReference, origReceipt, toBin, toLot);
								// When the created record's item is rotating,
								// returnOfRotatingAssetFlag makes presetMboRules() skip the
								// parent's preset rules.
								ItemRemote item = (ItemRemote) mbo.getMboSet("ITEM").getMbo(0);
								if (item != null) {
									if (item.isRotating()) {
                                       	returnOfRotatingAssetFlag = true;
									}
								}
							}
							else {
								mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
                					null, struc.getCurrentData("PONUM"),
									struc.getCurrentDataAsLong("POLINENUM"),
									struc.getCurrentData("POREVISIONNUM"),
									ownerSysID, siteID);
                			}
                		}
                		else { // not rotating item, not shipment
							mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
							null, struc.getCurrentData("PONUM"),
							struc.getCurrentDataAsLong("POLINENUM"),
							struc.getCurrentData("POREVISIONNUM"),
							ownerSysID, siteID);
                        	// Points the plain return at the original receipt; setReceiptRef()
                        	// does nothing when none was found.
                        	setReceiptRef(origReceipt);
						}
				   	}
                	else if (intIssueType.equals("VOIDRECEIPT")) {
                		// A void needs its original receipt, and findOriginalReceipt() throws when
                		// it cannot find one; the voided quantity must cancel it exactly.
                		origReceipt = findOriginalReceipt();	// start of logic of adding VOID receipt transaction
                		double origReceiptQuantity = origReceipt.getDouble("quantity");
                		// Material quantities are divided by a non-zero conversion before
                		// comparing. Example: quantity 24 with conversion 12 gives 2, so
                		// RECEIPTQUANTITY must be -2; service receipts compare against
                		// QTYTORECEIVE instead.
                		if (origReceipt.isBasedOn("MATRECTRANS") && !origReceipt.isNull("conversion") &&
                		    origReceipt.getDouble("conversion") != 0.0) {
                			origReceiptQuantity = MXMath.divide(origReceiptQuantity, origReceipt.getDouble("conversion"));
                		}
                		if (origReceipt.isBasedOn("SERVRECTRANS") &&
                			origReceiptQuantity != (struc.getCurrentDataAsDouble("QTYTORECEIVE") * -1))
                			throw new MXApplicationException("po", "qtyvoidedmustequalreceipt");
                		if (origReceipt.isBasedOn("MATRECTRANS") &&
                			origReceiptQuantity != (struc.getCurrentDataAsDouble("RECEIPTQUANTITY") * -1))
                			throw new MXApplicationException("po", "qtyvoidedmustequalreceipt");
                		mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
	                		null, struc.getCurrentData("PONUM"),
							struc.getCurrentDataAsLong("POLINENUM"),
							struc.getCurrentData("POREVISIONNUM"), ownerSysID, siteID);
						// The void is created as a return, then retyped to VOIDRECEIPT, and
						// receiptref is set to the original's transaction id.
						mbo.setValue("issuetype","!VOIDRECEIPT!",11L);
						if (origReceipt.isBasedOn("SERVRECTRANS"))
						{
							if (origReceipt.isNull("servrectransid") == false) {
								mbo.setValue("receiptref",origReceipt.getLong("servrectransid"),11L);
							}
	                	}
						else if (origReceipt.isBasedOn("MATRECTRANS"))
                		{
							if (origReceipt.isNull("matrectransid") == false) {
								mbo.setValue("receiptref",origReceipt.getLong("matrectransid"),11L);
							}
						}
					}
				}
				else { // void or return transaction using the PO number or shipment number
            		// Without POREVISIONNUM, a shipment return goes to the inventory-usage
            		// service, keyed by SHIPMENTNUM, SHIPMENTLINENUM and FROMSITEID.
            		if (intIssueType.equals("SHIPRETURN")){
                		mbo = ((InvUseServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("INVUSE")).createShipmentReturn(userInfo,
                		null, struc.getCurrentData("SHIPMENTNUM"),
						struc.getCurrentDataAsLong("SHIPMENTLINENUM"),
						ownerSysID, struc.getCurrentData("FROMSITEID"));
               		}
            		else if (intIssueType.equals("RETURN")){
                		// Finds the original receipt the same way as the branch above that has a
                		// revision.
                		if (returnHasReference){
			                if (ownerSysID != null && ownerSysID.equalsIgnoreCase("OA")){
			                    origReceipt = findOriginalReceiptforReturn();
			                    if (origReceipt == null){
									returnHasReference = false;
								}
							}
							else {
								origReceipt = findOriginalReceipt();
							}
						}

               			if (mbo == null) {
               				// The active PO's revision is used for every return created in this
               				// block.
               				MboRemote po = findValidStatusPO();
               				if (this instanceof psdi.iface.app.rcv.MaxRcvRotItmMProcess){
								java.util.List assets = struc.getChildrenData("ASSET");
    				    		if (assets != null){	//rotating item with an asset
    				    			if (origReceipt == null) {
										origReceipt = findOriginalReceiptforRotAssetsReturn();
										if (origReceipt != null)
											returnHasReference = true;
									}
								    //toBin contains tobin value from input message, if any, else from original receipt transaction
								    //toLot contains tolot value from input message, if any, else from original receipt transaction
								    String toBin = struc.getCurrentData("TOBIN");
								    String toLot = struc.getCurrentData("TOLOT");
								    if (toBin == null && origReceipt != null)
										toBin = origReceipt.getString("tobin");
									if (toLot == null && origReceipt != null)
										toLot = origReceipt.getString("tolot");

                    				mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
                						null, struc.getCurrentData("PONUM"),
										struc.getCurrentDataAsLong("POLINENUM"),
										po.getString("revisionnum"),
										ownerSysID, assets, siteID, returnHasReference, origReceipt, toBin, toLot);
									ItemRemote item = (ItemRemote) mbo.getMboSet("ITEM").getMbo(0);
									if (item != null) {
										if (item.isRotating()) {
                                           	returnOfRotatingAssetFlag = true;
										}
									}
                				}
    				    		else {
    					        	mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
    					        	    null, struc.getCurrentData("PONUM"),
										struc.getCurrentDataAsLong("POLINENUM"),
										po.getString("revisionnum"),
										ownerSysID, siteID);
    				    		}
                        	}
                        	else {
                	    		mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
                               	   	null,
		                       	    struc.getCurrentData("PONUM"),
									struc.getCurrentDataAsLong("POLINENUM"),
									po.getString("revisionnum"),
									ownerSysID, siteID);
								setReceiptRef(origReceipt);
	               		    }
               			}
               		}

                    if (intIssueType.equals("VOIDSHIPRECEIPT")){
						mbo.setValue("issuetype","!VOIDSHIPRECEIPT!",2L);
					}
                    else if (intIssueType.equals("SHIPRETURN")){
						// Retypes the shipment return created above to SHIPRETURN.
						mbo.setValue("issuetype","!SHIPRETURN!",2L);
					}
					else if (intIssueType.equals("VOIDRECEIPT")) {
                		// The void is created on the active PO's revision.
                		// findOriginalReceiptToVoid() then finds the receipt on the PO line (also
                		// writing RECEIPTREF into the message), and its id becomes receiptref.
                		MboRemote po = findValidStatusPO();
						mbo = ((POServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("PO")).createReturn(userInfo,
	                		null, struc.getCurrentData("PONUM"),
							struc.getCurrentDataAsLong("POLINENUM"),
							po.getString("revisionnum"), ownerSysID, siteID);
						mbo.setValue("issuetype","!VOIDRECEIPT!",11L);
						origReceipt = findOriginalReceiptToVoid();
						if (origReceipt.isBasedOn("SERVRECTRANS"))
						{
							if (origReceipt.isNull("servrectransid") == false) {
								mbo.setValue("receiptref",origReceipt.getLong("servrectransid"),11L);
							}
	                	}
						else if (origReceipt.isBasedOn("MATRECTRANS"))
                		{
							if (origReceipt.isNull("matrectransid") == false) {
								mbo.setValue("receiptref",origReceipt.getLong("matrectransid"),11L);
							}
						}
					}
				}
/***** end creation of PO receipt or issue record    *****/
        }
        else {
/***** begin creation of Shipment receipt or issue record    *****/
			if (struc.isCurrentDataNull("INSPECTED") == false &&
				struc.getCurrentDataAsBoolean("INSPECTED") == true)
			{
				// For shipments, an inspected message first looks for a WINSP receipt under the
				// shipment; otherwise a new shipment receipt is created from the shipment line.
				mbo = findWINSPMatRecINV();
				if (mbo != null)
					toAddOrUpdate = false;
			}

			if (mbo == null)
			{
                mbo = ((InvUseServiceRemote) ((AppService) this.getMboServer()).getMXServer().lookup("INVUSE")).createShipmentReceipt(userInfo,
				null, struc.getCurrentData("SHIPMENTNUM"),
				struc.getCurrentDataAsLong("SHIPMENTLINENUM"),
				ownerSysID, struc.getCurrentData("FROMSITEID")); // 3 Shipment Receipt
			}
        }
/***** end creation of Shipment receipt or issue record    *****/
 		double qty = 0;
		// Keeps the chosen record and its set; createMboSet() hands this set back and
		// setAdditionalData() tests its type.
		receiptMbo = mbo;
		receiptMboSet = mbo.getThisMboSet();
		// For material receipts, an update adds the existing receipt quantity to the message
		// quantity. Receipts then store the absolute value and returns or voids a negative one.
		// Example: existing 3 plus message 2 writes 5; a RETURN of 4 writes -4.
		if (receiptMboSet instanceof MatRecTransSet) {
			if (isUpdateReceipt == true) {
				qty = mbo.getDouble("receiptquantity") +
	                  struc.getCurrentDataAsDouble("RECEIPTQUANTITY");
	        }
	        else {
				qty = struc.getCurrentDataAsDouble("RECEIPTQUANTITY");
			}

			if ((intIssueType.equals("RECEIPT")  ||
				 intIssueType.equals("SHIPRECEIPT")) == true ) {
					struc.setCurrentData("RECEIPTQUANTITY",
						Math.abs(qty));
			}
			else if ((intIssueType.equals("RETURN")  ||
				 intIssueType.equals("SHIPRETURN")  ||
				 intIssueType.equals("VOIDRECEIPT")  ||
				 intIssueType.equals("VOIDSHIPRECEIPT")) == true ) {
					if (qty > 0)
						struc.setCurrentData("RECEIPTQUANTITY",
						qty * -1);
			}
            // Tells the framework which table this message is processed against.
            processTable = "MATRECTRANS";

            // repaint the issue type on a newly added receipt
            if (receiptMbo.toBeAdded()) {
                String actualIssueType = receiptMbo.getString("issuetype");
                String tempInternal = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("ISSUETYP", actualIssueType);
                if(tempInternal.equals("RECEIPT") == false &&
                   intIssueType.equals("RETURN") == false &&
                   intIssueType.equals("SHIPRETURN") == false &&
                   intIssueType.equals("VOIDRECEIPT") == false &&
                   intIssueType.equals("VOIDSHIPRECEIPT") == false &&
                   tempInternal.equals("SHIPRECEIPT") == false) {
                	receiptMbo.setValue("issuetype", extIssueType, 11L);
                	receiptMbo.setFieldFlag("rotassetnum", 128L, false);
                }
            }
        }
        else if (receiptMboSet instanceof ServRecTransSet) {
			// For service receipts, returns and voids negate a positive QTYTORECEIVE. A RETURN
			// with zero quantity negates a positive CURRENCYLINECOST instead, so a cost-only
			// return carries a negative cost.
			qty = struc.getCurrentDataAsDouble("QTYTORECEIVE");
			if ((intIssueType.equals("RETURN")  ||
				 intIssueType.equals("SHIPRETURN")  ||
				 intIssueType.equals("VOIDRECEIPT")  ||
				 intIssueType.equals("VOIDSHIPRECEIPT")) == true && qty > 0) {
				 		struc.setCurrentData("QTYTORECEIVE",
						qty * -1);
				 }
			else if (intIssueType.equals("RETURN") && qty == 0) {
				if (struc.getCurrentDataAsDouble("CURRENCYLINECOST") > 0)
					struc.setCurrentData("CURRENCYLINECOST",
					struc.getCurrentDataAsDouble("CURRENCYLINECOST") * -1);
			}
			processTable = "SERVRECTRANS";
		}
		else {
			// Neither receipt set type: processTable is left unchanged and only logged.
			INTEGRATIONLOGGER.debug("this.processTable:" + processTable);
		}
		// 6 is returned when an existing WINSP receipt was found for approval; 5 otherwise,
		// including when an earlier receipt is reused as an update.
		if (toAddOrUpdate == true)
			return 5;
		else
			return 6;

    }

	/**
	 * Runs the parent's checks on the given set, ignores any result and returns 1.
	 */
	public int checkBusinessRules(MboSetRemote mboSet, String processTable) throws MXException, RemoteException
	{
		super.checkBusinessRules(mboSet, processTable);
		return 1;
	}

	/**
	 * Fills in values on mbo after it is built: item set cleanup, quantities, inspection approval
	 * and externally supplied cost, chosen by issue type and receipt set type.
	 */
	public void setAdditionalData(MboSetRemote mboSet, String processTable) throws MXException, RemoteException
	{
    	/* check for service item accessed via itemsetid interface */
	    if (struc.isCurrentDataNull("ITEMNUM") && !struc.isCurrentDataNull("ITEMSETID")) {
		  if(mbo.isNull("itemnum")) {
			mbo.setFieldFlag("ITEMSETID",64L,false);
			mbo.setValueNull("ITEMSETID", 38L );
		  }
        }

        // Returns and shipment returns skip all quantity and approval handling below; only the
        // external cost block still applies.
        if (!(intIssueType.equals("RETURN")  ||
            intIssueType.equals("SHIPRETURN"))) {

		double qty = 0;

		INTEGRATIONLOGGER.debug("Entering setAdditionalData()");

		if (receiptMboSet instanceof MatRecTransSet) {
			qty = struc.getCurrentDataAsDouble("RECEIPTQUANTITY");
		}
		else if (receiptMboSet instanceof ServRecTransSet) {
			qty = struc.getCurrentDataAsDouble("QTYTORECEIVE");
			// A zero service quantity turns off validation of qtytoreceive so the zero is not
			// validated.
			if (qty == 0) {
				((Mbo) mbo).getMboValue("qtytoreceive").setToBeValidated(false);
			}
		}

		InvUseLineRemote invuseLineMbo = null;
		// The PO line, or for material receipts the inventory usage line, supplies the conversion
		// factor and the inspection-required flag.
		POLineRemote poLineMbo = (POLineRemote) mbo.getMboSet("POLINE").getMbo(0);
		if (receiptMboSet instanceof MatRecTransSet){
			invuseLineMbo = (InvUseLineRemote) mbo.getMboSet("INVUSELINE").getMbo(0);
		}
/***** begin set receipt qty and rejected qty when not needing to do inspection    *****/
        if ((poLineMbo != null && poLineMbo.isInspectionRequired() == false &&
        	(intIssueType.equals("SHIPRECEIPT") == false)) ||
			(invuseLineMbo != null && invuseLineMbo.isInspectionRequired() == false))
		{
			if (struc.isInCurrentData("REJECTQTY"))	{
					mbo.setValue("rejectqtydisplay",
						struc.getCurrentDataAsDouble("REJECTQTY"),
						38L);
			}
			if ((receiptMboSet instanceof MatRecTransSet) &&
		        (isUpdateReceipt == true) && (poLineMbo != null)) {
				mbo.setValue("quantity",
                    qty * poLineMbo.getDouble("conversion"),
                    2L);
	        }
	        else if ((receiptMboSet instanceof MatRecTransSet) &&
		        (isUpdateReceipt == true) && (invuseLineMbo != null)) {
				mbo.setValue("quantity",
               		mbo.getDouble("quantity") +
                    qty * invuseLineMbo.getDouble("conversion"),
                    2L);
	        }
        }
/***** end set receipt qty and rejected qty when not needing to do inspection    *****/
/***** begin approving receipt when inspection is complete    *****/
		else if (struc.isCurrentDataNull("INSPECTED") == false &&
			     struc.getCurrentDataAsBoolean("INSPECTED") == true) {
			// When inspection is complete, received quantity must equal accepted plus rejected.
			// Example: 10 received with 8 accepted and 2 rejected passes; 8 and 1 throws
			// rcptqtymustmatch.
			if (qty != struc.getCurrentDataAsDouble("ACCEPTEDQTY") +
						struc.getCurrentDataAsDouble("REJECTQTY")){

				String params[] = {
                	struc.getCurrentData("RECEIPTQUANTITY"),
					struc.getCurrentData("ACCEPTEDQTY"),
					struc.getCurrentData("REJECTQTY")
	            };
	            throw new MXApplicationException("iface", "rcptqtymustmatch", params);
			}
			INTEGRATIONLOGGER.debug("Doing approval of receipt");
			if (struc.isInCurrentData("ACCEPTEDQTY"))
				mbo.setValue("acceptedqty",
						struc.getCurrentDataAsDouble("ACCEPTEDQTY"),
						38L);

			if (struc.isInCurrentData("REJECTQTY"))
				mbo.setValue("rejectqtydisplay",
					struc.getCurrentDataAsDouble("REJECTQTY"),
					38L);

			// The converted quantity replaces the receipt's quantity for a new receipt or is added
			// to it for an update, using the PO line when present, else the inventory usage line.
			if (receiptMboSet instanceof MatRecTransSet){
				// approve the matrectrans record

				if (poLineMbo != null) {
					if (isUpdateReceipt == true) {
					mbo.setValue("quantity",
	                		mbo.getDouble("quantity") +
	                         qty *
							 poLineMbo.getDouble("conversion"),
							11L);
					}
					else {
						mbo.setValue("quantity",
                			qty * poLineMbo.getDouble("conversion"),
                			2L);
    				}
				}
				else {
					if (isUpdateReceipt == true) {
					mbo.setValue("quantity",
	                		mbo.getDouble("quantity") +
	                         qty * invuseLineMbo.getDouble("conversion"),
							11L);
					}
					else {
						mbo.setValue("quantity",
                			qty * invuseLineMbo.getDouble("conversion"),
	                		2L);
    				}
				}
				// A rotating-item update skips approval here; otherwise the set is approved as of
				// STATUSDATE when sent and non-null, else the server date.
				if (!(this instanceof psdi.iface.app.rcv.MaxRcvRotItmMProcess) ||
				     isUpdateReceipt != true){
					if (struc.isInCurrentData("STATUSDATE") && !struc.isCurrentDataNull("STATUSDATE")) {
						((MatRecTransSetRemote) receiptMboSet).approveReceipts(
							struc.getCurrentDataAsDate("STATUSDATE"));
					}
					else {
						((MatRecTransSetRemote) receiptMboSet).approveReceipts(
							MXServer.getMXServer().getDate());
					}
				}
			}
			else if (receiptMboSet instanceof ServRecTransSet) {
				// approve the servrectrans record
				if (qty != 0) {
					// A non-zero service quantity is converted through the PO line. A zero
					// quantity on a line needing inspection takes ACCEPTEDCOST as the line cost
					// before approval.
					mbo.setValue("quantity",
					         qty * poLineMbo.getDouble("conversion"),
							 2L);
				}
				else {
					if (poLineMbo.isInspectionRequired()) {
						mbo.setValue("currencylinecost",
							 struc.getCurrentDataAsDouble("ACCEPTEDCOST"),
							 38L);
					}
				}
				if (struc.isInCurrentData("STATUSDATE"))
					((ServRecTransRemote) mbo).approve(
					    struc.getCurrentDataAsDate("STATUSDATE"), false);
				else
					((ServRecTransRemote) mbo).approve(
						MXServer.getMXServer().getDate(), false);
			}
        }
/***** end approving receipt when inspection is complete    *****/
		}
/***** begin using current cost number sent from enterprise   *****/
		if (struc.isCurrentDataNull("EXT_RCV_COST") == false &&
			struc.getCurrentDataAsBoolean("EXT_RCV_COST") == true) {
			mbo.setValue("CURRENCYUNITCOST",
				struc.getCurrentDataAsDouble("CURRENCYUNITCOST"),
				38L);
			mbo.setValue("CURRENCYLINECOST",
				struc.getCurrentDataAsDouble("CURRENCYLINECOST"),
				38L);
		}

	    INTEGRATIONLOGGER.debug("Leaving setAdditionalData()");
    }

	/**
	 * Ignores its arguments and returns the set prepared in checkBusinessRules(), so the framework
	 * works on the record already built there.
	 */
	public MboSetRemote createMboSet(boolean first, MboRemote owner, MosDetailInfo info, String processTable) throws MXException, RemoteException
	{
		INTEGRATIONLOGGER.debug("Entering createMbo()");
		return receiptMboSet;
	}

	/**
	 * Loads the PO at POREVISIONNUM, or at the active revision when it reads as -1, then the PO
	 * line. Returns null if there is no line, no receipts or no WINSP receipt. Otherwise it scans
	 * the PO's service or material receipts in order and returns the first whose translated status
	 * is WINSP.
	 */
	public MboRemote findWINSPMatRec() throws MXException, RemoteException {
		// see if have a matrectrans on WINSP
		if (struc.isCurrentDataNull("INSPECTED") == false &&
			struc.getCurrentDataAsBoolean("INSPECTED") == true) {
			UserInfo userInfo = this.getUserInfo();
			String siteid = struc.getCurrentData("POSITEID");
			String ponum = struc.getCurrentData("PONUM");
            int porefnum = struc.getCurrentDataAsInt("POREVISIONNUM");
            if (porefnum == -1) {
				porefnum = getRevisionNumber();
			}
			long polinenum = struc.getCurrentDataAsLong("POLINENUM");
			String status = "";

			SqlFormat sqf = new SqlFormat(
				userInfo,"ponum = :1 and siteid=:2 and revisionnum=:3");
			sqf.setObject(1,"PO", "ponum", ponum);
			sqf.setObject(2,"PO", "siteid", siteid);
			sqf.setInt(3, porefnum);
			MboSetRemote poMboSet = getMboServer().getMboSet("PO",
				userInfo);
			poMboSet.setWhere(sqf.format());
			poMboSet.reset();
			PORemote poMbo = (PORemote) poMboSet.getMbo(0);

			SqlFormat sqf1 = new SqlFormat(
				userInfo,"ponum = :1 and polinenum=:2 and siteid=:3 and revisionnum=:4");
			sqf1.setObject(1,"PO", "ponum", ponum);
			sqf1.setLong(2,polinenum);
			sqf1.setObject(3,"PO", "siteid", siteid);
			sqf1.setInt(4, porefnum);

			// Fetches the line through a named relationship on the PO with a where clause built
			// from the same keys.
			MboSetRemote poLineSet = poMbo.getMboSet("$_getMboSetPOLine",
				"POLINE", sqf1.format());
			poLineSet.reset();

			POLineRemote poLineMbo = (POLineRemote) poLineSet.getMbo(0);
			if (poLineMbo == null) {
				return null;
			}

			MboSetRemote receiptSet = null;
			if (poLineMbo.isServiceType() == true) {
				receiptSet = poMbo.getMboSet("SERVRECTRANS");
			}
			else {
				receiptSet = poMbo.getMboSet("PARENTMATRECTRANS");
			}

			int i = 0;
	        MboRemote receipt = receiptSet.getMbo(i);

			if (receipt == null) {
				return null;
			}

			while  (receipt != null) {
				String extStatus = receipt.getString("status");
				status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("RECEIPTSTATUS", extStatus);
			    if (status.equalsIgnoreCase("WINSP") == true)	{
					return receipt;
	            }
				i++;
	   			receipt = receiptSet.getMbo(i);
			}
		}
		return null;
	 }


	 /**
	  * Finds the shipment by SHIPMENTNUM and FROMSITEID, then for each shipment line scans the
	  * shipment's PARENTMATRECTRANS receipts for the first whose translated status is WINSP.
	  * Returns null when there is no shipment, no line or no match.
	  */
	 public MboRemote findWINSPMatRecINV() throws MXException, RemoteException {
		// see if have a matrectrans on WINSP
		if (struc.isCurrentDataNull("INSPECTED") == false &&
			struc.getCurrentDataAsBoolean("INSPECTED") == true) {

			String shipmentnum = struc.getCurrentData("SHIPMENTNUM");
			String fromsite = struc.getCurrentData("FROMSITEID");

			SqlFormat sqf = new SqlFormat(
				userInfo,"shipmentnum = :1 and fromsiteid=:2");
			sqf.setObject(1,"SHIPMENT", "SHIPMENTNUM", shipmentnum);
			sqf.setObject(2,"SHIPMENT", "FROMSITEID", fromsite);
			MboSetRemote shipmentMboSet = getMboServer().getMboSet("SHIPMENT",
				userInfo);
			shipmentMboSet.setWhere(sqf.format());
			shipmentMboSet.reset();
			ShipmentRemote shipmentMbo = (ShipmentRemote) shipmentMboSet.getMbo(0);

			String status = "";
			if (shipmentMbo != null) {
				MboSetRemote shipmentLineSet = shipmentMbo.getMboSet("SHIPMENTLINE");
				shipmentLineSet.reset();
				if (shipmentLineSet.isEmpty() == false) {
					int i = 0;
					ShipmentLineRemote shipmentLineMbo = (ShipmentLineRemote) shipmentLineSet.getMbo(i);

					while  (shipmentLineMbo != null)  {

						MboSetRemote receiptSet = shipmentMbo.getMboSet("PARENTMATRECTRANS");
						int x = 0;
						MboRemote receipt = receiptSet.getMbo(x);

						while  (receipt != null)  {
							String extStatus = receipt.getString("status");
							status = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("RECEIPTSTATUS", extStatus);

							if (status.equalsIgnoreCase("WINSP") == true)	{
								return receipt;
	                		}

							x++;
   							receipt = receiptSet.getMbo(x);
						}

						i++;
						shipmentLineMbo = (ShipmentLineRemote) shipmentLineSet.getMbo(i);
					}
				}
			}
		}
		return null;
	 }

	 /**
	  * Returns the revision of the PO in APPR or INPRG status; findValidStatusPO() throws when
	  * there is none.
	  */
	 public int getRevisionNumber() throws MXException, RemoteException
	 {
		 PORemote activePO = (PORemote) (findValidStatusPO());
		 return activePO.getInt("REVISIONNUM");

	 }

    /**
     * Returns null when PONUM is missing and throws historyrecord when no PO at POSITEID is in
     * APPR or INPRG status. Each successful call replaces primaryMboSet with the PO set.
     */
    public MboRemote findValidStatusPO() throws MXException, RemoteException
    {
        if(struc.isCurrentDataNull("PONUM"))
            return null;

        MboSetRemote mboSet = MXServer.getMXServer().getMboSet("PO", this.getUserInfo());
        SqlFormat sqf = new SqlFormat(this.getUserInfo(), "ponum = :1 and siteid = :2 and status in (select value from synonymdomain where domainid='POSTATUS' and maxvalue in ('APPR','INPRG'))");
        sqf.setObject(1, "PO", "PONUM", struc.getCurrentData("PONUM"));
        sqf.setObject(2, "PO", "SITEID", struc.getCurrentData("POSITEID"));
        mboSet.setWhere(sqf.format());
        mboSet.reset();
        if(mboSet.getMbo(0) == null)
        {
            throw new MXApplicationException("system", "historyrecord");
        }
        primaryMboSet = mboSet;
        return mboSet.getMbo(0);
    }

    /**
     * For RETURN the PO may also be CLOSE. The PO line decides between service and material
     * receipts. RECEIPTREF takes precedence over ORGRCVEXTERNALREFID with SOURCESYSID, and an
     * empty result throws originalReceiptNotFound.
     */
    public MboRemote findOriginalReceipt()
		throws MXException, RemoteException
    {
		SqlFormat sqf = null;
		boolean isService = false;

        MboRemote po = null;
        if (intIssueType.equals("RETURN")){
			po = findValidStatusPOForReturn();
		}
		else {
        	po = findValidStatusPO();
		}
        if (po == null) {
            return null;
		}

		SqlFormat sqf1 = new SqlFormat(
			userInfo,"ponum = :1 and polinenum=:2 and siteid=:3 and revisionnum=:4");
		sqf1.setObject(1,"PO", "ponum", po.getString("PONUM"));
		sqf1.setLong(2,struc.getCurrentDataAsLong("POLINENUM"));
		sqf1.setObject(3,"PO", "siteid", struc.getCurrentData("POSITEID"));
		sqf1.setInt(4, po.getInt("REVISIONNUM"));

		MboSetRemote poLineSet = po.getMboSet("$_getMboSetPOLine1",
			"POLINE", sqf1.format());
		poLineSet.reset();

		POLineRemote poLineMbo = (POLineRemote) poLineSet.getMbo(0);
		if (poLineMbo != null && poLineMbo.isServiceType() == true)
		{
			isService = true;
		}

		if (struc.isCurrentDataNull("RECEIPTREF") == false) {
			if (isService == true) {
				sqf = new SqlFormat(getUserInfo(),"servrectransid = :1");
				sqf.setObject(1,"SERVRECTRANS","RECEIPTREF",
						struc.getCurrentData("RECEIPTREF"));
			}
			else {
				sqf = new SqlFormat(getUserInfo(),"matrectransid = :1");
				sqf.setObject(1,"MATRECTRANS","RECEIPTREF",
						struc.getCurrentData("RECEIPTREF"));
			}
		}
		else if ((struc.isCurrentDataNull("ORGRCVEXTERNALREFID") == false) &&
				 (struc.isCurrentDataNull("SOURCESYSID") == false)) {
			if (isService == true) {
				sqf = new SqlFormat(getUserInfo(),
					"externalrefid = :1 and sourcesysid = :2");
				sqf.setObject(1,"SERVRECTRANS","externalrefid",
						struc.getCurrentData("ORGRCVEXTERNALREFID"));
				sqf.setObject(2,"SERVRECTRANS","sourcesysid",
						struc.getCurrentData("SOURCESYSID"));
			}
			else {

				sqf = new SqlFormat(getUserInfo(),
					"externalrefid = :1 and sourcesysid = :2");
				sqf.setObject(1,"MATRECTRANS","externalrefid",
						struc.getCurrentData("ORGRCVEXTERNALREFID"));
				sqf.setObject(2,"MATRECTRANS","sourcesysid",
						struc.getCurrentData("SOURCESYSID"));
			}
		}

		MboSetRemote mboSet = null;
		if (isService) {
			mboSet = getMboServer().getMboSet("SERVRECTRANS", userInfo);
		}
		else {
			mboSet = getMboServer().getMboSet("MATRECTRANS", userInfo);
		}
		mboSet.setWhere(sqf.format());
		mboSet.reset();
		if (mboSet.isEmpty()) {
			throw new MXApplicationException("iface",
				"originalReceiptNotFound");
		}

        return mboSet.getMbo(0);
    }

    /**
     * Same lookup as findOriginalReceipt() but always on a PO that may be CLOSE, and it returns
     * null instead of throwing when nothing matches; the caller then clears returnHasReference.
     */
    public MboRemote findOriginalReceiptforReturn()
		throws MXException, RemoteException
    {
		SqlFormat sqf = null;
		boolean isService = false;

        MboRemote po = findValidStatusPOForReturn();
        if (po == null) {
            return null;
		}

		SqlFormat sqf1 = new SqlFormat(
			userInfo,"ponum = :1 and polinenum=:2 and siteid=:3 and revisionnum=:4");
		sqf1.setObject(1,"PO", "ponum", po.getString("PONUM"));
		sqf1.setLong(2,struc.getCurrentDataAsLong("POLINENUM"));
		sqf1.setObject(3,"PO", "siteid", struc.getCurrentData("POSITEID"));
		sqf1.setInt(4, po.getInt("REVISIONNUM"));

		MboSetRemote poLineSet = po.getMboSet("$_getMboSetPOLine1",
			"POLINE", sqf1.format());
		poLineSet.reset();

		POLineRemote poLineMbo = (POLineRemote) poLineSet.getMbo(0);
		if (poLineMbo != null && poLineMbo.isServiceType() == true)
		{
			isService = true;
		}

		if (struc.isCurrentDataNull("RECEIPTREF") == false) {
			if (isService == true) {
				sqf = new SqlFormat(getUserInfo(),"servrectransid = :1");
				sqf.setObject(1,"SERVRECTRANS","RECEIPTREF",
						struc.getCurrentData("RECEIPTREF"));
			}
			else {
				sqf = new SqlFormat(getUserInfo(),"matrectransid = :1");
				sqf.setObject(1,"MATRECTRANS","RECEIPTREF",
						struc.getCurrentData("RECEIPTREF"));
			}
		}
		else if ((struc.isCurrentDataNull("ORGRCVEXTERNALREFID") == false) &&
				 (struc.isCurrentDataNull("SOURCESYSID") == false)) {
			if (isService == true) {
				sqf = new SqlFormat(getUserInfo(),
					"externalrefid = :1 and sourcesysid = :2");
				sqf.setObject(1,"SERVRECTRANS","externalrefid",
						struc.getCurrentData("ORGRCVEXTERNALREFID"));
				sqf.setObject(2,"SERVRECTRANS","sourcesysid",
						struc.getCurrentData("SOURCESYSID"));
			}
			else {
				sqf = new SqlFormat(getUserInfo(),
					"externalrefid = :1 and sourcesysid = :2");
				sqf.setObject(1,"MATRECTRANS","externalrefid",
						struc.getCurrentData("ORGRCVEXTERNALREFID"));
				sqf.setObject(2,"MATRECTRANS","sourcesysid",
						struc.getCurrentData("SOURCESYSID"));
			}
		}

		MboSetRemote mboSet = null;
		if (isService) {
			mboSet = getMboServer().getMboSet("SERVRECTRANS", userInfo);
		}
		else {
			mboSet = getMboServer().getMboSet("MATRECTRANS", userInfo);
		}
		mboSet.setWhere(sqf.format());
		mboSet.reset();

        return mboSet.getMbo(0);
    }

    /**
     * First looks for a top-level receipt on the PO line and revision (belongsto and receiptref
     * null, not TRANSFER). If one exists, its id is written into the message's RECEIPTREF,
     * replacing any value sent. The receipt is then fetched by RECEIPTREF or by external
     * reference, returning the first row or null.
     */
    public MboRemote findOriginalReceiptToVoid()
		throws MXException, RemoteException
    {
		SqlFormat sqf = null;
		boolean isService = false;

        MboRemote po = findValidStatusPO();

        if (po == null) {
            return null;
		}

		SqlFormat sqf1 = new SqlFormat(
			userInfo,"ponum = :1 and polinenum=:2 and siteid=:3 and revisionnum=:4");
		sqf1.setObject(1,"PO", "ponum", po.getString("PONUM"));
		sqf1.setLong(2,struc.getCurrentDataAsLong("POLINENUM"));
		sqf1.setObject(3,"PO", "siteid", struc.getCurrentData("POSITEID"));
		sqf1.setInt(4, po.getInt("REVISIONNUM"));

		MboSetRemote poLineSet = po.getMboSet("$_getMboSetPOLine1",
			"POLINE", sqf1.format());
		poLineSet.reset();

		POLineRemote poLineMbo = (POLineRemote) poLineSet.getMbo(0);
		if (poLineMbo != null && poLineMbo.isServiceType() == true)
		{
			isService = true;
		}
        // find the original receipt record to be voided
        SqlFormat sqf2 = new SqlFormat(
                userInfo,"ponum = :1 and polinenum=:2 and positeid=:3 and porevisionnum=:4 and belongsto is null and receiptref is null and status not in (select value from synonymdomain where domainid='RECEIPTSTATUS' and maxvalue='TRANSFER')");
            sqf2.setObject(1,"PO", "ponum", po.getString("PONUM"));
            sqf2.setLong(2,struc.getCurrentDataAsLong("POLINENUM"));
            sqf2.setObject(3,"PO", "siteid", struc.getCurrentData("POSITEID"));
            sqf2.setInt(4, po.getInt("REVISIONNUM"));

        MboSetRemote recTransSet = null;
        if (isService) {
            recTransSet = getMboServer().getMboSet("SERVRECTRANS", userInfo);
        } else {
            recTransSet = getMboServer().getMboSet("MATRECTRANS", userInfo);
        }

        recTransSet.setWhere(sqf2.format());
        recTransSet.reset();

        if(recTransSet.getMbo(0) != null) {
            if (isService == true) {
                struc.setCurrentData("RECEIPTREF", recTransSet.getMbo(0).getLong("servrectransid"));
            }
            else {
                struc.setCurrentData("RECEIPTREF", recTransSet.getMbo(0).getLong("matrectransid"));
            }
        }

		if (struc.isCurrentDataNull("RECEIPTREF") == false) {
			if (isService == true) {
				sqf = new SqlFormat(getUserInfo(),"servrectransid = :1");
				sqf.setObject(1,"SERVRECTRANS","RECEIPTREF",
						struc.getCurrentData("RECEIPTREF"));
			}
			else {
				sqf = new SqlFormat(getUserInfo(),"matrectransid = :1");
				sqf.setObject(1,"MATRECTRANS","RECEIPTREF",
						struc.getCurrentData("RECEIPTREF"));
			}
		}
		else if ((struc.isCurrentDataNull("ORGRCVEXTERNALREFID") == false) &&
				 (struc.isCurrentDataNull("SOURCESYSID") == false)) {
			if (isService == true) {
				sqf = new SqlFormat(getUserInfo(),
					"externalrefid = :1 and sourcesysid = :2");
				sqf.setObject(1,"SERVRECTRANS","externalrefid",
						struc.getCurrentData("ORGRCVEXTERNALREFID"));
				sqf.setObject(2,"SERVRECTRANS","sourcesysid",
						struc.getCurrentData("SOURCESYSID"));
			}
			else {
				sqf = new SqlFormat(getUserInfo(),
					"externalrefid = :1 and sourcesysid = :2");
				sqf.setObject(1,"MATRECTRANS","externalrefid",
						struc.getCurrentData("ORGRCVEXTERNALREFID"));
				sqf.setObject(2,"MATRECTRANS","sourcesysid",
						struc.getCurrentData("SOURCESYSID"));
			}
		}

		MboSetRemote mboSet = null;
		if (isService) {
			mboSet = getMboServer().getMboSet("SERVRECTRANS", userInfo);
		}
		else {
			mboSet = getMboServer().getMboSet("MATRECTRANS", userInfo);
		}
		mboSet.setWhere(sqf.format());
		mboSet.reset();

        return mboSet.getMbo(0);
    }

    /**
     * A return of a rotating asset returns 7 without running the parent's preset rules; every
     * other message defers to the parent.
     */
    public int presetMboRules() throws MXException, RemoteException
    {
		if (returnOfRotatingAssetFlag == true) { // return of a rotating asset, so the preset rules are skipped
    	    return 7;
        }
        return super.presetMboRules();
	}

    /**
     * Returns the first top-level, non-transfer receipt on the PO line at the active revision, or
     * null when the PO or receipt is missing; the line number is bound from the PO line record.
     */
    public MboRemote findOriginalReceiptforRotAssetsReturn()
		throws MXException, RemoteException
    {
		SqlFormat sqf = null;
		boolean isService = false;

        MboRemote po = findValidStatusPO();
        if (po == null) {
            return null;
		}

		SqlFormat sqf1 = new SqlFormat(
			userInfo,"ponum = :1 and polinenum=:2 and siteid=:3 and revisionnum=:4");
		sqf1.setObject(1,"PO", "ponum", po.getString("PONUM"));
		sqf1.setLong(2,struc.getCurrentDataAsLong("POLINENUM"));
		sqf1.setObject(3,"PO", "siteid", struc.getCurrentData("POSITEID"));
		sqf1.setInt(4, po.getInt("REVISIONNUM"));

		MboSetRemote poLineSet = po.getMboSet("$_getMboSetPOLine1",
			"POLINE", sqf1.format());
		poLineSet.reset();

		POLineRemote poLineMbo = (POLineRemote) poLineSet.getMbo(0);
		if (poLineMbo != null && poLineMbo.isServiceType() == true)
		{
			isService = true;
		}

		String sql = "ponum = :1 and polinenum=:2 and siteid=:3 and porevisionnum=:4 and belongsto is null and receiptref is null and status not in (select value from synonymdomain where domainid='RECEIPTSTATUS' and maxvalue='TRANSFER')";
		SqlFormat sqf2 = new SqlFormat(userInfo, sql);
		sqf2.setObject(1, "PO", "ponum", po.getString("PONUM"));
		sqf2.setLong(2, poLineMbo.getLong("POLINENUM"));
		sqf2.setObject(3, "PO", "siteid", struc.getCurrentData("POSITEID"));
		sqf2.setInt(4, po.getInt("REVISIONNUM"));

		MboSetRemote mboSet = null;
		if (isService) {
			mboSet = getMboServer().getMboSet("SERVRECTRANS", userInfo);
		}
		else {
			mboSet = getMboServer().getMboSet("MATRECTRANS", userInfo);
		}

		mboSet.setWhere(sqf2.format());
		mboSet.reset();
        return mboSet.getMbo(0);
    }
    /**
     * Copies the original receipt's service or material transaction id into mbo's receiptref; does
     * nothing when the receipt or its id is null.
     */
    public void setReceiptRef(MboRemote origReceipt)
		throws MXException, RemoteException
    {
		if (origReceipt == null) {
			return;
		}
		if (origReceipt.isBasedOn("SERVRECTRANS"))
		{
			if (origReceipt.isNull("servrectransid") == false) {
				mbo.setValue("receiptref",origReceipt.getLong("servrectransid"),11L);
			}
		}
		else if (origReceipt.isBasedOn("MATRECTRANS"))
		{
			if (origReceipt.isNull("matrectransid") == false) {
				mbo.setValue("receiptref",origReceipt.getLong("matrectransid"),11L);
			}
		}
	}

    /**
     * Same as findValidStatusPO() except that CLOSE is also an accepted PO status, so returns can
     * still find their PO.
     */
    public MboRemote findValidStatusPOForReturn() throws MXException, RemoteException
    {
        if(struc.isCurrentDataNull("PONUM"))
            return null;
        MboSetRemote mboSet = MXServer.getMXServer().getMboSet("PO", this.getUserInfo());
        SqlFormat sqf = new SqlFormat(this.getUserInfo(), "ponum = :1 and siteid = :2 and status in (select value from synonymdomain where domainid='POSTATUS' and maxvalue in ('APPR','INPRG','CLOSE'))");
        sqf.setObject(1, "PO", "PONUM", struc.getCurrentData("PONUM"));
        sqf.setObject(2, "PO", "SITEID", struc.getCurrentData("POSITEID"));
        mboSet.setWhere(sqf.format());
        mboSet.reset();
        if(mboSet.getMbo(0) == null)
        {
            throw new MXApplicationException("system", "historyrecord");
        }
        primaryMboSet = mboSet;
        return mboSet.getMbo(0);
    }

    /**
     * Set once an existing receipt is reused; it switches quantity arithmetic from replacing to
     * adding in both checkBusinessRules() and setAdditionalData().
     */
    boolean isUpdateReceipt;
    /**
     * Issue type as sent in the message, or RECEIPT when absent; written back to newly added
     * receipts in some cases.
     */
    String extIssueType;
    /**
     * Internal form of the issue type, used for every branch decision.
     */
    String intIssueType;
	/**
	 * The record created or reused by checkBusinessRules().
	 */
	MboRemote receiptMbo;
	/**
	 * Set of receiptMbo; its type, material or service, selects quantity fields and approval
	 * calls.
	 */
	MboSetRemote receiptMboSet;
	/**
	 * True when the created return is for a rotating item, which makes presetMboRules() skip the
	 * parent's rules.
	 */
	boolean returnOfRotatingAssetFlag;
}
