package com.ibm.tivoli.maximo.skd.dispatcher.applet.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.ToolTipManager;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.ChartFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.DispatcherViewerApplet;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;

import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.RoundedBalloonStyle;

/**
 * The dispatcher window's settings and helpers: its applet, the user's locale data from the
 * server, the colors given to labor and crew rows, and the resource kinds.
 */
public class FWMUtility extends SKDUtility
{
	public static final BalloonTipStyle DefaultBalloonTipStyle = new RoundedBalloonStyle(5, 5, new Color(0xFF, 0xFF, 0xE1), Color.GRAY);

	/**
	 * Static, so every utility instance sees the applet set last, or null before any is set.
	 */
	private static DispatcherViewerApplet applet;

	private ISKDUIInfo userInfo;

	/**
	 * Eight fill colors; the entry of FONT_COLORS at the same index is the text color for each, so
	 * both arrays must keep the same length and order.
	 */
	private static final Color[] COLORS = { new Color(0x1F77B4), new Color(0xFF7F0E), new Color(0x2CA02C), new Color(0xD62728),
			new Color(0x9467BD), new Color(0x8C564B), new Color(0xE377C2), new Color(0x17BECF) };

	private static final Color[] FONT_COLORS = { Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
			Color.BLACK, Color.BLACK };

	/**
	 * A shared utility of any other kind is replaced by an FWMUtility, so after the first call
	 * here getSKDUtility returns that FWMUtility for every caller.
	 */
	public static synchronized FWMUtility getUtility()
	{
		SKDUtility u = SKDUtility.getSKDUtility();
		if (!(u instanceof FWMUtility))
		{
			u = new FWMUtility();
			setSKDUtility(u);
		}
		return (FWMUtility) u;
	}

	public static void setApplet(DispatcherViewerApplet a)
	{
		applet = a;
	}

	public DispatcherViewerApplet getDispatcherApplet()
	{
		return applet;
	}

	public void setUserInfo(ISKDUIInfo info)
	{
		this.userInfo = info;
	}

	/** Takes the user's locale and time zone from the user information the server gave. */
	public void setSKDUserLocaleData()
	{
		// Without user info or its locale data nothing changes, and any earlier locale settings
		// stay.
		SKDUserLocaleData data = userInfo != null ? userInfo.getSKDUserLocaleData() : null;
		if (data != null)
		{
			setUserLocale(data.getUserLocale());
			setDefaultUserTimeZone(data.getUserTimeZoneId());
		}
	}

	public Color[] getColormap()
	{
		// The arrays themselves are returned, so writing to them changes the colors for every
		// caller.
		return COLORS;
	}

	public Color[] getFontcolormap()
	{
		return FONT_COLORS;
	}

	public void setDefaultToolTipIcons()
	{
		// The tooltip manager is shared, so this delay applies to every tooltip in the process.
		ToolTipManager.sharedInstance().setInitialDelay(300);
	}

	/**
	 * A browser keeping its session cookie from scripts leaves the applet without it; the page then
	 * passes the session in the UISESSION parameter, which the window already reads. Nothing more is
	 * needed here.
	 */
	public void enableHttpOnlyWorkaroundIfNeeded(Applet a)
	{
	}

	public static boolean isNull(String s)
	{
		// A null value, blank or whitespace-only text, and the literal text "null" all count as
		// missing.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	private static String fwmType(MXResource r)
	{
		Object t = r == null ? null : r.getProperty("FWMTYPE");
		// A null resource or a missing type matches none of the kinds below.
		return t == null ? "" : t.toString();
	}

	public static boolean isLaborOrCrew(MXResource r)
	{
		String t = fwmType(r);
		// The comparison is case-sensitive: "labor" does not count as labor.
		return t.equals("LABOR") || t.equals("AMCREW");
	}

	public static boolean isCraftOrCrewType(MXResource r)
	{
		String t = fwmType(r);
		return t.equals("CRAFT") || t.equals("AMCREWTYPE");
	}

	/** The resource that the activity's first reservation in the window's model reserves. */
	public static MXResource getResourceForActivity(MXActivity act)
	{
		// Looks only in the chart's current model; the first reservation of an MXResource wins,
		// and null means the activity reserves none.
		IlvGanttModel model = ChartFacade.getChart().getGanttModel();
		Iterator<IlvReservation> it = model.reservationIterator(act);
		while (it.hasNext())
		{
			IlvReservation r = it.next();
			if (r.getResource() instanceof MXResource)
			{
				return (MXResource) r.getResource();
			}
		}
		return null;
	}

	/** The tooltip of a resource row: its TOOLTIP property, else its name. */
	public static String getTableRowToolTipText(JTable table, MouseEvent e, IlvHierarchyNode node, String def, int row, int col)
	{
		if (node instanceof MXResource)
		{
			Object tip = ((MXResource) node).getProperty("TOOLTIP");
			// A missing TOOLTIP falls back to the resource's name, and rows that are not resources
			// keep the default text.
			return tip != null ? tip.toString() : ((MXResource) node).getName();
		}
		return def;
	}
}
