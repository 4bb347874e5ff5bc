// The README's start command: starts the server stand-in, launches the app under Robolectric
// through the manifest's launcher activity, follows each screen the app opens and prints its title
// and visible texts (and any dialog). The system property "vehicle" is typed into the dashboard's
// number field and sent with the keyboard's Done action.
package in.org.garvorio.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class LaunchApp {
    private final Set<Dialog> printed = new HashSet<>();

    @Test
    public void run() throws Exception {
        ChallanServer.start();
        String vehicle = System.getProperty("vehicle", "").trim();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(launch, 5000);
        if (!vehicle.isEmpty() && screen != null) {
            EditText number = (EditText) find(screen.getWindow().getDecorView(), EditText.class);
            System.out.println("> typing " + vehicle + " and pressing Done");
            number.setText(vehicle);
            number.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Activity details = next(screen, 2000);
            if (details != null) {
                follow(details, 3000);
            } else {
                print(screen);
            }
        }
    }

    /** Starts the screen for the intent, prints it, and follows the screen it opens in time. */
    private Activity follow(Intent intent, long millis) throws Exception {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        print(activity);
        Activity opened = next(activity, millis);
        return opened == null ? activity : follow(opened, millis);
    }

    private Activity follow(Activity activity, long millis) throws Exception {
        print(activity);
        next(activity, millis);
        print(activity);
        return activity;
    }

    /** Lets app time pass (and server replies arrive); returns the app screen it opened, if any. */
    private Activity next(Activity activity, long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                return Robolectric.buildActivity(classOf(started), started).setup().get();
            } else if (started != null) {
                System.out.println("> hands off to another app: " + started);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private void print(Activity activity) {
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + title);
        texts(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printed.add(dialog)) {
                System.out.println("  [dialog]");
                texts(dialog.getWindow().getDecorView(), "    ");
            }
        }
    }

    private static void texts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
