/*
 * Turns an encoded order payload into one of three hand-offs to an external messaging app, chosen
 * by a type code. startPay decodes the URL-safe Base64 text from getUrl(), decrypts it and reads
 * paramList.url and paramList.type. It then does one of three things: it renders the url as a
 * 200×200 QR code, saves it to the gallery and opens the app's launcher; it renders the code and
 * shares the saved image; or it shares the url as text. Every launch goes through startWeixin,
 * which reports failures and then calls notifyPrepareLeave. Images go under a qrcode folder on
 * external storage, named from DateUtils.getDate() with a _scan or _share suffix.
 */
package sdk.pay.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.base.PayBase;
import sdk.pay.utils.DateUtils;
import sdk.pay.utils.ErrorReporter;
import sdk.pay.utils.FileUtils;
import sdk.pay.utils.IoUtils;
import sdk.pay.utils.Log2;
import sdk.pay.utils.PayAESUtil;
import sdk.pay.utils.QrcodeUtils;
import sdk.pay.utils.ToastUtil;

/**
 * <p>二维码分享支付
 */
public class QrcodeSharePay extends PayBase {

    /**
     * The content string is kept by the base class and read back through getUrl() in startPay as
     * the encrypted order parameters.
     */
    public QrcodeSharePay(String content, Context context) {
        super(content, context);
    }

    /**
     * Catches any exception from startActivity, including a missing target app, then shows a toast
     * and reports it. The finally block calls notifyPrepareLeave whether or not the launch worked.
     */
    private void startWeixin(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log2.error("startWeixin reason = " + e.getMessage());
            e.printStackTrace();
            ToastUtil.show(context, "WeiXin can't be found!");
            ErrorReporter.getInstance().report("startWeixin Exception e = " + e.getMessage());
        } finally {
            notifyPrepareLeave();
        }
    }

    /**
     * Returns the written file, or null when writing failed.
     */
    private File saveShareImage(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "qrcode");
        FileUtils.createDirectory(context, file);
        FileUtils.createDirectory(file);
        String date = DateUtils.getDate();
        // The name is the date string plus _share.jpg, so a date D gives qrcode/D_share.jpg, and
        // two shares with the same date string write to the same file.
        File fileChild = new File(file, date + shareFileSuffix);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileChild);
            // Quality 100 keeps the shared image at full JPEG quality, and unlike
            // saveImageToGallery no media scan is requested here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log2.error("saveAndGetFile FileNotFoundException = " + e.getMessage());
            ErrorReporter.getInstance().report("saveAndGetFile FileNotFoundException = " + e.getMessage());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Log2.error("saveAndGetFile IOException = " + e.getMessage());
            ErrorReporter.getInstance().report("saveAndGetFile IOException = " + e.getMessage());
            return null;
        } finally {
            // Because the close is in finally, it also runs on both error returns.
            IoUtils.close(fos);
        }
        return fileChild;
    }

    /**
     * Returns null only for null or empty input. A failed decryption gives an empty string
     * instead, which makes the JSON parse in startPay throw and report the problem there.
     */
    private String decryptParams(String base64orderinfo) {
        String orderInfo = null;

        if (!TextUtils.isEmpty(base64orderinfo)) {
            // Restores standard Base64 from its URL-safe form before decoding; for example
            // "ab-_~~" becomes "ab+/==".
            base64orderinfo = base64orderinfo.replace("-", "+");
            base64orderinfo = base64orderinfo.replace("_", "/");
            base64orderinfo = base64orderinfo.replace("~", "=");
            byte[] decryptResult = PayAESUtil.decrypt(Base64.decode(base64orderinfo, Base64.DEFAULT), "", "");
            if (decryptResult == null) Log2.debug("getPayTypes decryptResult exception");

            orderInfo = new String(decryptResult == null ? new byte[]{} : decryptResult);
        }
        Log2.debug(orderInfo);
        return orderInfo;
    }

    private void sendUrlToFriend(String url) {
        Log2.debug("sendUrlToFriend url = " + url);
        // URLDecoder.decode(String) uses the platform default charset and also turns '+' into a
        // space, so "a%20b+c" is shared as "a b c".
        url = URLDecoder.decode(url);
        Intent weChatIntent = new Intent();
        // Targets one explicit share activity, so no chooser appears, and if that app is absent
        // startWeixin catches the failure.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        weChatIntent.setComponent(comp);
        weChatIntent.setAction(Intent.ACTION_SEND);
        weChatIntent.setType("text/*");
        weChatIntent.putExtra(Intent.EXTRA_TEXT, url);
        startWeixin(weChatIntent);
        Log2.info("sendUrlToFriend end");
    }

    /**
     * Looks through the providers this app declares for the support-library FileProvider class and
     * returns its authority. The loop does not break, so with several matches the last one wins.
     * Null comes back if nothing matches or the package lookup fails.
     */
    private String getFileProviderAuthority() {
        String auth = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].name.equals("android.support.v4.content.FileProvider")) {
                    auth = providers[i].authority;
                    Log2.debug("getFileProvider auth = " + auth);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log2.error("getPayTypes onResponse PackageManager.NameNotFoundException = " + e.getMessage());
            ErrorReporter.getInstance().report("getPayTypes onResponse PackageManager.NameNotFoundException = " + e.getMessage());
        }
        return auth;
    }

    private void sendBitmapToFriend(String url) {
        Log2.debug("sendBitmapToFriend url = " + url);
        Bitmap bitmap = QrcodeUtils.encode(url, 200, 200);

        // Both early returns in this method end without a launch, so startWeixin's leave
        // notification does not run on these paths.
        if (bitmap == null) {
            Log2.debug("sendBitmapToFriend bitmap not exsit");
            return;
        }

        File file = saveShareImage(bitmap);

        if (file == null) {
            Log2.debug("sendBitmapToFriend file not exsit");
            return;
        }

        Intent weChatIntent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        weChatIntent.setComponent(comp);
        weChatIntent.setAction(Intent.ACTION_SEND);
        weChatIntent.setType("image/*");
        Uri uriForFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(context, getFileProviderAuthority(), file) : Uri.fromFile(file);
        weChatIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        startWeixin(weChatIntent);
    }

    private void createQrcode(String url) {
        Bitmap bitmap = QrcodeUtils.encode(url, 200, 200);
        // The launcher opens after saveImageToGallery even when the save failed, because that
        // method reports its own errors and returns nothing. A null bitmap ends with a failure
        // report and no launch.
        if (bitmap != null) {
            saveImageToGallery(bitmap);
            openWeixinLauncher();
        } else {
            Log2.debug(errorMessage);
            ErrorReporter.getInstance().reportFailure(errorMessage);
        }
    }

    public void saveImageToGallery(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "qrcode");
        FileUtils.createDirectory(context, file);
        FileUtils.createDirectory(file);
        String date = DateUtils.getDate();
        Log2.debug("date = " + date);
        // The suffix is added to date here so that one name serves both the file and the media
        // scan path below.
        date = date + scanFileSuffix;
        File fileChild = new File(file, date);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileChild);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            // The scan runs only after a successful write and flush. Its path is rebuilt from the
            // same parts as fileChild, so it points at the file just written.
            MediaScannerConnection.scanFile(context,
                    new String[]{Environment.getExternalStorageDirectory() + File.separator + "qrcode" + File.separator + date}, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log2.error("saveImageToGallery FileNotFoundException = " + e.getMessage());
            ErrorReporter.getInstance().report("saveImageToGallery FileNotFoundException = " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log2.error("saveImageToGallery IOException = " + e.getMessage());
            ErrorReporter.getInstance().report("saveImageToGallery IOException = " + e.getMessage());
        } finally {
            IoUtils.close(fos);
        }
    }

    private final String errorMessage = "create qrcode failed!";
    /**
     * The two suffixes keep the gallery copy and the shared copy for the same date name apart.
     */
    private final String shareFileSuffix = "_share.jpg";
    private final String scanFileSuffix = "_scan.jpg";

    /**
     * 提交支付
     */
    @Override
    public void startPay(LeaveListener leaveListener) {
        // The listener is stored first so it is in place before any launch helper reaches
        // notifyPrepareLeave.
        this.leaveListener = leaveListener;
        String data = decryptParams(getUrl());
        if (data != null) {
            try {
                JSONObject dataJson = new JSONObject(data);
                // paramList holds JSON text, so it is parsed a second time. A missing key or
                // invalid text throws the JSONException caught below. For example, paramList text
                // with url u and type 4 leads to sendBitmapToFriend(u).
                String paramList = dataJson.getString("paramList");
                JSONObject paramJson = new JSONObject(paramList);
                String url = paramJson.getString("url");
                String type = paramJson.getString("type");
                Log2.info("type = " + type + " url = " + url);

                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
                    Log2.debug("pay type or url is null");
                } else {
                    if ("3".equals(type)) {//3是二维码扫码
                        createQrcode(url);
                    } else if ("4".equals(type)) {//4是自己生成二维码 分享给朋友
                        sendBitmapToFriend(url);
                    } else {
                        // Every type value other than 3 and 4 falls through to sharing the url as
                        // text.
                        sendUrlToFriend(url);
                    }
                }
            } catch (JSONException e) {
                Log2.error("pay json exception reason " + e.getMessage());
                e.printStackTrace();
                ErrorReporter.getInstance().report("pay json exception reason " + e.getMessage());
            }
        } else {
            // Reached only when getUrl() was null or empty; nothing is launched, so the listener
            // is not notified.
            Log2.debug("pay result is null");
        }
    }

    /**
     * Opens the external app's main launcher screen by explicit component, with a boolean extra
     * passed to it. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public void openWeixinLauncher() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setComponent(cmp);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startWeixin(intent);
    }
}
