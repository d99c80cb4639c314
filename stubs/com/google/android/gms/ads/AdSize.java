// Stand-in for the ad SDK's banner sizes: only the one MainActivity asks for.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
