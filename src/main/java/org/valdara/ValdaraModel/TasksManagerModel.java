/*
 * Holds one download task and turns it into ContentValues through toContentValues, the only method
 * with logic. versioncode and status have setters but no getters, so they reach the database but
 * cannot be read back from this object.
 */
package org.valdara.ValdaraModel;

import android.content.ContentValues;

/**
 * A row of the tasksmanager table: one download task. Its id is FileDownloader's id for url and
 * path; size, package name and version code go to the columns data_1 to data_3; status "0" is
 * unfinished, "1" finished.
 */
public class TasksManagerModel {

    private int id;
    private String name;
    private String url;
    private String path;
    private String icon;
    private String size;
    private String packageName;
    private int versioncode;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The keys must match the table's column names exactly. Every field is written, so a field
     * that was never set goes in as null, or 0 for the ints.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The id is included, so the row keeps the id computed for url and path instead of one the
        // database would assign.
        values.put("id", id);
        values.put("name", name);
        values.put("url", url);
        values.put("path", path);
        values.put("icon", icon);
        // Stored as text, for example "0" while unfinished; it is null if setStatus was never
        // called.
        values.put("status", status);
        values.put("data_1", size);
        values.put("data_2", packageName);
        // 0 when setVersioncode was never called.
        values.put("data_3", versioncode);
        return values;
    }
}
