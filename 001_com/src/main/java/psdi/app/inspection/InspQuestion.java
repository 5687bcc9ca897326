package psdi.app.inspection;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** A question of an inspection form. */
public class InspQuestion extends Mbo {
	public InspQuestion(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** Copies the fields of the source question, with their options, to the copied question. */
	public void copyFields(MboRemote source, MboRemote copy) throws MXException, RemoteException {
		MboSetRemote fields = source.getMboSet("INSPFIELD");
		MboSetRemote copiedFields = copy.getMboSet("INSPFIELD");
		// The fields are copied first, so their copies exist before the options are paired up
		// below.
		fields.copy(copiedFields);
		// Fields are paired with their copies by index, which relies on the copy keeping the
		// source order. The loop stops at the shorter set.
		for (int i = 0; fields.getMbo(i) != null && copiedFields.getMbo(i) != null; i++) {
			fields.getMbo(i).getMboSet("INSPFIELDOPTION").copy(copiedFields.getMbo(i).getMboSet("INSPFIELDOPTION"));
		}
	}
}
