/*
 * Abstract base for payment components that keeps a changeable target URL and an Android context
 * for subclasses, and lets them alert an optional leave listener.
 */
package sdk.pay.base;

import android.content.Context;

public abstract class PayBase implements PayComponent {

    private String url;

    protected Context context;

    protected LeaveListener leaveListener;

    public PayBase(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected void notifyPrepareLeave(){
        // Does nothing when no listener is set, so subclasses may call it at any time.
        if (leaveListener != null){
            leaveListener.prepareLeave();
        }
    }

    public interface LeaveListener{

        void prepareLeave();

    }
}
