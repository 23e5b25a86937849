/*
 * Exposes the app's custom message permission name as a compile-time constant.
 */
package com.pelbelia.wave;

public final class Manifest {

    static public final class permission {
        public static final String JPUSH_MESSAGE = "com.pelbelia.wave.permission.JPUSH_MESSAGE";
    }
}
