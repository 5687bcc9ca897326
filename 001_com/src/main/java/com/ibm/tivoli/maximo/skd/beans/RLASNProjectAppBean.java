package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * Application bean of the resource-level assignment application: its Refresh action reads the project again.
 */
public class RLASNProjectAppBean extends AppBean
{
	public int REFRESH() throws MXException, RemoteException
	{
		// Reset comes before refreshTable so that the table is drawn from the data read again.
		reset();
		refreshTable();
		return EVENT_HANDLED;
	}
}
