package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.Serializable;
import java.util.Date;

/**
 * A scheduler activity with the properties of its record.
 */
public class MXActivity extends IlvGeneralActivity implements IMXActivity, Serializable {
	private static final long serialVersionUID = 1L;

	public MXActivity(String id, String name, IlvTimeInterval interval) {
		super(id, name, interval);
	}

	public MXActivity(String id, String name, Date start, Date end) {
		super(id, name, start, end);
	}

	/**
	 * Makes activities with a generated id and an empty name.
	 */
	public static class Factory implements IlvActivityFactory, Serializable {
		private static final long serialVersionUID = 1L;
		private static long next = 0;

		public IlvActivity createActivity(IlvTimeInterval interval) {
			return new MXActivity("_NEW" + nextId(), "", interval);
		}

		private static synchronized long nextId() {
			return ++next;
		}
	}
}
