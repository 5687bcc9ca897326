package com.ibm.tivoli.maximo.skd.applet.filter;

import java.util.Comparator;

import ilog.views.gantt.IlvActivity;

/**
 * The order in which SortGanttModel lists the children of each activity.
 */
public abstract class ActivityComparator implements Comparator<IlvActivity> {
}
