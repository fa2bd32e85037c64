// Stand-in for the autoimageslider library (only what this app calls), not the library itself.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Shows one adapter page at a time in a single reused view holder. While auto-cycling it moves
 * to another page every scroll-time seconds on the main looper, wrapping around. Transform and
 * indicator animations are kept but not drawn.
 */
public class SliderView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCycle = this::cycle;

    private SliderViewAdapter<?> mAdapter;
    private SliderViewAdapter.ViewHolder mHolder;
    private int mPosition;
    private int mScrollTimeInSec = 3;
    private int mDirection;
    private int mStep = 1;
    private boolean mCycling;
    SliderAnimations mTransformAnimation;
    IndicatorAnimationType mIndicatorAnimation;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the adapter (null empties the slider) and shows its first page. */
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (mAdapter != null && mAdapter.mSliderView == this) mAdapter.mSliderView = null;
        removeAllViews();
        mHolder = null;
        mAdapter = adapter;
        mPosition = 0;
        mStep = mDirection == 1 ? -1 : 1;
        if (adapter != null) adapter.mSliderView = this;
        showCurrentPage();
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        mTransformAnimation = animation;
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        mIndicatorAnimation = animation;
    }

    /** 0 moves forward, 1 moves backward, 2 goes back and forth between the ends. */
    public void setAutoCycleDirection(int direction) {
        mDirection = direction;
        mStep = direction == 1 ? -1 : 1;
    }

    /** Seconds between automatic page changes (at least one). */
    public void setScrollTimeInSec(int seconds) {
        mScrollTimeInSec = Math.max(1, seconds);
        if (mCycling) startAutoCycle();
    }

    public void setAutoCycle(boolean autoCycle) {
        if (autoCycle) startAutoCycle(); else stopAutoCycle();
    }

    public void startAutoCycle() {
        mCycling = true;
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, mScrollTimeInSec * 1000L);
    }

    public void stopAutoCycle() {
        mCycling = false;
        mHandler.removeCallbacks(mCycle);
    }

    /** The page shown; below the adapter's count whenever it has pages. */
    public int getCurrentPagePosition() {
        return mPosition;
    }

    private void cycle() {
        mHandler.postDelayed(mCycle, mScrollTimeInSec * 1000L);
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count < 2) return;
        if (mDirection == 2 && (mPosition + mStep < 0 || mPosition + mStep >= count)) {
            mStep = -mStep;
        }
        mPosition = (mPosition + mStep + count) % count;
        showCurrentPage();
    }

    void showCurrentPage() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mPosition >= count) mPosition = 0;
        if (count == 0) {
            if (mHolder != null) mHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        if (mHolder == null) {
            mHolder = mAdapter.onCreateViewHolder(this);
            View itemView = mHolder.itemView;
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            addView(itemView);
        }
        mHolder.itemView.setVisibility(View.VISIBLE);
        mAdapter.bind(mHolder, mPosition);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCycling) startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pauses without clearing mCycling, so reattaching resumes the cycle.
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }
}
