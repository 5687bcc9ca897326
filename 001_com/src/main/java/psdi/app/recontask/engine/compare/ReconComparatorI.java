package psdi.app.recontask.engine.compare;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

/** Compares one linked pair of records (attribute name -> value, null for a side with no record). */
public interface ReconComparatorI {
	/**
	 * Returns the result records for the pair; the list may be empty.
	 */
	List compare(Map value1, Map value2) throws MXException, RemoteException;
}
