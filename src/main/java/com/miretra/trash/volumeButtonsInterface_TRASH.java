package com.miretra.trash;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.receivers_services.volumeButtonsReceiver;

/**
 * Wraps registration of volumeButtonsReceiver and stores the "volumeButtonsMove" setting.
 */
public class volumeButtonsInterface_TRASH {
    private Context context = null;

    private volumeButtonsReceiver vbr = null;
    private IntentFilter intentFilterVolume;
    private AudioManager mAudioManager;

    public volumeButtonsInterface_TRASH(Context c) {
        context = c;
    }

    /**
     * Must run before registerVolumeButtons, otherwise the receiver and filter passed to
     * registerReceiver are null. The filter takes the volume change action that playMusic uses.
     */
    public void init() {
        //Create a new instance of the reseaver.
        vbr = new volumeButtonsReceiver();

        //Create a filter to tell what will triger our receiver.
        intentFilterVolume = new IntentFilter();
        intentFilterVolume.addAction("android.media.VOLUME_CHANGED_ACTION");
    }

    public void registerVolumeButtons() {
        //This part actually register our reseavers with the system.
        context.registerReceiver(vbr, intentFilterVolume);
    }

    /**
     * The null check covers init never having run. Call this only after registering: Android
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterVolumeButtons() {
        if (context != null && vbr != null) {
            //This part unregisters our reseaver from the system.
            context.unregisterReceiver(vbr);
        }
    }

    /**
     * Uses playMusic.context, not the constructor context. A missing key reads as 0.
     */
    public int checkDBase() {
        SharedPreferences sharedpreferences_volumeButtons = playMusic.context.getSharedPreferences("volumeButtons", Context.MODE_PRIVATE);
        return sharedpreferences_volumeButtons.getInt("volumeButtonsMove", 0);
    }

    /**
     * Overwrites the value that checkDBase returns.
     */
    public void updateDBase(int a) {
        SharedPreferences sharedpreferences_volumeButtons = playMusic.context.getSharedPreferences("volumeButtons", Context.MODE_PRIVATE);
        SharedPreferences.Editor dBaseEditor = sharedpreferences_volumeButtons.edit();
        dBaseEditor.putInt("volumeButtonsMove", a);

        //Commit or apply changes.
        //Actually, you don’t need to call both. SharedPreferences.Editor.commit() is a longer blocking call that returns a boolean to
        //indicate whether the changes have been committed to the disk. By contrast, apply() commits the changes to the shared preference
        //in memory and then starts an asynchronous commit to the disk. You can check for errors afterwards with SharedPreferences.OnSharedPreferenceChangeListener.
        dBaseEditor.commit();
        dBaseEditor.apply();
    }

}
