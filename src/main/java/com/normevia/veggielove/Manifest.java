/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.normevia.veggielove;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.normevia.veggielove.permission.C2D_MESSAGE";
    }
}
