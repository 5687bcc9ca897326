/*
 * The set of inspection forms. Each record it creates is an InspectionForm, so every record has
 * that class's form behavior.
 */
package psdi.app.inspection;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The inspection forms (maxobject INSPECTIONFORM). */
public class InspectionFormSet extends MboSet {
	public InspectionFormSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new InspectionForm(ms);
	}
}
