/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and hands
 * smoothed values to one listener on the main thread. Each sensor event stores the latest values
 * for its sensor, rebuilds the rotation matrix from both sensors, and pushes the azimuth into a
 * subject. listenerSensors registers both sensors and subscribes to that subject, averaging each
 * 300 ms window. resetListenerRotation undoes all of this so that another listener can be
 * attached.
 */
package com.dravenor.gl.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class SensorUtil(context: Context) : SensorEventListener {
    internal var sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private var sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    private val valuesAccelerometer = FloatArray(3)
    private val valuesMagneticField = FloatArray(3)

    private val matrixR = FloatArray(9)
    private val matrixI = FloatArray(9)
    private val matrixValues = FloatArray(3)
    private var onRotationDeviceListener: OnRotationDeviceListener? = null
    var subscribeRotation: Subscription? = null

    var subjectRotation: PublishSubject<Float> = PublishSubject.create<Float>()

    fun listenerSensors(onRotationDeviceListener: OnRotationDeviceListener) {

        // Only the first listener is accepted. Later calls do nothing until resetListenerRotation
        // clears it.
        if (this.onRotationDeviceListener == null) {
            this.onRotationDeviceListener = onRotationDeviceListener
            sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI)
            sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_UI)

            subscribeRotation = subjectRotation.asObservable()
                    .buffer(300, TimeUnit.MILLISECONDS)
                    .filter {
                        // Windows with no readings are dropped, so the averaging step never
                        // divides by zero.
                        return@filter it.isNotEmpty()
                    }
                    .map { readings ->
                        val min = readings.min()!!
                        val max = readings.max()!!
                        // Readings straddle the ±180° boundary: keep only the positive side
                        return@map if (min < -90 && max > 90) {
                            readings.filter {
                                return@filter it > 0
                            }
                        } else readings
                    }
                    .map { readings ->
                        return@map (readings.sum() / readings.size).toInt()
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { it ->
                        onRotationDeviceListener.onNewRotation(it.toFloat())
                    }

        }
    }

    fun resetListenerRotation() {
        // Clearing the listener is what lets listenerSensors register again.
        this.onRotationDeviceListener = null
        sensorManager.unregisterListener(this, sensorAccelerometer)
        sensorManager.unregisterListener(this, sensorMagneticField)
        subscribeRotation?.unsubscribe()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Only the array for the sensor that fired is overwritten. The other keeps its last
        // reading, so each matrix mixes a fresh value with the most recent value from the other
        // sensor.
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER ->
                for (i in 0..2) {
                    valuesAccelerometer[i] = event.values[i]
                }
            Sensor.TYPE_MAGNETIC_FIELD ->
                for (i in 0..2) {
                    valuesMagneticField[i] = event.values[i]
                }
        }

        val success = SensorManager.getRotationMatrix(
                matrixR,
                matrixI,
                valuesAccelerometer,
                valuesMagneticField)

        if (success) {
            SensorManager.getOrientation(matrixR, matrixValues)

            // getOrientation gives the azimuth in radians, from -π to π, so this maps it to
            // -180..180 degrees. For example, π/2 becomes 90.
            val azimuth = matrixValues[0] * 180 / Math.PI

            subjectRotation.onNext(azimuth.toFloat())
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        //nothing
    }

    interface OnRotationDeviceListener {
        fun onNewRotation(angle: Float)
    }
}
