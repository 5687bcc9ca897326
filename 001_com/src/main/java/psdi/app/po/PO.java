/*
 * Implements the purchase-order business object: it defaults a new header, sets read-only flags
 * from status and receipt state, and builds lines from purchase requisitions (PRs), blanket POs,
 * spare parts and vendor items. It creates receipts and returns for a line, rolls line receipt
 * state up into the header "receipts" value, totals cost and tax, and spreads service cost over
 * material lines. Duplicate, revision and change-order creation share one static set of skipped
 * fields and lock on it. Bulletin-board posts such as "po.REVISEPO" signal other code for the
 * length of a call and are removed in finally blocks. Instance fields cache revisions, collected
 * receipts and invoice lines, and flags that other classes set and read.
 */
package psdi.app.po;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import psdi.app.common.TaxUtility;
import psdi.app.common.purchasing.PurchasingLineMbo;
import psdi.app.common.purchasing.PurchasingLineMboRemote;
import psdi.app.common.purchasing.PurchasingMbo;
import psdi.app.contract.Contract;
import psdi.app.contract.ContractRemote;
import psdi.app.contract.lease.LeaseView;
import psdi.app.contract.lease.LeaseViewSet;
import psdi.app.contract.purch.PurchViewSet;
import psdi.app.currency.CurrencyServiceRemote;
import psdi.app.integration.IntegrationServiceRemote;
import psdi.app.inventory.MatRecTransRemote;
import psdi.app.inventory.MatRecTransSet;
import psdi.app.inventory.ReorderRemote;
import psdi.app.invoice.InvoiceLineRemote;
import psdi.app.invoice.InvoiceRemote;
import psdi.app.item.ItemRemote;
import psdi.app.item.ItemServiceRemote;
import psdi.app.labor.ServRecTransRemote;
import psdi.app.person.PersonRemote;
import psdi.app.po.virtual.POChangeStatusSet;
import psdi.app.po.virtual.ReceiptInputSet;
import psdi.app.pr.PR;
import psdi.app.pr.PRLineRemote;
import psdi.app.pr.PRRemote;
import psdi.app.rfq.RFQ;
import psdi.app.rfq.RFQLine;
import psdi.app.rfq.RFQRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatefulMboRemote;
import psdi.mbo.StatusHandler;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXMath;
import psdi.util.MXObjectNotFoundException;
import psdi.util.Resolver;

/**
 * One object per PO record. Several instance fields are plain caches or flags that keep their
 * value for the life of the object, so a maintainer must reset them by hand if an object is reused
 * after the underlying data changes.
 */
public class PO extends PurchasingMbo implements PORemote {

	/**
	 * The owning set passed to the constructor, kept as the concrete MboSet type.
	 */
	MboSet poSet = null;
	double commitedCost = 0.0;
	/**
	 * Receipts collected through addToReceiptVector; getReceiptVector hands out this same Vector,
	 * so callers see and change the live list.
	 */
	Vector receiptVector = new Vector();
    /**
     * Invoice lines collected through addToInvoiceLineVector and returned live by
     * getInvoiceLineVector.
     */
    Vector invoiceLineVector = new Vector();
	double exchangeRate = 0.0;
	boolean isModified = false;
	/**
	 * Marker compared case-insensitively with the mnetsent value in poSentToVendor; a PO whose
	 * mnetsent equals it may be sent again.
	 */
	static String Error = "ERROR";
    /**
     * Starts true; setCancelFlag changes it and resetCancelFlag puts it back to true, so callers
     * that change it are expected to reset it when done.
     */
    private boolean APIFlag = true;
    /**
     * Set to true by changeStatus before it calls the superclass. While it is true, the getMboSet
     * override swaps a filtered POLINE set for one read straight from the database.
     */
    boolean duringChangeStatus = false;

	public PO(psdi.mbo.MboSet ms) throws MXException, RemoteException {
		super(ms);
		// The set is stored after super(ms) so the object is fully built before poSet is used.
		poSet = ms;
	}

    
    /**
     * This method is called to get the process name from the derived class.
     */
	public String getProcess() throws MXException, RemoteException {
		// The process name is a fixed string, so every PO object, whatever its type or status,
		// reports the same process.
		return "PO";
	}

    /**
     * This method sets a boolean value indicating whether the purchase order's cancellation is for a change order 
     * API.
     */
    public void setCancelFlag(boolean po) throws MXException, RemoteException {
        // Passing false marks the next cancellation as coming from the change-order API; the value
        // stays until resetCancelFlag or another call to this setter.
        this.APIFlag = po;
    }
    
     /**
     * This method returns a value indicating whether this cancellation was called from the API.
     */
    public boolean getCancelFlag() throws MXException, RemoteException {
        return APIFlag;
    }
   
    /**
     * This method resets the API cancel flag to the default.
     */
    public void resetCancelFlag() {
        APIFlag = true;
    }
    
	protected MboSetRemote getStatusHistory() throws MXException, RemoteException {
		// Status history comes from the POSTATUS relationship, the same name that
		// getStatusListName returns as the status list.
		return getMboSet("POSTATUS");
	}

	protected StatusHandler getStatusHandler() {
		// A new handler is built on each call and bound to this PO, so no handler state carries
		// from one status change to the next.
		return new POStatusHandler(this);
	}

	public String getStatusListName() {
		return "POSTATUS";
	}
            
    
    /**
     * Runs when the object is loaded or created. It sets the always-read-only fields first, so new
     * and existing records both get them, and then syncs potypemode with potype for existing
     * records only.
     */
    public void init() throws MXException {
        super.init();
		try {
            // compute pretaxtotal when the set asks for it
            boolean preTaxFlag = ((POSetRemote)getThisMboSet()).getPreTaxTotalInit();
			// This call comes before the toBeAdded check, so even a brand-new PO gets its
			// always-read-only fields.
			setFlagsReadOnly(); 
            if (preTaxFlag) {
                 // The value read here is thrown away; only the read itself is wanted.
                 getDouble("pretaxtotal");
            }
			// A new record has no stored potype to mirror yet, because add() sets potypemode
			// itself.
			if (toBeAdded())
				return;
			// potype is held as an external synonym, so it is translated to its internal value
			// before it is compared. Only REL and STD set potypemode; any other internal type,
			// such as CHG, leaves potypemode as loaded.
			String maxType = getTranslator().toInternalString("POTYPE", getString("potype"), this);
            if (maxType.equals("REL")) {
				setValue("potypemode", "REL", 11L);
            } else if (maxType.equals("STD")) {
				setValue("potypemode", "STD", 11L);
            }
		} catch (RemoteException ignore) {
			// A RemoteException is printed and swallowed, so loading goes on with whatever flags
			// were already set.
			ignore.printStackTrace();
		}
	}                
           
	/**
	 * Built once, on the first call, and then shared by every PO object. It lists the attributes
	 * whose flags this class works out on demand.
	 */
	static HashSet<String> fieldsNeedFlags = null;

	/**
	 * Works out the read-only flag of one attribute on request. Most rules apply only while the PO
	 * is WAPPR or PNDREV, and once any receipt exists most of these header fields are locked.
	 */
	public void initFieldFlagsOnMbo(String attrName) throws MXException {        
        super.initFieldFlagsOnMbo(attrName);
		// The set is created the first time it is needed; later calls see it non-null and skip the
		// adds.
		if (fieldsNeedFlags == null) {
			fieldsNeedFlags = new HashSet<String>();
			fieldsNeedFlags.add("payonreceipt");
			fieldsNeedFlags.add("potypemode");
            fieldsNeedFlags.add("contractrefnum");
			fieldsNeedFlags.add("vendor");
            fieldsNeedFlags.add("storelocsiteid");
            fieldsNeedFlags.add("storeloc");
			fieldsNeedFlags.add("currencycode");
		}
		// The lookup lowercases the name, so attributes in any case are matched; any attribute
		// outside the set returns at once after the superclass has run.
		if (!fieldsNeedFlags.contains(attrName.toLowerCase()))
			return;
		try {
		// payonreceipt stays editable only while the invoice-management setting is on. This check
		// runs before the toBeAdded return, so it also covers new records.
		if (attrName.equalsIgnoreCase("payonreceipt") && (getInternalStatus().equals("WAPPR") || getInternalStatus().equalsIgnoreCase("PNDREV"))) {
			setFieldFlag("payonreceipt", READONLY, !getInvoiceMgtMaxVar());
		}
		// Apart from payonreceipt, a new record keeps the flags set elsewhere.
		if (toBeAdded())
			return;
		// The remaining rules apply only to WAPPR and PNDREV; approved or closed POs are handled
		// by setEditibilityFlags.
		if (!getInternalStatus().equals("WAPPR") && !getInternalStatus().equalsIgnoreCase("PNDREV"))
			return;
                // For the three attributes that depend on the internal flag, an internal PO locks
                // contractrefnum and payonreceipt and unlocks both store fields. An external PO
                // gets no change from this branch, and in both cases the method returns here.
                if (attrName.equalsIgnoreCase("contractrefnum") || attrName.equalsIgnoreCase("storelocsiteid") || attrName.equalsIgnoreCase("storeloc")) { 
                    if (getBoolean("internal")) {
                         setFieldFlag("contractrefnum", READONLY, true);
                         setFieldFlag("storelocsiteid", READONLY, false);
                         setFieldFlag("storeloc", READONLY, false);	
						 setFieldFlag("payonreceipt", READONLY, true);
                    }
                    return;
                }
                 // vendor is locked when the PO is internal, when a contract is referenced, when
                 // any receipt exists, or when receipts are NONE but MKTPOLINE already holds
                 // lines.
                 if (attrName.equalsIgnoreCase("vendor")) {                    
                    if (getBoolean("internal")) {
                        setFieldFlag("vendor", READONLY, true);
                        return;
                    }
                    if (!getString("contractrefnum").equals("")) {
                        setFieldFlag("vendor", READONLY, true);
                        return;
                    }
                    // receipts is stored as a synonym and is compared by its internal value.
                    String receipts = getTranslator().toInternalString("RECEIPTS",getString("receipts"), this);
                    if (receipts.equals("NONE")) {
                         MboSetRemote poLineSetRemote = getMboSet("MKTPOLINE");
                         if (!poLineSetRemote.isEmpty())
                             setFieldFlag("vendor", READONLY, true);
						 // The temporary MKTPOLINE set is closed whether or not it locked the
						 // field.
						 poLineSetRemote.close();
                    } else
                        setFieldFlag("vendor", READONLY, true);
                    return;
                }
				// currencycode locks as soon as receipts is anything but NONE, so amounts already
				// received keep their currency.
				if (attrName.equalsIgnoreCase("currencycode")) {                                        
                     String receipts = getTranslator().toInternalString("RECEIPTS",getString("receipts"), this);
                     if (!receipts.equals("NONE"))
                         setFieldFlag("currencycode", READONLY, true); 
                     return;
				}

		// For a pending revision, payonreceipt, contractrefnum, vendor and currencycode lock
		// together when this revision shows receipts. When it shows none, the same four fields
		// lock if the approved revision it came from has receipts.
		if (attrName.equalsIgnoreCase("payonreceipt") && getInternalStatus().equalsIgnoreCase("PNDREV")) {                                        
                     String receipts = getTranslator().toInternalString("RECEIPTS",getString("receipts"), this);
                     if (!receipts.equalsIgnoreCase("NONE")) {
                         setFieldFlag("payonreceipt", READONLY, true);
						 setFieldFlag("contractrefnum", READONLY, true); 
						 setFieldFlag("vendor", READONLY, true); 
						 setFieldFlag("currencycode", READONLY, true); 
					 } else if (getInternalStatus().equalsIgnoreCase("PNDREV")) { // check the receipts of the approved revision
						// A null result means there is no earlier approved revision, and the
						// fields stay as they are.
						MboRemote poPrevious = getApprRevision();
						if (poPrevious != null) {
							receipts = getTranslator().toInternalString("RECEIPTS", poPrevious.getString("receipts"), this);
						if (!receipts.equalsIgnoreCase("NONE")) {
							setFieldFlag("payonreceipt", READONLY, true);
						    setFieldFlag("contractrefnum", READONLY, true); 
						    setFieldFlag("vendor", READONLY, true); 
						    setFieldFlag("currencycode", READONLY, true); 
						}
						}
					} 
					 return;
				}
		} catch (RemoteException ignore) {
			// As in init, a RemoteException is printed and the flags set so far stay.
			ignore.printStackTrace();
		}
	}

	/**
	 * Builds the default header of a new PO. Header defaults come first, then the ship-to and
	 * bill-to fields, then the default terms. The "po.ADD" post is made for this user before
	 * super.add runs, so code run during the add can see it.
	 */
	public void add() throws MXException, RemoteException {
		MXServer.getBulletinBoard().post("po.ADD",getUserInfo());
		super.add();
		// One server date is used for changedate, exchangedate, orderdate and statusdate, so all
		// four match exactly.
		Date currentDate = ((AppService)getMboServer()).getMXServer().getDate();
		setValue("changeby", getUserInfo().getUserName(), 11L);
		setValue("changedate", currentDate , 11L);   
        CurrencyServiceRemote currService = (CurrencyServiceRemote) MXServer.getMXServer().lookup("CURRENCY");
		// The currency defaults to the organization's base currency, and the exchange rate is then
		// looked up for that currency and date.
		setValue("currencycode", currService.getBaseCurrency1(getString("orgid"),getUserInfo()), 11L);
		setValue("exchangerate", getExchangeRate(currentDate), 11L);
		setValue("exchangedate", currentDate, 11L);   
		setValue("historyflag", false, 11L);   
		setValue("inspectionrequired", false, 11L);   
		setValue("orderdate", currentDate, 11L);  
		// Defaults are stored as the external values of the internal STD, NONE and WAPPR, so sites
		// that renamed these synonyms still get valid values.
		setValue("potype", getTranslator().toExternalDefaultValue("POTYPE", "STD", this), 11L);
		setValue("receipts", getTranslator().toExternalDefaultValue("RECEIPTS", "NONE", this), 11L);
		setValue("status", getTranslator().toExternalDefaultValue("postatus", "WAPPR", this), 11L);
		setValue("statusdate", currentDate, 11L);
		setValue("totalcost", 0.0, 11L);   
        TaxUtility taxu = TaxUtility.getTaxUtility();
        // Every tax total starting with "totaltax" is zeroed, whatever the configured number of
        // taxes.
        taxu.zeroAllTaxes(this, "totaltax", 11L);
		setValue("potypemode", "STD", 11L);   

        // default bill to and ship to from the person of the current user, then from the site defaults
        String personID = getUserInfo().getPersonId();

        // The current user's person record is read by person id. Its addresses are used only when
        // its internal status is ACTIVE.
        SqlFormat sqlf = new SqlFormat(this,"personid = :1");
        sqlf.setObject(1,"PERSON","PERSONID",personID);
        MboRemote personRemote = getMboSet("$person","PERSON",sqlf.format()).getMbo(0);

        if (personRemote != null)  {
            if ( ((PersonRemote)personRemote).getInternalStatus().equals("ACTIVE") )  {
                setValue("shipto", personRemote.getString("shiptoaddress"), 11L);
                // shiptoattn takes the person id, not a name, when the person is active.
                setValue("shiptoattn", personRemote.getString("personid"), 11L);
                setValue("billto", personRemote.getString("billtoaddress"), 11L);
            }
        }

        // billtoattn is never set from the person, so this site fallback runs whenever super.add
        // left billtoattn empty. Each field below is filled only if it is still empty, so values
        // from the person are never overwritten.
        if (getString("billto").equals("") ||
            getString("shipto").equals("") ||
            getString("billtoattn").equals("") ||
            getString("shiptoattn").equals("")) {
                MboRemote siteMbo = getMboSet("SITE").getMbo(0);
                if (siteMbo != null) {
                    MboRemote billtoShiptoBillingMbo = siteMbo.getMboSet("BILLTODEFAULT").getMbo(0);
                    MboRemote billtoShiptoShippingMbo = siteMbo.getMboSet("SHIPTODEFAULT").getMbo(0);

                    if (getString("billto").equals("") && billtoShiptoBillingMbo != null) {
                        setValue("billto", billtoShiptoBillingMbo.getString("addresscode"), 11L);
                    }
                    if (getString("shipto").equals("") && billtoShiptoShippingMbo != null) {
                        setValue("shipto", billtoShiptoShippingMbo.getString("addresscode"), 11L);
                        // The ship-to contact is copied only together with the ship-to address, so
                        // a person's shiptoattn survives when that person supplied shipto.
                        setValue("shiptoattn", billtoShiptoShippingMbo.getString("shiptocontact"), 11L);
                    }
                    if (getString("billtoattn").equals("") && billtoShiptoBillingMbo != null) {
                        setValue("billtoattn", billtoShiptoBillingMbo.getString("billtocontact"), 11L);
                    }
                }
        }
        // Copy default terms to PO terms
        copyDefaultTerms();
	}

    public boolean isApproved() throws MXException, RemoteException {
        // HOLD, WAPPR and every other status count as not approved; only APPR and INPRG return
        // true.
        String maxStatus = getInternalStatus();
        if (maxStatus.equals("APPR") || maxStatus.equals("INPRG"))
            return true;
        return false;
    }

	/**
	 * Check to see if it's an internal PO
	 */
	public boolean isInternal() throws MXException, RemoteException {
		// Reads the boolean internal field directly.
		return getBoolean("internal");
	}


/********************************************************************
 * This method creates a new receipt (MatRecTrans or ServRecTrans)
 * for the given PO line. The receive methods below use it.
 ********************************************************************/
    public psdi.mbo.MboRemote createReceipt(MboSetRemote existingReceiptSet, long polinenum, String ownersysid) throws MXException, RemoteException {
        /*
         * Here we decide what the correct owner for the created
         * receipt mbo should be. 
         * If null is passed in then we do our normal processes.
         */
        IntegrationServiceRemote intserv = (IntegrationServiceRemote)((AppService)getMboServer()).getMXServer().lookup("INTEGRATION");
        // When integration rules say the owner system controls receipts ("RC"), no receipt is
        // created and mxcollabRC is thrown before any set is touched.
        boolean useintegration = intserv.useIntegrationRules(ownersysid,getString("ownersysid"),"RC",getUserInfo());
        if(useintegration) {
            throw new MXApplicationException("inventory","mxcollabRC");
        }
		// An empty POLINE set and a line number that is not found raise the same InvalidPOLineNum
		// error. Its first parameter is the line number with a trailing space.
		MboSetRemote polineSet = getMboSet("POLINE");
		if (polineSet.isEmpty()){
			Object[] params = new Object[]{polinenum + " " , getString("ponum")};
			throw new psdi.util.MXApplicationException("po", "InvalidPOLineNum", params);
		}
        int i = 0;
        MboRemote poline;
        // A linear search by polinenum; the first line with a matching number wins. When the loop
        // ends with no match, poline is null.
        while ((poline = polineSet.getMbo(i)) != null) {
			if (poline.getLong("polinenum") == polinenum)
				break;
			i++;
		}
        if (poline == null) {
			Object[] params = new Object[]{polinenum + " " , getString("ponum")};
			throw new psdi.util.MXApplicationException("po", "InvalidPOLineNum", params);
		}
        MboSetRemote receiptSet = null;
        // A receipt set passed in by the caller is used whatever the line type, so the caller must
        // pass a set of the right kind: SERVRECTRANS for service lines, PARENTMATRECTRANS for
        // material lines.
        if (existingReceiptSet != null) // this is ok to use our new set
            receiptSet = existingReceiptSet;
        else { // we have to create our own receipt set
            if (((POLineRemote) poline).isServiceType()) {
                receiptSet = getMboSet("SERVRECTRANS");          
            } else
                receiptSet = getMboSet("PARENTMATRECTRANS");
        }

        // The receipt is added with normal access checks. setReceiptVariables then fills it from
        // the line and makes the PO line read-only.
        MboRemote receipt = receiptSet.add();
        setReceiptVariables(receipt, poline);
		// ownersysid is set last, after the line-based values, and without an access check.
		receipt.setValue("ownersysid", ownersysid, NOACCESSCHECK);
        return receipt;
	}

/********************************************************************
 * This method creates a new MatRecTrans object of type Return.
 ********************************************************************/
    public psdi.mbo.MboRemote createReturn(MatRecTransSet existingReceiptSet, long polinenum, MboRemote matRecTransMbo) throws MXException, RemoteException {
		// This overload has no integration-rule check and always uses a material receipt set,
		// since it returns a specific material receipt.
		MboSetRemote polineSet = getMboSet("POLINE");
		if (polineSet.isEmpty()){
			Object[] params = new Object[]{polinenum + " " , getString("ponum")};
			throw new psdi.util.MXApplicationException("po", "InvalidPOLineNum", params);
		}
        int i = 0;
        MboRemote poline;
        while ((poline = polineSet.getMbo(i)) != null) {
			if (poline.getLong("polinenum") == polinenum)
				break;
			i++;
		}
        if (poline == null) {
			Object[] params = new Object[]{polinenum + " " , getString("ponum")};
			throw new psdi.util.MXApplicationException("po", "InvalidPOLineNum", params);
		}
        MboSetRemote receiptSet = null;
        if (existingReceiptSet != null) // this is ok to use our new set
            receiptSet = existingReceiptSet;
        else  // we have to create our own receipt set
            receiptSet = getMboSet("PARENTMATRECTRANS");

        // The return is added without access checks; setReturnVariables first links it to the
        // original receipt through receiptref.
        MboRemote receipt = receiptSet.add(NOACCESSCHECK);
        setReturnVariables(receipt, poline, matRecTransMbo);
		return receipt;
	}

    public psdi.mbo.MboRemote createReturn(MboSetRemote existingReceiptSet, long polinenum, String ownersysid) throws MXException, RemoteException {
        /*
         * Here we decide what the correct owner for the created
         * return mbo should be. 
         * If null is passed in then we do our normal processes.
         */
        IntegrationServiceRemote intserv = (IntegrationServiceRemote)((AppService)getMboServer()).getMXServer().lookup("INTEGRATION");
        // The same "RC" integration check as createReceipt stops a return from being created for
        // an owner-managed PO.
        boolean useintegration = intserv.useIntegrationRules(ownersysid,getString("ownersysid"),"RC",getUserInfo());
        if(useintegration) {
            throw new MXApplicationException("inventory","mxcollabRC");
        }
		MboSetRemote polineSet = getMboSet("POLINE");
		if (polineSet.isEmpty()){
			Object[] params = new Object[]{polinenum + " " , getString("ponum")};
			throw new psdi.util.MXApplicationException("po", "InvalidPOLineNum", params);
		}
        int i = 0;
        MboRemote poline;
        while ((poline = polineSet.getMbo(i)) != null) {
			if (poline.getLong("polinenum") == polinenum)
				break;
			i++;
		}
        if (poline == null) {
			Object[] params = new Object[]{polinenum + " " , getString("ponum")};
			throw new psdi.util.MXApplicationException("po", "InvalidPOLineNum", params);
		}
        MboSetRemote receiptSet = null;
        if (existingReceiptSet != null) // this is ok to use our new set
            receiptSet = existingReceiptSet;
        else { // we have to create our own receipt set
            // Without a caller set, service lines return through SERVRECTRANS and material lines
            // through PARENTMATRECTRANS.
            if (((POLineRemote) poline).isServiceType()) {
                receiptSet = getMboSet("SERVRECTRANS");          
            } else
                receiptSet = getMboSet("PARENTMATRECTRANS");
        }

        MboRemote receipt = null;
        boolean bulletinPOByMIF = false;
        try {
        // A closed, read-only PO can still take a return. PO.NOCHECKPOCLOSE is posted only if it
        // was not already posted, and the add skips access checks.
        if (getInternalStatus().equalsIgnoreCase("CLOSE") && isFlagSet(READONLY)) {
         if (!MXServer.getBulletinBoard().isPosted("PO.NOCHECKPOCLOSE")) {
             MXServer.getBulletinBoard().post("PO.NOCHECKPOCLOSE");
             bulletinPOByMIF = true;
         }
         receipt = receiptSet.add(NOACCESSCHECK);
		} else
         receipt = receiptSet.add();
        } finally {
        // Only a post made by this call is removed, so a post made by an outer caller stays in
        // place.
        if (bulletinPOByMIF)
         MXServer.getBulletinBoard().remove("PO.NOCHECKPOCLOSE");           
        }
        // The return values are filled after the finally block, so the close-check post is already
        // gone by then.
        setReturnVariables(receipt, poline);
		receipt.setValue("ownersysid", ownersysid, NOACCESSCHECK);
        return receipt;
	}

/********************************************************************
 * This method will create a receipt with the given
 * quantity and bin for the PO line.
 ********************************************************************/
     public void receive(MboSetRemote receiptSet, int lineNumber, double quantity, String binnum)
    throws RemoteException,MXException {
        // The PO's own ownersysid is passed, so the created receipt gets the same owner as the PO.
        String ownerSysId = this.getString("ownersysid");
         MboRemote receipt = createReceipt(receiptSet, lineNumber,ownerSysId);
        // Bin and quantity are set after the receipt exists and its line values are filled, so
        // they are not overwritten by setReceiptVariables.
        receipt.setValue("tobin", binnum, NOACCESSCHECK);
        receipt.setValue("quantity", quantity, NOACCESSCHECK);
	}

    /*
     *  Receives a single rotating asset on an internal PO.
     */
    public void receiveRotatingItemOnInternalPO(MboSetRemote receiptSet, int lineNumber, String binnum, String assetnum) throws RemoteException, MXException {
        // Receives exactly one unit, because one rotating asset is tracked per receipt.
        String ownerSysId = this.getString("ownersysid");
        MboRemote receipt = createReceipt(receiptSet, lineNumber,ownerSysId);
        receipt.setValue("tobin", binnum, NOACCESSCHECK);
        receipt.setValue("quantity", 1, NOACCESSCHECK);
        receipt.setValue("assetnum", assetnum, NOACCESSCHECK);
    }

    public void determineReceiptStatus()
    throws RemoteException,MXException {
        // Recomputes the header value from the POLINE set with no updated line supplied.
        determineReceiptStatus(null);
    }
    /**
     * Maps "ponum|polinenum" to the newest copy of a line passed to determineReceiptStatus.
     * Entries are never removed here, so a line passed once replaces the set's copy in every later
     * call on this PO.
     */
    Hashtable newerPOLines = new Hashtable();
    private Vector removedChildren;
    
    /**
     * Sets the header receipts value to COMPLETE, PARTIAL or NONE by classifying each line that is
     * not deleted. Each line counts as complete, partial or untouched. One partial line, or a mix
     * of complete and untouched lines, gives PARTIAL straight away.
     */
    public void determineReceiptStatus(POLineRemote poLine)
    throws RemoteException,MXException {
        // The supplied line is cached so that later calls without it still use its newer values.
        if (poLine != null)
            newerPOLines.put(poLine.getString("ponum")+"|"+ poLine.getString("polinenum"), poLine); // store newer PO_line

        MboSetRemote poLines = getMboSet("POLINE");
        int i = 0;
        int count = 0;
        int complete = 0;
        boolean partial = false;
        String receiptsSyn = "";
        while (true) {
            // check all po lines and set value accordingly
            POLineRemote oneLine = (POLineRemote) poLines.getMbo(i);
            if (oneLine == null)
                break;
            // The line passed in takes priority; otherwise a cached newer copy replaces the copy
            // from the set.
            if (poLine != null && oneLine.getString("ponum").equals(poLine.getString("ponum")) && oneLine.getString("polinenum").equals(poLine.getString("polinenum")))
                oneLine = poLine;
            else { // Check if PO_LINE exist in Hashtable..use newer one
                 Object cachedLine = newerPOLines.get(oneLine.getString("ponum")+"|"+ oneLine.getString("polinenum"));
                 if(cachedLine != null) { 
                     oneLine=(POLineRemote)cachedLine;
                 }
            }
             // Lines marked for deletion are skipped before count is raised, so they never count
             // for or against COMPLETE.
             if(oneLine.toBeDeleted()) {
                 i++;
                 continue;
             }
            
            double linecost = oneLine.getDouble("linecost");
            double receivedtotalcost = oneLine.getDouble("receivedtotalcost");
            double orderqty = oneLine.getDouble("orderqty");
            double receivedqty = oneLine.getDouble("receivedqty");
            count++;
 
            // The receiptscomplete checkbox marks a line complete whatever its quantities or
            // costs.
            if (oneLine.getBoolean("receiptscomplete")) { // checkbox on
               complete++;
            } else if (oneLine.isServiceType()) {
                // Service lines follow the same rules as material lines. Quantity is checked
                // first; cost is checked only when orderqty is zero. For example, orderqty 10 with
                // 4 received is partial, 10 or more received is complete, and 0 received leaves
                // the line untouched.
                if (orderqty > 0) {
                    if (receivedqty > 0 && receivedqty < orderqty) {
                        partial = true;
                        break;
                    }
                    if (receivedqty >= orderqty)
                        complete++;
                } else if (orderqty < 0) {
                    // For negative quantities (credit lines), a receipt between zero and the order
                    // quantity is partial. For example, orderqty -5 with -2 received is partial,
                    // and -5 or lower is complete.
                    if (receivedqty != 0 && receivedqty > orderqty) { // orderqty is neg
                        partial = true;
                        break;
                    }
                    if (receivedqty <= orderqty)  // orderqty is neg
                        complete++;
                } else if (linecost > 0) {
                    if (receivedtotalcost > 0 && receivedtotalcost < linecost) {
                        partial = true;
                        break;
                    }
                    if (receivedtotalcost >= linecost)
                        complete++;
                }else if (linecost < 0) {
                    // A negative line cost makes any received total above it partial. Here zero
                    // received counts as partial too, unlike the negative-quantity rule, which
                    // needs a non-zero receipt.
                    if (receivedtotalcost > linecost) {  // linecost is neg
                       partial = true;
                       break;
                   }
                   if (receivedtotalcost <= linecost)  // linecost is neg
                       complete++;
               } // else linecost = 0, not partial
            } else {
                // Material lines use the same rules as the service branch above.
                if (orderqty > 0) {
                    if (receivedqty > 0 && receivedqty < orderqty) {
                        partial = true;
                        break;
                    }
                    if (receivedqty >= orderqty)
                        complete++;
                } else if (orderqty < 0) {
                    if (receivedqty != 0 && receivedqty > orderqty) { // orderqty is neg
                        partial = true;
                        break;
                    }
                    if (receivedqty <= orderqty)  // orderqty is neg
                        complete++;
                } else if (linecost > 0) {
                    if (receivedtotalcost > 0 && receivedtotalcost < linecost) {
                        partial = true;
                        break;
                    }
                    if (receivedtotalcost >= linecost)
                        complete++;
                } else if (linecost < 0) {
                    if (receivedtotalcost > linecost) {  // linecost is neg
                        partial = true;
                        break;
                    }
                    if (receivedtotalcost <= linecost)  // linecost is neg
                        complete++;
                } // else linecost = 0, partial = false
            }   
           // Because count includes the current line, one complete line followed by one untouched
           // line gives complete 1 and count 2. The loop stops there, and that case ends as
           // PARTIAL.
           if (complete > 0 && complete < count)
                break;  // no need to proceed further, its partial receipt
            i++;
        }
        // All lines complete gives COMPLETE; no complete and no partial line gives NONE; anything
        // else gives PARTIAL. A PO with no lines, or only deleted ones, gives NONE.
        if (count > 0) {
           if (complete >= count)
               receiptsSyn = "COMPLETE"; // all lines receipt is complete
           else if (complete <= 0 && !partial) // all partial = false
               receiptsSyn = "NONE"; // no lines del/svc receipt yet
           else
               receiptsSyn = "PARTIAL"; // or at least partial
        } else  
           receiptsSyn = "NONE"; // no lines therefore no receipt

        // The internal value is turned into the site's external synonym. It is set without an
        // access check because receipts is one of the always-read-only fields.
        String receipts = getTranslator().toExternalDefaultValue("RECEIPTS", receiptsSyn, this);
        setValue("receipts", receipts, NOACCESSCHECK);       
    }

    
    public void validatePO() throws RemoteException,MXException {
        // A vendor is needed only for external POs; internal POs take their goods from a
        // storeroom.
        if (!getBoolean("internal") && isNull("vendor"))
            throw new MXApplicationException("po", "novendor");

        MboSetRemote lines = getMboSet("POLINE");
        MboRemote line;
        int i = 0;
        // Each line's MR, reference work order, asset, location and storeroom checks run in that
        // order.
        while ((line = ( MboRemote) lines.getMbo(i)) != null) {
            i++;
            ((PurchasingLineMboRemote)line).isValidMRIfAny();
            ((PurchasingLineMboRemote)line).isValidRefWOIfAny();
            ((PurchasingLineMboRemote)line).isValidAssetIfAny();
            ((PurchasingLineMboRemote)line).isValidLocationIfAny();
            ((PurchasingLineMboRemote)line).isValidStoreLocIfAny();
        }
    }

    /**
     * Recomputes the per-tax header totals and totalcost from all lines. Only taxes whose header
     * "inclusive" flag is set are kept and added.
     */
    public void setTotalCost() throws RemoteException, MXException {
        MboSetRemote poLines = getMboSet("POLINE");
        int j = 1;
        TaxUtility taxUtility = TaxUtility.getTaxUtility();
        int taxnum = taxUtility.getNumberofTaxes();
        // The array has one extra slot so that index j matches tax number j, from 1 to taxnum;
        // slot 0 is never used.
        double totalTax[] = new double[taxnum+1];
        while (j <= taxnum)
           totalTax[j++] = 0.0;         
        POLine oneLine;
        double totalLineCost = 0.0;
        int i = 0;
        while (true) {
            oneLine = (POLine) poLines.getMbo(i);
            if (oneLine == null)
                break;
            // Tax sums use MXMath.add, while linecost is added with plain double addition.
            for (j = 1; j <= taxnum; j++)
              totalTax[j] = MXMath.add(totalTax[j], oneLine.getDouble("tax"+j));            
            totalLineCost += oneLine.getDouble("linecost");
            i++;
        }
        j = 1;
        // A tax whose inclusiveN flag is false is zeroed before it is stored. For example, with
        // tax1 lines summing to 5 (inclusive) and tax2 to 3 (not inclusive) on linecost 100, the
        // header gets totaltax1 5, totaltax2 0 and totalcost 105.
        while (j <= taxnum) {
             if (!getBoolean("inclusive"+j))
                totalTax[j] = 0.0;
             j++;
        }
        j = 1;
        while (j <= taxnum) {
            setValue("totaltax"+j, totalTax[j], NOACCESSCHECK);
            j++;
        }
        j = 1;
        while (j <= taxnum)  // add the taxes to the line cost
             totalLineCost = MXMath.add(totalLineCost, totalTax[j++]);
        setValue("totalcost", totalLineCost, NOACCESSCHECK);
    }

    public void canCreateChangeOrder() throws RemoteException,MXException {
        String poType = getString("potype");
        // The type is translated without this object as context, so the plain type synonym list is
        // used.
        String maxType = getTranslator().toInternalString("POTYPE", poType);
		if (maxType.equals("REL"))
			throw new MXApplicationException("po", "changeordertype");

        // A change order needs an approved, non-release PO; acknowledged, cancelled, closed,
        // shipped and waiting-approval POs are refused.
        String maxStatus = getInternalStatus();
        if (maxStatus.equals("ACKLGD") ||
            maxStatus.equals("CAN")    ||
            maxStatus.equals("CLOSE")  ||
            maxStatus.equals("SHIPD")  ||
            maxStatus.equals("WAPPR"))
			throw new MXApplicationException("po", "changeorderstatus");

        // Receipts or live invoices also block a change order, through the exceptions hasReceipts
        // throws.
        hasReceipts();
    }

    public void hasReceipts() throws MXException, RemoteException {
        // Internal POs check only the inventory-usage status of each line and return, with no
        // invoice check.
        if (isInternal()) {
            MboSetRemote poLineSet = getMboSet("POLINE");
            int i = 0;
			while (true) {
				MboRemote poLine = poLineSet.getMbo(i);
                if (poLine == null)
                    break;
                ((POLine)poLine).checkInvUseStatus();
			    i++;
            }
            return;
        }

        MboSetRemote poLineSet = getMboSet("POLINE");
        int i = 0;
        while (true) {
            MboRemote poLine = poLineSet.getMbo(i);
            if (poLine == null)
                break;
            ((POLine)poLine).checkPOLineReceipts(2);
            i++;
        }
        // The invoice check runs only when the header receipts value is NONE; a PO with receipts
        // relies on the line checks above.
        String poReceiptStatus = getTranslator().toInternalString("RECEIPTS", getString("RECEIPTS"), this);
        if (poReceiptStatus != null) {
            if (poReceiptStatus.equals("NONE")) {
                // Check for invoices on this purchase order
                // that are not cancelled.
                String cancel = getTranslator().toExternalList("IVSTATUS", "CANCEL");
                SqlFormat s = new SqlFormat(getUserInfo(),
                    "ponum = :1 and status not in (" + cancel +") and siteid = :2");
                s.setObject(1, "INVOICE", "ponum", getString("ponum"));
                s.setObject(2, "INVOICE", "siteid", getString("siteid"));
                MboSetRemote invoiceSet = getMboSet("$invoice", "INVOICE", s.format());
                // Any invoice not cancelled against this PO at this site throws hasreceiptsitems.
                if (!invoiceSet.isEmpty())
                    throw new MXApplicationException("po", "hasreceiptsitems");
                return;
            }
        }
    }

    /**
     * Spreads the loaded cost of lines marked prorateservice over material lines, in proportion to
     * each material line's linecost. The total loaded cost across the lines stays the same.
     */
    public void prorateServices() throws RemoteException,MXException {
		if (getInvoiceMgtMaxVar())  // no service proration when invoice management is on
			return;
        MboSetRemote poLines = getMboSet("POLINE");
        POLine oneLine;
        int i = 0;
        double prorateFactor;
        double tempTotalProrateServiceCost = 0.0;
        double tempTotalMaterialCost = 0.0;
        //prorate service cost using material line cost to get the prorate factor and
        // then apply the prorate factor on material lines
        boolean onlyDirectIssue = false;
        // With PRSPECIALDIRECT on, only direct-issue material lines share the service cost.
        if (getMboServer().getMaxVar().getBoolean("PRSPECIALDIRECT",getOrgSiteForMaxvar("PRSPECIALDIRECT")))
            onlyDirectIssue = true;
        while (true) {
            oneLine = (POLine) poLines.getMbo(i);
            if (oneLine == null)
                break;
            // Service cost is taken from loadedcost, while the material base uses linecost.
            if (oneLine.getBoolean("prorateservice"))
                tempTotalProrateServiceCost += oneLine.getDouble("loadedcost");
            if (!oneLine.isServiceType() && (oneLine.getBoolean("issue") || !onlyDirectIssue))
                tempTotalMaterialCost += oneLine.getDouble("linecost");
            i++;
        }
        // When either total is zero nothing changes, which also avoids dividing by zero.
        if (tempTotalProrateServiceCost == 0.0 || tempTotalMaterialCost == 0.0)
            return;
        // Example: prorated service loaded cost 50 with material lines of 200 and 300 gives a
        // factor of 0.1. The material lines get proratecost 20 and 30, and the service line drops
        // from 50 to 0.
        prorateFactor = tempTotalProrateServiceCost / tempTotalMaterialCost;

        i = 0;
        while (true) {
            oneLine = (POLine) poLines.getMbo(i);
            if (oneLine == null)
                break;
            if (!oneLine.isServiceType() && (oneLine.getBoolean("issue") || !onlyDirectIssue)) {
                // proratecost is set first and then read back when loadedcost is raised, so
                // loadedcost grows by exactly the prorated share.
                oneLine.setValue("proratecost", oneLine.getDouble("linecost")* prorateFactor, NOACCESSCHECK);
                oneLine.setValue("loadedcost", oneLine.getDouble("loadedcost") + oneLine.getDouble("proratecost"), NOACCESSCHECK);
            } else if (oneLine.getBoolean("prorateservice")) { // must be service
            // offset loadedcost for line with prorated service to zero
                oneLine.setValue("proratecost", -oneLine.getDouble("loadedcost"), NOACCESSCHECK);
                oneLine.setValue("loadedcost", 0, NOACCESSCHECK);
            }
            i++;
        }
    }

    /**
     * Returns what is left on a blanket PO: its totalcost minus the totalcost of every PO whose
     * originalponum matches. For example, 1000 with releases of 300 and 200 leaves 500. The result
     * can go negative.
     */
    public double getAvailableFunds() throws MXException, RemoteException {
        double totalBlanketCost = getDouble("totalcost");
        SqlFormat sqf = new SqlFormat(getUserInfo(),"ORIGINALPONUM=:PONUM");
        PO oneRelease;
        MboSet releases = (MboSet) getMboSet("$releases", "PO", sqf.format());    
        int i = 0;
        double releaseSum = 0.0;
        while (true) {
            oneRelease = (PO) releases.getMbo(i);
            if (oneRelease == null)
                break;
            releaseSum += oneRelease.getDouble("totalcost");
            i++;
        }
        return totalBlanketCost - releaseSum;
    }

    /**
     * Builds one PO line from a PR line in the given set. It copies the descriptive, charge and
     * cost fields, turning costs into the PO currency, then links the PR line back and may close
     * the PR. Last, it replaces the line's cost distribution and specifications with the PR
     * line's.
     */
    public MboRemote createPOLineFromPR(MboRemote fromPR, MboRemote fromPRLine, MboSetRemote poLines)
    throws MXException, RemoteException {
        MboRemote toPOLine = null;
        // The set is made writable first, so add() works even on a set that was read-only.
        poLines.setFlag(READONLY, false);
        // Interactive users add with normal access checks; background callers add without them.
        if (getUserInfo().isInteractive())
		  toPOLine = poLines.add();
        else
		  toPOLine = poLines.add(NOACCESSCHECK);
        String maxLineType = getTranslator().toInternalString("LINETYPE",
            fromPRLine.getString("linetype"), this);
        // For special-order lines the SKIPSPORDERAUTOKEY post is in place only while linetype is
        // set.
        if (maxLineType.equalsIgnoreCase("SPORDER"))
           MXServer.getBulletinBoard().post("po.SKIPSPORDERAUTOKEY",getUserInfo());
		toPOLine.setValue("linetype", fromPRLine.getString("linetype"), NOACCESSCHECK);
        if (maxLineType.equalsIgnoreCase("SPORDER"))
           MXServer.getBulletinBoard().remove("po.SKIPSPORDERAUTOKEY",getUserInfo());
		toPOLine.setValue("prnum", fromPR.getString("prnum"), 66L);
		toPOLine.setValue("prlinenum", fromPRLine.getString("prlinenum"), 66L);
		toPOLine.setValue("catalogcode", fromPRLine.getString("catalogcode"), 11L);
		toPOLine.setValue("category", fromPRLine.getString("category"), 11L);
		toPOLine.setValue("chargestore", fromPRLine.getString("chargestore"), 11L);
		toPOLine.setValue("commodity", fromPRLine.getString("commodity"), 11L);
		toPOLine.setValue("commoditygroup", fromPRLine.getString("commoditygroup"), 11L);
		toPOLine.setValue("conditioncode", fromPRLine.getString("conditioncode"), 11L);
		toPOLine.setValue("CONSIGNMENT", fromPRLine.getString("CONSIGNMENT"), 66L);
		toPOLine.setValue("description", fromPRLine.getString("description"), 11L);
		toPOLine.setValue("description_longdescription", fromPRLine.getString("description_longdescription"), 11L);
		toPOLine.setValue("assetnum", fromPRLine.getString("assetnum"), 11L);
		toPOLine.setValue("fincntrlid", fromPRLine.getString("fincntrlid"), 11L);
        // An empty PR credit account is not copied, so the line keeps its own default.
        if (!fromPRLine.getString("glcreditacct").equals("")) 
		    toPOLine.setValue("glcreditacct", fromPRLine.getString("glcreditacct"), 11L);
		toPOLine.setValue("gldebitacct", fromPRLine.getString("gldebitacct"), 11L);
		toPOLine.setValue("inspectionrequired", fromPRLine.getString("inspectionrequired"), 11L);
		toPOLine.setValue("issue", fromPRLine.getString("issue"), NOACCESSCHECK);
		toPOLine.setValue("itemnum", fromPRLine.getString("itemnum"), 11L);
		toPOLine.setValue("itemsetid", fromPRLine.getString("itemsetid"), 11L);
		toPOLine.setValue("classstructureid", fromPRLine.getString("classstructureid"), 11L);
		toPOLine.setValue("taxexempt", fromPRLine.getBoolean("taxexempt"), 11L);
		toPOLine.setValue("restype", fromPRLine.getString("restype"), 11L);
		TaxUtility taxu = TaxUtility.getTaxUtility();
        taxu.setTaxattrValue(toPOLine, "taxcode", fromPRLine, 11L);
	    // conversion is set before any cost, so the cost fields are written with the line's final
	    // conversion.
	    toPOLine.setValue("conversion", fromPRLine.getString("conversion"), 3L);
        String poCurrency = getString("currencycode");
        // Matching currencies copy the PR amounts as they are; otherwise each amount is multiplied
        // by the rate from the PR currency to the PO currency on today's server date. For example,
        // linecost 100 at rate 1.1 becomes 110.
        if (fromPR.getString("currencycode").equals(poCurrency)) {
            toPOLine.setValue("linecost", fromPRLine.getString("linecost"), NOACCESSCHECK);
            toPOLine.setValue("linecost1", fromPRLine.getString("linecost1"), NOACCESSCHECK);
		    toPOLine.setValue("unitcost", fromPRLine.getString("unitcost"), 11L);
            toPOLine.setValue("loadedcost", fromPRLine.getString("loadedcost"), 11L);
            toPOLine.setValue("loadedcost1", fromPRLine.getString("loadedcost1"), 11L);
            taxu.setTaxattrValue(toPOLine, "tax", fromPRLine, NOACCESSCHECK);
        } else {
            CurrencyServiceRemote currService = (CurrencyServiceRemote) MXServer.getMXServer().lookup("CURRENCY");
            double exchangeRate = currService.getCurrencyExchangeRate(getUserInfo(), fromPR.getString("currencycode"), poCurrency, MXServer.getMXServer().getDate(), getString("orgid"));
            toPOLine.setValue("linecost", fromPRLine.getDouble("linecost")*exchangeRate,NOACCESSCHECK);
            toPOLine.setValue("linecost1", fromPRLine.getDouble("linecost1")*exchangeRate,NOACCESSCHECK);
            toPOLine.setValue("unitcost", fromPRLine.getDouble("unitcost")*exchangeRate, 11L); // convert unit cost too
            toPOLine.setValue("loadedcost", fromPRLine.getDouble("loadedcost")*exchangeRate, 11L);
            toPOLine.setValue("loadedcost1", fromPRLine.getDouble("loadedcost1")*exchangeRate, 11L);
            TaxUtility taxUtility = TaxUtility.getTaxUtility();
            String taxAttr = "TAX";
            int i = 1;
            // Each configured tax TAX1..TAXn is converted with MXMath.multiply at the same rate.
            while (i <= taxUtility.getNumberofTaxes()) {
               double newTax = MXMath.multiply(fromPRLine.getDouble(taxAttr+i),exchangeRate);
               toPOLine.setValue(taxAttr+i, newTax, NOACCESSCHECK);
               i++;
            }
        }
		toPOLine.setValue("linecost1", fromPRLine.getString("linecost1"), 11L);
		toPOLine.setValue("linecost2", fromPRLine.getString("linecost2"), 11L);
		toPOLine.setValue("location", fromPRLine.getString("location"), 11L);
		toPOLine.setValue("manufacturer", fromPRLine.getString("manufacturer"), 11L);
		toPOLine.setValue("modelnum", fromPRLine.getString("modelnum"), 11L);
		toPOLine.setValue("mrnum", fromPRLine.getString("mrnum"), 11L);
        ((PurchasingLineMboRemote)toPOLine).setMRPassedIn(((PurchasingLineMboRemote)fromPRLine).getMRPassedIn());
		toPOLine.setValue("mrlinenum", fromPRLine.getString("mrlinenum"), 11L);
		toPOLine.setValue("orderqty", fromPRLine.getString("orderqty"), 11L);
		toPOLine.setValue("orderunit", fromPRLine.getString("orderunit"), 11L);
		toPOLine.setValue("proratecost", 0.0, 11L);
		toPOLine.setValue("prorateservice", fromPRLine.getString("prorateservice"), 11L);
		toPOLine.setValue("receiptreqd", fromPRLine.getString("receiptreqd"), 11L);
		toPOLine.setValue("receiptscomplete", false, 11L);
		// A zero received quantity is stored as null, so a new line shows no receipts rather than
		// a receipt of zero.
		if (toPOLine.getDouble("receivedqty") == 0.0)
			toPOLine.setValueNull("receivedqty", 11L);
		toPOLine.setValue("receivedtotalcost", 0.0, 11L);
		toPOLine.setValue("receivedunitcost", 0.0, 11L);
		toPOLine.setValue("rejectedqty", 0.0, 11L);
		toPOLine.setValue("remark", fromPRLine.getString("remark"), 11L);
		toPOLine.setValue("remark_longdescription", fromPRLine.getString("remark_longdescription"), 11L);
		toPOLine.setValue("reqdeliverydate", fromPRLine.getDate("reqdeliverydate"), 11L);
		toPOLine.setValue("requestedby", fromPRLine.getString("requestedby"), 11L);
        // storeloc is set while PR storeroom validation is skipped, and the post is removed in
        // finally even if the set fails.
        MXServer.getBulletinBoard().post("pr.SKIPSTORELOCVALIDATION",getUserInfo());
        try {
		    toPOLine.setValue("storeloc", fromPRLine.getString("storeloc"), 3L);
		} finally {
			MXServer.getBulletinBoard().remove("pr.SKIPSTORELOCVALIDATION",getUserInfo());
		}
		toPOLine.setValue("supervisor", fromPR.getString("supervisor"), 11L);
		toPOLine.setValue("vendeliverydate", fromPRLine.getDate("vendeliverydate"), 11L);
		toPOLine.setValue("wonum", fromPRLine.getString("wonum"), 11L);
		toPOLine.setValue("refwo", fromPRLine.getString("refwo"), 11L); 
		toPOLine.setValue("taskid", fromPRLine.getString("taskid"), 11L);
		toPOLine.setValue("enteredastask", fromPRLine.getBoolean("enteredastask"), 11L);
        // tositeid comes from the PR line's own site, which can differ from the PO's site.
        toPOLine.setValue("tositeid", fromPRLine.getString("siteid"), 11L);
		toPOLine.setValue("POLALN1", fromPRLine.getString("PRLALN1"), NOACCESSCHECK);
		toPOLine.setValue("POLALN2", fromPRLine.getString("PRLALN2"), NOACCESSCHECK);
		toPOLine.setValue("POLALN3", fromPRLine.getString("PRLALN3"), NOACCESSCHECK);
		toPOLine.setValue("POLALN4", fromPRLine.getString("PRLALN4"), NOACCESSCHECK);
		toPOLine.setValue("POLALN5", fromPRLine.getString("PRLALN5"), NOACCESSCHECK);
        // pcard values
		toPOLine.setValue("pcardnum", fromPRLine.getString("pcardnum"), 11L);
		toPOLine.setValue("pcardtype", fromPRLine.getString("pcardtype"), 11L);
		toPOLine.setValue("pcardexpdate", fromPRLine.getString("pcardexpdate"), 11L);
		toPOLine.setValue("pcardverification", fromPRLine.getString("pcardverification"), 11L);
        // Pcard values come from the PR header only when all four line pcard fields are null, so a
        // partly filled line pcard is never mixed with header values.
        if (toPOLine.isNull("pcardnum") && toPOLine.isNull("pcardtype") &&
            toPOLine.isNull("pcardexpdate") && toPOLine.isNull("pcardverification")) {
                toPOLine.setValue("pcardnum", fromPR.getString("pcardnum"), 11L);
                toPOLine.setValue("pcardtype", fromPR.getString("pcardtype"), 11L);
                toPOLine.setValue("pcardexpdate", fromPR.getString("pcardexpdate"), 11L);
                toPOLine.setValue("pcardverification", fromPR.getString("pcardverification"), 11L);
        }
            
        // Each line user field left null takes the matching PR header field (PRLA1..5 into
        // POLALN1..5).
        if (toPOLine.isNull("POLALN1")) toPOLine.setValue("POLALN1", fromPR.getString("PRLA1"), 11L);
        if (toPOLine.isNull("POLALN2")) toPOLine.setValue("POLALN2", fromPR.getString("PRLA2"), 11L);
        if (toPOLine.isNull("POLALN3")) toPOLine.setValue("POLALN3", fromPR.getString("PRLA3"), 11L);
        if (toPOLine.isNull("POLALN4")) toPOLine.setValue("POLALN4", fromPR.getString("PRLA4"), 11L);
        if (toPOLine.isNull("POLALN5")) toPOLine.setValue("POLALN5", fromPR.getString("PRLA5"), 11L);
		toPOLine.setValue("shipto", fromPR.getString("shipto"), 11L);
		toPOLine.setValue("shiptoattn", fromPR.getString("shiptoattn"), 11L);
		// Contract references are copied only when the PR has no vendor or the same vendor as this
		// PO, so a line never points at another vendor's contract.
		if (fromPR.getString("vendor").equals("") ||this.getString("vendor").equals(fromPR.getString("vendor"))) {
            toPOLine.setValue("contractrefnum", fromPRLine.getString("contractrefnum"), 11L);
            if (!fromPRLine.isNull("contractrefid"))
               toPOLine.setValue("contractrefid", fromPRLine.getLong("contractrefid"), 11L);
            toPOLine.setValue("contractrefrev", fromPRLine.getString("contractrefrev"), 11L);
            if (!fromPRLine.isNull("contreflineid"))
               toPOLine.setValue("contreflineid", fromPRLine.getLong("contreflineid"), 11L);
            if (!fromPRLine.isNull("scheduleid"))
               toPOLine.setValue("scheduleid", fromPRLine.getLong("scheduleid"), 11L);   
		}
      // get the vendor's inventory record to set the receipt tolerance of the new line
      ItemServiceRemote itemService = (ItemServiceRemote) MXServer.getMXServer().lookup("ITEM");
      // The item service gives the where clause for this vendor's inventory-vendor row. invVendor
      // is null when no row matches, and the tolerance is then set from the item's organization
      // data alone.
      String invVendorSql = itemService.getInvVendorSql(getString("vendor"), toPOLine);
      StringBuffer where = new StringBuffer(invVendorSql);
      MboSetRemote invVendorSet = getMboSet("$invVendor", "INVVENDOR", where.toString());
      MboRemote invVendor = invVendorSet.getMbo(0);
      ((PurchasingLineMbo)toPOLine).setReceiptTolerance(toPOLine.getMboSet("ITEMORGINFO").getMbo(0), invVendor);
      // A PR already closed (COMP) is left untouched: its lines are not linked back to the PO and
      // it is not closed again.
      boolean prAlreadyClosed = ((PR) fromPR).getInternalStatus().equalsIgnoreCase("COMP");
      if (!prAlreadyClosed) { //only do this if PR is not CLOSED
        // The PR line records the PO number, line number, line id, site and revision of the new
        // line.
        fromPRLine.setValue("ponum", toPOLine.getString("ponum"), 11L);
        fromPRLine.setValue("polinenum", toPOLine.getString("polinenum"), 11L);
        fromPRLine.setValue("polineid", toPOLine.getLong("polineid"), 11L);
        fromPRLine.setValue("positeid", toPOLine.getString("siteid"), 11L);
        fromPRLine.setValue("porevisionnum", toPOLine.getString("revisionnum"), NOACCESSCHECK);
      }
      // close the PR when all of its lines are on a PO; if the PR is already closed, don't close it again
      MboRemote ownerPR = getOwner();
      // The PR is closed only when it is still open, this PO is not itself owned by a PR, and
      // PRCHANGE is on. Then every line of the PR line's set must carry a PO number.
      if (!prAlreadyClosed && (ownerPR == null || !(ownerPR instanceof PRRemote)) && getMboServer().getMaxVar().getBoolean("PRCHANGE",getOrgSiteForMaxvar("PRCHANGE"))) {
		   MboSetRemote prLineSet = fromPRLine.getThisMboSet();
           boolean containsPONum = true;
		   int x = 0;
		   while (true) {
		   	 PRLineRemote prLine = (PRLineRemote) prLineSet.getMbo(x);
		   	 if (prLine == null) {
		   		break;
		   	 }
		     String ponum = prLine.getString("ponum");
		   	 // The first PR line with no PO number stops the scan and keeps the PR open.
		   	 if (ponum.equals("")) {
		        containsPONum=false;
		   	    break;
		   	 }
		    x++;
		   }
		   if (containsPONum) {
		   	  String closeString = getTranslator().toExternalDefaultValue("PRSTATUS", "COMP", this);
			  String memo = "";
              // When PR approval is off and the PR still waits for approval, ALLOWWAPPRTOCLOSE is
              // posted so it can go straight to COMP; finally tests the same condition before
              // removing the post.
              if (!getMboServer().getMaxVar().getBoolean("PRAPPROVAL",getOrgSiteForMaxvar("PRAPPROVAL")) && ((PRRemote)fromPR).getInternalStatus().equalsIgnoreCase("WAPPR"))
                     MXServer.getBulletinBoard().post("pr.ALLOWWAPPRTOCLOSE",getUserInfo());
	          try {   
			     ((StatefulMbo)fromPR).changeStatus(closeString, MXServer.getMXServer().getDate(), memo);
              } finally {
                if (!getMboServer().getMaxVar().getBoolean("PRAPPROVAL",getOrgSiteForMaxvar("PRAPPROVAL")) && ((PRRemote)fromPR).getInternalStatus().equalsIgnoreCase("WAPPR"))
                      MXServer.getBulletinBoard().remove("pr.ALLOWWAPPRTOCLOSE",getUserInfo());
			  }
		   }
	      }
        // replace the PO cost distribution with the PR's
		MboSetRemote poCostSetRemote=toPOLine.getMboSet("POCOST");
		// Existing cost rows are deleted before the PR's rows are copied, so the line ends up with
		// only the PR's distribution.
		poCostSetRemote.deleteAll();
		copyPRCostToPOCost(fromPRLine,poCostSetRemote);
        // specifications of the PR line
        MboSetRemote poSpecSetRemote = toPOLine.getMboSet("POLINESPECCLASS");
        // Existing line specifications are deleted here; the PR line's specifications are copied
        // near the end, only if it has any.
        poSpecSetRemote.deleteAll();
        MboSetRemote myPRSpecSetRemote = fromPRLine.getMboSet("PRLINESPECCLASS");
        // internal PO with a store: reqdeliverydate is required unless the reservation is hard or soft
        if (toPOLine.getOwner().getBoolean("internal") && this.getString("storeloc").length() > 0) {                
            setFieldFlag("restype", READONLY, false); 
            if (toPOLine.getString("restype").length() > 0) {
                // restype is translated through the displayrestype domain before being compared
                // with HARD and SOFT.
                String internalValue = getTranslator().toInternalString("displayrestype", toPOLine.getString("restype"));
                if (((internalValue.compareTo("HARD") == 0) || ((internalValue.compareTo("SOFT") == 0)))) {   
                    toPOLine.setFieldFlag("REQDELIVERYDATE",REQUIRED,false);
                } else {
                    toPOLine.setFieldFlag("REQDELIVERYDATE",REQUIRED,true);                        
                }
            }  
        }
        if (!myPRSpecSetRemote.isEmpty())
            myPRSpecSetRemote.copy(poSpecSetRemote);
        return toPOLine;
    }
	       // copy pr cost to po cost
		  private void copyPRCostToPOCost(MboRemote fromPRLine, MboSetRemote poCostSetRemote) throws MXException, RemoteException
		  {
			     // Copies each PR cost row not marked for deletion into the given PO cost set as a
			     // new row. It returns when the PR cost set runs out.
			     MboSetRemote prCostSetRemote=fromPRLine.getMboSet("PRCOST");
			     MboRemote prCostRemote;
			     int i=0;
			     while(true)
			     {
			    	 prCostRemote=prCostSetRemote.getMbo(i);			    	
			    	 if(prCostRemote==null)
			    		return;
			    	 // Rows already marked for deletion are skipped, so a distribution the user
			    	 // removed on the PR is not revived on the PO.
			    	 if(!prCostRemote.toBeDeleted())
			    	 {
			    		 // Only the account, financial control id, line and loaded cost,
			    		 // percentage and quantity are copied; other PO cost fields keep their
			    		 // defaults.
			    		 MboRemote poCostRemote=poCostSetRemote.add(NOACCESSCHECK);
			    		 poCostRemote.setValue("gldebitacct", prCostRemote.getString("gldebitacct"),11L);
			    		 poCostRemote.setValue("fincntrlid", prCostRemote.getString("fincntrlid"),11L);
			    		 poCostRemote.setValue("linecost", prCostRemote.getDouble("linecost"),11L);
			    		 poCostRemote.setValue("loadedcost", prCostRemote.getDouble("loadedcost"),11L);
			    		 poCostRemote.setValue("percentage", prCostRemote.getDouble("percentage"),11L);
			    		 poCostRemote.setValue("quantity", prCostRemote.getDouble("quantity"),11L);
			    	 }
			    	 i++;
			     }
		  }


	//    Set fields that are always read only on the PO
    private void setFlagsReadOnly() throws MXException, RemoteException {
		// These header fields are never edited by hand; they are set by code, such as status
		// changes and totals.
		String[] alwaysReadOnly = {"contractrefrev", "contreleaseseq", "historyflag", "storeloc", "storelocsiteid", "originalponum", "receipts", "status",
                                   "statusdate", "pretaxtotal", "totalbasecost", "receivedtotalcost", "siteid", 
                                   "inspectionrequired", "totalcost","revisionnum","revcomments", "revcomments_longdescription","internalchange"};
        setFieldFlag(alwaysReadOnly, READONLY, true);
        int taxnum = TaxUtility.getTaxUtility().getNumberofTaxes();
        // The tax field names are built to match the configured tax count, totaltax1..totaltaxN,
        // stored at index j-1.
        String[] poTaxFields = new String[taxnum];
        int j = 1;
        while (j<= taxnum) {
           poTaxFields[j-1] = "totaltax"+j;
           j++;
        }
        setFieldFlag(poTaxFields, READONLY, true);
        
	}

    /*
     * Set the read only flag of the editable PO header fields to the given value.
     */
    protected void setEditibilityFlags (boolean flag) throws MXException, RemoteException {
        
        // Passing true locks every listed header field and every inclusiveN flag; passing false
        // unlocks them. setRelatedMboEditibility passes true for APPR, INPRG and HOLD.
        String[] poFields = { "description", "description_longdescription", "vendor",
            "shipto","shiptoattn","billto","billtoattn","totalcost",
            "purchaseagent", "orderdate", "requireddate", "contact",
            "freightterms", "freightterms_longdescription", "paymentterms", "shipvia",
            "customernum", "fob", "changeby", "changedate",
			"priority",
			"po1", "po2", "po3", "po4", "po5", "po6", "po7", "po8", "po9", "po10", 
            "currencycode", "exchangerate", "exchangedate", "buyahead", "startdate", "enddate",
            "payonreceipt",
			"siteid", "contractrefnum", "contractrefid",
            "contractrefrev", "potype", "buyercompany", "IGNORECNTREV", "exchangerate2"
        }; 
        setFieldFlag(poFields, READONLY, flag);
        int taxnum = TaxUtility.getTaxUtility().getNumberofTaxes();
        // The inclusive flags are built from the configured tax count, so the number of tax fields
        // locked matches the header.
        String[] poTaxFields = new String[taxnum];
        int j = 1;
         while (j<= taxnum) {
           poTaxFields[j-1] = "inclusive"+j;
           j++;
        }      
        setFieldFlag(poTaxFields, READONLY, flag);
    }

	/**
	 * Copies the selected lines of this blanket PO into the release's line set. Each copy is
	 * stamped with any default work order, storeroom, asset, requester, location or debit account
	 * set on this line set, and the release totals are then recomputed.
	 */
	public void copySelectedLinesToRelease(PORemote toPOMbo) throws MXException, RemoteException {
		MboSetRemote thesePOLines = getMboSet("POLINE");
		Vector selectedBlanketMbos = thesePOLines.getSelection();
		MboSetRemote releasePOLineSet = toPOMbo.getMboSet("POLINE");
        // A default that is not set is returned as null and leaves the copied value alone.
        String releaseWonum = thesePOLines.getDefaultValue("wonum");
        String releaseStoreloc = thesePOLines.getDefaultValue("storeloc");
        String releaseAssetnum = thesePOLines.getDefaultValue("assetnum");
        String releaseRequestedby = thesePOLines.getDefaultValue("requestedby");
        String releaseLocation = thesePOLines.getDefaultValue("location");
        String releaseGldebitacct = thesePOLines.getDefaultValue("gldebitacct");		
		MboRemote thisPOLineMbo=null;
		
		for (int index = 0; index < selectedBlanketMbos.size(); index++)
		{
			thisPOLineMbo = (MboRemote) selectedBlanketMbos.elementAt(index);
			MboRemote newReleaseMbo = null;
			try
			{
				// If stamping a copy fails, that copy is deleted and the error rethrown, so no
				// half-changed line stays on the release.
				newReleaseMbo = thisPOLineMbo.copy(releasePOLineSet);
                if (releaseWonum != null)
                    newReleaseMbo.setValue("wonum", releaseWonum, NOACCESSCHECK);
                if (releaseStoreloc != null)
                    newReleaseMbo.setValue("storeloc", releaseStoreloc, NOACCESSCHECK);
                if (releaseAssetnum != null)
                    newReleaseMbo.setValue("assetnum", releaseAssetnum, NOACCESSCHECK);
                if (releaseRequestedby != null)
                    newReleaseMbo.setValue("requestedby", releaseRequestedby, NOACCESSCHECK);
                if (releaseLocation != null)
                    newReleaseMbo.setValue("location", releaseLocation, NOACCESSCHECK);
                if (releaseGldebitacct != null)
                    newReleaseMbo.setValue("gldebitacct", releaseGldebitacct, NOACCESSCHECK);
			}
			catch(MXException m)
			{
				newReleaseMbo.delete();
				throw m;
			}
			catch(RemoteException r)
			{
				newReleaseMbo.delete();
				throw r;
			}
		}
		// pretaxtotal and each totaltaxN are summed over the whole release line set, lines already
		// there included, not just the ones copied now.
		toPOMbo.setValue("pretaxtotal", releasePOLineSet.sum("linecost"), NOACCESSCHECK);
        TaxUtility taxutil = TaxUtility.getTaxUtility();
        for (int i = 1; i <= taxutil.getNumberofTaxes(); i++) 
		    toPOMbo.setValue("totaltax" + i, releasePOLineSet.sum("tax" + i), NOACCESSCHECK);
	}

	/**
	 * Copies every line of this PO to the target and gives each copy the target ponum, a new
	 * polineid and the source line's cost rows.
	 */
	public void copyBlanketLinesToRelease(PORemote toPOMbo) throws MXException, RemoteException {
		MboSetRemote thesePOLines = getMboSet("POLINE");
		MboSetRemote targetPOLineSet = toPOMbo.getMboSet("POLINE");
		thesePOLines.copy(targetPOLineSet);
        MboRemote mmbo = null;
		int x = 0;
		// Target line x is paired with source line x by position, so the target set is expected to
		// be empty before the copy.
		while ((mmbo = targetPOLineSet.getMbo(x)) != null)  {
			mmbo.setValue("ponum", toPOMbo.getString("ponum"), 11L);
			((POLine) mmbo).getMboValue("polineid").generateUniqueID();
			// The copy's cost rows are cleared first, so only the matching source line's rows end
			// up on it.
			mmbo.getMboSet("POCOST").deleteAll(NOACCESSCHECK);   // clear the po cost
			MboSetRemote myPOCostSetRemote =thesePOLines.getMbo(x).getMboSet("POCOST");     // copy the po cost to the po line
               if (!myPOCostSetRemote.isEmpty()) 
                   myPOCostSetRemote.copy(targetPOLineSet.getMbo(x).getMboSet("POCOST"));
               x++;
            } 
		// pretaxtotal is taken from this PO's lines, which here are the same lines now on the
		// target.
		toPOMbo.setValue("pretaxtotal", thesePOLines.sum("linecost"), NOACCESSCHECK);
		}

    /**
     * Clears the charge fields of every line, marks each line for direct issue and locks the five
     * charge fields. An empty PO returns at once.
     */
    protected void clearChargeValues() throws MXException, RemoteException {
        String[] chargeValues = {"assetnum", "issue", "location", "storeloc", "wonum"};
        MboSetRemote POLinesRemote = getMboSet("POLINE");
        MboRemote poLineRemote;
        if (POLinesRemote.getMbo(0) == null)
            return;
        int i = 0;
		while (true) {
            poLineRemote = POLinesRemote.getMbo(i);
            if (poLineRemote == null)
                break;
            poLineRemote.setValueNull("assetnum", 11L);
            poLineRemote.setValueNull("location", 11L);
            poLineRemote.setValueNull("storeloc", 11L);
            // wonum is nulled without an access check, unlike the other three fields.
            poLineRemote.setValueNull("wonum", NOACCESSCHECK);
            poLineRemote.setValue("issue", true, 11L);
            poLineRemote.setFieldFlag(chargeValues, READONLY, true);
			i++;
        }
	}

    // replace a cost distribution of more than one line with a single cost line
    public void deleteDistributions() throws MXException, RemoteException {
        // Each line with more than one cost row gets a single row that carries the line's
        // linecost, linecost1, loadedcost and loadedcost1. Lines with zero or one row are left as
        // they are.
        MboSetRemote poLineSetRemote = getMboSet("POLINE");
        MboRemote poLineRemote;
        int i = 0;
        while ((poLineRemote = poLineSetRemote.getMbo(i)) != null) {
            MboSetRemote poCostSetRemote = poLineRemote.getMboSet("POCOST");
            if (poCostSetRemote.count() > 1) {
                poCostSetRemote.deleteAll();
                MboRemote newPOCostRemote = poCostSetRemote.add();
                newPOCostRemote.setValue("linecost", poLineRemote.getDouble("linecost"), 11L);
                newPOCostRemote.setValue("linecost1", poLineRemote.getDouble("linecost1"), 11L);
                newPOCostRemote.setValue("loadedcost", poLineRemote.getDouble("loadedcost"), 11L);
                newPOCostRemote.setValue("loadedcost1", poLineRemote.getDouble("loadedcost1"), 11L);
            }
            i++;
        }
    }

    public boolean isPOBuyAhead() throws MXException, RemoteException {
        return getBoolean("buyahead");
    }

    public void appValidate() throws MXException, RemoteException {
        String poType = getString("potype");
        // A potype that does not translate to an internal value fails validation.
        String maxType = getTranslator().toInternalString("POTYPE", poType);
        if (maxType == null)
            throw new MXApplicationException("po", "potypeisrequired");
        // An internal PO must name both the supplying site and its storeroom.
        if (getBoolean("internal") && (getString("storelocsiteid").equals("") || getString("storeloc").equals("")))
            throw new MXApplicationException("po", "fromsiterequired");
    }

    public boolean isPOStatusAPPR() throws MXException, RemoteException {
        return getInternalStatus().equals("APPR");
    }

    public boolean isPOStatusINPRG() throws MXException, RemoteException {
        return getInternalStatus().equals("INPRG");
    }

    /**
     * Returns seven values in a fixed order: changedate, description, the receipts value (or
     * mnetsent when receipts is empty, or ""), changeby, the poRef message text, ponum and vendor.
     */
    public Vector getPORecord() throws MXException, RemoteException {
        Vector v = new Vector();
        v.addElement(getMboValueData("changedate").getData());
        v.addElement(getMboValueData("description").getData());
        if (!getMboValueData("receipts").getData().equals(""))
            v.addElement(getMboValueData("receipts").getData());
        else if (!getMboValueData("mnetsent").getData().equals(""))
            v.addElement(getMboValueData("mnetsent").getData());
        else
            v.addElement("");
        v.addElement(getMboValueData("changeby").getData());
        v.addElement(Resolver.getResolver().getMessage("mr", "poRef").getMessage());
        v.addElement(getMboValueData("ponum").getData());
        v.addElement(getMboValueData("vendor").getData());
        return v;
    }

    /**
     * Names of header fields that copy() leaves out, checked by skipCopyField. It is static and
     * shared by every PO object, and duplicate and createChangeOrder edit it only while holding
     * its lock.
     */
    private static HashSet<String> skipFieldCopy = new HashSet<String>();
    /**
     * Set by loadSkipFieldCopyHashSet before it adds the names, so it never runs twice.
     */
    private static boolean isHashSetLoaded = false;

    /**
     * Copies this PO with its lines, terms and (unless revising) attachments, then resets line
     * costs and flags. While "po.REVISEPO" is posted the copy keeps the dates, numbers, site and
     * receipt fields a revision needs. canDuplicate runs before the lock is taken.
     */
    public MboRemote duplicate() throws MXException, RemoteException {
        canDuplicate();
        // the skip set is shared by every PO, so duplicates take turns with it
        synchronized (skipFieldCopy) {
        // Java locks are reentrant, so createChangeOrder can call this method while it already
        // holds the lock.
        if (!isHashSetLoaded)
            loadSkipFieldCopyHashSet();
        // a revision also copies these fields
        if (MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo())) {
            // The fourteen names removed here are all in the base set, and the finally block adds
            // the same fourteen back, so the shared set returns to its loaded state.
            skipFieldCopy.remove("ENDDATE");
            skipFieldCopy.remove("EXCHANGEDATE");
            skipFieldCopy.remove("EXCHANGERATE");
            skipFieldCopy.remove("FOLLOWUPDATE");
            skipFieldCopy.remove("HISTORYFLAG");
            skipFieldCopy.remove("PONUM");
            skipFieldCopy.remove("ORDERDATE");
            skipFieldCopy.remove("ORGID");
            skipFieldCopy.remove("ORIGINALPONUM");
            skipFieldCopy.remove("RECEIPTS");
            skipFieldCopy.remove("REQUIREDDATE");
            skipFieldCopy.remove("SITEID");
            skipFieldCopy.remove("STARTDATE");
            skipFieldCopy.remove("VENDELIVERYDATE");
        }
        try {
        // copy() asks skipCopyField about each field, so the edits above decide which values the
        // new PO keeps.
        MboRemote newPORemote = copy();
        if (MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo())) {
            // A revision's ponum is cleared here; revisePO sets it back to this PO's number.
            newPORemote.setValue("ponum", "", 11L);
            // When the revision is created from another site, its status is forced to the external
            // WAPPR value.
            if (!getInsertSite().equalsIgnoreCase(getString("siteid"))) {
                String wapprStatus = getTranslator().toExternalDefaultValue("POSTATUS", "WAPPR", this);
                if (!newPORemote.getString("STATUS").equalsIgnoreCase(wapprStatus))
                    newPORemote.setValue("status", wapprStatus, 11L);
            }
        }
        // A plain duplicate copies attachments here; revisePO copies them itself after this method
        // returns.
        if (!MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo())) {
            MboSetRemote currentDoclinksSetRemote = getMboSet("DOCLINKS");
            if (!currentDoclinksSetRemote.isEmpty())
                currentDoclinksSetRemote.copy(newPORemote.getMboSet("DOCLINKS"));
        }
        // exchangerate is in the skip set, so it is copied by hand for every duplicate.
        newPORemote.setValue("exchangerate", getDouble("exchangerate"), 11L);
        MboSetRemote myPOLineSetRemote = getMboSet("POLINE");
        boolean obsoleteItemsSkipped = false;
        // lines with obsolete items are not copied from a history PO
        if (getBoolean("historyflag")) {
            // For a history PO, lines whose item is obsolete in the line's organization are left
            // out, and the new header totals are recomputed from the lines kept.
            String obsoleteSynList = getTranslator().toExternalList("ITEMSTATUS", "OBSOLETE", this);
            myPOLineSetRemote.setWhere(" exists (select 1 from itemorginfo where itemnum=poline.itemnum and itemsetid=poline.itemsetid and orgid=poline.orgid and status in ("
                    + obsoleteSynList + "))");
            myPOLineSetRemote.reset();
            // obsoleteItemsSkipped records whether any obsolete line exists, which later triggers
            // the warning.
            obsoleteItemsSkipped = !myPOLineSetRemote.isEmpty();
            myPOLineSetRemote = getMboSet("POLINE");
            myPOLineSetRemote.setWhere("1=1");
            if (obsoleteItemsSkipped) {
                myPOLineSetRemote.setWhere(" exists (select 1 from itemorginfo where itemnum=poline.itemnum and itemsetid=poline.itemsetid and orgid=poline.orgid and status not in ("
                        + obsoleteSynList + "))");
                // The new pretaxtotal and each totaltaxN are the sums over the non-obsolete lines
                // only.
                newPORemote.setValue("pretaxtotal", myPOLineSetRemote.sum("linecost"), NOACCESSCHECK);
                TaxUtility taxutil = TaxUtility.getTaxUtility();
                for (int i = 1; i <= taxutil.getNumberofTaxes(); i++)
                    newPORemote.setValue("totaltax" + i, myPOLineSetRemote.sum("tax" + i), NOACCESSCHECK);
            }
        }
        // Any query-by-example filter is cleared and the set re-read before copying, so a user
        // filter does not limit which lines are copied.
        myPOLineSetRemote.resetQbe();
        myPOLineSetRemote.reset();
        if (!myPOLineSetRemote.isEmpty()) {
            myPOLineSetRemote.copy(newPORemote.getMboSet("POLINE"));
            if (obsoleteItemsSkipped) {
                // The warning is added once, and only when obsolete lines were left out and at
                // least one line was still copied.
                getThisMboSet().addWarning(new MXApplicationException("common", "obsoleteItemsSkippedOnDup"));
                obsoleteItemsSkipped = false;
            }
        }
        // clear the terms of the new PO before copying the terms of this PO
        MboSetRemote newPOTerms = newPORemote.getMboSet("POTERM");
        // Terms are removed from position 0 until none are left, so the new PO holds only the
        // terms copied from this PO.
        while (newPOTerms.getMbo(0) != null)
            newPOTerms.remove(0);
        MboSetRemote myPOTermSetRemote = getMboSet("POTERM");
        if (!myPOTermSetRemote.isEmpty())
            myPOTermSetRemote.copy(newPORemote.getMboSet("POTERM"));
        // On an internal copy, vendor and contract stay locked and the storeroom fields are
        // editable.
        if (newPORemote.getBoolean("internal")) {
            newPORemote.setFieldFlag("vendor", READONLY, true);
            newPORemote.setFieldFlag("contractrefnum", READONLY, true);
            newPORemote.setFieldFlag("storelocsiteid", READONLY, false);
            newPORemote.setFieldFlag("storeloc", READONLY, false);
        }
        MboSetRemote poLineSetRemote = newPORemote.getMboSet("POLINE");
        MboRemote poLineRemote;
        for (int i = 0; (poLineRemote = poLineSetRemote.getMbo(i)) != null; i++) {
            // Lines with no item number cannot be issued or stocked, so issue and storeloc are
            // locked.
            if (poLineRemote.getString("itemnum").equals("")) {
                poLineRemote.setFieldFlag("issue", READONLY, true);
                poLineRemote.setFieldFlag("storeloc", READONLY, true);
            }
            // Inspection is locked when goods move within the same site on an internal PO.
            if (newPORemote.getBoolean("internal")
                    && newPORemote.getString("storelocsiteid").equalsIgnoreCase(poLineRemote.getString("tositeid")))
                poLineRemote.setFieldFlag("inspectionrequired", READONLY, true);
            // proratecost is reset to 0 and linecost set to its current value. For a revision,
            // tax1 also gets flag 512L and is set to its own value.
            if (poLineRemote.getBoolean("prorateservice")) {
                poLineRemote.setValue("proratecost", 0.0, NOACCESSCHECK);
                poLineRemote.setValue("linecost", poLineRemote.getDouble("linecost"), NOACCESSCHECK);
                if (MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo())) {
                    poLineRemote.setValue("proratecost", 0.0, 11L);
                    poLineRemote.setFieldFlag("tax1", 512L, true);
                    poLineRemote.setValue("tax1", poLineRemote.getDouble("tax1"), NOACCESSCHECK);
                }
            } else if (!((POLineRemote) poLineRemote).isServiceType()) {
                poLineRemote.setValue("proratecost", 0.0, NOACCESSCHECK);
                // unitcost is read before linecost is set and written back after, so the line ends
                // with the unit cost it was copied with.
                double initUnitCost = poLineRemote.getDouble("unitcost");
                poLineRemote.setValue("linecost", poLineRemote.getDouble("linecost"), NOACCESSCHECK);
                poLineRemote.setValue("unitcost", initUnitCost, 11L);
                if (MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo())) {
                    poLineRemote.setValue("proratecost", 0.0, 11L);
                    poLineRemote.setFieldFlag("tax1", 512L, true);
                    poLineRemote.setValue("tax1", poLineRemote.getDouble("tax1"), NOACCESSCHECK);
                }
            } else {
                // Service lines without proration get an editable receiptreqd.
                poLineRemote.setFieldFlag("receiptreqd", READONLY, false);
            }
            // This test uses the source PO's storeloc, not the new PO's.
            if (newPORemote.getBoolean("internal") && getString("storeloc").length() > 0) {
                poLineRemote.setFieldFlag("restype", READONLY, false);
                if (poLineRemote.getString("restype").length() > 0) {
                    String internalValue = getTranslator().toInternalString("displayrestype", poLineRemote.getString("restype"));
                    if ((internalValue.compareTo("HARD") == 0) || (internalValue.compareTo("SOFT") == 0))
                        poLineRemote.setFieldFlag("REQDELIVERYDATE", REQUIRED, false);
                    else
                        poLineRemote.setFieldFlag("REQDELIVERYDATE", REQUIRED, true);
                }
            }
            ((POLineRemote) poLineRemote).setFieldsInitDuplicate();
        }
        return newPORemote;
        } finally {
        // restore the skipped fields after a revision
        if (MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo())) {
            // These adds run whether the copy worked or not, so a failed revision still leaves the
            // shared set complete.
            skipFieldCopy.add("ENDDATE");
            skipFieldCopy.add("EXCHANGEDATE");
            skipFieldCopy.add("EXCHANGERATE");
            skipFieldCopy.add("FOLLOWUPDATE");
            skipFieldCopy.add("HISTORYFLAG");
            skipFieldCopy.add("PONUM");
            skipFieldCopy.add("ORDERDATE");
            skipFieldCopy.add("ORGID");
            skipFieldCopy.add("ORIGINALPONUM");
            skipFieldCopy.add("RECEIPTS");
            skipFieldCopy.add("REQUIREDDATE");
            skipFieldCopy.add("SITEID");
            skipFieldCopy.add("STARTDATE");
            skipFieldCopy.add("VENDELIVERYDATE");
        }
        }
        }
    }

    /**
     * Loads the base list of header fields left out of every copy, such as status, dates, numbers
     * and integration ids. STATUS is added twice; the set keeps one entry, giving 28 names.
     */
    private static void loadSkipFieldCopyHashSet() throws MXException, RemoteException {
        // The flag is set before the adds, so a second call made while these adds run does not
        // load the list again.
        isHashSetLoaded = true;
        skipFieldCopy.add("CHANGEBY");
        skipFieldCopy.add("CHANGEDATE");
        skipFieldCopy.add("ECOMSTATUSDATE");
        skipFieldCopy.add("ENDDATE");
        skipFieldCopy.add("EXCHANGEDATE");
        skipFieldCopy.add("EXCHANGERATE");
        skipFieldCopy.add("EXTERNALREFID");
        skipFieldCopy.add("FOLLOWUPDATE");
        skipFieldCopy.add("HISTORYFLAG");
        skipFieldCopy.add("MNETSENT");
        skipFieldCopy.add("PONUM");
        skipFieldCopy.add("ORDERDATE");
        skipFieldCopy.add("ORGID");
        skipFieldCopy.add("ORIGINALPONUM");
        skipFieldCopy.add("OWNERSYSID");
        skipFieldCopy.add("RECEIPTS");
        skipFieldCopy.add("REQUIREDDATE");
        skipFieldCopy.add("SENDERSYSID");
        skipFieldCopy.add("SITEID");
        skipFieldCopy.add("SOURCESYSID");
        skipFieldCopy.add("STARTDATE");
        skipFieldCopy.add("STATUS");
        skipFieldCopy.add("STATUSDATE");
        skipFieldCopy.add("VENDELIVERYDATE");
        skipFieldCopy.add("STATUS");
        skipFieldCopy.add("REVISIONNUM");
        skipFieldCopy.add("REVCOMMENTS");
        skipFieldCopy.add("INTERNALCHANGE");
        skipFieldCopy.add("IGNORECNTREV");
    }

    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
        // Matching is exact and case-sensitive against the upper-case names in the set, so the
        // field name must arrive in upper case.
        if (skipFieldCopy.contains(mvi.getName()))
            return true;
        // Once the set has been checked, the result is false whether or not a revision is posted.
        if (MXServer.getBulletinBoard().isPosted("po.REVISEPO", getUserInfo()))
            return false;
        return false;
    }

    /**
     * Turns this PO into a change order: it duplicates the PO under the given number as type CHG,
     * points the PR lines at the copy and cancels this PO. POLINENUM, MRNUM, MRLINENUM and
     * REQUESTEDBY are taken out of the line skip set for the copy and restored in finally.
     */
    public MboRemote createChangeOrder(String ponum, String description) throws MXException, RemoteException {
        // the PO and line skip sets are shared, so this takes its turn with duplicate()
        synchronized (skipFieldCopy) {
        // the change order keeps these line fields
        POLine.loadSkipFieldCopyHashSet();
        // Removing these names lets the change-order lines keep their line numbers, MR links and
        // requesters, which resetPONumOnPRLines needs to match PR lines.
        POLine.getHashSet().remove("POLINENUM");
        POLine.getHashSet().remove("MRNUM");
        POLine.getHashSet().remove("MRLINENUM");
        POLine.getHashSet().remove("REQUESTEDBY");
        MboRemote poRemote = null;
        try {
            // Auto-key is off during duplicate so no new PO number is generated; it is turned back
            // on afterwards, not restored to its earlier value.
            getThisMboSet().setAutoKeyFlag(false);
            poRemote = duplicate();
            getThisMboSet().setAutoKeyFlag(true);
            poRemote.setValue("ponum", ponum, 11L);
            // originalponum links the change order back to the PO it replaces.
            poRemote.setValue("originalponum", getString("ponum"), 11L);
            poRemote.setValue("description", description, 11L);
            poRemote.setValue("potype", getTranslator().toExternalDefaultValue("POTYPE", "CHG", this), 11L);
            MXServer.getBulletinBoard().post("PO.CREATECHGORDER", getUserInfo());
            // PR lines must be repointed before this PO is cancelled, so they are never left on a
            // cancelled PO.
            resetPONumOnPRLines(poRemote);
            String memo = Resolver.getResolver().getMessage("po", "AllowedCreationOfChangeOrder").getMessage();
            ((StatefulMbo) this).changeStatus(getTranslator().toExternalDefaultValue("POSTATUS", "CAN", this),
                    MXServer.getMXServer().getDate(), memo);
        } finally {
            // The four line fields are added back even if the change order failed.
            POLine.getHashSet().add("POLINENUM");
            POLine.getHashSet().add("MRNUM");
            POLine.getHashSet().add("MRLINENUM");
            POLine.getHashSet().add("REQUESTEDBY");
        }
        return poRemote;
    }
    }

    // point the PR lines of this PO to the new PO and its lines
    private void resetPONumOnPRLines(MboRemote newPO) throws MXException, RemoteException {
        SqlFormat sqf = new SqlFormat(getUserInfo(), "ponum = :1 and siteid = :2");
        sqf.setObject(1, "PRLINE", "ponum", getString("ponum"));
        sqf.setObject(2, "PRLINE", "siteid", getString("siteid"));
        MboSetRemote prLineSet = getMboSet("$prline", "prline", sqf.format());
        MboSetRemote newPOLineSet = newPO.getMboSet("POLINE");
        MboRemote prLineRemote;
        // A nested scan compares every PR line with every new line, so the work grows with the
        // product of the two counts.
        for (int i = 0; (prLineRemote = prLineSet.getMbo(i)) != null; i++) {
            MboRemote newPOLine;
            for (int j = 0; (newPOLine = newPOLineSet.getMbo(j)) != null; j++) {
                if (prLineRemote.getLong("polinenum") == newPOLine.getLong("polinenum"))
                    prLineRemote.setValue("polineid", newPOLine.getLong("polineid"), 11L);
            }
            prLineRemote.setValue("ponum", newPO.getString("ponum"), 11L);
        }
    }

    /**
     * Before the normal save, this releases the PR and RFQ lines tied to PO lines being deleted.
     * It then sends completed PRs with changed lines back to APPR and closed RFQs back to SENT,
     * and only then calls super.save.
     */
    public void save() throws MXException, RemoteException {
        MboSetRemote poLineSetRemote = getMboSet("POLINE");
        boolean rfqLineFound = false;
        StringBuffer rfqNums = new StringBuffer("(");
        boolean atLeastOneLineToBeDeleted = false;
        boolean firstRFQRecord = true;
        // The same :1 binding, this PO's number, is used in both subqueries.
        SqlFormat sqfp = new SqlFormat(getUserInfo(),
                "prnum in (select prnum from prline where ponum=:1) and siteid in (select siteid from prline where ponum=:1)");
        sqfp.setObject(1, "PRLINE", "ponum", getString("ponum"));
        // The set name includes poid, so each PO reads its own PR set.
        MboSetRemote mboPRSet = getMboSet("$getponum" + getLong("poid"), "pr", sqfp.format());
        UserInfo userInfo = getUserInfo();
        boolean isPNDREV = false;
        int previousRevnum = 0;
        // A pending revision with an approved predecessor records that revision number, so PR
        // lines still owned by it are kept.
        if (getInternalStatus().equalsIgnoreCase("PNDREV")) {
            MboRemote poApprRev = getApprRevision();
            if (poApprRev != null) {
                isPNDREV = true;
                previousRevnum = poApprRev.getInt("revisionnum");
            }
        }
        // release the PR and RFQ lines of deleted PO lines
        MboRemote poLineRemote;
        for (int i = 0; (poLineRemote = poLineSetRemote.getMbo(i)) != null; i++) {
            if (!poLineRemote.toBeDeleted())
                continue;
            atLeastOneLineToBeDeleted = true;
            String ponum = poLineRemote.getString("ponum");
            String polinenum = poLineRemote.getString("polinenum");
            SqlFormat sqlf = new SqlFormat(getUserInfo(), "ponum=:1 and polinenum=:2 and siteid=:3");
            sqlf.setObject(1, "RFQLINE", "ponum", ponum);
            sqlf.setObject(2, "RFQLINE", "polinenum", polinenum);
            sqlf.setObject(3, "RFQLINE", "siteid", poLineRemote.getString("siteid"));
            // At most one RFQ line per deleted PO line is used: the first in the set.
            MboSetRemote mboRFQLineSet = getMboSet("$rfqline" + poLineRemote.getLong("polineid"), "rfqline", sqlf.format());
            MboRemote rfqLine = mboRFQLineSet.getMbo(0);
            MboRemote prRemote;
            for (int m = 0; (prRemote = mboPRSet.getMbo(m)) != null; m++) {
                MboSetRemote prLineSet = prRemote.getMboSet("PRLINE");
                MboRemote prLineRemote;
                for (int n = 0; (prLineRemote = prLineSet.getMbo(n)) != null; n++) {
                    // Only interactive saves clear PR lines; a background save leaves them linked.
                    boolean sameLine = userInfo.isInteractive() && prLineRemote.getString("ponum").equals(ponum)
                            && prLineRemote.getString("polinenum").equals(polinenum)
                            && prLineRemote.getString("positeid").equalsIgnoreCase(poLineRemote.getString("siteid"));
                    // on a pending revision, keep PR lines that belong to the approved revision
                    if (sameLine && (!isPNDREV || prLineRemote.getInt("porevisionnum") != previousRevnum))
                        ((PRLineRemote) prLineRemote).setNullValuesToPOVariables();
                }
            }
            if (rfqLine != null) {
                ((RFQLine) rfqLine).setNullValuesToPOVariables();
                rfqLineFound = true;
                // The RFQ numbers build a quoted IN list with embedded quotes doubled, for example
                // ('R1','R''2'). A repeated number is harmless in an IN list.
                if (!firstRFQRecord)
                    rfqNums.append(",");
                rfqNums.append("'");
                rfqNums.append(rfqLine.getString("rfqnum").replace("'", "''"));
                rfqNums.append("'");
                firstRFQRecord = false;
            }
        }
        if (atLeastOneLineToBeDeleted) {
            // The list is closed only when it has content, since an empty "(" is never used as
            // SQL.
            if (rfqLineFound)
                rfqNums.append(")");
            MboSetRemote mboRFQSetRemote = null;
            if (rfqLineFound) {
                String rfqInClause = rfqNums.toString();
                SqlFormat sqf = new SqlFormat(getUserInfo(), "rfqnum in " + rfqInClause);
                mboRFQSetRemote = getMboSet("$rfq", "rfq", sqf.format());
            }
            // reopen completed PRs whose lines were changed
            PRRemote pr;
            for (int j = 0; (pr = (PRRemote) mboPRSet.getMbo(j)) != null; j++) {
                boolean doNotChangeStatus = false;
                StatefulMboRemote sMboRemote = pr;
                // Only completed PRs are considered; a PR goes back to APPR when any of its lines
                // was changed, for example by the clearing above.
                if (!pr.getInternalStatus().equals("COMP"))
                    continue;
                MboSetRemote prLineSet = pr.getMboSet("PRLINE");
                MboRemote prLineRemote;
                for (int n = 0; (prLineRemote = prLineSet.getMbo(n)) != null; n++) {
                    if (prLineRemote.isModified()) {
                        doNotChangeStatus = true;
                        break;
                    }
                }
                if (doNotChangeStatus) {
                    String ownersysid2 = pr.getString("ownersysid");
                    IntegrationServiceRemote intserv = (IntegrationServiceRemote) ((AppService) getMboServer())
                            .getMXServer().lookup("INTEGRATION");
                    // When integration rules ("POPR") give the owner system control, the PR keeps
                    // its COMP status.
                    boolean useIntegration = intserv.useIntegrationRules(getString("ownersysid"), ownersysid2, "POPR", getUserInfo());
                    if (!useIntegration) {
                        String approveString = ((PR) pr).getTranslator().toExternalDefaultValue("PRSTATUS", "APPR", this);
                        String memo = Resolver.getResolver().getMessage("po", "AllowCloseToAppr").getMessage();
                        // pr.ALLOWCLOSETOAPPR allows the COMP-to-APPR change and is removed in
                        // finally even if the change fails.
                        MXServer.getBulletinBoard().post("pr.ALLOWCLOSETOAPPR");
                        try {
                            sMboRemote.changeStatus(approveString, MXServer.getMXServer().getDate(), memo, NOACCESSCHECK);
                        } finally {
                            MXServer.getBulletinBoard().remove("pr.ALLOWCLOSETOAPPR");
                        }
                    }
                }
            }
            // set closed RFQs back to sent
            if (mboRFQSetRemote != null) {
                RFQRemote rfq;
                for (int x = 0; (rfq = (RFQRemote) mboRFQSetRemote.getMbo(x)) != null; x++) {
                    StatefulMboRemote sMboRemote = rfq;
                    if (rfq.getInternalStatus().equals("CLOSE")) {
                        String sentString = ((RFQ) rfq).getTranslator().toExternalDefaultValue("RFQSTAT", "SENT", this);
                        String memo = Resolver.getResolver().getMessage("rfq", "AllowCloseToSent").getMessage();
                        // rfq.ALLOWCLOSETOSENT likewise allows CLOSE to SENT only for the length
                        // of the call.
                        MXServer.getBulletinBoard().post("rfq.ALLOWCLOSETOSENT");
                        try {
                            sMboRemote.changeStatus(sentString, MXServer.getMXServer().getDate(), memo);
                        } finally {
                            MXServer.getBulletinBoard().remove("rfq.ALLOWCLOSETOSENT");
                        }
                    }
                }
            }
        }
        // The normal save runs after the PR and RFQ changes have been made.
        super.save();
    }

    public void generateAutoKey() throws RemoteException, MXException {
        // Only a record being added gets an automatic ponum; any other record throws
        // CantGenAutoKey, naming this object.
        if (toBeAdded()) {
            getMboValue("ponum").autoKey();
            return;
        }
        Object[] param = {getName()};
        throw new MXAccessException("access", "CantGenAutoKey", param);
    }

    /**
     * After the superclass sets up a related set, a POLINE set is moved to the PO set's position
     * in the transaction when it sits after it. Editability rules are then applied to the related
     * set.
     */
    public void initRelationship(String relationName, MboSetRemote mboSet) throws MXException, RemoteException {
        super.initRelationship(relationName, mboSet);
        // move the PO line set to the position of the PO set in the transaction
        if (mboSet instanceof POLineSet && relationName.equals("POLINE")) {
            MXTransaction trn = getThisMboSet().getMXTransaction();
            boolean hasexception = false;
            int poIndex = 0;
            try {
                // If the PO set is not in the transaction, nothing is moved.
                poIndex = trn.indexOf(getThisMboSet());
            } catch (MXObjectNotFoundException e) {
                hasexception = true;
            }
            if (!hasexception && trn.indexOf(mboSet) > poIndex)
                trn.setIndexOf(mboSet, poIndex);
        }
        setRelatedMboEditibility(relationName, mboSet);
    }

    /**
     * Applies status rules to a related set. History POs and their related sets become read-only,
     * except the change-status, purchase-view and lease-view sets. APPR, INPRG and HOLD lock the
     * header fields and POTERM, and receipt input sets learn which relationship built them.
     */
    public void setRelatedMboEditibility(String relationName, MboSetRemote relatedSet) throws MXException, RemoteException {
        // New records are left fully editable.
        if (toBeAdded())
            return;
        if (getBoolean("HistoryFlag")) {
            setFlag(READONLY, true);
            if (!(relatedSet instanceof POChangeStatusSet) && !(relatedSet instanceof PurchViewSet)
                    && !(relatedSet instanceof LeaseViewSet))
                relatedSet.setFlag(READONLY, true);
        }
        if (getInternalStatus().equalsIgnoreCase("APPR") || getInternalStatus().equalsIgnoreCase("INPRG")
                || getInternalStatus().equalsIgnoreCase("HOLD"))
            setEditibilityFlags(true);
        if (relationName.equals("POTERM") && (getInternalStatus().equalsIgnoreCase("APPR")
                || getInternalStatus().equalsIgnoreCase("INPRG") || getInternalStatus().equalsIgnoreCase("HOLD")))
            relatedSet.setFlag(READONLY, true);
        // Each receipt input set is given the relationship name it was fetched through.
        if (relationName.equals("MATRECEIPTINPUT"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("MATRECEIPTINPUT");
        if (relationName.equals("SERVRECEIPTINPUT"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("SERVRECEIPTINPUT");
        if (relationName.equals("RETURNRECEIPTINPUT"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("RETURNRECEIPTINPUT");
        if (relationName.equals("ASSETSTORETURN"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("ASSETSTORETURN");
        if (relationName.equals("RETURNRECEIPTINPUTSRV"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("RETURNRECEIPTINPUTSRV");
        if (relationName.equals("VOIDRECEIPTINPUT"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("VOIDRECEIPTINPUT");
        if (relationName.equals("VOIDRECEIPTINPUTSRV"))
            ((ReceiptInputSet) relatedSet).setRelationshipStringFromPO("VOIDRECEIPTINPUTSRV");
    }

    private boolean canEditPOLine() throws MXException, RemoteException {
        String internalPOStatus = getInternalStatus();
        // Only WAPPR returns false; every other status returns true.
        if (internalPOStatus.equalsIgnoreCase("WAPPR"))
            return false;
        return true;
    }

    public void poSentToVendor() throws MXException, RemoteException {
        String[] params = new String[2];
        params[0] = getString("ponum");
        params[1] = getString("vendor");
        // A PO already marked as sent, with an mnetsent value other than "ERROR", throws
        // RequestWillBeSent with ponum and vendor; a null or ERROR value passes.
        if (!isNull("mnetsent") && !getString("mnetsent").equalsIgnoreCase(Error))
            throw new MXApplicationException("po", "RequestWillBeSent", params);
    }

    public void modify() throws MXException, RemoteException {
        // changeby and changedate are stamped only on the first change to this object; isModified
        // then stays true for the life of the object.
        if (!isModified) {
            isModified = true;
            setValue("changeby", getUserInfo().getUserName(), 11L);
            setValue("changedate", ((AppService) getMboServer()).getMXServer().getDate(), 11L);
        }
    }

    /**
     * Adds a PO line to this PO for each selected PR line. PR headers are looked up only when the
     * PR number or site changes, and the vendor is taken from the first PR when this PO has none.
     */
    public void copyPRToCurrentPO(MboSetRemote sourcePRLineSet) throws MXException, RemoteException {

        if (sourcePRLineSet.isEmpty())
            return;
		Vector prLineSize = sourcePRLineSet.getSelection();
		if(prLineSize.size() == 0)
			return;
        // Sorting by PR number puts the lines of one PR next to each other, so each PR header is
        // fetched once.
        sourcePRLineSet.setOrderBy("prnum, prlinenum");
        sourcePRLineSet.resetWithSelection();
        MboSetRemote prLineSet = null;
        MboSetRemote poLineSet;
        MboRemote prLine;
        MboRemote prMbo= null;
        MboRemote returnPOLine;
        poLineSet = getMboSet("POLINE");
		int i = 0;
        String olderPRNum = null, newerPRNum = null;
        String olderSiteID = null, newerSiteID = null;
        returnPOLine = null;
        while ((prLine = sourcePRLineSet.getMbo(i)) != null) {

            newerPRNum = prLine.getString("prnum");
            newerSiteID = prLine.getString("siteid");
            long sourcePRLineID = prLine.getLong("prlineid");
            // The PR number is compared without case and the site is checked as well, so the same
            // number at two sites counts as two PRs.
            if(!newerPRNum.equalsIgnoreCase(olderPRNum) || !newerSiteID.equalsIgnoreCase(olderSiteID)){
                SqlFormat sql = new SqlFormat(this,"prnum=:1 and siteid=:2");
                sql.setObject(1, "PR", "prnum", newerPRNum);
                sql.setObject(2, "PR", "siteid", prLine.getString("siteid"));
                // The set name includes the loop index, so each header lookup gets its own set.
                prMbo = getMboSet("$getpr" + i, "PR",sql.format()).getMbo(0);
                olderPRNum = newerPRNum;
                olderSiteID = newerSiteID;
                // PR terms are compared with this PO's terms and copied as needed, once per PR.
                compareCopyTerms(prMbo);
                if (this.getString("vendor").equals(""))
                   this.setValue("vendor",prMbo.getString("vendor"), NOACCESSCHECK);
                prLineSet = prMbo.getMboSet("PRLINE");
                // The PR's line set is made writable, since createPOLineFromPR writes PO links
                // back onto its lines.
                prLineSet.setFlag(READONLY, false);
            }
            int k = 0;
            // The matching PR line is found by prlineid within the header's own line set, so the
            // copy works on that set's line rather than on the selection.
            while ((prLine = prLineSet.getMbo(k)) != null) {
                if (sourcePRLineID != prLine.getLong("prlineid"))  {
                    k++;
                    continue;
                }
                returnPOLine = createPOLineFromPR(prMbo, prLine, poLineSet);                
                break;
            }
            i++;
        }    
    }
	/**
	 * Creates new POs from the selected PR lines. Each line joins a PO already made in this call
	 * for the same vendor or contract, or starts a new one: a release for a contract that creates
	 * releases, a standard PO otherwise. A warning then reports how many POs were created and the
	 * first and last numbers.
	 */
	public void copyPRToNewPO(MboSetRemote sourcePRLineSet) throws MXException, RemoteException
	{
        if (sourcePRLineSet.isEmpty())
            return;
		Vector prLineSize = sourcePRLineSet.getSelection();
		if(prLineSize.size() == 0)
			return;
        // Sorting by contract first groups the lines that will share a release or contract PO.
        sourcePRLineSet.setOrderBy("contractrefnum, prnum, prlinenum");
        sourcePRLineSet.resetWithSelection();
        MboSetRemote prLineSet = null;
        MboRemote sourcePRLine;
        MboRemote prLine;
		MboRemote myPRMbo = null;
		MboRemote myPOMbo = null;
		int i = 0;
		String olderPRNum = null, newerPRNum = null;
        Vector alreadyCreatedPOs = new Vector();
        boolean prChangeMaxVar = getMboServer().getMaxVar().getBoolean("PRCHANGE",getOrgSiteForMaxvar("PRCHANGE"));
        // POs created so far, to add further lines to
        Hashtable releasePOHash = new Hashtable();
        Hashtable standardPOHash = new Hashtable();
        
		while ((sourcePRLine = sourcePRLineSet.getMbo(i)) != null) {
            newerPRNum = sourcePRLine.getString("prnum");
			// Check if this function is available...
			sigOptionAccessAuthorized("COPYPRLNPO");
			if (!newerPRNum.equals(olderPRNum)) {
                SqlFormat sql = new SqlFormat(this,"prnum=:1 and siteid=:2");
                sql.setObject(1, "PR", "prnum", newerPRNum);
                sql.setObject(2, "PR", "siteid", sourcePRLine.getString("siteid"));
                myPRMbo = getMboSet("$getpr" + i, "PR",sql.format()).getMbo(0);
				olderPRNum = newerPRNum;
                prLineSet = myPRMbo.getMboSet("PRLINE");
                prLineSet.setFlag(READONLY, false);
            }

            // if the current PRLine has no contract, then match based on vendor
            if (sourcePRLine.getString("contractrefnum").equals("")) {
                // A line without a contract joins the first earlier standard PO for the same
                // vendor, or a new PO is created from this PR.
                myPOMbo = ((PR)myPRMbo).findMatchedPOVendor(myPRMbo, standardPOHash);
                if(myPOMbo ==null){
                    myPOMbo = ((PR) myPRMbo).createPOHeaderFromPR(null, myPRMbo.getString("description"), myPRMbo);
                    alreadyCreatedPOs.addElement(myPOMbo);
                    standardPOHash.put(myPOMbo.getString("ponum"), myPOMbo);
                }

            } else {
                MboRemote contractRemote = sourcePRLine.getMboSet("CONTRACTREF").getMbo(0);
                MboRemote contractTypeRemote = checkContractType(contractRemote);

                // Contracts that create releases, other than leases, get a release PO. A matched
                // PO whose contract differs from this line's contract is not used, and a new
                // release is made.
                if (!(contractTypeRemote instanceof LeaseView) && contractTypeRemote.getBoolean("createrel")) {
                    // create a release or add the line to an existing release
                    myPOMbo = ((PR) myPRMbo).findMatchedPOVendor(contractRemote, releasePOHash);
					if (myPOMbo == null || !myPOMbo.getString("contractrefnum").equalsIgnoreCase(contractRemote.getString("contractnum"))) {  // no po exist or existing po is not the right release
						myPOMbo = ((PR) myPRMbo).createPOHeaderFromPR(null,null,contractRemote);
						((PO)myPOMbo).updateReleasePO(contractRemote);
						alreadyCreatedPOs.addElement(myPOMbo);
						releasePOHash.put(contractRemote.getString("contractnum"), myPOMbo);
                    }
                } else {
                    // create a po or add the line to an existing po
                    myPOMbo = ((PR)myPRMbo).findMatchedPOVendor(contractRemote, standardPOHash);
                    if (myPOMbo == null) {
                        myPOMbo = ((PR) myPRMbo).createPOHeaderFromPR(null,null,contractRemote);
                        alreadyCreatedPOs.addElement(myPOMbo);
                        standardPOHash.put(contractRemote.getString("contractnum"), myPOMbo);
                    }
                }
            }
			int m = 0;
            while ((prLine = prLineSet.getMbo(m)) != null) {
			    // The PR line is matched by prlinenum within its PR.
			    if (sourcePRLine.getString("prlinenum").equals(prLine.getString("prlinenum"))) {
                    MboSetRemote poLineSet = myPOMbo.getMboSet("POLINE");
                    ((PO) myPOMbo).createPOLineFromPR(myPRMbo, prLine, poLineSet);
					break;
				}
				m++;
            }
            // if the PR's already been closed, don't try to close it again
            boolean prAlreadyClosed = ((PR) myPRMbo).getInternalStatus().equalsIgnoreCase("COMP");
            // close the PR when all of its lines are on a PO
            if (prChangeMaxVar && !prAlreadyClosed && alreadyCreatedPOs.size() != 0) {
                // The PR is closed only when PRCHANGE is on, it is not closed yet, at least one PO
                // was created, and all of its lines are filled in.
                if ( ((PR)myPRMbo).isLineContNumFilled(prLineSet)) {
                    if (((PR)myPRMbo).getInternalStatus().equalsIgnoreCase("WAPPR"))
                        MXServer.getBulletinBoard().post("pr.ALLOWWAPPRTOCLOSE",getUserInfo());
                    try {
                        String closeString = ((PR)myPRMbo).getTranslator().toExternalDefaultValue("PRSTATUS", "COMP", myPRMbo);
                        ((StatefulMbo) myPRMbo).changeStatus(closeString, MXServer.getMXServer().getDate() , "");
                    } finally {
                        // The post is removed only if it is present, covering the case where it
                        // was never posted.
                        if (MXServer.getBulletinBoard().isPosted("pr.ALLOWWAPPRTOCLOSE",getUserInfo()))
                            MXServer.getBulletinBoard().remove("pr.ALLOWWAPPRTOCLOSE",getUserInfo());
                    }
                }
            }
            i++;
		}
        if (alreadyCreatedPOs.isEmpty())
            return;
        StringBuffer displayString = new StringBuffer("");
        // Example: three created POs give the parameters "3", the first PO number and the last.
        displayString.append(alreadyCreatedPOs.size());
        String firstPONum = ((MboRemote)alreadyCreatedPOs.firstElement()).getString("ponum");
        String lastPONum = ((MboRemote)alreadyCreatedPOs.lastElement()).getString("ponum");
        Object[] params = new Object[] {displayString.toString(), firstPONum, lastPONum};
		MboSet thisMboSet = (MboSet) getThisMboSet();
        thisMboSet.addWarning(new MXApplicationException("po", "totalposcreated", params));
    }

    /**
     * Adds a PO line for each selected spare part that is not in the consignment exclusion list,
     * setting only its item number and item set.
     */
    public void copySpareParts(MboSetRemote sparePartSet) throws MXException, RemoteException {

        MboSetRemote poLineSet = getMboSet("POLINE");
        MboRemote sparePart;
        MboRemote poline ;
        boolean addItem = true;
        // Check for consigned spare parts
        String storeloc = poLineSet.getDefaultValue("storeloc");
        // The consignment check and its warning decide which spare parts are left out.
        Vector sparePartVec = checkConsignmentItems(poLineSet, storeloc);
       	if (!sparePartVec.isEmpty()) {
       		sparePartVec = showConsVendorWarningMessage(poLineSet, sparePartVec, storeloc);
       	}

        Vector selectedSparePartMbos = sparePartSet.getSelection();

        for(int index = 0; index < selectedSparePartMbos.size(); index++)
        {
            sparePart = (MboRemote) selectedSparePartMbos.elementAt(index);

            // A null selection entry ends the method early, without setting the consignment
            // warning flag.
            if (sparePart == null)
                return;

            addItem = true;
            // Spare parts are matched with the exclusion list by sparepartid.
            for (int j = 0; j < sparePartVec.size(); j++) {
                MboRemote spPart = (MboRemote) sparePartVec.elementAt(j);
                if (sparePart.getLong("sparepartid") == spPart.getLong("sparepartid")) {
                    addItem = false;
                    break;
                }
            }
            if (addItem) {
                poline = null;
                try {
                    poline = poLineSet.add();
                    poline.setValue("itemnum", sparePart.getString("itemnum"), NOACCESSCHECK);
                    poline.setValue("itemsetid", sparePart.getString("itemsetid"), NOACCESSCHECK);
                } catch (MXException e) {
                    // If setting the item fails with an MXException, the new line is deleted and
                    // removed before the error is rethrown; a RemoteException is not caught here.
                    poLineSet.deleteAndRemove(poline);
                    throw e;
                }
            }
        }
        // The flag is set after all parts are processed.
        setShowconswarningFlag(true);
    }

    /**
     * Fills a new receipt from its PO line and then makes the line read-only. Material receipts
     * get the remaining quantity; service receipts get the amounts already received and a choice
     * between quantity and amount entry.
     */
    private void setReceiptVariables(MboRemote receipt, MboRemote poLineRemote) throws MXException, RemoteException {
        
        receipt.setValue("ponum", poLineRemote.getString("ponum"), NOACCESSCHECK);
        // A receipt created under an invoice gets issuetype "!INVOICE!".
        if (receipt.getOwner() instanceof InvoiceRemote)
            receipt.setValue("issuetype", "!INVOICE!", NOACCESSCHECK);
        receipt.setValue("polinenum", poLineRemote.getString("polinenum"), NOACCESSCHECK);
		receipt.setValue("orderqty", poLineRemote.getDouble("orderqty"), 11L);
        // The exchange rate is read from the receipt after ponum and polinenum are set.
        double exchangeRate = receipt.getDouble("exchangerate");
        if (receipt instanceof MatRecTransRemote) {
			// Example: orderqty 10 with 4 received gives qtyrequested 6 and qtyalreadyrecvd 4.
			receipt.setValue("qtyrequested", poLineRemote.getDouble("orderqty")
										   - poLineRemote.getDouble("receivedqty"), NOACCESSCHECK);
			receipt.setValue("qtyalreadyrecvd", poLineRemote.getDouble("receivedqty"), 11L);
        }
        if (receipt instanceof ServRecTransRemote)  {
            // The received total is multiplied by the receipt's rate, so 200 received at rate 1.5
            // gives 300.
            receipt.setValue("LineCostAlreadyRecvd",
                 poLineRemote.getDouble("receivedtotalcost") * exchangeRate, 11L);  // apply the receipt's exchange rate
			receipt.setValue("QtyAlreadyRecvd",
                 poLineRemote.getDouble("receivedqty"), 11L);
            // currencylinecost is the amount not yet received, before the rate is applied:
            // linecost 500 minus 200 received gives 300.
            receipt.setValue("currencylinecost",
                 poLineRemote.getDouble("linecost")-poLineRemote.getDouble("receivedtotalcost"), 11L);  
            // A service line with no order quantity is received by amount, so quantity entry is
            // locked; otherwise amount and percentage entry are locked.
            if (poLineRemote.isNull("orderqty")) {
                receipt.setValue("amttoreceive",receipt.getDouble("linecost") - 
                    receipt.getDouble("linecostalreadyRecvd"), 11L);
				receipt.setFieldFlag("qtytoreceive", READONLY, true);
            } else {
				receipt.setFieldFlag("amttoreceive", READONLY, true);
				receipt.setFieldFlag("percentage", READONLY, true);
            }
        } 
		// The PO line is locked once a receipt against it exists in this transaction.
		poLineRemote.setFlag(READONLY, true);
    }

    private void setReturnVariables(MboRemote receipt, MboRemote poLineRemote, MboRemote matRecTransMbo) throws MXException, RemoteException {
        // receiptref links the return to the original material receipt before the common return
        // values are set.
        receipt.setValue("receiptref", matRecTransMbo.getLong("matrectransid"), NOACCESSCHECK);
        setReturnVariables(receipt, poLineRemote);
    }

    /**
     * Marks a new receipt as a completed return for the PO line. A material line returns to the
     * line's storeroom, and a rotating item returns one unit (-1).
     */
    private void setReturnVariables(MboRemote receipt, MboRemote poLineRemote) throws MXException, RemoteException {
        receipt.setValue("ponum", poLineRemote.getString("ponum"), NOACCESSCHECK);
        receipt.setValue("issuetype", "!RETURN!", 11L);
        receipt.setValue("polinenum", poLineRemote.getString("polinenum"), NOACCESSCHECK);
        // "!COMP!" is set without an access check, so the return is created already complete.
        receipt.setValue("status", "!COMP!", NOACCESSCHECK);
        if (!((POLineRemote) poLineRemote).isServiceType())
           receipt.setValue("tostoreloc", poLineRemote.getString("storeloc"), 11L);
		poLineRemote.setFlag(READONLY, true);  
        // check parent item for rotating
        ItemRemote item = (ItemRemote)poLineRemote.getMboSet("ITEM").getMbo(0);
        // A rotating item is tracked one asset at a time, so both quantity fields are set to -1.
        if (item != null && item.isRotating())  {
            receipt.setValue("receiptquantity", -1, 3L);
            receipt.setValue("quantity", -1, 3L);
        }
    }

    /**
     * Adds a PO line for each selected inventory-vendor row. Rows with an invalid item status stop
     * the whole call, and consignment rows the user excludes are skipped.
     */
    public void addInvVendorItemsToPOLine(MboSetRemote invVendorSetRemote) throws MXException, RemoteException {

        // When checkInvalidItemStatus returns true, no line is added.
        if (checkInvalidItemStatus(invVendorSetRemote))
            return;
        boolean addItem = true;
        MboSetRemote poLineSet = getMboSet("POLINE");
        MboRemote vendorItem;
        MboRemote poLineRemote;
        Vector vendorItemsVec;
  
        // Check for consigned items
        String storeloc = poLineSet.getDefaultValue("storeloc");
        vendorItemsVec = checkConsignmentItems(invVendorSetRemote, storeloc);
        if (!vendorItemsVec.isEmpty()) {
           vendorItemsVec = showConsVendorWarningMessage(invVendorSetRemote, vendorItemsVec, storeloc);
        }
        int i = 0;
        while ((vendorItem = invVendorSetRemote.getMbo(i)) != null) {
			addItem = true;
            int j=0;
            if (!vendorItem.isSelected()){
                i++;
                continue;
            }
            // Excluded rows are matched by invvendorid.
            while ((j < vendorItemsVec.size()) &&  vendorItem != null) {
                MboRemote vendV = (MboRemote) vendorItemsVec.elementAt(j);
                if (vendorItem.getLong("invvendorid") == vendV.getLong("invvendorid")) {
                   addItem = false;               
                   break;
                } else {
                   j++;
                }
            }
            if (addItem) {
                poLineRemote = poLineSet.add();
                ((POLine)poLineRemote).setVendorItem(true);
                // itemnum gets flag 512L before it is set.
                poLineRemote.setFieldFlag ("itemnum",512L,true);
                poLineRemote.setValue("manufacturer", vendorItem.getString("manufacturer"), NOACCESSCHECK);
                poLineRemote.setValue("modelnum", vendorItem.getString("modelnum"), NOACCESSCHECK);
                poLineRemote.setValue("catalogcode", vendorItem.getString("catalogcode"), NOACCESSCHECK);
                poLineRemote.setValue("conditioncode", vendorItem.getString("conditioncode"), 11L);
                // Manufacturer, model, catalog code and condition are written both before and
                // after itemnum, so the line ends with the vendor row's values whatever setting
                // itemnum does to them.
                MXServer.getBulletinBoard().post("po.DONTCLEARVENDORFIELDS", getUserInfo());
                poLineRemote.setValue("itemnum", vendorItem.getString("itemnum"), NOACCESSCHECK);
                MXServer.getBulletinBoard().remove("po.DONTCLEARVENDORFIELDS",getUserInfo());
                poLineRemote.setValue("orderunit", vendorItem.getString("orderunit"), NOACCESSCHECK);
                // A zero order quantity or last cost is not copied, so the line keeps its own
                // default.
                if (vendorItem.getDouble("orderqty") != 0)
                    poLineRemote.setValue("orderqty", vendorItem.getString("orderqty"), NOACCESSCHECK);
                if (vendorItem.getDouble("lastcost") !=0 )
                    poLineRemote.setValue("unitcost", vendorItem.getString("lastcost"), NOACCESSCHECK);
                poLineRemote.setValue("manufacturer", vendorItem.getString("manufacturer"), NOACCESSCHECK);
                poLineRemote.setValue("modelnum", vendorItem.getString("modelnum"), NOACCESSCHECK);
                poLineRemote.setValue("catalogcode", vendorItem.getString("catalogcode"), NOACCESSCHECK);
                poLineRemote.setValue("conditioncode", vendorItem.getString("conditioncode"), 11L);
                poLineRemote.setValue("orderunit", vendorItem.getString("orderunit"), 11L);

                // if default item has promdeliverytime
                if (vendorItem.getInt("promdeliverytime") != 0) {
                    Calendar calDate = new GregorianCalendar();
                    calDate.setTime(MXServer.getMXServer().getDate()); 
                    calDate.add(Calendar.DATE, vendorItem.getInt("promdeliverytime")); // number of days to add
                    poLineRemote.setValue("vendeliverydate", calDate.getTime(), NOACCESSCHECK);
                }
            }
			i++;
		}
        setShowconswarningFlag(true);
    }

	public void canDuplicate() throws MXException, RemoteException {
		// A revision may copy any PO, releases included.
		if (MXServer.getBulletinBoard().isPosted("po.REVISEPO",getUserInfo()))
			return;
	 // Check release and can't be duplicated.
        if (getString("potype").equalsIgnoreCase(
              getTranslator().toExternalDefaultValue("POTYPE", "REL", PO.this)))
	         throw new MXApplicationException("po", "cannotDuplicateRelease");   		
	}            

    public void addToReceiptVector(MboRemote receiptRemote) throws psdi.util.MXException, java.rmi.RemoteException {
        receiptVector.addElement(receiptRemote);
    }

	public void addToInvoiceLineVector(MboRemote invoiceLineRemote) throws psdi.util.MXException, java.rmi.RemoteException {
		invoiceLineVector.addElement(invoiceLineRemote);
    }

    public Vector getReceiptVector() throws psdi.util.MXException, java.rmi.RemoteException {
        return receiptVector;
    }

	public Vector getInvoiceLineVector() throws psdi.util.MXException, java.rmi.RemoteException {
		return invoiceLineVector;
	}

    /**
     * Changes status through the superclass and reports the result. A yes/no/cancel prompt is
     * passed on unchanged, so the user can answer it, and any other failure becomes
     * StatusChangeFailure.
     */
    public void changeStatus(String status,Date date,String memo, long accessModifier) throws MXException, RemoteException {
        MXException caughtException = null;
        MboSet thisMboSet = (MboSet)this.getThisMboSet();
        Object[] params = new Object[]{getString("PONUM"), status};
        // With bidirectional text support on, the PO number and status are wrapped for the user's
        // language before they go into messages.
        if (BidiUtils.isBidiEnabled()) {
            params[0] = BidiUtils.buildAndPush(getMboSetInfo(), 
                "PONUM", (String)(params[0]), getUserInfo().getLangCode());
            params[1] = BidiUtils.buildAndPush("", "", status, getUserInfo().getLangCode());
        }
        // The flag is set before the superclass runs, so POLINE reads made during the change go
        // through the getMboSet override.
        duringChangeStatus = true;
        try {
            super.changeStatus(status,date,memo,accessModifier);
        } catch (MXApplicationYesNoCancelException mxyesno) {
            throw mxyesno;
        } catch (Throwable thrownObject) {
            // Every other error is wrapped with the PO number and target status, keeping the
            // original as the cause.
            caughtException = new MXApplicationException("po", "StatusChangeFailure", params, thrownObject);
            throw caughtException;
        }
        MboRemote owner = getOwner(); 
         // A top-level PO always gets a success warning, except for a close while
         // dontShowCloseMessage is set; that flag is used up by the close and reset to false.
         if (owner == null) {
            String internalPOStatus = getTranslator().toInternalString("POSTATUS", status);
            if (internalPOStatus.equalsIgnoreCase("CLOSE") && dontShowCloseMessage) {
               dontShowCloseMessage = false;
            } else {
              thisMboSet.addWarning(new MXApplicationException("po", "StatusChangeSuccess", params));
            }
         } else {
           /***************************
            no success message when the PR
            belongs to a reorder
           ***************************/
           if ( owner instanceof PRRemote ) {
              // A PO owned by a PR reports success unless the PR itself belongs to a reorder; a PO
              // with any other owner gets no message.
              MboRemote ancestor = owner.getOwner();
              if ( ancestor == null ) {
                 thisMboSet.addWarning(new MXApplicationException("po", "StatusChangeSuccess", params));
              } else {
                 if ( ! (ancestor instanceof ReorderRemote) )
                    thisMboSet.addWarning(new MXApplicationException("po", "StatusChangeSuccess", params));
              }
           }
         }
	}

    /**
     * Creates a contract from this PO, with a contract line
     * for each PO line.
     */
    public void createContractFromPO(String contractNum,String description,String contractType) throws MXException, RemoteException {
        MboRemote newContract;
        // The six software contract types build the header from SFWVIEW; every other type uses the
        // general contract header.
        if (contractType.equalsIgnoreCase("SFWCONTRACT") || contractType.equalsIgnoreCase("ENTERPRISE")
            || contractType.equalsIgnoreCase("OEM") || contractType.equalsIgnoreCase("RETAIL")
            || contractType.equalsIgnoreCase("SELECT") || contractType.equalsIgnoreCase("SUBSCRIPTION")) {
            newContract = createSoftwareContractHeader(contractNum,description,contractType);
        } else  
            newContract = createContractHeader(contractNum,description,contractType);
        ((Contract)newContract).compareCopyTerms(this);
        // Terms are compared first, then every PO line becomes a contract line on the new
        // contract.
        MboSetRemote poLineSet = getMboSet("POLINE");
        MboRemote poLine;
        int i = 0;
		while (true) {
            poLine = poLineSet.getMbo(i);
            if (poLine == null)
                break;
            ((POLine)poLine).createContractLine(newContract);
        	i++;
        }
    }

    /**
     * This method confirms that all of the PO lines have an order unit
     * and that the PO is not internal, and is to be called before a
     * contract is created from the PO.
     * 
     * @throws MXException
     * @throws RemoteException
     */
    public void checkingBeforeCreateContract() throws MXException, RemoteException {
        // The first line with no order unit throws, naming its line number; the internal-PO check
        // runs only after all lines pass.
        MboSetRemote poLineSet = getMboSet("POLINE");
        int i = 0;
        while (true) {
            MboRemote poLine = poLineSet.getMbo(i);
            if (poLine == null)
                break;
            if (poLine.getString("orderunit").equals("")) {
                throw new MXApplicationException("contract", "enterOrderUnit",
                    new String[] { poLine.getString("polinenum") });
            }
            i++;
        }
        if (getBoolean("internal"))
            throw new MXApplicationException("po", "internalpo");
    }

    public void checkWAPPRStatus() throws MXException, RemoteException {
        // The status is translated to its internal value, so any WAPPR synonym passes.
        if (!getTranslator().toInternalString("POSTATUS", getString("status")).equals("WAPPR"))
            throw new MXApplicationException("po", "onlyWapprPOs");
    }

    // Copy default terms to po terms
    public void copyDefaultTerms() throws MXException, RemoteException {
       // Each default term becomes a PO term carrying its id, description, long description and
       // canedit flag. When canedit is false, the id and description are locked.
       MboSetRemote termSetRemote = getMboSet("DEFAULTPOTERM");
       MboSetRemote poTermSetRemote = getMboSet("POTERM");
       MboRemote termRemote, poTermRemote;
       if (!termSetRemote.isEmpty()) {
          int i = 0;
          while (true) {
              termRemote = termSetRemote.getMbo(i);
              if (termRemote == null)
                 break;
              poTermRemote = poTermSetRemote.add(NOACCESSCHECK);
              poTermRemote.setValue("TERMID",termRemote.getString("termid"),11L);
              poTermRemote.setValue("description",termRemote.getString("description"),11L);
              poTermRemote.setValue("description_longdescription",termRemote.getString("description_longdescription"),11L);
              poTermRemote.setValue("canedit",termRemote.getString("canedit"),11L);
              if ( ! poTermRemote.getBoolean("canedit") ) {
                 poTermRemote.setFieldFlag("TERMID",READONLY,true);
                 poTermRemote.setFieldFlag("DESCRIPTION",READONLY,true); 
              }
              i++;
          }
       }
    }

   public void updateReleasePO(MboRemote contractRemote) throws MXException, RemoteException {
       // Stamps the contract id, number and revision on this PO, makes it a release (REL) and
       // takes the contract's next release sequence number.
       setValue("contractrefid", contractRemote.getLong("contractid"), 11L);
	   setValue("contractrefnum", contractRemote.getString("contractnum"), 11L);
	   setValue("contractrefrev", contractRemote.getString("revisionnum"), 11L);
       setValue("potype", getTranslator().toExternalDefaultValue("POTYPE", "REL", PO.this), 11L);
       setValue("potypemode", "REL", 11L);

	   setValue("contreleaseseq", ((ContractRemote)contractRemote).getContractReleaseSeqNumber(), 11L);
   }

    /**
     * Creates invoices from the payment schedules of the PO lines on the first approval only. It
     * returns when any APPR entry already exists in the status history.
     */
    public void createInvoicesForSchedule() throws MXException, RemoteException {

        MboSetRemote statusSet = getMboSet("POSTATUS");
        MboRemote statusMbo = null;
        for (int i = 0; (statusMbo = statusSet.getMbo(i)) != null; i++) {
            if (this.getTranslator().toInternalString("POSTATUS", 
               statusMbo.getString("status"),PO.this).equals("APPR"))
           return;
       }

        Date currDate = MXServer.getMXServer().getDate();

        MboSetRemote poLineSet = getMboSet("POLINE");
        MboRemote poLine = null;
        for (int i=0; (poLine = poLineSet.getMbo(i)) != null; i++) {

           // Only the first schedule of a line is used. Only its lines with the POAPPR action
           // create invoices.
           MboSetRemote scheduleSet = poLine.getMboSet("SCHPURCHVIEW");
           if (!scheduleSet.isEmpty()) {
               MboRemote schedule = scheduleSet.getMbo(0);
               MboSetRemote scheduleLineSet = schedule.getMboSet("SCHEDULELINE");
               MboRemote scheduleLine = null;
               for (int x=0; (scheduleLine = scheduleLineSet.getMbo(x)) != null; x++) {
                   if (getTranslator().toInternalString("SCHEDACTION",
                       scheduleLine.getString("action"),PO.this).equals("POAPPR")) {
                       MboSetRemote invoiceSet = ((Mbo)this).getMboSet("$createinvoice"+x, "INVOICE");
                       InvoiceRemote newInvoice = (InvoiceRemote) invoiceSet.add();
                       // A schedule line with a day interval gives a SCHED invoice; one without
                       // gives WAPPR.
                       if (scheduleLine.getInt("daysinterval") != 0) {
                          newInvoice.setValue("status",
                             getTranslator().toExternalDefaultValue("IVSTATUS","SCHED",PO.this), 11L);
                       } else {
                          newInvoice.setValue("status",
                             getTranslator().toExternalDefaultValue("IVSTATUS","WAPPR",PO.this), 11L);
                       }

                       newInvoice.setValue("positeid", this.getString("siteid"), 11L);
                       newInvoice.setValue("documenttype", 
                          getTranslator().toExternalDefaultValue("INVTYPE","SCHED",PO.this), 11L);
                       newInvoice.setValue("ponum", this.getString("ponum"), 11L);
                       newInvoice.setValue("vendor", this.getString("vendor"), 3L);
                       newInvoice.setValue("paymentterms", this.getString("paymentterms"), 11L);
                       newInvoice.setValue("currencycode", this.getString("currencycode"), NOACCESSCHECK);
                       newInvoice.setValue("description", this.getString("description"), 11L);
                       newInvoice.setValue("contractrefid",poLine.getString("contractrefid"), 11L);
                       newInvoice.setValue("contractrefnum",poLine.getString("contractrefnum"), 11L);
                       newInvoice.setValue("contractrefrev",poLine.getString("contractrefrev"), 11L);
                       if (!scheduleLine.isNull("scheduleid"))
                           newInvoice.setValue("scheduleid",scheduleLine.getLong("scheduleid"), 11L);
                       newInvoice.setValue("schedulenum",schedule.getDouble("schedulenum"), 11L);
                       newInvoice.setValue("targinvstatus",scheduleLine.getString("targinvstatus"), 11L);
                       // The due date is today plus daysinterval days; for example, 30 gives a
                       // date thirty days ahead.
                       Calendar calDate = Calendar.getInstance();
                       calDate.setTime(currDate); 
                       calDate.add(Calendar.DATE, scheduleLine.getInt("daysinterval")); // number of days to add
                       newInvoice.setValue("duedate", calDate.getTime(), 11L);

                       // create invoice line for the invoice
                       MboRemote invoiceLine = (InvoiceLineRemote) 
                           newInvoice.createInvoiceForPurchSched(poLine,scheduleLine,null);

                       // An invoice due at once whose target status is APPR is approved straight
                       // away; others keep their first status.
                       if (scheduleLine.getInt("daysinterval") == 0) {
                          if (getTranslator().toInternalString("IVSTATUS",
                             scheduleLine.getString("targinvstatus"),PO.this).equals("APPR")) {
                             String status = getTranslator().toExternalDefaultValue("IVSTATUS","APPR",PO.this);
                             newInvoice.changeStatus(status,MXServer.getMXServer().getDate(),
                                      "Approved by PO approval for payment schedule",
                                  false);
                          }
                       }
                   }
               }
           }
        }


    }


   public void canDelete() throws MXException, RemoteException {
      // Every delete attempt throws cannotdeletepo, so POs are never deleted through this object.
      throw new MXApplicationException("po","cannotdeletepo");
   }

   public void checkingBeforeCompleteReceipts() throws MXException, RemoteException {
       String status = getInternalStatus();
       // Receipts can be completed only while the PO is APPR or INPRG.
       if (!status.equalsIgnoreCase("APPR") && !status.equalsIgnoreCase("INPRG")){
          throw new MXApplicationException("po","cannotCompleteLine"); 
       }
   }

	/**
	 * Walks the receipt set that matches the given record's type: service receipts without cost
	 * for a material receipt, material receipt parents otherwise. Each pass overwrites wo, so the
	 * result comes from the last receipt in the set, and it is null when the set is empty.
	 */
	public MboRemote getSharedWorkorder(MboRemote mboRemote, String wonum)throws MXException,RemoteException
	{
		MboRemote wo = null;

		if(mboRemote instanceof MatRecTransRemote)
		{
			// work order of the service receipts

			MboSetRemote servRecTransSet = getMboSet("NOCOSTSERVRECTRANS");

			if(!servRecTransSet.isEmpty())
			{
				int i = 0;
				while(true)
				{
					MboRemote serviceRemote = servRecTransSet.getMbo(i);
					if(serviceRemote == null)
						break;
					// The work order is found from the receipt's own wonum and siteid, through a
					// shared set of the receipt set.
					SqlFormat sqf = new SqlFormat(serviceRemote,"wonum=:wonum and siteid=:siteid");
					wo =(WORemote) ((MboSet) servRecTransSet).getSharedMboSet("WORKORDER",sqf.format()).getMbo(0);
					i++;
				}
			}
		}
		else
		{
			//material receipts parents
			MboSetRemote matRecTransSet = getMboSet("PARENTMATRECTRANS");
			if(!matRecTransSet.isEmpty())
			{
				int i = 0;
				while(true)
				{
					MboRemote mrtRemote = matRecTransSet.getMbo(i);
					if(mrtRemote == null)
						break;
					SqlFormat sqf = new SqlFormat(mrtRemote,"wonum=:wonum and siteid=:siteid");
					wo = (WORemote) ((MboSet) matRecTransSet).getSharedMboSet("WORKORDER",sqf.format()).getMbo(0);
					i++;
				}
			}
		}
		return wo;
	}                 

	/**
	 * Defaults to true until setFromOnePO changes it.
	 */
	boolean isFromPO = true;
	public void setFromOnePO(boolean flag) throws MXException, RemoteException
	{
          isFromPO = flag;
	}                             
        	
	public boolean getFromOnePO() throws MXException, RemoteException
	{
          return isFromPO;
	}

	/**
	 * Set by callers to hide the success message of one close; changeStatus clears it after using
	 * it.
	 */
	public boolean dontShowCloseMessage = false;

      public void generateWO()throws MXException, RemoteException{
           // Each line creates its own work order, in line order.
           MboSetRemote polineSet = getMboSet("POLINE");

           int i=0;
           while(true){
              MboRemote poline = polineSet.getMbo(i);
              if(poline==null){
                 break;
              }
             ((POLine)poline).generateWO();

             i++;
           }

      }
       
      public MboRemote createSoftwareContractHeader(String contractNum, String description, String contractType) throws MXException, RemoteException {
         // "1=2" opens an empty set, used only to add the new contract.
         MboSetRemote newContractSet = getMboSet("$new","SFWVIEW","1=2");
         // Auto-key is off while adding, so the given contract number is used, and the earlier
         // flag value is restored right after.
         boolean autoKeyFlag = newContractSet.setAutoKeyFlag(false);
         MboRemote newContract = newContractSet.add();
         newContractSet.setAutoKeyFlag(autoKeyFlag);
         newContract.setValue("buyahead", getString("buyahead"), NOACCESSCHECK);
         newContract.setValue("contact", getString("contact"), NOACCESSCHECK);
         newContract.setValue("contractnum", contractNum, NOACCESSCHECK);
         newContract.setValue("contracttype", contractType, NOACCESSCHECK);
         newContract.setValue("currencycode", this.getString("currencycode"), NOACCESSCHECK);
         newContract.setValue("customernum", this.getString("customernum"), NOACCESSCHECK);
         newContract.setValue("description", description, NOACCESSCHECK);
         newContract.setValue("description_longdescription", this.getString("description_longdescription"), NOACCESSCHECK);
         newContract.setValue("exchangerate", this.getString("exchangerate"), NOACCESSCHECK);
         newContract.setValue("exchangedate", this.getString("exchangedate"), NOACCESSCHECK);
         newContract.setValue("fob", this.getString("fob"), NOACCESSCHECK);
         newContract.setValue("freightterms", this.getString("freightterms"), NOACCESSCHECK);
         newContract.setValue("freightterms_longdescription", this.getString("freightterms_longdescription"), NOACCESSCHECK);
		 TaxUtility taxutil = TaxUtility.getTaxUtility();
		 // The tax inclusive flags are copied as a group through the tax utility.
		 taxutil.setTaxattrValue(newContract, "inclusive", this, NOACCESSCHECK);
         newContract.setValue("paymentterms", this.getString("paymentterms"), NOACCESSCHECK);
         newContract.setValue("shipvia", this.getString("shipvia"), NOACCESSCHECK);
         newContract.setValue("vendor", this.getString("vendor"), NOACCESSCHECK);
		if (this instanceof PORemote)
         	newContract.setValue("purchaseagent", this.getString("purchaseagent"), NOACCESSCHECK);
         
         return newContract;
     
     	  }
         
    /**
     * orgid comes first so the vendor and contract values are checked with the organization
     * already set, and the contract revision before the contract number.
     */
    public String[] getValidateOrder()
    {
        // order in which these attributes are validated
        return new String[]{"orgid", "vendor", "contractrefrev", "contractrefnum"};
    }

    /*
     *  Revise PO
     *
     */
    public void canRevisePO() throws MXException, RemoteException
    {
        // Internal POs cannot be revised.
        if(getBoolean("internal"))
        {
                throw new MXApplicationException("po","cannotReviseInternalpo");
        }

        // Revision needs APPR or INPRG; REVISE gets its own alreadyRevised error.
        String status =  getInternalStatus();
        if(status.equalsIgnoreCase("REVISE"))
        {
            throw new MXApplicationException("po","alreadyRevised");
        }
        if( !status.equalsIgnoreCase("APPR") && !status.equalsIgnoreCase("INPRG") )
        {
            throw new MXApplicationException("po","shouldBeAppr");
        }

        if(getBoolean("internal"))
        {
        }

        // The revision number is passed as a string for binding.
        String revisionNum = new Integer(getInt("revisionnum")).toString();
        String cancelList = getTranslator().toExternalList("POSTATUS", "CAN", this);
        // Any later revision that is not cancelled blocks a new one; the error names that
        // revision's number.
        SqlFormat sql = new SqlFormat(this,"ponum = :1 and revisionnum > :2 and siteid = :3 and status not in ("+cancelList+")");
        sql.setObject( 1,"PO","PONUM",getString("ponum") );
        sql.setObject( 2,"PO","REVISIONNUM",revisionNum );
        sql.setObject( 3,"PO","SITEID",getString("siteid") );
        MboRemote poRemote = getMboSet("$nextRevision", "PO",sql.format()).getMbo(0);
        if(poRemote != null)
        {
            String[] params = new String[]{poRemote.getString("revisionnum")};
            throw new MXApplicationException("po","revisionAlreadyCreated", params );
        }
    }

    public MboRemote revisePO() throws MXException, RemoteException{
        // Revises with no description, so one must come from the POREVISIONINPUT record.
        return revisePO(null); // no revision description
    }
    
    public MboRemote revisePO(String revDescription) throws MXException, RemoteException{
        // Whether receipts are still allowed on the revised PO comes from the ALLOWRECEIPT setting
        // for this PO's organization or site.
        boolean allowReceipt = getMboServer().getMaxVar().getBoolean("ALLOWRECEIPT",getOrgSiteForMaxvar("ALLOWRECEIPT"));
        return revisePO(revDescription,allowReceipt);
    }

    /**
     * Creates a pending revision (PNDREV) as a duplicate with the same ponum and the next revision
     * number. Interactive users are warned first about open invoices. The current PO goes on HOLD
     * unless receipts stay allowed.
     */
    public MboRemote revisePO(String revDescription, boolean allowReceipt) throws MXException, RemoteException
    {
        canRevisePO();
        UserInfo userInfo = getUserInfo();
        if (userInfo.isInteractive()) {
           // warn about open invoices of this PO
           SqlFormat sql = new SqlFormat(this,"ponum=:ponum and positeid=:siteid and invoicenum in (select invoicenum from invoice where invoicenum=invoiceline.invoicenum and siteid=invoiceline.siteid and historyflag=0)");
           MboSetRemote openInvoiceLineSet = getMboSet("$checkinvoiceline","INVOICELINE",sql.format());
           String invoiceStr = "";
           if (!openInvoiceLineSet.isEmpty()) {
               // The Hashtable removes repeated invoice numbers; its enumeration order is not
               // fixed, so the list order can vary.
               Hashtable invoiceHash = new Hashtable();
               MboRemote openInvoice;
               for (int i = 0; (openInvoice = openInvoiceLineSet.getMbo(i)) != null; i++) {
                 invoiceHash.put(openInvoice.getString("invoicenum"),openInvoice.getString("invoicenum"));
               }
               Enumeration enu = invoiceHash.elements(); 
               String comma = ", ";
               while (enu.hasMoreElements()){
                  if( !invoiceStr.equals("") ) invoiceStr+=comma;
                  invoiceStr += (String)enu.nextElement();
               }
           }
           openInvoiceLineSet.close();
           if (invoiceStr.length() > 0){
              Object[] params = new Object[]{invoiceStr};
              // When getUserInput returns -1 the prompt exception is thrown; 16 returns null
              // without revising; any other value goes on.
              int userInput = MXApplicationYesNoCancelException.getUserInput("openDocsWarning", MXServer.getMXServer(), userInfo);
              switch(userInput) {  
                case -1:
                   throw new MXApplicationYesNoCancelException("openDocsWarning", "po", "openInvoices", params); 
                case 16:
                   return null;
              }
          }
        }
        MboRemote poRevisionRemote = (MboRemote)getMboSet("POREVISIONINPUT").getMbo(0);
       
        // A revision description is required, either as the argument or on the revision input
        // record, whichever is used.
        if (poRevisionRemote == null) {
            if (revDescription == null || revDescription.equals(""))
                throw new MXApplicationException("contract", "revDescriptionEmpty");            
        } else if (poRevisionRemote.getString("revdescription").equals(""))
            throw new MXApplicationException("contract", "revDescriptionEmpty");
           
       MboRemote newRevision = null;
       // The REVISEPO post changes how duplicate and skipCopyField behave and is removed in
       // finally.
       MXServer.getBulletinBoard().post("po.REVISEPO", getUserInfo());
       try {
           boolean autoKeyFlag = getThisMboSet().setAutoKeyFlag(false);
           newRevision = duplicate();
           getThisMboSet().setAutoKeyFlag(autoKeyFlag);
        
           if (newRevision == null)
               return null;
           if (poRevisionRemote == null) {
               newRevision.setValue("revcomments",revDescription,NOACCESSCHECK);
           }
           else {
               newRevision.setValue("revcomments",poRevisionRemote.getString("revdescription"),NOACCESSCHECK);
               newRevision.setValue("revcomments_longdescription",poRevisionRemote.getString("revdescription_longdescription"),NOACCESSCHECK);
               newRevision.setValue("internalchange",poRevisionRemote.getBoolean("internalchange"),NOACCESSCHECK);
               // The input record's allowreceipt value replaces the one passed in.
               allowReceipt = poRevisionRemote.getBoolean("allowreceipt");
           }
           // Example: with revisions 0, 1 and 2 stored, the new revision gets 3. The time-based
           // set name gives a fresh set on each call.
           newRevision.setValue("revisionnum",
            getMboSet("$po"+System.currentTimeMillis(), "PO", " ponum = :ponum and siteid = :siteid").max("revisionnum") + 1,NOACCESSCHECK);
           // ponum is set back to this PO's number, since duplicate cleared it.
           newRevision.setValue("ponum",getString("ponum"),NOACCESSCHECK);
           newRevision.setValue("status",getTranslator().toExternalDefaultValue("POSTATUS","PNDREV",PO.this),11L);
           if (!allowReceipt) {
             // The current revision goes on HOLD when receipts are not allowed during the
             // revision.
             changeStatus(getTranslator().toExternalDefaultValue("POSTATUS", "HOLD", PO.this),
                 MXServer.getMXServer().getDate(), "");

           }
           MboSetRemote currentDoclinksSetRemote = getMboSet("DOCLINKS");
                   if (!currentDoclinksSetRemote.isEmpty())
                   currentDoclinksSetRemote.copy(newRevision.getMboSet("DOCLINKS"));
       } finally {
           MXServer.getBulletinBoard().remove("po.REVISEPO", getUserInfo());
       }
       return newRevision;
    }

    /**
     * The three revision lookups are cached on first use and never refreshed while this object
     * lives.
     */
    MboRemote nextRevision = null;
    MboRemote previousRevision = null;
    MboRemote apprRevision = null;

    public MboRemote getNextRevision() throws MXException, RemoteException 
    {
          if( nextRevision==null ) {
            // Any row with a higher revision at the same site may be taken; the first row returned
            // is kept.
            SqlFormat sqlf = new SqlFormat(this, "ponum=:ponum and revisionnum > :revisionnum and siteid=:siteid");
            nextRevision = getMboSet("$nextRev", this.getName(), sqlf.format()).getMbo(0);
          }
          return nextRevision;
    }

    public MboRemote getPreviousRevision() throws MXException, RemoteException 
    {
          if( previousRevision==null ) {
            SqlFormat sqlf = new SqlFormat(this, "ponum=:ponum and revisionnum < :revisionnum and siteid=:siteid");
            previousRevision = getMboSet("$previousRev", this.getName(), sqlf.format()).getMbo(0);
          }
          return previousRevision;
    }

    public MboRemote getApprRevision() throws MXException, RemoteException 
    {
          if( apprRevision==null ) {
            // Only earlier revisions whose status maps to APPR, INPRG or HOLD count as approved.
            SqlFormat sqlf = new SqlFormat(this, "ponum=:ponum and revisionnum < :revisionnum and siteid=:siteid and status in (select value from synonymdomain where domainid='POSTATUS' and maxvalue in ('APPR','INPRG','HOLD'))");
            apprRevision = getMboSet("$previousApprRev", this.getName(), sqlf.format()).getMbo(0);
          }
          return apprRevision;
    }
    /**
     * Copies the received quantities, costs and rejected quantity of each approved line to the
     * pending line with the same polinenum, then checks that line's order quantity. An approved
     * revision must exist.
     */
    public void updatePndRevPO() throws MXException, RemoteException {
        MboSetRemote apprPOLineSet = this.getApprRevision().getMboSet("POLINE");
 
        MboSetRemote pndrevPOLineSet = getMboSet("POLINE");
        MboRemote apprPOLine;
        MboRemote pndrevPOLine;
        int x;
        for( int i=0; ( apprPOLine=apprPOLineSet.getMbo(i) ) !=null; i++ ) {
          x=0;
          while( ( pndrevPOLine=pndrevPOLineSet.getMbo(x) ) !=null ) {
            if( apprPOLine.getLong("polinenum")!=pndrevPOLine.getLong("polinenum") ) {
              x++;
              continue;
            }
            // Null values on the approved line are not copied, so the pending line keeps its own.
            if(!apprPOLine.isNull("RECEIVEDQTY"))
              pndrevPOLine.setValue("RECEIVEDQTY",       apprPOLine.getDouble("RECEIVEDQTY"),        11L);
            if(!apprPOLine.isNull("RECEIVEDUNITCOST"))
              pndrevPOLine.setValue("RECEIVEDUNITCOST",  apprPOLine.getDouble("RECEIVEDUNITCOST"),   11L);
            if(!apprPOLine.isNull("RECEIVEDTOTALCOST"))
              pndrevPOLine.setValue("RECEIVEDTOTALCOST", apprPOLine.getDouble("RECEIVEDTOTALCOST"),  11L);
            if(!apprPOLine.isNull("REJECTEDQTY"))
              pndrevPOLine.setValue("REJECTEDQTY",       apprPOLine.getDouble("REJECTEDQTY"),        11L);
            // receiptscomplete is cleared on the pending line only when the approved line lacks
            // it; it is never set here.
            if(!apprPOLine.getBoolean("receiptscomplete") && pndrevPOLine.getBoolean("receiptscomplete") )
              pndrevPOLine.setValue("receiptscomplete",     false,    11L);
            checkPOLineQtyCost(  apprPOLine, pndrevPOLine );
            // Only the first pending line with the matching number is updated.
            break;
          }
        }
    }

    /* Check PO line's Orderqty & Linecost
     * PO appr revision can have 0 orderqty with 0 linecost, no need to compare to receivedqty & totalcost!
    */
    public void checkPOLineQtyCost(MboRemote pndrevPOLine) throws MXException, RemoteException {
      System.out.println( "Deprecated checkPOLineQtyCost(MboRemote). Please use checkPOLineQtyCost(MboRemote, MboRemote)" );
    }

    /**
     * Checks that the pending line's order quantity or cost is not below what was already
     * received, then marks the line's receipt state and updates the header. Lines already complete
     * with nothing received return early.
     */
    public void checkPOLineQtyCost(MboRemote apprPOLine, MboRemote pndrevPOLine) throws MXException, RemoteException {
      double receivedQty = 0;
      POLineRemote poLineRemote = (POLineRemote)pndrevPOLine;
      if (poLineRemote.getBoolean("receiptscomplete") && poLineRemote.getDouble("RECEIVEDTOTALCOST")!=0 )
        return;
      if( !poLineRemote.isServiceType() ) {
        // Material receipts count only completed receipts at the top level, into this line's
        // storeroom or issued directly.
        SqlFormat sqlf = new SqlFormat(poLineRemote, "ponum = :ponum and polinenum = :polinenum and belongsto is null and positeid = :siteid and status in (select value from synonymdomain where domainid='RECEIPTSTATUS' and maxvalue='COMP') and (tostoreloc = :storeloc or (tostoreloc is null and issue=1))");
        MboSetRemote matRecTransSetRemote = ((POLine)poLineRemote).getMboSet("$getMatRecTrans"+poLineRemote.getLong("polineid"), "matrectrans", sqlf.format() );
        if( poLineRemote.getBoolean("receiptscomplete") && matRecTransSetRemote.isEmpty() ) // can have 0 orderqty with no need to compare qty & cost
          return;
        int i=0;
        MboRemote matRecTrans;
        while ((matRecTrans = (MboRemote) matRecTransSetRemote.getMbo(i))!= null) {
          // Quantities can be negative, so returns reduce the total.
          receivedQty = MXMath.add(receivedQty, matRecTrans.getDouble("quantity")); //can be minus qty.
          i++;
        }
        if( poLineRemote.getBoolean("receiptscomplete") && receivedQty==0 )  //can have 0 orderqty with receiptscomplete
          return;
      } else {
         // A service line with no order quantity is checked by cost: linecost below the amount
         // received throws; otherwise the line is marked and the header updated.
         if ( poLineRemote.isNull("orderqty") ) {
            double lineCost = poLineRemote.getDouble("linecost");
            double receivedLineCost = poLineRemote.getDouble("receivedtotalcost");
            if ( poLineRemote.getBoolean("receiptscomplete") && receivedLineCost == 0 ) 
               return;
            if(lineCost<receivedLineCost) {
              Object[] params = new Object[]{MXFormat.amountToString(receivedLineCost)};
              throw new MXApplicationException("po", "costcannotlessthanreceived", params);        
            } else {  // complete if po's linecost = polineReceivedCost
              poLineRemote.receiptComplete();
              this.determineReceiptStatus(poLineRemote);
              return;
            }
         } else {
            receivedQty = poLineRemote.getMboSet("SERVRECTRANS").sum("quantity");
            if( poLineRemote.getBoolean("receiptscomplete") && receivedQty==0 )  //can have 0 orderqty with receiptscomplete
              return;
         }
      }
      // Example: orderqty 5 with conversion 12 gives 60 in receipt units; 72 received shows as 6
      // in order units.
      double totalOrderQty = poLineRemote.getDouble("orderqty")*poLineRemote.getDouble("conversion"); //converted
      double displayReceivedQty = MXMath.divide(receivedQty, poLineRemote.getDouble("conversion"));    //displayed
      Object[] params = new Object[]{ MXFormat.amountToString(poLineRemote.getDouble("orderqty")), MXFormat.amountToString(displayReceivedQty), this.getString("ponum")};
      // a negative order qty cannot be above the received qty
      if(totalOrderQty<0 && totalOrderQty>receivedQty)
        throw new MXApplicationException("po", "qtycannotlessthanreceivedPND", params);
      // a positive order qty below the received qty is only allowed when it equals the approved revision's converted order qty
      if(totalOrderQty>0 && totalOrderQty<receivedQty && totalOrderQty!=apprPOLine.getDouble("orderqty")*apprPOLine.getDouble("conversion") )
        throw new MXApplicationException("po", "qtycannotlessthanreceivedPND", params);
      // The check passed, so the line's receipt state and the header value are brought up to date.
      poLineRemote.receiptComplete();
      this.determineReceiptStatus(poLineRemote);
    }


    public String useLineOrLoadedCost() throws MXException, RemoteException {
       String lineOrLoaded = "";
       try {
           // Any failure reading RECEIPLINEORLOADED, for this PO's organization, gives "LINECOST".
           lineOrLoaded = getMboServer().getMaxVar().getString("RECEIPLINEORLOADED", getString("orgid"));
       } catch (Exception e) {
            lineOrLoaded = "LINECOST";
       } 
       return lineOrLoaded;
    }

    public psdi.mbo.MboSetRemote getMboSet(String name) throws MXException, RemoteException {
       MboSetRemote mboSet = super.getMboSet(name);
       // During a status change, a filtered POLINE set is replaced by a set read from the database
       // for this PO's number, revision and site, so status logic sees every line.
       if (duringChangeStatus && (name != null) && (name.equalsIgnoreCase("POLINE")) && (mboSet.hasQbe())) {
           SqlFormat sqf1 = new SqlFormat(this, "ponum=:ponum and revisionnum=:revisionnum and siteid=:siteid");
           MboSetRemote polineSet = getMboSet("$DB_POLINE", "POLINE" , sqf1.format());
           return polineSet;
       }
       return mboSet;
    }

    /**
     * Defaults to false; set and read through the two methods below.
     */
    boolean dontCheckCompleteFlag = false;

    public void setDontCheckCompleteFlag(boolean flag) throws MXException, RemoteException
    {
	dontCheckCompleteFlag = flag;
    }

    public boolean getDontCheckCompleteFlag() throws MXException, RemoteException
    {
	return dontCheckCompleteFlag;
    }


}
