/*
 * Abstract base for the payment flows: it holds the AES parameters, one shared OkHttp client and
 * the web view, and gives subclasses helpers to encrypt request payloads, decrypt responses, send
 * asynchronous GET and POST requests and post step messages to a handler. Subclasses implement the
 * abstract step methods and report results through the notify methods, each of which posts to the
 * activity's UI thread because network callbacks arrive on OkHttp worker threads. Token, AES data
 * and activityHelper are static, so every instance shares them and the last constructed instance
 * sets activityHelper. destroy quits the handler thread, drops queued messages, clears the token
 * and tears down the web view.
 */
package sdk.pay;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.listener.Pay;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayInfo;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.ActivityHelper;
import sdk.pay.utils.ErrorReporter;
import sdk.pay.utils.Log2;
import sdk.pay.utils.PayAESUtil;
import sdk.pay.utils.ToastUtil;
import sdk.pay.utils.validator.Digits14Validator;
import sdk.pay.utils.validator.Hex16Validator;
import sdk.pay.utils.validator.Hex32Validator;

/**
 * 处理网络请求逻辑和发送消息到支付界面
 */
abstract class BasePay implements Pay {

    /**
     * Static, so it is replaced by each new BasePay and shared by all instances.
     */
    static ActivityHelper activityHelper;
    /**
     * Static token shared by all instances; releaseResources sets it to null for every instance,
     * not only the one being destroyed.
     */
    static TokenParam tokenParam;
    /**
     * Supplies the AES key and IV that encryptParam and decryptParam both read, so requests and
     * responses use the same key material.
     */
    static PayInfo payInfo;
    private static OkHttpClient httpClient;

    static {
        // Runs once, when the class is first initialised; if the library cannot be loaded an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("pay_native-lib");
        // One client is shared by all instances so they share its connection pool; a request fails
        // through onFailure after 30 seconds without connecting or without data.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Created once per process, so values set on it persist across instances and across
        // destroy.
        payInfo = new PayInfo();
    }

    /**
     * Must be running and handler must be bound to it before sendMessageWhat, sendMessageWithArg
     * or destroy is called, since each of them uses handler without a null check.
     */
    HandlerThread handlerThread;
    Handler handler;
    boolean queryable = false;
    PayWebView webView;
    Activity activity;
    PayGetPayTypeListener payTypeListener;
    PayGetPayStatusListener payStatusListener;
    private PayUtilCallBack payCallBack;
    /**
     * Only changed through setInitialized; nothing in this class reads it except isInitialized.
     */
    private boolean initialized;

    /**
     * A null activity throws at once; a null callBack is allowed and makes notifyPayException do
     * nothing.
     */
    BasePay(Activity activity, PayUtilCallBack callBack, boolean queryable) {
        if (activity == null) {
            throw new RuntimeException("construction param is error");
        }
        this.activity = activity;
        this.payCallBack = callBack;
        this.queryable = queryable;
        webView = new PayWebView(this.activity);
        activityHelper = new ActivityHelper(activity);
    }

    private void quitHandlerThread() {
        if (handlerThread != null) {
            // From API 18 quitSafely lets messages already due finish before the looper stops;
            // older versions use quit, which drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        tokenParam = null;
        // A null token removes every pending callback and message, so queued steps do not run
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        // Nulling the field makes a second destroy skip the web view teardown instead of touching
        // a destroyed view.
        webView = null;
    }

    /**
     * Returns a URL-safe encrypted string, or null after reporting an exception to the callback,
     * so callers must check for null before sending.
     */
    String encryptParam(String TAG, String jsonInfo) {
        if (TextUtils.isEmpty(jsonInfo)) {
            Log2.info(TAG + " encrypt info = null");
            notifyPayException(PayExceptionType.INVALID_TOKEN.getMessage());
            return null;
        }
        byte[] encryptResult = PayAESUtil.encrypt(jsonInfo, payInfo.getAesKey(), payInfo.getAesIv());
        if (encryptResult == null) {
            notifyPayException(PayExceptionType.ENCRYPT_EXCEPTION.getMessage());
            return null;
        }
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, which the
        // replacements below remove.
        String encryptBase64 = Base64.encodeToString(encryptResult, Base64.DEFAULT);
        // The three swaps make the text URL-safe; for example "ab+/cd==" becomes "ab-_cd~~", and
        // decryptParam reverses them.
        encryptBase64 = encryptBase64.replace("+", "-");
        encryptBase64 = encryptBase64.replace("/", "_");
        encryptBase64 = encryptBase64.replace("=", "~");
        encryptBase64 = encryptBase64.replace("\r", "");
        encryptBase64 = encryptBase64.replace("\n", "");
        try {
            // URLEncoder leaves letters, digits, "-" and "_" alone but encodes "~", so "ab-_cd~~"
            // is sent as "ab-_cd%7E%7E".
            encryptBase64 = URLEncoder.encode(encryptBase64, "UTF-8");
            return encryptBase64;
        } catch (UnsupportedEncodingException e) {
            Log2.error(TAG + " UnsupportedEncodingException = " + e.getMessage());
            notifyPayException(PayExceptionType.DATA_EXCEPTION.getMessage());
            e.printStackTrace();
            ErrorReporter.getInstance().report(TAG + " UnsupportedEncodingException e = " + e.getMessage());
        }
        return null;
    }

    void notifyPayData() {
        if (payTypeListener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payTypeListener.onPayDataResult();
                }
            });
        }
    }

    /**
     * The message is processed on the handler's thread, in the order it was sent relative to other
     * messages.
     */
    void sendMessageWhat(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * The step code goes in what and a single integer value in arg1.
     */
    void sendMessageWithArg(int what, int arg1) {
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.what = what;
        handler.sendMessage(msg);
    }

    abstract void getServices(int step, String path);

    /**
     * 网络请求
     */
    void httpGet(final String TAG, final String url, final NetCallback netCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log2.trace(TAG + " onFailure IOException = " + e.getMessage());
                if (netCallback != null) {
                    netCallback.onNetworkFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log2.trace(TAG + " onResponse code = " + response.code());
                if (netCallback != null) {
                    netCallback.onNetworkResponse(call, response);
                }
                final ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    if (!response.isSuccessful()) {
                        Log2.trace(TAG + " response body = null");
                    }
                } else {
                    Log2.trace(TAG + " onResponse failure");
                }
            }
        });
    }

    /**
     * Same flow as httpGet, but sends body as a POST and logs without a tag.
     */
    void httpPost(final String url, RequestBody body, final NetCallback netCallback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log2.trace(" onFailure IOException = " + e.getMessage());
                if (netCallback != null) {
                    netCallback.onNetworkFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log2.trace(" onResponse code = " + response.code());
                if (netCallback != null) {
                    netCallback.onNetworkResponse(call, response);
                }
                final ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    if (!response.isSuccessful()) {
                        Log2.trace(" response body = null");
                    }
                } else {
                    Log2.trace(" onResponse failure");
                }
            }
        });
    }

    abstract void doStep(boolean devFlag);

    abstract void doGetType(boolean devFlag);

    abstract void useDefaultServers(int step);

    abstract void requestPayTypes(String url);

    abstract void requestPayStatus(String url);

    /**
     * 检测json是否为json对象
     */
    boolean isJsonObject(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        try {
            new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
            Log2.error("isJson JSONException = " + e.getMessage());
            ErrorReporter.getInstance().report("isJson JSONException = " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 检测json是否为json数组
     */
    boolean isJsonArray(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        try {
            new JSONArray(string);
        } catch (JSONException e) {
            e.printStackTrace();
            Log2.error("isJsonArray JSONException = " + e.getMessage());
            ErrorReporter.getInstance().report("isJson JSONException = " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 检查参数是否合法
     */
    boolean checkParams(String... args) {
        boolean isAppIdValid = Digits14Validator.isValid(args[0]);
        boolean isKeyValid = Hex32Validator.isValid(args[1]);
        boolean isVectorValid = Hex16Validator.isValid(args[2]);
        StringBuffer sb = new StringBuffer();
        if (!isAppIdValid) {
            sb.append("appid is error ");
        }
        if (!isKeyValid) {
            sb.append("key is error ");
        }
        if (!isVectorValid) {
            sb.append("vector is error ");
        }
        if (!(isAppIdValid && isKeyValid && isVectorValid)) {
            Log2.warn(sb.toString());
            ToastUtil.show(activity, sb.toString());
            return false;
        }
        return true;
    }

    /**
     * 解密服务器返回的数据
     *
     * @throws UnsupportedEncodingException
     */
    String decryptParam(String TAG, String encryptResult) throws UnsupportedEncodingException {
        encryptResult = encryptResult.replace("-", "+");
        encryptResult = encryptResult.replace("_", "/");
        encryptResult = encryptResult.replace("~", "=");
        // The replacements keep the length unchanged, so this is the same as checking the input
        // for emptiness.
        if (TextUtils.isEmpty(encryptResult)) {
            Log2.verbose(TAG + " onResponse msg = null");
            notifyPayException(PayExceptionType.INVALID_TOKEN.getMessage());
            return null;
        }
        Log2.verbose(TAG + " onResponse msg = " + encryptResult);
        final byte[] decryptResult = PayAESUtil.decrypt(Base64.decode(encryptResult, Base64.DEFAULT), payInfo.getAesKey(), payInfo.getAesIv());
        if (decryptResult == null) {
            Log2.verbose(TAG + " decryptResult exception");
            notifyPayException(PayExceptionType.DECRYPT_EXCEPTION.getMessage());
            return null;
        }
        // The plaintext bytes are read as UTF-8.
        return new String(decryptResult, "UTF-8");
    }

    abstract void doGetPayType();

    abstract void doGetServices(int step);

    abstract void setNextApi();

    abstract void requestPayParam();

    abstract void startGetType();

    /**
     * The status is delivered on the UI thread; with no listener set it is dropped.
     */
    void notifyPayStatus(final int status) {
        if (payStatusListener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payStatusListener.onPayStatus(status);
                }
            });
        }
    }

    abstract void setNextOrderServer();

    /**
     * 通知支付出现异常
     */
    protected void notifyPayException(final String content) {
        if (payCallBack != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payCallBack.onPayException(content);
                    ToastUtil.show(activity, content);
                }
            });
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return initialized;
    }

    @Override
    public void destroy() {
        quitHandlerThread();
        releaseResources();
    }

    /**
     * onNetworkResponse may throw IOException, which propagates out of OkHttp's onResponse;
     * onNetworkFailure covers connection errors and timeouts.
     */
    interface NetCallback {

        void onNetworkResponse(Call call, Response response) throws IOException;

        void onNetworkFailure();
    }

}
