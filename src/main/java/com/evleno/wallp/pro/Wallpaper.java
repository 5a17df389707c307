/*
 * A plain data holder for one wallpaper. It is filled by the list parser or by Gson, sent between
 * screens through Intent extras via Serializable, and compared by id alone.
 */
package com.evleno.wallp.pro;

import java.io.Serializable;

/**
 * One wallpaper of the server's list. It travels between screens as the Intent extra "object";
 * two wallpapers are the same when their ids are.
 */
class Wallpaper implements Serializable {
    /**
     * The only field that equals and hashCode use, so favourites and list lookups depend on it.
     */
    private String id;
    private String name;
    private String fileName;
    private String downloads;
    private String resolution;
    private String size;

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // Thumbnails share the full image's file name, under the thumbnail folder.
    String getThumbnail() {
        return fileName;
    }

    String getDownloads() {
        return downloads;
    }

    void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    String getResolution() {
        return resolution;
    }

    void setResolution(String resolution) {
        this.resolution = resolution;
    }

    String getSize() {
        return size;
    }

    void setSize(String size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        // A wallpaper with a null id equals nothing, not even itself.
        return o instanceof Wallpaper && id != null && id.equals(((Wallpaper) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
