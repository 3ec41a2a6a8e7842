// Stands in for the device's audio engine behind android.media.audiofx.Equalizer: a phone's five
// bands (60 Hz to 14 kHz), levels -1500..1500 mB and its ten presets, with band levels that
// follow the preset in use.
package host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    private static final short MIN_LEVEL = -1500;
    private static final short MAX_LEVEL = 1500;
    /**
     * Band count, centre frequencies and ranges are fixed here for every test. On a device they
     * come from its audio effect engine and can differ between models.
     */
    private static final int[] CENTER = {60000, 230000, 910000, 3600000, 14000000};
    private static final int[] LOWEST = {30000, 120001, 460001, 1800001, 7000001};
    private static final int[] HIGHEST = {120000, 460000, 1800000, 7000000, 20000000};
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private final short[] levels = PRESET_LEVELS[3].clone();
    private short preset = 3;

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param, 0, psize).order(ByteOrder.nativeOrder());
        ByteBuffer v = ByteBuffer.wrap(value, 0, vsize).order(ByteOrder.nativeOrder());
        int which = p.getInt(0);
        int arg = psize >= 8 ? p.getInt(4) : 0;
        boolean band = arg >= 0 && arg < CENTER.length;
        switch (which) {
            case Equalizer.PARAM_NUM_BANDS:
                v.putShort((short) CENTER.length);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                v.putShort(MIN_LEVEL).putShort(MAX_LEVEL);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                if (!band) return AudioEffect.ERROR_BAD_VALUE;
                v.putShort(levels[arg]);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                if (!band) return AudioEffect.ERROR_BAD_VALUE;
                v.putInt(CENTER[arg]);
                break;
            case Equalizer.PARAM_BAND_FREQ_RANGE:
                if (!band) return AudioEffect.ERROR_BAD_VALUE;
                v.putInt(LOWEST[arg]).putInt(HIGHEST[arg]);
                break;
            case Equalizer.PARAM_GET_BAND:
                short found = (short) (CENTER.length - 1);
                while (found > 0 && arg < LOWEST[found]) found--;
                v.putShort(found);
                break;
            case Equalizer.PARAM_CURRENT_PRESET:
                v.putShort(preset);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                v.putShort((short) PRESETS.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                if (arg < 0 || arg >= PRESETS.length) return AudioEffect.ERROR_BAD_VALUE;
                byte[] name = PRESETS[arg].getBytes(StandardCharsets.ISO_8859_1);
                int n = Math.min(name.length, vsize - 1);
                v.put(name, 0, n).put((byte) 0);
                break;
            case 9: // PARAM_PROPERTIES: current preset, number of bands, band levels
                v.putShort(preset).putShort((short) CENTER.length);
                for (short level : levels) v.putShort(level);
                break;
            default:
                return AudioEffect.ERROR_BAD_VALUE;
        }
        return v.position();
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param, 0, psize).order(ByteOrder.nativeOrder());
        ByteBuffer v = ByteBuffer.wrap(value, 0, vsize).order(ByteOrder.nativeOrder());
        int which = p.getInt(0);
        switch (which) {
            case Equalizer.PARAM_BAND_LEVEL:
                int arg = psize >= 8 ? p.getInt(4) : -1;
                short level = v.getShort(0);
                if (arg < 0 || arg >= CENTER.length || level < MIN_LEVEL || level > MAX_LEVEL) {
                    return AudioEffect.ERROR_BAD_VALUE;
                }
                // The level is only stored and no audio is shaped by it. On a device the engine
                // applies it to the session's output.
                levels[arg] = level;
                preset = -1;
                return AudioEffect.SUCCESS;
            case Equalizer.PARAM_CURRENT_PRESET:
                return usePreset(v.getShort(0));
            case 9:
                if (v.getShort(0) >= 0) {
                    return usePreset(v.getShort(0));
                }
                for (int i = 0; i < levels.length; i++) levels[i] = v.getShort(4 + 2 * i);
                preset = -1;
                return AudioEffect.SUCCESS;
            default:
                return AudioEffect.ERROR_BAD_VALUE;
        }
    }

    private int usePreset(short which) {
        if (which < 0 || which >= PRESETS.length) {
            return AudioEffect.ERROR_BAD_VALUE;
        }
        System.arraycopy(PRESET_LEVELS[which], 0, levels, 0, levels.length);
        preset = which;
        return AudioEffect.SUCCESS;
    }
}
