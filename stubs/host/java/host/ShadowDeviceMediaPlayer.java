// Stands in for the device's media decoder behind android.media.MediaPlayer: each WAV file plays
// for its real duration (read from its header); a missing file fails in setDataSource and a file
// it cannot decode fails in prepare(), with the IOExceptions a phone throws, and leaves the player
// in its Error state, where pause() throws the IllegalStateException a phone throws. It also knows
// which file each audio session plays, for the Visualizer stand-in.
package host;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    private static final MediaInfo UNDECODABLE = new MediaInfo(0, 0);
    private static final List<WeakReference<MediaPlayer>> players = new ArrayList<>();

    /** Installs the decoder's media info and player tracking; Host.install calls it. */
    static void install() {
        synchronized (players) {
            players.clear();
        }
        setMediaInfoProvider(source -> {
            File f = file(source);
            if (f == null || !f.isFile()) {
                return null;
            }
            WavFile wav = WavFile.read(f);
            return wav == null ? UNDECODABLE : new MediaInfo((int) wav.durationMs(), 0);
        });
        setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(new WeakReference<>(player));
            }
        });
    }

    @Resetter
    public static void resetStaticState() {
        ShadowMediaPlayer.resetStaticState();
        synchronized (players) {
            players.clear();
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) throws IOException {
        File f = file(dataSource);
        if (f != null && !f.exists()) {
            throw new FileNotFoundException(f.getPath() + ": open failed: ENOENT (No such file or directory)");
        }
        super.setDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void prepare() {
        if (getMediaInfo() == UNDECODABLE) {
            setState(State.ERROR);
            // MediaPlayer.prepare() declares IOException; the shadow's signature cannot.
            ShadowDeviceMediaPlayer.<RuntimeException>sneakyThrow(new IOException("Prepare failed.: status=0x1"));
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void _pause() {
        if (getState() == State.ERROR) {
            throw new IllegalStateException();
        }
        super._pause();
    }

    /**
     * What the audio output of a session carries now, as a Visualizer hands it out: unsigned
     * 8-bit samples of the playing WAV at its position (128, silence, when nothing plays there).
     * Session 0 is the output mix of every player.
     */
    static void waveform(int session, byte[] out) {
        Arrays.fill(out, (byte) 128);
        List<MediaPlayer> live = new ArrayList<>();
        synchronized (players) {
            for (WeakReference<MediaPlayer> ref : players) {
                if (ref.get() != null) {
                    live.add(ref.get());
                }
            }
        }
        for (MediaPlayer player : live) {
            ShadowMediaPlayer shadow = Shadow.extract(player);
            if (shadow.getState() == State.STARTED && (session == 0 || player.getAudioSessionId() == session)) {
                WavFile wav = WavFile.read(file(shadow.getDataSource()));
                if (wav != null) {
                    wav.waveform(shadow.getCurrentPositionRaw(), out);
                    return;
                }
            }
        }
    }

    /** The local file a data source names (path, file: or content: URI of the media store), or null. */
    static File file(DataSource source) {
        if (source == null) {
            return null;
        }
        String s = ReflectionHelpers.getField(source, "dataSource");
        if (s == null) {
            return null;
        }
        if (s.startsWith("/")) {
            return new File(s);
        }
        Uri uri = Uri.parse(s);
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            Context app = RuntimeEnvironment.getApplication();
            try (Cursor c = app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    return new File(c.getString(0));
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
