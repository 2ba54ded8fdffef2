/*
 * Wraps the device's default proximity sensor and passes each change in its reading to a callback
 * supplied by the caller. The constructor fetches the sensor and stores the callback.
 * setEnableGSensor then registers or unregisters the single shared listener, so events arrive only
 * between an enable call and a disable call.
 */
package br.com.alvonia.easylayer.gsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class GSensor implements ModuloSensor {
    private CallbackSensor callbackSensor;
    private Sensor mProximity;
    private SensorManager mSensorManager;
    private SensorEventListener proximitySensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float posicao = event.values[0];
            // The callback receives no value and fires for every reading; the reading itself is
            // only logged, as a comparison against 1.
            callbackSensor.event();
            Log.i(TAG, "Motion = " + (posicao == 1));
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private String TAG;

    public GSensor(Context context, CallbackSensor callback) {
        this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.callbackSensor = callback;
        this.TAG = GSensor.class.getName();
    }

    public void setEnableGSensor(Boolean enable) {
        // enable is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if(enable) {
            mSensorManager.registerListener(proximitySensorListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            mSensorManager.unregisterListener(proximitySensorListener);
        }
    }

    public interface CallbackSensor {
        public void event();
    }
}
