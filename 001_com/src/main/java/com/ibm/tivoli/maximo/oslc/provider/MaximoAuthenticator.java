/*
 * Turns request credentials into a session: the maxauth header is tried first, then an
 * Authorization header with the Basic scheme, and the decoded user:password text is looked up in
 * maxuser. On success the found UserInfo is stored on the request and a session whose disconnect
 * does nothing is returned; every failure throws an access exception.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;

/**
 * Authenticates a REST request by its credentials: the maxauth header (base64 of user:password)
 * or HTTP basic authentication, checked against the active users of the maxuser table (password
 * kept as its SHA-256 hex). The request then runs as that user.
 */
public class MaximoAuthenticator
{
	public MXSession authenticateRequest(OslcRequest request) throws MXException, RemoteException
	{
		String encoded = request.getHeader("maxauth");
		String authorization = request.getHeader("Authorization");
		// The Basic prefix is matched case-insensitively and is only used when maxauth is absent.
		if (encoded == null && authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6))
			encoded = authorization.substring(6).trim();
		if (encoded == null)
			throw new MXAccessException("access", "notauthorized");
		String credentials;
		try
		{
			credentials = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			throw new MXAccessException("access", "invaliduser");
		}
		// The split is at the first colon, so a password may contain colons; a colon at position
		// 0, or none at all, means an empty or missing login id.
		int colon = credentials.indexOf(':');
		if (colon <= 0)
			throw new MXAccessException("access", "invaliduser");
		String loginId = credentials.substring(0, colon);
		String password = credentials.substring(colon + 1);

		final UserInfo userInfo = findUser(loginId, password);
		request.setUserInfo(userInfo);
		return new MXSession()
		{
			public void disconnect()
			{
			}
		};
	}

	private UserInfo findUser(String loginId, String password) throws MXException
	{
		String sql = "select userid, personid from maxuser where upper(loginid) = ? and password = ? and status = 'ACTIVE'";
		try
		{
			DBManager db = MXServer.getMXServer().getDBManager();
			ConnectionKey key = db.getSystemConnectionKey();
			Connection con = db.getConnection(key);
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				// The login id is matched uppercased against upper(loginid), and the password is
				// compared as its sha256 hex, so stored passwords must be in that same form.
				ps.setString(1, loginId.toUpperCase());
				ps.setString(2, sha256(password));
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
						throw new MXAccessException("access", "invaliduser");
					return new UserInfo(rs.getString(1), rs.getString(2), false);
				}
			}
			finally
			{
				// The system connection is freed even when no row is found and the access
				// exception propagates.
				db.freeConnection(key);
			}
		}
		catch (SQLException | java.rmi.RemoteException e)
		{
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
	}

	static String sha256(String text)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
