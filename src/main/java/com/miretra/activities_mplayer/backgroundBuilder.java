/*
 * Runs the screen for choosing a background image. It sets the font and window options and
 * inflates the layout. It then hands the back button, save button, grid of backgrounds and preview
 * area to a UserInterface_background_builder, which wires their behaviour and is asked to clear up
 * in onDestroy. Volume keys are forwarded to the player's volume control. Back vibrates, then
 * either shows a toast while UserInterface_settings.kBussy is set or closes the screen through
 * returnFromBackgroundBuilder, which works on the builder class's static context.
 */
package com.miretra.activities_mplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_settings.UserInterface_settings;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class backgroundBuilder extends Activity {

	/**
	 * Set to this Activity in onStart_functions; onKeyDown ignores every key while it is still
	 * null.
	 */
	private Context context=null;

	private String tag = "background_builder TAG - ";

	private Animations animations = new Animations();

	private UserInterface_background_builder bb = null;

	private UserInterface_settings settingsInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default font is configured before setContentView inflates the layout, so the
		// Calligraphy-wrapped base context applies it to the inflated text views.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Roboto-Bold.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);

		// Must come before setContentView, because requestWindowFeature fails once content is set.
		// It also assigns context, which the following lines pass on; without it they would
		// receive null.
		onStart_functions();

		setContentView(R.layout.layout_background_builder);
		
		UserInterface_background_builder.setBackgroundToRootView(((FrameLayout)findViewById(R.id.rootView)), context);

		bb = new UserInterface_background_builder(context);

		LinearLayout backButton = (LinearLayout) findViewById(R.id.backFromBackgroundBuilder);
		bb.backButton(backButton);

		LinearLayout saveButton = (LinearLayout) findViewById(R.id.saveBackground);
		bb.saveBackgroundImage(saveButton);

		GridView gv = (GridView) findViewById(R.id.backgroundsGridView);
		RelativeLayout previewBg = (RelativeLayout) findViewById(R.id.previewBackgroundLayout);

		bb.preViewImageInit(previewBg);
		
		bb.gridViewOfBackgrounds(gv, previewBg);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// bb is assigned only in onCreate, so this relies on onCreate having reached that point.
		bb.clearMyShit_backgroundBuilder();

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	void onStart_functions(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// permitAll turns off StrictMode's checks for this thread, so disk or network work on the
		// main thread is not penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		context = this;
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so the system never applies its own volume or back handling
		// on this screen. Volume down is passed to the player as 2 and volume up as 1.
		if(context != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				UserInterface_mplayer.manualVolumeControlls(2);
			}

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				UserInterface_mplayer.manualVolumeControlls(1);
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				interfaceClass inf = new interfaceClass(context);
				inf.vibrateDevice();

				// While this flag is true, back only shows a long, centred toast and the screen
				// stays open.
				if(UserInterface_settings.kBussy){
					Toast toast = Toast.makeText(context, context.getString(R.string.playlistSuccessfullyAdded), Toast.LENGTH_LONG);

					TextView vv = (TextView) toast.getView()
							.findViewById(android.R.id.message);
					// The message TextView is looked up by the platform id, and only centred if
					// the toast's view contains it.
					if( vv != null) vv.setGravity(Gravity.CENTER);
					toast.show();
				}
				else {
					returnFromBackgroundBuilder();
				}
			}

		}

		return true;
	}


	/**
	 * Finishes the Activity that UserInterface_background_builder.context holds and clears that
	 * field, so a second call before the builder is destroyed finds it null and does nothing.
	 */
	public static void returnFromBackgroundBuilder(){
		if(UserInterface_background_builder.context != null)
			((Activity)UserInterface_background_builder.context).finish();
		UserInterface_background_builder.context = null;
		interfaceClass.callGc();
	}

}
