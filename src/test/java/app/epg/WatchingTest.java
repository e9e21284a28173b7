package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.model.Channel;
import app.player2.PlayerFragment;
import app.tasks.SwitchTask;
import br.com.globallive.oletv.R;
import start.Remote;

/** The buttons pane's two strips: last watched and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class WatchingTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }
    @After public void down() throws Exception { remote.stop(); }

    PlayerFragment player() { return (PlayerFragment) remote.main().playerFragment; }

    View focus() { return remote.current.getWindow().getDecorView().findFocus(); }

    /** A key of the remote; a direction the app does not use moves the focus, as the box's focus navigation does. */
    void key(String name) throws Exception {
        int code = Remote.isKey(name) && !name.matches("\\d") ? keyCode(name) : 0;
        if (code == 0) { remote.key(name); return; }
        boolean used = remote.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        remote.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!used && direction != 0 && focus() != null && focus().focusSearch(direction) != null) focus().focusSearch(direction).requestFocus(direction);
        remote.settle(700);
    }

    static int keyCode(String name) {
        switch (name) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            default: return 0;
        }
    }

    /** Holds OK down for a second. */
    void longOk() throws Exception {
        remote.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        remote.settle(1000);
        remote.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        remote.settle(2500);
    }

    /** Full screen, then OK until the buttons pane shows. */
    void buttonsPane() throws Exception {
        for (int i = 0; i < 4 && player().buttonsPane.getVisibility() != View.VISIBLE; i++) key("OK");
        assertEquals(R.id.buttonsPaneBack, focus().getId());
    }

    void watch(String key) throws Exception {
        key(key);
        remote.settle(5500);
    }

    String number() { return ((Channel) player().player.getCurrentItem()).number; }

    @Test public void lastWatchedNewestFirstAndOkTunes() throws Exception {
        remote.signIn();
        watch("OK");
        watch("CHANNEL UP");
        watch("CHANNEL UP");
        buttonsPane();
        key("UP");
        assertTrue(remote.screen(), remote.screen().contains("002 Notícias 24"));
        key("RIGHT");
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        key("OK");
        remote.settle(1000);
        assertEquals("001", number());
        assertEquals(View.GONE, player().buttonsPane.getVisibility());
    }

    @Test public void longPressRemovesFromLastWatched() throws Exception {
        remote.signIn();
        watch("OK");
        watch("CHANNEL UP");
        watch("CHANNEL UP");
        buttonsPane();
        key("UP");
        longOk();
        assertEquals("003", number());
        assertEquals(1, player().lastWatchedAdapter.getItemCount());
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        remote.restart();
        remote.waitFor(() -> player() != null && player().host.scheduler.loaded, 30000);
        assertEquals("[001]", player().host.scheduler.recentChannels.stream().map(c -> c.number).toList().toString());
    }

    void favouriteButton() throws Exception {
        buttonsPane();
        for (int i = 0; i < 8 && focus().getId() != R.id.buttonsPaneFavorites; i++) key("RIGHT");
        key("OK");
        remote.settle(1000);
    }

    @Test public void favouriteButtonMarksKeepsAndRemoves() throws Exception {
        remote.signIn();
        key("OK");
        favouriteButton();
        assertTrue(((Channel) player().player.getCurrentItem()).favorite);
        key("UP");
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        key("UP");
        key("UP");
        key("OK");
        remote.settle(2000);
        System.out.println(remote.screen());

        remote.restart();
        remote.waitFor(() -> player() != null && player().host.scheduler.loaded, 30000);
        key("OK");
        buttonsPane();
        key("UP");
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        key("DOWN");
        favouriteButton();
        assertFalse(((Channel) player().player.getCurrentItem()).favorite);
        assertEquals(View.GONE, player().rootLayout.findViewById(R.id.channelFavoritesContainer).getVisibility());
    }

    @Test public void fullFavouritesListSaysSo() throws Exception {
        remote.signIn();
        for (Channel c : player().host.scheduler.channels_.values()) {
            if (!"001".equals(c.number) && player().host.scheduler.channelChain.size() < 10) new SwitchTask(player().host.scheduler, 1, c).run();
        }
        remote.settle(500);
        key("OK");
        favouriteButton();
        assertEquals(remote.main().getString(R.string.favorite_list_full), ShadowToast.getTextOfLatestToast());
        assertFalse(((Channel) player().player.getCurrentItem()).favorite);
    }
}
