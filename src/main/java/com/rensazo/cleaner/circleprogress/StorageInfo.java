package com.rensazo.cleaner.circleprogress;

/**
 * Free and total bytes of one storage volume.
 */
public class StorageInfo {
    public long free;
    public long total;

    public StorageInfo(long free, long total) {
        this.free = free;
        this.total = total;
    }
}
