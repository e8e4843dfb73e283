/*
 * Checks the bridge functions that reach into the system. These include settings screens, other
 * apps, the badge broadcast, vibration, the loading dialog, speech, the calendar and the
 * notification state. Each call is checked through Robolectric shadows: started intents,
 * broadcasts, toasts, the vibration pattern and the speech engine. Calendar writes go to the
 * Calendars provider registered in the test, so the inserted title can be read back.
 */
package com.meltatec.crm.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.speech.tts.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** Settings, other apps, badges, vibration, speech, calendar, dialogs, chat. */
@RunWith(RobolectricTestRunner.class)
public class NativeApisSystemTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String started() {
        Intent next = Page.started();
        // Prints action, data and the component's package; the component part is empty for
        // implicit intents, which leaves a trailing space.
        return next.getAction() + " " + next.getData() + " " + (next.getComponent() == null ? "" : next.getComponent().getPackageName());
    }

    private void install(String pkg) {
        // A launcher activity is added to the package manager so a launch intent for pkg can be
        // resolved.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // The anonymous IntentFilter subclass adds the launcher category in its instance
        // initializer.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    @Test
    public void pageUsesTheSystem() {
        // Chinese is made available to the speech shadow so the later text can be spoken in zh.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        Page page = Page.open();
        page.post("goToSetting", "{}", "");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.meltatec.crm ", started());
        page.post("goToWifi", "{}", "");
        assertEquals(Settings.ACTION_WIFI_SETTINGS + " null ", started());
        page.post("openApp", "{}", "");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.meltatec.crm ", started());
        install("com.autonavi.minimap");
        page.post("openGaodMap", "{}", "");
        assertEquals("android.intent.action.MAIN null com.autonavi.minimap", started());
        page.post("openMessage", "{}", "");
        // Notifications are on by default in the shadow, so openMessage is expected to show a
        // toast instead of opening settings.
        assertEquals("消息通知权限已开启", ShadowToast.getTextOfLatestToast());
        page.post("setBadgeNum", "{'badgeNum':'5'}", "");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries badge_count 5, parsed from the string "5".
        assertEquals(5, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        page.post("vibrate", "{}", "");
        assertArrayEquals(new long[]{500, 1000, 500, 1000}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        page.post("loadingH5Show", "{}", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.post("loadingH5Hide", "{}", "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("a(\"true\")", page.post("messageShellPop", "{}", "a").js());
        assertEquals("b()", page.post("openH5Vc", "{}", "b").js());
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // onInit is called by hand to report the engine ready before anything is spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.post("textToSpeech", "{'gender':'female','text':'你好'}", "");
        assertEquals("你好 zh", tts.getLastSpokenText() + " " + tts.getCurrentLanguage());
        // the customer-service chat, for its URL
        page.post("consultation", "{'navBarHidden':0,'url':'https://webchat.7moor.com/wapchat.html?accessId=A1&clientId=C1"
                + "&otherParams={\\'nickName\\':\\'Zhang\\'}'}", "");
        // For this chat URL, the test expects a toast and no started activity, so Page.started()
        // prints as null.
        assertEquals("在线客服暂不可用 null", ShadowToast.getTextOfLatestToast() + " " + Page.started());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        page.post("openMessage", "{}", ""); // notifications off: to settings
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.meltatec.crm ", started());
    }

    @Test
    public void writesTheTaskIntoTheCalendarAndSetsAnAlarm() {
        // Registers Calendars under CalendarContract.AUTHORITY, so the bridge's calendar queries
        // and inserts reach it.
        Robolectric.buildContentProvider(Calendars.class).create(CalendarContract.AUTHORITY);
        Page page = Page.open();
        page.post("setAlarmClock", "{'taskTheme':'Visit'}", "");
        // Without calendar permissions, the first call only requests them; the request intent
        // lists both names in order.
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                Page.started().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        page.post("setAlarmClock", "{'taskTheme':'Visit','taskPlace':'Shanghai'}", "");
        // The title is the one insert recorded, and the toast confirms the write.
        assertEquals("Visit 日程写入成功", Calendars.title + " " + ShadowToast.getTextOfLatestToast());
        Intent alarm = Page.started();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        // The alarm is expected to be set for the current hour of the day.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
    }

    /** The device's calendar, with one calendar. */
    public static class Calendars extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance received; only inserts that
         * carry a title set it.
         */
        static String title;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets the same single calendar, with _id 1.
            MatrixCursor calendars = new MatrixCursor(new String[]{"_id"});
            calendars.addRow(new Object[]{1L});
            return calendars;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (values.containsKey("title")) title = values.getAsString("title");
            // Every insert reports a new row with id 7 under the given URI.
            return Uri.withAppendedPath(uri, "7");
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
