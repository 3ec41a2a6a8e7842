package com.miretra.receivers_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Declared in the manifest for the phone-state and outgoing-call broadcasts. Turns them into the
 * plain "INCOMING", "OUTGOING" and "ENDED" broadcasts that CallStateInterface's receivers handle.
 */
public class CallStateReceiver extends BroadcastReceiver {

    // A new instance is made for every manifest broadcast, so the last state is kept statically.
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            send(context, "OUTGOING");
            return;
        }

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null || state.equals(lastState)) {
                return;
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                send(context, "INCOMING");
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Off hook straight from idle is a call being dialled; after ringing the incoming
                // call was already handled.
                if (lastState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    send(context, "OUTGOING");
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                send(context, "ENDED");
            }
            lastState = state;
        }
    }

    private void send(Context context, String action) {
        Intent callIntent = new Intent(action);
        callIntent.setPackage(context.getPackageName());
        context.sendBroadcast(callIntent);
    }
}
