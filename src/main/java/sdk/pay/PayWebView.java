/*
 * WebView that loads ordinary pages itself but hands links for external apps to PayStarter instead
 * of loading them. loadUrl and the page client put each URL into one reused WapPay; a URL is
 * handed off when it matches isPaymentScheme or, during in-page navigation, when it carries a
 * "scheme=" parameter whose decoded value becomes the target. PayStarter receives a leave listener
 * whose prepareLeave turns JavaScript off and clears the cache, and each loadUrl turns JavaScript
 * back on.
 */
package sdk.pay;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import sdk.pay.base.PayBase;
import sdk.pay.model.PayStarter;
import sdk.pay.model.WapPay;
import sdk.pay.utils.Log2;

/**
 * 支付界面的WebView,主要是处理跳转第三方支付
 */
final class PayWebView extends WebView {

    private SslWebViewClient sslClient;
    private PayWebViewClient payClient;
    private WapPay urlHandler;
    private PayBase.LeaveListener leaveListener;

    public PayWebView(Activity activity) {
        super(activity);
        configureSettings();
        initLeaveListener();
    }

    /**
     * Clearing the cache with true also deletes cached files on disk, not only in memory.
     */
    private void initLeaveListener() {
        leaveListener = new PayBase.LeaveListener() {
            @Override
            public void prepareLeave() {
                PayWebView.this.getSettings().setJavaScriptEnabled(false);
                PayWebView.this.clearCache(true);
            }
        };
    }

    /**
     * Matches prefixes of the app-launch schemes, plus any URL containing "alipayqr" anywhere.
     */
    private boolean isPaymentScheme(String url) {
        return url.startsWith("alipays://") || url.contains("alipayqr") || url.startsWith("intent://") || url.startsWith("weixin://") || url.startsWith("mqqapi://");
    }

    /**
     * 配置WebView
     */
    private void configureSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        // Network images start blocked; PayWebViewClient unblocks them on the first intercepted
        // navigation.
        settings.setBlockNetworkImage(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Before API 19 image loading starts off and is switched on in shouldOverrideUrlLoading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkLoads(false);
        // Both clients are only built here; neither is installed until loadUrl picks one.
        payClient = new PayWebViewClient();
        sslClient = new SslWebViewClient();
    }

    @Override
    public void loadUrl(String url) {
        // Re-enabled on every load because prepareLeave may have turned it off before an earlier
        // handoff.
        getSettings().setJavaScriptEnabled(true);
        boolean isPaymentScheme = isPaymentScheme(url);
        // One WapPay is created on the first load and then only has its URL replaced, so
        // PayStarter always gets the same instance.
        if (urlHandler == null) {
            urlHandler = new WapPay(url, getContext());
        } else {
            urlHandler.setUrl(url);
        }
        // App-launch URLs are never loaded in the view; the SSL client is installed and PayStarter
        // handles the link.
        if (isPaymentScheme) {
            setWebViewClient(sslClient);
            PayStarter.start(leaveListener, urlHandler);
        } else {
            setWebViewClient(payClient);
            super.loadUrl(url);
        }
    }

    private class SslWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log2.debug("onReceivedSslError SslError = " + error.getUrl());
            // Cancelling makes the page load fail instead of going on despite the certificate
            // error.
            handler.cancel();
        }

    }

    private class PayWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log2.debug("onReceivedSslError SslError = " + error.getUrl());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.getSettings().setBlockNetworkImage(false);
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                Log2.verbose("setLoadsImagesAutomatically");
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            if (isPaymentScheme(url)) {
                urlHandler.setUrl(url);
            } else {
                Log2.debug("shouldOverrideUrlLoading url = " + url);
                String schemeSign = "scheme=";
                // Returning false lets the WebView load the URL itself.
                if (!url.contains(schemeSign)) {
                    return false;
                }
                int schemeIndex = url.indexOf(schemeSign);
                String shortUrl = url.substring(schemeIndex + schemeSign.length());
                shortUrl = URLDecoder.decode(shortUrl);
                Log2.verbose("shortUrl = " + shortUrl);
                urlHandler.setUrl(shortUrl);
            }
            PayStarter.start(leaveListener, urlHandler);
            // True stops the WebView from loading the URL because PayStarter has taken it.
            return true;
        }
    }

}
