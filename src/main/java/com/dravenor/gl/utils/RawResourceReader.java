package com.dravenor.gl.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

    /**
     * Reads a raw resource as UTF-8 text, keeping its line breaks; null if it cannot be read.
     */
    public static String readTextFileFromRawResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try (InputStream inputStream = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return body.toString();
    }
}
