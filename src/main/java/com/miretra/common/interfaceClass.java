/*
 * Static helpers the screens share: track lookups over tracksListGenerator's lists, time and size
 * formatting, device queries and toasts, and image loader setup with MediaStore lookups. It also
 * holds the autostart warning flag, file-name cleanup for artist search and the optimizer, and
 * handling of files opened from outside (name, MIME type, copying, audio header check). Members
 * that need a Context read the static one set by the latest constructor call, so an instance must
 * be built first; a few take a context argument instead.
 */
package com.miretra.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.debug.errorHandles;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Helpers shared by the screens. The context given to the last constructor call is kept in a
 * static field and used by the static members.
 */
public class interfaceClass {

    /**
     * Shared by every instance; each constructor call replaces it, and checkIfContextIsNull
     * reports whether one was ever set.
     */
    private static Context context;

    /**
     * Assigned by configLazyImages; null until that runs.
     */
    public static ImageLoader imageLoader;

    /**
     * Case-insensitive and anchored at the end, so only a final extension goes: "Song.MP3" becomes
     * "Song", while "Song.mp3.txt" is unchanged.
     */
    private static final String AUDIO_EXT = "(?i)\\.(mp3|wav|flac|ogg|oga|aif|aiff|aifc|m4a|aac|wma|opus)$";

    public interfaceClass(Context context_par)
    {
        context = context_par;
    }

    /***************** track lists *****************/

    public static int getRealPosOfTrack(String title)
    {
        // indexOf finds the first equal title, so duplicates resolve to the earliest position, and
        // a missing title gives -1.
        return tracksListGenerator.tracks_title_STATIC.indexOf(title);
    }

    public static int getFilterPosOfTrack(String title)
    {
        // Searches the filtered list, so the result is a position in that list, not in the full
        // one the getters below read.
        return tracksListGenerator.tracks_filtered.indexOf(title);
    }

    public static String getTitleOfTrack(int realPos)
    {
        // The getters below read their lists at the same index; a position outside a list throws
        // IndexOutOfBoundsException.
        return tracksListGenerator.tracks_title_STATIC.get(realPos);
    }

    public static String getDataOfTrack(int realPos)
    {
        return tracksListGenerator.tracks_data_STATIC.get(realPos);
    }

    public static String getDurationOfTrack(int realPos)
    {
        return tracksListGenerator.tracks_duration_STATIC.get(realPos);
    }

    public static String getAlbumOfTrack(int realPos)
    {
        return tracksListGenerator.tracks_album_STATIC.get(realPos);
    }

    public static String getArtistOfTrack(int realPos)
    {
        return tracksListGenerator.tracks_artist_STATIC.get(realPos);
    }

    //seconds to "mm:ss", e.g. 215.0 gives "03:35"
    public String turnSecInToFormatedShit(float seconds)
    {
        int total = (int) seconds; // NaN gives 0
        // Negative input shows "00:00"; minutes aren't capped, so 3725 seconds gives "62:05".
        if(total < 0) total = 0;
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }

    /***************** device *****************/

    //short vibration while the "vibrateOnClick" setting is 0 (on)
    public void vibrateDevice()
    {
        if(context == null) return;
        SharedPreferences getPrefs = context.getSharedPreferences("vibrateOnClick", Context.MODE_PRIVATE);
        // Default 1 keeps vibration off until the setting has been written.
        if(getPrefs.getInt("vibrateOnClick", 1) == 0)
        {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator != null) vibrator.vibrate(30);
        }
    }

    public static void showToast(String text, int length)
    {
        Toast toast = Toast.makeText(context, text, length);
        centerToastText(toast);
        toast.show();
    }

    public static void setMargins(View view, int left, int top, int right, int bottom)
    {
        // Params without margins are left alone; requestLayout makes new margins take effect.
        if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    //diagonal of the screen in inches
    public static double getDisplayInches()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        // Pixels over dots per inch on each axis, then Pythagoras: 1080x1920 at 420 dpi gives 2.57
        // and 4.57 inches, about 5.25 diagonal.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static boolean checkIfContextIsNull()
    {
        return context == null;
    }

    public static void callGc()
    {
        System.gc();
    }

    /***************** images *****************/

    public static void configLazyImages(Context context_par)
    {
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton, so later calls keep the first configuration and only refresh
        // the field.
        if(imageLoader.isInited()) return;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.playlist_album_def_image)
                .build();
        // Built on the application context, which outlives the calling screen; a 4 MB memory LRU
        // and a 20 MB disk cache, with a fallback drawable for failed loads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context_par.getApplicationContext())
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .diskCacheSize(20 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(config);
    }

    //content URI of an image in MediaStore.Images, added to the store when missing; null if no such file
    public static Uri getImageContentUri(Context context_par, File imageFile)
    {
        String filePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context_par.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        try
        {
            if(cursor != null && cursor.moveToFirst())
            {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        }
        finally
        {
            // Runs on the early return too, so the cursor is closed on every path.
            if(cursor != null) cursor.close();
        }

        // Only an existing file is registered; otherwise the caller gets null.
        if(!imageFile.exists()) return null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /***************** autostart / protected apps *****************/

    //shows the recorded error, and the protected-apps warning once after the flag went to 0
    public static void autostart_protectred_Warning()
    {
        new errorHandles(context).getError();

        SharedPreferences getPrefs = context.getSharedPreferences("autostartProtected", Context.MODE_PRIVATE);
        if(getPrefs.getInt("autostartProtected", 1) == 0)
        {
            Toast toast = Toast.makeText(context, context.getString(R.string.autostartProtectedWarning), Toast.LENGTH_LONG);
            centerToastText(toast);
            toast.show();

            // Writing 1 means the warning shows once, until something stores 0 again.
            updateDBaseForAutostartProtected(1);
        }
    }

    public static void updateDBaseForAutostartProtected(int value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("autostartProtected", Context.MODE_PRIVATE).edit();
        editor.putInt("autostartProtected", value);
        // commit writes synchronously, so the flag is stored before the next read; its boolean
        // result is not checked.
        editor.commit();
    }

    /***************** text filters *****************/

    //plain name to search an artist by
    public String filterTrackStringForArtist(String text)
    {
        String s = text.replace('_', ' ').trim();
        s = s.replaceAll(AUDIO_EXT, "");
        // Bracketed parts become spaces so neighbouring words don't merge. E.g.
        // "01_-_Song_(Live).mp3" becomes "01 - Song (Live)", then "01 - Song ", loses "01 - " in
        // the next step, and ends as "Song".
        s = s.replaceAll("\\([^)]*\\)|\\[[^\\]]*\\]|\\{[^}]*\\}", " ");
        // "01 Title", "01 - Title", "1. Title", "3) Title"; "50 Cent" or "2Pac" stay
        s = s.replaceAll("^\\s*(\\d{1,3}\\s*[-.)]+|0\\d{0,2}\\s)\\s*", "");
        return s.replaceAll("\\s+", " ").trim();
    }

    //clean file name for the optimizer
    public String filterTrackStringForOptimizer(String title)
    {
        String s = title.replace('_', ' ');
        // Addresses are removed before the character filter, which would split them at ':' and '/'
        // and leave fragments.
        s = s.replaceAll("(?i)(https?://|www\\.)[^\\s()\\[\\]{}]+", " ");
        s = s.replaceAll("(?i)\\b[a-z0-9-]+(\\.[a-z0-9-]+)*\\.(com|net|org|info|biz|ru|mobi|fm|tk|io|eu)\\b(/[^\\s()\\[\\]{}]*)?", " ");
        // Characters not allowed in file names, and control characters, become spaces: "AC/DC:
        // Live?" ends as "AC DC Live".
        s = s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ");
        // Runs after the removals, so it catches brackets they emptied, e.g. an address that stood
        // alone in parentheses.
        s = s.replaceAll("\\(\\s*\\)|\\[\\s*\\]|\\{\\s*\\}", " ");
        return s.replaceAll("\\s+", " ").trim();
    }

    /***************** external player *****************/

    //display name of a file or content URI, without its extension
    public static String getFileName(Uri uri)
    {
        String name = null;
        // Only content URIs are queried, and only when a context was set; other schemes use the
        // last path segment.
        if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null)
        {
            Cursor cursor = null;
            try
            {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if(cursor != null && cursor.moveToFirst())
                {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if(idx >= 0) name = cursor.getString(idx);
                }
            }
            catch(RuntimeException e)
            {
                // A provider failure is printed and falls through to the path segment.
                e.printStackTrace();
            }
            finally
            {
                if(cursor != null) cursor.close();
            }
        }
        if(name == null) name = uri.getLastPathSegment();
        if(name == null) return null;

        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names like ".hidden" whole; "a.b.mp3" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getMimeType(Context context_par, Uri uri)
    {
        String type = null;
        if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            // The resolver's type wins; the extension route runs only when it gives none.
            type = context_par.getContentResolver().getType(uri);
        }
        if(type == null)
        {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if(ext == null || ext.isEmpty())
            {
                String name = uri.getLastPathSegment();
                int dot = name == null ? -1 : name.lastIndexOf('.');
                ext = dot >= 0 ? name.substring(dot + 1) : "";
            }
            ext = ext.toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // An unknown extension such as "xyz" gives "audio/xyz"; no extension at all returns
            // null.
            if(type == null && !ext.isEmpty()) type = "audio/" + ext;
        }
        return type;
    }

    public static void copyInputStreamToFile(InputStream in, File file)
    {
        if(in == null) return;
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        catch(IOException e)
        {
            // Failures are printed, not thrown, so the method returns normally either way.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(out != null) out.close();
                // The input stream is closed here as well, so the caller must not reuse it.
                in.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    //an existing, non-empty file whose header is one of the usual audio formats
    public static boolean checkIfAudioFileIsValid(String path)
    {
        File file = new File(path);
        // Missing paths, directories and empty files fail before any read.
        if(!file.isFile() || file.length() == 0) return false;

        byte[] h = new byte[12];
        int n = 0;
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                // A single read may return fewer bytes, so reading repeats until 12 are in or the
                // stream ends; n is how many bytes are valid.
                int r;
                while(n < h.length && (r = in.read(h, n, h.length - n)) > 0) n += r;
            }
            finally
            {
                in.close();
            }
        }
        catch(IOException e)
        {
            return false;
        }

        // Each check first needs n to cover the bytes it compares, so a short file can't match on
        // unread zeros.
        if(n >= 3 && startsWith(h, 0, "ID3")) return true;                                      // mp3 with a tag
        // MPEG sync: all eight bits of byte 0 and the top three of byte 1 set; e.g. FF FB passes,
        // since FB & E0 is E0.
        if(n >= 2 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0) return true;              // mpeg / aac frame
        if(n >= 12 && startsWith(h, 0, "RIFF") && startsWith(h, 8, "WAVE")) return true;
        if(n >= 12 && startsWith(h, 0, "FORM") && (startsWith(h, 8, "AIFF") || startsWith(h, 8, "AIFC"))) return true;
        if(n >= 4 && (startsWith(h, 0, "fLaC") || startsWith(h, 0, "OggS"))) return true;
        // MP4-family files carry their box type at bytes 4-7, after a 4-byte size.
        if(n >= 8 && startsWith(h, 4, "ftyp")) return true;                                     // m4a
        return false;
    }

    //shows the file's format and size in the track stats view
    public void setTrackInfos(String path, TextView view)
    {
        if(view == null) return;
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Extension upper-cased, or "?" without a dot; e.g. "song.flac" shows FLAC.
        String format = dot >= 0 ? name.substring(dot + 1).toUpperCase(Locale.US) : "?";
        // Bytes to MiB with two decimals: 5242880 gives "5.00", and a missing file has length 0
        // and gives "0.00".
        String size = String.format(Locale.US, "%.2f", file.length() / (1024f * 1024f));
        view.setText("format " + format + "\n" + "size " + size + " MB");
    }

    private static boolean startsWith(byte[] h, int offset, String magic)
    {
        for(int i = 0; i < magic.length(); i++)
        {
            // Characters are cast to bytes to match ASCII magic strings; the caller keeps offset
            // plus length within the 12-byte buffer.
            if(h[offset + i] != (byte) magic.charAt(i)) return false;
        }
        return true;
    }

    private static void centerToastText(Toast toast)
    {
        if(toast.getView() == null) return;
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        if(v != null) v.setGravity(Gravity.CENTER);
    }
}
