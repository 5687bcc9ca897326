package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.integration.IntegrationServiceRemote;
import psdi.app.item.ItemRemote;
import psdi.app.location.LocationRemote;
import psdi.app.site.SiteServiceRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.CombineWhereClauses;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXMath;

/**
 * Set of inventory reservations for work orders, purchase orders and
 * material requisitions.
 */
public class InvReserveSet extends MboSet implements InvReserveSetRemote {

	ArrayList<String> inventoryTableContainer = new ArrayList<String>();
	HashMap<Long,MboRemote> invUseMap = new HashMap<Long,MboRemote>();
	boolean createNewInvUse = false;
	HashMap<String,MboRemote> storeInvUseMap = new HashMap<String,MboRemote>();
	HashMap<String,MboSetRemote> storeInvUseLineSetMap = new HashMap<String,MboSetRemote>();
	private Vector<MboSetRemote> matUseVector = new Vector<MboSetRemote>(); // keep track of the sets already processed for issues
	private Hashtable<MboSetRemote, Double> matUseCounter = new Hashtable<MboSetRemote, Double>(); // keeps track of issues by keeping count of the issues against reservations
	ArrayList<Long> deletedInvUse = new ArrayList<Long>();

	public InvReserveSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvReserve(ms);
	}

	MboRemote invUse = null;

	/**
	 * <b>Used By:</b> Workorder<br>
	 * <b>Parameters:</b> A WPMATERIAL record and a Date object.<br>
	 * <b>Returns:</b> The reservation.<br>
	 * <b>Description:</b> Adds a reservation for a WPMATERIAL, reduced by the quantity
	 * already issued against the work order. Returns null for a direct requisition,
	 * when no work order is found, when there is no inventory record or integration
	 * rules apply, or when nothing remains to be reserved.
	 */
	public InvReserveRemote addWorkOrderReservation(MboRemote wpm, boolean createInit, Date requestDate, Date requiredDate) throws MXException, RemoteException {
		MboRemote invMbo = null;
        if (wpm.getBoolean("DIRECTREQ"))
        {
            return null;
        }
        SqlFormat sqf = new SqlFormat(wpm, "itemnum = :itemnum and location = :location and itemsetid = :itemsetid");
        invMbo = getSharedMboSet("INVENTORY", sqf.format()).getMbo(0);

        MboRemote woOwner = ((WORemote)getOwner()).getWoFromCombined(wpm.getString("WONUM"));
        
		if(woOwner == null)
		{
			//This means we should not create a reservation for this material record
			return null;
		}else
		{	
			try
			{
				//get the owner's OWNERSYSID
				String woSysID = woOwner.getString("OWNERSYSID");
				
				//get the integration service
				IntegrationServiceRemote intServ = (IntegrationServiceRemote) ((AppService) getMboServer()).getMXServer().lookup("INTEGRATION");
				
				// No reservation is made when the storeroom has no inventory record, or when
				// integration rules for WORES apply between the work order's and the inventory's
				// owner systems.
				if(invMbo == null || intServ.useIntegrationRules(woSysID, invMbo.getString("OWNERSYSID"), "WORES", getUserInfo() )) 
				{
					return null;
				}
			} catch (Exception e)
			{
				//Errors should not occur in this call.
				e.printStackTrace();
			}
		}

	    double needreserveqty = 0;
		double issuedQty = 0;

		// A new material line with no request number has nothing issued against it yet, so the
		// whole item quantity is reserved without looking at usage transactions.
		if (wpm.isNull("requestnum") && wpm.isNew())
		{
            needreserveqty = wpm.getDouble("ITEMQTY");
		}else {

			// Subtract the quantity already issued against this work order item
			MboSetRemote matUseTransSetRemote = getSharedMatUseTransSet(wpm);

			if (matUseTransSetRemote != null) {
				// The counter holds issued quantity not yet charged against earlier material lines
				// of the same item. Example: 10 issued, first line of 6 reserves 0 and leaves 4;
				// next line of 8 reserves 8 - 4 = 4 and leaves -4.
				Object oQty = matUseCounter.get(matUseTransSetRemote);
				if( oQty != null){
					issuedQty = ((Double)oQty).doubleValue();
				}

				needreserveqty = wpm.getDouble("ITEMQTY") - issuedQty;
				// Store the balance after this line; a negative value marks the issued quantity as
				// used up, which getSharedMatUseTransSet then turns into null for later lines.
				double newQty = issuedQty - wpm.getDouble("itemqty");
				matUseCounter.put(matUseTransSetRemote,new Double(newQty));
			}
			// Nothing issued to count against, so reserve the full wpm qty
			else {
				needreserveqty = wpm.getDouble("ITEMQTY");
			}
 		}
		// Fully issued or zero-quantity lines get no reservation.
		if (needreserveqty <= 0)
			return null;

		InvReserve newIR = (InvReserve)addWorkOrderReservation(wpm.getString("WONUM") ,
			wpm.getString("ITEMNUM"), wpm.getString("ITEMSETID"), wpm.getString("LOCATION"),
			wpm.getString("storelocsite"), null, wpm.getString("DESCRIPTION"),
			wpm.getBoolean("DIRECTREQ"), createInit,getUserInfo().getPersonId(), requestDate,requiredDate, needreserveqty, issuedQty,wpm.getString("conditioncode"),wpm.getString("issueto"));
		// this should make the relationship between the material record and the reservation always correct.
		wpm.setValue("REQUESTNUM", newIR.getString("REQUESTNUM"), 2L);
		newIR.setValue("oplocation", woOwner.getString("location"),2L);
		String wpIntResType = getTranslator().toInternalString("DISPLAYRESTYPE", wpm.getString("restype"));
		newIR.setValue("reservedqty", needreserveqty, 2L);
		newIR.setInvResType(wpIntResType);

		// Inventory usage and its lines are created automatically only when AUTOINVUSE is on for
		// the org and the item type is ITEM.
		boolean autoInvUse = getMboServer().getMaxVar().getBoolean("AUTOINVUSE", newIR.getString("orgid"));
		ItemRemote itemMbo = (ItemRemote) newIR.getMboSet("ITEM").getMbo(0);
		String itemType = getTranslator().toInternalString("ITEMTYPE", itemMbo.getString("itemtype"));
		if (autoInvUse && itemType.equals("ITEM"))
			addInvReserveInvUseandLinesWO(newIR, "ISSUE");
		return newIR;
	}


	/**
	 * <b>Used By:</b> Workorder<br>
	 * <b>Parameters:</b> All the values for the reservation.<br>
	 * <b>Returns:</b> The reservation.<br>
	 * <b>Description:</b> Adds a workorder reservation to the reservation set
	 * without a condition code or issue-to value.<br><br>
	 */
	public InvReserveRemote addWorkOrderReservation(String wonum,String itemnum, String itemsetid,
		String location, String storelocsite, String glaccount, String description, boolean directreq, boolean initFlag,
		String requestedBy, Date requestDate,Date requiredDate, double qty, double issueqty) throws MXException, RemoteException
	{

	   return addWorkOrderReservation(wonum,itemnum,itemsetid,location,storelocsite,glaccount,description, directreq,
			                          initFlag,requestedBy,requestDate, requiredDate, qty, issueqty, null ,null);
	}

	public InvReserveRemote addWorkOrderReservation(String wonum,String itemnum, String itemsetid,
	String location, String storelocsite, String glaccount, String description, boolean directreq, boolean initFlag,
	String requestedBy, Date requestDate,Date requiredDate, double qty, double issueqty,String conditionCode, String issueTo) throws MXException, RemoteException
	{
		InvReserveRemote newMbo = (InvReserveRemote)add(2L);

		newMbo.setValue("wonum", wonum, 11L);
		newMbo.setValue("directreq", directreq, 2L);
		newMbo.setValue("itemsetid", itemsetid, 2L);
		newMbo.setValue("itemnum", itemnum, 2L);
		newMbo.setValue("storelocsiteid", storelocsite, 2L);
		newMbo.setValue("location", location, 2L);
		newMbo.setValue("initflag", initFlag, 2L);
		newMbo.setValue("requestedby", requestedBy, 2L);
		newMbo.setValue("requesteddate", requestDate, 2L);
		newMbo.setValue("requireddate", requiredDate, 2L);
		newMbo.setValue("issueto",issueTo,2L);

		String glAccount = glaccount;
		if(glAccount == null || glAccount.equalsIgnoreCase(""))	{
			glAccount = getOwner().getString("glaccount");
		}
		newMbo.setValue("glaccount", glAccount, 2L);

		newMbo.setValue("description", description, 2L);
		newMbo.setValue("actualqty", issueqty, 2L);

		newMbo.setValue("conditionCode", conditionCode, 2L);
		newMbo.setValue("fincntrlid", getOwner().getString("fincntrlid"), 2L);

		//Set the ASSETNUM on the reservation.
		MboRemote woOwner = ((WORemote)getOwner()).getWoFromCombined(wonum);
		newMbo.setValue("assetnum",woOwner.getString("ASSETNUM"), 2L);

		return newMbo;
	}

	/**
	 * <b>Used By:</b> PO<br>
	 * <b>Parameters:</b> All values for a reservation.<br>
	 * <b>Returns:</b> The reservation.<br>
	 * <b>Description:</b> Adds a purchase order reservation.<br><br>
	 */
	public InvReserveRemote addPOReservation(String ponum, String polinenum, String polineid, String itemnum, String itemsetid,
		String location, String glaccount, String description, boolean directreq, String requestedBy,
		Date requestDate,Date requiredDate, double qty) throws MXException, RemoteException
	{
		return addPOReservation(ponum, polinenum,  polineid,  itemnum,  itemsetid, location, glaccount, description,
					 directreq,  requestedBy, requestDate,requiredDate, qty,null,null,null);

	}

	public InvReserveRemote addPOReservation(String ponum, String polinenum, String polineid, String itemnum, String itemsetid,
		String location, String glaccount, String description, boolean directreq, String requestedBy,
		Date requestDate,Date requiredDate, double qty, String conditionCode,String siteID,String storeLocSiteID) throws MXException, RemoteException 
	{
		InvReserveRemote newMbo = (InvReserveRemote)add();
		newMbo.setValue("ponum", ponum, 9L);
		newMbo.setValue("polinenum", polinenum, 9L);
		newMbo.setValue("itemnum", itemnum);
		newMbo.setValue("itemsetid", itemsetid);
		newMbo.setValue("location", location);
		newMbo.setValue("glaccount", glaccount);
		newMbo.setValue("directreq", directreq);
		newMbo.setValue("requestedby", requestedBy);
		newMbo.setValue("requesteddate", requestDate);
		newMbo.setValue("requireddate", requiredDate);
		newMbo.setValue("polineid", polineid);
		newMbo.setValue("description", description);
		newMbo.setValue("conditionCode", conditionCode, 11L);
		newMbo.setValue("reservedqty", qty, 2L);
		
		// Set the site for the reservation without propagating the key
		newMbo.setPropagateKeyFlag(false);
		newMbo.setValue("siteid", siteID);		
		newMbo.setPropagateKeyFlag(true);
		newMbo.setValue("storelocsiteid", storeLocSiteID);
		
		return newMbo;

	}

    public InvReserveRemote addPOReservation(MboRemote poline, String storeLoc, String storeLocSiteID, String glaccount, boolean directreq) throws MXException, RemoteException {
		double rcdQty = 0;
        String itemnum = poline.getString("itemnum");
		String ponum = poline.getString("ponum");
		String polinenum = poline.getString("polinenum");

        SqlFormat sqf = new SqlFormat(poline, "ponum=:1 and polinenum=:2 and itemnum=:3 and tostoreloc=:4 and positeid=:5");
        sqf.setObject(1, "MATRECTRANS", "ponum", ponum);
        sqf.setObject(2, "MATRECTRANS", "polinenum", polinenum);
        sqf.setObject(3, "MATRECTRANS", "itemnum", itemnum);
        sqf.setObject(4, "MATRECTRANS", "tostoreloc", poline.getString("storeloc"));
        sqf.setObject(5, "MATRECTRANS", "positeid", poline.getString("tositeid"));
        
		MboSetRemote matrecSet = poline.getMboSet("$MatRecTrans"+poline.getString("ponum"), "MATRECTRANS", sqf.format());
		
        double ordQty = poline.getDouble("orderqty");
		// Received quantity is summed in order units: each receipt is divided by its conversion
		// when that is nonzero, e.g. 24 received at conversion 12 counts as 2. Only the remainder
		// of the order quantity is reserved.
		if (!matrecSet.isEmpty()) {
            int i = 0;
            MboRemote matrec = null;
            double qty = 0;
            while ((matrec = matrecSet.getMbo(i++)) != null) {
                qty = matrec.getDouble("quantity");
                if (matrec.getDouble("conversion") != 0) {
    				qty = MXMath.divide(matrec.getDouble("quantity"), matrec.getDouble("conversion"));                	
                }
                rcdQty += qty;
            }

            if (rcdQty > 0) {
                ordQty -= rcdQty;
            }
		}
		
        // Nothing left to receive means no reservation, and null is returned.
        if (ordQty <= 0) {
            return null;
        }
		
		
		InvReserveRemote newMbo = (InvReserveRemote)add();
		// Site and org are set with key propagation off so they are not pushed to dependent
		// records; it must be turned back on before the remaining fields.
		newMbo.setPropagateKeyFlag( false );
		/*
		 * The reservation site is the PO line's receiving site; when that differs
		 * from the PO site, the org is taken from the line or from the receiving site.
		 */
		newMbo.setValue("siteid" ,poline.getString("tositeid"));		
		// When the receiving site differs from the PO site, the org comes from the line's to-org
		// if it differs from the PO org, otherwise from the receiving site's record. If that site
		// is not found the org is left as set by add().
		if (!poline.getString("siteid").equalsIgnoreCase(poline.getString("tositeid")))	{			
			if(!poline.getString("toorgid").equals("") && !poline.getString("toorgid").equalsIgnoreCase(poline.getString("orgid"))){
				newMbo.setValue("orgid" ,poline.getString("toorgid"));	
			}else {
				//If the Receipt is to be done into a site that is different from the PO site. We need to check if the site belongs to different org of the PO.
				SqlFormat sqlWhere = new SqlFormat(poline,"siteid=:1");				
				sqlWhere.setObject(1, "SITE", "SITEID",poline.getString("tositeid"));				
				MboRemote siteMbo = ((Mbo)poline).getMboSet("$getOrg","SITE", sqlWhere.format()).getMbo(0);
				if(siteMbo != null){
					newMbo.setValue("orgid", siteMbo.getString("orgid"));
				}
			}
		}		
		
		newMbo.setPropagateKeyFlag( true );
	
		newMbo.setValue("storelocsiteid",storeLocSiteID);		
		newMbo.setValue("ponum", poline.getString("ponum")	,11L);
		newMbo.setValue("porevisionnum", poline.getInt("revisionnum"), 2L);	
		newMbo.setValue("polinenum", poline.getString("polinenum"), 11L);	
		newMbo.setValue("itemnum", poline.getString("itemnum"));
		newMbo.setValue("itemsetid", poline.getString("itemsetid"));
		newMbo.setValue("location", storeLoc);
		newMbo.setValue("glaccount", glaccount, 2L);
		newMbo.setValue("directreq", directreq);

		// Requester and dates are taken from the PO line
		newMbo.setValue("requestedby", poline.getString("requestedBy"));
		newMbo.setValue("requesteddate", poline.getDate("enterdate"));
		newMbo.setValue("requireddate", poline.getDate("reqdeliverydate"));

		newMbo.setValue("polineid", poline.getLong("polineid"));
		newMbo.setValue("description", poline.getString("description"));
		newMbo.setValue("wonum", poline.getString("refwo"));
		newMbo.setValue("conditionCode", poline.getString("conditionCode"), 11L);
		newMbo.setValue("tostoreloc", poline.getString("storeloc"), 11L);	
		
        // Already received quantity is recorded as the actual quantity only when something has
        // been received.
        if (rcdQty > 0) {
        	newMbo.setValue("actualqty", rcdQty, 2L);	        	
        }

		 boolean autoInvUse = getMboServer().getMaxVar().getBoolean("AUTOINVUSE", newMbo.getString("orgid"));
		 ItemRemote itemMbo = (ItemRemote) newMbo.getMboSet("ITEM").getMbo(0);
		 String itemType = getTranslator().toInternalString("ITEMTYPE", itemMbo.getString("itemtype"));

            String wpIntResType = getTranslator().toInternalString("DISPLAYRESTYPE", poline.getString("restype"));

            newMbo.setValue("reservedqty", ordQty, 2L);

            newMbo.setInvResType(wpIntResType);
        if (autoInvUse && itemType.equals("ITEM")) {
			addInvReserveInvUseandLines(newMbo, "TRANSFER");
		}
		return newMbo;
	}

	/**
	 * <b>Used By:</b> MR<br>
	 * <b>Parameters:</b> mrlinMbo,requestedBy,requestDate<br>
	 * <b>Returns:</b>InvReserveRemote <b>Description:</b> Adds a new material requsition reservation and does valuations <br><br>
	 *
	 */
	public InvReserveRemote addMRReservation(MboRemote mrlinMbo, String requestedBy, Date requestDate) throws MXException, RemoteException
	{
		InvReserveRemote newMbo = (InvReserveRemote)add();

		// Any application error while filling the new reservation deletes it before rethrowing, so
		// a half-filled record is not left in the set.
		try {
			newMbo.setValue("siteid", mrlinMbo.getString("siteid"),2L);
			newMbo.setValue("mrnum", mrlinMbo.getString("mrnum"), 11L);
			newMbo.setValue("mrlinenum", mrlinMbo.getString("mrlinenum"), 11L);
			newMbo.setValue("itemnum", mrlinMbo.getString("itemnum"));
			newMbo.setValue("itemsetid", mrlinMbo.getString("itemsetid"));

			newMbo.setValue("storelocsiteid",  mrlinMbo.getString("storelocsite"));
			newMbo.setValue("location", mrlinMbo.getString("storeloc"));

			newMbo.setValue("assetnum", mrlinMbo.getString("assetnum"));
			newMbo.setValue("oplocation", mrlinMbo.getString("location"), 11L);
			newMbo.setValue("wonum", mrlinMbo.getString("wonum"), 11L);
			newMbo.setValue("directreq", mrlinMbo.getBoolean("directreq"));
			newMbo.setValue("glaccount", mrlinMbo.getString("gldebitacct"), 11L);
			newMbo.setValue("requestedby", requestedBy);
			newMbo.setValue("requesteddate", requestDate);
			// The required date must pull from the MRLINE and not be the request date
			newMbo.setValue("requireddate", mrlinMbo.getDate("REQUIREDDATE"));
			newMbo.setValue("description", mrlinMbo.getString("description"));
			newMbo.setValue("conditionCode", mrlinMbo.getString("conditioncode"), 11L);

			// Reserve the MR line quantity
            newMbo.setValue("reservedqty", mrlinMbo.getDouble("qty"), 2L);

			String wpIntResType = getTranslator().toInternalString("DISPLAYRESTYPE", mrlinMbo.getString("restype"));
			newMbo.setInvResType(wpIntResType);
			boolean autoInvUse = getMboServer().getMaxVar().getBoolean("AUTOINVUSE", newMbo.getString("orgid"));
			ItemRemote itemMbo = (ItemRemote) newMbo.getMboSet("ITEM").getMbo(0);
			String itemType = getTranslator().toInternalString("ITEMTYPE", itemMbo.getString("itemtype"));
			if (autoInvUse && itemType.equals("ITEM"))
				addInvReserveInvUseandLines(newMbo, "ISSUE");
		}
		catch (MXApplicationException e) {
			newMbo.delete();
			throw e;
		}

		return newMbo;
	}

	/**
	 * <b>Used By:</b> Workorder<br>
	 * <b>Parameters:</b> wonum.<br>
	 * <b>Returns:</b> None.<br>
	 * <b>Description:</b> Deletes all reservations for this workorder.<br><br>
	 *
	 */
	public void deleteWorkOrderReservations(String wonum) throws MXException, RemoteException
	{
		deleteWorkOrderReservations();
	}

	/**
	 * <b>Used By:</b> Workorder<br>
	 * <b>Parameters:</b> None.<br>
	 * <b>Returns:</b> None.<br>
	 * <b>Description:</b> Deletes all reservations for this workorder.<br><br>
	 *
	 */
	public void deleteWorkOrderReservations() throws MXException, RemoteException
	{
		int x = 0;
		Mbo wpm = (Mbo)getMbo(x);
		
		while (wpm  != null){
			// Only plain work order reservations are deleted; those tied to an MR or PO are kept.
			if (wpm.isNull("MRNUM") && wpm.isNull("PONUM")){
				wpm.delete();
			}
			wpm = (Mbo)getMbo(++x);
		}

	}

	/**
	 * <b>Used By:</b> PO<br>
	 * <b>Parameters:</b> ponum.<br>
	 * <b>Returns:</b> None.<br>
	 * <b>Description:</b> Deletes all reservations for a purchase order.<br><br>
	 *
	 */
	public void deletePOReservations(String ponum) throws MXException, RemoteException
	{
		// Replaces this set's where clause and requeries before deleting, so the set afterwards
		// holds only this PO's reservations.
		SqlFormat sqf = new SqlFormat(getUserInfo(), "ponum = :1");
		sqf.setObject(1, "INVRESERVE", "PONUM", ponum);
		this.setWhere(sqf.format());
		reset();
		deleteAll(2L);
	}
	/**
	 * <b>Used By:</b> WORKORDER<br>
	 * <b>Parameters:</b> mrnum<br>
	 * 
	 * <b>Description:</b > Deletes all reservation for Material Requisition<br>
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void deleteMRReservations(String mrnum) throws MXException, RemoteException {
		SqlFormat sqf = new SqlFormat(getUserInfo(), "mrnum = :1");
		sqf.setObject(1, "INVRESERVE", "MRNUM", mrnum);
		this.setWhere(sqf.format());
		reset();
		deleteAll(2L);
		return;
	}
	public void deleteMRReservationsWhenCancel(String mrnum) throws MXException, RemoteException {

		// Same as deleteMRReservations but the clause is formatted without user info.
		SqlFormat sqf = new SqlFormat("mrnum = :1");
		sqf.setObject(1, "INVRESERVE", "MRNUM", mrnum);
		this.setWhere(sqf.format());
		reset();
		deleteAll(2L);
		return;
	}
	
	/* Deletes all MR reservations in this set */
	public void deleteAllMRReservations() throws MXException, RemoteException
	{
		int x = 0;
		Mbo mr = (Mbo)getMbo(x);
		while (mr  != null)
		{
			if (!mr.isNull("MRNUM"))
			{
				mr.delete();
			}
			mr = (Mbo)getMbo(++x);
		}
		
	}

	public void addInvReserveInvUseandLines(MboRemote reserve, String useType) throws MXException, RemoteException
	{
		MboRemote invUseMbo = null;

		if(reserve == null) {
			return;
		}
		// One usage record is kept per storeroom and storeroom site; later reservations for the
		// same pair add lines to it.
		String storesite = reserve.getString("location")+":"+reserve.getString("storelocsiteid");

		if (storeInvUseMap.containsKey(storesite) ){
			invUseMbo = storeInvUseMap.get(storesite);
		} else {
			MboRemote owner = getOwner();
			MboSet invUseSet = (MboSet)getMboServer().getMboSet("INVUSE", getUserInfo());
			// Add the usage on the storeroom's site and org
			invUseSet.setInsertSite(reserve.getString("storelocsiteid"));
			SiteServiceRemote siteService = (SiteServiceRemote)MXServer.getMXServer().lookup("SITE");
			String orgid = siteService.getOrgForSite(reserve.getString("storelocsiteid"),getUserInfo());
			invUseSet.setInsertOrg(orgid);
			// Both branches make the same call.
			if(owner != null && owner.isBasedOn("PO")) {
				invUseMbo = ((InvUseSetRemote) invUseSet).addInvUse(reserve, useType);
			} else {
				invUseMbo = ((InvUseSetRemote) invUseSet).addInvUse(reserve, useType);
			}
			storeInvUseMap.put(storesite, invUseMbo);
		}
		((InvUseRemote)invUseMbo).addInvUseLine(reserve);
		// Inventory usage shares this set's transaction
		invUseMbo.getThisMboSet().setMXTransaction(this.getMXTransaction());

		// Set the pending qty to reserved qty.
		reserve.setValue("pendingqty", reserve.getDouble("reservedqty"), 2L);

	}

	public void addInvReserveInvUseandLinesWO(MboRemote reserve, String useType) throws MXException, RemoteException
	{
		MboRemote invUseMbo = null;

		if(reserve == null)
			return;
		String storesite = "";

		//Owner is either a WorkOrder
		//OR is it just a MboRemote
		MboRemote owner =  getOwner();
 		/* Get a reference to work order.
		    * owner might be a PO as well * */

 		String wonum = "";

		MboRemote wo = reserve.getMboSet("WORKORDER").getMbo(0);

		if(wo == null && !reserve.getString("wonum").equals("") && owner != null && owner.isBasedOn("WORKORDER"))
		{
			wo = owner;
		}
		
		long workorderid = 0;
		
		// Group usage by work order (the parent for a task), site and storeroom
		if(wo != null) {
		    if(wo.getString("parent").equals("")) {
                storesite = wo.getString("wonum")+":"+
				reserve.getString("siteid") + ":"+
				reserve.getString("location") + ":"+
				reserve.getString("storelocsiteid");
				wonum = wo.getString("wonum");
				workorderid = wo.getLong("workorderid");
            }else if(wo.getBoolean("isTask")) {
                storesite = wo.getString("parent")+":"+
				reserve.getString("siteid") + ":"+
				reserve.getString("location") + ":"+
				reserve.getString("storelocsiteid");
                wonum = wo.getString("parent");
                SqlFormat sqf1 = new SqlFormat(getUserInfo(), "wonum=:1 and siteid=:2");
                sqf1.setObject(1, "WORKORDER", "WONUM", wonum );
                // The parent is looked up by the task's site; if not found the work order id
                // stays 0 and matches usage records with id 0.
                sqf1.setObject(2, "WORKORDER", "SITEID", wo.getString("siteid"));
                MboRemote parentWO = ((MboSet)((Mbo)reserve).getThisMboSet()).getSharedMboSet("WORKORDER", sqf1.format()).getMbo(0);
                if(parentWO != null)
                {
                  workorderid = parentWO.getLong("workorderid");
                }
            }else {
                storesite = wo.getString("wonum")+":"+
				reserve.getString("siteid") + ":"+
				reserve.getString("location") + ":"+
				reserve.getString("storelocsiteid");
				workorderid = wo.getLong("workorderid");
			}
		}else {
			storesite = reserve.getString("location")+":"+reserve.getString("storelocsiteid");
		}

		if (storeInvUseMap.containsKey(storesite) )
		{
			invUseMbo = storeInvUseMap.get(storesite);
		}
		else
		{
		    SqlFormat sqf = new SqlFormat(getUserInfo(),"siteid=:1 and fromstoreloc = :2 and workorderid=:3");
			sqf.setObject(1,"INVRESERVE","STORELOCSITEID", reserve.getString("storelocsiteid"));
			sqf.setObject(2,"INVRESERVE","LOCATION", reserve.getString("location"));
			sqf.setLong  (3,workorderid);

			invUseMbo = reserve.getMboSet("$InvUse"+reserve.getString("wonum")+reserve.getString("storelocsiteid")+reserve.getString("location"),"INVUSE", sqf.format()).getMbo(0);
            // if invuse is created in current tx and it is deleted in current tx as well, then we can't get the deleted invuse. so here is a list to track the deleted invuse.
			if(invUseMbo != null && (deletedInvUse.contains(invUseMbo.getLong("workorderid")) || !((InvUse)invUseMbo).isEntered())) {
				invUseMbo = null;
			}

			// setCreateNewInvUse(true) forces a new usage record even when an existing one was
			// found.
			if(invUseMbo ==null || createNewInvUse)
			{
				//Owner is either a WorkOrder
				//OR is it just a MboRemote
				if(owner != null && owner.isBasedOn("PO"))
				{
					invUseMbo = ((InvUseSetRemote) owner.getMboSet("INVUSE")).addInvUse(reserve, useType);
				} else
				{
					invUseMbo = ((InvUseSetRemote) reserve.getMboSet("INVUSE")).addInvUse(reserve, useType);
					invUseMbo.setValue("workorderid",workorderid,2L);
				}
				storeInvUseMap.put(storesite, invUseMbo);
			}

			if(invUseMbo!=null)
			{
				// Line sets are cached by usage number, org and site so each usage's line set is
				// fetched once.
				String invUseStoreSite = invUseMbo.getString("invusenum")+":"+invUseMbo.getString("orgid")+":"+invUseMbo.getString("siteid");
				if (!storeInvUseLineSetMap.containsKey(invUseStoreSite) )
				{
					MboSetRemote invUseLineSet = ((InvUse)invUseMbo).getMboSet("INVUSELINE");
					storeInvUseLineSetMap.put(invUseStoreSite, invUseLineSet);
				}

			}
		}

		((InvUseRemote)invUseMbo).addInvUseLine(reserve);

		// Set the pending qty to reserved qty.
		reserve.setValue("pendingqty", reserve.getDouble("reservedqty"), 2L);
		//For service items set the flags on the usage and its status set
		if(wo != null && !wo.getString("parent").equals("")) {
            invUseMbo.setFlag(8L,true);
            invUseMbo.getMboSet("INVUSESTATUS").setFlag(8L,false);

		}
	}

	public MboRemote getInvUseMap(long invUseId) throws MXException, RemoteException{
		return invUseMap.get(invUseId);
	}

	public void putInvUseMap(long invUseId,MboRemote invUseMbo) throws MXException, RemoteException{
		invUseMap.put(invUseId,invUseMbo);
	}

	public HashMap<Long,MboRemote> getInvUseMap() throws MXException, RemoteException{
		return invUseMap;
	}

	public HashMap<String,MboRemote> getStoreInvUseMap() throws MXException, RemoteException{
		return storeInvUseMap;
	}

    public void setCreateNewInvUse(boolean newInvUse) throws MXException, RemoteException{
        createNewInvUse = newInvUse;
	}
	/**
	 *  Attribute: DisplayWonum, DisplayTaskID.
	 */
	protected String dispWonumExpr = null;
	protected String dispTaskExpr = null;
	/**
	 * Used to set the query by expression for user wonum and tasid.
	 *
	 * @param attribute DisplayWonum or DisplayTaskID.
	 * @param expression A string representing the QbE expression for wonum
	 *        or taskid.
	 * @exception psdi.util.MXException
	 * @exception java.rmi.RemoteException
	 */
	public void setQbe(String attribute, String expression) throws MXException,
	RemoteException
	{
		if (attribute.equalsIgnoreCase("DisplayWonum"))
			dispWonumExpr = expression;
		else if (attribute.equalsIgnoreCase("DisplayTaskID"))
			dispTaskExpr = expression;
		else
			super.setQbe(attribute, expression);
	}
	/**
	 *  Clear the query-by-expressions for displaywonum and displaytaskid.
	 */
	public void resetQbe()
	{
		dispWonumExpr = null;
		dispTaskExpr = null;
		super.resetQbe();
	}
	public String getUserWhere(String alias) throws MXException,
	java.rmi.RemoteException
	{
		// Display wonum and task id are not real columns; their expressions are turned into
		// subqueries on WORKORDER and combined with any other query-by-example clause.
		boolean hasNonpQbe =
			(dispWonumExpr != null && ! dispWonumExpr.equals("")) ||
			(dispTaskExpr != null && ! dispTaskExpr.equals(""));
		if (! hasNonpQbe)
			return super.getUserWhere(alias);

		CombineWhereClauses cwc;
		if (! super.hasQbe())
			cwc = new CombineWhereClauses();
		else
			cwc = new CombineWhereClauses(super.getUserWhere(alias));

		MboRemote owner = getOwner();
		String siteid = "";
		// The site filter is only filled when the owner is a location; otherwise it compares
		// against an empty site id.
		if ((owner != null) && (owner instanceof LocationRemote))
			siteid = owner.getString("siteid");
		boolean hasWonumExpr = dispWonumExpr != null &&
		! dispWonumExpr.equals("");
		boolean hasTaskExpr = dispTaskExpr != null &&
		! dispTaskExpr.equals("");
		String dispWonumAndOrTaskClause = "";
		String[] operator = new String[2];
		String[] operand = new String[2];
		int opopIndex = 0;
		if (hasWonumExpr)
		{
			operator[opopIndex] = getOperator(dispWonumExpr.trim());
			operand[opopIndex] =
				dispWonumExpr.substring(operator[opopIndex].length()).
				toUpperCase().trim();
			switch (((Mbo) getZombie()).getMboValue("DISPLAYWONUM").getType())
			{
			// string types are quoted and matched with like by default
			case 0:
			case 1:
			case 2:
				if (operator[opopIndex].equals(""))
				{
					operator[opopIndex] = "like";
					operand[opopIndex] = "%" + operand[opopIndex] + "%";
				}
				operand[opopIndex] = "'" + operand[opopIndex].replace("'", "''") + "'";
				break;
			default:
				if (operator[opopIndex].equals(""))
					operator[opopIndex] = "=";
			}
			// A wonum match covers top-level work orders by wonum and tasks whose parent matches.
			if (! hasTaskExpr)
				dispWonumAndOrTaskClause = "wonum in ((select wonum from " +
				"workorder where " + "wonum " +
				operator[opopIndex] + " " + operand[opopIndex] + " and " +
				"istask = :no and siteid = '" + siteid + "') " +
				"union all (select wonum from workorder where parent " +
				operator[opopIndex] + " " + operand[opopIndex] + " and " +
				"istask = :yes and siteid = '" + siteid + "'))";
			opopIndex++;
		}
		if (hasTaskExpr)
		{
			operator[opopIndex] = getOperator(dispTaskExpr.trim());
			operand[opopIndex] =
				dispTaskExpr.substring(operator[opopIndex].length()).
				toUpperCase().trim();
			switch (((Mbo) getZombie()).getMboValue("DISPLAYTASKID").getType())
			{
			// string types are quoted and matched with like by default
			case 0:
			case 1:
			case 2:
				if (operator[opopIndex].equals(""))
				{
					operator[opopIndex] = "like";
					operand[opopIndex] = "%" + operand[opopIndex] + "%";
				}
				operand[opopIndex] = "'" + operand[opopIndex].replace("'", "''") + "'";
				break;
			default:
				if (operator[opopIndex].equals(""))
					operator[opopIndex] = "=";
			}
			if (! hasWonumExpr)
				dispWonumAndOrTaskClause = "wonum in (select wonum from " +
				"workorder where " + "istask = :yes and taskid " +
				operator[0] + " " + operand[0] + " and siteid = '" +
				siteid + "')";
			else
				dispWonumAndOrTaskClause = "wonum in (select wonum from " +
				"workorder where " + "parent " + operator[0] + " " +
				operand[0] + " and istask = :yes and taskid " +
				operator[1] + " " + operand[1] + " and siteid = '" +
				siteid + "')";
		}


		cwc.addWhere(dispWonumAndOrTaskClause);
		return cwc.getWhereClause();
	}

	/**
	 * Two-character operators come before their one-character prefixes so "<=" is not read as "<".
	 */
	private static final String[] EXPRLIST = new String[]
	{
		"<=", "<",
		">=", ">",
		"!=", "="
	};
	private String getOperator(String expr) {
		for (int i = 0; i < EXPRLIST.length; i++) {
			if (expr.startsWith(EXPRLIST[i]))
				return EXPRLIST[i];
		}
		return "";
	}
	private MboSetRemote getSharedMatUseTransSet(MboRemote wpm) throws MXException, RemoteException 
	{
		// Storeroom and condition code are matched exactly, with null matching null.
		String sql = "refwo=:1 and itemnum=:2 and itemsetid = :3 and tositeid=:4";
		if (!wpm.isNull("location")) {
			sql += " and storeloc = :5";
		}
		else {
			sql += " and storeloc is null";
		}
		if (!wpm.isNull("conditioncode")) {
			sql += " and conditioncode = :6";
		}
		else {
			sql += " and conditioncode is null";
		}

        String useIssuedQtyAgainstReservations  = MXServer.getMXServer().getProperty("mxe.app.inventor.useIssuedQtyAgainstReservations");

        // With the property set to 1, only issues for this material line or with a negative line
        // id count.
        if("1".equalsIgnoreCase(useIssuedQtyAgainstReservations)){
           sql += " and (wpitemid=:7 or wpitemid < 0)";
        }

		SqlFormat sqf = new SqlFormat(getUserInfo(),sql);
		sqf.setObject(1, "WORKORDER", "WONUM", wpm.getString("wonum") );
		sqf.setObject(2, "ITEM", "ITEMNUM", wpm.getString("itemnum") );
		sqf.setObject(3, "ITEM", "ITEMSETID", wpm.getString("itemsetid") );
		sqf.setObject(4, "SITE", "SITEID",  wpm.getString("siteid") );
		if (!wpm.isNull("location")) {
			sqf.setObject(5, "LOCATIONS", "LOCATION",  wpm.getString("location") );
		}
		if (!wpm.isNull("conditioncode")) {
			sqf.setObject(6, "ITEMCONDITION", "CONDITIONCODE",  wpm.getString("conditioncode") );
		}

        if("1".equalsIgnoreCase(useIssuedQtyAgainstReservations)){
           sqf.setDouble(7,wpm.getDouble("wpitemid"));
        }
 	    MboSetRemote matUseTransSet = ((MboSet)wpm.getThisMboSet()).getSharedMboSet("MATUSETRANS", sqf.format());

	    // A set already seen whose remaining issued balance is zero or below yields null, so the
	    // caller reserves the full line quantity. A set with no counter entry is still returned.
	    if (matUseVector.contains(matUseTransSet)) {
	    	Object oQty = matUseCounter.get(matUseTransSet);
	    	double qty =0;
	    	if( oQty != null){
	    		qty = ((Double)oQty).doubleValue();
	    		if(qty <=0)
	    			return null;
	    	}
	        return matUseTransSet;
	     } else
	     {
	    	 matUseVector.add(matUseTransSet);
	    	 // First time a matching usage set is seen, seed its counter with the absolute sum of
	    	 // issued quantity; later calls for the same set reuse the running balance instead of
	    	 // re-summing, so issues are shared out across several material lines rather than
	    	 // counted once per line.
	    	 matUseCounter.put(matUseTransSet,new Double(Math.abs(matUseTransSet.sum("quantity"))));
	         return matUseTransSet;
	     }
	 }
}
