/*
 * Draws a live waveform of playing audio into a caller-supplied LinearLayout by pairing
 * android.media.audiofx.Visualizer objects with VisualizerView children. initVisualizer first adds
 * a placeholder view fed by a Visualizer on an idle session. setupVisualizer or
 * setupVisualizer_EXTERNAL then hides that placeholder and attaches a second view and Visualizer
 * to the playing player's session; on later calls they swap in a fresh Visualizer and keep the
 * same view. Each waveform capture is passed straight to the matching view's updateVisualizer.
 * stopVisualizer disables and hides both pairs and nulls the main Visualizer, so the next setup
 * call takes the creating branch and adds a new view.
 */
package com.miretra.view_visualizer.dynamic;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miretra.activities_mplayer.playMusic_EXTERNAL;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;

public class dynamicSoundVisualizier {
    /**
     * Container set by initVisualizer; every view this class creates is added here and is only
     * ever hidden, never removed.
     */
    public LinearLayout mLinearLayout;


    /**
     * View that shows the playing session's waveform; created in the creating branch of a setup
     * method and reused when the Visualizer is replaced.
     */
    private VisualizerView myVisualizerView;
    /**
     * Visualizer on the playing player's session; null before the first setup and after
     * stopVisualizer, and the setup methods test it to choose between creating a new pair and
     * replacing only the Visualizer.
     */
    public Visualizer myVisualizer;
    private final Context context;
    private String tag = "dynamicSoundVisualizer TAG - ";


    /**
     * Placeholder pair built by initVisualizer so the layout shows a view before playback starts;
     * the setup methods hide it and switch it off.
     */
    private VisualizerView FakeMyVisualizerView;
    public Visualizer FakeMyVisualizer;

    public dynamicSoundVisualizier(Context _context){
        this.context = _context;
    }

    public void stopVisualizer(){
        // For the placeholder pair only the view reference is cleared; its Visualizer stays
        // allocated until a later initVisualizer call releases it.
        if(FakeMyVisualizerView != null && FakeMyVisualizer != null) {
            FakeMyVisualizerView.setEnabled(false);
            FakeMyVisualizerView.setVisibility(View.GONE);
            FakeMyVisualizer.setEnabled(false);
            FakeMyVisualizerView = null;

        }

        if(myVisualizerView != null && myVisualizer != null) {
            myVisualizerView.setEnabled(false);
            myVisualizerView.setVisibility(View.GONE);
            myVisualizer.setEnabled(false);
            // release frees the native effect, and the reference is then nulled so later setup
            // calls build a new Visualizer instead of reusing a released one.
            myVisualizer.release();
            myVisualizer = null;

        }

    }

    public void setupVisualizer() {
        try {
            // Short pause before the player state is read; an interrupt is only logged and the
            // method carries on.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (wex_mediaPlayer.mainPlayer != null) {

            // First setup while playing: the placeholder is switched off and a new view plus
            // Visualizer are attached. If the player is not playing, neither branch runs and
            // nothing changes.
            if (wex_mediaPlayer.mainPlayer.isPlaying() && myVisualizer == null) {

                 FakeMyVisualizerView.setEnabled(false);
                 FakeMyVisualizerView.setVisibility(View.GONE);
                 FakeMyVisualizer.setEnabled(false);

                myVisualizerView = new VisualizerView(context);

                myVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mLinearLayout.addView(myVisualizerView);

               // The new Visualizer is bound to the audio session of
               // UserInterface_mplayer.mediaPlayer.
               int mediaID = UserInterface_mplayer.mediaPlayer.getAudioSessionId();
               myVisualizer = new Visualizer(mediaID);


                // getCaptureSizeRange returns {min, max}; index 1 picks the largest size, so each
                // waveform array holds the most samples.
                myVisualizer.setCaptureSize(Visualizer
                        .getCaptureSizeRange()[1]);
                // Arguments after the listener: a rate of half the maximum capture rate (in
                // milliHertz), waveform capture on and FFT capture off, so onFftDataCapture is
                // never invoked and is left empty.
                myVisualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            public void onWaveFormDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {

                                // Raw waveform bytes go to the view unchanged; all scaling and
                                // drawing is left to VisualizerView.
                                myVisualizerView.updateVisualizer(bytes);
                            }

                            public void onFftDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {
                            }
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                // Capture only begins once enabled, and the capture size has to be set before this
                // because the platform rejects setCaptureSize on an enabled Visualizer.
                myVisualizer.setEnabled(true);

            } else if (wex_mediaPlayer.mainPlayer.isPlaying() && myVisualizer != null) {
                // Playback already has a Visualizer. The old one is disabled, released and
                // replaced by one on the current session, and the existing view is kept to receive
                // the new data.
                myVisualizer.setEnabled(false);
                myVisualizer.release();
                int mediaID = UserInterface_mplayer.mediaPlayer.getAudioSessionId();

               myVisualizer = new Visualizer(mediaID);
                myVisualizer.setCaptureSize(Visualizer
                        .getCaptureSizeRange()[1]);
                myVisualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            public void onWaveFormDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {

                                myVisualizerView.updateVisualizer(bytes);
                            }

                            public void onFftDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {
                            }
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                myVisualizer.setEnabled(true);
            }
        }

    }

    /**
     * Keeps the layout for later views and builds the Fake pair on the session of a new
     * MediaPlayer that is never given a data source, so a view is in place before playback starts.
     * That player and the Fake Visualizer of a former call are released. Must run before either
     * setup method.
     */
    public void initVisualizer(LinearLayout _linearLayout) {
        mLinearLayout = _linearLayout;

            FakeMyVisualizerView = new VisualizerView(context);

        FakeMyVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Every call adds another placeholder view to the layout; views from earlier calls
            // stay in it.
            mLinearLayout.addView(FakeMyVisualizerView);

            MediaPlayer newMPlayer = new MediaPlayer();
            int mediaID = newMPlayer.getAudioSessionId();
            newMPlayer.release();
        if (FakeMyVisualizer != null)
            FakeMyVisualizer.release();

        // Configured like the main Visualizer: largest capture size, half the maximum rate,
        // waveform only.
        FakeMyVisualizer = new Visualizer(mediaID);
        FakeMyVisualizer.setCaptureSize(Visualizer
                    .getCaptureSizeRange()[1]);
        FakeMyVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(
                                Visualizer visualizer, byte[] bytes,
                                int samplingRate) {

                            // Placeholder data goes only to the placeholder view, never to the
                            // main one.
                            FakeMyVisualizerView.updateVisualizer(bytes);
                        }

                        public void onFftDataCapture(
                                Visualizer visualizer, byte[] bytes,
                                int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
            FakeMyVisualizer.setEnabled(true);

    }


    /**
     * Same create-or-replace choice as setupVisualizer, but both the playing check and the session
     * ID come from playMusic_EXTERNAL.muf.mediaPlayer, and there is no initial pause.
     */
    public void setupVisualizer_EXTERNAL() {
        if (playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer != null){

            if (playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer.isPlaying() && myVisualizer == null) {
                // Only the placeholder Visualizer is disabled and its view hidden; unlike
                // setupVisualizer, the placeholder view's enabled flag is left as it was.
                FakeMyVisualizer.setEnabled(false);
                FakeMyVisualizerView.setVisibility(View.GONE);
                myVisualizerView = new VisualizerView(
                        context);

                myVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mLinearLayout.addView(myVisualizerView);
                myVisualizer = new Visualizer(playMusic_EXTERNAL.muf.mediaPlayer.getAudioSessionId());

                myVisualizer.setCaptureSize(Visualizer
                        .getCaptureSizeRange()[1]);
                myVisualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            public void onWaveFormDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {

                                myVisualizerView.updateVisualizer(bytes);
                            }

                            public void onFftDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {
                            }
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                myVisualizer.setEnabled(true);
            } else if (playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer.isPlaying() && myVisualizer != null) {
                // Playback already has a Visualizer, so only that is rebuilt on the current
                // session while the existing view keeps receiving data.
                myVisualizer.setEnabled(false);
                myVisualizer.release();

                myVisualizer = new Visualizer(playMusic_EXTERNAL.muf.mediaPlayer.getAudioSessionId());

                myVisualizer.setCaptureSize(Visualizer
                        .getCaptureSizeRange()[1]);
                myVisualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            public void onWaveFormDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {

                                myVisualizerView.updateVisualizer(bytes);
                            }

                            public void onFftDataCapture(
                                    Visualizer visualizer, byte[] bytes,
                                    int samplingRate) {
                            }
                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                myVisualizer.setEnabled(true);
            }
        }

    }

}
