/*
 * Tracks one charging session at a time from battery-change broadcasts, from plug-in until the
 * battery is full or the charger is removed. It stores the session's duration, its start and end
 * percentage and its power source in the default shared preferences. When the battery is full it
 * posts one notification, built from the sound, vibration, LED and delay settings kept in a
 * separate named preferences file. The flags recordTime, finalTime and mAlreadyNotified make each
 * of these steps run once per session, and all three are cleared on unplug. startIfEnabled starts
 * or stops the service from the "enabled" setting.
 */
package fca.battery.fullchargealert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Date;

public class MyService extends Service
{
	private static final String TAG = MyService.class.getName();
	
	/**
	 * Set once the session's start time, start percentage and power source are captured; cleared
	 * on unplug.
	 */
	private boolean recordTime = false;
	/**
	 * Set once the full-charge duration and percentage have been saved, so later full broadcasts
	 * don't overwrite them.
	 */
	private boolean finalTime = false;
	/**
	 * Last measured charge as a percentage, kept between broadcasts so the unplug branch can
	 * report where charging stopped.
	 */
	private float batteryPct;
	private int initBatteryPct;
	private int incBatteryPct;
	private Date startChargingTime, incChargingTime;
	private String chargeType;
	private int customDelay;
	private NotificationManager mNotificationManager;
	private int mNotificationId = 1;
	/**
	 * Set when the full-charge alert is built and scheduled, so repeated full broadcasts schedule
	 * only one alert.
	 */
	private boolean mAlreadyNotified = false;
	private Handler mHandler = new Handler();
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it runs only while the service
	 * exists.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
        {
	        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	        // A full battery still counts as charging, so the full-charge branch below can be
	        // reached.
	        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
	                            || status == BatteryManager.BATTERY_STATUS_FULL;
        	if(isCharging)
	        {
        		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Passing a null receiver returns the sticky battery broadcast, which carries the
                // current level and scale.
                Intent batteryStatus = context.registerReceiver(null, ifilter);
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                
                // Level is divided by scale to get a percentage, so level 45 on scale 100 gives
                // 45.0.
                batteryPct = (level / (float) scale) * 100;
                
                if(!recordTime)
                {
                	startChargingTime = new Date();
                	
                	initBatteryPct = (int) batteryPct;
                	
                	int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                	boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                	boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                	
                	// Plug types other than USB or AC leave chargeType at its previous value.
                	if(usbCharge)
            		{
            			chargeType = "Power Source: USB Charging";
            		}
            		else if(acCharge)
            		{
            			chargeType = "Power Source: AC Charging";
            		}
                	
                	recordTime = true;
                }
                
                // Either a computed 100% or a FULL status from the system counts as full.
                if(batteryPct == 100 || status == BatteryManager.BATTERY_STATUS_FULL)
            	{
	            	if(!finalTime)
	            	{
	            		incChargingTime = new Date();
	            		
	            		chargingTimeDuration(startChargingTime, incChargingTime);
	            		
	            		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit()
						.putString("percentage", "Previously: From " + initBatteryPct + "% to " + (int) batteryPct + "%")
						.commit();
	            		
	            		finalTime = true;
	            	}	
	            	
	            	Uri notification = null;
	            	
	            	if(!mAlreadyNotified)
	            	{
	            		mAlreadyNotified = true;
	            		
            			SharedPreferences prefs = context.getSharedPreferences("fca.battery.fullchargealert.paid", Context.MODE_PRIVATE);
            			long vibrate[] = null;
            			int ledNotification = 0;
            			
            			// NotificationCompat reads the pattern as alternating pause and buzz
            			// lengths in ms, so eight entries give four 500 ms buzzes and four entries
            			// give two.
            			if (prefs.getBoolean("vibrate", false))
            			{
            				if (prefs.getBoolean("vibrateduration", false))
            				{
            					vibrate = new long[] {500, 500, 500, 500, 500, 500, 500, 500};
            				}
            				else
            				{
            					vibrate = new long[] {500, 500, 500, 500};
            				}
            			}
            			if (prefs.getBoolean("ringtone", false))
            			{
            				String ring = prefs.getString("customringtone", "DEFAULT");
            				
            				// An empty stored value selects the system default ringtone, and any
            				// other value is parsed as a sound URI.
            				if (ring.equals(""))
            				{
            					notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            				}
            				else
            				{
            					notification = Uri.parse(ring);
            				}
            			}
            			// Checked after the ringtone setting, so with both options on, the
            			// notification sound replaces the ringtone.
            			if (prefs.getBoolean("notify", false))
            			{
            				String noti = prefs.getString("customnotification", "DEFAULT");
            				if (noti.equals(""))
            				{
            					notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            				}
            				else
            				{
            					notification = Uri.parse(noti);
            				}
            			}
            			if (prefs.getBoolean("led", false))
            			{
            				String led = prefs.getString("customled", "DEFAULT");
            				// The stored LED choice must be numeric text: 0 to 4 select a colour
            				// and any other number gives green. With the LED setting off, the
            				// colour stays 0.
            				int numberId = Integer.parseInt(led);
            				switch(numberId)
            				{
            					case 0:
            						ledNotification = Color.BLUE;
            						break;
            					case 1:
            						ledNotification = Color.GREEN;
            						break;
            					case 2:
            						ledNotification = Color.RED;
            						break;
            					case 3:
            						ledNotification = Color.YELLOW;
            						break;
            					case 4:
            						ledNotification = Color.MAGENTA;
            						break;
            					default:
            						ledNotification = Color.GREEN;
            						break;
            				}
            			}
			            NotificationCompat.Builder mBuilder =
			    		        new NotificationCompat.Builder(context)
			    		        .setSmallIcon(R.drawable.battery)
			    		        .setContentTitle(getString(R.string.app_name))
			    		        .setContentText(getString(R.string.full))
			    		        .setOnlyAlertOnce(true)
			    		        .setLights(ledNotification, 300, 300)
			    		        .setVibrate(vibrate)
			    		        .setSound(notification)
			    		        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(android.content.Intent.ACTION_POWER_USAGE_SUMMARY), 0));
						
						Notification alert = mBuilder.build();
						String delay = prefs.getString("delay", "0");
						
						
						// Only 0, 5 and 10 minutes are accepted, and any other number falls back
						// to no delay.
						switch(Integer.parseInt(delay))
						{
							case 0:
								customDelay = 0;
								break;
							case 5:
								customDelay = 5;
								break;
							case 10:
								customDelay = 10;
								break;
							default:
								customDelay = 0;
								break;
						}
						
						// The delay is in minutes, so 5 becomes 300,000 ms. The notification
						// is posted after it without blocking the main thread, and unplugging
						// first drops it.
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								mNotificationManager.notify(mNotificationId, alert);
							}
						}, customDelay * 60000);
							
						// The power source is saved only when the full-charge alert is first
						// scheduled.
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit()
						.putString("chargetype", chargeType)
						.commit();
	            	}
            	}
	        }
        	else if(recordTime)
            {
            	// Unplugging ends the session. All three flags are reset so the next plug-in
            	// starts fresh and can alert again, and the posted or waiting alert is removed.
            	recordTime = false;
            	finalTime = false;
            	mAlreadyNotified = false;
            	mHandler.removeCallbacksAndMessages(null);
            	mNotificationManager.cancel(mNotificationId);
            	
            	// Uses the percentage from the last charging broadcast, because the current
            	// broadcast comes after the charger was removed.
            	incBatteryPct = (int) batteryPct;
            	
            	// A session that reached 100% already saved its figures in the full branch, so
            	// only partial charges are saved here.
            	if(incBatteryPct < 100)
            	{
            		incChargingTime = new Date();
            		
            		chargingTimeDuration(startChargingTime, incChargingTime);
            		
            		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.edit()
					.putString("percentage", "Previously: From " + initBatteryPct + "% to " + incBatteryPct + "%")
					.commit();
            	}
            }
         }
	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so clients can't bind; the service runs only through startService.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "creating service");
		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Registering for the sticky battery broadcast also delivers the current state at once, so
		// a charger already plugged in starts a session right away.
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "destroying service");
		unregisterReceiver(mReceiver);
		// Drops any alert still waiting for its delay, so none is posted after the service is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	/**
	 * Reads "enabled" from the named preferences file, not the default one. When it is true the
	 * service is started, and when it is false or missing the service is stopped.
	 */
	public static void startIfEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("fca.battery.fullchargealert.paid",Context.MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("enabled", false);
		
		Intent service = new Intent(context, MyService.class);
		if (enabled)
		{
			context.startService(service);
		}
		else
		{
			context.stopService(service);
		}
	}

	/**
	 * Splits the elapsed ms into whole hours, then minutes and seconds modulo 60, and saves the
	 * text as "duration". For example, 5,430,000 ms gives 1 hour(s) 30 minute(s) 30 second(s).
	 */
	private void chargingTimeDuration(Date d1, Date d2)
	{
		long difference = d2.getTime() - d1.getTime();
		
	    long hours = difference / (60 * 60 * 1000);
	    long minutes = difference / (60 * 1000) % 60;
	    long seconds = difference / 1000 % 60;
	    
	    String duration = Long.toString(hours) + " hour(s) " + Long.toString(minutes) + " minute(s) " + Long.toString(seconds) + " second(s)";
	    
	    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.edit()
		.putString("duration", duration)
		.commit();
	}
}
