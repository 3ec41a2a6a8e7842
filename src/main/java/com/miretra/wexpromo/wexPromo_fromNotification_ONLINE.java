/*
 * Posts a "rate this app" notification and a notification promoting another app, each at most
 * until its stored flag is set, using a line-based list fetched over HTTP. execute_WEX loads the
 * two SharedPreferences flags and starts an AsyncTask whose reply convertData parses into six
 * parallel arrays. popAd and popRate then pick a notification from the flags and the network
 * state; an ad is only offered once a rate notification was recorded on an earlier run. Each
 * server-driven notification is built and flagged inside its Universal Image Loader callback, so
 * if the icon fails to load, nothing is posted and the flag stays 0. When parsing throws, a
 * fallback rate notification built from the app's own label and icon is used instead.
 */
package com.miretra.wexpromo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class wexPromo_fromNotification_ONLINE {
    // CONNECTION
    public static String pullImgUrl = "http://promo.example/sdk_data/promo_imgs/";
    /**
     * Endpoint fetched by execute_WEX; its plain-text reply is parsed by convertData.
     */
    public static String pullDataUrl = "http://promo.example/sdk_data/sdk.php";



    /**
     * Parallel arrays indexed by entry: package name, ad title, ad text, mode ("disabled" excludes
     * an entry from ads), rate title and rate text; convertData sizes and fills them together.
     */
    private String[] toPromoteApps,
            toPromoteApps_TITLE,
            toPromoteApps_TEXT,
            toPromoteApps_MODE,
            toPromoteApps_rTITLE,
            toPromoteApps_rTEXT;

    private String tag = "wexSDK";

    /**
     * Count of entries actually filled; it bounds every loop over the arrays and stays 0 until a
     * reply has been parsed.
     */
    private int numberOfApps = 0;

    private SharedPreferences rate_sp;
    private SharedPreferences.Editor rate_editor;

    private SharedPreferences ad_sp;
    private SharedPreferences.Editor ad_editor;

    /**
     * Copies of the stored flags, loaded by checkForLastPop; 1 means that kind of notification was
     * already posted.
     */
    private int rate_value = 0;
    private int ad_value = 0;
    private String currentPackage = "";

    String title_rate = "";
    String text_rate = "";
    /**
     * Static, so it is shared by all instances and overwritten by every image callback that builds
     * a notification.
     */
    public static Notification notification;
    private Context context;
    /**
     * Calls configLazyImages on every construction, then opens the "popRate" and "popAd"
     * preference files that hold the two flags.
     */
    public wexPromo_fromNotification_ONLINE(Context _context, String _packageName){
        this.context = _context;
        configLazyImages();
        currentPackage = _packageName;



        rate_sp = context.getSharedPreferences("popRate",
                Context.MODE_PRIVATE);
        ad_sp = context.getSharedPreferences("popAd",
                Context.MODE_PRIVATE);
    }



    /**
     * Memory and disk caching are switched on by default, so a repeated icon URL can be served
     * without another download.
     */
    void configLazyImages() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
    }

    // CONTACTING SERVER FUNCTION
    private class getDataFromServer extends AsyncTask<String, Void, Void> {
        /**
         * One client per task; its connection manager is shut down at the end of doInBackground
         * whether or not the request succeeded.
         */
        private final HttpClient Client = new DefaultHttpClient();
        private String Content;
        private String Error = null;


        /**
         * BasicResponseHandler returns the body as a String for 2xx replies and throws for other
         * statuses; any failure stores its message in Error and cancels the task.
         */
        @Override
        protected Void doInBackground(String... params) {

            // Do the GET
            try {
                // Prepare a request object
                HttpGet httpget = new HttpGet(params[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpget, responseHandler); // Get the
                // Response


            } catch (ClientProtocolException ex) {
                Error = ex.getMessage();
                cancel(true);
            } catch (IOException ex) {
                Error = ex.getMessage();
                cancel(true);
            }
            Client.getConnectionManager().shutdown();
            return null;
        }


        /**
         * Runs on the UI thread; the body is parsed as HTML, and convertData splits the resulting
         * text into lines, not the raw markup.
         */
        @Override
        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.

            if (Error != null) {
                Log.d(tag, "" + Html.fromHtml(Error));

            } else {

                // If all are good
                if (Html.fromHtml(Content) != null) {


                    convertData(Html.fromHtml(Content));
                }

            }
        }

    }

    private void convertData(Spanned text_){


        try {
            String[] datas_ = (text_.toString()).split("\n");
            int total_lines = datas_.length;

            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(datas_[1]);
            m.find();
            String result = m.group();

            // each entry takes seven lines, so the response cannot hold more than this
            numberOfApps = Math.min(Integer.parseInt(result), total_lines / 7);

            if (numberOfApps > 0) {
                toPromoteApps = new String[numberOfApps];
                toPromoteApps_TITLE = new String[numberOfApps];
                toPromoteApps_TEXT = new String[numberOfApps];
                toPromoteApps_MODE = new String[numberOfApps];
                toPromoteApps_rTITLE = new String[numberOfApps];
                toPromoteApps_rTEXT = new String[numberOfApps];

                int fill_index = 0;

                // The i + 5 bound stops before a truncated last entry, and numberOfApps is then
                // lowered to the number actually filled; a count of 0 leaves the arrays
                // unallocated.
                for (int i = 5; fill_index < numberOfApps && i + 5 < total_lines; i += 7) {



                    toPromoteApps[fill_index] = datas_[i];
                    toPromoteApps_TITLE[fill_index] = datas_[i + 1];
                    toPromoteApps_TEXT[fill_index] = datas_[i + 2];
                    toPromoteApps_MODE[fill_index] = datas_[i + 3];
                    toPromoteApps_rTITLE[fill_index] = datas_[i + 4];
                    toPromoteApps_rTEXT[fill_index] = datas_[i + 5];
                    fill_index += 1;

                }

                numberOfApps = fill_index;

            }

            // Both conditions need ad_value 0, but popAd needs rate_value 1 while popRate needs 0,
            // so at most one of them posts per reply.
            popAd();
            popRate();


        } catch (Exception e) {
            // Any parse error falls back to a rate notification that uses no server text.
            popRate_backUp();
            e.printStackTrace();

            try {
                throw new Exception(e);
            } catch (Exception es) {

                es.printStackTrace();
            }
        }
    }

    /**
     * Flags are loaded first so the fetch decision and the later pop methods see the stored state.
     * The fetch runs if no rate notification was recorded, or if no ad was and a network is up;
     * once both flags are 1, nothing is fetched.
     */
    public void execute_WEX() {



            checkForLastPop();

        if(rate_value == 0 || (ad_value == 0 && checkForInternet())) {
            new getDataFromServer().execute(pullDataUrl);
        }
        }

    /**
     * Same gate as popRate: a network is up and neither flag is set.
     */
    public void popRate_backUp(){
        if(checkForInternet() && rate_value == 0 && ad_value == 0)
            showRate_Notification_backUp();

    }

    /**
     * Title is the app label and the large icon is the launcher icon, which must be a
     * BitmapDrawable because it is cast directly.
     */
    public void showRate_Notification_backUp(){
        int stringId_ = context.getApplicationInfo().labelRes;

        String app_name = context.getString(stringId_);

        title_rate = app_name + "";
        text_rate = "tell us what you think, rate this app up!";
        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+currentPackage));
        rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code and notification ID 333 are shared with showRate_Notification, so a later
        // rate notification replaces this one, and FLAG_UPDATE_CURRENT refreshes the same
        // PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 333, rIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        Drawable ico = context.getApplicationInfo().loadIcon(context.getPackageManager());
        Bitmap bitmap = ((BitmapDrawable)ico).getBitmap();

        Notification notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(title_rate + "")
                .setContentText(text_rate + "")
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_stat_rate)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setLights(Color.GREEN, 300, 1000)
                .setOngoing(false)
                .build();


        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Unlike the server-driven path, this posts at once without downloading an image, and the
        // rate flag is stored right after.
        mNotificationManager.notify(333, notification);

        // save rate popUp
        rate_editor = rate_sp.edit();
        rate_editor.putInt("popRate", 1);
        rate_editor.commit();
    }

    public void popRate() {

        if(checkForInternet() && rate_value == 0 && ad_value == 0)
        showRate_Notification();

    }
    /**
     * generate_randomPackage returns -1 when no entry qualifies, which skips the ad.
     */
    public void popAd() {


        if(checkForInternet() && ad_value == 0 && rate_value == 1) {
            int number_ = generate_randomPackage();
            if (number_ >= 0)
                showAd_Notification(number_);
        }
    }

    /**
     * Server texts are used when the reply lists the current package; otherwise title_rate and
     * text_rate keep their previous values.
     */
    public void showRate_Notification(){
        for(int i = 0; i < numberOfApps; i++) {
            if(toPromoteApps[i].equals(currentPackage)) {
                title_rate = toPromoteApps_rTITLE[i];
                text_rate = toPromoteApps_rTEXT[i];
                break;
            }
        }

        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+currentPackage));
        rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 333, rIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        // The large icon is looked up by the current package name under pullImgUrl.
        String IMAGE_URL = pullImgUrl + currentPackage + ".png";

        // The two branches differ only in setColor, which is applied from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(IMAGE_URL, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    notification = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle(title_rate + "")
                            .setContentText(text_rate + "")
                            .setLargeIcon(loadedImage)
                            .setSmallIcon(R.drawable.ic_stat_rate)
                            .setColor(0x008000)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .build();


                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mNotificationManager.notify(333, notification);
                    // save rate popUp
                    rate_editor = rate_sp.edit();
                    rate_editor.putInt("popRate", 1);
                    rate_editor.commit();

                }
            });
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(IMAGE_URL, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    notification = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle(title_rate + "")
                            .setContentText(text_rate + "")
                            .setLargeIcon(loadedImage)
                            .setSmallIcon(R.drawable.ic_stat_rate)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .build();


                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mNotificationManager.notify(333, notification);
                    // save rate popUp
                    rate_editor = rate_sp.edit();
                    rate_editor.putInt("popRate", 1);
                    rate_editor.commit();

                }
            });
        }
    }

    /**
     * number_ must be a filled index below numberOfApps. Ad notifications use ID and request code
     * 444, so they stay separate from the rate ones at 333; title and text are final locals so the
     * callbacks can capture them.
     */
    public void showAd_Notification( final int number_){



       final String IMAGE_URL = pullImgUrl + toPromoteApps[number_] + ".png";

        final  String title = toPromoteApps_TITLE[number_];
        final   String text = toPromoteApps_TEXT[number_];
        Intent rIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+toPromoteApps[number_]));
        rIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 444, rIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(IMAGE_URL, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    notification = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle(title + "")
                            .setContentText(text + "")
                            .setLargeIcon(loadedImage)
                            .setSmallIcon(R.drawable.ic_stat_special)
                            .setColor(0x008000)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .build();



                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mNotificationManager.notify(444, notification);
                    // save ad popUp
                    ad_editor = ad_sp.edit();
                    ad_editor.putInt("popAd", 1);
                    ad_editor.commit();
                }
            });
        } else {

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(IMAGE_URL, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    notification = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setContentTitle(title + "")
                            .setContentText(text + "")
                            .setLargeIcon(loadedImage)
                            .setSmallIcon(R.drawable.ic_stat_special)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .build();



                    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mNotificationManager.notify(444, notification);
                    // save ad popUp
                    ad_editor = ad_sp.edit();
                    ad_editor.putInt("popAd", 1);
                    ad_editor.commit();
                }
            });
        }

    }

    /**
     * Collects indices that are neither the current app nor in "disabled" mode, and picks one
     * uniformly. Example: entries [current app, A disabled, B, C] give candidates [2, 3], and
     * nextInt(2) chooses between them.
     */
    protected int generate_randomPackage() {

        Random r = new Random();
        List<Integer> candidates = new ArrayList<Integer>();

        for (int i = 0; i < numberOfApps; i++) {
            String packageName = toPromoteApps[i];

            // skip the current app and disabled entries
            if (packageName == null || currentPackage.equals(packageName)) {
                continue;
            } else if ("disabled".equals(toPromoteApps_MODE[i])) {
                continue;
            } else {
                candidates.add(i);
            }
        }

        if (candidates.isEmpty()) {
            return -1;
        }

        return candidates.get(r.nextInt(candidates.size()));
    }


    /**
     * True only when an active network reports that it is connected.
     */
    public boolean checkForInternet(){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    /**
     * Missing keys read as 0, so a first run counts as nothing shown yet.
     */
    public void checkForLastPop() {

        rate_value = rate_sp.getInt("popRate",0);
        ad_value = ad_sp.getInt("popAd",0);
    }

    /**
     * Setting both flags to 0 makes the next execute_WEX fetch again and allows a rate
     * notification anew; commit writes synchronously.
     */
    public void resetValues() {

        rate_editor = rate_sp.edit();
        rate_editor.putInt("popRate", 0);
        rate_editor.commit();

        ad_editor = ad_sp.edit();
        ad_editor.putInt("popAd", 0);
        ad_editor.commit();

    }

}
