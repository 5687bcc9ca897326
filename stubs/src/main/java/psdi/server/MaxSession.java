// Stand-in for the framework's user session record: the tenants with sessions on a server (no tenants here).
package psdi.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class MaxSession {
	public static List<Integer> getTenantList(Connection con, String serverName, String serverHost) {
		return new ArrayList<Integer>();
	}
}
