package com.miretra.view_visualizer.astatic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the whole waveform of one track, once, into a view it adds to the given layout. Each call
 * of exeWaveform replaces what the view shows.
 */
public class wexStaticWaveform {
    public enum TYPE_OF_DRAWING {WAV}

    // Samples are folded into at most 2 * BUCKETS min/max pairs, whatever the track length.
    private static final int BUCKETS = 1024;
    private String tag = "wexStaticWaveform TAG - ";
    private final Context context;
    private final LinearLayout layout;
    private WaveformView waveformView;

    public wexStaticWaveform(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * The source is the first one given of: samples (16-bit PCM, one channel), wavBytes (a whole
     * WAV file in memory), the WAV file at path, a WAV read from stream (closed here). Colours are
     * "#RRGGBB" or "#AARRGGBB"; null gives a transparent background and a white wave. step is the
     * distance in pixels from one drawn column to the next, padding the free pixels around the wave.
     * A source that cannot be read leaves only the centre line drawn.
     */
    public void exeWaveform(TYPE_OF_DRAWING type, short[] samples, byte[] wavBytes, String path, InputStream stream,
                            String backgroundColor, String waveColor, float strokeWidth, int step, int padding) {
        peaks p = new peaks();
        try {
            if (samples != null) {
                for (short s : samples)
                    p.add(s / 32768f);
            } else if (type == TYPE_OF_DRAWING.WAV) {
                InputStream in = null;
                if (wavBytes != null)
                    in = new ByteArrayInputStream(wavBytes);
                else if (path != null)
                    in = new FileInputStream(path);
                else if (stream != null)
                    in = stream;
                if (in != null) {
                    try {
                        readWav(new BufferedInputStream(in, 65536), p);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.w(tag, "waveform not read: " + e);
        }

        if (waveformView == null) {
            waveformView = new WaveformView(context);
            waveformView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (layout != null)
                layout.addView(waveformView);
        }
        waveformView.set(p, color(backgroundColor, Color.TRANSPARENT), color(waveColor, Color.WHITE),
                strokeWidth, Math.max(1, step), Math.max(0, padding));
    }

    private static int color(String c, int fallback) {
        if (c == null)
            return fallback;
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Reads a RIFF WAVE stream of integer PCM (8, 16, 24, 32 bit) or float PCM (32, 64 bit), plain
     * or WAVE_FORMAT_EXTENSIBLE. Every sample of every channel goes into p.
     */
    private static void readWav(InputStream in, peaks p) throws IOException {
        byte[] h = new byte[12];
        readFully(in, h, 12);
        if (!"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII")))
            throw new IOException("not a WAV file");
        int format = -1, channels = 0, bits = 0;
        byte[] ch = new byte[8];
        while (true) {
            readFully(in, ch, 8);
            String id = new String(ch, 0, 4, "US-ASCII");
            long size = le(ch, 4, 4) & 0xFFFFFFFFL;
            if (id.equals("fmt ")) {
                byte[] f = new byte[(int) size];
                readFully(in, f, f.length);
                format = (int) le(f, 0, 2);
                channels = (int) le(f, 2, 2);
                bits = (int) le(f, 14, 2);
                if (format == 0xFFFE && f.length >= 26)
                    format = (int) le(f, 24, 2);
                if ((size & 1) == 1)
                    skip(in, 1);
            } else if (id.equals("data")) {
                if (format == -1)
                    throw new IOException("data before fmt");
                if (channels < 1 || !((format == 1 && bits >= 8 && bits <= 32 && bits % 8 == 0)
                        || (format == 3 && (bits == 32 || bits == 64))))
                    throw new IOException("not PCM: format " + format + ", " + bits + " bit");
                readSamples(in, p, format, bits / 8, size);
                return;
            } else {
                skip(in, size + (size & 1));
            }
        }
    }

    /**
     * A data size of 0 or 0xFFFFFFFF (written while streaming) reads to the end of the stream, as
     * does a size larger than what is left.
     */
    private static void readSamples(InputStream in, peaks p, int format, int bytes, long size) throws IOException {
        long left = (size == 0 || size == 0xFFFFFFFFL) ? Long.MAX_VALUE : size;
        byte[] buf = new byte[bytes * 8192];
        int have = 0;
        while (left > 0) {
            int n = in.read(buf, have, (int) Math.min(buf.length - have, left));
            if (n < 0)
                break;
            left -= n;
            have += n;
            int whole = have - have % bytes;
            for (int i = 0; i < whole; i += bytes)
                p.add(sample(buf, i, format, bytes));
            System.arraycopy(buf, whole, buf, 0, have - whole);
            have -= whole;
        }
    }

    private static float sample(byte[] b, int o, int format, int bytes) {
        if (format == 3) {
            if (bytes == 4)
                return Float.intBitsToFloat((int) le(b, o, 4));
            return (float) Double.longBitsToDouble(le(b, o, 8));
        }
        if (bytes == 1)
            return ((b[o] & 0xFF) - 128) / 128f;
        // shifts the sample to the top of a long so the sign comes along
        long v = le(b, o, bytes) << (64 - bytes * 8);
        return (float) (v / (double) Long.MAX_VALUE);
    }

    private static long le(byte[] b, int o, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--)
            v = (v << 8) | (b[o + i] & 0xFF);
        return v;
    }

    private static void readFully(InputStream in, byte[] b, int n) throws IOException {
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0)
                throw new EOFException("WAV ends early");
            got += r;
        }
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0)
                    throw new EOFException("WAV ends early");
                s = 1;
            }
            n -= s;
        }
    }

    /**
     * Min and max of runs of samples. When 2 * BUCKETS runs are full, neighbours are merged and runs
     * get twice as long, so any length fits in the same arrays.
     */
    private static class peaks {
        final float[] min = new float[2 * BUCKETS];
        final float[] max = new float[2 * BUCKETS];
        int count = 0;
        long perRun = 1;
        long inRun = 0;

        void add(float v) {
            if (v > 1f) v = 1f;
            if (v < -1f) v = -1f;
            if (inRun == 0) {
                if (count == min.length) {
                    for (int i = 0; i < BUCKETS; i++) {
                        min[i] = Math.min(min[2 * i], min[2 * i + 1]);
                        max[i] = Math.max(max[2 * i], max[2 * i + 1]);
                    }
                    count = BUCKETS;
                    perRun *= 2;
                }
                min[count] = v;
                max[count] = v;
                count++;
            } else {
                int i = count - 1;
                if (v < min[i]) min[i] = v;
                if (v > max[i]) max[i] = v;
            }
            inRun++;
            if (inRun == perRun)
                inRun = 0;
        }
    }

    private static class WaveformView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private peaks p;
        private int background;
        private int step, padding;

        WaveformView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        void set(peaks p, int background, int wave, float strokeWidth, int step, int padding) {
            this.p = p;
            this.background = background;
            this.step = step;
            this.padding = padding;
            paint.setColor(wave);
            paint.setStrokeWidth(strokeWidth);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(background);
            if (p == null)
                return;
            int w = getWidth() - 2 * padding;
            float top = padding;
            float half = (getHeight() - 2f * padding) / 2f;
            if (w <= 0 || half <= 0)
                return;
            float mid = top + half;
            if (p.count == 0) {
                float y = (float) Math.floor(mid) + 0.5f;
                canvas.drawLine(padding, y, padding + w, y, paint);
                return;
            }
            for (int x = 0; x < w; x += step) {
                int b0 = (int) ((long) x * p.count / w);
                int b1 = Math.max(b0 + 1, (int) ((long) Math.min(x + step, w) * p.count / w));
                float lo = 1f, hi = -1f;
                for (int b = b0; b < b1 && b < p.count; b++) {
                    lo = Math.min(lo, p.min[b]);
                    hi = Math.max(hi, p.max[b]);
                }
                float y0 = mid - hi * half;
                float y1 = mid - lo * half;
                if (y1 - y0 < 1f)
                    y1 = y0 + 1f;
                // on the pixel centre, so a 1 px stroke covers whole pixels
                canvas.drawLine(padding + x + 0.5f, y0, padding + x + 0.5f, y1, paint);
            }
        }
    }
}
