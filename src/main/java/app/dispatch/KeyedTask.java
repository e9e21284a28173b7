/*
 * Dispatches one of many deferred UI, player and storage actions, chosen by kind, with target and
 * payload cast to the types that kind expects, so a mismatched pair fails with ClassCastException
 * when run. Kind 16 maps an authentication state onto the main screen layout and its fullscreen
 * step. Kind 9 builds an ExoPlayer media source with token header, Widevine licence and start
 * position. Kind 5 loads stored settings into the store's cache, or moves them out of shared
 * preferences when none are stored. A kind with no case does nothing.
 */
package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.auth.Authenticator;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;
import br.tv.ole.oletv.MainActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import config.StringTable;

import app.content.ActionHandler;
import app.content.ReminderStore;
import app.content.SettingsStore;
import app.content.StoreTask;

import app.model.RecordingItem;
import app.model.StreamInfo;
import app.model.SynopsisItem;

import app.epg.GuidePagerAdapter;
import app.epg.PlainWatchingAdapter;
import app.epg.RadioChannelAdapter;

import app.model.Channel;
import app.model.ChannelEntry;
import app.model.ChannelGenre;
import app.model.Reminder;

import app.player.PlayerFragment;
import app.player.PlayerHostActivity;

import app.player2.EpgFragment;

import screens.ScreenAction;
import screens.ScreenTask;

import app.model.PlayerHost;

import ui.IndexedRunnable;

import java.util.ArrayList;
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

    /**
     * Unlike IndexedTask, the constructor takes the target first and the payload last, with kind
     * between them.
     */
    public KeyedTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                ReminderStore.Callback callback = (ReminderStore.Callback) target;
                Reminder reminder = (Reminder) payload;
                // The reminder is only forwarded through the callback's store to its listener;
                // nothing is saved here.
                callback.store.listener.showReminder(reminder);
                return;
            }
            case 6: {
                SettingsStore store = (SettingsStore) target;
                ChannelEntry entry = (ChannelEntry) payload;
                // StoreTask in mode 1 gets the entry, and runInTransaction runs it inside one
                // database transaction.
                StoreTask task = new StoreTask(store, entry, 1);
                store.database.runInTransaction(task);
                return;
            }
            case 4: {
                final PlayerHostActivity host = (PlayerHostActivity) target;
                final Authenticator.UiMode uiMode = (Authenticator.UiMode) payload;
                // Locking the holder makes the compare and set of the UI mode one step against
                // other code that locks the same holder.
                synchronized (host.uiMode) {
                    // An equal mode skips everything, so repeating the current mode gives no
                    // toast, no layout change and no fragment update.
                    if (!uiMode.equals(host.uiMode.get())) {
                        // A null previous mode is applied without a toast: null to mode A is
                        // silent, while A to B shows the toast naming B.
                        if (host.uiMode.get() != null) {
                            Toast.makeText(host, host.getString(R.string.ui_type_changed, uiMode.name()),
                                    Toast.LENGTH_SHORT).show();
                        }
                        host.uiMode.set(uiMode);
                        // The mode is read back from the holder just set, so setUiMode and the
                        // fragment receive the same value.
                        host.setUiMode(host.uiMode.get());
                        final PlayerFragment fragment = host.playerFragment;
                        if (fragment != null) {
                            fragment.setScreenMode(uiMode);
                        }
                    }
                    return;
                }
            }
            case 16: {
                final MainActivity activity = (MainActivity) target;
                final Authenticator.AuthState state = (Authenticator.AuthState) payload;

                // With no root layout the state is dropped entirely: neither the system UI flags
                // nor authState are updated.
                if (activity.rootLayout == null) {
                    return;
                }

                // Hides the status and navigation bars and lays content out behind them; the
                // stable layout flag keeps inset sizes fixed as the bars come and go.
                int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                // The immersive flags exist only from API 19, so older devices get the hide flags
                // without sticky immersive mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                activity.getWindow().getDecorView().setSystemUiVisibility(flags);

                activity.authState = state;

                // Input is disabled before the screen changes and is not re-enabled anywhere in
                // this method.
                activity.inputHandler.enabled = false;

                activity.prepareStateChange();

                // Branches on the ordinal, so reordering the AuthState constants changes which
                // screen each state shows; an ordinal with no case gets only the common steps
                // above.
                switch (state.ordinal()) {
                    case 0: {
                        activity.resetScreen();
                        activity.showWelcomeText();

                        activity.initialized = false;

                        // Each state passes exitFullscreen its own action: states 0, 2, 4 and 7
                        // use ScreenTask codes 1 to 4, and states 1, 3, 6 and 8 use ScreenAction
                        // codes 1 to 4.
                        activity.exitFullscreen(new ScreenTask(activity, 1));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 1: {
                        activity.resetScreen();
                        activity.showWelcomeText();

                        activity.initialized = false;

                        activity.exitFullscreen(new ScreenAction(activity, 1));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 2: {
                        activity.resetScreen();

                        // Unlike the other states, this one carries initialized over from
                        // fullscreenPending instead of clearing it, and it shows no welcome text.
                        activity.initialized = activity.fullscreenPending.get();

                        activity.exitFullscreen(new ScreenTask(activity, 2));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 3: {
                        activity.resetScreen();
                        activity.showWelcomeText();

                        activity.initialized = false;

                        activity.exitFullscreen(new ScreenAction(activity, 2));

                        // Here and in state 5 the privacy text becomes focusable, but only here is
                        // its up navigation pointed at the login button.
                        activity.privacyPolicyText.setNextFocusUpId(R.id.buttonLogin);
                        activity.privacyPolicyText.setFocusable(true);
                        break;
                    }
                    case 4: {
                        activity.resetScreen();
                        activity.showWelcomeText();

                        activity.initialized = false;

                        activity.exitFullscreen(new ScreenTask(activity, 3));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 7: {
                        activity.resetScreen();
                        activity.showWelcomeText();

                        activity.initialized = false;

                        activity.exitFullscreen(new ScreenTask(activity, 4));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 5: {
                        activity.resetScreen();

                        FragmentManager fm = activity.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        // The video selector gets the normal background and focus before the
                        // player fragment is swapped in.
                        activity.videoSelectorLayout.setBackgroundResource(R.drawable.background_normal);
                        activity.videoSelectorLayout.requestFocus();

                        // Views left in the container are removed before replace adds the new
                        // fragment.
                        activity.videoFragmentContainer.removeAllViews();

                        FragmentFactory fragmentFactory = fm.getFragmentFactory();

                        // The player fragment is created through the manager's fragment factory by
                        // class name, so a custom factory, if one is set, decides the instance.
                        ft.replace(R.id.videoFragmentContainer, fragmentFactory.instantiate(activity.getClassLoader(), app.player2.PlayerFragment.class.getName()), null);
                        ft.commit();

                        // initialized is read before it is cleared: fullscreen is entered only
                        // when the previous state left it true, for example after state 2 carried
                        // over a pending fullscreen.
                        if (activity.initialized) {
                            activity.enterFullscreen();
                        }

                        activity.initialized = false;

                        activity.wakeLock.release();

                        activity.privacyPolicyText.setFocusable(true);
                        break;
                    }
                    case 6: {
                        activity.resetScreen();
                        activity.initialized = false;

                        activity.exitFullscreen(new ScreenAction(activity, 3));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                    case 8: {
                        // State 8 skips resetScreen and leaves initialized as it is, hiding only
                        // the logo and date/time containers before showing the welcome text.
                        activity.findViewById(R.id.logoContainer).setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.dateTimeContainer).setVisibility(View.INVISIBLE);
                        activity.showWelcomeText();

                        activity.exitFullscreen(new ScreenAction(activity, 4));

                        activity.privacyPolicyText.setFocusable(false);
                        break;
                    }
                }
                return;
            }
            case 15: {
                final EpgFragment fragment = (EpgFragment) target;
                final List<ChannelGenre> genres = (List<ChannelGenre>) payload;

                // Skips the update when the fragment is detached or has no view, so the list is not
                // rebuilt then.
                if (fragment.isDetached() || fragment.getView() == null) {
                    return;
                }
                // The old buttons are removed first, so each call rebuilds the whole category row.
                fragment.categoryList.removeAllViews();
                // The weight sum is the button count, three fixed buttons plus one per genre: 4
                // genres give 7.
                fragment.categoryList.setWeightSum(genres.size() + 3);

                // Only the first fixed button gets the first-category id, and only the last genre
                // button gets the last-category id; with no genres, no button carries the last id.
                fragment.addCategoryButton(R.id.channelCategoryFirst, R.drawable.icon_radio, "RADIO");
                fragment.addCategoryButton(-1, R.drawable.icon_channel_grid,
                        "ALL_CHANNELS");
                fragment.addCategoryButton(-1, R.drawable.icon_favorites,
                        "FAVORITES");

                String name;
                for(int i = 0; i < genres.size(); i++) {
                    name = genres.get(i).name;
                    fragment.addCategoryButton(i == genres.size() - 1 ? R.id.channelCategoryLast : -1,
                            0, name);
                }
                return;
            }
            case 14: {
                final RadioChannelAdapter adapter = (RadioChannelAdapter) target;
                List<Channel> channels = (List<Channel>) payload;

                // The adapter's own list is cleared and refilled rather than replaced, so any
                // other holder of that list sees the new channels.
                List<Channel> adapterChannels = adapter.channels;
                adapterChannels.clear();
                adapterChannels.addAll(channels);
                // Six channels per page, rounded up, with at least one page even when empty: 13
                // channels give ceil(2.17) = 3 pages, and 0 channels give 1.
                adapter.pageCount = Math.max((int) Math.ceil(((double) adapterChannels.size()) / 6.0), 1);
                adapter.notifyDataSetChanged();
                return;
            }
            case 17: {
                // Hide the video and show the privacy policy page.
                final MainActivity activity = (MainActivity) target;
                final String html = (String) payload;
                activity.videoLayout.setVisibility(View.GONE);
                activity.privacyPolicyText.setVisibility(View.GONE);
                activity.privacyPolicyWebView.loadData(html, "text/html", "utf-8");
                activity.privacyPolicyContainer.setVisibility(View.VISIBLE);
                activity.privacyPolicyWebView.requestFocus();
                return;
            }
            case 13: {
                // Favorites category: reload the list; otherwise update the row's favorite icon.
                final GuidePagerAdapter adapter = (GuidePagerAdapter) target;
                final Channel channel = (Channel) payload;

                if (adapter.categoryFilter.equals("FAVORITES")) {
                    // The favorites list is a new copy of the values of the channel loader's
                    // regularChannels map, in the map's iteration order.
                    final List<Channel> favorites = new ArrayList<>(
                            adapter.host.playerFragment.host.channelLoader
                                    .regularChannels.values());
                    adapter.setChannels(favorites);
                    // The IndexedRunnable with code 11 is posted on the adapter's handler 200 ms
                    // later, so it runs after setChannels has returned.
                    adapter.handler.postDelayed(
                            new IndexedRunnable(11, adapter), 200L);
                } else {
                    // Only the page now shown is updated; a null holder means that page has no
                    // holder yet, and nothing changes.
                    final GuidePagerAdapter.PageHolder pageHolder = adapter.pageHolders
                            .get(adapter.pager.getCurrentItem());
                    if (pageHolder != null) {
                        // Expects six rows per page, each a RelativeLayout tagged with a
                        // ChannelTag; the favorite icon changes only on rows whose tagged channel
                        // equals the changed one.
                        for (int row = 0; row < 6; row++) {
                            final RelativeLayout child =
                                    (RelativeLayout) pageHolder.channelsContainer.getChildAt(row);
                            if (channel.equals(((GuidePagerAdapter.ChannelTag) child.getTag()).channel)) {
                                child.findViewById(R.id.itemEpgChannelFavoriteIcon)
                                        .setVisibility(channel.favorite ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                }
                return;
            }
            case 12: {
                ((GuidePagerAdapter) target).setChannels((List) payload);
                return;
            }
            case 11: {
                final PlainWatchingAdapter adapter = (PlainWatchingAdapter) target;
                // The payload list is stored as is, so the adapter keeps the caller's reference.
                adapter.channels = (List) payload;
                adapter.notifyDataSetChanged();
                return;
            }
            case 10: {
                final MediaPlayer mediaPlayer = (MediaPlayer) target;
                final PlayerHost host = (PlayerHost) payload;
                final PlayerFragment fragment = mediaPlayer.playerCallback;
                // Progress is pushed only while a fragment exists and the item is on demand.
                if (fragment != null && host.isOnDemand()) {
                    fragment.showProgress(mediaPlayer.getProgress(), mediaPlayer.getPositionTimecode(), mediaPlayer.getDurationTimecode());
                }
                return;
            }
            case 9: {
                final MediaPlayer mediaPlayer = (MediaPlayer) target;
                final StreamInfo stream = (StreamInfo) payload;
                final PlayerFragment fragment = mediaPlayer.playerCallback;
                // With no fragment attached nothing is prepared, but requestInFlight is still
                // cleared below.
                if (fragment != null) {
                    fragment.hideLoading();

                    final DefaultHttpDataSource.Factory httpConfig = new DefaultHttpDataSource.Factory();
                    final TreeMap<String, String> headers = new TreeMap<>();
                    // Every HTTP request for this stream carries the stream token in a header,
                    // with 20-second connect and read timeouts and the stream's user agent.
                    headers.put("X-IPTV-TOKEN", stream.token);
                    httpConfig.setConnectTimeoutMs(20000);
                    httpConfig.setReadTimeoutMs(20000);
                    httpConfig.setDefaultRequestProperties(headers);
                    httpConfig.setUserAgent(stream.userAgent);

                    final Context context = mediaPlayer.playerCallback.requireContext();
                    // The player's bandwidth estimator is set as transfer listener, so it is told
                    // of every transfer made through this factory.
                    final DefaultDataSource.Factory dataSourceFactory =
                            new DefaultDataSource.Factory(context, httpConfig).setTransferListener(mediaPlayer.bandwidthEstimator);

                    final MediaItem.Builder itemBuilder = new MediaItem.Builder();
                    itemBuilder.setUri(stream.uri);
                    final UUID scheme = C.WIDEVINE_UUID;
                    final MediaItem.DrmConfiguration.Builder drm = new MediaItem.DrmConfiguration.Builder(scheme);
                    // The Widevine licence is requested from the base URL plus widevine/ plus the
                    // stream token, so the same token serves both the header and the licence path.
                    final String licenseUrl = StringTable.baseUrl() + "widevine/" + stream.token;
                    drm.setLicenseUri(licenseUrl);
                    itemBuilder.setDrmConfiguration(drm.build());

                    // Stream type ordinal: 0 = HLS, 1 = DASH, anything else is progressive.
                    final int streamType = stream.streamType().ordinal();
                    final MediaSource mediaSource;
                    // Each branch builds the item from the same builder, so the URI and DRM
                    // settings apply whichever source type is chosen.
                    if (streamType != 0) {
                        if (streamType != 1) {
                            final ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                            final MediaItem item = itemBuilder.build();
                            mediaSource = factory.createMediaSource(item);
                        } else {
                            final DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
                            final MediaItem item = itemBuilder.build();
                            mediaSource = factory.createMediaSource(item);
                        }
                    } else {
                        final HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                        final MediaItem item = itemBuilder.build();
                        mediaSource = factory.createMediaSource(item);
                    }

                    // The play flags are set before the source is given, so playback starts as
                    // soon as prepare makes the player ready.
                    mediaPlayer.autoPlayEnabled = true;
                    mediaPlayer.playbackEnded = false;
                    mediaPlayer.exoPlayer.setPlayWhenReady(true);
                    if (stream.item.isOnDemand()) {
                        final ExoPlayer player = mediaPlayer.exoPlayer;
                        // On-demand items start one millisecond after the saved position, so
                        // position 0 starts at 1; live items use the source's default start.
                        final long startPosition = 1L + stream.position;
                        player.setMediaSource(mediaSource, startPosition);
                    } else {
                        final ExoPlayer player = mediaPlayer.exoPlayer;
                        player.setMediaSource(mediaSource);
                    }
                    mediaPlayer.exoPlayer.prepare();
                }
                // Cleared on both paths, whether or not a source was prepared.
                mediaPlayer.requestInFlight = false;
                return;
            }
            case 8: {
                final ActionHandler handler = (ActionHandler) target;
                final SynopsisItem item = (SynopsisItem) payload;
                handler.listener.showSynopsis(item);
                return;
            }
            case 5: {
                final SettingsStore store = (SettingsStore) target;
                final Runnable onLoaded = (Runnable) payload;
                // Saved rows are grouped in the cache by category, then by field, each level a
                // TreeMap sorted by key; a later row with the same category and field replaces the
                // earlier one.
                final List<ChannelEntry> saved = store.parameterDao.getAll();
                if (saved.size() > 0) {
                    // Writers lock the cache itself: here for the whole pass, and per entry during
                    // the migration below.
                    synchronized (store.cache) {
                        for (ChannelEntry entry : saved) {
                            Map<String, ChannelEntry> group = store.cache.get(entry.category);
                            if (group == null) {
                                group = new TreeMap<>();
                                store.cache.put(entry.category, group);
                            }
                            group.put(entry.field, entry);
                        }
                    }
                } else {
                    // Nothing stored yet: move the values of the old shared preferences into the store.
                    final String[] prefsNames = {"Authentication", "ParentalControl", "MessageLoader", "ChannelLoader", "Setup"};
                    for (int i = 0; i < 5; i++) {
                        final String prefsName = prefsNames[i];
                        final SharedPreferences prefs = store.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        for (Map.Entry<String, ?> pref : prefs.getAll().entrySet()) {
                            final String key = pref.getKey();
                            final ChannelEntry entry = new ChannelEntry(prefsName, key);
                            final Object value = pref.getValue();
                            // Boolean, float, int and long values are stored as their string form,
                            // so true becomes "true" and 3 becomes "3"; strings go through
                            // setValue; any other type leaves the value unset, but the entry is
                            // still cached and inserted.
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
                            store.parameterDao.insert(entry);
                        }
                        // Each file is emptied after its keys are copied, so those keys are
                        // migrated once; apply writes the clear asynchronously.
                        prefs.edit().clear().apply();
                    }
                }
                // The callback runs in both branches after the cache is filled, and may be null.
                if (onLoaded != null) {
                    onLoaded.run();
                }
                return;
            }
            case 3: {
                final PlayerFragment fragment = (PlayerFragment) target;
                final RecordingItem recordingItem = (RecordingItem) payload;
                fragment.player.setCurrentItem(recordingItem);
                return;
            }
        }
    }
}
