package com.ibm.tivoli.maximo.miniapps.control.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a handler parameter to a value of the posted event; the first of the names that the event
 * carries is taken.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MXEventParam
{
	/**
	 * Tried in order, e.g. {"projectid", "id"}; when none has a value, the parameter gets its
	 * type's default.
	 */
	String[] value();
}
