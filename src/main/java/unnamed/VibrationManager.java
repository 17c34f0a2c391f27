/*
 * Wraps the Android Vibrator service behind an enabled flag, which starts false. getInstance
 * creates one manager per AppContext on first use. vibrate does nothing while the flag is off, and
 * turning it off cancels any running vibration.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

import ca.lanredex.flight.tetris.FlAndroidApp;

public final class VibrationManager {
    public boolean enabled;
    /**
     * The service is fetched once, when the manager is constructed.
     */
    public Vibrator vibrator = (Vibrator)FlAndroidApp.instance.getSystemService(Context.VIBRATOR_SERVICE);

    /**
     * One instance per AppContext, created on first use and stored in its vibrationManager field.
     */
    public static VibrationManager getInstance() {
        if(AppContext.current().vibrationManager == null) {
            AppContext.current().vibrationManager = new VibrationManager();
        }

        return AppContext.current().vibrationManager;
    }

    public final void vibrate(int ms) {
        if(this.enabled) {
            this.vibrator.vibrate(ms);
            GameEngine.nowMillis();
        }

    }

    public final void setEnabled(boolean enabled) {
        // Only a real change acts, so disabling twice cancels only once.
        if(this.enabled != enabled) {
            this.enabled = enabled;
            if(!enabled) {
                this.cancel();
            }
        }

    }

    public final void cancel() {
        this.vibrator.cancel();
    }
}
