/*
 * Stand-in for the banner ad service's banner size, written for this app's galleries: the ad
 * service is not rebuilt. BANNER_HEIGHT_50 is the one size they ask for, a banner 50dp high.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
