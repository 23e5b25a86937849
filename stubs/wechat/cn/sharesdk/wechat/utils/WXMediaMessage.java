package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's message (not the SDK): a title and a media object.
 */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public IMediaObject mediaObject;
}
