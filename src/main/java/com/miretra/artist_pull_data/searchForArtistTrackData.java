/*
 * Looks up an artist's biography and top tracks from a web XML API and shows them in views the
 * caller hands over. getArtistImage_AND_Set stores those views and starts asyncGetArtistImage. Its
 * onPreExecute picks the search term, shows a loading state and arms a ten-second timeout.
 * doInBackground checks connectivity and the user's network preference, resolves an artist name
 * through a track search, then fills the shared fields infos_list and topTrakcs_list, which
 * onPostExecute renders with setArtistView or replaces with the failed view. The parseXML_ methods
 * share one pattern: build a query URL, stream it into a SAX handler, and log and swallow any
 * exception.
 */
package com.miretra.artist_pull_data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.mplayer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class searchForArtistTrackData {

    /**
     * Each request appends method, the encoded name, api_key, limit and page as query parameters.
     */
    public static String apiBaseUrl = "https://ws.audioscrobbler.com/2.0/";
    private String tag = "searchForArtistTrackData" +" TAG - ";

    private final Context context;

    /**
     * The view fields are assigned only by getArtistImage_AND_Set, and every view-state method
     * dereferences them, so it must run before any of those methods.
     */
    private View toAddImageView;
    private LinearLayout mainArtistLayout;
    private String api_key = "";

    /**
     * Written by the background task and read by setArtistView; null until a search reaches the
     * info and top-track lookups.
     */
    private ArrayList<String> infos_list;
    private ArrayList<String> topTrakcs_list;

    private TextView textInfo_1_title;
    private TextView textInfo_1;
    private TextView textInfo_2_title;
    private TextView textInfo_2;

    private String previousTrack = "";


    public searchForArtistTrackData(Context context_, String api_key_) {
        this.context = context_;
        // String concatenation turns a null key into the text null rather than throwing.
        this.api_key = "" + api_key_;
    }


    /**
     * Stores the target views, then starts a new search task; each call starts its own task and
     * its own timer.
     */
    public void getArtistImage_AND_Set(String artist, String track_to_search, View v, TextView v1_, TextView v1, TextView v2, TextView v3, LinearLayout m){

        this.mainArtistLayout = m;
        this.toAddImageView = v;
        this.textInfo_1_title = v1_;
        this.textInfo_1 = v1;
        this.textInfo_2_title = v2;
        this.textInfo_2 = v3;

        new asyncGetArtistImage(artist, track_to_search).execute();
    }

    /**
     * Shows the results only when both lists exist and are non-empty, using the first info entry
     * as HTML; otherwise falls back to the failed state.
     */
    public void setArtistView(){
        if(infos_list != null && topTrakcs_list != null){
            if(infos_list.size() > 0 && topTrakcs_list.size() > 0){

                textInfo_1_title.setText(""+context.getString(R.string.aboutTheArtistTitle));
                textInfo_1.setText("" + Html.fromHtml("" + infos_list.get(0)));

                textInfo_2_title.setText(context.getString(R.string.topTracksTitle));

                // The list's toString gives [a, b, c]; removing the brackets and every comma
                // leaves the items joined by single spaces, and the text is then split into lines
                // on newline characters.
                String toDisplayTracks = "" + topTrakcs_list.toString().replace("[", "").replace("]", "").replace(",", "");

                String newTextz = "";
                String[] arr = toDisplayTracks.split("\n");
                // The final line is shown first, above the track lines, and is also used as the
                // artist part of each search link.
                String lastLine = arr[arr.length-1];

                newTextz += lastLine;
                int counterForTrack = 0;
                for(int i = 0; i < arr.length - 2; i++) {
                    if(counterForTrack == 0){
                        // Apostrophes are removed because the href value is enclosed in single
                        // quotes.
                        newTextz += "<" + "br>" + "<a href=\'https://www.youtube.com/results?search_query=" + lastLine.replaceAll("'", "") + " - " + arr[i].replaceAll("'", "") + "'>"+ arr[i] +"</a>";
                    }else {
                        newTextz += "<" + "br>";
                        newTextz += arr[i];
                    }
                    if(++counterForTrack == 5){
                        counterForTrack = 0;
                    }
                }

                textInfo_2.setClickable(true);
                // LinkMovementMethod lets taps on the anchors produced by Html.fromHtml open their
                // links.
                textInfo_2.setMovementMethod(LinkMovementMethod.getInstance());
                textInfo_2.setText(Html.fromHtml(""+newTextz));

                // The fade-in runs only when the layout is currently visible on screen.
                if(mainArtistLayout.isShown()){
                    Animations animation = new Animations();
                    animation.alphaAnimation(0, 1, 250, mainArtistLayout);
                }
            }
            else{
                failedArtistView();
            }
        }else{
            failedArtistView();
        }
    }

    /**
     * Placeholder image and please-wait text shown while a search is in flight.
     */
    public void loadingArtistView(){
        toAddImageView.setBackgroundResource(R.drawable.n_a_image);

        textInfo_1_title.setText(context.getString(R.string.loading));
        textInfo_1.setText(context.getString(R.string.pleaseWait));
        textInfo_2_title.setText("");
        textInfo_2.setText("");

        if(mainArtistLayout.isShown()){
            Animations animation = new Animations();
            animation.alphaAnimation(0, 1, 250, mainArtistLayout);
        }
    }

    /**
     * Neutral state showing not-available text, with a slower 1250 ms fade than the other states.
     */
    public void resetArtistView(){
        toAddImageView.setBackgroundResource(R.drawable.n_a_image);

        textInfo_1_title.setText(context.getString(R.string.aboutTheArtistTitle));
        textInfo_1.setText(context.getString(R.string.not_avb));
        textInfo_2_title.setText(context.getString(R.string.topTracksTitle));
        textInfo_2.setText(context.getString(R.string.not_avb));

        if(mainArtistLayout.isShown()){
            Animations animation = new Animations();
            animation.alphaAnimation(0, 1, 1250, mainArtistLayout);
        }
    }

    /**
     * Reached from a -1 task result, from the ten-second timeout, and from setArtistView when data
     * is missing.
     */
    public void failedArtistView(){
        toAddImageView.setBackgroundResource(R.drawable.n_a_image);

        textInfo_1_title.setText(context.getString(R.string.failedToGetArtist));
        textInfo_1.setText("");
        textInfo_2_title.setText("");
        textInfo_2.setText("");

        if(mainArtistLayout.isShown()){
            Animations animation = new Animations();
            animation.alphaAnimation(0, 1, 250, mainArtistLayout);
        }
    }

    // Turns off external entity resolution where the parser supports it; unsupported features are ignored
    private static void disableExternalEntities(XMLReader xr){
        try {
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException ignored) {
        }
        try {
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
    }

    /**
     * Returns the first artist name from a track search, or an empty string when none is found or
     * anything throws.
     */
    private String parseXML_track(final String track, final int limit, final int page){

        String apiUrl = apiBaseUrl + "?method=track.search&track=" + Uri.encode(track, "UTF-8") + "&api_key="+api_key+"&limit=" + limit + "&page=" + page;
        ArrayList<String> artist_string = new ArrayList<>();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            //set the namespace and prefix features to false
            xr.setFeature("http://xml.org/sax/features/namespaces", false);
            xr.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            disableExternalEntities(xr);

            XMLHandler_getArtist myXMLHandler = new XMLHandler_getArtist();
            xr.setContentHandler(myXMLHandler);

            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            InputStream input = new java.net.URL(apiUrl).openStream();
            java.io.Reader isr = new java.io.InputStreamReader(input);
            inStream.setCharacterStream(isr);

            xr.parse(inStream);
            ArrayList<listOfArtistSearch> artist_list = myXMLHandler.getArtists();

            int ini_items = artist_list.size();

            if(ini_items == 0){
                Log.w("Procesing data","Did not find artists!");
            }else {

                for (int i = 0; i < artist_list.size(); i++) {
                    listOfArtistSearch item = artist_list.get(i);

                    artist_string.add("" + item.returnArtist());
                }
            }
        } catch (Exception e) {
            Log.w("AndroidParseXMLActivity", e);
        }
        String artist_is = "";

        if(!artist_string.isEmpty()){
            artist_is = artist_string.get(0);
        }
        return artist_is;
    }

    /**
     * Returns all parsed URL strings. It returns null when the first one is empty or a single
     * space. It returns an empty list when the request fails or nothing parses, since get(0) then
     * throws and is caught.
     */
    private ArrayList<String> parseXML_image(final String artistName, final int limit, final int page){

        String apiUrl = apiBaseUrl + "?method=artist.getinfo&artist="+Uri.encode(artistName, "UTF-8")+"&api_key=" + api_key + "&limit=" + limit + "&page=" + page;
        ArrayList<String> url_string = new ArrayList<>();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            disableExternalEntities(xr);
            XMLHandler_images myXMLHandler = new XMLHandler_images();
            xr.setContentHandler(myXMLHandler);


            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            InputStream input = new java.net.URL(
                    apiUrl).openStream();
            java.io.Reader isr = new java.io.InputStreamReader(input);
            inStream.setCharacterStream(isr);

            xr.parse(inStream);
            ArrayList<listOfUrls> url_list = myXMLHandler.getUrlList();

            listOfUrls ini_item = url_list.get(0);

            if(ini_item.returnUrl().equals("") || ini_item.returnUrl().equals(" ")){

                Log.w("Procesing data","Found <images> tags, but they are empty!");
                url_string = null;
            }else {

                for (int i = 0; i < url_list.size(); i++) {
                    listOfUrls item = url_list.get(i);

                    url_string.add("" + item.returnUrl());
                }
            }
        } catch (Exception e) {
            Log.w("AndroidParseXMLActivity", e);
        }
        return url_string;
    }

    /**
     * Returns every parsed summary, or an empty list when the first is blank, the list is empty or
     * the request fails; setArtistView treats an empty list as failure.
     */
    private ArrayList<String> parseXML_infos(final String artistName, final int limit, final int page){

        String apiUrl = apiBaseUrl + "?method=artist.getinfo&artist="+Uri.encode(artistName, "UTF-8")+"&api_key=" + api_key + "&limit=" + limit + "&page=" + page;
        ArrayList<String> info_string = new ArrayList<>();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            disableExternalEntities(xr);
            XMLHandler_infos myXMLHandler = new XMLHandler_infos();
            xr.setContentHandler(myXMLHandler);


            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            InputStream input = new java.net.URL(
                    apiUrl).openStream();
            java.io.Reader isr = new java.io.InputStreamReader(input);
            inStream.setCharacterStream(isr);

            xr.parse(inStream);
            ArrayList<listOfInfos> infos_list = myXMLHandler.getInfos();

            listOfInfos ini_item = infos_list.get(0);

            if(ini_item.returnInfo().equals("") || ini_item.returnInfo().equals(" ")){

                Log.d("Procesing data","Found <infos> tags, but they are empty!");
            }else {

                for (int i = 0; i < infos_list.size(); i++) {
                    listOfInfos item = infos_list.get(i);

                    info_string.add("" + item.returnInfo());
                }
            }
        } catch (Exception e) {
            Log.w("AndroidParseXMLActivity", e);
        }
        return info_string;
    }

    /**
     * Same pattern as parseXML_infos for the top-tracks method; doInBackground asks for up to 15
     * entries.
     */
    private ArrayList<String> parseXML_topTracks(final String artistName, final int limit, final int page){

        String apiUrl = apiBaseUrl + "?method=artist.gettoptracks&artist="+Uri.encode(artistName, "UTF-8")+"&api_key=" + api_key + "&limit=" + limit + "&page=" + page;
        ArrayList<String> toptracks_ = new ArrayList<>();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            disableExternalEntities(xr);
            XMLHandler_topTracks myXMLHandler = new XMLHandler_topTracks();
            xr.setContentHandler(myXMLHandler);


            InputSource inStream = new InputSource();
            inStream.setEncoding("UTF-8");
            InputStream input = new java.net.URL(
                    apiUrl).openStream();
            java.io.Reader isr = new java.io.InputStreamReader(input);
            inStream.setCharacterStream(isr);

            xr.parse(inStream);
            ArrayList<listOfTopTracks> tracks_list = myXMLHandler.getTopTracks();

            listOfTopTracks ini_item = tracks_list.get(0);

            if(ini_item.returnTrack().equals("") || ini_item.returnTrack().equals(" ")){
                Log.d("Procesing data","Found <topTracks> tags, but they are empty!");
            }else {

                for (int i = 0; i < tracks_list.size(); i++) {
                    listOfTopTracks item = tracks_list.get(i);

                    toptracks_.add("" + item.returnTrack());
                }
            }
        } catch (Exception e) {
            Log.w("AndroidParseXMLActivity", e);
        }
        return toptracks_;
    }

    /**
     * True only when a network is connected and the stored artistSearchOnOff preference matches
     * the link: 0 needs Wi-Fi, 1 needs mobile data. For example, a value of 1 on Wi-Fi alone fails
     * both tests and returns false, and any value other than 0 or 1 always returns false.
     */
    private boolean checkForInternetAndConnectionType() {
        boolean result = false;
        boolean internet = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            internet = true;
        }

        if (internet) {
            // The preference is read through playMusic.context, so that static must be set before
            // a search runs.
            SharedPreferences pref = playMusic.context.getSharedPreferences("artistSearchOnOff", Context.MODE_PRIVATE);

            int restoredInt = pref.getInt("artistSearchOnOff", 0);
            result = true;

            if (restoredInt != 0 || !isWifiConnected(context)) {
                if (restoredInt != 1 || !isMobileConnected(context))
                    result = false;
            }
        }

        return result;
    }

    /**
     * Both helpers report whether a network of that type exists and is connected; a missing
     * network counts as not connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi != null && mWifi.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mMobile != null && mMobile.isConnected();
    }


    /**
     * Result codes: -1 shows failure, 1 shows the data, and 0 leaves the view as it is.
     */
    private class asyncGetArtistImage extends AsyncTask<Void, Void, Integer> {
        String SearchFor = "";
        final String artist;
        String track_to_search = "";
        boolean continueTheSearch = true;

        public asyncGetArtistImage(String artist, String track_to_search) {

            this.artist = artist;
            this.track_to_search = track_to_search;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            switch (result){
                case -1:
                    failedArtistView();
                    break;
                case 1:
                    setArtistView();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground (Void... arg0) {


            Integer result = 0;
            // Runs off the UI thread, so the network calls here do not block it; SearchFor has
            // already been set by onPreExecute.
            boolean onlineStatus = checkForInternetAndConnectionType();

            if(onlineStatus) {

                if(continueTheSearch){

                    interfaceClass inc = new interfaceClass(context);
                    String track_to_search_ = inc.filterTrackStringForArtist(""+SearchFor);

                    // Asks the track search for one result and takes its artist as the candidate
                    // name.
                    String track_artist_ = parseXML_track(track_to_search_, 1, 1);

                    // An empty name means no match or a failed request, and both are reported as
                    // -1.
                    if(track_artist_.equals("")) {
                        result = -1;
                    }
                    else {
                        // If the filtered term does not contain the found artist, ignoring case,
                        // the term itself becomes the artist name. For example, term "foo bar"
                        // with result "Baz" queries "foo bar".
                        if (!track_to_search_.toLowerCase(Locale.US).contains(track_artist_.toLowerCase(Locale.US))) {
                            track_artist_ = track_to_search_;
                        }

                        infos_list = parseXML_infos(track_artist_, 1,1);
                        topTrakcs_list = parseXML_topTracks(track_artist_, 15,1);

                        // Result 1 is returned even if the lists came back empty; setArtistView
                        // then shows the failed state.
                        result = 1;
                    }
                }
            }else{
                result = -1;
            }
                return result;
        }

        @Override
        protected void onPreExecute() {
            // An artist of <unknown> falls back to searching by the track string.
            if(artist.equals("<unknown>")){
                SearchFor = track_to_search;
            }else {
                SearchFor = artist;
            }

            continueTheSearch = true;

            loadingArtistView();

            // Captured so the timer's callback can check and cancel this task.
            final asyncGetArtistImage image = this;

            // CountDownTimer w8 for network response timeout and to cancel AsyncTask if needed
            new CountDownTimer(10000, 10000) {
                public void onTick(long millisUntilFinished) {

                }

                // After ten seconds, a still-running task gets the failed view and cancel(false).
                // The background work may still finish, but AsyncTask then skips onPostExecute, so
                // the late result is not drawn.
                public void onFinish() {
                    if(image.getStatus() == AsyncTask.Status.RUNNING){

                        failedArtistView();
                        image.cancel(false);
                    }
                }
            }.start();

        }
    }


}
