// Stands in for the phone around the app under Robolectric: install() puts the device stand-ins
// in place (media store on a music folder, decoder, the permissions the user grants, a connected
// network, the web services of ArtistInfoServer, MusicWallServer and PromoServer), startPlayer()
// opens the app from the launcher as a user does and returns the player screen.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.splashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Host {

    /** Device time one idle step advances, in ms. */
    public static final long STEP = 50;

    private static final String[] RUNTIME_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};

    private Host() {
    }

    /**
     * Puts the device stand-ins in place; call first in a Robolectric test (sdk 35). Every
     * permission the manifest asks for is granted, Wi-Fi is connected. Returns the media store.
     */
    public static MediaStoreProvider install(File musicFolder) {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = ContentProviderController.of(new MediaStoreProvider(musicFolder))
                .create(MediaStore.AUTHORITY).get();
        ShadowDeviceMediaPlayer.install();
        // AsyncTasks run in line, so no background work can still be running when the device steps on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        network(true, false);
        ArtistInfoServer.startAndPoint();
        MusicWallServer.startAndPoint();
        PromoServer.startAndPoint();
        return store;
    }

    /** Sets which networks are connected; the active one is Wi-Fi when connected, else mobile. */
    public static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadow.setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    /**
     * Taps the launcher icon: starts splashScreen and follows the activities it starts (pausing,
     * stopping and destroying the ones left) until playMusic is resumed and visible; returns it.
     * Throws when the splash ends first (refused permissions, no audio), naming the last toast.
     */
    public static playMusic startPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, splashScreen.class);
        ActivityController<? extends Activity> current = Robolectric.buildActivity(splashScreen.class, launch).setup();
        long waited = 0;
        while (!(current.get() instanceof playMusic)) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = follow(current, next);
                continue;
            }
            if (current.get().isFinishing() || waited > 60000) {
                throw new IllegalStateException(current.get().getClass().getSimpleName()
                        + " ended without opening playMusic; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            idleFor(STEP);
            waited += STEP;
        }
        return (playMusic) current.get();
    }

    /** Lets the device run for ms of its time (main looper in STEP steps). */
    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Row i of a list, as shown, or built by its adapter when scrolled out of sight. */
    public static View row(ListView lv, int i) {
        idleFor(100);
        View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
        v = v != null ? v : lv.getAdapter().getView(i, null, lv);
        idleFor(200);
        return v;
    }

    /** As idleFor, stopping as soon as done holds; returns whether it held within ms. */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long t = 0; ; t += STEP) {
            main.idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (t >= ms) {
                return false;
            }
            main.idleFor(Duration.ofMillis(STEP));
        }
    }

    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from, Intent next) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = next.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                return from;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + component, e);
        }
        from.pause();
        ActivityController<? extends Activity> to = Robolectric.buildActivity(type, next).setup();
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return to;
    }
}
