// Stand-in for the Facebook Audience Network banner, whose service is not reachable here:
// only the members the app calls. It loads and shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public void loadAd() {
	}
}
