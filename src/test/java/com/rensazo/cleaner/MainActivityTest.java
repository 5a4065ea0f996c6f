package com.rensazo.cleaner;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.rensazo.w.cleaner.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends CleanerTestBase {

    @Test
    public void firstRunShowsThePrivacyNoticeAndAcceptingOpensTheDashboard() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        PrivacyActivity privacy = follow(first, PrivacyActivity.class);

        privacy.findViewById(R.id.btn_accept).performClick();

        assertTrue(app.getSharedPreferences("managerating", 0).getBoolean("privacy_policy", false));
        assertTrue(privacy.isFinishing());
        MainActivity main = follow(privacy, MainActivity.class);
        assertFalse(main.isFinishing());
    }
}
