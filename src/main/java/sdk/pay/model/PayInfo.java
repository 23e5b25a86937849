package sdk.pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutable holder for payment parameters. Its strings default to "" and never start as null.
 */
public final class PayInfo {

    private boolean ready;

    private String partnerKey = "";
    private String appId = "";
    /**
     * "CFT" is the default channel, used until setPayParams passes a fourth value.
     */
    private String channel = "CFT";
    private String mchId = "";
    private String nonceStr = "";
    private List<PayTypeModel> payTypes = new ArrayList<>();

    private String channelCode = "";
    /**
     * callType defaults to 2.
     */
    private int callType = 2;
    private String method = "";
    private String url = "";
    private String userAgent = "";
    private String postData = "";

    private String prepayId = "";
    private String orderId = "";
    private String sign = "";
    private String callbackUrl = "";

    public PayInfo() {
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setPayTypes(List<PayTypeModel> payTypes) {
        this.payTypes = payTypes;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    // params in order: appId, mchId, nonceStr, channel
    public void setPayParams(String... params) {
        for (int i = 0, length = params.length; i < length; i++) {
            switch (i) {
                case 0:
                    appId = params[i];
                    break;
                case 1:
                    mchId = params[i];
                    break;
                case 2:
                    nonceStr = params[i];
                    break;
                case 3:
                    channel = params[i];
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

    public boolean isReady() {
        return ready;
    }

    public String getAppId() {
        return appId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getChannel() {
        return channel;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public List<PayTypeModel> getPayTypes() {
        return payTypes;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getMchId() {
        return mchId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    @Override
    public String toString() {
        // toString omits partnerKey, appId, mchId, nonceStr and callbackUrl.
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
