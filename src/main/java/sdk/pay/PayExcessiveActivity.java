/*
 * Runs a hidden, transparent screen that launches a payment and then checks its result when the
 * user comes back. The static startActivityForResult stores the host activity, processor, pay
 * info, web view and query flag in static fields before it starts this activity, and every later
 * step reads those fields. On the first onResume, selectPay dispatches the payment by its action
 * code and marks it started; on the next onResume, queryStatus asks the processor for the status.
 * The window stays transparent until a FAILURE status makes it visible, which shows the two
 * confirm buttons. goBack returns the status to the host as the activity result.
 */
package sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.pay.constant.PayExternalConstant;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.model.PayInfo;
import sdk.pay.utils.IoUtils;
import sdk.pay.utils.Log2;

/**
 * All launch state lives in static fields, so a second launch overwrites the values that the
 * running instance reads.
 */
public class PayExcessiveActivity extends Activity {

    private RelativeLayout rootLayout;
    private Button unpaidButton;
    private Button paidButton;

    private static PayInfo payInfo;
    /**
     * This field is replaced each time queryStatus runs, and dismiss only closes the dialog it
     * holds at that moment.
     */
    protected Dialog progressDialog;
    private static PayWebView payWebView;
    /**
     * The progress dialogs from initView and queryStatus belong to this host activity, not to this
     * one, and it is also the context used to launch PayWebViewActivity.
     */
    private static Activity hostActivity;
    private static PayProcessor payProcessor;
    /**
     * 判断当前是否需要进行查单
     */
    private static boolean queryable = false;

    /**
     * Must be called before the activity starts, because onCreate, onResume and the listeners all
     * read the static fields set here. The host gets the result in onActivityResult under
     * PayExternalConstant.REQUEST_CODE.
     */
    public static void startActivityForResult(final Activity activity, final PayProcessor payProcessor, final PayInfo payInfo, PayWebView payWebView, boolean queryable) {
        PayExcessiveActivity.hostActivity = activity;
        PayExcessiveActivity.queryable = queryable;
        PayExcessiveActivity.payProcessor = payProcessor;
        PayExcessiveActivity.payInfo = payInfo;
        PayExcessiveActivity.payWebView = payWebView;

        Intent intent = new Intent(activity, PayExcessiveActivity.class);
        activity.startActivityForResult(intent, PayExternalConstant.REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Sends a local broadcast with the action com.pay.close, which is delivered only inside this
     * app's process, as the first step of initView.
     */
    private void closePayPage() {
        Intent intent = new Intent();
        intent.setAction("com.pay.close");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The order is: the close broadcast, then a transparent window and a progress dialog on the
     * host, then the layout, which stays unseen until setWindowVisible(true).
     */
    private void initView() {
        closePayPage();
        setWindowVisible(false);
        // The fifth argument, false, makes the dialog non-cancelable, so it stays up until dismiss
        // runs, for example from onPause.
        progressDialog = ProgressDialog.show(hostActivity, "", PayExternalConstant.LOADING,
                false, false, null);
        interfaceLayout();
    }

    /**
     * Rebuilds every view with fresh ids and listeners so that the portrait or landscape layout
     * matches the new orientation. Android calls this only when the manifest declares these config
     * changes; otherwise it recreates the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        interfaceLayout();
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds the screen in code: an icon, two hint lines and two buttons, chained with
     * RelativeLayout BELOW rules. Each anchor needs its id set before another view's params refer
     * to it.
     */
    private void interfaceLayout() {
        Display mDisplay = getWindowManager().getDefaultDisplay();

        int btnColor = Color.rgb(72, 148, 232);
        int tvColor = Color.rgb(153, 153, 153);
        // Reassigned on every call, so both button fields always point at the views of the latest
        // layout.
        unpaidButton = new Button(this);
        paidButton = new Button(this);

        rootLayout = new RelativeLayout(getApplicationContext());
        rootLayout.setId(generateViewId());
        unpaidButton.setId(generateViewId());
        paidButton.setId(generateViewId());
        rootLayout.setBackgroundColor(Color.WHITE);

        //设置文字
        paidButton.setText("已完成付款");
        paidButton.setTextColor(Color.WHITE);
        paidButton.setBackgroundDrawable(drawRectangular(0, btnColor));

        unpaidButton.setText("未完成付款");
        unpaidButton.setTextColor(btnColor);
        unpaidButton.setBackgroundDrawable(drawRectangular(1, Color.WHITE));

        //显示图片
        ImageView imageView = new ImageView(this);
        imageView.setId(generateViewId());
        // If the asset can't be loaded, loadImageFromAssets returns null and the image area gets
        // no background.
        imageView.setBackgroundDrawable(loadImageFromAssets(this, "image_icon_pay_excessive.png"));

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(dip2px(100), dip2px(100));
        imageLayoutParams.setMargins(0, isPortrait() ? dip2px(115) : dip2px(40), 0, 0);
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(imageView, imageLayoutParams);

        TextView textView = new TextView(this);
        textView.setId(generateViewId());
        textView.setText("1.如果你已完成，请点击“已完成付款”。");
        textView.setTextSize(dip2px(5));
        textView.setTextColor(tvColor);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.setMargins(0, dip2px(30), 0, 0);
        textLayoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
        rootLayout.addView(textView, textLayoutParams);

        TextView textView2 = new TextView(this);
        textView2.setId(generateViewId());
        textView2.setText("2.如果你未完成，请点击“未完成付款”。");
        textView2.setTextSize(dip2px(5));
        textView2.setTextColor(tvColor);
        RelativeLayout.LayoutParams textLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams2.addRule(RelativeLayout.BELOW, textView.getId());
        textLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams2.setMargins(0, dip2px(10), 0, 0);
        rootLayout.addView(textView2, textLayoutParams2);

        // In portrait the buttons are centered, stacked, 40dp high and three quarters of the
        // display width; for example, a 1080 px display gives 1080*3/4 = 810 px.
        if (isPortrait()) {
            // 已完成button
            RelativeLayout.LayoutParams paidLayoutParams = new RelativeLayout.LayoutParams(mDisplay.getWidth() * 3 / 4, dip2px(40));
            paidLayoutParams.addRule(RelativeLayout.BELOW, textView2.getId());
            paidLayoutParams.setMargins(0, dip2px(40), 0, 0);
            paidLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(paidButton, paidLayoutParams);


            // 未完成button
            RelativeLayout.LayoutParams unpaidLayoutParams = new RelativeLayout.LayoutParams(mDisplay.getWidth() * 3 / 4, dip2px(40));
            unpaidLayoutParams.setMargins(0, dip2px(20), 0, 0);
            unpaidLayoutParams.addRule(RelativeLayout.BELOW, paidButton.getId());
            unpaidLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(unpaidButton, unpaidLayoutParams);
        } else {
            //已完成
            RelativeLayout.LayoutParams paidLayoutParams = new RelativeLayout.LayoutParams(mDisplay.getWidth() / 3, dip2px(40));
            paidLayoutParams.addRule(RelativeLayout.BELOW, textView2.getId());
            paidLayoutParams.setMargins(mDisplay.getWidth() / 6 - dip2px(20), dip2px(30), 0, 0);
            rootLayout.addView(paidButton, paidLayoutParams);

            // 未完成
            RelativeLayout.LayoutParams unpaidLayoutParams = new RelativeLayout.LayoutParams(mDisplay.getWidth() / 3, dip2px(40));
            unpaidLayoutParams.setMargins(dip2px(40), dip2px(30), 0, 0);
            unpaidLayoutParams.addRule(RelativeLayout.BELOW, textView2.getId());
            unpaidLayoutParams.addRule(RelativeLayout.RIGHT_OF, paidButton.getId());
            rootLayout.addView(unpaidButton, unpaidLayoutParams);
        }

        setContentView(rootLayout);

        // Both buttons, like both buttons of the confirm dialog, call queryStatus(false), which
        // returns whatever status arrives without treating FAILURE or ERROR separately.
        unpaidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryStatus(false);
            }
        });

        paidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryStatus(false);
            }
        });
    }

    //产生id
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Hands out ids from a static counter shared by all instances, starting at 1. compareAndSet
     * retries if another thread moved the counter between get and set, so no two callers receive
     * the same value. Ids stay within 1..0x00FFFFFF: a call that reads 0x00FFFFFF returns it and
     * stores 1.
     */
    private int generateViewId() {
        for (; ; ) { //循环直到compareAndSet成功
            final int result = viewIdCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;

            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    //按钮
    private Drawable drawRectangular(int type, int color) {
        // Equal start and end colors turn the linear gradient into a solid fill. The eight radii
        // are an x and a y value for each corner, all 10 px.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color, color});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        // Type 1 adds a 1 px blue border, which the white unpaid button uses; type 0 has no
        // border.
        if (type == 1) {
            gd.setStroke(1, Color.rgb(72, 148, 232));
        }
        return gd;
    }

    /**
     * 对话框
     */
    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showConfirmDialog() {
        TextView title = new TextView(PayExcessiveActivity.this);
        title.setText("确认支付");
        title.setTextColor(Color.BLACK);
        title.setPadding(10, 25, 10, 25);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);


        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        new AlertDialog.Builder(PayExcessiveActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                .setCustomTitle(title)
                .setCancelable(false)
                .setPositiveButton("未完成付款", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        queryStatus(false);
                    }
                })
                .setNegativeButton("已完成付款", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryStatus(false);
                    }
                })
                .show();
    }

    /**
     * 状态查询
     *
     * @param useState 是否使用状态
     */
    private void queryStatus(final boolean useState) {
        // When status queries are off, the activity finishes without calling setResult, so the
        // host receives the default RESULT_CANCELED and no status.
        if (!queryable) {
            finish();
            return;
        }
        // Unlike the dialog from initView, this one is cancelable; it replaces the field so that
        // dismiss closes it once the status arrives.
        progressDialog = ProgressDialog.show(hostActivity, "", PayExternalConstant.LOADING, false, true, null);
        payProcessor.getPayStatus(new PayGetPayStatusListener() {
            @Override
            public void onPayStatus(int status) {
                // With useState (the onResume path), FAILURE reveals the button screen, ERROR
                // finishes without a result, and any other status is returned. Without useState,
                // every status is returned unchanged.
                dismiss();
                if (useState) {
                    if (status == FAILURE) {
                        setWindowVisible(true);
                    } else if (status == ERROR) {
                        finish();
                    } else {
                        goBack(status);
                    }
                } else {
                    goBack(status);
                }
            }
        });
    }

    /**
     * 带参数的退出
     */
    private void goBack(int status) {
        // Puts the status under PayExternalConstant.PAY_STATUS with result code
        // PayExternalConstant.RESULT_CODE, then finishes, which delivers both to the host's
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra(PayExternalConstant.PAY_STATUS, status);
        setResult(PayExternalConstant.RESULT_CODE, intent);
        finish();
    }

    /**
     * 加载图片
     */
    private Drawable loadImageFromAssets(Context context, String imageName) {
        // Returns null instead of throwing when the asset is missing, unreadable or too large for
        // memory. The finally block passes the stream to IoUtils.close in every case, even when
        // open failed and the stream is still null.
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(imageName);
            return Drawable.createFromStream(is, null);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.close(is);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog when this screen loses focus, such as when the payment app or
        // browser opens over it.
        dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the payment has not started, so selectPay starts it. When the user
        // comes back from the payment app, it has started and the status is queried and shown.
        if (!payInfo.isPayStarted()) {
            selectPay();
        } else {
            queryStatus(true);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the started flag so the next launch starts a fresh payment, and destroys the shared
        // processor.
        payInfo.setPayStarted(false);
        payProcessor.destroy();
        dismiss();
    }

    /**
     * Changes only the window alpha. At 0 nothing is visible, but the activity stays on top and
     * keeps getting lifecycle calls; at 1 the button screen shows.
     */
    private void setWindowVisible(boolean visible) {
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.alpha = visible ? 1.0f : 0.0f;
        getWindow().setAttributes(params);
    }

    /**
     * 重新支付
     */
    private void selectPay() {
        // Checks url, action and product code in that order. Any empty value logs an error and
        // returns before the started flag is set, so the next onResume calls selectPay again.
        String url = payInfo.getUrl();
        String action = payInfo.getAction();
        String productCode = payInfo.getProductCode();

        if (TextUtils.isEmpty(url)) {
            Log2.error("Pay url is empty");
            return;
        }

        if (TextUtils.isEmpty(action)) {
            Log2.error("Pay action is empty");
            return;
        }
        if (TextUtils.isEmpty(productCode)) {
            Log2.error("Pay typeId is empty");
            return;
        }
        Log2.info("url = " + url + " action = " + action
                + " typeId = " + productCode);
        // The flag is set before dispatch, so when the user returns, onResume goes to queryStatus.
        // Action 0 loads the url in the host's PayWebView, 1 opens PayWebViewActivity and 2 opens
        // the browser; any other value launches nothing but still marks the payment started.
        payInfo.setPayStarted(true);
        if ("0".equals(action)) {
            payWebView.loadUrl(url);
        } else if ("1".equals(action)) {
            // webView
            PayWebViewActivity.startActivity(hostActivity, url);
        } else if ("2".equals(action)) {
            jumpBrowser();
        }
        // Clears the product code after launching, so a second selectPay with the same info fails
        // the empty-code check.
        payInfo.setProductCode("");
    }

    //调起浏览器
    private void jumpBrowser() {
        // 直接进入支付界面
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(payInfo.getUrl()));
        startActivity(intent);
    }

    /**
     * 像素转为设备像素
     */
    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 5dp gives
        // 7.5 + 0.5 = 8 px, and 100dp gives 150.5, which becomes 150 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back never closes the screen directly: it drops the progress dialog and shows the
            // confirm dialog, and returning true blocks the default finish. Other keys fall
            // through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                showConfirmDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
