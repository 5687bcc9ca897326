package com.ibm.tivoli.maximo.skd.applet.util;

import java.util.Locale;

import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

/** Reads and writes values in the user's locale for the scheduler window. */
public class SKDFormat
{
	private final SKDUserLocaleData localeData;

	public SKDFormat(SKDUserLocaleData localeData)
	{
		this.localeData = localeData;
	}

	public SKDUserLocaleData getLocaleData()
	{
		return localeData;
	}

	/** A duration written hours:minutes (e.g. "1:30") as hours (1.5); a plain number is hours. */
	public double durationToDouble(String duration, Locale l)
	{
		String s = duration.trim();
		int colon = s.indexOf(':');
		if (colon < 0)
		{
			return Double.parseDouble(s);
		}
		return Long.parseLong(s.substring(0, colon).trim()) + Long.parseLong(s.substring(colon + 1).trim()) / 60.0;
	}
}
