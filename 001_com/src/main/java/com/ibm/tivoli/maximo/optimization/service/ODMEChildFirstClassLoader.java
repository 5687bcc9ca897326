package com.ibm.tivoli.maximo.optimization.service;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the optimizer's classes from its own jars and folders before asking the server's class
 * loader, so the optimizer's library versions win over copies on the server's class path. Java
 * platform classes always come from the parent.
 */
public class ODMEChildFirstClassLoader extends URLClassLoader {

	public ODMEChildFirstClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// The lock is per class name, so two threads asking for the same class cannot define it
		// twice.
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null && !name.startsWith("java.") && !name.startsWith("javax.")) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// Not in the optimizer's own jars, so the parent is asked.
					c = null;
				}
			}
			if (c == null) {
				// The class is resolved once below, only when the caller asked for it.
				c = super.loadClass(name, false);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}
}
