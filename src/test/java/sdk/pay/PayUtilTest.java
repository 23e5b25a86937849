/*
 * Drives PayUtil against the HTTP server inherited from PayTestSupport and checks what reaches its
 * two callbacks. Pay-type results are counted in results and exception texts are collected in
 * exceptions. Both run for the whole test and are never reset, so waits compare against running
 * totals. The tests cover bad and good parameters, the pay-type list and its cached server list,
 * moving past an unreachable api or order server, clearing the saved list once its only entry
 * failed, the fallback when no list is given, order error states, and destroy.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sdk.pay.constant.PayConstant;
import sdk.pay.constant.PayExceptionType;
import sdk.pay.model.PayTypeModel;

public class PayUtilTest extends PayTestSupport {

    private final Activity host = Robolectric.setupActivity(Activity.class);
    /**
     * Messages in arrival order; assertEquals on the whole list checks both which errors came and
     * that no others did.
     */
    private final List<String> exceptions = new ArrayList<>();
    private final AtomicInteger results = new AtomicInteger();

    /**
     * Waits for the running total, so callers pass the count after this call: a second successful
     * call in one test passes 2.
     */
    private void getPayType(PayUtil payUtil, int expectedResults) {
        payUtil.getPayType(order(""), results::incrementAndGet);
        await("pay types", () -> results.get() == expectedResults);
    }

    @Test
    public void setPayParamTakesGoodValuesAndRefusesBadOnes() {
        PayUtil payUtil = new PayUtil(host, exceptions::add);
        // Each value differs from the server's: the appid has 13 digits against 14, the key is
        // upper-cased and the vector has a 17th character. One toast lists all three faults, in
        // the order appid, key, vector.
        payUtil.setPayParam("2026121300000", server.key.toUpperCase(), server.vector + "0");
        assertTrue(ShadowToast.showedToast("appid is error key is error vector is error "));
        // The call returns at once; the refusal arrives later through the exception callback,
        // hence the await.
        payUtil.getPayType(order(""), results::incrementAndGet);
        await("refusal", () -> !exceptions.isEmpty());
        assertEquals(List.of(PayExceptionType.INIT_PARAMS_ERROR.getMessage()), exceptions);

        // With the server's own values the same PayUtil recovers: one result arrives and
        // exceptions keeps only its earlier entry.
        payUtil.setPayParam(server.appid, server.key, server.vector);
        getPayType(payUtil, 1);
        assertEquals(1, exceptions.size());
    }

    @Test
    public void getPayTypeListsTheTypesAndCachesTheServerList() {
        PayUtil payUtil = payUtil(host, exceptions);
        // Baseline, so the later check counts only the list requests this test makes.
        int lists = server.count("getServerApiList");
        getPayType(payUtil, 1);
        List<String> ids = new ArrayList<>();
        for (PayTypeModel model : payUtil.getPayTypeModels()) {
            ids.add(model.getTypeid() + " " + model.getTypename());
        }
        assertEquals(List.of("WX01 微信支付", "ZFB01 支付宝", "YL01 银联支付"), ids);

        // A second successful call must not fetch the server list again: the count rises by
        // exactly one, and pay types still come from the default /api1 entry.
        getPayType(payUtil, 2);
        assertEquals(lists + 1, server.count("getServerApiList"));
        assertTrue(server.requests.contains("/api1 getPayTypes"));
    }

    @Test
    public void deadApiServerMovesToTheNextOne() {
        server.apiServices = List.of(deadServer(), server.base + "/api2");
        PayUtil payUtil = payUtil(host, exceptions);
        // The first call reports GET_PAY_METHOD_FAILED; the next one is expected to be answered
        // from /api2.
        payUtil.getPayType(order(""), results::incrementAndGet);
        await("failure", () -> !exceptions.isEmpty());
        assertEquals(List.of(PayExceptionType.GET_PAY_METHOD_FAILED.getMessage()), exceptions);

        getPayType(payUtil, 1);
        assertTrue(server.requests.contains("/api2 getPayTypes"));
    }

    @Test
    public void exhaustedApiListIsCleared() {
        server.apiServices = List.of(deadServer());
        PayUtil payUtil = payUtil(host, exceptions);
        payUtil.getPayType(order(""), results::incrementAndGet);
        await("failure", () -> !exceptions.isEmpty());
        SharedPreferences prefs = host.getSharedPreferences(PayConstant.sharedPrefName, 0);
        // Polled, since the prefs may be cleared after the exception is reported; the api list's
        // sum and current keys go while the order list's sum key stays.
        await("cleared list", () -> !prefs.contains(PayConstant.sharedPrefServersSumKey));
        assertFalse(prefs.contains(PayConstant.sharedPrefServersCurrentKey));
        assertTrue(prefs.contains(PayConstant.sharedPrefOrderServersSumKey));
    }

    @Test
    public void failedServerListFallsBackToTheDefaultServers() {
        server.serverListFails = true;
        getPayType(payUtil(host, exceptions), 1);
        // With the list refused, the pay-type request still reaches this server, under /cft/api, a
        // path no handed-out list contains.
        assertTrue(server.requests.contains("/cft/api getPayTypes"));
    }

    @Test
    public void deadOrderServerMovesToTheNextOne() {
        server.orderServices = List.of(deadServer(), server.base + "/order2");
        PayUtil payUtil = payUtil(host, exceptions);
        getPayType(payUtil, 1);
        // The first pay hits the dead entry; the second is expected at /order2, which the server
        // logs as an order because it logs every POST that way.
        payUtil.pay("YL01", order("YL01"));
        await("failure", () -> !exceptions.isEmpty());
        assertEquals(List.of(PayExceptionType.GET_PAY_PARAM_FAILED.getMessage()), exceptions);

        payUtil.pay("YL01", order("YL01"));
        await("order", () -> server.requests.contains("/order2 order"));
    }

    @Test
    public void orderErrorStatesReachTheCallbackWithTheirText() {
        // The server checks appid, the sign over the product code, money format, order-number
        // reuse and product, in that order, and returns the first failing state with its text. A
        // code that differs from the one the order was made with is expected to fail on the sign;
        // NONE used for both fails only on the product.
        PayUtil payUtil = payUtil(host, exceptions);
        getPayType(payUtil, 1);
        payUtil.pay("YL01", order("ZFB01"));
        await("sign error", () -> exceptions.size() == 1);
        payUtil.pay("NONE", order("NONE"));
        await("product error", () -> exceptions.size() == 2);
        assertEquals(List.of("签名失败", "产品类型编码不存在"), exceptions);
    }

    @Test
    public void destroyEndsTheWorkerThreadAndFreesTheWebView() throws Exception {
        PayUtil payUtil = payUtil(host, exceptions);
        // payService is private, so it is read by reflection; the cast assumes it holds a BasePay.
        Field field = PayUtil.class.getDeclaredField("payService");
        field.setAccessible(true);
        BasePay processor = (BasePay) field.get(payUtil);
        payUtil.destroy();
        // The 5-second cap keeps a thread that never ends from hanging the test; isAlive then
        // shows whether it stopped.
        processor.handlerThread.join(5000);
        assertFalse(processor.handlerThread.isAlive());
        assertNull(processor.webView);
    }
}
