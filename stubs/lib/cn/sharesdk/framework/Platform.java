/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: the share
 * target that OnekeyShare hands to its PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {
    /** The platform name (e.g. Wechat.NAME), or null when the user picks the target. */
    final String name;

    public Platform(String name) {
        this.name = name;
    }
}
