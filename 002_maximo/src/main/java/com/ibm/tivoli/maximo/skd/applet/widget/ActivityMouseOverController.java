/*
 * One adapter on the sheet keeps the graphic under the mouse in the field current and compares
 * graphics by identity. A change of graphic sends exit for the old one, then enter for the new
 * one.
 */
package com.ibm.tivoli.maximo.skd.applet.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ilog.views.IlvGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;

/** Tells its listener when the mouse enters, moves over or leaves a graphic (an activity bar) of a sheet. */
public class ActivityMouseOverController
{
	public interface ActivityListener
	{
		void onActivityExit(MouseEvent evt);

		void onActivityMouseMove(MouseEvent evt);

		void onActivityEnter(MouseEvent evt);
	}

	private IlvGraphic current;

	public ActivityMouseOverController(final IlvGanttSheet sheet, final ActivityListener l)
	{
		MouseAdapter a = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				IlvGraphic g = sheet.getGraphic(e.getPoint());
				// Moving straight from one bar to another gives exit, then enter, within one
				// event. Moving over empty space with no bar sends nothing.
				if (g != current)
				{
					if (current != null)
					{
						l.onActivityExit(e);
					}
					current = g;
					if (current != null)
					{
						l.onActivityEnter(e);
					}
				}
				else if (current != null)
				{
					l.onActivityMouseMove(e);
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				if (current != null)
				{
					current = null;
					l.onActivityExit(e);
				}
			}
		};
		sheet.addMouseListener(a);
		sheet.addMouseMotionListener(a);
	}
}
