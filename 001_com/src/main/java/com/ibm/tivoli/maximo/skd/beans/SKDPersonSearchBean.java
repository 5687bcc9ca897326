package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * The person search dialog the scheduler opens over the selected work orders: its record holds the
 * person group (and filter date) the owner list is limited to; it keeps the unique ids of the work
 * orders selected in the view (request parameter "selection", e.g. "[5010,5020]") for the owner bean.
 */
public class SKDPersonSearchBean extends DataBean {
	/**
	 * Empty, never null, when no usable selection arrives.
	 */
	String[] selectedRecords = new String[0];

	protected void initialize() throws MXException, RemoteException {
		super.initialize();
		String selection = clientSession.getRequestParameter("selection");
		// Two characters or fewer ("[]") hold no id. Otherwise the brackets are cut and the rest
		// is split on commas: "[5010,5020]" gives {"5010", "5020"}. Spaces after commas stay in
		// the ids.
		if (!WebClientRuntime.isNull(selection) && selection.length() > 2) {
			selectedRecords = selection.substring(1, selection.length() - 1).split(",");
		}
	}
}
