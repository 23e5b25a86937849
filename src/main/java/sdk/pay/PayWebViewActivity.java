/*
 * Hosts a payment WebView opened with a url extra. A url starting with weixin skips the page and
 * starts a QR-code share payment at once. Page scripts reach this activity under the names JHBack
 * and JHMobile: click loads a url through a new PayWebView, and invoke starts the share payment,
 * asking for storage permission first when it is missing. The web client sends tenpay links to the
 * QQ app and weixin links to IntentPay, and prepareLeave, the leave callback passed along those
 * paths, closes the dialog and finishes the activity.
 */
package sdk.pay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.List;

import sdk.pay.base.PayBase;
import sdk.pay.easypermissions.EasyPermissions;
import sdk.pay.model.IntentPay;
import sdk.pay.model.PayStarter;
import sdk.pay.model.QrcodeSharePay;
import sdk.pay.utils.ErrorReporter;
import sdk.pay.utils.Log2;
import sdk.pay.utils.PermissionUtils;
import sdk.pay.utils.ToastUtil;

public class PayWebViewActivity extends FragmentActivity implements PayBase.LeaveListener, EasyPermissions.PermissionCallbacks {

    private WebView webView;
    /**
     * Created on the first invoke and reused afterwards with the new url; onPermissionsGranted
     * starts it after a permission prompt.
     */
    QrcodeSharePay sharePay;
    protected Dialog progressDialog;

    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, PayWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * JavaScript bridge methods run on a WebView background thread, so the dialog and loading work
     * is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void click(String url) {
        Log2.debug("click !!!!! ");
        showDialog();
        loadUrl(url);
    }

    private void loadUrl(final String url) {
        Log2.debug("loadUrl ");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Each call creates a new PayWebView on this activity instead of loading into
                // webView.
                new PayWebView(PayWebViewActivity.this).loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void invoke(String url) {
        if (sharePay == null) {
            sharePay = new QrcodeSharePay(url, this);
        } else {
            sharePay.setUrl(url);
        }
        // Without storage permission this only requests it. The payment then starts from
        // onPermissionsGranted, and no progress dialog is shown.
        if (PermissionUtils.hasStoragePermission(this)) {
            showDialog();
            PayStarter.start(this, sharePay);
        } else {
            PermissionUtils.requestStoragePermission(this);
        }
        Log2.debug("invoke end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new PayWebViewClient());
        initSettings(webView.getSettings());
        // The same object is exposed under both names, so pages using either name reach the same
        // click and invoke.
        webView.addJavascriptInterface(this, "JHBack");
        webView.addJavascriptInterface(this, "JHMobile");
        String url = this.getIntent().getStringExtra("url");
        Log2.debug("onCreate");
        if (!TextUtils.isEmpty(url)) {
            // A weixin url never reaches setContentView, so the activity shows no page and only
            // the share payment runs.
            if (url.startsWith("weixin")) {
                Log2.debug("invoke");
                invoke(url);
            } else {
                webView.loadUrl(url);
                setContentView(webView);
            }
        }
    }

    private void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
        // TEXT_AUTOSIZING exists only from KitKat on; older versions use SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
        }
        settings.setLayoutAlgorithm(layoutAlgorithm);
    }

    private void showSettingDialog() {
        new AlertDialog.Builder(this)
                .setTitle("请设置存储权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's detail screen in system settings, where the user can
                        // grant storage permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    }
                }).show();
    }

    private void dismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the existing dialog if there is one, so repeated calls show that dialog
                // again instead of stacking new ones.
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    progressDialog = ProgressDialog.show(PayWebViewActivity.this,
                            "", "正在支付...", false, true, null);
                }
            }
        });

    }

    /**
     * 分享至QQ好友
     */
    private void shareToFriendQQ(String url, PayBase.LeaveListener leaveListener) {
        Log2.debug("shareToFriendQQ url = " + url);
        // The url is percent-decoded with the platform default charset before it is sent as plain
        // text.
        String newParam = URLDecoder.decode(url);

        Intent intent = new Intent();
        ComponentName comp = new ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, newParam);
        // If QQ is not installed, startActivity throws and the error is toasted and reported. The
        // finally block still calls prepareLeave, so this activity finishes either way.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "QQ can't be found!");
            ErrorReporter.getInstance().report("PayWebViewActivity shareToFriendQQ Exception e = " + e.getMessage());
        } finally {
            if (leaveListener != null) {
                leaveListener.prepareLeave();
            }
        }
        Log2.debug("shareToFriendQQ end");
    }

    @Override
    public void prepareLeave() {
        dismiss();
        finish();
    }


    private class PayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log2.verbose("shouldOverrideUrlLoading url = " + url);
            // Order matters: a url containing myun.tenpay goes to QQ even if it also starts with
            // weixin. Returning true keeps the WebView from loading an intercepted url.
            if (url.contains("myun.tenpay")) {
                shareToFriendQQ(url, PayWebViewActivity.this);
                return true;
            }
            if (url.startsWith("weixin")) {
                IntentPay.launchIntentUrl(getApplication().getBaseContext(),
                        url, PayWebViewActivity.this);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书错误时不加载页面
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the result onto onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the storage request made in invoke resumes the share payment.
        if (requestCode == PermissionUtils.REQUEST_STORAGE) {
            PayStarter.start(this, sharePay);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 选择了拒绝使用存储的权限并勾选了不再提醒
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSettingDialog();
        }
    }
}
