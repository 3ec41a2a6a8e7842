/*
 * Drives the player screen's audio equalizer. The constructor finds the on/off button, preset
 * spinner and band container in the playMusic activity, restores the saved on/off state once those
 * views are laid out, and wires the toggle. equalizerSetup attaches a new Equalizer to the media
 * player's audio session, builds the band sliders once through presetEqualizer and applies the
 * saved preset. Each band's SeekBar uses its band index as its view id, which is how later code
 * finds it to resync after a preset change. The preferences "equalizer_OnOff" and
 * "preset_position" hold state across runs, and static flags shared by every instance gate the
 * handlers.
 */
package com.miretra.view_equilizer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.mplayer.R;

import java.util.ArrayList;

/**
 * Extends AppCompatSpinner, but the shown code uses it only as a controller for views looked up in
 * the activity; none of its own spinner behaviour is used here.
 */
public class wex_equilizer extends AppCompatSpinner {

    /**
     * The current Equalizer, replaced on every setup. The band and preset listeners read this
     * field when they fire, so they act on whichever Equalizer is current at that moment.
     */
    private Equalizer mEqualizer;
    private String tag = "wex_equlizer - debug";
    private final Context context;
    private LinearLayout mLinearLayout;
    private Button onOffOnEqulizer;
    private Spinner eqPreSpinner;
    private final Animations animations = new Animations();
    /**
     * Mirrors the user's on/off choice; equalizerSetup does nothing while it is false. Static, so
     * every instance shares it.
     */
    public static boolean isEquizerEnabledByTheUser = true;
    /**
     * Cleared the first time the spinner listener shows the error toast, so that listener shows
     * the toast only once while the static value stays false.
     */
    public static boolean initEquilizer = true;
    /**
     * Set to false when applying a preset throws; after that, slider moves and spinner choices no
     * longer reach the Equalizer. Nothing in the shown code sets it back to true.
     */
    public static boolean isEquizilerOn = true;
    /**
     * Guards presetEqualizer so that the band views and the spinner adapter are built only once
     * per instance, even though setup runs again each time the equalizer is switched on.
     */
    private boolean once = true;
    private MediaPlayer mp;
    /**
     * Stores only the context; no views are looked up and no listeners are set.
     */
    public wex_equilizer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The context is cast straight to playMusic, so it must be that activity. The mp argument is
     * stored, but setup from this constructor uses wex_mediaPlayer.mainPlayer instead.
     */
    public wex_equilizer(Context context, final MediaPlayer mp) {
        super(context);
        this.context = context;
        this.mp=mp;
        onOffOnEqulizer = ((playMusic) context).findViewById(R.id.equilizerOnOffButton);
        mLinearLayout = ((playMusic) context).findViewById(R.id.equlizerLinearLayout);
        eqPreSpinner = ((playMusic) context).findViewById(R.id.eqPreSpinner);
        // Clears the band rows so that presetEqualizer, guarded per instance, adds its rows to an
        // empty container.
        mLinearLayout.removeAllViews();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of 0 means that with no saved choice the equalizer starts off.
        int previousStateToInit = defaultSharedPreferences.getInt("equalizer_OnOff", 0);
        if (previousStateToInit == 0) {
            // Each change waits for that view's next global layout, and each listener removes
            // itself first so it runs only once.
            ViewTreeObserver onOffTree = onOffOnEqulizer.getViewTreeObserver();
            onOffTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    onOffOnEqulizer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    isEquizerEnabledByTheUser=false;
                    animations.alphaAnimation(0,1,400,onOffOnEqulizer);
                    onOffOnEqulizer.setText(context.getString(R.string.equilizerOffText));
                }
            });
            ViewTreeObserver spinnerTree = eqPreSpinner.getViewTreeObserver();
            spinnerTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    eqPreSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animations.alphaAnimationAndOff(1,0,400,eqPreSpinner);
                    eqPreSpinner.setEnabled(false);
                }
            });
            ViewTreeObserver layoutTree = mLinearLayout.getViewTreeObserver();
            layoutTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    mLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animations.alphaAnimationAndOff(1,0,400,mLinearLayout);
                    mLinearLayout.setEnabled(false);
                }
            });
        }
        else {
            // Only this branch calls equalizerSetup, and it does so from the band container's
            // first layout rather than directly in the constructor.
            ViewTreeObserver layoutTree =mLinearLayout.getViewTreeObserver();
            layoutTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override public void onGlobalLayout(){
                    mLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    isEquizerEnabledByTheUser = true;
                    animations.alphaAnimation(0,1,400,onOffOnEqulizer);
                    onOffOnEqulizer.setText(context.getString(R.string.equilizerOnText));
                    equalizerSetup(wex_mediaPlayer.mainPlayer);
                }
            });
            ViewTreeObserver spinnerTree =eqPreSpinner.getViewTreeObserver();
            spinnerTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override public void onGlobalLayout(){
                    eqPreSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animations.alphaAnimationAndOn(0,1,400,eqPreSpinner);
                    eqPreSpinner.setEnabled(true);
                }
            });
            // A second one-shot listener on the same container; both are registered before the
            // layout pass, so both run.
            ViewTreeObserver layoutTree1 =mLinearLayout.getViewTreeObserver();
            layoutTree1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override public void onGlobalLayout(){
                    mLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    animations.alphaAnimationAndOn(0,1,400,mLinearLayout);
                    mLinearLayout.setEnabled(true);
                }
            });
        }
        // The branch depends on the current static flag, not on the button's text. Each branch
        // writes the preference with commit and then apply.
        onOffOnEqulizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                if (!isEquizerEnabledByTheUser) {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                    editor.putInt("equalizer_OnOff", 1);
                    editor.commit();
                    editor.apply();
                    isEquizerEnabledByTheUser = true;
                    animations.alphaAnimation(0,1,400,onOffOnEqulizer);
                    onOffOnEqulizer.setText(context.getString(R.string.equilizerOnText));
                    animations.alphaAnimationAndOn(0,1,400,eqPreSpinner);
                    animations.alphaAnimationAndOn(0,1,400,mLinearLayout);
                    // Turning the equalizer on builds a new Equalizer each time. Turning it off
                    // turns the current one off and hides the controls.
                    equalizerSetup(wex_mediaPlayer.mainPlayer);
                } else {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                    editor.putInt("equalizer_OnOff", 0);
                    editor.commit();
                    editor.apply();
                    isEquizerEnabledByTheUser = false;
                    animations.alphaAnimation(0,1,400,onOffOnEqulizer);
                    onOffOnEqulizer.setText(context.getString(R.string.equilizerOffText));
                    // Switching off only disables the Equalizer. It is not released here; the next
                    // switch-on releases it in equalizerSetup before building a new one.
                    if (mEqualizer != null) mEqualizer.setEnabled(false);
                    animations.alphaAnimationAndOff(1,0,400,eqPreSpinner);
                    animations.alphaAnimationAndOff(1,0,400,mLinearLayout);
                }
            }
        });
    }
    public void presetEqualizer() {
        if (once) {
            once = false;
            // These values are captured from the Equalizer present on the first build and are
            // reused by the slider listeners later. Levels are in millibels, so dividing by 100
            // gives dB: a range of -1500 to 1500 shows "-15 dB" and "15 dB", with a SeekBar max of
            // 3000.
            final short numberFrequencyBands = mEqualizer.getNumberOfBands();
            final short lowerEqBandLevel = mEqualizer.getBandLevelRange()[0];
            final short upperEqBandLevel = mEqualizer.getBandLevelRange()[1];

            for (short i = 0; i < numberFrequencyBands; i++) {
                final short eqBandIndex = i;
                final TextView fqTv = new TextView(context);
                fqTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                fqTv.setGravity(Gravity.CENTER);
                fqTv.setTextColor(Color.WHITE);
                // The centre frequency is in milliHertz, so dividing by 1000 gives Hz; for
                // example, 60000 becomes "60 Hz".
                fqTv.setText((mEqualizer.getCenterFreq(eqBandIndex) / 1000) + " Hz");
                mLinearLayout.addView(fqTv);
                LinearLayout seekBarRowLayout = new LinearLayout(context);
                seekBarRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView leqTv = new TextView(context);
                leqTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                leqTv.setTextColor(Color.WHITE);
                leqTv.setGravity(Gravity.CENTER);
                leqTv.setText((lowerEqBandLevel / 100) + " dB");
                TextView aeqTv = new TextView(context);
                aeqTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                aeqTv.setTextColor(Color.WHITE);
                aeqTv.setGravity(Gravity.CENTER);
                aeqTv.setText((upperEqBandLevel / 100) + " dB");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                SeekBar seekBar = new SeekBar(context);
                // The band index becomes the view id, so equalizerSetup and the preset listener
                // can find this bar with findViewById(i). Ids 0 to n-1 therefore have to stay
                // unique within the activity.
                seekBar.setId(i);
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.track_thumb));
                seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.eq_progress_bars));
                seekBar.setLayoutParams(layoutParams);
                seekBar.setMax(upperEqBandLevel - lowerEqBandLevel);
                // When usePreset succeeds, equalizerSetup overwrites this right away with the
                // offset level.
                seekBar.setProgress(mEqualizer.getBandLevel(eqBandIndex));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Progress runs from 0 to max and is mapped back to millibels by adding
                        // the lower bound: with a lower bound of -1500, a progress of 1500 sets 0
                        // mB. Preset syncing also calls setProgress, which lands here and writes
                        // each level back unchanged.
                        if (isEquizilerOn) {
                            mEqualizer.setBandLevel(eqBandIndex, (short) (lowerEqBandLevel + progress));
                        }
                    }
                });
                seekBarRowLayout.addView(leqTv);
                seekBarRowLayout.addView(seekBar);
                seekBarRowLayout.addView(aeqTv);
                mLinearLayout.addView(seekBarRowLayout);
            }
            ArrayList<String> eqPreNames = new ArrayList<String>();
            // The adapter is built over this list, which is filled in the loop below before
            // setAdapter is called.
            ArrayAdapter<String> eqPreSpinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, eqPreNames);
            eqPreSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
                eqPreNames.add(mEqualizer.getPresetName(i));
            }
            eqPreSpinner.setAdapter(eqPreSpinnerAdapter);
            eqPreSpinner.setSelection(Integer.MIN_VALUE, false);
            // The listener is attached only after the adapter and the initial selection are in
            // place.
            eqPreSpinner.setOnItemSelectedListener(new AdapterSpinnerView());
            ViewTreeObserver layoutTree =mLinearLayout.getViewTreeObserver();
            layoutTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override public void onGlobalLayout(){
                    mLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Center the equalizer block vertically inside its container
                    int hOfFullView = UserInterface_mplayer.equilizerLayout.getHeight();
                    int hOfOnOffButton = onOffOnEqulizer.getHeight();
                    int hOfFreqBands = mLinearLayout.getHeight();
                    int hOfSpinner = eqPreSpinner.getHeight();
                    // If the stacked controls are shorter than the container, the leftover space
                    // is halved and used as the button's top margin, less 15. For example, a
                    // 1000-pixel container holding 700 pixels of controls gives a margin of 150,
                    // set as 135. Taller content is left as it is.
                    int totalH = hOfFreqBands + hOfSpinner + hOfOnOffButton;
                    if(totalH<hOfFullView){
                        int margin = (hOfFullView - totalH) / 2;
                        interfaceClass.setMargins(onOffOnEqulizer, 0, margin - 15, 0, 0);
                    }

                }
            });

        }
    }

    /**
     * Does nothing while the user has the equalizer off or mp is null. mEqualizer must be assigned
     * before presetEqualizer runs, because that method reads the band count and range from it.
     */
    public void equalizerSetup(final MediaPlayer mp) {
        this.mp=mp;
        if(isEquizerEnabledByTheUser && mp!=null){
            // Priority 0, attached to the player's audio session, so it only affects that
            // session's output. The Equalizer it replaces is released.
            if (mEqualizer != null) mEqualizer.release();
            // Priority 0, attached to this player's session id, so a new player needs a new call
            // to this method.
            mEqualizer = new Equalizer(0, mp.getAudioSessionId());
            mEqualizer.setEnabled(true);
            presetEqualizer();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Written by the spinner listener; the default of 0 selects the first preset.
            int pos = defaultSharedPreferences.getInt("preset_position", 0);
            try {
                mEqualizer.usePreset((short) pos);
                final short numFqBands = mEqualizer.getNumberOfBands();
                final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
                for (short i = 0; i < numFqBands; i++) {
                    // Each bar is found by its band-index id; the context is cast to Activity for
                    // the lookup.
                    SeekBar seekBar = ((Activity) context).findViewById(i);
                    seekBar.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                }
                // Changing the selection can fire onItemSelected, which saves the position again
                // and reapplies the same preset.
                eqPreSpinner.setSelection(pos);
                eqPreSpinner.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
                isEquizilerOn = false;
            }
        }
    }

    /**
     * Preset choice handler. It saves the index, applies the preset, then moves every band slider
     * to the level the preset produced.
     */
    private class AdapterSpinnerView implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
            // When the equalizer is usable, this branch handles the choice; otherwise the else
            // branch shows the error toast on the first selection only.
            if (isEquizilerOn) {
                try {
                    // Сохранить текущие настройки в настройки
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                    editor.putInt("preset_position", position);
                    editor.commit();
                    editor.apply();
                    mEqualizer.usePreset((short) position);
                    final short numFqBands = mEqualizer.getNumberOfBands();
                    final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
                    for (short i = 0; i < numFqBands; i++) {
                        SeekBar seekBar = ((Activity) context).findViewById(i);
                        // setProgress fires each bar's listener, which writes the same level back
                        // to the Equalizer.
                        seekBar.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isEquizilerOn = false;
                }
            } else if (initEquilizer) {
                initEquilizer = false;
                equilizerErrorMsg(context);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Shows a long toast with the equalizer error text. The message is centred only when the toast
     * exposes its view and the standard message TextView; otherwise it is shown as it is.
     */
    public static void equilizerErrorMsg(Context context) {
        Toast toast = Toast.makeText(context, context.getString(R.string.equilizerErrors), Toast.LENGTH_LONG);
        View vv = toast.getView();
        if (vv != null) {
            TextView messageTextView = vv.findViewById(android.R.id.message);
            if (messageTextView != null) messageTextView.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

}
