/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zenrolix.zenrolix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenrolix.zenrolix.permission.C2D_MESSAGE";
    }
}
