/*
 * Draws an AMCREW activity in the Gantt chart as one child renderer per crew segment, and offers a
 * context menu that splits, adds or deletes crew assignments. The activity constructor reads the
 * segment count and start sequence from activity properties. It copies each segment's times into
 * -X/-Y properties and adds one segment renderer, or a summary renderer wrapping one, per segment.
 * createSelection hit-tests those children against a point stored on the graphic, and draw nulls
 * out the children of assigned segments before painting. The menu listeners build new activities
 * through createNewAssignment and setSegmentInfo while the sort/filter model is adjusting, then
 * call reattachmodel, which rebuilds the view and restores the saved chart state.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.GanttAndResourceUsageView;
import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.util.Activities;
import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.applet.util.StateManager;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.datagroup.amcrew.SKDAMCrewSegmentInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.swing.IlvPopupMenuManager;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/*
 * Custom Renderer for taking care of the Custom Gantt Activity Graphic for AMCREWACTIVIES
 */
public class CustomAMCrewActivityRenderer extends IlvActivityCompositeRenderer {
	/**
	 * Number of segment children added by the activity constructor; createSelection hit-tests only
	 * children 0 to mainBarCount-1, so with the other constructors it stays 0 and no child is
	 * tested.
	 */
	private int mainBarCount = 0;

	/**
	 * Builds an empty composite: no segment renderers are added here, so mainBarCount stays 0.
	 */
	public CustomAMCrewActivityRenderer() {
		this(false);
	}

	public CustomAMCrewActivityRenderer(boolean addComplianceBars) {
	}

	/**
	 * Builds one child renderer per segment. It needs the -S and -E date properties for every
	 * index from the start sequence up to start sequence plus count.
	 */
	public CustomAMCrewActivityRenderer(IlvActivity activity) {
		if (activity instanceof MXActivity) {
			MXActivity amcrew = (MXActivity) activity;
			// Without _AMCREW-SEGMENTCOUNT no children are added at all.
			final Integer segmentCount = (Integer) amcrew.getProperty("_AMCREW-SEGMENTCOUNT");
			// The start sequence is stored as a String and parsed; null means 0, and a non-numeric
			// value throws NumberFormatException from the constructor.
			final String startSeqNo = (String) amcrew.getProperty("_AMCREW-SEGMENTSTARTSEQ");
			int startSeqNoValue = 0;
			if (startSeqNo != null) {
				startSeqNoValue = new Integer(startSeqNo);
			}
			final String objectname = amcrew.getObjectName();
			if (segmentCount != null) {
				mainBarCount = segmentCount;
				// Segment indices run from startSeq to startSeq+count-1; for example startSeq 2
				// and count 3 read AMCREW-SEGMENT2, 3 and 4. Children are appended in that order,
				// so child k holds segment startSeq+k.
				int total = startSeqNoValue + mainBarCount;
				for (int i = startSeqNoValue; i < total; i++) {

					Date sDate = (Date) amcrew.getProperty("AMCREW-SEGMENT" + i + "-S");
					Date eDate = (Date) amcrew.getProperty("AMCREW-SEGMENT" + i + "-E");
					// When the zones differ, only the start is converted to server time; the end
					// is not converted but recomputed as start plus the shift length.
					if (SKDUtility.getSKDUtility().areServerAndUserTZDifferent() == true) {
						sDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
								SKDUtility.getSKDUtility().getServerTimeZone(), sDate);
						// default shift length of 8 hours, in milliseconds
						long duration = 8 * 60 * 60 * 1000;
						// -D holds hours as a Double and longValue truncates, so 7.5 becomes 7
						// hours, i.e. 25,200,000 ms.
						Double shiftDuration = (Double) amcrew.getProperty("AMCREW-SEGMENT" + i + "-D");
						if (shiftDuration != null) {
							duration = shiftDuration.longValue() * 60 * 60 * 1000;
						}
						// For example a converted start of 09:00 with -D 8.0 gives an end of
						// 17:00.
						long endDuration = sDate.getTime() + duration;
						eDate = new Date(endDuration);
					}

					// Display times go into separate -X/-Y properties so the stored -S/-E values
					// stay as read; the segment renderers below are pointed at these -X/-Y names.
					amcrew.setProperty("AMCREW-SEGMENT" + i + "-X", sDate, true);
					amcrew.setProperty("AMCREW-SEGMENT" + i + "-Y", eDate, true);

					// For AMCREW objects the plain renderer is replaced by the summary's inner
					// renderer, so the time properties and sequence set below land on the bar the
					// summary wraps.
					CustomActivityAMCrewSegmentRenderer segment = new CustomActivityAMCrewSegmentRenderer();
					CustomAMCrewSegmentSummaryRenderer summaryBar = null;

					if (objectname != null && objectname.equalsIgnoreCase("AMCREW")) {
						summaryBar = new CustomAMCrewSegmentSummaryRenderer();
						segment = (CustomActivityAMCrewSegmentRenderer) summaryBar.getMainRender();
					}
					segment.setStartTimeProperty("AMCREW-SEGMENT" + i + "-X");
					segment.setEndTimeProperty("AMCREW-SEGMENT" + i + "-Y");
					segment.setSequenceNum(i);
					// Only the first index of the range is flagged as the first segment.
					if (startSeqNoValue == i) {
						segment.setFirstSegment(true);
					}
					// The same object-name test decides which of the two objects becomes the
					// child, which createSelection relies on when it casts children back.
					if (objectname != null && objectname.equalsIgnoreCase("AMCREW")) {
						addRenderer(summaryBar);

					} else {
						addRenderer(segment);
					}

				}

			}
		}

	}

	/**
	 * Chooses which segment child to select, using the point and transformer stored on the
	 * graphic; top-level activities, those with no parent in the MX Gantt model, are never
	 * selected.
	 */
	@Override
	public IlvSelection createSelection(IlvActivityGraphic g, String[] properties) {
		IlvSelection selection = null;
		MXActivity activity = (MXActivity) g.getActivity();
		MXGanttModel mxGanttModel = SKDUtility.getSKDUtility().getApplet().getAppletGanttModel().getMXGanttModel();
		IlvGeneralActivity parentActivity = (IlvGeneralActivity) mxGanttModel.getParent(activity);

		if (parentActivity == null) {
			return null;
		}

		IlvManager manager = SKDUtility.getSKDUtility().getApplet().getViewer()
				.getCurrentView().getGanttChart().getGanttSheet().getManager();
		// The graphic is made editable, selectable and movable in the sheet's manager before a
		// selection is built for it.
		manager.setEditable(g, true);
		manager.setSelectable(g, true);
		manager.setMovable(g, true);

		IlvSingleValueNamedProperty np = (IlvSingleValueNamedProperty) g.getNamedProperty("SelectionPoint");
		IlvSingleValueNamedProperty np2 = (IlvSingleValueNamedProperty) g.getNamedProperty("SelectionTransformer");
		// Hit-testing needs both named properties; if either is missing the composite's default
		// selection is used instead.
		if (np != null && np2 != null) {
			IlvPoint selectionPoint = (IlvPoint) np.getValue();
			IlvTransformer tr = (IlvTransformer) np2.getValue();
			ArrayList<IlvActivityRenderer> renderersSelected = new ArrayList<IlvActivityRenderer>();
			for (int i = 0; i < mainBarCount; i++) {
				IlvActivityRenderer renderer = getRenderer(i);
				// Children set to null by draw for assigned segments are skipped here.
				if (renderer != null) {
					IlvRect rect = renderer.getBounds(g, tr);
					// we check whether the rectangle of each child renderer
					// contain the selection point; if so, we memorize the
					// renderer
					if (rect.contains(selectionPoint)) {
						renderersSelected.add(renderer);
					}
				}
			}
			// With exactly one hit, that child's selection is returned whatever its assigned
			// state.
			if (renderersSelected.size() == 1) {
				IlvActivityRenderer rendererToSelect = renderersSelected.get(0);
				selection = rendererToSelect.makeSelection(g);
			} else if (renderersSelected.size() > 1) {
				// With overlapping hits, each unassigned segment overwrites the selection, so the
				// last unassigned one wins; if all hits are assigned, selection stays null.
				Iterator<IlvActivityRenderer> it = renderersSelected.iterator();
				while (it.hasNext()) {
					IlvActivityRenderer rendererToSelect = it.next();
					CustomActivityAMCrewSegmentRenderer segment = null;
					CustomAMCrewSegmentSummaryRenderer summaryBar = null;
					// For AMCREW objects the constructor adds only summary wrappers, so every hit
					// is cast to the wrapper and its inner segment is checked.
					if (activity.getObjectName() != null && activity.getObjectName().equalsIgnoreCase("AMCREW")) {
						summaryBar = (CustomAMCrewSegmentSummaryRenderer) rendererToSelect;
						segment = (CustomActivityAMCrewSegmentRenderer) summaryBar.getMainRender();
					} else if (rendererToSelect instanceof CustomActivityAMCrewSegmentRenderer) {
						segment = (CustomActivityAMCrewSegmentRenderer) rendererToSelect;
					}
					if (segment != null) {
						if (segment.isAssigned() == false) {
							selection = rendererToSelect.makeSelection(g);
						}

					}
				}
			}
		} else {
			selection = super.createSelection(g, properties);
		}
		return selection;
	}

	/**
	 * Removes the segment renderers of the already assigned segments before drawing.
	 */
	@Override
	public void draw(Graphics g, IlvActivityGraphic graphic, IlvTransformer transformer) {
		MXActivity amcrew = (MXActivity) graphic.getActivity();
		// A negative _ASSIGNED-SEGMENTCOUNT draws all children unchanged; a missing one skips the
		// removal step.
		Integer count = (Integer) amcrew.getProperty("_ASSIGNED-SEGMENTCOUNT");
		if (count != null) {
			int noOfSegmentsAssigneded = count;
			if (noOfSegmentsAssigneded < 0) {
				super.draw(g, graphic, transformer);
				return;
			}
			Integer segmentCount = (Integer) amcrew.getProperty("_AMCREW-SEGMENTCOUNT");
			// Indices are child positions, not segment numbers: a count of 2 nulls children 1 then
			// 0, which hold segments startSeq and startSeq+1. The slots stay null for later draws
			// and for createSelection.
			for (int i = 1; i <= noOfSegmentsAssigneded; i++) {
				int segmentIndex = noOfSegmentsAssigneded - i;
				if (getRenderer(segmentIndex) instanceof CustomActivityAMCrewSegmentRenderer) {
					CustomActivityAMCrewSegmentRenderer segmentToCheck = (CustomActivityAMCrewSegmentRenderer) getRenderer(segmentIndex);
					setRenderer(segmentIndex, null);

				}
			}
		}
		super.draw(g, graphic, transformer);
	}

	// Rebuilds the view from the model, keeping the chart state
	public void reattachmodel() {
		// Saves the chart state, detaches the model, re-evaluates the filter with hidden
		// activities not shown and rebuilds the sort cache, then reattaches and restores the state
		// saved before the detach.
		SKDUtility skdu = SKDUtility.getSKDUtility();
		GanttAndResourceUsageView view = skdu.getApplet().getViewer().getCurrentView();

		try {
			StateManager.GanttState state = new StateManager.GanttState();
			StateManager.getInstance().saveState(view.getGanttChart(), state);

			view.detachGanttModelFromViewComponents();

			SortGanttModel m = skdu.getApplet().getSortAndFilterGanttModel();
			SKDActivityAttrFilter f = (SKDActivityAttrFilter) m.getActivityFilter();
			f.showHiddenActivities(false);
			// The filter and cache are rebuilt while the model is detached from the view
			// components.
			f.reEvaluate();
			m.reInitCache();

			view.applyActivityFilter("");
			view.attachGanttModelToViewComponents();

			StateManager.getInstance().restoreState(view.getGanttChart(), state);
		} catch (Exception ex) {
			// Any failure is only printed; steps after the failing one, including the state
			// restore, are then skipped.
			ex.printStackTrace();
		}

	}

	/**
	 * Builds the context menu for an AMCREW reservation or activity.
	 */
	public JPopupMenu getPopupMenu(IlvActivityGraphic ag, IlvPoint p, IlvTransformer transformer,
			IlvManagerView view, IlvPopupMenuManager menuManager) {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		if (skdu.isDebugMode()) {
			skdu.logDebugMessage("getPopupMenu called: " + ag.getActivity().getName());
			skdu.logDebugMessage("getPopupMenu called IlvActivityGraphic: " + ag);
		}

		// Reservation graphics get the assignment menu; any other graphic gets the general
		// activity context menu from Activities.
		if (ag instanceof IlvReservationGraphic) {
			IlvReservationGraphic resGraphic = (IlvReservationGraphic) ag;
			IlvReservation reservation = resGraphic.getReservation();
			MXReservation gReservation = (MXReservation) reservation;
			// Read-only reservations get no menu at all.
			Boolean isreadonly = (Boolean) (gReservation).getProperty("_READONLY");
			if (isreadonly != null && isreadonly == true)
				return null;

			JPopupMenu popup = new JPopupMenu();
			MXResource selectedresource = (MXResource) reservation.getResource();
			MXActivity activity = (MXActivity) (gReservation.getActivity());

			if (selectedresource != null) {
				boolean showmenu = true;
				boolean assignmenu = true;
				// To be shown only to activities which have not reassigned
				// segments
				Integer segmentCount = (Integer) activity.getProperty("_AMCREW-SEGMENTCOUNT");
				// Activities with more than one segment get no assignment items, only the empty
				// popup.
				if (segmentCount != null && segmentCount.intValue() > 1) {
					showmenu = false;
				}

				String id = selectedresource.getID();
				Boolean dummy = (Boolean) selectedresource.getProperty("_DUMMY");
				// The ROOT resource and dummy resources get no items.
				if (id.equalsIgnoreCase("ROOT") || (dummy != null && dummy == true)) {
					showmenu = false;
				}
				// Resources whose ID starts with CRAFT_ or TOOLITEM_ get no items either. Even
				// without items the empty popup is returned and the row is still selected.
				if (id.startsWith("CRAFT_") || id.startsWith("TOOLITEM_")) {
					assignmenu = false;
				}

				// Each listener captures the clicked reservation and reads its activity when it is
				// built.
				if (showmenu && assignmenu) {
					JMenuItem menuItem = new JMenuItem(skdu.getMessage("splitwork"));
					menuItem.addActionListener(new Split2ActionListener(reservation));
					popup.add(menuItem);

					JMenuItem menuItem1 = new JMenuItem(skdu.getMessage("newassignment"));
					menuItem1.addActionListener(new NewWorkActionListener(reservation));
					popup.add(menuItem1);

					JMenuItem menuItem2 = new JMenuItem(skdu.getMessage("deleteassignment"));
					menuItem2.addActionListener(new DeleteWorkActionListener(reservation));
					popup.add(menuItem2);
				}

			}
			skdu.enforceOrientation(popup);
			try {
				GanttAndResourceUsageView gview = skdu.getApplet().getViewer()
						.getCurrentView();
				// Clears the row selection and selects the clicked activity; failures are ignored
				// so the popup is still returned.
				gview.getGanttChart().deSelectAllRows();
				gview.getGanttChart().select(ag.getActivity(), true);
			} catch (Exception e) {

			}

			return popup;
		}

		try {
			GanttAndResourceUsageView gview = skdu.getApplet().getViewer()
					.getCurrentView();
			// Errors from the view lookup or menu building are swallowed and null is returned.
			return Activities.getActivityContextMenu(ag.getActivity(), gview.getGanttChart());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Splits segment 0 of the reservation's activity at its midpoint.
	 */
	public class Split2ActionListener implements ActionListener {
		IlvReservation reservation;

		IlvActivity activity;

		public Split2ActionListener(IlvReservation reservation) {
			this.reservation = reservation;
			activity = reservation.getActivity();
		}

		public void actionPerformed(ActionEvent e) {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			SortGanttModel model = skdu.getApplet().getAppletGanttModel()
					.getSortAndFilterGanttModel();

			IlvTimeInterval timeInterval = this.activity.getTimeInterval();
			int selectedseg = 0;

			IlvActivityGraphic obj = null;
			IlvActivityRenderer ar = null;
			if (e.getSource() != null && e.getSource() instanceof IlvActivityGraphic) {
				ar = obj.getActivityRenderer(); // In case its a
												// composite...
			}

			Date sDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg + "-S");
			Date eDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg + "-E");
			// Both ends are converted with the user locale and server time zone, so the split
			// points are in converted time; createNewAssignment shifts them back.
			sDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
					SKDUtility.getSKDUtility().getServerTimeZone(), sDate);
			long start = sDate.getTime();
			eDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
					SKDUtility.getSKDUtility().getServerTimeZone(), eDate);
			long end = eDate.getTime();

			// For example 08:00 to 16:00 gives a midpoint of 4 hours, a first part of 08:00 to
			// 12:00 and a second of 12:00 to 16:00; an odd millisecond span loses one ms to
			// integer division.
			long middlePoint = (end - start) / 2;

			// first part
			long firstEnd = start + middlePoint;

			// second part
			long secondStart = firstEnd;
			long secondEnd = end;

			// Model changes run inside adjusting mode; finally always rebuilds the view before
			// adjusting mode is cleared.
			model.setAdjusting(true);
			try {
				MXResource res = (MXResource) reservation.getResource();
				String refobjectname = (String) ((MXActivity) activity).getProperty("_REFOBJECTNAME");
				MXActivity firstActivity = null;
				MXActivity secondActivity = null;
				// Split by Half, if it is not combination/activity
				if (refobjectname.equalsIgnoreCase("AMCREWTOOLSQ") || refobjectname.equalsIgnoreCase("AMCREWLABPOS")) {
					firstActivity = createNewAssignment(model, activity, reservation, start, firstEnd, selectedseg,
							true);
					secondActivity = createNewAssignment(model, this.activity, reservation, secondStart, end,
							selectedseg, true);
					secondActivity.setProperty("_PARENTASSIGNMENT", firstActivity.getID());
					MXResource parentRes = (MXResource) model.getParentResource(res);
					reservation.setResource(parentRes);
					String assignFlag = (String) ((MXActivity) activity).getProperty("_ASSIGNMENTFLAG");
					// Activities created in this session keep _ASSIGNMENTADDED, which
					// createNewAssignment sets; any other activity is marked updated.
					if (assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
						((MXActivity) activity).setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");
					}
					((MXActivity) activity).setProperty("_ASSIGNMENTRESID", parentRes.getID());
					((MXActivity) activity).setProperty("_ASSIGNMENTRESREFOBJ", (String) parentRes.getProperty("_REFOBJECTNAME"));
					// MXDURATION is recomputed from the activity's current interval, which this
					// branch does not change.
					IlvDuration activityDuration = activity.getTimeInterval().getDuration();
					double actdurationInDouble = 0;
					actdurationInDouble = skdu.IlvDurationToDouble(activityDuration);
					((MXActivity) activity).setProperty("MXDURATION", new Double(actdurationInDouble));
					((MXActivity) activity).setProperty("AMCREW-SEGMENT" + selectedseg + "-SPLITED", true);
				} else {
					// Otherwise only the second half becomes a new sibling under the activity's
					// parent, linked to the original. The original is shortened to end at the new
					// activity's startTime, and its segment-0 -E is set to the same value.
					secondActivity = createNewAssignment(model, this.activity, reservation, secondStart, end,
							selectedseg, false);
					secondActivity.setProperty("_PARENTASSIGNMENT", ((MXActivity) activity).getID());
					String assignFlag = (String) ((MXActivity) activity).getProperty("_ASSIGNMENTFLAG");
					if (assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
						((MXActivity) activity).setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");
					}
					((MXActivity) activity).setProperty("_ASSIGNMENTRESID", res.getID());
					((MXActivity) activity).setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));
					((MXActivity) activity).setEndTime((Date) secondActivity.getProperty("startTime"));
					IlvDuration activityDuration = ((MXActivity) activity).getTimeInterval().getDuration();
					double actdurationInDouble = 0;
					actdurationInDouble = skdu.IlvDurationToDouble(activityDuration);
					((MXActivity) activity).setProperty("MXDURATION", new Double(actdurationInDouble));
					((MXActivity) activity).setProperty("AMCREW-SEGMENT" + selectedseg + "-E",
							(Date) secondActivity.getProperty("startTime"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				reattachmodel();
				model.setAdjusting(false);
			}
		}
	}

	/**
	 * Copies segment 0 into one new sibling assignment spanning the whole segment, linked to the
	 * original.
	 */
	public class SplitActionListener implements ActionListener {
		IlvReservation reservation;

		IlvActivity activity;

		public SplitActionListener(IlvReservation reservation) {
			this.reservation = reservation;
			activity = reservation.getActivity();
		}

		public void actionPerformed(ActionEvent e) {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			SortGanttModel model = skdu.getApplet().getAppletGanttModel()
					.getSortAndFilterGanttModel();
			IlvTimeInterval timeInterval = this.activity.getTimeInterval();
			model.setAdjusting(true);
			try {
				int selectedseg = 0;
				Boolean splitted = (Boolean) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg
						+ "-SPLITED");
				// The -SPLITED flag set below makes a second invocation a no-op.
				if (splitted == null || splitted == false) {
					IlvActivityGraphic obj = null;
					IlvActivityRenderer ar = null;
					if (e.getSource() != null && e.getSource() instanceof IlvActivityGraphic) {
						ar = obj.getActivityRenderer(); // In case its a
														// composite...
					}

					Date sDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg + "-S");
					Date eDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg + "-E");
					sDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
							SKDUtility.getSKDUtility().getServerTimeZone(), sDate);
					long splitsegStart = sDate.getTime();
					eDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
							SKDUtility.getSKDUtility().getServerTimeZone(), eDate);
					long splitsegEnd = eDate.getTime();

					// activityIsParent false places the copy under the activity's model parent,
					// not under the activity.
					MXActivity splitsegActivity = createNewAssignment(model, activity, reservation, splitsegStart,
							splitsegEnd, selectedseg, false);
					splitsegActivity.setProperty("_PARENTASSIGNMENT", ((MXActivity) activity).getID());
					((MXActivity) activity).setProperty("AMCREW-SEGMENT" + selectedseg + "-SPLITED", true);
					String assignFlag = (String) ((MXActivity) activity).getProperty("_ASSIGNMENTFLAG");
					if (assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
						((MXActivity) activity).setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");
					}
					// The original's interval is unchanged here, so MXDURATION is simply refreshed
					// from it.
					IlvDuration activityDuration = activity.getTimeInterval().getDuration();
					double actdurationInDouble = 0;
					actdurationInDouble = skdu.IlvDurationToDouble(activityDuration);
					((MXActivity) activity).setProperty("MXDURATION", new Double(actdurationInDouble));

					MXResource res = (MXResource) reservation.getResource();
					((MXActivity) activity).setProperty("_ASSIGNMENTRESID", res.getID());
					((MXActivity) activity).setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				reattachmodel();
				model.setAdjusting(false);
			}

		}

	}

	/**
	 * Creates one new sibling assignment per segment of the activity, each linked to the original.
	 */
	public class SplitShiftActionListener implements ActionListener {
		IlvReservation reservation;

		IlvActivity activity;

		public SplitShiftActionListener(IlvReservation reservation) {
			this.reservation = reservation;
			activity = reservation.getActivity();
		}

		public void actionPerformed(ActionEvent e) {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			SortGanttModel model = skdu.getApplet().getAppletGanttModel()
					.getSortAndFilterGanttModel();
			MXResource selectedresource = (MXResource) reservation.getResource();
			model.setAdjusting(true);
			try {
				Integer segmentCount = (Integer) ((MXActivity) activity).getProperty("_AMCREW-SEGMENTCOUNT");
				String startSeqNo = (String) ((MXActivity) activity).getProperty("_AMCREW-SEGMENTSTARTSEQ");
				int startSeqNoValue = 0;
				if (startSeqNo != null) {
					startSeqNoValue = new Integer(startSeqNo);
				}
				// Only the first segment's -SPLITED flag is checked, although every segment in the
				// range gets the flag.
				Boolean splitted = (Boolean) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + startSeqNoValue
						+ "-SPLITED");

				if (splitted == null || splitted == false) {
					int toolsegment = 0;
					if (segmentCount != null) {
						toolsegment = startSeqNoValue + segmentCount;
					}
					// The array is sized startSeq+count so segment numbers index it directly; for
					// startSeq 2 and count 3 it has length 5 and slots 2 to 4 are filled. A
					// missing count gives length 0 and no loop.
					MXActivity[] tempActivity = new MXActivity[toolsegment];
					for (int i = startSeqNoValue; i < toolsegment; i++) {

						Date sDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + i + "-S");
						Date eDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + i + "-E");
						sDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
								SKDUtility.getSKDUtility().getServerTimeZone(), sDate);
						long breakStart = sDate.getTime();
						eDate = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
								SKDUtility.getSKDUtility().getServerTimeZone(), eDate);
						long breakEnd = eDate.getTime();

						tempActivity[i] = createNewAssignment(model, activity, reservation, breakStart, breakEnd, i,
								false);
						tempActivity[i].setProperty("_PARENTASSIGNMENT", ((MXActivity) activity).getID());
						((MXActivity) activity).setProperty("AMCREW-SEGMENT" + i + "-SPLITED", true);
					}
					// The flag is updated once after all segments are copied, keeping
					// _ASSIGNMENTADDED if already set.
					String assignFlag = (String) ((MXActivity) activity).getProperty("_ASSIGNMENTFLAG");
					if (assignFlag == null || !assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
						((MXActivity) activity).setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTUPDATED");
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				reattachmodel();
				model.setAdjusting(false);
			}

		}

	}

	/**
	 * Inserts a new activity into the model and directly assign resource to it
	 */
	public MXActivity createNewAssignment(SortGanttModel model, IlvActivity activity, IlvReservation reservation,
			long start, long end, int selectedseg, boolean activityIsParent) {
		// The new interval is snapped to the grid, with the start rounded half-down and the end
		// half-up.
		SKDUtility skdu = SKDUtility.getSKDUtility();
		int snapToMinutes = skdu.getSnapToGridIntervalMins();
		MXActivity newactivity = new MXActivity.Factory().createActivity(new IlvTimeInterval(
				DateTimeUtility.roundMinutes(new Date(start), snapToMinutes, RoundingMode.HALF_DOWN),
				DateTimeUtility.roundMinutes(new Date(end), snapToMinutes, RoundingMode.HALF_UP)));

		try {

			String objectname = ((MXActivity) activity).getObjectName();
			String refobjectname = (String) ((MXActivity) activity).getProperty("_REFOBJECTNAME");

			MXActivity parentActivity = (MXActivity) activity;
			// The parent is the activity itself when activityIsParent is true, else its model
			// parent. With no parent, null is returned before the source or the model is touched.
			if (activityIsParent == false) {
				parentActivity = (MXActivity) model.getParent(activity);
			}

			if (parentActivity == null)
				return null;

			// A per-source counter gives the suffix: absent or 0 becomes 1, otherwise it is
			// incremented and stored back. For example ID WO1 with counter 2 yields WO1_3.
			Integer actseq = (Integer) ((MXActivity) activity).getProperty("_ASSIGNMENTACTIVITYSEQ");

			if (actseq != null && actseq.intValue() != 0) {
				actseq = actseq.intValue() + 1;
			} else {
				actseq = 1;
			}

			((MXActivity) activity).setProperty("_ASSIGNMENTACTIVITYSEQ", actseq);

			// The new activity holds exactly one segment, numbered selectedseg, so its own
			// renderer builds a single child for it.
			newactivity.setProperty("_AMCREW-SEGMENTCOUNT", Integer.valueOf(1));
			newactivity.setProperty("_AMCREW-SEGMENTSTARTSEQ", "" + selectedseg);

			String newspitnum = actseq.toString();
			newactivity.setID(activity.getID() + "_" + newspitnum);
			newactivity.setName(activity.getName() + "_" + newspitnum);

			// Under a parent, AMCREWLABPOS sources create AMCREWLABOR assignments and all others
			// AMCREWTOOL; otherwise the source's object name is copied.
			if (activityIsParent == true) {
				if (objectname.equalsIgnoreCase("AMCREWLABPOS")) {
					newactivity.setProperty("_OBJECTNAME", "AMCREWLABOR");
					newactivity.setProperty("_REFOBJECTNAME", "AMCREWLABOR");
				} else {
					newactivity.setProperty("_OBJECTNAME", "AMCREWTOOL");
					newactivity.setProperty("_REFOBJECTNAME", "AMCREWTOOL");
				}
			} else {
				newactivity.setProperty("_OBJECTNAME", ((MXActivity) activity).getObjectName());
				newactivity.setProperty("_REFOBJECTNAME", ((MXActivity) activity).getObjectName());
			}

			newactivity.setProperty("_OBJECTID", ((MXActivity) activity).getObjectId());
			newactivity.setProperty("_INITIALIZED", true);
			newactivity.setProperty("_ORIGINALSTARTTIME", new Date(start));
			newactivity.setProperty("_ORIGINALENDTIME", new Date(end));
			newactivity.setProperty("_READONLY", false);
			newactivity.setProperty("_AUTHORIZED", true);
			newactivity.setProperty("_PRESERVESTARTDATE", true);
			// _ASSIGNMENTADDED is what the split and delete listeners use to tell new assignments
			// from existing ones.
			newactivity.setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTADDED");
			// MXDURATION comes from the snapped interval, not from the raw start and end.
			IlvDuration activityDuration = newactivity.getTimeInterval().getDuration();
			double durationInDouble = skdu.IlvDurationToDouble(activityDuration);

			newactivity.setProperty("MXDURATION", new Double(durationInDouble));

			newactivity.setProperty("_PARENTID", parentActivity.getID());
			newactivity.setProperty("_PARENTOBJID", (Long) (parentActivity).getProperty("_OBJECTID"));
			MXResource res = (MXResource) reservation.getResource();
			newactivity.setProperty("_ASSIGNMENTRESID", res.getID());
			newactivity.setProperty("_ASSIGNMENTRESREFOBJ", (String) res.getProperty("_REFOBJECTNAME"));
			String resrefobj = (String) res.getProperty("_REFOBJECTNAME");
			Object assignrefobj = newactivity.getProperty("_ASSIGNMENTRESREFOBJ");
			// assignrefobj was just set from the resource's _REFOBJECTNAME, so craft and skill are
			// copied only when that value is non-null and not CRAFT, TOOLITEM or ASSET.
			if (assignrefobj != null && !assignrefobj.equals("CRAFT") && !resrefobj.equals("CRAFT")
					&& !assignrefobj.equals("TOOLITEM") && !resrefobj.equals("ASSET")) {
				newactivity.setProperty("_ASSIGNMENTCRAFT", ((MXActivity) activity).getProperty("_ASSIGNMENTCRAFT"));
				newactivity.setProperty("_ASSIGNMENTSKILL", ((MXActivity) activity).getProperty("_ASSIGNMENTSKILL"));
			}
			newactivity.setProperty("_INTERNALSTATUS", ((MXActivity) activity).getProperty("_INTERNALSTATUS"));
			newactivity.setProperty("_DATAGROUPNAME", ((MXActivity) activity).getProperty("_DATAGROUPNAME"));

			Date sDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg + "-S");
			// The offset is converted minus raw time for the segment start; subtracting it maps
			// start and end back to raw time.
			long zoneOffset = skdu.getDate(skdu.getUserLocale(), skdu.getServerTimeZone(), sDate).getTime()
					- sDate.getTime();
			// The segment is clipped to the requested range. For example, a raw segment of 08:00
			// to 16:00 with a +2 h offset and a converted start of 14:00 keeps 12:00 to 16:00.
			if (new Date(start - zoneOffset).after(sDate)) {
				sDate = new Date(start - zoneOffset);
			}
			Date eDate = (Date) ((MXActivity) activity).getProperty("AMCREW-SEGMENT" + selectedseg + "-E");
			if (new Date(end - zoneOffset).before(eDate)) {
				eDate = new Date(end - zoneOffset);
			}
			setSegmentInfo(newactivity, activity, sDate.getTime(), eDate.getTime(), selectedseg);
			// A reservation links the clicked resource to the new activity and copies its object
			// names.
			IlvReservation reserv = new MXReservation.Factory().createReservation(res, newactivity);
			((MXReservation) reserv).setProperty("_OBJECTNAME", newactivity.getObjectName());
			((MXReservation) reserv).setProperty("_REFOBJECTNAME", newactivity.getProperty("_REFOBJECTNAME"));
			((MXReservation) reserv).setProperty("_INITIALIZED", true);
			// The activity is added under its parent before the reservation that points at it.
			model.addActivity(newactivity, parentActivity);
			model.addReservation(reserv);

		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures are printed and rethrown unchecked; the listeners catch them and print them
			// again.
			throw new RuntimeException(ex);
		}
		return newactivity;
	}

	/**
	 * Writes the new activity's segment properties and a fresh one-entry segment info map for
	 * selectedseg, using the clipped start and end.
	 */
	private MXActivity setSegmentInfo(MXActivity newactivity, IlvActivity activity, long start, long end,
			int selectedseg) {
		// The source activity's segment info for selectedseg supplies the remark and the fields
		// copied below.
		SKDAMCrewSegmentInfo sourceInfo = (SKDAMCrewSegmentInfo) ((MXActivity) activity).getSKDSegmentInfo(selectedseg);
		String remarks = sourceInfo.getRemark();
		// The stored -D hours are the duration of the given range. For example, an 8-hour
		// range gives 8.0.
		double shiftDuration = (end - start) / (60.0 * 60 * 1000);
		// This general activity only carries the dates and remark; it is not added to the model
		// here.
		IlvGeneralActivity assignSegment = new IlvGeneralActivity("" + selectedseg, remarks, new Date(start),
				new Date(end));

		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg, Integer.valueOf(selectedseg));
		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg + "-S", assignSegment.getStartTime());
		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg + "-E", assignSegment.getEndTime());

		// The initial -IS/-IE times start equal to -S/-E, and the segment is marked assigned.
		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg + "-IS", assignSegment.getStartTime());
		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg + "-IE", assignSegment.getEndTime());

		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg + "-D", Double.valueOf(shiftDuration));
		newactivity.setProperty("AMCREW-SEGMENT" + selectedseg + "-ASSIGNED", Boolean.valueOf(true));

		// The new activity gets its own copy of the source segment in a map of its own; the source
		// activity keeps its segment as it was.
		SKDAMCrewSegmentInfo segInfo = new SKDAMCrewSegmentInfo(newactivity, selectedseg);
		segInfo.setLaborCraft(sourceInfo.getLaborCraft());
		segInfo.setLaborCraftTitle(sourceInfo.getLaborCraftTitle());
		segInfo.setQulified(sourceInfo.isQulified());
		segInfo.setAssigned(sourceInfo.isAssigned());
		segInfo.setRemark(remarks);
		segInfo.setRemarkTitle(sourceInfo.getRemarkTitle());
		// The info's duration is taken from the source segment, while the -D property above holds
		// the clipped range's hours.
		segInfo.setDurationDurationAsDouble(sourceInfo.getDurationAsDouble());
		segInfo.setStartDate(assignSegment.getStartTime());
		segInfo.setEndDate(assignSegment.getEndTime());
		segInfo.setInitialStartDate(assignSegment.getStartTime());
		segInfo.setInitialEndDate(assignSegment.getEndTime());
		HashMap<Integer, SKDSegmentInfo> segmentInfoMap = new HashMap<Integer, SKDSegmentInfo>();
		segmentInfoMap.put(selectedseg, segInfo);
		// The map replaces whatever segment info the new activity had.
		newactivity.setSegmentInfoMap(segmentInfoMap);

		return newactivity;
	}

	/**
	 * Adds one assignment on segment 0 covering the activity's whole interval, as a sibling under
	 * its model parent.
	 */
	public class NewWorkActionListener implements ActionListener {
		IlvReservation reservation;

		IlvActivity activity;

		public NewWorkActionListener(IlvReservation reservation) {
			this.reservation = reservation;
			activity = reservation.getActivity();
		}

		public void actionPerformed(ActionEvent e) {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			int selectedseg = 0;

			SortGanttModel model = skdu.getApplet().getAppletGanttModel()
					.getSortAndFilterGanttModel();

			IlvTimeInterval timeInterval = this.activity.getTimeInterval();
			// These times are passed to createNewAssignment without the server time zone
			// conversion the split listeners apply.
			long start = ((Date) timeInterval.getStart()).getTime();
			long end = ((Date) timeInterval.getEnd()).getTime();
			model.setAdjusting(true);
			try {
				createNewAssignment(model, this.activity, reservation, start, end, selectedseg, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				reattachmodel();
				model.setAdjusting(false);
			}
		}
	}

	/**
	 * Marks the activity's assignment as deleted and removes the clicked reservation; the activity
	 * itself stays in the model.
	 */
	public class DeleteWorkActionListener implements ActionListener {
		IlvReservation reservation;

		IlvActivity activity;

		public DeleteWorkActionListener(IlvReservation reservation) {
			this.reservation = reservation;
			activity = reservation.getActivity();
		}

		public void actionPerformed(ActionEvent e) {
			SKDUtility skdu = SKDUtility.getSKDUtility();
			SortGanttModel model = skdu.getApplet().getAppletGanttModel()
					.getSortAndFilterGanttModel();
			model.setAdjusting(true);
			try {
				String assignFlag = (String) ((MXActivity) activity).getProperty("_ASSIGNMENTFLAG");
				// Assignments added in this session become _ASSIGNMENTNEWDELETED, all others
				// _ASSIGNMENTDELETED.
				if (assignFlag != null && assignFlag.equalsIgnoreCase("_ASSIGNMENTADDED")) {
					((MXActivity) activity).setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTNEWDELETED");
				} else {
					((MXActivity) activity).setProperty("_ASSIGNMENTFLAG", "_ASSIGNMENTDELETED");
				}

				// Removal happens only if the model still holds the reservation, so a repeated
				// delete leaves the model as it is.
				if (model.contains(reservation)) {
					model.removeReservation(reservation);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				reattachmodel();
				model.setAdjusting(false);
			}
		}
	}

}
