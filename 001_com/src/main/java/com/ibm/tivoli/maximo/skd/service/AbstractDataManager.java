package com.ibm.tivoli.maximo.skd.service;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * What every scheduler data manager shares: the context it was given and the SQL logger.
 */
public abstract class AbstractDataManager {
	/**
	 * One logger shared by every manager.
	 */
	private static final MXLogger SQL_LOGGER = MXLoggerFactory.getLogger("maximo.sql.SKD");

	/**
	 * Null until setDataManagerContext is called; every context getter below throws
	 * NullPointerException before then.
	 */
	private DataManagerContext dataManagerContext;

	public void setDataManagerContext(DataManagerContext context) {
		this.dataManagerContext = context;
	}

	public DataManagerContext getDataManagerContext() {
		return dataManagerContext;
	}

	public SKDAppService getSKDAppService() {
		return dataManagerContext.getSKDAppService();
	}

	public UserInfo getUserInfo() {
		return dataManagerContext.getUserInfo();
	}

	public MboRemote getProjectMbo() {
		return dataManagerContext.getProjectMbo();
	}

	public String getObjectName() {
		return dataManagerContext.getObjectName();
	}

	public SKDDD getSKDDD() throws MXException {
		return getSKDAppService().getSKDDD();
	}

	public MXLogger getSqlLogger() {
		return SQL_LOGGER;
	}

	/**
	 * Whether the service asks this manager to fill the staging table.
	 */
	public boolean populate() {
		// True by default, so populateProjectData asks every manager to stage its rows unless a
		// subclass returns false.
		return true;
	}
}
