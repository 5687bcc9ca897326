package com.ibm.tivoli.maximo.skd.beans;

/**
 * Application bean of the scheduler's assignment application: the scheduler project's application
 * bean (its record is the project the resource views show).
 */
public class ASNProjectAppBean extends SKDProjectAppBean
{
}
