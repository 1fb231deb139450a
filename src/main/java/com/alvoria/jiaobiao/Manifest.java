/*
 * Holds a custom permission name as a string constant for code to reference.
 */
package com.alvoria.jiaobiao;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService= "getui.permission.GetuiService";
    }
}
