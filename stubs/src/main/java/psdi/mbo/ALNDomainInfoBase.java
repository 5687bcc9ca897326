// Stand-in for the server framework's value-list domain description: the domain, its site/org details and the objects of
// its conditions, kept in the BMX.MAXIMODD.DOMAININFO repository by domain id.
package psdi.mbo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import psdi.util.CachedObjectRepositoryFactory;

public class ALNDomainInfoBase {
	private final String domainId;
	private final long rowstamp;
	private int tenantId;
	private final Map<String, Object> details = new LinkedHashMap<String, Object>();
	private final Set<String> conditionObjects = new LinkedHashSet<String>();

	/** The part of a domain that applies to one site/org pair. */
	public static class Detail {
		public String siteId;
		public String orgId;
	}

	public ALNDomainInfoBase(String domainId, long rowstamp) {
		this.domainId = domainId;
		this.rowstamp = rowstamp;
	}

	public String getDomainId() {
		return domainId;
	}

	public long getRowstamp() {
		return rowstamp;
	}

	public int getTenantId() {
		return tenantId;
	}

	public void setTenantId(int tenantId) {
		this.tenantId = tenantId;
	}

	public void addToRepository() {
		CachedObjectRepositoryFactory.Repository r = CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.DOMAININFO");
		if (r != null) {
			r.put(domainId, this);
		}
	}

	public Detail initDetailObject() {
		return new Detail();
	}

	public void setDetail(String siteId, String orgId, Object detail) {
		details.put(DomainInfo.getKey(siteId, orgId), detail);
	}

	public Object getDetail(String siteId, String orgId) {
		return details.get(DomainInfo.getKey(siteId, orgId));
	}

	public boolean contains(String siteId, String orgId) {
		return details.containsKey(DomainInfo.getKey(siteId, orgId));
	}

	public void addConditionObj(String objectName) {
		conditionObjects.add(objectName);
	}

	public Set<String> getConditionObjects() {
		return conditionObjects;
	}
}
