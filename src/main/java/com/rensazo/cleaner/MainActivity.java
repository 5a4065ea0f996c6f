/*
 * Measures, lists and deletes media files in a fixed set of folders under external storage, and
 * animates how full the device storage is. onCreate builds the folder paths, finds the views,
 * attaches the listeners and starts SizeCalcTask. Its background scan methods add file counts and
 * kilobyte sizes to the static CleanStats counters, and its onPostExecute writes those counters
 * into the card subtitles; showFolderSizes repeats that formatting from the cached counters.
 * Checkbox clicks gather folder paths in selectedPaths, and the clear and databases dialogs delete
 * folders with deleteRecursive, then rescan and redraw the storage arc through updateCapacity. Two
 * AsyncTasks parse RSS feeds: one stores a title through RatingPrefs and the other shows a
 * promotional banner, while SharedPreferences counters record launches and rating choices.
 */
package com.rensazo.cleaner;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rensazo.cleaner.circleprogress.ArcProgress;
import com.rensazo.cleaner.circleprogress.StorageInfo;
import com.rensazo.cleaner.circleprogress.StorageUtils;
import com.rensazo.cleaner.services.NotificationEveryDayReceiver;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends android.support.v7.app.AppCompatActivity
{
    /**
     * Drives the arc animation. updateCapacity cancels the previous timer before creating a new
     * one, so an older animation stops before a new one starts.
     */
    private Timer progressTimer;
    ArcProgress arcProgress;

    /**
     * Counts checked category boxes, not paths. Audio, image and video each add two paths but
     * count as one. The clear button is shown when this goes from 0 to 1 and hidden when it
     * returns to 0.
     */
    int selectedCount = 0;
    /**
     * Folder paths queued for deletion by the clear button. onCheckboxClicked adds and removes
     * entries and resetSelection empties the list. onCreate creates the list, which must happen
     * before onResume calls resetSelection.
     */
    ArrayList<String> selectedPaths;
    LinearLayout rateLayout;
    LinearLayout myAppLayout;
    Button noRateButton;
    Button yesRateButton;
    ImageView adImageView;
    /**
     * FeedTitleTask fills the post arrays and FeedAdTask fills the ad arrays, each on a background
     * thread, and each task reads them back in its onPostExecute. They stay null until a feed
     * parse gets past the array allocation.
     */
    String[] postTitles, postDescriptions, adTitles, adDescriptions, adImageUrls;
    /**
     * Static, so it keeps its value when the activity is recreated while the process lives. A
     * later onCreate then shows the cached CleanStats totals instead of starting a new scan.
     */
    static boolean sizesLoaded = false;
    /**
     * Free and total bytes of internal plus external storage, as set by updateCapacity.
     */
    long freeBytes, totalBytes;
    /**
     * Set in onCreate. scheduleDailyReminder reads it, so it must not be called before that point.
     */
    AlarmManager am;
    String appName;
    DrawerLayout drawerLayout;
    /**
     * Set true at the end of every SizeCalcTask run and false right after a permission grant.
     * While it is true, onResume starts another scan, so returning from another screen rescans the
     * folders.
     */
    boolean needsRecalc = false;

    @Override
    public void onResume() {
        // Redraws the cards from the cached counters first so numbers appear at once, restarts the
        // arc animation, and clears any checked boxes together with the queued paths on every
        // return.
        super.onResume();
        showFolderSizes();
        updateCapacity();
        resetSelection();

        // Once a scan has finished, needsRecalc stays true, so from then on every resume starts a
        // new SizeCalcTask. The first resume after onCreate skips it unless the first scan has
        // already finished.
        if (needsRecalc) {
            new SizeCalcTask().execute();
        }
    }

    /**
     * Counters hold kilobytes, so integer division by 1024 gives whole megabytes: an imagesSize of
     * 5000 shows as 4 MB. The if blocks below overwrite this default text for large or small
     * values, so their order decides the unit that is finally shown.
     */
    private void showFolderSizes() {
        audioSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.audioCount + " / " + CleanStats.audioSize / 1024 + " MB");
        imagesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.imagesCount + " / " + CleanStats.imagesSize / 1024 + " MB");
        profileSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.profileCount + " / " + CleanStats.profileSize / 1024 + " MB");
        videoSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.videoCount + " / " + CleanStats.videoSize / 1024 + " MB");
        voiceSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.voiceCount + " / " + CleanStats.voiceSize / 1024 + " MB");
        wallpaperSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.wallpaperCount + " / " + CleanStats.wallpaperSize / 1024 + " MB");
        databasesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.databasesCount + " / " + CleanStats.databasesSize / 1024 + " MB");
        documentsSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.documentsCount + " / " + CleanStats.documentsSize / 1024 + " MB");

        totalSizeText.setText(String.format("%.1f MB", (float) CleanStats.totalSize / 1024));
        totalFilesText.setText(CleanStats.totalFiles + " " + getResources().getString(R.string.file_found));

        // Above 1000 MB (1,024,000 KB) the video card switches to gigabytes with one decimal:
        // 2,097,152 KB prints as "2.0 GB". Only the video card and the total have this gigabyte
        // branch.
        if (CleanStats.videoSize > 1000 * 1024){
            videoSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.videoCount + " / " + String.format("%.1f GB", (float) CleanStats.videoSize / 1024 / 1024));

        }

        // The total gets the same gigabyte switch as the video card. The kilobyte check below
        // cannot also match, because its threshold is far lower.
        if (CleanStats.totalSize > 1000 * 1024){
            totalSizeText.setText(String.format("%.1f GB", (float) CleanStats.totalSize / 1024 / 1024));

        }

        // Under 1024 KB the total is printed in kilobytes: 300 KB shows as "300.0 KB" instead of
        // "0.3 MB".
        if (CleanStats.totalSize < 1024){
            totalSizeText.setText(String.format("%.1f KB", (float) CleanStats.totalSize));

        }

        // Each card below falls back to whole kilobytes when its size is under 1 MB, because the
        // integer division above would show 0 MB. For example, 700 KB prints as "700 KB".
        if (CleanStats.audioSize < 1024){
            audioSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.audioCount + " / " + CleanStats.audioSize + " KB");

        }

        if (CleanStats.videoSize < 1024){
            videoSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.videoCount + " / " + CleanStats.videoSize + " KB");

        }

        if (CleanStats.imagesSize < 1024){
            imagesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.imagesCount + " / " + CleanStats.imagesSize + " KB");

        }

        if (CleanStats.profileSize < 1024){
            profileSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.profileCount + " / " + CleanStats.profileSize + " KB");

        }

        if (CleanStats.voiceSize < 1024){
            voiceSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.voiceCount + " / " + CleanStats.voiceSize + " KB");

        }


        if (CleanStats.wallpaperSize < 1024){
            wallpaperSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.wallpaperCount + " / " + CleanStats.wallpaperSize + " KB");

        }

        if (CleanStats.databasesSize < 1024){
            databasesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.databasesCount + " / " + CleanStats.databasesSize + " KB");

        }


        if (CleanStats.documentsSize < 1024){
            documentsSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.documentsCount + " / " + CleanStats.documentsSize + " KB");

        }
    }

    Toolbar toolbar;

    /**
     * From API 23 (anything above LOLLIPOP_MR1) permissions are granted at run time, so INTERNET,
     * READ and WRITE external storage must all be granted to return true. The checks stop at the
     * first one that is not granted. On older versions the method always returns true.
     */
    private boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int result = checkSelfPermission(Manifest.permission.INTERNET);
            if (result == PackageManager.PERMISSION_GRANTED) {
                int result2 = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (result2 == PackageManager.PERMISSION_GRANTED) {
                    int result3 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return result3 == PackageManager.PERMISSION_GRANTED;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {

            return true;
        }
    }

    /**
     * Adds the free and total bytes of internal and external storage, shows "used/total" text, and
     * animates the arc from 1 up to the used percentage. It can be called repeatedly, because the
     * old timer is cancelled first.
     */
    private void updateCapacity() {
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new Timer();

        StorageInfo internalStat = StorageUtils.getInternalStorageInfo();
        StorageInfo externalStat = StorageUtils.getExternalStorageInfo(this);

        // When internal info is null only the external figures are used. The external info is read
        // in both branches.
        if(internalStat != null) {
            freeBytes = internalStat.free + externalStat.free;
            totalBytes = internalStat.total + externalStat.total;
        }
        else {
            freeBytes = externalStat.free;
            totalBytes = externalStat.total;
        }

        // share of the storage that is in use, in percent
        final double percent = 100 * ((double)(totalBytes - freeBytes) / (double)(totalBytes));
        // Example: a total of 64 GB with 16 GB free gives 100 * 48 / 64 = 75.0, so the arc climbs
        // to 75.
        capacityText.setText(StorageUtils.formatSize(totalBytes - freeBytes) + "/" + StorageUtils.formatSize(totalBytes));
        // Resetting to 0 before adding 1 makes every call start the arc from 1, not from the
        // percentage left by an earlier call.
        arcProgress.setProgress(0);
        arcProgress.setProgress(arcProgress.getProgress() + 1);

        // The first tick comes after 50 ms and then every 20 ms. Each tick posts to the UI thread,
        // because views may only be changed there, and raises the arc by 1. A target of 75
        // therefore takes about 75 ticks, roughly 1.5 s.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the truncated percent, so 75.9 stops at 75. A percent
                        // of 0 cancels on the first tick and leaves the arc at 1.
                        if (arcProgress.getProgress() >= (int) percent)
                        {
                            progressTimer.cancel();
                        }
                        else {
                            arcProgress.setProgress(arcProgress.getProgress() + 1);
                        }
                    }
                });
            }
        }, 50, 20);

    }

    /**
     * Deletes children before the directory itself, because File.delete only removes empty
     * directories. The boolean result of delete is ignored, so failures go unreported. A path that
     * does not exist is not a directory and has nothing to delete, so nothing happens.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);

            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Walks parentDir depth first and appends every regular file, at any depth, to inFiles.
     * listFiles returns null for a missing path or a plain file, and an empty array for an empty
     * folder; both add nothing, so a missing folder yields an empty list.
     */
    private void collectFiles(String parentDir, ArrayList<File> inFiles) {
        File[] files = new File(parentDir).listFiles();
        if (files != null && files.length > 0) {

            for (File file : files)
            {
                if(file.isFile())
                {
                    inFiles.add(file);
                }

                else if(file.isDirectory())
                {
                    collectFiles(file.getAbsolutePath(), inFiles);
                }

            }
        }
    }

    /**
     * Adds 1 to one of three counters in the "managerating" preferences, the same file onCreate
     * reads privacy_policy from. "yesRate" maps to manage_show, "noRate" to manage_no and
     * "countGlobal" to launch_count_global; any other action writes nothing. A missing key counts
     * from 0, so the first call stores 1. apply() writes asynchronously.
     */
    public void incrementRatingCounter(String action) {
        SharedPreferences sharedPrefs = getSharedPreferences("managerating", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        if (action.equals("yesRate"))
        {
            editor.putInt("manage_show", sharedPrefs.getInt("manage_show", 0) + 1).apply();
        }
        else if (action.equals("noRate"))
        {
            editor.putInt("manage_no", sharedPrefs.getInt("manage_no", 0) + 1).apply();
        }
        else if (action.equals("countGlobal"))
        {
            editor.putInt("launch_count_global", sharedPrefs.getInt("launch_count_global", 0) + 1).apply();
        }
    }

    /**
     * Counts only the direct children of the folder, not its subfolders, whose extension is in the
     * list. Each match adds its size in KB to the image counters and to the totals. The Sent
     * subfolder is therefore covered by a separate call.
     */
    public void scanImageFolder(String imagesPath, boolean hasWhatsApp) {

        final java.util.List<String> exts = Arrays.asList("jpeg", "jpg", "png", "bmp",
                "gif");
        java.io.File[] filesArray = new java.io.File(imagesPath)
                .listFiles(new java.io.FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        // The extension is the text after the last dot of the path: "IMG-1.jpg"
                        // gives "jpg". The match is case-sensitive, so "IMG-1.JPG" is not counted.
                        // A name without a dot yields the whole absolute path (lastIndexOf gives
                        // -1, plus 1 is 0), which matches no entry.
                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }
                });

        if (filesArray != null && filesArray.length > 0) {
            for (File file : filesArray) {

                // Sizes are truncated per file: a 1,500-byte file adds 1 KB and a 900-byte file
                // adds 0 KB, yet both still raise the counts.
                CleanStats.imagesSize += file.length() / 1024;
                CleanStats.imagesCount++;
                CleanStats.totalSize += file.length() / 1024;
                CleanStats.totalFiles++;
            }
        }
    }

    /**
     * Uses the same top-level image-extension filter as scanImageFolder, but adds to the profile
     * counters and the totals.
     */
    public void scanProfilePhotos(String profilePhotosPath) {
        final java.util.List<String> exts = Arrays.asList("jpeg", "jpg", "png",
                "bmp", "gif");

        java.io.File[] filesArray = new java.io.File(profilePhotosPath)
                .listFiles(new java.io.FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }

                });

        if (filesArray != null && filesArray.length > 0) {
            for (File file : filesArray) {

                CleanStats.profileSize += file.length() / 1024;
                CleanStats.profileCount++;
                CleanStats.totalSize += file.length() / 1024;
                CleanStats.totalFiles++;
            }
        }

    }

    /**
     * Uses the same top-level filter for 3gp, mp4 and mkv files. SizeCalcTask calls it once for
     * the folder and once for its Sent subfolder.
     */
    public void scanVideoFolder(String videoPath, boolean hasWhatsApp) {

        final java.util.List<String> exts = Arrays.asList("3gp", "mp4", "mkv");

        java.io.File[] filesArray = new java.io.File(videoPath)
                .listFiles(new java.io.FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }

                });

        if (filesArray != null && filesArray.length > 0) {
            for (File file : filesArray) {

                CleanStats.videoSize += file.length() / 1024;
                CleanStats.videoCount++;
                CleanStats.totalSize += file.length() / 1024;
                CleanStats.totalFiles++;
            }
        }
    }

    /**
     * Counts top-level image files of the wallpaper folder into the wallpaper counters and the
     * totals.
     */
    public void scanWallpapers(String mediaPath) {

        final java.util.List<String> exts = Arrays.asList("jpeg", "jpg", "png",
                "bmp", "gif");


        java.io.File[] filesArray = new java.io.File(mediaPath)
                .listFiles(new java.io.FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }
                });

        if (filesArray != null && filesArray.length > 0) {
            for (File file : filesArray) {

                CleanStats.wallpaperSize += file.length() / 1024;
                CleanStats.wallpaperCount++;
                CleanStats.totalSize += file.length() / 1024;
                CleanStats.totalFiles++;
            }
        }
    }

    /**
     * Counts top-level files with one of the five audio extensions. The folder and its Sent
     * subfolder are scanned by separate calls.
     */
    public void scanAudioFolder(String audioPath, boolean hasWhatsApp) {

        final java.util.List<String> exts = Arrays.asList("aac", "m4a", "amr",
                "mp3", "opus");


        java.io.File[] filesArray = new java.io.File(audioPath)
                .listFiles(new java.io.FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }
                });

        if (filesArray != null && filesArray.length > 0) {
            for (File file : filesArray) {

                CleanStats.audioSize += file.length() / 1024;
                CleanStats.audioCount++;
                CleanStats.totalSize += file.length() / 1024;
                CleanStats.totalFiles++;
            }
        }
    }

    /**
     * Counts only top-level files whose extension is exactly "crypt12". Other files in the folder
     * stay out of the totals, even though the databases delete action removes the whole folder.
     */
    public void scanDatabases(String databasesPath) {

        final java.util.List<String> exts = Arrays.asList("crypt12");

        java.io.File[] filesArray = new java.io.File(databasesPath)
                .listFiles(new java.io.FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }
                });


        if (filesArray != null && filesArray.length > 0) {
            for (File file : filesArray) {

                CleanStats.databasesSize += file.length() / 1024;
                CleanStats.databasesCount++;
                CleanStats.totalSize += file.length() / 1024;
                CleanStats.totalFiles++;
            }
        }

    }

    /**
     * Schedules a daily broadcast to NotificationEveryDayReceiver at about 19:30 local time.
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so
     * repeated calls keep one alarm instead of stacking several. It needs am, which onCreate
     * assigns.
     */
    public void scheduleDailyReminder()
    {
        Intent daily_notification = new Intent(this, NotificationEveryDayReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, daily_notification, PendingIntent.FLAG_CANCEL_CURRENT);

        // Only the hour and minute are set, so seconds and milliseconds keep the current values.
        // After 19:30 the start time lies earlier on the same day. setInexactRepeating lets the
        // system shift each daily delivery to batch it with other alarms.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 30);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Returns true only when an active network exists and reports itself connected and available.
     * A null active network, as with no connection at all, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns the selection to empty: all eight boxes unchecked, the clear button hidden, the
     * count at 0 and the path list cleared. This keeps selectedCount and selectedPaths in step
     * with the boxes.
     */
    public void resetSelection() {
        videoCheckBox.setChecked(false);
        imageCheckBox.setChecked(false);
        audioCheckBox.setChecked(false);
        voiceCheckBox.setChecked(false);
        docsCheckBox.setChecked(false);
        propicCheckBox.setChecked(false);
        wallpaperCheckBox.setChecked(false);
        databaseCheckBox.setChecked(false);
        clearButton.setVisibility(View.INVISIBLE);
        selectedCount = 0;
        selectedPaths.clear();
    }

    /**
     * Unlike the extension scans, collects every file in the voice notes folder and all of its
     * subfolders. Each file is counted whatever its type, except files named ".nomedia".
     */
    void scanVoiceNotes() {
        ArrayList<File> files = new ArrayList<>();
        collectFiles(voiceNotesPath, files);

        for(File element : files) {

            if (element.isFile() && !element.getName().equals(".nomedia")) {
                CleanStats.voiceSize += element.length() / 1024;
                CleanStats.voiceCount++;
                CleanStats.totalSize += element.length() / 1024;
                CleanStats.totalFiles++;

            }


        }
    }

    /**
     * Collects files recursively like scanVoiceNotes. Every file under the documents folder, at
     * any depth and of any type, is counted except ".nomedia".
     */
    void scanDocuments() {
        ArrayList<File> files = new ArrayList<>();
        collectFiles(documentsPath, files);

        final java.util.List<String> exts = Arrays.asList("doc", "docx", "txt", "ppt", "xls", "xlsx", "pdf", "pptx");

        java.io.File[] filesArray = new java.io.File(documentsPath)
                .listFiles(new java.io.FileFilter() {

                    @Override
                    public boolean accept(File pathname) {

                        String path = pathname.getPath();
                        String ext = path.substring(path.lastIndexOf(".") + 1);
                        return exts.contains(ext);
                    }
                });


        if (files.size() > 0) {
            for (File element : files) {


                if (element.isFile() && !element.getName().equals(".nomedia")) {
                    CleanStats.documentsSize += element.length() / 1024;
                    CleanStats.documentsCount++;
                    CleanStats.totalSize += element.length() / 1024;
                    CleanStats.totalFiles++;

                }

            }

        }

    }

    /**
     * Stays true for 2 seconds after a first back press.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {

        // A second press within that window lets the default handling close the activity.
        // Otherwise the press only sets the flag and shows a hint.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }


        backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Resets the flag 2000 ms later, which ends the window; a press after that starts over
        // with a new toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Reads the box state after the click and adds or removes that category's folders. Audio,
     * image and video add both the folder and its Sent subfolder; the other categories add one
     * path. Example: checking image and then video gives a count of 2 and four paths; unchecking
     * image leaves a count of 1 and the two video paths, so the clear button stays visible.
     */
    public void onCheckboxClicked(View view) {
        // The bounce animation plays when the clear button appears, and the reverse bounce plays
        // as it disappears.
        Animation bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        Animation bounceRevAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_reverse);

        boolean checked = ((CheckBox) view).isChecked();

        switch (view.getId()) {

            case R.id.check_audio:
                if (checked) {
                    selectedPaths.add(audioPath);
                    selectedPaths.add(audioSentPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    // ArrayList.remove(Object) drops only the first equal entry, which matches the
                    // single add made when the box was checked.
                    selectedPaths.remove(audioPath);

                    selectedPaths.remove(audioSentPath);


                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;


            case R.id.check_image:
                if (checked) {
                    selectedPaths.add(imagesPath);

                    selectedPaths.add(imagesSentPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    selectedPaths.remove(imagesPath);

                    selectedPaths.remove(imagesSentPath);

                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;


            case R.id.check_video:
                if (checked) {

                    selectedPaths.add(videoPath);
                    selectedPaths.add(videoSentPath);

                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    selectedPaths.remove(videoPath);

                    selectedPaths.remove(videoSentPath);


                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }
                break;


            case R.id.check_wallpaper:
                if (checked) {

                    selectedPaths.add(wallpapersPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    selectedPaths.remove(wallpapersPath);
                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;


            case R.id.check_propic:
                if (checked) {

                    selectedPaths.add(profilePhotosPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    selectedPaths.remove(profilePhotosPath);
                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;


            case R.id.check_voice:
                if (checked) {

                    selectedPaths.add(voiceNotesPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    selectedPaths.remove(voiceNotesPath);
                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;


            case R.id.check_database:
                if (checked) {

                    selectedPaths.add(databasesPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    // Here the count drops before the path is removed. Both happen before the
                    // visibility check, so the result is the same as in the other cases.
                    selectedCount--;
                    selectedPaths.remove(databasesPath);

                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;


            case R.id.check_docs:
                if (checked) {

                    selectedPaths.add(documentsPath);
                    selectedCount++;
                    if (selectedCount == 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(bounceAnim);
                    }
                } else {
                    selectedPaths.remove(documentsPath);

                    selectedCount--;
                    if (selectedCount == 0) {
                        clearButton.startAnimation(bounceRevAnim);
                        clearButton.setVisibility(View.INVISIBLE);

                    }
                }
                break;
        }
    }


    Button clearButton;
    CheckBox videoCheckBox;
    CheckBox imageCheckBox;
    CheckBox audioCheckBox;
    CheckBox voiceCheckBox;
    CheckBox docsCheckBox;
    CheckBox propicCheckBox;
    CheckBox wallpaperCheckBox;
    CheckBox databaseCheckBox;
    ImageView androidImage, audioIcon, videoIcon, profileIcon, wallpaperIcon, voiceIcon, documentsIcon, databasesIcon;
    /**
     * All paths are set in onCreate from the external storage root. Each Sent path lies inside its
     * parent folder, so deleting the parent also removes Sent, and the later delete of the Sent
     * path then finds nothing.
     */
    String imagesPath, imagesSentPath = "", databasesPath = "", videoPath, videoSentPath = "", audioPath, audioSentPath = "", voiceNotesPath = "", profilePhotosPath = "", wallpapersPath = "", documentsPath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checks the privacy flag and the permissions, sets up the drawer, rating and banner
        // views, and builds the folder paths. It then starts the first size scan unless one
        // already ran in this process, and attaches the gallery and delete listeners.
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("managerating", MODE_PRIVATE);

        // Without a stored privacy_policy flag the privacy screen opens and this activity
        // finishes. finish() does not leave onCreate, so the setup below still runs in this pass.
        if (!sharedPrefs.getBoolean("privacy_policy", false))
        {
            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
            finish();
        }

        else if (!hasStoragePermissions()) {
            // Asks for both storage permissions with request code 1, which
            // onRequestPermissionsResult handles. The request is asynchronous, so setup continues
            // and the first scan can start before the user answers.
            if ((android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                    (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        appName = getResources().getString(R.string.app_name);
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Before API 23 there is no run-time permission step, so the reminder is scheduled here,
        // but only when RatingPrefs.consumeFirstAlarmFlag returns true. From API 23 on it is
        // scheduled after both permissions are granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if (RatingPrefs.consumeFirstAlarmFlag(this)) {
                scheduleDailyReminder();
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer items open the store page, share a text message or open the developer page. The
        // drawer closes and true is returned for any item, including one the switch does not list.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rate:
                        // The market: URI needs an installed store app. When none handles it,
                        // ActivityNotFoundException is thrown and the same page opens as a web
                        // link instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                        } catch (android.content.ActivityNotFoundException exception) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                        break;

                    case R.id.share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "Hey there! check out this Amazing app to clean WhatsApp files\n " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        startActivity(share);
                        break;

                    case R.id.more_apps:

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                        break;
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });


        if(toolbar != null) {
            toolbar.setTitle(appName);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        }

        // Counts each creation of this activity as a launch in launch_count_global.
        incrementRatingCounter("countGlobal");
        rateLayout = (LinearLayout) findViewById(R.id.layout_rate);
        myAppLayout = (LinearLayout) findViewById(R.id.layout_myapp);
        adImageView = (ImageView) findViewById(R.id.img_holder);
        yesRateButton = (Button) findViewById(R.id.btn_yes_rate);
        noRateButton = (Button) findViewById(R.id.btn_no_rate);

        // Records a yes and opens the store page only when a network is available. Offline it
        // shows a toast and leaves the prompt visible.
        yesRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable())
                {
                    incrementRatingCounter("yesRate");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                    }
                    catch (android.content.ActivityNotFoundException exception) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                    rateLayout.setVisibility(View.GONE);
                }
                else
                {
                    Toast.makeText(MainActivity.this, "Please chek your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        noRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateLayout.setVisibility(View.GONE);
                incrementRatingCounter("noRate");
            }
        });

        // Uses the first ad title as the package id of the store page, so it depends on FeedAdTask
        // having filled adTitles first.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adTitles[0])));
                }
                catch (android.content.ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + adTitles[0])));
                }
            }
        });

        // Network work happens only when online. The title feed is fetched when RatingPrefs
        // reports its stored string missing. Then either the rating prompt is shown with the
        // banner hidden, or the ad feed is fetched and the prompt hidden.
        if(isNetworkAvailable())
        {
            if (RatingPrefs.isAdmStringMissing(this))
            {
                new FeedTitleTask().execute("http://promo.example/feeds/posts/default/-/what_clean_mn?alt=rss");
            }

            if (RatingPrefs.shouldShowRatingDialog(this)) {
                rateLayout.setVisibility(View.VISIBLE);
                myAppLayout.setVisibility(View.GONE);
            }

            else
            {
                new FeedAdTask().execute("http://promo.example/feeds/posts/default/-/clean_whats?alt=rss");
                rateLayout.setVisibility(View.GONE);
            }
        }

        // The views must be found before the scan starts below, because SizeCalcTask.onPreExecute
        // writes into totalSizeText and totalFilesText straight away.
        imagesSubTitle = (TextView) findViewById(R.id.whatsapp_images_sub_title_text);
        audioSubTitle = (TextView) findViewById(R.id.whatsapp_audio_sub_title_text);
        profileSubTitle = (TextView) findViewById(R.id.whatsapp_dp_sub_title_text);
        voiceSubTitle = (TextView) findViewById(R.id.whatsapp_voice_sub_title_text);
        videoSubTitle = (TextView) findViewById(R.id.whatsapp_video_sub_title_text);
        wallpaperSubTitle = (TextView) findViewById(R.id.whatsapp_wallpaper_sub_title_text);
        databasesSubTitle = (TextView) findViewById(R.id.whatsapp_databases_sub_title_text);
        documentsSubTitle = (TextView) findViewById(R.id.whatsapp_documents_sub_title_text);
        totalSizeText = (TextView) findViewById(R.id.total_size);
        totalFilesText = (TextView) findViewById(R.id.total_files);
        arcProgress = (ArcProgress) findViewById(R.id.arc_store);
        capacityText = (TextView) findViewById(R.id.capacity);

        clearButton = (Button) findViewById(R.id.clear_button);
        videoCheckBox = (CheckBox) findViewById(R.id.check_video);
        imageCheckBox = (CheckBox) findViewById(R.id.check_image);
        audioCheckBox = (CheckBox) findViewById(R.id.check_audio);
        voiceCheckBox = (CheckBox) findViewById(R.id.check_voice);
        docsCheckBox = (CheckBox) findViewById(R.id.check_docs);
        propicCheckBox = (CheckBox) findViewById(R.id.check_propic);
        wallpaperCheckBox = (CheckBox) findViewById(R.id.check_wallpaper);
        databaseCheckBox = (CheckBox) findViewById(R.id.check_database);
        androidImage = (ImageView) findViewById(R.id.android_image);

        audioIcon = (ImageView) findViewById(R.id.whatsapp_audio);
        videoIcon = (ImageView) findViewById(R.id.whatsapp_video);
        profileIcon = (ImageView) findViewById(R.id.android_profile);
        wallpaperIcon = (ImageView) findViewById(R.id.whatsapp_wallpaper);
        voiceIcon = (ImageView) findViewById(R.id.whatsapp_voice_notes);
        documentsIcon = (ImageView) findViewById(R.id.android_documents);
        databasesIcon = (ImageView) findViewById(R.id.whatsapp_databases);

        // The paths must be set before SizeCalcTask runs, because its scans read these fields.
        databasesPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/WhatsApp/Databases";
        wallpapersPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WallPaper";
        imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Images";
        imagesSentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Images/Sent";
        voiceNotesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Voice Notes";
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Audio";
        audioSentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Audio/Sent";
        videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Video";
        videoSentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Video/Sent";
        profilePhotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Profile Photos";
        documentsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Documents";


        selectedPaths = new ArrayList<>();

        // If an earlier scan in this process already filled the counters, they are shown at once.
        // Otherwise the flag is set and a scan is started, so later creations of the activity
        // reuse the counters.
        if (sizesLoaded)
        {
            showFolderSizes();
            updateCapacity();

        } else {

            sizesLoaded = true;
            new SizeCalcTask().execute();
            updateCapacity();
        }

        // Icon clicks open the matching gallery screens. The databases icon instead asks for
        // confirmation and deletes its folder.
        androidImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
                startActivity(galleryIntent);

            }
        });

        profileIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this,
                        GalleryDpActivity.class);
                startActivity(galleryIntent);

            }
        });


        videoIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this, GalleryVideoActivity.class);
                startActivity(galleryIntent);

            }
        });

        audioIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this, GalleryAudioActivity.class);
                startActivity(galleryIntent);

            }
        });

        wallpaperIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this, GalleryWallpaper.class);
                startActivity(galleryIntent);

            }
        });

        voiceIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this, GalleryVoiceNoteActivity.class);
                startActivity(galleryIntent);
            }
        });


        documentsIcon.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                Intent galleryIntent = new Intent(MainActivity.this, GalleryDocsActivity.class);
                startActivity(galleryIntent);

            }
        });

        databasesIcon.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                // Uses the same confirmation layout as the clear button; cancel only dismisses the
                // dialog.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.confirm_delete_main);
                dialog.setTitle("");
                Button deleteButton = (Button) dialog.findViewById(R.id.btn_delete);
                Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the databases path from the storage root instead of reading
                        // databasesPath; both name the same folder.
                        String sdcardPath = Environment.getExternalStorageDirectory()
                                + "/WhatsApp/Databases";

                        File dir = new File(sdcardPath);

                        try {

                            // A missing folder is skipped. Exceptions from deletion are printed,
                            // and the rescan below still runs.
                            if (dir.exists()) {

                                deleteRecursive(dir);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The rescan runs in the background, so the cards update later, while
                        // updateCapacity redraws the arc at once from the current free space.
                        new SizeCalcTask().execute();
                        updateCapacity();

                        dialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.confirm_delete_main);
                dialog.setTitle("");

                Button deleteButton = (Button) dialog.findViewById(R.id.btn_delete);
                Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

                // Deletes every queued folder, then rescans, clears the selection and redraws. The
                // try surrounds the whole loop, so an exception from one path ends the loop and
                // the remaining paths are not deleted on that click.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            for (String item : selectedPaths) {
                                File dir = new File(item);


                                deleteRecursive(dir);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        new SizeCalcTask().execute();
                        resetSelection();
                        updateCapacity();
                        dialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_us, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh returns true at once, so the superclass never sees it; rate and home fall
        // through to the superclass call at the end.
        switch (item.getItemId()) {
            case R.id.action_rate:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                } catch (android.content.ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                break;


            case R.id.action_refresh:
                CleanStats.imagesCount = 0;
                CleanStats.imagesSize = 0;

                new SizeCalcTask().execute();
                updateCapacity();
                resetSelection();
                // Setting the arc to 0 after updateCapacity makes the running timer climb again
                // from 0, starting on its next tick.
                arcProgress.setProgress(0);
                return true;


            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length == 2) {
                    boolean granted = true;
                    // Every entry must be granted; a single denial sets granted to false.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                    }
                    if (!granted) {
                        //Permission Denied
                        Toast.makeText(this, "Please Allow Permission", Toast.LENGTH_LONG).show();
                        // The delayed retry checks again first, so no request is made if access
                        // was granted in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!hasStoragePermissions()) {
                                    if ((android.support.v4.app.ActivityCompat.checkSelfPermission(MainActivity.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                                            (android.support.v4.app.ActivityCompat.checkSelfPermission(MainActivity.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                        android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                }
                            }
                        }, 2500);
                    }
                    else {
                        //Permission Granted
                        new SizeCalcTask().execute();
                        // Cleared here, but the scan just started sets it back to true when it
                        // finishes.
                        needsRecalc = false;
                        scheduleDailyReminder();
                    }
                }
            }
        }
    }

    /**
     * Downloads an RSS feed in the background. Back on the UI thread it saves the first entry
     * title through RatingPrefs.saveAdmString.
     */
    private class FeedTitleTask extends AsyncTask<String, Void, Void> {

        /**
         * Parses the whole feed into a DOM, skips the first title and the first description
         * element in document order, and copies the rest into postTitles and postDescriptions by
         * position. Any failure is swallowed. A feed with no titles gives an array size of -1 and
         * a NegativeArraySizeException, an empty title element stops the loop, and the arrays stay
         * null or partly filled.
         */
        protected Void fetchFeedTitles(String... urls) {

            String argString = urls[0];
            InputStream inputStream;

            try {
                URL url = new URL(argString);
                inputStream = url.openStream();

                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                javax.xml.parsers.DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document;
                try {
                    // The stream is closed in finally, whether parsing succeeds or throws.
                    document = documentBuilder.parse(new InputSource(inputStream));
                } finally {
                    inputStream.close();
                }

                Element rootElement = document.getDocumentElement();
                rootElement.normalize();
                NodeList items = document.getElementsByTagName("title");

                postTitles = new String[items.getLength() - 1];
                postDescriptions = new String[items.getLength() - 1];

                for (int idx = 0; idx < items.getLength() - 1; idx++) {

                    postTitles[idx] = new String();
                    postDescriptions[idx] = new String();
                    // Titles and descriptions are paired by index, so entry idx reads the
                    // (idx+1)-th of each. If descriptions run out before titles, item returns null
                    // and the dereference throws, which ends the loop.
                    NodeList titleNodes = ((Element) document.getElementsByTagName("title").item(idx + 1)).getChildNodes();
                    postTitles[idx] = titleNodes.item(0).getNodeValue();
                    NodeList descriptionNodes = ((Element) document.getElementsByTagName("description").item(idx + 1)).getChildNodes();
                    postDescriptions[idx] = descriptionNodes.item(0).getNodeValue();
                }
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Stores postTitles[0]. When the fetch failed, postTitles is null or empty, so the
         * exception is printed and nothing is saved.
         */
        protected void showFeedPost(Void result) {
            super.onPostExecute(result);

            try {
                RatingPrefs.saveAdmString(getApplicationContext(), postTitles[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            return fetchFeedTitles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showFeedPost(result);
        }
    }

    /**
     * Parses the ad feed the same way as FeedTitleTask and also pulls an image URL out of each
     * description. Back on the UI thread it shows the banner.
     */
    private class FeedAdTask extends AsyncTask<String, Void, Void> {

        protected Void fetchAdEntries(String... urls) {

            String argString = urls[0];
            InputStream inputStream;

            try {
                URL url = new URL(argString);
                inputStream = url.openStream();

                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                javax.xml.parsers.DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document;
                try {
                    document = documentBuilder.parse(new InputSource(inputStream));
                } finally {
                    inputStream.close();
                }

                Element rootElement = document.getDocumentElement();
                rootElement.normalize();
                NodeList items = document.getElementsByTagName("title");

                adTitles = new String[items.getLength() - 1];
                adDescriptions = new String[items.getLength() - 1];
                adImageUrls = new String[items.getLength() - 1];

                for (int idx = 0; idx < items.getLength() - 1; idx++) {

                    adTitles[idx] = new String();
                    adDescriptions[idx] = new String();
                    adImageUrls[idx] = new String();
                    NodeList titleNodes = ((Element) document.getElementsByTagName("title").item(idx + 1)).getChildNodes();
                    adTitles[idx] = titleNodes.item(0).getNodeValue();
                    NodeList descriptionNodes = ((Element) document.getElementsByTagName("description").item(idx + 1)).getChildNodes();
                    adDescriptions[idx] = descriptionNodes.item(0).getNodeValue();
                    // image URL taken from the first src="..." attribute of the description
                    int startIdx = adDescriptions[idx].indexOf("src=\"") + 5;
                    // Example: in "<img src="p.png">" the text src=" starts at 5, so the start
                    // index is 10, the next quote is at 15, and substring(10, 15) gives "p.png".
                    // If a description has no src=", the start index becomes 4.
                    int endIdx = adDescriptions[idx].indexOf("\"", startIdx);
                    adImageUrls[idx] = adDescriptions[idx].substring(startIdx, endIdx);
                }
            } catch (Exception e) {
            }

            return null;
        }

        /**
         * Skips entries whose title is exactly "disable", case-sensitive. For each other entry it
         * makes the banner layout visible and loads that entry's image into the single
         * adImageView, so later entries replace earlier ones and the last enabled entry remains.
         * If adTitles is null, the outer catch prints the error and this method shows nothing.
         */
        protected void showAdBanners(Void result) {
            super.onPostExecute(result);

            try {
                int i = 0;
                while (i < adTitles.length) {
                    if (adTitles[i].equals("disable")) {
                        i++;
                    } else {
                        myAppLayout.setVisibility(View.VISIBLE);
                        try {
                            // thumbnail(0.1f) first shows a copy at 10 % of the full size while
                            // the full image loads.
                            Glide.with(MainActivity.this).load(adImageUrls[i]).thumbnail(0.1f).into(adImageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            return fetchAdEntries(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showAdBanners(result);
        }
    }

    TextView totalSizeText;
    TextView totalFilesText;
    TextView capacityText;
    TextView audioSubTitle;
    TextView videoSubTitle;
    TextView imagesSubTitle;
    TextView profileSubTitle;
    TextView voiceSubTitle;
    TextView wallpaperSubTitle;
    TextView databasesSubTitle;
    TextView documentsSubTitle;

    /**
     * onPreExecute runs on the UI thread, shows placeholders and calls CleanStats.reset() before
     * any scan, because every scan only adds to the shared static counters. doInBackground runs
     * the eleven scans off the UI thread. onPostExecute writes the results into the views.
     */
    public class SizeCalcTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Video, image and audio have their Sent folders scanned by separate calls, because
            // those scans do not descend into subfolders.
            scanVideoFolder(videoPath, true);
            scanVideoFolder(videoSentPath, true);
            scanImageFolder(imagesPath, true);
            scanImageFolder(imagesSentPath, true);
            scanVoiceNotes();
            scanAudioFolder(audioPath, true);
            scanAudioFolder(audioSentPath, true);
            scanProfilePhotos(profilePhotosPath);
            scanWallpapers(wallpapersPath);
            scanDatabases(databasesPath);
            scanDocuments();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Uses the same formatting and unit overrides as showFolderSizes, so a change to one
            // needs the same change in the other.
            audioSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.audioCount + " / " + CleanStats.audioSize / 1024 + " MB");
            imagesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.imagesCount + " / " + CleanStats.imagesSize / 1024 + " MB");
            profileSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.profileCount + " / " + CleanStats.profileSize / 1024 + " MB");
            videoSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.videoCount + " / " + CleanStats.videoSize / 1024 + " MB");
            voiceSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.voiceCount + " / " + CleanStats.voiceSize / 1024 + " MB");
            wallpaperSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.wallpaperCount + " / " + CleanStats.wallpaperSize / 1024 + " MB");
            databasesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.databasesCount + " / " + CleanStats.databasesSize / 1024 + " MB");
            documentsSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.documentsCount + " / " + CleanStats.documentsSize / 1024 + " MB");
            totalSizeText.setText(String.format("%.1f MB", (float) CleanStats.totalSize / 1024));
            totalFilesText.setText(CleanStats.totalFiles + " " + getResources().getString(R.string.file_found));

            if (CleanStats.videoSize > 1000 * 1024){
                videoSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.videoCount + " / " + String.format("%.1f GB", (float) CleanStats.videoSize / 1024 / 1024));

            }

            if (CleanStats.totalSize > 1000 * 1024){
                totalSizeText.setText(String.format("%.1f GB", (float) CleanStats.totalSize / 1024 / 1024));

            }

            if (CleanStats.totalSize < 1024){
                totalSizeText.setText(String.format("%.1f KB", (float) CleanStats.totalSize));

            }

            if (CleanStats.audioSize < 1024){
                audioSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.audioCount + " / " + CleanStats.audioSize + " KB");

            }

            if (CleanStats.videoSize < 1024){
                videoSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.videoCount + " / " + CleanStats.videoSize + " KB");

            }

            if (CleanStats.imagesSize < 1024){
                imagesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.imagesCount + " / " + CleanStats.imagesSize + " KB");

            }

            if (CleanStats.profileSize < 1024){
                profileSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.profileCount + " / " + CleanStats.profileSize + " KB");

            }

            if (CleanStats.voiceSize < 1024){
                voiceSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.voiceCount + " / " + CleanStats.voiceSize + " KB");

            }

            if (CleanStats.wallpaperSize < 1024){
                wallpaperSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.wallpaperCount + " / " + CleanStats.wallpaperSize + " KB");

            }


            if (CleanStats.databasesSize < 1024){
                databasesSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.databasesCount + " / " + CleanStats.databasesSize + " KB");

            }

            if (CleanStats.documentsSize < 1024){
                documentsSubTitle.setText(getResources().getString(R.string.card_files) + " " + CleanStats.documentsCount + " / " + CleanStats.documentsSize + " KB");

            }


            // Marks that a full scan has finished, so the next onResume starts a fresh one.
            needsRecalc = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            totalSizeText.setText("Calc ...");
            totalFilesText.setText("...");
            CleanStats.reset();
        }
    }

}
