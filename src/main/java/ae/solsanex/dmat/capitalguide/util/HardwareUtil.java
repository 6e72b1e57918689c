package ae.solsanex.dmat.capitalguide.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Util for working with device hardware
 */
public class HardwareUtil {

    /**
     * @param context - the application's context
     *                check device equipped with a compass sensor
     * @return true if the device has a compass
     */
    public static boolean isDeviceHasCompass(Context context) {
        // Checks the declared system feature, whereas the accelerometer and gyroscope checks ask
        // SensorManager for an actual sensor.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    /**
     * @param context - the application's context
     *                check device equipped with an accelerometer sensor
     * @return true if the device has an accelerometer
     */
    public static boolean isDeviceHasAccelerometer(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no such sensor, and the null check
        // relies on that.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return accelerometerSensor != null;
    }

    /**
     * @param context - the application's context
     *                check device equipped with a gyroscope sensor
     * @return true if the device has a gyroscope
     */
    public static boolean isDeviceHasGyroscope(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Same lookup as the accelerometer check, for the gyroscope type.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        return sensor != null;
    }

}
