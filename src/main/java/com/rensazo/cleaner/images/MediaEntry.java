/*
 * Holds one grid image's name and path. ImageFragment fills both, and ImageAdapter reads only the
 * path.
 */
package com.rensazo.cleaner.images;

public class MediaEntry {
    protected String name;
    protected String path;

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setPath(String path){
        this.path = path;
    }
}
