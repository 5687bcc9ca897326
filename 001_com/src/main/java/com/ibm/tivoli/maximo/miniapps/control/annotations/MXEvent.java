package com.ibm.tivoli.maximo.miniapps.control.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean method as the handler of the mini-app event named by value; MiniAppControl.event_fetch
 * calls it through MXEventManager and writes what it returns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MXEvent
{
	/**
	 * The event name. MXEventManager keys handlers by it, so of two methods in one class with the
	 * same value, only one is kept.
	 */
	String value();

	/** Content type of the reply, or null to leave it unset. */
	String produces() default "application/json";

	/** Seconds the client may cache the reply; 0 for no caching. */
	int cache() default 0;
}
