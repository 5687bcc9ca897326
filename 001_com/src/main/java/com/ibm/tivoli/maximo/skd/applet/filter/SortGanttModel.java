package com.ibm.tivoli.maximo.skd.applet.filter;

import com.ibm.tivoli.maximo.skd.applet.GanttAndResourceUsageView;
import com.ibm.tivoli.maximo.skd.applet.util.Log;
import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.util.filter.IlvFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * SortGanttModel Extends <code>IlvBasicFilterGanttModel</code> to sort child
 * activity of parents. SortGanttModel uses a comparator.
 */

public class SortGanttModel extends IlvBasicFilterGanttModel {

	private boolean init = false;

	private Map<IlvActivity, List<IlvActivity>> activityChildrenCache;

	private ActivityComparator activityComparator;

	private boolean initskd = false;
	private SKDUtility skdu = null;
	private SKDFormat skdf = null;
	protected Locale locale;
	protected TimeZone timezone;
	private IGanttConfigInfo ganttConfigInfo = null;

	public SortGanttModel(IlvGanttModel filteredModel,
			IlvFilter activityFilter, IlvFilter resourceFilter) {
		super(filteredModel);
		// The flag stays false while the superclass constructor runs, so a setFilteredModel call
		// from there does not build a cache before the fields are set.
		init = false;
		this.initskd = false;
		this.skdu = null;
		this.skdf = null;
		this.ganttConfigInfo = null;
		// No comparator is set yet, so this leaves the cache null; sorting begins only once
		// setActivityComparator is called.
		initCache();
		init = true;

		this.skdu = SKDUtility.getSKDUtility();
		setActivityFilter(activityFilter);
		setResourceFilter(resourceFilter);
	}

	public void initSKDUtil() {
		// Must run before formatting is used; it needs the applet viewer and its model to exist,
		// so it cannot run from the constructor.
		this.ganttConfigInfo = skdu.getApplet().getViewer().getAppletModel().getMXGanttModel().getGanttConfigInfo();
		this.locale = this.skdu.getApplet().getSKDUserLocaleData().getUserLocale();
		final String timezoneid =this.skdu.getApplet().getSKDUserLocaleData().getUserTimeZoneId();
		this.timezone = TimeZone.getTimeZone( timezoneid );
		// TimeZone.getTimeZone returns its own instance, so setting the ID here changes only this
		// model's timezone and not the JVM default.
		this.timezone.setID( timezoneid );    	
		this.skdf = new SKDFormat(this.skdu.getApplet().getSKDUserLocaleData());
		this.initskd = true;
	}

	@Override
	public void setFilteredModel(IlvGanttModel model) {
		super.setFilteredModel(model);
		if (init) {
			initCache();
		}
	}

	/**
	 * Builds a map from every activity, in preorder, to its children sorted by the comparator;
	 * leaf activities map to an empty list.
	 */
	private Map<IlvActivity, List<IlvActivity>> computeCache() {
		IlvGanttModel filteredModel = getFilteredModel();
		Map<IlvActivity, List<IlvActivity>> cache = new HashMap<IlvActivity, List<IlvActivity>>();
		if (filteredModel != null) {
			Iterator<IlvActivity> i = IlvGanttModelUtil
					.activityPreorderIterator(filteredModel);
			while (i.hasNext()) {
				IlvActivity a = i.next();
				updateCacheForParent(cache, a);
			}
		}
		return cache;
	}

	private void initCache() {
		final IlvGanttModel filteredModel = getFilteredModel();
		// A cache exists only when both a model and a comparator are present; otherwise children
		// are read unsorted straight from the filtered model.
		if ((filteredModel != null) && (activityComparator != null)) {
			activityChildrenCache = computeCache();
		} else {
			activityChildrenCache = null;
		}
	}
	
	private void updateCacheForParent(Map<IlvActivity, List<IlvActivity>> cache,
			IlvActivity parent) {
		// Children are read through the superclass so the unsorted filtered order is used, not
		// this class's sorted override.
		List<IlvActivity> children = getNativeChildren(parent);
		if (activityComparator != null) {
			Collections.sort(children, activityComparator);
		}
		cache.put(parent, children);
	}

	private void updateCacheForParent(IlvActivity parent) {
		if (activityChildrenCache != null) {
			updateCacheForParent(activityChildrenCache, parent);
		}
	}



	/**
	 * Removes cache entries whose parent is no longer in the filtered model, so stale parents are
	 * not kept or re-sorted.
	 */
	private void updateCacheForRemovedParents() {
		if (activityChildrenCache == null) {
			return;
		}
		IlvGanttModel filteredModel = getFilteredModel();
		Iterator<IlvActivity> i = activityChildrenCache.keySet().iterator();
		while (i.hasNext()) {
			IlvActivity a = i.next();
			// Removal goes through the iterator; removing from the map directly while iterating
			// would throw ConcurrentModificationException.
			if (!filteredModel.contains(a)) {
				i.remove();
			}
		}
	}

	@Override
	public Iterator activityPreorderIterator() {
		IlvGanttModel filteredModel = getFilteredModel();
		return filteredModel.activityPreorderIterator(filteredModel
				.getRootActivity());
	}
	
	@Override
	public Iterator activityPreorderIterator(IlvActivity activity) {
		IlvGanttModel filteredModel = getFilteredModel();
		return filteredModel.activityPreorderIterator(activity);
	}
	
	/**
	 * Returns the children of a parent activity from the filtered model. These
	 * children have not been sorted.
	 */
	private List<IlvActivity> getNativeChildren(IlvActivity parent) {
		final IlvGanttModel filteredModel = getFilteredModel();
		if (filteredModel == null) // handle nulls in a consistent way
			return new ArrayList<IlvActivity>( 0 );
		final int childCount = super.getChildActivityCount(parent);
		final ArrayList <IlvActivity> children = new ArrayList<IlvActivity>( childCount );
		for (int i = 0; i < childCount; i++) {
			children.add(super.getChildActivity(parent, i));
		}
		return children;
	}

	/**
	 * Resets the activityChildrenCache.
	 */
	public void reInitCache() {
		IlvGanttModel filteredModel = getFilteredModel();
		if ((filteredModel != null) && (activityComparator != null)) {
			activityChildrenCache = computeCache();
		} else {
			activityChildrenCache = null;
		}
	}

	/**
	 * Returns the sorted children of the parent activity from the given cache,
	 * or the unsorted children when there is no cache.
	 */
	private List<IlvActivity> getSortedChildren(
			Map<IlvActivity, List<IlvActivity>> cache, IlvActivity parent) {
		if (cache != null) {
			// Returns null for a parent that is not in the cache, and callers must handle that
			// null.
			return cache.get(parent);
		} else {
			return getNativeChildren(parent);
		}
	}

	/**
	 * Returns the sorted children of the parent activity.
	 */
	private List<IlvActivity> getSortedChildren(IlvActivity parent) {
		return getSortedChildren(activityChildrenCache, parent);
	}

	/**
	 * Returns the activity comparator.
	 */
	public ActivityComparator getActivityComparator() {
		return activityComparator;
	}

	/**
	 * When the activity comparator is reset all parent activities are
	 * re-sorted; the gantt model is detached from the view while the existing
	 * children are reordered and attached again afterwards.
	 */
	public void setActivityComparator(ActivityComparator activityComparator) {
		Map<IlvActivity, List<IlvActivity>> oldCache = activityChildrenCache;
		final IlvGanttModel filteredModel = getFilteredModel();
		// With no cache yet, the current unsorted order is computed here so there is an old order
		// to compare against the new one.
		if ((filteredModel != null) && (oldCache == null)) {
			oldCache = computeCache();
		}
		this.activityComparator = activityComparator;
		initCache();
		if (oldCache != null) {
			final Map<IlvActivity, List<IlvActivity>> newCache = activityChildrenCache;
			activityChildrenCache = oldCache;
			boolean reattach = false; // set once the model has been detached
			GanttAndResourceUsageView view = null;
			view = SKDUtility.getSKDUtility().getApplet().getViewer().getCurrentView();

			// we need to detach the model from the resource usage view
			// if there are reordering
			try {
				// Views still read the old order through activityChildrenCache while this loop
				// reorders it; the new cache is installed only after every parent has been walked,
				// and stays unset if the walk throws.
				for (final IlvActivity parent : oldCache.keySet() ) {
					final List<IlvActivity> oldChildren = oldCache.get( parent );
					// When the new comparator is null the new cache is null, and the native
					// filtered-model order becomes the target order.
					final List<IlvActivity> newChildren = getSortedChildren( newCache, parent);
					for (int newIndex =0; newIndex < newChildren.size(); newIndex++ ) {
						final IlvActivity child = newChildren.get( newIndex );
						// The list is edited in place so later indexOf calls see the current
						// order; each step moves one child to its sorted slot, so after the pass
						// oldChildren matches newChildren.
						final int oldIndex = oldChildren.indexOf( child );
						if (newIndex != oldIndex ) {
							oldChildren.remove( oldIndex );
							oldChildren.add( newIndex, child );
							// The model is detached from the view components at most once, and
							// only when some child actually changes position, so an unchanged
							// order costs no detach and reattach.
							if (reattach == false ) {
								try {
									if ((view != null) && (view.getGanttChart().getGanttModel() != null)) {
										view.detachGanttModelFromViewComponents();
										reattach = true;
									}
								} catch (Throwable t) {
									Log.e("SortGanttModel: Failed to detach model from view before sort",t);
								}
							} // reattach
						} // if reordering is needed
					} // for parent children
				} // for parent in parent set
				activityChildrenCache = newCache;
			} catch (Throwable t) {
				Log.e("Sort Failed!",t);
			}
			// Reattach runs outside the try so the view gets the model back even when the
			// reordering fails part way.
			if (reattach && (view != null)) {
				view.attachGanttModelToViewComponents();
			}
		}
	}


	/**
	 * Adds an activity to the model. The parent's autocalc is switched off
	 * while the activity is added and restored afterwards.
	 */
	@Override
	public void addActivity(IlvActivity newActivity, IlvActivity parent,
			int index) {
		// Autocalc is switched off so adding a child does not recompute the parent's time interval
		// during the change; finally restores the saved value even if the add throws.
		IlvSimpleActivity simpleParent = null;
		boolean parentAutoCalc = false;
		if (parent instanceof IlvSimpleActivity) {
			simpleParent = (IlvSimpleActivity) parent;
			parentAutoCalc = simpleParent.getAutoCalcTimeIntervalFromChildren();
			simpleParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		try {
			super.addActivity(newActivity, parent, index);
		} finally {
			if (simpleParent != null) {
				simpleParent.setAutoCalcTimeIntervalFromChildren(parentAutoCalc);
			}
		}
	}

	/**
	 * Removes an activity from the model. The parent's autocalc is switched
	 * off while the activity is removed and restored afterwards.
	 */
	@Override
	public void removeActivity(IlvActivity parent, int index) {
		IlvSimpleActivity simpleParent = null;
		boolean parentAutoCalc = false;
		if (parent instanceof IlvSimpleActivity) {
			simpleParent = (IlvSimpleActivity) parent;
			parentAutoCalc = simpleParent.getAutoCalcTimeIntervalFromChildren();
			simpleParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		try {
			super.removeActivity(parent, index);
		} finally {
			if (simpleParent != null) {
				simpleParent.setAutoCalcTimeIntervalFromChildren(parentAutoCalc);
			}
		}
	}

	@Override
	public void removeActivity(IlvActivity activity) {
		IlvActivity parent = getParentActivity(activity);
		IlvSimpleActivity simpleParent = null;
		boolean parentAutoCalc = false;
		if (parent instanceof IlvSimpleActivity) {
			simpleParent = (IlvSimpleActivity) parent;
			parentAutoCalc = simpleParent.getAutoCalcTimeIntervalFromChildren();
			simpleParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		try {
			super.removeActivity(activity);
		} finally {
			if (simpleParent != null) {
				simpleParent.setAutoCalcTimeIntervalFromChildren(parentAutoCalc);
			}
		}
	}

	@Override
	public void moveActivity(IlvActivity activity, IlvActivity newParent,
			int newIndex) {
		IlvActivity oldParent = getParentActivity(activity);
		IlvSimpleActivity simpleNewParent = null;
		boolean newParentAutoCalc = false;
		IlvSimpleActivity simpleOldParent = null;
		boolean oldParentAutoCalc = false;
		if (oldParent instanceof IlvSimpleActivity) {
			simpleOldParent = (IlvSimpleActivity) oldParent;
			oldParentAutoCalc = simpleOldParent
					.getAutoCalcTimeIntervalFromChildren();
			simpleOldParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		// When the parent does not change it is handled once, so its saved autocalc value is not
		// read after being switched off.
		if (newParent != oldParent) {
			if (newParent instanceof IlvSimpleActivity) {
				simpleNewParent = (IlvSimpleActivity) newParent;
				newParentAutoCalc = simpleNewParent
						.getAutoCalcTimeIntervalFromChildren();
				simpleNewParent.setAutoCalcTimeIntervalFromChildren(false);
			}
		}
		try {
			super.moveActivity(activity, newParent, newIndex);
		} finally {
			if (simpleOldParent != null) {
				simpleOldParent
				.setAutoCalcTimeIntervalFromChildren(oldParentAutoCalc);
			}
			if (simpleNewParent != null) {
				simpleNewParent
				.setAutoCalcTimeIntervalFromChildren(newParentAutoCalc);
			}
		}
	}

	/**
	 * Returns the index of the activity among the sorted children of its
	 * parent, or -1 if there is none.
	 */
	public int getParentActivityIndex(IlvActivity activity) {

		final IlvGanttModel filteredModel = getFilteredModel();
		final IlvActivity parent = filteredModel.getParentActivity(activity);
		if (parent == null) {
			return -1;
		}
		List children = getSortedChildren(parent);
		if (children == null) {
			return -1;
		}
		return children.indexOf(activity);
	}

	@Override
	public IlvActivity getParentActivity(IlvActivity activity) {
		final IlvGanttModel filteredModel = getFilteredModel();
		final IlvActivity parent = filteredModel.getParentActivity(activity);
		return parent;		
	}

	@Override
	public boolean contains(IlvHierarchyNode node) {
		return getFilteredModel().contains(node);
	}

	/**
	 * @param parent
	 *            ilvactivity - this is the parent activity
	 * @param index
	 *            this is the index of the child activity
	 * @return the sorted child at the index, or null if there is none
	 */
	@Override
	public IlvActivity getChildActivity(IlvActivity parent, int index) {
		List children = getSortedChildren(parent);
		// An index past the end, or a parent with no cached children, returns null instead of
		// throwing.
		if ((children == null || children.size() == 0) || index >= children.size()) {
			skdu.logDebugMessage( "parent =" + parent.getName() );
			return null;
		}
		return (IlvActivity) children.get(index);
	}
	
    public int  getChildActivityIndex ( IlvActivity parent, IlvActivity child ) {
    	// Throws NullPointerException when the cache has no entry for this parent.
    	List children = getSortedChildren(parent);
    	return children.indexOf( child );
    }
	
	/**
	 * The handler is given this model so activity events can update the sorted-children cache.
	 */
	protected ActivityListener createActivityEventHandler() {
		// make an activity handler that will keep the
		// cache up to date.
		return new ActivityHandler(this);
	}

	protected ActivityHierarchyListener createActivityHierarchyEventHandler() {
		// make a hierarchy handler that will keep the
		// cache up to date.
		return new ActivityHierarchyHandler(this);
	}

	@Override
	public Iterator<IlvReservation> reservationIterator(IlvActivity activity) {
		final IlvGanttModel filteredModel = getFilteredModel();
		return filteredModel.reservationIterator( activity );
	}	

	/**
	 * Orders activities by one of their properties (the sorted table column's), ascending; an
	 * activity without the property comes last.
	 */
	public static class CustomActivityComparator extends ActivityComparator {
		private final String propertyName;

		public CustomActivityComparator(String propertyName) {
			this.propertyName = propertyName;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(IlvActivity a, IlvActivity b) {
			Object va = value(a);
			Object vb = value(b);
			if (va == null || vb == null)
				return va == null ? (vb == null ? 0 : 1) : -1;
			if (va instanceof Comparable && va.getClass().isInstance(vb))
				return ((Comparable) va).compareTo(vb);
			return va.toString().compareTo(vb.toString());
		}

		private Object value(IlvActivity a) {
			if ("name".equalsIgnoreCase(propertyName))
				return a.getName();
			return a instanceof ilog.views.gantt.property.IlvUserPropertyHolder
					? ((ilog.views.gantt.property.IlvUserPropertyHolder) a).getProperty(propertyName) : null;
		}
	}
}
