package com.cymefen.nameannouncer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, where Robolectric stands in for the phone: opens the activity that the
 * launcher opens and prints the texts on its screen. mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// The intent the launcher would send, so the screen opens as it does from the home screen.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cymefen.nameannouncer");
		print(Robolectric.buildActivity(CallerNameAnnouncer.class, launcher)
				.setup().get().getWindow().getDecorView());
	}

	/**
	 * Prints leaves depth-first in child order. Views that are neither buttons nor text print
	 * nothing.
	 */
	private static void print(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof CompoundButton) {
			System.out.println(((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
		} else if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		}
	}
}
