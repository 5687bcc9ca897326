package com.ibm.tivoli.maximo.skd.applet.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Icons the window loads from its classes' resources. */
public class ImageUtilities
{
	/** The icon at the resource path next to the class; null when there is none. */
	public static Icon getIcon(Class<?> c, String path)
	{
		// A path without a leading slash is resolved relative to the class's package.
		URL url = c.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
