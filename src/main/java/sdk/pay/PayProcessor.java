/*
 * Drives a payment SDK flow: it loads or refreshes a cached, AES-encrypted list of API and order
 * servers, fetches the available pay types, posts an order to get payment parameters, opens the
 * payment activity and polls the order status. Public calls (getPayType, pay, getPayStatus) post
 * numbered messages to a handler on a private HandlerThread, so network steps start off the
 * caller's thread and are handled one at a time. loadServerConfig decides whether the cached
 * server list is still valid; if it is stale it refreshes through doGetServices/getServices, and
 * dispatchStepRequest then re-enters doGetType or doStep. Server choice lives in PayGlobals and in
 * SharedPreferences indices, which setNextApi and setNextOrderServer advance after failures.
 */
package sdk.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.constant.ErrorMessages;
import sdk.pay.constant.PayConstant;
import sdk.pay.constant.PayExceptionType;
import sdk.pay.constant.PayExternalConstant;
import sdk.pay.constant.PayGlobals;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.ErrorReporter;
import sdk.pay.utils.Log2;
import sdk.pay.utils.NetworkUtil;
import sdk.pay.utils.PayAESUtil;
import sdk.pay.utils.PayAppChecker;
import sdk.pay.utils.ToastUtil;

final class PayProcessor extends BasePay {

    /**
     * Builds the worker thread before setPayParam runs, so the handler exists before any public
     * call can post a message. If any of appId, key or vector is empty, configuration is skipped
     * and setPayParam must be called later.
     */
    PayProcessor(Activity act, String appId, String key, String vector, PayUtilCallBack callBack, boolean queryable) {
        super(act, callBack, queryable);
        Log2.info("version code = 3.0.0.1");
        ErrorReporter.getInstance().init(act.getApplicationContext());
        // Every message sent through handler runs on this thread's looper. Heavy work and blocking
        // parsing therefore stay off the Activity's UI thread, and the queued steps run one after
        // another.
        handlerThread = new HandlerThread(PayProcessor.class.getSimpleName());
        handlerThread.start();
        handler = new PayMessageHandler(handlerThread.getLooper());
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(vector)) {
            setPayParam(appId, key, vector);
        }
    }

    /**
     * Every field except "action" is required: getString/getInt throw JSONException when a key is
     * missing, and requestPayParam catches that as RETURN_ERROR_DATA. "action" is optional because
     * opt returns null for an absent key.
     */
    private void applyPayParams(JSONObject serverResponse) throws JSONException {
        // The setters run one by one, so if a key further down is missing, the fields set before
        // it stay in payInfo even though the exception aborts the rest.
        payInfo.setChannelCode(serverResponse.getString("order_channelcode"));
        payInfo.setCallType(serverResponse.getInt("callType"));
        payInfo.setMethod(serverResponse.getString("method"));
        payInfo.setUrl(serverResponse.getString("url"));
        payInfo.setUserAgent(serverResponse.getString("userAgent"));
        payInfo.setPostData(serverResponse.getString("postData"));
        payInfo.setOrderId(serverResponse.getString("orderId"));
        if (serverResponse.opt("action") != null) {
            payInfo.setAction(serverResponse.getString("action"));
        }
    }

    /**
     * 读取服务器初始化配置
     * @param type  日志标签
     * @param devFlag 为 true 时只保存服务器列表,不检查同步时间
     * @param errorStatus   重新获取服务器列表时使用的状态
     * @return 是否读取成功
     */
    private boolean loadServerConfig(String type, boolean devFlag, int errorStatus) {
        // The cached value is the still-encrypted "msg" text that getServices saved. It is
        // decrypted here with payInfo's key and IV each time, so servers, orderServers and
        // nextSync stay null whenever there is no cache or it cannot be read as an object.
        String msg = activityHelper.prefs.getString(PayConstant.sharedPrefMsgKey, null);
        String nextSync = null;
        JSONArray servers = null;
        JSONArray orderServers = null;
        try {
            // With no cached text nothing is parsed. A devFlag call then reaches the "servers =
            // null" branch and returns true. A normal call sees no nextSync and refreshes the list
            // through doGetServices.
            if (!TextUtils.isEmpty(msg)) {//msg不为空
                // The cached text is URL-safe Base64 with '-', '_' and '~' standing for '+', '/'
                // and '='. The three characters are mapped back before decoding, mirroring the
                // encoding in doGetServices.
                byte[] msgBytes = PayAESUtil.decrypt(Base64.decode(msg.replace("-", "+").replace("_", "/").replace("~", "="), Base64.DEFAULT), payInfo.getAesKey(), payInfo.getAesIv());
                String msgJson = new String(msgBytes, "UTF-8");
                if (!TextUtils.isEmpty(msgJson)) {//已解密
                    if (isJsonObject(msgJson)) {//已解密json为对象方式
                        JSONObject json = new JSONObject(msgJson);
                        Log2.debug(" msgObject = " + json.toString());
                        // Each of these three keys is required: a missing one throws JSONException
                        // and ends in DATA_EXCEPTION with a false result.
                        nextSync = json.getString("nextSync");
                        servers = json.getJSONArray("apiServices");
                        orderServers = json.getJSONArray("orderServices");
                    } else {//已解密内容不是json对象
                        // A decrypted payload that is not a JSON object clears both server lists.
                        // nextSync stays null, so a non-dev call goes on to refresh.
                        activityHelper.clearApiServers();
                        activityHelper.clearOrderServers();
                    }
                } else {//解密结果为空
                    activityHelper.clearApiServers();
                    activityHelper.clearOrderServers();
                    // Only in dev mode does an empty decryption end the flow with an error. In
                    // normal mode the null nextSync below triggers a refresh instead.
                    if (devFlag) {
                        notifyPayException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                        return false;
                    }
                }
            }
            //保存数据
            if (devFlag) {
                if (servers != null && orderServers != null) {
                    Log2.debug(type + " servers = " + servers + " orderServers = " + orderServers);
                    SharedPreferences.Editor editor = activityHelper.prefs.edit();
                    editor.putInt(PayConstant.sharedPrefServersSumKey, servers.length());
                    // The stored index is reused as is, so a rotation made by setNextApi survives
                    // reloads. If the new list is shorter than the saved index, get throws
                    // JSONException, which is reported as DATA_EXCEPTION and returns false.
                    int idx = activityHelper.prefs.getInt(PayConstant.sharedPrefServersCurrentKey, 0);
                    PayGlobals.setApiServer((String) servers.get(idx));
                    editor.putInt(PayConstant.sharedPrefServersCurrentKey, idx);
                    editor.putInt(PayConstant.sharedPrefOrderServersSumKey, orderServers.length());
                    int orderIdx = activityHelper.prefs.getInt(PayConstant.sharedPrefOrderServersCurrentKey, 0);
                    PayGlobals.setOrderServer((String) orderServers.get(orderIdx));
                    editor.putInt(PayConstant.sharedPrefOrderServersCurrentKey, orderIdx);
                    editor.apply();
                    return true;
                } else {
                    // This branch is reached after getServices fell back to the default servers
                    // without storing a new list; useDefaultServers has already set PayGlobals, so
                    // the flow still proceeds.
                    Log2.notice(type + " servers = null");
                    return true;
                }
            } else {
                boolean overtime;
                // nextSync holds epoch milliseconds, compared against the current time. For
                // example, nextSync "1700000000000" with a current time of 1700000000500 gives
                // overtime = true and starts a refresh.
                if (!TextUtils.isEmpty(nextSync)) {//nextSync不为空
                    long nextSyncTime = Long.parseLong(nextSync);
                    overtime = new Date().getTime() >= nextSyncTime;
                } else {
                    overtime = true;
                }
                if (overtime) {//超时
                    // Returning false stops the caller here. The refresh continues the flow later
                    // through dispatchStepRequest with the errorStatus step.
                    doGetServices(errorStatus);
                    return false;
                } else if (TextUtils.isEmpty((String) servers.get(0)) && TextUtils.isEmpty((String) orderServers.get(0))) {//servers首项为空 且 orderServers首项为空
                    doGetServices(errorStatus);
                    return false;
                } else {//未超时
                    // Globals are filled from the cache only when both are empty. Servers already
                    // chosen, including ones rotated by setNextApi or set by useDefaultServers,
                    // are kept.
                    if (TextUtils.isEmpty(PayGlobals.apiServer) && TextUtils.isEmpty(PayGlobals.orderServer)) {//服务器地址为空
                        SharedPreferences.Editor editor = activityHelper.prefs.edit();
                        editor.putInt(PayConstant.sharedPrefServersSumKey, servers.length());
                        int idx = activityHelper.prefs.getInt(PayConstant.sharedPrefServersCurrentKey, 0);
                        PayGlobals.setApiServer((String) servers.get(idx));
                        editor.putInt(PayConstant.sharedPrefServersCurrentKey, idx);
                        editor.putInt(PayConstant.sharedPrefOrderServersSumKey, orderServers.length());
                        int orderIdx = activityHelper.prefs.getInt(PayConstant.sharedPrefOrderServersCurrentKey, 0);
                        PayGlobals.setOrderServer((String) orderServers.get(orderIdx));
                        editor.putInt(PayConstant.sharedPrefOrderServersCurrentKey, orderIdx);
                        editor.apply();
                    }
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log2.error(type + " JSONParse failure = " + e.getMessage());
            notifyPayException(PayExceptionType.DATA_EXCEPTION.getMessage());
            ErrorReporter.getInstance().report(type + " JSONParse failure = " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Step 1 re-enters the pay-type flow as message 1, and step 2 re-enters the pay-param flow as
     * message 128. Both pass 1, which the handler turns into a true flag, so loadServerConfig just
     * loads the fresh cache. Any other step value posts nothing.
     */
    private void dispatchStepRequest(int step) {
        switch (step) {
            case 1:
                sendMessageWithArg(1, 1);
                break;
            case 2:
                sendMessageWithArg(128, 1);
                break;
        }
    }

    /**
     * 根据系统名获取服务器接口
     * @param systemName    支付系统类型
     * @return  服务器接口
     */
    private String getServerApiListUrl(String systemName) {
        String url = null;
        // The match ignores case: "JFT" and "jft" select the same URL. Any other system name
        // returns null.
        String system = systemName.toLowerCase();
        if (system.equals("jft")) {
            url = PayConstant.jftServerApiListUrl;
        } else if (system.equals("cft")) {
            url = PayConstant.cftServerApiListUrl;
        } else if (system.equals("jftcs")) {
            url = PayConstant.csServerApiListUrl;
        }
        return url;
    }

    /**
     * 检测渠道是否可用
     * @param code  渠道号
     * @return  是否可用
     */
    private boolean checkChannelAvailable(String code) {
        PayExceptionType errorType = null;
        // The prefix checks form an else-if chain, so only the first matching prefix's app is
        // checked. A code that matches none of the three prefixes is accepted without any app
        // check. A failure is reported to the listener before false is returned.
        if (code.startsWith(PayExternalConstant.TYPE_WECHAT) && !PayAppChecker.isWeChatAvailable(activity)) {
            Log2.notice("getPayParam Find Not WeChat");
            errorType = PayExceptionType.WECHAT_NOT_AVAILABLE;
        } else if (code.startsWith(PayExternalConstant.TYPE_ALIPAY) && !PayAppChecker.isAliPayAvailable(activity)) {
            Log2.notice("getPayParam Find Not AliPay");
            errorType = PayExceptionType.ALIPAY_NOT_AVAILABLE;
        } else if (code.startsWith(PayExternalConstant.TYPE_QQPAY) && !PayAppChecker.isQQPayAvailable(activity)) {
            Log2.notice("getPayParam Find Not QQPay");
            errorType = PayExceptionType.QQPAY_NOT_AVAILABLE;
        }
        if (errorType != null) {
            notifyPayException(errorType.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取要发回给服务器的json格式
     * @return  json
     */
    private JSONObject composeTokenJson() {
        JSONObject object = null;
        try {
            // Returns null after reporting DATA_EXCEPTION. doGetPayType checks for this null and
            // stops.
            object = tokenParam.getTokenParams();
        } catch (JSONException e) {
            Log2.error("composeTokenJson JSONException = " + e.getMessage());
            notifyPayException(PayExceptionType.DATA_EXCEPTION.getMessage());
            e.printStackTrace();
            ErrorReporter.getInstance().report("composeTokenJson JSONException = " + e.getMessage());
        }
        return object;
    }

    // 根据系统名设置默认的接口地址
    private void setDefaultServerUrls() {
        // The system name picks both fallback bases that useDefaultServers later installs. A name
        // other than the three recognised ones leaves both fallbacks null.
        String systemFlag = payInfo.getSystemName();
        systemFlag = systemFlag.toLowerCase();
        String apiUrl = null;
        if (systemFlag.equals("jft")) {
            apiUrl = PayConstant.jftApiUrl;
        } else if (systemFlag.equals("cft")) {
            apiUrl = PayConstant.cftApiUrl;
        } else if (systemFlag.equals("jftcs")) {
            apiUrl = PayConstant.csApiUrl;
        }
        PayGlobals.apiBaseUrl = apiUrl;

        String payUrl = null;
        if (systemFlag.equals("jft")) {
            payUrl = PayConstant.jftPayUrl;
        } else if (systemFlag.equals("cft")) {
            payUrl = PayConstant.cftPayUrl;
        } else if (systemFlag.equals("jftcs")) {
            payUrl = PayConstant.csPayUrl;
        }
        PayGlobals.payBaseUrl = payUrl;

    }

    private void requestPayActivity() {
        // The payment activity is started from the handler thread through message 4, not directly
        // from the network callback.
        sendMessageWhat(4);
    }

    private void launchPayExcessive() {
        // An empty URL from the order response means there is nothing to load, so the payment is
        // reported as PAY_ERROR instead of opening the activity.
        if (TextUtils.isEmpty(payInfo.getUrl())) {
            notifyPayException(PayExceptionType.PAY_ERROR.getMessage());
            return;
        }
        PayExcessiveActivity.startActivityForResult(activity, this, payInfo, webView, queryable);
    }

    /**
     * Polls the order status only for a started payment whose status is queryable. An empty
     * order id ends the call silently, with no listener callback.
     */
    private void queryPayStatus() {
        if (payInfo.isPayStarted()) {
            if (queryable) {
                Log2.notice("doPayStatus start");
                if (TextUtils.isEmpty(payInfo.getOrderId())) {
                    return;
                }
                // The order id is the only data sent, and it is carried encrypted in the URL path.
                byte[] encryptBytes = PayAESUtil.encrypt(payInfo.getOrderId(), null, null);
                if (encryptBytes == null) {
                    notifyPayException(PayExceptionType.ENCRYPT_EXCEPTION.getMessage());
                    return;
                }
                // This Base64 is made URL-path friendly: '+', '/' and '=' become '-', '_' and '~',
                // and the line breaks that Base64.DEFAULT inserts are removed. For example,
                // "ab+/==\n" becomes "ab-_~~". requestPayStatus reverses the same mapping on the
                // response.
                String base64 = Base64.encodeToString(encryptBytes, Base64.DEFAULT);
                base64 = base64.replace("+", "-");
                base64 = base64.replace("/", "_");
                base64 = base64.replace("=", "~");
                base64 = base64.replace("\r", "");
                base64 = base64.replace("\n", "");
                String url = PayGlobals.payStatusUrl + "/" + base64;
                Log2.info("doPayStatus url = " + url);
                requestPayStatus(url);
            }
        }
    }

    @Override
    protected void getServices(final int step, String path) {
        // Any failure, including a network error, an unsuccessful code, a missing body, a flag
        // other than "1" or a parse exception, falls back to the default servers. Either way, the
        // flow continues with the same step.
        httpGet("GetServices", path, new NetCallback() {
            @Override
            public void onNetworkFailure() {
                useDefaultServers(step);
            }

            @Override
            public void onNetworkResponse(Call call, Response response) throws IOException {
                String result = "";
                try {
                    if (response.body() != null) {
                        result = response.body().string();
                        Log2.info("getServices onResponse result = " + result);
                        if (response.isSuccessful()) {
                            JSONObject json = new JSONObject(result);
                            String flag = json.getString("flag");
                            if (flag.equals("1")) {
                                Log2.notice("getServices onResponse Success");
                                String msg = json.getString("msg");
                                SharedPreferences.Editor editor = activityHelper.prefs.edit();
                                // The list is stored still encrypted. loadServerConfig and the
                                // rotation methods decrypt it on every read.
                                // SharedPreferences.apply updates the in-memory values at once, so
                                // the message posted next already sees the new text.
                                editor.putString(PayConstant.sharedPrefMsgKey, msg);
                                editor.apply();
                                dispatchStepRequest(step);
                                return;
                            }
                            Log2.warn("getServices onResponse result = " + json.toString());
                        }
                    }
                    // Reached for an unsuccessful response, a null body, or a flag other than "1".
                    useDefaultServers(step);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log2.error("getServices onResponse Exception = " + e.getMessage());
                    if (result.length() < 1) {
                        result = "getServices onResponse Exception = " + e.getMessage();
                    }
                    useDefaultServers(step);
                    ErrorReporter.getInstance().report("getServices onResponse Exception = " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void doStep(boolean flag) {
        Log2.verbose("doStep flag = " + flag);
        // Passing 2 as errorStatus means that, if the cache must be refreshed, the flow returns
        // through message 128 to doStep rather than to the pay-type flow.
        if (loadServerConfig("doStep", flag, 2)) {
            requestPayParam();
        }
    }

    @Override
    protected void setNextApi() {
        Log2.notice("setNextApi start");
        // Rotation moves to the next API server until the last one. For example, with a sum of 3,
        // index 0 becomes 1, and index 2 calls clearApiServers instead. With no saved sum (0),
        // index 0 is already at or past -1, so the list is cleared.
        int serversSum = activityHelper.prefs.getInt(PayConstant.sharedPrefServersSumKey, 0);
        int idx = activityHelper.prefs.getInt(PayConstant.sharedPrefServersCurrentKey, 0);
        if (idx >= serversSum - 1) {
            activityHelper.clearApiServers();
        } else {
            // The cached list is decrypted again, not kept in memory, so the index always refers
            // to the most recently stored list.
            String msg = activityHelper.prefs.getString(PayConstant.sharedPrefMsgKey, null);
            try {
                if (!TextUtils.isEmpty(msg)) {
                    byte[] msgBytes = PayAESUtil.decrypt(Base64.decode(msg.replace("-", "+").replace("_", "/").replace("~", "="), Base64.DEFAULT), payInfo.getAesKey(), payInfo.getAesIv());
                    String msgJson = new String(msgBytes, "UTF-8");
                    if (!TextUtils.isEmpty(msgJson)) {
                        if (isJsonObject(msgJson)) {
                            JSONObject json = new JSONObject(msgJson);
                            Log2.verbose("setNextApi msgObject = " + json.toString());
                            JSONArray servers = json.getJSONArray("apiServices");
                            // The new index is saved only after the server is set. If the list has
                            // shrunk and get throws, the saved index stays unchanged.
                            idx++;
                            PayGlobals.setApiServer((String) servers.get(idx));
                            SharedPreferences.Editor editor = activityHelper.prefs.edit();
                            editor.putInt(PayConstant.sharedPrefServersCurrentKey, idx);
                            editor.apply();
                            return;
                        } else {
                            activityHelper.clearApiServers();
                        }
                    } else {
                        activityHelper.clearApiServers();
                    }
                }
            } catch (JSONException e) {
                Log2.error("setNextApi JSONException = " + e.getMessage());
                e.printStackTrace();
                ErrorReporter.getInstance().report("setNextApi JSONException = " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doGetType(boolean flag) {
        // Passing 1 as errorStatus means a refresh comes back to the pay-type flow through message
        // 1.
        if (loadServerConfig("doGetType", flag, 1)) {
            doGetPayType();
        }
    }

    @Override
    protected void setNextOrderServer() {
        Log2.notice("setNextOrderServer start");
        // This follows the same rotation rule as setNextApi, applied to the order servers and
        // their own sum and index keys.
        int orderServersSum = activityHelper.prefs.getInt(PayConstant.sharedPrefOrderServersSumKey, 0);
        int orderIdx = activityHelper.prefs.getInt(PayConstant.sharedPrefOrderServersCurrentKey, 0);
        if (orderIdx >= orderServersSum - 1) {
            activityHelper.clearOrderServers();
        } else {
            String msg = activityHelper.prefs.getString(PayConstant.sharedPrefMsgKey, null);
            try {
                if (!TextUtils.isEmpty(msg)) {
                    byte[] msgBytes = PayAESUtil.decrypt(Base64.decode(msg.replace("-", "+").replace("_", "/").replace("~", "="), Base64.DEFAULT), payInfo.getAesKey(), payInfo.getAesIv());
                    String msgJson = new String(msgBytes, "UTF-8");
                    if (!TextUtils.isEmpty(msgJson)) {
                        if (isJsonObject(msgJson)) {
                            JSONObject json = new JSONObject(msgJson);
                            Log2.verbose("setNextOrderServer msgObject = " + json.toString());
                            JSONArray orderServers = json.getJSONArray("orderServices");
                            orderIdx++;
                            PayGlobals.setOrderServer((String) orderServers.get(orderIdx));
                            SharedPreferences.Editor editor = activityHelper.prefs.edit();
                            editor.putInt(PayConstant.sharedPrefOrderServersCurrentKey, orderIdx);
                            editor.apply();
                            return;
                        } else {
                            activityHelper.clearOrderServers();
                        }
                    } else {
                        activityHelper.clearOrderServers();
                    }
                }
            } catch (JSONException e) {
                Log2.error("setNextOrderServer JSONException = " + e.getMessage());
                e.printStackTrace();
                ErrorReporter.getInstance().report("setNextOrderServer JSONException = " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void doGetServices(int step) {
        Log2.notice("doGetServices start");
        // Both lists are cleared before the request, so a failed refresh cannot leave a stale
        // selection in place.
        activityHelper.clearApiServers();
        activityHelper.clearOrderServers();
        JSONObject param = new JSONObject();
        try {
            // The request body names the system in upper case, while getServerApiListUrl matches
            // it in lower case.
            param.put("sysFlag", payInfo.getSystemName().toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
            Log2.error("doGetServices JSONException = " + e.getMessage());
            notifyPayException(PayExceptionType.DATA_EXCEPTION.getMessage());
            ErrorReporter.getInstance().report("doGetServices JSONException = " + e.getMessage());
        }

        byte[] encryptBytes = PayAESUtil.encrypt(param.toString(), payInfo.getAesKey(), payInfo.getAesIv());
        if (encryptBytes == null) {
            notifyPayException(PayExceptionType.ENCRYPT_EXCEPTION.getMessage());
            return;
        }
        // This uses the same URL-safe Base64 mapping as queryPayStatus, and loadServerConfig
        // reverses it when reading the stored reply.
        String base64 = Base64.encodeToString(encryptBytes, Base64.DEFAULT);
        base64 = base64.replace("+", "-");
        base64 = base64.replace("/", "_");
        base64 = base64.replace("=", "~");
        base64 = base64.replace("\r", "");
        base64 = base64.replace("\n", "");
        // The path is the list endpoint for the system, then the app id, then the encrypted
        // parameter, for example "<list url>/<appId>/<base64>".
        String path = getServerApiListUrl(payInfo.getSystemName()) + "/" + payInfo.getAppId() + "/" + base64;
        getServices(step, path);
    }

    @Override
    protected void startGetType() {
        // Message 1 is sent without an argument, so doGetType receives false and checks whether
        // the cached server list has expired.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            handler.sendEmptyMessage(1);
        } else {
            Log2.notice("getType network not available");
            notifyPayException(PayExceptionType.NET_WORK_NOT_AVAILABLE.getMessage());
        }
    }

    @Override
    protected void useDefaultServers(int step) {
        // The base URLs come from setDefaultServerUrls. The step then continues as if the refresh
        // had succeeded, and loadServerConfig in dev mode accepts a missing list.
        PayGlobals.setApiServer(PayGlobals.apiBaseUrl);
        PayGlobals.setOrderServer(PayGlobals.payBaseUrl);
        dispatchStepRequest(step);
    }

    @Override
    protected void requestPayTypes(String url) {
        // Only transport problems rotate to the next API server: a network failure, an
        // unsuccessful or empty response, or a parse exception. A well-formed rejection from the
        // server reports an error but keeps the current server.
        httpGet("getPayTypes", url, new NetCallback() {
            @Override
            public void onNetworkFailure() {
                notifyPayException(PayExceptionType.GET_PAY_METHOD_FAILED.getMessage());
                setNextApi();
            }

            @Override
            public void onNetworkResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String result = response.body().string();
                    Log2.info("getPayTypes onResponse result = " + result);
                    if (response.isSuccessful()) {
                        try {
                            final JSONObject json = new JSONObject(result);
                            String flag = json.getString("flag");
                            if (flag.equals("1")) {
                                ArrayList<PayTypeModel> list = new ArrayList<>();
                                String encrypted = json.getString("msg");
                                final String msg = decryptParam("getPayTypes", encrypted);
                                // An empty decryption result ends the call without any listener
                                // callback.
                                if (TextUtils.isEmpty(msg)) {
                                    return;
                                }
                                Log2.info("getPayTypes decrypt info = " + msg);
                                // Every array element must have payTypeName, productTypeCode and
                                // remark, or the exception path reports RETURN_ERROR_DATA. On
                                // success, message 8 tells the listener through notifyPayData.
                                if (isJsonArray(msg)) {
                                    JSONArray array = new JSONArray(msg);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        String productTypeCode = object.getString("productTypeCode");
                                        PayTypeModel model = new PayTypeModel(object.getString("payTypeName"), productTypeCode, object.getString("remark"));
                                        list.add(model);
                                    }
                                    payInfo.setPayTypes(list);
                                    sendMessageWhat(8);
                                } else {
                                    // A decrypted message that is not an array is treated as
                                    // human-readable text. It is shown in a toast posted with
                                    // runOnUiThread, so it appears on the main thread.
                                    notifyPayException(PayExceptionType.DEFAULT_ERROR.getMessage());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(activity, msg);
                                        }
                                    });
                                }
                            } else {
                                Log2.warn("getPayTypes onResponse response = " + json.toString());
                                final String msg = json.getString("msg");
                                // Rejections whose message contains this marker phrase are shown
                                // to the user as a toast. All other rejections report only
                                // GET_PAY_METHOD_FAILED.
                                if (msg.contains("非法交易")) {
                                    notifyPayException(PayExceptionType.DEFAULT_ERROR.getMessage());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(activity, msg);
                                        }
                                    });
                                } else {
                                    notifyPayException(PayExceptionType.GET_PAY_METHOD_FAILED.getMessage());
                                }
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log2.error("getPayTypes onResponse exception = " + e.getMessage());
                            // Parse failures also rotate the API server, on the view that the
                            // server answering may be returning bad data.
                            notifyPayException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                            setNextApi();
                            ErrorReporter.getInstance().report("getPayTypes onResponse exception = " + e.getMessage());
                            return;
                        }
                    }
                }
                // Reached for an unsuccessful HTTP code or a null body.
                notifyPayException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
                setNextApi();
            }

        });
    }

    @Override
    protected void doGetPayType() {
        Log2.notice("doGetPayType start");
        // The URL is payTypeUrl, then "/appId/", then the encrypted token JSON.
        String midUrl = "/" + payInfo.getAppId() + "/";
        JSONObject object = composeTokenJson();
        if (object == null) {
            return;
        }
        String tokenJson = object.toString();
        // org.json escapes '/' as "\/" in toString. This turns them back into plain slashes before
        // encryption.
        tokenJson = tokenJson.replace("\\/", "/");
        Log2.info("GetPayType object = " + tokenJson);
        String encryptStr = encryptParam("getPayTypes", tokenJson);
        String path = PayGlobals.payTypeUrl + midUrl + encryptStr;
        Log2.info("GetPayType url = " + path);
        requestPayTypes(path);
    }

    @Override
    protected void requestPayStatus(String url) {

        // Every failure path reports status 2 to the status listener before it reports the
        // exception, so a poller always receives a status.
        httpGet("getPayStatus", url, new NetCallback() {
            @Override
            public void onNetworkFailure() {
                notifyPayStatus(2);
                notifyPayException(PayExceptionType.GET_PAY_STATUS_FAILED.getMessage());
            }

            @Override
            public void onNetworkResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String result = response.body().string();
                    Log2.info("getPayStatus onResponse result = " + result);
                    if (response.isSuccessful()) {
                        try {
                            // The body is the URL-safe Base64 form built as in queryPayStatus, so
                            // the mapping is reversed and line breaks are dropped before decoding.
                            String data = result.replace("-", "+");
                            data = data.replace("_", "/");
                            data = data.replace("~", "=");
                            data = data.replace("\r", "");
                            data = data.replace("\n", "");
                            byte[] decrypt = PayAESUtil.decrypt(Base64.decode(data, Base64.DEFAULT), null, null);
                            result = new String(decrypt, "UTF-8");
                            JSONObject json = new JSONObject(result);
                            String flag = json.getString("flag");
                            String msg = json.getString("msg");
                            Log2.debug("flag = " + flag + " msg = " + msg);
                            // The numeric flag goes straight to the status listener. A non-numeric
                            // flag throws NumberFormatException, which the catch reports as status
                            // 2.
                            notifyPayStatus(Integer.parseInt(flag));
                            if (flag.equals("1")) {
                                Log2.error("getPayStatus onResponse success");
                            } else {
                                Log2.notice("getPayStatus onResponse failure");
                                Log2.error("getPayStatus onResponse failure response = " + msg);
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log2.error("getPayStatus onResponse failure with error = " + e.getMessage());
                            notifyPayStatus(2);
                            notifyPayException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                            ErrorReporter.getInstance().report("getPayStatus onResponse failure with error = " + e.getMessage());
                            return;
                        }
                    }
                }
                notifyPayStatus(2);
                notifyPayException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
            }
        });
    }

    @Override
    protected void requestPayParam() {
        // The form fields are copied from tokenParam, with the app's package name added. The post
        // goes to whichever order server is selected in PayGlobals at call time.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("p1_yingyongnum", tokenParam.getP1_appid());
        builder.add("p2_ordernumber", tokenParam.getP2_orderNumber());
        builder.add("p3_money", tokenParam.getP3_money());
        builder.add("p6_ordertime", tokenParam.getP6_orderTime());
        builder.add("p7_productcode", tokenParam.getP7_productCode());
        builder.add("p8_sign", tokenParam.getP8_sign());
        builder.add("p9_signtype", tokenParam.getP9_signType());
        builder.add("p14_customname", tokenParam.getP14_customName());
        builder.add("p22_sdkversion", tokenParam.getP22_sdkVersion());
        builder.add("p25_terminal", tokenParam.getP25_terminal());
        builder.add("packageName", activity.getPackageName());
        FormBody body = builder.build();
        httpPost(PayGlobals.orderServer, body, new NetCallback() {
            @Override
            public void onNetworkFailure() {
                notifyPayException(PayExceptionType.GET_PAY_PARAM_FAILED.getMessage());
                setNextOrderServer();
            }

            @Override
            public void onNetworkResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String result = response.body().string();
                    Log2.info("getPayParam onResponse result = " + result);
                    if (response.isSuccessful()) {
                        try {
                            final JSONObject json = new JSONObject(result);
                            String state = json.getString("state");
                            if (state.equals("1")) {
                                final String msg = json.getString("msg");
                                // An empty message with state "1" ends the call without any
                                // callback.
                                if (TextUtils.isEmpty(msg)) {
                                    return;
                                }
                                if (isJsonObject(msg)) {
                                    JSONObject obj = new JSONObject(msg);
                                    JSONObject array = obj.getJSONObject("info");
                                    Log2.info("getPayParam array = " + array.toString());
                                    // Payment fields are copied into payInfo before message 4
                                    // opens the payment activity. A missing field there falls into
                                    // the catch, which reports RETURN_ERROR_DATA and rotates the
                                    // order server.
                                    applyPayParams(array);
                                    requestPayActivity();
                                } else {
                                    notifyPayException(PayExceptionType.DEFAULT_ERROR.getMessage());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(activity, msg);
                                        }
                                    });
                                }
                            } else {
                                Log2.warn("getPayParams onResponse result = " + result);
                                final String msg = json.getString("msg");
                                if (msg.contains("非法交易")) {
                                    notifyPayException(PayExceptionType.DEFAULT_ERROR.getMessage());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(activity, msg);
                                        }
                                    });
                                } else {
                                    // For other rejections, the state code itself is mapped to a
                                    // readable error message.
                                    notifyPayException(ErrorMessages.lookupErrorMessage(state));
                                }
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log2.error("getPayParams onResponse exception = " + e.getMessage());
                            notifyPayException(PayExceptionType.RETURN_ERROR_DATA.getMessage());
                            // As with pay types, only parse errors, network failures and bad
                            // responses rotate the order server. Server-side rejections do not.
                            setNextOrderServer();
                            ErrorReporter.getInstance().report("getPayParams onResponse exception = " + e.getMessage());
                            return;
                        }
                    }
                }
                notifyPayException(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage());
                setNextOrderServer();
            }
        });
    }

    @Override
    public void getPayStatus(PayGetPayStatusListener listener) {
        // The listener is saved before message 32 is posted, so queryPayStatus's callbacks reach
        // it. The poll runs only after pay has started the payment.
        this.payStatusListener = listener;
        sendMessageWhat(32);
    }

    @Override
    public void getPayType(TokenParam param, PayGetPayTypeListener listener) {
        // A null parameter is reported as DATA_EXCEPTION and the listener is not stored. A valid
        // call replaces the previous token and listener.
        if (param == null) {
            Log2.debug("getToken tokenParam is null");
            notifyPayException(PayExceptionType.DATA_EXCEPTION.getMessage());
            return;
        }
        tokenParam = param;
        this.payTypeListener = listener;
        startGetType();
    }

    @Override
    public List<PayTypeModel> getPayTypeModels() {
        // Returns whatever the last successful pay-type request stored in payInfo. Before that
        // request, this is payInfo's initial value.
        return payInfo.getPayTypes();
    }

    @Override
    public void pay(String productCode, TokenParam param) {
        if (param == null) {
            Log2.debug("getToken tokenParam is null");
            notifyPayException(PayExceptionType.DATA_EXCEPTION.getMessage());
            return;
        }
        tokenParam = param;
        tokenParam.setP7_productCode(productCode);
        payInfo.setProductCode(productCode);
        // An empty product code ends the call silently. A missing payment app is reported by
        // checkChannelAvailable.
        if (!TextUtils.isEmpty(productCode) && checkChannelAvailable(productCode)) {
            // A fresh cache goes straight to message 2. A stale one returns false, and the refresh
            // resumes through step 2 into doStep and requestPayParam.
            if (loadServerConfig("doGetType", false, 2)) {
                sendMessageWhat(2);
            }
        }
    }

    @Override
    public void setPayParam(String... params) {
        // If checkParams rejects the values, nothing is changed: initialization, payInfo and the
        // default URLs stay as they were.
        boolean flag = checkParams(params);
        if (!flag) {
            return;
        }
        setInitialized(flag);
        payInfo.setPayParams(params);
        Log2.verbose("setPayParam systemName = " + payInfo.getSystemName());
        setDefaultServerUrls();
    }

    /**
     * Runs on the HandlerThread's looper. Each message code selects one step, and codes 1 and 128
     * read arg1 == 1 as the flag that skips the sync-time check.
     */
    private class PayMessageHandler extends Handler {

        PayMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The codes are distinct powers of two. A code not listed here is ignored.
            switch (msg.what) {
                case 1:
                    doGetType(msg.arg1 == 1);
                    break;
                case 2:
                    requestPayParam();
                    break;
                case 4:
                    launchPayExcessive();
                    break;
                case 8:
                    notifyPayData();
                    break;
                case 32:
                    queryPayStatus();
                    break;
                case 128:
                    doStep(msg.arg1 == 1);
                    break;
            }
        }
    }

}
