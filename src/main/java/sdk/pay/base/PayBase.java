package sdk.pay.base;

import android.content.Context;

/**
 * Subclasses get the context and listener; leaveListener is never assigned here, so it stays null
 * until a subclass sets it.
 */
public abstract class PayBase implements PayComponent {

    private String name;

    protected Context context;

    protected LeaveListener leaveListener;

    public PayBase(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Does nothing while no listener is set, so subclasses may call it unconditionally.
     */
    protected void notifyPrepareLeave(){
        if (leaveListener != null){
            leaveListener.prepareLeave();
        }
    }

    public interface LeaveListener{

        void prepareLeave();

    }
}
