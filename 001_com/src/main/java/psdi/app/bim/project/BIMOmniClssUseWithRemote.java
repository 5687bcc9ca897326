package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A use-with entry of a classification import: CLASSUSEWITH holds a CLASSUSEWITH value-list value. */
public interface BIMOmniClssUseWithRemote extends MboRemote {
	/** The object the CLASSUSEWITH value stands for. */
	String getTranslatedUseWithClass() throws MXException, RemoteException;
}
