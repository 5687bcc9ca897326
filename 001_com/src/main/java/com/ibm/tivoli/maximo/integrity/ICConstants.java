package com.ibm.tivoli.maximo.integrity;

/**
 * Marks the integrity checker and its checks (they share no constants yet).
 */
public interface ICConstants
{
}
