/*
 * Runs the announcer's settings screen: an activity that shows a banner ad, keeps the chosen
 * colour theme and places one settings fragment in R.id.container. The fragment reads every option
 * from the default shared preferences when its view is built. It copies them onto checkboxes,
 * status labels and a TextToSpeech engine, and writes each change back with a synchronous commit.
 * The static SELECTEDTHEME is the state both classes share: the activity sets it from preferences
 * and from the theme dialog, and the fragment reads it to choose its layouts. Picking a theme
 * swaps in a new fragment, so the whole view, speech engine and SMS receiver are rebuilt under the
 * new layout.
 */
package com.cymefen.nameannouncer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

/**
 * Keeps SELECTEDTHEME in step with the saved preference and rebuilds the settings fragment
 * whenever a theme is picked.
 */
public class CallerNameAnnouncer extends FragmentActivity {

	private AdView adView;

	/**
	 * The order must match the theme constants below, because a position in this list is both
	 * saved and passed back as the checked item: 0 Light, 1 Dark, 2 Darkblue.
	 */
	CharSequence[] theme_items = { "Light", "Dark", "Darkblue" };

	/**
	 * Static so the fragment can read the theme without holding the activity; it stays 0 (light)
	 * until onCreate loads the saved value.
	 */
	public static int SELECTEDTHEME = 0;
	public static int WHITETHEME = 0;
	public static int BLACKTHEME = 1;
	public static int Darkblue = 2;

	SharedPreferences myPreferences;

	LinearLayout Theme;

	@SuppressLint({ "NewApi", "ResourceType" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme runs after super.onCreate but before setContentView, so the inflated layout
		// picks up the Holo Light style; the action bar calls are kept inside the same version
		// check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		setContentView(R.layout.activity_callerservice);
		RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
		// The banner is built in code and added to adViewContainer, and loadAd starts its request.
		adView = new AdView(this, getString(R.string.fb_banner),
				AdSize.BANNER_320_50);
		adViewContainer.addView(adView);
		adView.loadAd();

		myPreferences = PreferenceManager
				.getDefaultSharedPreferences(CallerNameAnnouncer.this);

		// Read before the fragment transaction at the end of onCreate, so the fragment's first
		// onCreateView inflates the saved theme instead of the default 0.
		SELECTEDTHEME = getSavedTheme();

		Theme = (LinearLayout) findViewById(R.id.Theme);

		Theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CallerNameAnnouncer.this);
				builder.setTitle("Select Theme");
				// SELECTEDTHEME doubles as the checked position, which works only because each
				// theme constant equals its position in theme_items.
				builder.setSingleChoiceItems(theme_items, SELECTEDTHEME,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The raw position is stored, and getSavedTheme returns it
								// unchanged later; for example, picking "Dark" at position 1
								// stores 1, which is BLACKTHEME.
								saveTheme(which);
								if (theme_items[which].equals("Light")) {

									SELECTEDTHEME = WHITETHEME;

								} else if (theme_items[which].equals("Dark")) {
									SELECTEDTHEME = BLACKTHEME;
								} else if (theme_items[which]
										.equals("Darkblue")) {
									SELECTEDTHEME = Darkblue;
								}

								// A fresh fragment is the only way the new theme takes effect,
								// since layouts are chosen in onCreateView. With no back stack,
								// the replaced fragment is destroyed and its onDestroy releases
								// its speech engine and SMS receiver.
								getSupportFragmentManager()
										.beginTransaction()
										.setTransitionStyle(
												FragmentTransaction.TRANSIT_FRAGMENT_FADE)
										.replace(R.id.container,
												new PlaceholderFragment())
										.commit();

								dialog.dismiss();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}

		});

		// Adds the fragment on the first create only; after a configuration change the fragment
		// manager has restored it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * Returns WHITETHEME when no theme has been saved yet.
	 */
	private int getSavedTheme() {
		return myPreferences.getInt("saved_theme", WHITETHEME);
	}

	/**
	 * commit() writes synchronously, so the value is on disk before the dialog goes on to rebuild
	 * the fragment.
	 */
	private void saveTheme(int themeIndex) {
		SharedPreferences.Editor myEditor = myPreferences.edit();
		myEditor.putInt("saved_theme", themeIndex);
		myEditor.commit();
	}

	/**
	 * Fragment holding the announcer settings.
	 * */
	public static class PlaceholderFragment extends Fragment implements
			TextToSpeech.OnInitListener {

		public static int SHOW_ABOUT = 1;

		CheckBox btnDetectOnOff, btnSmsOnOff, btnSMSContOnOff;

		TextView txtCallNameStatus, senderNameStatus, readSMSStatus;

		RelativeLayout layCallNameStatus, laySmsStatus, layReadSmsStatus;

		LinearLayout layMsgBefore, layMsgAfter, laySpeed, layPitch, layShare,
				layHelp, layAbout, layTestVoice, layRate;

		View rootView;

		TextToSpeech tts;
		SMSReceiver saySmsReceiver;
		IntentFilter smsIntentFilter;

		SharedPreferences preferences;

		/**
		 * Appended to the status labels, giving text such as "caller name is on".
		 */
		static String ON = "on", OFF = "off";

		private com.google.android.gms.ads.AdView admobads, admobads2;

		String msgBefore, msgAfter;

		String[] arr_speed, arr_pitch;

		Typeface typeface1, typeface2;

		/**
		 * Passed to setSpeechRate and setPitch, where 1.0 is the engine's normal value, 0.5 is
		 * half and 2.0 is double; RATE_FAST and RATE_VERY_HIGH are both 2.0.
		 */
		static float RATE_VERY_SLOW = 0.25f, RATE_SLOW = 0.5f,
				RATE_NORMAL = 1.0f, RATE_FAST = 2.0f, RATE_HIGH = 1.5f,
				RATE_VERY_HIGH = 2.0f;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Each of the three theme constants has its own layout; any other value falls back to
			// the white layout.
			if (CallerNameAnnouncer.SELECTEDTHEME == CallerNameAnnouncer.WHITETHEME) {
				rootView = inflater.inflate(R.layout.theme_caller_name_white,
						container, false);

			} else if (CallerNameAnnouncer.SELECTEDTHEME == CallerNameAnnouncer.BLACKTHEME) {
				rootView = inflater.inflate(R.layout.theme_caller_namedark,
						container, false);

			} else if (CallerNameAnnouncer.SELECTEDTHEME == CallerNameAnnouncer.Darkblue) {
				rootView = inflater.inflate(
						R.layout.theme_caller_namedarkblue, container, false);

			} else {
				rootView = inflater.inflate(R.layout.theme_caller_name_white,
						container, false);
			}

			// The engine reports readiness later through onInit, so the rate and pitch set further
			// down are applied to an engine that may not have finished starting.
			tts = new TextToSpeech(getActivity(), this);
			// A receiver and filter are made for every new view, but the receiver is only
			// registered while the SMS-sender option is on.
			saySmsReceiver = new SMSReceiver();
			smsIntentFilter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");

			preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			// The labels in these arrays are what the dialogs list and what the rate and pitch
			// code compares against. Saved preferences hold only an index into them.
			arr_speed = getActivity().getResources().getStringArray(
					R.array.arr_speed);

			arr_pitch = getActivity().getResources().getStringArray(
					R.array.arr_pitch);

			typeface1 = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/HelveticaNeue.ttf");
			typeface2 = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/HelveticaNeue-CondensedBlack.ttf");

			admobads = (com.google.android.gms.ads.AdView) rootView
					.findViewById(R.id.adView);

			admobads.loadAd(new AdRequest.Builder().build());

			admobads2 = (com.google.android.gms.ads.AdView) rootView
					.findViewById(R.id.adView2);

			admobads2.loadAd(new AdRequest.Builder().build());

			btnDetectOnOff = (CheckBox) rootView
					.findViewById(R.id.btnDetectOnOff);
			layMsgBefore = (LinearLayout) rootView
					.findViewById(R.id.layMsgBefore);
			laySpeed = (LinearLayout) rootView.findViewById(R.id.laySpeed);
			layPitch = (LinearLayout) rootView.findViewById(R.id.layPitch);
			layShare = (LinearLayout) rootView.findViewById(R.id.layShareApp);
			layHelp = (LinearLayout) rootView.findViewById(R.id.layHelp);
			layAbout = (LinearLayout) rootView.findViewById(R.id.layAbout);
			layTestVoice = (LinearLayout) rootView
					.findViewById(R.id.layTestVoice);
			layRate = (LinearLayout) rootView.findViewById(R.id.layReviewApp);
			txtCallNameStatus = (TextView) rootView
					.findViewById(R.id.callNameStatus);
			btnSmsOnOff = (CheckBox) rootView.findViewById(R.id.btnSMSOnOff);
			btnSMSContOnOff = (CheckBox) rootView
					.findViewById(R.id.btnSMSContOnOff);
			layCallNameStatus = (RelativeLayout) rootView
					.findViewById(R.id.layCallNameStatus);
			laySmsStatus = (RelativeLayout) rootView
					.findViewById(R.id.laySmsNameStatus);
			layReadSmsStatus = (RelativeLayout) rootView
					.findViewById(R.id.laySmsReadStatus);
			layMsgAfter = (LinearLayout) rootView
					.findViewById(R.id.layMsgAfter);
			senderNameStatus = (TextView) rootView
					.findViewById(R.id.senderNameStatus);
			readSMSStatus = (TextView) rootView.findViewById(R.id.smsReadStatus);
			// The checkboxes get their saved state before setButtonEvents attaches listeners, so
			// these setChecked calls neither save anything nor start the service.
			txtCallNameStatus.setText("caller name is "
					+ (getCallerNameStatus() ? ON : OFF));

			if (getCallerNameStatus()) {
				btnDetectOnOff.setChecked(true);
			} else {
				btnDetectOnOff.setChecked(false);
			}
			senderNameStatus.setText("SMS sender name is "
					+ (getSMSStatus() ? ON : OFF));

			if (getSMSStatus()) {
				btnSmsOnOff.setChecked(true);
			} else {
				btnSmsOnOff.setChecked(false);
			}

			// Because the listener isn't attached yet, the receiver for a saved "on" state has to
			// be registered here by hand.
			if (btnSmsOnOff.isChecked()) {
				getActivity().registerReceiver(saySmsReceiver, smsIntentFilter);
			}
			readSMSStatus.setText("SMS read is "
					+ (getReadSMSStatus() ? ON : OFF));

			if (getReadSMSStatus()) {
				btnSMSContOnOff.setChecked(true);
			} else {
				btnSMSContOnOff.setChecked(false);
			}
			// Cached copies prefill the two message dialogs and are updated when OK is pressed.
			msgAfter = getAfterMessage();
			msgBefore = getBeforeMessage();

			// The saved index of arr_speed; nothing saved reads as entry 2.
			String voiceSpeed = arr_speed[getVoiceSpeed()];

			// A label that matches none of these four branches leaves the engine at its default
			// rate.
			if (voiceSpeed.equals("Very Slow")) {
				tts.setSpeechRate(RATE_VERY_SLOW);
			} else if (voiceSpeed.equals("Slow")) {
				tts.setSpeechRate(RATE_SLOW);
			} else if (voiceSpeed.equals("Normal")) {
				tts.setSpeechRate(RATE_NORMAL);
			} else if (voiceSpeed.equals("Fast")) {
				tts.setSpeechRate(RATE_FAST);
			}

			// Same rule as speed: the saved index of arr_pitch, entry 2 when nothing is saved.
			String voicePitch = arr_pitch[getVoicePitch()];

			if (voicePitch.equals("Very Slow")) {
				tts.setPitch(RATE_VERY_SLOW);
			} else if (voicePitch.equals("Slow")) {
				tts.setPitch(RATE_SLOW);
			} else if (voicePitch.equals("Normal")) {
				tts.setPitch(RATE_NORMAL);
			} else if (voicePitch.equals("High")) {
				tts.setPitch(RATE_HIGH);
			} else if (voicePitch.equals("Very High")) {
				tts.setPitch(RATE_VERY_HIGH);
			}

			// Listeners are attached only after the initial state is set, for the reason given
			// above.
			setButtonEvents();

			setListItemClicks();

			return rootView;
		}

		/**
		 * Each checkbox listener saves the new state, updates its label and then does that
		 * option's work. Any setChecked call, including one made from a row tap or after a speed
		 * change, runs the same listener.
		 */
		private void setButtonEvents() {

			btnDetectOnOff
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// startService on an already running service delivers a new start
							// rather than creating a second instance, and stopService ends it
							// whatever number of starts came before.
							Intent callDetectService = new Intent(
									getActivity(), CallDetectServiceActivity.class);
							saveStatus("called_name_status", isChecked);

							Log.e("Talk Caller Name", "Button checked called");

							txtCallNameStatus.setText("caller name is "
									+ (isChecked ? ON : OFF));

							if (isChecked) {
								getActivity().startService(callDetectService);
							} else {
								getActivity().stopService(callDetectService);
							}
						}
					});

			btnSmsOnOff
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							senderNameStatus.setText("SMS sender name is "
									+ (isChecked ? ON : OFF));
							// Unchecking undoes either the registration made here or the one made
							// in onCreateView, since both use the same saySmsReceiver.
							saveStatus("sms_name_status", isChecked);
							if (isChecked) {
								getActivity().registerReceiver(saySmsReceiver,
										smsIntentFilter);
							} else {
								getActivity().unregisterReceiver(saySmsReceiver);
							}
						}
					});

			btnSMSContOnOff
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							readSMSStatus.setText("SMS read is "
									+ (isChecked ? ON : OFF));
							// Only the saved flag changes; nothing in this fragment acts on it.
							saveStatus("read_sms_status", isChecked);
						}
					});
		}

		/**
		 * Makes each settings row a tap target: toggle rows flip their checkbox, and the other
		 * rows open dialogs, share, rate or speak a test phrase.
		 */
		private void setListItemClicks() {

			layCallNameStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setChecked fires the checkbox listener, so tapping the row saves and starts
					// or stops the service just like tapping the box.
					btnDetectOnOff.setChecked(!btnDetectOnOff.isChecked());
				}
			});

			laySmsStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = !btnSmsOnOff.isChecked();
					btnSmsOnOff.setChecked(isChecked);

					// The read-SMS row is enabled or disabled to follow the new SMS state, and
					// this happens only when the change comes through this row.
					layReadSmsStatus.setEnabled(isChecked);
				}
			});

			layReadSmsStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnSMSContOnOff.setChecked(!btnSMSContOnOff.isChecked());
				}
			});

			layMsgAfter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A full-window translucent dialog with no title. The light theme gets the
					// white layout, while both dark themes share dialog_entermessage.
					final Dialog dialog = new Dialog(getActivity(),
							android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater mInflater = getActivity()
							.getLayoutInflater();
					View view1 = null;

					if (CallerNameAnnouncer.SELECTEDTHEME == CallerNameAnnouncer.WHITETHEME) {
						view1 = mInflater.inflate(R.layout.dialog_entermessagewhite, null);
						
					} else {
						view1 = mInflater.inflate(R.layout.dialog_entermessage,
								null);
					}

					dialog.setContentView(view1);

					final Button btnOk = (Button) view1
							.findViewById(R.id.btnOk);
					final Button btnCancel = (Button) view1
							.findViewById(R.id.btnCancel);
					final EditText editMessage = (EditText) view1
							.findViewById(R.id.txtMessage);

					// The dialog opens on the cached text, which starts as "" when nothing has
					// been saved.
					editMessage.setText(msgAfter);

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyConstant.loadfacebookAd(getActivity());
							// The text is saved first, for getAfterMessage and later launches,
							// then cached in msgAfter so the next dialog opens with it.
							saveString("AfterMessage", editMessage.getText()
									.toString());

							msgAfter = editMessage.getText().toString();
							dialog.dismiss();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});

			// Same flow as the after-message row, but it uses the "BeforeMessage" key, the
			// msgBefore cache and a different ad call.
			layMsgBefore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(getActivity(),
							android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater mInflater = getActivity()
							.getLayoutInflater();
					View view1 = null;

					if (CallerNameAnnouncer.SELECTEDTHEME == CallerNameAnnouncer.WHITETHEME) {
						view1 = mInflater.inflate(R.layout.dialog_entermessagewhite, null);
						
					} else {
						view1 = mInflater.inflate(R.layout.dialog_entermessage,
								null);
					}

					dialog.setContentView(view1);

					final Button btnOk = (Button) view1
							.findViewById(R.id.btnOk);
					final Button btnCancel = (Button) view1
							.findViewById(R.id.btnCancel);
					final EditText editMessage = (EditText) view1
							.findViewById(R.id.txtMessage);

					editMessage.setText(msgBefore);

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyConstant.showIntertitialAds(getActivity());
							saveString("BeforeMessage", editMessage.getText()
									.toString());

							msgBefore = editMessage.getText().toString();

							dialog.dismiss();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});

			laySpeed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("Set Voice Speed");
					// The saved index is the checked item, which is 2 when nothing has been saved.
					builder.setSingleChoiceItems(arr_speed,
							getVoiceSpeed(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											getActivity(),
											"Voice speed set to : "
													+ arr_speed[which],
											Toast.LENGTH_SHORT).show();
									// The position is stored, not the label; onCreateView turns it
									// back into a label through arr_speed on the next launch.
									saveInt("voice_speed", which);

									String voiceSpeed = arr_speed[which];

									if (voiceSpeed.equals("Very Slow")) {
										tts.setSpeechRate(RATE_VERY_SLOW);
									} else if (voiceSpeed.equals("Slow")) {
										MyConstant.showIntertitialAds(getActivity());
										tts.setSpeechRate(RATE_SLOW);
									} else if (voiceSpeed.equals("Normal")) {
										tts.setSpeechRate(RATE_NORMAL);
									} else if (voiceSpeed.equals("Fast")) {
										MyConstant.showIntertitialAds(getActivity());
										tts.setSpeechRate(RATE_FAST);
									}

									// Turning the checkbox off and on runs its listener twice, so
									// stopService and then startService are called and
									// called_name_status ends as true. A running caller service is
									// restarted after the new speed is committed.
									if (btnDetectOnOff.isChecked()) {
										btnDetectOnOff.setChecked(false);
										btnDetectOnOff.setChecked(true);
									}

									dialog.dismiss();
								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

				}

			});

			// Same flow as the speed row, but it uses arr_pitch, the "voice_pitch" key and
			// setPitch.
			layPitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("Set Voice Pitch");
					builder.setSingleChoiceItems(arr_pitch,
							getVoicePitch(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											getActivity(),
											"Voice pitch set to : "
													+ arr_pitch[which],
											Toast.LENGTH_SHORT).show();
									// As with speed, the index is saved and mapped back through
									// arr_pitch on the next launch.
									saveInt("voice_pitch", which);

									String voicePitch = arr_pitch[which];

									if (voicePitch.equals("Very Slow")) {
										tts.setPitch(RATE_VERY_SLOW);
									} else if (voicePitch.equals("Slow")) {
										tts.setPitch(RATE_SLOW);
									} else if (voicePitch.equals("Normal")) {
										tts.setPitch(RATE_NORMAL);
									} else if (voicePitch.equals("High")) {
										MyConstant.showIntertitialAds(getActivity());
										tts.setPitch(RATE_HIGH);
									} else if (voicePitch.equals("Very High")) {
										tts.setPitch(RATE_VERY_HIGH);
									}

									// Same off-then-on restart of the caller service as in the
									// speed dialog.
									if (btnDetectOnOff.isChecked()) {
										btnDetectOnOff.setChecked(false);
										btnDetectOnOff.setChecked(true);
									}

									dialog.dismiss();
								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}

			});

			layShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is built from this app's own package name, so it points to the
					// app's store page.
					String storeUrl = "https://play.google.com/store/apps/details?id="
							+ getActivity().getPackageName();

					Intent i = new Intent();
					i.setAction(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_TEXT, "Caller Name Announcer App\n"
							+ storeUrl);
					// A text/plain ACTION_SEND with no chooser; the system lets the user pick or
					// use a target app.
					i.setType("text/plain");

					startActivity(i);
				}

			});

			layRate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "https://play.google.com/store/apps/details?id="
							+ getActivity().getPackageName();
					// ACTION_VIEW on the store link opens whatever app handles it.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}

			});

			layTestVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Messages are read fresh from preferences, not from the cached fields.
					// QUEUE_ADD puts the phrase after any speech already queued instead of cutting
					// it off. When both messages are empty, the sample name is spoken with a space
					// on each side.
					tts.speak(getBeforeMessage() + " " + "Sam Rivera"
							+ " " + getAfterMessage(), TextToSpeech.QUEUE_ADD,
							null);
				}

			});
		}

		/**
		 * Walks the view tree depth first and applies typeface1 to every TextView it reaches. Each
		 * call catches its own exceptions, so a failure at one view skips only that view and the
		 * walk goes on with its siblings.
		 */
		private void overrideFonts(final Context context, final View v) {
			try {
				if (v instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View child = vg.getChildAt(i);
						overrideFonts(context, child);
					}
				} else if (v instanceof TextView) {
					((TextView) v).setTypeface(typeface1);
				} else if (v instanceof EditText) {
					((EditText) v).setTypeface(typeface1);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * All three feature flags default to false, so every feature starts off until the user
		 * enables it.
		 */
		private boolean getCallerNameStatus() {
			return preferences.getBoolean("called_name_status", false);
		}

		private boolean getSMSStatus() {
			return preferences.getBoolean("sms_name_status", false);
		}

		private boolean getReadSMSStatus() {
			return preferences.getBoolean("read_sms_status", false);
		}

		/**
		 * Both messages default to "", so the test phrase is just the sample name until the user
		 * sets a message.
		 */
		private String getAfterMessage() {
			return preferences.getString("AfterMessage", "");
		}

		private String getBeforeMessage() {
			return preferences.getString("BeforeMessage", "");
		}

		/**
		 * With nothing saved, the speed and pitch indexes are 2, the third entry of their arrays.
		 */
		private int getVoiceSpeed() {
			return preferences.getInt("voice_speed", 2);
		}

		private int getVoicePitch() {
			return preferences.getInt("voice_pitch", 2);
		}

		/**
		 * The three save helpers all use commit(), which blocks until written, and ignore its
		 * boolean result.
		 */
		private void saveStatus(String key, boolean status) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, status);
			editor.commit();
		}

		private void saveInt(String key, int index) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, index);
			editor.commit();
		}

		private void saveString(String key, String msg) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, msg);
			editor.commit();
		}

		/**
		 * Runs once the engine has started. Only on SUCCESS is the language set to the device
		 * locale; missing or unsupported language data is just logged, and the engine keeps its
		 * own default language.
		 */
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				int result = tts.setLanguage(Locale.getDefault());

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TextToSpeechActivity", "This language is not supported");
				}

			}

		}

		@Override
		public void onDestroy() {
			// tts is null only if onCreateView never ran. stop drops queued speech, and shutdown
			// releases the engine so a replacement fragment can make its own.
			if (tts != null) {
				tts.stop();
				tts.shutdown();
			}
			// A replaced fragment's receiver must not go on speaking beside the new one's.
			if (btnSmsOnOff != null && btnSmsOnOff.isChecked()) {
				getActivity().unregisterReceiver(saySmsReceiver);
			}
			super.onDestroy();
		}
	}
}
