package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * A scheduler activity: a Gantt activity that carries the properties of the record it shows.
 */
public interface IMXActivity extends IlvActivity, IlvUserPropertyHolder {
}
