/*
 * Holds a single permission name string as a compile-time constant.
 */
package com.evleno.wallp.pro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evleno.wallp.pro.permission.C2D_MESSAGE";
    }
}
