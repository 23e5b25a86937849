/*
 * Opens PayWebViewActivity under Robolectric with a url extra and checks how it hands payment
 * links to other apps. Schemes passed to click, or met by its WebViewClient, start outside
 * activities. Share parameters passed to invoke save a QR code image and then share it or the url,
 * once storage permission is held. Activities registered on the shadow PackageManager make the
 * target apps resolvable. Storage permission is granted, denied or answered through
 * onRequestPermissionsResult to drive each branch.
 */
package sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PayServer;

public class PayWebViewActivityTest extends PayTestSupport {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] STORAGE_PERMS = {STORAGE};

    /**
     * setup() brings the activity to resumed, so the WebView has already been given the url when
     * the test looks.
     */
    private PayWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
    }

    private static String shareParams(String url, String type) {
        return PayServer.seal("{\"paramList\":\"{\\\"url\\\":\\\"" + url + "\\\",\\\"type\\\":\\\"" + type + "\\\"}\"}", "", "");
    }

    /**
     * Grants storage and registers the two WeChat activities the activity targets, so that starts
     * aimed at them resolve.
     */
    private static void weChatInstalled() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
    }

    /**
     * Finds a saved image by the end of its name. listFiles gives null when the folder doesn't
     * exist; that counts as no files, so the result is null rather than an exception.
     */
    private static File qrcodeFile(String suffix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "qrcode").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(suffix)) {
                return file;
            }
        }
        return null;
    }

    @Test
    public void loadsThePageAndClickHandsPaymentSchemesOut() {
        PayWebViewActivity activity = open("https://pay.example/page/1");
        // The WebView is taken as the first child of the content view, so this relies on the
        // activity using it as its whole layout.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/page/1", shadowOf(webView).getLastLoadedUrl());

        activity.click("weixin://wxpay/bizpayurl?pr=9");
        // Idling runs any work click posted to the main thread before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("weixin://wxpay/bizpayurl?pr=9", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageLinksGoToWeChatAndQq() {
        PayWebViewActivity activity = open("https://pay.example/page/2");
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Calling shouldOverrideUrlLoading directly plays the page's navigation; true means the
        // WebView does not load the link itself. The tenpay link goes to the QQ package with the
        // url decoded as the shared text: a%3Ab becomes a:b.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://myun.tenpay.com/pay?u=a%3Ab"));
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getComponent().getPackageName());
        assertEquals("https://myun.tenpay.com/pay?u=a:b", qq.getStringExtra(Intent.EXTRA_TEXT));

        // A weixin link is started with its url as data, and the page then closes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wxpay/bizpayurl?pr=3"));
        assertEquals("weixin://wxpay/bizpayurl?pr=3", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanTypeSavesTheQrCodeAndOpensWeChat() throws Exception {
        weChatInstalled();
        PayWebViewActivity activity = open("https://pay.example/page/3");
        // Type 3 saves the QR code to a file ending _scan.jpg and opens the WeChat launcher
        // instead of sharing.
        activity.invoke(shareParams("https://pay.example/qr/3", "3"));
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ZXing reads the saved image back through a luminance source and a hybrid binarizer; the
        // decoded text must equal the url passed in, so the file holds a readable QR code of it.
        BufferedImage image = ImageIO.read(qrcodeFile("_scan.jpg"));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("https://pay.example/qr/3", new QRCodeReader().decode(bitmap).getText());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherTypesShareAnImageOrTheUrl() {
        weChatInstalled();
        PayWebViewActivity activity = open("https://pay.example/page/4");
        // Type 4 shares the saved _share.jpg as an image stream through the app's FileProvider
        // authority; the uri ends in qrcode/ followed by the file's name.
        activity.invoke(shareParams("https://pay.example/qr/4", "4"));
        Intent image = shadowOf(activity).getNextStartedActivity();
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", image.getType());
        assertEquals("content://com.pelbelia.wave.fileprovider/qrcode/" + qrcodeFile("_share.jpg").getName(), stream.toString());

        // Type 5 shares the url as text to the share activity, decoded first: qr%3F5 becomes qr?5.
        activity.invoke(shareParams("https://pay.example/qr%3F5", "5"));
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", text.getComponent().getClassName());
        assertEquals("https://pay.example/qr?5", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutWeChatTheToastSaysSoAndThePageCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With activity checks on, starting an intent that no activity resolves throws instead of
        // being recorded. No WeChat activities are registered here, so a toast reports the failure
        // and the page finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PayWebViewActivity activity = open("https://pay.example/page/6");
        activity.invoke(shareParams("https://pay.example/qr/6", "5"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("WeiXin can't be found!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingStoragePermissionIsAskedForAndGrantedGoesOn() {
        weChatInstalled();
        // With storage denied, the share waits: the activity asks with request code 1, which
        // Robolectric records as a started ACTION_REQUEST_PERMISSIONS intent. The null that
        // follows shows nothing else was started.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        PayWebViewActivity activity = open("https://pay.example/page/7");
        activity.invoke(shareParams("https://pay.example/qr/7", "5"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granting and replaying the result lets the share go on; it then shares the url as text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE_PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("https://pay.example/qr/7", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deniedStoragePermissionShowsTheSettingsDialogOnlyWhenPermanent() {
        PayWebViewActivity activity = open("https://pay.example/page/8");
        // A rationale still to show means the denial is not permanent, and then no dialog appears.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(1, STORAGE_PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no rationale the denial counts as permanent: a dialog offers settings, its positive
        // button opens the app's details settings, and the activity stays open.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(1, STORAGE_PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请设置存储权限", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());
    }
}
