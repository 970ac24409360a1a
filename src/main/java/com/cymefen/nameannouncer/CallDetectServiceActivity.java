/*
 * Listens to the phone's call state from onCreate to onDestroy and, on each ring, speaks the saved
 * before-message, the caller's contact name or else the number, and the saved after-message.
 * onBind returns null, so the service is started, never bound.
 */
package com.cymefen.nameannouncer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Speaks who is calling while the settings screen's caller-name switch is on: the switch starts
 * this service and stops it.
 */
public class CallDetectServiceActivity extends Service {

	Announcer announcer;

	SharedPreferences preferences;

	TelephonyManager telephonyManager;

	PhoneStateListener phoneStateListener;

	@Override
	public void onCreate() {
		super.onCreate();
		announcer = new Announcer(this);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(CallDetectServiceActivity.this);
		phoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only ringing speaks; with no messages saved the text is the name with a space on
				// each side, e.g. " Ada Lovelace ".
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					announcer.say(preferences.getString("BeforeMessage", "")
							+ " "
							+ Announcer.nameOf(CallDetectServiceActivity.this,
									incomingNumber) + " "
							+ preferences.getString("AfterMessage", ""));
				}
			}
		};
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Detaching the listener first keeps a late ring from reaching an Announcer whose engine
		// is shut down.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		announcer.shutdown();
		super.onDestroy();
	}
}
