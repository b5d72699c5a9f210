/*
 * Declares one constant, Manifest.permission.C2D_MESSAGE, holding a custom permission name.
 */
package com.appboy.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drabenex.orbital1.permission.C2D_MESSAGE";
    }
}
