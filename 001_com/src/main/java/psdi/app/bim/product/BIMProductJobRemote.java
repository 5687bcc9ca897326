package psdi.app.bim.product;

import psdi.mbo.MboRemote;

/** A job plan of a BIM product (BIMPRODUCTJOB). */
public interface BIMProductJobRemote extends MboRemote {
	/** The kind of job (the COBie job's category). */
	String getJobType() throws psdi.util.MXException, java.rmi.RemoteException;
}
