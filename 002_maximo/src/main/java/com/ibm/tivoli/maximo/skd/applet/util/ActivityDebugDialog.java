/*
 * Builds a text dump of one activity and shows it in a scrollable, non-modal dialog as soon as it
 * is constructed, so callers need no separate show call.
 */
package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;

/** The debug menu's dialog: an activity's id, name, times and parent, as text. */
public class ActivityDebugDialog extends JDialog
{
	public ActivityDebugDialog(Frame owner, IlvGanttChart chart, IlvActivity activity)
	{
		super(owner, "Activity " + activity.getID());
		StringBuilder b = new StringBuilder();
		b.append("id: ").append(activity.getID()).append('\n');
		b.append("name: ").append(activity.getName()).append('\n');
		b.append("start: ").append(activity.getStartTime()).append('\n');
		b.append("end: ").append(activity.getEndTime()).append('\n');
		// A top-level activity's parent is null and prints as "null". Dates print through
		// Date.toString in the default time zone.
		b.append("parent: ").append(chart.getGanttModel().getParentActivity(activity)).append('\n');
		getContentPane().add(new JScrollPane(new JTextArea(b.toString(), 10, 50)));
		pack();
		setVisible(true);
	}
}
