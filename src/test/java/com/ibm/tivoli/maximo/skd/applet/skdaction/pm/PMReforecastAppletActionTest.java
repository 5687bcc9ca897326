package com.ibm.tivoli.maximo.skd.applet.skdaction.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.SKDViewerApplet;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastResult;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastSegmentInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

/**
 * The PM reforecast in the scheduler window: enabled for a PM with a segment to regenerate; the
 * server's answer moves the returned segments (end = new start + the segment's hours), drops the
 * segment it no longer returns (with its load entry), and the PM is then all movable.
 */
public class PMReforecastAppletActionTest
{
	private static final long H = 3600000L;

	private static final long T0 = 1797235200000L; // Mon 14 Dec 2026 08:00 UTC

	private MXActivity pm;

	private MXReservation r;

	/** PM 5001 with three weekly segments, the second to be regenerated, on a mechanic's reservation, shown in the window. */
	private PMReforecastAppletAction enabledAction() throws Exception
	{
		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", new Date(T0), new Date(T0 + 30 * 24 * H));
		root.setProperty("_REFOBJECTNAME", "SKDPROJECT");
		model.setRootActivity(root);
		pm = new MXActivity("PM1", "Pump inspection", new Date(T0), new Date(T0 + H));
		pm.setProperty("_REFOBJECTNAME", "PM");
		pm.setProperty("_OBJECTID", Long.valueOf(5001));
		pm.setProperty("REFORECAST", Boolean.TRUE);
		pm.setProperty("ALLSEGMENTSMOVABLE", Boolean.FALSE);
		pm.setProperty("_PMFORECAST-SEGMENTSTARTSEQ", "1");
		pm.setProperty("_PMFORECAST-SEGMENTCOUNT", Integer.valueOf(3));
		Map<Integer, MXActivity> segments = new HashMap<Integer, MXActivity>();
		double[] hours = { 2, 1, 3 };
		for (int i = 1; i <= 3; i++)
		{
			SKDSegmentInfo s = new SKDSegmentInfo(pm, i);
			s.setDurationDurationAsDouble(hours[i - 1]);
			s.setStartDate(new Date(T0 + (i - 1) * 7 * 24 * H));
			s.setEndDate(new Date(T0 + (i - 1) * 7 * 24 * H + H));
			segments.put(i, s);
		}
		// the second segment is to be regenerated
		((SKDSegmentInfo) segments.get(2)).setRegenerate(true);
		pm.setSegmentInfoMap(segments);
		model.addActivity(pm, root);
		MXResource mech = new MXResource("CRAFT_MECH", "Mechanic");
		model.setRootResource(mech);
		r = new MXReservation.Factory().createReservation(mech, pm);
		ArrayList<SKDPMResourceInfo> load = new ArrayList<SKDPMResourceInfo>();
		for (int i = 0; i < 3; i++)
		{
			SKDPMResourceInfo info = new SKDPMResourceInfo();
			info.setStartTime(new Date(T0));
			info.setEndTime(new Date(T0 + H));
			load.add(info);
		}
		r.setProperty("pmloadDataValue", load);
		model.addReservation(r);

		final AppletGanttModel windowModel = new AppletGanttModel(model);
		SwingUtilities.invokeAndWait(() -> new SKDViewerApplet().setAppletGanttModel(windowModel));
		final PMReforecastAppletAction action = new PMReforecastAppletAction();
		action.setAppletActionContext(() -> windowModel.getMXGanttModel());
		assertTrue(action.isEnabled(pm));
		return action;
	}

	@Test
	public void reforecastMovesReturnedSegmentsAndDropsTheRest() throws Exception
	{
		final PMReforecastAppletAction action = enabledAction();
		// the server returns two segments: the first moved to Tuesday 10:00, the second (regenerated) a week later
		final PMReforecastResult result = new PMReforecastResult();
		Date t1 = new Date(T0 + 26 * H);
		Date t2 = new Date(T0 + 7 * 24 * H + 26 * H);
		result.addSegment(5001, 1, new PMReforecastSegmentInfo(t1, false, true));
		result.addSegment(5001, 2, new PMReforecastSegmentInfo(t2, true, true));
		SwingUtilities.invokeAndWait(() -> action.processActionResponse(result));

		assertEquals(t1, pm.getSKDSegmentInfo(1).getStartTime());
		assertEquals(new Date(t1.getTime() + 2 * H), pm.getSKDSegmentInfo(1).getEndTime());
		assertEquals(new Date(t2.getTime() + H), pm.getProperty("PMFORECAST-SEGMENT2-E"));
		assertEquals(Integer.valueOf(2), pm.getProperty("ORIGINATINGSEGMENT"));
		// the third segment is gone, with its load entry; the others' load follows the new dates
		assertFalse(pm.getSegmentInfoMap().containsKey(3));
		assertEquals(Integer.valueOf(2), pm.getProperty("_PMFORECAST-SEGMENTCOUNT"));
		List<?> left = (List<?>) r.getProperty("pmloadDataValue");
		assertEquals(2, left.size());
		assertEquals(t2, ((SKDPMResourceInfo) left.get(1)).getStartTime());
		// applied: the PM's segments are all movable, the action is no longer offered
		assertFalse(action.isEnabled(pm));
	}

	/** The server answers as many segments as the PM holds, but not the third of its window: that one stays as it was. */
	@Test
	public void aSegmentTheServerDoesNotAnswerIsKept() throws Exception
	{
		final PMReforecastAppletAction action = enabledAction();
		final PMReforecastResult result = new PMReforecastResult();
		Date t1 = new Date(T0 + 26 * H);
		result.addSegment(5001, 1, new PMReforecastSegmentInfo(t1, false, true));
		result.addSegment(5001, 2, new PMReforecastSegmentInfo(new Date(T0 + 7 * 24 * H + 26 * H), true, true));
		result.addSegment(5001, 4, new PMReforecastSegmentInfo(new Date(T0 + 21 * 24 * H + 26 * H), false, true));
		SwingUtilities.invokeAndWait(() -> action.processActionResponse(result));

		assertEquals(t1, pm.getSKDSegmentInfo(1).getStartTime());
		assertEquals(new Date(T0 + 14 * 24 * H), pm.getSKDSegmentInfo(3).getStartTime());
		assertEquals(Integer.valueOf(3), pm.getProperty("_PMFORECAST-SEGMENTCOUNT"));
		assertEquals(Boolean.TRUE, pm.getProperty("ALLSEGMENTSMOVABLE"));
	}
}
