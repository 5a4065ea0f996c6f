/*
 * Holds one listed file's name, path and size. Size starts at 0 until setSize sets it, and
 * FileAdapter displays it through CleanStats.fileSize.
 */
package com.rensazo.cleaner.files;

public class FileItem {

    protected String name;
    protected String path;
    protected long size=0;

    public String getPath() {
        return path;
    }
    public void setSize(long s){
        size=s;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize(){
        return size;
    }
}
