/*
 * Plays music through one static MediaPlayer that every instance shares, and picks the next track
 * from the FIFO queue, the history list or the filtered track list, depending on the play-mode
 * text. nextTrack, prevTrack and the completion listener pass the chosen name to playTrack.
 * playTrack sets nameOfTrack, updates the notification and the stored player status, then runs
 * asyncPlaying. That task resolves the file path, builds a freshly prepared player, and records
 * the track in history and in the played-count database off the UI thread. onPostExecute then
 * fills the now-playing views, visualizer, artist info and equalizer only if trackIsReady came
 * back true.
 */
package com.miretra.controller_mplayer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.artist_pull_data.searchForArtistTrackData;
import com.miretra.common.interfaceClass;
import com.miretra.database.PlayedTrackObject;
import com.miretra.database.PlayedTracksDataBase;
import com.miretra.database.simpleKeepers;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import com.miretra.receivers_services.musicControlService;
import com.miretra.view_equilizer.wex_equilizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class wex_mediaPlayer {

    private String tag = "MusicArt debug - wex_mediaPlayer ";
    /**
     * When true and the queue is empty, the completion listener replays nameOfTrack instead of
     * moving on.
     */
    public boolean lockOn = false;
    /**
     * Static, so it outlives any one instance; each successful play replaces it with a new player,
     * and it becomes null after stopMediaPlayer stops a playing track or after a failed load.
     */
    public static MediaPlayer mainPlayer;
    /**
     * Reset to false in onPreExecute and set true only after prepare and start succeed;
     * onPostExecute reads it to choose between updating the views and the error toast.
     */
    public static boolean trackIsReady = false;
    private final wex_equilizer weq;
    /**
     * Set by playTrack before the task starts, then read by doInBackground, the notifications and
     * onPostExecute.
     */
    public static String nameOfTrack = "";
    private searchForArtistTrackData searchOn = null;
    public static boolean visualizeTrack = true;
    /**
     * Consumed from index 0 by nextTrack and by the completion listener before any play mode
     * applies.
     */
    public final ArrayList<String> queTracksList = new ArrayList<>();
    /**
     * Every play not started from history is appended, so the same name can appear several times.
     */
    public final ArrayList<String> playedTracksList = new ArrayList<>();
    /**
     * Counts steps back from the newest history entry; it starts at 1 so the first step back skips
     * the entry for the current track.
     */
    public int playedTracksMover = 1;
    public boolean playingFromHistory = false;
    public String track_path = "";
    int tracksPlayedCount = 0;

    /**
     * The equalizer gets whatever static player exists at this moment; equalizerSetup later
     * receives the player built for each new track.
     */
    public wex_mediaPlayer() {
        searchOn = new searchForArtistTrackData(playMusic.context, "YOUR_LASTFM_API_KEY");
        weq = new wex_equilizer(playMusic.context, mainPlayer);
    }

    /**
     * Reads the shared static player, so a track must be loaded and mainPlayer must be non-null.
     */
    public int getAudioSessionId() {
        return mainPlayer.getAudioSessionId();
    }

    /**
     * Stops the current player first, then chooses by priority: queue head, then play mode, or a
     * random track while history is still empty.
     */
    public void nextTrack() {
        stopMediaPlayer();

        if (playedTracksList.size() >= 1) {

            // Queued tracks take priority over the play mode.
            if (!queTracksList.isEmpty()) {

                String toPlayQueTrack = queTracksList.get(0);
                queTracksList.remove(0);
                playTrack(toPlayQueTrack);

            } else {

                // Clearing the flag makes doInBackground append this choice to history and reset
                // the back-step counter.
                playingFromHistory = false;
                if (UserInterface_mplayer.playMode.getText().toString().equals("standard")) {
                    int current_track_id_in_filter = interfaceClass.getFilterPosOfTrack(tracksListGenerator.current_track);
                    // Standard mode steps forward and wraps: with 5 filtered tracks and the
                    // current one at index 4, the next index is 5, which becomes 0.
                    int next_track = current_track_id_in_filter + 1;
                    if (next_track >= tracksListGenerator.tracks_filtered.size()) {
                        next_track = 0;
                    }
                    playTrack(tracksListGenerator.tracks_filtered.get(next_track));
                } else if (UserInterface_mplayer.playMode.getText().toString().equals("shuffle")) {
                    Random r = new Random();
                    // Draws from 1..size and shifts every draw down by one. For size 3 the draws
                    // 1, 2, 3 map to indices 0, 1, 2, each as likely as the others.
                    int next_track = r.nextInt(tracksListGenerator.tracks_filtered.size()) + 1;
                    if (next_track != 0) {
                        next_track = next_track - 1;
                    }
                    playTrack(tracksListGenerator.tracks_filtered.get(next_track));
                }

            }

        } else {

            // With no history yet, a random filtered track is chosen whatever the play mode; the
            // draw is shifted down by one as in the shuffle branch.
            Random r = new Random();
            int next_track = r.nextInt(tracksListGenerator.tracks_filtered.size()) + 1;
            if (next_track != 0) {
                next_track = next_track - 1;
            }
            playTrack(tracksListGenerator.tracks_filtered.get(next_track));

        }


    }

    /**
     * Walks backwards through playedTracksList one entry per call and wraps to the newest entry
     * once the oldest has been passed.
     */
    public void prevTrack() {

        stopMediaPlayer();
        if (playedTracksList.size() >= 1) {

            // Keeps doInBackground from appending this replay and from resetting
            // playedTracksMover.
            playingFromHistory = true;

            // With history [A, B, C] while C plays, the first call gives index 1 (B), the next
            // gives 0 (A), and the next gives -1, which wraps to index 2 (C) with the mover back
            // at 1.
            int c = (playedTracksList.size() - 1) - playedTracksMover;
            playedTracksMover++;
            if (c < 0) {
                c = playedTracksList.size() - 1;
                playedTracksMover = 1;
            }

            playTrack(playedTracksList.get(c));

        } else {

            Random r = new Random();
            int next_track = r.nextInt(tracksListGenerator.tracks_filtered.size()) + 1;
            if (next_track != 0) {
                next_track = next_track - 1;
            }
            playTrack(tracksListGenerator.tracks_filtered.get(next_track));

        }

    }

    /**
     * nameOfTrack must be set before the task runs because doInBackground reads it; execute
     * returns at once and loading happens in the background.
     */
    public void playTrack(String trackName) {
        nameOfTrack = trackName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent(playMusic.context,musicControlService.class);
            intent.setAction("com.miretra.mplayer.NULL");
            playMusic.context.startService(intent);
        }else {
            // State 0 is the same value resumeTrack posts, and 1 is the value pauseTrack posts.
            UserInterface_mplayer.currentTrackNotification(nameOfTrack, 0);
        }
        // The status is stored as playing before loading finishes, so it is already true while the
        // track is still preparing.
        simpleKeepers.setPlayerStatus(playMusic.context, true);
        new asyncPlaying().execute();
    }

    /**
     * Keeps the player so resumeTrack can restart it from the same position.
     */
    public void pauseTrack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            musicControlService.buildNotification("pause");
            }else{
            UserInterface_mplayer.currentTrackNotification(nameOfTrack, 1);
        }
        simpleKeepers.setPlayerStatus(playMusic.context, false);

        if (mainPlayer != null) {
            if (mainPlayer.isPlaying()) {
                mainPlayer.pause();
            }
        }
    }

    public void resumeTrack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            musicControlService.buildNotification("play");
        }else{
            UserInterface_mplayer.currentTrackNotification(nameOfTrack, 0);
        }
        simpleKeepers.setPlayerStatus(playMusic.context, true);
        if (mainPlayer != null) {
            if (!mainPlayer.isPlaying()) {
                mainPlayer.start();
            }
        }
    }

    /**
     * Cancels notification id 0 and releases the player only while it is playing; a paused player
     * stays non-null and is torn down later by doInBackground.
     */
    public void stopMediaPlayer() {
        NotificationManager mNotificationManager = (NotificationManager) playMusic.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);
        simpleKeepers.setPlayerStatus(playMusic.context, false);
        try {
            if (mainPlayer != null) {
                if (mainPlayer.isPlaying()) {
                    mainPlayer.pause();
                    mainPlayer.stop();
                    mainPlayer.reset();
                    mainPlayer.release();
                    trackIsReady = false;
                    mainPlayer = null;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appended at the end and taken from the front, so queued tracks play in the order they were
     * added.
     */
    public void queTrack(String trackName) {
        queTracksList.add(trackName);
    }

    private class asyncPlaying extends AsyncTask<Void, Void, Void> {

        /**
         * Worked out in doInBackground and read in onPostExecute to look up the album and artist.
         */
        int realPosOfTrack = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            interfaceClass.callGc();
            // Starting from false means any exit from doInBackground before the end of a
            // successful load shows as a failure.
            trackIsReady = false;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the view updates happen here and not in
            // doInBackground.
            if (trackIsReady) {
                try {
                    UserInterface_mplayer.now_playing.setText(nameOfTrack);

                    UserInterface_mplayer.animations.alphaAnimation(0, 1, 400, UserInterface_mplayer.now_playing);

                    UserInterface_mplayer.albumName.setText(interfaceClass.getAlbumOfTrack(realPosOfTrack));

                    UserInterface_mplayer.animations.alphaAnimation(0, 1, 400, UserInterface_mplayer.albumName);

                    UserInterface_mplayer.artistName.setText(interfaceClass.getArtistOfTrack(realPosOfTrack));

                    UserInterface_mplayer.animations.alphaAnimation(0, 1, 400, UserInterface_mplayer.artistName);

                    if (visualizeTrack) {

                        playMusic.dsv.setupVisualizer();

                    }

                    searchOn.getArtistImage_AND_Set(interfaceClass.getArtistOfTrack(realPosOfTrack), UserInterface_mplayer.now_playing.getText().toString(), UserInterface_mplayer.bgImage,
                            UserInterface_mplayer.infosTitle, UserInterface_mplayer.infos, UserInterface_mplayer.topTracksTitle, UserInterface_mplayer.topTracks, UserInterface_mplayer.mainArtistLayout);

                    UserInterface_mplayer.updateListView(nameOfTrack);

                    // The previous player has been released, so the equalizer is bound again to
                    // the new one.
                    weq.equalizerSetup(mainPlayer);

                } catch (Exception e) {

                    // Any exception while updating the views produces the same playError toast as
                    // a failed load.
                    Toast.makeText(playMusic.context, "" + playMusic.context.getString(R.string.playError), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }


            } else {

                Toast.makeText(playMusic.context, "" + playMusic.context.getString(R.string.playError), Toast.LENGTH_LONG).show();

            }


        }

        @Override
        protected Void doInBackground(Void... params) {
            realPosOfTrack = interfaceClass.getRealPosOfTrack(nameOfTrack);
            try {
                // Set before loading, so standard-mode nextTrack steps from this track even when
                // the load fails.
                tracksListGenerator.current_track = nameOfTrack;
                // History navigation replays entries that are already in playedTracksList, so they
                // are not appended again. Any other track is appended and steps back start over
                // from it; the flag holds only for the track prevTrack started.
                if (!playingFromHistory) {
                    playedTracksList.add(nameOfTrack);
                    playedTracksMover = 1;
                }
                playingFromHistory = false;

                track_path = interfaceClass.getDataOfTrack(realPosOfTrack);
                // Both branches for an existing player release it and build a new one; only a
                // player that no longer exists skips the release.
                if (mainPlayer == null) {
                    mainPlayer = new MediaPlayer();
                    mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mainPlayer.setDataSource("" + track_path);
                    mainPlayer.prepare();
                    mainPlayer.start();
                } else if (mainPlayer != null) {
                    if (mainPlayer.isPlaying()) {
                        mainPlayer.pause();
                        mainPlayer.stop();
                        mainPlayer.release();
                        mainPlayer = null;
                        mainPlayer = new MediaPlayer();
                        mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mainPlayer.setDataSource("" + track_path);
                        mainPlayer.prepare();
                        mainPlayer.start();
                    } else {
                        mainPlayer.pause();
                        mainPlayer.stop();
                        mainPlayer.release();
                        mainPlayer = null;
                        mainPlayer = new MediaPlayer();
                        mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mainPlayer.setDataSource("" + track_path);
                        mainPlayer.prepare();
                        mainPlayer.start();
                    }


                }
                // Reached only when setDataSource, prepare and start threw nothing.
                trackIsReady = true;
                // Registered on the new player, so it fires at the end of this track and, through
                // playTrack, starts the next load.
                mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        if (!queTracksList.isEmpty()) {

                            String trackFromQue = queTracksList.get(0);
                            queTracksList.remove(0);
                            playTrack(trackFromQue);

                        } else if (lockOn) {

                            playTrack(nameOfTrack);

                        } else {

                            // With an empty filter there is nothing to index, so the user gets a
                            // toast and playback stops.
                            if (tracksListGenerator.tracks_filtered.size() > 0) {
                                if (UserInterface_mplayer.playMode.getText().toString().equals("standard")) {
                                    int current_track_id_in_filter = interfaceClass.getFilterPosOfTrack(tracksListGenerator.current_track);
                                    int next_track = current_track_id_in_filter + 1;
                                    if (next_track >= tracksListGenerator.tracks_filtered.size()) {
                                        next_track = 0;
                                    }
                                    playTrack(tracksListGenerator.tracks_filtered.get(next_track));
                                } else if (UserInterface_mplayer.playMode.getText().toString().equals("shuffle")) {
                                    Random r = new Random();
                                    int random = r.nextInt(tracksListGenerator.tracks_filtered.size()) + 1;
                                    if (random != 0) {
                                        random = random - 1;
                                    }
                                    // The filtered entry is mapped to its real position and then
                                    // to its title, and that title is passed to playTrack.
                                    int realPosOfGeneratedTrack = interfaceClass.getRealPosOfTrack(tracksListGenerator.tracks_filtered.get(random));
                                    playTrack(interfaceClass.getTitleOfTrack(realPosOfGeneratedTrack));
                                }
                            } else {
                                Toast.makeText(playMusic.context, playMusic.context.getString(R.string.emptyFilterError), Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                });


            } catch (IllegalStateException e) {
                // Both failure types mark the track as not ready, so onPostExecute shows the error
                // toast.
                trackIsReady = false;
                e.printStackTrace();
            } catch (IOException e) {
                trackIsReady = false;
                e.printStackTrace();
            }
            // A player whose track failed to load is let go, so the next track builds a new one.
            if (!trackIsReady && mainPlayer != null) {
                mainPlayer.release();
                mainPlayer = null;
            }

            if (trackIsReady) {

                // Play counts are written only after a successful start; this database work
                // happens off the UI thread.
                PlayedTracksDataBase tracks_db = new PlayedTracksDataBase(playMusic.context);
                tracks_db.openDB();
                List<PlayedTrackObject> tracks = tracks_db.getAllTracks();
                boolean foundIt = false;
                int atPos = 0;
                // Linear search for the first stored entry whose name matches; later duplicates
                // are never reached.
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getName().equals("" + nameOfTrack)) {

                        foundIt = true;
                        atPos = i;
                        break;
                    }
                }

                if (foundIt) {

                    // Counts are stored as strings, so a stored "4" is read, becomes 5 and is
                    // written back as "5".
                    int timesPlayed = Integer.parseInt(tracks.get(atPos).getTimesPlayed()) + 1;
                    // The row passed is the list index plus one, so a match at index 2 updates row
                    // 3.
                    tracks_db.updateTrack(atPos + 1, nameOfTrack, "" + timesPlayed);
                } else {

                    // A track seen for the first time is stored with a count of "1".
                    tracks_db.createTrack(nameOfTrack, "1");
                }
                tracks_db.closeDB();

            }
            return null;
        }
    }
}
