/*
 * Runs the app interactively as one JUnit test under Robolectric. main runs that test, which opens
 * the launcher activity, reads one action per line from standard input, and after each action lets
 * the simulated Android catch up and then prints the front screen. The screens deque is the back
 * stack, with the front activity on top. Only settle() opens started activities, starts or
 * destroys MyService and removes finishing screens, so each action is followed by settle() before
 * print(). device() and tap() are shared with the other tests.
 */
package norromex.donottouchmycellphonesecurityprotect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: Robolectric plays the phone. The app is launched from the launcher's intent, then
 * each line of standard input is one action (see README.md), answered by printing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static void main(String[] args) {
        // Running through JUnitCore gives the test its Robolectric environment. The exit code is 0
        // only if run passed, and each failure's stack trace is printed.
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers with the front screen on top; empty means the app has closed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The single running MyService, null while stopped. Further start requests become new start
     * commands to it, not new services.
     */
    private ServiceController<MyService> service;
    /**
     * Counts start commands so each gets a new start id, beginning at 1.
     */
    private int startId;

    /** The device: an accelerometer, and every raw tone playable. */
    static void device(Context context) throws IllegalAccessException {
        // Adds the accelerometer that getDefaultSensor returns to the service and to the move
        // action.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every R.raw field is a static int resource id, hence getInt(null). Registering a
        // MediaInfo for each tone's android.resource URI lets ShadowMediaPlayer accept that tone
        // as a data source.
        for (Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + raw.getInt(null)), new ShadowMediaPlayer.MediaInfo());
        }
    }

    /** A finger's tap: a view that is not clickable ignores it. */
    static void tap(View view) {
        // A down then an up at (1,1) inside the view. The click a clickable view performs is
        // posted to the main looper, so the idle that follows runs it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        device(app);
        // With the Choreographer paused, frames run only when settle() advances the clock by a
        // frame delay.
        ShadowChoreographer.setPaused(true);
        // Starts from the activity the launcher would open, as found in the manifest.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop also ends when the last screen has finished or input runs out.
        for (String line; !screens.isEmpty() && (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            // Words split on whitespace: the action, then its arguments. An action given too few
            // arguments throws and ends the run as a failure.
            String[] word = line.trim().split("\\s+");
            if (word[0].equals("quit")) {
                break;
            }
            act(word);
            settle();
            print();
        }
        // After quit or end of input, the remaining screens are torn down front first. settle()
        // then applies any service stop the app asked for while closing.
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        settle();
        // service becomes null only when a stop request was seen, so this reports whether closing
        // the app stopped MyService.
        System.out.println("The app is closed; MyService " + (service == null ? "stopped." : "running."));
    }

    /**
     * Throws NullPointerException on an empty deque, so callers check screens first.
     */
    private Activity front() {
        return screens.peek().get();
    }

    private PopupWindow popup() {
        // The shadow keeps the latest popup even after it is dismissed, so only a popup that is
        // still showing counts.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Picks what is on top: a showing popup, else a showing dialog, else the front activity's
     * window.
     */
    private View frontWindow() {
        return popup() != null ? popup().getContentView()
                : dialog() != null ? dialog().getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    /**
     * Searches the app's ids, then the platform's, so dialog buttons such as button1 can be named;
     * 0 means neither has the name.
     */
    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private void act(String[] word) throws InterruptedException {
        switch (word[0]) {
            case "tap":
                // Only the top window is searched, so a screen's views can't be tapped while a
                // dialog or popup covers it.
                View view = frontWindow().findViewById(id(word[1]));
                if (view == null) {
                    System.out.println("No view " + word[1] + " on the front window.");
                } else {
                    tap(view);
                }
                break;
            case "menu":
                if (id(word[1]) == 0) {
                    System.out.println("No menu item " + word[1] + ".");
                } else {
                    // Menu items are clicked on the front activity even while a dialog or popup is
                    // showing.
                    shadowOf(front()).clickMenuItem(id(word[1]));
                }
                break;
            case "key":
                // A key is named by its KeyEvent constant without the KEYCODE_ prefix, in any
                // case; for example, key volume_up gives KEYCODE_VOLUME_UP.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + word[1].toUpperCase());
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    System.out.println("No key " + word[1] + ".");
                } else {
                    // A full press: a down event, then an up event, both sent through the
                    // activity's dispatchKeyEvent.
                    front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                break;
            case "back":
                // Closes only the topmost layer, as back does on a device.
                if (popup() != null) {
                    popup().dismiss();
                } else if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    front().onBackPressed();
                }
                break;
            case "move":
                // Sends one reading of x, y and z in m/s² to every listener, from the
                // accelerometer that device() added; move 0 0 9.8 is a phone lying still.
                SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {Float.parseFloat(word[1]), Float.parseFloat(word[2]),
                                Float.parseFloat(word[3])}).build());
                break;
            case "wait":
                // Waits in 100 ms steps, each sleeping real time and advancing the looper by the
                // same amount, so delayed posts and wall-clock checks both see the wait. wait 0.25
                // runs steps of 100, 100 and 50 ms; zero or a negative number runs none.
                for (long ms = (long) (Double.parseDouble(word[1]) * 1000); ms > 0; ms -= 100) {
                    Thread.sleep(Math.min(ms, 100));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
                }
                break;
            default:
                System.out.println("Unknown action " + word[0] + ".");
        }
    }

    /**
     * Android's part: starts and stops what the app asked for, and drops finished screens. The
     * Choreographer is paused, so a frame before lets a tap's click run, and one after lets a new
     * window lay out before the next action.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        // Activities started in this app are pushed as new screens; intents for other apps are
        // only printed.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            // An intent with no component, such as share or view, always counts as another app's.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(intent);
            } else {
                System.out.println("Sent to another app: " + describe(intent));
            }
        }
        // Each start request becomes a start command to the one service, which is created on the
        // first request.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MyService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Takes one stop request per settle; a stop request that arrives while no service runs is
        // used up and has no effect.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        // Pops finishing screens from the top. Each screen this uncovers is restarted and resumed,
        // as when returning to an activity.
        while (!screens.isEmpty() && front().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private void open(Intent intent) {
        // The covered screen is paused and stopped before the new one is set up.
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        try {
            screens.push(Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            // A component class missing from the classpath is reported as a setup error, not as a
            // failed action.
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Intent intent) {
        // Writes the action, then type, data and each extra. A nested Intent extra, such as a
        // chooser's target, is described recursively inside brackets.
        StringBuilder text = new StringBuilder(intent.getAction());
        if (intent.getType() != null) {
            text.append(" type ").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data ").append(intent.getData());
        }
        Bundle extras = intent.getExtras() == null ? Bundle.EMPTY : intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            text.append(", ").append(key).append(" = ")
                    .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
        }
        return text.toString();
    }

    private void print() {
        if (screens.isEmpty()) {
            return;
        }
        // Assumes every screen is an AppCompatActivity with a support action bar.
        System.out.println("Screen " + front().getClass().getSimpleName() + ", title "
                + ((AppCompatActivity) front()).getSupportActionBar().getTitle());
        // android.R.id.content holds the activity's own layout, without the action bar.
        texts(front().findViewById(android.R.id.content));
        if (popup() != null) {
            System.out.println(" Popup:");
            texts(popup().getContentView());
        }
        if (dialog() != null) {
            System.out.println(" Dialog:");
            texts(dialog().getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(" Toast: " + ShadowToast.getTextOfLatestToast());
            // Cleared after printing so each toast is reported only once.
            ShadowToast.reset();
        }
        // Reads the service's mediaPlayer field directly, then names the raw resource it plays and
        // whether it loops.
        MediaPlayer player = service == null ? null : service.get().mediaPlayer;
        System.out.println(" MyService " + (service == null ? "stopped" : "running") + "; alarm "
                + (player == null || !player.isPlaying() ? "silent" : "sounding raw/" + app.getResources()
                .getResourceEntryName(shadowOf(player).getSourceResId())
                + (player.isLooping() ? ", looping" : ", once")));
    }

    private void texts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            // CompoundButton extends TextView, so it is handled here, with (x) or ( ) for its
            // checked state. Each line starts with the view's id entry name, or text when the view
            // has no id.
            String checked = view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "";
            System.out.println("  " + (view.getId() == View.NO_ID ? "text"
                    : app.getResources().getResourceEntryName(view.getId())) + ": " + checked
                    + ((TextView) view).getText());
        }
    }
}
