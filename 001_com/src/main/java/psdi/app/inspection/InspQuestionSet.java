/*
 * The set of inspection questions. Each record it creates is an InspQuestion, so every record has
 * that class's field-copying method.
 */
package psdi.app.inspection;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The questions of inspection forms (maxobject INSPQUESTION). */
public class InspQuestionSet extends MboSet {
	public InspQuestionSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new InspQuestion(ms);
	}
}
