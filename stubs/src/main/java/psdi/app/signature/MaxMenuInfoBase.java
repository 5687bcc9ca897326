// Stand-in for the framework's menu row data, kept in the MAXMENU repository by its unique id.
package psdi.app.signature;

import psdi.util.CachedObject;
import psdi.util.CachedObjectRepositoryFactory;

public class MaxMenuInfoBase implements CachedObject {
	final String keyValue;
	final String headerDescription;
	final long uniqueId;

	public MaxMenuInfoBase(String moduleApp, String menuType, String elementType, int position, int subPosition, String keyValue,
			String headerDescription, String url, boolean visible, String accessKey, String tabDisplay, String image, int tenantId, long uniqueId) {
		this.keyValue = keyValue;
		this.headerDescription = headerDescription;
		this.uniqueId = uniqueId;
	}

	public void addToRepository() {
		CachedObjectRepositoryFactory.getInstance().createMasterRepository("MAXMENU").put(uniqueId, this);
	}
}
