/*
 * Tracks download tasks in the "tasksmanager" table, where status "0" means unfinished and "1"
 * means finished. saveTask stores a task under an id derived from its url and path.
 * getUnfinishedTasks reads the status-0 rows back into TasksManagerModel objects. markFinished
 * flips a row to status 1. Size, package name and version code are kept in the generic columns
 * data_1, data_2 and data_3.
 */
package org.valdara.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUtils.LogUtils;

public class TasksDbController {

    private final SQLiteDatabase database;


    public TasksDbController() {
        DatabaseHelper helper = new DatabaseHelper(ValdaraApplication.getInstance());
        database = helper.getWritableDatabase();
    }

    /**
     * read the unfinished items from SQLite.
     */
    public List<TasksManagerModel> getUnfinishedTasks() {
        // Status is bound as the string "0", the same form saveTask writes.
        String status = String.valueOf(0);
        final Cursor c = database.query("tasksmanager", null,
                "status=?",
                new String[]{status}, null, null, null);

        List<TasksManagerModel> list = new ArrayList<TasksManagerModel>();
        TasksManagerModel taskModel = null;
        try {
            // The query has no ORDER BY, and walking from last to first returns rows in the
            // reverse of SQLite's order; with no rows the list is empty.
            if (c.moveToLast()) {
                do {
                    taskModel = new TasksManagerModel();
                    taskModel.setId(c.getInt(c.getColumnIndex("id")));
                    taskModel.setName(c.getString(c.getColumnIndex("name")));
                    taskModel.setUrl(c.getString(c.getColumnIndex("url")));
                    taskModel.setPath(c.getString(c.getColumnIndex("path")));
                    taskModel.setIcon(c.getString(c.getColumnIndex("icon")));
                    taskModel.setSize(c.getString(c.getColumnIndex("data_1")));
                    taskModel.setPackageName(c.getString(c.getColumnIndex("data_2")));
                    taskModel.setVersioncode(c.getInt(c.getColumnIndex("data_3")));
                    list.add(taskModel);
                } while (c.moveToPrevious());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }


    //保存数据
    public TasksManagerModel saveTask(String url, String path, String icon, String name, String size, String packname, int versioncode) {
        // Without both url and path no id can be derived, so null is returned and nothing is
        // written.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        // The same url and path always yield the same id, so saving a task a second time collides
        // with the row already stored.
        final int id = FileDownloadUtils.generateId(url, path);

        TasksManagerModel tasksManagerModel = new TasksManagerModel();
        tasksManagerModel.setId(id);
        tasksManagerModel.setName(name);
        tasksManagerModel.setUrl(url);
        tasksManagerModel.setPath(path);
        tasksManagerModel.setIcon(icon);
        tasksManagerModel.setSize(size);
        tasksManagerModel.setPackageName(packname);
        tasksManagerModel.setVersioncode(versioncode);

        tasksManagerModel.setStatus(String.valueOf(0));

        long result = database.insert("tasksmanager", null, tasksManagerModel.toContentValues());


        boolean success = (result != -1);

        LogUtils.debug("TMDBController","success = "+success);

        // When the insert fails, for example because the id already exists, the existing row is
        // reset to status 0 so it counts as unfinished again. The returned model carries the new
        // arguments, but the stored name, icon and other columns keep their old values.
        if (!success) {
            ContentValues values = new ContentValues();
            values.put("status", String.valueOf(0));
            int count = database.update("tasksmanager", values,
                    "id = ?",
                    new String[]{String.valueOf(id)});

            if (count > 0) {
                return tasksManagerModel;
            }
        }
        // Null only when both the insert and the status reset touched no row.
        return success ? tasksManagerModel : null;
    }

    //mark as finished by id
    public void markFinished(int id) {
        ContentValues values = new ContentValues();
        values.put("status", String.valueOf(1));
        // If no row has this id, nothing changes.
        database.update("tasksmanager", values, "id = ?", new String[]{String.valueOf(id)});
    }
}
