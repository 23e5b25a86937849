package sdk.pay.listener;

public interface PayGetPayTypeListener {
    /**
     * Called on the UI thread once the pay types are stored; read them with getPayTypeModels.
     */
    void onPayDataResult();
}
