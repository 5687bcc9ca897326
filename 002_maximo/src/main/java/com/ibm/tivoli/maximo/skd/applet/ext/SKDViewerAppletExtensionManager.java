/*
 * Loads pluggable viewer extensions by class name, keeps them by extension name and forwards
 * toolbar, rendering and critical path calls to each of them. One shared instance, created on
 * first request, holds this state, and initialize must run first: the invoke and renderer methods
 * return early while the extension map is still null. The critical path methods negotiate an
 * activity's dates. Each CPM extension is asked whether the proposed dates are acceptable, and
 * whenever one of them shifts the dates, every other extension must approve again. This repeats
 * until all extensions agree or the retry limit is passed.
 */
package com.ibm.tivoli.maximo.skd.applet.ext;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.SKDViewerAppletExtensionInfo;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JToolBar;

public class SKDViewerAppletExtensionManager {
	
	/**
	 * Maps each extension name to its loaded instance; a later entry with the same name replaces
	 * an earlier one, and iteration order is HashMap order, not load order.
	 */
	private HashMap<String, SKDViewerAppletExtension> extensionClassMap = null;
	/**
	 * Built from the extension map on first request and reused afterwards; it stays null when no
	 * extension supplies a CPM extension, which the CPM invokers treat as nothing to do.
	 */
	private HashMap<String, SKDCPMExtension> validCPMExtensions = null;
	/**
	 * The date loops throw once the round counter exceeds this value, so at most 101 adjustment
	 * rounds run before giving up.
	 */
	private final static int CPM_RETRY_COUNT = 100; 
	
	private static SKDViewerAppletExtensionManager extensionManager = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object to every later
	 * caller.
	 */
	public static SKDViewerAppletExtensionManager getSKDViewerAppletExtensionManager() {
		
		if(extensionManager == null) {
			extensionManager = new SKDViewerAppletExtensionManager();
		}
		
		return extensionManager;
	}
	
	/**
	 * Replaces any previous extension map, then loads each listed class with this class's loader
	 * and its no-argument constructor. A failed load, a failed construction, or a class of the
	 * wrong type is logged and skipped, so one bad entry does not stop the rest from loading.
	 */
	public void initialize(Set<SKDViewerAppletExtensionInfo> appletExtInfoSet) {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		
		extensionClassMap = new HashMap<String, SKDViewerAppletExtension>();
		
		Iterator<SKDViewerAppletExtensionInfo> extInfoIterator =  appletExtInfoSet.iterator();
			
		while(extInfoIterator.hasNext()) {
			SKDViewerAppletExtensionInfo skdViewerAppletExtensionInfo = extInfoIterator.next();
			
			String name = skdViewerAppletExtensionInfo.getName();
			String className = skdViewerAppletExtensionInfo.getClassName();
			
			try {
				Class extClass = getClass().getClassLoader().loadClass(className);
				Object obj = extClass.newInstance();
				
				if (!(obj instanceof SKDViewerAppletExtension)) {
					skdu.logMessage("The applet extension class for ExtName: " + name + " ExtClassName: " + className + " does not implement SKDViewerAppletExtension interface", null);
					continue;
				}
				
				SKDViewerAppletExtension appletExtention  = (SKDViewerAppletExtension) obj;
				
				extensionClassMap.put(name, appletExtention);
				
			} catch(Throwable t) {
				skdu.logMessage("Failed to load applet extension class for ExtName: " + name + " ExtClassName: " + className, t);
			}
		}
	}
	
	/**
	 * Calls init on every loaded extension in map order; an exception from one extension
	 * propagates and the remaining extensions are not initialised.
	 */
	public void invokeInit() {
		if(extensionClassMap == null) return;
		
		Iterator<String> extNameIterator = extensionClassMap.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			SKDViewerAppletExtension appletExtention = extensionClassMap.get(extName);
			appletExtention.init();
		}
	}
	
	/**
	 * Every extension receives the same toolbar, so buttons appear in the map's iteration order.
	 */
	public void invokeCreateToolBarButtons(JToolBar toolBar) {
		
		if(extensionClassMap == null) return;
		
		Iterator<String> extNameIterator = extensionClassMap.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			SKDViewerAppletExtension appletExtention = extensionClassMap.get(extName);
			appletExtention.createToolBarButtons(toolBar);
		}
	}
	
	/**
	 * Asks each extension for its CPM extension and keeps only the non-null ones under the
	 * extension's name.
	 */
	public HashMap<String, SKDCPMExtension> getValidCPMExtensions() {
		if(validCPMExtensions != null) return validCPMExtensions; 
		
		Iterator<String> extNameIterator = extensionClassMap.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			SKDViewerAppletExtension appletExtention = extensionClassMap.get(extName);
			SKDCPMExtension skdCPMExtension = appletExtention.getCPMExtension();

			if(skdCPMExtension != null) {
				if(validCPMExtensions == null) {
					validCPMExtensions = new HashMap<String, SKDCPMExtension>();
				}
				
				validCPMExtensions.put(extName, skdCPMExtension);
			}
		}
		
		return validCPMExtensions;
	}
	
	/**
	 * Any exception from an extension's initialize propagates, so extensions later in the map are
	 * not initialised for this run.
	 */
	public void invokeCPMInitialize(IlvGanttModel model, IlvActivity[] selectedActivities) throws Exception {
		if(extensionClassMap == null) return;
		
		HashMap<String, SKDCPMExtension> validCPMExtensions = getValidCPMExtensions();
		
		if(validCPMExtensions == null) return;
		
		Iterator<SKDCPMExtension> extensionIterator = validCPMExtensions.values().iterator();
		
		while(extensionIterator.hasNext()) {
			SKDCPMExtension skdcpmExtension = extensionIterator.next();

			skdcpmExtension.initialize(model, selectedActivities);
		}
	}

	/**
	 * Errors from each release are swallowed so that every CPM extension still gets its release
	 * call.
	 */
	public void invokeCPMRelease(IlvGanttModel model, IlvActivity[] selectedActivities, boolean success) {
		if(extensionClassMap == null) return;
		
		HashMap<String, SKDCPMExtension> validCPMExtensions = getValidCPMExtensions();
		
		if(validCPMExtensions == null) return;
		
		Iterator<SKDCPMExtension> extensionIterator = validCPMExtensions.values().iterator();
		
		while(extensionIterator.hasNext()) {
			SKDCPMExtension skdcpmExtension = extensionIterator.next();
			
			try {
				skdcpmExtension.release(model, selectedActivities, success);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Returns null when no CPM extension exists. Otherwise it starts from the supplied dates with
	 * every extension pending. For example, if A moves a Monday start to Tuesday, B is reset,
	 * checks Tuesday and accepts, and Tuesday is returned; if B instead moves it to Wednesday, A
	 * must re-check Wednesday.
	 */
	public SKDCPMAdjustedActivityData invokeCPMComputeEarlyStartAndFinish(IlvGanttModel model,
			IlvActivity activity, Date parentEarlyStart, Date activityEarlyStart, Date activityEarlyFinish) throws Exception {
		if(extensionClassMap == null) return null;
		
		HashMap<String, SKDCPMExtension> validCPMExtensions = getValidCPMExtensions();
		
		if(validCPMExtensions == null) return null;
		
		Date earlyStart = activityEarlyStart;
		Date earlyFinish = activityEarlyFinish;
		
		// Holds a per-extension approval flag; only the Boolean.TRUE and Boolean.FALSE constants
		// are stored, which is why the == comparisons below work.
		HashMap<String, Boolean> extensionAcceptance = new HashMap<String, Boolean>();
		
		Iterator<String> extNameIterator = validCPMExtensions.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			extensionAcceptance.put(extName, Boolean.FALSE);
		}
		
		int i = 0;
		
		boolean allAccepted = true;
		
		//repeat until every extension accepts the dates, giving up after CPM_RETRY_COUNT rounds
		do {
			allAccepted = true;
			
			extNameIterator = extensionAcceptance.keySet().iterator();
			
			while(extNameIterator.hasNext()) {
				String extName = extNameIterator.next();
				
				// A single pending extension is enough to start another adjustment round.
				if(extensionAcceptance.get(extName) == Boolean.FALSE) {
					allAccepted = false;
				}
			}
			
			if(allAccepted) {
				SKDCPMAdjustedActivityData adjustedData = new SKDCPMAdjustedActivityData();
				adjustedData.setStartTime(earlyStart);
				adjustedData.setEndTime(earlyFinish);
				
				return adjustedData; 
			}
			
			// The check comes before the increment, so rounds run for counter values 0 through
			// 100.
			if (i > CPM_RETRY_COUNT) {
				throw new Exception("Failed to find early start date for activity: " + activity.getID() +" - " + activity.getName());
			}
			
			i++;
			
			extNameIterator = validCPMExtensions.keySet().iterator();
			
			while(extNameIterator.hasNext()) {
				String extName = extNameIterator.next();
				
				// Extensions that already approved the current dates are not asked again until
				// another extension changes them.
				if(extensionAcceptance.get(extName) == Boolean.TRUE) {
					continue;
				}
				
				SKDCPMExtension skdCPMExtension = validCPMExtensions.get(extName);
				boolean acceptable = skdCPMExtension.isEarlyStartAndFinishAcceptable(model, activity, parentEarlyStart, earlyStart, earlyFinish);
				if(acceptable) {
					extensionAcceptance.put(extName, Boolean.TRUE);
					continue;
				}
				
				SKDCPMAdjustedActivityData adjustedData = skdCPMExtension.computeEarlyStartAndFinish(model, activity, parentEarlyStart, earlyStart, earlyFinish);
				
				if(adjustedData == null) {
					//activity was not adjusted by this extension
					extensionAcceptance.put(extName, Boolean.TRUE);
					continue;
				}
				
				Date startTime = adjustedData.getStartTime();
				Date endTime = adjustedData.getEndTime();
				
				// A proposal earlier than the caller's original early start, not the current one,
				// is ignored: the extension counts as satisfied and the dates stay unchanged.
				if(startTime.before(activityEarlyStart)) {
					extensionAcceptance.put(extName, Boolean.TRUE);
					continue;
				}
				
				extensionAcceptance.put(extName, Boolean.TRUE);
				
				//since the activity was adjusted by this extension the rule could be violated by another extension
				Iterator<String> otherExtNameIterator = validCPMExtensions.keySet().iterator();
				
				while(otherExtNameIterator.hasNext()) {
					String otherExtName = otherExtNameIterator.next();
					
					if(otherExtName.equals(extName)) continue;
					
					extensionAcceptance.put(otherExtName, Boolean.FALSE);
				}
				
				// The shifted dates become the proposal that every reset extension must now check.
				earlyStart = startTime;
				earlyFinish = endTime;
				
				// Ends this round at once so the next round re-checks approvals from the top with
				// the new dates.
				break;
			}	
			
		} while(true);
	}

	/**
	 * Mirrors the early-date negotiation for late dates and likewise returns null when no CPM
	 * extension exists. For example, if A pulls a Friday late start back to Thursday, every other
	 * extension must re-check Thursday; a proposal after the original late start is ignored
	 * instead.
	 */
	public SKDCPMAdjustedActivityData invokeCPMComputeLateStartAndFinish(IlvGanttModel model,
			IlvActivity activity, Date parentLatestFinish, Date activityLateStart, Date activityLatefinish) throws Exception {
		if(extensionClassMap == null) return null;
		
		HashMap<String, SKDCPMExtension> validCPMExtensions = getValidCPMExtensions();
		
		if(validCPMExtensions == null) return null;
		
		Date lateStart = activityLateStart;
		Date lateFinish = activityLatefinish;
		
		HashMap<String, Boolean> extensionAcceptance = new HashMap<String, Boolean>();
		
		Iterator<String> extNameIterator = validCPMExtensions.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			extensionAcceptance.put(extName, Boolean.FALSE);
		}
		
		int i = 0;
		
		boolean allAccepted = true;
		
		//repeat until every extension accepts the dates, giving up after CPM_RETRY_COUNT rounds
		do {
			allAccepted = true;
			
			extNameIterator = extensionAcceptance.keySet().iterator();
			
			while(extNameIterator.hasNext()) {
				String extName = extNameIterator.next();
				
				if(extensionAcceptance.get(extName) == Boolean.FALSE) {
					allAccepted = false;
				}
			}
			
			if(allAccepted) {
				SKDCPMAdjustedActivityData adjustedData = new SKDCPMAdjustedActivityData();
				adjustedData.setStartTime(lateStart);
				adjustedData.setEndTime(lateFinish);
				
				return adjustedData; 
			}
			
			// As in the early-date loop, rounds run for counter values 0 through 100 before the
			// exception is raised.
			if (i > CPM_RETRY_COUNT) {
				throw new Exception("Failed to find late start date for activity: " + activity.getID() +" - " + activity.getName());
			}
			
			i++;
			
			extNameIterator = validCPMExtensions.keySet().iterator();
			
			while(extNameIterator.hasNext()) {
				String extName = extNameIterator.next();
				
				if(extensionAcceptance.get(extName) == Boolean.TRUE) {
					continue;
				}
				
				SKDCPMExtension skdCPMExtension = validCPMExtensions.get(extName);
				boolean acceptable = skdCPMExtension.isLateStartAndFinishAcceptable(model, activity, parentLatestFinish, lateStart, lateFinish);
				if(acceptable) {
					extensionAcceptance.put(extName, Boolean.TRUE);
					continue;
				}
				
				SKDCPMAdjustedActivityData adjustedData = skdCPMExtension.computeLateStartAndFinish(model, activity, parentLatestFinish, lateStart, lateFinish);
				
				if(adjustedData == null) {
					//activity was not adjusted by this extension
					extensionAcceptance.put(extName, Boolean.TRUE);
					continue;
				}
				
				Date startTime = adjustedData.getStartTime();
				Date endTime = adjustedData.getEndTime();
				
				// A proposal that moves the start later than the caller's original late start is
				// discarded, and the extension is marked satisfied with the dates kept.
				if(startTime.after(activityLateStart)) {
					extensionAcceptance.put(extName, Boolean.TRUE);
					continue;
				}
				
				extensionAcceptance.put(extName, Boolean.TRUE);
				
				//since the activity was adjusted by this extension the rule could be violated by another extension
				Iterator<String> otherExtNameIterator = validCPMExtensions.keySet().iterator();
				
				while(otherExtNameIterator.hasNext()) {
					String otherExtName = otherExtNameIterator.next();
					
					if(otherExtName.equals(extName)) continue;
					
					extensionAcceptance.put(otherExtName, Boolean.FALSE);
				}
				
				lateStart = startTime;
				lateFinish = endTime;
				
				// Restarts the approval check so the reset extensions evaluate the new late dates.
				break;
			}	
			
		} while(true);
	}

	/**
	 * Collects the non-null bar renderers in map order; before initialize it returns null, not an
	 * empty iterator.
	 */
	public Iterator<SKDActivityBar> getActivityBarRenderers() {
		if(extensionClassMap == null) return null;
		
		
		ArrayList<SKDActivityBar> rendererList = new ArrayList<SKDActivityBar>(); 
		
		Iterator<String> extNameIterator = extensionClassMap.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			SKDViewerAppletExtension appletExtention = extensionClassMap.get(extName);
			SKDActivityBar renderer = appletExtention.getRendererForActivityBar();
			if(renderer != null) {
				rendererList.add(renderer);
			}
		}
		
		return rendererList.iterator();
	}

	/**
	 * Works like the bar renderer lookup: extensions that return no milestone renderer are
	 * skipped, and null comes back before initialize has run.
	 */
	public Iterator<SKDActivityMilestone> getActivityMilestoneRenderers() {
		if(extensionClassMap == null) return null;
		
		ArrayList<SKDActivityMilestone> rendererList = new ArrayList<SKDActivityMilestone>(); 
		
		Iterator<String> extNameIterator = extensionClassMap.keySet().iterator();
		
		while(extNameIterator.hasNext()) {
			String extName = extNameIterator.next();
			
			SKDViewerAppletExtension appletExtention = extensionClassMap.get(extName);
			SKDActivityMilestone renderer = appletExtention.getRendererForActivityMilestone();
			
			if(renderer != null) {
				rendererList.add(renderer);
			}
		}
		
		return rendererList.iterator();
	}
}
