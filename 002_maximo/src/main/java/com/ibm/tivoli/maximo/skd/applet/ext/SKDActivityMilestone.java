package com.ibm.tivoli.maximo.skd.applet.ext;

/** A customer's drawing of an activity milestone, supplied by an extension. */
public interface SKDActivityMilestone
{
}
