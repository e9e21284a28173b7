/*
 * Drives the signed-in app through Remote and checks how ChannelLoader builds the channel list,
 * genres, guide and recent list. Each test signs in or restarts, sends the operator commands such
 * as remove, break or hash, and then polls with waitFor until the loader, its database or the
 * operator's hit counters reach the expected state. Database reads go through off, so they run on
 * a worker thread. storedHash reads the hash the loader keeps in preferences, which shows whether
 * a list was accepted. up and down give every test its own Remote and stop it afterwards.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.auth.Authenticator;
import app.model.Channel;
import app.model.ChannelGenre;
import app.model.Program;
import br.tv.ole.core.persistence.DatabaseHelper;
import br.tv.ole.core.player.MediaPlayer;
import br.tv.ole.oletv.MainActivity;
import config.StringTable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.json.JSONArray;
import org.json.JSONObject;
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
    /**
     * One hour in milliseconds, used to place the hand-made programmes before and after now.
     */
    static final long HOUR = 3600000L;
    Remote remote;

    @Before
    public void up() throws Exception {
        remote = new Remote();
    }

    @After
    public void down() throws Exception {
        remote.stop();
    }

    /** Runs a database call off the main thread, as the app does. */
    static <T> T off(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        // future.get blocks until the query ends and rethrows its exception wrapped in
        // ExecutionException, so a failing query fails the test instead of being lost on the other
        // thread.
        return future.get();
    }

    static List<String> names(List<ChannelGenre> genres) {
        List<String> names = new ArrayList<>();
        for (ChannelGenre genre : genres) {
            // Each genre becomes "order name", for example "1 Notícias", so one string comparison
            // checks both order and name.
            names.add(genre.order + " " + genre.name);
        }
        return names;
    }

    String hits(int index) throws Exception {
        // Asks the operator for the hit count of the StringTable entry at index and keeps only the
        // number, so "x answered 3 times" becomes "3"; a reply without that phrase comes back
        // unchanged and simply fails the comparisons.
        return remote.operator("hits " + StringTable.get(index)).replaceAll(".* answered (\\d+) times", "$1");
    }

    void waitForHits(int index, String count) throws Exception {
        // Polls until the count equals count, within the 10000 limit; any exception from the
        // operator call is rethrown as AssertionError, which ends the wait with a failure.
        remote.waitFor(() -> {
            try {
                return hits(index).equals(count);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    static String storedHash(ChannelLoader loader) {
        // Null when ChannelLoader holds no channelsHash, as after sign-in has not finished or
        // after a list was rejected.
        return loader.pref.getString("ChannelLoader", "channelsHash", null);
    }

    void waitActive(MainActivity app) throws Exception {
        // A restarted app counts as loaded once its authenticator is ACTIVE, so assertions after a
        // restart wait for this first.
        remote.waitFor(() -> app.authenticator.state == Authenticator.AuthState.ACTIVE, 30000);
    }

    @Test
    public void signInLoadsChannelsAndGenres() throws Exception {
        MainActivity app = remote.signIn();
        ChannelLoader loader = app.channelLoader;
        DatabaseHelper db = app.databaseHelper;
        // The data served at sign-in gives twelve channels: nine regular numbers 001 to 009 and
        // three special ones 051 to 053.
        assertEquals(12, off(() -> db.getChannelDao().getAll()).size());
        assertEquals("[1 Notícias, 3 Esportes, 5 Filmes, 7 Infantil, 9 Adulto]", names(off(() -> db.getChannelGenreDao().getAll())).toString());
        // The in-memory categories must hold the same genres, in the same order, as the database
        // table.
        assertEquals(names(off(() -> db.getChannelGenreDao().getAll())), names(new ArrayList<>(loader.categories.values())));
        assertEquals("[001, 002, 003, 004, 005, 006, 007, 008, 009]", loader.regularChannels.keySet().toString());
        assertEquals("[051, 052, 053]", loader.specialChannels.keySet().toString());
        assertEquals("Esporte Total", loader.getChannelById(103).name);
        // Regular channels form a ring: 009's next is 001 and 001's previous is 009, so moving
        // through them wraps at both ends.
        assertSame(loader.regularChannels.get("001"), loader.regularChannels.get("009").next);
        assertSame(loader.regularChannels.get("009"), loader.regularChannels.get("001").previous);
        assertTrue(storedHash(loader) != null);
        assertEquals(Authenticator.AuthState.ACTIVE, app.authenticator.state);
    }

    @Test
    public void restartLoadsTheListAgainOnlyWhenItsHashChanged() throws Exception {
        remote.signIn();
        // The count at index 26 is 1 after sign-in and stays 1 across a plain restart, because the
        // stored hash still matches. After the operator removes channel 109, the next restart
        // fetches again and the count becomes 2.
        assertEquals("1", hits(26));
        MainActivity app = remote.restart();
        waitActive(app);
        assertEquals(12, app.channelLoader.channelsById.size());
        assertEquals("1", hits(26));

        remote.operator("remove 109");
        app = remote.restart();
        waitActive(app);
        assertEquals("2", hits(26));
        DatabaseHelper db = app.databaseHelper;
        assertEquals(11, off(() -> db.getChannelDao().getAll()).size());
        assertNull(app.channelLoader.getChannelById(109));
        // With 109 gone, genre 9 also disappears, from both the categories map and the genre
        // table.
        assertEquals("[1, 3, 5, 7]", app.channelLoader.categories.keySet().toString());
        assertEquals("[1 Notícias, 3 Esportes, 5 Filmes, 7 Infantil]", names(off(() -> db.getChannelGenreDao().getAll())).toString());
    }

    @Test
    public void guideLinksTheProgrammesAiringNow() throws Exception {
        ChannelLoader loader = remote.signIn().channelLoader;
        // Once channel 153 has a current programme, every channel's current programme must contain
        // now, be linked both ways to its next programme and end exactly where that next one
        // starts.
        remote.waitFor(() -> loader.getChannelById(153).getCurrentProgram() != null, 10000);
        long now = System.currentTimeMillis();
        for (Channel channel : loader.channelsById.values()) {
            Program current = channel.getCurrentProgram();
            assertTrue(channel.name, current.start <= now && now < current.end);
            assertSame(current.next, channel.getNextProgram());
            assertSame(current, current.next.previous);
            assertEquals(current.end, current.next.start);
        }

        Channel channel = loader.getChannelById(101);
        // Three programmes around now: parsePrograms must make the middle one current, link the
        // following one as next and, as the assert on previous shows, leave the ended one
        // unlinked.
        JSONArray programmes = new JSONArray()
                .put(programme(now - 2 * HOUR, now - HOUR, "Ended"))
                .put(programme(now - HOUR, now + HOUR, "Now"))
                .put(programme(now + HOUR, now + 2 * HOUR, "Next"));
        loader.parsePrograms(channel, programmes);
        assertEquals("Now", channel.getCurrentProgram().title);
        assertNull(channel.getCurrentProgram().previous);
        assertEquals("Next", channel.getNextProgram().title);
    }

    static JSONObject programme(long start, long end, String title) throws Exception {
        // One guide entry in the JSON shape passed to parsePrograms; start and end are compared
        // with System.currentTimeMillis, so they are epoch milliseconds.
        return new JSONObject().put("start", start).put("end", end).put("title", title).put("titleComplement", "").put("rating", "L");
    }

    @Test
    public void refresherAsksHourlyForTheGuideOfAllChannels() throws Exception {
        MainActivity app = remote.signIn();
        ChannelLoader loader = app.channelLoader;
        // The thread is kept before anything else happens, so it can still be joined after suspend
        // clears loader.refresher.
        ChannelLoader.ChannelRefresher refresher = loader.refresher.get();
        remote.waitFor(() -> loader.getChannelById(101).getCurrentProgram() != null, 10000);
        assertEquals("1", hits(30));
        // Clearing the schedule and notifying the refresher's monitor cuts short its hourly wait;
        // the count at index 30 going from 1 to 2 shows that a second guide request followed.
        loader.getChannelById(101).setSchedule(null);
        synchronized (loader.refresher) {
            // the hour it sleeps has passed
            loader.refresher.notify();
        }
        remote.waitFor(() -> loader.getChannelById(101).getCurrentProgram() != null, 10000);
        assertEquals("2", hits(30));

        // Suspending the authenticator must end the refresher thread within the join and leave
        // loader.refresher empty.
        app.authenticator.suspend();
        refresher.join(5000);
        assertFalse(refresher.isAlive());
        assertNull(loader.refresher.get());
    }

    @Test
    public void changedHashWhileActiveReloadsTheListAndTheChangedGuides() throws Exception {
        MainActivity app = remote.signIn();
        ChannelLoader loader = app.channelLoader;
        Channel channel = loader.getChannelById(101);
        remote.waitFor(() -> channel.getCurrentProgram() != null, 10000);
        Program before = channel.getCurrentProgram();
        String hash = storedHash(loader);
        // The operator changes the list hash, and the woken auth thread's refresh sees the change.
        // The loader stores the new hash, reloads the list (count 26 goes to 2) and replaces
        // channel 101's current programme while keeping the same Channel object.
        remote.operator("hash");
        // the session refresh the authenticator makes every 15 minutes
        app.authenticator.wakeAuthThread();
        remote.waitFor(() -> storedHash(loader) != null && !hash.equals(storedHash(loader)), 10000);
        remote.waitFor(() -> channel.getCurrentProgram() != before, 10000);
        assertSame(channel, loader.getChannelById(101));
        assertEquals("2", hits(26));
        // Polled rather than asserted, because the count at index 30 keeps rising after the new
        // hash is stored, until it reaches 13.
        waitForHits(30, "13");
    }

    @Test
    public void listWithABadRecordIsNotAppliedAndIsFetchedAgain() throws Exception {
        MainActivity app = remote.signIn();
        ChannelLoader loader = app.channelLoader;
        // Removing 109 and breaking 153 gives a list with a bad record. It is fetched (count 26
        // reaches 2) but not applied: settle allows time to act, then 12 channels remain and no
        // hash is stored.
        remote.operator("remove 109");
        remote.operator("break 153");
        // the session refresh the authenticator makes every 15 minutes
        app.authenticator.wakeAuthThread();
        waitForHits(26, "2");
        remote.settle(1000);
        assertEquals(12, loader.channelsById.size());
        assertNull(storedHash(loader));

        // Sending break 153 again lets the next refresh accept the list, which leaves the 11
        // channels without 109 and stores a hash.
        remote.operator("break 153");
        app.authenticator.wakeAuthThread();
        remote.waitFor(() -> storedHash(loader) != null, 10000);
        assertEquals(11, loader.channelsById.size());
    }

    @Test
    public void watchedChannelsEnterTheRecentListAndCanLeaveIt() throws Exception {
        MainActivity app = remote.signIn();
        ChannelLoader loader = app.channelLoader;
        MediaPlayer player = app.playerFragment.player;
        remote.waitFor(() -> player.getCurrentItem() != null, 10000);
        Channel first = (Channel) player.getCurrentItem();
        // 5500 ms on the first channel qualifies it for the recent list, while 500 ms on
        // first.next does not, so only first is listed.
        remote.settle(5500);
        player.setCurrentItem(first.next);
        remote.settle(500);
        // watched for less than five seconds
        player.setCurrentItem(first.next.next);
        remote.settle(2500);
        assertEquals(List.of(first), new ArrayList<>(loader.recentChannels));
        // first.next.next has now played for 5000 ms in all, so switching back to first adds it at
        // the front: the newest entry comes first.
        remote.settle(2500);
        player.setCurrentItem(first);
        remote.waitFor(() -> loader.recentChannels.size() == 2, 5000);
        assertEquals(List.of(first.next.next, first), new ArrayList<>(loader.recentChannels));

        // The task built with 0 takes first out of the recent list, and the restart shows that the
        // removal was kept.
        new Thread(new ChannelRefreshTask(loader, first, 0)).start();
        remote.waitFor(() -> loader.recentChannels.size() == 1, 5000);
        app = remote.restart();
        waitActive(app);
        assertEquals(List.of(first.next.next), new ArrayList<>(app.channelLoader.recentChannels));
    }

    void watched(ChannelLoader loader, Channel channel) throws Exception {
        // Runs the task that records a watched channel (third argument 1) and waits for it to end,
        // so the asserts see its effect.
        Thread task = new Thread(new ChannelRefreshTask(loader, channel, 1));
        task.start();
        remote.waitFor(() -> !task.isAlive(), 5000);
    }

    @Test
    public void recentListHoldsTheTenNewestPlainChannels() throws Exception {
        ChannelLoader loader = remote.signIn().channelLoader;
        // Ten made-up channels numbered "91" to "910" fill the list before a real channel is
        // watched.
        for (int id = 1; id <= 10; id++) {
            Channel made = new Channel();
            made.id = id;
            made.number = "9" + id;
            loader.recentChannels.add(made);
        }
        Channel last = loader.recentChannels.peekLast();
        Channel channel = loader.getChannelById(104);
        watched(loader, channel);
        // Watching 104 puts it at the front and drops the oldest entry, so the size stays at ten.
        assertEquals(10, loader.recentChannels.size());
        assertSame(channel, loader.recentChannels.peekFirst());
        assertFalse(loader.recentChannels.contains(last));

        Channel favourite = loader.getChannelById(105);
        favourite.favorite = true;
        // A favourite and channels 109 and 151 are not added, so 104 stays at the front after each
        // one.
        for (Channel not : List.of(favourite, loader.getChannelById(109), loader.getChannelById(151))) {
            watched(loader, not);
            assertSame(channel, loader.recentChannels.peekFirst());
        }
    }
}
