/*
 * Adds a proximity sensor to Robolectric's shadow SensorManager and builds a GSensor whose
 * callback counts its calls. The test then sends readings while GSensor is enabled and one more
 * after it is disabled, and expects exactly one call per reading made while enabled.
 */
package br.com.alvonia.easylayer.gsensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The proximity "G-sensor" on Robolectric's sensor manager. */
@RunWith(RobolectricTestRunner.class)
public class GSensorTest {
    @Test
    public void callsBackOnEachReadingUntilDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximidade = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The shadow manager is given the proximity sensor before GSensor is built and enabled, so
        // the sensor already exists when GSensor registers for it.
        shadowOf(sensors).addSensor(proximidade);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // keep a running count.
        int[] chamadas = {0};
        GSensor gsensor = new GSensor(context, () -> chamadas[0]++);

        gsensor.setEnableGSensor(true);
        // Both a near reading (0) and a far one (5) must each fire the callback, so it fires on
        // every event and not only when something comes close.
        for (float distancia : new float[]{0, 5}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{distancia}).build());
        }
        gsensor.setEnableGSensor(false);
        // This event is sent after disabling; the expected count of 2 rather than 3 proves the
        // listener was unregistered.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{0}).build());

        assertEquals(2, chamadas[0]);
    }
}
