/*
 * Holds the app's custom push-message permission name as a compile-time string constant.
 */
package com.renrifen.driving.personal.edition;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.renrifen.driving.personal.edition.permission.JPUSH_MESSAGE";
    }
}
