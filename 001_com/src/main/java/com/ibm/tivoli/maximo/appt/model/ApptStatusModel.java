/*
 * Mutable holder for one appointment's id, start, end, status and description. The no-argument
 * constructor leaves every field null until set fills all five at once, and the five-argument
 * constructor just calls set.
 */
package com.ibm.tivoli.maximo.appt.model;

import java.util.Date;

/** One appointment of a book: its id, its time span, its status and a description. */
public class ApptStatusModel {
	private String id;
	private Date start;
	private Date end;
	private String status;
	private String description;

	public ApptStatusModel() {
	}

	public ApptStatusModel(String id, Date start, Date end, String status, String description) {
		set(id, start, end, status, description);
	}

	/**
	 * Overwrites all five fields together, so a reused instance keeps nothing from the appointment
	 * it held before.
	 */
	public void set(String id, Date start, Date end, String status, String description) {
		this.id = id;
		this.start = start;
		this.end = end;
		this.status = status;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public String getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}
}
