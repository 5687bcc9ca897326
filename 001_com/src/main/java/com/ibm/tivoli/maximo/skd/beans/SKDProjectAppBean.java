/*
 * Web client bean for scheduling projects. It handles the toolbar and menu events on the current
 * project record: save, refresh, commit, publish, scenarios, compliance, cost and labor-hour
 * calculation, workflow start and ticket creation. Saving has two layers. The framework save
 * covers the record, and a scheduler service bean, shared per HTTP session and found in setupBean,
 * holds the model and configuration changes. Selected-record actions parse a bracketed,
 * comma-separated "selection" of unique ids into the shared fields selectedRecords and ids, which
 * COMMIT and SAVE read later, so parsing must happen before committing. A COMMITINPRG flag on the
 * project row blocks save, refresh, delete and commit while it is set.
 */
package com.ibm.tivoli.maximo.skd.beans;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.MXSerializationHelper;
import com.ibm.tivoli.maximo.miniapps.scheduler.max.LargeGanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.Shift;
import com.ibm.tivoli.maximo.miniapps.treegrid.ReplyBuilder;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.app.SKDCostSet;
import com.ibm.tivoli.maximo.skd.app.SKDPMFOCostSet;
import com.ibm.tivoli.maximo.skd.app.SKDProject;
import com.ibm.tivoli.maximo.skd.app.SKDProjectRemote;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.SKDActionInfo;
import com.ibm.tivoli.maximo.skd.resources.ListDataSets;
import com.ibm.tivoli.maximo.skd.resources.SKDResourceLoadCalculator;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceCache;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceRemote;
import com.ibm.tivoli.maximo.skd.service.SKDAsyncJobSubmitter;
import com.ibm.tivoli.maximo.skd.util.SKDActivityAdjust;
import com.ibm.tivoli.maximo.slroute.SLRouteServiceRemote;
import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import ilog.views.gantt.IlvGanttModel;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import psdi.app.pm.PMRemote;
import psdi.app.signature.SigOptionInfo;
import psdi.app.signature.SignatureServiceRemote;
import psdi.app.workorder.WOActivityRemote;
import psdi.app.workorder.WOChangeRemote;
import psdi.app.workorder.WOReleaseRemote;
import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.MaximoThread;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.controls.ToolbarButton;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.ESigLoginException;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;
import psdi.workflow.DirectorInput;
import psdi.workflow.WFInstanceSetRemote;
import psdi.workflow.WorkFlowService;
import psdi.workflow.WorkflowDirector;

public class SKDProjectAppBean extends AppBean
{

	/**
	 * Miniapp id that CREATESLR sends REFRESH_EVENT_ID to when the current tab type is "dispatch".
	 */
	private static final String DISPATCH_MINIAPP_ID = "dispath_gantt";
	private static final String REFRESH_EVENT_ID = "miniapp.scheduler.refresh";
	/**
	 * Object names that isSelectiveRefresh accepts for an action. The static block fills it with
	 * the four work order object names.
	 */
	public static Set<String> woClassSet = new HashSet<String>();
	/**
	 * Tab ids on which SAVE may refresh only the selected Gantt activities instead of saving the
	 * project.
	 */
	public static Set<String> graphicalViewTabs = new HashSet<String>();
	/**
	 * Workflow director taken from the client session in setupBean. WFINIT sets its process name
	 * and starts initiate input on it.
	 */
	WorkflowDirector director;
	// service bean holding the model changes, created once in setupBean
	SKDAppServiceBeanRemote appServiceBeanRemote = null;
	/**
	 * Scheduler service, looked up on each setupBean. It is null when the HTTP session has no
	 * MXSession or the lookup throws.
	 */
	SKDAppServiceRemote appServiceRemote = null;

	protected final static String SEPARATOR_TOKEN = "§";
	boolean checkStatus = true;
	/**
	 * When true, SAVE does not write the service bean's config and model changes. REFRESHALL sets
	 * it after clearing those changes, and otherwise it changes only through setRefreshAll.
	 */
	private boolean isRefreshAll = false;
	/**
	 * Sorted scenario ids. getSelectedScenarios hands out this same set, and every structure
	 * change clears it.
	 */
	private Set<Long> selectedScenarios = new TreeSet<>();
	private JSONArray compareItems = new JSONArray();

	/**
	 * True makes SAVE call updateProjectData after the framework save. SAVE sets it back to true
	 * afterwards, so setting it false (as applink and the cost and labor-hour actions do)
	 * suppresses repopulation for one save only. SAVE may also recompute it from the query child
	 * sets.
	 */
	protected boolean populateSkdData = true;

	@Override
	public void initializeApp() throws MXException, RemoteException
	{
		// one time initialization for the application
		if (!app.inAppLinkMode())
		{
			DataBean resultsBean = app.getResultsBean();
			resultsBean.setQbe("dfltscenario", MXFormat.getDisplayYesValue(clientSession.getLocale()));
			resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(clientSession.getLocale()));
			resultsBean.reset();
		}

		// An additional event on the opening event names a tab. Queuing gototab makes the
		// application open on that tab once initialization has finished.
		if (clientSession.getCurrentEvent().getAdditionalEvent() != null)
		{
			clientSession.queueEvent(new WebClientEvent("gototab", app.getId(), clientSession.getCurrentEvent()
					.getAdditionalEvent(), clientSession));
		}

		super.initializeApp();
	}

	/**
	 * Overrides AppBean.SAVE to also persist the changes held by the scheduler
	 * service bean. A change might have occured indirectly by moving activities
	 * in the graphical view and will not be captured as transaction in the
	 * client state.
	 */
	@Override
	public int SAVE() throws MXException, RemoteException
	{

		DataBean appBean = app.getDataBean();
		// Pending field errors on the main bean stop the save before anything else runs.
		appBean.checkForAppError();
		boolean dolongop = false;
		SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();
		// Projects used with RLASSIGN or CGRPASSIGN cannot be saved without a shift.
		if (skdProject != null
				&& (skdProject.getString("USEWITH").equalsIgnoreCase("RLASSIGN") || skdProject.getString("USEWITH")
						.equalsIgnoreCase("CGRPASSIGN")) && skdProject.isNull("SHIFTNUM"))
		{
			throw new MXApplicationException("scheduler", "shiftrequired");
		}
		ControlInstance calledFrom = clientSession.getCurrentEvent().getSourceControlInstance();
		TabGroup maintab = (TabGroup) app.getApplicationPage().getControlInstance("maintabs");
		String tabid = maintab.getCurrentTab().getId();
		// The save runs as a long operation only when it came from a toolbar button whose mxevent
		// is SAVE and the current tab is not "viewer".
		if (!tabid.equals("viewer") && calledFrom != null && calledFrom instanceof ToolbarButton
				&& calledFrom.getProperty("mxevent").equals("SAVE"))
		{
			dolongop = true;
		}

		// The "list_" prefix is removed so that ids of list-menu controls match the dialog names
		// held in the model's action info.
		String componentID = calledFrom != null ? calledFrom.getId() : null;
		if (componentID != null)
			componentID = componentID.replace("list_", "");

		// The selection property is a bracketed, comma-separated list of object ids, for example
		// "[101, 102]".
		String selection = calledFrom != null ? calledFrom.getProperty("selection") : null;

		MboRemote mbo = this.getMbo();
		// On graphical tabs, an existing project with a source component and a selection can take
		// a shortcut. Only the selected activities are reloaded and pushed to the Gantt, and SAVE
		// returns without saving the record.
		if (graphicalViewTabs.contains(tabid))
		{

			if (componentID != null && selection != null && mbo != null && !this.getMbo().isNew())
			{
				IMXGanttModel model = loadModel();

				boolean selectiveRefresh;

				// While COMMSELECTED commits, the ids field holds the committed work order ids,
				// for example "101,102". They replace the control's selection and force the
				// selective path whatever the action info says.
				if (isCommittingSelected)
				{
					selectiveRefresh = true;
					selection = ids;
				}
				else
					selectiveRefresh = isSelectiveRefresh(componentID, model);

				if (selectiveRefresh)
				{

					MboRemote project = app.getAppBean().getMbo();

					List<IMXActivity> selectedActivities = new ArrayList<IMXActivity>();

					// The brackets are removed, and the split regex also drops spaces around
					// commas. For example, "[101, 102]" gives "101" and "102".
					selection = selection.replace("[", "");
					selection = selection.replace("]", "");

					List<String> selectedIDs = Arrays.asList(selection.split("\\s*,\\s*"));

					for (String id : selectedIDs)
					{
						// Each id is matched against the _OBJECTID field anywhere in the model
						// tree, starting at the root.
						GanttUtil.FieldPredicate predicate = new GanttUtil.FieldPredicate("_OBJECTID", new Long(id));
						IMXActivity activity = (IMXActivity) GanttUtil.find(predicate, model.getRootNode(), model);
						selectedActivities.add(activity);
						// include the child tasks
						if (skdProject.getString("USEWITH").equals("SCHEDACM"))
						{
							int childCount = model.getChildNodeCount(activity);
							for (int i = 0; i < childCount; i++)
							{
								IMXActivity child = model.getChildNode(activity, i);
								selectedActivities.add(child);
							}
						}
					}

					// The service reloads the listed activities for the project and returns those
					// it updated. Only those are sent to the Gantt.
					List<IMXActivity> updatedActivities = getSKDAppService().refreshSelectedActivities(model,
							clientSession.getUserInfo(), project, selectedActivities, true);

					sendChangesToGantt(model, updatedActivities);

					return EVENT_HANDLED;

				}
			}
		}

		// A toolbar save of a scheduler-type project with pending changes decides whether project
		// data must be rebuilt. Example: a SCHEDULER project where only the description changed
		// has no query set to save, so populateSkdData becomes false and updateProjectData is
		// skipped. If TOPLEVELONLY or DATERESTRICT changed, the flag keeps its earlier value.
		if (calledFrom != null && calledFrom instanceof ToolbarButton
				&& calledFrom.getProperty("mxevent").equals("SAVE") && skdProject != null
				&& (skdProject.getString("USEWITH").equalsIgnoreCase("SCHEDULER")
				|| skdProject.getString("USEWITH").equalsIgnoreCase("SCHEDACM") || skdProject.getString("USEWITH")
				.equalsIgnoreCase("SCHEDMAX")) && skdProject.toBeSaved())
		{
			if (!skdProject.isModified("TOPLEVELONLY") && !skdProject.isModified("DATERESTRICT"))
			{
				if (skdProject.getString("USEWITH").equalsIgnoreCase("SCHEDULER"))
				{
					populateSkdData = skdProject.getMboSet("SKDACTQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDRESQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDLABORQUERY").toBeSaved();
				}
				else
				{
					populateSkdData = skdProject.getMboSet("SKDACTQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDRESQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDLABORQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDASSETACTQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDLOCACTQUERY").toBeSaved()
							|| skdProject.getMboSet("SKDASSETLOCQUERY").toBeSaved();
				}
			}
		}

		// Without a current record on this bean, the parent bean's record is used for the checks
		// below.
		if (skdProject == null)
			skdProject = (SKDProjectRemote) getParent().getMbo();

		// Marking the project modified makes the framework save run even when only the service
		// bean holds changes. This is skipped when a long operation has already started, so the
		// background pass does not mark it again.
		if (skdProject != null && !skdProject.toBeSaved() && (!dolongop || (dolongop && !clientSession.hasLongOpStarted())))
		{
			skdProject.setModified(true);
		}

		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();

		// In a normal save the steps run in this order: the commit-in-progress check, service-bean
		// config and model changes, the framework save, the project data rebuild, the flag reset,
		// and finally the date hook.
		if (!dolongop)
		{
			if (skdProject != null && isCommitInProgress())
			{
				clientSession.loadDialog("commitstillinprogress");
				return EVENT_HANDLED;
			}

			if (serviceBean == null)
				return EVENT_HANDLED;

			// After REFRESHALL the held changes have been cleared, so there is nothing to write
			// back.
			if (!isRefreshAll)
			{
				appServiceBeanRemote.saveConfigChanges();
				appServiceBeanRemote.saveModelChanges();
			}

			super.SAVE();

			if (skdProject != null && populateSkdData)
			{
				skdProject.updateProjectData();
			}
			populateSkdData = true;
			updateProjectDatesForModel(skdProject);
		}
		else
		{
			// The service-bean changes and the checks run only before the long operation starts.
			// The framework save and the data rebuild run only when runLongOp returns true.
			if (!clientSession.hasLongOpStarted())
			{
				if (skdProject != null && isCommitInProgress())
				{
					clientSession.loadDialog("commitstillinprogress");
					return EVENT_HANDLED;
				}
				if (serviceBean == null)
					return EVENT_HANDLED;

				if (!isRefreshAll)
				{
					appServiceBeanRemote.saveConfigChanges();
					appServiceBeanRemote.saveModelChanges();
				}

			}
			if (clientSession.runLongOp(this, "SAVE"))
			{
				super.SAVE();
				if (skdProject != null && populateSkdData)
				{
					skdProject.updateProjectData();
				}
				populateSkdData = true;

			}
		}

		return EVENT_HANDLED;
	}

	/**
	 * Decides whether an action may refresh only the selected activities. Among the SKDACTIVITY
	 * entries of the model's action info, the first one whose use-with equals the app id and whose
	 * dialog name equals the component id (both case-insensitive), and whose object is in
	 * woClassSet, supplies the answer. If the model has no action info, or no entry matches, the
	 * result is false.
	 */
	private boolean isSelectiveRefresh(String componentID, IMXGanttModel model)
	{
		boolean selectiveRefresh = false;
		HashMap<String, HashMap<String, SKDActionInfo>> skdActionInfo = model.getSkdActionInfo();

		if (skdActionInfo == null)
			return false;

		HashMap<String, SKDActionInfo> skdActions = skdActionInfo.get("SKDACTIVITY");

		for (SKDActionInfo skdAction : skdActions.values())
		{
			if (skdAction.getUseWith().equalsIgnoreCase(app.getId())
					&& skdAction.getDialogName().equalsIgnoreCase(componentID)
					&& woClassSet.contains(skdAction.getObjectName()))
			{
				selectiveRefresh = skdAction.isSelectiveRefresh();
				break;
			}
		}
		return selectiveRefresh;
	}

	/**
	 * Serializes the updated activities into one client event for the Gantt miniapp named by
	 * getGanttMiniappID. Each activity is first adjusted to the merged shift list in the user's
	 * locale and time zone. The SCHEDMAX app uses the large-model encoder; all others use the
	 * standard one. Any failure, including a wrong model type, is rethrown as a system I/O
	 * exception.
	 */
	private void sendChangesToGantt(IMXGanttModel model, List<IMXActivity> updatedActivities) throws MXException
	{
		ReplyBuilder builder = new ReplyBuilder();

		TreeGridUtil.ITGSerializationHelper helper = new MXSerializationHelper(clientSession.getUserInfo());
		
		try
		{
			SKDActivityAdjust actAdjust = new SKDActivityAdjust(clientSession.getUserInfo().getLocale(), clientSession.getUserInfo().getTimeZone());

			for (IMXActivity updatedActivity : updatedActivities)
			{
				List<String> propertyNameList = new ArrayList<String>(updatedActivity.getPropertyNames());
				// Every property except "id" is encoded for each activity.
				propertyNameList.remove("id");
				String[] propertyNames = propertyNameList.toArray(new String[0]);
				
				if (app.getId().equalsIgnoreCase("SCHEDMAX"))
				{
					actAdjust.adjustActivityForMergedShiftList((Activity) updatedActivity, (Schedule) model);
					LargeGanttUtil.encodeFields(updatedActivity, propertyNames, (Schedule) model, builder, helper);
				}
				else
				{
					actAdjust.adjustActivityForMergedShiftList((MXActivity) updatedActivity, (MXGanttModel) model);
					GanttUtil.encodeFields(updatedActivity, propertyNames, (MXGanttModel) model, builder, helper);
				}
			}
			
			// The whole batch goes out in a single "skd.workview.refreshSelected" event after the
			// loop, not one event per activity.
			MiniAppControl.pushClientEvent(clientSession, getGanttMiniappID(), "skd.workview.refreshSelected",
					builder.serialize());
		}
		catch (Exception e)
		{
			throw new MXSystemException("system", "ioexception", e);
		}

	}

	/**
	 * Refuses to run while a commit is in progress. Otherwise it saves pending work, shows the
	 * refresh message and fires a structure change. The structureChangedEvent override then clears
	 * the cached uid and scenario selection, and may rebuild project data.
	 */
	public int REFRESH() throws MXException, RemoteException
	{
		// if there is an outstanding commit operation, we stop right there
		SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();

		if (skdProject != null && isCommitInProgress())
		{
			clientSession.loadDialog("commitstillinprogress");
			return EVENT_HANDLED;
		}

		this.SAVE();
		// just do a full refresh by reseting the model
		WebClientEvent event = clientSession.getCurrentEvent();
		clientSession.showMessageBox(event, "scheduler", "refreshproject", null);
		this.fireStructureChangedEvent();
		return EVENT_HANDLED;
	}

	/**
	 * Discards the held model changes and reloads the project from the database after the user
	 * confirms. On the first pass the message return is negative and the confirmation exception is
	 * thrown. The event comes back carrying the answer: 4 or 16 stops here, and any other answer
	 * continues.
	 */
	public int REFRESHALL() throws MXException, RemoteException
	{
		SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();

		// if there is an outstanding commit operation, we stop right there
		if (skdProject != null && isCommitInProgress())
		{
			clientSession.loadDialog("commitstillinprogress");
			return EVENT_HANDLED;
		}

		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();

		if (msgRet < 0)
		{
			throw new MXApplicationYesNoCancelException("refreshdatawarning", "scheduler", "RefreshData");
		}
		else if (msgRet == 4 || msgRet == 16)
		{
			return EVENT_HANDLED;
		}

		// set flag as true
		isRefreshAll = true;

		clearModelDirty();

		// Uncommitted data is deleted and saved only when no commit has started since the check at
		// the top.
		if (!isCommitInProgress())
		{
			skdProject.deleteUncommitData();
			this.SAVE();
		}

		// just do a full refresh by reseting the model
		clientSession.showMessageBox(clientSession.getCurrentEvent(), "scheduler", "refreshproject", (Object[]) null);

		this.fireStructureChangedEvent();
		return EVENT_HANDLED;
	}

	/**
	 * Checks that the user has the signature option in one of the
	 * applications built on the given object.
	 *
	 * @param sigoption
	 *            Signature option to check authority for
	 */

	public void appsSigOptionAccessAuthorized(String objName, String sigoption, String siteId) throws MXException,
			RemoteException
	{

		MXSession mxs = this.app.getWebClientSession().getMXSession();

		ProfileRemote profile = mxs.getProfile();

		UserInfo ui = this.getMXSession().getUserInfo();

		MboSetRemote objectSet = MXServer.getMXServer().getMboSet("MAXOBJECT", ui);
		objectSet.setQbeExactMatch(true);
		objectSet.setQbe("OBJECTNAME", objName);
		objectSet.reset();
		String tableName = objectSet.getMbo(0).getString("entityname");

		MboSetRemote maxAppSet = MXServer.getMXServer().getMboSet("MAXAPPS", ui);
		maxAppSet.setQbeExactMatch(true);
		maxAppSet.setQbe("MAINTBNAME", tableName);
		maxAppSet.reset();

		boolean authorized = false;

		MboRemote maxAppsMbo;
		for (int i = 0; (maxAppsMbo = maxAppSet.getMbo(i)) != null; i++)
		{
			if (profile.getAppOptionAuth(maxAppsMbo.getString("app"), sigoption, siteId))
			{
				authorized = true;
				break;
			}

		}
		if (!authorized)
		{
			throw new MXApplicationException("access", "notauthorized");
		}
	}

	/**
	 * Picks the object name from the record's interface. The tests run in order and the first
	 * match wins. A record matching none of the four interfaces gets no e-signature check.
	 */
	public void checkESigAccess(String sigoption, MboRemote mboRemote) throws MXException, RemoteException
	{

		if (mboRemote instanceof WOActivityRemote)
		{
			appsESigAccessAuthorized("WOACTIVITY", sigoption);
		}
		else if (mboRemote instanceof WORemote)
		{
			appsESigAccessAuthorized("WORKORDER", sigoption);
		}
		else if (mboRemote instanceof WOChangeRemote)
		{
			appsESigAccessAuthorized("WOCHANGE", sigoption);
		}
		else if (mboRemote instanceof WOReleaseRemote)
		{
			appsESigAccessAuthorized("WORELEASE", sigoption);
		}

	}

	/**
	 * Loads the work order named by the current event's unique id. Its woclass is converted from
	 * display value to internal value, so the comparisons below work with any synonym. Classes
	 * other than the four listed skip the check.
	 */
	public void checkESigAccess(String sigoption) throws MXException, RemoteException
	{

		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());

		WORemote woMbo = (WORemote) woSet.getMboForUniqueId(clientSession.getCurrentEvent().getUniqueId());
		String woclass = woMbo.getString("woclass");
		woclass = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS", woclass);
		if (woclass.equalsIgnoreCase("ACTIVITY"))
		{
			appsESigAccessAuthorized("WOACTIVITY", sigoption);
		}
		else if (woclass.equalsIgnoreCase("WORKORDER"))
		{
			appsESigAccessAuthorized("WORKORDER", sigoption);
		}
		else if (woclass.equalsIgnoreCase("CHANGE"))
		{
			appsESigAccessAuthorized("WOCHANGE", sigoption);
		}
		else if (woclass.equalsIgnoreCase("RELEASE"))
		{
			appsESigAccessAuthorized("WORELEASE", sigoption);
		}
	}

	/**
	 * Asks for an electronic signature when the signature option has e-sig
	 * enabled in one of the applications built on the given object.
	 *
	 * @param sigoption
	 *            Signature option to check
	 */
	private void appsESigAccessAuthorized(String objName, String sigoption) throws MXException, RemoteException
	{

		// After a successful signature, the flag is used once and cleared. The validation is
		// recorded on the app during a long operation and on the request otherwise, and the method
		// returns without asking again.
		if (esigvalidated)
		{
			esigvalidated = false;
			if (clientSession.hasLongOpStarted())
			{
				this.app.put("esigvalidated", "true");
			}
			else
			{
				clientSession.getRequest().setAttribute("esigvalidated", "true");
			}

			return;
		}

		UserInfo ui = this.getMXSession().getUserInfo();

		MboSetRemote objectSet = MXServer.getMXServer().getMboSet("MAXOBJECT", ui);
		objectSet.setQbeExactMatch(true);
		objectSet.setQbe("OBJECTNAME", objName);
		objectSet.reset();
		String tableName = objectSet.getMbo(0).getString("entityname");

		MboSetRemote maxAppSet = MXServer.getMXServer().getMboSet("MAXAPPS", ui);
		maxAppSet.setQbeExactMatch(true);
		maxAppSet.setQbe("MAINTBNAME", tableName);
		maxAppSet.reset();

		boolean authorized = false;

		MboRemote maxAppsMbo;
		for (int i = 0; (maxAppsMbo = maxAppSet.getMbo(i)) != null; i++)
		{

			Map<String, SigOptionInfo> map = ((SignatureServiceRemote) MXServer.getMXServer().lookup("SIGNATURE"))
					.getSigCache().getSigoCache(maxAppsMbo.getString("app"));

			if (map != null && !map.isEmpty() && map.containsKey(sigoption))
			{
				SigOptionInfo sigo = map.get(sigoption);
				if (sigo.isEsigEnabled())
				{
					authorized = true;
					break;
				}
			}

		}
		// Throwing ESigLoginException makes the client show the signature login for this event.
		if (authorized)
		{
			throw new ESigLoginException(sessionContext.getCurrentEvent(), sigoption, this);
		}
	}

	public void checkActionAccess(String sigoption, MboRemote mboRemote) throws MXException, RemoteException
	{
		// Authority is checked at the record's own site, using the same interface-to-object
		// mapping as checkESigAccess.
		String siteId = mboRemote.getString("siteid");
		if (mboRemote instanceof WOActivityRemote)
		{
			appsSigOptionAccessAuthorized("WOACTIVITY", sigoption, siteId);
		}
		else if (mboRemote instanceof WORemote)
		{
			appsSigOptionAccessAuthorized("WORKORDER", sigoption, siteId);
		}
		else if (mboRemote instanceof WOChangeRemote)
		{
			appsSigOptionAccessAuthorized("WOCHANGE", sigoption, siteId);
		}
		else if (mboRemote instanceof WOReleaseRemote)
		{
			appsSigOptionAccessAuthorized("WORELEASE", sigoption, siteId);
		}
	}

	/**
	 * Checks authority for the first selected record only. The list actions run checkSameType
	 * first so that every selected record shares its class. The parsed ids go into the shared
	 * selectedRecords field, which checkPMActionAccess and the commit actions reuse. An empty
	 * selection leaves the previous value of that field in place.
	 */
	public void checkActionAccess(String sigoption) throws MXException, RemoteException
	{

		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());
		String selection = clientSession.getRequestParameter("selection");
		if (selection.length() > 0)
		{
			// Only the brackets are cut: "[101,102]" becomes "101,102" and then splits into "101"
			// and "102". Ids are not trimmed here, and only the first is parsed.
			selection = selection.substring(1, selection.length() - 1);
			selectedRecords = selection.split(",");
		}
		WORemote woMbo = (WORemote) woSet.getMboForUniqueId(Long.parseLong(selectedRecords[0], 10));
		String siteId = woMbo.getString("siteid");
		String woclass = woMbo.getString("woclass");
		woclass = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS", woclass);

		if (woclass.equalsIgnoreCase("ACTIVITY"))
		{
			appsSigOptionAccessAuthorized("WOACTIVITY", sigoption, siteId);
		}
		else if (woclass.equalsIgnoreCase("WORKORDER"))
		{
			appsSigOptionAccessAuthorized("WORKORDER", sigoption, siteId);
		}
		else if (woclass.equalsIgnoreCase("CHANGE"))
		{
			appsSigOptionAccessAuthorized("WOCHANGE", sigoption, siteId);
		}
		else if (woclass.equalsIgnoreCase("RELEASE"))
		{
			appsSigOptionAccessAuthorized("WORELEASE", sigoption, siteId);
		}

	}

	/**
	 * Expects selectedRecords to have been filled already, as COMMSELECTEDPM does. The first PM's
	 * site is used for the check against the PM applications.
	 */
	public void checkPMActionAccess(String sigoption) throws MXException, RemoteException
	{

		MboSetRemote pmSet = MXServer.getMXServer().getMboSet("PM", this.getMbo().getUserInfo());
		PMRemote pmMbo = (PMRemote) pmSet.getMboForUniqueId(Long.parseLong(selectedRecords[0], 10));
		String siteId = pmMbo.getString("siteid");
		appsSigOptionAccessAuthorized("PM", sigoption, siteId);

	}

	/**
	 * Returning EVENT_UNHANDLED after the check lets the event go on to its standard handling. The
	 * other access-only actions below follow the same pattern.
	 */
	public int OWNER() throws MXException, RemoteException
	{

		this.checkActionAccess("OWNER");
		return EVENT_UNHANDLED;

	}

	/**
	 * List-menu variants first require that every selected record has the same work order class,
	 * then run the single-record action.
	 */
	public int LIST_OWNER() throws MXException, RemoteException
	{

		checkSameType(false);
		return OWNER();

	}

	public int LIST_ASGNEWPRNT() throws MXException, RemoteException
	{

		checkSameType(false);
		return ASGNEWPRNT();

	}

	public int LIST_NEWWRKPKG() throws MXException, RemoteException
	{

		checkSameType(false);
		return NEWWRKPKG();

	}

	public int CREATEJP() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATEJP");
		return EVENT_UNHANDLED;

	}

	public int ITEMAVAIL() throws MXException, RemoteException
	{

		this.checkActionAccess("ITEMAVAIL");
		return EVENT_UNHANDLED;

	}

	public int ASGNEWPRNT() throws MXException, RemoteException
	{

		this.checkActionAccess("ASGNEWPRNT");
		return EVENT_UNHANDLED;

	}

	public int NEWWRKPKG() throws MXException, RemoteException
	{

		this.checkActionAccess("ASGNEWPRNT");
		return EVENT_UNHANDLED;

	}

	public int ASSIGN() throws MXException, RemoteException
	{

		this.checkActionAccess("ASSIGN");
		return EVENT_UNHANDLED;

	}

	public int LIST_STATUS() throws MXException, RemoteException
	{

		checkSameType(false);
		return STATUS();

	}

	public int LIST_WFINIT() throws MXException, RemoteException
	{

		checkSameType(true);
		return WFINIT();

	}

	/**
	 * Throws "sameWOClass" when the selected work orders differ in class. A selection of "[]" or
	 * shorter is not checked. Unless a workflow is being started, an activity counts as its
	 * parent's class. Example: with 101 an activity under a WORKORDER and 102 a WORKORDER, both
	 * count as WORKORDER and pass. With initWF true the pair is ACTIVITY against WORKORDER and
	 * fails.
	 */
	public void checkSameType(boolean initWF) throws MXException, RemoteException
	{

		String selection = clientSession.getRequestParameter("selection");

		if (selection.length() <= 2)
			return;

		selection = selection.substring(1, selection.length() - 1);
		// This local array shadows the shared selectedRecords field, so the check does not change
		// what later actions read.
		String[] selectedRecords = selection.split(",");

		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());

		long id = Long.parseLong(selectedRecords[0].trim());
		String nextType = "";
		String prevType = MXServer.getMXServer().getMaximoDD().getTranslator()
				.toInternalString("WOCLASS", woSet.getMboForUniqueId(id).getString("woclass"));

		if (!initWF && prevType.equalsIgnoreCase("ACTIVITY"))
		{
			MboRemote firstOwner = woSet.getMboForUniqueId(id).getMboSet("parent").getMbo(0);
			prevType = MXServer.getMXServer().getMaximoDD().getTranslator()
					.toInternalString("WOCLASS", firstOwner.getString("woclass"));
		}

		// Each record is compared with the one before it, so the first mismatch anywhere in the
		// list throws.
		for (int i = 1; i < selectedRecords.length; i++)
		{
			id = Long.parseLong(selectedRecords[i].trim());
			nextType = MXServer.getMXServer().getMaximoDD().getTranslator()
					.toInternalString("WOCLASS", woSet.getMboForUniqueId(id).getString("woclass"));

			if (!initWF && nextType.equalsIgnoreCase("ACTIVITY"))
			{
				MboRemote owner = woSet.getMboForUniqueId(id).getMboSet("parent").getMbo(0);
				nextType = MXServer.getMXServer().getMaximoDD().getTranslator()
						.toInternalString("WOCLASS", owner.getString("woclass"));
			}

			if (!prevType.equalsIgnoreCase(nextType))
			{
				throw new MXApplicationException("scheduler", "sameWOClass");
			}
			prevType = nextType;
		}
	}

	/**
	 * Status changes must rebuild project data on the next save, so the flag is forced back to
	 * true.
	 */
	public int STATUS() throws MXException, RemoteException
	{

		this.checkActionAccess("STATUS");
		populateSkdData = true;
		return EVENT_UNHANDLED;

	}

	/**
	 * Starts a workflow on the record named by the request's objectname and uniqueid, using the
	 * process name carried by the event. With one record selected and found, it looks up the
	 * active processes on the object that are not already running on the record. It fails if the
	 * record has running instances but no process is left. It returns EVENT_UNHANDLED unless
	 * exactly one process remains, and in that case the director starts the process directly. With
	 * several records selected, a list_wfinit event is sent instead.
	 */
	public int WFINIT() throws MXException, RemoteException
	{

		this.checkActionAccess("INIT");
		MboRemote mbo = null;

		String selection = clientSession.getRequestParameter("selection");
		selection = selection.substring(1, selection.length() - 1);
		String[] selectedRecords = selection.split(",");

		long uniqueid = -1;
		String objectname = "";
		String processName = clientSession.getCurrentEvent().getValueString();
		director.setProcessName(processName);
		// get the variables if specified
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("uniqueid")))
			uniqueid = Long.parseLong(clientSession.getRequestParameter("uniqueid"));
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("objectname")))
			objectname = clientSession.getRequestParameter("objectname");

		// find the record passed on the request
		MboSetRemote womsr = null;
		womsr = MXServer.getMXServer().getMboSet(objectname, clientSession.getUserInfo());
		if (womsr != null)
		{
			mbo = womsr.getMboForUniqueId(uniqueid);
		}

		MboSetRemote availableProcesses = null;

		if (selectedRecords.length == 1)
		{

			if (mbo != null)
			{
				boolean isList = false;
				availableProcesses = getCurrentMboProcesses(mbo, processName, isList);

				WorkFlowService wfs = (WorkFlowService) MXServer.getMXServer().lookup("WORKFLOW");
				WFInstanceSetRemote wfisr = wfs.getActiveInstances(mbo);
				// Running instances with nothing left to start means every matching process is
				// already active on this record.
				if (wfisr.count() > 0 && availableProcesses.count() == 0)
					throw new MXApplicationException("skdworkflow", "ProcessesAlreadyStarted");
				if (availableProcesses.count() != 1)
					return EVENT_UNHANDLED;

				director.startInput(this.clientSession.getCurrentApp().getId(), mbo, DirectorInput.initiate);
				getWorkflowDirections(director);
			}
			else
			{
				return EVENT_HANDLED;
			}

		}
		else if (selectedRecords.length > 1)
		{
			WebClientRuntime.sendEvent(clientSession, this.app.getCurrentPageId(), "list_wfinit", null);

			return EVENT_HANDLED;
		}
		return EVENT_HANDLED;

	}

	public int CREATECHG() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATECHG");
		this.checkESigAccess("CREATECHG");

		createWOTicket("CREATECHG");

		return EVENT_HANDLED;

	}

	public int CREATEPROB() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATEPROB");
		this.checkESigAccess("CREATEPROB");
		createWOTicket("CREATEPROB");

		return EVENT_HANDLED;

	}

	public int CREATEINCT() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATEINCT");
		this.checkESigAccess("CREATEINCT");
		createWOTicket("CREATEINCT");
		return EVENT_HANDLED;

	}

	public int CREATESREQ() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATESREQ");
		this.checkESigAccess("CREATESREQ");
		createWOTicket("CREATESREQ");
		return EVENT_HANDLED;

	}

	public int CREATEREL() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATEREL");
		this.checkESigAccess("CREATEREL");
		createWOTicket("CREATEREL");

		return EVENT_HANDLED;

	}

	public int CREATECOMM() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATECOMM");
		return EVENT_UNHANDLED;

	}

	String ids = "";
	String objectname = "";
	String[] selectedRecords;
	
	boolean isCommittingSelected = false;

	MboSetRemote workflowSet;

	/**
	 * Commits only the selected work orders. This is allowed when the status is internally APPR
	 * and this is the default scenario, or when the project does not allow scenarios. Because &&
	 * binds tighter than ||, a project with APPR status that is not the default scenario but
	 * allows scenarios gets "cannotcommit". Unlike the other actions, the selection is read from
	 * the event map.
	 */
	public int COMMSELECTED() throws MXException, RemoteException
	{
		MboRemote appMbo = app.getAppBean().getMbo();

		Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();

		if (translate.toInternalString("SCHDSTATUS", appMbo.getString("status")).equalsIgnoreCase("APPR")
				&& appMbo.getBoolean("dfltscenario") || !appMbo.getBoolean("scenarioallowed"))
		{
			String selection = (String) clientSession.getCurrentEvent().getEventMap().get("selection");
			if (selection.length() > 0)
			{
				selection = selection.substring(1, selection.length() - 1);
				selectedRecords = selection.split(",");
			}

			if (clientSession.getRequestParameter("objectname").length() > 0)
			{
				objectname = "WORKORDER";
				this.checkActionAccess("SAVE");
			}

			ids = "";
			// checkWOSelected drops tasks and asks for confirmation. Once it has been answered
			// with 8, COMMIT sees the same message return on this event and goes on without asking
			// again.
			checkWOSelected(selectedRecords);

			if (ids.length() > 0)
			{
				// do the commit of the work orders
				isCommittingSelected = true;
				COMMIT();
			}

			// Clearing ids and the flag after the commit means later commits and saves act on the
			// whole project again.
			ids = "";
			isCommittingSelected = false;

			return EVENT_UNHANDLED;
		}
		throw new MXApplicationException("scheduler", "cannotcommit");
	}

	/**
	 * PM version of COMMSELECTED with the same status rule. Every selected id is kept without
	 * filtering or confirmation. isCommittingSelected stays false, so the SAVE inside COMMIT takes
	 * its normal path.
	 */
	public int COMMSELECTEDPM() throws MXException, RemoteException
	{
		MboRemote appMbo = app.getAppBean().getMbo();

		Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();

		if (translate.toInternalString("SCHDSTATUS", appMbo.getString("status")).equalsIgnoreCase("APPR")
				&& appMbo.getBoolean("dfltscenario") || !appMbo.getBoolean("scenarioallowed"))
		{

			String selection = clientSession.getRequestParameter("selection");
			if (selection.length() > 0)
			{
				selection = selection.substring(1, selection.length() - 1);
				selectedRecords = selection.split(",");
			}

			if (clientSession.getRequestParameter("objectname").length() > 0)
			{
				objectname = "PM";
				this.checkPMActionAccess("SAVE");
			}

			ids = "";

			setSelectedIDsforPM(selectedRecords);

			if (ids.length() > 0)
			{
				// do the commit of the selected PMs
				COMMIT();
			}

			ids = "";

			return EVENT_UNHANDLED;
		}
		throw new MXApplicationException("scheduler", "cannotcommit");
	}

	/**
	 * Appends each selected id to the existing ids field, comma-separated and trimmed through
	 * parseLong. Callers clear ids first. Example: " 5" and "7" give "5,7".
	 */
	public void setSelectedIDsforPM(String[] selectedRecords) throws MXException, RemoteException
	{
		String comma = "";
		for (int i = 0; i < selectedRecords.length; i++)
		{
			long id = Long.parseLong(selectedRecords[i].trim());
			ids = ids + comma + id;
			comma = ",";
		}
	}

	/**
	 * Collects the selected records that are not tasks, as work orders
	 * derived from a task cannot be committed.
	 *
	 * @param selectedRecords
	 *            the unique_ids of the mbo
	 */
	public String checkWOSelected(String[] selectedRecords) throws MXException, RemoteException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());

		String comma = "";
		ids = "";
		for (int i = 0; i < selectedRecords.length; i++)
		{
			long id = Long.parseLong(selectedRecords[i].trim());
			if (!woSet.getMboForUniqueId(id).getBoolean("istask"))
			{
				ids = ids + comma + id;
				comma = ",";
			}
		}
		if (ids.length() == 0)
		{
			throw new MXApplicationException("scheduler", "nowoselected");
		}

		int msgRet = event.getMessageReturn();

		if (msgRet < 0)
		{
			MboRemote appMbo = app.getAppBean().getMbo();
			if (appMbo.getString("usewith").equals("GRPASSIGN"))
			{
				throw new MXApplicationException("scheduler", "assignupdate");
			}

			throw new MXApplicationException("scheduler", "taskupdate");
		}
		else
		{
			switch (msgRet)
			{

				case 8:
					break;

				default:
					ids = "";
					break;

			}
		}
		return ids;
	}

	public int LIST_COMMSELECTED() throws MXException, RemoteException
	{

		checkSameType(false);
		return COMMSELECTED();

	}

	/**
	 * The PM list variant has no class check, because PMs carry no work order class.
	 */
	public int LIST_COMMSELECTEDPM() throws MXException, RemoteException
	{

		return COMMSELECTEDPM();

	}

	public int LIST_REMOVE() throws MXException, RemoteException
	{
		return REMOVE();
	}

	/**
	 * Takes the selected tasks out of the schedule. Authority is checked with the SAVE option on
	 * the first selected work order. Only task ids are kept, and "notasksselected" is thrown when
	 * there are none. Afterwards SCHEDACM rebuilds the project data directly, while other apps run
	 * REFRESH, which saves and fires a structure change.
	 */
	public int REMOVE() throws MXException, RemoteException
	{
		this.checkActionAccess("SAVE");
		String selection = clientSession.getRequestParameter("selection");
		if (selection.length() > 0)
		{
			selection = selection.substring(1, selection.length() - 1);
			selectedRecords = selection.split(",");
		}

		ids = "";
		checkTaskSelected(selectedRecords);

		if (ids.length() > 0)
		{
			removeTaskFromSKD(ids);
		}

		ids = "";

		if (!this.app.getId().equalsIgnoreCase("SCHEDACM"))
		{
			REFRESH();
		}
		else
		{
			SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();
			skdProject.updateProjectData();
		}
		return EVENT_HANDLED;
	}

	/**
	 * Clears inctasksinsched on each task and saves that work order's set at once, so each task is
	 * written on its own. In SCHEDACM the model node is also marked Deleted through the dialog
	 * refresher, so the Gantt drops it without a full reload.
	 */
	private void removeTaskFromSKD(String ids) throws MXException, RemoteException
	{
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());
		MboRemote woMbo = null;

		String[] taskIds = ids.split(",");
		for (int i = 0; i < taskIds.length; i++)
		{
			long taskId = Long.parseLong(taskIds[i].trim());
			woMbo = woSet.getMboForUniqueId(taskId);
			woMbo.setValue("inctasksinsched", false, 2L);

			woMbo.getThisMboSet().save();

			if (this.app.getId().equalsIgnoreCase("SCHEDACM"))
			{
				Map<String, Object> updatedProperties = new HashMap<String, Object>();
				SKDRefreshModelFromDialogAction refresher = new SKDRefreshModelFromDialogAction(this.app,
						this.clientSession, taskId, true);
				updatedProperties.put("Deleted", 1);
				refresher.refreshModel(updatedProperties);
			}
		}
	}

	/**
	 * The counterpart of checkWOSelected: it keeps only the ids of tasks and asks for no
	 * confirmation.
	 */
	public String checkTaskSelected(String[] selectedRecords) throws MXException, RemoteException
	{
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());

		String comma = "";
		ids = "";
		for (int i = 0; i < selectedRecords.length; i++)
		{
			long id = Long.parseLong(selectedRecords[i].trim());
			if (woSet.getMboForUniqueId(id).getBoolean("istask"))
			{
				ids = ids + comma + id;
				comma = ",";
			}
		}
		if (ids.length() == 0)
		{
			throw new MXApplicationException("scheduler", "notasksselected");
		}

		return ids;
	}

	/**
	 * Creates a work order from the current record using the appropriate
	 * method of the workorder mbo.
	 */
	public int CREATEWO() throws MXException, RemoteException
	{

		this.checkActionAccess("CREATEWO");
		this.checkESigAccess("CREATEWO");
		createWOTicket("CREATEWO");
		return EVENT_HANDLED;

	}

	/**
	 * Loads the work order named by the current event and calls the creation method that matches
	 * the action name. An unknown name creates nothing. A failure during creation is added as a
	 * warning to the main bean's set rather than thrown. The work order set's warnings are then
	 * handed to the session and shown.
	 */
	private void createWOTicket(String actionName) throws MXException, RemoteException
	{
		MboSetRemote woSet = MXServer.getMXServer().getMboSet("WORKORDER", this.getMbo().getUserInfo());
		WORemote woMbo = (WORemote) woSet.getMboForUniqueId(clientSession.getCurrentEvent().getUniqueId());
		try
		{
			if (actionName.equalsIgnoreCase("CREATEPROB"))
				woMbo.createProblem();
			else if (actionName.equalsIgnoreCase("CREATEINCT"))
				woMbo.createIncident();
			else if (actionName.equalsIgnoreCase("CREATESREQ"))
				woMbo.createServiceRequest();
			else if (actionName.equalsIgnoreCase("CREATEWO"))
				woMbo.createWorkorder();
			else if (actionName.equalsIgnoreCase("CREATECHG"))
				woMbo.createChange();
			else if (actionName.equalsIgnoreCase("CREATEREL"))
				woMbo.createRelease();
		}
		catch (MXException e)
		{
			// Add the exception as a warning, so that the user knows what's happened.
			this.app.getAppBean().getMboSet().addWarning(e);
		}
		clientSession.addMXWarnings(woMbo.getThisMboSet().getWarnings());
		clientSession.handleMXWarnings(false);
	}

	public int LIST_MODIFYWO() throws MXException, RemoteException
	{

		checkSameType(false);
		return MODIFYWO();

	}

	/**
	 * With more than one work order selected, the modifywo dialog opens. A single selection falls
	 * through to standard handling.
	 */
	public int MODIFYWO() throws MXException, RemoteException
	{

		this.checkActionAccess("MODIFYWO");
		String selection = clientSession.getRequestParameter("selection");
		selection = selection.substring(1, selection.length() - 1);
		String[] selectedRecords = selection.split(",");
		if (selectedRecords.length > 1)
		{
			clientSession.loadDialog("modifywo");
			return EVENT_HANDLED;
		}
		else
			return EVENT_UNHANDLED;

	}

	/**
	 * Drops the service bean's pending model changes. Remote and application errors are printed
	 * and swallowed, so REFRESHALL goes on regardless.
	 */
	public void clearModelDirty()
	{
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		if (serviceBean != null)
		{
			try
			{
				serviceBean.clearModelChanges();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (MXException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the changes of the application bean and also the model changes
	 * held by the service bean.
	 */
	@Override
	public int CLEAR() throws MXException, java.rmi.RemoteException
	{

		// The service bean is fetched before the framework clear, and its model changes are
		// cleared after it.
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		int clearRetVal = super.CLEAR();
		if (serviceBean != null)
		{
			serviceBean.clearModelChanges();
		}
		return clearRetVal;
	}

	/**
	 * canCommit (for the user's person id) and canPublish throw when publishing is not allowed.
	 * The flags tell the standard save dialog that follows to publish rather than create a
	 * scenario.
	 */
	public int PUBLISH() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		mbo.canCommit(getMXSession().getUserInfo().getPersonId());
		mbo.canPublish();
		mbo.setPublishFlag(true);
		mbo.setScenarioFlag(false);
		return EVENT_UNHANDLED;
	}

	public int SCENARIO() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		mbo.canCreateScenario();
		mbo.setScenarioFlag(true);
		return EVENT_UNHANDLED;
	}

	/**
	 * Switches to the default scenario of the project with this name. The scenario record is
	 * loaded into the main bean's set and its scenario string is set. The viewer is told only when
	 * the viewer tab is showing.
	 */
	public int MOVETODFLT() throws MXException, RemoteException
	{
		TabGroup maintab = (TabGroup) app.getApplicationPage().getControlInstance("maintabs");
		String tabid = maintab.getCurrentTab().getId();
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		long uid = mbo.getDefaultScenarioUniqueId(this.getString("name"));
		String selectedScenarioProject = new Long(uid).toString();
		MboRemote moveToSKDProject = app.getAppBean().getMboForUniqueId(uid);
		((SKDProject) moveToSKDProject).setScenarioProjectString(moveToSKDProject);

		if (tabid.equalsIgnoreCase("viewer"))
		{
			sentViewScenarioEvent(selectedScenarioProject, moveToSKDProject);
		}
		return EVENT_HANDLED;
	}

	/**
	 * The argument map holds one entry, from the scenario's uid to its scenario string. The event
	 * targets the viewer whose control id the app stored under "asnviewerId" for GRPASSIGN
	 * projects, or "skdviewerId" otherwise, and names view_scenario as the event to run there.
	 */
	public void sentViewScenarioEvent(String selectedScenarioProject, MboRemote skdProject) throws MXException,
			RemoteException
	{
		Map<String, String> args = new HashMap<String, String>();
		args.put(selectedScenarioProject, ((SKDProject) skdProject).getScenarioString(skdProject));
		String viewerIdKey = "skdviewerId";
		if (skdProject != null)
		{
			if (skdProject.getString("usewith").equals("GRPASSIGN"))
			{
				viewerIdKey = "asnviewerId";
			}
		}

		WebClientEvent appletEvent = new WebClientEvent("skdappletevent", (String) app.get(viewerIdKey), args,
				clientSession);
		appletEvent.addParameter("skdappletevent_targeteventname", "view_scenario");
		clientSession.queueEvent(appletEvent);
	}

	public int SNAPSHOT() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		mbo.canCreateSnapShot();
		mbo.setPublishFlag(false);
		mbo.setScenarioFlag(false);
		return EVENT_UNHANDLED;
	}

	public int COMMIT() throws MXException, RemoteException
	{
		return COMMIT(true);
	}

	/**
	 * Commits the model to the work records. With confirmation, the first pass throws the
	 * question. An answer of 16, or 8 without a service, ends here. The committing person must
	 * pass canCommit, and a commit already running opens a dialog instead.
	 */
	public int COMMIT(boolean confirmation) throws MXException, RemoteException
	{
		WebClientEvent eventConfirmation = clientSession.getCurrentEvent();
		SKDAppServiceRemote service = getSKDAppService();
		if (confirmation)
		{
			int msgRet = eventConfirmation.getMessageReturn();
			if (msgRet < 0)
			{
				throw new MXApplicationYesNoCancelException("commitcontinueid", "scheduler", "commitcontinue");
			}
			else if (msgRet == 16)
			{
				return EVENT_HANDLED;
			}
			else if (msgRet == 8 && service == null)
			{
				return EVENT_HANDLED;
			}
		}

		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		if (serviceBean == null)
		{
			return EVENT_HANDLED;
		}

		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		mbo.canCommit(getMXSession().getUserInfo().getPersonId());

		if (isCommitInProgress())
		{
			clientSession.loadDialog("commitstillinprogress");
			return EVENT_HANDLED;
		}

		String useWith = mbo.getString("USEWITH");

		// Config and then model changes are written before committing, so the commit sees the
		// user's latest edits.
		appServiceBeanRemote.saveConfigChanges();

		appServiceBeanRemote.saveModelChanges();

		// Large commits run as an asynchronous job, driven by the project's SKDASYNCOBJ set
		// restricted to this project's uid. The user then sees the commit-in-progress dialog
		// instead of the commit message.
		boolean asyncNeeded = service.asyncCommitNeeded(mbo);
		if (asyncNeeded)
		{
			MboSetRemote skdAsyncObjSet = null;
			skdAsyncObjSet = mbo.getMboSet("SKDASYNCOBJ");
			skdAsyncObjSet.setWhere("skdprojectid = " + new Long(mbo.getUniqueIDValue()).toString());
			((SKDAsyncJobSubmitter) skdAsyncObjSet).execute();
			clientSession.loadDialog("commitinprogress");

		}
		else
		{
			String projectId = mbo.getUniqueIDValue() + "";

			boolean isdefault = mbo.getBoolean("DFLTSCENARIO");

			// Assignment and capacity projects commit only when they are not the default scenario.
			// SCHEDMAX projects commit as a schedule, and all others commit their modified model
			// changes. A non-empty ids limits each of these to the listed records.
			if (useWith != null && (useWith.equals("GRPASSIGN") || useWith.equals("RLASSIGN") || useWith.equals("RLCAPACITY")))
			{
				if (!isdefault)
				{
					if (this.ids.isEmpty())
					{
						service.commitScenario(mbo.getUserInfo(), projectId);
					}
					else
					{
						service.commitScenario(mbo.getUserInfo(), projectId, this.ids);
					}
				}
			}
			else if (useWith != null && useWith.equals("SCHEDMAX"))
			{
				if (this.ids.isEmpty())
				{
					service.commitMaxSchedule(mbo.getUserInfo(), projectId);
				}
				else
				{
					service.commitMaxSchedule(mbo.getUserInfo(), projectId, this.ids);
				}
			}
			else
			{
				if (this.ids.isEmpty())
				{
					service.commitModifiedModelChanges(mbo.getUserInfo(), projectId);
				}
				else
				{
					service.commitModifiedModelChanges(mbo.getUserInfo(), projectId, this.ids, objectname);
				}
			}

			WebClientEvent event = clientSession.getCurrentEvent();
			clientSession.showMessageBox(event, "scheduler", "commitproject", null);
		}

		// Warnings that the server gathered for this connection during the commit are joined, one
		// per line, shown in one message box and then cleared.
		ArrayList warnings = MXServer.getMXServer().getWarnings(getMXSession().getUserInfo().getConnectionKey());

		if (warnings != null && warnings.size() > 0)
		{
			StringBuilder messageBuilder = new StringBuilder();
			for (int i = 0; i < warnings.size(); i++)
			{
				MXException warning = (MXException) warnings.get(i);
				messageBuilder.append(warning.getMessage());
				messageBuilder.append("\n");
			}

			MXServer.getMXServer().clearWarnings(getMXSession().getUserInfo().getConnectionKey());

			clientSession.showMessageBox(clientSession.getCurrentEvent(), "", messageBuilder.toString(), 2);
		}

		// After a full commit the bean reloads and moves to the first row. A selective commit
		// keeps the current view and relies on the SAVE below to refresh the Gantt.
		if (this.ids.isEmpty())
		{
			this.fireStructureChangedEvent();
			reset();
			setCurrentRow(0);
		}

		this.SAVE();
		return EVENT_HANDLED;
	}

	/**
	 * Both service references come from the HTTP session, so every bean of this application in one
	 * login shares the same service bean and its held changes.
	 */
	@Override
	public void setupBean(WebClientSession wcs)
	{
		super.setupBean(wcs);
		HttpSession session = wcs.getHttpSession();
		this.appServiceBeanRemote = createSKDAppServiceBean(session);
		this.appServiceRemote = createSKDAppService(session);

		director = this.clientSession.getWorkflowDirector();
		workflowSet = director.getWfSet();

	}

	public SKDAppServiceBeanRemote getSKDAppServiceBean()
	{
		return appServiceBeanRemote;
	}

	public SKDAppServiceRemote getSKDAppService()
	{
		return appServiceRemote;
	}

	/**
	 * Returns the service bean cached under a session attribute. If none is cached, it creates one
	 * through the SCHEDULER service for the session's user and stores it. It returns null when the
	 * session has no MXSession or creation fails; the error is printed.
	 */
	private SKDAppServiceBeanRemote createSKDAppServiceBean(HttpSession session)
	{
		Object obj = session.getAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean");
		if (obj != null)
		{
			return (SKDAppServiceBeanRemote) obj;
		}
		else
		{
			MXSession mxSession = (MXSession) session.getAttribute("MXSession");
			if (mxSession == null)
				return null;
			try
			{
				SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
				SKDAppServiceBeanRemote skdAppServiceBeanRemote = skdAppServiceRemote.getSKDAppServiceBean(mxSession
						.getUserInfo());
				session.setAttribute("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean", skdAppServiceBeanRemote);
				return skdAppServiceBeanRemote;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Looks up the SCHEDULER service each time without caching. It returns null when the session
	 * has no MXSession or the lookup throws.
	 */
	public SKDAppServiceRemote createSKDAppService(HttpSession session)
	{

		MXSession mxSession = (MXSession) session.getAttribute("MXSession");
		if (mxSession == null)
			return null;
		try
		{
			SKDAppServiceRemote skdAppServiceRemote = (SKDAppServiceRemote) mxSession.lookup("SCHEDULER");
			return skdAppServiceRemote;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Replaces every non-overlapping occurrence of pattern from left to right. The search resumes
	 * after the inserted replacement, so replacement text is never scanned again. A null argument
	 * returns str unchanged. Example: ("a&#039;b&#039;", "&#039;", "'") gives "a'b&#039;" with
	 * j=2, then "a'b'" with j=4, and then stops.
	 */
	public static String replaceString(final String str, final String pattern, final String replacement)
	{
		int i = -1;
		int j = 0;
		String s = str;
		String t = null;

		if (s == null)
			return s;

		if (replacement == null)
			return s;

		if (pattern == null)
			return s;

		while ((i = s.indexOf(pattern, j)) >= 0)
		{
			t = s.substring(0, i) + replacement + s.substring(i + pattern.length());
			s = t;
			j = i + replacement.length();

		}
		return s;
	}

	/**
	 * Saves the project and goes to the linked application, limited to the
	 * records matching the linked attribute and value.
	 */
	public int applink() throws RemoteException, MXException
	{

		populateSkdData = false;
		this.SAVE();

		SKDProjectRemote skdProj = (SKDProjectRemote) this.getMbo();
		String projId = skdProj.getString("skdprojectid");
		UserInfo ui = getMXSession().getUserInfo();
		String usewith = skdProj.getString("USEWITH");

		if (usewith.equals("SCHEDULER") || usewith.equals("GRPASSIGN"))
		{
			SKDModelCacheThread skdModelCacheThread = new SKDModelCacheThread(ui, projId);
			skdModelCacheThread.start();
		}

		// Initialize all the elements we would need to locate the Record from which
		// the request to start the App comes from.
		long uniqueid = -1;
		String objectname = "";
		String linkedAppId = "";
		String linkedValue = "";
		String linkedAttribute = "";
		boolean readOnlyMode = true;

		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("uniqueid")))
			uniqueid = Long.parseLong(clientSession.getRequestParameter("uniqueid"));
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("objectname")))
			objectname = clientSession.getRequestParameter("objectname");
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("linkedvalue")))
			linkedValue = clientSession.getRequestParameter("linkedvalue");
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("linkedapp")))
			linkedAppId = clientSession.getRequestParameter("linkedapp");
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("linkedattribute")))
			linkedAttribute = clientSession.getRequestParameter("linkedattribute");

		// A where clause found by the search goes into the HTTP session as appstartupwhere.
		// Otherwise the first matching record's uid replaces the one in the request.
		if (!WebClientRuntime.isNull(linkedAttribute) && !WebClientRuntime.isNull(linkedValue))
		{
			// See if a record exists within the context of linkedApp and
			// linkedAttribute
			// Then set the _AppStartupWhere to return to the user, only the result of the
			// context
			// search
			MboRemote mbo = null;
			MboSetRemote womsr = null;
			womsr = MXServer.getMXServer().getMboSet(objectname, clientSession.getUserInfo());
			if (womsr != null)
			{
				mbo = womsr.getMboForUniqueId(uniqueid);
			}
			if (mbo != null)
			{
				MboSetRemote msr = mbo.smartFind(linkedAppId, linkedAttribute,
						replaceString(linkedValue, "&#039;", "'"), true);
				if (msr != null)
				{
					String completeWhereClause = msr.getCompleteWhere();
					if (!WebClientRuntime.isNull(completeWhereClause))
					{
						clientSession.getRequest().getSession().setAttribute("appstartupwhere", completeWhereClause);
					}
					else
					{
						MboRemote mbo2 = msr.getMbo(0);
						if (mbo2 != null)
							uniqueid = mbo2.getUniqueIDValue();
					}
				}
			}
		}
		clientSession.getCurrentApp().setAppLinkBean(this);
		if (readOnlyMode)
			clientSession.getCurrentApp().put("returninputR/O", "true");

		// Builds requestURI?event=gotoapp&value=APP, adding &uniqueid=N only when a uid is known.
		StringBuffer newUrl = new StringBuffer(clientSession.getRequest().getRequestURI());
		newUrl.append("?event=gotoapp&value=");
		newUrl.append(linkedAppId);
		if (uniqueid > -1)
		{
			newUrl.append("&uniqueid=");
			newUrl.append(uniqueid);
		}

		clientSession.getCurrentApp().put("applinked", "true");
		this.clientSession.gotoApplink(newUrl.toString());

		return EVENT_HANDLED;
	}

	public int searchwork() throws RemoteException, MXException
	{
		String showall = "";
		if (!WebClientRuntime.isNull(clientSession.getRequestParameter("showall")))
			showall = clientSession.getRequestParameter("showall");

		// A showall value of "true" clears the activity query, so the work search shows every
		// activity.
		if (showall != null && showall.equals("true"))
		{
			app.getAppBean().setValue("SKDACTIVITYQBE", "");
		}
		return EVENT_UNHANDLED;
	}

	/**
	 * Reports unsaved work when the service bean holds model changes, even if the record itself is
	 * unchanged. A remote failure is printed and the answer falls back to the framework's.
	 */
	@Override
	public boolean toBeSaved() throws MXException
	{
		SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
		if (serviceBean != null)
		{
			try
			{
				boolean hasModelChanges = serviceBean.hasModelChanges();
				if (hasModelChanges)
				{
					return true;
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return super.toBeSaved();
	}

	public int DUPESCHEDL() throws MXException, RemoteException
	{
		// The current record's uid goes into origschedule and dupeschedule is set to "true" on
		// that record before the framework duplicates it.
		DataBean appBean = app.getAppBean();
		MboRemote currentMbo = appBean.getMbo();
		this.app.getAppBean().getMbo().setValue("origschedule", currentMbo.getUniqueIDValue());
		app.getAppBean().setValue("dupeschedule", "true");
		super.DUPLICATE();
		return EVENT_HANDLED;

	}

	/**
	 * Uid of the project that tab-change handling last ran for. Structure changes reset it to
	 * null, so the next tab change rebuilds data again.
	 */
	private Long currentuid = null;

	static
	{
		woClassSet.add("WORKORDER");
		woClassSet.add("WOCHANGE");
		woClassSet.add("WORELEASE");
		woClassSet.add("WOACTIVITY");
		graphicalViewTabs.add("viewerng");
		graphicalViewTabs.add("workview_viewer");
		graphicalViewTabs.add("assignment_viewer");
	}

	/**
	 * Runs on a tab change. It sets the scenario string and, when both the record and the model
	 * have changes, asks whether to save: 16 ends with EVENT_HANDLED and 4 returns 0. A record
	 * that still needs saving is saved, its data rebuilt and its uid remembered. Otherwise, on the
	 * first change after a structure change, data is rebuilt for the viewer or mainrec tab when
	 * autorefreshgview is set.
	 */
	public int solutionsTabChanged() throws MXException, RemoteException
	{
		boolean isSaved = false;
		DataBean appBean = app.getAppBean();
		MboRemote currentMbo = appBean.getMbo();
		if (currentMbo != null)
		{
			((SKDProject) currentMbo).setScenarioProjectString(currentMbo);
			SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
			if (serviceBean != null)
			{
				boolean hasModelChanges = serviceBean.hasModelChanges();

				if ((currentMbo.toBeSaved()) && hasModelChanges)
				{
					int rturnval = skdSaveYesNoCheck();
					if (rturnval == 16)
					{
						return EVENT_HANDLED;
					}
					else if (rturnval == 4)
					{
						return 0;
					}
				}
			}
			if (currentMbo.toBeSaved())
			{
				isSaved = true;
				super.SAVE();
			}
			if (isSaved)
			{
				SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();
				skdProject.updateProjectData();
				long uid = currentMbo.getUniqueIDValue();
				currentuid = new Long(uid);
				return EVENT_HANDLED;
			}
			else if (currentuid == null)
			{
				long uid = currentMbo.getUniqueIDValue();
				currentuid = new Long(uid);
				WebClientEvent event = clientSession.getCurrentEvent();
				String targetId = event.getTargetId();
				if (targetId.equals("viewer") || targetId.equals("mainrec"))
				{
					if (app.getAppBean().getBoolean("autorefreshgview"))
					{
						SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();
						skdProject.updateProjectData();
					}
				}
			}
		}
		return EVENT_HANDLED;
	}

	/**
	 * Each structure change resets the tab-change uid and the scenario selection. On the viewer
	 * tab with autorefreshgview set, it also rebuilds project data. Errors are printed, not
	 * thrown.
	 */
	@Override
	public void structureChangedEvent(DataBean speaker)
	{
		super.structureChangedEvent(speaker);
		currentuid = null;
		selectedScenarios.clear();
		TabGroup maintab = (TabGroup) clientSession.getCurrentApp().getCurrentPage().getControlInstance("maintabs");

		try
		{
			if (maintab != null && maintab.getCurrentTab() != null
					&& maintab.getCurrentTab().getId().equalsIgnoreCase("viewer"))
			{
				if (this.app.getAppBean().getBoolean("autorefreshgview"))
				{
					SKDProjectRemote skdProject = (SKDProjectRemote) this.getMbo();
					skdProject.updateProjectData();
				}
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Asks once and acts on the answer. An answer of 8 runs SAVE and returns 8. An answer of 16
	 * discards the model and config changes and returns 16. Any other answer returns 4.
	 */
	public int skdSaveYesNoCheck() throws MXException
	{
		WebClientEvent event = clientSession.getCurrentEvent();

		int msgRet = event.getMessageReturn();

		if (msgRet < 0)
		{
			throw new MXApplicationYesNoCancelException("saveyesnocontinueid", "scheduler", "saveyesnocontinue");
		}
		else
		{
			switch (msgRet)
			{

				case 8:
					try
					{
						this.SAVE();
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					return 8;

				case 16:
					SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
					if (serviceBean != null)
					{
						try
						{
							serviceBean.clearModelChanges();
							serviceBean.clearConfigChanges();
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					return 16;
				default:
					return 4;
			}
		}
	}

	/**
	 * Unlike SAVE, this writes the framework record first and then the model and config changes.
	 * Remote errors are printed and swallowed.
	 */
	@Override
	public void save() throws MXException
	{
		try
		{
			SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
			super.save();
			if (serviceBean != null)
			{
				serviceBean.saveModelChanges();
				serviceBean.saveConfigChanges();
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads COMMITINPRG from a freshly queried project set rather than from the record in memory,
	 * so a value of 1 written by another commit is seen. Without a current record it returns
	 * false.
	 */
	public boolean isCommitInProgress() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();

		if (mbo == null)
			return false;

		long uidValue = mbo.getUniqueIDValue();

		MboSetRemote skdProjectSet = getMXSession().getMboSet("SKDPROJECT");
		skdProjectSet.setQbeExactMatch(true);
		skdProjectSet.setQbe("SKDPROJECTID", "" + uidValue);
		MboRemote skdProject = skdProjectSet.getMbo(0);
		if (skdProject != null && (skdProject.getInt("COMMITINPRG") == 1))
		{
			return true;
		}
		return false;
	}

	/**
	 * While a commit is running, delete is refused. On the first pass confirmation is asked only
	 * for a default scenario that has scenarios. Example: a non-default project with a negative
	 * message return goes straight to the delete. After the question, only answers 2 and 8 delete.
	 */
	@Override
	public int DELETE() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();

		// if there is an outstanding commit operation, we stop right there
		if (mbo != null && isCommitInProgress())
		{
			clientSession.loadDialog("commitstillinprogress");
			return EVENT_HANDLED;
		}

		WebClientEvent event = clientSession.getCurrentEvent();

		int msgRet = event.getMessageReturn();
		if (msgRet < 0)
		{
			if (this.getBoolean("dfltscenario") && !mbo.getMboSet("SKDPROJECTSCENARIO").isEmpty())
			{
				throw new MXApplicationYesNoCancelException("deleteall", "scheduler", "deletescenarios");
			}
		}
		else if (msgRet != 2 && msgRet != 8)
			return EVENT_HANDLED;

		super.DELETE();

		return EVENT_HANDLED;
	}

	/**
	 * Asks about unsaved work only when the app has save access and toBeSaved is true, which
	 * includes model changes. An answer of 8 saves. An answer of 16 discards the service-bean
	 * changes, resets the bean and sets resetRemote. Other answers return false; everything else
	 * returns true.
	 */
	@Override
	public boolean saveYesNoCheck() throws MXException
	{
		WebClientEvent event = clientSession.getCurrentEvent();
		int msgRet = event.getMessageReturn();

		if (msgRet < 0)
		{
			if (this.app.hasSaveAccess() && this.toBeSaved())
			{
				throw new MXApplicationYesNoCancelException("savecontinueid", "jspmessages", "savecontinue");
			}
		}
		else
		{
			switch (msgRet)
			{

				case 8:
					save();
					break;

				case 16:
					SKDAppServiceBeanRemote serviceBean = getSKDAppServiceBean();
					if (serviceBean != null)
					{
						try
						{
							serviceBean.clearModelChanges();
							serviceBean.clearConfigChanges();
							reset();
							resetRemote = true;
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					break;
				default:
					return false;
			}
		}
		return true;
	}

	/**
	 * Reloads the bean from the first row after the project data has changed elsewhere.
	 */
	public int skdProjectDataChange() throws MXException, RemoteException
	{
		this.fireStructureChangedEvent();
		reset();
		setCurrentRow(0);
		return EVENT_HANDLED;
	}

	public int commitfailed() throws MXException, RemoteException
	{
		clientSession.loadDialog("commitopfailed");
		return EVENT_UNHANDLED;
	}

	/**
	 * Returns the active workflow processes for the object of the given
	 * record that are not already running on it.
	 */
	private MboSetRemote getCurrentMboProcesses(MboRemote controlled, String goProcessName, boolean isList)
			throws RemoteException, MXException
	{
		MboSetRemote availableProcesses = null;

		if (isList)
		{
			SqlFormat sqf = new SqlFormat("objectname = :1 and active = :yes");
			sqf.setObject(1, "WFPROCESS", "OBJECTNAME", controlled.getName());
			sqf.setLong(3, (controlled.getUniqueIDValue()));
			availableProcesses = controlled.getMboSet("$AVAILABLEPROCS", "WFPROCESS", sqf.format());
			availableProcesses.reset();
		}
		else
		{
			SqlFormat sqf;
			if (goProcessName != null && !(goProcessName.equals("")))
			{
				sqf = new SqlFormat(
						"objectname = :1 and active = :yes and processname = :4 and processname not in (select processname from wfinstance where wfinstance.ownertable = :2 and wfinstance.ownerid = :3 and wfinstance.active = :yes)");
				sqf.setObject(4, "WFPROCESS", "PROCESSNAME", goProcessName);
			}
			else
				sqf = new SqlFormat(
						"objectname = :1 and active = :yes and processname not in (select processname from wfinstance where wfinstance.ownertable = :2 and wfinstance.ownerid = :3 and wfinstance.active = :yes)");

			sqf.setObject(1, "WFPROCESS", "OBJECTNAME", controlled.getName());
			sqf.setObject(2, "WFINSTANCE", "OWNERTABLE", controlled.getName());
			sqf.setLong(3, (controlled.getUniqueIDValue()));
			availableProcesses = controlled.getMboSet("$AVAILABLEPROCS", "WFPROCESS", sqf.format());
			availableProcesses.reset();
		}
		return availableProcesses;
	}

	/**
	 * Builds service-level routes from the project. GRPASSIGN projects need STARTDATE and RLASSIGN
	 * projects need STARTDATEACM. When the date range spans 14 days or more, the user confirms the
	 * long operation first. Example: start on day 1 and end on day 15 gives day 15 after adding
	 * 14, which is not after the end, so it asks; an end on day 14 does not ask.
	 */
	public int CREATESLR() throws MXException, RemoteException
	{
		MboRemote skdProj = (MboRemote) this.getMbo();
		// check if the start date of the project is not null.
		String useWith = skdProj.getString("USEWITH");
		if (useWith != null
				&& (((useWith.equals("GRPASSIGN")) && (skdProj.isNull("STARTDATE")))
						|| ((useWith.equals("RLASSIGN")) && (skdProj.isNull("STARTDATEACM")))))
		{
			throw new MXApplicationException("slroute", "startdate_required");
		}
		int userInput = MXApplicationYesNoCancelException.getUserInput("slr_replace_all", MXServer.getMXServer(),
				skdProj.getUserInfo());

		// A stored answer of 4 to slr_replace_all stops here. A value of -1 means no answer is
		// stored yet, which leads to the date-range check.
		if (userInput == 4)
		{
			return EVENT_HANDLED;
		}
		else if (userInput == -1)
		{
			Date startDate = null;
			Date endDate = null;
			if (useWith.equals("RLASSIGN"))
			{
				startDate = skdProj.getDate("STARTDATEACM");
				endDate = skdProj.getDate("ENDDATEACM");
			}
			else
			{
				startDate = skdProj.getDate("STARTDATE");
				endDate = skdProj.getDate("ENDDATE");
			}
			// Ask for confirmation when the date range spans two weeks or more.
			if (startDate != null && endDate != null)
			{
				GregorianCalendar tempCal = new GregorianCalendar();
				tempCal.setTime(startDate);
				tempCal.add(GregorianCalendar.DATE, 14);
				startDate = tempCal.getTime();

				if (!startDate.after(endDate))
				{
					String inputID = this.getId() + "slroute_longop";
					int input = MXApplicationYesNoCancelException.getUserInput(inputID, MXServer.getMXServer(),
							skdProj.getUserInfo());
					switch (input)
					{
						case -1:
							throw new MXApplicationYesNoCancelException(inputID, "slroute", "daterangelongop");

						case 2:
							break;

						default:
							return EVENT_HANDLED;
					}
				}
			}
		}
		// A start date without an end date is rejected before anything is saved.
		if (((useWith.equals("GRPASSIGN")) && (!skdProj.isNull("STARTDATE")) && (skdProj.isNull("ENDDATE")))
				|| ((useWith.equals("RLASSIGN")) && (!skdProj.isNull("STARTDATEACM")) && (skdProj
						.isNull("ENDDATEACM"))))
		{
			throw new MXApplicationException("scheduler", "noenddate");
		}
		// Check if the record is new or has changed.
		if (skdProj.isNew() || skdProj.toBeSaved())
			this.SAVE();
		SLRouteServiceRemote slrService = (SLRouteServiceRemote) MXServer.getMXServer().lookup("SLROUTE");
		Integer totalRecCreated = slrService.createSLRBasedOnSKDProject(skdProj);
		// A count of zero or more means success. The cached model is then removed from the HTTP
		// session and the app cache so it reloads, the dispatch Gantt is told to refresh when it
		// is the current tab type, and the count is shown.
		if (totalRecCreated.intValue() > -1)
		{
			// remove the model from application and the cache to reload 
			clientSession.getHttpSession().removeAttribute("_model");
			clientSession.getCurrentApp().remove("FWM_APP_CACHE");
			String tabType = (String) app.getApplicationPage().get("currentapptabtype");
			if (tabType != null)
			{
				if (tabType.equals("dispatch"))
				{
					MiniAppControl.pushClientEvent(clientSession, DISPATCH_MINIAPP_ID, REFRESH_EVENT_ID, null);
				}
			}
			clientSession.showMessageBox(clientSession.getCurrentEvent(), "scheduler", "slrapplysuccess",
					new Object[] { totalRecCreated });
		}
		return EVENT_HANDLED;
	}

	/**
	 * Starts schedule compliance over the project activities whose start time falls between
	 * skdcompstart and skdcompend, both ends included. Both dates are required. The "schedule"
	 * field flag is set here and cleared by endcompliance. super.save skips this class's save
	 * override, so service-bean changes are not written by this action.
	 */
	public int startcompliance() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		if (mbo != null)
		{

			java.util.Date compstart = mbo.getDate("skdcompstart");
			java.util.Date compend = mbo.getDate("skdcompend");

			if (compstart == null || compend == null)
			{
				throw new MXApplicationException("calendar", "startEndDateNotNull");
			}
			mbo.setFieldFlag("schedule", 7L, true);

			SqlFormat sqf;
			sqf = new SqlFormat(" ((starttime >= :1) and (starttime <= :2))");
			sqf.setTimestamp(1, compstart);
			sqf.setTimestamp(2, compend);

			MboSetRemote skdActivitySet = mbo.getMboSet("$skdactivity", "SKDACTIVITY", sqf.format());
			skdActivitySet.setWhere("skdprojectid = " + new Long(mbo.getUniqueIDValue()).toString());
			skdActivitySet.reset();

			mbo.startScheduleCompliance(skdActivitySet, mbo, compstart, compend);
		}
		this.fireStructureChangedEvent();
		// Save the master record.
		super.save();
		return EVENT_UNHANDLED;
	}

	/**
	 * Ends compliance at skdcompend, records that date in skdcomplaststart and clears the field
	 * flag set by startcompliance, then saves the record the same way startcompliance does.
	 */
	public int endcompliance() throws MXException, RemoteException
	{
		SKDProjectRemote mbo = (SKDProjectRemote) this.getMbo();
		if (mbo != null)
		{

			java.util.Date compstart = mbo.getDate("skdcompstart");
			java.util.Date compend = mbo.getDate("skdcompend");

			if (compstart == null || compend == null)
			{
				throw new MXApplicationException("calendar", "startEndDateNotNull");
			}

			mbo.setFieldFlag("schedule", 7L, false);
			mbo.setValue("skdcomplaststart", compend, 2L);

			mbo.endScheduleCompliance(mbo, compend);
		}
		this.fireStructureChangedEvent();
		// Save the master record.
		super.save();
		return EVENT_UNHANDLED;

	}

	/**
	 * Makes sure the model has been built before costs are filled in, because SKDCOST is populated
	 * from it. The save that follows skips the data rebuild, so the computed costs are kept.
	 */
	public int calculatewocost() throws MXException, RemoteException
	{
		System.out.println("*** CALCULATE COST ***");
		long st = System.currentTimeMillis();

		MboRemote skdProject = (MboRemote) this.app.getAppBean().getMbo();
		if (!isInitialized(skdProject))
		{
			System.out.println("** INITIALIZING PROJECT **");
			initializeModel(skdProject);
		}

		MboSetRemote skeCostSet = skdProject.getMboSet("SKDCOST");
		((SKDCostSet) skeCostSet).populate();

		// keep the calculated costs from being repopulated on save
		populateSkdData = false;
		this.SAVE();
		long et = System.currentTimeMillis();
		System.out.println("** CALCULATE COST: TIME: " + (et - st));
		return EVENT_UNHANDLED;
	}

	// loads the project model through the scheduler service
	protected void initializeModel(MboRemote skdProject) throws RemoteException, MXException
	{
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		service.getModel(this.getMXSession().getUserInfo(), String.valueOf(skdProject.getLong("skdprojectid")));
	}

	/**
	 * True when no activity of the project still has initialized = 0, which includes a project
	 * with no activities. The query set is cleaned up and closed before returning.
	 */
	protected boolean isInitialized(MboRemote skdProject) throws RemoteException, MXException
	{
		boolean initialized = false;

		MboSetRemote set = MXServer.getMXServer().getMboSet("SKDACTIVITY", this.getMXSession().getUserInfo());
		set.setWhere("initialized = 0 and skdprojectid = " + skdProject.getLong("skdprojectid"));
		set.reset();
		set.moveFirst();
		if (set.getMbo() == null)
			initialized = true;
		set.cleanup();
		set.close();

		return initialized;
	}

	/**
	 * Returns the main bean's record when it has value data for skdprojectid, and null otherwise
	 * or on error.
	 */
	public SKDProject getCurrentProject() throws RemoteException, MXException
	{
		SKDProject skdProject = null;
		skdProject = (SKDProject) app.getAppBean().getMbo();

		try
		{
			MboValueData mvd = skdProject.getMboValueData("skdprojectid");
			if (mvd != null)
			{
				return skdProject;
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds SKDLABORHRS rows for each resource, one per daily, weekly and monthly bucket that has
	 * available or planned load time. Buckets are found from each shift's start date, and hours
	 * are minutes divided by 60, so 480 gives 8.0. Rows are saved and the set reset, then the
	 * project is saved without a data rebuild.
	 */
	public int calculatelaborhrs() throws MXException, RemoteException
	{
		SKDProject skdProject = getCurrentProject();
		SKDResourceLoadCalculator calculator = new SKDResourceLoadCalculator(skdProject);
		List<ListDataSets> result = calculator.calculateLaborHrs();
		Iterator<ListDataSets> resourceIterator = result.iterator();
		MboSetRemote skdLaborHrsSet = skdProject.getMboSet("SKDLABORHRS");
		Calendar c = Calendar.getInstance(clientSession.getUserInfo().getTimeZone(), clientSession.getUserInfo().getLocale());
		TreeSet<String> usedAvailKeys = new TreeSet<String>();
		TreeSet<String> usedLoadKeys = new TreeSet<String>();

		while (resourceIterator.hasNext())
		{
			ListDataSets resource = resourceIterator.next();
			Iterator<Shift> shiftIterator = resource.shiftDatesList.iterator();
			while (shiftIterator.hasNext())
			{
				Shift shift = shiftIterator.next();
				if (resource != null)
				{
					if (resource.listAvailDataSets != null)
					{
						if (resource.listAvailDataSets.dailyShiftBucket != null)
						{
							// The load bucket is read with the key computed from the available
							// bucket, so both must exist for the same resource.
							String key = resource.listAvailDataSets.dailyShiftBucket.calculateKey(shift.shiftStartDate);
							DateRangeWithValue availRange = resource.listAvailDataSets.dailyShiftBucket.get(key);
							DateRangeWithValue loadRange = resource.listLoadDataSets.dailyShiftBucket.get(key);
							if ((availRange != null && availRange.getValue() > 0.0)
									|| (loadRange != null && loadRange.getValue() > 0.0))
							{
								// The "resource-key" string stops several shifts in the same
								// bucket from adding duplicate rows. Both key sets always hold the
								// same entries.
								if (!usedAvailKeys.contains(String.format("%s-%s", resource.resourceName, key))
										&& !usedLoadKeys.contains(String.format("%s-%s", resource.resourceName, key)))
								{
									usedAvailKeys.add(String.format("%s-%s", resource.resourceName, key));
									usedLoadKeys.add(String.format("%s-%s", resource.resourceName, key));

									// The row's start comes from the available range when there is
									// one, otherwise from the load range.
									DateRangeWithValue currentRange = (availRange != null) ? availRange : loadRange;

									MboRemote mbo = skdLaborHrsSet.addAtEnd();
									c.setTime(currentRange.getStart());
									mbo.setValue("skdprojectid", skdProject.getString("skdprojectid"));
									mbo.setValue("YEAR", String.valueOf(c.get(Calendar.YEAR)));
									mbo.setValue("DAILY", currentRange.getStart());
									mbo.setValue("TIMEPERIOD", "DAILY");
									mbo.setValue("CRAFT", resource.resourceName);
									mbo.setValue("PLANDURLABORHRS",0);
									mbo.setValue("PLANWPLABORHRS", (loadRange == null) ? 0.0 : (loadRange.getValue() / 60.0));
									mbo.setValue("AVAILLABORHRS", (availRange == null) ? 0.0 : (availRange.getValue() / 60.0));
									mbo.setValue("contentuid", UUID.randomUUID().toString());
								}
							}
						}
						if (resource.listAvailDataSets.weeklyShiftBucket != null)
						{
							String key = resource.listAvailDataSets.weeklyShiftBucket.calculateKey(shift.shiftStartDate);
							DateRangeWithValue availRange = resource.listAvailDataSets.weeklyShiftBucket.get(key);
							DateRangeWithValue loadRange = resource.listLoadDataSets.weeklyShiftBucket.get(key);
							if ((availRange != null && availRange.getValue() > 0.0)
									|| (loadRange != null && loadRange.getValue() > 0.0))
							{
								if (!usedAvailKeys.contains(String.format("%s-%s", resource.resourceName, key))
										&& !usedLoadKeys.contains(String.format("%s-%s", resource.resourceName, key)))
								{
									usedAvailKeys.add(String.format("%s-%s", resource.resourceName, key));
									usedLoadKeys.add(String.format("%s-%s", resource.resourceName, key));
									DateRangeWithValue currentRange = (availRange != null) ? availRange : loadRange;
									MboRemote mbo = skdLaborHrsSet.addAtEnd();
									c.setTime(currentRange.getStart());
									mbo.setValue("skdprojectid", skdProject.getString("skdprojectid"));
									mbo.setValue("YEAR", String.valueOf(c.get(Calendar.YEAR)));
									mbo.setValue("DAILY", currentRange.getStart());
		
									mbo.setValue("startweekdate", currentRange.getStart());
									mbo.setValue("TIMEPERIOD", "WEEK");
									mbo.setValue("CRAFT", resource.resourceName);
									mbo.setValue("PLANDURLABORHRS",0);
									mbo.setValue("PLANWPLABORHRS", (loadRange == null) ? 0.0 : (loadRange.getValue() / 60.0));
									mbo.setValue("AVAILLABORHRS", (availRange == null) ? 0.0 : (availRange.getValue() / 60.0));
									mbo.setValue("contentuid", UUID.randomUUID().toString());
								}
							}
						}
						if (resource.listAvailDataSets.monthlyShiftBucket != null)
						{
							String key = resource.listAvailDataSets.monthlyShiftBucket.calculateKey(shift.shiftStartDate);
							DateRangeWithValue availRange = resource.listAvailDataSets.monthlyShiftBucket.get(key);
							DateRangeWithValue loadRange = resource.listLoadDataSets.monthlyShiftBucket.get(key);
							Translate translate = MXServer.getMXServer().getMaximoDD().getTranslator();
							if ((availRange != null && availRange.getValue() > 0.0)
									|| (loadRange != null && loadRange.getValue() > 0.0))
							{
								if (!usedAvailKeys.contains(String.format("%s-%s", resource.resourceName, key))
										&& !usedLoadKeys.contains(String.format("%s-%s", resource.resourceName, key)))
								{
									usedAvailKeys.add(String.format("%s-%s", resource.resourceName, key));
									usedLoadKeys.add(String.format("%s-%s", resource.resourceName, key));
									DateRangeWithValue currentRange = (availRange != null) ? availRange : loadRange;
									MboRemote mbo = skdLaborHrsSet.addAtEnd();
									c.setTime(currentRange.getStart());
									mbo.setValue("skdprojectid", skdProject.getString("skdprojectid"));
									mbo.setValue("YEAR", String.valueOf(c.get(Calendar.YEAR)));
									mbo.setValue("DAILY", currentRange.getStart());
									// Calendar months count from 0, so adding 1 gives 1 to 12. The
									// TIMEPERIOD value is the external default for that month
									// number.
									Integer monthValue = c.get(Calendar.MONTH) + 1;
									mbo.setValue("TIMEPERIOD", translate.toExternalDefaultValue("TIMEPERIOD",
											String.valueOf(monthValue), mbo));
									mbo.setValue("CRAFT", resource.resourceName);
									mbo.setValue("PLANDURLABORHRS",0);
									mbo.setValue("PLANWPLABORHRS", (loadRange == null) ? 0.0 : (loadRange.getValue() / 60.0));
									mbo.setValue("AVAILLABORHRS", (availRange == null) ? 0.0 : (availRange.getValue() / 60.0));
									mbo.setValue("contentuid", UUID.randomUUID().toString());
								}
							}
						}
					}
				}
			}
		}

		skdLaborHrsSet.save();
		skdLaborHrsSet.reset();

		populateSkdData = false;
		this.SAVE();

		return EVENT_UNHANDLED;
	}

	protected void sumDuration(Date startTime, Date endTime, long durationQtt)
	{
		Date duration = new Date(durationQtt);
		endTime.setHours((int) (startTime.getHours() + duration.getTime()));
		endTime.setMinutes(startTime.getMinutes() + duration.getMinutes());
		endTime.setSeconds(startTime.getSeconds() + duration.getSeconds());
	}

	/**
	 * Fills costs for the two compared projects whose ids are in skdid1 and skdid2; an empty id
	 * becomes "0". Both use the start weekday of skdproject1. The second project is costed only
	 * when the first one exists. The six comparison tables that are present are then reloaded.
	 */
	public int calculatewocostall() throws MXException, RemoteException
	{
		MboRemote skdProject = this.app.getAppBean().getMbo();
		DataBean scenarioOneWeekDataBean = this.app.getDataBean("skdcostcomp_week_table");
		DataBean scenarioTwoWeekDataBean = this.app.getDataBean("skdcostcomp2_week_table");
		DataBean scenarioOneMonthDataBean = this.app.getDataBean("skdcostcomp_month_table");
		DataBean scenarioTwoMonthDataBean = this.app.getDataBean("skdcostcomp2_month_table");
		DataBean scenarioOneYearDataBean = this.app.getDataBean("skdcostcomp_year_table");
		DataBean scenarioTwoYearDataBean = this.app.getDataBean("skdcostcomp2_year_table");
		SqlFormat sqf = new SqlFormat("skdprojectid = :1");
		MboSetRemote skdProjectSet = MXServer.getMXServer().getMboSet("SKDPROJECT", getMbo().getUserInfo());
		String skdid1 = this.app.getAppBean().getString("skdid1");
		skdid1 = skdid1.isEmpty() ? "0" : skdid1;
		String skdid2 = this.app.getAppBean().getString("skdid2");
		skdid2 = skdid2.isEmpty() ? "0" : skdid2;
		MboRemote skdProjectMbo1 = skdProjectSet.getMboForUniqueId(Long.valueOf(skdid1));
		sqf.setLong(1, Long.valueOf(skdid1));
		if (skdProjectMbo1 != null)
		{

			MboSetRemote skeCostSet1 = skdProjectMbo1.getMboSet("$SKDCOST1", "SKDCOST", sqf.format());
			((SKDCostSet) skeCostSet1).populate(skdProject.getString("skdproject1.startweekday"),
					Long.valueOf(skdid1).longValue());
			MboRemote skdProjectMbo2 = skdProjectSet.getMboForUniqueId(Long.valueOf(skdid2));
			// The same SqlFormat is rebound to the second id before its where clause is built.
			sqf.setLong(1, Long.valueOf(skdid2));
			if (skdProjectMbo2 != null)
			{
				MboSetRemote skeCostSet2 = skdProjectMbo2.getMboSet("$SKDCOST2", "SKDCOST", sqf.format());
				((SKDCostSet) skeCostSet2).populate(skdProject.getString("skdproject1.startweekday"),
						Long.valueOf(skdid2).longValue());
			}
			if (scenarioOneWeekDataBean != null)
			{
				scenarioOneWeekDataBean.reloadTable();
			}
			if (scenarioTwoWeekDataBean != null)
			{
				scenarioTwoWeekDataBean.reloadTable();
			}

			if (scenarioOneMonthDataBean != null)
			{
				scenarioOneMonthDataBean.reloadTable();
			}
			if (scenarioTwoMonthDataBean != null)
			{
				scenarioTwoMonthDataBean.reloadTable();
			}
			if (scenarioOneYearDataBean != null)
			{
				scenarioOneYearDataBean.reloadTable();
			}
			if (scenarioTwoYearDataBean != null)
			{
				scenarioTwoYearDataBean.reloadTable();
			}

		}
		
		return EVENT_UNHANDLED;
	}

	public void checkStatus(boolean doCheck) throws MXException, RemoteException
	{
		checkStatus = doCheck;
	}

	public int COMPARE() throws MXException, RemoteException
	{
		RequestHandler.showDialog(sessionContext, "selectcomparescenarios");
		return EVENT_HANDLED;
	}

	/**
	 * Returns the live set, so changes made by callers show up here until the next structure
	 * change clears it.
	 */
	public Set<Long> getSelectedScenarios()
	{
		return selectedScenarios;
	}

	/**
	 * Opens the optimization dialog named by the lowercase project type plus "_optmz"; for
	 * example, type "ABC" opens "abc_optmz". This happens only when the project has a type and no
	 * PM query. Otherwise "scheduler_cannotrunoptmz" is thrown.
	 */
	public int RUNOPTMZ() throws MXException, RemoteException
	{
		MboRemote skdProject = app.getAppBean().getMbo();
		String optmztype = skdProject.getString("type");
		boolean noPM = true;
		MboSetRemote skdactPMSet = skdProject.getMboSet("$skdactPMSet", "SKDQUERY", "name=:name and objectname='PM'");
		skdactPMSet.reset();
		noPM = skdactPMSet.isEmpty();
		if (optmztype != null && !optmztype.equals("") && noPM)
		{
			String dialogname = optmztype.toLowerCase() + "_optmz";
			RequestHandler.showDialog(sessionContext, dialogname);
			return EVENT_HANDLED;
		}
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}

	public void setRefreshAll(boolean refreshAll)
	{
		isRefreshAll = refreshAll;
	}

	/**
	 * With no scenarios it throws. With exactly one it switches to it directly, as MOVETODFLT
	 * does. With more, it opens the manresults dialog so the user can choose.
	 */
	public int SWSCEN() throws MXException, RemoteException
	{
		MboSetRemote scenarioSet = app.getAppBean().getMbo().getMboSet("skdprojectscenario");
		int count = scenarioSet.count();
		if (count == 0)
		{
			throw new MXApplicationException("scheduler", "noscenarios");
		}
		if (count == 1)
		{
			long uid = scenarioSet.getMbo(0).getUniqueIDValue();
			String selectedScenarioProject = new Long(uid).toString();
			MboRemote moveToSKDProject = app.getAppBean().getMboForUniqueId(uid);
			((SKDProject) moveToSKDProject).setScenarioProjectString(moveToSKDProject);
			TabGroup maintab = (TabGroup) app.getApplicationPage().getControlInstance("maintabs");
			String tabid = maintab.getCurrentTab().getId();
			if (tabid.equalsIgnoreCase("viewer"))
			{
				sentViewScenarioEvent(selectedScenarioProject, moveToSKDProject);
			}
			return EVENT_HANDLED;
		}
		clientSession.loadDialog("manresults");
		return EVENT_HANDLED;
	}

	public int ODMERUNMON() throws RemoteException, IOException, ServletException
	{
		clientSession.loadDialog("ODMERUNPRG");
		return EVENT_HANDLED;
	}

	/**
	 * Background thread that caches project models in the HTTP session attribute SKDMODELMAP,
	 * keyed by project id. It locks the owning bean's client session, so runs from the same
	 * session execute one after another. A model already cached is not loaded again. Load errors
	 * are printed and leave the map unchanged.
	 */
	class SKDModelCacheThread extends MaximoThread
	{
		HttpSession httpSession = null;
		String projId = "";
		UserInfo userInfo;

		public SKDModelCacheThread()
		{
			super("SKDModelCacheThread");
		}

		/**
		 * The HTTP session is taken from the outer bean's client session when the thread is built,
		 * before it starts.
		 */
		public SKDModelCacheThread(UserInfo ui, String projectId)
		{
			super("SKDModelCacheThread");
			httpSession = clientSession.getHttpSession();
			projId = projectId;
			userInfo = ui;
		}

		@SuppressWarnings("unchecked")
		public void run()
		{
			synchronized (clientSession)
			{
				IlvGanttModel model = null;
				HashMap<String, IlvGanttModel> modelMap = (HashMap<String, IlvGanttModel>) httpSession
						.getAttribute("SKDMODELMAP");
				if (modelMap != null && !modelMap.isEmpty())
				{
					model = modelMap.get(projId);
				}
				if (model == null)
				{
					try
					{
						SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
						model = (IlvGanttModel) service.getModel(userInfo, projId);
						if (modelMap == null)
							modelMap = new HashMap<String, IlvGanttModel>();
						modelMap.put(projId, model);
						// The map is stored back on the session each time, which also covers the
						// case where it was just created.
						httpSession.setAttribute("SKDMODELMAP", modelMap);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (MXException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Cost calculation for PM forecasts, following the same steps as calculatewocost: build the
	 * model if needed, populate, then save without a data rebuild.
	 */
	public int calculatepmfocost() throws MXException, RemoteException
	{
		long st = System.currentTimeMillis();
		MboRemote skdProject = this.app.getAppBean().getMbo();
		if (!isInitialized(skdProject))
		{
			System.out.println("** INITIALIZING PROJECT **");
			initializeModel(skdProject);
		}
		MboSetRemote skePMCostSet = skdProject.getMboSet("SKDPMFOCOST");
		((SKDPMFOCostSet) skePMCostSet).populate();

		populateSkdData = false;
		this.SAVE();
		long et = System.currentTimeMillis();
		return EVENT_UNHANDLED;
	}
	
	public JSONArray getCompareItems()
	{
		return compareItems;
	}

	public void setCompareItems(JSONArray compareItems)
	{
		this.compareItems = compareItems;
	}
	
	/**
	 * Forces a data rebuild on the next save after the access check, as STATUS does.
	 */
	public int RESCHDASSN() throws MXException, RemoteException
	{
		this.checkActionAccess("RESCHDASSN");
		populateSkdData = true;
		return EVENT_UNHANDLED;
	}
	
	/**
	 * Stamps the current time into the last-modified field that matches the percent-complete type.
	 * Other types change nothing.
	 */
	public void updatePercentCompleteLastCall(MboRemote mbo, IMXGanttModel.PercentCompleteType percentCompleteType) throws RemoteException, MXException
	{
		Date modifiedStade = new Date();
		if(percentCompleteType.equals(IMXGanttModel.PercentCompleteType.TASK))
			mbo.setValue("PCTASKCOMPLM", modifiedStade, 11L);
		else if (percentCompleteType.equals(IMXGanttModel.PercentCompleteType.ACTUAL))
			mbo.setValue("PCACTHRSLM", modifiedStade, 11L);
		else if (percentCompleteType.equals(IMXGanttModel.PercentCompleteType.PHYSICAL))
			mbo.setValue("PCPHYSLM", modifiedStade, 11L);
	}
	
	public int COPYSCHEDU() throws MXException, RemoteException {
		
		INSERT();
		return EVENT_UNHANDLED;
	}
	
	/**
	 * Waits for the service to build or return the project model, passing a new cache object keyed
	 * by the project id. An interruption or a failed build becomes an MXSystemException.
	 */
	protected IMXGanttModel loadModel() throws RemoteException, MXException {

		MboRemote project = app.getAppBean().getMbo();
		String projectId = project.getString("SKDPROJECTID");
		UserInfo userInfo = clientSession.getUserInfo();

		SKDAppServiceCache appCache = new SKDAppServiceCache(projectId);
		
		Future<MXGanttModel> model = ((SKDAppService) getSKDAppService()).getFutureModel(userInfo, projectId, appCache);
		
		try {
			return model.get();
		}
		catch (InterruptedException | ExecutionException e) {
			throw new MXSystemException("system", "");
		}
	}
	
	/**
	 * Empty in this class. SAVE calls it after each normal save with the current project record.
	 */
	protected void updateProjectDatesForModel(MboRemote skdProject)
	{
	}
	
	/**
	 * Id of the miniapp that sendChangesToGantt pushes selected-activity updates to.
	 */
	protected String getGanttMiniappID()
	{
		return "schacm_workview_viewer_miniapp";
	}

	/**
	 * Before rolling the project, an interactive user with unsaved changes is asked about losing
	 * them. An answer of 4 stops here. An answer of 8 saves and continues. An answer of 16
	 * continues without saving.
	 */
	public int ROLLPRJ() throws MXException, RemoteException {
		SKDProjectRemote skdProject = (SKDProjectRemote) getMbo();
		if (skdProject.toBeSaved())
		{
			UserInfo userInfo = getMbo().getUserInfo();
			if (userInfo.isInteractive())
			{
				int userInput = MXApplicationYesNoCancelException.getUserInput("lostchangesid",
						MXServer.getMXServer(), userInfo);
				switch (userInput)
				{
				case -1:
					throw new MXApplicationYesNoCancelException("lostchangesid", "scheduler", "lostchanges");
				case 4:
					return EVENT_HANDLED;
				case 8:
				{
					save();
					return EVENT_UNHANDLED;
				}
				case 16:
					return EVENT_UNHANDLED;
				default:
					break;

				}
			}
		}
		
		return EVENT_UNHANDLED;
		
	}

}
