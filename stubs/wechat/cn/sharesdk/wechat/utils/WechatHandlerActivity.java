package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's handler activity (not the SDK): it turns the intent that starts it
 * into one callback. Extra EXTRA_REQUEST "get" calls onGetMessageFromWXReq, anything else
 * onShowMessageFromWXReq; extra EXTRA_EXT_INFO makes the message an app-extend one with that
 * extInfo, extra EXTRA_TITLE alone a message without a media object; with neither the message is
 * null.
 */
public abstract class WechatHandlerActivity extends Activity {

    public static final String EXTRA_REQUEST = "wechat.request";
    public static final String EXTRA_TITLE = "wechat.title";
    public static final String EXTRA_EXT_INFO = "wechat.extInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = null;
        if (intent.hasExtra(EXTRA_EXT_INFO) || intent.hasExtra(EXTRA_TITLE)) {
            msg = new WXMediaMessage();
            msg.title = intent.getStringExtra(EXTRA_TITLE);
            if (intent.hasExtra(EXTRA_EXT_INFO)) {
                WXAppExtendObject obj = new WXAppExtendObject();
                obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
                msg.mediaObject = obj;
            }
        }
        if ("get".equals(intent.getStringExtra(EXTRA_REQUEST))) {
            onGetMessageFromWXReq(msg);
        } else {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
