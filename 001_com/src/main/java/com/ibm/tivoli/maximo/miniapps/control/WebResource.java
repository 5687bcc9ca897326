package com.ibm.tivoli.maximo.miniapps.control;

/**
 * A script or style sheet that a mini-app page loads.
 */
public class WebResource
{
}
