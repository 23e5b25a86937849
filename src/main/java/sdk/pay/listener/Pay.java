package sdk.pay.listener;

import java.util.List;

import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;

/**
 * Payment entry point. Results of getPayType and getPayStatus come back only through the given
 * listeners, never as return values.
 */
public interface Pay {

    /**
     * @param name 渠道名单
     */
    void setPayParam(String... name);

    /** 获取Token
     * @param tokenParam 账户信息
     * @param listener 监听器
     */
    void getPayType(final TokenParam tokenParam, final PayGetPayTypeListener listener);

    /**获取可使用的支付渠道
     * @return 渠道列表
     */
    List<PayTypeModel> getPayTypeModels();

    /**
     * 唤起支付窗口
     * @param id token值
     * @param tokenParam 账户信息
     */
    void pay(String id, TokenParam tokenParam);

    /**
     * 向支付服务器发起查询
     *
     * @param listener 监听回调
     */
    void getPayStatus(final PayGetPayStatusListener listener);

    void destroy();
}
