package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import psdi.mbo.MboRemote;

/**
 * The remote face of an interaction record (OslcInteraction).
 */
public interface OslcInteractionRemote extends MboRemote
{
}
