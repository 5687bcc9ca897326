package com.ibm.tivoli.maximo.skd.model;

/**
 * How a property of the scheduler's activities is shown.
 */
public interface IMXActivityPropertyInfo extends IMXGanttPropertyInfo {
}
