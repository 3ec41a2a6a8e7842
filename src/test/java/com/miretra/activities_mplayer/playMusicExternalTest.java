package com.miretra.activities_mplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.controller_mplayer_external.wex_mediaPlayer__EXTERNAL;
import com.miretra.mplayer.R;
import com.miretra.view_visualizer.astatic.wexStaticWaveform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import host.Host;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class playMusicExternalTest {

    private static final int WAVE = 0xFFF22929;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private MediaStoreProvider store;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        store = Host.install(new File("stubs/music"));
        // statics a former test's player screen leaves behind
        playMusic.context = null;
        playMusic.playMusicIsActive = false;
        playMusic_EXTERNAL.muf = null;
        playMusic_EXTERNAL.csf = null;
        playMusic_EXTERNAL.headsetPlugReceiver = null;
    }

    @Test
    public void openedWavPlaysBesideThePausedMainPlayer() throws Exception {
        Host.startPlayer();
        UserInterface_mplayer.play_pause.performClick();
        Host.idleFor(200);
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
        File wav = tmp.newFile("Quiet Rain.wav");
        Files.copy(new File("stubs/music/Quiet Rain.wav").toPath(), wav.toPath(), StandardCopyOption.REPLACE_EXISTING);

        playMusic_EXTERNAL ext = open(Uri.fromFile(wav), "audio/wav");

        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        File cached = new File(ext.getCacheDir(), "Quiet Rain.x-wav");
        assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(cached.toPath()));
        assertTrue(playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer.isPlaying());
        assertEquals("Quiet Rain", text(ext, R.id.playing_now_e));
        assertEquals("Quiet Rain\n\nformat X-WAV\nsize 0.03 MB\nduration 00:02", text(ext, R.id.infoTrack_e));
        // a 2 s tone fading in and out: every column stands well off the centre line
        Bitmap shot = draw(ext.findViewById(R.id.staticWaveFormView_e), 100, 104);
        assertEquals(96, columnsTallerThan(shot, 10));
        // the replay at the track's end keeps one progress loop and releases the former Visualizer
        Visualizer first = ext.dsv.myVisualizer;
        Host.idleFor(2500);
        assertEquals(1, progressLoops());
        assertThrows(IllegalStateException.class, first::getEnabled);
        // a volume key moves the bar, and the bar leaves the new volume as it is
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ext.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(app).clearNextStartedActivities();
        ext.findViewById(R.id.toPlayer).performClick();
        assertFalse(playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer.isPlaying());
        assertEquals(playMusic.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contentUriIsCopiedUnderItsStoreNameAndToPlayerStartsTheSplash() throws Exception {
        Uri item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        assertEquals("Harbour Walk", interfaceClass.getFileName(item));

        playMusic_EXTERNAL ext = open(item, "audio/x-wav");

        assertTrue(new File(ext.getCacheDir(), "Harbour Walk.x-wav").isFile());
        assertTrue(playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer.isPlaying());
        ext.findViewById(R.id.toPlayer).performClick();
        assertEquals(splashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileThatIsNoAudioShowsInvalidFileAndPlayError() throws Exception {
        File notes = tmp.newFile("notes.mp3");
        Files.write(notes.toPath(), "shopping list".getBytes("UTF-8"));

        playMusic_EXTERNAL ext = open(Uri.fromFile(notes), "audio/mpeg");

        assertFalse(playMusic_EXTERNAL.isAudioFileValid);
        assertEquals(null, playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer);
        assertEquals(app.getString(R.string.invalidFile), text(ext, R.id.infoTrack_e));
        assertEquals(app.getString(R.string.playError), ShadowToast.getTextOfLatestToast());
        // a file that passes the check but cannot be decoded shows playError too (created only:
        // an unprepared player's error would end in the completion replay, again and again)
        File broken = tmp.newFile("broken.mp3");
        Files.write(broken.toPath(), "ID3\u0003 tag".getBytes("ISO-8859-1"));
        Robolectric.buildActivity(playMusic_EXTERNAL.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(broken), "audio/mpeg")).create();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void otherActionShowsPlayErrorAndTheScreenCloses() {
        ActivityController<playMusic_EXTERNAL> c = Robolectric.buildActivity(playMusic_EXTERNAL.class, new Intent(Intent.ACTION_SEND)).setup();
        assertEquals(app.getString(R.string.playError), ShadowToast.getTextOfLatestToast());
        View decor = c.get().getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.pause().stop().destroy();
        assertFalse(playMusic_EXTERNAL.EXTERNAL_PLAYING);
    }

    @Test
    public void audioCheckKnowsFormatsByTheirHeader() throws Exception {
        assertTrue(check(wav(1, 8, 1, new byte[]{1, 2})));
        assertTrue(check("ID3\u0003 tag".getBytes("ISO-8859-1")));
        assertTrue(check(new byte[]{(byte) 0xFF, (byte) 0xFB, 0x50, 0}));
        assertTrue(check("fLaC....".getBytes("ISO-8859-1")));
        assertTrue(check("\0\0\0\u0020ftypM4A ".getBytes("ISO-8859-1")));
        assertFalse(check("RIFF\0\0\0\0AVI LIST".getBytes("ISO-8859-1")));
        assertFalse(check(new byte[0]));
        assertFalse(interfaceClass.checkIfAudioFileIsValid(new File(tmp.getRoot(), "gone.wav").getPath()));
        assertFalse(interfaceClass.checkIfAudioFileIsValid(tmp.getRoot().getPath()));
    }

    @Test
    public void waveformReadsEveryPcmLayoutAndShowsOnlyTheCentreLineForOthers() throws Exception {
        // first half loud, second half silent
        byte[] pcm24 = new byte[2 * 3 * 400];
        for (int i = 0; i < 200; i++) {
            pcm24[i * 6 + 2] = (byte) (i % 2 == 0 ? 0x70 : 0x90);
        }
        ByteBuffer f32 = ByteBuffer.allocate(4 * 400).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 400; i++) {
            f32.putFloat(i < 200 ? (i % 2 == 0 ? 0.9f : -0.9f) : 0f);
        }
        File float32 = tmp.newFile("f.wav");
        Files.write(float32.toPath(), wav(3, 32, 1, f32.array()));

        LinearLayout layout = new LinearLayout(app);
        wexStaticWaveform w = new wexStaticWaveform(app, layout);
        w.exeWaveform(wexStaticWaveform.TYPE_OF_DRAWING.WAV, null, wav(1, 24, 2, pcm24), null, null, null, "#f22929", 1f, 1, 2);
        assertEquals(48, columnsTallerThan(draw(layout, 100, 104), 50));
        w.exeWaveform(wexStaticWaveform.TYPE_OF_DRAWING.WAV, null, null, float32.getPath(), null, null, "#f22929", 1f, 2, 2);
        assertEquals(24, columnsTallerThan(draw(layout, 100, 104), 50));
        w.exeWaveform(wexStaticWaveform.TYPE_OF_DRAWING.WAV, null, "ID3 not a wav".getBytes("UTF-8"), null, null, null, "#f22929", 1f, 1, 2);
        Bitmap flat = draw(layout, 100, 104);
        assertEquals(1, layout.getChildCount());
        assertEquals(0, columnsTallerThan(flat, 1));
        assertEquals(96, columnsTallerThan(flat, 0));
        assertEquals(WAVE, flat.getPixel(50, 52));
    }

    /** Another app hands over the file: the intent must reach the external player. */
    private playMusic_EXTERNAL open(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(playMusic_EXTERNAL.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(playMusic_EXTERNAL.class, view).setup().get();
    }

    /** Progress loops of the external player waiting in the main looper. */
    private static int progressLoops() {
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(wex_mediaPlayer__EXTERNAL.class.getName())) n++;
        }
        return n;
    }

    private static String text(playMusic_EXTERNAL ext, int id) {
        return ((TextView) ext.findViewById(id)).getText().toString();
    }

    private static Bitmap draw(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Columns with more than min pixels of the wave colour. */
    private static int columnsTallerThan(Bitmap b, int min) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            int wave = 0;
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == WAVE) wave++;
            }
            if (wave > min) n++;
        }
        return n;
    }

    private boolean check(byte[] content) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), content);
        return interfaceClass.checkIfAudioFileIsValid(f.getPath());
    }

    private static byte[] wav(int format, int bits, int channels, byte[] data) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) format).putShort((short) channels).putInt(8000)
                .putInt(8000 * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits)
                .put("data".getBytes()).putInt(data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h.array(), 0, 44);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
