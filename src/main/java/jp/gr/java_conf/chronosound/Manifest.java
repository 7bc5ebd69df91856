/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.gr.java_conf.chronosound;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.gr.java_conf.chronosound.permission.C2D_MESSAGE";
    }
}
