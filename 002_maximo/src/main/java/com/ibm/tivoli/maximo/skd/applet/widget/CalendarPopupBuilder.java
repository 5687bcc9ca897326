/*
 * Holds a listener and a start date; each createAndShowAt call builds a new dialog with a day
 * spinner and an OK button. A default JDialog is modeless, so the call returns at once and the
 * choice arrives later through the listener.
 */
package com.ibm.tivoli.maximo.skd.applet.widget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

/** A small date chooser shown at a screen point; the chosen day goes to its listener. */
public class CalendarPopupBuilder
{
	public interface CalendarListener
	{
		void onDateSelected(Calendar value);
	}

	private CalendarListener listener;

	private Date date = new Date();

	public void setCalendarListener(CalendarListener listener)
	{
		this.listener = listener;
	}

	public void setCalendar(Date date)
	{
		// A null date keeps the previous one, which starts as the time the builder was made.
		if (date != null)
		{
			this.date = date;
		}
	}

	public JDialog createAndShowAt(int x, int y)
	{
		final JDialog dialog = new JDialog();
		// The spinner has no lower or upper bound and steps by one day.
		final JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
		JButton ok = new JButton(SKDUtility.getSKDUtility().getMessage("ganttviewer_ok_label"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog is disposed before the listener runs; closing it any other way calls
				// no listener.
				dialog.dispose();
				if (listener != null)
				{
					Calendar c = Calendar.getInstance(SKDUtility.getSKDUtility().getUserTimeZone());
					c.setTime((Date) spinner.getValue());
					listener.onDateSelected(c);
				}
			}
		});
		dialog.getContentPane().add(spinner, BorderLayout.CENTER);
		dialog.getContentPane().add(ok, BorderLayout.EAST);
		dialog.pack();
		dialog.setLocation(x, y);
		dialog.setVisible(true);
		return dialog;
	}
}
