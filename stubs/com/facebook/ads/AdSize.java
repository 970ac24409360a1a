// Stand-in for the Facebook Audience Network banner size: only the member the app uses.
package com.facebook.ads;

public class AdSize {

	public static final AdSize BANNER_320_50 = new AdSize();
}
