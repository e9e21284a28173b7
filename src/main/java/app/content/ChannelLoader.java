/*
 * Keeps the channel lineup in memory. loadChannels reads channels and genres from the database,
 * sorts them into regular and radio maps keyed by channel number, and links regular channels into
 * a ring for next and previous zapping. It also derives favourites, catch-up channels and a recent
 * list of up to ten entries. requestChannels asks the API for fresh channels through a
 * ResultCallback bound to this loader, and ChannelRefresher repeats that every one to three hours
 * until stopRefresher wakes and ends it. Listeners get snapshots of the current lists when added
 * and later program updates from parsePrograms.
 */
package app.content;

import android.annotation.SuppressLint;

import app.auth.ApiClient;
import app.player.PlayerHostActivity;

import config.StringTable;

import network.ResultCallback;

import app.model.Channel;
import app.model.ChannelGenre;

import app.model.Program;

import sorting.IndexedComparator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Loads and sorts channels
 */
public final class ChannelLoader {

    public final Semaphore refreshLock = new Semaphore(1);
    /**
     * The list is synchronized, but iteration is still wrapped in synchronized(listeners), as such
     * a list requires.
     */
    public final List<ChannelListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the running refresher, if any, and is also the monitor ChannelRefresher waits on, so
     * stopRefresher can wake it early.
     */
    public final AtomicReference<ChannelRefresher> refresher = new AtomicReference<>();
    public boolean loaded = false;
    /**
     * Replaced wholesale by loadChannels; lookups return null before the first load and for
     * unknown ids.
     */
    public TreeMap<Integer, Channel> channelsById = new TreeMap<>();
    /**
     * Non-radio channels keyed by number text, so ordering is textual: numbers 1, 2 and 10 sort as
     * 1, 10, 2.
     */
    public TreeMap<String, Channel> regularChannels = new TreeMap<>();
    /**
     * Time in ms of the last requestChannels call. It is 0 until then, which makes the refresher
     * request at once on its first pass.
     */
    public long lastLoad;
    /**
     * Starts with an IndexedComparator; loadChannels replaces it with a set ordered by channel
     * number.
     */
    public TreeSet favoriteChannels;
    public TreeMap<String, Channel> specialChannels;
    public TreeMap<Integer, ChannelGenre> categories;
    public ArrayList catchUpChannels;
    /**
     * Final list mutated in place and used as a monitor; addListener and loadChannels lock it
     * before touching it.
     */
    public final LinkedList<Channel> recentChannels;
    public final PlayerHostActivity context;
    public final SettingsStore pref;

    /**
     * Class constructor. Binds the loader to the given host
     */
    public ChannelLoader(PlayerHostActivity context) {
        new TreeMap<>();
        this.lastLoad = 0L;
        this.favoriteChannels = new TreeSet<>(new IndexedComparator(1));
        this.specialChannels = new TreeMap<>();
        this.categories = new TreeMap<>();
        this.catchUpChannels = new ArrayList<>();
        this.recentChannels = new LinkedList<>();
        this.context = context;
        this.pref = context.settingsStore;
    }

    /**
     * Requests channels from the API
     */
    public static void requestChannels(ChannelLoader loader) {
        // lastLoad is stamped before the request is sent, so the refresher's two-hour check
        // measures from the attempt, not from a successful response.
        loader.lastLoad = System.currentTimeMillis();
        ApiClient apiClient = loader.context.session;
        String path = StringTable.get(30);
        ApiClient.Request request = apiClient.new Request(path);
        // channelId 0 is sent with the request. The response is handled asynchronously by the
        // callback, which receives this loader.
        request.putInt(0, "channelId");
        request.send(new ResultCallback(0, loader));
    }

    /**
     * Background task to trigger periodical channel update
     */
    public static final class ChannelRefresher extends Thread {
        /**
         * Cleared by stopRefresher and checked again after each wait, so a stopped refresher sends
         * no further request.
         */
        public boolean running = true;
        public final ChannelLoader owner;

        public ChannelRefresher(ChannelLoader owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            while (this.running) {
                // More than two hours (7,200,000 ms) since the last request triggers one straight
                // away, for example on the first pass, while lastLoad is still 0.
                if (System.currentTimeMillis() - this.owner.lastLoad > 7200000L) {
                    requestChannels(this.owner);
                }
                // Sleep until a random moment in the hour after the next full hour
                long refreshTime = 3600000L - System.currentTimeMillis() % 3600000L + 3600000L + (long) (Math.random() * 3600000.0d);
                if (refreshTime > 0L) {
                    synchronized (this.owner.refresher) {
                        try {
                            // wait releases the monitor so stopRefresher can enter it and notify;
                            // an interrupt just ends the wait early.
                            this.owner.refresher.wait(refreshTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (this.running) {
                    // This request refreshes lastLoad, so the two-hour check at the top of the
                    // next pass does not fire as well.
                    requestChannels(this.owner);
                }
            }
        }
    }

    public final void stopRefresher() {
        synchronized (this.refresher) {
            // Does nothing when no refresher is registered.
            if (this.refresher.get() != null) {
                this.refresher.get().running = false;
                // notify runs while holding the same monitor the thread waits on, as Object.notify
                // requires.
                this.refresher.notify();
                this.refresher.set(null);
            }
        }
    }

    /**
     * Register a listener to receive channel data. The newly added listener is immediately given the current channels
     *
     * @param listener Channel listener
     */
    public final void addListener(ChannelListener listener) {
        // recentChannels is locked before listeners, as its writers lock them.
        synchronized (this.recentChannels) {
            synchronized (this.listeners) {
                this.listeners.add(listener);
                // Listeners receive copies, so they can keep or change the lists without affecting
                // the loader. Both callbacks run while the two locks are held.
                listener.onChannelsLoaded(new ArrayList<>(this.regularChannels.values()), new ArrayList<>(this.specialChannels.values()), new ArrayList<>(this.categories.values()));
                listener.onRecentChanged(new ArrayList<>(this.recentChannels));
            }
        }
    }

    /**
     * Unregisters a channel listener
     *
     * @param listener Channel listener to unregister
     */
    public final void removeListener(ChannelListener listener) {
        synchronized (this.listeners) {
            // Removing a listener that is not registered has no effect.
            this.listeners.remove(listener);
        }
    }

    /**
     * Listener contract
     */
    public interface ChannelListener {
        void onChannelChanged(Channel channel);

        void onProgramsUpdated();

        /**
         * From addListener the lists arrive in key order: regular and radio channels by number
         * text, genres by their order field.
         */
        void onChannelsLoaded(ArrayList<Channel> channels, ArrayList<Channel> specialChannels, ArrayList<ChannelGenre> genres);

        void onRecentChanged(ArrayList<Channel> recentChannels);

        void onRefreshFinished();
    }

    /**
     * Loads channels from the persistent database
     */
    @SuppressLint("ApplySharedPref")
    public final void loadChannels(boolean startup) {
        // Everything is built in local collections and assigned to the fields only after the loop,
        // so the fields keep the previous load until then.
        int channelCount = 0;
        TreeMap<Integer, Channel> channelsById = new TreeMap<>();
        TreeMap<String, Channel> sortedChannels = new TreeMap<>();
        TreeMap<String, Channel> specialChannelMap = new TreeMap<>();
        ArrayList highlighted = new ArrayList();
        ArrayList recent = new ArrayList();
        // Favourites are ordered by channel number (SortingComparator kind 0).
        TreeSet chain = new TreeSet(new SortingComparator(0));
        TreeMap channelsByGenre = new TreeMap();
        List<Channel> channelEntries = this.context.databaseHelper.getChannelDao().getAll();
        StringBuilder stringBuilder = new StringBuilder();
        for (Channel channel : channelEntries) {
            channelCount++;
            stringBuilder.append(channel.toString());
            // A later channel with the same id, or the same number in its map, replaces an earlier
            // one.
            channelsById.put(channel.id, channel);
            // Radio channels go only to the special map; every channel, radio or not, is indexed
            // by id and by genre.
            if (channel.isRadio()) {
                specialChannelMap.put(channel.number, channel);
            } else {
                sortedChannels.put(channel.number, channel);
            }
            if (channel.favorite) {
                chain.add(channel);
            }
            Set genreChannels = (SortedSet) channelsByGenre.get(channel.genre);
            if (genreChannels == null) {
                genreChannels = new TreeSet(new IndexedComparator(4));
                channelsByGenre.put(channel.genre, genreChannels);
            }
            genreChannels.add(channel);
            if (channel.hasCatchUp) {
                highlighted.add(channel);
            }
            // Recent candidates are channels that are visible, not radio and have been watched at
            // least once (lastWatched > 0).
            if (!(channel.isHidden() || channel.isRadio() || channel.lastWatched <= 0L)) {
                recent.add(channel);
            }
            if (startup) {
                // During startup, progress is reported after each channel as (done, total).
                this.context.showLoadProgress(channelCount, channelEntries.size());
            }
        }
        String channelsHash = null;
        // The toString text of every channel is joined and hex-digested, giving one hash for the
        // whole lineup.
        String joined = stringBuilder.toString();
        if (joined != null) {
            try {
                byte[] toBytes = joined.getBytes("UTF-8");
                channelsHash = HexDigest.hexDigest(toBytes);
            } catch (UnsupportedEncodingException e) {
                channelsHash = null;
            }
        }
        this.pref.getString("ChannelLoader", "channelsHash", null);
        if (channelsHash != null && !channelsHash.equals(this.pref.getString("ChannelLoader", "channelsHash", null))) {
            this.pref.putString("ChannelLoader", "channelsHash", null);
        }
        // Starting from the last entry turns number order into a ring. With numbers 1, 2 and 3,
        // the loop sets 3.next = 1 and 1.previous = 3, then links 1 to 2 and 2 to 3; a single
        // channel links to itself.
        Map.Entry<String, Channel> lastSortedChannel = sortedChannels.lastEntry();
        if (lastSortedChannel != null) {
            Channel last = lastSortedChannel.getValue();
            for (Map.Entry<String, Channel> entry : sortedChannels.entrySet()) {
                Channel currentChannel = entry.getValue();
                currentChannel.previous = last;
                last.next = currentChannel;
                last = currentChannel;
            }
        }
        List<ChannelGenre> channelGenres = this.context.databaseHelper.getChannelGenreDao().getAll();
        TreeMap<Integer, ChannelGenre> genres = new TreeMap<>();
        for (ChannelGenre channelGenre : channelGenres) {
            // Genres are keyed by their order field; two genres with the same order keep only the
            // later one.
            genres.put(channelGenre.order, channelGenre);
        }
        this.categories = genres;
        this.channelsById = channelsById;
        this.regularChannels = sortedChannels;
        this.specialChannels = specialChannelMap;
        this.catchUpChannels = highlighted;
        this.favoriteChannels = chain;
        // SortingComparator kind 1 sorts by lastWatched descending, so trimming from the end keeps
        // the ten most recently watched.
        Collections.sort(recent, new SortingComparator(1));
        while (recent.size() > 10) {
            recent.remove(recent.size() - 1);
        }
        // Replaced under the same lock addListener holds, so a new listener never sees a
        // half-filled recent list.
        synchronized (this.recentChannels) {
            this.recentChannels.clear();
            this.recentChannels.addAll(recent);
        }
        // Set last, after every field has been replaced.
        this.loaded = true;
    }

    /**
     * Adds the channel to the recent list on a background thread
     *
     * @param channel Channel the user just watched
     */
    public final void addToRecent(Channel channel) {
        String name = channel.name;
        // The recent-list update runs on a new thread as ChannelRefreshTask type 1, so this call
        // returns at once.
        new Thread(new ChannelRefreshTask(this, channel, 1)).start();
    }

    /**
     * Returns the channel identified by the given identifier
     */
    public final Channel getChannelById(int id) {
        // Returns null for ids not present in the last loadChannels result.
        return this.channelsById.get(id);
    }

    /**
     * Parses a series of {@link Program} played by a specific {@link Channel}. Programs that already ended are skipped
     *
     * @param channel Channel to associate the programs
     * @param array   Program description in JSON format
     */
    public final void parsePrograms(Channel channel, JSONArray array) throws JSONException {
        String name = channel.name;
        array.toString();
        // Programs are chained in array order, not sorted by start time.
        int length = array.length();
        Program first = null;
        Program current = null;
        for (int i = 0; i < length; i++) {
            // A missing field throws JSONException before setSchedule, leaving the channel's
            // previous schedule in place.
            JSONObject prog = array.getJSONObject(i);
            long start = prog.getLong("start");
            long end = prog.getLong("end");
            Program newProgram = new Program(channel, start, end, prog.getString("title"), prog.getString("titleComplement"), prog.getString("rating"));
            // Programs with end <= now are dropped. A kept program links to the previously kept
            // one, so skipped entries leave no gap in the chain.
            if (!(end <= System.currentTimeMillis())) {
                if (first == null) {
                    first = newProgram;
                }
                if (current != null) {
                    current.next = newProgram;
                    newProgram.previous = current;
                }
                current = newProgram;
            }
        }
        // If every program has already ended, first is null and the channel gets a null schedule.
        channel.setSchedule(first);
        synchronized (this.listeners) {
            // Callbacks run while the list is locked and being iterated, so they must not add or
            // remove listeners.
            for (ChannelListener listener : this.listeners) {
                listener.onProgramsUpdated();
            }
        }
    }
}
