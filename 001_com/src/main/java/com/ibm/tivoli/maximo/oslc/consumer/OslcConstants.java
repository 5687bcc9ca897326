package com.ibm.tivoli.maximo.oslc.consumer;

import com.ibm.tivoli.oslc.Constants;

/**
 * The namespaces the REST consumer and provider share.
 */
public interface OslcConstants extends Constants
{
}
