package sdk.pay.constant;

/**
 * The servers in use. The base urls are the system's defaults; apiServer and orderServer are the
 * ones chosen from the server list, or the defaults when the list can't be had.
 */
public final class PayGlobals {

    public static String apiBaseUrl;
    public static String payBaseUrl;
    public static String apiServer;
    public static String orderServer;
    public static String payTypeUrl;
    public static String payStatusUrl;

    public static void setApiServer(String url) {
        apiServer = url;
        payTypeUrl = url + "/services/getPayTypes";
        payStatusUrl = url + "/services/getPayStatus";
    }

    /**
     * Sets only the server; no urls derive from it.
     */
    public static void setOrderServer(String url) {
        orderServer = url;
    }
}
