// Stands in for the device's WAV parser, which the media scanner, the decoder and the audio
// output behind the Visualizer use: reads the RIFF header (fmt, data, LIST/INFO) and PCM samples.
package host;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Accepts only uncompressed PCM (format code 1) at 8 or 16 bits, where a phone's WAV extractor
 * also decodes wider PCM and other codings, so such files count as undecodable here.
 */
final class WavFile {

    final File file;
    int sampleRate;
    int channels;
    int bits;
    long dataOffset;
    long dataLength;
    String title;
    String artist;
    String album;

    private WavFile(File file) {
        this.file = file;
    }

    /** The parsed header, or null when the file is no readable PCM WAV. */
    static WavFile read(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        WavFile w = new WavFile(file);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (!"RIFF".equals(tag(in))) {
                return null;
            }
            le32(in);
            if (!"WAVE".equals(tag(in))) {
                return null;
            }
            while (in.getFilePointer() + 8 <= in.length()) {
                String id = tag(in);
                long size = le32(in);
                long start = in.getFilePointer();
                if ("fmt ".equals(id)) {
                    int format = le16(in);
                    w.channels = le16(in);
                    w.sampleRate = (int) le32(in);
                    le32(in);
                    le16(in);
                    w.bits = le16(in);
                    if (format != 1) {
                        return null;
                    }
                } else if ("data".equals(id)) {
                    w.dataOffset = start;
                    w.dataLength = Math.min(size, in.length() - start);
                } else if ("LIST".equals(id) && size >= 4 && "INFO".equals(tag(in))) {
                    while (in.getFilePointer() + 8 <= start + size) {
                        String key = tag(in);
                        int len = (int) le32(in);
                        byte[] b = new byte[len];
                        in.readFully(b);
                        if ((len & 1) == 1 && in.getFilePointer() < in.length()) {
                            in.readByte();
                        }
                        String value = text(b);
                        if ("INAM".equals(key)) w.title = value;
                        if ("IART".equals(key)) w.artist = value;
                        if ("IPRD".equals(key)) w.album = value;
                    }
                }
                in.seek(start + size + (size & 1));
            }
        } catch (IOException e) {
            return null;
        }
        if (w.sampleRate <= 0 || w.channels <= 0 || (w.bits != 8 && w.bits != 16) || w.dataOffset == 0) {
            return null;
        }
        return w;
    }

    long durationMs() {
        return dataLength * 1000L / ((long) sampleRate * channels * (bits / 8));
    }

    /**
     * Fills out with the mono mix of the samples from positionMs on, as unsigned 8-bit values the
     * way a Visualizer hands them out (128 is silence, also past the end).
     */
    void waveform(long positionMs, byte[] out) {
        int frame = channels * (bits / 8);
        long first = positionMs * sampleRate / 1000L;
        byte[] raw = new byte[out.length * frame];
        int got = 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = first * frame;
            if (at < dataLength) {
                in.seek(dataOffset + at);
                got = in.read(raw, 0, (int) Math.min(raw.length, dataLength - at));
            }
        } catch (IOException e) {
            got = 0;
        }
        for (int i = 0; i < out.length; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                int p = i * frame + c * (bits / 8);
                if (p + bits / 8 > got) {
                    continue;
                }
                if (bits == 8) {
                    sum += (raw[p] & 0xff) - 128;
                } else {
                    sum += raw[p + 1];
                }
            }
            out[i] = (byte) (sum / channels + 128);
        }
    }

    private static String tag(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    private static int le16(RandomAccessFile in) throws IOException {
        int a = in.readUnsignedByte();
        return a | in.readUnsignedByte() << 8;
    }

    private static long le32(RandomAccessFile in) throws IOException {
        return le16(in) | (long) le16(in) << 16;
    }

    private static String text(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        String s = new String(b, 0, n, StandardCharsets.ISO_8859_1).trim();
        return s.isEmpty() ? null : s;
    }
}
