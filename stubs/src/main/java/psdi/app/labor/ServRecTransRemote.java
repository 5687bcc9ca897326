// Stand-in for the service receipt business object's remote interface.
package psdi.app.labor;

public interface ServRecTransRemote extends psdi.mbo.MboRemote {

	// approves the service receipt as of the date (plain: its status becomes COMP)
	default void approve(java.util.Date date, boolean withValidation) throws psdi.util.MXException, java.rmi.RemoteException {
		setValue("status", "COMP", 11L);
		setValue("statusdate", date, 11L);
	}
}
