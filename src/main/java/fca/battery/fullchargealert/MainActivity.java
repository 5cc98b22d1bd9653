/*
 * Shows and edits the settings of a full-charge alert: five tappable icons stand for a master
 * switch and four alert options, and each icon's image mirrors a boolean kept in a private
 * SharedPreferences file named by PREF_NAME. The last charge's duration, charge type and
 * percentage are read from the default SharedPreferences and shown as text. Taps flip the stored
 * flags, long-presses open choosers for vibration length, ringtone or notification tone and LED
 * color, and the options menu offers an alert delay. Every option handler does nothing unless the
 * stored enable flag is true. MyService.startIfEnabled is called after creation and after each
 * master toggle.
 */
package fca.battery.fullchargealert;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity{

    /**
     * Each icon is both the toggle button and the display of its stored flag, so every write of a
     * flag is paired with swapping its image between the "_on" and "_off" drawables.
     */
    private ImageView imageEnabled, imageVibrate, imageRingtone, imageNotification, imageLed;
    private TextView textDesc, textPrevDuration, textChargeType, textPercentage;
    /**
     * Cached copies of three strings from the default SharedPreferences; an empty string means no
     * value is stored, and the matching TextView is then left unchanged.
     */
    private String duration, chargeType, percentage;
    /**
     * Cached master flag; click handlers re-read it from mPreferences before use, while onResume
     * relies on the cached value.
     */
    private boolean isEnabled;
    private SharedPreferences mPreferences;
    /**
     * Name of the private preference file that holds every toggle flag and custom choice; the
     * duration, charge type and percentage keys live in the default SharedPreferences instead.
     */
    public static final String PREF_NAME = "fca.battery.fullchargealert.paid";
    public static final String PREF_KEY_ENABLED = "enabled";
    public static final String PREF_KEY_VIBRATE = "vibrate";
    /**
     * Boolean: true after "Long" is chosen in the vibrate dialog, false after "Short".
     */
    public static final String PREF_KEY_VIBRATE_DURATION = "vibrateduration";
    public static final String PREF_KEY_RINGTONE = "ringtone";
    public static final String PREF_KEY_NOTIFY = "notify";
    public static final String PREF_KEY_LED = "led";
    public static final String PREF_KEY_DURATION = "duration";
    public static final String PREF_KEY_CHARGETYPE = "chargetype";
    public static final String PREF_KEY_PERCENT_RANGE = "percentage";
    /**
     * Delay stored as a string of minutes, one of "0", "5" or "10", from the options-menu dialog.
     */
    public static final String PREF_KEY_CUSTOM_DELAY = "delay";
    /**
     * Tone URI string from the ringtone picker; a missing key reads as "DEFAULT", and the first
     * switch-on replaces that with "".
     */
    public static final String PREF_KEY_CUSTOM_RINGTONE = "customringtone";
    public static final String PREF_KEY_CUSTOM_NOTIFICATION = "customnotification";
    /**
     * LED color stored as the string form of the chosen row index, "0" to "4".
     */
    public static final String PREF_KEY_CUSTOM_LED = "customled";
    /**
     * Last URI returned by a tone picker in onActivityResult.
     */
    private Uri uri;
    private AdView adView;
    /**
     * Scratch holder for a drawable id looked up by its full "package:drawable/name" string,
     * reused by every image swap.
     */
    private int srcId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        imageEnabled = (ImageView) findViewById(R.id.imageEnabled);
        imageVibrate = (ImageView) findViewById(R.id.imageVibrate);
        imageRingtone = (ImageView) findViewById(R.id.imageRingtone);
        imageNotification = (ImageView) findViewById(R.id.imageNotification);
        imageLed = (ImageView) findViewById(R.id.imageLed);
        textDesc = (TextView) findViewById(R.id.textDesc);
        textPrevDuration = (TextView) findViewById(R.id.textPrevDuration);
        textChargeType = (TextView) findViewById(R.id.textChargeType);
        textPercentage = (TextView) findViewById(R.id.textPercentage);

        // Opened once and shared by all listeners below, so every handler reads and writes the
        // same flags.
        mPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
        duration = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_DURATION, "");
        chargeType = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_CHARGETYPE, "");
        percentage = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_PERCENT_RANGE, "");

        // Create an AdRequest to request an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // Get a reference to the AdView in your XML layout and load an ad into it.
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // With the master flag off, every icon is forced to its "_off" image regardless of the
        // option flags, which stay stored unchanged.
        if(!isEnabled){
            srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/enable_off", null, null);
            imageEnabled.setImageResource(srcId);
            srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/vibrate_off", null, null);
            imageVibrate.setImageResource(srcId);
            srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_off", null, null);
            imageRingtone.setImageResource(srcId);
            srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_off", null, null);
            imageNotification.setImageResource(srcId);
            srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/led_off", null, null);
            imageLed.setImageResource(srcId);
            textDesc.setText(getText(R.string.text_disable_desc));
        }

        // With the master flag on, an option icon is switched to "_on" only if its own flag is
        // true; a false flag keeps the image from the layout.
        if(isEnabled){
            if(mPreferences.getBoolean(PREF_KEY_ENABLED, false)) {
                srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/enable_on", null, null);
                imageEnabled.setImageResource(srcId);
                textDesc.setText(getText(R.string.text_enable_desc));
            }
            if(mPreferences.getBoolean(PREF_KEY_VIBRATE, false)) {
                srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/vibrate_on", null, null);
                imageVibrate.setImageResource(srcId);
            }
            if(mPreferences.getBoolean(PREF_KEY_RINGTONE, false)) {
                srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_on", null, null);
                imageRingtone.setImageResource(srcId);
            }
            if(mPreferences.getBoolean(PREF_KEY_NOTIFY, false)) {
                srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_on", null, null);
                imageNotification.setImageResource(srcId);
            }
            if(mPreferences.getBoolean(PREF_KEY_LED, false)) {
                srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/led_on", null, null);
                imageLed.setImageResource(srcId);
            }
            // The three texts are set only when a value exists, so an empty preference leaves the
            // layout's text in place.
            if(!duration.equals("")){
                textPrevDuration.setText(duration);
            }
            if(!chargeType.equals("")){
                textChargeType.setText(chargeType);
            }
            if(!percentage.equals("")){
                textPercentage.setText(percentage);
            }
        }
        // Listeners are attached after the initial images are drawn, so a tap always starts from
        // the state shown.
        onImageChanged();
        // Runs on every creation of the screen, not only when the user toggles the master switch.
        MyService.startIfEnabled(this);
    }

    private void onImageChanged() {
        imageEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag rather than the field, so the toggle always inverts what
                // is persisted.
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if (!isEnabled) {
                    // apply() updates the in-memory preferences at once, so the getBoolean calls
                    // that follow and other handlers see the new flag immediately.
                    mPreferences.edit().putBoolean(PREF_KEY_ENABLED, true).apply();
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/enable_on", null, null);
                    imageEnabled.setImageResource(srcId);
                    textDesc.setText(getText(R.string.text_enable_desc));
                    // Option flags survive a disable, so re-enabling restores each icon from its
                    // stored flag; for example, vibrate saved as true shows vibrate_on again.
                    if (mPreferences.getBoolean(PREF_KEY_VIBRATE, false)) {
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/vibrate_on", null, null);
                        imageVibrate.setImageResource(srcId);
                    }
                    if (mPreferences.getBoolean(PREF_KEY_RINGTONE, false)) {
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_on", null, null);
                        imageRingtone.setImageResource(srcId);
                    }
                    if (mPreferences.getBoolean(PREF_KEY_NOTIFY, false)) {
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_on", null, null);
                        imageNotification.setImageResource(srcId);
                    }
                    if (mPreferences.getBoolean(PREF_KEY_LED, false)) {
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/led_on", null, null);
                        imageLed.setImageResource(srcId);
                    }
                    // Reloaded here because the values may have changed while the screen showed
                    // the disabled state.
                    duration = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(PREF_KEY_DURATION, "");
                    chargeType = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(PREF_KEY_CHARGETYPE, "");
                    percentage = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(PREF_KEY_PERCENT_RANGE, "");

                    if (!duration.equals("")) {
                        textPrevDuration.setText(duration);
                    }
                    if (!chargeType.equals("")) {
                        textChargeType.setText(chargeType);
                    }
                    if (!percentage.equals("")) {
                        textPercentage.setText(percentage);
                    }

                    Snackbar.make(v, "Enabled, Select Options", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Only the master flag is cleared; vibrate, ringtone, notify and LED flags
                    // stay stored, and just their images are switched off.
                    mPreferences.edit().putBoolean(PREF_KEY_ENABLED, false).apply();
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/enable_off", null, null);
                    imageEnabled.setImageResource(srcId);
                    textDesc.setText(getText(R.string.text_disable_desc));
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/enable_off", null, null);
                    imageEnabled.setImageResource(srcId);
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/vibrate_off", null, null);
                    imageVibrate.setImageResource(srcId);
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_off", null, null);
                    imageRingtone.setImageResource(srcId);
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_off", null, null);
                    imageNotification.setImageResource(srcId);
                    srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/led_off", null, null);
                    imageLed.setImageResource(srcId);
                    // Clears the three texts so no charge details remain visible while disabled.
                    textPrevDuration.setText("");
                    textChargeType.setText("");
                    textPercentage.setText("");
                    Snackbar.make(v, "FCA Disabled", Snackbar.LENGTH_SHORT).show();
                }
                // Called after both branches, so it always sees the flag value just written.
                MyService.startIfEnabled(MainActivity.this);
            }
        });

        imageVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                // Vibrate can be toggled only while the master flag is on; otherwise the tap is
                // ignored.
                if(isEnabled){
                    if (!mPreferences.getBoolean(PREF_KEY_VIBRATE, false)) {
                        mPreferences.edit().putBoolean(PREF_KEY_VIBRATE, true).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/vibrate_on", null, null);
                        imageVibrate.setImageResource(srcId);

                        if(!mPreferences.getBoolean(PREF_KEY_VIBRATE, false)) {
                            mPreferences.edit().putBoolean(PREF_KEY_VIBRATE_DURATION, false).apply();
                        }

                        Snackbar.make(v, "Vibrate On", Snackbar.LENGTH_SHORT).show();
                    } else {
                        mPreferences.edit().putBoolean(PREF_KEY_VIBRATE, false).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/vibrate_off", null, null);
                        imageVibrate.setImageResource(srcId);
                        Snackbar.make(v, "Vibrate Off", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The duration dialog opens only when both the master and vibrate flags are on; returning
        // true consumes the long-press so no click fires after it.
        imageVibrate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    if (mPreferences.getBoolean(PREF_KEY_VIBRATE, false)) {
                        AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
                        final CharSequence[] items={"Short","Long"};

                        // The dialog always pre-selects row 0 ("Short") whatever is stored, and
                        // each tap on a row is saved at once, so Cancel, which has no listener,
                        // does not undo it.
                        adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Row 1 ("Long") stores true; row 0 and any other index store
                                // false.
                                switch(which) {
                                    case 1:
                                        mPreferences.edit().putBoolean(PREF_KEY_VIBRATE_DURATION, true).apply();
                                        break;
                                    default:
                                        mPreferences.edit().putBoolean(PREF_KEY_VIBRATE_DURATION, false).apply();
                                        break;
                                }
                            }
                        });

                        adb.setNegativeButton("Cancel", null);
                        adb.setPositiveButton("Ok", null);
                        adb.setTitle("Vibrate Duration");
                        adb.show();
                    }
                }
                return true;
            }
        });
        imageRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    // Ringtone and notification are kept exclusive: turning the ringtone on first
                    // clears the notify flag and its icon.
                    if (!mPreferences.getBoolean(PREF_KEY_RINGTONE, false)) {
                        mPreferences.edit().putBoolean(PREF_KEY_NOTIFY, false).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_off", null, null);
                        imageNotification.setImageResource(srcId);
                        mPreferences.edit().putBoolean(PREF_KEY_RINGTONE, true).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_on", null, null);
                        imageRingtone.setImageResource(srcId);

                        // "DEFAULT" is the fallback when the key has never been written; it is
                        // replaced by "" so the key exists, while a URI saved earlier is kept.
                        if(mPreferences.getString(PREF_KEY_CUSTOM_RINGTONE, "DEFAULT").equals("DEFAULT")){
                            mPreferences.edit().putString(PREF_KEY_CUSTOM_RINGTONE, "").apply();
                        }
                        Snackbar.make(v, "Ringtone Once Only\nNotification Disabled", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Turning the ringtone off leaves the custom ringtone URI stored for the
                        // next switch-on.
                        mPreferences.edit().putBoolean(PREF_KEY_RINGTONE, false).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_off", null, null);
                        imageRingtone.setImageResource(srcId);
                        Snackbar.make(v, "Ringtone Off", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Opens the system ringtone picker limited to ringtones with nothing pre-selected; request
        // code 5 is shared with the notification picker, and onActivityResult tells them apart by
        // which flag is on.
        imageRingtone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    if (mPreferences.getBoolean(PREF_KEY_RINGTONE, false)) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        startActivityForResult(intent, 5);
                    }
                }
                return true;
            }
        });
        imageNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    // Mirror of the ringtone toggle: switching notification on first clears the
                    // ringtone flag and icon.
                    if (!mPreferences.getBoolean(PREF_KEY_NOTIFY, false)) {
                        mPreferences.edit().putBoolean(PREF_KEY_RINGTONE, false).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/ringtone_off", null, null);
                        imageRingtone.setImageResource(srcId);
                        mPreferences.edit().putBoolean(PREF_KEY_NOTIFY, true).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_on", null, null);
                        imageNotification.setImageResource(srcId);

                        // As with the ringtone key, a never-written key is set to "", while a URI
                        // saved earlier is kept.
                        if(mPreferences.getString(PREF_KEY_CUSTOM_NOTIFICATION, "DEFAULT").equals("DEFAULT")){
                            mPreferences.edit().putString(PREF_KEY_CUSTOM_NOTIFICATION, "").apply();
                        }
                        Snackbar.make(v, "Default Notification Sound\nRingtone Disabled", Snackbar.LENGTH_SHORT).show();
                    } else {
                        mPreferences.edit().putBoolean(PREF_KEY_NOTIFY, false).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/notify_off", null, null);
                        imageNotification.setImageResource(srcId);
                        Snackbar.make(v, "Notification Off", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Same picker flow as the ringtone long-press, but lists notification sounds; it runs only
        // while the notify flag is on.
        imageNotification.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    if (mPreferences.getBoolean(PREF_KEY_NOTIFY, false)) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        startActivityForResult(intent, 5);
                    }
                }
                return true;
            }
        });
        imageLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    // The LED toggle has no exclusivity rule and can be combined with any other
                    // option.
                    if (!mPreferences.getBoolean(PREF_KEY_LED, false)) {
                        mPreferences.edit().putBoolean(PREF_KEY_LED, true).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/led_on", null, null);
                        imageLed.setImageResource(srcId);

                        // The first switch-on stores "0", the first row. Later ones keep the
                        // color picked before.
                        if(mPreferences.getString(PREF_KEY_CUSTOM_LED, "DEFAULT").equals("DEFAULT")){
                            mPreferences.edit().putString(PREF_KEY_CUSTOM_LED, "0").apply();
                        }

                        Snackbar.make(v, "Led On", Snackbar.LENGTH_SHORT).show();
                    } else {
                        mPreferences.edit().putBoolean(PREF_KEY_LED, false).apply();
                        srcId = getResources().getIdentifier("fca.battery.fullchargealert:drawable/led_off", null, null);
                        imageLed.setImageResource(srcId);
                        Snackbar.make(v, "Led Off", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        imageLed.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isEnabled = mPreferences.getBoolean(PREF_KEY_ENABLED, false);
                if(isEnabled){
                    if (mPreferences.getBoolean(PREF_KEY_LED, false)) {
                        AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
                        final CharSequence[] items={"BLUE","GREEN","RED","YELLOW","MAGENTA"};

                        // The tapped row index becomes the stored string, for example a tap on
                        // "RED" (row 2) stores "2"; the dialog always pre-selects row 0, not the
                        // saved color.
                        adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String numberId = Integer.toString(which);
                                mPreferences.edit().putString(PREF_KEY_CUSTOM_LED, numberId).apply();
                            }
                        });

                        adb.setNegativeButton("Cancel", null);
                        adb.setPositiveButton("Ok", null);
                        adb.setTitle("LED Notification Color");
                        adb.show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.about:
                // Opens the MenuAbout screen; the switch then falls through to the super call
                // below.
                Intent intent = new Intent(this, MenuAbout.class);
                startActivity(intent);
                break;
            // Builds the delay chooser; as in the other dialogs, the choice is saved on tap and
            // Cancel does not revert it.
            case R.id.delay:
                AlertDialog.Builder adb=new AlertDialog.Builder(this);
                final CharSequence[] items={"0","5","10"};

                // Maps the row index to minutes before saving: row 1 turns "1" into "5", row 2
                // turns "2" into "10", and row 0 stays "0". Other indexes would be stored
                // unchanged.
                adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String numberId = Integer.toString(which);
                        if(numberId.equals("0")){
                            numberId = "0";
                        }
                        if(numberId.equals("1")){
                            numberId = "5";
                        }
                        if(numberId.equals("2")){
                            numberId = "10";
                        }
                        mPreferences.edit().putString(PREF_KEY_CUSTOM_DELAY, numberId).apply();
                    }
                });

                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Ok", null);
                adb.setTitle("Delay Notification in Minutes");
                adb.show();
                break;
        }
        // Reached for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The ad view is paused, resumed and destroyed together with the activity so it does not
        // keep working while the screen is hidden or gone.
        super.onPause();
        // Pause the AdView
        if(adView != null){
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView
        if(adView != null){
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView
        if(adView != null){
            adView.resume();
        }
        // Reloads the charge details each time the screen returns, so values written while it was
        // hidden are shown.
        duration = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_DURATION, "");
        chargeType = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_CHARGETYPE, "");
        percentage = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_KEY_PERCENT_RANGE, "");
        // Uses the cached flag, which onCreate and the master toggle keep in step with the stored
        // value.
        if(isEnabled){
            if(!duration.equals("")){
                textPrevDuration.setText(duration);
            }
            if(!chargeType.equals("")){
                textChargeType.setText(chargeType);
            }
            if(!percentage.equals("")){
                textPercentage.setText(percentage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results with request code 5 that were confirmed are handled; a cancelled
        // picker changes nothing.
        if (resultCode == RESULT_OK && requestCode == 5) {
            // The tone pickers only open while their own flag is on, and the toggles keep ringtone
            // and notify exclusive, so this check routes the URI to the key of the picker that was
            // opened.
            if (mPreferences.getBoolean(PREF_KEY_RINGTONE, false)) {
                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The picker returns no URI when "Silent" is chosen
                if (uri != null) {
                    mPreferences.edit().putString(PREF_KEY_CUSTOM_RINGTONE, uri.toString()).apply();
                }
            }
            // Same handling for the notification picker; a null URI leaves the stored notification
            // tone unchanged.
            if (mPreferences.getBoolean(PREF_KEY_NOTIFY, false)) {
                uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    mPreferences.edit().putString(PREF_KEY_CUSTOM_NOTIFICATION, uri.toString()).apply();
                }
            }
        }
    }
}
