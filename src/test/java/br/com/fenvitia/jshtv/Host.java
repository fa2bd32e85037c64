package br.com.fenvitia.jshtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import p001a.p002b.iptvplayerbase.PlayerIptv;
import standin.StandInServer;

/**
 * The host's part under Robolectric: starts activities, runs the main looper in step with real
 * time (the app waits on the stand-in server), opens the activities the app starts and closes
 * the ones it finishes, sends remote-control keys, and reads and draws the screen.
 */
public class Host {

    private ActivityController<? extends Activity> controller;
    private final Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
    private String lastStatus = "";
    private int toasts;
    private int shots;
    public boolean printStatus;

    /**
     * Installs the manifest's library provider the app relies on, as the system does at start
     * (Picasso.get() takes its context from it).
     */
    public Host() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.fenvitia.jshtv.com.squareup.picasso");
    }

    /**
     * The stand-in server on the settings' port, for a test class's @ClassRule.
     */
    public static ExternalResource standInServer() {
        return new ExternalResource() {
            private StandInServer server;

            @Override
            protected void before() throws IOException {
                server = StandInServer.start(8585, Paths.get("stubs/data"));
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * The window in front: a showing dialog's, else the current activity's.
     */
    public Window window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow() : activity().getWindow();
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // A TV has no touch screen: focus works as with a remote control.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The one in front goes to the background, as when the launcher starts another.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop();
            backStack.push(controller);
        }
        ActivityController<T> started = open(Robolectric.buildActivity(activityClass, intent));
        controller = started;
        return started.get();
    }

    /**
     * Creates, starts and shows the activity and gives its window focus; with the choreographer
     * paused (the launcher) the first frame, which attaches the window, runs first.
     */
    private static <T extends Activity> ActivityController<T> open(ActivityController<T> built) {
        built.setup();
        if (ShadowChoreographer.isPaused()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        return built.windowFocusChanged(true);
    }

    /**
     * Begins behind the panel and account checks: launches the splash, stores the stand-in's
     * server and account as the splash's login step does, then runs its own content step, which
     * downloads everything and opens the home. True once the home lists the live categories.
     */
    public boolean enterBehindChecks() throws Exception {
        launch(br.com.fenvitia.jshtv.activities.SplashScreenActivity.class, null);
        runContentStep();
        return runUntil("Categorias de Canais", 10000);
    }

    /**
     * On the splash in front: stores the stand-in's server and account as its login step does,
     * then starts its own content step.
     */
    public void runContentStep() throws Exception {
        String url = "http://127.0.0.1:8585/";
        call("saveConnectedServerState", url, "demo", "demo");
        PlayerIptv.setApiUrl(activity(), url);
        PlayerIptv.setUsername(activity(), "demo");
        PlayerIptv.setPassword(activity(), "demo");
        call("downloadAllAndEnter", call("createApi", url), "demo", "demo");
    }

    /**
     * Runs the main looper for that many milliseconds of real and simulated time.
     */
    public void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            if (printStatus) {
                String status = String.join(" | ", texts());
                if (!status.equals(lastStatus)) {
                    System.out.println("screen: " + status.replace('\n', ' '));
                    lastStatus = status;
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    /**
     * Runs until the screen shows the text or the time is up; true if it did.
     */
    public boolean runUntil(String text, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            if (String.join("\n", texts()).contains(text)) {
                return true;
            }
            run(50);
        }
        return String.join("\n", texts()).contains(text);
    }

    /**
     * Opens the activity the app started last, as the system would, and closes the current one
     * if the app finished it; when the current one finishes with nothing started, the one below
     * it comes back.
     */
    private void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            if (controller.get().isFinishing() && !backStack.isEmpty()) {
                controller.pause().stop().destroy();
                controller = backStack.pop();
                controller.restart().resume().windowFocusChanged(true);
                System.out.println("back to: " + controller.get().getClass().getSimpleName());
            }
            return;
        }
        StringBuilder extras = new StringBuilder();
        if (next.getExtras() != null) {
            for (String key : next.getExtras().keySet()) {
                extras.append(' ').append(key).append('=').append(next.getExtras().get(key));
            }
        }
        System.out.println("started: " + next.getComponent().getShortClassName() + extras);
        ActivityController<? extends Activity> previous = controller;
        Class<? extends Activity> target;
        try {
            target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("not opened: " + e.getMessage());
            return;
        }
        // As the system does: the current one pauses, the new one starts, then the old one stops.
        previous.pause();
        controller = open(Robolectric.buildActivity(target, next));
        previous.stop();
        if (previous.get().isFinishing()) {
            previous.destroy();
        } else {
            backStack.push(previous);
        }
    }

    /**
     * Sends one key, down and up, to the window in front; a direction key that nothing handled
     * moves the focus, as the window would.
     */
    public void press(String keyName) throws InterruptedException {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + keyName);
        // Activity.getCurrentFocus() answers the window's focus, as on a device.
        shadowOf(activity()).setCurrentFocus(activity().getWindow().getCurrentFocus());
        Window window = window();
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.getCurrentFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        run(300);
        View focus = window().getCurrentFocus();
        System.out.println("key " + keyName + " -> " + activity().getClass().getSimpleName() + ", focus: " + describe(focus));
    }

    /**
     * The texts of the visible TextViews in the window in front, in layout order.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(window().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String describe(View view) {
        if (view == null) {
            return "none";
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " " + id + text;
    }

    /**
     * Draws the window into target/screens/NN-name.png.
     */
    public File screenshot(String name) throws IOException {
        View decor = window().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
        return file;
    }

    /**
     * Calls one of the current activity's own methods, private ones included.
     */
    public Object call(String methodName, Object... args) throws Exception {
        for (Method method : activity().getClass().getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(activity(), args);
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
