/*
 * Robolectric tests that drive MainActivity through its screen. Each test first seeds the
 * PREF_NAME store (and, for last-charge texts, the default preference store), then builds the
 * activity, taps or long-presses icons, picks dialog rows or menu items, and checks what was
 * stored, which drawable each icon shows, the texts, and whether MyService was started or stopped.
 * Preferences must be written before open(), because the activity reads them while it is created.
 * The helpers idle the main looper after every gesture so that dialogs, snackbars and result
 * callbacks have run before the assertions.
 */
package fca.battery.fullchargealert;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application that Robolectric creates for this test; the activity under test runs in it,
     * so both see the same preference stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store that holds the switches (enabled, vibrate, ringtone, notify, led) and the chosen
     * options; tests preset it and then read back what taps stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREF_NAME, MODE_PRIVATE);
    /**
     * Kept so that a test can pause and resume the same activity after open().
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        // setup() takes the activity through create, start and resume until it is visible, so it
        // has already read the preferences and laid out its icons.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity openEnabled() {
        // apply() comes before open(), so the activity is created switched on; option taps only
        // take effect in this state (see optionTapsStoreNothingWhileSwitchedOff).
        prefs.edit().putBoolean("enabled", true).apply();
        return open();
    }

    private static int icon(Activity activity, int id) {
        // Reads, through the drawable's shadow, the resource id the ImageView's drawable was
        // created from, so a test can tell for example enable_on from enable_off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted, such as a dialog or a snackbar, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void longPress(Activity activity, int id) {
        activity.findViewById(id).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    /** Checks the open dialog's title and rows, then taps the given row. */
    private static void pick(String title, String rows, int row) {
        // Takes the last dialog shown. Two picks in a row, as in
        // vibrateSwitchesAndStoresItsDuration, pass only because the dialog is still showing after
        // a row is tapped.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is found through the appcompat alertTitle id, because the dialog is a
        // support-library AlertDialog.
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        ListView list = dialog.getListView();
        StringBuilder shown = new StringBuilder();
        // Joins the adapter's rows with commas, e.g. "Short,Long", so that the order and the
        // labels are checked in one comparison.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(i == 0 ? "" : ",").append(list.getAdapter().getItem(i));
        }
        assertEquals(rows, shown.toString());
        // A null view with the row as both position and id fires the dialog's item listener just
        // as a tap on that row would.
        list.performItemClick(null, row, row);
    }

    @Test
    public void mainScreenShowsStoredState() {
        // With nothing stored, every icon is off and the activity asks for MyService to be
        // stopped.
        MainActivity off = open();
        assertEquals(R.drawable.enable_off, icon(off, R.id.imageEnabled));
        assertEquals(R.drawable.vibrate_off, icon(off, R.id.imageVibrate));
        assertEquals(app.getString(R.string.text_disable_desc), text(off, R.id.textDesc));
        assertEquals(new Intent(app, MyService.class).getComponent(), shadowOf(app).getNextStoppedService().getComponent());

        prefs.edit().putBoolean("vibrate", true).apply();
        // The percentage text lives in the default preference store, not in PREF_NAME; the
        // activity shows it as stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("percentage", "Previously: From 40% to 100%").apply();
        MainActivity on = openEnabled();
        assertEquals(R.drawable.enable_on, icon(on, R.id.imageEnabled));
        assertEquals(R.drawable.vibrate_on, icon(on, R.id.imageVibrate));
        // led was never stored, so its icon stays off even though the alert is switched on.
        assertEquals(R.drawable.led_off, icon(on, R.id.imageLed));
        assertEquals(app.getString(R.string.text_enable_desc), text(on, R.id.textDesc));
        assertEquals("Previously: From 40% to 100%", text(on, R.id.textPercentage));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void masterSwitchStoresAndStartsOrStopsTheService() {
        // led is preset while the alert is off: switching on shows led_on, and switching off shows
        // led_off while led stays true, so the icon reflects both switches.
        prefs.edit().putBoolean("led", true).apply();
        MainActivity activity = open();
        tap(activity, R.id.imageEnabled);
        assertTrue(prefs.getBoolean("enabled", false));
        assertEquals(R.drawable.enable_on, icon(activity, R.id.imageEnabled));
        assertEquals(R.drawable.led_on, icon(activity, R.id.imageLed));
        // The snackbar text is found through the design library's snackbar_text id.
        assertEquals("Enabled, Select Options", text(activity, android.support.design.R.id.snackbar_text));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(app).clearStartedServices();
        tap(activity, R.id.imageEnabled);
        assertFalse(prefs.getBoolean("enabled", true));
        assertTrue(prefs.getBoolean("led", false));
        assertEquals(R.drawable.led_off, icon(activity, R.id.imageLed));
        assertEquals(app.getString(R.string.text_disable_desc), text(activity, R.id.textDesc));
        // Switching off stops MyService, which appears in the shadow application's stopped-service
        // queue.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void optionTapsStoreNothingWhileSwitchedOff() {
        MainActivity activity = open();
        // Every option icon gets both a tap and a long press while the alert is off.
        for (int id : new int[] {R.id.imageVibrate, R.id.imageRingtone, R.id.imageNotification, R.id.imageLed}) {
            tap(activity, id);
            longPress(activity, id);
        }
        // Nothing was stored at all; this relies on the store starting empty for each test.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void vibrateSwitchesAndStoresItsDuration() {
        MainActivity activity = openEnabled();
        tap(activity, R.id.imageVibrate);
        assertTrue(prefs.getBoolean("vibrate", false));
        assertEquals(R.drawable.vibrate_on, icon(activity, R.id.imageVibrate));
        longPress(activity, R.id.imageVibrate);
        // Row 1 ("Long") stores vibrateduration true, and row 0 ("Short") stores it false.
        pick("Vibrate Duration", "Short,Long", 1);
        assertTrue(prefs.getBoolean("vibrateduration", false));
        pick("Vibrate Duration", "Short,Long", 0);
        assertFalse(prefs.getBoolean("vibrateduration", true));

        tap(activity, R.id.imageVibrate);
        assertFalse(prefs.getBoolean("vibrate", true));
        assertEquals(R.drawable.vibrate_off, icon(activity, R.id.imageVibrate));
    }

    /** Picks a tone for the option behind the given icon; a null uri is the picker's "Silent". */
    private static void pickTone(MainActivity activity, int id, int type, Uri uri) {
        longPress(activity, id);
        // The long press must launch the system ringtone picker for a result; a missing type extra
        // reads as -1 and fails the check.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(type, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        // The result is delivered to the activity's onActivityResult; a null uri extra models the
        // picker's "Silent" choice.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
    }

    @Test
    public void ringtoneSwitchesNotificationOffAndStoresThePickedTone() {
        MainActivity activity = openEnabled();
        // Notification goes on first, so the assertions below show that switching ringtone on
        // turns notification off: the two are exclusive.
        tap(activity, R.id.imageNotification);
        tap(activity, R.id.imageRingtone);
        assertTrue(prefs.getBoolean("ringtone", false));
        assertFalse(prefs.getBoolean("notify", true));
        assertEquals(R.drawable.ringtone_on, icon(activity, R.id.imageRingtone));
        assertEquals(R.drawable.notify_off, icon(activity, R.id.imageNotification));
        // Switching ringtone on stores an empty customringtone until a tone is picked.
        assertEquals("", prefs.getString("customringtone", null));

        pickTone(activity, R.id.imageRingtone, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://media/ring/7"));
        assertEquals("content://media/ring/7", prefs.getString("customringtone", null));
        // The empty value was stored when notification was switched on earlier; picking a ringtone
        // leaves it untouched.
        assertEquals("", prefs.getString("customnotification", null));
    }

    @Test
    public void notificationSoundSwitchesRingtoneOffAndStoresThePickedTone() {
        MainActivity activity = openEnabled();
        tap(activity, R.id.imageRingtone);
        tap(activity, R.id.imageNotification);
        assertTrue(prefs.getBoolean("notify", false));
        assertFalse(prefs.getBoolean("ringtone", true));
        assertEquals(R.drawable.notify_on, icon(activity, R.id.imageNotification));
        assertEquals(R.drawable.ringtone_off, icon(activity, R.id.imageRingtone));

        pickTone(activity, R.id.imageNotification, RingtoneManager.TYPE_NOTIFICATION, Uri.parse("content://media/note/3"));
        assertEquals("content://media/note/3", prefs.getString("customnotification", null));
        assertEquals("", prefs.getString("customringtone", null));
    }

    @Test
    public void silentPickStoresNothing() {
        MainActivity activity = openEnabled();
        tap(activity, R.id.imageNotification);
        pickTone(activity, R.id.imageNotification, RingtoneManager.TYPE_NOTIFICATION, null);
        // A silent pick keeps the empty value stored when notification was switched on.
        assertEquals("", prefs.getString("customnotification", null));
    }

    @Test
    public void ledSwitchesOnAtTheFirstColourAndKeepsThePickedRow() {
        MainActivity activity = openEnabled();
        tap(activity, R.id.imageLed);
        assertEquals(R.drawable.led_on, icon(activity, R.id.imageLed));
        // Switching led on for the first time stores row "0", the first colour (BLUE).
        assertEquals("0", prefs.getString("customled", null));
        longPress(activity, R.id.imageLed);
        pick("LED Notification Color", "BLUE,GREEN,RED,YELLOW,MAGENTA", 3);
        // The row index is stored as a string: row 3 is YELLOW and is stored as "3".
        assertEquals("3", prefs.getString("customled", null));

        tap(activity, R.id.imageLed);
        assertFalse(prefs.getBoolean("led", true));
        assertEquals(R.drawable.led_off, icon(activity, R.id.imageLed));
        tap(activity, R.id.imageLed);
        // Switching led off and on again keeps the picked row instead of resetting it to "0".
        assertEquals("3", prefs.getString("customled", null));
    }

    @Test
    public void delayMenuStoresMinutes() {
        MainActivity activity = open();
        // The delay menu works while the alert is off; it is opened without enabling.
        shadowOf(activity).clickMenuItem(R.id.delay);
        // The stored value is the row's text, so row 2 stores "10" minutes and row 1 stores "5".
        pick("Delay Notification in Minutes", "0,5,10", 2);
        assertEquals("10", prefs.getString("delay", null));
        pick("Delay Notification in Minutes", "0,5,10", 1);
        assertEquals("5", prefs.getString("delay", null));
    }

    @Test
    public void aboutMenuOpensTheAboutScreen() {
        MainActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuAbout.class.getName(), started.getComponent().getClassName());
        // The about screen is built from the exact intent the menu started, then its window is
        // searched for about_text, which must appear exactly once.
        MenuAbout about = Robolectric.buildActivity(MenuAbout.class, started).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void resumeShowsTheLastChargeAgain() {
        MainActivity activity = openEnabled();
        // Pausing first and writing the last-charge values afterwards shows that the activity
        // reads them again in onResume and not only when it is created.
        controller.pause();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("duration", "1 hour(s) 2 minute(s) 3 second(s)")
                .putString("chargetype", "Power Source: AC Charging")
                .apply();
        controller.resume();
        assertEquals("1 hour(s) 2 minute(s) 3 second(s)", text(activity, R.id.textPrevDuration));
        assertEquals("Power Source: AC Charging", text(activity, R.id.textChargeType));
    }
}
