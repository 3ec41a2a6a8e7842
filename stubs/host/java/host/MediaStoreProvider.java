// Stands in for the device's media store (authority "media") and its media scanner: the
// MediaStore.Audio.Media rows of the WAV files under one music folder (title from the file name,
// duration from the header, artist and album from LIST/INFO or "<unknown>") and the
// MediaStore.Images.Media rows of its images, kept in SQLite as the device keeps them, so the
// app's projection, selection and sort order apply as written. ACTION_MEDIA_SCANNER_SCAN_FILE
// rescans a path.
package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final String UNKNOWN = "<unknown>";

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private final File folder;
    private SQLiteDatabase db;

    public MediaStoreProvider(File musicFolder) {
        folder = musicFolder.getAbsoluteFile();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, duration INTEGER, album TEXT, artist TEXT,"
                + " is_music INTEGER, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER)");
        scan(folder);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null && intent.getData().getPath() != null) {
                    scan(new File(intent.getData().getPath()));
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** Adds, refreshes or drops the rows of a file, or of every file under a folder. */
    public void scan(File f) {
        f = f.getAbsoluteFile();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File each : files) {
                    scan(each);
                }
            }
            return;
        }
        String path = f.getPath();
        String[] args = {path};
        if (!f.isFile()) {
            db.delete("audio", "_data=?", args);
            db.delete("images", "_data=?", args);
            return;
        }
        ContentValues v = new ContentValues();
        String table;
        WavFile wav = WavFile.read(f);
        // Only files that WavFile.read returns a result for become audio rows, and any other file
        // that is not an image is skipped. On the device, a media scanner reads many audio
        // formats. There, the title comes from a file's own tags where it has one, and date_added
        // records when the file entered the store. Here the title is always taken from the file
        // name and date_added from the file's modification time.
        if (wav != null) {
            table = "audio";
            v.put("duration", wav.durationMs());
            v.put("artist", wav.artist != null ? wav.artist : UNKNOWN);
            v.put("album", wav.album != null ? wav.album : UNKNOWN);
            v.put("is_music", 1);
        } else if (isImage(f.getName())) {
            table = "images";
        } else {
            return;
        }
        fileColumns(v, f);
        if (db.update(table, v, "_data=?", args) == 0) {
            db.insert(table, null, v);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] where = where(uri, selection, selectionArgs);
        // The volume segment of the URI (external, internal) is never looked at, so every volume
        // reads the same two tables, unlike the device, which keeps its volumes apart.
        Cursor c = db.query(table(uri), projection, where[0], args(where, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String table = table(uri);
        if (id(uri) == null) {
            return "audio".equals(table) ? "vnd.android.cursor.dir/audio" : "vnd.android.cursor.dir/image";
        }
        try (Cursor c = db.query(table, new String[]{"mime_type"}, "_id=?", new String[]{id(uri)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        String path = values.getAsString("_data");
        if (path == null) {
            throw new IllegalArgumentException("_data is required by " + uri);
        }
        ContentValues v = new ContentValues(values);
        File f = new File(path);
        if (!v.containsKey("_display_name")) v.put("_display_name", f.getName());
        if (!v.containsKey("title")) v.put("title", baseName(f.getName()));
        if (!v.containsKey("mime_type")) v.put("mime_type", mimeType(f.getName()));
        if (!v.containsKey("_size")) v.put("_size", f.length());
        long id;
        try (Cursor c = db.query(table, new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
            id = c.moveToFirst() ? c.getLong(0) : db.insert(table, null, v);
        }
        if (id < 0) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(dirUri(uri), id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        // Only the rows are removed and the file stays on disk, whereas deleting through the
        // device's media store also deletes the underlying file.
        int n = db.delete(table(uri), where[0], args(where, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        int n = db.update(table(uri), values, where[0], args(where, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (id(uri) == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        try (Cursor c = db.query(table(uri), new String[]{"_data"}, "_id=?", new String[]{id(uri)}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No item at " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static void fileColumns(ContentValues v, File f) {
        v.put("_data", f.getPath());
        v.put("_display_name", f.getName());
        v.put("_size", f.length());
        v.put("mime_type", mimeType(f.getName()));
        v.put("title", baseName(f.getName()));
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
    }

    /** "audio" or "images" for content://media/VOLUME/audio|images/media[/ID]. */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 3 && "media".equals(s.get(2)) && ("audio".equals(s.get(1)) || "images".equals(s.get(1)))) {
            return s.get(1);
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    private static String id(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() >= 4 ? s.get(3) : null;
    }

    private static Uri dirUri(Uri uri) {
        List<String> s = uri.getPathSegments();
        return uri.buildUpon().path(s.get(0) + "/" + s.get(1) + "/" + s.get(2)).build();
    }

    /** [0] the where clause with "_id=?" for an item URI, [1] the item id or null. */
    private static String[] where(Uri uri, String selection, String[] selectionArgs) {
        String id = id(uri);
        if (id == null) {
            return new String[]{selection, null};
        }
        return new String[]{"_id=?" + (selection != null && !selection.isEmpty() ? " AND (" + selection + ")" : ""), id};
    }

    private static String[] args(String[] where, String[] selectionArgs) {
        if (where[1] == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = where[1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    private static boolean isImage(String name) {
        return Arrays.asList(IMAGE_EXTENSIONS).contains(extension(name));
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    private static String mimeType(String name) {
        switch (extension(name)) {
            case "wav": return "audio/x-wav";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "webp": return "image/webp";
            default: return "application/octet-stream";
        }
    }
}
