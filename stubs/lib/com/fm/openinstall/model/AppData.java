/*
 * Stand-in for AppData of the OpenInstall SDK (com.fm.openinstall.model), which no registry
 * serves: the channel and the data an install link carried.
 */
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
