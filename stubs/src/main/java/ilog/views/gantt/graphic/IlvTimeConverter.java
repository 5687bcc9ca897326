// Stand-in for the Gantt core: converts between dates and horizontal units of a sheet.
package ilog.views.gantt.graphic;

import java.util.Date;

public interface IlvTimeConverter {
    double getUnits(Date time);
    Date getTime(double units);
}
