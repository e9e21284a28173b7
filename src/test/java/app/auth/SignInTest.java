package app.auth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Remote;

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

    @Test
    public void explore() throws Exception {
        long t = System.currentTimeMillis();
        remote.start();
        System.out.println("MAC " + remote.main().playerController.macAddress + " state " + remote.main().playerController.state);
        System.out.println(remote.screen());
        remote.signIn();
        System.out.println("signed in after " + (System.currentTimeMillis() - t) + "\n" + remote.screen());
        remote.key("CHANNEL UP");
        remote.settle(1000);
        System.out.println("lastChannel " + remote.main().settingsStore.getString("Setup", "lastChannel", null));
        remote.restart();
        System.out.println("after restart state " + remote.main().playerController.state + "\n" + remote.screen());
        remote.settle(5000);
        System.out.println("after restart state " + remote.main().playerController.state + " lastChannel " + remote.main().settingsStore.getString("Setup", "lastChannel", null) + "\n" + remote.screen());
        System.out.println(remote.server.command("requests"));
    }
}
