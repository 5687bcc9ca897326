package com.ibm.tivoli.maximo.util;

/** Gives a value when asked (lazily: e.g. the application, which is not there yet while a bean is built). */
public interface Supplier<T> {
	/**
	 * Called when the value is needed, not when the supplier is made.
	 */
	T get();
}
