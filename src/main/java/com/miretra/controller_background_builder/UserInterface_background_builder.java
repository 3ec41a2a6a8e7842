package com.miretra.controller_background_builder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.activities_mplayer.backgroundBuilder;
import com.miretra.activities_mplayer.playMusic;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.mplayer.R;

/** @class UserInterface_background_builder
 * controls view of background builder, and puts the saved background on every screen
 */
public class UserInterface_background_builder {

    /**
     * The builder activity. backgroundBuilder.returnFromBackgroundBuilder finishes it and clears it.
     */
    public static Context context = null;

    // the backgrounds the app ships, the first one is the default
    public static final int[] backgrounds = {R.drawable.wallpaper_0, R.drawable.wallpaper_1, R.drawable.wallpaper_2,
            R.drawable.wallpaper_3, R.drawable.wallpaper_4, R.drawable.wallpaper_5};

    private static final String prefsName = "backgroundBuilder";
    private static final String prefsKey = "backgroundIndex";

    private final Animations animations = new Animations();

    private int previewed = 0;          //index of the background in the preview
    private GridView gridView = null;
    private RelativeLayout preview = null;

    public UserInterface_background_builder(Context _context) {
        context = _context;
        previewed = getSavedBackground(_context);
    }

    /** @method setBackgroundToRootView
     * puts the saved background (default wallpaper_0) on a screen's root view
     */
    public static void setBackgroundToRootView(View rootView, Context context) {
        if (rootView == null || context == null) {
            return;
        }
        rootView.setBackgroundResource(backgrounds[getSavedBackground(context)]);
    }

    static int getSavedBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int index = prefs.getInt(prefsKey, 0);
        // an index kept by another build may be out of range
        if (index < 0 || index >= backgrounds.length) {
            index = 0;
        }
        return index;
    }

    /** @method preViewImageInit
     * the preview starts with the background in use
     */
    public void preViewImageInit(RelativeLayout preview) {
        this.preview = preview;
        previewed = getSavedBackground(context);
        preview.setBackgroundResource(backgrounds[previewed]);
    }

    /** @method gridViewOfBackgrounds
     * grid of the shipped backgrounds, a tap shows one in the preview
     */
    public void gridViewOfBackgrounds(GridView gridView, final RelativeLayout preview) {
        this.gridView = gridView;
        this.preview = preview;
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return backgrounds.length;
            }

            @Override
            public Object getItem(int position) {
                return backgrounds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(parent.getContext());
                    int height = (int) (120 * parent.getResources().getDisplayMetrics().density);
                    iv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                iv.setImageResource(backgrounds[position]);
                return iv;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewed = position;
                preview.setBackgroundResource(backgrounds[position]);
                animations.alphaAnimationAndOn(0, 1, 400, preview);
            }
        });
    }

    /** @method saveBackgroundImage
     * keeps the previewed background and applies it to this screen and to the player
     */
    public void saveBackgroundImage(final LinearLayout saveButton) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();
                animations.alphaAnimationAndOn(0, 1, 400, saveButton);

                SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                editor.putInt(prefsKey, previewed);
                editor.commit();

                setBackgroundToRootView(((Activity) context).findViewById(R.id.rootView), context);
                // the player may already be gone
                if (playMusic.context != null) {
                    playMusic.changeWallpaperDynamicly();
                }

                Toast toast = Toast.makeText(context, context.getString(R.string.backgroundSaved), Toast.LENGTH_LONG);
                TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                if (vv != null) vv.setGravity(Gravity.CENTER);
                toast.show();
            }
        });
    }

    /** @method backButton
     * back button
     */
    public void backButton(final LinearLayout button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();
                animations.alphaAnimationAndOn(0, 1, 400, button);
                backgroundBuilder.returnFromBackgroundBuilder();
            }
        });
    }

    /** @method clearMyShit_backgroundBuilder
     * lets go of the views when the builder closes
     */
    public void clearMyShit_backgroundBuilder() {
        if (gridView != null) {
            gridView.setOnItemClickListener(null);
            gridView.setAdapter(null);
        }
        gridView = null;
        preview = null;
    }
}
