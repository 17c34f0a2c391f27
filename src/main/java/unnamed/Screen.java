/*
 * Provides one instance per AppContext, created lazily by getInstance and kept in the context's
 * accelerometer field. The constructor sets gravity to (0, yAxis, 0), with yAxis built from -1.0
 * by FixedMath, then registers the sensor. The listening flag makes start and stop act only on a
 * state change.
 */
package unnamed;

public final class Screen {
    public boolean listening;
    public Vec3 gravity = new Vec3(Vec3.zero(16));
    public int yAxis;
    public AccelerometerReader sensor;

    public Screen() {
        FixedMath.identity(FixedMath.zero());
        this.yAxis = FixedMath.identity(FixedMath.fromFloat(-1.0F, 16));
        FixedMath.identity(FixedMath.fromFloat(1.0F, 16));
        FixedMath.zeroRaw();
        this.sensor = new AccelerometerReader();
        FixedMath.fromFloat(10.0F, 16);
        this.setGravity(new Vec3(FixedMath.zero(), this.yAxis, FixedMath.zero()));
        this.startSensor();
    }
    public static Screen getInstance() {
        final AppContext ctx = AppContext.current();
        if (ctx.accelerometer == null) {
            ctx.accelerometer = new Screen();
        }
        return ctx.accelerometer;
    }
    private void setGravity(final Vec3 vec) {
        // Copies into the existing gravity object instead of replacing it.
        this.gravity.set(vec);
    }
    /**
     * Repeated calls register the sensor only once until stopSensor runs.
     */
    public final void startSensor() {
        if (!this.listening) {
            this.listening = true;
            this.sensor.registerSensor();
        }
    }
    public final void stopSensor() {
        if (this.listening) {
            this.listening = false;
            this.sensor.unregisterSensor();
        }
    }
}
