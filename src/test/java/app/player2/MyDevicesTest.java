package app.player2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Remote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MyDevicesTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }

    @After public void down() throws Exception { remote.stop(); }

    @Test public void explore() throws Exception {
        remote.signIn();
        remote.settle(2000);
        System.out.println("S1\n" + remote.screen());
        remote.key("OK");
        System.out.println("S2\n" + remote.screen());
        remote.key("MENU");
        System.out.println("S3\n" + remote.screen());
        for (int i = 0; i < 5; i++) remote.key("DOWN");
        System.out.println("S4\n" + remote.screen());
        remote.key("RIGHT");
        System.out.println("S5\n" + remote.screen());
        remote.key("OK");
        System.out.println("S6\n" + remote.screen());
    }
}
