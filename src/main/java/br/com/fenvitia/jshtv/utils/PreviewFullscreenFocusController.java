/*
 * Wires D-pad focus between a channel list and the preview's fullscreen target on a TV layout.
 * attach makes the button and the icon focusable targets that open fullscreen on click or
 * center/enter and send focus back to the list on left. It then catches DPAD_RIGHT from the list
 * at three points: the list's key listener, its key-intercept listener and the root's key
 * listener. Those paths funnel into focusPreviewButton, which asks the Callback whether the move
 * is allowed, prefers the button over the icon and retries the focus request once. Adapters can
 * route an item's own right key through handleChannelItemRight.
 */
package br.com.fenvitia.jshtv.utils;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

/**
 * Comportamento de foco da prévia com fullscreen.
 *
 * Seta para direita na lista vai para o botão de fullscreen da prévia (ou o ícone,
 * se não houver botão). Seta para esquerda volta para a lista.
 */
public final class PreviewFullscreenFocusController {

    public static final String TAG = "PreviewFullFocus";

    private PreviewFullscreenFocusController() {
    }

    /**
     * Host hooks. A false from canMoveFromChannelListToPreview blocks every right move, and
     * openPreviewFullscreenFromFocus receives a source label such as "preview_button_click" or
     * "fullscreen_icon_center".
     */
    public interface Callback {
        boolean canMoveFromChannelListToPreview();
        void openPreviewFullscreenFromFocus(String source);
    }

    public static void attach(
            final View root,
            final VerticalGridView listChannels,
            final View fullscreenIcon,
            final View fullscreenButton,
            final Callback callback
    ) {
        Log.d(TAG, "attach: root=" + ok(root)
                + " list=" + ok(listChannels)
                + " icon=" + ok(fullscreenIcon)
                + " button=" + ok(fullscreenButton)
                + " callback=" + ok(callback));

        // Both targets are made visible and focusable, even though only one of them is the
        // right-move target.
        configureTarget("fullscreen_icon", fullscreenIcon, listChannels, callback);
        configureTarget("preview_button", fullscreenButton, listChannels, callback);

        if (listChannels != null) {
            // Sets the target for the framework's own focus search: the button's id is preferred,
            // the icon's is used when there is no button, and NO_ID otherwise.
            listChannels.setNextFocusRightId(
                    fullscreenButton != null ? fullscreenButton.getId() : (fullscreenIcon != null ? fullscreenIcon.getId() : View.NO_ID)
            );

            listChannels.setOnKeyListener((v, keyCode, event) -> {
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                Log.d(TAG, "listChannels key=" + keyCode + " focus=" + viewName(v));

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // A true result consumes the key even if focus lands only on the delayed
                    // retry. A blocked move or a missing target returns false and leaves the key
                    // to normal handling.
                    return focusPreviewButton("list_on_key_right", fullscreenButton, fullscreenIcon, callback);
                }
                return false;
            });

            try {
                // The key-intercept listener sees keys before the grid handles them itself. The
                // call is guarded because the linked Leanback may lack it, and then only the other
                // listeners apply.
                listChannels.setOnKeyInterceptListener(event -> {
                    if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                    Log.d(TAG, "listChannels intercept key=" + event.getKeyCode());
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return focusPreviewButton("list_key_intercept_right", fullscreenButton, fullscreenIcon, callback);
                    }
                    return false;
                });
            } catch (Throwable t) {
                Log.w(TAG, "setOnKeyInterceptListener indisponivel nesse Leanback", t);
            }
        }

        if (root != null) {
            root.setFocusableInTouchMode(false);
            root.setOnKeyListener((v, keyCode, event) -> {
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                View focused = root.findFocus();
                Log.d(TAG, "root key=" + keyCode + " focused=" + viewName(focused));

                // Acts only when the view holding focus within root lies inside the list, as
                // checked by isInside.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focused != null && isInside(focused, listChannels)) {
                    return focusPreviewButton("root_right_from_child", fullscreenButton, fullscreenIcon, callback);
                }
                return false;
            });
        }
    }

    /**
     * Trata DPAD_RIGHT num item de canal, movendo o foco para o botão da prévia.
     */
    public static boolean handleChannelItemRight(
            final int position,
            final View itemView,
            final View fullscreenIcon,
            final View fullscreenButton,
            final Callback callback
    ) {
        Log.d(TAG, "channel item DPAD_RIGHT pos=" + position + " item=" + viewName(itemView));
        // The source label carries the adapter position for the logs, and the return value tells
        // the caller whether to consume the key.
        return focusPreviewButton("adapter_item_right_pos_" + position, fullscreenButton, fullscreenIcon, callback);
    }

    private static void configureTarget(
            final String name,
            final View target,
            final VerticalGridView listChannels,
            final Callback callback
    ) {
        if (target == null) return;

        // Each target is forced visible, focusable, clickable and enabled, whatever its layout
        // state.
        target.setVisibility(View.VISIBLE);
        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.setClickable(true);
        target.setEnabled(true);

        if (listChannels != null) {
            target.setNextFocusLeftId(listChannels.getId());
        }

        // On focus the target is scaled through TileFocus and lifted above its siblings so the
        // enlarged view is not covered.
        target.setOnFocusChangeListener((v, hasFocus) -> {
            Log.d(TAG, name + " focus=" + hasFocus + " view=" + viewName(v));
            TileFocus.expand(v, hasFocus);
            if (hasFocus) {
                v.bringToFront();
            }
        });

        target.setOnClickListener(v -> {
            Log.d(TAG, name + " CLICK mouse/touch/ok -> open fullscreen");
            if (callback != null) {
                callback.openPreviewFullscreenFromFocus(name + "_click");
            }
        });

        // Touch events are only logged here and never consumed. The view's own touch handling
        // keeps the pressed state and clicks only when released inside, so the click listener
        // is the single open path.
        target.setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                Log.d(TAG, name + " TOUCH_UP -> view click handling");
            }
            return false;
        });

        target.setOnKeyListener((v, keyCode, event) -> {
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            Log.d(TAG, name + " key=" + keyCode);

            // Center and both enter keys open fullscreen and are consumed even when there is no
            // callback.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (callback != null) {
                    callback.openPreviewFullscreenFromFocus(name + "_center");
                }
                return true;
            }

            // Left goes straight back to the list; with no list, the key is left to default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && listChannels != null) {
                listChannels.requestFocus();
                Log.d(TAG, name + " left -> list_channels focus result=" + listChannels.hasFocus());
                return true;
            }

            return false;
        });
    }

    private static boolean focusPreviewButton(
            final String source,
            final View fullscreenButton,
            final View fullscreenIcon,
            final Callback callback
    ) {
        // A null callback never blocks. Otherwise a false answer returns false so the key is not
        // consumed.
        if (callback != null && !callback.canMoveFromChannelListToPreview()) {
            Log.d(TAG, source + ": bloqueado porque ainda esta em categorias");
            return false;
        }

        final View target = fullscreenButton != null ? fullscreenButton : fullscreenIcon;
        if (target == null) {
            Log.e(TAG, source + ": nenhum alvo de fullscreen encontrado");
            return false;
        }

        // Repeats configureTarget's setup in case the target was hidden or disabled after attach.
        target.setVisibility(View.VISIBLE);
        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.setClickable(true);
        target.setEnabled(true);
        target.bringToFront();

        boolean requested = target.requestFocus();
        Log.d(TAG, source + ": requestFocus target=" + viewName(target)
                + " requested=" + requested
                + " hasFocus=" + target.hasFocus());

        // If focus did not take at once, one more request is made 60 ms later; the method still
        // returns true immediately.
        if (!target.hasFocus()) {
            target.postDelayed(() -> {
                boolean again = target.requestFocus();
                Log.d(TAG, source + ": retry requestFocus requested=" + again + " hasFocus=" + target.hasFocus());
            }, 60);
        }
        return true;
    }

    private static boolean isInside(View child, View possibleParent) {
        if (child == null || possibleParent == null) return false;
        View current = child;
        // A view counts as inside itself. The walk stops at the first parent that is not a View,
        // the window's root.
        while (current != null) {
            if (current == possibleParent) return true;
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                break;
            }
        }
        return false;
    }

    private static boolean ok(Object obj) {
        return obj != null;
    }

    private static String viewName(View view) {
        if (view == null) return "null";
        try {
            // getResourceEntryName throws for NO_ID or for ids outside the app's resources, so the
            // class name is used in that case. The identity hash tells recycled views apart in
            // logs.
            return view.getResources().getResourceEntryName(view.getId()) + "@" + Integer.toHexString(System.identityHashCode(view));
        } catch (Exception ignored) {
            return view.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(view));
        }
    }
}
