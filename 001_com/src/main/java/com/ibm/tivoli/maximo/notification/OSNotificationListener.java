package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;
import java.util.Map;

import psdi.iface.mos.OSEvent;
import psdi.iface.mos.OSEventListener;
import psdi.util.MXException;

/**
 * Listens to the events of one subscribed object structure and sends each event of that structure that fits
 * the change (add or update) to the notification channel.
 */
public class OSNotificationListener implements OSEventListener
{
	@Override
	public void osEventAction(OSEvent event, boolean added) throws MXException, RemoteException
	{
		// Events are looked up by the structure's name.
		Map<String, OSEventInfo> events = OSEventCache.getInstance().getOSEventMap(event.getOsName());
		// A structure with no events sends nothing.
		if (events == null)
			return;
		for (OSEventInfo eventInfo : events.values())
		{
			// An add checks onAdd and anything else checks onUpdate. The delete flag is not looked
			// at here. Each fitting event sends its own notification.
			if (added ? eventInfo.isOnAdd() : eventInfo.isOnUpdate())
				new NotificationChannel().notifyUser(event.getOsName(), event.getOsRootMbo(), eventInfo.getEventName());
		}
	}
}
