/*
 * Stand-in for the banner ad service's banner size, written for this app's galleries: the ad
 * service is not rebuilt. c is the one size they ask for, a banner 50dp high.
 */
package com.facebook.ads;

public class f {
    public static final f c = new f(50);

    final int heightDp;

    f(int heightDp) {
        this.heightDp = heightDp;
    }
}
