package com.ibm.tivoli.maximo.skd.applet.ext;

/** A customer's drawing of an activity bar, supplied by an extension. */
public interface SKDActivityBar
{
}
