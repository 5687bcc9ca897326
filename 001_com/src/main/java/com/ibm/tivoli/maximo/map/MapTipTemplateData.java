package com.ibm.tivoli.maximo.map;

/** The map tip template found for an object of a site. */
public class MapTipTemplateData {
}
