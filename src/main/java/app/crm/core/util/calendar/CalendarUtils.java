/*
 * Inserts an event through the calendar provider in three steps: it picks a calendar, inserts the
 * event row, then inserts an alert reminder tied to the new event's id. Any step that yields
 * nothing ends the call with -1. A failed reminder insert still leaves the event row in the
 * calendar.
 */
package app.crm.core.util.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

/**
 * Writes events into the first calendar on the device.
 */
public class CalendarUtils {

    /**
     * Returns 0 when the event and its reminder are written, -1 when there is no calendar or the
     * write fails, -2 without the calendar permissions.
     */
    public static int writeCalendar(Context context, CalendarEvent event) {
        // Both permissions are checked before any provider call, so a missing one returns -2 and
        // changes nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return -2;
        }
        ContentResolver resolver = context.getContentResolver();
        long calendarId;
        // try-with-resources closes the cursor on every path, including the early -1 return. The
        // first row is taken in whatever order the provider gives, with no filter on account or
        // visibility.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            calendarId = cursor.getLong(0);
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.DTSTART, event.startTime);
        values.put(CalendarContract.Events.DTEND, event.endTime);
        // The event gets the device's current zone, which the provider requires along with
        // DTSTART.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Marks the event as having reminders, which matches the reminder row written below.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        if (event.rRule != null) {
            values.put(CalendarContract.Events.RRULE, event.rRule);
        }
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (eventUri == null) {
            return -1;
        }

        ContentValues reminder = new ContentValues();
        // The inserted URI ends in the new row's id, so a URI ending in /events/42 gives EVENT_ID
        // 42.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, event.remindMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
            return -1;
        }
        return 0;
    }
}
