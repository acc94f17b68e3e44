/*
 * Keeps download callbacks in two separate stores: a HashMap keyed by RecyclerView.ViewHolder and
 * a plain ArrayList. Each add overload, clear method and getter touches only its own store. The
 * getters return the live collections.
 */
package org.valdara.ValdaraModel;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.valdara.ValdaraUtils.DownloadTaskManager;

public class TaskHolder {
    private HashMap<RecyclerView.ViewHolder, DownloadTaskManager.TaskDownloadCallback> fileDownloadListenerMap = new HashMap<>();
    private List<DownloadTaskManager.TaskDownloadCallback> taskDownloadCallableList = new ArrayList<>();

    public void add(RecyclerView.ViewHolder holder, DownloadTaskManager.TaskDownloadCallback callback){
        // A second add for the same holder replaces its earlier callback, because HashMap.put
        // keeps one value per key.
        fileDownloadListenerMap.put(holder, callback);
    }

    public void add(DownloadTaskManager.TaskDownloadCallback callback){
        // Duplicates are kept: adding the same callback twice stores it twice.
        taskDownloadCallableList.add(callback);
    }

    public void clear(){
        fileDownloadListenerMap.clear();
    }

    public void clearList(){
        taskDownloadCallableList.clear();
    }

    public HashMap<RecyclerView.ViewHolder, DownloadTaskManager.TaskDownloadCallback> getFileDownloadListenerMap() {
        return fileDownloadListenerMap;
    }

    public List<DownloadTaskManager.TaskDownloadCallback> getTaskDownloadCallableList() {
        return taskDownloadCallableList;
    }
}
