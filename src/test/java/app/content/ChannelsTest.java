package app.content;

import static org.junit.Assert.*;

import app.model.Channel;
import app.model.Program;
import br.tv.ole.core.persistence.DatabaseHelper;
import br.tv.ole.oletv.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.Remote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ChannelsTest {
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
        MainActivity app = remote.signIn();
        ChannelLoader loader = app.scheduler;
        System.out.println("byId " + loader.channels_.keySet() + " regular " + loader.sortedChannels_.keySet() + " special " + loader.specialChannels.keySet() + " genres " + loader.categories.keySet());
        System.out.println("db " + DatabaseHelper.getInstance(app).getChannelDao().getAll().size() + " genres " + DatabaseHelper.getInstance(app).getChannelGenreDao().getAll().size());
        remote.settle(3000);
        for (Channel c : loader.channels_.values()) {
            Program p = c.getCurrentProgram();
            System.out.println(c + " now=" + (p == null ? null : p.title + " " + p.start + "-" + p.end) + " next=" + (c.getNextProgram() == null ? null : c.getNextProgram().title));
        }
        System.out.println("current " + app.playerFragment.player.getCurrentItem() + " recent " + loader.recentChannels);
        System.out.println(remote.screen());
    }
}
