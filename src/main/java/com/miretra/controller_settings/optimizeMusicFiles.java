/*
 * Renames music files whose track titles change when passed through
 * interfaceClass.filterTrackStringForOptimizer, and reports progress on the settings screen.
 * optimizeMusicAsync walks the static track list from tracksListGenerator, filtering each title.
 * For each changed title, moveRenamed_deleteCurrent_MoveBack copies the file under the new name
 * into a folder on external storage, deletes the original, copies the file back into its own
 * folder and removes the temporary copy. The task and the static helpers share the static context,
 * which must be set by a constructor before any helper runs because every step sends media-scanner
 * broadcasts through it.
 */
package com.miretra.controller_settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class optimizeMusicFiles {

    /**
     * Both constructors assign this static field, so the most recently built object supplies the
     * Context for strings, toasts and broadcasts.
     */
    public static Context context = null;
    public optimizeMusicFiles(Context c){
        this.context = c;
    }

    public static String tag = "optimizing music - Tag";

    public static final Animations animations = new Animations();

    public static class optimizeMusicAsync extends AsyncTask<Void, Integer, Void> {

        interfaceClass inc;
        /**
         * progressString keeps the latest summary line so that onPostExecute can show it after the
         * loop ends.
         */
        String current_name = "",new_name = "",progressString = "",logString = "";
        /**
         * fixedCounter counts only the tracks whose whole rename sequence returned true.
         */
        int fixedCounter = 0,total_tracks = 0;

        public optimizeMusicAsync(Context context) {
            optimizeMusicFiles.context = context;
        }
        public void cancelAsyncTask(){
            cancel(true);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the one-based count, so after the third of 10 tracks the log reads the
            // progress string followed by "3 - 10".
            UserInterface_settings.log.setText(context.getString(R.string.optimizeMyMusicProgress) + values[0] + " - " + total_tracks + "\n");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read once here, this value bounds the loop in doInBackground.
            total_tracks = tracksListGenerator.TOTAL_TRACKS_STATIC;

            inc = new interfaceClass(context);
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both factors are cast to long before multiplying, because 4096-byte blocks times
            // 1,000,000 blocks is 4,096,000,000, which is past the int range.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            // Dividing by 1024 * 1024 turns bytes into megabytes, so the task needs at least 100
            // MB free to go ahead.
            long megAvailable = bytesAvailable / (1024 * 1024);
            if(megAvailable >= 100){
        // turning on animation for activity
                UserInterface_settings.kDialog = true;
                UserInterface_settings.kBussy = true;
                animations.alphaAnimationAndOn(0,1,800,UserInterface_settings.optimizeMyMusicLayout);
                UserInterface_settings.dialog.setText(context.getString(R.string.pleaseWait));
                UserInterface_settings.log.setVisibility(View.VISIBLE);
            }else{
                Toast toast = Toast.makeText(context, context.getString(R.string.optimizeMyMusicCant), Toast.LENGTH_LONG);
                TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                if (vv != null) vv.setGravity(Gravity.CENTER);
                toast.show();
                // Even if the background step is still invoked, its loop checks isCancelled()
                // before the first track, so no file is touched.
                cancel(true);
                UserInterface_settings.kBussy = false;
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // When cancelled, onCancelled runs instead of onPostExecute, so the busy flag has to
            // be cleared here as well.
            UserInterface_settings.kBussy = false;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            UserInterface_settings.kBussy = false;
            UserInterface_settings.log.setText(progressString + "\n" + context.getString(R.string.optimizeMyMusicMsg) + "\n");
            UserInterface_settings.dialog.setText(context.getString(R.string.optimizeMyMusicDone));
            UserInterface_settings.dialog.setClickable(false);
            animations.blinkAnimationFT(0,1,1500,UserInterface_settings.optimizeMyMusicLayout);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The same index i selects the title and, from tracks_data_STATIC, the file path.
                for (int i = 0; i < total_tracks && !isCancelled(); i++){
                    current_name = interfaceClass.getTitleOfTrack(i);
                    new_name = inc.filterTrackStringForOptimizer(current_name);
                    // Unchanged titles still count toward progress but never toward fixedCounter.
                    if (!new_name.equals(current_name)){
                        if(moveRenamed_deleteCurrent_MoveBack(tracksListGenerator.tracks_data_STATIC.get(i),new_name)){
                            fixedCounter++;
                        }
                    }
                    progressString = context.getString(R.string.optimizeMyMusicProgress) + (i+1) + " - " +
                            tracksListGenerator.TOTAL_TRACKS_STATIC + context.getString(R.string.optimizeMyMusicFixed) + " " +
                            fixedCounter + " " + context.getString(R.string.optimizeMyMusicTracks);
                    // The count of tracks checked so far, as in progressString.
                    publishProgress(i + 1);
                }
            } catch (IOException e) {
                // An IOException ends the loop at the current track, but the task still completes,
                // so onPostExecute shows the last progressString.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns true only when the original was deleted, the copy was written back and the temporary
     * copy was removed. If the folder cannot be created or the source is missing, it returns false
     * and leaves the file alone.
     */
    public static boolean moveRenamed_deleteCurrent_MoveBack(String current_path, String new_name) throws IOException {
        File source = new File(current_path);
        String file_name = source.getName();
        // The extension is the text after the last dot, so "song.mp3" gives "mp3". A name without
        // a dot gives the whole name, since -1 + 1 is 0, so no extension is added for it below.
        String ext = file_name.substring(file_name.lastIndexOf(".") + 1, file_name.length());
        // mkdir creates only this last folder level, which is enough because the external storage
        // root already exists.
        File temp_path = new File(Environment.getExternalStorageDirectory() + "/Numb Music Player/");
        if (!temp_path.exists()) {
            temp_path.mkdir();
        }
        boolean suc = false;
        // For example, "old song.mp3" with the new name "new song" gives "new song.mp3".
        String new_file_name = file_name.contains(".") ? new_name + "." + ext : new_name;
        if (temp_path.exists() && source.exists()) {
           try {
                File destFile = new File(temp_path.getPath(), new_file_name);
                // first we copy the renamed file to the temporary location
                File moved_track_temp_f = copy(source, destFile);
                //update mediaScanner with the name of the file changed
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(moved_track_temp_f)));
                // The original is deleted before the copy back, so the track's folder never holds
                // both names at once.
                if(removeFile(source)) {
                // hopefully we got the original deleted successfully
                    File final_destFile = new File(source.getParent(), new_file_name);
                    // move the renamed file from temporary location to its original location
                    File moved_track_final = copy(moved_track_temp_f, final_destFile);
                    //update mediaScanner with the name of the file changed
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(moved_track_final)));
                    //final cleanup of temporary location.
                    suc = removeFile(moved_track_temp_f);
                } else {
                    // If the original could not be deleted, the temporary copy is removed and the
                    // original remains the only file.
                    suc = false;
                    // couldn't delete the original file, then restore original state
                    removeFile(destFile);
                }
            } catch (IOException e) {
                suc = false;
                e.printStackTrace();
            }
        }
        return suc;
    }
    /**
     * Copies in 1 KB chunks and returns dst. Try-with-resources closes both streams even when a
     * read or write throws, and FileOutputStream replaces any existing content of dst.
     */
    public static File copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        return dst;
    }
    public static boolean removeFile(File fileToRemove) throws IOException {
        // removes a file and performs a rescan of the provided path, on the mediaStore.
        boolean rcode = fileToRemove.delete();
        // The scan request is sent whether or not the delete succeeded, and the delete result is
        // returned unchanged.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToRemove)));
        return rcode;
    }
}
