package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.SKDResourceTableToolTipPolicy;

/** The resource table's tool tips (the resource's name and id). */
public class BIDITableToolTipPolicy extends SKDResourceTableToolTipPolicy
{
}
