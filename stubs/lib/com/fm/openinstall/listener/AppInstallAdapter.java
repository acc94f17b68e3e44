/*
 * Stand-in for AppInstallAdapter of the OpenInstall SDK (com.fm.openinstall.listener), which no
 * registry serves: receives the install data from OpenInstall.getInstall.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
