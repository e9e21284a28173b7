/*
 * Watches channels end to end: it signs in, waits for ExoPlayer to be READY on a given channel
 * number, and zaps with channel keys, typed digits, the last-channel key and media-session
 * buttons. Other tests check the banner pager, the retries of unavailable or failed streams, track
 * selection, and BACK closing one pane at a time. plays is the point at which most tests wait
 * after a key. page and selected read the banner holder and ExoPlayer's track groups. mediaButton
 * reaches the platform session's private callback stub by reflection, so its key takes the same
 * route a system media key would.
 */
package app.player2;

import android.content.Intent;
import android.media.session.MediaSession;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;

import app.epg.EpgPagerAdapter;
import app.model.Channel;

import br.com.globallive.oletv.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playback.TrackSelectionHelper;

import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class WatchTvTest {
    Remote remote;

    @Before public void up() throws Exception {
        remote = new Remote();
    }

    @After public void down() throws Exception { remote.stop(); }

    PlayerFragment fragment() {
        return (PlayerFragment) remote.main().playerFragment;
    }

    /** Waits until the channel of that number is current and ExoPlayer is READY on its stream. */
    void plays(String number) throws InterruptedException {
        // Each check guards the next: the fragment is null before sign-in and the current item may
        // not be a Channel. The wait allows up to 20 s for READY.
        remote.waitFor(() -> fragment() != null && fragment().player.getCurrentItem() instanceof Channel
                && number.equals(((Channel) fragment().player.getCurrentItem()).number)
                && fragment().player.exoPlayer.getPlaybackState() == Player.STATE_READY, 20000);
    }

    String number() {
        return ((Channel) fragment().player.getCurrentItem()).number;
    }

    void lastChannelKey() throws InterruptedException {
        // Sends a full press, key down and then key up, straight to the front activity, then
        // settles for 700 ms.
        remote.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_LAST_CHANNEL));
        remote.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_LAST_CHANNEL));
        remote.settle(700);
    }

    /** A media key as the system hands it to the app's media session. */
    void mediaButton(int code) throws Exception {
        // Reads MediaSession's private mCbStub from the platform session that the player's
        // mediaSession wraps.
        Object stub = field(MediaSession.class, "mCbStub").get(fragment().player.mediaSession.getMediaSession());
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Calls the stub's onMediaButton by reflection with an ACTION_MEDIA_BUTTON intent that
        // carries a key-down event.
        stub.getClass().getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class, ResultReceiver.class)
                .invoke(stub, "android", 0, 1000, intent, 0, null);
        remote.settle(500);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that class itself; setAccessible lets the
        // test read private ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The banner page the pager shows. */
    EpgPagerAdapter.ProgramItemHolder page() {
        PlayerFragment f = fragment();
        for (Object o : f.pagerAdapter.holders) {
            EpgPagerAdapter.ProgramItemHolder h = (EpgPagerAdapter.ProgramItemHolder) o;
            // The pager keeps holders for more than one page, so the one wanted is the shown
            // holder whose channel is the same object as the current page's channel.
            if (h.channel == f.pagerAdapter.getChannel(f.channelPager.getCurrentItem()) && h.itemView.isShown()) return h;
        }
        throw new AssertionError("no banner page\n" + remote.screen());
    }

    boolean selected(Tracks tracks, int type, String language) {
        for (Tracks.Group g : tracks.getGroups()) {
            // Matches a group by type and by its first track's language, then reports whether that
            // group is selected.
            if (g.getType() == type && language.equals(g.getTrackFormat(0).language)) return g.isSelected();
        }
        throw new AssertionError("no track " + language);
    }

    @Test public void playsTheFirstChannelWithItsBannerThenTheLastOne() throws Exception {
        remote.signIn();
        plays("001");
        remote.key("OK");
        // After two OK presses the banner pager is expected to be visible on the current channel.
        remote.key("OK");
        EpgPagerAdapter.ProgramItemHolder page = page();
        Channel channel = (Channel) fragment().player.getCurrentItem();
        assertEquals(View.VISIBLE, fragment().channelPagerContainer.getVisibility());
        assertEquals("001", page.channelNumberView.getText().toString());
        assertEquals("Rede Um", page.channelNameView.getText().toString());
        assertEquals(channel.getCurrentProgram().title, page.programTitleView.getText().toString());
        // The title shown is the programme whose time window contains now.
        assertTrue(channel.getCurrentProgram().start <= System.currentTimeMillis() && System.currentTimeMillis() < channel.getCurrentProgram().end);

        remote.key("CHANNEL UP");
        plays("002");
        // After the restart the app comes back on 002, the last channel played, not on 001.
        remote.restart();
        plays("002");
    }

    @Test public void zapsWithChannelKeysAndTypedNumbers() throws Exception {
        remote.signIn();
        plays("001");
        remote.key("OK");
        remote.key("CHANNEL UP");
        plays("002");
        assertEquals("002", page().channelNumberView.getText().toString());
        remote.key("CHANNEL DOWN");
        plays("001");
        // RIGHT only pages the banner to 002; the channel playing stays 001.
        remote.key("RIGHT");
        assertEquals("002", page().channelNumberView.getText().toString());
        assertEquals("001", number());

        // A typed digit shows at once, padded to three places, but does not tune until the entry
        // pause ends.
        remote.key("3");
        assertEquals(View.VISIBLE, fragment().channelDisplay.getVisibility());
        assertEquals("003", fragment().channelDisplay.getText().toString());
        assertEquals("001", number());
        remote.settle(3000);
        plays("003");
        assertEquals(View.GONE, fragment().channelDisplay.getVisibility());
        // Tuning by number hides both the number display and the guide.
        assertEquals(View.GONE, fragment().epgContainer.getVisibility());

        remote.key("9");
        remote.key("9");
        assertEquals("099", fragment().channelDisplay.getText().toString());
        remote.settle(3000);
        assertEquals(View.GONE, fragment().channelDisplay.getVisibility());
        // After the pause the display hides again, and the channel stays on 003 because 099 is not
        // played.
        assertEquals("003", number());

        remote.key("0");
        remote.key("0");
        // Three digits form a full number; plays then waits for 005.
        remote.key("5");
        plays("005");
    }

    @Test public void anUnavailableChannelShowsTheMessageAndPlaysAtTheNextRetry() throws Exception {
        // The box's own minute tick retries too, so the test starts early in a minute and only its own tick falls in.
        long intoMinute = System.currentTimeMillis() % 60000;
        if (intoMinute > 30000) Thread.sleep(60000 - intoMinute + 100);
        // The same command is sent again before the tick below, after which the channel plays.
        remote.operator("unavailable 101");
        remote.signIn();
        remote.waitFor(() -> fragment() != null && fragment().mediaMessage.isShown(), 20000);
        assertEquals("This content is not available right now.", fragment().mediaMessage.getText().toString());
        remote.settle(3000);
        // In 3 s without a tick, the stream was requested only once.
        assertEquals("e27 answered 1 times", remote.operator("hits e27"));
        remote.operator("unavailable 101");
        // The minute tick makes the app request the stream again.
        remote.current.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        plays("001");
        assertFalse(fragment().mediaMessage.isShown());
    }

    @Test public void aFailedStreamRequestIsRetriedOnlyWhileItsChannelIsCurrent() throws Exception {
        remote.signIn();
        plays("001");
        Channel one = (Channel) fragment().player.getCurrentItem();
        String before = remote.operator("hits e27");
        // A null reply for one.next, the channel after the current one, changes nothing because
        // that channel is not current.
        fragment().player.handleStreamResponse(one.next, null);
        // An empty JSON reply for the current channel counts as a failure and leads to a later
        // request.
        fragment().player.handleStreamResponse(one, new JSONObject());
        remote.settle(2000);
        assertEquals(before, remote.operator("hits e27"));
        remote.settle(2000);
        // No new request within the first 2 s, and exactly one within 4 s.
        assertEquals("e27 answered 2 times", remote.operator("hits e27"));
        plays("001");
    }

    @Test public void listsTheTracksAndSelectsTheChosenOne() throws Exception {
        remote.signIn();
        plays("001");
        TrackSelectionHelper tracks = fragment().player.trackSelectionHelper;
        // The test stream has two audio tracks and one subtitle track, with Portuguese audio
        // selected first.
        assertEquals(2, tracks.audioTrackCount);
        assertEquals(1, tracks.textTrackCount);
        assertTrue(selected(fragment().player.exoPlayer.getCurrentTracks(), C.TRACK_TYPE_AUDIO, "pt"));
        remote.key("OK");
        remote.key("OK");
        // Three OK presses bring up the buttons pane.
        remote.key("OK");
        assertTrue(fragment().buttonsPane.isShown());
        // The audio button moves to the other language and reports it in infoMessage.
        fragment().buttonsPane.findViewById(R.id.buttonsPaneAudio).performClick();
        remote.settle(1500);
        assertTrue(selected(fragment().player.exoPlayer.getCurrentTracks(), C.TRACK_TYPE_AUDIO, "en"));
        assertFalse(selected(fragment().player.exoPlayer.getCurrentTracks(), C.TRACK_TYPE_AUDIO, "pt"));
        assertTrue(fragment().infoMessage.getText().toString(), fragment().infoMessage.getText().toString().startsWith("Audio: English"));
        // The subtitle button turns on the single Portuguese subtitle track.
        fragment().buttonsPane.findViewById(R.id.buttonsPaneSubtitle).performClick();
        remote.settle(1500);
        assertTrue(selected(fragment().player.exoPlayer.getCurrentTracks(), C.TRACK_TYPE_TEXT, "pt"));
        assertEquals("Subtitles: Portuguese", fragment().infoMessage.getText().toString());
    }

    @Test public void theLastChannelKeyBringsThePreviousChannelAndBackClosesPanes() throws Exception {
        remote.signIn();
        plays("001");
        remote.key("OK");
        remote.key("CHANNEL UP");
        plays("002");
        // The last-channel key swaps between the two most recent channels in both directions.
        lastChannelKey();
        plays("001");
        lastChannelKey();
        plays("002");

        assertEquals(View.VISIBLE, fragment().channelPagerContainer.getVisibility());
        remote.key("BACK");
        assertEquals(View.GONE, fragment().channelPagerContainer.getVisibility());
        remote.key("MENU");
        assertTrue(fragment().menuPane.isShown());
        remote.key("BACK");
        // BACK removes the menu pane, so the field becomes null rather than the view being hidden.
        remote.waitFor(() -> fragment().menuPane == null, 2000);
        remote.key("GUIDE");
        assertEquals(View.VISIBLE, fragment().epgContainer.getVisibility());
        remote.key("BACK");
        assertEquals(View.GONE, fragment().epgContainer.getVisibility());
        assertEquals("002", number());
        // With no pane left open, BACK leaves fullscreen.
        remote.key("BACK");
        assertFalse(fragment().fullscreenActive);
    }

    @Test public void mediaKeysOfTheSessionZap() throws Exception {
        remote.signIn();
        plays("001");
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        plays("002");
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        plays("001");
    }
}
