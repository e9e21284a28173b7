/*
 * Drives the TV app under Robolectric through a Remote helper: it presses named keys, follows the
 * focused view, and reads back the player's ExoPlayer tracks, the screen text and the server's hit
 * counter. Each test gets a fresh Remote in up and stops it in down. The helpers build on moveTo.
 * choose and ok walk the menu's button column, chooseAge enters a PIN in the parental section, and
 * playing, number and text report what ends up playing or shown. Every test signs in and presses
 * OK before it opens the menu.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Tracks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.Channel;
import br.com.globallive.oletv.R;
import start.Remote;

/** The parental PIN and age limit, and the menu's audio, subtitle and video quality sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SettingsTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }
    @After public void down() throws Exception { remote.stop(); }

    PlayerFragment player() { return (PlayerFragment) remote.main().playerFragment; }

    /** Moves with one key until the view with the id has the focus, or one of its children. */
    void moveTo(String key, int id) throws Exception {
        // The limit of 12 key presses lets a view that is never reached fail the assertion below
        // instead of looping forever. A focused child also counts when its parent has the id, for
        // example a button inside the menuButtons container.
        for (int i = 0; i < 12 && remote.focus().getId() != id && ((View) remote.focus().getParent()).getId() != id; i++) remote.key(key);
        // The screen dump is the failure message, so a miss shows what had the focus.
        assertTrue(remote.screen(), remote.focus().getId() == id || ((View) remote.focus().getParent()).getId() == id);
    }

    /** In the open menu: a section, then one of its options. */
    void choose(int section, int option) throws Exception {
        moveTo("LEFT", R.id.menuButtons);
        moveTo("DOWN", section);
        // moveTo checks the focus before each press, so this presses nothing once DOWN has already
        // reached the section.
        moveTo("UP", section);
        // RIGHT enters the section's options; the option is then found by moving DOWN and taken
        // with OK.
        remote.key("RIGHT");
        moveTo("DOWN", option);
        remote.key("OK");
    }

    /** In the open menu: the OK button. */
    void ok() throws Exception {
        moveTo("LEFT", R.id.menuButtons);
        moveTo("DOWN", R.id.menuButtonOk);
        remote.key("OK");
        // Waits 3000 ms after the OK so that callers read the player only after the menu has
        // applied the choices.
        remote.settle(3000);
    }

    void pin(String digits) throws Exception {
        // Each character is its own key, so "1234" presses 1, 2, 3 and 4; the pause of 1500 ms
        // then lets the PIN be checked.
        for (char digit : digits.toCharArray()) remote.key(String.valueOf(digit));
        remote.settle(1500);
    }

    /** Opens the menu's parental section with the PIN and chooses an age. */
    void chooseAge(String pin, int age) throws Exception {
        remote.key("MENU");
        moveTo("DOWN", R.id.menuButtonParentalControl);
        // The PIN is typed while the parental button has the focus;
        // ageAndChangedPinHoldAfterRestart shows that the options stay GONE until the PIN is
        // accepted.
        pin(pin);
        remote.key("RIGHT");
        moveTo("RIGHT", age);
        remote.key("OK");
    }

    void tune(String digit) throws Exception {
        // One digit is a whole channel number once the entry pause ends; WatchTvTest shows "3"
        // becoming "003". The 4000 ms covers that pause and the start of the stream.
        remote.key(digit);
        remote.settle(4000);
    }

    /**
     * Holds only while the current item is a Channel; any other item throws ClassCastException.
     */
    String number() { return ((Channel) player().player.getCurrentItem()).number; }

    /** What ExoPlayer plays of a track type: the language, the video height, or none. */
    String playing(int type) {
        for (Tracks.Group group : player().player.exoPlayer.getCurrentTracks().getGroups()) {
            // The type check in the loop condition skips groups of other types without walking
            // their tracks.
            for (int i = 0; group.getType() == type && i < group.length; i++) {
                // Gives the first selected track of the type: a video height of 360 becomes
                // "360p", while audio and text give the format's language.
                if (group.isTrackSelected(i)) return type == C.TRACK_TYPE_VIDEO ? group.getTrackFormat(i).height + "p" : group.getTrackFormat(i).language;
            }
        }
        return "none";
    }

    /**
     * Looks the view up in remote.current, the activity in front, and casts it, so the id must
     * belong to a TextView.
     */
    String text(int id) { return ((TextView) remote.current.findViewById(id)).getText().toString(); }

    @Test public void pinPadGuardsAProgrammeAboveTheAge() throws Exception {
        remote.signIn();
        remote.key("OK");
        // The age limit is 16, so the programme on 006 plays and the one on 009 stays behind the
        // PIN.
        chooseAge("1234", R.id.unblockAge16);
        moveTo("DOWN", R.id.menuOptionParentalControlBlockedAdultChannels);
        remote.key("OK");
        ok();
        tune("6");
        assertEquals("006", number());
        assertNull(player().parentalControlPane);
        tune("9");
        assertEquals("009", number());
        assertNotNull(player().parentalControlPane);
        assertTrue(remote.screen(), remote.screen().contains(remote.main().getString(R.string.content_blocked)));
        // The e27 count is taken before unlocking, so the final assertion can show that the right
        // PIN started the stream again.
        String streams = remote.server.command("hits e27");
        // The right PIN on the pad that the buttons pane shows in place of the strips.
        for (int i = 0; i < 3 && player().buttonsPane.getVisibility() != View.VISIBLE; i++) remote.key("OK");
        remote.key("UP");
        // The pad's first key is 1, and each RIGHT with OK enters the next digit, so the loop
        // enters 2, 3 and 4 to form 1234.
        moveTo("LEFT", R.id.parentalControlNumber1);
        remote.key("OK");
        for (int i = 0; i < 3; i++) {
            remote.key("RIGHT");
            remote.key("OK");
        }
        remote.settle(1500);
        assertNull(player().parentalControlPane);
        assertTrue(player().host.parentalControl.unlocked);
        assertTrue(player().player.exoPlayer.getPlayWhenReady());
        assertNotEquals(streams, remote.server.command("hits e27"));

        // Zapping away and back locks the channel again, even though parentalControl.unlocked was
        // true.
        remote.key("CHANNEL DOWN");
        remote.key("CHANNEL UP");
        remote.settle(2000);
        assertNotNull(player().parentalControlPane);
        // Three wrong PINs in a row start a lockout whose message counts down in seconds.
        pin("1111");
        pin("2222");
        pin("3333");
        String blocked = ((TextView) player().parentalControlPane.findViewById(R.id.parentalControlBlocked)).getText().toString();
        assertTrue(blocked, blocked.matches("Too many wrong PINs. Try again in \\d+ s."));
        // During the lockout even the right PIN leaves the pane in place.
        pin("1234");
        assertNotNull(player().parentalControlPane);
        remote.settle(2000);
        String later = ((TextView) player().parentalControlPane.findViewById(R.id.parentalControlBlocked)).getText().toString();
        // Two seconds later the countdown has moved, so the message differs from the earlier one.
        assertFalse(later, later.equals(blocked));
    }

    @Test public void ageAndChangedPinHoldAfterRestart() throws Exception {
        remote.signIn();
        remote.key("OK");
        chooseAge("1234", R.id.unblockAge14);
        moveTo("DOWN", R.id.parentalControlButtonChangePassword);
        remote.key("OK");
        // The new PIN is typed once here; the confirmation is then entered through pinBuffer and
        // pendingAction below.
        pin("4321");
        // The confirmation returns before the server answers, and the message shows once it has.
        player().pinBuffer.append("4321");
        player().pendingAction.run();
        assertEquals("", text(R.id.parentalControlPasswordChangeMessage));
        remote.waitFor(() -> remote.screen().contains(remote.main().getString(R.string.password_changed)), 5000);
        ok();

        remote.restart();
        // After the restart the player must exist and the channels must be loaded before keys
        // reach the menu; this can take up to 30 s.
        remote.waitFor(() -> player() != null && player().host.channelLoader.loaded, 30000);
        remote.key("OK");
        remote.key("MENU");
        moveTo("DOWN", R.id.menuButtonParentalControl);
        // The old PIN no longer opens the options, which shows the change was saved.
        pin("1234");
        assertEquals(View.GONE, player().menuPane.findViewById(R.id.menuPaneParentalControlOptions).getVisibility());
        // The PIN check returns before the server answers, and the options show once it has.
        player().pinBuffer.append("4321");
        player().hidePinRunnable.run();
        assertEquals(View.GONE, player().menuPane.findViewById(R.id.menuPaneParentalControlOptions).getVisibility());
        remote.waitFor(() -> player().menuPane.findViewById(R.id.menuPaneParentalControlOptions).getVisibility() == View.VISIBLE, 5000);
        // The age chosen before the restart is still selected.
        assertTrue(player().menuPane.findViewById(R.id.unblockAge14).isSelected());
        assertFalse(player().menuPane.findViewById(R.id.unblockAge16).isSelected());
        // With every age unblocked, an adult channel still needs the PIN while adult channels are blocked.
        remote.key("RIGHT");
        moveTo("RIGHT", R.id.unblockAge18);
        remote.key("OK");
        ok();
        tune("9");
        assertNotNull(player().parentalControlPane);
    }

    @Test public void menuChoicesReachTheTrackSelectionAndTheScreen() throws Exception {
        remote.signIn();
        remote.key("OK");
        remote.settle(3000);
        // Before any menu choice, the stream plays Portuguese audio and no subtitles.
        assertEquals("pt", playing(C.TRACK_TYPE_AUDIO));
        assertEquals("none", playing(C.TRACK_TYPE_TEXT));
        remote.key("MENU");
        choose(R.id.menuButtonAudio, R.id.menuOptionAudioOriginal);
        choose(R.id.menuButtonSubtitle, R.id.menuOptionSubtitleActive);
        choose(R.id.menuButtonVideo, R.id.menuOptionVideoMaximum);
        ok();
        // Original audio picks the English track, active subtitles the Portuguese one, and maximum
        // video the 360p rendition.
        assertEquals("en", playing(C.TRACK_TYPE_AUDIO));
        assertEquals("pt", playing(C.TRACK_TYPE_TEXT));
        assertEquals("360p", playing(C.TRACK_TYPE_VIDEO));
        // OK shows the info pane, whose labels must match the tracks chosen above.
        remote.key("OK");
        assertEquals("English (Mono)", text(R.id.infoAudio));
        assertEquals("Portuguese", text(R.id.infoSubtitle));
        assertEquals("SD 360p", text(R.id.infoVideo));

        remote.key("MENU");
        // When the menu opens again it marks the stored video choice.
        assertTrue(((RadioButton) remote.current.findViewById(R.id.menuOptionVideoMaximum)).isChecked());
        choose(R.id.menuButtonSubtitle, R.id.menuOptionSubtitleInactive);
        choose(R.id.menuButtonVideo, R.id.menuOptionVideoMinimum);
        ok();
        assertEquals("none", playing(C.TRACK_TYPE_TEXT));
        assertEquals("180p", playing(C.TRACK_TYPE_VIDEO));
        // The minimum choice is also stored under Setup/videoPreference as "MINIMUM".
        assertEquals("MINIMUM", player().settings.getString("Setup", "videoPreference", null));
        remote.key("OK");
        assertEquals("Disabled", text(R.id.infoSubtitle));
        assertEquals("SD 180p", text(R.id.infoVideo));
    }
}
