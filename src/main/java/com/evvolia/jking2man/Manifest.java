/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evvolia.jking2man;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evvolia.jking2man.permission.C2D_MESSAGE";
    }
}
