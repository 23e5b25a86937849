/*
 * Bridges a cocos native layer to PayUtil through one shared instance that holds the Activity,
 * token, callback and PayUtil. initPay must run first to set the Activity and post PayUtil
 * creation, and setTokenParam must run before pay. Each later call posts its PayUtil work to the
 * UI thread. Exceptions and pay-screen statuses go back to the native layer through
 * onCPayException and onCPayStatus.
 */
package sdk.pay.utils.cocos;

import android.app.Activity;
import android.content.Intent;

import sdk.pay.PayUtil;
import sdk.pay.constant.PayExternalConstant;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.Log2;

/**
 * 这个PayUtil专门为cocos用
 */
public class PayforCUtil {
    // 全局Activity
    private Activity activity = null;
    // 指向PayUtil的实例
    private PayUtil payUtil;
    // 支付Token参数
    private TokenParam tokenParam = null;
    // 对外层反回的回调函数
    private PayUtilCallBack callback;
    // 是否查询支付状态
    private boolean queryable;

    /**
     * 获得单例
     */
    public static PayforCUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the same instance as getInstance, typed as Object.
     */
    public static Object getObjectInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first used, which class initialization does once even
         * across threads, on the first getInstance or getObjectInstance call.
         */
        private static final PayforCUtil instance = new PayforCUtil();
    }

    /**
     * 设置Activity并在UI线程创建PayUtil
     */
    public void initPay(Activity activity, boolean queryable) {
        this.activity = activity;
        // With a null activity the field is cleared, but callback, queryable and any existing
        // payUtil stay as they were.
        if (this.activity == null) {
            Log2.log("PayforCUtil activity null");
            return;
        }
        // 把出现的异常通知到cocos层
        this.callback = new PayUtilCallBack() {
            @Override
            public void onPayException(String msg) {
                // A native method with no loaded implementation throws UnsatisfiedLinkError, an
                // Error that a plain Exception catch misses, hence the multi-catch.
                try {
                    onCPayException(msg);
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    Log2.log("not find onCPayException c method");
                }
            }
        };
        this.queryable = queryable;
        // The callback and queryable are set before posting, so the Runnable reads the values from
        // this call.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // payUtil is created later on the UI thread, so pay, getPayType and setPayParam
                // post their calls after this one; getPayUtil called right after initPay may still
                // see null.
                payUtil = new PayUtil(PayforCUtil.this.activity, callback, queryable);
            }
        });
    }


    /**
     * 设置支付Token
     */
    public void setTokenParam(TokenParam tokenParam) {
        this.tokenParam = tokenParam;
    }

    /**
     * 发起支付
     */
    public void pay(final String payParam) {
        // The token is read once here, so a setTokenParam after pay does not change the payment
        // already posted; with no token the call is dropped without a log.
        final TokenParam token = this.tokenParam;
        if (token == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payUtil.pay(payParam, token);
            }
        });
    }

    /**
     * 获取支付方式
     */
    public void getPayType(final PayGetPayTypeListener payTypeListener) {
        // Unlike pay, a null token is passed on to PayUtil as it is.
        final TokenParam token = this.tokenParam;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payUtil.getPayType(token, payTypeListener);
            }
        });
    }

    /**
     * 设置支付扩展参数
     */
    public void setPayParam(final String... params) {
        if (activity == null) {
            Log2.log("PayforCUtil not init");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread because payUtil is only assigned there; params sent
                // while no PayUtil exists are dropped.
                if (payUtil == null) {
                    return;
                }
                // Null or empty varargs, as in setPayParam() with no arguments, make no call.
                if (params == null || params.length <= 0) {
                    return;
                }
                payUtil.setPayParam(params);
            }
        });
    }

    /**
     * 处理支付界面返回的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pay screen's request and result code pair is handled; other results are
        // ignored. The status falls back to ZERO_CODE when the Intent has no PAY_STATUS extra.
        if (PayExternalConstant.REQUEST_CODE == requestCode && PayExternalConstant.RESULT_CODE == resultCode) {
            /**
             * 支付界面回来的
             */
            int payStatus = data.getIntExtra(PayExternalConstant.PAY_STATUS, PayExternalConstant.ZERO_CODE);
            try {
                onCPayStatus(payStatus);
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
                Log2.log("not find onCPayStatus c method");
            }
        }
    }

    /**
     * 将支付异常回调到c层处理
     */
    public native void onCPayException(String msg);

    /**
     * 将支付状态回调到c层处理
     */
    public native void onCPayStatus(int payStatus);

    public PayUtil getPayUtil() {
        return payUtil;
    }

    public TokenParam getTokenParam() {
        return tokenParam;
    }
}
