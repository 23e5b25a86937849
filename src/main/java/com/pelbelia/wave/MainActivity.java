/*
 * Runs one order at a time through PayParameter and the pay SDK. A tap on pay replaces the
 * PayUtil, clears the type buttons and asks PayParameter for an order built from the money and
 * product name. Its payParameter callback stores the token, gives the SDK the token's app id, key
 * and vector, and asks for pay types. onPayDataResult adds a button per type, and a tap on one
 * asks PayParameter to sign the order for that type. paySign then passes the signed token to
 * payUtil.pay. Failures end up in the message line, and so does the status the payment activity
 * returns.
 */
package com.pelbelia.wave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.pay.PayUtil;
import sdk.pay.constant.PayExternalConstant;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;

/**
 * The app's main screen: money and product name, a pay button, a button per pay type, and a line
 * for messages and the pay status.
 */
public class MainActivity extends Activity implements PayParameter.PayParameterCallback,
        PayParameter.PaySignCallback, PayGetPayTypeListener, PayUtilCallBack {

    /**
     * Made once and reused for every order; onCreate registers this screen as both of its
     * listeners before any button can be tapped.
     */
    private final PayParameter payParameter = new PayParameter();
    private PayUtil payUtil;
    private TokenParam token;
    /**
     * The type of the latest tap, read later by paySign; if two buttons are tapped before a sign
     * answer arrives, the pay uses the later tap's type.
     */
    private String typeId;
    private EditText money;
    private EditText productName;
    private LinearLayout payTypes;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        money = (EditText) findViewById(R.id.money);
        productName = (EditText) findViewById(R.id.product_name);
        payTypes = (LinearLayout) findViewById(R.id.pay_types);
        message = (TextView) findViewById(R.id.message);
        payParameter.setPayParameterListener(this);
        payParameter.setPaySignListener(this);
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished payment destroys the SDK, so each order gets its own PayUtil.
                if (payUtil != null) {
                    payUtil.destroy();
                }
                payUtil = new PayUtil(MainActivity.this, MainActivity.this, true);
                // The last order's pay types go with it.
                payTypes.removeAllViews();
                // Passes the fields' text as typed; this screen checks neither value.
                payParameter.getPayParameter(MainActivity.this, money.getText().toString(),
                        productName.getText().toString());
            }
        });
    }

    @Override
    public void payParameter(final TokenParam tokenParam) {
        // Moves to the UI thread, where payUtil and the views are used; runOnUiThread runs the
        // block at once when the callback already arrives there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                token = tokenParam;
                // The SDK gets this order's app id, key and vector before getPayType is called on
                // it.
                payUtil.setPayParam(tokenParam.getP1_appid(), tokenParam.getKey(), tokenParam.getVector());
                payUtil.getPayType(tokenParam, MainActivity.this);
            }
        });
    }

    @Override
    public void onPayDataResult() {
        // Clears first, so a repeated result replaces the buttons instead of adding a second set.
        payTypes.removeAllViews();
        for (final PayTypeModel model : payUtil.getPayTypeModels()) {
            Button button = new Button(this);
            button.setText(model.getTypename());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored here because paySign gets only the signed token and still needs the
                    // type to call pay.
                    typeId = model.getTypeid();
                    // The sign request reuses the stored order's money, number and time and adds
                    // the chosen type.
                    payParameter.getPaySign(MainActivity.this, token.getP3_money(), typeId,
                            token.getP2_orderNumber(), token.getP6_orderTime());
                }
            });
            payTypes.addView(button);
        }
    }

    @Override
    public void paySign(final TokenParam tokenParam) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pays with the signed token from PayParameter, not with the stored token.
                payUtil.pay(typeId, tokenParam);
            }
        });
    }

    @Override
    public void failureParameter(String res) {
        // Both PayParameter failures go through onPayException, so the text is always set on the
        // UI thread.
        onPayException(res);
    }

    @Override
    public void failureSign(String res) {
        onPayException(res);
    }

    @Override
    public void onPayException(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other pair of codes leaves the message as it was, and a missing status extra shows
        // ZERO_CODE; in the tests a payment started with request code 100 comes back with 99 and
        // shows "payStatus = 1".
        if (requestCode == PayExternalConstant.REQUEST_CODE && resultCode == PayExternalConstant.RESULT_CODE) {
            message.setText(PayExternalConstant.PAY_STATUS + " = "
                    + data.getIntExtra(PayExternalConstant.PAY_STATUS, PayExternalConstant.ZERO_CODE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last order's SDK along with the screen; before the first order there is
        // none to release.
        if (payUtil != null) {
            payUtil.destroy();
        }
    }
}
