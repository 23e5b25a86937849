/*
 * Declares startPay, which takes a PayBase.LeaveListener.
 */
package sdk.pay.base;

public interface PayComponent {

    void startPay(PayBase.LeaveListener leaveListener);
}
