/*
 * Routes one JSON API response to one of three handlers chosen by kind. Kind 0 turns a recording
 * record into a RecordingItem for a PlayerFragment, kind 1 hands a channel's program records to a
 * ChannelLoader, and any other value builds a SynopsisItem for an ActionHandler. target and
 * argument are cast to the types their branch expects, so the kind given at construction must
 * match them or the cast throws ClassCastException. Results are posted as tasks to the fragment's
 * or action handler's Handler rather than applied in place.
 */
package app.player;

import android.os.Handler;

import ui.IndexedRunnable;

import app.model.Program;
import app.model.RecordingItem;
import app.model.SynopsisItem;

import app.content.ActionHandler;
import app.content.ChannelLoader;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Channel;

import app.net.ResponseCallback;

import app.dispatch.KeyedTask;

/**
 * Shared callback whose {@code kind} selects the body that runs; the two
 * objects are the values that body works on.
 */
public final class CallbackDispatcher implements ResponseCallback {

    /**
     * Branch selector. 0 and 1 have their own bodies, and every other value falls to the synopsis
     * branch.
     */
    public final int kind;
    /**
     * The receiver of the result (PlayerFragment, ChannelLoader or ActionHandler, by kind) and, in
     * argument, the item the request was about (a Channel or a Program).
     */
    public final Object target;
    public final Object argument;

    public CallbackDispatcher(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (this.kind) {
            case 0: {
                PlayerFragment playerFragment = (PlayerFragment) this.target;
                Channel channel = (Channel) this.argument;
                Handler handler = playerFragment.handler;
                try {
                    // getString throws JSONException when status is missing. So a null response, a
                    // missing or non-success status and any absent record field all end in the
                    // same IndexedRunnable(7) post.
                    if (response != null && "success".equals(response.getString("status"))) {
                        JSONObject record = response.getJSONObject("record");
                        String id = record.getString("id");
                        long start = record.getLong("start");
                        long end = record.getLong("end");
                        String title = record.getString("title");
                        String titleComplement = record.getString("titleComplement");
                        String rating = record.getString("rating");
                        String iconUrl = record.getString("iconUrl");
                        RecordingItem recordingItem = new RecordingItem(channel, id, start, end, title, titleComplement, rating, iconUrl);
                        // Posting runs the item's handling on the thread of the fragment's
                        // handler, not on the thread delivering the response.
                        handler.post(new KeyedTask(playerFragment, 3, recordingItem));
                    } else {
                        handler.post(new IndexedRunnable(7, playerFragment));
                    }
                } catch (JSONException e) {
                    handler.post(new IndexedRunnable(7, playerFragment));
                }
                break;
            }
            case 1: {
                ChannelLoader channelLoader = (ChannelLoader) this.target;
                Channel channel = (Channel) this.argument;
                try {
                    // Non-success responses and JSON errors are dropped without any call, so the
                    // loader keeps whatever programs it had for the channel.
                    if (response != null && "success".equals(response.getString("status"))) {
                        channelLoader.parsePrograms(channel, response.getJSONArray("records"));
                    }
                } catch (JSONException e) {
                }
                break;
            }
            default: {
                ActionHandler actionHandler = (ActionHandler) this.target;
                Program program = (Program) this.argument;
                // optString gives an empty string for a missing status, so no exception is
                // involved in this check; only a success status goes on to parsing.
                if (response != null && "success".equals(response.optString("status"))) {
                    try {
                        JSONObject record = response.getJSONObject("record");
                        Program item;
                        // A record counts as a finished recording only when recordingId is
                        // non-null and its end is in the past. With end 1000 and now 2000, a
                        // RecordingItem is built; with a recordingId but a future end, a plain
                        // Program is built instead.
                        if (!record.isNull("recordingId") && record.getLong("end") < System.currentTimeMillis()) {
                            Channel channel = program.channel;
                            String recordingId = record.getString("recordingId");
                            long start = record.getLong("start");
                            long end = record.getLong("end");
                            String title = record.getString("title");
                            String titleComplement = record.getString("titleComplement");
                            String rating = record.getString("rating");
                            String iconUrl = record.getString("iconUrl");
                            item = new RecordingItem(channel, recordingId, start, end, title, titleComplement, rating, iconUrl);
                        } else {
                            Channel channel = program.channel;
                            long start = record.getLong("start");
                            long end = record.getLong("end");
                            String title = record.getString("title");
                            String titleComplement = record.getString("titleComplement");
                            String rating = record.getString("rating");
                            item = new Program(channel, start, end, title, titleComplement, rating);
                            // The rebuilt Program takes over the original's previous and next
                            // links, so it keeps the same neighbours as the program it replaces.
                            item.previous = program.previous;
                            item.next = program.next;
                        }
                        // Times and text are read again from the record for the synopsis itself.
                        // Any missing key throws, and the catch below then drops the whole
                        // response without posting anything.
                        long start = record.getLong("start");
                        long end = record.getLong("end");
                        record.getDouble("starRating");
                        String title = record.getString("title");
                        String titleComplement = record.getString("titleComplement");
                        record.getString("originalTitle");
                        String rating = record.getString("rating");
                        String category = record.getString("category");
                        String description = record.getString("description");
                        String country = record.getString("country");
                        String productionYear = record.getString("productionYear");
                        String director = record.getString("director");
                        String actors = record.getString("actors");
                        String iconUrl = record.getString("iconUrl");
                        SynopsisItem synopsisItem = new SynopsisItem(item, start, end, title, titleComplement, rating, category,
                                description, country, productionYear, director, actors, iconUrl);
                        actionHandler.handler.post(new KeyedTask(actionHandler, 8, synopsisItem));
                    } catch (JSONException e) {
                    }
                }
                break;
            }
        }
    }
}
