package com.rensazo.cleaner;

/**
 * Counters shared by the dashboard scan, the list adapters and the daily reminder. Sizes are in
 * KB.
 */
public class CleanStats {
    public static int imagesCount, videoCount, audioCount, voiceCount, profileCount, wallpaperCount,
            databasesCount, documentsCount, totalFiles;
    public static long imagesSize, videoSize, audioSize, voiceSize, profileSize, wallpaperSize,
            databasesSize, documentsSize, totalSize;
    // the size of the row an adapter binds
    public static long size, fileSize;
    // what NotificationEveryDayReceiver adds up
    public static long totalSizeKb;

    /**
     * Zeroes what SizeCalcTask fills, before a new scan.
     */
    public static void reset() {
        imagesCount = videoCount = audioCount = voiceCount = profileCount = wallpaperCount = 0;
        databasesCount = documentsCount = totalFiles = 0;
        imagesSize = videoSize = audioSize = voiceSize = profileSize = wallpaperSize = 0;
        databasesSize = documentsSize = totalSize = 0;
    }
}
