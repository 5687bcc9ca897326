// Stand-in for the server framework's yes/no/cancel question (psdi.util): no answer is kept, so the question is always asked.
package psdi.util;

import psdi.security.UserInfo;

public class MXApplicationYesNoCancelException extends MXApplicationException
{
	public MXApplicationYesNoCancelException(String id, String errorGroup, String errorKey)
	{
		super(errorGroup, errorKey);
	}

	public MXApplicationYesNoCancelException(String id, String errorGroup, String errorKey, Object[] params)
	{
		super(errorGroup, errorKey, params);
	}

	/** The user's answer to the question of that id; -1 when not answered yet. */
	public static int getUserInput(String id, Object server, UserInfo userInfo) throws java.rmi.RemoteException
	{
		return -1;
	}
}
