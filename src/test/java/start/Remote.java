package start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.auth.Authenticator;

import br.tv.ole.core.persistence.DatabaseHelper;
import br.tv.ole.oletv.MainActivity;

import stubs.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The remote control and the viewer's eyes, shared by the start (Session) and the tests: runs the API replacement on a
 * free loopback port and MainActivity under Robolectric, sends keys, types text and reads the screen.
 */
public final class Remote {

    static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("UP", KeyEvent.KEYCODE_DPAD_UP), Map.entry("DOWN", KeyEvent.KEYCODE_DPAD_DOWN),
            Map.entry("LEFT", KeyEvent.KEYCODE_DPAD_LEFT), Map.entry("RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT),
            Map.entry("OK", KeyEvent.KEYCODE_DPAD_CENTER), Map.entry("BACK", KeyEvent.KEYCODE_BACK),
            Map.entry("MENU", KeyEvent.KEYCODE_MENU), Map.entry("GUIDE", KeyEvent.KEYCODE_GUIDE),
            Map.entry("CHANNEL UP", KeyEvent.KEYCODE_CHANNEL_UP), Map.entry("CHANNEL DOWN", KeyEvent.KEYCODE_CHANNEL_DOWN),
            Map.entry("DEL", KeyEvent.KEYCODE_DEL));

    public final ApiServer server;
    public ActivityController<MainActivity> controller;
    public Activity current;

    public Remote() throws java.io.IOException {
        server = ApiServer.start(Integer.getInteger("api.port", 0));
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    /** Starts the app as the box does, and lets it run for a moment. */
    public MainActivity start() throws InterruptedException {
        return start(null);
    }

    /** Starts the app with that intent (null: from the launcher). */
    public MainActivity start(Intent intent) throws InterruptedException {
        Box.prepare();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        current = controller.get();
        settle(2000);
        return controller.get();
    }

    /** Ends the app's process (activity, database) and starts it again on the same storage. */
    public MainActivity restart() throws Exception {
        stopApp();
        return start();
    }

    public void stopApp() throws Exception {
        controller.pause().stop().destroy();
        settle(300);
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper database = (DatabaseHelper) instance.get(null);
        if (database != null) database.close();
        instance.set(null, null);
    }

    public void stop() throws Exception {
        stopApp();
        server.stop();
    }

    /** Starts the app, links its registration as the operator would, and waits until it is ACTIVE and shows the player. */
    public MainActivity signIn() throws Exception {
        start();
        waitFor(() -> server.command("requests").contains("registration "), 10000);
        operator("link " + server.command("requests").replaceAll("(?s).*registration (\\S+).*", "$1"));
        waitFor(() -> main().authenticator.state == Authenticator.AuthState.ACTIVE && main().playerFragment != null, 30000);
        return main();
    }

    /** Runs the app until the condition holds, and then until the display's next frame shows it; fails after the given time. */
    public void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen:\n" + screen());
            settle(100);
        }
        settle(50);
    }

    public MainActivity main() {
        return controller.get();
    }

    /** A key of the remote: UP DOWN LEFT RIGHT OK BACK MENU GUIDE "CHANNEL UP" "CHANNEL DOWN" DEL or a digit. */
    public void key(String name) throws InterruptedException {
        key(code(name));
    }

    static int code(String name) {
        return name.matches("\\d") ? KeyEvent.KEYCODE_0 + (name.charAt(0) - '0') : KEYS.get(name.toUpperCase());
    }

    /** A key held down for a second (a long press). */
    public void hold(String name) throws InterruptedException {
        View window = top();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code(name)));
        settle(1000);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code(name)));
        settle(700);
        follow();
    }

    /** A key by its code; an arrow that no view takes moves the focus, as the system's input stage does. */
    public void key(int code) throws InterruptedException {
        View window = top();
        boolean taken = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focus = focus();
        if (!taken && direction != 0) {
            View next = focus == null ? null : focus.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            } else if (focus == null) {
                window.restoreDefaultFocus();
            }
        }
        settle(700);
        follow();
    }

    public View focus() {
        return top().findFocus();
    }

    /** The window keys go to: the last one shown (a dialog or a popup menu over the activity). */
    public View top() {
        View top = current.getWindow().getDecorView();
        for (View root : roots()) {
            if (root.isShown()) top = root;
        }
        return top;
    }

    static java.util.List<View> roots() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        java.util.List<View> roots = new java.util.ArrayList<>();
        for (String name : windows.getViewRootNames()) roots.add(windows.getRootView(name));
        return roots;
    }

    public static boolean isKey(String line) {
        return KEYS.containsKey(line.toUpperCase()) || line.matches("\\d");
    }

    /** Types text into the focused field; false when no text field has focus. */
    public boolean type(String text) throws InterruptedException {
        View focus = focus();
        if (!(focus instanceof EditText)) return false;
        ((EditText) focus).getText().append(text);
        settle(300);
        return true;
    }

    public String operator(String line) throws InterruptedException {
        String answer = server.command(line);
        settle(500);
        return answer;
    }

    /**
     * When the looper last ran: the next step makes up for all the real time since, between settles too, and ticks if
     * a minute began meanwhile.
     */
    long last = System.currentTimeMillis();
    Bitmap frame;

    /**
     * Runs the main looper as real time passes, so replies of background requests are handled, and does what the
     * box's system does meanwhile: the minute tick, the services the app starts, a drawn frame of each shown window.
     */
    public void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Application app = RuntimeEnvironment.getApplication();
        do {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            boolean minuteBegan = now / 60000 != last / 60000;
            last = now;
            if (minuteBegan) {
                Intent tick = new Intent(Intent.ACTION_TIME_TICK);
                for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(tick)) receiver.onReceive(app, tick);
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(type(service).asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            for (View root : roots()) {
                if (!root.isShown() || root.getWidth() == 0) continue;
                surfaces(root);
                if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                drawingTime(root);
                root.draw(new Canvas(frame));
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The frame's time, which animations run on: the display sets it on each frame it draws. */
    static void drawingTime(View root) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    final Set<SurfaceHolder.Callback> told = new HashSet<>();

    /** The box's display gives each shown surface view its surface. */
    void surfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof SurfaceView) Camera.surface((SurfaceView) view, told);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
    }

    static Class<?> type(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** The TV home screen: the recommendation cards the app posted, "id title | text" a line. */
    public String home() {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification card : shadowOf(notifications()).getActiveNotifications()) {
            Bundle extras = card.getNotification().extras;
            out.append(card.getId()).append(' ').append(extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    /** Picks a card on the home screen: the app is stopped and started again with the card's intent. */
    public MainActivity home(int id) throws Exception {
        Intent open = shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent();
        stopApp();
        return start(open);
    }

    final Map<Activity, ActivityController<? extends Activity>> others = new java.util.HashMap<>();

    /**
     * Starts the activity the current one asked for, as the system would, stopping MainActivity under it (which is
     * brought back, not started again); when the other one ends, MainActivity comes back.
     */
    public void follow() throws InterruptedException {
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null && next.getComponent() != null && !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            if (current == controller.get()) controller.pause().stop();
            ActivityController<? extends Activity> other = Robolectric.buildActivity(type(next).asSubclass(Activity.class), next).setup();
            others.put(other.get(), other);
            current = other.get();
            settle(500);
        }
        if (current.isFinishing() && current != controller.get()) {
            others.remove(current).pause().stop().destroy();
            current = controller.get();
            controller.restart().resume();
            settle(500);
        }
    }

    /** The visible texts of the screen, one "[id] text" a line, and the focused view. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) texts(root, out);
        View focus = focus();
        out.append("focus: ").append(focus == null ? "none" : name(focus)
                + (focus instanceof TextView ? " \"" + ((TextView) focus).getText() + "\"" : ""));
        return out.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(name(view)).append("] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
