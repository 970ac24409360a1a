/*
 * Robolectric tests that open the settings activity, tap its rows and dialogs, and check what
 * lands in the default shared preferences, what is drawn and what the voice engine says. A fake
 * contacts provider answers the app's phone lookups, so contact names and number fallbacks can be
 * checked. Helpers start a fresh activity, click and idle the main looper, pick from list dialogs,
 * and play Android's part by creating the service the switch asked for, ringing it, or
 * broadcasting a built SMS.
 */
package com.cymefen.nameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cymefen.nameannouncer.CallerNameAnnouncer.PlaceholderFragment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the settings screen as a person would; Robolectric plays the phone: it records what is
 * spoken, started and broadcast, and the test runs the call service and the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerNameAnnouncerTest {

	/**
	 * CONTACT matches the provider's one row; UNKNOWN matches none, so nameOf answers it with the
	 * number itself.
	 */
	static final String CONTACT = "5550101", UNKNOWN = "5550199";

	SharedPreferences prefs;
	CallerNameAnnouncer activity;

	/** The address book: one contact, Ada Lovelace, at CONTACT. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The encoded number is the lookup URI's last segment, and digits pass Uri.encode
			// unchanged, so comparing it with CONTACT finds the match; any other number leaves the
			// cursor empty so moveToFirst fails.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals(CONTACT)) {
				cursor.addRow(new Object[] { "Ada Lovelace" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Registering under ContactsContract.AUTHORITY sends the app's PhoneLookup queries to
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Each call sets up a new activity that reads the saved preferences again, which is how tests
	 * check what survives to the next start; activity always points at the newest one.
	 */
	ActivityController<CallerNameAnnouncer> start() {
		ActivityController<CallerNameAnnouncer> controller = Robolectric.buildActivity(CallerNameAnnouncer.class).setup();
		activity = controller.get();
		return controller;
	}

	PlaceholderFragment fragment() {
		return (PlaceholderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted, such as a dialog or toast, before the caller asserts
		// on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int background() {
		// The tests expect white in the default theme, black for theme 1 and 0xFF0D2350 for theme
		// 2.
		return ((ColorDrawable) fragment().rootView.getBackground()).getColor();
	}

	static float voice(TextToSpeech tts, String key) {
		// The engine keeps rate and pitch as whole hundredths, so a stored 200 reads back as 2.0.
		return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(key) / 100f;
	}

	AlertDialog pick(int row, int item) {
		click(row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A negative item only opens the dialog so a test can inspect or cancel it; otherwise the
		// item is clicked and its handler run.
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	@Test
	public void opensWithSavedStatusesInTheLightThemeWithItsBanners() {
		// The SMS sender switch is not saved, so it must read off.
		prefs.edit().putBoolean("called_name_status", true).putBoolean("read_sms_status", true).commit();
		start();
		assertEquals("caller name is on", text(R.id.callNameStatus));
		assertEquals("SMS sender name is off", text(R.id.senderNameStatus));
		assertEquals("SMS read is on", text(R.id.smsReadStatus));
		assertEquals(0xFFFFFFFF, background());
		assertTrue(((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof com.facebook.ads.AdView);
		assertTrue(activity.findViewById(R.id.adView2) instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void themePickIsSavedAndKeptAndCancelChangesNothing() {
		start();
		AlertDialog dialog = pick(R.id.Theme, -1);
		assertEquals("Select Theme", shadowOf(dialog).getTitle().toString());
		// Cancel must leave the key absent, not merely unchanged.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(prefs.contains("saved_theme"));
		assertEquals(0xFFFFFFFF, background());
		pick(R.id.Theme, 1);
		assertEquals(1, prefs.getInt("saved_theme", -1));
		assertEquals(0xFF000000, background());
		// A fresh start with saved_theme 1 must come up black again, and the message dialog takes
		// 0xFF303030 in that theme.
		start();
		assertEquals(0xFF000000, background());
		click(R.id.layMsgBefore);
		View dialogRoot = (View) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage).getParent();
		assertEquals(0xFF303030, ((ColorDrawable) dialogRoot.getBackground()).getColor());
	}

	@Test
	public void recreatedActivityHoldsOneSettingsFragmentAndStillSwapsTheme() {
		// recreate rebuilds the activity as after a configuration change; the container must still
		// hold one fragment, before and after a theme swap.
		activity = start().recreate().get();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		pick(R.id.Theme, 2);
		assertEquals(1, container.getChildCount());
		assertEquals(0xFF0D2350, background());
	}

	@Test
	public void messageDialogsSaveOnOkEmptyTooAndKeepOnCancel() {
		prefs.edit().putString("AfterMessage", "is calling").commit();
		start();
		click(R.id.layMsgBefore);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtMessage)).setText("Call from");
		dialog.findViewById(R.id.btnOk).performClick();
		click(R.id.layMsgBefore);
		dialog = ShadowDialog.getLatestDialog();
		EditText message = (EditText) dialog.findViewById(R.id.txtMessage);
		assertEquals("Call from", message.getText().toString());
		message.setText("changed");
		dialog.findViewById(R.id.btnCancel).performClick();
		// Cancel discarded "changed", so the value saved by the first OK stays.
		assertEquals("Call from", prefs.getString("BeforeMessage", null));
		click(R.id.layMsgAfter);
		dialog = ShadowDialog.getLatestDialog();
		message = (EditText) dialog.findViewById(R.id.txtMessage);
		assertEquals("is calling", message.getText().toString());
		// Saving empty text must store "", not remove the key, or getString would return the null
		// default.
		message.setText("");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("", prefs.getString("AfterMessage", null));
	}

	@Test
	public void speedAndPitchDialogsListCheckSaveAndSetTheVoice() {
		start();
		AlertDialog dialog = pick(R.id.laySpeed, -1);
		assertEquals("Set Voice Speed", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList("Very Slow", "Slow", "Normal", "Fast"), Arrays.asList(shadowOf(dialog).getItems()));
		// With nothing saved position 2, Normal, is checked; speed lists four entries and pitch
		// five, so index 3 is Fast for speed and High for pitch.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(3);
		assertEquals("Voice speed set to : Fast", ShadowToast.getTextOfLatestToast());
		assertEquals(3, prefs.getInt("voice_speed", -1));
		// The pick must reach the fragment's own engine at once, not only the preference.
		assertEquals(2.0f, voice(fragment().tts, "rate"), 0);
		dialog = pick(R.id.layPitch, -1);
		assertEquals("Set Voice Pitch", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList("Very Slow", "Slow", "Normal", "High", "Very High"), Arrays.asList(shadowOf(dialog).getItems()));
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(3);
		assertEquals("Voice pitch set to : High", ShadowToast.getTextOfLatestToast());
		assertEquals(3, prefs.getInt("voice_pitch", -1));
		assertEquals(1.5f, voice(fragment().tts, "pitch"), 0);
	}

	@Test
	public void verySlowComesBackOnTheNextStart() {
		start();
		pick(R.id.laySpeed, 0);
		pick(R.id.layPitch, 0);
		start();
		// Index 0 must come back as a real choice rather than the default 2, for both the engine
		// and the checked row.
		assertEquals(0.25f, voice(fragment().tts, "rate"), 0);
		assertEquals(0.25f, voice(fragment().tts, "pitch"), 0);
		assertEquals(0, pick(R.id.laySpeed, -1).getListView().getCheckedItemPosition());
		assertEquals(0, pick(R.id.layPitch, -1).getListView().getCheckedItemPosition());
	}

	@Test
	public void testVoiceSpeaksTheMessagesAroundASampleName() {
		prefs.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "now").commit();
		start();
		click(R.id.layTestVoice);
		// The before-message, a sample name and the after-message are joined by single spaces.
		assertEquals("Call from Sam Rivera now", shadowOf(fragment().tts).getLastSpokenText());
	}

	@Test
	public void shareSendsTheAppAndRateOpensItsStorePage() {
		start();
		String store = "https://play.google.com/store/apps/details?id=com.cymefen.nameannouncer";
		click(R.id.layShareApp);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Caller Name Announcer App\n" + store, share.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.layReviewApp);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(store), rate.getData());
	}

	/** Does Android's part for the service that the switch started: creates and starts it. */
	ServiceController<CallDetectServiceActivity> startedService() {
		// Robolectric only records the intent passed to startService, so the service is built from
		// it, created and given one start command.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(CallDetectServiceActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(CallDetectServiceActivity.class, started).create().startCommand(0, 1);
	}

	/** A ring at the service; returns all that its voice has said. */
	static List<String> ring(CallDetectServiceActivity service, String number) {
		// The shadow notifies the listener the service registered; the returned list holds every
		// text that service has spoken, not just this ring's.
		shadowOf(service.telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		return shadowOf(service.announcer.tts).getSpokenTextList();
	}

	@Test
	public void callerNameSwitchAnnouncesRingingCallsUntilTurnedOff() {
		prefs.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "now").commit();
		start();
		click(R.id.layCallNameStatus);
		assertTrue(prefs.getBoolean("called_name_status", false));
		ServiceController<CallDetectServiceActivity> service = startedService();
		ring(service.get(), CONTACT);
		// The list carries both rings: the contact's name for CONTACT, then the bare number for
		// UNKNOWN, each between the saved messages.
		assertEquals(Arrays.asList("Call from Ada Lovelace now", "Call from 5550199 now"), ring(service.get(), UNKNOWN));
		click(R.id.btnDetectOnOff);
		assertEquals("caller name is off", text(R.id.callNameStatus));
		assertEquals(CallDetectServiceActivity.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// The activity only asks for the stop; destroy runs onDestroy, after which a further ring
		// must add nothing, leaving two entries.
		service.destroy();
		assertEquals(2, ring(service.get(), CONTACT).size());
	}

	@Test
	public void speedPickedWhileOnRestartsTheServiceAtTheNewRate() {
		start();
		// The switch starts off, so one click turns it on and starts the service.
		click(R.id.btnDetectOnOff);
		ServiceController<CallDetectServiceActivity> running = startedService();
		pick(R.id.laySpeed, 3);
		assertEquals(CallDetectServiceActivity.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		running.destroy();
		CallDetectServiceActivity service = startedService().get();
		// No messages are saved here, so each empty message still leaves its joining space around
		// the name.
		assertEquals(" Ada Lovelace ", ring(service, CONTACT).get(0));
		// The new service's Announcer applies the saved index 3 on each say, so its engine runs at
		// Fast, expected as 2.0.
		assertEquals(2.0f, voice(service.announcer.tts, "rate"), 0);
	}

	/** An SMS as the phone delivers it: a GSM SMS-DELIVER pdu with a UCS-2 text. */
	static void sms(String from, String text) {
		// Digits go in swapped pairs, an odd count padded with F: 5550101 becomes 5550101F,
		// written 550501F1, while the length field stays the digit count, 07.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		StringBuilder pdu = new StringBuilder(String.format("0004%02X81", from.length()));
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		// The text is UTF-16BE, two bytes per character here, so "Hi" gives a length of 04
		// followed by its four bytes in hex.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.append(String.format("000862121290000000%02X", body.length)).append(HexFormat.of().formatHex(body));
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra is an array of byte arrays read in the 3gpp format; idling after the
		// broadcast lets registered receivers run first.
		intent.putExtra("pdus", new Object[] { HexFormat.of().parseHex(pdu) });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsSenderIsSpokenWithTheTextWhenReadIsOnAndNothingWhenOff() {
		start();
		click(R.id.laySmsNameStatus);
		assertEquals("SMS sender name is on", text(R.id.senderNameStatus));
		sms(CONTACT, "Lunch at one?");
		// The receiver builds its Announcer on the first SMS, so the newest engine here is the one
		// it keeps for later messages.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		click(R.id.laySmsReadStatus);
		assertEquals("SMS read is on", text(R.id.smsReadStatus));
		sms(CONTACT, "Lunch at one?");
		sms(UNKNOWN, "Hi");
		click(R.id.btnSMSOnOff);
		sms(CONTACT, "Lunch at one?");
		// Read off gives only the name; read on gives name and text, or the number for UNKNOWN;
		// once the switch is off the last SMS adds nothing.
		assertEquals(Arrays.asList("Ada Lovelace", "Ada Lovelace Lunch at one?", "5550199 Hi"), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void smsIsSpokenOnceAfterAThemeChange() {
		start();
		click(R.id.btnSMSOnOff);
		pick(R.id.Theme, 1);
		sms(CONTACT, "Hi");
		// Exactly one receiver must stay registered after the theme change, or the SMS would be
		// spoken twice.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size());
		assertEquals(Arrays.asList("Ada Lovelace"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
	}
}
