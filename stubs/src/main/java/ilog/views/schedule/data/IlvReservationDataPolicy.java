// Stand-in for the schedule charts: how the reservations of a resource become values of its data set.
package ilog.views.schedule.data;

public interface IlvReservationDataPolicy {
}
