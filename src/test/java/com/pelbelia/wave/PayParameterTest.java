/*
 * Calls PayParameter directly with the application context and checks each answer against the
 * shared server. getPayParameter must fill the token with the server's app id, key and vector plus
 * the money, the product and a matching sign. getPaySign must sign for the given type, and
 * undecryptable, refused and failed answers must reach the failure callbacks.
 */
package com.pelbelia.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sdk.pay.PayTestSupport;
import sdk.pay.model.TokenParam;

public class PayParameterTest extends PayTestSupport {

    private final PayParameter payParameter = new PayParameter();
    /**
     * Set from the callback and polled by await, so a callback from another thread is seen by the
     * test.
     */
    private final AtomicReference<TokenParam> result = new AtomicReference<>();

    @Test
    public void getPayParameterFillsTheToken() {
        payParameter.setPayParameterListener(new PayParameter.PayParameterCallback() {
            @Override
            public void failureParameter(String res) {
            }

            @Override
            public void payParameter(TokenParam tokenParam) {
                result.set(tokenParam);
            }
        });
        payParameter.getPayParameter(RuntimeEnvironment.getApplication(), "12.50", "book");
        await("pay parameter", () -> result.get() != null);
        TokenParam token = result.get();
        assertEquals(server.appid, token.getP1_appid());
        assertEquals(server.key, token.getKey());
        assertEquals(server.vector, token.getVector());
        assertEquals("12.50", token.getP3_money());
        assertEquals("book", token.getP17_product());
        // The sign must equal the server's own sign over the order number, money and time that the
        // token came back with.
        assertEquals(server.sign(token.getP2_orderNumber(), "12.50", token.getP6_orderTime(), ""), token.getP8_sign());
    }

    @Test
    public void getPaySignSignsTheOrderForTheType() {
        payParameter.setPaySignListener(new PayParameter.PaySignCallback() {
            @Override
            public void failureSign(String res) {
            }

            @Override
            public void paySign(TokenParam tokenParam) {
                result.set(tokenParam);
            }
        });
        payParameter.getPaySign(RuntimeEnvironment.getApplication(), "3.00", "WX01", "T1", "20261213120000");
        await("pay sign", () -> result.get() != null);
        // Unlike the order sign, this one also covers the type id WX01.
        assertEquals(server.sign("T1", "3.00", "20261213120000", "WX01"), result.get().getP8_sign());
    }

    @Test
    public void failedAnswersReachTheFailureCallbacks() {
        // A thread-safe list, because failures arrive from the callbacks while await reads its
        // size.
        List<String> failures = new CopyOnWriteArrayList<>();
        payParameter.setPayParameterListener(new PayParameter.PayParameterCallback() {
            @Override
            public void failureParameter(String res) {
                failures.add(res);
            }

            @Override
            public void payParameter(TokenParam tokenParam) {
            }
        });
        payParameter.setPaySignListener(new PayParameter.PaySignCallback() {
            @Override
            public void failureSign(String res) {
                failures.add(res);
            }

            @Override
            public void paySign(TokenParam tokenParam) {
            }
        });
        // The server answers with a body that won't decrypt; this step waits for the first
        // failure.
        server.demoMessage = "AAAA";
        payParameter.getPayParameter(RuntimeEnvironment.getApplication(), "1.00", "book");
        await("undecryptable answer", () -> failures.size() == 1);
        // Cleared so that the next failure comes from the refusal alone.
        server.demoMessage = null;
        server.demoRefuses = true;
        // Each step uses its own order number and waits for the count to grow by one, so each
        // failure is matched to its cause.
        payParameter.getPaySign(RuntimeEnvironment.getApplication(), "3.00", "WX01", "T2", "20261213120000");
        await("refused sign", () -> failures.size() == 2);
        assertTrue(failures.get(1), failures.get(1).contains("demo refused"));
        // A 500 status must also end in failureSign.
        server.demoStatus = 500;
        payParameter.getPaySign(RuntimeEnvironment.getApplication(), "3.00", "WX01", "T3", "20261213120000");
        await("server error", () -> failures.size() == 3);
    }
}
