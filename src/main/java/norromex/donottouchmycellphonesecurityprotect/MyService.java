/*
 * Background service that loops the user's chosen alarm tone once the accelerometer reports a
 * sudden movement. onStartCommand reads the tone index from YourPreference, prepares the player
 * and registers for sensor events; onSensorChanged compares each sample with the previous one;
 * onDestroy stops and releases the player and unregisters.
 */
package norromex.donottouchmycellphonesecurityprotect;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

public class MyService extends Service implements SensorEventListener{
    float last_x , last_y , last_z;
    private SensorManager sensorManager;
    private Sensor mysensor;
    MediaPlayer mediaPlayer ;
private long lastUpdate = 0;
    private int counter =0;
    float speed;
    private static final int SHAKE_THRESHOLD = 100;
int counter1 =0;
    int audio_files[] = { R.raw.igi};
    int tones[] = {R.raw.tone3,R.raw.tone4,R.raw.alarm,R.raw.igi,R.raw.tone1,R.raw.tone2};
    YourPreference get_tone;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        get_tone = YourPreference.getInstance(this);

         // The stored index picks from tones, whose order has to match the six choices saved by
         // Settings.
         int pos = get_tone.get_tone("tone");
        mediaPlayer = MediaPlayer.create(this, tones[pos]);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mysensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, mysensor, SensorManager.SENSOR_DELAY_UI, new Handler());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.stop();
        speed = 0;
        sensorManager.unregisterListener(this);
        mediaPlayer.release();
        mediaPlayer = null;

        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        long currentTime = System.currentTimeMillis();
        // Samples closer than 100 ms to the last accepted one are dropped and do not update
        // last_x, last_y or last_z.
        if (currentTime - lastUpdate > 100) {
            counter++;
            long timeDiff = currentTime - lastUpdate;
            lastUpdate = currentTime;
            // movement speed since the last sample; a shake starts the looping alarm
           speed = (Math.abs(x + y + z - last_x - last_y - last_z) / timeDiff) * 10000;
// Example: a summed change of 1.5 over 100 ms gives 1.5 / 100 * 10000 = 150, above the threshold
// of 100, while 0.5 gives 50 and is ignored; the first sample divides by the whole clock value
// because lastUpdate starts at 0, so it cannot trigger.
if (speed > SHAKE_THRESHOLD){

    if (mediaPlayer!= null) {
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }

    speed =0;
    counter1++;

    }
            last_x = x;
            last_y = y;
            last_z = z;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
