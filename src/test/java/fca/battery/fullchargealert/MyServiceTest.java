/*
 * Robolectric tests of MyService's full-charge alert. start() switches the alert on and opens
 * MainActivity so that it asks for the service, then creates the service from that intent.
 * battery() sends sticky ACTION_BATTERY_CHANGED broadcasts and idles the main looper. Tests read
 * the posted notification with id 1 and the last-charge summary written to the default store. Some
 * tests change the PREF_NAME choices between charges, which shows the service reads them when it
 * posts the alert.
 */
package fca.battery.fullchargealert;

import static android.content.Context.MODE_PRIVATE;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREF_NAME, MODE_PRIVATE);
    /**
     * The service writes duration, percentage and chargetype here; MainActivity shows these texts.
     */
    private final SharedPreferences lastCharge = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Opens the app with the alert switched on; the host creates the service that it starts. */
    private void start() {
        prefs.edit().putBoolean("enabled", true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Only onCreate runs, because the service is created but not started, so the broadcasts
        // below reach it only through what it sets up at creation.
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
    }

    /** The device's battery broadcast: charging over USB unless discharging. */
    private void battery(int status, int level) {
        // The broadcast is sticky, so a receiver registered later still gets the last state. A
        // scale of 100 makes the level a percentage. Plugged is 0 only when discharging, otherwise
        // USB.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BATTERY_STATUS_DISCHARGING ? 0 : BatteryManager.BATTERY_PLUGGED_USB));
        ShadowLooper.idleMainLooper();
    }

    private Notification alert() {
        // The alert uses notification id 1; null means no alert is showing.
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void fullChargePostsTheAlertFromStoredChoices() {
        // Short vibrate, a picked ringtone, and LED row 2.
        prefs.edit().putBoolean("vibrate", true).putBoolean("ringtone", true).putString("customringtone", "content://media/ring/7")
                .putBoolean("led", true).putString("customled", "2").apply();
        start();
        battery(BATTERY_STATUS_CHARGING, 40);
        // Charging at 40% posts nothing but sets the start level of the charge.
        assertNull(alert());
        battery(BATTERY_STATUS_FULL, 100);

        Notification alert = alert();
        assertEquals(app.getString(R.string.full), alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("content://media/ring/7"), alert.sound);
        // Short vibrate alternates 500 ms waits and 500 ms buzzes: four values give two pulses.
        assertArrayEquals(new long[] {500, 500, 500, 500}, alert.vibrate);
        assertEquals(Color.RED, alert.ledARGB);
        // Row 2 gives RED, and the default-lights bit is clear, so the custom colour is the one
        // used.
        assertEquals(0, alert.defaults & Notification.DEFAULT_LIGHTS);
        // Zero, because no simulated time passes between the 40% broadcast and the full one.
        assertEquals("0 hour(s) 0 minute(s) 0 second(s)", lastCharge.getString("duration", null));
        // The range runs from the first charging level, 40, to the full level.
        assertEquals("Previously: From 40% to 100%", lastCharge.getString("percentage", null));
        assertEquals("Power Source: USB Charging", lastCharge.getString("chargetype", null));
    }

    @Test
    public void unpluggingRemovesTheAlertAndRecordsOnlyAnInterruptedCharge() {
        start();
        battery(BATTERY_STATUS_CHARGING, 30);
        battery(BATTERY_STATUS_FULL, 100);
        assertNotNull(alert());
        assertEquals("Previously: From 30% to 100%", lastCharge.getString("percentage", null));
        // The last-charge summary is cleared so that the next step can show that unplugging after
        // a full charge writes nothing.
        lastCharge.edit().clear().commit();
        battery(BATTERY_STATUS_DISCHARGING, 100);
        assertNull(alert());
        assertNull(lastCharge.getString("percentage", null));

        battery(BATTERY_STATUS_CHARGING, 80);
        battery(BATTERY_STATUS_CHARGING, 90);
        battery(BATTERY_STATUS_DISCHARGING, 90);
        // An interrupted charge is recorded from its first level (80) to its last level (90), and
        // no alert is posted.
        assertEquals("Previously: From 80% to 90%", lastCharge.getString("percentage", null));
        assertNull(alert());
    }

    @Test
    public void oneAlertPerChargeAndANewOneAfterUnplugging() {
        start();
        battery(BATTERY_STATUS_FULL, 100);
        notifications.cancelAll();
        battery(BATTERY_STATUS_FULL, 100);
        // A second full broadcast during the same charge posts nothing, even after the first alert
        // was cancelled; unplugging makes a new alert possible.
        assertNull(alert());
        battery(BATTERY_STATUS_DISCHARGING, 100);
        battery(BATTERY_STATUS_FULL, 100);
        assertNotNull(alert());
    }

    @Test
    public void notificationSoundWinsWhenBothAreStoredOn() {
        // Both sounds are preset on here, which the activity's exclusive switches would not allow;
        // the notification tone is the one used.
        prefs.edit().putBoolean("ringtone", true).putString("customringtone", "content://media/ring/7")
                .putBoolean("notify", true).putString("customnotification", "content://media/note/3").apply();
        start();
        battery(BATTERY_STATUS_FULL, 100);
        assertEquals(Uri.parse("content://media/note/3"), alert().sound);
    }

    @Test
    public void longVibrateGivesFourPulses() {
        prefs.edit().putBoolean("vibrate", true).putBoolean("vibrateduration", true).apply();
        start();
        battery(BATTERY_STATUS_FULL, 100);
        // Long vibrate doubles the pattern to eight values, which gives four pulses.
        assertArrayEquals(new long[] {500, 500, 500, 500, 500, 500, 500, 500}, alert().vibrate);
        battery(BATTERY_STATUS_DISCHARGING, 100);
        prefs.edit().putBoolean("vibrate", false).apply();
        battery(BATTERY_STATUS_FULL, 100);
        // Vibrate was switched off between charges, and the next alert carries no pattern.
        assertNull(alert().vibrate);
    }

    @Test
    public void ledRowsMapToTheirColoursAndAnyOtherToGreen() {
        // Rows 0–4 are the five listed colours; row 5 lies outside the list and gives GREEN.
        int[] colours = {Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA, Color.GREEN};
        prefs.edit().putBoolean("led", true).apply();
        start();
        for (int row = 0; row < colours.length; row++) {
            prefs.edit().putString("customled", Integer.toString(row)).apply();
            battery(BATTERY_STATUS_FULL, 100);
            assertEquals("row " + row, colours[row], alert().ledARGB);
            // Unplugging between rows makes each full broadcast a new charge, so each one posts an
            // alert.
            battery(BATTERY_STATUS_DISCHARGING, 100);
        }
        prefs.edit().putBoolean("led", false).apply();
        battery(BATTERY_STATUS_FULL, 100);
        // With led off, the alert sets no colour.
        assertEquals(0, alert().ledARGB);
    }

    @Test
    public void delayPostsTheAlertLaterWithoutBlockingAndUnpluggingDropsIt() {
        prefs.edit().putString("delay", "5").apply();
        start();
        battery(BATTERY_STATUS_FULL, 100);
        // With a 5-minute delay, nothing is posted at full charge; unplugging before the delay
        // ends drops the pending alert, so it is still missing five simulated minutes later.
        assertNull(alert());
        battery(BATTERY_STATUS_DISCHARGING, 100);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertNull(alert());
        battery(BATTERY_STATUS_FULL, 100);
        // Advancing the main looper's clock by the delay posts the alert, so the wait is scheduled
        // and does not hold up the broadcast.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertNotNull(alert());
    }

    @Test
    public void delayOutsideZeroFiveTenPostsAtOnce() {
        // "3" is not one of the menu's rows 0, 5 or 10.
        prefs.edit().putString("delay", "3").apply();
        start();
        long before = System.currentTimeMillis();
        battery(BATTERY_STATUS_FULL, 100);
        assertNotNull(alert());
        // Less than a minute of real time passed, so the service did not wait before posting.
        assertEquals(0, (System.currentTimeMillis() - before) / 60000);
    }
}
