/*
 * Wires a channel list, an optional preview area and a fullscreen button so that D-pad keys, touch
 * and clicks all reach one openFullscreen action, and so that pressing right in the list lands
 * focus on the button. attach prepares the button first, then the preview, then the list. The list
 * side stores the time of each right press in a one-element array. That array is shared by the
 * list's key listener, the leanback key interceptor, every attached row and a global focus
 * listener. The focus listener uses the stored time to pull focus back to the button if focus goes
 * elsewhere just after a right press.
 */
package br.com.fenvitia.jshtv.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

public final class FullscreenPreviewFocusController {
    public interface Action {
        void openFullscreen();
    }

    private static final float NORMAL_SCALE = 1.00f;
    /**
     * On focus the button grows to 134% of its size over 120 ms.
     */
    private static final float FOCUSED_SCALE = 1.34f;
    private static final long ANIM_MS = 120L;
    /**
     * Window after a right press in which focus landing anywhere but the button is redirected. For
     * a right press at 1000 ms, focus drifting at 1200 ms is pulled back, while a change at 1300
     * ms is left alone.
     */
    private static final long FOCUS_GUARD_MS = 260L;

    private FullscreenPreviewFocusController() {
    }

    public static void attach(View root, View channelListView, View previewArea, ImageView fullscreenButton, Action action) {
        // Nothing is wired without a list and a button; the root and preview may be null.
        if (channelListView == null || fullscreenButton == null) return;

        prepareButton(fullscreenButton, channelListView, action);
        preparePreviewContainer(previewArea, fullscreenButton, action);
        prepareChannelList(root, channelListView, fullscreenButton);
    }

    public static void attach(View channelListView, ImageView fullscreenButton, Action action) {
        // Without a root, the focus guard is registered through the list's own view tree.
        attach(null, channelListView, null, fullscreenButton, action);
    }

    private static void prepareButton(ImageView fullscreenButton, View channelListView, Action action) {
        fullscreenButton.setFocusable(true);
        fullscreenButton.setFocusableInTouchMode(true);
        fullscreenButton.setClickable(true);
        fullscreenButton.setEnabled(true);
        fullscreenButton.setVisibility(View.VISIBLE);
        fullscreenButton.setNextFocusLeftId(channelListView.getId());
        fullscreenButton.bringToFront();

        fullscreenButton.setOnClickListener(v -> action.openFullscreen());
        // Returning true on ACTION_UP consumes the touch, so the click listener is not also
        // triggered and a tap opens fullscreen once.
        fullscreenButton.setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                action.openFullscreen();
                return true;
            }
            return false;
        });
        fullscreenButton.setOnFocusChangeListener((v, hasFocus) -> animateButton(v, hasFocus));
        fullscreenButton.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so one press opens fullscreen once instead of once on down
            // and again on up.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                action.openFullscreen();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                channelListView.requestFocus();
                return true;
            }
            return false;
        });
    }

    private static void preparePreviewContainer(View previewArea, ImageView fullscreenButton, Action action) {
        if (previewArea == null) return;

        previewArea.setClickable(true);
        previewArea.setOnClickListener(v -> action.openFullscreen());
        previewArea.setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                action.openFullscreen();
                return true;
            }
            return false;
        });

        // Garante que o botão fique acima da área clicável do preview.
        fullscreenButton.post(fullscreenButton::bringToFront);
    }

    private static void prepareChannelList(View root, View channelListView, ImageView fullscreenButton) {
        channelListView.setFocusable(true);
        channelListView.setFocusableInTouchMode(false);
        channelListView.setNextFocusRightId(fullscreenButton.getId());

        // A one-element array lets every lambda below update the same timestamp while the captured
        // variable stays final.
        final long[] lastRightFromListAt = {0L};

        View.OnKeyListener rightToFullscreenListener = (v, keyCode, event) -> {
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                lastRightFromListAt[0] = System.currentTimeMillis();
                forceFocusFullscreen(fullscreenButton);
                return true;
            }
            return false;
        };

        channelListView.setOnKeyListener(rightToFullscreenListener);

        // The intercept listener sees the key during dispatch, before the grid uses it to move its
        // selection, so right goes to the button instead.
        if (channelListView instanceof BaseGridView) {
            ((BaseGridView) channelListView).setOnKeyInterceptListener(event -> {
                if (event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    lastRightFromListAt[0] = System.currentTimeMillis();
                    forceFocusFullscreen(fullscreenButton);
                    return true;
                }
                return false;
            });
        }

        if (channelListView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) channelListView;
            // Rows are recycled, so each newly attached row and all its descendants get the key
            // listener, and detached rows lose it. The loop below covers rows that are already
            // shown.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    hookChildRecursive(view, rightToFullscreenListener);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    clearChildRecursive(view);
                }
            });
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) hookChildRecursive(child, rightToFullscreenListener);
            }
        }

        // Guard de foco: se a RecyclerView tentar roubar o foco logo após o RIGHT, usa o botão.
        installFocusEscapeGuard(root != null ? root : channelListView, channelListView, fullscreenButton, lastRightFromListAt);
    }

    private static void installFocusEscapeGuard(View root,
                                                View channelListView,
                                                ImageView fullscreenButton,
                                                long[] lastRightFromListAt) {
        // If the observer cannot be obtained, the guard is silently skipped and only the key
        // listeners steer focus.
        try {
            ViewTreeObserver observer = root.getViewTreeObserver();
            observer.addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
                long now = System.currentTimeMillis();
                // Redirects only when all three checks hold. A null new focus counts as missing
                // the button. Focus arriving on the button itself does not trigger the redirect,
                // so forcing focus there causes no loop.
                boolean recentRight = now - lastRightFromListAt[0] <= FOCUS_GUARD_MS;
                boolean cameFromList = isSelfOrDescendant(channelListView, oldFocus);
                boolean missedButton = newFocus != fullscreenButton && !isSelfOrDescendant(fullscreenButton, newFocus);

                if (recentRight && cameFromList && missedButton) {
                    forceFocusFullscreen(fullscreenButton);
                }
            });
        } catch (Exception ignored) {
        }
    }

    private static void hookChildRecursive(View view, View.OnKeyListener listener) {
        view.setOnKeyListener(listener);
        // Clearing any explicit right target keeps the row from sending focus somewhere other than
        // where the listener directs it.
        view.setNextFocusRightId(View.NO_ID);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != null) hookChildRecursive(child, listener);
            }
        }
    }

    private static void clearChildRecursive(View view) {
        view.setOnKeyListener(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != null) clearChildRecursive(child);
            }
        }
    }

    private static boolean isSelfOrDescendant(View parent, View child) {
        if (parent == null || child == null) return false;
        if (parent == child) return true;
        // Walks up the parent chain until it reaches a non-View parent, such as the root of the
        // view hierarchy.
        ViewParent current = child.getParent();
        while (current instanceof View) {
            if (current == parent) return true;
            current = current.getParent();
        }
        return false;
    }

    private static void forceFocusFullscreen(ImageView fullscreenButton) {
        Runnable focus = () -> {
            fullscreenButton.setVisibility(View.VISIBLE);
            fullscreenButton.setEnabled(true);
            fullscreenButton.setFocusable(true);
            fullscreenButton.setFocusableInTouchMode(true);
            fullscreenButton.bringToFront();
            fullscreenButton.requestFocus();
            fullscreenButton.requestFocusFromTouch();
            animateButton(fullscreenButton, true);
        };

        // On the main thread, focus is applied now and again 35 ms later, which overrides a list
        // that reclaims focus right after. Off the main thread, it is posted to the main thread
        // once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            focus.run();
            new Handler(Looper.getMainLooper()).postDelayed(focus, 35L);
        } else {
            new Handler(Looper.getMainLooper()).post(focus);
        }
    }

    private static void animateButton(View view, boolean focused) {
        float scale = focused ? FOCUSED_SCALE : NORMAL_SCALE;
        // Elevation is 22 dp converted to pixels; at density 2.0 that is 44 px.
        float elevation = focused ? dp(view, 22) : 0f;
        if (focused) view.bringToFront();
        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(ANIM_MS)
                .start();
        view.animate()
                .translationZ(elevation)
                .setDuration(ANIM_MS)
                .start();
    }

    private static float dp(View view, int value) {
        return value * view.getResources().getDisplayMetrics().density;
    }
}
