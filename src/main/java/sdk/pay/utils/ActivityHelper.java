package sdk.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import sdk.pay.constant.PayConstant;
import sdk.pay.constant.PayGlobals;

/**
 * Holds the SDK's preferences: the cached server list and the count and position in each of its
 * two lists.
 */
public final class ActivityHelper {

    public final SharedPreferences prefs;

    public ActivityHelper(Activity activity) {
        // MODE_PRIVATE keeps the file to this app.
        prefs = activity.getSharedPreferences(PayConstant.sharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * Forgets the api list's count, position and chosen server.
     */
    public void clearApiServers() {
        // apply writes in the background, so the removals may not be on disk yet when this
        // returns.
        prefs.edit().remove(PayConstant.sharedPrefServersSumKey)
                .remove(PayConstant.sharedPrefServersCurrentKey).apply();
        // Only the server is dropped; payTypeUrl and payStatusUrl keep their last values until
        // setApiServer runs again.
        PayGlobals.apiServer = null;
    }

    /**
     * Forgets the order list's count, position and chosen server.
     */
    public void clearOrderServers() {
        prefs.edit().remove(PayConstant.sharedPrefOrderServersSumKey)
                .remove(PayConstant.sharedPrefOrderServersCurrentKey).apply();
        PayGlobals.orderServer = null;
    }
}
