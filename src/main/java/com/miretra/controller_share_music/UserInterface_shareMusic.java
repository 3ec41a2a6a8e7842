/*
 * Wires up the share-music screen: a back button, prefilled user and track fields, posting a track
 * to the music-wall server, showing the wall, and copying a YouTube search link to the clipboard.
 * Posting and fetching open a URLConnection to scripts under musicWallUrl and read the whole
 * response on the thread that handles the click. After each post attempt, postMusic calls
 * getMusicWall, which turns the server's "<br>"-separated name and title pairs into clickable
 * HTML. The static context, kBussy and currentPostedTrack are shared by every instance, so the
 * constructor must run before any handler uses context.
 */
package com.miretra.controller_share_music;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.shareMusic;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.mplayer.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class UserInterface_shareMusic {

    /**
     * Base address for both postTrack.php and getTracks.php.
     */
    public static String musicWallUrl = "http://musicwall.example/mplayer/";
    private String tag = "UserInterface_shareMusic TAG - ";

    public static Context context;

    /**
     * While true, the back button shows a wait toast instead of leaving the screen.
     */
    public static boolean kBussy = false;
    /**
     * Holds the last title that was posted successfully, starting from the placeholder
     * "emptyTrack". It is compared with the next title to refuse an immediate repeat post.
     */
    public static String currentPostedTrack = "emptyTrack";

    public UserInterface_shareMusic(Context context){
        // Assigns the static field, so every instance uses the latest Context.
        this.context = context;
    }
    public static final Animations animations = new Animations();

    public void backButton(final LinearLayout backLayout){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface_mplayer.updateConectedViews(UserInterface_mplayer.clickedView.unkwownEnum);
                interfaceClass inf = new interfaceClass(playMusic.context);
                // The device vibrates on every click, even when leaving is refused.
                inf.vibrateDevice();
                if(!kBussy){
                    animations.alphaAnimationAndOn(0,1,400,backLayout);
                    shareMusic.returnFromShareMusic();
                } else {
                    Toast toast = Toast.makeText(context, context.getString(R.string.optimizeMyMusicWait), Toast.LENGTH_LONG);
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    toast.show();
                }
            }
        });
    }
    public void initMusicWall(EditText user_name_editText,EditText currentTrack){
        // get user_name from sharedPreferences
        String user_name = playMusic.context.getSharedPreferences("user_name", Context.MODE_PRIVATE).getString("user_name", "");
        // Reads key "user_name" from the preferences file of the same name; an empty value or a
        // single space falls back to the default user string.
        if(user_name != "" && !user_name.isEmpty() && !user_name.equals(" ")){
            user_name_editText.setText("" + user_name);
        }else{
            user_name_editText.setText("" + context.getString(R.string.defUser));
        }

        currentTrack.setText(wex_mediaPlayer.nameOfTrack);
    }
    public void postMusic(final LinearLayout postButton, final EditText user_name_editText,final String artist, final EditText title_editText){
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = title_editText.getText().toString();
                // Only a request that reads its full response sets currentPostedTrack, so a failed
                // post can be retried with the same title.
                if(!currentPostedTrack.equals(title)){
                    String user_name;
                    // A non-blank name is saved so that initMusicWall prefills it next time; a
                    // blank name posts as "user" and is not saved.
                    if(user_name_editText.getText().toString() != "" && !user_name_editText.getText().toString().equals(" ") &&!user_name_editText.getText().toString().isEmpty()){
                        user_name = user_name_editText.getText().toString();
                        SharedPreferences.Editor editor = playMusic.context.getSharedPreferences("user_name", Context.MODE_PRIVATE).edit();editor.putString("user_name",user_name + "");editor.commit();editor.apply();
                    }else{
                        user_name = "user";
                    }
                    // Rejects an empty or single-space title with the postError toast before any
                    // network call.
                    if(!title.equals("") && !title.equals(" ") && !title.isEmpty()){
                        String result = "";
                        BufferedReader reader = null;
                        try {
                            // Every value is passed through Uri.encode, so user "guest", artist "A
                            // B" and title "X&Y" give user_name=guest&artist=A%20B&track=X%26Y.
                            String str = musicWallUrl + "postTrack.php?table=music_wall&user_name=" + Uri.encode(""+ user_name)
                                    + "&artist=" + Uri.encode("" +artist) + "&track=" + Uri.encode("" + title);
                            URL url = new URL(str);
                            URLConnection conn = url.openConnection();
                            // Make POST request
                            conn.setDoOutput(true);
                            //Get the server response
                            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder sb = new StringBuilder();
                            String line = null;

                            // Read Server Response
                            while ((line = reader.readLine()) != null) {
                                // Append server response in string
                                sb.append(line + "\n");
                            }
                            // Append Server Response To Content String
                            result = sb.toString();
                            currentPostedTrack = title;
                        } catch (Exception ex) {
                            // Any failure, such as no network or a read error, shows the
                            // connection toast, and the wall is still refreshed below.
                            Toast toast = Toast.makeText(context, context.getString(R.string.internetConnectionMsgShareMusic), Toast.LENGTH_LONG);
                            TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                            if (vv != null) vv.setGravity(Gravity.CENTER);
                            toast.show();
                        } finally {
                            try {
                                reader.close();
                            } catch (Exception ex) {
                            }
                        }

                        // Runs after both a successful and a failed request, so the wall always
                        // reloads after a post attempt.
                        animations.alphaAnimation(0,1,400,postButton);
                        getMusicWall(shareMusic.music_wall);
                    } else {
                        Toast toast = Toast.makeText(context, context.getString(R.string.postError), Toast.LENGTH_LONG);
                        TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                        if (vv != null) vv.setGravity(Gravity.CENTER);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(context, context.getString(R.string.songHasBeenPosted), Toast.LENGTH_SHORT);
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    toast.show();
                }
            }
        });
    }
    /**
     * Downloads the wall from getTracks.php, joining the response lines with "\n", then renders it
     * into musicWall.
     */
    public void getMusicWall(TextView musicWall){
        String result = ""; // will hold the url's contents

        BufferedReader reader = null;
        try {
            URL url = new URL(musicWallUrl + "getTracks.php");
            // Send POST data request
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            //Get the server response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }
            // Append Server Response To Content String
            result = sb.toString();
        } catch (Exception ex) {
            return;
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
            }
        }

        // If the request fails, the catch above returns and the wall keeps what it showed.
        String splitData = "";
        String[] arr = result.split("<br>");
        // Pairs are read from the end backwards, skipping the last element. For example,
        // "a<br>t1<br>b<br>t2<br>\n" splits into [a, t1, b, t2, "\n"], so i is 3 and then 1, which
        // shows (b, t2) before (a, t1). With an even-length array, i ends at 2 and arr[0] is never
        // used.
        for(int i = arr.length - 2; i >= 1 ; i -= 2){
            splitData += TextUtils.htmlEncode(arr[i-1]); // user_name
            // The title is URL-encoded for the search query and then HTML-escaped, so characters
            // such as ' or < display as text and do not change the markup.
            splitData += "<br><a href='https://www.youtube.com/results?search_query=" + TextUtils.htmlEncode(Uri.encode(arr[i])) + "'>" + TextUtils.htmlEncode(arr[i]) + "</a>"; // the track's title
            splitData += "<br>";
            // A blank line separates entries; when i is 2 the entry is the last one written, so no
            // separator follows it.
            if(i != 2) {splitData += "<br>";}
        }
        musicWall.setClickable(true);
        // LinkMovementMethod makes the anchors built above respond to taps.
        musicWall.setMovementMethod(LinkMovementMethod.getInstance());
        musicWall.setText(Html.fromHtml(splitData));
        animations.alphaAnimation(0,1,1500,musicWall);

    }
    public void getYouTubeLink(final LinearLayout v, final EditText trackToShare_editText){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trackToShare = trackToShare_editText.getText().toString();
                // Only an empty field is rejected here; unlike postMusic, a single space is
                // accepted.
                if(!trackToShare.isEmpty()){
                    String text = null;
                    try {
                        // URLEncoder turns spaces into '+', so "a b" gives search_query=a+b.
                        text =  "https://www.youtube.com/results?search_query=" + URLEncoder.encode(""+trackToShare,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(context.getString(R.string.clipboardLabel), text);
                    clipboard.setPrimaryClip(clip);
                    Toast toast = Toast.makeText(context, context.getString(R.string.gotYouTubeLInk), Toast.LENGTH_SHORT);
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    toast.show();
                }else{
                    Toast toast = Toast.makeText(context, context.getString(R.string.postError), Toast.LENGTH_SHORT);
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    toast.show();
                }
            }
        });
    }

}
