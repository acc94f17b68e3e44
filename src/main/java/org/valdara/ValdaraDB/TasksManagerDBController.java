/*
 * Stores download tasks in the "tasksmanager" table, with each row's id taken from
 * FileDownloader's id for its url and path. A status text marks the rows: addTask writes "0",
 * updateTaskStatus writes "1", and getAllTasks returns only the "0" rows. A task marked "1"
 * therefore leaves the list until addTask is called again with the same url and path, which sets
 * it back to "0". The columns data_1, data_2 and data_3 hold size, package name and version code.
 */
package org.valdara.ValdaraDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

import org.valdara.ValdaraLogic.ValdaraApplication;
import org.valdara.db.DatabaseHelper;
import org.valdara.ValdaraModel.TasksManagerModel;
import org.valdara.ValdaraUtils.LogUtil;

/**
 * Controls the download tasks table.
 */
public class TasksManagerDBController {

    private static final String TAG = "TMDBController";

    private final SQLiteDatabase db;

    public TasksManagerDBController() {
        db = new DatabaseHelper(ValdaraApplication.getInstance()).getWritableDatabase();
    }

    public List<TasksManagerModel> getAllTasks() {
        // There is no ORDER BY here, so the base order is whatever SQLite returns, and reading
        // backwards from the last row reverses that order.
        Cursor c = db.query("tasksmanager", null, "status=?", new String[]{"0"}, null, null, null);
        List<TasksManagerModel> list = new ArrayList<>();
        try {
            if (!c.moveToLast()) {
                return list;
            }
            do {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setIcon(c.getString(c.getColumnIndex("icon")));
                // The generic data columns carry the task's size, package name and version code.
                model.setSize(c.getString(c.getColumnIndex("data_1")));
                model.setPackageName(c.getString(c.getColumnIndex("data_2")));
                model.setVersioncode(c.getInt(c.getColumnIndex("data_3")));
                list.add(model);
            } while (c.moveToPrevious());
        } finally {
            if(c != null)
                c.close();
        }
        return list;
    }

    public TasksManagerModel addTask(String url, String path,String icon,String name,String size,String packageName,int versioncode) {

        // Returns null without touching the table when url or path is null or empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path))
            return null;

        // have to use FileDownloadUtils.generateId to associate TasksManagerModel with FileDownloader
        final int generatedId = FileDownloadUtils.generateId(url, path);
        TasksManagerModel tasksManagerModel = new TasksManagerModel();
        tasksManagerModel.setId(generatedId);
        tasksManagerModel.setName(name);
        tasksManagerModel.setUrl(url);
        tasksManagerModel.setPath(path);
        tasksManagerModel.setIcon(icon);
        tasksManagerModel.setSize(size);
        tasksManagerModel.setPackageName(packageName);
        tasksManagerModel.setVersioncode(versioncode);
        tasksManagerModel.setStatus("0");

        final long result = db.insert("tasksmanager", null, tasksManagerModel.toContentValues());
        boolean succeed = result != -1;
        LogUtil.d(TAG,"success = "+succeed);
        // When the insert fails, the row with this id is switched back to status "0". Only status
        // is updated, so the returned model's name, size and other fields may differ from the
        // values already stored.
        if(!succeed){
            // the task already exists: mark it active again
            ContentValues values = new ContentValues();
            values.put("status", "0");
            boolean updateTask = db.update("tasksmanager", values, "id = ?", new String[]{"" + generatedId}) > 0;
            if(updateTask){
                return tasksManagerModel;
            }
        }

        // This is reached with succeed false only when the fallback update changed no row, and in
        // that case it returns null.
        return succeed ? tasksManagerModel : null;
    }

    /**
     * Setting status "1" hides the task from getAllTasks without deleting its row.
     */
    public void updateTaskStatus(int id) {
        ContentValues values = new ContentValues();
        values.put("status", "1");
        db.update("tasksmanager", values, "id = ?", new String[]{"" + id});
    }

    public void deleteTask(int id) {
        db.delete("tasksmanager", "id = ?", new String[]{"" + id});
    }

    public void deleteAllTask() {
        db.delete("tasksmanager", null, null);
    }


}
