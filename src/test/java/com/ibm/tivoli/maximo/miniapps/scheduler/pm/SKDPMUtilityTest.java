package com.ibm.tivoli.maximo.miniapps.scheduler.pm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

/**
 * PM reforecast: a child PM's forecast segments take the new start of the parent PM's segments
 * (end = start + the segment's hours); a zero-length segment is shown one hour long, and the
 * reservation of that segment follows the shown dates.
 */
public class SKDPMUtilityTest
{
	private static final long H = 3600000L;
	private static final long T0 = 1797235200000L; // Mon 14 Dec 2026 08:00 UTC

	private static MXActivity pm(String id, int segments, double... hours)
	{
		// Each PM spans one hour from T0.
		MXActivity pm = new MXActivity(id, id, new Date(T0), new Date(T0 + H));
		pm.setProperty("_PMFORECAST-SEGMENTSTARTSEQ", "1");
		pm.setProperty("_PMFORECAST-SEGMENTCOUNT", Integer.valueOf(segments));
		Map<Integer, MXActivity> map = new HashMap<Integer, MXActivity>();
		for (int i = 1; i <= segments; i++)
		{
			SKDSegmentInfo s = new SKDSegmentInfo(pm, i);
			// Segments without a listed hour count default to 0, so pm("PM1", 2) has two zero-hour
			// segments.
			s.setDurationDurationAsDouble(hours.length >= i ? hours[i - 1] : 0d);
			map.put(i, s);
		}
		pm.setSegmentInfoMap(map);
		return pm;
	}

	@Test
	public void childSegmentsFollowTheParentsNewDates() throws Exception
	{
		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", new Date(T0), new Date(T0 + 48 * H));
		model.setRootActivity(root);
		MXActivity parent = pm("PM1", 2);
		// The child's segment 1 lasts 2 hours and its segment 2 lasts 0 hours.
		MXActivity child = pm("PM1-10", 2, 2.0, 0.0);
		model.addActivity(parent, root);
		model.addActivity(child, parent);
		// the parent's segments were moved: the first to Monday 10:00, the second to Tuesday 08:00
		parent.getSKDSegmentInfo(1).setStartDate(new Date(T0 + 2 * H));
		parent.getSKDSegmentInfo(2).setStartDate(new Date(T0 + 24 * H));
		MXResource crew = new MXResource("CRAFT_MECH", "Mechanic");
		model.setRootResource(crew);
		// The child's reservation holds one load entry per segment, so load.get(1) belongs to
		// segment 2.
		MXReservation r = new MXReservation.Factory().createReservation(crew, child);
		List<SKDPMResourceInfo> load = new ArrayList<SKDPMResourceInfo>();
		load.add(new SKDPMResourceInfo());
		load.add(new SKDPMResourceInfo());
		r.setProperty("pmloadDataValue", load);
		model.addReservation(r);

		List<MXActivity> updated = new SKDPMUtility(model).updatePMChildrenActivity(parent);

		// Only the child is returned as updated.
		assertEquals(1, updated.size());
		assertEquals(new Date(T0 + 2 * H), child.getSKDSegmentInfo(1).getStartTime());
		// The end is 10:00 plus 2 hours, which is T0 + 4 h.
		assertEquals(new Date(T0 + 4 * H), child.getSKDSegmentInfo(1).getEndTime());
		assertEquals(new Date(T0 + 4 * H), child.getProperty("PMFORECAST-SEGMENT1-E"));
		// zero hours: the forecast ends where it starts, the display end is one hour later
		assertEquals(new Date(T0 + 24 * H), child.getProperty("PMFORECAST-SEGMENT2-E"));
		assertEquals(new Date(T0 + 25 * H), child.getProperty("PMFORECAST-SEGMENT2-Y"));
		// The load entry follows the display dates (the -Y end), not the forecast end.
		assertEquals(new Date(T0 + 24 * H), load.get(1).getStartTime());
		assertEquals(new Date(T0 + 25 * H), load.get(1).getEndTime());
	}
}
