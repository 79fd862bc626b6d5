// Stand-in for the ad service's banner size, which can't be had here. It holds no size data.
package com.google.ads;

public class AdSize {
	/**
	 * BANNER holds no width or height here. In the SDK it is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
