/*
 * Drives the PayforCUtil singleton as a cocos game does, through CocosGameActivity. That
 * activity's onCreate calls initPay, and its native lastStatus and lastException read back what
 * the bridge reported. ready() sets the parameters and token and loads the pay types before any
 * pay.
 */
package sdk.pay.utils.cocos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import sdk.pay.PayExcessiveActivity;
import sdk.pay.PayTestSupport;
import stubs.CocosGameActivity;

public class PayforCUtilTest extends PayTestSupport {

    private final CocosGameActivity game = Robolectric.setupActivity(CocosGameActivity.class);
    /**
     * Field initializers run in order, so the game activity above has already bound this shared
     * bridge through initPay.
     */
    private final PayforCUtil bridge = PayforCUtil.getInstance();
    private final AtomicInteger results = new AtomicInteger();

    private void ready() {
        bridge.setPayParam(server.appid, server.key, server.vector);
        bridge.setTokenParam(order("YL01"));
        bridge.getPayType(results::incrementAndGet);
        await("pay types", () -> results.get() == 1);
    }

    @Test
    public void gameGetsPayTypesAndPays() {
        ready();
        bridge.pay("YL01");
        // The payment is started from the game activity with startActivityForResult, and not at
        // once, hence the wait.
        await("payment", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(PayExcessiveActivity.class.getName(), payment.getComponent().getClassName());

        // The game activity's onActivityResult passes the result to the bridge, which reports
        // payStatus 1 to the game's status callback.
        shadowOf(game).receiveResult(payment, 99, new Intent().putExtra("payStatus", 1));
        assertEquals(1, CocosGameActivity.lastStatus());
    }

    @Test
    public void exceptionsReachTheGameAndPayWithoutTokenDoesNothing() {
        ready();
        bridge.pay("WX01");
        await("exception", () -> "未安装微信".equals(CocosGameActivity.lastException()));

        // With the token cleared, pay is expected to send no order and report no new exception:
        // both the order count and the last message stay as they were.
        int orders = server.count("order");
        bridge.setTokenParam(null);
        bridge.pay("YL01");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(orders, server.count("order"));
        assertEquals("未安装微信", CocosGameActivity.lastException());
    }

    @Test
    public void payRightAfterInitPayOnTheGameThreadPaysFromTheNewActivity() throws InterruptedException {
        // Built but not set up, so onCreate has not run and the thread's initPay is the only
        // binding to this activity; the pay right after must start from it.
        CocosGameActivity next = Robolectric.buildActivity(CocosGameActivity.class).get();
        Thread gameThread = new Thread(() -> {
            bridge.initPay(next, true);
            bridge.setPayParam(server.appid, server.key, server.vector);
            bridge.setTokenParam(order("YL01"));
            bridge.pay("YL01");
        });
        gameThread.start();
        gameThread.join();
        await("payment", () -> shadowOf(next).peekNextStartedActivityForResult() != null);
    }
}
