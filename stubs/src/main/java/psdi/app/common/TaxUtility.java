// Stand-in for the framework's tax helper: the number of taxes and the numbered tax attributes (prefix1..prefixN) of a record.
package psdi.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class TaxUtility {
	private static final TaxUtility INSTANCE = new TaxUtility();

	public static TaxUtility getTaxUtility() {
		return INSTANCE;
	}

	public int getNumberofTaxes() {
		return 5;
	}

	/** Sets prefix1..prefixN of the record to 0. */
	public void zeroAllTaxes(MboRemote mbo, String prefix, long accessModifier) throws MXException, RemoteException {
		for (int i = 1; i <= getNumberofTaxes(); i++) {
			mbo.setValue(prefix + i, 0.0, accessModifier);
		}
	}

	/** Copies prefix1..prefixN from one record to another. */
	public void setTaxattrValue(MboRemote to, String prefix, MboRemote from, long accessModifier) throws MXException, RemoteException {
		for (int i = 1; i <= getNumberofTaxes(); i++) {
			to.setValue(prefix + i, from.getString(prefix + i), accessModifier);
		}
	}

	// reads the number of taxes again (a fixed number here: nothing to read)
	public void refetchNumtax() throws MXException, RemoteException {
	}
}
