/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.zalvolia.volunteermobile;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalvolia.volunteermobile.permission.JPUSH_MESSAGE";
    }
}
