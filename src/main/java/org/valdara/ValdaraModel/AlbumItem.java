/*
 * Plain data model for an album: an int id, five text fields (name, label, digest, cover URL,
 * details) and a list of AppItem entries. Each has a getter and setter that store and return the
 * value as given. toString joins every field into one line.
 */
package org.valdara.ValdaraModel;

import java.util.List;

public class AlbumItem {
    private int id;
    private String albumName;
    private String albumLabel;
    private String albumDigest;
    private String albumCoverUrl;
    private String albumDetails;

    /**
     * Starts null, and getAlbumApplicationList returns null until the setter runs. The setter
     * stores the caller's list, so later changes to that list show here.
     */
    private List<AppItem> albumApplicationList;

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumLabel(String albumLabel) {
        this.albumLabel = albumLabel;
    }

    public void setAlbumDigest(String albumDigest) {
        this.albumDigest = albumDigest;
    }

    public void setAlbumCoverUrl(String albumCoverUrl) {
        this.albumCoverUrl = albumCoverUrl;
    }

    public void setAlbumDetails(String albumDetails) {
        this.albumDetails = albumDetails;
    }

    public void setAlbumApplicationList(List<AppItem> albumApplicationList) {
        this.albumApplicationList = albumApplicationList;
    }

    public int getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumLabel() {
        return albumLabel;
    }

    public String getAlbumDigest() {
        return albumDigest;
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getAlbumDetails() {
        return albumDetails;
    }

    public List<AppItem> getAlbumApplicationList() {
        return albumApplicationList;
    }

    @Override
    public String toString() {
        // Null strings print as the word null, and the list is printed through its own toString.
        return "AlbumItem{" +
                "id=" + id +
                ", albumName='" + albumName + '\'' +
                ", albumLabel='" + albumLabel + '\'' +
                ", albumDigest='" + albumDigest + '\'' +
                ", albumCoverUrl='" + albumCoverUrl + '\'' +
                ", albumDetails='" + albumDetails + '\'' +
                ", albumApplicationList=" + albumApplicationList +
                '}';
    }
}
