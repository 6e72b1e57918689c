package com.norlavik.service;

import android.os.Build;

public class DeviceInfo {

    /**
     * Manufacturer and model, e.g. "samsung SM-G930F"; just the model if it already names the
     * manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
