/*
 * Exercises recording playback in PlayerFragment through Remote's key presses. Helpers sign in,
 * wait for ExoPlayer to be ready and open the buttons pane, then the recordings, whose
 * RecordingAdapter grid loads recordings page by page; play then starts the focused recording
 * through its synopsis pane. Tests cover the channel list and paging, the overlay's times and
 * seeking, start over on the live programme, saving a paused position to the continue-watching
 * list, and deleting from it. Most steps poll with waitFor, because loading, playback and server
 * calls finish after the key that started them.
 */
package app.epg;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.model.Channel;
import app.model.Program;
import app.model.RecordingItem;
import app.player2.PlayerFragment;
import br.com.globallive.oletv.R;
import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class RecordingsTest {
    Remote remote;

    @Before public void up() throws Exception { remote = new Remote(); }

    @After public void down() throws Exception { remote.stop(); }

    void key(String... names) throws Exception {
        for (String name : names) remote.key(name);
    }

    PlayerFragment fragment() {
        return (PlayerFragment) remote.main().playerFragment;
    }

    RecordingAdapter grid() {
        return fragment().recordingGridAdapter;
    }

    Player exo() {
        return fragment().player.exoPlayer;
    }

    RecordingItem playing() {
        // Null while a live channel or nothing plays, so waits can test for a recording without a
        // cast failing.
        return fragment().player.getCurrentItem() instanceof RecordingItem ? (RecordingItem) fragment().player.getCurrentItem() : null;
    }

    String text(View pane, int id) {
        return ((TextView) pane.findViewById(id)).getText().toString();
    }

    /** Signs in and waits until the first channel plays; then opens the buttons pane. */
    void buttonsPane() throws Exception {
        remote.signIn();
        // fragment() is checked first, so the wait does not fail before playerFragment is set
        // after sign-in.
        remote.waitFor(() -> fragment() != null && exo().getPlaybackState() == Player.STATE_READY, 20000);
        key("OK", "OK", "OK");
    }

    /** Opens the recordings from the buttons pane. */
    void openRecordings() throws Exception {
        buttonsPane();
        key("RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
        // The wait treats a limit of -1 as no page loaded yet.
        remote.waitFor(() -> grid() != null && grid().limit != -1, 10000);
    }

    /** OK on the focused recording opens its synopsis, OK on Watch plays it. */
    RecordingItem play() throws Exception {
        // The recording is taken from the view holder that contains the focused view, before OK
        // moves the focus away.
        RecordingItem chosen = ((RecordingAdapter.RecordingHolder) fragment().recordingGrid.findContainingViewHolder(fragment().rootLayout.findFocus())).recording;
        key("OK");
        remote.waitFor(() -> fragment().synopsisPane != null && fragment().synopsisPane.isShown(), 10000);
        key("OK");
        // Playback counts as started once the current item has the chosen recordingId and
        // ExoPlayer reports STATE_READY.
        remote.waitFor(() -> playing() != null && chosen.recordingId.equals(playing().recordingId) && exo().getPlaybackState() == Player.STATE_READY, 20000);
        return playing();
    }

    @Test public void listsTheChannelsWithRecordingsAndLoadsTheNextPageAtTheEnd() throws Exception {
        openRecordings();
        List<String> numbers = new ArrayList<>();
        for (Channel c : fragment().recordingChannelAdapter.channels) numbers.add(c.number);
        // Only channels that have recordings are listed, so 004, 006, 008 and 009 are missing.
        assertEquals(List.of("001", "002", "003", "005", "007"), numbers);
        assertEquals("001 Rede Um", text(fragment().recordingPane, R.id.recordingListChannelName));
        assertEquals(18, grid().recordings.size());
        // limit already reports 23 while only 18 recordings are loaded; paging later stops at that
        // number.
        assertEquals(23, grid().limit);
        RecordingItem first = (RecordingItem) grid().recordings.get(0);
        assertTrue(first.channel.id == 101 && first.end <= System.currentTimeMillis());
        View item = fragment().recordingGrid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first.title, ((TextView) item.findViewById(R.id.recordingTitle)).getText().toString());
        // The progress bar's maximum is the recording's length, end minus start.
        assertEquals(first.end - first.start, ((ProgressBar) item.findViewById(R.id.recordingProgressBar)).getMax());
        remote.waitFor(() -> ((ImageView) item.findViewById(R.id.recordingIcon)).getDrawable() != null, 10000);

        // Four DOWN presses keep the page at 18; the fifth reaches the row showing the last loaded
        // item and loads the next page. A further DOWN loads nothing more, and all 23 ids are
        // distinct.
        key("DOWN", "DOWN", "DOWN", "DOWN");
        assertEquals(18, grid().recordings.size());
        // the fifth row shows the last one
        key("DOWN");
        remote.waitFor(() -> grid().recordings.size() == 23, 10000);
        key("DOWN");
        assertEquals(23, grid().recordings.size());
        HashSet<String> ids = new HashSet<>();
        for (Object r : grid().recordings) ids.add(((RecordingItem) r).recordingId);
        assertEquals(23, ids.size());
    }

    @Test public void okPlaysARecordingWhoseTimesMoveAndSeeksWithinItsLength() throws Exception {
        openRecordings();
        key("DOWN");
        RecordingItem recording = play();
        // The recording lasts six seconds, so its end time reads 00:00:06, while the start time
        // and the seek bar move on as it plays.
        assertEquals("00:00:06", text(fragment().recordingOverlayPane, R.id.progressEnd));
        remote.waitFor(() -> !text(fragment().recordingOverlayPane, R.id.progressStart).equals("00:00:00") && ((SeekBar) fragment().recordingOverlayPane.findViewById(R.id.seekBar)).getProgress() > 0, 10000);

        // the overlay hides after 5 s; then LEFT and RIGHT step a minute back and forth
        remote.waitFor(() -> !fragment().channelPagerContainer.isShown(), 10000);
        // the seeks' targets, as the player takes them (its position moves on with the clock after that)
        List<Long> seeks = new ArrayList<>();
        exo().addListener(new Player.Listener() {
            @Override public void onPositionDiscontinuity(Player.PositionInfo from, Player.PositionInfo to, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.add(to.positionMs);
            }
        });
        // LEFT steps a minute back, which cannot go before the start, so the first seek target is
        // 0.
        key("LEFT");
        assertEquals(List.of(0L), seeks);

        key("OK");
        SeekBar bar = fragment().recordingOverlayPane.findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        // A tap in the middle of the bar seeks to about half the length: near 3000 ms of the 6000,
        // within 700 ms.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertTrue(seeks.toString(), seeks.size() == 2 && Math.abs(seeks.get(1) - 3000) < 700);

        remote.waitFor(() -> !fragment().channelPagerContainer.isShown(), 10000);
        // RIGHT steps a minute forward, past the end of the six-second recording, so the same
        // channel's next recording, starting where this one ends, plays.
        key("RIGHT");
        // at the end of the recording the next one plays
        remote.waitFor(() -> playing() != recording && exo().getPlaybackState() == Player.STATE_READY, 20000);
        assertEquals(recording.channel, playing().channel);
        assertEquals(recording.end, playing().start);
    }

    @Test public void startOverPlaysTheCurrentProgrammeWhoseEndHasNoNextRecording() throws Exception {
        buttonsPane();
        Program current = ((Channel) fragment().player.getCurrentItem()).getCurrentProgram();
        // Five RIGHTs reach start over, which plays the current programme from its start as a
        // recording.
        key("RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
        remote.waitFor(() -> playing() != null && exo().getPlaybackState() == Player.STATE_READY, 20000);
        assertEquals(current.title, playing().title);
        assertEquals(current.start, playing().start);
        remote.waitFor(() -> !fragment().channelPagerContainer.isShown(), 10000);
        // Stepping forward past its end finds no following recording, so the info message appears
        // instead.
        key("RIGHT");
        remote.waitFor(() -> fragment().infoMessage.isShown(), 10000);
        assertEquals("No recording is available for this programme.", fragment().infoMessage.getText().toString());
    }

    /** Plays the newest recording, pauses it with the overlay's pause button and opens the continue-watching list. */
    RecordingItem pausedAndListed() throws Exception {
        openRecordings();
        key("DOWN");
        RecordingItem recording = play();
        // Playing past 300 ms makes the saved position exceed 300. The overlay is then shown if it
        // is hidden, and three LEFTs reach the pause button.
        remote.waitFor(() -> exo().getCurrentPosition() > 300, 10000);
        if (!fragment().channelPagerContainer.isShown()) key("OK");
        key("LEFT", "LEFT", "LEFT", "OK");
        assertFalse(exo().getPlayWhenReady());
        // The server's watching list starts with the recording id once the paused position has
        // been saved.
        remote.waitFor(() -> remote.server.command("watching").startsWith(recording.recordingId + " "), 5000);
        // Options, then Recordings in the buttons pane (no start over for a recording); left of the channel is "continue watching"
        key("RIGHT", "RIGHT", "RIGHT", "OK", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "OK");
        remote.waitFor(() -> grid() != null && grid().limit != -1, 10000);
        // LEFT from the first channel opens continue watching, where the grid has no channel.
        key("LEFT");
        remote.waitFor(() -> grid().channel == null && grid().limit != -1, 10000);
        assertEquals("Continue watching", text(fragment().recordingPane, R.id.recordingListChannelName));
        return recording;
    }

    @Test public void pausingSavesThePositionAndPlayingAgainResumesThere() throws Exception {
        RecordingItem recording = pausedAndListed();
        long saved = recording.position;
        assertTrue(saved > 300);
        assertEquals(1, grid().recordings.size());
        assertEquals(recording.recordingId, ((RecordingItem) grid().recordings.get(0)).recordingId);
        View item = fragment().recordingGrid.findViewHolderForAdapterPosition(0).itemView;
        // The item's progress bar shows the saved position.
        assertEquals(saved, ((ProgressBar) item.findViewById(R.id.recordingProgressBar)).getProgress());
        key("DOWN");
        play();
        // Playing from continue watching resumes at or after the saved position, not from zero.
        assertTrue(exo().getCurrentPosition() + " < " + saved, exo().getCurrentPosition() >= saved);
    }

    @Test public void removingARecordingAfterConfirmingDeletesItOnTheServerAndFromTheGrid() throws Exception {
        RecordingItem recording = pausedAndListed();
        key("DOWN");
        // Holding OK on the listed recording asks for confirmation in an AlertDialog.
        remote.hold("OK");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the remote's keys reach the activity's window only: the confirmation is clicked
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        remote.waitFor(() -> grid().recordings.isEmpty(), 10000);
        assertEquals(0, fragment().recordingGrid.getChildCount());
        // Confirming empties the grid and removes the recording from the server's watching list.
        assertFalse(remote.server.command("watching").contains(recording.recordingId));
    }
}
