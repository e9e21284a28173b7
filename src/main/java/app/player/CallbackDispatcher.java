package app.player;

import android.graphics.Point;
import android.os.Handler;

import b5.EventFlags;
import b5.ListenerList;
import b5.Platform;

import c3.MediaFormat;
import c3.PlaybackSession;

import d3.EventCollector;
import d3.PlaybackListener;

import f5.FrozenList;
import f5.ItemList;
import f5.Ranking;

import g4.TrackGroup;

import k.KeyedAction;

import n1.Program;
import n1.RecordingItem;
import n1.SynopsisItem;

import app.content.ActionHandler;
import app.content.ChannelLoader;

import org.json.JSONException;
import org.json.JSONObject;

import q1.Channel;

import app.auth.ApiClient;

import app.dispatch.KeyedTask;

import y4.TrackSelector;

/**
 * Shared callback whose {@code kind} selects the body that runs; the two
 * objects are the values that body works on.
 */
public final class CallbackDispatcher implements TrackSelector.Option.Factory, ApiClient.Callback, ListenerList.ReleaseEvent, ListenerList.AttachEvent {

    public final int kind;
    public final Object target;
    public final Object argument;

    public CallbackDispatcher(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Kind picks both the body and the types target and argument are cast to; a mismatched
        // pair throws ClassCastException.
        switch (this.kind) {
            case 0: {
                PlayerFragment playerFragment = (PlayerFragment) this.target;
                Channel channel = (Channel) this.argument;
                Handler handler = playerFragment.handler;
                try {
                    // Only a non-null response whose status is exactly "success" builds an item;
                    // anything else posts the failure action instead.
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
                        // Posted to the fragment's handler so the fragment receives the recording
                        // on that handler's thread rather than the response thread.
                        handler.post(new KeyedTask(playerFragment, 3, recordingItem));
                    } else {
                        handler.post(new KeyedAction(7, playerFragment));
                    }
                } catch (JSONException e) {
                }
                break;
            }
            case 1: {
                ChannelLoader channelLoader = (ChannelLoader) this.target;
                Channel channel = (Channel) this.argument;
                try {
                    // Unlike kind 0, a non-success response here does nothing at all.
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
                // optString avoids a JSONException when status is absent, so a missing status
                // counts as failure.
                if (response != null && "success".equals(response.optString("status"))) {
                    try {
                        JSONObject record = response.getJSONObject("record");
                        Program item;
                        // Only an ended programme with a recording id becomes a recording; a
                        // future or running one stays a plain programme.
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
                        }
                        long start = record.getLong("start");
                        long end = record.getLong("end");
                        // These reads are kept only for their check: a missing starRating or
                        // originalTitle throws and drops the whole synopsis.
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

    @Override
    public final FrozenList create(int index, TrackGroup group, int[] supports) {
        switch (this.kind) {
            case 7: {
                TrackSelector.Constraints constraints = (TrackSelector.Constraints) this.target;
                String selectedAudioLanguage = (String) this.argument;
                // The ranking and sentinel locals are never used; they only read static fields.
                Ranking<Integer> ranking = TrackSelector.VALUE_RANKING;
                ItemList.Sentinel sentinel = ItemList.SENTINEL;
                ItemList.Builder builder = new ItemList.Builder<>();
                // One option per track in the group; supports must have at least group.length
                // entries.
                for (int i = 0; i < group.length; i++) {
                    int support = supports[i];
                    builder.add(new TrackSelector.LanguageOption(index, group, i, constraints, support, selectedAudioLanguage));
                }
                return builder.build();
            }
            default: {
                TrackSelector.Constraints constraints = (TrackSelector.Constraints) this.target;
                int[] groupSupports = (int[]) this.argument;
                Ranking<Integer> ranking = TrackSelector.VALUE_RANKING;
                int groupSupport = groupSupports[index];
                int viewportWidth = constraints.viewportWidth;
                int viewportHeight;
                int maxPixels;
                // A viewport dimension of Integer.MAX_VALUE means no viewport limit, and every
                // track counts as within it.
                if (viewportWidth != Integer.MAX_VALUE && (viewportHeight = constraints.viewportHeight) != Integer.MAX_VALUE) {
                    maxPixels = Integer.MAX_VALUE;
                    for (int i = 0; i < group.length; i++) {
                        MediaFormat format = group.formats[i];
                        int width = format.width;
                        if (width > 0) {
                            int height = format.height;
                            if (height > 0) {
                                int boxWidth;
                                int boxHeight;
                                // The viewport is turned when the orientation may change and differs from the format's.
                                if (constraints.viewportOrientationMayChange && (width > height) != (viewportWidth > viewportHeight)) {
                                    boxHeight = viewportWidth;
                                    boxWidth = viewportHeight;
                                } else {
                                    boxWidth = viewportWidth;
                                    boxHeight = viewportHeight;
                                }
                                // Cross-multiplying compares aspect ratios without division; these
                                // products can overflow int for very large sizes.
                                int scaledWidth = width * boxHeight;
                                int scaledHeight = height * boxWidth;
                                Point point;
                                if (scaledWidth >= scaledHeight) {
                                    int sdkLevel = Platform.SDK_INT;
                                    // Ceiling division: a 1920x1080 track in a 1280x720 box gives
                                    // (1080*1280 + 1919) / 1920 = 720.
                                    int fittedHeight = (scaledHeight + width - 1) / width;
                                    point = new Point(boxWidth, fittedHeight);
                                } else {
                                    int sdkLevel = Platform.SDK_INT;
                                    int fittedWidth = (scaledWidth + height - 1) / height;
                                    point = new Point(fittedWidth, boxHeight);
                                }
                                int formatWidth = format.width;
                                int pixels = formatWidth * height;
                                // The smallest track still covering at least 98% of the fitted
                                // size on both axes sets the pixel cap.
                                if (formatWidth >= (int) (point.x * 0.98F) && height >= (int) (point.y * 0.98F) && pixels < maxPixels) {
                                    maxPixels = pixels;
                                }
                            }
                        }
                    }
                } else {
                    maxPixels = Integer.MAX_VALUE;
                }
                ItemList.Sentinel sentinel = ItemList.SENTINEL;
                ItemList.Builder builder = new ItemList.Builder<>();
                for (int i = 0; i < group.length; i++) {
                    MediaFormat format = group.formats[i];
                    int width = format.width;
                    int height;
                    int pixelCount;
                    // A width or height of -1 means unknown size; such tracks count as within the
                    // viewport only when there is no cap.
                    if (width != -1 && (height = format.height) != -1) {
                        pixelCount = width * height;
                    } else {
                        pixelCount = -1;
                    }
                    // When no track covers the viewport, maxPixels stays Integer.MAX_VALUE and
                    // every track is accepted.
                    boolean withinViewport = maxPixels == Integer.MAX_VALUE || pixelCount != -1 && pixelCount <= maxPixels;
                    int support = supports[i];
                    builder.add(new TrackSelector.SizeOption(index, group, i, constraints, support, groupSupport, withinViewport));
                }
                return builder.build();
            }
        }
    }

    @Override
    public final void release(Object obj) {
        switch (this.kind) {
            // Kind 3 starts and kind 5 stops; every other kind resets the session.
            case 3:
                ((PlaybackListener) obj).onSessionStarted();
                break;
            case 5:
                ((PlaybackListener) obj).onSessionStopped();
                break;
            default:
                ((PlaybackListener) obj).onSessionReset();
                break;
        }
    }

    @Override
    public final void attach(Object obj, EventFlags flags) {
        EventCollector collector = (EventCollector) this.target;
        PlaybackSession session = (PlaybackSession) this.argument;
        ((PlaybackListener) obj).onEvents(session, new PlaybackListener.Events(flags, collector.eventData));
    }
}
