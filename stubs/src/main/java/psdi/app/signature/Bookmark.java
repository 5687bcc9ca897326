// Stand-in for the framework's bookmark record (a bookmark row).
package psdi.app.signature;

public class Bookmark extends psdi.mbo.Mbo {
	public Bookmark(psdi.mbo.MboSet ms) throws java.rmi.RemoteException {
		super(ms);
	}

	/** The bookmarked record: the app's main object (maxapps.maintbname) with the bookmark's key value as unique id. */
	public psdi.mbo.MboRemote getKeyMbo() throws psdi.util.MXException, java.rmi.RemoteException {
		psdi.mbo.MboSetRemote apps = getMboSet("$app", "MAXAPPS", "app = '" + getString("app").replace("'", "''") + "'");
		psdi.mbo.MboRemote app = apps.getMbo(0);
		if (app == null || app.isNull("maintbname"))
			return null;
		psdi.mbo.MboSetRemote set = psdi.server.MXServer.getMXServer().getMboSet(app.getString("maintbname"), getUserInfo());
		set.setWhere(set.getMboSetInfo().getUniqueIDName() + " = " + Long.parseLong(getString("keyvalue")));
		return set.getMbo(0);
	}
}
