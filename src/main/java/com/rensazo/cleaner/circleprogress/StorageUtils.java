package com.rensazo.cleaner.circleprogress;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Reads the free and total space of the internal and external storage volumes.
 */
public class StorageUtils {

    public static StorageInfo getInternalStorageInfo() {
        return readStatFs(Environment.getDataDirectory());
    }

    public static StorageInfo getExternalStorageInfo(Context context) {
        return readStatFs(Environment.getExternalStorageDirectory());
    }

    private static StorageInfo readStatFs(File volume) {
        StatFs stat = new StatFs(volume.getPath());
        long blockSize = stat.getBlockSize();
        return new StorageInfo(stat.getAvailableBlocks() * blockSize, stat.getBlockCount() * blockSize);
    }

    /**
     * A byte count in the largest unit that keeps it at 1 or more, with one decimal: 1610612736
     * gives "1.5 GB".
     */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%.1f %s", size, units[unit]);
    }
}
