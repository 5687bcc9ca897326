package com.ibm.tivoli.maximo.oslc.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object structure's definition class as a saved query; the value lists its usages.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PreparedQuery
{
	/**
	 * Empty by default; runtime retention lets the annotation be read by reflection.
	 */
	String value() default "";
}
