/*
 * Drives MainActivity in Robolectric against the shared server from PayTestSupport, following an
 * order from the pay tap to the payment page and back. pay() fills the form, waits for the type
 * buttons, taps one and returns the activity started for a result. open() checks that this is
 * PayExcessiveActivity with request code 100 and builds it. comeBack() optionally marks the order
 * paid, then pauses and resumes the page so that it queries the status. The tests cover each
 * type's route, refusals, the unpaid dialog, and the status that reaches the main screen.
 */
package com.pelbelia.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.pay.PayExcessiveActivity;
import sdk.pay.PayTestSupport;
import sdk.pay.PayWebViewActivity;

public class MainActivityTest extends PayTestSupport {

    /**
     * JUnit builds a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final TextView message = activity.findViewById(R.id.message);

    /** Asks for an order and taps the pay type's button; the intent that opens the payment. */
    private ShadowActivity.IntentForResult pay(String typeName) {
        // Drops activities started earlier, so the peek below only sees what this pay starts.
        shadowOf(activity).clearNextStartedActivities();
        ((EditText) activity.findViewById(R.id.money)).setText("1.00");
        ((EditText) activity.findViewById(R.id.product_name)).setText("book");
        activity.findViewById(R.id.pay).performClick();
        ViewGroup payTypes = activity.findViewById(R.id.pay_types);
        // The tests expect three pay types in the server's answer; the wait fails on its timeout
        // if fewer arrive.
        await("pay types", () -> payTypes.getChildCount() == 3);
        for (int i = 0; i < payTypes.getChildCount(); i++) {
            Button button = (Button) payTypes.getChildAt(i);
            // Every button with the name is tapped; with no match nothing is tapped and the wait
            // below times out.
            if (button.getText().toString().equals(typeName)) {
                button.performClick();
            }
        }
        // Either outcome ends the wait: a refused type only sets the message, and the method then
        // returns null.
        await("payment or message", () -> shadowOf(activity).peekNextStartedActivityForResult() != null
                || message.length() > 0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void mainScreenOpens() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.money).getVisibility());
        assertEquals("商品名称", ((EditText) activity.findViewById(R.id.product_name)).getHint().toString());
        assertEquals("支付", ((Button) activity.findViewById(R.id.pay)).getText().toString());
    }

    @Test
    public void eachActionTakesTheOrderUrlToItsTarget() {
        // Installs two of the packages PayAppChecker looks up, so the checks for them find an app.
        installApps("com.tencent.mm", "com.eg.android.AlipayGphone");
        List<String> closes = new ArrayList<>();
        // Collects every broadcast with this action; the first route must send exactly one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closes.add(intent.getAction());
            }
        }, new IntentFilter("com.pay.close"));

        ActivityController<PayExcessiveActivity> page = open(pay("微信支付"));
        // The page itself leads on to an app link, which is found in the main activity's record of
        // started activities.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("weixin://wxpay/"));
        assertEquals(List.of("com.pay.close"), closes);
        page.pause().stop().destroy();

        page = open(pay("支付宝"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The second type opens PayWebViewActivity, with its url extra under the server's
        // /pay/page/ path.
        assertEquals(PayWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").startsWith(server.base + "/pay/page/"));
        page.pause().stop().destroy();

        page = open(pay("银联支付"));
        // The third type's ACTION_VIEW intent is started by the page itself, so it is read from
        // the page's shadow.
        started = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith(server.base + "/pay/browser/"));
        page.pause().stop().destroy();
    }

    @Test
    public void weChatTypeWithoutWeChatIsRefused() {
        // With no app installed, pay returns null because nothing was started, and the message
        // gives the refusal.
        assertEquals(null, pay("微信支付"));
        assertEquals("未安装微信", message.getText().toString());
    }

    @Test
    public void refusedOrderIsToldOnTheMainScreen() {
        // demoRefuses makes the server refuse the order request, so no type buttons appear and
        // only the message changes.
        server.demoRefuses = true;
        ((EditText) activity.findViewById(R.id.money)).setText("9.90");
        ((EditText) activity.findViewById(R.id.product_name)).setText("杯子");
        activity.findViewById(R.id.pay).performClick();
        await("message", () -> message.length() > 0);
        assertTrue(message.getText().toString().contains("demo refused"));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.pay_types)).getChildCount());
    }

    private ActivityController<PayExcessiveActivity> open(ShadowActivity.IntentForResult payment) {
        assertEquals("", message.getText().toString());
        assertEquals(PayExcessiveActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(100, payment.requestCode);
        return Robolectric.buildActivity(PayExcessiveActivity.class, payment.intent).setup();
    }

    /** Back from the payment: the status query's answer. */
    private void comeBack(ActivityController<PayExcessiveActivity> page, String orderId) {
        if (orderId != null) {
            server.markPaid(orderId);
        }
        // Pausing and resuming stands for the return from the outside payment; the page queries
        // the status on resume.
        page.pause().resume();
    }

    private static String orderId(Intent browser) {
        // The order id is the url's last segment: .../pay/browser/T42 gives "T42".
        return browser.getData().getLastPathSegment();
    }

    @Test
    public void unpaidOrderShowsThePageWithItsButtons() {
        ActivityController<PayExcessiveActivity> page = open(pay("银联支付"));
        shadowOf(page.get()).getNextStartedActivity();
        comeBack(page, null);
        // Waits until the page's window is fully opaque, which is taken here as the sign that it
        // shows.
        await("page shown", () -> page.get().getWindow().getAttributes().alpha == 1.0f);
        List<String> buttons = new ArrayList<>();
        collectButtons(page.get().getWindow().getDecorView(), buttons);
        assertEquals(List.of("已完成付款", "未完成付款"), buttons);

        // Back opens a dialog whose positive button is the unpaid answer; tapping it finishes the
        // page with payStatus 0.
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未完成付款", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("answer", () -> page.get().isFinishing());
        assertEquals(0, shadowOf(page.get()).getResultIntent().getIntExtra("payStatus", -1));
        page.pause().stop().destroy();
    }

    @Test
    public void paidOrderReturnsItsStatusToTheApp() {
        ShadowActivity.IntentForResult payment = pay("银联支付");
        ActivityController<PayExcessiveActivity> page = open(payment);
        comeBack(page, orderId(shadowOf(page.get()).getNextStartedActivity()));
        await("result", () -> page.get().isFinishing());
        ShadowActivity shadow = shadowOf(page.get());
        // 99 is the result code the main screen shows a status for; receiveResult feeds it to
        // onActivityResult, and the paid order reads 1.
        assertEquals(99, shadow.getResultCode());
        shadowOf(activity).receiveResult(payment.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("payStatus = 1", message.getText().toString());
        page.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first in child order, so the list follows the layout's order.
     */
    private static void collectButtons(View view, List<String> texts) {
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
