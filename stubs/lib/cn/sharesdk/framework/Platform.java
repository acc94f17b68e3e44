/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: the share
 * target that OnekeyShare hands to its PlatformActionListener; the app reads nothing of it.
 */
package cn.sharesdk.framework;

public class Platform {
}
