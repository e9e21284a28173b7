package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.v_2;
import androidx.fragment.app.z_2;
import androidx.room.e_2$a;
import androidx.room.e_2$b;

import app.auth.Authenticator;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;
import br.tv.ole.oletv.MainActivity;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import config.Endpoints;

import app.content.ActionHandler;
import app.content.ReminderStore;
import app.content.SettingsStore;
import app.content.StoreTask;

import controller.ChannelListController;

import data.RecordingItem;
import data.StreamInfo;
import data.SynopsisItem;

import decoder.DecoderStats;

import drm.DrmManager;
import drm.DrmManagerProvider;

import enums.Ordinals;

import app.epg.EpgPagerAdapter2;
import app.epg.PlainWatchingAdapter;
import app.epg.RadioChannelAdapter;

import extractor.DefaultExtractors;

import gl.GlVideoView;

import hls.HlsExtractors;
import hls.HlsSourceFactory;

import http.HttpDataSourceHeaders;

import loader.CompositeLoaderFactory;

import manifest.DashManifestReader;

import model.Channel;
import model.ChannelEntry;
import model.ChannelGenre;
import model.Reminder;

import offline.FilteringParser;
import offline.SelectedStream;

import player.PlayerFragment;
import app.player.PlayerHostActivity;

import app.player2.EpgFragment;

import playback.PlaybackConstants;
import playback.PlaybackFunction;
import playback.PlayerImpl;
import playback.StreamItem;

import playlist.DefaultParserFactory;
import playlist.FilteringParserFactory;
import playlist.ParserFactory;
import playlist.PlaylistTracker;

import screens.ScreenAction;
import screens.ScreenTask;

import session.PlayerHost;

import source.BaseSource;
import source.ProgressiveSource;

import upstream.DataSourceFactory;
import upstream.HttpSource;
import upstream.LoadErrorPolicy;
import upstream.ManifestLoadable;

import util.NetworkObserver;

import video.VideoEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Runnable that performs one of several deferred actions on a target object
 * with a payload; {@code kind} selects the action.
 */
public final class KeyedTask implements Runnable {

    public final Object target;
    public final Object payload;
    public final int kind;

    public KeyedTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Each case casts target and payload to fixed types, so a task built with a kind whose
        // types don't match fails with ClassCastException when run, not when constructed.
        switch (kind) {
            case 19: {
                ChannelListController.Dispatcher listener = (ChannelListController.Dispatcher) this.target;
                DecoderStats quiz = (DecoderStats) this.payload;
                listener.eventListener.onDisabled(quiz);
                return;
            }
            case 7: {
                ReminderStore.Callback holder = (ReminderStore.Callback) target;
                Reminder reminder = (Reminder) payload;
                holder.store.listener.onReminder(reminder);
                return;
            }
            case 6: {
                SettingsStore store = (SettingsStore) target;
                ChannelEntry entry = (ChannelEntry) payload;
                StoreTask task = new StoreTask(store, entry, 1);
                store.executor.execute(task);
                return;
            }
            case 1: {
                final androidx.room.e_2 database = (androidx.room.e_2) target;
                final String[] tables = (String[]) payload;
                // Reading this static field is kept before the observer loop, so its class is
                // initialized before the lock is taken.
                final int observerCount = e_2$b.d;
                final androidx.room.c_2 invalidationTracker = database.b;
                // Observers get a copy of the table names, so changes they make to the array never
                // reach the caller's array.
                final String[] newTables =
                        Arrays.copyOf(tables, tables.length);
                // The observer map is iterated under its own lock so observers added or removed
                // concurrently cannot disturb the loop.
                synchronized (invalidationTracker.j) {
                    for (Map.Entry<androidx.room.c_2.c_3, androidx.room.c_2.d> entry :
                            invalidationTracker.j) {
                        androidx.room.c_2.c_3 observerKey = entry.getKey();
                        androidx.room.c_2.d wrapper = entry.getValue();
                        // Throws NullPointerException on a null key before the instanceof test.
                        observerKey.getClass();
                        // Observers of the e_2$a type are skipped, so only the others are told
                        // about the changed tables.
                        if (!(observerKey instanceof e_2$a)) {
                            wrapper.b(newTables);
                        }
                    }
                }
                return;
            }
            case 20: {
                ChannelListController.Dispatcher listener = (ChannelListController.Dispatcher) this.target;
                Exception error = (Exception) this.payload;
                listener.eventListener.onError(error);
                return;
            }
            case 18: {
                ChannelListController.Dispatcher listener = (ChannelListController.Dispatcher) this.target;
                String quizContent = (String) this.payload;
                listener.eventListener.onReleased(quizContent);
                return;
            }
            case 4: {
                final PlayerHostActivity host = (PlayerHostActivity) target;
                final Authenticator.UiMode p1u = (Authenticator.UiMode) payload;
                // The check and the update of the UI mode happen under one lock, so two concurrent
                // tasks cannot both see a change and apply it twice.
                synchronized (host.playerState) {
                    if (!p1u.equals(host.playerState.get())) {
                        // No toast on the first assignment, when no mode was set yet; later
                        // changes are announced.
                        if (host.playerState.get() != null) {
                            Toast.makeText(host, host.getString(R.string.ui_type_changed, p1u.name()),
                                    Toast.LENGTH_SHORT).show();
                        }
                        host.playerState.set(p1u);
                        // The value just stored is read back and applied while the lock is still
                        // held.
                        host.applyUiMode(host.playerState.get());
                        final PlayerFragment p = host.playerFragment;
                        if (p != null) {
                            p.setScreenMode(p1u);
                        }
                    }
                    return;
                }
            }
            case 16: {
                final MainActivity ctx = (MainActivity) target;
                final Authenticator.AuthState p1 = (Authenticator.AuthState) payload;

                // Without a root layout the window is not set up yet, so the whole state change,
                // including the system UI flags, is skipped.
                if (ctx.rootLayout == null) {
                    return;
                }

                int vis = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                // The immersive flags exist only from API 19, so they are added only on those
                // versions.
                if (Build.VERSION.SDK_INT >= 19) {
                    vis |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                ctx.getWindow().getDecorView().setSystemUiVisibility(vis);

                ctx.playbackState = p1;

                // Input stays disabled from here on; this case never turns it back on.
                ctx.inputHandler.enabled = false;

                ctx.prepareStateChange();

                // Cases go by ordinal, so reordering the AuthState constants changes which screen
                // each state shows; ordinals with no case change only flags and input.
                switch (p1.ordinal()) {
                    case 0: {
                        ctx.resetScreen();
                        ctx.showWelcomeText();

                        ctx.initialized = false;

                        ctx.exitFullscreen(new ScreenTask(ctx, 1));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 1: {
                        ctx.resetScreen();
                        ctx.showWelcomeText();

                        ctx.initialized = false;

                        ctx.exitFullscreen(new ScreenAction(ctx, 1));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 2: {
                        ctx.resetScreen();

                        // Only this state carries the pending fullscreen request forward instead
                        // of clearing it.
                        ctx.initialized = ctx.fullscreenPending.get();

                        ctx.exitFullscreen(new ScreenTask(ctx, 2));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 3: {
                        ctx.resetScreen();
                        ctx.showWelcomeText();

                        ctx.initialized = false;

                        ctx.exitFullscreen(new ScreenAction(ctx, 2));

                        // This state makes the privacy text focusable and moves focus up from it
                        // to the login button.
                        ctx.privacyPolicyText.setNextFocusUpId(R.id.buttonLogin);
                        ctx.privacyPolicyText.setFocusable(true);
                        break;
                    }
                    case 4: {
                        ctx.resetScreen();
                        ctx.showWelcomeText();

                        ctx.initialized = false;

                        ctx.exitFullscreen(new ScreenTask(ctx, 3));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 7: {
                        ctx.resetScreen();
                        ctx.showWelcomeText();

                        ctx.initialized = false;

                        ctx.exitFullscreen(new ScreenTask(ctx, 4));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 5: {
                        ctx.resetScreen();

                        z_2 fm = ctx.o();
                        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);

                        ctx.videoSelectorLayout.setBackgroundResource(R.drawable.background_normal);
                        ctx.videoSelectorLayout.requestFocus();

                        ctx.videoFragmentContainer.removeAllViews();

                        v_2 fragmentFactory = fm.B();
                        ctx.getClassLoader();

                        ft.f(R.id.videoFragmentContainer, fragmentFactory.a(player2.PlayerFragment.class.getName()), null);
                        ft.d();

                        // Fullscreen is entered only if an earlier state left the flag set; it is
                        // then cleared so it applies once.
                        if (ctx.initialized) {
                            ctx.enterFullscreen();
                        }

                        ctx.initialized = false;

                        ctx.wakeLock.release();

                        ctx.privacyPolicyText.setFocusable(true);
                        break;
                    }
                    case 6: {
                        ctx.resetScreen();
                        ctx.initialized = false;

                        ctx.exitFullscreen(new ScreenAction(ctx, 3));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 8: {
                        ctx.findViewById(R.id.logoContainer).setVisibility(View.INVISIBLE);
                        ctx.findViewById(R.id.dateTimeContainer).setVisibility(View.INVISIBLE);
                        ctx.showWelcomeText();

                        ctx.exitFullscreen(new ScreenAction(ctx, 4));

                        ctx.privacyPolicyText.setFocusable(false);
                        break;
                    }
                }
                return;
            }
            case 15: {
                final EpgFragment fragment = (EpgFragment) target;
                final List<ChannelGenre> genres = (List<ChannelGenre>) payload;

                // Skips the update when the fragment is flagged C or has no Y, so the list is not
                // rebuilt then.
                if (fragment.C || fragment.Y == null) {
                    return;
                }
                fragment.categoryList.removeAllViews();
                // Weight sum leaves room for the three fixed buttons plus one per genre; 4 genres
                // give a sum of 7.
                fragment.categoryList.setWeightSum(genres.size() + 3);

                fragment.addCategoryButton(R.id.channelCategoryFirst, R.drawable.icon_radio, "RADIO");
                fragment.addCategoryButton(-1, R.drawable.icon_channel_grid,
                        "ALL_CHANNELS");
                fragment.addCategoryButton(-1, R.drawable.icon_favorites,
                        "FAVORITES");

                String name;
                for(int i = 0; i < genres.size(); i++) {
                    name = genres.get(i).name;
                    // Only the last genre button gets the "last" id; with no genres no button gets
                    // it.
                    fragment.addCategoryButton(i == genres.size() - 1 ? R.id.channelCategoryLast : -1,
                            0, name);
                }
                return;
            }
            case 14: {
                final RadioChannelAdapter adapter = (RadioChannelAdapter) target;
                List<Channel> channels = (List<Channel>) payload;

                List<Channel> adapterChannels = adapter.channels;
                adapterChannels.clear();
                adapterChannels.addAll(channels);
                // Six channels per page, with at least one page: 13 channels give 3 pages, 0
                // channels give 1.
                adapter.pageCount = Math.max((int) Math.ceil(((double) adapterChannels.size()) / 6.0), 1);
                adapter.c();
                return;
            }
            case 25: {
                final VideoEvents.Dispatcher dispatcher = (VideoEvents.Dispatcher) target;
                final Exception error = (Exception) payload;
                dispatcher.eventListener.onError(error);
                return;
            }
            case 24: {
                final VideoEvents.Dispatcher dispatcher = (VideoEvents.Dispatcher) target;
                final String name = (String) payload;
                dispatcher.eventListener.onReleased(name);
                return;
            }
            case 23: {
                final VideoEvents.Dispatcher dispatcher = (VideoEvents.Dispatcher) target;
                final DecoderStats stats = (DecoderStats) payload;
                // Locking on the stats makes their latest values visible here.
                synchronized (stats) {
                }
                dispatcher.eventListener.onDisabled(stats);
                return;
            }
            case 22: {
                final NetworkObserver observer = (NetworkObserver) target;
                ((NetworkObserver.Listener) payload).onChanged(observer.currentType());
                return;
            }
            case 21: {
                final PlaylistTracker.Bundle bundle = (PlaylistTracker.Bundle) target;
                final Uri uri = (Uri) payload;
                // The pending flag is cleared before loading so a new load can be scheduled during
                // this one.
                bundle.loadPending = false;
                bundle.loadPlaylist(uri);
                return;
            }
            case 17: {
                // Hide the video and show the privacy policy page.
                final MainActivity ctx = (MainActivity) target;
                final String html = (String) payload;
                ctx.videoLayout.setVisibility(View.GONE);
                ctx.privacyPolicyText.setVisibility(View.GONE);
                ctx.privacyPolicyWebView.loadData(html, "text/html", "utf-8");
                ctx.privacyPolicyContainer.setVisibility(View.VISIBLE);
                ctx.privacyPolicyWebView.requestFocus();
                return;
            }
            case 13: {
                // Favorites category: reload the list; otherwise update the row's favorite icon.
                final EpgPagerAdapter2 adapter = (EpgPagerAdapter2) target;
                final Channel channel = (Channel) payload;

                // In the favorites view the list itself changes, so it is rebuilt from the
                // library; the runnable then runs after 200 ms.
                if (adapter.categoryFilter.equals("FAVORITES")) {
                    final List<Channel> favorites = new ArrayList<>(
                            adapter.host.player.library.favorites
                                    .channels.values());
                    adapter.setChannels(favorites);
                    adapter.handler.postDelayed(
                            new androidx.activity.b_2(11, adapter), 200L);
                } else {
                    final EpgPagerAdapter2.PageHolder pageHolder = adapter.pageHolders
                            .get(adapter.pager.getCurrentItem());
                    if (pageHolder != null) {
                        // Assumes a page holds six rows and each row has a ChannelTag; a page with
                        // fewer children fails on the null child.
                        for (int ch = 0; ch < 6; ch++) {
                            final RelativeLayout child =
                                    (RelativeLayout) pageHolder.channelsContainer.getChildAt(ch);
                            if (channel.equals(((EpgPagerAdapter2.ChannelTag) child.getTag()).channel)) {
                                child.findViewById(R.id.itemEpgChannelFavoriteIcon)
                                        .setVisibility(channel.favorite ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                }
                return;
            }
            case 12: {
                ((EpgPagerAdapter2) target).setChannels((List) payload);
                return;
            }
            case 11: {
                final PlainWatchingAdapter adapter = (PlainWatchingAdapter) target;
                adapter.items = (List) payload;
                adapter.c();
                return;
            }
            case 10: {
                final MediaPlayer mediaPlayer = (MediaPlayer) target;
                final PlayerHost host = (PlayerHost) payload;
                final PlayerFragment fragment = mediaPlayer.fragment;
                // Progress is pushed only while a fragment exists and the host is active.
                if (fragment != null && host.isActive()) {
                    fragment.updateProgress(mediaPlayer.currentPosition(), mediaPlayer.duration(), mediaPlayer.bufferedPosition());
                }
                return;
            }
            case 9: {
                final MediaPlayer mediaPlayer = (MediaPlayer) target;
                final StreamInfo stream = (StreamInfo) payload;
                final PlayerFragment fragment = mediaPlayer.fragment;
                if (fragment != null) {
                    fragment.onSourceLoading();

                    final HttpSource.Config httpConfig = new HttpSource.Config();
                    final TreeMap<String, String> headers = new TreeMap<>();
                    // The stream token goes both in the request header and in the license URL
                    // below.
                    headers.put("X-IPTV-TOKEN", stream.token);
                    httpConfig.connectTimeoutMs = 20000;
                    httpConfig.readTimeoutMs = 20000;
                    final HttpDataSourceHeaders requestHeaders = httpConfig.requestProperties;
                    // The header map is replaced under its lock, and the cached snapshot is
                    // dropped so the new headers are used.
                    synchronized (requestHeaders) {
                        requestHeaders.snapshot = null;
                        ((Map) requestHeaders.headers).clear();
                        ((Map) requestHeaders.headers).putAll(headers);
                    }
                    httpConfig.userAgent = stream.userAgent;

                    final Context context = mediaPlayer.fragment.T();
                    final DataSourceFactory dataSourceFactory =
                            new DataSourceFactory(context, mediaPlayer.transferObserver, httpConfig);

                    final StreamItem.Builder itemBuilder = new StreamItem.Builder();
                    itemBuilder.uri = stream.uri;
                    // All stream types use the Widevine scheme with a per-token license URI.
                    final UUID scheme = PlaybackConstants.WIDEVINE_UUID;
                    itemBuilder.drm.scheme = scheme;
                    final String licenseUrl = Endpoints.baseUrl() + "widevine/" + stream.token;
                    final StreamItem.DrmSettings.Builder drm = itemBuilder.drm;
                    Uri licenseUri = null;
                    if (licenseUrl != null) {
                        licenseUri = Uri.parse(licenseUrl);
                    }
                    drm.licenseUri = licenseUri;

                    // Stream type ordinal: 0 = HLS, 1 = DASH, anything else is progressive.
                    final int streamType = Ordinals.of(stream.streamType());
                    final BaseSource mediaSource;
                    if (streamType != 0) {
                        if (streamType != 1) {
                            final DefaultExtractors extractors = new DefaultExtractors();
                            final PlaybackFunction extractorFactory = new PlaybackFunction(10, extractors);
                            final DrmManagerProvider drmProvider = new DrmManagerProvider();
                            final LoadErrorPolicy errorPolicy = new LoadErrorPolicy();
                            final StreamItem item = itemBuilder.build();
                            final Object tag = item.properties.tag;
                            final DrmManager drmManager = drmProvider.get(item);
                            // The final argument sets 1048576 bytes, that is 1 MiB, for the
                            // progressive source.
                            mediaSource = new ProgressiveSource(item, dataSourceFactory, extractorFactory, drmManager, errorPolicy, 1048576);
                        } else {
                            final DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
                            final StreamItem item = itemBuilder.build();
                            final DashManifestReader manifestReader = new DashManifestReader();
                            final List<SelectedStream> streamKeys = item.properties.streamKeys;
                            // With stream keys, the manifest is filtered to those streams;
                            // otherwise the plain reader is used.
                            final ManifestLoadable.Parser parser =
                                    !streamKeys.isEmpty() ? new FilteringParser<>(manifestReader, streamKeys) : manifestReader;
                            final DrmManager drmManager = factory.c.get(item);
                            mediaSource = new DashMediaSource(item, factory.b, parser, factory.a, factory.d, drmManager, factory.e, factory.f);
                        }
                    } else {
                        final HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                        final StreamItem item = itemBuilder.build();
                        final DefaultParserFactory defaultParsers = factory.c;
                        final List<SelectedStream> streamKeys = item.properties.streamKeys;
                        final ParserFactory parserFactory =
                                !streamKeys.isEmpty() ? new FilteringParserFactory(defaultParsers, streamKeys) : defaultParsers;
                        final HlsSourceFactory hlsSourceFactory = factory.a;
                        final HlsExtractors extractors = factory.b;
                        final CompositeLoaderFactory loaderFactory = factory.e;
                        final DrmManager drmManager = factory.f.get(item);
                        final LoadErrorPolicy errorPolicy = factory.g;
                        final PlaylistTracker tracker = new PlaylistTracker(factory.a, errorPolicy, parserFactory);
                        mediaSource = new HlsMediaSource(item, hlsSourceFactory, extractors, loaderFactory, drmManager,
                                errorPolicy, tracker, factory.j, factory.h, factory.i);
                    }

                    mediaPlayer.sourceReady = true;
                    mediaPlayer.ended = false;
                    mediaPlayer.player.setPlayWhenReady(true);
                    if (stream.mode.isSeekable()) {
                        final PlayerImpl player = mediaPlayer.player;
                        // Seekable streams start one millisecond past the saved position; other
                        // streams start at the default position with position reset.
                        final long startPosition = 1L + stream.position;
                        player.verifyThread();
                        // verifyThread runs before each step, so this must be called on the
                        // player's thread.
                        final List sources = Collections.singletonList(mediaSource);
                        player.verifyThread();
                        player.setSources(sources, 0, startPosition, false);
                    } else {
                        final PlayerImpl player = mediaPlayer.player;
                        player.verifyThread();
                        final List sources = Collections.singletonList(mediaSource);
                        player.verifyThread();
                        player.setSources(sources, -1, -9223372036854775807L, true);
                    }
                    mediaPlayer.player.prepare();
                }
                // The loading flag is cleared even when there is no fragment and nothing was
                // prepared.
                mediaPlayer.loading = false;
                return;
            }
            case 8: {
                final ActionHandler handler = (ActionHandler) target;
                final SynopsisItem item = (SynopsisItem) payload;
                handler.listener.onSynopsisLoaded(item);
                return;
            }
            case 5: {
                final SettingsStore store = (SettingsStore) target;
                final Runnable onLoaded = (Runnable) payload;
                final List<ChannelEntry> saved = store.dao.getAll();
                // Saved entries win; old preferences are read only when the store is empty.
                if (saved.size() > 0) {
                    synchronized (store.cache) {
                        for (ChannelEntry entry : saved) {
                            // Entries go into the cache by group and then key; a later duplicate
                            // key replaces the earlier one.
                            Map<String, ChannelEntry> group = store.cache.get(entry.group);
                            if (group == null) {
                                group = new TreeMap<>();
                                store.cache.put(entry.group, group);
                            }
                            group.put(entry.key, entry);
                        }
                    }
                } else {
                    // Nothing stored yet: move the values of the old shared preferences into the store.
                    final String[] prefsNames = {"Authentication", "ParentalControl", "MessageLoader", "ChannelLoader", "Setup"};
                    // Each file is cleared after copying, so this move happens only once per
                    // preference file.
                    for (int i = 0; i < 5; i++) {
                        final String prefsName = prefsNames[i];
                        final SharedPreferences prefs = store.context.getSharedPreferences(prefsName, 0);
                        for (Map.Entry<String, ?> pref : prefs.getAll().entrySet()) {
                            final String key = pref.getKey();
                            final ChannelEntry entry = new ChannelEntry(prefsName, key);
                            final Object value = pref.getValue();
                            if (value instanceof Boolean) {
                                entry.value = Boolean.toString((Boolean) value);
                            } else if (value instanceof Float) {
                                entry.value = Float.toString((Float) value);
                            } else if (value instanceof Integer) {
                                entry.value = Integer.toString((Integer) value);
                            } else if (value instanceof Long) {
                                entry.value = Long.toString((Long) value);
                            } else if (value instanceof String) {
                                entry.setValue((String) value);
                            }
                            synchronized (store.cache) {
                                Map<String, ChannelEntry> group = store.cache.get(prefsName);
                                if (group == null) {
                                    group = new TreeMap<>();
                                    store.cache.put(prefsName, group);
                                }
                                group.put(key, entry);
                            }
                            store.dao.insert(entry);
                        }
                        prefs.edit().clear().apply();
                    }
                }
                // The callback may be null and runs after loading or moving, on this same thread.
                if (onLoaded != null) {
                    onLoaded.run();
                }
                return;
            }
            case 2: {
                // The outer instance is always null here, so this path throws.
                final Runnable command = (Runnable) target;
                android.support.v4.media.d.v(payload);
                throw null;
            }
            case 3: {
                final PlayerFragment fragment = (PlayerFragment) target;
                final RecordingItem recordingItem = (RecordingItem) payload;
                fragment.player.setCurrentItem(recordingItem);
                return;
            }
            case 0: {
                FontResources.TypefaceCallback listener = (FontResources.TypefaceCallback) target;
                Typeface typeface = (Typeface) payload;
                listener.onTypefaceLoaded(typeface);
                return;
            }
            default: {
                final GlVideoView view = (GlVideoView) target;
                final SurfaceTexture texture = (SurfaceTexture) payload;
                // The new surface is installed and listeners are told before the old texture and
                // surface are released, so listeners never hold a released surface.
                final SurfaceTexture oldTexture = view.surfaceTexture;
                final Surface oldSurface = view.surface;
                final Surface surface = new Surface(texture);
                view.surfaceTexture = texture;
                view.surface = surface;
                for (GlVideoView.SurfaceListener listener : view.listeners) {
                    listener.onSurfaceChanged(surface);
                }
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }
        }
    }
}
