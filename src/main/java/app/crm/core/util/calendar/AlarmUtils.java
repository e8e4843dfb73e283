/*
 * Starts the clock app's set-alarm activity with a label, an hour, a minute, and whether to skip
 * its screen.
 */
package app.crm.core.util.calendar;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Sets an alarm in the device's clock app.
 */
public class AlarmUtils {

    /**
     * skipUi 1 sets the alarm without opening the clock app; 0 lets the user confirm it there.
     */
    public static void setClockEvent(Context context, String message, long hour, int minutes, int skipUi) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        // The long is narrowed to int because EXTRA_HOUR takes an int from 0 to 23.
        intent.putExtra(AlarmClock.EXTRA_HOUR, (int) hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
        // Any skipUi other than 1 counts as false.
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi == 1);
        context.startActivity(intent);
    }
}
