/*
 * Callback that receives the status of a payment query as one of three codes.
 */
package sdk.pay.listener;

public interface PayGetPayStatusListener {
    int FAILURE = 0;
    int SUCCESS = 1;
    int ERROR = 2;

    // 交易状态 ;0:交易失败;1:交易成功;2:交易异常
    void onPayStatus(int status);
}
