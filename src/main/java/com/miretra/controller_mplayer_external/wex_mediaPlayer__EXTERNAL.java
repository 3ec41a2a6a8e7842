/*
 * Owns the one MediaPlayer of the external player and plays files named by a URI.
 * playTrack_external discards any current player, then builds, prepares and starts a new one on
 * the URI's path. It also restarts the 250 ms progress loop on the bar and label held statically
 * by UserInterface_EXTERNAL, and fills the track info, visualizer and waveform of the hosting
 * playMusic_EXTERNAL. On completion it calls itself with the same arguments, so a track repeats.
 * pauseTrack and resumeTrack do nothing without a player, and stopMediaPlayer releases the player
 * and sets mainPlayer back to null.
 */
package com.miretra.controller_mplayer_external;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.activities_mplayer.playMusic_EXTERNAL;
import com.miretra.common.interfaceClass;
import com.miretra.mplayer.R;
import com.miretra.view_visualizer.astatic.wexStaticWaveform;

import java.io.File;
import java.io.IOException;

public class wex_mediaPlayer__EXTERNAL
{
	
	private String tag = "MusicArt debug - wex_mediaPlayer ";
	public MediaPlayer mainPlayer = null;
	private final Context context;
	/**
	 * Music stream volume read once at construction and not updated again here.
	 */
	public int preVolume = 0 ;
	private Handler progressHandler;
	

	/*****************************************
	 * MediaPlayer							*
	 *****************************************/		
	public wex_mediaPlayer__EXTERNAL(Context context)
	{
		this.context = context;	
		
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		preVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);	
		
	}
	
	public int getAudioSessionId()
	{
		// Needs a player built by playTrack_external; mainPlayer is null before that and after
		// stopMediaPlayer.
		return mainPlayer.getAudioSessionId();
	}
	
	/*****************************************
	 * Pauses track							*
	 *****************************************/		
	public void pauseTrack()
	{
		// The isPlaying guards make pause and resume idempotent, so a second pause or resume does
		// nothing.
		if (mainPlayer != null && mainPlayer.isPlaying())		
		mainPlayer.pause();
	}	

	
	/*****************************************
	 * Resume track							*
	 *****************************************/		
	public void resumeTrack()
	{
		if (mainPlayer != null && !mainPlayer.isPlaying())		
		{
			mainPlayer.start();
		}
	}	
	
	
	/*****************************************
	 * Stops track							*
	 *****************************************/	
	public void stopMediaPlayer()
	{
		// A released player can't be reused, so nulling it sends later calls down their null paths
		// and makes playTrack_external build a fresh one.
		if (mainPlayer != null)
		{
			mainPlayer.pause();
			mainPlayer.stop();
			mainPlayer.reset();
			mainPlayer.release();		
			mainPlayer = null;
		}	
	}	

		
	
	/*****************************************
	 * Displays track progress				*
	 *****************************************/	
	public void trackProgress(final SeekBar sb, final TextView lenghtView)
	{
		// Binds to the calling thread's looper, so this must be called from a thread with one,
		// such as the UI thread. The loop of a former call is removed, so only one ticks.
		if (progressHandler != null) progressHandler.removeCallbacksAndMessages(null);
		final Handler handler = progressHandler = new Handler();
		Runnable runable = new Runnable()
		{		
			@Override
			public void run()
			{				
				if (mainPlayer != null)
				{
					// Example: duration 200000 ms and position 50000 ms show 50 s against 200 s,
					// both formatted, and set progress 25.
					float track_total_time = mainPlayer.getDuration();
					float track_ctime = mainPlayer.getCurrentPosition();
					
					float lenght = track_total_time / 1000;
					float clenght = track_ctime / 1000;							
					interfaceClass inc = new interfaceClass(context);
					lenghtView.setText(inc.turnSecInToFormatedShit(clenght)+" - "+inc.turnSecInToFormatedShit(lenght));		

						
					float track_current_time = mainPlayer.getCurrentPosition();
					float current_progress = ((track_current_time / track_total_time) * 100);
					int progress = (int) current_progress;
					sb.setProgress(progress);
				}	
				// Reposts unconditionally, so it keeps ticking while mainPlayer is null, until the
				// next call to trackProgress replaces the loop.
				handler.postDelayed(this, 250);
			}
		};
		handler.postDelayed(runable, 250);
		

		sb.setEnabled(true);

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{

				// Without a player, releasing the bar snaps it back to 0.
				if (mainPlayer != null)
				{
					// Seeks only while playing, so on a paused track the drag is ignored and the
					// next tick moves the bar back. Progress 25 on a 200000 ms track seeks to
					// 50000 ms.
					if(mainPlayer.isPlaying())
					{
						float track_total_time = mainPlayer.getDuration();
						
						int progress = seekBar.getProgress();
						double pers = progress / 100.0;
						int to = (int) (track_total_time * pers);

						mainPlayer.seekTo(to);
					}
				}
				else
					sb.setProgress(0);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{

			}
		});
	}

	/*****************************************
	 * Plays track							*
	 *****************************************/
	public void playTrack_external(final Uri uri, final Button playMode,
								   final TextView now_playing, final TextView trackStats,
								   final TextView wvTextView)
	{
		try
		{	
			// uri.getPath() is used directly as a file path for the player and the waveform. A
			// name without a dot makes substring throw here, which ends in the error toast.
			File myFile = new File(uri.getPath());		
			String path_to_file = uri.getPath();
			String path = myFile.getAbsolutePath();
			String title = myFile.getName();
			title = title.substring(0, title.lastIndexOf('.'));

			// The static views must already be set by a UserInterface_EXTERNAL constructor.
			trackProgress(UserInterface_EXTERNAL.trackProgressBar, UserInterface_EXTERNAL.trackLenght);

			// Every branch ends with a new prepared player started on the same path. Failures in
			// setDataSource are only logged; prepare then fails too, and its failure goes on to the
			// error toast below.
			if (mainPlayer == null)
			{	
				mainPlayer = new MediaPlayer();
				mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				try
				{
					mainPlayer.setDataSource(path+"");
				} 
				catch (IllegalArgumentException e)
				{					
					e.printStackTrace();
				} 
				catch (SecurityException e)
				{					
					e.printStackTrace();
				} 
				catch (IllegalStateException e)
				{				
					e.printStackTrace();
				} 
				catch (IOException e)
				{				
					e.printStackTrace();
				}
				try
				{
					mainPlayer.prepare();							
					
				} 
				catch (IllegalStateException e) 
				{					
					e.printStackTrace();
					// Rethrown so that start is skipped and the outer catch shows the error toast.
					throw e;
				} 
				catch (IOException e)
				{					
					e.printStackTrace();
					throw e;
				}
				mainPlayer.start();
			}
			else
			{					
				// A playing player is paused and stopped before reset, and an idle one is only
				// reset; both are released and replaced, so each track gets a new player.
				if(mainPlayer.isPlaying())
				{
					mainPlayer.pause();
					mainPlayer.stop();
					mainPlayer.reset();
					mainPlayer.release();
					mainPlayer = new MediaPlayer();
					mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					try
					{
						mainPlayer.setDataSource(path+"");
					} 
					catch (IllegalArgumentException e)
					{		
						e.printStackTrace();
					} 
					catch (SecurityException e)
					{
							
						e.printStackTrace();
					} 
					catch (IllegalStateException e)
					{
							
						e.printStackTrace();
					} 
					catch (IOException e)
					{
							
						e.printStackTrace();
					}
					try
					{
						mainPlayer.prepare();

					} 
					catch (IllegalStateException e) 
					{
							
						e.printStackTrace();
						throw e;
					} 
					catch (IOException e)
					{		
						e.printStackTrace();
						throw e;
					}						
					mainPlayer.start();									
				}
				else
				{					

					mainPlayer.reset();
					mainPlayer.release();
					mainPlayer = new MediaPlayer();
					mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					try
					{
						mainPlayer.setDataSource(path+"");
					} 
					catch (IllegalArgumentException e) 
					{				
						e.printStackTrace();
					} 
					catch (SecurityException e)
					{				
						e.printStackTrace();
					} 
					catch (IllegalStateException e)
					{
				
						e.printStackTrace();
					} 
					catch (IOException e)
					{				
						e.printStackTrace();
					}
									
					try
					{
						mainPlayer.prepare();				

					} 
					catch (IllegalStateException e) 
					{				
						e.printStackTrace();
						throw e;
					} 
					catch (IOException e)
					{				
						e.printStackTrace();
						throw e;
					}							
					mainPlayer.start();						
				}			
			}					

			interfaceClass inc = new interfaceClass(context);
			inc.setTrackInfos(path + "", trackStats);
			now_playing.setText(""+title);



            // SOUND AND WAVE VISUALIZER
			((playMusic_EXTERNAL) context).dsv.setupVisualizer_EXTERNAL();
			((playMusic_EXTERNAL) context).wsw.exeWaveform(wexStaticWaveform.TYPE_OF_DRAWING.WAV, null, null, path_to_file, null, "#80000000", "#f22929", 1.0f, 1, 2);

			// Set on each new player after start. On completion the same URI is replayed, and
			// because the player is no longer playing, the not-playing branch rebuilds it.
			mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					playTrack_external(uri, playMode, now_playing, trackStats, wvTextView);
				}
			});
		}
		catch (Exception e)
		{
			// Any failure above, including the rethrown prepare errors, ends here with a long
			// toast of R.string.playError.
			Toast.makeText(context, context.getString(R.string.playError)+"", Toast.LENGTH_LONG).show();
			e.printStackTrace();						
		}
	}		
}
