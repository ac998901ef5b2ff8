package com.velrovo.naga.core.util;

import java.util.concurrent.Executors;

/** Sets up the single background thread that sends the SDK's reports in order. */
public class Initializer {
    public Initializer() {
        synchronized (Utils.class) {
            if (Utils.sender == null) {
                Utils.sender = Executors.newSingleThreadExecutor();
            }
        }
    }
}
