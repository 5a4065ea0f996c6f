/*
 * Robolectric tests cover the dashboard MainActivity. They exercise the privacy gate, the storage
 * permission flow and the daily reminder alarm, and check the per-category scan with its size
 * formatting. Further tests clear ticked categories and the databases folder, use the toolbar and
 * drawer actions, and drive the launch-counted rating prompt, the double-back exit and the
 * notification the daily receiver posts. Fixtures are written under WhatsApp in test storage,
 * sparse ones for large sizes. Results are read from the activity's public views, system service
 * shadows, started intents and the "managerating" preferences, and the main looper is advanced
 * explicitly for timed behaviour.
 */
package com.rensazo.cleaner;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.rensazo.w.cleaner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends CleanerTestBase {
    /**
     * Media root relative to storage; database fixtures sit beside it under WhatsApp/Databases.
     */
    static final String MEDIA = "WhatsApp/Media/";
    /**
     * Permission names passed back in grant's result for request code 1.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void firstRunShowsThePrivacyNoticeAndAcceptingOpensTheDashboard() {
        // On first run MainActivity finishes at once and starts the privacy screen.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        PrivacyActivity privacy = follow(first, PrivacyActivity.class);

        // Accepting sets privacy_policy in the "managerating" preferences, finishes the privacy
        // screen and starts MainActivity again, which now stays open.
        privacy.findViewById(R.id.btn_accept).performClick();

        assertTrue(app.getSharedPreferences("managerating", 0).getBoolean("privacy_policy", false));
        assertTrue(privacy.isFinishing());
        MainActivity main = follow(privacy, MainActivity.class);
        assertFalse(main.isFinishing());
    }

    @Test
    public void grantingStorageScansAndSchedulesTheDailyReminderAt1930() throws Exception {
        // With privacy already accepted, the launch asks for storage with request code 1 once
        // pending tasks run.
        acceptPrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Written after the request but before the grant, so a count of 1 shows that the scan runs
        // on grant.
        write(MEDIA + "WhatsApp Images/a.jpg", 2048);

        grant(main, PackageManager.PERMISSION_GRANTED);

        assertEquals("1 files found", main.totalFilesText.getText().toString());
        // The reminder repeats every INTERVAL_DAY, and its first trigger falls at 19:30 local
        // time.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void denyingStorageToastsAndAsksAgainAfterTwoAndAHalfSeconds() {
        acceptPrivacy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept for an identity check: a different request object means the permission was asked
        // again.
        Object firstRequest = shadowOf(main).getLastRequestedPermission();

        // Denial toasts, schedules no alarm and asks again after 2500 ms: at 2400 ms the request
        // is still the first one, and 100 ms later it is new.
        grant(main, PackageManager.PERMISSION_DENIED);

        assertEquals("Please Allow Permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertSame(firstRequest, shadowOf(main).getLastRequestedPermission());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(firstRequest, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void scanCountsEachCategoryAndShowsTheUsedShareOfStorage() throws Exception {
        // Worked sums: images 2048 + 1024 = 3072 bytes in two files, "3 KB"; the database is 5120
        // bytes, "5 KB"; all ten files total 17408 bytes, which is 17.0 KB.
        write(MEDIA + "WhatsApp Images/a.jpg", 2048);
        write(MEDIA + "WhatsApp Images/Sent/b.jpg", 1024);
        write(MEDIA + "WhatsApp Video/c.mp4", 3072);
        write(MEDIA + "WhatsApp Audio/d.mp3", 1024);
        write(MEDIA + "WhatsApp Voice Notes/202612/e.opus", 1024);
        write(MEDIA + "WhatsApp Profile Photos/f.jpg", 1024);
        write(MEDIA + "WallPaper/g.png", 1024);
        write("WhatsApp/Databases/msgstore.db.crypt12", 5120);
        write(MEDIA + "WhatsApp Documents/h.pdf", 1024);
        // Documents report 2 files and 2 KB, so notes.bin is counted along with h.pdf.
        write(MEDIA + "WhatsApp Documents/notes.bin", 1024);
        // Threads alive before the scan, so the screen's new timer threads can be told apart
        // below.
        java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();

        MainActivity main = startMain();

        assertEquals("Files 2 / 3 KB", main.imagesSubTitle.getText().toString());
        assertEquals("Files 1 / 3 KB", main.videoSubTitle.getText().toString());
        assertEquals("Files 1 / 1 KB", main.audioSubTitle.getText().toString());
        assertEquals("Files 1 / 1 KB", main.voiceSubTitle.getText().toString());
        assertEquals("Files 1 / 1 KB", main.profileSubTitle.getText().toString());
        assertEquals("Files 1 / 1 KB", main.wallpaperSubTitle.getText().toString());
        assertEquals("Files 1 / 5 KB", main.databasesSubTitle.getText().toString());
        assertEquals("Files 2 / 2 KB", main.documentsSubTitle.getText().toString());
        assertEquals("17.0 KB", main.totalSizeText.getText().toString());
        assertEquals("10 files found", main.totalFilesText.getText().toString());
        // 1000 blocks of 4096 bytes, 250 of them free
        assertEquals("2.9 MB/3.9 MB", main.capacityText.getText().toString());
        // The arc animates to the used share, 750 of 1000 blocks, which is 75; it is polled for up
        // to 100 × 20 ms.
        for (int i = 0; i < 100 && main.arcProgress.getProgress() < 75; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(75, main.arcProgress.getProgress());
        // once the arc is full no timer of the screen runs on, though each scan started one
        long timers = 1;
        for (int i = 0; i < 50 && timers > 0; i++) {
            Thread.sleep(20);
            idle();
            // java.util.Timer threads are named "Timer-" plus a number by default; only those
            // absent before the scan count, polled for up to 50 × 20 ms.
            timers = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !earlier.contains(t)).count();
        }
        assertEquals(0, timers);
    }

    @Test
    public void sizesPickKbBelowOneMbAndGbAboveAThousandMb() throws Exception {
        // Sparse files reach these sizes without writing data: 1100 MiB, 2 MiB and 500 KiB.
        sparse(MEDIA + "WhatsApp Video/big.mp4", 1100L << 20);
        sparse(MEDIA + "WhatsApp Audio/song.mp3", 2L << 20);
        sparse(MEDIA + "WhatsApp Images/a.jpg", 500 << 10);

        MainActivity main = startMain();

        // 1100 MiB is above a thousand MB, so it shows in GB; 2 MiB stays in MB; and 500 KiB,
        // under one MB, shows in KB. The total is dominated by the video and also reads "1.1 GB".
        assertEquals("Files 1 / 1.1 GB", main.videoSubTitle.getText().toString());
        assertEquals("Files 1 / 2 MB", main.audioSubTitle.getText().toString());
        assertEquals("Files 1 / 500 KB", main.imagesSubTitle.getText().toString());
        assertEquals("1.1 GB", main.totalSizeText.getText().toString());
    }

    @Test
    public void clearDeletesTheTickedCategoriesAfterConfirmation() throws Exception {
        File image = write(MEDIA + "WhatsApp Images/a.jpg", 1024);
        File sentImage = write(MEDIA + "WhatsApp Images/Sent/b.jpg", 1024);
        File voice = write(MEDIA + "WhatsApp Voice Notes/202612/c.opus", 1024);
        File video = write(MEDIA + "WhatsApp Video/d.mp4", 1024);
        MainActivity main = startMain();
        CheckBox images = main.findViewById(R.id.check_image);
        CheckBox voices = main.findViewById(R.id.check_voice);

        // Ticking a category shows the clear button with an animation; unticking the only ticked
        // one hides it again.
        images.performClick();
        assertEquals(View.VISIBLE, main.clearButton.getVisibility());
        assertTrue(main.clearButton.getAnimation() != null);
        images.performClick();
        assertEquals(View.INVISIBLE, main.clearButton.getVisibility());
        // Final ticks are images and voice notes; video is left unticked.
        images.performClick();
        voices.performClick();

        // Cancel in the confirm dialog deletes nothing.
        main.clearButton.performClick();
        tapInDialog(R.id.btn_cancel);
        assertTrue(image.exists() && voice.exists());

        main.clearButton.performClick();
        tapInDialog(R.id.btn_delete);
        // runTasks lets the deletion and rescan finish before the asserts.
        runTasks();

        // Ticking images removes the Sent subfolder's file too. The untouched video is then the
        // only file counted, the boxes are cleared and the button hides.
        assertFalse(image.exists() || sentImage.exists() || voice.exists());
        assertTrue(video.exists());
        assertEquals("1 files found", main.totalFilesText.getText().toString());
        assertFalse(images.isChecked() || voices.isChecked());
        assertEquals(View.INVISIBLE, main.clearButton.getVisibility());
    }

    @Test
    public void databasesIconDeletesTheDatabasesFolderAfterConfirmation() throws Exception {
        File database = write("WhatsApp/Databases/msgstore.db.crypt12", 2048);
        MainActivity main = startMain();

        // The databases icon asks for confirmation without any ticking; afterwards the whole
        // Databases folder is gone and its subtitle reads zero.
        main.databasesIcon.performClick();
        tapInDialog(R.id.btn_delete);
        runTasks();

        assertFalse(database.getParentFile().exists());
        assertEquals("Files 0 / 0 KB", main.databasesSubTitle.getText().toString());
    }

    @Test
    public void toolbarRefreshRescansAndRateOpensTheStore() throws Exception {
        MainActivity main = startMain();
        // Written after the first scan, so "1 files found" can only come from the refresh rescan.
        write(MEDIA + "WhatsApp Audio/d.mp3", 1024);

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        runTasks();
        assertEquals("1 files found", main.totalFilesText.getText().toString());

        // Rate opens the market URI for the app's package.
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.rensazo.w.cleaner", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFallsBackToTheStoreWebPageWithoutAMarketApp() {
        MainActivity main = startMain();
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rensazo.w.cleaner"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        shadowOf(main).clickMenuItem(R.id.action_rate);

        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerOpensFromTheHomeButtonAndClosesAfterSharing() {
        MainActivity main = startMain();

        // The home button opens the drawer, and slide advances its animation until it is open.
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(main.drawerLayout);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Share sends text ending with the store link and closes the drawer; more_apps then opens
        // the developer page.
        nav.getMenu().performIdentifierAction(R.id.share, 0);

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.rensazo.w.cleaner"));
        slide(main.drawerLayout);
        assertFalse(main.drawerLayout.isDrawerVisible(Gravity.START));
        nav.getMenu().performIdentifierAction(R.id.more_apps, 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void thirdLaunchAsksForARatingAndYesOpensTheStore() {
        // Launches are counted across activities: the second hides the prompt and the third shows
        // it.
        startMain();
        MainActivity second = startMain();
        assertEquals(View.GONE, second.rateLayout.getVisibility());
        MainActivity third = startMain();
        assertEquals(View.VISIBLE, third.rateLayout.getVisibility());

        // Yes opens the store, hides the prompt and sets manage_show to 1.
        third.yesRateButton.performClick();

        assertEquals("market://details?id=com.rensazo.w.cleaner", shadowOf(third).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, third.rateLayout.getVisibility());
        assertEquals(1, app.getSharedPreferences("managerating", 0).getInt("manage_show", 0));
    }

    @Test
    public void ratingPromptRules() {
        // Saved so the network can be restored after the offline check.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        startMain();
        startMain();
        MainActivity third = startMain();
        // With no active network, Yes only toasts and keeps the prompt; No hides it and sets
        // manage_no to 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        third.yesRateButton.performClick();
        assertEquals("Please chek your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, third.rateLayout.getVisibility());
        third.noRateButton.performClick();
        assertEquals(View.GONE, third.rateLayout.getVisibility());
        assertEquals(1, app.getSharedPreferences("managerating", 0).getInt("manage_no", 0));

        // the fourth launch starts the count again, so the prompt returns on the seventh
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MainActivity launch = null;
        // Launches 4, 5 and 6 hide the prompt and launch 7 shows it, so launch holds the seventh
        // activity after the loop.
        for (int n = 4; n <= 7; n++) {
            launch = startMain();
            assertEquals(n == 7 ? View.VISIBLE : View.GONE, launch.rateLayout.getVisibility());
        }
        // after a Yes it never shows again
        launch.yesRateButton.performClick();
        // After Yes, launches 8 to 11 all keep the prompt hidden.
        for (int n = 8; n <= 11; n++) {
            assertEquals(View.GONE, startMain().rateLayout.getVisibility());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = startMain();

        // The first press only toasts. After 2001 ms, past two seconds, the next press counts as a
        // first press again, and only the press right after it finishes.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dailyAlarmPostsTheMediaSizeAndTapOpensTheDashboard() throws Exception {
        // Sparse sizes 3 MiB + 512 KiB + 1 MiB = 4.5 MiB, which the notification shows as "4.5
        // MB".
        sparse(MEDIA + "WhatsApp Video/c.mp4", 3L << 20);
        sparse("WhatsApp/Databases/msgstore.db.crypt12", 512 << 10);
        sparse(MEDIA + "WhatsApp Images/Sent/b.jpg", 1L << 20);
        write(MEDIA + "WhatsApp Voice Notes/.nomedia", 4096);
        MainActivity main = startMain();
        grant(main, PackageManager.PERMISSION_GRANTED);
        // The static total is zeroed before the alarm fires.
        CleanStats.totalSizeKb = 0;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();

        // Looked up by id 124, the id both broadcasts in this test post under; its contentIntent
        // opens MainActivity.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(124);
        String text = app.getString(R.string.noti_msg) + " 4.5 MB " + app.getString(R.string.noti_msg_scnd);
        assertEquals(text, shadowOf(notification).getContentText().toString());
        // the next day's reminder counts afresh
        app.sendBroadcast(new Intent(app, com.rensazo.cleaner.services.NotificationEveryDayReceiver.class));
        // The total is not zeroed before this broadcast, yet the text is unchanged, so the
        // receiver does not add onto the earlier 4.5 MB.
        idle();
        assertEquals(text, shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(124)).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void reminderSizePicksKbBelowOneMbAndGbAboveAThousandMb() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 700 KiB is under one MB, so it shows in KB with one decimal.
        sparse(MEDIA + "WhatsApp Audio/a.mp3", 700 << 10);
        CleanStats.totalSizeKb = 0;
        app.sendBroadcast(new Intent(app, com.rensazo.cleaner.services.NotificationEveryDayReceiver.class));
        idle();
        assertTrue(shadowOf(shadowOf(notifications).getNotification(124)).getContentText().toString().contains(" 700.0 KB "));

        // The audio file stays, so this total is 1500 MiB plus 700 KiB, above a thousand MB and
        // shown as "1.5 GB".
        sparse(MEDIA + "WhatsApp Video/big.mp4", 1500L << 20);
        CleanStats.totalSizeKb = 0;
        app.sendBroadcast(new Intent(app, com.rensazo.cleaner.services.NotificationEveryDayReceiver.class));
        idle();
        assertTrue(shadowOf(shadowOf(notifications).getNotification(124)).getContentText().toString().contains(" 1.5 GB "));
    }

    private void grant(MainActivity main, int result) {
        // The first permission is always granted and result decides the second; runTasks then runs
        // the work the grant starts.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, result});
        runTasks();
    }

    /** Runs the drawer's slide frame by frame, as the screen's redraws would. */
    private static void slide(DrawerLayout drawer) {
        // 50 frames of 16 ms, 800 ms in all; computeScroll advances the drawer's settling scroll
        // on each frame.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private void sparse(String path, long bytes) throws Exception {
        // Creates the file empty through write, then setLength extends it to the size without
        // writing the bytes.
        File file = write(path, 0);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
    }
}
