// Stand-in for the server framework's connection key: identifies the connection the database manager lends to a user.
package psdi.security;

import java.io.Serializable;

public class ConnectionKey implements Serializable {
	private final UserInfo userInfo;

	public ConnectionKey(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
