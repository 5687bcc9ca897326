package com.ibm.tivoli.maximo.skd.model;

/**
 * How a property of the scheduler's resources is shown.
 */
public interface IMXResourcePropertyInfo extends IMXGanttPropertyInfo {
}
