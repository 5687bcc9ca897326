package com.ibm.tivoli.maximo.map;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.app.ticket.TicketRemote;
import psdi.app.workorder.WORemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.servicedesk.TicketAppBean;
import psdi.webclient.beans.workorder.WOAppBean;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class MapDialogLoader 
{
	private String DIALOGSRCNAME = "MAPTIPSDIALOG";
	private PageInstance dialogInstance;
	private WebClientSession clientSession;
	private Map<String, Object> parameters;
	private String objectName;
	private String whereClause;
	private ControlInstance creator;
	
	public MapDialogLoader(WebClientSession clientSession, PageInstance dialogInstance)throws MXException{
		this(clientSession, dialogInstance, null, null, null, null);
	}
	
	public MapDialogLoader(WebClientSession clientSession, PageInstance dialogInstance, ControlInstance creator)throws MXException{
		this(clientSession, dialogInstance, null, null, null, creator);
	}
	
	public MapDialogLoader(WebClientSession clientSession, PageInstance dialogInstance, String objectName, String dialogWhereClause, ControlInstance creator)throws MXException{
		this(clientSession, dialogInstance, objectName, dialogWhereClause, null, creator);
	}
	
	public MapDialogLoader(WebClientSession clientSession, PageInstance dialogInstance, String objectName, String dialogWhereClause, Map<String, Object> optionalParameters, ControlInstance creator)throws MXException{
		this.clientSession = clientSession;
		this.dialogInstance = dialogInstance;
		// With no object name given, the dialog is bound to the current app's main MBO.
		this.objectName = (objectName != null) ? objectName : clientSession.getCurrentApp().getAppBean().getMboName();
		this.parameters = (optionalParameters != null) ? optionalParameters : new HashMap<String, Object>();
		this.whereClause = (dialogWhereClause != null) ? dialogWhereClause : "";
		this.creator = creator;
	}

	/*
	 * Evaluate if the current dialog instance has permissions to be drawn
	 */
    public boolean hasAuthorizationForSigOption(AppInstance app)
    {
    	String sigoption = dialogInstance.getProperty("sigoption");
    	// A dialog with no sigoption is always allowed.
    	return WebClientRuntime.isNull(sigoption) ? true : app.hasSigOptionAccess(sigoption);
    }
    
	/*
	 * Evaluate if the sigoption of current dialog instance has permissions to be drawn
	 */
	public boolean hasAuthorizationForSigOptionInCurrentApp() throws MXException
	{
		// A missing license throws instead of returning false, so callers never see a plain denial
		// for it.
		if(!hasValidLicense()){
			throw new MXApplicationException("system", "nolicenseforaction");
		}
		return hasAuthorizationForSigOption(clientSession.getCurrentApp());
	}
	
	/*
	 * Find if there is a license for current dialog instance
	 */
    public boolean hasValidLicense()
    {
    	String licensevalue = dialogInstance.getProperty("licensekey");
    	WebClientRuntime wcr = WebClientRuntime.getWebClientRuntime();
    	return WebClientRuntime.isNull(licensevalue) ? true : wcr.hasLicenseAccess(licensevalue);
    }
	
    /**
     * Perform the actions to show a dialog, saving the current app first
     * when the dialog's save mode requires it.
     * 
     * @return 0 if saving failed with a remote error, otherwise 1
     * @throws RemoteException
     * @throws MXException
     */
	public int showDialog() throws MXException, RemoteException{
		WebClientEvent currentEvent = clientSession.getCurrentEvent();
		AppInstance app = clientSession.getCurrentApp();
		
		/**
		 * Section1: 
		 * Save mode actions  
		 */
		int result = performSaveModeAction(currentEvent, app);
		// Result codes: 2 means continue to the dialog, 1 means handled (a message has been shown
		// and the page popped), and 0 means a remote error while saving.
		if(result == 2){
			/**
			 * Section2: 
			 * Create a custom creator to dialog XMl source and launch the event
			 */
			ControlInstance sourceControl = createSourceControlAndModifyDialog(app);
			result = sendEventsToDialog(app, sourceControl, currentEvent);
		}
		return result;
	}

	
	/**
	 * Section2: 
	 * Launch the events that instantiate the custom datasource and the dialog
	 */
	private int sendEventsToDialog(AppInstance app, ControlInstance sourceControl, WebClientEvent currentEvent) throws MXException, RemoteException {

		// The current event is kept so it can be restored in the finally block after the temporary
		// events.
		WebClientEvent origEvent = clientSession.getCurrentEvent();

		// This id must match the control id built in createCustomCreator, or the event will not
		// reach the custom datasource.
		WebClientEvent tempEvent = new WebClientEvent("instantiatedatasrc", (app.getId() + "_fwm_maptip_custom"), null, clientSession);

		// add all the parameters
		for (String key : this.parameters.keySet()) {
			tempEvent.addParameter(key, this.parameters.get(key));
		}
		tempEvent.setSourceControl(sourceControl);
		clientSession.setCurrentEvent(tempEvent);

		WebClientEvent launchDialogEvent = new WebClientEvent("instantiatedatasrc", this.dialogInstance.getId(), null, clientSession);
		// add all the parameters
		for (String key : this.parameters.keySet()) {
			launchDialogEvent.addParameter(key, this.parameters.get(key));
		}
		// Parameters are copied to both events so the custom datasource and the dialog receive the
		// same values.
		this.dialogInstance.broadcastEvent(launchDialogEvent);

		// This assumes the dialog page is a DatasrcInstance.
		DataBean dialogBean = ((DatasrcInstance) this.dialogInstance).getDataBean();
		try {
			if (dialogBean != null) {
				dialogBean.getMboSet(); // need to initialize the data bean
			}
		} catch (MXException e) {
			clientSession.showMessageBox(currentEvent, e);
			app.popPage(dialogInstance, true);
			return 1;
		} finally {
			// This runs on every path, including the early return, so the dialog never keeps
			// pointing at the custom bean.
			this.dialogInstance.getElement().setAttribute("parentdatasrc", "");
			this.dialogInstance.remove(DIALOGSRCNAME);
			clientSession.setCurrentEvent(origEvent);
		}
		
		// When popme is set the dialog has already been closed, so it is not initialized.
		// Otherwise the creator, when one was given, must be a MapControl.
		if (this.dialogInstance.get("popme")==null){
			MapControl map = (MapControl)this.creator;
			if (map != null)
				this.dialogInstance.put("MAP_CONTROL_ACCESSOR_ID", map.getMapControlAccessor());
			this.dialogInstance.broadcastEvent(new WebClientEvent("initialize", dialogInstance.getId(), null, clientSession));
		}

		return 1;
	}


	/**
	 * Section2: 
	 * Modify the dialogInstance parent datasrc and create a custom datasource
	 * named DIALOGSRCNAME that points to the current MBO name.
	 */
	private ControlInstance createSourceControlAndModifyDialog(AppInstance app) {
		
		ControlInstance customCreator = createCustomCreator(app);
		
		DataBean myCustomDataBean = new NotSiteFilterAppBean(this.parameters);
		myCustomDataBean.setId(DIALOGSRCNAME);
		myCustomDataBean.setCreator(customCreator);
		myCustomDataBean.setupBean(clientSession);
		
		// modify the dialog instance to point at this new custom DB
		this.dialogInstance.getElement().setAttribute("parentdatasrc", DIALOGSRCNAME);
		//override the original dialog query when a where clause is given
		if(this.parameters.containsKey("selectValueWhereClause")){
			this.dialogInstance.getElement().setAttribute("whereclause", (String) this.parameters.get("selectValueWhereClause"));
		}
		// set the custom db as a property on the dialog... kind of weird to use a string for the name, but it works
		this.dialogInstance.put(DIALOGSRCNAME, myCustomDataBean);
		
		return customCreator;
	}


	/**
	 * Section2: 
	 * Create the custom creator: a runtime datasrc control on the first page
	 * of the app, bound to the object name and where clause.
	 */
	private ControlInstance createCustomCreator(AppInstance app) {
		
		// The control is created on the bottom page of the stack, the app's main page.
		PageInstance currentPage = (PageInstance) app.getPageStack().get(0);
		ControlInstance customCreator = currentPage.createRuntimeControlInstance(app.getId() + "_fwm_maptip_custom", "datasrc", currentPage);
		customCreator.setProperty("mboname", this.objectName);
		customCreator.setProperty("whereclause", this.whereClause);
		customCreator.setProperty("datasrc", DIALOGSRCNAME);
		
		return customCreator;
	}


	/**
	 * Section1: 
	 * Save mode
	 */
	private int performSaveModeAction(WebClientEvent currentEvent, AppInstance app) throws RemoteException, MXException {
		String savemode = this.dialogInstance.getProperty("savemode");

		// Only the ONLOAD modes save before opening. Other modes go straight to the dialog.
		if (savemode.equalsIgnoreCase("ONLOAD") || savemode.equalsIgnoreCase("ONLOADUNLOAD")) {
			AppBean appBean = (AppBean) app.getAppBean();
			try {
				clientSession.forceMessagesToMainPage(true);
				appBean.SAVE();
			} catch (MXException e) {
				clientSession.showMessageBox(currentEvent, e);
				app.popPage(dialogInstance, true);
				// A failed save closes the dialog and reports it handled, so no dialog events are
				// sent.
				return 1;
			} catch (RemoteException e) {
				e.printStackTrace();
				return 0;
			}
			// After saving, attachment dialogs on a work order or ticket in edit history switch
			// the app back into edit history mode.
			if (isWOorTicketEditHistory(dialogInstance.getId(), appBean)) {
				if (appBean instanceof WOAppBean) {
					((WOAppBean) appBean).EDITHIST();
				}
				if (appBean instanceof TicketAppBean) {
					((TicketAppBean) appBean).EDITHIST();
				}
			}
		}

		return 2;
	}
	
	private boolean isWOorTicketEditHistory(String dialogId, AppBean appBean) throws RemoteException, MXException {

		// only these dialogs are checked for work order or ticket edit history
		if (dialogId.equals("addfromlibrary") || dialogId.equals("addnewattachmentfile") || dialogId.equals("addnewattachmentwww")) {

			if (appBean instanceof WOAppBean && ((WORemote) appBean.getMbo()).isWOInEditHist()) {
				return true;
			} else if (appBean instanceof TicketAppBean) {
				if (((TicketRemote) appBean.getMbo()).isTicketInEditHist()) 
					return true;
			}
		} 
		return false;
	}
	

	/**
	 * This must be called before showDialog, since the name is used for the bean id, the
	 * parentdatasrc attribute and the cleanup.
	 */
	public void setDialogSrcName(String dialogSrcName){
		DIALOGSRCNAME = dialogSrcName;
	}
}
