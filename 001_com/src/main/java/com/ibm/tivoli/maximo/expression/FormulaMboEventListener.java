package com.ibm.tivoli.maximo.expression;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.event.EventListener;
import psdi.server.event.EventMessage;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Listens on the add and update topics of an object (init for a non-persistent attribute) and
 * computes the attribute's formula on the record of the event before it is written.
 */
public class FormulaMboEventListener implements EventListener {

	private final String objectName;
	private final String attributeName;
	private final boolean persistent;

	public FormulaMboEventListener(String objectName, String attributeName, boolean persistent) {
		this.objectName = objectName;
		this.attributeName = attributeName;
		this.persistent = persistent;
	}

	public boolean eventValidate(EventMessage em) throws MXException {
		return true;
	}

	public void preSaveEventAction(EventMessage em) throws MXException {
	}

	public void eventAction(EventMessage em) throws MXException {
		// Events that carry anything other than a record are ignored.
		if (!(em.getEventObject() instanceof MboRemote)) {
			return;
		}
		MboRemote mbo = (MboRemote) em.getEventObject();
		try {
			// The topic can carry records of other objects. Only records of this object that are
			// not marked for deletion get the formula computed.
			if (mbo.getName().equalsIgnoreCase(objectName) && !mbo.toBeDeleted()) {
				FormulaUtils.executeFormula(mbo, attributeName);
			}
		} catch (RemoteException e) {
			// The remote error is wrapped so that this hook only ever throws MXException.
			throw new MXSystemException("system", "remote", e);
		}
	}

	public void postCommitEventAction(EventMessage em) throws MXException {
	}

	public boolean isPersistent() {
		return persistent;
	}
}
