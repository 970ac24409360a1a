package com.cymefen.nameannouncer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;

import com.cymefen.nameannouncer.CallerNameAnnouncer.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice of the call service and the SMS receiver: speaks at the voice speed and pitch saved
 * by the settings screen, and finds a caller's name in the address book.
 */
class Announcer implements TextToSpeech.OnInitListener {

	Context context;
	TextToSpeech tts;
	// What was asked for before the engine was bound, spoken once it is ready.
	List<String> unsaid = new ArrayList<String>();

	Announcer(Context context) {
		this.context = context;
		// The engine binds in the background and calls onInit when ready. Until then speak gives
		// ERROR, and say keeps the text in unsaid.
		tts = new TextToSpeech(context, this);
	}

	void say(String text) {
		// Read on every call, so a speed or pitch saved later applies from the next announcement.
		// A saved index past the end of the array throws.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Saved list indexes, as the settings screen stores them; nothing saved is entry 2, Normal.
		tts.setSpeechRate(rate(context.getResources().getStringArray(
				R.array.arr_speed)[preferences.getInt("voice_speed", 2)]));
		// Pitch names go through the same rate map as speed. High and Very High appear only in
		// arr_pitch.
		tts.setPitch(rate(context.getResources().getStringArray(
				R.array.arr_pitch)[preferences.getInt("voice_pitch", 2)]));
		// QUEUE_ADD queues behind speech already playing instead of cutting it off.
		if (tts.speak(text, TextToSpeech.QUEUE_ADD, null) == TextToSpeech.ERROR) {
			unsaid.add(text);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Texts held back while the engine was binding are spoken in the order they were asked
			// for.
			for (String text : unsaid) {
				tts.speak(text, TextToSpeech.QUEUE_ADD, null);
			}
		}
		// Cleared even when the engine failed to start, so held texts are dropped and never spoken
		// twice.
		unsaid.clear();
	}

	void shutdown() {
		// stop drops queued speech before the engine is released.
		tts.stop();
		tts.shutdown();
	}

	/**
	 * The settings screen's rates for the names in arr_speed and arr_pitch.
	 */
	static float rate(String name) {
		if (name.equals("Very Slow")) {
			return PlaceholderFragment.RATE_VERY_SLOW;
		} else if (name.equals("Slow")) {
			return PlaceholderFragment.RATE_SLOW;
		} else if (name.equals("Fast")) {
			return PlaceholderFragment.RATE_FAST;
		} else if (name.equals("High")) {
			return PlaceholderFragment.RATE_HIGH;
		} else if (name.equals("Very High")) {
			return PlaceholderFragment.RATE_VERY_HIGH;
		}
		// Normal, and any name not listed above, gets the normal rate. The tests check Fast as
		// 2.0, High as 1.5 and Very Slow as 0.25.
		return PlaceholderFragment.RATE_NORMAL;
	}

	/**
	 * The contact's display name for a phone number, or the number itself when no contact matches.
	 */
	static String nameOf(Context context, String number) {
		// Encoding keeps the whole number, with any plus or hash sign, as one path segment of the
		// filter URI.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return number;
		}
		try {
			// Only the first matching contact is used. The cursor is closed even if reading it
			// throws.
			return cursor.moveToFirst() ? cursor.getString(0) : number;
		} finally {
			cursor.close();
		}
	}
}
