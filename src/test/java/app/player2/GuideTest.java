/*
 * Opens the programme guide from full screen through Remote and checks its time header and
 * scrolling, page turning, category filter and radio playback, the synopsis pane, favourite
 * toggling by holding OK, and a reminder that tunes the channel when due. Each test calls open
 * first, which sets the player and guide fields that the helpers read. The operator's shift lines
 * every channel's first programme up with a chosen time, usually the start of the grid's first
 * ten-minute slot, so the titles in the first column are known. Helpers read the six rows of the
 * pager's current page.
 */
package app.player2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.globallive.oletv.R;

import app.epg.GuidePagerAdapter;
import app.model.Channel;

import start.Remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class GuideTest {
    Remote remote;
    PlayerFragment player;
    EpgFragment guide;

    @Before public void up() throws Exception {
        remote = new Remote();
    }

    @After public void down() throws Exception {
        remote.stop();
    }

    /** Signs in with every channel starting its first programme the given seconds from now, goes full screen, opens the guide. */
    void open(int seconds) throws Exception {
        remote.operator("shift " + seconds);
        remote.signIn();
        // Waits until 101 has a programme on now, so the grid has something to show before keys
        // are pressed.
        remote.waitFor(() -> remote.main().channelLoader.getChannelById(101) != null && remote.main().channelLoader.getChannelById(101).getCurrentProgram() != null, 20000);
        player = (PlayerFragment) remote.main().playerFragment;
        keys("OK GUIDE");
        // The guide fragment sits among the player's child fragments and is looked up after GUIDE
        // has opened it.
        guide = (EpgFragment) player.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
    }

    /** Seconds since the guide's current ten-minute slot began (the first slot of its grid). */
    static int intoSlot() {
        // Rounds the minute down to a multiple of ten: at 14:37:20.400 the slot begins at
        // 14:30:00.000 and the result is ceil(440.4) = 441 seconds.
        Calendar slot = Calendar.getInstance();
        slot.set(Calendar.MINUTE, slot.get(Calendar.MINUTE) / 10 * 10);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        return (int) Math.ceil((System.currentTimeMillis() - slot.getTimeInMillis()) / 1000.0);
    }

    void keys(String names) throws Exception {
        for (String name : names.split(" ")) remote.key(name);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Header cell i of the time row.
     */
    String slot(int i) {
        return ((TextView) guide.timeContainer.getChildAt(i)).getText().toString();
    }

    GuidePagerAdapter.PageHolder page() {
        // Holder of the page the channel pager shows now.
        return guide.channelAdapter.pageHolders.get(guide.channelPager.getCurrentItem());
    }

    /** The first programme title shown in each row of the current page ("" for a row without one). */
    List<String> firstTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ViewGroup row = (ViewGroup) page().programsContainer.getChildAt(i);
            String title = "";
            // Walks the row backwards and keeps the last title found, which is the row's first
            // child with a title; rows without one stay empty.
            for (int j = row.getChildCount() - 1; j >= 0; j--) {
                View view = row.getChildAt(j).findViewById(R.id.epgProgramTitle);
                title = view == null ? title : ((TextView) view).getText().toString();
            }
            titles.add(title);
        }
        return titles;
    }

    List<String> channelNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            TextView name = page().channelsContainer.getChildAt(i).findViewById(R.id.itemEpgChannelName);
            // Hidden names read as empty, so a short last page shows as trailing empty strings.
            names.add(name.isShown() ? name.getText().toString() : "");
        }
        return names;
    }

    int storedReminders() throws InterruptedException {
        // The DAO runs on its own thread, joined before reading; the one-element array carries the
        // count out of the lambda.
        int[] count = new int[1];
        Thread query = new Thread(() -> count[0] = remote.main().databaseHelper.getReminderDao().getAll().size());
        query.start();
        query.join();
        return count[0];
    }

    @Test public void guideShowsTheHourAndMovesThroughIt() throws Exception {
        // Shifts programmes to begin at the start of the current slot, so each row's first title
        // is its first programme.
        open(-intoSlot());
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        String clock = text(guide.programContainer, R.id.channelGridClock);
        // Accepts the previous minute too, in case the clock turned between drawing and checking.
        assertTrue(clock.equals(hhmm.format(System.currentTimeMillis())) || clock.equals(hhmm.format(System.currentTimeMillis() - 60000)));
        Calendar slots = Calendar.getInstance();
        slots.setTime(hhmm.parse(clock));
        // Header cells run from the clock rounded down to ten minutes, plus ten minutes per cell:
        // a clock of 14:37 gives 14:40 through 15:30.
        slots.set(Calendar.MINUTE, slots.get(Calendar.MINUTE) / 10 * 10);
        for (int i = 0; i < 6; i++) {
            slots.add(Calendar.MINUTE, 10);
            assertEquals(hhmm.format(slots.getTime()), slot(i));
        }
        assertTrue(guide.dateView.getText().length() > 0);
        assertEquals("Rede Um", text(remote.focus(), R.id.itemEpgChannelName));
        assertEquals(Arrays.asList("Rede Um", "Notícias 24", "Esporte Total", "Arena", "Cine Clássico", "Filmes Mais"), channelNames());
        assertEquals(Arrays.asList("Jornal da Manhã", "Plantão 24", "Futebol ao Vivo", "Vôlei Nacional", "O Último Trem", "Fuga no Deserto"), firstTitles());

        String now = slot(0);
        slots.add(Calendar.MINUTE, 10);
        String later = hhmm.format(slots.getTime());
        // Presses RIGHT at most four times until the first header cell moves one slot on, then
        // LEFT until it is back.
        for (int i = 0; i < 4 && slot(0).equals(now); i++) keys("RIGHT");
        assertEquals(later, slot(0));
        for (int i = 0; i < 4 && slot(0).equals(later); i++) keys("LEFT");
        assertEquals(now, slot(0));
        // Further LEFT presses reach the channel column without scrolling the time row back past
        // the present slot.
        for (int i = 0; i < 3 && !(remote.focus().getTag() instanceof GuidePagerAdapter.ChannelTag); i++) {
            keys("LEFT");
            assertEquals(now, slot(0));
        }
        assertEquals("Rede Um", text(remote.focus(), R.id.itemEpgChannelName));

        // Closing the guide brings it back to the present hour.
        for (int i = 0; i < 5 && slot(0).equals(now); i++) keys("RIGHT");
        assertEquals(later, slot(0));
        keys("BACK GUIDE");
        assertEquals(now, slot(0));

        // Down past the last row turns the page.
        keys("DOWN DOWN DOWN DOWN DOWN DOWN");
        // Six DOWN presses from the first row land on the next page, whose three channels leave
        // three empty rows.
        assertEquals("Mundo Kids", text(remote.focus(), R.id.itemEpgChannelName));
        assertEquals(Arrays.asList("Mundo Kids", "Desenhos", "Noite Adulta", "", "", ""), channelNames());
    }

    @Test public void categoriesFilterTheChannelsAndRadioPlays() throws Exception {
        open(-intoSlot());
        // Two LEFT presses and OK open the category list with focus on ALL_CHANNELS; LEFT then
        // closes it back to the button that opened it.
        keys("LEFT LEFT OK");
        assertEquals("ALL_CHANNELS", remote.focus().getTag());
        keys("LEFT");
        assertEquals(View.GONE, guide.categoryContainer.getVisibility());
        assertEquals(R.id.epgShowCategories, remote.focus().getId());
        // The fourth entry from the top is the sports category, which leaves two channels on the
        // page.
        keys("OK DOWN DOWN DOWN OK");
        assertEquals("Esportes", text(guide.programContainer, R.id.channelGridTitle));
        assertEquals(Arrays.asList("Esporte Total", "Arena", "", "", "", ""), channelNames());
        assertEquals("Esporte Total", text(remote.focus(), R.id.itemEpgChannelName));

        // Four UP presses from there select Radio, which swaps the channel pager for the radio
        // pager.
        keys("LEFT OK UP UP UP UP OK");
        assertEquals("Radio", text(guide.programContainer, R.id.channelGridTitle));
        assertEquals(View.VISIBLE, guide.radioPager.getVisibility());
        assertEquals(View.GONE, guide.channelPager.getVisibility());
        assertEquals("Rádio Central", text(remote.focus(), R.id.radioChannelName));
        keys("DOWN OK");
        View tile = remote.focus();
        assertEquals("Rádio Jazz", text(tile, R.id.radioChannelName));
        // Waits for the tile to show its bars before checking what the player tuned.
        remote.waitFor(() -> tile.findViewById(R.id.radioBars) != null, 20000);
        assertEquals("Rádio Jazz", ((Channel) player.player.getCurrentItem()).name);

        // OK on the playing tile stops it: nothing is tuned and the tile's status icons are
        // removed.
        keys("OK");
        assertNull(player.player.getCurrentItem());
        assertEquals(0, ((ViewGroup) tile.findViewById(R.id.statusContainer)).getChildCount());
    }

    @Test public void synopsisShowsTheDetailsAndWalksTheSchedule() throws Exception {
        open(-intoSlot());
        // Second row, one programme to the right, then OK opens the synopsis of that programme.
        keys("DOWN RIGHT OK");
        remote.waitFor(() -> player.synopsisPane != null && player.synopsisPane.isShown(), 10000);
        View pane = player.synopsisPane;
        assertEquals("Plantão 24", text(pane, R.id.title));
        assertEquals("Jornalismo", text(pane, R.id.category));
        assertEquals("Notícias a toda hora.", text(pane, R.id.synopsis));
        assertEquals("Fernanda Costa", text(pane, R.id.actors));
        assertEquals("Luís Mota", text(pane, R.id.director));
        assertEquals("Brasil", text(pane, R.id.country));
        assertEquals("2024", text(pane, R.id.year));
        String time = text(pane, R.id.time);

        // The title and time read after the last keys match the first ones, so the pane ends on
        // the programme it opened with.
        keys("LEFT OK RIGHT");
        assertEquals("Mundo Hoje", text(pane, R.id.title));
        keys("RIGHT");
        assertEquals("Plantão 24", text(pane, R.id.title));
        keys("LEFT LEFT");
        assertEquals("Plantão 24", text(pane, R.id.title));
        assertEquals(time, text(pane, R.id.time));
    }

    @Test public void holdingOkOnAChannelAddsItToTheFavouritesAndRemovesIt() throws Exception {
        open(-intoSlot());
        assertEquals("Rede Um", text(remote.focus(), R.id.itemEpgChannelName));
        // Holding OK on a channel name toggles the favourite mark of 101.
        remote.hold("OK");
        assertTrue(remote.main().channelLoader.getChannelById(101).favorite);
        keys("LEFT LEFT OK DOWN OK");
        assertEquals("Favourites", text(guide.programContainer, R.id.channelGridTitle));
        // The Favourites filter lists only 101; unmarking it empties the page at once.
        assertEquals(Arrays.asList("Rede Um", "", "", "", "", ""), channelNames());
        remote.hold("OK");
        assertFalse(remote.main().channelLoader.getChannelById(101).favorite);
        assertEquals(Arrays.asList("", "", "", "", "", ""), channelNames());
    }

    @Test public void reminderOfAComingProgrammeTunesToIt() throws Exception {
        // Programmes start two minutes from now, so the one picked is still to come and the pane
        // offers a reminder.
        open(120);
        keys("DOWN RIGHT RIGHT OK");
        remote.waitFor(() -> player.synopsisPane != null && player.synopsisPane.isShown(), 10000);
        View play = player.synopsisPane.findViewById(R.id.synopsisPlay);
        assertEquals("Plantão 24", text(player.synopsisPane, R.id.title));
        // The play button's tag tracks the reminder: insert while none is set, delete once set.
        assertEquals("insert", play.getTag());
        keys("OK");
        assertEquals("delete", play.getTag());
        assertEquals(View.VISIBLE, player.synopsisPane.findViewById(R.id.iconReminder).getVisibility());
        keys("OK");
        assertEquals("insert", play.getTag());
        // After setting and unsetting, nothing is stored; setting it again and closing the pane
        // stores one.
        assertEquals(0, storedReminders());
        keys("OK BACK");
        assertEquals(1, storedReminders());

        // Waits up to 150 s for the reminder pane, long enough for the programme two minutes ahead
        // to become due.
        remote.waitFor(() -> player.reminderPane != null && player.reminderPane.isShown(), 150000);
        assertEquals("Plantão 24", text(player.reminderPane, R.id.title));
        assertEquals("Notícias 24", text(player.reminderPane, R.id.channelName));
        assertEquals(R.id.reminderPlay, remote.focus().getId());
        // OK on the focused play button tunes the reminded channel and closes the pane.
        keys("OK");
        assertEquals("Notícias 24", ((Channel) player.player.getCurrentItem()).name);
        assertTrue(player.reminderPane == null || !player.reminderPane.isShown());
        // the player's clock moved on with the minutes the reminder took
        remote.waitFor(() -> new SimpleDateFormat("HH:mm").format(System.currentTimeMillis()).equals(player.timeDisplay.getText().toString()), 2000);
    }
}
