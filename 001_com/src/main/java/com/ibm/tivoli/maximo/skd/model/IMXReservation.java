package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * A scheduler reservation of a resource by an activity.
 */
public interface IMXReservation extends IlvReservation, IlvUserPropertyHolder {
}
