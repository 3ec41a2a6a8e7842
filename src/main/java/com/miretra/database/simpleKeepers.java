/*
 * Saves and reads two boolean flags, app status and player status, each in its own private
 * SharedPreferences file under a key of the same name. Each getter returns true when nothing has
 * been stored yet, so on a fresh install both flags read as true until a setter writes false.
 */
package com.miretra.database;

import android.content.Context;
import android.content.SharedPreferences;

public class simpleKeepers {

    public static void setAppStatus(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences("AppStatus",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("AppStatus", status);
        editor.commit();
        editor.apply();
    }

    public static boolean getAppStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppStatus",
                Context.MODE_PRIVATE);
        // The default true is used only while the AppStatus key is absent from the AppStatus file.
        return prefs.getBoolean("AppStatus", true);
    }

    public static void setPlayerStatus(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences("PlayerStatus",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PlayerStatus", status);
        editor.commit();
        editor.apply();
    }

    public static boolean getPlayerStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PlayerStatus",
                Context.MODE_PRIVATE);
        // As with getAppStatus, true is returned until a value has been stored under PlayerStatus.
        return prefs.getBoolean("PlayerStatus", true);
    }
}
