/*
 * Writes channels, genres, messages, reminders and parameters through the DAOs of DatabaseHelper,
 * then closes and clears its singleton and opens it again, so the reads come from the stored
 * database rather than the open instance. Every DAO call runs on a worker thread through onWorker,
 * which brings failures back to the test thread. The @After step resets the singleton so the next
 * getInstance starts afresh. The last three tests need no database: they check how Channel finds
 * the current and next Program in a linked schedule, the placeholder made past its end, and a
 * programme's progress percentage.
 */
package app.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.model.Channel;
import app.model.ChannelEntry;
import app.model.ChannelGenre;
import app.model.Message;
import app.model.Program;
import app.model.Reminder;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Like Runnable but allowed to throw, so DAO calls and assertions can run inside onWorker
     * unchanged.
     */
    interface Work {
        void run() throws Exception;
    }

    /** Room refuses queries on the main thread, so each step runs on a worker, as the app does. */
    private static void onWorker(Work work) throws Exception {
        // Holds whatever the worker threw so it can be rethrown on the test thread after join;
        // without it a failed assertion on the worker would be lost and the test would pass.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        thread.join();
        // Exceptions are rethrown as they are; any other throwable, such as an AssertionError, is
        // rethrown as an Error.
        if (failure.get() instanceof Exception) {
            throw (Exception) failure.get();
        }
        if (failure.get() != null) {
            throw (Error) failure.get();
        }
    }

    /** Closes the one instance and forgets it, so the next getInstance opens the file again. */
    @After
    public void close() throws Exception {
        // Reads the private static singleton field by reflection, closes the instance if one is
        // open, and sets the field to null.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper open = (DatabaseHelper) instance.get(null);
        if (open != null) {
            open.close();
        }
        instance.set(null, null);
    }

    private DatabaseHelper reopen() throws Exception {
        close();
        // Returns a new instance over the same stored data, since close cleared the old one.
        return DatabaseHelper.getInstance(context);
    }

    private static Channel channel(int id, String number, String name) {
        Channel channel = new Channel();
        channel.id = id;
        channel.number = number;
        channel.name = name;
        channel.genre = "News";
        channel.genreType = "TV";
        // The first test expects logoUrl to come back equal to this icon id.
        channel.setIconId("logo" + id);
        channel.epgHash = "h" + id;
        return channel;
    }

    private static Channel byId(List<Channel> channels, int id) {
        for (Channel channel : channels) {
            if (channel.id == id) {
                return channel;
            }
        }
        // Null when no channel has the id, which the deleted-row check relies on.
        return null;
    }

    @Test
    public void channelsAndGenresAreWrittenAndReadBackAfterReopen() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        onWorker(() -> {
            db.getChannelDao().insert(channel(1, "10", "One"));
            db.getChannelDao().insert(channel(2, "20", "Two"));
            db.getChannelDao().insert(channel(3, "30", "Three"));
            // Same id 2 with a new number and name and with flags set; update rewrites the row
            // found by that id.
            Channel two = channel(2, "21", "Two HD");
            two.favorite = true;
            two.lastWatched = 5000L;
            two.hasCatchUp = true;
            db.getChannelDao().update(two);
            // A fresh object carrying id 3 is enough to delete the stored row.
            db.getChannelDao().delete(channel(3, "30", "Three"));

            ChannelGenre news = new ChannelGenre();
            news.order = 100;
            news.name = "News";
            db.getChannelGenreDao().insert(news);
            ChannelGenre sport = new ChannelGenre();
            sport.order = 200;
            sport.name = "Sport";
            db.getChannelGenreDao().insert(sport);
            // Changing the name after insert and then updating must rewrite the same row; deleting
            // news leaves only Sports.
            sport.name = "Sports";
            db.getChannelGenreDao().update(sport);
            db.getChannelGenreDao().delete(news);
        });
        DatabaseHelper reopened = reopen();
        onWorker(() -> {
            ArrayList<Channel> channels = reopened.getChannelDao().getAll();
            // Expected: channels 1 and 2 remain, 2 with every updated field, and 1 still unmarked.
            assertEquals(2, channels.size());
            assertNull(byId(channels, 3));
            Channel two = byId(channels, 2);
            assertEquals("21", two.number);
            assertEquals("Two HD", two.name);
            assertEquals("TV", two.genreType);
            assertEquals("logo2", two.iconId);
            assertEquals("logo2", two.logoUrl);
            assertTrue(two.favorite);
            assertTrue(two.hasCatchUp);
            assertEquals(5000L, two.lastWatched);
            assertFalse(byId(channels, 1).favorite);

            ArrayList<ChannelGenre> genres = reopened.getChannelGenreDao().getAll();
            assertEquals(1, genres.size());
            assertEquals(200, genres.get(0).order);
            assertEquals("Sports", genres.get(0).name);
        });
    }

    @Test
    public void messagesRemindersAndSettingsAreWrittenAndReadBackAfterReopen() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        onWorker(() -> {
            db.getMessageDao().insert(new Message(1000L, 0L, "m1", "Hello", "First"));
            db.getMessageDao().insert(new Message(2000L, 0L, "m2", "Later", "Second"));
            db.getMessageDao().insert(new Message(3000L, 0L, "m3", "Gone", "Third"));
            Message read = db.getMessageDao().findById("m1");
            // m1 is marked read at 1500; m3 is deleted through its looked-up row.
            read.read = 1500L;
            db.getMessageDao().update(read);
            db.getMessageDao().delete(db.getMessageDao().findById("m3"));

            Reminder early = new Reminder();
            early.channelId = 7;
            early.start = 100L;
            Reminder late = new Reminder();
            late.channelId = 7;
            late.start = 900L;
            Reminder dropped = new Reminder();
            dropped.channelId = 8;
            dropped.start = 50L;
            // late goes in before early, so getFirst below shows the order is by start and not by
            // insertion.
            db.getReminderDao().insert(late);
            db.getReminderDao().insert(early);
            db.getReminderDao().insert(dropped);
            db.getReminderDao().delete(dropped);

            ChannelEntry pin = new ChannelEntry("ParentalControl", "password");
            pin.setValue("1234");
            db.getParameterDao().insert(pin);
            // The read-back row is updated, so the stored password changes from 1234 to 4321
            // without a second entry.
            ChannelEntry stored = db.getParameterDao().findByCategoryAndField("ParentalControl", "password");
            stored.setValue("4321");
            db.getParameterDao().update(stored);
            ChannelEntry last = new ChannelEntry("Setup", "lastChannel");
            last.setValue("10");
            db.getParameterDao().insert(last);
        });
        DatabaseHelper reopened = reopen();
        onWorker(() -> {
            ArrayList<Message> messages = reopened.getMessageDao().getAll();
            assertEquals(2, messages.size());
            // Messages come back newest sent first: m2 (2000) before m1 (1000).
            assertEquals("m2", messages.get(0).id);
            assertEquals(0L, messages.get(0).read);
            Message first = messages.get(1);
            assertEquals("Hello", first.title);
            assertEquals("First", first.content);
            assertEquals(1000L, first.sent);
            assertEquals(1500L, first.read);
            assertNull(reopened.getMessageDao().findById("m3"));

            assertEquals(2, reopened.getReminderDao().getAll().size());
            // getFirst returns the reminder with the earliest start, 100 on channel 7.
            Reminder next = reopened.getReminderDao().getFirst();
            assertEquals(7, next.channelId);
            assertEquals(100L, next.start);

            assertEquals(2, reopened.getParameterDao().getAll().size());
            assertEquals("4321", reopened.getParameterDao().findByCategoryAndField("ParentalControl", "password").value);
            assertEquals("10", reopened.getParameterDao().findByCategoryAndField("Setup", "lastChannel").value);
            // An unknown field yields null rather than an exception.
            assertNull(reopened.getParameterDao().findByCategoryAndField("Setup", "missing"));
        });
    }

    @Test
    public void programsLinkIntoAScheduleWithPlaceholdersAfterTheLast() {
        long now = System.currentTimeMillis();
        Channel channel = channel(1, "10", "One");
        // Times are relative to now: past ended an hour ago, current spans thirty minutes either
        // side of now, and later starts as current ends.
        Program past = new Program(channel, now - 7200000L, now - 3600000L, "Past", "", "l");
        Program current = new Program(channel, now - 1800000L, now + 1800000L, "Now", "", "l");
        Program later = new Program(channel, now + 1800000L, now + 5400000L, "Later", "", "14");
        past.next = current;
        current.previous = past;
        current.next = later;
        later.previous = current;
        // Only the head is passed; the rest is reached through the next links set above.
        channel.setSchedule(past);

        assertSame(current, channel.getCurrentProgram());
        assertSame(later, channel.getNextProgram());
        assertSame(later, current.getNext());
        // Asking past the last programme gives a generated one-hour slot from later.end to
        // later.end plus 3600000 ms, on the same channel and with later's rating.
        Program slot = later.getNext();
        assertTrue(slot.generated);
        assertEquals(later.end, slot.start);
        assertEquals(later.end + 3600000L, slot.end);
        assertSame(channel, slot.channel);
        assertEquals("14", slot.rating);
    }

    @Test
    public void aScheduleThatStartsLaterHasNoCurrentProgramButANextOne() {
        long now = System.currentTimeMillis();
        Channel channel = channel(1, "10", "One");
        // Starts ten minutes from now, so nothing is on yet but this programme is next.
        Program later = new Program(channel, now + 600000L, now + 4200000L, "Later", "", "l");
        channel.setSchedule(later);
        assertNull(channel.getCurrentProgram());
        assertSame(later, channel.getNextProgram());
        // A null schedule clears both lookups.
        channel.setSchedule(null);
        assertNull(channel.getCurrentProgram());
        assertNull(channel.getNextProgram());
    }

    @Test
    public void progressRunsFromZeroToOneHundredOverTheProgram() {
        long now = System.currentTimeMillis();
        // A programme not started yet gives 0 and one already ended gives 100, so the value stays
        // within 0 to 100.
        assertEquals(0, new Program(null, now + 1000L, now + 2000L, "", "", "l").getProgress());
        int half = new Program(null, now - 3600000L, now + 3600000L, "", "", "l").getProgress();
        // A two-hour programme centred on now is half through; 49 or 50 allows for rounding and
        // for the clock moving between construction and getProgress.
        assertTrue(half >= 49 && half <= 50);
        assertEquals(100, new Program(null, now - 2000L, now - 1000L, "", "", "l").getProgress());
    }
}
