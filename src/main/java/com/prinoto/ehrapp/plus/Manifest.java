/*
 * Declares the names of the app's own push-related permissions as string constants, for code that
 * needs a permission name.
 */
package com.prinoto.ehrapp.plus;

/**
 * Inside this package this class hides the name android.Manifest, which is why Constants writes
 * android.Manifest in full.
 */
public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.prinoto.ehrapp.plus.permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE =
                "com.prinoto.ehrapp.plus.permission.JPUSH_MESSAGE";
        public static final String PROCESS_PUSH_MSG =
                "com.prinoto.ehrapp.plus.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER =
                "com.prinoto.ehrapp.plus.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER =
                "com.prinoto.ehrapp.plus.permission.PUSH_WRITE_PROVIDER";
    }

}
