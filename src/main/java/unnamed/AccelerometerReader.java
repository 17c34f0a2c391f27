package unnamed;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

import ca.lanredex.flight.tetris.FlAndroidApp;

public final class AccelerometerReader
        implements SensorListener {
    public float[] values = new float[3];
    public SensorManager sensorManager = (SensorManager) FlAndroidApp.instance.getSystemService("sensor");

    public AccelerometerReader() {
        for (int i = 0; i < 3; ++i) {
            this.values[i] = 0.0f;
        }
    }

    public final void registerSensor() {
        // Sensor 2 is SensorManager.SENSOR_ACCELEROMETER and rate 3 is SENSOR_DELAY_NORMAL.
        this.sensorManager.registerListener(this, 2, 3);
    }

    public final void unregisterSensor() {
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public final void onAccuracyChanged(int n, int n2) {
    }

    @Override
    public final void onSensorChanged(int n, float[] values) {
        if (n == 2) {
            // The values are copied under this object's lock, so a reader locking the same object
            // sees all three axes from one event.
            synchronized (this) {
                for (int i = 0; i < 3; ++i) {
                    this.values[i] = values[i];
                }
            }
        }
    }
}
