// Stand-in for the work order status change dialog set's remote interface: records whose change failed, report parameters.
package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import psdi.util.MXException;

public interface WOChangeStatusSetRemote extends psdi.mbo.NonPersistentMboSetRemote {
	ArrayList getFailedWOChangeStatusRecord() throws MXException, RemoteException;

	void clearFailedWOChangeStatusRecord() throws MXException, RemoteException;

	void setReportParameterData(ReportParameterData data) throws MXException, RemoteException;
}
