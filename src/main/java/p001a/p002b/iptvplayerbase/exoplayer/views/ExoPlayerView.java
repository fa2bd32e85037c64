/*
 * Subclasses PlayerView only to offer the three standard View constructors, so a layout can
 * inflate it with or without attributes and a default style.
 */
package p001a.p002b.iptvplayerbase.exoplayer.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player view used in layouts; all behaviour comes from PlayerView.
 */
public class ExoPlayerView extends PlayerView {

    public ExoPlayerView(Context context) {
        super(context);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
