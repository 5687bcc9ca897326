// Stand-in for the business-object framework's field class base: bound to one attribute value, asked to validate and act when it is set.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class MboValueAdapter implements MboValueListener {
	private final MboValue mbv;

	public MboValueAdapter() {
		this.mbv = null;
	}

	public MboValueAdapter(MboValue mbv) {
		this.mbv = mbv;
	}

	public MboValue getMboValue() {
		return mbv;
	}

	/** Another attribute of the same record. */
	public MboValue getMboValue(String attributeName) {
		return mbv.getMbo().getMboValue(attributeName);
	}

	public Translate getTranslator() {
		return mbv.getMbo().getTranslator();
	}

	/** Called once, when the field class is attached to its value. */
	public void init() throws MXException, RemoteException {
	}

	public void initValue() throws MXException, RemoteException {
	}

	public void validate() throws MXException, RemoteException {
	}

	public void action() throws MXException, RemoteException {
	}
}
