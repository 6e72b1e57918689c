/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by any registry). It keeps the
 * kits and settings it was built with; Fabric.with makes the instance the app-wide one.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(Context context, List<Kit> kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        return fabric;
    }

    /**
     * The instance given to with(), or null before that.
     */
    public static Fabric getInstance() {
        return singleton;
    }

    public Context getContext() {
        return context;
    }

    public List<Kit> getKits() {
        return kits;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, Collections.unmodifiableList(new ArrayList<>(kits)), debuggable);
        }
    }
}
