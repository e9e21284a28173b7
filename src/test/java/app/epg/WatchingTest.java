/*
 * Drives the player with remote keys to check the buttons pane's two strips, last watched and
 * favourites: their order, tuning on OK, removal by holding OK, what survives a restart, the
 * full-list toast, and one-step focus on a narrow screen. Each test gets a fresh Remote in up and
 * stops it in down, so tests share no state. Helpers open the pane with OK presses and read the
 * tuned channel's number from the player. Most tests first tune and settle on a few channels so
 * the strips have entries.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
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

    /**
     * Looked up on every call rather than kept, since after remote.restart() it can be null until
     * the app reloads, as the waits on player() != null show.
     */
    PlayerFragment player() { return (PlayerFragment) remote.main().playerFragment; }

    /** Holds OK down for a second. */
    void longOk() throws Exception {
        remote.hold("OK");
        remote.settle(1800);
    }

    /** Full screen, then OK until the buttons pane shows. */
    void buttonsPane() throws Exception {
        // At most four OK presses, stopping as soon as the pane is visible; if it never shows, the
        // focus assert below fails.
        for (int i = 0; i < 4 && player().buttonsPane.getVisibility() != View.VISIBLE; i++) remote.key("OK");
        assertEquals(R.id.buttonsPaneBack, remote.focus().getId());
    }

    void watch(String key) throws Exception {
        remote.key(key);
        // Settles 7500 ms after each key, so the tuned channel has played for a while before the
        // next change.
        remote.settle(7500);
    }

    /**
     * Number of the item the player is tuned to, for example "003" after OK and two CHANNEL UP
     * presses in the tests below.
     */
    String number() { return ((Channel) player().player.getCurrentItem()).number; }

    /**
     * After tuning 001, 002 and 003, the last-watched strip lists 002 before 001, newest first and
     * without the channel now playing; OK on 001 tunes it and closes the pane.
     */
    @Test public void lastWatchedNewestFirstAndOkTunes() throws Exception {
        remote.signIn();
        watch("OK");
        watch("CHANNEL UP");
        watch("CHANNEL UP");
        buttonsPane();
        remote.key("UP");
        assertTrue(remote.screen(), remote.screen().contains("002 Notícias 24"));
        remote.key("RIGHT");
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        remote.key("OK");
        remote.settle(1000);
        assertEquals("001", number());
        assertEquals(View.GONE, player().buttonsPane.getVisibility());
    }

    @Test public void longPressRemovesFromTheStrips() throws Exception {
        remote.signIn();
        watch("OK");
        watch("CHANNEL UP");
        watch("CHANNEL UP");
        buttonsPane();
        remote.key("UP");
        longOk();
        // Holding OK on 002 in the strip removed it without tuning it: the player stays on 003 and
        // only 001 remains.
        assertEquals("003", number());
        assertEquals(1, player().lastWatchedAdapter.getItemCount());
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        // The touch event right after a long press (its release) is passed on; the next touch closes the pane.
        touch(player().lastWatchedGrid, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, player().buttonsPane.getVisibility());
        touch(player().lastWatchedGrid, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, player().buttonsPane.getVisibility());
        // Marks 003 as a favourite so the favourites strip has an entry to remove by holding OK.
        favouriteButton();
        remote.key("UP");
        assertTrue(remote.screen(), remote.screen().contains("003 Esporte Total"));
        longOk();
        // Removing the only favourite hides the favourites container and hands focus back to the
        // pane's back button.
        assertFalse(((Channel) player().player.getCurrentItem()).favorite);
        assertEquals(View.GONE, player().rootLayout.findViewById(R.id.channelFavoritesContainer).getVisibility());
        assertEquals(R.id.buttonsPaneBack, remote.focus().getId());
        remote.restart();
        remote.waitFor(() -> player() != null && player().host.channelLoader.loaded, 30000);
        // After the restart the removed 002 is still absent from the loaded recent channels, so
        // the removal was stored and not only dropped from the strip.
        assertFalse(player().host.channelLoader.recentChannels.stream().anyMatch(c -> "002".equals(c.number)));
    }

    /** A touch event on the right end of a strip, beside its tiles. */
    void touch(View strip, int action) throws Exception {
        // Down time and event time are 0, x is one pixel inside the right edge and y is 1, so the
        // event lands in the strip but past its last tile.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, strip.getWidth() - 1, 1, 0));
        remote.settle(500);
    }

    void favouriteButton() throws Exception {
        buttonsPane();
        // Up to eight RIGHT presses to reach the favourites button from the back button; OK then
        // toggles the tuned channel's favourite mark.
        for (int i = 0; i < 8 && remote.focus().getId() != R.id.buttonsPaneFavorites; i++) remote.key("RIGHT");
        remote.key("OK");
        remote.settle(1000);
    }

    /**
     * Marks 001, checks the icon, the strip and the guide's FAVORITES filter, then after a restart
     * finds it still marked and unmarks it.
     */
    @Test public void favouriteButtonMarksKeepsAndRemoves() throws Exception {
        remote.signIn();
        remote.key("OK");
        favouriteButton();
        assertTrue(((Channel) player().player.getCurrentItem()).favorite);
        assertEquals(R.drawable.icon_favorites_on, shadowOf(((ImageView) remote.current.findViewById(R.id.buttonsPaneFavoritesIcon)).getDrawable()).getCreatedFromResId());
        remote.key("UP");
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        remote.key("GUIDE");
        remote.current.findViewById(R.id.epgShowCategories).performClick();
        remote.current.getWindow().getDecorView().findViewWithTag("FAVORITES").performClick();
        remote.settle(1500);
        // The filter keeps 001 and drops 002, which was never marked.
        assertTrue(remote.screen(), remote.screen().contains("Rede Um") && !remote.screen().contains("Notícias 24"));
        remote.key("BACK");

        remote.restart();
        remote.waitFor(() -> player() != null && player().host.channelLoader.loaded, 30000);
        remote.key("OK");
        buttonsPane();
        remote.key("UP");
        assertTrue(remote.screen(), remote.screen().contains("001 Rede Um"));
        // DOWN returns focus from the strip to the back button, which favouriteButton asserts
        // before stepping RIGHT.
        remote.key("DOWN");
        favouriteButton();
        assertFalse(((Channel) player().player.getCurrentItem()).favorite);
        assertEquals(View.GONE, player().rootLayout.findViewById(R.id.channelFavoritesContainer).getVisibility());
    }

    /** Ten favourites besides 001, marked by the loader's toggle as the guide's long press marks them. */
    void tenFavourites() throws Exception {
        // Walks the loader's channels in map order, skipping 001 and stopping once ten are marked;
        // each SwitchTask runs on its own thread and is joined before the next, so the toggles run
        // one at a time.
        for (Channel c : player().host.channelLoader.channelsById.values()) {
            if (!"001".equals(c.number) && player().host.channelLoader.favoriteChannels.size() < 10) {
                Thread toggle = new Thread(new SwitchTask(player().host.channelLoader, 1, c));
                toggle.start();
                toggle.join();
            }
        }
        remote.settle(500);
        remote.key("OK");
    }

    @Test public void fullFavouritesListSaysSo() throws Exception {
        remote.signIn();
        tenFavourites();
        favouriteButton();
        // An eleventh favourite is refused with the favorite_list_full toast, and 001 stays
        // unmarked.
        assertEquals(remote.main().getString(R.string.favorite_list_full), ShadowToast.getTextOfLatestToast());
        assertFalse(((Channel) player().player.getCurrentItem()).favorite);
    }

    /** On a narrow screen the strip's holders are recycled while it scrolls; LEFT and RIGHT still step one channel. */
    @Test @Config(qualifiers = "w640dp-h360dp-land-television-mdpi")
    public void longFavouritesStripStepsOneByOne() throws Exception {
        remote.signIn();
        tenFavourites();
        buttonsPane();
        remote.key("UP");
        // RIGHT moves focus from position 0 up to 9 one step at a time and LEFT walks back down to
        // 0, checked against the adapter position of the focused holder after every key.
        for (int i = 1; i < 10; i++) {
            remote.key("RIGHT");
            assertEquals(i, player().favoritesGrid.getChildAdapterPosition(remote.focus()));
        }
        for (int i = 8; i >= 0; i--) {
            remote.key("LEFT");
            assertEquals(i, player().favoritesGrid.getChildAdapterPosition(remote.focus()));
        }
    }

    @Test public void channelWithoutProgrammeShowsNumberAndName() throws Exception {
        remote.signIn();
        watch("OK");
        watch("CHANNEL UP");
        // The guide answers with no programmes for 001.
        player().host.channelLoader.parsePrograms(player().host.channelLoader.getChannelById(101), new JSONArray());
        buttonsPane();
        remote.key("UP");
        // With no programme to show, the name field falls back to the channel's number and name.
        assertEquals("001 Rede Um", ((TextView) remote.current.findViewById(R.id.buttonsPaneChannelName)).getText().toString());
    }
}
