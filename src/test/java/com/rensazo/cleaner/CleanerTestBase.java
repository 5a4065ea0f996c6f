package com.rensazo.cleaner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device as a fresh install sees it: external storage mounted (empty, 1000 blocks of which 250
 * free), the normal permissions granted, AsyncTasks held until runTasks(), and Glide fetching
 * and decoding on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CleanerTestBase {
    protected Application app;
    protected File storage;
    protected PausedExecutorService tasks = new PausedExecutorService();
    /** The screen that follow() brought up last. */
    protected ActivityController<? extends Activity> screen;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 1000, 250, 250);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        MainActivity.sizesLoaded = false;
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Glide.setup(new GlideBuilder(app).setDiskCacheService(new InlineExecutor()).setResizeService(new InlineExecutor()));
        // FileProvider caches its roots statically, but each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // On selection the fragments insert "_data" rows into MediaStore, as the app's target (SDK
        // 23, legacy storage) may; FakeMediaProvider refuses them, so ShadowContentResolver takes them.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    /** MainActivity after the privacy notice was accepted and storage access granted, scan done. */
    protected MainActivity startMain() {
        acceptPrivacy();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        return main;
    }

    /** A screen as the dashboard's icon for it opens it. */
    protected <T extends Activity> T openFromDashboard(int icon, Class<T> screen) {
        MainActivity main = startMain();
        main.findViewById(icon).performClick();
        return follow(main, screen);
    }

    protected void acceptPrivacy() {
        app.getSharedPreferences("managerating", 0).edit().putBoolean("privacy_policy", true).commit();
    }

    protected void runTasks() {
        tasks.runAll();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings up the activity that `from` started last, as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        screen = controller;
        idle();
        return controller.get();
    }

    /** The last screen followed to, turned as a rotation does: the activity is made anew. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T rotated() {
        screen.recreate();
        idle();
        return (T) screen.get();
    }

    /** The table that the last MediaStore row was inserted into. */
    protected Uri lastMediaTable() {
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        return rows.get(rows.size() - 1).getUri();
    }

    /** Taps a button of the dialog on screen. */
    protected static void tapInDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** A file of that many bytes at that path under external storage. */
    protected File write(String path, int bytes) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    static class InlineExecutor extends AbstractExecutorService {
        public void execute(Runnable command) {
            command.run();
        }

        public void shutdown() {
        }

        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        public boolean isShutdown() {
            return false;
        }

        public boolean isTerminated() {
            return false;
        }

        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }
}
