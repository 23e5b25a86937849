/*
 * Builds one PayProcessor and forwards each call to it. The calls that need merchant parameters
 * are checked with isInitialized first; a refused call reports INIT_PARAMS_ERROR through the
 * processor's exception notice and does nothing else.
 */
package sdk.pay;

import android.app.Activity;

import java.util.List;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.listener.Pay;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;

/**
 * Thin facade over PayProcessor. All calls except getPayStatus and destroy are refused unless
 * isInitialized() returns true.
 */
public class PayUtil implements Pay {

    /**
     * Declared as BasePay but always holds a PayProcessor, created in the six-argument constructor
     * that the other two constructors chain to.
     */
    private BasePay payService;

    public PayUtil(Activity activity, PayUtilCallBack payCallBack) {
        // The payment status is not queried, and no merchant parameters are given.
        this(activity, payCallBack, false);
    }

    public PayUtil(Activity activity, PayUtilCallBack payCallBack, boolean queryable) {
        // The appid, key and vector are all null, so setPayParam is the only way to supply them
        // here.
        this(activity, null, null, null, payCallBack, queryable);
    }

    public PayUtil(Activity activity, String appId, String key, String vector, PayUtilCallBack payCallBack, boolean queryable) {
        payService = new PayProcessor(activity, appId, key, vector, payCallBack, queryable);
    }

    @Override
    public void setPayParam(String... value) {
        // Not guarded by isInitialized, so it can be called before initialization to supply the
        // parameters that the shorter constructors leave null.
        payService.setPayParam(value);
    }

    @Override
    public void getPayType(final TokenParam params, PayGetPayTypeListener getPayTypeListener) {
        if (payService.isInitialized()) {
            payService.getPayType(params, getPayTypeListener);
        } else {
            payService.notifyPayException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }
    }

    @Override
    public void pay(final String payType, final TokenParam params) {
        if (payService.isInitialized()) {
            payService.pay(payType, params);
        } else {
            payService.notifyPayException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }
    }

    @Override
    public void getPayStatus(PayGetPayStatusListener getPayStatusListener) {
        // Forwarded even when the processor is not initialized, unlike the guarded calls.
        payService.getPayStatus(getPayStatusListener);
    }

    @Override
    public List<PayTypeModel> getPayTypeModels() {
        List<PayTypeModel> payTypeModels;
        // Returns null when not initialized, after sending the exception notice, so callers must
        // check for null.
        if (payService.isInitialized()) {
            payTypeModels = payService.getPayTypeModels();
        } else {
            payService.notifyPayException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
            payTypeModels = null;
        }
        return payTypeModels;
    }

    @Override
    public void destroy() {
        payService.destroy();
    }
}
