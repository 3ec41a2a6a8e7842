package com.miretra.controller_mplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.settings;
import com.miretra.activities_mplayer.shareMusic;
import com.miretra.artist_pull_data.searchForArtistTrackData;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.initial_data_creators.playListHandler;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import com.miretra.receivers_services.nextReceiver;
import com.miretra.receivers_services.playPauseReceiver;
import com.miretra.receivers_services.previousReceiver;
import com.miretra.view_adapters.tracksViewAdapter;
import com.miretra.view_equilizer.wex_equilizer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controller for the player screen. Almost all of its state sits in static fields, so each new
 * instance replaces the views that the static methods act on, and every static helper needs a
 * constructed instance first.
 */
public class UserInterface_mplayer 
{
    private static String tag = "UserInterface_playlist_builder TAG - ";
    private static Context context;
    /**
     * Created in initInterface. updateLockOn and the play, pause, next and previous handlers need
     * initInterface to have run first.
     */
    public static wex_mediaPlayer mediaPlayer; //main audio player
    public final SeekBar trackProgressBar; //seek bar for the audio progress
    public static SeekBar volumeBar; //seek bar for the audio volume
    /**
     * The label text of play_pause, playMode, lockOnOff and keepUp doubles as their state. The
     * handlers compare it with fixed strings such as "playing" or "sleep on", so changing or
     * translating a label breaks those checks.
     */
    public static Button previous, next, play_pause, playMode, keepUp, artistViewButton; //main player buttons
    public Button shareMusic; //share button
    public final Button lockOnOff; //single loop button
    public static TextView now_playing, trackStats,infos, topTracks, trackLenght, playlistName, topBarAltText, artistName,
                                  albumName; //text anf header texts 
    public final FrameLayout waveFormMainView; //the main frame view in which the secondary view are pulled
    public static EditText  searchViewEditText;//Edittext that is used as a searchview for the track list view so the user can filter the tracks
    public final FrameLayout mainFrame; //reference to the main frame that holds all of the app's views 
    public static ImageView trackImage; //image view holding the track image
    
    //views in the frame layout
    public static LinearLayout bgImage, control_bar_1, //background image and control bar 
                     control_bar_2, dynamicWaveForm, control_panel, keyboardLayout,
                     equalizerClick, playList, equilizerLayout, playListLayout, mainArtistLayout,
                     settings;
    //playlistListView
    public static ListView playlistListView;         
    public static ListView tracksView; //list view with all of the tracks 
    public static TextView trackListViewCchar, topTracksTitle, infosTitle; //text views used to presnet the track char in the track list view 
    /**
     * Set on each press of the char and cleared after the first timer tick, so the letter list
     * below is built once per press from tracks_filtered as it is then.
     */
    private boolean firstTime = true; //boolean used only in the first run of the track list view char
    /**
     * Holds the distinct upper-cased first characters of tracks_filtered, sorted, with no
     * duplicates.
     */
    private final ArrayList<String> laters = new ArrayList<>(); //arrayList used to hold data for the goToLetter button
    public static boolean playBackWhenPlugedIn = false; //a flag used to controll the playiack when the user plugs in headphones 
    public static tracksViewAdapter adapter = null; //main track list view adapter for the activities in the app
    
    public static final Animations animations = new Animations(); //class used to create animations for views
    
    /**
     * While false, every updateConectedViews case except unkwownEnum does nothing.
     */
    public static boolean freeToAnime = true; //controll thread if avalable
    
    /**
     * The three keepers are 0/1 toggles for the equalizer, artist and playlist panels. Opening one
     * panel resets the other two to 0, so at most one of them is 1.
     */
    public static int eq_keeper = 0;
    public static int artistViewButtonKeeper = 0;
    public static int playListKeeper = 0;
    
    static final int MIN_DISTANCE = 150; //value for swiping
    private float x1,x2;
    
    private Timer t;//timer used to find the track char when the user long press the char 
    
    /**
     * Kept in the STREAM_MUSIC index range, not the 0-100 range of the seek bar.
     */
    public static int volume_value = 0; //current volume value used to controll the volume of the user 
    
    /**
     * updateConectedViews switches on the constant itself and never on value. unkwownEnum and
     * playlistEnum both carry 1, but they still take different cases.
     */
    public enum clickedView //enum declaring what view (if any) was clicked on the main thread
    {
        unkwownEnum(1), playlistEnum(1), equalizerEnum(2), artistEnum(3), backButton(4);
        
        private int value = 0; 

        clickedView(int Value) 
        {
            this.value = Value;
        }
    }
    
    //constructor 
    public UserInterface_mplayer
    (Context context,Button previous,Button next,Button play_pause,Button playMode, 
     Button lockOnOff,Button keepUp,Button artistViewButton,TextView now_playing,TextView trackStats,
     TextView infos,TextView topTracks,TextView trackLenght,SeekBar trackProgressBar,
     EditText searchViewEditText,ListView tracksView,LinearLayout control_bar_1,
     LinearLayout control_bar_2,LinearLayout bgImage,TextView trackListViewCchar,FrameLayout waveFormMainView, 
     LinearLayout dynamicWaveForm, LinearLayout equalizerClick, LinearLayout playList, 
     LinearLayout playListLayout, LinearLayout settings, LinearLayout mainArtistLayout,
     LinearLayout equilizerLayout, SeekBar volumeBar,TextView playlistName, TextView topBarAltText,
     ListView playlistListView, TextView topTracksTitle, TextView infosTitle, FrameLayout mainFrame,
     LinearLayout keyboardLayout, LinearLayout control_panel, Button shareMusic, TextView albumName,
     ImageView trackImage, TextView artistName)
    {
        // The static fields below replace any values left by an earlier instance.
        UserInterface_mplayer.context = context;
        eq_keeper = artistViewButtonKeeper = playListKeeper = 0;
        
        //initializing data resolver class (instead of yet another activity)
        new searchForArtistTrackData(context, "YOUR_API_KEY");
        
        //initializing equalizer 
        new wex_equilizer(context);
        
        //buttons 
        UserInterface_mplayer.previous = previous; 
        UserInterface_mplayer.next = next;
        UserInterface_mplayer.play_pause = play_pause;
        UserInterface_mplayer.playMode = playMode;
        this.lockOnOff = lockOnOff;
        UserInterface_mplayer.keepUp = keepUp;
        UserInterface_mplayer.artistViewButton = artistViewButton;
        
        UserInterface_mplayer.now_playing = now_playing;
        UserInterface_mplayer.trackStats = trackStats;
        UserInterface_mplayer.infos = infos;
        UserInterface_mplayer.topTracks = topTracks;
        UserInterface_mplayer.trackLenght = trackLenght;
        
        this.trackProgressBar = trackProgressBar;
        UserInterface_mplayer.searchViewEditText = searchViewEditText;
        UserInterface_mplayer.tracksView = tracksView;
        
        UserInterface_mplayer.control_bar_1 = control_bar_1;
        UserInterface_mplayer.control_bar_2 = control_bar_2;
        UserInterface_mplayer.bgImage = bgImage;
        
        UserInterface_mplayer.trackListViewCchar = trackListViewCchar;
        
        this.waveFormMainView = waveFormMainView;
        UserInterface_mplayer.dynamicWaveForm = dynamicWaveForm;
        
        //settings, equalizer,playlist and main artist view
        UserInterface_mplayer.settings = settings;
        UserInterface_mplayer.equalizerClick = equalizerClick;
        UserInterface_mplayer.playList = playList;
        UserInterface_mplayer.mainArtistLayout = mainArtistLayout;
        UserInterface_mplayer.equilizerLayout = equilizerLayout;
        UserInterface_mplayer.volumeBar = volumeBar;//volume for the equalizer
        UserInterface_mplayer.playListLayout = playListLayout;
        UserInterface_mplayer.playlistName = playlistName;
        UserInterface_mplayer.topBarAltText = topBarAltText;//top bar alt text ( for when other views are active)
        UserInterface_mplayer.playlistListView = playlistListView;
        UserInterface_mplayer.topTracksTitle = topTracksTitle; //top tracks title in artist layout
        UserInterface_mplayer.infosTitle = infosTitle; //info title in artist layout
        
        this.mainFrame = mainFrame;
        
        UserInterface_mplayer.keyboardLayout = keyboardLayout;
        UserInterface_mplayer.control_panel = control_panel;
        
        this.shareMusic = shareMusic;
        
        //album name, track and artist image
        UserInterface_mplayer.albumName = albumName;
        UserInterface_mplayer.trackImage = trackImage;
        UserInterface_mplayer.artistName = artistName;
    }
     
    //method called when a view is clicked
    public static void UiClicked(View v)
    {
        // Needs searchViewEditText set by the constructor. A null v skips the fade but still
        // vibrates the device.
        searchViewEditText.clearFocus(); //clearing search view 
        
        if(v != null)
            animations.alphaAnimationAndOn(0, 1, 400, v); 
        
        interfaceClass inf = new interfaceClass(context); //calling vibration
        inf.vibrateDevice();
    }
     
    /**
     * Wires every listener. The Handler in trackProgress binds to the calling thread's Looper, so
     * this must run on the UI thread.
     */
    public void initInterface()
    {
        shareMusic.setOnClickListener(new View.OnClickListener()//share button
        {
            @Override
            public void onClick(View view) 
            {
                UserInterface_mplayer.UiClicked(shareMusic);
                
                // The error toast appears only when both Wi-Fi and mobile data report no
                // connection.
                if(!searchForArtistTrackData.isWifiConnected(context) && !searchForArtistTrackData.isMobileConnected(context))
                {
                    Toast toast = Toast.makeText(context, context.getString(R.string.internetConnectionMsgShareMusic), Toast.LENGTH_LONG);
                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message); //get the toast view
                    if( v != null) v.setGravity(Gravity.CENTER); //set the text to be centered
                    toast.show(); //display the toast centered
                }
                else
                {
                     Intent intent = new Intent(context, shareMusic.class);
                     // context may not be an Activity, and starting an activity from a
                     // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intent);
                }
            }
        });
        
        mainViewSwiping();
        
        playListHandler.setViewAndAdapter();//set the playlist view
        
        initVolumeBar();//volume bar for the equalizer 
        
        // Must exist before the play, next, previous and lock handlers can fire, because they call
        // it without a null check.
        mediaPlayer = new wex_mediaPlayer(); //initialize the main media player
        
        // adapter has to be set before costumizeSearchView, which filters through it, and before
        // updateListView uses it.
        adapter = new tracksViewAdapter(context); //adapter for the list view 
        tracksView.setAdapter(adapter); //linking the adapter to the track list view 
        
        trackProgress(trackProgressBar,trackLenght);
        
        costumizeSearchView(adapter);
        
        //setting track visualizer ( this is a hidden / child view of the main view)
        waveFormMainView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                animations.alphaAnimation(0, 1, 400, waveFormMainView);
                // Tapping the wave form flips visualizeTrack. Turning it off stops the visualizer
                // and then re-initialises it on dynamicWaveForm.
                if(wex_mediaPlayer.visualizeTrack)
                {
                    wex_mediaPlayer.visualizeTrack = false;
                    
                    playMusic.dsv.stopVisualizer();//ending and stoping the visualizer 
                    playMusic.dsv.initVisualizer(dynamicWaveForm);
                }
                else
                {
                    wex_mediaPlayer.visualizeTrack = true;
                    
                    playMusic.dsv.setupVisualizer();
                }
            }
        });
        
        play_pause.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(play_pause);
                
                // With an empty filtered list, every state shows the empty-filter toast and
                // nothing is played.
                if(tracksListGenerator.tracks_filtered.size() > 0)
                {
                    // Three label states. "playing" pauses, "paused" resumes, and "play" (nothing
                    // started yet) picks a random track.
                    if(play_pause.getText().equals("playing")) 
                    {
                        play_pause.setText("paused");
                        play_pause.setBackgroundResource(R.drawable.play);
                        mediaPlayer.pauseTrack();
                    }

                    else if(play_pause.getText().equals("paused"))
                    {
                        previous.setEnabled(true);
                        next.setEnabled(true);

                        play_pause.setText("playing");
                        play_pause.setBackgroundResource(R.drawable.pause);
                        mediaPlayer.resumeTrack(); 
                    }           

                    else if(play_pause.getText().equals("play"))//the ui is in the stop state, and the user clicks play
                    {
                        previous.setEnabled(true);
                        next.setEnabled(true);

                        play_pause.setText("playing");
                        play_pause.setBackgroundResource(R.drawable.pause);
                        
                        //starting from a random track
                        Random r = new Random();
                        // nextInt(size) + 1 returns 1..size, and the decrement below maps this
                        // into 0..size-1. For example, with 3 tracks it gives 1..3: 1 selects
                        // track 0, 2 selects track 1 and 3 selects track 2.
                        int next_track = r.nextInt( tracksListGenerator.tracks_filtered.size()) + 1;
                        
                        if(next_track != 0)//keeping the random index inside the list bounds
                          next_track--;
                        
                        mediaPlayer.playTrack(tracksListGenerator.tracks_filtered.get(next_track));
                    }  
                }

                else
                    Toast.makeText(context, context.getString(R.string.emptyFilterError),Toast.LENGTH_SHORT).show();
            }
        });
        
        //on scroll is getting the first visible track and showing its first character in the track char view
        tracksView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {
                // If the list is empty or the position is past the end of the filtered list,
                // first_char stays '\0'. The view then shows that one character, not an empty
                // string.
                int current_track = tracksView.getFirstVisiblePosition();
                char first_char = '\0';
                
                if(tracksListGenerator.tracks_filtered.size()> 0 && 
                   current_track < tracksListGenerator.tracks_filtered.size())
                    first_char = tracksListGenerator.tracks_filtered.get(current_track).charAt(0);
                
                // The char is turned into a String so it can be upper-cased with a fixed English
                // locale, giving the same result on every device language.
                String f = "" + first_char;
                
                trackListViewCchar.setText("" + f.toUpperCase(Locale.ENGLISH));
            } 
        });
        
        //previous click stuff
        previous.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(previous);
                
                // next and previous set the label to "playing" whatever it was before, so pressing
                // either one while paused also moves the UI into the playing state.
                if(tracksListGenerator.tracks_filtered.size() > 0)
                {
                    play_pause.setText("playing");
                    play_pause.setBackgroundResource(R.drawable.pause);

                    mediaPlayer.prevTrack();
                }
                    
                else
                    Toast.makeText(context, context.getString(R.string.emptyFilterError),Toast.LENGTH_SHORT).show();
            }
        });
        
        //next click stuff
        next.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(next);
                
                if(tracksListGenerator.tracks_filtered.size() > 0)
                {
                    play_pause.setText("playing");
                    play_pause.setBackgroundResource(R.drawable.pause);

                    mediaPlayer.nextTrack();
                }
                    
                else
                    Toast.makeText(context, context.getString(R.string.emptyFilterError),Toast.LENGTH_SHORT).show();
            }
        });
        
        //play mode play_mode
        playMode.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(playMode);
             
                //switching from standard to shuffle
                if(playMode.getText().equals("standard"))
                {
                    // Only the label and icon change here. The chosen mode lives in the button
                    // text.
                    playMode.setText("shuffle");
                    playMode.setBackgroundResource(R.drawable.shufle_order); 
                }
                
                //switching from shuffle back to standard
                else if(playMode.getText().equals("shuffle"))
                {
                    playMode.setText("standard");
                    playMode.setBackgroundResource(R.drawable.normal_order);
                }
            }
        });
        
        //lockOnOff stuff
        lockOnOff.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(lockOnOff);
                
                // lock on is handed to the media player through updateLockOn. The alpha of 1.0 or
                // 0.4 is the only visual difference, because both states use the same repeat icon.
                if(lockOnOff.getText().equals("lock off")) //the mode is at lock off, and the user wants it to be lock on (repeat one track and only one track),
                {
                    lockOnOff.setText("lock on");
                    lockOnOff.setBackgroundResource(R.drawable.repeat);
                    lockOnOff.setAlpha(1.0f);
                    
                    updateLockOn(true);
                }
                
                else if(lockOnOff.getText().equals("lock on"))
                {
                    lockOnOff.setText("lock off");
                    lockOnOff.setBackgroundResource(R.drawable.repeat);
                    lockOnOff.setAlpha(0.4f);
                    
                    updateLockOn(false);
                }
            }
        });
        
        //keepUp stuff
        keepUp.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(keepUp);
                keepUpCheckSet(0);
            }
        });
        
        //char track list view stuff
        trackListViewCchar.setOnTouchListener(new View.OnTouchListener() 
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                // Only ACTION_DOWN returns true. Returning true from the down event is what makes
                // the view receive the following ACTION_UP, which stops the timer.
                boolean return_value = false;
                
                // Only the press itself vibrates and fades the char, not every move of the finger.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    UserInterface_mplayer.UiClicked(trackListViewCchar);
                
                switch(event.getAction()) 
                {
                    //while the user holds the char, the list keeps jumping to the next letter
                    case MotionEvent.ACTION_DOWN:
                    {
                        animations.alphaAnimationAndOn(0, 1, 700, trackListViewCchar);
                        
                        // A new Timer on every press. ACTION_UP or ACTION_CANCEL cancels it, so
                        // one press-and-release pair must bracket each timer.
                        t = new Timer();
                        // The letters are gathered again for each press, from the list as it is now.
                        firstTime = true;
                        
                        // Fires at once and then every 1000/4 = 250 ms, so holding the char steps
                        // through four letters per second. The task runs on the Timer thread, not
                        // the UI thread.
                        t.scheduleAtFixedRate(new TimerTask() 
                        {
                            @Override
                            public void run() 
                            {
                                // The letters are gathered lazily on the first tick so the work
                                // happens off the UI thread.
                                if(firstTime)//collecting the first characters of the tracks once per press
                                {
                                    laters.clear();
                                    for(int i = 0; i < tracksListGenerator.tracks_filtered.size(); i++)
                                    {                                                        
                                        String c = "" + tracksListGenerator.tracks_filtered.get(i).charAt(0);
                                        c = c.toUpperCase(Locale.ENGLISH);
                                      
                                        // contains keeps one entry per letter. For example,
                                        // "abba", "Alpha" and "beta" give ["A", "B"].
                                        if(!laters.contains(c))
                                          laters.add(c);
                                    }
                                    
                                    //sorting all the letters based on string method
                                    Collections.sort(laters, new Comparator<String>() 
                                    {
                                     @Override
                                     public int compare(String s1, String s2) 
                                     {
                                        // The entries are already upper case, so this ordering is
                                        // the plain alphabetical order of those letters.
                                        return s1.compareToIgnoreCase(s2);
                                     }
                                    });
                                    
                                    firstTime = false;
                                }
                               
                                // The displayed char is the position marker. The next letter is
                                // found from it, and it updates through onScroll once the list
                                // moves.
                                String current_char = trackListViewCchar.getText().toString();//getting the current track char
                                
                                //looping thru all of the colected letters
                                for(int i = 0; i < laters.size(); i++)
                                {
                                  // If the shown char is not in the letter list (for example '\0'
                                  // on an empty list), no entry matches and nothing scrolls.
                                  if(current_char.equals(laters.get(i)))
                                  {
                                      String scrollTo;
                                      
                                      // The last letter wraps around to the first, so holding the
                                      // char cycles through the letters.
                                      if(i == laters.size() - 1)
                                          scrollTo = laters.get(0);
                                      else
                                          scrollTo = laters.get(i + 1);
                                      
                                      //finally showing the char in list view
                                      for(int j = 0; j < tracksListGenerator.tracks_filtered.size(); j++)
                                      {
                                        // Jumps to the first track whose first character matches
                                        // the target letter.
                                        if(("" + tracksListGenerator.tracks_filtered.get(j).charAt(0)).toUpperCase(Locale.ENGLISH).equals(scrollTo))
                                        {                                
                                            // updateListView posts its work to tracksView, so the
                                            // list update runs on the UI thread even though this
                                            // call comes from the Timer thread.
                                            UserInterface_mplayer.updateListView(tracksListGenerator.tracks_filtered.get(j));
                                            break;
                                        }
                                      } 
                                  }
                                }
                            }
                        }, 0, 1000/4);
                        
                        return_value = true;//stuff done with timer,so we return true
                        
                        break;
                    }
                    
                    //user released the char viewtextview, or the touch was taken away from it
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // cancel stops the repeating task. After this the Timer cannot schedule
                        // again, so the next press creates a new one.
                        t.purge();
                        t.cancel();
                        
                        break;
                    }
                    default:
                        break;
                }
            
                return return_value;
            }
        });

        //equalizerClick stuff
        equalizerClick.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                updateConectedViews(UserInterface_mplayer.clickedView.equalizerEnum);
            }
        });
        
        //playListLayout stuff
        playList.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                updateConectedViews(UserInterface_mplayer.clickedView.playlistEnum);
            }
        });
        
        artistViewButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                updateConectedViews(clickedView.artistEnum);
            }
        });
        
        settings.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                UserInterface_mplayer.UiClicked(settings);
                Intent intent = new Intent(context, settings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);//new intent stuff
            }
        });
    }
    
    public void mainViewSwiping()
    {
        // The rows and panels inside mainFrame take its touches, so the swipe is read where the
        // window hands touches out. A horizontal swipe over mainFrame longer than MIN_DISTANCE
        // works as next (right to left) or previous (left to right), through the buttons' own
        // handlers; the views then get a cancel instead of the up. Other touches pass unchanged,
        // and so do all while the equalizer (with its sliders) is open.
        if(!(context instanceof Activity)) return;
        final Window window = ((Activity) context).getWindow();
        final Window.Callback callback = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, new InvocationHandler()
        {
            private boolean tracking = false;
            private float y1;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if(method.getName().equals("dispatchTouchEvent") && args[0] instanceof MotionEvent)
                {
                    MotionEvent event = (MotionEvent) args[0];
                    switch(event.getActionMasked())
                    {
                        case MotionEvent.ACTION_DOWN:
                            int[] loc = new int[2];
                            mainFrame.getLocationOnScreen(loc);
                            tracking = mainFrame.isShown() && !equilizerLayout.isShown()
                                    && event.getRawX() >= loc[0] && event.getRawX() < loc[0] + mainFrame.getWidth()
                                    && event.getRawY() >= loc[1] && event.getRawY() < loc[1] + mainFrame.getHeight();
                            x1 = event.getRawX();
                            y1 = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            x2 = event.getRawX();
                            if(tracking && Math.abs(x2 - x1) > MIN_DISTANCE && Math.abs(x2 - x1) > Math.abs(event.getRawY() - y1))
                            {
                                tracking = false;
                                MotionEvent cancel = MotionEvent.obtain(event);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                callback.dispatchTouchEvent(cancel);
                                cancel.recycle();

                                if(x2 < x1)
                                    next.performClick();
                                else
                                    previous.performClick();
                                return true;
                            }
                            tracking = false;
                            break;
                    }
                }
                try
                {
                    return method.invoke(callback, args);
                }
                catch(InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
        }));
    }
    
    /**
     * Switches the centre area between the track list and the equalizer, playlist and artist
     * panels. Each panel button toggles its own panel, and opening one hides the others and resets
     * their keepers.
     */
    public static void updateConectedViews(UserInterface_mplayer.clickedView view)//method used as a design pattern to remove and show the corespondent views
    {
        switch(view)
        { 
            // Returns to the track list from any panel, scrolls to the current track and closes
            // all three panels.
            case backButton:
            {
                if(freeToAnime)
                {
                    // null skips the click fade, because no single button started this.
                    UiClicked(null);//the user pressed back button in playMusic, and the tracksView is not active meaning that we need to start it back
    
                    animations.alphaAnimationAndOn(0, 1, 400, tracksView);
                    
                    // Scrolls back to the current track after the list becomes visible again.
                    updateListView(tracksListGenerator.current_track);
                    
                    animations.alphaAnimation(0, 1, 400, trackListViewCchar);
                    trackListViewCchar.setVisibility(View.VISIBLE);//make track list view char visible again
                    trackListViewCchar.setEnabled(true); //enable again
                    
                    searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                    searchViewEditText.setEnabled(true); //enable search view again
             
                    
                    // All keepers go back to 0, so the next tap on any panel button opens that
                    // panel instead of closing it.
                    eq_keeper = 0;
        
                    equilizerLayout.setVisibility(View.INVISIBLE);//setting equilizer layout to invisible 
                    equilizerLayout.setEnabled(false); //making equilizer layout unclickable
                    
                    equalizerClick.setAlpha(0.4f);
                    
                    topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
            
                    playListKeeper = 0;
        
                    playListLayout.setVisibility(View.INVISIBLE);//setting playListLayout layout to invisible
                    playListLayout.setEnabled(false); //making playListLayout layout unclickable
                    
                    playList.setAlpha(0.4f);
                    topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
            
                    artistViewButtonKeeper = 0;
        
                    mainArtistLayout.setVisibility(View.INVISIBLE);//setting artsit layout to invisible 
                    mainArtistLayout.setEnabled(false); //making artsit layout unclickable
                    
                    artistViewButton.setAlpha(0.4f);
                    topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
                }
                
                break;
            }
            // Runs on every search text change. It is not gated by freeToAnime, so typing always
            // closes the panels and brings the list back.
            case unkwownEnum://user just typed something on screen
            {  
                playListKeeper = 0;
        
                playList.setAlpha(0.4f);
                topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
                
                searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                searchViewEditText.setEnabled(true);
                animations.alphaAnimation(0, 1, 400, trackListViewCchar); //making char visible hint text again
                
                playListLayout.setVisibility(View.INVISIBLE);//setting playListLayout layout to invisible
                playListLayout.setEnabled(false); //making playListLayout layout unclickable
                
                eq_keeper = 0;
        
                equalizerClick.setAlpha(0.4f);
                topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
                
                searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                searchViewEditText.setEnabled(true);
                
                equilizerLayout.setVisibility(View.INVISIBLE);//setting equilizer layout to invisible 
                equilizerLayout.setEnabled(false); //making equilizer layout unclickable
                
                artistViewButtonKeeper = 0;
        
                artistViewButton.setAlpha(0.4f);
                topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
            
                searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                searchViewEditText.setEnabled(true);
                
                mainArtistLayout.setVisibility(View.INVISIBLE);//setting mainArtistLayout layout to invisible 
                mainArtistLayout.setEnabled(false); //making mainArtistLayout layout unclickable
                
                
                // The list is faded in after the panels are hidden, so the list ends up as the
                // only visible content.
                animations.alphaAnimationAndOn(0, 1, 400, tracksView);
                animations.alphaAnimation(0, 1, 400, trackListViewCchar);
                trackListViewCchar.setVisibility(View.VISIBLE);//make track list view char visible again
                trackListViewCchar.setEnabled(true); //enable again
                
                break;
            }
            case playlistEnum:
            {
                // Ignored while freeToAnime is false, so taps during an animation do not flip
                // playListKeeper.
                if(freeToAnime)
                {
                    UiClicked(playList); //this fucniton is call when the user is not in main view and clicks something
                    playMusic.doubleExitThing = 2; //setting exit flag for double tap to exit 
            
                    // 0 means the playlist panel is closed. This tap opens it and hides the list,
                    // the search view and the other panels.
                    if(playListKeeper == 0) //setting variable        
                    {
                        playListKeeper = 1;
                
                        if(trackListViewCchar.getVisibility() == View.VISIBLE)//removing track list view char if seen 
                        {
                            animations.alphaAnimation(1, 0, 400, trackListViewCchar);
                            trackListViewCchar.setVisibility(View.INVISIBLE);//setting track list view char to invisible 
                            trackListViewCchar.setEnabled(false); //making track list view char unclickable
                        }
                
                        playList.setAlpha(1.0f); 
                        
                        // Hidden and disabled, so the list underneath cannot take touches while
                        // the panel covers it.
                        tracksView.setVisibility(View.INVISIBLE);//setting track list view to invisible 
                        tracksView.setEnabled(false); //making track list view unclickable

                        topBarAltText.setVisibility(View.VISIBLE);//setting top bar alt text to visible 
                        topBarAltText.setText(context.getString(R.string.playlist));
                
                        searchViewEditText.setVisibility(View.INVISIBLE);//setting searchView to invisible 
                        searchViewEditText.setEnabled(false); //making search view unclickable
                        
                        mainArtistLayout.setVisibility(View.INVISIBLE);//setting mainArtistLayout to invisible 
                        mainArtistLayout.setEnabled(false); //making mainArtistLayout unclickable
                        
                        artistViewButton.setAlpha(0.4f); 
                        artistViewButtonKeeper = 0;
                        
                        equalizerClick.setAlpha(0.4f); 
                        
                        equilizerLayout.setVisibility(View.INVISIBLE);//setting equilizerLayout to invisible 
                        equilizerLayout.setEnabled(false); //making equilizerLayout unclickable
                        
                        eq_keeper = 0;
                
                        animations.alphaAnimationAndOn(0, 1, 400, playListLayout);
                    }
                    else
                    {
                        // Second tap: closes the playlist panel and restores the list, the char
                        // view and the search view.
                        playListKeeper = 0;
                        
                        animations.alphaAnimation(0, 1, 400, trackListViewCchar);
                        trackListViewCchar.setVisibility(View.VISIBLE);//make track list view char visible again
                        trackListViewCchar.setEnabled(true); //enable again
                
                        playList.setAlpha(0.4f);
                        topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
                
                        searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                        searchViewEditText.setEnabled(true); //enable search view again
                
                        playListLayout.setVisibility(View.INVISIBLE);//setting playListLayout layout to invisible 
                        playListLayout.setEnabled(false); //making playListLayout layout unclickable
                
                        animations.alphaAnimationAndOn(0, 1, 400, tracksView);
                    }
                }
                
                break;
            }
            case equalizerEnum:
            {
                if(freeToAnime)
                {
                    UiClicked(equalizerClick); //this fucniton is call when the user is not in main view and clicks something
                    playMusic.doubleExitThing = 2; //setting exit flag for double tap to exit 
            
                    // The equalizer opens only after a track has been started, that is when the
                    // label is "playing" or "paused". In the "play" state a centred warning toast
                    // is shown instead.
                    if(!play_pause.getText().toString().equals("play")) 
                    {
                        // Same open/close toggle as the playlist case, tracked with eq_keeper.
                        if(eq_keeper == 0) //setting variable        
                        {
                            eq_keeper = 1;

                            if(trackListViewCchar.getVisibility() == View.VISIBLE)//removing track list view char if seen 
                            {
                                animations.alphaAnimation(1, 0, 400, trackListViewCchar);
                                trackListViewCchar.setVisibility(View.INVISIBLE);//setting track list view char to invisible 
                                trackListViewCchar.setEnabled(false); //making track list view char unclickable
                            }

                            equalizerClick.setAlpha(1.0f); 
                            topBarAltText.setVisibility(View.VISIBLE);//setting top bar alt text to visible 
                            topBarAltText.setText(context.getString(R.string.eq_string));
                            
                            searchViewEditText.setVisibility(View.INVISIBLE);//setting searchView to invisible 
                            searchViewEditText.setEnabled(false); //making search view unclickable
                            
                            animations.alphaAnimationAndOn(0, 1, 400, equilizerLayout);
                            
                            tracksView.setVisibility(View.INVISIBLE);//setting track list view to invisible 
                            tracksView.setEnabled(false); //making track list view unclickable

                            artistViewButton.setAlpha(0.4f); 
                            artistViewButtonKeeper = 0;
                            
                            mainArtistLayout.setVisibility(View.INVISIBLE);//setting mainArtistLayout to invisible 
                            mainArtistLayout.setEnabled(false); //making mainArtistLayout unclickable
                            
                            
                            playList.setAlpha(0.4f);
                            playListKeeper = 0;
                            playListLayout.setVisibility(View.INVISIBLE);//setting playListLayout layout to invisible 
                            playListLayout.setEnabled(false); //making playListLayout layout unclickable
                            
                        }
                        else
                        {
                            eq_keeper = 0;
                            
                            animations.alphaAnimation(0, 1, 400, trackListViewCchar);
                            trackListViewCchar.setVisibility(View.VISIBLE);//make track list view char visible again
                            trackListViewCchar.setEnabled(true); //enable again
                            
                            equalizerClick.setAlpha(0.4f);
                            topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
                
                            searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                            searchViewEditText.setEnabled(true); //enable search view again
                
                            equilizerLayout.setVisibility(View.INVISIBLE);//setting equilizer layout to invisible 
                            equilizerLayout.setEnabled(false); //making equilizer layout unclickable
                
                            animations.alphaAnimationAndOn(0, 1, 400, tracksView);
                        } 
                    }
                    else
                    {
                        Toast toast = Toast.makeText(context, context.getString(R.string.eqWarning), Toast.LENGTH_LONG);
                        TextView v = (TextView) toast.getView().findViewById(android.R.id.message); //get the toast view
                        if( v != null) v.setGravity(Gravity.CENTER); //set the text to be centered
                        toast.show(); //display the toast centered
                    }
                }  
                
                break;
            }
            // Same open/close toggle for the artist panel, tracked with artistViewButtonKeeper.
            case artistEnum:
            {
                if(freeToAnime)
                {
                    UiClicked(artistViewButton); //this fucniton is call when the user is not in main view and clicks something
                    playMusic.doubleExitThing = 2; //setting exit flag for double tap to exit 
            
                    if(artistViewButtonKeeper == 0) //setting variable        
                    {
                        artistViewButtonKeeper = 1;
                
                        if(trackListViewCchar.getVisibility() == View.VISIBLE)//remvoing char track list view
                        {
                            animations.alphaAnimation(1, 0, 400, trackListViewCchar);
                            trackListViewCchar.setVisibility(View.INVISIBLE);//setting track list view char to invisible 
                            trackListViewCchar.setEnabled(false); //making track list view char unclickable
                        }
               

                        artistViewButton.setAlpha(1.0f); 
                        topBarAltText.setVisibility(View.VISIBLE);//setting top bar alt text to visible 
                        topBarAltText.setText(context.getString(R.string.aboutTheArtist));
                        
                        tracksView.setVisibility(View.INVISIBLE);//setting track list view to invisible 
                        tracksView.setEnabled(false); //making track list view unclickable
                
                        searchViewEditText.setVisibility(View.INVISIBLE);//setting searchView to invisible 
                        searchViewEditText.setEnabled(false); //making search view unclickable
                        
                        equilizerLayout.setVisibility(View.INVISIBLE);//setting equilizerLayout to invisible 
                        equilizerLayout.setEnabled(false); //making equilizerLayout unclickable
                        
                        equalizerClick.setAlpha(0.4f); 
                        
                        eq_keeper = 0;
                        
                        playList.setAlpha(0.4f);
                        playListLayout.setVisibility(View.INVISIBLE);//setting playListLayout layout to invisible 
                        playListLayout.setEnabled(false); //making playListLayout layout unclickable
                        
                        playListKeeper = 0;
                        
                        animations.alphaAnimationAndOn(0, 1, 400, mainArtistLayout);
                    }
                    else
                    {
                        artistViewButtonKeeper = 0;
                
                        artistViewButton.setAlpha(0.4f);
                        topBarAltText.setVisibility(View.INVISIBLE);//setting top bar alt text to invisible 
            
                        searchViewEditText.setVisibility(View.VISIBLE); //make search view visible again
                        searchViewEditText.setEnabled(true); //enable search view again
            
                        mainArtistLayout.setVisibility(View.INVISIBLE);//setting mainArtistLayout layout to invisible 
                        mainArtistLayout.setEnabled(false); //making mainArtistLayout layout unclickable
                
                        animations.alphaAnimationAndOn(0, 1, 400, tracksView);
                        
                        animations.alphaAnimation(0, 1, 400, trackListViewCchar);
                        trackListViewCchar.setVisibility(View.VISIBLE);//make track list view char visible again
                        trackListViewCchar.setEnabled(true); //enable again
                    }
                }  
                
                break;
            }
            default:
                break;
        }
    }
   
    /**
     * Clears the initial focus once the first layout has happened, and routes every text change to
     * the list filter.
     */
    private void costumizeSearchView(tracksViewAdapter adapter)
    {
        ViewTreeObserver vto = searchViewEditText.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {
            @Override 
            public void onGlobalLayout() 
            {
                // The listener removes itself first, so clearFocus runs on the first layout only
                // and not on every later layout pass.
                searchViewEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                //setting the default state of the search view ( we need to delete any focus at the start )
                searchViewEditText.clearFocus();        
            }   
        });
        
        searchViewEditText.addTextChangedListener(new TextWatcher()
        {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) 
          {
            // Closes any open panel before filtering, so the filtered list is what the user sees.
            UserInterface_mplayer.updateConectedViews(clickedView.unkwownEnum);
            
            // Filtering runs through the adapter's Filter, which tracks_filtered and the char-view
            // logic read from.
            adapter.getFilter().filter(s);
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    }
    
    /**
     * keeper 0 toggles keep-screen-on from the button. Any other value only turns it off, and does
     * nothing if it is already off.
     */
    public static void keepUpCheckSet(int keeper)
    {        
        if(keeper == 0)//0 means flag based on interface
        {      
            if(keepUp.getText().equals("sleep off"))
            {
                keepUp.setText("sleep on");
                keepUp.setBackgroundResource(R.drawable.brightness);
                
                // The window flag is set on playMusic.context, which must be an Activity for the
                // cast to succeed.
                keepUp.setAlpha(1.0f);
                
                ((Activity) playMusic.context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
                interfaceClass.showToast(context.getString(R.string.deviceUp), Toast.LENGTH_SHORT);
            }
            
            else if(keepUp.getText().equals("sleep on"))
            {
                keepUp.setText("sleep off");
                keepUp.setBackgroundResource(R.drawable.brightness);
                
                keepUp.setAlpha(0.4f);
                
                ((Activity) playMusic.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
                 interfaceClass.showToast(context.getString(R.string.deviceUpOff), Toast.LENGTH_SHORT);
            }
        }
        else//any other value only turns the keep-screen-on flag off
        {
            if(keepUp.getText().equals("sleep on"))
            {
                keepUp.setText("sleep off");
                keepUp.setBackgroundResource(R.drawable.brightness);
                
                keepUp.setAlpha(0.4f);
                
                ((Activity) playMusic.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
                interfaceClass.showToast(context.getString(R.string.deviceUpOff), Toast.LENGTH_SHORT);
            } 
        }
    }
        
    /**
     * Refreshes the list and scrolls to the named track, using its position in the filtered list.
     */
    public static void updateListView(final String name) 
    {
        if (tracksView != null) 
        {    
            // Posted to the view with a 50 ms delay, so it runs on the UI thread. Calls from the
            // Timer thread depend on this.
            tracksView.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                    if( adapter != null )
                        adapter.notifyDataSetChanged();

                    tracksView.invalidateViews();
                    tracksView.refreshDrawableState();

                    // The position comes from the filtered list, because that is what the adapter
                    // shows.
                    int track_global_pos = interfaceClass.getFilterPosOfTrack(name);
                    tracksView.setSelection(track_global_pos);
                }
            }, 50L);
        }
    }
    
    public static void updateListViewAtZero() 
    {
        // Clearing the text fires the TextWatcher, which closes any panel and resets the filter
        // before the list scrolls to the top.
        searchViewEditText.setText("");
        
        if (tracksView != null) 
        {    
            tracksView.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                    tracksView.setSelection(0);
                }
            }, 50L);
        }
    }
    
    
    /**
     * Always moves the UI into "playing". previous and next are re-enabled only when coming from
     * "paused".
     */
    public void listItemClicked(String title)//method used for when the user click sa track in the track list view
    {
        UserInterface_mplayer.UiClicked(null);
        
        if(play_pause.getText().equals("paused"))
        {
            previous.setEnabled(true);
            next.setEnabled(true);
        }
                
        play_pause.setText("playing");
        play_pause.setBackgroundResource(R.drawable.pause);
        mediaPlayer.playTrack(title);
    }
    
    /**
     * keeper 1 raises the volume, 2 lowers it, and 3 or 4 keep it the same. Any other value
     * changes nothing. Every value then re-reads the volume and redraws volumeBar.
     */
    public static void manualVolumeControlls(int keeper)
    {
        
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        UserInterface_mplayer.UiClicked(null);
        
        int tempCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // The first raise is silent. If the level did not change, a second raise is sent with
        // FLAG_SHOW_UI so the system volume panel appears.
        if(keeper == 1)//1 means increase the volume
        {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            
            int increasedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        
            if(tempCurrentVolume == increasedVolume)
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        if(keeper == 2)//2 means decrease the volume
        {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
        if(keeper == 3)//3 leaves the volume unchanged
        {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
        }
        if(keeper == 4)//4 leaves the volume unchanged
        {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
        }
        
        int currentRingerVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxRingerVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        volume_value = currentRingerVolume;
            
        // Integer arithmetic. With max 15, 100 / 15 = 6, so current 10 gives 60 and current 15
        // gives 90.
        int volumePercent = 100 /maxRingerVolume * currentRingerVolume;
        
        // Stretches the value to the 0-100 bar. With max 15, 90 becomes 100 and 60 becomes 66.67,
        // which is then truncated to 66.
        float new_w = 100 * ((float) volumePercent/90);
        
        // Low readings show as 1 instead of 0. Current 0 gives 0 and becomes 1, while current 1
        // with max 15 gives 6.67, which is above 6.6 and stays 6.
        if(new_w <= 6.6)
            new_w = 1;
        
        volumeBar.setProgress((int)new_w);
    }
    
    /**
     * Sets volumeBar from the current STREAM_MUSIC level and maps later drags back to a stream
     * index.
     */
    public void initVolumeBar()
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        int currentRingerVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxRingerVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Same integer scaling as manualVolumeControlls. For example, max 15 and current 10 give
        // 60.
        int volumePercent = 100 /maxRingerVolume * currentRingerVolume;
        
        volume_value = currentRingerVolume;
        
        volumeBar.setEnabled(true);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
    
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) 
            {                
                float toLimit = seekBar.getProgress()/100f; // 0.0 to 1.0
		// Truncated to a stream index. For example, progress 66 with max 15 gives 0.66 * 15 = 9.9,
		// which becomes 9.
		int newVolume = (int)(maxRingerVolume * toLimit);
	
                int tempCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                
                int increasedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                
                volume_value = increasedVolume;
                
                // If the stream reads the same before and after the set, ADJUST_SAME with
                // FLAG_SHOW_UI is sent so the system volume panel appears and the level stays.
                if(tempCurrentVolume == increasedVolume)
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
    
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
                
        float new_w = 100 * ((float) volumePercent/90);
        
        // Same floor as in manualVolumeControlls, but with a 6.0 threshold. A zero volume still
        // starts the bar at 1.
        if(new_w <= 6.0)
            new_w = 1;
        
        volumeBar.setProgress((int)new_w);
    }
    
    /**
     * Needs mediaPlayer, which initInterface creates.
     */
    public void updateLockOn(boolean b)
    {
        mediaPlayer.lockOn = b;
    }
    
    /**
     * Polls the player once a second to update the time text and the progress bar, and maps bar
     * releases to seeks.
     */
    public void trackProgress(final SeekBar sb, final TextView lenghtView)
    {
        //track progress is pulled using a boolean that is past from the mediaplayer on track starting ( and reseted on track stopping ) and this runnable 
        
        final Handler handler = new Handler();
        
        // Reschedules itself every second whether or not a track is ready or playing.
        Runnable runable = new Runnable() 
        {
            @Override
            public void run() 
            {              
                // trackIsReady guards the gap between creating a player and having a prepared
                // track. Until then nothing is read.
                if(wex_mediaPlayer.mainPlayer != null && wex_mediaPlayer.trackIsReady)//checking if we have a track present in media player
                {  
                    try
                    {
                        // Only a playing track updates the view, so the bar and text keep their
                        // last values while paused.
                        if(wex_mediaPlayer.mainPlayer.isPlaying())//checking if a track is currently playing
                        {        
                            //getting audio info, reguarding the audio duration and current position
                            float track_total_time = wex_mediaPlayer.mainPlayer.getDuration();
                            float track_ctime = wex_mediaPlayer.mainPlayer.getCurrentPosition();
                            
                            // Milliseconds to seconds. For example, 215000 ms becomes 215.0 s
                            // before formatting.
                            float lenght = track_total_time/1000;
                            float clenght = track_ctime/1000;

                            interfaceClass inc = new interfaceClass(context);
                            
                            //updating text
                            lenghtView.setText( inc.turnSecInToFormatedShit(clenght) + " - " +inc.turnSecInToFormatedShit(lenght));
                            
                            float track_current_time = wex_mediaPlayer.mainPlayer.getCurrentPosition();
                            // Percent of the track. For example, 45000 ms of 90000 ms gives 50.
                            // The position is read again here, so it can differ slightly from the
                            // one shown in the text.
                            float current_progress = ((track_current_time/track_total_time)*100);
                            
                            //getting relative position of the audio track
                            int progress = (int)current_progress;
                            
                            //updating progress bar visuals
                            sb.setProgress(progress);
                        }
                    }
                    catch (IllegalStateException e)
                    {
                        // A player queried in the wrong state throws IllegalStateException. The
                        // tick is skipped and the next one tries again.
                        e.printStackTrace();
                    }
                }
                
                handler.postDelayed( this, 1000 );//reset handler
            } 
        };
        
        handler.postDelayed(runable, 1000);
        
        sb.setEnabled(true);
        
        //on progress changed listener used for seeking forward and backwards when the user changes the progress bar of the audio
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if(wex_mediaPlayer.mainPlayer != null)
                {
                    //checking of there is any track in the audio player
                    if(wex_mediaPlayer.mainPlayer.isPlaying())
                    {                        
                        // A seek happens only while a track is playing. When paused, the released
                        // bar keeps its position without seeking, and with no player it snaps back
                        // to 0.
                        UserInterface_mplayer.UiClicked(null);
                        
                        float track_total_time = wex_mediaPlayer.mainPlayer.getDuration();
                       
                        //finally setting the progress
                        int progress = seekBar.getProgress();
                        double pers = progress/100.0;
                        // Percent to milliseconds. For example, progress 25 of a 200000 ms track
                        // seeks to 50000.
                        int to = (int) (track_total_time * pers);

                        wex_mediaPlayer.mainPlayer.seekTo(to);
                    }
                }
                else
                    sb.setProgress(0);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
    }
    
    /**
     * Posts the single ongoing player notification with previous, play/pause and next actions.
     * pausePlayKeeper 0 shows the PAUSE action, and any other value shows PLAY.
     */
    public static void currentTrackNotification(final String track, int pausePlayKeeper)//notification method
    {
        //Intent for if user want to click thru notification and go to the main palying activity
        Intent resultIntent = new Intent(context, playMusic.class);
        // Same action and category as a launcher start of playMusic.
        resultIntent.setAction("android.intent.action.MAIN");
        resultIntent.addCategory("android.intent.category.LAUNCHER");
       
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent and refreshes its extras on
        // every call.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        //intent for when user clicks notification pause button
        Intent playPause = new Intent(context, playPauseReceiver.class);
        // All three broadcasts use request code 0. Their different receiver classes keep them
        // distinct PendingIntents, and FLAG_CANCEL_CURRENT replaces any earlier one.
        PendingIntent playPausePending = PendingIntent.getBroadcast(context, 0, playPause, PendingIntent.FLAG_CANCEL_CURRENT);
        
        //intent for when pressing next
        Intent next = new Intent(context, nextReceiver.class);
        PendingIntent nextPending = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_CANCEL_CURRENT);
        
        //intent for when pressing previous
        Intent previous = new Intent(context, previousReceiver.class);
        PendingIntent previousPending = PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_CANCEL_CURRENT);
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder mBuilder;
        
        if(pausePlayKeeper == 0)//pause button image
        {
            // VISIBILITY_PUBLIC shows the full content on the lock screen. Being ongoing, the
            // notification cannot be swiped away.
            mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.play_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOngoing(true).addAction(R.drawable.prev, "PREVIOUS", previousPending).addAction(R.drawable.pause, "PAUSE", playPausePending)
                .addAction(R.drawable.next, "NEXT", nextPending).setShowWhen(false)
                .setContentTitle(context.getString(R.string.currentlyPlayingNotifications))
                .setContentText(context.getString(R.string.playingNotifications) + " " + track);
        }
        else//play button image
        {
            mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.play_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOngoing(true).addAction(R.drawable.prev, "PREVIOUS", previousPending).addAction(R.drawable.play, "PLAY", playPausePending)
                .addAction(R.drawable.next, "NEXT", nextPending).setShowWhen(false)
                .setContentTitle(context.getString(R.string.currentlyPlayingNotifications))
                .setContentText(context.getString(R.string.playingNotifications) + " " + track);
        }

        //setting the main intent based on notification click
        mBuilder.setContentIntent(resultPendingIntent);
        
        // Fixed id 0, so each call replaces the previous notification instead of adding a new one.
        mNotificationManager.notify(0, mBuilder.build());//setting notification to NM
    }
    
    /**
     * Unlike the button handler, this does not check whether the filtered list is empty.
     */
    public static void pauseTrackExternal()//used to pause the current playing track from outside the UI
    {
        play_pause.setText("paused");
        play_pause.setBackgroundResource(R.drawable.play); 

        mediaPlayer.pauseTrack();
    }
    
    /**
     * Re-enables previous and next the same way the play button does when resuming from "paused".
     */
    public static void playTrackExternal()//used to resume the current playing track from outside the UI
    {
        previous.setEnabled(true);
        next.setEnabled(true);

        play_pause.setText("playing");
        play_pause.setBackgroundResource(R.drawable.pause);
        mediaPlayer.resumeTrack();
    }
    
    /**
     * Skips UiClicked, so there is no vibration. It only clears the search focus and fades the
     * button.
     */
    public static void nextTrackExternal()      //next click stuff
    {  
        searchViewEditText.clearFocus();
        animations.alphaAnimationAndOn(0, 1, 400, next);
        if(tracksListGenerator.tracks_filtered.size() > 0)
        {
            play_pause.setText("playing");
            play_pause.setBackgroundResource(R.drawable.pause);

            mediaPlayer.nextTrack();
        }
        else
            Toast.makeText(context, context.getString(R.string.emptyFilterError),Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Mirrors nextTrackExternal. It shows the empty-filter toast when nothing is left to play.
     */
    public static void preTrackExternal()       //previous click stuff
    {
        searchViewEditText.clearFocus();
        animations.alphaAnimationAndOn(0, 1, 400, previous);
        
        if(tracksListGenerator.tracks_filtered.size() > 0)
        {
            play_pause.setText("playing");
            play_pause.setBackgroundResource(R.drawable.pause);

            mediaPlayer.prevTrack();
        }
        else     
            Toast.makeText(context, context.getString(R.string.emptyFilterError),Toast.LENGTH_SHORT).show();
    }
}
