package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

import ilog.views.gantt.event.ActivityGraphicInteractorListener;

/** Listens to the reshapes of activity graphics in a resource chart (the resource views show them read-only). */
public class SKDActivityGraphicInteractorListener implements ActivityGraphicInteractorListener
{
}
