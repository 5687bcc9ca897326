package com.ibm.tivoli.maximo.miniapps.apptbook;

import com.ibm.tivoli.maximo.util.FunctionMapResolver;

import psdi.security.UserInfo;
import psdi.server.MXServer;

/** The "label" function of the book's ui.json: "label:key" gives the message of that key in the group, for the user. */
public class LabelFunction implements FunctionMapResolver.Function {
	private final String group;
	private final UserInfo userInfo;

	public LabelFunction(String group, UserInfo userInfo) {
		this.group = group;
		this.userInfo = userInfo;
	}

	public Object apply(String key) {
		try {
			// A missing message or any other failure gives "group#key", so the page shows the key
			// instead of failing.
			return MXServer.getMXServer().getMaxMessageCache().getMaxMessage(group, key, userInfo).getMessage();
		} catch (Exception e) {
			return group + "#" + key;
		}
	}
}
