/*
 * Tests the add-a-device flow. newDevice sets the server's device limit, signs in and walks the
 * menu to "new device", which offers scanning or an activation code. Camera.install is set up
 * before Remote starts the app, and open reads the camera that the scanner activity holds. The
 * tests check the camera opened, its release on pause and reopening on resume. They also check
 * that a scan closes the scanner and returns to MainActivity with the authenticator ACTIVE, and
 * that BACK does the same without a scan.
 */
package br.tv.ole.oletv;

import android.app.Activity;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import app.auth.Authenticator;
import app.player2.PlayerFragment;
import br.com.globallive.oletv.R;
import start.Camera;
import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ScannerTest {
    Remote remote;

    @Before public void up() throws Exception {
        Camera.install();
        remote = new Remote();
    }

    @After public void down() throws Exception { remote.stop(); }

    void keys(String... names) throws Exception {
        for (String name : names) remote.key(name);
    }

    /** Signs in, opens My devices with room for one more device and presses "new device". */
    void newDevice() throws Exception {
        // A limit of 4 leaves room for one more device, so the "new device" entry can be chosen.
        remote.server.command("limit 4");
        remote.signIn();
        remote.settle(1000);
        // The menu is reached by counting key presses, so adding or reordering menu entries breaks
        // this path.
        keys("OK", "MENU", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "RIGHT", "DOWN", "DOWN", "DOWN", "OK");
    }

    @Test public void newDeviceOffersScanOrCode() throws Exception {
        newDevice();
        // The screen dump lists each option as "] label" followed by a newline.
        assertTrue(remote.screen().contains("] " + remote.main().getString(R.string.new_device_scan) + "\n"));
        assertTrue(remote.screen().contains("] " + remote.main().getString(R.string.new_device_code) + "\n"));
        keys("DOWN", "OK");
        View code = ((PlayerFragment) remote.main().playerFragment).menuPane.findViewById(R.id.deviceActivationCode);
        // The code view counts as ready once it is shown and has a tag; the wait allows up to 5 s.
        remote.waitFor(() -> code.isShown() && code.getTag() != null, 5000);
    }

    @Test public void scansOnBackCamera() throws Exception {
        newDevice();
        keys("OK");
        assertTrue(remote.current instanceof ScannerActivity);
        remote.waitFor(() -> open() != null, 5000);
        // The scanner opened camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        android.hardware.Camera camera = open();
        // Pausing the activity releases the camera, and resuming it opens a camera again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(remote.current);
        assertTrue(shadowOf(camera).isReleased());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(remote.current);
        remote.waitFor(() -> open() != null, 5000);
        Activity scanner = remote.current;
        // The scan must be taken; the app then signs the device in and closes the scanner.
        assertTrue(Camera.scan(scanner, "hello"));
        remote.settle(500);
        remote.follow();
        assertTrue(scanner.isFinishing());
        assertEquals(remote.main(), remote.current);
        assertEquals(Authenticator.AuthState.ACTIVE, remote.main().authenticator.state);
        keys("OK", "OK");
        assertTrue(remote.current instanceof ScannerActivity);
        // Leaving the scanner with BACK returns to MainActivity and leaves the sign-in state
        // unchanged.
        keys("BACK");
        assertEquals(remote.main(), remote.current);
        assertEquals(Authenticator.AuthState.ACTIVE, remote.main().authenticator.state);
    }

    android.hardware.Camera open() {
        try {
            return Camera.open(remote.current);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
