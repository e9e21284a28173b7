package app.epg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Remote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ExploreI9Test {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }
    @After public void down() throws Exception { remote.stop(); }

    void show(String what) { System.out.println("==== " + what + "\n" + remote.screen()); }

    @Test public void explore() throws Exception {
        remote.signIn();
        remote.settle(3000);
        show("signed in");
        for (String k : new String[]{"OK", "OK", "OK", "UP", "UP", "DOWN", "DOWN", "DOWN"}) { remote.key(k); show(k); }
    }
}
