/*
 * Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk.wechat.utils), which no registry serves: a
 * message that WeChat hands to the app, holding its media object.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    /** The kinds of media a message carries (e.g. WXAppExtendObject). */
    public interface IMediaObject {
    }
}
