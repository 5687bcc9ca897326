package com.ibm.tivoli.maximo.optimization.service;

import java.io.Serializable;

/**
 * What deploying an optimization model needs: the model archive and the description it is
 * registered with.
 */
public class ODMAppDeployInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are null until set; nothing here checks them.
	 */
	private String archivePath;
	private String description;

	public String getArchivePath() {
		return archivePath;
	}

	public void setArchivePath(String archivePath) {
		this.archivePath = archivePath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
