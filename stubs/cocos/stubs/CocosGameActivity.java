package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import sdk.pay.utils.cocos.PayforCUtil;

/**
 * Stand-in for a cocos game's activity (not a real game): it loads the game's C callbacks
 * (cocos_game.c), starts the pay bridge and hands activity results to it, as the game does.
 */
public class CocosGameActivity extends Activity {

    static {
        System.loadLibrary("cocos_game");
    }

    /** The last message onCPayException got, or null. */
    public static native String lastException();

    /** The last status onCPayStatus got, or -1. */
    public static native int lastStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayforCUtil.getInstance().initPay(this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PayforCUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
