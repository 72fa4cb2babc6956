/*
 * Starts MyService under Robolectric on a device set up by Phone.device, then feeds it
 * accelerometer readings. It checks that steady gravity leaves the alarm silent, that a shake
 * starts it looping with the default tone, and that destroy unregisters the sensor listener and
 * releases the player.
 */
package norromex.donottouchmycellphonesecurityprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Shadow of the application's sensor manager, which the service registers with as a listener.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    /**
     * Also used by SettingsTest. Registers the accelerometer and the tone media first so
     * MediaPlayer can load a tone, then creates the service and delivers one start command with
     * start id 1.
     */
    static ServiceController<MyService> start() throws IllegalAccessException {
        Context context = RuntimeEnvironment.getApplication();
        Phone.device(context);
        return Robolectric.buildService(MyService.class, new Intent(context, MyService.class))
                .create().startCommand(0, 1);
    }

    private void move(float x, float y, float z) throws InterruptedException {
        // Leaves 150 ms of real time between readings before sending each one to the registered
        // listeners.
        Thread.sleep(150);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void shakeStartsLoopingDefaultToneUntilDestroyed() throws Exception {
        ServiceController<MyService> controller = start();
        MyService service = controller.get();
        MediaPlayer player = service.mediaPlayer;
        // With no tone saved, the player is loaded with raw/tone3.
        assertEquals(R.raw.tone3, shadowOf(player).getSourceResId());
        assertTrue(sensors.hasListener(service));

        // Two readings at rest, with gravity of 9.8 on z, leave the alarm silent; a jump to 30 on
        // x and y starts it.
        move(0, 0, 9.8f);
        move(0, 0, 9.8f);
        assertFalse(player.isPlaying());
        move(30, 30, 9.8f);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        controller.destroy();
        assertFalse(sensors.hasListener(service));
        // END is the MediaPlayer state after release(), so destroy released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
