/*
 * Passes the leave listener to the given pay object's startPay and adds nothing else.
 */
package sdk.pay.model;

import sdk.pay.base.PayBase;

/**
 * <p>支付启动器
 */
public class PayStarter {

    public static void start(PayBase.LeaveListener leaveListener, PayBase pay) {

        pay.startPay(leaveListener);
    }

}
