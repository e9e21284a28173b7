package app.player2;

import static org.junit.Assert.assertEquals;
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

import br.com.globallive.oletv.R;
import start.Remote;

/** The menu's audio, subtitle and video quality sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class SettingsMenuTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }
    @After public void down() throws Exception { remote.stop(); }

    PlayerFragment player() { return (PlayerFragment) remote.main().playerFragment; }

    /** Moves with one key until the view with the id has the focus, or one of its children. */
    void moveTo(String key, int id) throws Exception {
        for (int i = 0; i < 12 && remote.focus().getId() != id && ((View) remote.focus().getParent()).getId() != id; i++) remote.key(key);
        assertTrue(remote.screen(), remote.focus().getId() == id || ((View) remote.focus().getParent()).getId() == id);
    }

    /** In the open menu: a section, then one of its options. */
    void choose(int section, int option) throws Exception {
        moveTo("LEFT", R.id.menuButtons);
        moveTo("DOWN", section);
        moveTo("UP", section);
        remote.key("RIGHT");
        moveTo("DOWN", option);
        remote.key("OK");
    }

    /** In the open menu: the OK button. */
    void ok() throws Exception {
        moveTo("LEFT", R.id.menuButtons);
        moveTo("DOWN", R.id.menuButtonOk);
        remote.key("OK");
        remote.settle(3000);
    }

    /** What ExoPlayer plays of a track type: the language, the video height, or none. */
    String playing(int type) {
        for (Tracks.Group group : player().player.exoPlayer.getCurrentTracks().getGroups()) {
            for (int i = 0; group.getType() == type && i < group.length; i++) {
                if (group.isTrackSelected(i)) return type == C.TRACK_TYPE_VIDEO ? group.getTrackFormat(i).height + "p" : group.getTrackFormat(i).language;
            }
        }
        return "none";
    }

    String text(int id) { return ((TextView) remote.current.findViewById(id)).getText().toString(); }

    @Test public void menuChoicesReachTheTrackSelectionAndTheScreen() throws Exception {
        remote.signIn();
        remote.key("OK");
        remote.settle(3000);
        assertEquals("pt", playing(C.TRACK_TYPE_AUDIO));
        assertEquals("none", playing(C.TRACK_TYPE_TEXT));
        remote.key("MENU");
        choose(R.id.menuButtonAudio, R.id.menuOptionAudioOriginal);
        choose(R.id.menuButtonSubtitle, R.id.menuOptionSubtitleActive);
        choose(R.id.menuButtonVideo, R.id.menuOptionVideoMaximum);
        ok();
        assertEquals("en", playing(C.TRACK_TYPE_AUDIO));
        assertEquals("pt", playing(C.TRACK_TYPE_TEXT));
        assertEquals("360p", playing(C.TRACK_TYPE_VIDEO));
        remote.key("OK");
        assertEquals("English (Mono)", text(R.id.infoAudio));
        assertEquals("Portuguese", text(R.id.infoSubtitle));

        remote.key("MENU");
        assertTrue(((RadioButton) remote.current.findViewById(R.id.menuOptionVideoMaximum)).isChecked());
        choose(R.id.menuButtonSubtitle, R.id.menuOptionSubtitleInactive);
        choose(R.id.menuButtonVideo, R.id.menuOptionVideoMinimum);
        ok();
        assertEquals("none", playing(C.TRACK_TYPE_TEXT));
        assertEquals("180p", playing(C.TRACK_TYPE_VIDEO));
        assertEquals("MINIMUM", player().settings.getString("Setup", "videoPreference", null));
        remote.key("OK");
        assertEquals("Disabled", text(R.id.infoSubtitle));
    }
}
