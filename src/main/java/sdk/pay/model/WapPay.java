/*
 * Opens a payment URL held by the base class in the same way IntentPay.launchIntentUrl does, but
 * as a PayBase subclass. startPay stores the leave listener and then calls openWapUrl. openWapUrl
 * parses the URL, limits it to browsable handlers in a new task, and calls notifyPrepareLeave in
 * its finally block.
 */
package sdk.pay.model;

import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

import sdk.pay.base.PayBase;
import sdk.pay.utils.ErrorReporter;
import sdk.pay.utils.Log2;

/**
 * <p>H5&WapPay
 */

public class WapPay extends PayBase {

    public WapPay(String url, Context context) {
        super(url, context);
    }

    /*打开wap支付链接*/
    private void openWapUrl() {
        Log2.debug("wapPay url = " + getUrl());
        try {
            // With URI_INTENT_SCHEME, parseUri reads intent: URIs and also wraps plain links such
            // as http ones in an ACTION_VIEW intent.
            Intent intent = Intent.parseUri(getUrl(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // setFlags drops any flags parsed from the URI and keeps only FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report("wapPay exception message = " + e.getMessage());
        } finally {
            notifyPrepareLeave();
        }
    }
    /**提交支付
     */
    @Override
    public void startPay(LeaveListener leaveListener) {
        this.leaveListener = leaveListener;
        openWapUrl();
    }
}
