/*
 * Drives the app's sign-in flow under Robolectric against a scripted server reached through
 * Remote. Remote starts, restarts and stops the app and relays operator and server commands. Each
 * test gets a new Remote in up and stops it in down. The helpers read the authenticator's state,
 * the focused view and the server's hit counters. The tests assert on state changes, on-screen
 * text, stored settings and the requests the server saw.
 */
package app.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import app.auth.Authenticator.AuthState;

import br.com.globallive.oletv.R;

import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SignInTest {
    Remote remote;

    @Before
    public void up() throws Exception {
        remote = new Remote();
    }

    @After
    public void down() throws Exception {
        remote.stop();
    }

    /**
     * Reads through main() on each call, so it follows the new activity after a restart.
     */
    AuthState state() {
        return remote.main().authenticator.state;
    }

    View focus() {
        return remote.current.getWindow().getDecorView().findFocus();
    }

    /** The system's part of a D-pad key no view takes: focus moves to the next view that way. */
    void next() throws Exception {
        // focusSearch returns null when no view lies below, and this line then throws.
        focus().focusSearch(View.FOCUS_DOWN).requestFocus(View.FOCUS_DOWN);
        remote.settle(300);
    }

    /**
     * The focused view must be an EditText, or the cast throws and the test fails.
     */
    void type(String text) throws Exception {
        ((EditText) focus()).setText(text);
        remote.settle(300);
    }

    String hits(String path) {
        return remote.server.command("hits " + path);
    }

    /**
     * Takes the number from a reply ending "answered N times": "... answered 7 times" gives 7. A
     * reply in any other shape makes parseInt throw.
     */
    int sent(String path) {
        return Integer.parseInt(hits(path).replaceAll(".* answered (\\d+) times", "$1"));
    }

    @Test
    public void settingSurvivesRestart() throws Exception {
        remote.signIn();
        remote.settle(1000);
        remote.key("OK");
        remote.key("CHANNEL UP");
        String channel = remote.main().settingsStore.getString("Setup", "lastChannel", null);
        assertNotNull(channel);
        remote.restart();
        // The stored session must bring the restarted app to ACTIVE within 20 s before the store
        // is read.
        remote.waitFor(() -> state() == AuthState.ACTIVE, 20000);
        remote.settle(1000);
        assertEquals(channel, remote.main().settingsStore.getString("Setup", "lastChannel", null));
    }

    @Test
    public void oldPreferencesMoveIntoTheStoreOnce() throws Exception {
        SharedPreferences old = RuntimeEnvironment.getApplication().getSharedPreferences("Setup", 0);
        // commit writes synchronously, so the legacy values are in place before start. Start must
        // empty the old file, and after a restart both values must come back from the settings
        // store.
        old.edit().putString("lastChannel", "3").putBoolean("subtitleActive", true).commit();
        remote.start();
        assertTrue(old.getAll().isEmpty());
        remote.restart();
        assertEquals("3", remote.main().settingsStore.getString("Setup", "lastChannel", null));
        assertTrue(remote.main().settingsStore.getBoolean("Setup", "subtitleActive", false));
    }

    @Test
    public void newDeviceWaitsForTheOperatorThenSignsIn() throws Exception {
        remote.start();
        // A device without a stored session registers a request id. The server must list it, the
        // screen must show it, and a wake lock must be held while waiting.
        assertEquals(AuthState.WAITING, state());
        String id = remote.main().authenticator.requestId;
        assertTrue(remote.server.command("requests").contains("registration " + id));
        assertTrue(remote.screen(), remote.screen().contains("not activated yet") && remote.screen().contains(id));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Holding refreshLock stops channel loading from finishing, so the LOADING screen can be
        // checked. The finally releases it even if an assertion fails, letting the app go on to
        // ACTIVE.
        remote.main().channelLoader.refreshLock.acquire();
        try {
            remote.operator("link " + id);
            remote.waitFor(() -> state() == AuthState.LOADING, 15000);
            remote.settle(300);
            assertTrue(remote.screen(), remote.screen().contains("Loading channels"));
        } finally {
            remote.main().channelLoader.refreshLock.release();
        }
        remote.waitFor(() -> state() == AuthState.ACTIVE, 15000);
        remote.settle(500);
        assertNotNull(remote.main().playerFragment);
        assertFalse(remote.screen().contains("not activated yet"));
        // The wake lock taken while waiting must be released once the device is active.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void storedTokenGoesStraightInUntilTheServerForgetsIt() throws Exception {
        remote.signIn();
        remote.settle(1000);
        String device = remote.main().authenticator.getDeviceId();
        // Hit counts are captured before the restart. Afterwards e8 must be unchanged, e12 must
        // have been hit again and no request may be pending.
        String linked = hits("e8"), tokenChecks = hits("e12");
        remote.restart();
        remote.waitFor(() -> state() == AuthState.ACTIVE, 20000);
        remote.settle(1000);
        assertEquals(device, remote.main().authenticator.getDeviceId());
        assertEquals(linked, hits("e8"));
        assertNotEquals(tokenChecks, hits("e12"));
        assertEquals("nothing pending", remote.server.command("requests"));

        remote.stopApp();
        // Once the server forgets the device, the next start must register a new request.
        remote.operator("forget " + device);
        remote.start();
        remote.waitFor(() -> state() == AuthState.WAITING, 10000);
        String id = remote.main().authenticator.requestId;
        assertTrue(remote.server.command("requests").contains("registration " + id));

        // The link reply's last space-separated word is taken as the device id and forgotten at
        // once. The app must then end in STOPPED and show a refused message.
        remote.operator("forget " + remote.operator("link " + id).replaceAll(".* ", ""));
        remote.waitFor(() -> state() == AuthState.STOPPED, 15000);
        remote.settle(300);
        assertTrue(remote.screen(), remote.screen().contains("refused"));
    }

    @Test
    public void refusedRefreshOrRegistrationWaitsBeforeTheNextTry() throws Exception {
        remote.signIn();
        String device = remote.main().authenticator.getDeviceId();
        int refreshes = sent("e13");
        // With e13 failing, waking the auth thread may send at most two e13 requests within 1.5 s.
        remote.operator("fail e13");
        // the session refresh the authenticator makes every 15 minutes
        remote.main().authenticator.wakeAuthThread();
        remote.settle(1500);
        assertTrue(hits("e13"), sent("e13") - refreshes <= 2);

        remote.stopApp();
        remote.operator("forget " + device);
        // The same bound applies to registration: with e10 failing, a fresh start may send at most
        // two e10 requests.
        remote.operator("fail e10");
        int registrations = sent("e10");
        remote.start();
        assertTrue(hits("e10"), sent("e10") - registrations <= 2);
    }

    @Test
    public void loginFromTheLoginScreen() throws Exception {
        remote.start();
        // A username and a wrong password are typed, moving down with next between fields. OK must
        // produce the login_failed toast.
        type("demo");
        next();
        type("wrong");
        next();
        remote.key("OK");
        remote.settle(1000);
        assertEquals(remote.main().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        // With the server's limit at 2, the right password must list both named devices, and the
        // state stays WAITING.
        remote.operator("limit 2");
        remote.main().findViewById(R.id.loginPassword).requestFocus();
        type("demo1234");
        next();
        remote.key("OK");
        remote.settle(1000);
        String screen = remote.screen();
        assertTrue(screen, screen.contains("Box da sala") && screen.contains("Stick do quarto"));
        assertEquals(AuthState.WAITING, state());

        // OK, a move down and OK again act on that list. The app must reach ACTIVE, and the server
        // must then report no device d-1.
        remote.key("OK");
        next();
        remote.key("OK");
        remote.waitFor(() -> state() == AuthState.ACTIVE, 10000);
        assertTrue(remote.server.command("forget d-1").startsWith("no device"));
    }

    @Test
    public void forcedUpdateMovesToUpdating() throws Exception {
        // With the server forcing an update, start must end in UPDATING with the Updating screen
        // shown. It must also launch a VIEW intent for update.apk at the server's base URL.
        remote.operator("update force");
        remote.start();
        remote.waitFor(() -> state() == AuthState.UPDATING, 10000);
        remote.settle(300);
        assertTrue(remote.screen(), remote.screen().contains("Updating"));
        Intent intent = shadowOf(remote.main()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(remote.server.baseUrl() + "update.apk", intent.getDataString());
    }

    @Test
    public void uncaughtExceptionIsReportedBeforeTheProcessEnds() throws Exception {
        remote.start();
        final int[] exit = {-1};
        // The manager records the status passed to System.exit and throws instead, so the test JVM
        // keeps running. checkPermission allows everything else, including the
        // setSecurityManager(null) in the finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom in a worker");
            });
            thread.start();
            // The uncaught-exception handler runs on the worker before it ends, so join returns
            // only after the crash has been handled.
            thread.join();
        } finally {
            System.setSecurityManager(null);
        }
        // If exit is never called, exit[0] stays -1; the handling must exit with status 2 after
        // sending exactly one crash report naming the worker's exception.
        assertEquals(2, exit[0]);
        String reports = remote.server.command("crashes");
        assertTrue(reports, reports.startsWith("1 crash reports") && reports.contains("java.lang.IllegalStateException: boom in a worker"));
    }
}
