/*
 * An immutable value that CalendarUtils.writeCalendar copies into an event row, with remindMinutes
 * going into a separate reminder row.
 */
package app.crm.core.util.calendar;

/**
 * One calendar entry. Times are epoch milliseconds; remindMinutes is how long before the start
 * the reminder goes off; rRule is an RFC 5545 repeat rule, or null for a single event.
 */
public class CalendarEvent {

    public final String title;
    public final String description;
    public final String location;
    public final long startTime;
    public final long endTime;
    public final int remindMinutes;
    /**
     * Written as the event's RRULE only when non-null.
     */
    public final String rRule;

    public CalendarEvent(String title, String description, String location, long startTime, long endTime,
                         int remindMinutes, String rRule) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remindMinutes = remindMinutes;
        this.rRule = rRule;
    }
}
