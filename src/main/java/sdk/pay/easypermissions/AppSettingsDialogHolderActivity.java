/*
 * Activity that unparcels an AppSettingsDialog from the extra_app_settings extra of its launching
 * intent and shows it, with itself as context, host and negative listener. It then finishes,
 * passing the outcome on as its own result.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class AppSettingsDialogHolderActivity extends Activity implements
        DialogInterface.OnClickListener {

    private AlertDialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the settings screen returns; its result code and data are passed through
        // unchanged to whoever started this activity.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AppSettingsDialog appSettingsDialog =
                getIntent().getParcelableExtra("extra_app_settings");
        appSettingsDialog.setContext(this);
        appSettingsDialog.setHost(this);
        appSettingsDialog.setNegativeListener(this);

        this.dialog = appSettingsDialog.buildDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing when the activity is destroyed keeps its
        // window from outliving the activity.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
