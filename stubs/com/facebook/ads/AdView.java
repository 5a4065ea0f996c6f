/*
 * Stand-in for the banner ad service's banner view, written for this app's galleries: the ad
 * service is not rebuilt. It reaches no network; loading shows a plain grey "Ad" placeholder of
 * the asked size, destroying hides it.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView {
    private final int heightPx;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        heightPx = Math.round(size.heightDp * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setVisibility(View.GONE);
    }

    /** Loads the banner: here, shows the placeholder. */
    public void loadAd() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx));
        setText("Ad");
        setVisibility(View.VISIBLE);
    }

    /** Destroys the banner. */
    public void destroy() {
        setVisibility(View.GONE);
    }
}
