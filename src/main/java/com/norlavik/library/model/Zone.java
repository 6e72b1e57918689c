package com.norlavik.library.model;

import java.io.Serializable;

/**
 * A named zone of a building the current position lies in.
 */
public class Zone implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public Zone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
