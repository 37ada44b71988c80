/*
 * Lets a face-down turn of the phone toggle the floating ball. GameSDK.showFloatingView sets the
 * activity and calls onCreate while the ball is hidden; from then on each such turn flips
 * float_show in SPModel and shows or hides the ball through GameSDK. faceDown remembers the
 * previous reading, so a phone left face down causes one flip, not one per event.
 */
package com.garvira.sdk.center;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.SPModel;

/**
 * Watches the accelerometer once the player has hidden the floating ball: each time the phone is
 * turned face down, the ball's visibility flips (hidden balls show again, shown ones hide).
 */
public class SensorLocator implements SensorEventListener {

    private static SensorLocator instance;

    private Context mContext;
    /**
     * True only after registerListener succeeded; a missing accelerometer or a failed registration
     * leaves it false, so a later onCreate tries again.
     */
    private boolean listening;
    private boolean faceDown;

    public static synchronized SensorLocator getInstance() {
        if (instance == null) {
            instance = new SensorLocator();
        }
        return instance;
    }

    /**
     * The context must be an Activity, because onSensorChanged casts it to one.
     */
    public SensorLocator setContext(Context context) {
        mContext = context;
        return this;
    }

    public void onCreate() {
        if (listening) {
            return;
        }
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listening = accelerometer != null
                && sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Face down: gravity pulls along the screen's negative z axis.
        boolean down = event.values[2] < -SensorManager.GRAVITY_EARTH / 2;
        // Only the change from up to down acts; while faceDown is still true, later face-down
        // readings are ignored. Example: z = -9.8 is below about -4.9, so down is true.
        if (down && !faceDown) {
            Activity activity = (Activity) mContext;
            GameSDK gameSDK = GameSDK.getInstance(activity);
            if (SPModel.isFloatShow(activity)) {
                SPModel.setFloatShow(activity, false);
                gameSDK.hideFloatingView(activity);
            } else {
                SPModel.setFloatShow(activity, true);
                gameSDK.showFloatingView(activity);
            }
        }
        faceDown = down;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
