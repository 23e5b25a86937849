package sdk.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.pay.model.TokenParam;
import stubs.PayServer;

/**
 * What the tests share: one stand-in server, started before anything reads pay.server (all tests
 * run in one Robolectric sandbox), orders signed by it, and a wait that runs the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestSupport {

    public static final PayServer server = start();
    private static final AtomicInteger orders = new AtomicInteger();

    private static PayServer start() {
        try {
            // Port 0 lets the system pick a free port.
            PayServer server = new PayServer(0);
            System.setProperty("pay.server", server.base);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void resetServer() {
        // The server is shared by every test, so each switch is reset here and no test's failures
        // leak into the next.
        server.apiServices = List.of(server.base + "/api1");
        server.orderServices = List.of(server.base + "/order1");
        server.serverListFails = false;
        server.demoRefuses = false;
        server.demoMessage = null;
        server.demoStatus = 200;
    }

    /** An order of 1.00 for the product, signed as the merchant's demo server signs it. */
    public static TokenParam order(String productCode) {
        TokenParam token = new TokenParam();
        token.setP1_appid(server.appid);
        // nanoTime plus a counter keeps order numbers unique, even for two made within the same
        // tick.
        token.setP2_orderNumber("T" + System.nanoTime() + orders.incrementAndGet());
        token.setP3_money("1.00");
        token.setP6_orderTime("20261213120000");
        token.setP8_sign(server.sign(token.getP2_orderNumber(), "1.00", "20261213120000", productCode));
        return token;
    }

    public static void installApps(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** A PayUtil whose pay parameters the server takes, reporting exceptions to the list. */
    public static PayUtil payUtil(Activity host, List<String> exceptions) {
        // exceptions::add serves as the PayUtilCallBack.
        PayUtil payUtil = new PayUtil(host, exceptions::add, true);
        payUtil.setPayParam(server.appid, server.key, server.vector);
        return payUtil;
    }

    /** A url where nothing listens. */
    public static String deadServer() {
        // The port is freed when the socket closes, so connecting to it is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the UI thread until the condition holds, for 10 s at most. */
    public static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            // Idles before checking, so a condition already met after the queue runs returns
            // without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
