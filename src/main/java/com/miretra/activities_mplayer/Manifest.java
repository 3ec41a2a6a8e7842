/*
 * Holds permission name strings as constants in a nested permission class, so code can refer to
 * them.
 */
package com.miretra.activities_mplayer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.miretra.mplayer.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
    }
}
