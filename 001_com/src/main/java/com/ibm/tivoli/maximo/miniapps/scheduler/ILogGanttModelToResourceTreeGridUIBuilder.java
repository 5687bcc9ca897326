package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;

import psdi.security.UserInfo;
import psdi.webclient.system.session.WebClientSession;

/**
 * The grid layout of a resource view: the work views' layout built in resource mode (the view's
 * options say {@link UIOptions.UIMode#Resources}: resource columns, assignment rows as runs).
 */
public class ILogGanttModelToResourceTreeGridUIBuilder extends ILogGanttModelToTreeGridUIBuilder {

	/**
	 * Adds no state of its own; the resource layout follows the view's options given to the
	 * parent.
	 */
	public ILogGanttModelToResourceTreeGridUIBuilder(UserInfo userInfo, ISKDUIInfo skduiInfo, WebClientSession sess) {
		super(userInfo, skduiInfo, sess);
	}
}
