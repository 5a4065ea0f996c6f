/*
 * Counts the space used by WhatsApp media and backup folders on external storage and posts a
 * notification with the total that opens MainActivity when tapped. onReceive builds each folder
 * path, zeroes the shared static CleanStats.totalSizeKb, then calls addFolderSize once per folder.
 * addFolderSize uses collectFiles to walk the tree and adds each file's size in whole kilobytes to
 * that counter. The total is then formatted as KB, MB or GB and placed between two string
 * resources in the notification text.
 */
package com.rensazo.cleaner.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.rensazo.cleaner.CleanStats;
import com.rensazo.cleaner.MainActivity;
import com.rensazo.w.cleaner.R;

import java.io.File;
import java.util.ArrayList;

public class NotificationEveryDayReceiver extends BroadcastReceiver {
    /**
     * The paths are rebuilt on each broadcast from the external storage root, and sizeText is
     * overwritten in onReceive and read by both notification branches.
     */
    String sentImagesPath = "", databasesPath = "", videoPath, sentVideoPath
            = "", audioPath, sentAudioPath = "", imagesPath, voiceNotesPath = "",
            profilePhotosPath = "", wallpaperPath = "", documentsPath = "", sizeText;
    /**
     * Depth-first walk that appends every regular file under path to files, descending into each
     * sub-folder. listFiles returns null when the path is missing, not a folder or unreadable, so
     * such a path adds nothing instead of failing.
     */
    private void collectFiles(String path, ArrayList<File> files) {
        File dir = new File(path);
        File[] foundFiles = dir.listFiles();
        if (foundFiles != null && foundFiles.length > 0) {
            for (File file : foundFiles) {
                if (file.isFile()) {
                    files.add(file);
                } else if (file.isDirectory()) {
                    collectFiles(file.getAbsolutePath(), files);
                }

            }
        }
    }
    /**
     * Adds to CleanStats.totalSizeKb without resetting it, so the caller must zero it first;
     * otherwise each call piles onto any earlier total.
     */
    void addFolderSize(String folderPath)
    {
        ArrayList<File> files = new ArrayList<>();
        collectFiles(folderPath, files);
        for (File file : files) {
            if (!file.isFile() || file.getName().equals(".nomedia"))
                continue;
            // Integer division truncates per file: a 1,500-byte file adds 1 KB and any file under
            // 1,024 bytes adds nothing, so the total can fall below the real size.
            CleanStats.totalSizeKb += file.length()/1024;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String app_name = context.getResources().getString(R.string.app_name);
        String not_msg = context.getResources().getString(R.string.noti_msg);
        String not_msg_scnd = context.getResources().getString(R.string.noti_msg_scnd);
        // Each path is the storage root plus a fixed WhatsApp sub-folder; a folder that does not
        // exist just contributes zero.
        databasesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Databases";
        wallpaperPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WallPaper";
        imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Images";
        sentImagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Images/Sent";
        voiceNotesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Voice Notes";
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Audio";
        sentAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Audio/Sent";
        videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Video";
        sentVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Video/Sent";
        profilePhotosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Profile Photos";
        documentsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Documents";

        // Reset before summing so this broadcast's total does not add onto the value left from a
        // previous run.
        CleanStats.totalSizeKb = 0;
        // The walk takes in sub-folders, so the Sent folders are counted with their parents.
        addFolderSize(videoPath);
        addFolderSize(imagesPath);
        addFolderSize(voiceNotesPath);
        addFolderSize(audioPath);
        addFolderSize(profilePhotosPath);
        addFolderSize(wallpaperPath);
        addFolderSize(databasesPath);
        addFolderSize(documentsPath);
        // Megabytes are the default and the two checks below override the ends: 2,048 KB gives
        // "2.0 MB". String.format follows the default locale, so the decimal separator may be a
        // comma.
        sizeText = String.format("%.1f MB", (float) CleanStats.totalSizeKb / 1024.0f);

        // Above 1,024,000 KB the text switches to gigabytes by dividing by 1,048,576: 1,536,000 KB
        // gives 1.46, shown as "1.5 GB".
        if (CleanStats.totalSizeKb > 1024.0 * 1000.0 ) {
            sizeText = String.format("%.1f GB", (float) CleanStats.totalSizeKb / 1024.0f / 1024.0f);
        }
        // Under 1,024 KB the raw kilobyte count is shown, so 512 KB becomes "512.0 KB".
        if ( CleanStats.totalSizeKb < 1024.0 ) {
            sizeText = String.format("%.1f KB", (float) CleanStats.totalSizeKb );
        }

        // From Jelly Bean on, the support builder and a task stack are used; older versions fall
        // back to the plain Notification builder.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(
                            context)
                            .setSmallIcon(
                                    R.mipmap.ic_launcher)
                            .setContentTitle(
                                    app_name)
                            .setAutoCancel(
                                    true)
                            .setContentText(not_msg + " " + sizeText + " " + not_msg_scnd);
            Intent resultIntent = new Intent(
                    context, MainActivity.class);
            // The back stack is built from MainActivity's declared parent activities, so Back from
            // the opened screen follows that hierarchy.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and replaces its
            // extras on each post.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(
                    resultPendingIntent);
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the previous one instead of
            // stacking; the older-version branch uses id 0 the same way.
            mNotifyMgr.notify(
                    124, builder.build());
        }else {PendingIntent pendIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),0);
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(app_name)
                    .setContentText(not_msg + " " + sizeText + " " + not_msg_scnd)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendIntent)
                    .setAutoCancel(true)
                    .getNotification();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0,notification);}

    }

}
