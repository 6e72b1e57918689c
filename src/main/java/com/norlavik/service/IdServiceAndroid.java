package com.norlavik.service;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

public class IdServiceAndroid {

    /**
     * A stable id of this device: the MD5 of ANDROID_ID cut to a long, or 0 if the device has
     * none.
     */
    public static long getId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return 0;
        }
        return Hashing.md5().hashString(androidId, Charsets.UTF_8).asLong();
    }
}
