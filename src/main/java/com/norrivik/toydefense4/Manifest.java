package com.norrivik.toydefense4;

/**
 * Holds the name of the permission that gates remote notification messages for this package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from the Google Play Services.
         */
        public static final String C2D_MESSAGE = "com.norrivik.toydefense4.permission.C2D_MESSAGE";
    }
}
