/*
 * Holds one schedule's Gantt data: the activity and resource tree inherited from the ILOG default
 * Gantt model, plus project-level settings such as dates, shift and asset/location calendars,
 * action lookups, percent-complete values and display flags. Callers fill most of this state
 * through setters before reading it back. The child-navigation overrides first look in optional
 * sorted-children maps set from outside, keyed by parent, and fall back to the inherited order for
 * any parent not in the map. Shift work times are built lazily from the shift calendars, timezone
 * and locale the first time they are asked for, so those must be set first. Constraints are
 * created one result-set row at a time from a database cursor.
 */
package com.ibm.tivoli.maximo.skd.model;

import com.ibm.icu.util.ULocale;
import com.ibm.tivoli.maximo.skd.model.datagroup.amcrew.AMCrewSegmentManager;
import com.ibm.tivoli.maximo.skd.util.GanttModelUtil;
import com.ibm.tivoli.maximo.util.DateRange;
import com.ibm.tivoli.maximo.util.Range;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

public class MXGanttModel
	extends IlvDefaultGanttModel
	implements Serializable, IMXGanttModel {

	private static final long serialVersionUID = -1034005722890815659L;
    private IGanttConfigInfo ganttConfigInfo;
    private Date startDate=null;
    private Date endDate=null;
    /**
     * Shift calendars keyed by shift name; getShifts returns these keys, and getShiftWorkTime
     * hands this map to SKDWorkTime on its first call only.
     */
    HashMap<String,SKDCalendarInfo> skdShiftCals = new HashMap<String,SKDCalendarInfo>();
    /**
     * Null means no sorted order is in use; when set, each entry gives the order of children for
     * the parent activity used as its key.
     */
    private Map<IlvActivity, List<IlvActivity>> sortedActivityChildrenCache = null;
    /**
     * Same scheme as the activity cache, keyed by parent resource.
     */
    private Map<IlvResource, List<IlvResource>> sortedResourceChildrenCache = null;
    HashMap<String,SKDCalendarInfo> skdNonWorkCals = new HashMap<String,SKDCalendarInfo>();
    /**
     * Transient, so this and the next list come back null after deserialization until set again.
     */
    private transient ArrayList<Date> mergedNonWorkingWorkPeriods=null;
    private transient ArrayList<Date> mergedWorkingWorkPeriods=null;    
    /**
     * Transient, so field initializers do not run on deserialization and this is null afterwards;
     * the setter recreates it and the getter tolerates null.
     */
    private transient HashMap<String, HashMap<String,HashMap<String,String>>> activityApplinkList = new HashMap<String,HashMap<String,HashMap<String,String>>>();
    /**
     * Built once by getShiftWorkTime and then reused; later changes to locale, timezone or shift
     * calendars do not rebuild it.
     */
    private transient SKDWorkTime skdWorkTime;	
    /**
     * Per-shift work periods keyed by shift name, taken from skdWorkTime and cached.
     */
    private transient HashMap<String,SKDShiftWorkTime> allShiftWorkPeriodMap;
    private transient Properties viewerProperties;
    
    HashMap<String,HashMap<String,SKDActionInfo>> actionInfo = null;
    /**
     * Action lookups keyed by a numeric uid, kept apart from the name-keyed actionInfo map.
     */
    HashMap<Long,SKDActionInfo> actionUidInfo = null;
    HashMap<String,ArrayList> cbPatternMap = new HashMap<String,ArrayList>();
    HashMap<String,Integer> daysInShiftPattern = new HashMap<String,Integer>();
    TreeMap<Date,String> workPeriodPatternDaySeq = new TreeMap<Date,String>(); 
    HashMap<String,ArrayList<SKDDateInterval>> assetLocOverlapCalMap = new HashMap<String,ArrayList<SKDDateInterval>>();
    HashMap<String,SKDCalendarInfo> skdAssetLocWorkHourCals = new HashMap<String,SKDCalendarInfo>();
    HashMap<String,SKDCalendarInfo> skdAssetLocNonWorkHourCals = new HashMap<String,SKDCalendarInfo>();    
    
    boolean showMaintOper = true;
    String useWith = null;
    /**
     * Transient, so it is null after deserialization; getUserData and setUserData rebuild it on
     * demand through initUserData.
     */
    transient Map<String,Object> userData = null;
    String projectType = null;
    String projectId = null;
    String projectName = null;
    String scenarioName = null;
    String localizedScenarioFieldTitle = null;
    boolean isDefaultScenario = true; 
    private boolean projectReadOnly = false;
    private TimeZone userTimezone; //used for date calculation
    private Locale userLocale;
    private ULocale userULocale; //built from the above
	/**
	 * NONE until setPercentCompleteType stores another type; the getter also maps null to NONE.
	 */
	PercentCompleteType percentCompleteType = PercentCompleteType.NONE;
	/**
	 * Not transient, so a deserialized model keeps the original load time instead of taking a new
	 * one.
	 */
	private Date loadDateTime;
	/**
	 * Project percent-complete values per type, filled through setProjectPercentComplete;
	 * rowsInSchedule stays 0 until getDisplayRowCount counts the rows.
	 */
	private int pcTask = 0,
				pcPhysical = 0, 
				pcActual = 0,
				rowsInSchedule = 0,
				projectStartOffsetDays = 0,
				projectEndOffsetDays = 0;
	
	private boolean complianceEnabled;
	
	private boolean alternateAvail;
	private boolean allowPastLoad;
	private String resourceDisplay;
	private String weekDay;

	private boolean isRestrictWorkToDates=false;
	
	private boolean isEnabledRelatedAttributes=false;
	
	/**
	 * Runs initUserData so the user-data map and the registered segment manager exist from the
	 * start.
	 */
	public MXGanttModel() {
		super();
		initUserData();
		
		// store the load time of the Gantt model for percent complete calculations
		loadDateTime = new Date();
	}
	
	/**
	 * Each call replaces the map with an empty one, dropping earlier entries, and then registers
	 * an AMCrewSegmentManager for this model with MXSegmentManager under the name AMCREW-SEGMENT.
	 */
	private void initUserData(){
		userData = new HashMap<>();
		
		//register the amcrew segment manager
		MXSegmentManager.setManager(this, 
			"AMCREW-SEGMENT",  
			new AMCrewSegmentManager()
		);
	
	}
	
	/**
	 * Unchecked cast: if the stored value is not a T, the ClassCastException appears where the
	 * caller assigns the result, not here. A missing key returns null.
	 */
	public <T> T getUserData(String key){
		if (userData == null){
			initUserData();
		}
		
		T data = (T)userData.get(key);
		return data;
	}
	
	public void setUserData(String key, Object data){
		if (userData == null){
			initUserData();
		}
		
		// Storing null removes the key, so a null value and an absent key read back the same.
		if (data == null){
			userData.remove(key);
		}
		else {
			userData.put(key, data);
		}
	}
	public IGanttConfigInfo getGanttConfigInfo() {
		return ganttConfigInfo;
	}
	public void setGanttConfigInfo(IGanttConfigInfo ganttConfigInfo) {
		this.ganttConfigInfo = ganttConfigInfo;
	}
	
	/**
	 * set work hour list from calendar merged list
	 * 
	 */
	public void setWorkHourList(HashMap<String, SKDCalendarInfo> skdCals) {
		// Stored by reference. If getShiftWorkTime has already run, its cached work times still
		// reflect the previous map.
		this.skdShiftCals=skdCals;		
	}
	
	/**
	 * set actions related to scheduling
	 */
	public void setSkdActionInfo(HashMap<String,HashMap<String,SKDActionInfo>> info) {
		this.actionInfo=info;		
	}	
	/*
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#getSkdActionInfo()
	 */
	@Override
	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo() {
		// Returns the same map as the one-argument overload, which hands back actionInfo whatever
		// useWith is passed.
		return this.getSkdActionInfo(null);
	}
	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo(String useWith) {
		return (this.actionInfo);
	}	
	
	public void setSkdActionUidInfo(HashMap<Long,SKDActionInfo> info) {
		this.actionUidInfo=info;		
	}	
	public HashMap<Long, SKDActionInfo> getSkdActionUidInfo() {
		return this.actionUidInfo;
	}	
	
	public HashMap<String,SKDCalendarInfo> getWorkHourList() {		
		return this.skdShiftCals;
	}	
	/**
	 * Project start date
	 * 
	 */
	public void setProjectStartDate(Date start) {
		this.startDate=start;
	}
	
	public Date getProjectStartDate() {
		return this.startDate;
	}	
	
	public void setMergedNonWorkPeriod(ArrayList<Date> mergedWorkPeriods) {
		this.mergedNonWorkingWorkPeriods=mergedWorkPeriods;
	}
	
	public ArrayList<Date> getMergedNonWorkPeriod() {
		return mergedNonWorkingWorkPeriods;
	}
	
	public void setMergedWorkPeriod(ArrayList<Date> mergedWorkPeriods) {
		this.mergedWorkingWorkPeriods=mergedWorkPeriods;
	}
	
	public ArrayList<Date> getMergedWorkPeriods() {
		return mergedWorkingWorkPeriods;
	}	

	public void setSortedActivityChildren(Map<IlvActivity, List<IlvActivity>> sortedActivityChildren)
	{
		this.sortedActivityChildrenCache = sortedActivityChildren;
	}

	public Map<IlvActivity, List<IlvActivity>> getSortedActivityChildren()
	{
		return sortedActivityChildrenCache;
	}

	public void setSortedResourceChildren(Map<IlvResource, List<IlvResource>> sortedResourceChildren)
	{
		this.sortedResourceChildrenCache = sortedResourceChildren;
	}

	public Map<IlvResource, List<IlvResource>> getSortedResourceChildren()
	{
		return sortedResourceChildrenCache;
	}

	@Override
	public int getParentActivityIndex(IlvActivity activity) 
	{
		// An activity with no parent, such as the root, gives -1 before any cache is checked.
		IlvActivity parentActivity = super.getParentActivity(activity);
		if (parentActivity == null)
			return -1;
		
		if (sortedActivityChildrenCache != null)
		{
			List<IlvActivity> cachedList = sortedActivityChildrenCache.get(parentActivity);
			if (cachedList != null)
			{
				// indexOf gives -1 if the activity is missing from the cached list, even when the
				// inherited model would find it.
				return cachedList.indexOf(activity);
			}
		}
		return super.getParentActivityIndex(activity);
	}
	
	@Override
	public IlvActivity getChildActivity(IlvActivity parentActivity, int index)
	{
		if (sortedActivityChildrenCache != null)
		{
			List<IlvActivity> cachedList = sortedActivityChildrenCache.get(parentActivity);
			if (cachedList != null)
			{
				// Throws IndexOutOfBoundsException for an index outside the cached list rather
				// than deferring to the superclass.
				return cachedList.get(index);
			}
		}
		return super.getChildActivity(parentActivity, index);
	}
	
	@Override
	public int getChildActivityIndex(IlvActivity parentActivity, IlvActivity childActivity)
	{
		if (sortedActivityChildrenCache != null)
		{
			List<IlvActivity> cachedList = sortedActivityChildrenCache.get(parentActivity);
			if (cachedList != null)
			{
				return cachedList.indexOf(childActivity);
			}
		}
		return super.getChildActivityIndex(parentActivity, childActivity);
	}
	
	@Override
	public Iterator<IlvActivity> childActivityIterator(IlvActivity parentActivity)
	{
		if (sortedActivityChildrenCache != null)
		{
			List<IlvActivity> cachedList = sortedActivityChildrenCache.get(parentActivity);
			if (cachedList != null)
			{
				// Walks the cached list in its sorted order rather than the order in which
				// children were added.
				return cachedList.iterator();
			}
		}
		return super.childActivityIterator(parentActivity);
	}

	@Override
	public int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode child) 
	{
		// Chooses the activity or resource cache by the child's type; any other node type, or a
		// parent with no cached list, goes to the superclass.
		if (child instanceof IlvActivity)
		{		
			if (sortedActivityChildrenCache != null) 
			{
				List<IlvActivity> cachedList = sortedActivityChildrenCache.get(parent);
				if (cachedList != null)
				{
					return cachedList.indexOf(child);
				}
			}
		}
		else if (child instanceof IlvResource)
		{
			if (sortedResourceChildrenCache != null)
			{
				List<IlvResource> cachedList = sortedResourceChildrenCache.get(parent);
				if (cachedList != null)
				{
					return cachedList.indexOf(child); 
				}
			}
		}
		
		return super.getChildIndex(parent, child);
	}	
	
	@Override
	public int getParentResourceIndex(IlvResource resource) 
	{
		// A resource with no parent, such as the root, gives -1 before any cache is checked.
		IlvResource parentResource = super.getParentResource(resource);
		if (parentResource == null)
			return -1;
		
		if (sortedResourceChildrenCache != null)
		{
			List<IlvResource> list = sortedResourceChildrenCache.get(parentResource);
			if (list != null)
			{
				return list.indexOf(resource);
			}
		}
		return super.getParentResourceIndex(resource);
	}
	
	@Override
	public IlvResource getChildResource(IlvResource parentResource, int index)
	{
		if (sortedResourceChildrenCache != null)
		{
			List<IlvResource> list = sortedResourceChildrenCache.get(parentResource);
			if (list != null)
			{
				// Throws IndexOutOfBoundsException for an index outside the cached list.
				return list.get(index);
			}
		}
		return super.getChildResource(parentResource, index);
	}
	
	@Override
	public int getChildResourceIndex(IlvResource parentResource, IlvResource childResource)
	{
		if (sortedResourceChildrenCache != null)
		{
			List<IlvResource> list = sortedResourceChildrenCache.get(parentResource);
			if (list != null)
			{
				return list.indexOf(childResource);
			}
		}
		return super.getChildResourceIndex(parentResource, childResource);
	}
	
	@Override
	public Iterator<IlvResource> childResourceIterator(IlvResource parentResource)
	{
		if (sortedResourceChildrenCache != null)
		{
			List<IlvResource> list = sortedResourceChildrenCache.get(parentResource);
			if (list != null)
			{
				return list.iterator();
			}			
		}
		return super.childResourceIterator(parentResource);
	}
	
	public void setActivityApplinkList(String className, HashMap<String,HashMap<String,String>> list){
		// The map can be null after deserialization, so it is recreated before the put.
		if (this.activityApplinkList == null){
			this.activityApplinkList = new HashMap<String,HashMap<String,HashMap<String,String>>>();
		}
		this.activityApplinkList.put(className, list);
	}
	
	public HashMap<String, HashMap<String,String>> getActivityApplinkList(String className){
		// Returns null both when the map is absent and when no entry exists for className.
		return this.activityApplinkList == null ? null : this.activityApplinkList.get(className);
	}
	
	public void setCalendarBreakPatternMap(HashMap<String,ArrayList> calendarBreakPattern){
		this.cbPatternMap = calendarBreakPattern;
	}	
	
	public HashMap getCalendarBreakPatternMap(){
		return cbPatternMap;
	}		
	
	public void setCalendarBreakPatternCount(HashMap<String,Integer> daysInShiftPattern){
		this.daysInShiftPattern = daysInShiftPattern;
	}	
	
	public HashMap getCalendarBreakPatternCount(){
		return this.daysInShiftPattern;
	}		
	
	public Date getProjectEndDate() {
		return endDate;
	}

	public void setProjectEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isProjectReadOnly() {
		return projectReadOnly;
	}

	public void setProjectReadOnly(boolean projectReadOnly) {
		this.projectReadOnly = projectReadOnly;
	}
	
	public void setWorkPeriodPatternDaySeq(TreeMap<Date,String> workPeriodPatternDaySeq){
		this.workPeriodPatternDaySeq = workPeriodPatternDaySeq;
	}	
	public TreeMap<Date,String> getWorkPeriodPatternDaySeq(){
		return this.workPeriodPatternDaySeq;
	}		
	public void setAssetLocOverlapMap(HashMap<String,ArrayList<SKDDateInterval>> assetLocOverlapCalMap) {
		this.assetLocOverlapCalMap = assetLocOverlapCalMap;	
	}
	public HashMap<String,ArrayList<SKDDateInterval>> getAssetLocOverlapMap() {
		return this.assetLocOverlapCalMap;	
	}	
	public void setAssetLocNonWorkHourList(HashMap<String, SKDCalendarInfo> skdAssetLocNonWorkHourCals) {
		this.skdAssetLocNonWorkHourCals = skdAssetLocNonWorkHourCals;		
	}
	public HashMap<String, SKDCalendarInfo> getAssetLocNonWorkHourList() {
		return this.skdAssetLocNonWorkHourCals;
	}
	public void setAssetLocWorkHourList(HashMap<String, SKDCalendarInfo> skdAssetLocWorkHourCals) {
		this.skdAssetLocWorkHourCals = skdAssetLocWorkHourCals;		
	}
	public HashMap<String, SKDCalendarInfo> getAssetLocWorkHourList() {
		return this.skdAssetLocWorkHourCals;
	}	
	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}
	public String getProjectType() {
		return projectType;
	}	
	public void setShowMaintOperFlag(boolean showMaintOper) {
		this.showMaintOper = showMaintOper;
	}
	public boolean getShowMaintOperFlag() {
		return showMaintOper;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getScenarioName() {
		return scenarioName;
	}
	public String getUseWith() {
		return useWith;
	}
	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}
	public boolean isDefaultScenario() {
		return isDefaultScenario;
	}
	public void setDefaultScenario(boolean isDefaultScenario) {
		this.isDefaultScenario = isDefaultScenario;
	}	
	public String getLocalizedScenarioFieldTitle() {
		return localizedScenarioFieldTitle;
	}
	public void setLocalizedScenarioFieldTitle(String localizedScenarioFieldTitle) {
		this.localizedScenarioFieldTitle = localizedScenarioFieldTitle;
	}	
	
	// -----------------------------------------------------------------------------------------------------------
	// implements IMXGanttModel
	@Override
	public void setUseWith(String useWith){
		this.useWith = useWith;
	}
	
	public List<String> getShifts(){		
		// An empty, unmodifiable list is returned when no shift calendars are set.
		if (this.skdShiftCals == null){
			return Collections.emptyList();
		}		
		// A new list is built from the key set, so callers can change it without touching the
		// calendar map.
		return new ArrayList<String>(this.skdShiftCals.keySet());
	}
	/**
	 * get the work time of the given shift, building the shift work periods lazily
	 * 
	 */	
	public SKDShiftWorkTime getShiftWorkTime(String shift){
		
		// The locale and timezone current at the first call are used. Setting them later has no
		// effect on the cached work time.
		if (skdWorkTime== null){
			skdWorkTime = new SKDWorkTime(this.userLocale, this.userTimezone);
			skdWorkTime.setSKDCalendarInfo(this.skdShiftCals);
		}
		if (allShiftWorkPeriodMap == null){
			// If getCalendarInfo returns null, the field stays null and the lookup is tried again
			// on the next call.
			allShiftWorkPeriodMap= skdWorkTime.getCalendarInfo();
		}
		
		if (allShiftWorkPeriodMap != null){			
			return allShiftWorkPeriodMap.get(shift);
		}
		else {
			return null;
		}			
	}	
	
	public void setAllowPastLoad(boolean allowPastLoad) {
		this.allowPastLoad= allowPastLoad;	
	}
	
	public void setAlternateAvail(boolean useAlternateAvail) {
		this.alternateAvail = useAlternateAvail;	
	}

	public void setResourceDisplay(String resourceDisplay) {
		this.resourceDisplay = resourceDisplay;	
	}
	
	public void setWeekday(String weekday)
	{
		this.weekDay = weekday;
	}
	
	public void setProperties(Properties props) {
		this.viewerProperties = props;	
	}
	public Properties getProperties() {
		return this.viewerProperties;	
	}
	
	public void setUserTimezone(TimeZone ucTime){
		this.userTimezone = ucTime;
	}	
	
	public void setUserLocale(Locale ul){
		this.userLocale = ul;
		// A null locale clears userLocale but leaves any ULocale already built in place.
		if(ul!=null) this.userULocale = ULocale.forLocale(ul);
	}	
	
	@Override
	public Locale getUserLocale(){
		return this.userLocale;
	}	
	@Override
	public TimeZone getUserTimezone(){
		return this.userTimezone;
	}	
	@Override
	public ULocale getUserULocale(){
		//this should already be set, but build it lazily just in case
		if(userULocale==null && userLocale!=null) this.userULocale = ULocale.forLocale(userLocale);
		
		return this.userULocale;
	}	
	
	@Override
	public Range<Date> getActualStartEnd(){
		// MAX_VALUE and 0 act as markers that no activity has been seen yet. For example,
		// activities running 08:00–10:00 and 09:00–12:00 leave start at 08:00 and end at 12:00.
		long start=Long.MAX_VALUE, end=0;
    	
    	Iterator<IlvActivity> i = this.activityPreorderIterator();
    	for(;i.hasNext();){
    		IlvActivity a = i.next();
    		// Skips the root node and any activity whose _HIDDEN or _DUMMY property is TRUE. Every
    		// other node is cast to MXActivity, so any other activity type throws
    		// ClassCastException.
    		if("ROOT".equals(a.getID())) continue;
    		if(Boolean.TRUE.equals(((MXActivity)a).getProperty("_HIDDEN"))) continue;
    		if(Boolean.TRUE.equals(((MXActivity)a).getProperty("_DUMMY"))) continue;
    		
			start = Math.min(start, a.getStartTime().getTime());
			end = Math.max(end, a.getEndTime().getTime());
    	}    	
    	// If no activity counted, or the latest end sits exactly at the epoch, the result falls
    	// back to the stored project start and end.
    	if(start!=Long.MAX_VALUE && end!=0){
			return new Range<Date>(new Date(start), new Date(end));
    	}
    	else{
    		return getProjectStartEnd();
    	}		
	}
	
	@Override
	public Range<Date> getProjectStartEnd(){
		//TODO: adapt to timezone?
		return new DateRange(startDate, endDate);
	}

	/**
	 * Maps shift name to SKDCalendarInfo.
	 */
	@Override
	public HashMap<String, SKDCalendarInfo> getShiftCalendarInfo(){
		return getWorkHourList();
	}		
	
	@Override
	public Iterator<IMXReservation> reservationIteratorForResource(IMXResource resource){
		// The resource is cast to IlvResource, and the inherited reservation iterator is wrapped
		// so that its elements come out typed as IMXReservation.
		return new CastedIterator<IMXReservation>(reservationIterator((IlvResource)resource));
	}
	
	@Override
	public boolean containsActivity(IMXActivity data){
		// Objects that are not hierarchy nodes give false instead of a ClassCastException.
		return (data instanceof IlvHierarchyNode) && contains((IlvHierarchyNode)data);
	}
	
	@Override
	public IMXActivity getParentForActivity(IMXActivity data){
		// Unlike containsActivity, there is no type check: a non-node argument throws
		// ClassCastException.
		return (IMXActivity)getParent((IlvHierarchyNode)data);
	}
	
	@Override
	public PercentCompleteType getPercentCompleteType(){
		if(percentCompleteType==null) return PercentCompleteType.NONE;
		else return percentCompleteType;
	}
	/**
	 * set the percent complete type for the model
	 * 
	 * we could have NONE passed in, in which case the value is the same as if 
	 * no pc type has been set.
	 */
	public void setPercentCompleteType(PercentCompleteType type){
		// Null is stored as NONE, so a later get returns the same value whether NONE or null was
		// passed.
		if(type==null){ 
			type = PercentCompleteType.NONE;
		}

		percentCompleteType = type;
	}

	public Date getLoadDateTime() {
		// Filled with the current time if cleared through setLoadDateTime(null).
		if (loadDateTime == null){
			loadDateTime = new Date(); 
		}
		return loadDateTime;
	}

	public void setLoadDateTime(Date loadDateTime) {
		this.loadDateTime = loadDateTime;
	}

	/**
	 * calendar starts 14 days before the project start 
	 * and ends 14 days after the project end
	 */
	public DateRange getCalendarStartEnd(){
		DateRange r = new DateRange();
		r.set(getProjectStartEnd());
		r.expandRange(14); //14 days before min and 14 days after max
		return r;
	}
	
	@Override
	public DateRange getCalculatedProjectMinMax(){
		return GanttModelUtil.calculateProjectMinMax(this);
	}
	@Override
	public int getProjectPercentComplete(PercentCompleteType pcType){
		// NONE, null or any other type gives 0.
		if (pcType== PercentCompleteType.ACTUAL){
			return pcActual;
		} else if (pcType == PercentCompleteType.PHYSICAL){
			return pcPhysical;
		} else if (pcType == PercentCompleteType.TASK){
			return pcTask;
		}
		
		return 0;
	}
	
	@Override
	public void setProjectPercentComplete(PercentCompleteType pcType, int val){
		// NONE or null changes nothing.
		if (pcType == PercentCompleteType.ACTUAL){
			pcActual = val;
		} else if (pcType == PercentCompleteType.PHYSICAL){
			pcPhysical = val;
		} else if (pcType == PercentCompleteType.TASK){
			pcTask = val;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#getDisplayRowCount()
	 */
	@Override
	public int getDisplayRowCount() {
		// Counted once and cached, so later changes to the tree are not reflected. Because 0 means
		// not yet counted, an empty tree is recounted on every call.
		if (rowsInSchedule == 0){
			Iterator<IlvActivity> iter = activityPreorderIterator();
			int i=0;
			while (iter.hasNext()){
				iter.next(); i++;
			}
			rowsInSchedule = i;
			
			if (rowsInSchedule > 1){
				// For example, a root with 5 descendants iterates 6 nodes and stores 5. A lone
				// root gives 1 and keeps 1, since the decrement needs more than one node.
				rowsInSchedule--; //don't count root node
			}
		}
		return rowsInSchedule;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#isPagingModel()
	 */
	@Override
	public boolean isPagingModel() {
		// Not a paging model, so each page holds one row and the page count equals the row count.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#getPages()
	 */
	@Override
	public int getPages() {
		return getDisplayRowCount();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#getPageSize()
	 */
	@Override
	public int getPageSize() {
		return 1;	
	}
	

	@Override
	public IMXActivity getActivityForId(String id) {
		return GanttModelUtil.findActivityById(id, this);
	}

	@Override
	public IMXResource getResourceForId(String id) {
		// The search starts from the root resource, and the result is cast to IMXResource.
		return (IMXResource)GanttModelUtil.findResourceById(id, getRootResource(), this);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#setComplianceEnabled(boolean)
	 */
	@Override
	public void setComplianceEnabled(boolean val) {
		this.complianceEnabled = val;		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.maximo.skd.model.IMXGanttModel#isComplianceEnabled()
	 */
	@Override
	public boolean isComplianceEnabled() {
		return this.complianceEnabled;
	}
	
	@Override
	public int getProjectStartOffsetDays(){
		return projectStartOffsetDays;
	}
	@Override
	public int getProjectEndOffsetDays(){
		return projectEndOffsetDays;
	}
	
	public void setProjectStartOffsetDays(int projectStartOffsetDays) {
		this.projectStartOffsetDays = projectStartOffsetDays;
	}

	public void setProjectEndOffsetDays(int projectEndOffsetDays) {
		this.projectEndOffsetDays = projectEndOffsetDays;
	}

	@Override
	public boolean isAlternateAvailEnabled() {
		return this.alternateAvail;
	}

	@Override
	public boolean isAllowPastLoadEnabled() {
		return this.allowPastLoad;
	}
	
	@Override
	public String getResourceDisplay() {
		return this.resourceDisplay;
	}

	public String getWeekDay() {
		return this.weekDay;
	}

	@Override
	public Iterator<IMXConstraint> iterateConstraintsFromActivity(IMXActivity activity) {
		// The activity is cast to IlvActivity, and the inherited constraint iterator is returned
		// for it.
		return constraintIteratorFromActivity((IlvActivity)activity);
	}

	@Override
	public void newConstraintFromActivity(Object projectMbo, IMXActivity fromActivity, ResultSet resultSet){
		
		// Reads the current row only; the caller positions the cursor. For SQL NULL, the numeric
		// and boolean getters return 0 or false, and those values are what get boxed here.
		MXConstraintFactory constraintFactory = new MXConstraint.Factory();
		
		try{												                						            
            String toActivityId = resultSet.getString("TOACTIVITYID");            	
            String type = resultSet.getString("TYPE");
            String objectName= resultSet.getString("OBJECTNAME");            
            String refObjectName= resultSet.getString("REFOBJNAME");
        	Double leadLaghours = resultSet.getDouble("LEADLAGHOURS");	
			Boolean optimize = resultSet.getBoolean("OPTIMIZE");
			Long objectId = resultSet.getLong("OBJECTID");
	        boolean constraintInitialized = resultSet.getBoolean("INITIALIZED");
	        Integer modified = resultSet.getInt("MODIFIED");
            
            
			// Looks up the target activity by TOACTIVITYID among this model's activities.
			MXActivity toActivity = ((MXActivity)GanttModelUtil.findActivityById(toActivityId, this));
			IlvConstraintType cType = null;
			// Type names match case-insensitively. An unrecognized name leaves cType null, which
			// is passed to the factory as is, and a null TYPE throws NullPointerException here.
			if (type.equalsIgnoreCase("END_END")){
				cType = IlvConstraintType.END_END;
			} else if (type.equalsIgnoreCase("END_START")){
				cType = IlvConstraintType.END_START;
			} else if (type.equalsIgnoreCase("START_END")){
				cType = IlvConstraintType.START_END;
			} else if (type.equalsIgnoreCase("START_START")){
				cType = IlvConstraintType.START_START;
			} 
			MXConstraint generalConstraint = constraintFactory.createConstraint((MXActivity)fromActivity, toActivity, cType);
			
			generalConstraint.setProperty("_OBJECTNAME", objectName); //saves external datasource reference type  attribute						
			generalConstraint.setProperty("_REFOBJECTNAME", refObjectName); //saves external reference object name  attribute
			// Keeps the raw TYPE text as read, including its original case.
			generalConstraint.setProperty("_SAVEDCONSTRAINTTYPE", type); //saves constraint type attribute
			generalConstraint.setProperty("LEADLAGHOURS", leadLaghours);
			generalConstraint.setProperty("OPTIMIZE", optimize);
			if(objectId!=null) generalConstraint.setProperty("_OBJECTID",objectId);
           	generalConstraint.setProperty("_INITIALIZED", new Boolean(constraintInitialized));
           	// The integer MODIFIED column is stored under _UNCOMMITTED.
           	generalConstraint.setProperty("_UNCOMMITTED", modified);
            
            // The new constraint joins this model only here, after all its properties are set.
            addConstraint(generalConstraint);
						
		}catch(SQLException e){
			// The SQLException is wrapped unchecked, with a message key as its text and the
			// original exception as the cause.
			throw new RuntimeException ("failedtosaveinitconstraints", e);  
		}
	}

	@Override
	public int getChildNodeCount(IMXActivity activity){
		// The activity is cast to a hierarchy node, and the inherited child count is returned,
		// which uses no sorted-children cache.
		return getChildCount((IlvHierarchyNode)activity);
	}

	@Override
	public IMXActivity getChildNode(IMXActivity activity, int index){
		// Uses the inherited getChild, and the result is cast to IMXActivity.
		return (IMXActivity)getChild((IlvHierarchyNode)activity, index);
	}
	
	@Override
	public IMXActivity getRootNode(){
		// The root activity is cast to IMXActivity, so a root of any other type throws
		// ClassCastException.
		return (IMXActivity)getRootActivity();
	}

	public void setRestrictWorkToDates(boolean isRestrictWorkToDates) {
		this.isRestrictWorkToDates = isRestrictWorkToDates;
	}
	public boolean isRestrictWorkToDates() {
		return isRestrictWorkToDates;
	}

	public void setEnabledRelatedAttributes(boolean isEnabledRelatedAttributes) {
		this.isEnabledRelatedAttributes = isEnabledRelatedAttributes;
	}
	public boolean isEnabledRelatedAttributes() {
		return isEnabledRelatedAttributes;
	}
}
