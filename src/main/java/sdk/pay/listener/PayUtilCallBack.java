package sdk.pay.listener;

public interface PayUtilCallBack {
    /**
     * Called on the UI thread with the message of the failure.
     */
    void onPayException(String msg);
}
