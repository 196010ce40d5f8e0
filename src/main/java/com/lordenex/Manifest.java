/*
 * Holds the app's C2D_MESSAGE permission name as a constant used by push messaging.
 */
package com.lordenex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lordenex.permission.C2D_MESSAGE";
    }
}
