/*
 * Fetches merchant payment settings and payment signatures from a remote service on behalf of the
 * app. Each request packs its fields into JSON, which getUrl encrypts with AES, Base64-encodes in
 * a URL-safe form and appends as the last path segment. getCall then sends it asynchronously
 * through one shared OkHttp client. The anonymous PayCallback in each request method checks the
 * answer's flag, decrypts its msg with getDecrypt, fills the static TokenParam shared by all
 * instances and reports through the listener set by setPayParameterListener or setPaySignListener.
 * getPaySign only updates the signature on the object that an earlier getPayParameter filled.
 */
package com.pelbelia.wave;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.model.TokenParam;
import sdk.pay.utils.PayAESUtil;

public class PayParameter {

    public static final String TAG = "junfutong";
    /**
     * Shared by every instance and every request: each success writes into this one object and
     * passes it to the listener, so a later response overwrites fields an earlier listener still
     * holds.
     */
    private static final TokenParam mTokenParam = new TokenParam();

    //pay param key
    private static final String KEY_AES = "YOUR_AES_KEY";
    /**
     * The same key and vector encrypt outgoing requests in getUrl and decrypt the msg field of
     * answers in getDecrypt, so they must match the server's settings.
     */
    private static final String VECTOR_AES = "YOUR_AES_IV";

    /**
     * Sent as typeCode for a signature request, and also compared with the flag of every answer,
     * where it marks success.
     */
    private static final String PAY_PARAM = "1";    //类型为 支付
    private static final String LIST_PARAM = "2";   //类型为 获取商家配置

    /**
     * Seconds, used for both the connect and the read timeout of the shared client.
     */
    public static final long TIME_OUT = 30;
    /**
     * The base address can be overridden through the pay.server system property; getUrl appends
     * the encrypted request to this path.
     */
    private static final String JFT_PAYPARAM = System.getProperty("pay.server", "https://api.paycheng.com") + "/services/getServerDemo";    //获取商家参数

    /**
     * Read only when an answer arrives, on the network thread; if it is null, the results and
     * errors of getPayParameter are dropped.
     */
    public PayParameterCallback mPayParameterCallback;
    /**
     * Counterpart for getPaySign; null likewise drops its outcome.
     */
    public PaySignCallback mPaySignCallback;
    private static OkHttpClient mOkHttpClient;

    static {
        // Built once when the class loads and reused by every request, so all instances share its
        // connection pool and the 30 second limits.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Listener for getPayParameter: payParameter receives the filled shared TokenParam, and
     * failureParameter receives a text describing the error.
     */
    public interface PayParameterCallback {
        void failureParameter(String res);

        void payParameter(TokenParam tokenParam);
    }

    public interface PaySignCallback {
        void failureSign(String res);

        void paySign(TokenParam tokenParam);
    }

    /**
     * 获取商家配置
     *
     * @param context
     * @param money       支付金额
     * @param productName 商品名称
     */
    public void getPayParameter(Context context, String money, String productName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", money);
            jsonObject.put("typeCode", LIST_PARAM);
            jsonObject.put("productName", productName);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Merchants configuration errors" + e.toString());
            if (mPayParameterCallback != null) {
                mPayParameterCallback.failureParameter("Merchants configuration errors" + e.toString());
            }
        }

        // The request carries money, typeCode 2 and productName, encrypted into the URL rather
        // than sent as a body.
        final String url = getUrl(jsonObject.toString(), JFT_PAYPARAM);
        Log.d(TAG, "list configuration " + " url = " + url);

        // Only a successful status with flag "1" and decryptable data reaches payParameter; another
        // flag, an unreadable answer or a failed request reaches failureParameter.
        getCall(TAG, url, new PayCallback() {

            @Override
            public void onSuccess(Call call, Response response) throws IOException {
                if (response.body().toString() != null) {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // getString throws JSONException when flag or msg is absent, which
                            // sends control to the catch below.
                            if (PAY_PARAM.equals(jsonObject.getString("flag"))) {
                                String msg = jsonObject.getString("msg");
                                String decrypt = getDecrypt(msg);

                                if (!TextUtils.isEmpty(decrypt)) {
                                    JSONObject payParam = new JSONObject(decrypt);

                                    // Every field is read before the listener is called; a missing
                                    // one, such as appSdkKey, throws and reports failure instead,
                                    // though fields set before it stay on the shared object.
                                    mTokenParam.setP2_orderNumber(payParam.getString("orderNumber"));// "订单号"
                                    mTokenParam.setP3_money(payParam.getString("money"));// 支付金额
                                    mTokenParam.setP6_orderTime(payParam.getString("ordertime"));//时间 

                                    mTokenParam.setP1_appid(payParam.getString("appid"));//商户号       
                                    mTokenParam.setKey(payParam.getString("appSdkKey"));   //aes加密 key    
                                    mTokenParam.setVector(payParam.getString("appAesXl"));// aes 加密向量

                                    mTokenParam.setP8_sign(payParam.getString("sign")); //签名

                                    mTokenParam.setP17_product(payParam.getString("productName")); //商品名称

                                    if (mPayParameterCallback != null) {
                                        mPayParameterCallback.payParameter(mTokenParam);
                                    }
                                }
                            } else {
                                Log.d(TAG, "Merchants configuration errors" + jsonObject.toString());
                                if (mPayParameterCallback != null) {
                                    mPayParameterCallback.failureParameter("Merchants configuration errors" + jsonObject.toString());
                                }
                            }
                        } catch (JSONException | RuntimeException e) {
                            e.printStackTrace();
                            Log.d(TAG, "get Merchants configuration errors" + e.toString());
                            if (mPayParameterCallback != null) {
                                mPayParameterCallback.failureParameter("get Merchants configuration errors" + e.toString());
                            }
                        }
                    } else if (mPayParameterCallback != null) {
                        // For a status outside 200 to 299, the HTTP code is appended to the error
                        // text, for example "... errors 500".
                        mPayParameterCallback.failureParameter("Merchants configuration errors " + response.code());
                    }
                }
            }

            @Override
            public void onFailure() {
                if (mPayParameterCallback != null) {
                    mPayParameterCallback.failureParameter("Merchants configuration errors");
                }
                Log.d(TAG, "Merchants configuration errors");
            }
        });
    }

    /**
     * 获取支付签名
     *
     * @param context
     * @param money
     * @param productTypeCode
     * @param orderCode
     * @param orderTime
     */
    public void getPaySign(Context context, String money, String productTypeCode, String orderCode, String orderTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", money);
            jsonObject.put("productTypeCode", productTypeCode);
            jsonObject.put("typeCode", PAY_PARAM);
            jsonObject.put("orderCode", orderCode);
            jsonObject.put("orderTime", orderTime);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "Merchants configuration errors" + e.toString());
            if (mPaySignCallback != null) {
                mPaySignCallback.failureSign("Merchants configuration errors" + e.toString());
            }
        }

        // Same URL as getPayParameter; only typeCode 1 and the order fields tell the server that a
        // signature is wanted.
        final String url = getUrl(jsonObject.toString(), JFT_PAYPARAM);
        Log.d(TAG, "pay configuration " + " url = " + url);

        getCall(TAG, url, new PayCallback() {

            @Override
            public void onSuccess(Call call, Response response) throws IOException {
                if (response.body().toString() != null) {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // Success here is also flag "1", the same value as the typeCode this
                            // request sent.
                            if (PAY_PARAM.equals(jsonObject.getString("flag"))) {
                                String msg = jsonObject.getString("msg");
                                String decrypt = getDecrypt(msg);

                                if (!TextUtils.isEmpty(decrypt)) {

                                    JSONObject payParam = new JSONObject(decrypt);
                                    // Only the signature is replaced; appid, key, vector, order
                                    // number and the other fields stay as the last getPayParameter
                                    // answer left them on the shared TokenParam.
                                    mTokenParam.setP8_sign(payParam.getString("sign")); //签名

                                    if (mPaySignCallback != null) {
                                        mPaySignCallback.paySign(mTokenParam);
                                    }
                                }
                            } else {
                                Log.d(TAG, "pay configuration errors" + jsonObject.toString());
                                if (mPaySignCallback != null) {
                                    mPaySignCallback.failureSign("pay configuration errors" + jsonObject.toString());
                                }
                            }
                        } catch (JSONException | RuntimeException e) {
                            e.printStackTrace();
                            Log.d(TAG, "get Merchants pay configuration errors" + e.toString());
                            if (mPaySignCallback != null) {
                                mPaySignCallback.failureSign("get Merchants pay configuration errors" + e.toString());
                            }
                        }
                    } else if (mPaySignCallback != null) {
                        mPaySignCallback.failureSign("Merchants pay configuration errors " + response.code());
                    }
                }
            }

            @Override
            public void onFailure() {
                if (mPaySignCallback != null) {
                    mPaySignCallback.failureSign("Merchants pay configuration errors");
                }
                Log.d(TAG, "Merchants pay configuration errors");
            }
        });
    }

    /**
     * Example: if the Base64 text is "ab+/cd==" followed by a line break, the path segment becomes
     * "ab-_cd~~", since +, / and = clash with URL syntax and Base64.DEFAULT inserts line breaks
     * that must be stripped.
     */
    private String getUrl(String json, String url) {
        byte[] encrypt = PayAESUtil.encrypt(json, KEY_AES, VECTOR_AES);
        String base64 = Base64.encodeToString(encrypt, Base64.DEFAULT);
        return url + "/" + base64.replace("+", "-")
                .replace("/", "_")
                .replace("=", "~").replace("\r", "").replace("\n", "");
    }

    /**
     * Undoes getUrl's substitutions, turning "ab-_cd~~" back into "ab+/cd==", then Base64-decodes
     * and AES-decrypts with the same key and vector and reads the bytes as UTF-8.
     */
    private String getDecrypt(String body) {
        String base64 = body.replace("-", "+")
                .replace("_", "/")
                .replace("~", "=");
        byte[] decrypt = PayAESUtil.decrypt(Base64.decode(base64, Base64.DEFAULT), KEY_AES, VECTOR_AES);
        // Stays empty if UTF-8 is unsupported; both request callbacks skip parsing and notify no
        // listener when the result is empty.
        String result = "";
        try {
            result = new String(decrypt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    void getCall(final String TAG, String url, final PayCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once and runs the call on OkHttp's worker threads, so the PayCallback
        // methods, and the listeners they invoke, run off the main thread.
        mOkHttpClient.newCall(request)//创建一个Call对象,并没有执行
                .enqueue(new Callback() {//该异步请求被安排在一个工作线程中执行
                    @Override
                    public void onFailure(Call call, IOException e) {//当请求发生异常时调用该方法
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (callback != null) {
                            // The callback runs first and reads the body with string(), so the
                            // checks below look only at whether a body is present and at the
                            // status, not at its content.
                            callback.onSuccess(call, response);
                        }
                        if (response.body() != null) {
                            if (!response.isSuccessful()) {
                                Log.d(TAG, " response body = null");
                            }
                        } else {
                            Log.d(TAG, " onResponse failure");
                        }
                    }
                });
    }

    /**
     * Links getCall to the request methods: onFailure is for a failed transport, and onSuccess is
     * for any HTTP answer, including error statuses.
     */
    public interface PayCallback {
        void onFailure();

        void onSuccess(Call call, Response response) throws IOException;
    }

    /**
     * Set this before calling getPayParameter; a listener replaced while a request is pending
     * receives that request's result.
     */
    public void setPayParameterListener(PayParameter.PayParameterCallback payParameterCallback) {
        this.mPayParameterCallback = payParameterCallback;
    }

    public void setPaySignListener(PayParameter.PaySignCallback paySignCallback) {
        this.mPaySignCallback = paySignCallback;
    }
}
