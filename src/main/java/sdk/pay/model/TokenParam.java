/*
 * Collects the parameters of one payment order as strings and turns them into a JSON request body.
 * Callers fill the order fields through setters, while the sign type, SDK version and terminal
 * fields are final constants. getTokenParams walks the fields from p1 to p25 in a fixed order,
 * renames each one to its lowercase wire key and drops any that is null or empty. systemName, key
 * and vector sit beside the order fields, are read only through their getters and never enter the
 * JSON.
 */
package sdk.pay.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenParam implements Serializable {
    /**
     * p1_yingyongnum
     * 商户编号。
     */
    private String p1_appid;
    /**
     * p2_ordernumber
     * 商户订单号。
     */
    private String p2_orderNumber;
    /**
     * p3_money
     * 订单交易金额。
     */
    private String p3_money;
    /**
     * p6_ordertime
     * 请求的时间。
     */
    private String p6_orderTime;
    /**
     * p7_productcode
     */
    private String p7_productCode;
    /**
     * p8_sign
     * 订单签名。
     */
    private String p8_sign;
    /**
     * p9_signtype
     * 签名方式，固定为"1"。
     */
    private final String p9_signType = "1";
    /**
     * p10_bank_card_code
     * 指定银行代码。
     */
    private String p10_bankCardCode;
    /**
     * p11_cardtype
     * 充值卡类型。
     */
    private String p11_cardType;
    /**
     * p12_channel
     * 充值类型。
     */
    private String p12_channel;
    /**
     * p13_orderfailertime
     * 订单过期时间。
     */
    private String p13_orderFailerTime;
    /**
     * p14_customname
     * 玩家帐号。
     */
    private String p14_customName = "";
    /**
     * p15_customcontact
     * 玩家QQ或者电话号码。
     */
    private String p15_customcontact;
    /**
     * p16_customip
     * 玩家的IP。
     */
    private String p16_customip;

    /**
     * 商品名称
     */
    private String p17_product;

    /**
     * 商品分类
     */
    private String p18_productCat;
    /**
     * 商品数量
     */
    private String p19_productNum;
    /**
     * 商品描述
     */
    private String p20_pdesc;

    /**
     * 版本号
     */
    private String p21_version;

    /**
     * sdk版本号
     */
    private final String p22_sdkVersion = "3.0.0.1";

    /**
     * 订单编码
     */
    private String p23_charset;

    /**
     * Null until set, so getTokenParams leaves p24_remark out until a non-empty value is given.
     */
    private String p24_remark;

    /**
     * Final with no setter, so every instance sends p25_terminal as "3".
     */
    private final String p25_terminal = "3";

    //附加参数

    private String systemName = "";
    /**
     * key, vector and the systemName field before them are never put into getTokenParams or
     * toString, yet as non-transient fields they are still written when the object is serialized.
     */
    private String key = "";
    /**
     * Starts empty like key and is read back only through getVector.
     */
    private String vector = "";

    public String getKey() {
        return key;
    }
    public String getP10_bankCardCode() {
        return p10_bankCardCode;
    }
    public String getP11_cardType() {
        return p11_cardType;
    }
    public String getP12_channel() {
        return p12_channel;
    }
    public String getP13_orderFailerTime() {
        return p13_orderFailerTime;
    }
    public String getP14_customName() {
        return p14_customName;
    }
    public String getP15_customcontact() {
        return p15_customcontact;
    }
    public String getP16_customip() {
        return p16_customip;
    }

    public String getP17_product() {
        return p17_product;
    }

    public String getP18_productCat() {
        return p18_productCat;
    }

    public String getP19_productNum() {
        return p19_productNum;
    }

    public String getP1_appid() {
        return p1_appid;
    }

    public String getP20_pdesc() {
        return p20_pdesc;
    }

    public String getP21_version() {
        return p21_version;
    }

    /**
     * Returns the constant from the field; with no setter, every instance reports the same SDK
     * version.
     */
    public String getP22_sdkVersion() {
        return p22_sdkVersion;
    }

    public String getP23_charset() {
        return p23_charset;
    }

    public String getP24_remark() {
        return p24_remark;
    }

    public String getP25_terminal() {
        return p25_terminal;
    }

    public String getP2_orderNumber() {
        return p2_orderNumber;
    }
    public String getP3_money() {
        return p3_money;
    }
    public String getP6_orderTime() {
        return p6_orderTime;
    }
    public String getP7_productCode() {
        return p7_productCode;
    }
    public String getP8_sign() {
        return p8_sign;
    }
    /**
     * Always "1", because the field is final and has no setter.
     */
    public String getP9_signType() {
        return p9_signType;
    }
    public String getSystemName() {
        return systemName;
    }

    /**
     * Builds a new JSONObject on each call, so later setter calls do not change an object that has
     * already been returned.
     */
    public JSONObject getTokenParams() throws JSONException {
        JSONObject data = new JSONObject();
        // TextUtils.isEmpty is true for both null and "", so unset fields are left out rather than
        // sent as empty values.
        if (!TextUtils.isEmpty(p1_appid)) {
            // Wire keys differ from the field names, e.g. p1_appid goes out as p1_yingyongnum and
            // p10_bankCardCode as p10_bank_card_code; renaming a field does not change its key.
            data.put("p1_yingyongnum", p1_appid);
        }
        if (!TextUtils.isEmpty(p2_orderNumber)) {
            data.put("p2_ordernumber", p2_orderNumber);
        }
        if (!TextUtils.isEmpty(p3_money)) {
            data.put("p3_money", p3_money);
        }
        if (!TextUtils.isEmpty(p6_orderTime)) {
            data.put("p6_ordertime", p6_orderTime);
        }
        if (!TextUtils.isEmpty(p7_productCode)) {
            data.put("p7_productcode", p7_productCode);
        }
        if (!TextUtils.isEmpty(p8_sign)) {
            data.put("p8_sign", p8_sign);
        }
        // p9_signType is the non-empty constant "1", so this check always passes and p9_signtype
        // is always present.
        if (!TextUtils.isEmpty(p9_signType)) {
            data.put("p9_signtype", p9_signType);
        }
        if (!TextUtils.isEmpty(p10_bankCardCode)) {
            data.put("p10_bank_card_code", p10_bankCardCode);
        }
        if (!TextUtils.isEmpty(p11_cardType)) {
            data.put("p11_cardtype", p11_cardType);
        }
        if (!TextUtils.isEmpty(p12_channel)) {
            data.put("p12_channel", p12_channel);
        }
        if (!TextUtils.isEmpty(p13_orderFailerTime)) {
            data.put("p13_orderfailertime", p13_orderFailerTime);
        }
        // p14_customName starts as "", so it is omitted until it is set to non-empty text.
        if (!TextUtils.isEmpty(p14_customName)) {
            data.put("p14_customname", p14_customName);
        }
        if (!TextUtils.isEmpty(p15_customcontact)) {
            data.put("p15_customcontact", p15_customcontact);
        }
        if (!TextUtils.isEmpty(p16_customip)) {
            data.put("p16_customip", p16_customip);
        }
        if (!TextUtils.isEmpty(p17_product)) {
            data.put("p17_product", p17_product);
        }
        if (!TextUtils.isEmpty(p18_productCat)) {
            data.put("p18_productcat", p18_productCat);
        }
        if (!TextUtils.isEmpty(p19_productNum)) {
            data.put("p19_productnum", p19_productNum);
        }
        if (!TextUtils.isEmpty(p20_pdesc)) {
            data.put("p20_pdesc", p20_pdesc);
        }
        if (!TextUtils.isEmpty(p21_version)) {
            data.put("p21_version", p21_version);
        }
        // Final and non-empty, so p22_sdkversion is present on every call.
        if (!TextUtils.isEmpty(p22_sdkVersion)) {
            data.put("p22_sdkversion", p22_sdkVersion);
        }
        if (!TextUtils.isEmpty(p23_charset)) {
            data.put("p23_charset", p23_charset);
        }
        if (!TextUtils.isEmpty(p24_remark)) {
            data.put("p24_remark", p24_remark);
        }
        // Same as above: p25_terminal is always sent as "3".
        if (!TextUtils.isEmpty(p25_terminal)) {
            data.put("p25_terminal", p25_terminal);
        }
        // Example: with only p1_appid "A" and p3_money "10" set, the result holds p1_yingyongnum
        // "A", p3_money "10", p9_signtype "1", p22_sdkversion and p25_terminal "3". p14_customname
        // is absent because it still holds "".
        return data;
    }

    public String getVector() {
        return vector;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setP10_bankCardCode(String p10_bankCardCode) {
        this.p10_bankCardCode = p10_bankCardCode;
    }
    public void setP11_cardType(String p11_cardType) {
        this.p11_cardType = p11_cardType;
    }
    public void setP12_channel(String p12_channel) {
        this.p12_channel = p12_channel;
    }
    public void setP13_orderFailerTime(String p13_orderFailerTime) {
        this.p13_orderFailerTime = p13_orderFailerTime;
    }
    /**
     * Passing null or "" here keeps p14_customname out of getTokenParams.
     */
    public void setP14_customName(String p14_customName) {
        this.p14_customName = p14_customName;
    }
    public void setP15_customcontact(String p15_customcontact) {
        this.p15_customcontact = p15_customcontact;
    }
    public void setP16_customip(String p16_customip) {
        this.p16_customip = p16_customip;
    }

    public void setP17_product(String p17_product) {
        this.p17_product = p17_product;
    }

    public void setP18_productCat(String p18_productCat) {
        this.p18_productCat = p18_productCat;
    }

    public void setP19_productNum(String p19_productNum) {
        this.p19_productNum = p19_productNum;
    }

    /**
     * Sent under the key p1_yingyongnum, not p1_appid.
     */
    public void setP1_appid(String p1_appid) {
        this.p1_appid = p1_appid;
    }

    public void setP20_pdesc(String p20_pdesc) {
        this.p20_pdesc = p20_pdesc;
    }

    public void setP21_version(String p21_version) {
        this.p21_version = p21_version;
    }

    public void setP23_charset(String p23_charset) {
        this.p23_charset = p23_charset;
    }

    public void setP24_remark(String p24_remark) {
        this.p24_remark = p24_remark;
    }

    public void setP2_orderNumber(String p2_orderNumber) {
        this.p2_orderNumber = p2_orderNumber;
    }
    /**
     * Kept as text exactly as passed; this class does no number parsing or rounding, so the
     * caller's formatting is what gets sent.
     */
    public void setP3_money(String p3_money) {
        this.p3_money = p3_money;
    }
    public void setP6_orderTime(String p6_orderTime) {
        this.p6_orderTime = p6_orderTime;
    }
    public void setP7_productCode(String p7_productCode) {
        this.p7_productCode = p7_productCode;
    }
    /**
     * Stored as given; nothing in this class computes or checks the signature, and it is sent
     * unchanged under p8_sign whenever it is non-empty.
     */
    public void setP8_sign(String p8_sign) {
        this.p8_sign = p8_sign;
    }

    /**
     * Kept only on this object; it is not part of the JSON that getTokenParams produces.
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
    public void setVector(String vector) {
        this.vector = vector;
    }

    /**
     * Prints every order field, including p8_sign, and shows unset ones as the text null;
     * systemName, key and vector are left out. Labels are literal text, so renaming a field does
     * not update them.
     */
    @Override
    public String toString() {
        return "TokenParam{" +
                "p1_appid='" + p1_appid + '\'' +
                ", p2_ordernumber='" + p2_orderNumber + '\'' +
                ", p3_money='" + p3_money + '\'' +
                ", p6_ordertime='" + p6_orderTime + '\'' +
                ", p7_productcode='" + p7_productCode + '\'' +
                ", p8_sign='" + p8_sign + '\'' +
                ", p9_signtype='" + p9_signType + '\'' +
                ", p10_bank_card_code='" + p10_bankCardCode + '\'' +
                ", p11_cardtype='" + p11_cardType + '\'' +
                ", p12_channel='" + p12_channel + '\'' +
                ", p13_orderfailertime='" + p13_orderFailerTime + '\'' +
                ", p14_customname='" + p14_customName + '\'' +
                ", p15_customcontact='" + p15_customcontact + '\'' +
                ", p16_customip='" + p16_customip + '\'' +
                ", p17_product='" + p17_product + '\'' +
                ", p18_productcat='" + p18_productCat + '\'' +
                ", p19_productnum='" + p19_productNum + '\'' +
                ", p20_pdesc='" + p20_pdesc + '\'' +
                ", p21_version='" + p21_version + '\'' +
                ", p22_version='" + p22_sdkVersion + '\'' +
                ", p23_charset='" + p23_charset + '\'' +
                ", p24_remark='" + p24_remark + '\'' +
                ", p25_terminal='" + p25_terminal + '\'' +
                '}';
    }
}
