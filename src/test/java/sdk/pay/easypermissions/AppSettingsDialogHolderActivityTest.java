/*
 * Starts AppSettingsDialogHolderActivity with an AppSettingsDialog rebuilt from a Parcel and
 * checks the AlertDialog it shows. The positive button opens the app's details settings for a
 * result, and that result becomes the activity's own before it finishes. The negative button
 * finishes it with RESULT_CANCELED.
 */
package sdk.pay.easypermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.pay.PayTestSupport;

public class AppSettingsDialogHolderActivityTest extends PayTestSupport {

    private AlertDialog dialog;

    /**
     * Writes the fields in the order CREATOR reads them, as the assertions show: message, title, a
     * third string no test checks, negative button text, and request code 7. setDataPosition(0)
     * rewinds the parcel so reading starts at the first string.
     */
    private AppSettingsDialogHolderActivity open() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("需要存储权限");
        parcel.writeString("权限");
        parcel.writeString("去设置");
        parcel.writeString("取消");
        parcel.writeInt(7);
        parcel.setDataPosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSettingsDialogHolderActivity.class)
                .putExtra("extra_app_settings", AppSettingsDialog.CREATOR.createFromParcel(parcel));
        AppSettingsDialogHolderActivity activity =
                Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, intent).setup().get();
        // The dialog is shown during setup, so the latest dialog is captured here for both tests.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return activity;
    }

    @Test
    public void positiveOpensAppSettingsAndHandsTheResultBack() {
        AppSettingsDialogHolderActivity activity = open();
        assertEquals("权限", shadowOf(dialog).getTitle().toString());
        assertEquals("需要存储权限", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent names this app by its package uri and carries request code 7 from
        // the parcel.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.pelbelia.wave", settings.intent.getDataString());
        assertEquals(7, settings.requestCode);

        Intent data = new Intent().putExtra("k", "v");
        // Result code 5 and the very same Intent instance must come back as the activity's result.
        shadowOf(activity).receiveResult(settings.intent, 5, data);
        assertEquals(5, shadowOf(activity).getResultCode());
        assertSame(data, shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void negativeReturnsCanceled() {
        AppSettingsDialogHolderActivity activity = open();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
