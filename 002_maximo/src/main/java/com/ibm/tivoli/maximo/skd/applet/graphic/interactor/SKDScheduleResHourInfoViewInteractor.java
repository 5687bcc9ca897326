package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

/**
 * The resource-hours chart's information interactor (as the load chart's).
 */
public class SKDScheduleResHourInfoViewInteractor extends SKDScheduleInfoViewInteractor
{
}
