package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

import ilog.views.chart.IlvChartInteractor;

/**
 * The load chart's information interactor (the value under the mouse is shown as the chart's tool tip).
 */
public class SKDScheduleInfoViewInteractor extends IlvChartInteractor
{
}
