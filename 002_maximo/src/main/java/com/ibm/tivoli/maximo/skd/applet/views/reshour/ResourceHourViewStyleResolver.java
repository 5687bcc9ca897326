package com.ibm.tivoli.maximo.skd.applet.views.reshour;

import com.ibm.tivoli.maximo.skd.applet.ResourceViewStyleResolver;

/**
 * Colours of the resource-hours chart (those of the resource views).
 */
public class ResourceHourViewStyleResolver extends ResourceViewStyleResolver
{
}
