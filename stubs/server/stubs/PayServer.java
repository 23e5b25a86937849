package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.constant.ErrorMessages;
import sdk.pay.utils.DateUtils;

/**
 * Stand-in for the payment gateway and the merchant's demo server (not the real ones): one small
 * HTTP server on 127.0.0.1 with the routes and formats that PayProcessor and PayParameter use. It
 * knows one merchant (appid, key, vector) and its products, issues order numbers, signs with a rule
 * of its own, checks orders with the codes of ErrorMessages and answers each order's status unpaid
 * until markPaid is called for it (pay status "2" for an order it doesn't know).
 * Start: java -cp target/classes:target/test-classes:... stubs.PayServer [base url], or
 * mvn test-compile exec:exec@server.
 */
public class PayServer {

    /** The demo server's key and vector, the same as PayParameter's. */
    public static final String DEMO_KEY = "YOUR_AES_KEY";
    public static final String DEMO_VECTOR = "YOUR_AES_IV";

    public final String appid = "20261213000001";
    public final String key = "k3y0f7h3m3rch4nt0000000000000001";
    public final String vector = "v3ct0r0000000001";
    /** code, name, remark and action (0: payment scheme, 1: payment page, 2: browser page) */
    public final String[][] products = {
            {"WX01", "微信支付", "weixin", "0"},
            {"ZFB01", "支付宝", "alipay", "1"},
            {"YL01", "银联支付", "unionpay", "2"}};
    public final String base;
    /** What getServerApiList hands out; by default one api and one order server of this one. */
    public volatile List<String> apiServices;
    public volatile List<String> orderServices;
    /** While true, getServerApiList answers flag 0. */
    public volatile boolean serverListFails;
    /** While true, getServerDemo answers flag 0. */
    public volatile boolean demoRefuses;
    /** While set, getServerDemo answers flag 1 with this msg as it stands. */
    public volatile String demoMessage;
    /** The HTTP status of getServerDemo's answers. */
    public volatile int demoStatus = 200;
    /** Each request as "<path before /services/ or the whole path> <action>". */
    public final List<String> requests = new ArrayList<>();

    private final AtomicInteger counter = new AtomicInteger();
    private final Set<String> usedOrderNumbers = new HashSet<>();
    private final Map<String, String> orderNumbers = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();

    public PayServer(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        apiServices = List.of(base + "/api1");
        orderServices = List.of(base + "/order1");
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        PayServer server = new PayServer(args.length > 0 ? URI.create(args[0]).getPort() : 8480);
        System.out.println("PayServer at " + server.base + ", appid " + server.appid);
    }

    /** Marks the order with this order id (the last part of its url) paid. */
    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** The sign of an order: MD5 of its fields and the merchant's key. */
    public String sign(String orderNumber, String money, String time, String productCode) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join("&", appid, orderNumber,
                    money, time, productCode, key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int count(String action) {
        int n = 0;
        for (String request : requests) {
            n += request.endsWith(" " + action) ? 1 : 0;
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String answer;
        int status = 200;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                log(path + " order");
                answer = order(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else {
                int at = path.indexOf("/services/");
                String[] parts = at < 0 ? new String[]{""} : path.substring(at + 10).split("/");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
                }
                log((at < 0 ? path : path.substring(0, at)) + " " + parts[0]);
                switch (parts[0]) {
                    case "getServerDemo":
                        status = demoStatus;
                        answer = demo(parts[1]);
                        break;
                    case "getServerApiList":
                        answer = serverList(parts[1], parts[2]);
                        break;
                    case "getPayTypes":
                        answer = payTypes(parts[1], parts[2]);
                        break;
                    case "getPayStatus":
                        answer = payStatus(parts[1]);
                        break;
                    default:
                        status = 404;
                        answer = "not found";
                }
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            status = 400;
            answer = "bad request: " + e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized void log(String request) {
        requests.add(request);
    }

    private String demo(String data) throws JSONException {
        String plain = open(data, DEMO_KEY, DEMO_VECTOR);
        JSONObject request = new JSONObject(plain == null ? "{}" : plain);
        JSONObject msg = new JSONObject();
        String money = request.optString("money");
        if (demoRefuses) {
            return flag("0", "demo refused");
        } else if (demoMessage != null) {
            return flag("1", demoMessage);
        } else if ("2".equals(request.optString("typeCode"))) {
            String orderNumber = "D" + DateUtils.getDate() + counter.incrementAndGet();
            String time = DateUtils.getDate();
            msg.put("orderNumber", orderNumber).put("money", money).put("ordertime", time)
                    .put("appid", appid).put("appSdkKey", key).put("appAesXl", vector)
                    .put("sign", sign(orderNumber, money, time, ""))
                    .put("productName", request.optString("productName"));
        } else if ("1".equals(request.optString("typeCode"))) {
            msg.put("sign", sign(request.optString("orderCode"), money, request.optString("orderTime"),
                    request.optString("productTypeCode")));
        } else {
            return flag("0", "bad request");
        }
        return flag("1", seal(msg.toString(), DEMO_KEY, DEMO_VECTOR));
    }

    private String serverList(String appid, String data) throws JSONException {
        if (!this.appid.equals(appid) || open(data, key, vector) == null || serverListFails) {
            return flag("0", "no server list");
        }
        JSONObject msg = new JSONObject()
                .put("nextSync", String.valueOf(System.currentTimeMillis() + 600000))
                .put("apiServices", new JSONArray(apiServices))
                .put("orderServices", new JSONArray(orderServices));
        return flag("1", seal(msg.toString(), key, vector));
    }

    private String payTypes(String appid, String data) throws JSONException {
        String plain = this.appid.equals(appid) ? open(data, key, vector) : null;
        if (plain == null || !appid.equals(new JSONObject(plain).optString("p1_yingyongnum"))) {
            return flag("0", "非法交易: " + ErrorMessages.lookupErrorMessage("-73008"));
        }
        JSONArray types = new JSONArray();
        for (String[] product : products) {
            types.put(new JSONObject().put("productTypeCode", product[0]).put("payTypeName", product[1])
                    .put("remark", product[2]));
        }
        return flag("1", seal(types.toString(), key, vector));
    }

    private synchronized String order(Map<String, String> form) throws JSONException {
        String number = form.get("p2_ordernumber");
        String money = form.get("p3_money");
        String code = form.get("p7_productcode");
        String[] product = null;
        for (String[] candidate : products) {
            product = candidate[0].equals(code) ? candidate : product;
        }
        String state = !appid.equals(form.get("p1_yingyongnum")) ? "-73008"
                : !sign(number, money, form.get("p6_ordertime"), code).equals(form.get("p8_sign")) ? "-70001"
                : money == null || !money.matches("\\d+(\\.\\d{1,2})?") ? "-73001"
                : usedOrderNumbers.contains(number) ? "-71008"
                : product == null ? "-73005" : "1";
        if (!"1".equals(state)) {
            return new JSONObject().put("state", state).put("msg", ErrorMessages.lookupErrorMessage(state)).toString();
        }
        usedOrderNumbers.add(number);
        String orderId = "P" + counter.incrementAndGet();
        orderNumbers.put(orderId, number);
        String url = "0".equals(product[3])
                ? (code.startsWith("ZFB") ? "alipays://platformapi/startapp?orderId=" : "weixin://wxpay/bizpayurl?pr=") + orderId
                : base + ("1".equals(product[3]) ? "/pay/page/" : "/pay/browser/") + orderId;
        JSONObject info = new JSONObject().put("order_channelcode", code).put("callType", 1)
                .put("method", "GET").put("url", url).put("userAgent", "").put("postData", "")
                .put("orderId", orderId).put("action", product[3]);
        return new JSONObject().put("state", "1").put("msg", new JSONObject().put("info", info).toString()).toString();
    }

    private synchronized String payStatus(String data) throws JSONException {
        String orderId = open(data, "", "");
        String number = orderId == null ? null : orderNumbers.get(orderId);
        String flag = number == null ? "2" : paidOrders.contains(orderId) ? "1" : "0";
        return seal(new JSONObject().put("flag", flag).put("msg", number == null ? "no such order" : number).toString(), "", "");
    }

    private static String flag(String flag, String msg) throws JSONException {
        return new JSONObject().put("flag", flag).put("msg", msg).toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** AES as the SDK does it, Base64 with + / = written - _ ~. */
    public static String seal(String plain, String key, String vector) {
        byte[] bytes = aes(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), key, vector);
        return Base64.getEncoder().encodeToString(bytes).replace('+', '-').replace('/', '_').replace('=', '~');
    }

    /** The plain text of sealed data, or null when it won't decode or decrypt. */
    static String open(String data, String key, String vector) {
        try {
            byte[] bytes = aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(
                    data.replace('-', '+').replace('_', '/').replace('~', '=')), key, vector);
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] data, String key, String vector) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, keyBytes.length <= 16 ? 16
                            : keyBytes.length <= 24 ? 24 : 32), "AES"),
                    new IvParameterSpec(Arrays.copyOf(vector.getBytes(StandardCharsets.UTF_8), 16)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
