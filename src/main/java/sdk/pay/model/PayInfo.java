/*
 * Holds the settings for one payment in mutable form: app credentials, the list of pay types, the
 * request the pay flow should issue and the order details. Every field starts set, with empty
 * strings, callType 2, payStarted false and an empty list, so a getter returns null only if a
 * setter was given null. Credentials arrive by position through setPayParams, and the other fields
 * arrive through single setters.
 */
package sdk.pay.model;

import java.util.ArrayList;
import java.util.List;

public final class PayInfo {

    private boolean payStarted;

    private String partnerKey = "";
    private String appId = "";
    /**
     * "CFT" is the default system name, used until setPayParams passes a fourth value.
     */
    private String systemName = "CFT";
    private String aesKey = "";
    private String aesIv = "";
    /**
     * setPayTypes stores the caller's list object itself, so later changes to that list show
     * through getPayTypes.
     */
    private List<PayTypeModel> payTypes = new ArrayList<>();

    /**
     * channelCode, callType, method, userAgent and postData have setters but no getters, so
     * toString is the only place that reads them.
     */
    private String channelCode = "";
    private int callType = 2;
    private String method = "";
    private String url = "";
    private String userAgent = "";
    private String postData = "";

    private String productCode = "";
    private String orderId = "";
    private String sign = "";
    private String action = "";

    public PayInfo() {
    }

    public String getAction() {
        return action;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPayTypes(List<PayTypeModel> payTypes) {
        this.payTypes = payTypes;
    }

    public void setPayStarted(boolean payStarted) {
        this.payStarted = payStarted;
    }

    // params in order: appId, aesKey, aesIv, systemName
    public void setPayParams(String... params) {
        // Assigns fields by position. Fewer arguments leave the later fields unchanged, and any
        // beyond the fourth are ignored. For example, setPayParams("a", "k") sets appId and aesKey
        // and keeps aesIv and systemName as they were.
        for (int i = 0, length = params.length; i < length; i++) {
            switch (i) {
                case 0:
                    appId = params[i];
                    break;
                case 1:
                    aesKey = params[i];
                    break;
                case 2:
                    aesIv = params[i];
                    break;
                case 3:
                    systemName = params[i];
                    break;
            }
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public boolean isPayStarted() {
        return payStarted;
    }

    public String getAppId() {
        return appId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public List<PayTypeModel> getPayTypes() {
        return payTypes;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getAesIv() {
        return aesIv;
    }

    /**
     * Beyond the fields named below, systemName, productCode, payTypes and payStarted are also
     * left out, and channelCode is printed under the label order_channelcode.
     */
    @Override
    public String toString() {
        // toString omits partnerKey, appId, aesKey, aesIv and action.
        return "PayInfo{" +
                "order_channelcode='" + channelCode + '\'' +
                ", callType=" + callType +
                ", method='" + method + '\'' +
                ", url='" + url + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", postData='" + postData + '\'' +
                ", orderId='" + orderId + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

}
