package com.miretra.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.mplayer.R;

/**
 * The last error code and the last track are kept in private SharedPreferences, so they survive a
 * process restart until they are read or overwritten.
 */
public class errorHandles {

    private Context context = null;

    /**
     * Type of error that occurred
     * Values of error_codes
     * appGotKilled = 1
     */
    public enum ERROR_CODE {
        appGotKilled(1);
        private int value = 0;
        ERROR_CODE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public errorHandles(final Context context_par) {
        context = context_par;
    }

    /**
     * Setting error code that occurred
     * @param error_code_par error code to add, check errorHandles.ERROR_CODE for list of errors
     */
    public void setError(final ERROR_CODE error_code_par) {
        // The code's numeric value is stored under "errorPopped" in a file of the same name. 0
        // means no error, so every ERROR_CODE value must be nonzero.
        final SharedPreferences.Editor editor = context.getSharedPreferences("errorPopped", Context.MODE_PRIVATE).edit();
        editor.putInt("errorPopped", error_code_par.getValue());
        editor.commit();
        editor.apply();
    }

    /**
     * Reading last error code that occurred
     * If code is something else than 0 - show toast with error
     * check errorHandles.ERROR_CODE for list of errors and action related to it
     */
    public void getError() {
        final SharedPreferences restore = context.getSharedPreferences("errorPopped", Context.MODE_PRIVATE);
        final int errorCode = restore.getInt("errorPopped", 0);
        // When nothing is stored, the default is 0. Any nonzero code first shows the general
        // toast; only codes handled in the switch below add a second, specific toast.
        if (errorCode != 0) {
            Toast toast = Toast.makeText(context, context.getString(R.string.errorGeneralMsg), Toast.LENGTH_LONG);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            if (v != null) {
                v.setGravity(Gravity.CENTER);
            }
            toast.show();

            // Case 1 matches appGotKilled's value. A new ERROR_CODE needs its own case here, or it
            // only gets the general message.
            switch (errorCode) {
                case 1:
                    toast = Toast.makeText(context, context.getString(R.string.errorAppGotKilled), Toast.LENGTH_LONG);
                    v = (TextView) toast.getView().findViewById(android.R.id.message);
                    if( v != null) {
                        v.setGravity(Gravity.CENTER);
                    }
                    toast.show();
                    break;
            }

            //Resetting error code after showing
            final SharedPreferences.Editor editor = context.getSharedPreferences("errorPopped", Context.MODE_PRIVATE).edit();
            // Writing 0 back makes each stored error show only once.
            editor.putInt("errorPopped", 0);
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Setting current playing Track and Current track position
     * Used for app restore if it could have been stopped and need to start on same position
     * @param context_par app context
     * @param track_data_par track data to store
     * @param current_position_par position for new data
     */
    public static void setCurrentTrack_and_Position(final Context context_par, final String track_data_par, final int current_position_par) {
        // The position and the track use separate keys in the same preferences file.
        SharedPreferences.Editor editor = context_par.getSharedPreferences("returnTrackDataAtCrash", Context.MODE_PRIVATE).edit();
        //Position gets its own key so the track string doesn't overwrite it
        editor.putInt("returnTrackDataAtCrashPosition", current_position_par);
        editor.commit();
        editor.apply();
        editor.putString("returnTrackDataAtCrash", track_data_par);
        editor.commit();
        editor.apply();
    }

    /**
     * Return last Playing track and current postion for same
     * @param context_par app context
     * @return [0] = current position, [1] = track_data
     */
    public static String [] getCurrentTrack_and_Position(final Context context_par) {
        // If nothing was saved, the track comes back as "" and the position as 0.
        SharedPreferences restore = context_par.getSharedPreferences("returnTrackDataAtCrash", Context.MODE_PRIVATE);
        String track_data = restore.getString("returnTrackDataAtCrash", "");
        int current_position = restore.getInt("returnTrackDataAtCrashPosition", 0);
        String ret_data[] = {"",""};
        // The position is returned as a decimal string, for example 42 becomes "42", so callers
        // must parse it back.
        ret_data[0] = current_position + "";
        ret_data[1] = track_data;
        return ret_data;
    }
}
