/*
 * Declares the remote service contract for the scheduling Gantt application, so every method is
 * reachable over RMI and declares RemoteException, directly or through Exception. Most calls take
 * a UserInfo and pick a project or Gantt configuration either by a string or by an MboRemote
 * already fetched. Results are Gantt models, activity or reservation lists, configuration and UI
 * info, availability data, or nothing when the call only writes. Several operations come as
 * overloads that add one string argument or swap the form of the selector.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.ISKDAvailability;
import com.ibm.tivoli.maximo.skd.model.ISKDItemAvailability;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.SKDCapacityPlanningGapRequestParams;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import ilog.views.gantt.IlvGanttModel;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.AppServiceRemote;
import psdi.util.MXException;

/**
 * Extending AppServiceRemote makes this the remote face of an application service, so arguments
 * and results must cross the RMI boundary.
 */
public interface SKDAppServiceRemote extends AppServiceRemote {
	/**
	 * The bean returned here has the same type as the last parameter of performSkdAction, so a
	 * caller can obtain it once and pass it back on each action.
	 */
	public SKDAppServiceBeanRemote getSKDAppServiceBean(UserInfo userInfo)
			throws MXException, RemoteException;

	/**
	 * Returns the ILOG IlvGanttModel type, not the scheduler's IMXGanttModel that
	 * refreshSelectedActivities takes.
	 */
	public IlvGanttModel getModel(UserInfo userInfo, String elementSelect)
			throws MXException, RemoteException;

	/**
	 * Both overloads return void and differ only in whether the project is named by a string or
	 * passed as an MboRemote.
	 */
	public void populateProjectData(UserInfo userInfo, String selectedSet)
			throws MXException, RemoteException;

	public void populateProjectData(UserInfo userInfo, MboRemote projectMbo)
			throws MXException, RemoteException;

	/**
	 * Takes the activities to refresh and returns a list of the same element type; the boolean is
	 * chosen by the caller on each call.
	 */
	public List<IMXActivity> refreshSelectedActivities(
			IMXGanttModel ganttModel, UserInfo userInfo,
			MboRemote activitySetMbo, List<IMXActivity> activitiesToRefresh,
			boolean refreshAssignmentInfo) throws MXException, RemoteException;

	public void commitModifiedModelChanges(UserInfo userInfo,
			String currentSelect) throws MXException, RemoteException;

	/**
	 * The two-argument form commits every modified row of the project (currentSelect: its id);
	 * this form only the rows of the given object ids (the selected work orders' unique ids,
	 * comma-separated), of the given object (as the project bean's COMMIT of selected rows passes them).
	 */
	public void commitModifiedModelChanges(UserInfo userInfo,
			String currentSelect, String oid, String status)
			throws MXException, RemoteException;

	/**
	 * Same shape as commitModifiedModelChanges: a two-argument form and a form with one extra
	 * string.
	 */
	public void commitScenario(UserInfo userInfo, String currentSelect)
			throws MXException, RemoteException;

	/**
	 * As commitModifiedModelChanges: the third argument is the ids of the selected rows to commit.
	 */
	public void commitScenario(UserInfo userInfo, String currentSelect,
			String status) throws MXException, RemoteException;

	public void commitMaxSchedule(UserInfo userInfo, String currentSelect)
			throws MXException, RemoteException;

	public void commitMaxSchedule(UserInfo userInfo, String currentSelect,
			String status) throws MXException, RemoteException;

	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo,
			String selectedGanttConfig) throws MXException, RemoteException;

	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo,
			MboRemote ganttMainMbo) throws MXException, RemoteException;

	public SKDUserLocaleData getSKDUserLocaleData(UserInfo userInfo)
			throws MXException, RemoteException;

	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo)
			throws MXException, RemoteException;

	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo,
			String ganttSelectedConfig) throws MXException, RemoteException;

	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo,
			String defaultSelectedconfig, String addBlankRecord)
			throws MXException, RemoteException;

	public void duplicateProjectData(UserInfo userInfo,
			String selectedGanttConfig, MboRemote ganttMainMbo)
			throws MXException, RemoteException;

	public void duplicateSKDAlternateAvail(UserInfo userInfo,
			String selectedGanttConfig, MboRemote ganttMainMbo)
			throws MXException, RemoteException;

	/**
	 * Takes only the Gantt record, with no UserInfo, and answers with a boolean.
	 */
	public boolean asyncCommitNeeded(MboRemote ganttMainMbo)
			throws MXException, RemoteException;

	/**
	 * Declared to throw Exception, so callers must handle any checked exception, not only
	 * MXException; selectedSet and the result are typed Object, so callers cast them.
	 */
	public Object performSkdAction(String object, UserInfo userInfo,
			String action, Object selectedSet,
			boolean parameterName,
			SKDAppServiceBeanRemote skdAppServiceBeanRemote) throws Exception, RemoteException;
			
	public void deleteProjectData(UserInfo userInfo, MboRemote ganttMainMbo) throws MXException, RemoteException;

	/**
	 * Takes no arguments, so the date is read on the server side of the remote call rather than
	 * from the caller's clock.
	 */
	public Date getServerDate ()throws MXException, RemoteException;
	
	public ISKDAvailability getAvailabilities(UserInfo userInfo, String[] classstructureids) throws MXException, RemoteException;
	
	public ISKDItemAvailability getItemAvailabilities(UserInfo userInfo, String[] itemnums) throws MXException, RemoteException;
	
	public void getShiftInfoForDispatch(UserInfo userInfo, MXGanttModel ganttModel, MboRemote mbo, boolean refreshAssignmentInfo) throws MXException, RemoteException;
	
	/**
	 * Interface members are implicitly public, so this and the other members without the modifier
	 * are as visible as the rest.
	 */
	boolean activitiesInitialized(MboRemote gantt) throws MXException,RemoteException;
	
	public IlvGanttModel getCapacityPlanningGapModel(UserInfo userInfo,
			SKDCapacityPlanningGapRequestParams requestParams)
			throws RemoteException, MXException;

	boolean PopulateSKDOrigiDestMatrix(MboRemote skdMboRemote)throws MXException, RemoteException;
	
	/**
	 * Declares Exception, which already covers RemoteException and the other listed types, so a
	 * caller catching Exception handles every failure; the count comes back as an int.
	 */
	int updateTravelTimeMatrixFor(String maxSchId,
			Map<String, SKDMAPInputParamInfo> skdOriginList,
			Map<String, SKDMAPInputParamInfo> skdDestinationList,
			Map<String, SKDMAPInputParamInfo> skdFromDestMatrix,
			Map<String, SKDMAPInputParamInfo> skdToOriginMatrix, UserInfo userMaxInfo)
			throws NullPointerException, MalformedURLException, IOException,
			Exception;
			
	/**
	 * glavid is a primitive long, so a caller cannot pass null for it.
	 */
	int dynamicScheduling(UserInfo userMaxInfo, long glavid, String maxSchId, boolean dynscheduling)throws MXException, RemoteException;
	
	void assignLaborCrewFromSuggestSet(MboSetRemote suggestSet, UserInfo userInfo, Date recalcSuggPredStartDate)throws MXException, RemoteException;
	
	/**
	 * Declares only RemoteException, with no MXException.
	 */
	Properties getSKDViewerProperties()throws RemoteException;
	
	public SKDDD getSKDDD()throws MXException, RemoteException;
	
	/**
	 * The resolver is passed in by the caller, and the loaded template comes back as a String.
	 */
	public String loadTemplate(String dataDictionaryResourcePath,
			MboRemote ganttConfig, SKDTemplateResolver clientResolver)throws RemoteException, MXException;

	public List<MXReservation> refreshModel(UserInfo userInfo, MboRemote currentSet,
			MXGanttModel model) throws MXException, RemoteException;

	/**
	 * The Long-keyed map returned here is the type refreshActivity takes, so one reload can feed
	 * the refresh of many activities.
	 */
	public Map<Long, MboRemote> reloadWorkOrders(String oid, UserInfo userInfo)
			throws RemoteException, MXException;

	public void refreshActivity(IMXActivity mxActivity, Map<Long, MboRemote> workOrdersMap) throws RemoteException, MXException;
	
	public void createNewAssignment(MboRemote MXActivityMbo, MboRemote resourceAssignmentMbo, MXGanttModel model, UserInfo userInfo) throws RemoteException, MXException ;

	/**
	 * Names the assignment by a primitive long id rather than by an MboRemote, unlike
	 * createNewAssignment and updateAssignment.
	 */
	public void deleteAssignment(long glActivityId, UserInfo userInfo) throws RemoteException, MXException;

	public void updateAssignment(MboRemote assignment, UserInfo userInfo) throws RemoteException, MXException;

	/**
	 * Takes only a UserInfo, so which cached models are removed can depend only on that argument
	 * and server state.
	 */
	public void removeCachedModels(UserInfo userInfo) throws RemoteException, MXException;
}
