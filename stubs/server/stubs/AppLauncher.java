package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelia.wave.MainActivity;
import com.pelbelia.wave.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (a launcher, not a test): it opens MainActivity
 * and prints what the main screen shows; then it asks for an order of 0.01 and prints the screen
 * again once the pay-type buttons are there. The stand-in server must run at pay.server.
 * Start: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Main screen:");
        print(activity.findViewById(android.R.id.content), "  ");
        ((EditText) activity.findViewById(R.id.money)).setText("0.01");
        ((EditText) activity.findViewById(R.id.product_name)).setText("demo");
        activity.findViewById(R.id.pay).performClick();
        ViewGroup payTypes = activity.findViewById(R.id.pay_types);
        TextView message = activity.findViewById(R.id.message);
        for (int i = 0; i < 500 && payTypes.getChildCount() == 0 && message.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("After pay with 0.01 (demo):");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
    }
}
