package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.graphic.IlvActivitySimpleLayout;

/** The resource chart's layout when its rows are not tiled: every reservation over the whole row. */
public class SKDResourceScheduleSimpleActivityLayout extends IlvActivitySimpleLayout
{
}
