// Stands in for the device's audio engine behind android.media.audiofx.Visualizer: a phone's
// capture size range {128, 1024} and maximum rate of 20000 mHz, waveforms of what the session
// plays, and waveform callbacks delivered at the asked rate while enabled.
package host;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Waveforms come from ShadowDeviceMediaPlayer, which reads the file of the first started player
 * matching the session, where a phone's session 0 carries the mix of every player.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    private static final int MIN_CAPTURE = 128;
    private static final int MAX_CAPTURE = 1024;
    private static final int MAX_RATE = 20000;
    private static int nextId = 1;

    private int session;
    private int rate;
    private boolean capturing;
    private boolean released;
    private Handler handler;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (released || !native_getEnabled()) {
                return;
            }
            try {
                triggerDataCapture();
            } catch (IllegalStateException e) {
                return;
            }
            handler.postDelayed(this, 1000000L / rate);
        }
    };

    public ShadowDeviceVisualizer() {
        setSource(new VisualizerSource() {
            @Override
            public int getSamplingRate() {
                // A fixed 44100000 mHz, whatever the playing file's rate, where a phone reports
                // the actual sampling rate of its output.
                return 44100000;
            }

            @Override
            public int getWaveForm(byte[] waveform) {
                ShadowDeviceMediaPlayer.waveform(session, waveform);
                return Visualizer.SUCCESS;
            }
        });
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{MIN_CAPTURE, MAX_CAPTURE};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return MAX_RATE;
    }

    @Implementation
    protected int native_setup(Object weakThis, int audioSession, int[] id, Parcel attributionSource) {
        session = audioSession;
        if (id != null && id.length > 0) {
            id[0] = nextId++;
        }
        super.native_setCaptureSize(MAX_CAPTURE);
        return Visualizer.SUCCESS;
    }

    @Implementation
    @Override
    protected int native_setCaptureSize(int size) {
        if (size < MIN_CAPTURE || size > MAX_CAPTURE || Integer.bitCount(size) != 1) {
            return Visualizer.ERROR_BAD_VALUE;
        }
        return super.native_setCaptureSize(size);
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        if (listener != null && (rate <= 0 || rate > MAX_RATE)) {
            return Visualizer.ERROR_BAD_VALUE;
        }
        int status = super.setDataCaptureListener(listener, rate, waveform, fft);
        if (status == Visualizer.SUCCESS) {
            this.rate = rate;
            capturing = listener != null && (waveform || fft);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            handler = new Handler(looper);
            schedule();
        }
        return status;
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        int status = super.native_setEnabled(enabled);
        schedule();
        return status;
    }

    @Implementation
    @Override
    protected void native_release() {
        released = true;
        schedule();
        super.native_release();
    }

    private void schedule() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(tick);
        if (!released && capturing && native_getEnabled()) {
            handler.postDelayed(tick, 1000000L / rate);
        }
    }
}
