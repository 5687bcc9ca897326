package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import psdi.mbo.MboRemote;

/** A project loaded as a large schedule: the project's settings, and a paging manager over its staging rows. */
public class Schedule extends MXGanttModel {
	private final MboRemote projectMbo;

	public Schedule(MboRemote projectMbo) {
		this.projectMbo = projectMbo;
	}

	public MboRemote getProjectMbo() {
		return projectMbo;
	}
}
