/*
 * Holds the text and request code of a non-cancelable alert that sends the user to this app's
 * system details screen, and builds that alert on demand. Only the four strings and the request
 * code travel through a Parcel. The listener, host and context are set again through the
 * package-private setters after unparceling: context is needed by buildDialog and onClick, and
 * host by onClick. A positive click starts the settings screen for a result that is delivered to
 * the host under the stored request code.
 */
package sdk.pay.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Dialog prompting user to go to application settings screen to enable a permission.
 */
public class AppSettingsDialog implements DialogInterface.OnClickListener, Parcelable {

    private final String positiveText;
    private final String negativeText;
    private final String title;
    private final String message;
    private final int requestCode;

    /**
     * These three fields are not written to the Parcel, so they are null after createFromParcel
     * until the matching setter runs.
     */
    private DialogInterface.OnClickListener negativeListener;
    private Object host;
    private Context context;

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other mixes up the strings.
     */
    private AppSettingsDialog(Parcel in) {
        message = in.readString();
        title = in.readString();
        positiveText = in.readString();
        negativeText = in.readString();
        requestCode = in.readInt();
    }

    /**
     * Start the settings screen.  The result will be sent back to the host in its
     * onActivityResult(int, int, Intent).
     *
     * @param intent used to start the settings screen.
     */
    private void startSettingsIntent(Intent intent) {
        // Only these three host kinds are handled; for any other host, including null, no screen
        // is started and the click does nothing.
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Build and show this dialog.
     */
    AlertDialog buildDialog() {
        // With cancelable off, the back key and outside taps cannot close the dialog, so the user
        // must pick a button. show() displays the dialog before returning it.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, this)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    void setHost(Object host) {
        this.host = host;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Targets the app-details settings page of the package that context belongs to, given as a
        // package: URI.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));

        startSettingsIntent(intent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor: message, title, positive text, negative text, then
        // request code.
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(positiveText);
        dest.writeString(negativeText);
        dest.writeInt(requestCode);
    }

    public static final Parcelable.Creator<AppSettingsDialog> CREATOR
            = new Parcelable.Creator<AppSettingsDialog>() {
        @Override
        public AppSettingsDialog createFromParcel(Parcel source) {
            return new AppSettingsDialog(source);
        }

        @Override
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };

}
