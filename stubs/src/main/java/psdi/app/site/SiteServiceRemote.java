// Stand-in for the site service's remote interface: the organization of a site.
package psdi.app.site;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

public interface SiteServiceRemote {
	String getOrgForSite(String siteId, UserInfo userInfo) throws MXException, RemoteException;
}
