package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The debug id a class of the server carries, shown by the member's class information.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DebugId
{
	/**
	 * Runtime retention lets the member read the id by reflection.
	 */
	String value();
}
