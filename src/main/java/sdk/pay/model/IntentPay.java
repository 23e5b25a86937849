/*
 * Opens a payment link given as an intent: URI through the system, as a static helper with no
 * state. The URI is parsed, limited to browsable handlers and launched in a new task. The optional
 * leave listener is told afterwards whether the launch worked or not.
 */
package sdk.pay.model;

import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

import sdk.pay.base.PayBase;
import sdk.pay.utils.ErrorReporter;

/**
 * <p>intent支付
 */
public class IntentPay {

    public static void launchIntentUrl(Context context, String url, PayBase.LeaveListener leaveListener) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // drop any explicit target so only browsable activities can handle it
            intent.setComponent(null);
            intent.setSelector(null);
            // setFlags replaces every flag parsed from the URI and keeps only
            // FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in order to start an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report("intentPay exception message = " + e.getMessage());
        } finally {
            // This runs in finally, so prepareLeave is called even when parsing fails or
            // startActivity throws.
            if (leaveListener != null) {
                leaveListener.prepareLeave();
            }
        }
    }

}
