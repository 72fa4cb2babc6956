/*
 * Drives MainActivity under Robolectric from its launcher intent and checks what the user sees and
 * what the activity asks Android to start or stop: the toggle's three-second countdown before
 * MyService starts, settings, share and rate intents, the rate dialog on back, volume keys, and
 * cleanup on close. Each test gets a fresh activity from launch(). Tests read intents from the
 * ShadowActivity queues, which hand out each recorded intent once, and they advance the main
 * looper's clock by hand to get through the countdown.
 */
package norromex.donottouchmycellphonesecurityprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected store page, shared by the share text, the rate menu and the rate dialog.
     */
    static final String STORE_LINK =
            "https://play.google.com/store/apps/details?id=norromex.donottouchmycellphonesecurityprotect";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch() {
        // Resolving the launch intent first checks that the manifest makes MainActivity the
        // launcher entry, as tapping the app icon would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("norromex.donottouchmycellphonesecurityprotect");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before each test taps them.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    /**
     * Reads the label of the start/stop control, which shows ACTIVATE, a countdown digit or
     * DEACTIVATE.
     */
    private String toggle() {
        return ((TextView) activity.findViewById(R.id.start_stop_text)).getText().toString();
    }

    /**
     * Taps the control, then advances the main looper's clock by the given seconds so delayed
     * countdown posts run; 0 runs only what is already due.
     */
    private void tapToggleAndWait(long seconds) {
        Phone.tap(activity.findViewById(R.id.start_stop));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent startedActivity() {
        return shadow.getNextStartedActivity();
    }

    @Test
    public void launchShowsTitleAndIdleToggle() {
        assertEquals("Phone Security", activity.getSupportActionBar().getTitle().toString());
        assertEquals("ACTIVATE", toggle());
    }

    @Test
    public void activationCountsDownIgnoringTapsThenStartsService() {
        // The tap turns the label to 3. One second later it reads 2 even though a second tap came
        // in between, so taps during the countdown are ignored.
        tapToggleAndWait(0);
        assertEquals("3", toggle());
        tapToggleAndWait(1);
        assertEquals("2", toggle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", toggle());
        // At 1 the service has still not been started; it starts only when the third second has
        // passed.
        assertNull(shadow.getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("DEACTIVATE", toggle());
        assertEquals(new ComponentName(activity, MyService.class), shadow.getNextStartedService().getComponent());
        assertNull(shadow.getNextStoppedService());

        // A tap while active stops the service at once, with no countdown, and the next tap starts
        // a new countdown from 3.
        tapToggleAndWait(0);
        assertEquals("ACTIVATE", toggle());
        assertEquals(new ComponentName(activity, MyService.class), shadow.getNextStoppedService().getComponent());
        tapToggleAndWait(0);
        assertEquals("3", toggle());
    }

    @Test
    public void settingsOpensFromButtonAndMenu() {
        // The on-screen button and the menu item share the id settings, and both must start
        // Settings. Each startedActivity() call takes one recorded intent, so the second check
        // sees only the menu's.
        Phone.tap(activity.findViewById(R.id.settings));
        assertEquals(Settings.class.getName(), startedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.settings);
        assertEquals(Settings.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsStoreLinkThroughChooser() {
        Phone.tap(activity.findViewById(R.id.share));
        Intent chooser = startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The actual share intent travels nested in the chooser as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateMenuOpensStorePage() {
        // The item with id about sends an ACTION_VIEW for the store page.
        shadow.clickMenuItem(R.id.about);
        Intent view = startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(STORE_LINK), view.getData());
    }

    /**
     * Back does not finish the activity. It shows a dialog titled Rate App, with a trailing space.
     * The helper checks this and returns the dialog so the caller can answer it.
     */
    private Dialog pressBack() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate App ", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(activity.isFinishing());
        return dialog;
    }

    @Test
    public void backAsksToRateAndBothAnswersFinish() {
        // button1 is the dialog's positive button: it opens the store page and finishes the
        // activity.
        Phone.tap(pressBack().findViewById(android.R.id.button1));
        assertEquals(Uri.parse(STORE_LINK), startedActivity().getData());
        assertTrue(activity.isFinishing());

        // Relaunching replaces controller, activity and shadow, so the negative answer is tested
        // on a fresh activity.
        launch();
        // button2, the negative button, finishes the activity without starting anything.
        Phone.tap(pressBack().findViewById(android.R.id.button2));
        assertNull(startedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysAreConsumed() {
        // dispatchKeyEvent returns true for both down and up, so volume keys are consumed.
        // volume_key counts only key-down presses: 1 after the first down, still 1 after the up, 2
        // after the next down.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, activity.volume_key);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(2, activity.volume_key);
    }

    @Test
    public void closingStopsServiceAndCountdown() {
        // The activity is closed one second into the countdown. Destroying it records a stop of
        // MyService even though the service never started.
        tapToggleAndWait(1);
        Phone.tap(pressBack().findViewById(android.R.id.button2));
        controller.pause().stop().destroy();
        assertEquals(new ComponentName(activity, MyService.class), shadow.getNextStoppedService().getComponent());
        // Idling past the rest of the countdown starts nothing, so destroy removed the pending
        // countdown posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadow.getNextStartedService());
    }
}
