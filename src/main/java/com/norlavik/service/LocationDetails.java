package com.norlavik.service;

import java.util.ArrayList;
import java.util.List;

/**
 * What goes with the current position: its accuracy and the zones it lies in.
 */
public class LocationDetails {

    final int accuracy;

    final ArrayList<String> zones;

    LocationDetails(int accuracy, List<String> zones) {
        this.accuracy = accuracy;
        this.zones = new ArrayList<String>(zones);
    }
}
