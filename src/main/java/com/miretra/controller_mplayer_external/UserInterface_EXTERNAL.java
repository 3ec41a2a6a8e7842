/*
 * Drives the external player's screen by wiring a play/pause button, a volume bar and a launcher
 * view to a wex_mediaPlayer__EXTERNAL and to the system music stream. The constructor stores the
 * views, several of them in static fields that the player class reads, so an instance must exist
 * before any track plays. initInterface_EXTERNAL must run next, because it creates mediaPlayer,
 * which the pause, play, info and click code all use. The button's text doubles as its play state,
 * and the volume bar and stream volume are kept in step both ways.
 */
package com.miretra.controller_mplayer_external;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.splashScreen;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.mplayer.R;

import java.io.File;
import java.util.Locale;
import java.util.Timer;

public class UserInterface_EXTERNAL
{
	private String tag = "mainUserInterfaceEXTERNAL TAG - ";
	private final Context context;
	public wex_mediaPlayer__EXTERNAL mediaPlayer;

    /**
     * Static and reassigned by each constructor call, so the last instance built wins;
     * playTrack_external reads trackProgressBar and trackLenght through these.
     */
    public static TextView trackStats, trackLenght;

    public static SeekBar trackProgressBar, volumeBar;

	private final Button play_pause_external;
	public static TextView now_playing;
	public int current_track = -1;
	Timer timer;
	int trackOnOffkeeper = 0;
	final Animations animations = new Animations();
    private final LinearLayout toNumb;
    private final TextView infoTrack;


	public UserInterface_EXTERNAL(	Context context,
								Button play_pause_external,
								TextView now_playing,
								TextView trackStats,
								TextView trackLenght,
								SeekBar trackProgressBar,
								LinearLayout dynamicWaveForm,
								LinearLayout staticWaveForm,
								TextView infotrack,
							 	SeekBar volumeBar,
								LinearLayout toNumb)
							{
								this.context = context;
								this.play_pause_external = play_pause_external;

                                this.now_playing = now_playing;
                                this.trackStats = trackStats;
                                this.trackLenght = trackLenght;
                                this.trackProgressBar = trackProgressBar;
                                this.infoTrack = infotrack;
                                this.volumeBar = volumeBar;
                                this.toNumb = toNumb;
							}

	
	/*****************************************
	 * Initiates volume buttons       		**
	 ****************************************/	
	public void manualVolumeControlls(int keeper)
	{
		// keeper selects the action: 1 raises, 2 lowers, 3 leaves the volume as it is, and any
		// other value only resyncs the bar.
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if(keeper == 1)
		{
			int preVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			am.adjustStreamVolume (AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,0);
			int chgVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			// If the first raise left the volume unchanged while still below maximum, a second
			// raise is tried, this time showing the system volume panel.
			if(preVolume == chgVolume && chgVolume != maxVolume)
			am.adjustStreamVolume (AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
		}
		if(keeper == 2)
		am.adjustStreamVolume (AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,0);

		if(keeper == 3)
		am.adjustStreamVolume (AudioManager.STREAM_MUSIC,AudioManager.ADJUST_SAME,0);
		
		/*** Sets up the volumeBar accordingly ***/
		int currentRingerVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		int maxRingerVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);		
		// 100 / maxRingerVolume is integer division: with max 15 it gives 6, so volume 15 gives
		// 90, to_s 1.0 and new_w 100, and volume 5 gives 30 and new_w about 33.3, set as 33.
		float to_volume = (100 / maxRingerVolume) * currentRingerVolume;
		float to_s = (to_volume / 90f) ;
		float new_w = 100f  * to_s;
		
		// With max 15, volume 1 maps to about 6.67 and stays, so only a muted stream is lifted to
		// 1, leaving a sliver of bar.
		if (new_w <= 6.6)
			new_w = 1;	
		
		// Not from the user, so onProgressChanged leaves the stream volume as it is.
		volumeBar.setProgress((int) new_w);
	}	
	
	
	/*****************************************
	 * Initiates volume bar                  **
	 ****************************************/
	public void initVolumeBar()
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		final int currentRingerVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int maxRingerVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int to_volume = (100 / maxRingerVolume) * currentRingerVolume;
		volumeBar.setEnabled(true);
		
		
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{		  
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 	
			{
				// Only the user's own drag sets the volume; the app's own moves of the bar follow it.
				if (!fromUser) return;
				// The drag maps back linearly and truncates: progress 50 with max 15 gives 7.5,
				// set as 7, and progress 100 gives the maximum.
				float toLimit = (progress / 100f);
				int newVolume = (int) (maxRingerVolume * toLimit);
	
				am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
				
			}
							
		});
		
		float to_s = (to_volume / 90f) ;
		float new_w = 100f  * to_s;
		
		// 90f / 15f is 6.0, so as in manualVolumeControlls only volume 0 is lifted to 1 when the
		// maximum is 15.
		if (new_w <= (90f / 15f))
			new_w = 1;
		
		// Not from the user, so this initial setProgress leaves the stream volume as it is.
		volumeBar.setProgress((int) new_w);
	}



	public void pauseTrackExternal()
	{
		// mediaPlayer must already exist from initInterface_EXTERNAL; beyond that, nothing changes
		// unless a player is actually playing.
		if(mediaPlayer.mainPlayer != null && mediaPlayer.mainPlayer.isPlaying() && play_pause_external != null)
		{
			play_pause_external.setText("paused");
			play_pause_external.setBackgroundResource(R.drawable.play);				
			mediaPlayer.pauseTrack();
			
			
			trackOnOffkeeper = 1;
		}
	}


	public void playTrackExternal()
	{
		// The button is set to playing even if the track already plays; resumeTrack then does
		// nothing.
		if(mediaPlayer.mainPlayer != null)
		{
			play_pause_external.setText("playing");
			play_pause_external.setBackgroundResource(R.drawable.pause);
			
			mediaPlayer.resumeTrack();
		}
	}

	
	/*****************************************
	 * Initiates interface						*
	 *****************************************/
	public void initInterface_EXTERNAL()
	{
		initVolumeBar();
		
		// The new controller starts without a MediaPlayer, so the button reads playing before
		// playTrack_external has started anything.
		mediaPlayer = new wex_mediaPlayer__EXTERNAL(context); /*** initiate controller (mediaPlayer) ***/
		
					
		play_pause_external.setText("playing");
		play_pause_external.setBackgroundResource(R.drawable.pause);
		play_pause_external.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				animations.alphaAnimationAndOn(0, 1, 400, play_pause_external);
				// The text is the state: "playing" pauses, "paused" resumes, "play" is handled
				// like "playing", and any other text makes a tap only animate.
				if (play_pause_external.getText().equals("playing"))
				{
					play_pause_external.setText("paused");
					play_pause_external.setBackgroundResource(R.drawable.play);				
					mediaPlayer.pauseTrack();			
					
					
					trackOnOffkeeper = 1;
				}
				else if (play_pause_external.getText().equals("paused"))
				{
					play_pause_external.setText("playing");
					play_pause_external.setBackgroundResource(R.drawable.pause);
					
					mediaPlayer.resumeTrack();
					
				}
				else if (play_pause_external.getText().equals("play"))
				{
					play_pause_external.setText("paused");
					play_pause_external.setBackgroundResource(R.drawable.play);				
					mediaPlayer.pauseTrack();			
					
					
					trackOnOffkeeper = 1;
				}					
			}
		});
		
		// A tap always pauses first, then opens playMusic if its static context is set, otherwise
		// the splash screen.
		toNumb.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
				play_pause_external.setText("paused");
				play_pause_external.setBackgroundResource(R.drawable.play);				
				mediaPlayer.pauseTrack();			
				
				
				trackOnOffkeeper = 1;
				
				animations.alphaAnimationAndOn(0, 1, 400, toNumb);
				if(playMusic.context != null)
				{
					Intent intent = new Intent(context, playMusic.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					context.startActivity(intent);
				}	
				else
				{			
					Intent intent = new Intent(context, splashScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}

			}
		});
	}




    /*****************************************
     * Set current track infos				**
     ****************************************/
    public void setTrackInfos(Uri uri)
    {
        try
        {
			// Title and format come from the name split at its last dot, so "song.mp3" gives
			// "song" and "MP3". A name without a dot makes substring throw; the catch only logs it
			// and infoTrack keeps its old text.
			File myFile = new File(uri.getPath());
			String title = myFile.getName();
			String fileExt = title.substring(title.lastIndexOf('.'), title.length()).replaceAll("\\.","");
			title = title.substring(0, title.lastIndexOf('.'));
			interfaceClass inc = new interfaceClass(context);					
			// Needs a prepared player; the duration in milliseconds is divided by 1000 before
			// formatting.
			float duration = mediaPlayer.mainPlayer.getDuration();

            // length() / 1024 is long division done before widening, so 5,242,880 bytes gives 5120
            // and then 5.12 MB. String.format uses the default locale, so the decimal separator
            // may be a comma.
            float size = myFile.length() / 1024;
            size = size / 1000;
            String size_s = String.format("%.2f", size);

            infoTrack.setText(title + "\n\n"+"format "+fileExt.toUpperCase(Locale.US)+"\n" + "size "+size_s+" MB" + "\n" + "duration "+ inc.turnSecInToFormatedShit(duration / 1000));

		}

        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
