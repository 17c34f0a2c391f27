/*
 * Keeps the latest three accelerometer axis readings in values, fed by the legacy SensorListener
 * callback on the app's shared sensor manager. registerSensor starts delivery at normal rate and
 * unregisterSensor stops it; until a reading arrives, values stays all zero.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import ca.lanredex.flight.tetris.FlAndroidApp;

public final class AccelerometerReader
        implements SensorListener {
    public float[] values = new float[3];
    public SensorManager sensorManager = (SensorManager) FlAndroidApp.instance.getSystemService(Context.SENSOR_SERVICE);

    public AccelerometerReader() {
        for (int i = 0; i < 3; ++i) {
            this.values[i] = 0.0f;
        }
    }

    public final void registerSensor() {
        this.sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public final void unregisterSensor() {
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public final void onAccuracyChanged(int n, int n2) {
    }

    @Override
    public final void onSensorChanged(int n, float[] values) {
        if (n == SensorManager.SENSOR_ACCELEROMETER) {
            // The copy holds this object's lock, so a reader that also locks it sees three axes
            // from one reading; only the first three incoming entries are taken.
            synchronized (this) {
                for (int i = 0; i < 3; ++i) {
                    this.values[i] = values[i];
                }
            }
        }
    }
}
