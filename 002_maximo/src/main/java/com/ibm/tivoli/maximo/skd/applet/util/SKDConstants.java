package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.Color;

/**
 * Colours the scheduler window's bars use for states that have no colour of their own.
 */
public class SKDConstants
{
	/**
	 * Not instantiated. The colours are 0xRRGGBB and fully opaque, since new Color(int) ignores
	 * any alpha bits.
	 */
	private SKDConstants()
	{
	}

	/** A crew's modified availability: working. */
	public static final Color modvail_working_background = new Color(0x99CC99);

	/** A crew's modified availability: not working. */
	public static final Color modvail_nonworking_background = new Color(0xCC9999);

	/** An assignment outside its work order's dates. */
	public static final Color assignment_outside_background = new Color(0xFFCC66);

	/** An assignment whose labor lacks the craft/skill asked for. */
	public static final Color craftskill_warning_background = new Color(0xFF9966);

	/** The non-working parts of a bar. */
	public static final Color NON_WORKING_COLOR = new Color(0xBBBBBB);
}
