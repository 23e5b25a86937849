package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's app-extend media object (not the SDK): the extra info an app sent.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
