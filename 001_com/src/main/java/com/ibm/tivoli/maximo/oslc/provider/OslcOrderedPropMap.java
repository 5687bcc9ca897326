package com.ibm.tivoli.maximo.oslc.provider;

/**
 * Selected properties kept in the order the request names them.
 */
public class OslcOrderedPropMap<K, V> extends OslcPropMap<K, V>
{
}
