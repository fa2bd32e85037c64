/*
 * Scales a tile up on focus and back to normal on blur with animation resources, marking it
 * selected and bringing it to the front when focused.
 */
package br.com.fenvitia.jshtv.utils;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import br.com.fenvitia.jshtv.R;

public class TileFocus {
    public static void expand(View v, boolean hasFocus) {
        int animCode = (hasFocus ? R.anim.scale_big : R.anim.scale_normal);
        v.setSelected(hasFocus);
        Animation anim = AnimationUtils.loadAnimation(v.getContext(), animCode);
        anim.setBackgroundColor(Color.TRANSPARENT);
        // Fill-after is set only on focus, so the enlarged scale persists once the animation ends,
        // while the unfocus animation is not held.
        anim.setFillAfter(hasFocus);
        v.startAnimation(anim);
        anim.start();

        if (hasFocus) {
            v.bringToFront();
        }
    }
}
