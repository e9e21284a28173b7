package app.dispatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Remote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class MessagesTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }
    @After public void down() throws Exception { remote.stop(); }

    @Test public void explore() throws Exception {
        remote.signIn();
        remote.settle(3000);
        System.out.println("S1\n" + remote.screen());
        System.out.println(remote.operator("send Hello|World text"));
        remote.main().playerController.wakeAuthThread();
        remote.settle(3000);
        System.out.println("S2\n" + remote.screen());
        remote.key("MENU");
        System.out.println("S3\n" + remote.screen());
        for (String k : new String[] {"DOWN", "DOWN", "DOWN", "DOWN", "OK"}) { remote.key(k); System.out.println("K " + k + "\n" + remote.screen()); }
    }
}
