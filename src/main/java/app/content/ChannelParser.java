/*
 * Applies a server channel list to the local database and builds the in-memory indexes for one
 * refresh. Each JSON record updates the matching loaded Channel or inserts a new one, and may
 * request fresh EPG data. It is then filed into the caller's collections: by id, by number for
 * regular and radio channels, catch-up, favourites, per genre and genre names. After the loop,
 * vanished channels and genres are deleted, regular channels are linked into a ring, genres are
 * synced, and finally the hash is stored. ChannelLoadTask runs it inside a database transaction
 * and publishes the collections only if run returns normally.
 */
package app.content;

import app.auth.ApiClient;
import app.model.Channel;
import app.model.ChannelGenre;
import app.player.CallbackDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.StringTable;

import sorting.IndexedComparator;

public final class ChannelParser implements Runnable {
    /**
     * Supplies loaded channels by id, the current channels and categories to diff against, DAOs,
     * preferences and the recent list; none of its maps are replaced here.
     */
    public final ChannelLoader loader;
    public final JSONArray records;
    /**
     * During startup EPG requests are skipped and load progress is reported for each record.
     */
    public final boolean startup;
    /**
     * Output collections owned by the caller; run only adds to them, so they should start empty.
     */
    public final List catchUpChannels;
    public final TreeMap genreNames;
    public final TreeMap channelsById;
    public final TreeMap specialChannels;
    public final TreeMap regularChannels;
    public final SortedSet favoriteChannels;
    public final TreeMap channelsByGenre;
    /**
     * Receives every surviving genre, keyed by its order, which is the genre's startNumber.
     */
    public final TreeMap genresById;
    /**
     * Written to preferences only after every record and cleanup step has succeeded.
     */
    public final String hash;

    @Override
    public final void run() {
        // A JSONException stops the loop and is rethrown unchecked, so the transaction rolls back
        // the records already written and the caller keeps its maps. Everything after the loop is
        // skipped, including saving the hash, so the next refresh fetches again.
        int index = 0;
        try {
            for (; index < records.length(); index++) {
                JSONObject jsonObject = records.getJSONObject(index);
                // Reusing the loaded Channel keeps the same object for holders such as the recent
                // list; its fields are overwritten and saved with update.
                Channel channel = loader.getChannelById(jsonObject.getInt("id"));
                String iconId = null;
                boolean epgChanged;
                if (channel != null) {
                    channel.number = jsonObject.getString("number");
                    channel.name = jsonObject.getString("name");
                    channel.genre = jsonObject.getJSONObject("genre").getString("name");
                    channel.genreType = jsonObject.getJSONObject("genre").getString("type");
                    channel.classification = jsonObject.getJSONObject("genre").getString("classification");
                    channel.hasCatchUp = jsonObject.getBoolean("hasCatchUp");
                    channel.hasStartOver = jsonObject.getBoolean("hasStartOver");
                    String epgHash = jsonObject.getString("epgHash");
                    // epgChanged is true unless both hashes are null or equal. Example: stored
                    // "a1" and received "a2" give a reassignment and true; "a1" both times gives
                    // false.
                    if (!(epgHash == null && channel.epgHash == null || epgHash != null && epgHash.equals(channel.epgHash))) {
                        channel.epgHash = jsonObject.getString("epgHash");
                        epgChanged = true;
                    } else {
                        epgChanged = false;
                    }
                    // The icon changes only when the record has a non-null iconId that differs
                    // from the current one; a null iconId keeps the old icon.
                    if (!jsonObject.isNull("iconId") && !jsonObject.getString("iconId").equals(channel.iconId)) {
                        if (!jsonObject.isNull("iconId")) {
                            iconId = jsonObject.getString("iconId");
                        }
                        channel.setIconId(iconId);
                    }
                    loader.context.databaseHelper.getChannelDao().update(channel);
                } else {
                    // A new channel takes every field from the record and is inserted; a null
                    // iconId is passed through as null.
                    channel = new Channel();
                    channel.id = jsonObject.getInt("id");
                    channel.number = jsonObject.getString("number");
                    channel.name = jsonObject.getString("name");
                    channel.genre = jsonObject.getJSONObject("genre").getString("name");
                    channel.genreType = jsonObject.getJSONObject("genre").getString("type");
                    channel.classification = jsonObject.getJSONObject("genre").getString("classification");
                    if (!jsonObject.isNull("iconId")) {
                        iconId = jsonObject.getString("iconId");
                    }
                    channel.setIconId(iconId);
                    channel.hasCatchUp = jsonObject.getBoolean("hasCatchUp");
                    channel.hasStartOver = jsonObject.getBoolean("hasStartOver");
                    channel.epgHash = jsonObject.getString("epgHash");
                    loader.context.databaseHelper.getChannelDao().insert(channel);
                    // A newly inserted channel always counts as having a changed EPG.
                    epgChanged = true;
                }
                // Outside startup each changed channel triggers its own EPG request, and
                // CallbackDispatcher gets the reply together with the loader and the channel.
                if (!startup && epgChanged) {
                    ApiClient apiClient = loader.context.session;
                    String endpoint = StringTable.get(30);
                    ApiClient.Request request = apiClient.new Request(endpoint);
                    request.putInt(channel.id, "channelId");
                    request.send(new CallbackDispatcher(loader, 1, channel));
                }
                // Catch-up channels keep record order, since this is a plain list.
                if (channel.hasCatchUp) {
                    catchUpChannels.add(channel);
                }
                // Genre names are keyed by startNumber, and the first non-radio channel seen
                // sets the name. Radio channels never add a genre.
                int startNumber = jsonObject.getJSONObject("genre").getInt("startNumber");
                if (!channel.isRadio() && !genreNames.containsKey(startNumber)) {
                    genreNames.put(startNumber, channel.genre);
                }
                // A later record with the same id replaces the earlier one in channelsById.
                channelsById.put(channel.id, channel);
                // Number maps use String keys in natural order, so "10" sorts before "9"; channels
                // with equal numbers keep only the last one.
                if (channel.isRadio()) {
                    specialChannels.put(channel.number, channel);
                } else {
                    regularChannels.put(channel.number, channel);
                }
                // favorite is not read from the record, so it reflects the loaded object's state.
                if (channel.favorite) {
                    favoriteChannels.add(channel);
                }
                // Per-genre sets are created on first use, keyed by genre name and ordered by
                // IndexedComparator(3).
                Set genreChannels = (SortedSet) channelsByGenre.get(channel.genre);
                if (genreChannels == null) {
                    genreChannels = new TreeSet<>(new IndexedComparator(3));
                    channelsByGenre.put(channel.genre, genreChannels);
                }
                genreChannels.add(channel);
                if (startup) {
                    // Reports progress counting from 1, e.g. 3 of 120 after the third record.
                    loader.context.showLoadProgress(index + 1, records.length());
                }
            }
            // channels that are no longer listed are removed
            for (Channel channel : loader.channelsById.values()) {
                if (!channelsById.containsKey(channel.id)) {
                    loader.context.databaseHelper.getChannelDao().delete(channel);
                    synchronized (loader.recentChannels) {
                        loader.recentChannels.remove(channel);
                    }
                }
            }
            // link the regular channels into a ring ordered by number
            Map.Entry last = regularChannels.lastEntry();
            // The last entry starts as previous, so the first channel links back to it. Example:
            // numbers "1","2","3" give 3.next = 1 and 1.previous = 3; a single channel links to
            // itself.
            if (last != null) {
                Channel previous = (Channel) last.getValue();
                for (Channel channel : (Collection<Channel>) regularChannels.values()) {
                    channel.previous = previous;
                    previous.next = channel;
                    previous = channel;
                }
            }
            // loader.categories is keyed by genre order; a genre whose order matches no
            // startNumber in this batch is deleted.
            for (ChannelGenre genre : loader.categories.values()) {
                if (!genreNames.containsKey(genre.order)) {
                    loader.context.databaseHelper.getChannelGenreDao().delete(genre);
                }
            }
            // Existing genres are renamed only when the name differs, and orders not yet known
            // become new genres; every entry ends up in genresById.
            for (Map.Entry entry : (Set<Map.Entry>) genreNames.entrySet()) {
                ChannelGenre genre = loader.categories.get(entry.getKey());
                if (genre != null) {
                    if (!genre.name.equals(entry.getValue())) {
                        genre.name = (String) entry.getValue();
                        loader.context.databaseHelper.getChannelGenreDao().update(genre);
                    }
                } else {
                    genre = new ChannelGenre();
                    genre.order = (Integer) entry.getKey();
                    genre.name = (String) entry.getValue();
                    loader.context.databaseHelper.getChannelGenreDao().insert(genre);
                }
                genresById.put(genre.order, genre);
            }
            // Last step, so the hash is saved only after a full pass.
            loader.pref.putString("ChannelLoader", "channelsHash", hash);
        } catch (JSONException e) {
            // Unchecked so it can leave Runnable.run and abort the transaction; ChannelLoadTask
            // catches IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Argument order must match the caller's, since several TreeMap parameters are interchangeable
     * by type.
     */
    public ChannelParser(ChannelLoader loader, JSONArray records, boolean startup, ArrayList catchUpChannels,
            TreeMap genreNames, TreeMap channelsById, TreeMap specialChannels, TreeMap regularChannels,
            TreeSet favoriteChannels, TreeMap channelsByGenre, TreeMap genresById, String hash) {
        this.loader = loader;
        this.records = records;
        this.startup = startup;
        this.catchUpChannels = catchUpChannels;
        this.genreNames = genreNames;
        this.channelsById = channelsById;
        this.specialChannels = specialChannels;
        this.regularChannels = regularChannels;
        this.favoriteChannels = favoriteChannels;
        this.channelsByGenre = channelsByGenre;
        this.genresById = genresById;
        this.hash = hash;
    }
}
