/*
 * Starts WXEntryActivity with intents built from WechatHandlerActivity's extras and checks which
 * ones show a toast. Only ext info without a request is shown, as its own text.
 */
package com.pelbelia.wave.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import sdk.pay.PayTestSupport;

public class WXEntryActivityTest extends PayTestSupport {

    private static void start(Intent intent) {
        // setClass points the bare intent at the entry activity in the application's package.
        intent.setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // Runs the main looper, so work the activity posts, toasts included, happens before the
        // assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appExtendMessageShowsItsExtInfo() {
        start(new Intent().putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "order 42"));
        assertEquals("order 42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMessagesShowNothing() {
        start(new Intent().putExtra(WechatHandlerActivity.EXTRA_TITLE, "text only"));
        start(new Intent());
        start(new Intent().putExtra(WechatHandlerActivity.EXTRA_REQUEST, "get")
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "order 43"));
        // The count is zero after all three starts, including the request that carries ext info.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
