package com.miretra.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Alpha fades used by the screens. They run as view animations, so the view's own alpha
 * property (set elsewhere, e.g. keepUp) is left as it is.
 */
public class Animations {

    //fades the view from one alpha to the other
    public void alphaAnimation(float from, float to, long ms, View view)
    {
        if(view == null) return;
        view.startAnimation(fade(from, to, ms));
    }

    //makes the view visible and clickable, then fades it in
    public void alphaAnimationAndOn(float from, float to, long ms, View view)
    {
        if(view == null) return;
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
        view.startAnimation(fade(from, to, ms));
    }

    //fades the view out, then leaves it invisible and not clickable
    public void alphaAnimationAndOff(float from, float to, long ms, final View view)
    {
        if(view == null) return;
        final AlphaAnimation anim = fade(from, to, ms);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Another animation started on the view meanwhile (e.g. turned back on): keep it.
                if(view.getAnimation() == anim) {
                    view.setVisibility(View.INVISIBLE);
                    view.setEnabled(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(anim);
    }

    //fades from one alpha to the other and back, over and over
    public void blinkAnimationFT(float from, float to, long ms, View view)
    {
        if(view == null) return;
        AlphaAnimation anim = fade(from, to, ms);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }

    private static AlphaAnimation fade(float from, float to, long ms)
    {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(ms);
        return anim;
    }
}
