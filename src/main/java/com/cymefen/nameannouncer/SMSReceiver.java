package com.cymefen.nameannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Speaks the sender of each incoming SMS, and its text when "SMS read" is on, while the settings
 * screen keeps this receiver registered.
 */
public class SMSReceiver extends BroadcastReceiver {

	Announcer announcer;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The announcer lives as long as this receiver object. The application context lets it
		// outlive this broadcast.
		if (announcer == null) {
			announcer = new Announcer(context.getApplicationContext());
		}
		boolean readSms = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("read_sms_status", false);
		// Each pdu is spoken on its own, so a message in several parts repeats the sender's name.
		for (SmsMessage sms : Telephony.Sms.Intents
				.getMessagesFromIntent(intent)) {
			String name = Announcer.nameOf(context,
					sms.getOriginatingAddress());
			announcer.say(readSms ? name + " " + sms.getMessageBody() : name);
		}
	}
}
