/*
 * Drives one ExoPlayer instance for live channels, recordings and on-demand titles, and reports to
 * a PlayerFragment through playerCallback. The constructor builds the player, its buffering and
 * track-selection setup, a media session and the subtitle style, then registers this object as the
 * analytics listener so player events arrive in the overrides below. setCurrentItem switches
 * items, resets per-item state and posts a poll on the handler; server replies to stream and
 * recording requests come back through handleStreamResponse and handleRecordResponse, which post
 * follow-up tasks on the same handler. Playback-state events drive retries from the idle state,
 * with a delay after repeated errors, and save or clear on-demand positions. While an on-demand
 * item plays, a PlaybackPoller thread posts an update task on the handler each second; it is
 * stopped through wait/notify on the shared playbackPoller reference.
 */
package br.tv.ole.core.player;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Keep;

import app.auth.ApiClient;
import app.content.ChannelRefreshTask;
import app.util.AppHelpers;

import br.com.globallive.oletv.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;

import app.model.Channel;

import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;

import app.model.Program;
import app.model.RecordingItem;
import app.model.StreamInfo;
import app.model.VodEntry;
import app.model.VodTitle;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import app.tasks.SwitchTask;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import ui.IndexedRunnable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.PlayerHost;
import app.dispatch.KeyedTask;
import playback.ItemResponseListener;
import playback.ParentalControl;
import playback.PlayerRunnable;
import playback.ResponseListener;
import playback.SessionCallback;
import playback.TrackSelectionHelper;

import app.player.PlayerFragment;

import util.UnitFormatter;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import config.StringTable;

public final class MediaPlayer implements AnalyticsListener {
  /**
   * Seeded with Long.MAX_VALUE in the constructor, so adaptive selection starts from the highest
   * estimate until real bandwidth samples replace it.
   */
  public final DefaultBandwidthMeter bandwidthEstimator;
  public final ExoPlayer exoPlayer;
  public final PlayerView playerView;
  public final MediaSessionCompat mediaSession;
  public final TrackSelectionHelper trackSelectionHelper;
  public PlayerFragment playerCallback;
  /**
   * Channel count of the current audio format, -1 until onAudioInputFormatChanged reports one;
   * getAudioTrackLabel turns it into a suffix such as "(5.1)".
   */
  public int audioChannels = -1;
  /**
   * "--" while nothing is known or the player is idle; otherwise built from the video height in
   * onVideoSizeChanged.
   */
  public String videoQuality;
  /**
   * Item being played; written only by setCurrentItem and compared against incoming server replies
   * to drop stale ones.
   */
  public final AtomicReference<PlayerHost> currentItem;
  /**
   * Last channel that was replaced by another item, used by restoreLastItem; recordings and
   * on-demand items are never stored here.
   */
  public final AtomicReference<PlayerHost> resumeItem;
  /**
   * Errors allowed inside the reset window before idle-state retries are delayed by
   * autoPlayTimeout instead of posted at once.
   */
  private final int autoPlayAttempts = 3;
  private final long autoPlayTimeout = 5000;
  /**
   * Delay before retrying after a stream reply is null or cannot be parsed.
   */
  private final long connectTimeout = 3000;
  /**
   * If more than this many milliseconds pass after the previous error, onPlayerError restarts the
   * count at zero.
   */
  private final long autoPlayErrorReset = 10000;
  /**
   * Milliseconds PlaybackPoller waits between update tasks.
   */
  private final long updateInterval = 1000;
  /**
   * Posted with a delay by the idle-state backoff and removed by setCurrentItem and schedulePoll,
   * so a pending backoff never overlaps a fresh poll.
   */
  public final IndexedRunnable pollTask;
  public final Handler handler;
  /**
   * Time of the previous player error and the number of errors seen close together; both are reset
   * when the item changes.
   */
  public long lastErrorTimeMs;
  public int errorCount;
  public final MediaSessionConnector mediaSessionConnector;
  /**
   * Mirrors the isPlaying flag from onIsPlayingChanged, not the player's own play-when-ready
   * setting.
   */
  public boolean playWhenReady;
  /**
   * True right after switching away from an existing item; lets the idle handler retry even when
   * nothing was playing, and is cleared on buffering or ready.
   */
  public boolean hasPreviousItem;
  /**
   * Holds the running poller and also serves as the monitor its thread waits on and triggerPaused
   * notifies.
   */
  public final AtomicReference<PlaybackPoller> playbackPoller;
  /**
   * Passed to the fragment's label updates and then reset to false, so the flag covers one label
   * refresh.
   */
  public boolean trackChanged;
  /**
   * Cleared by the response handlers on every path that posts no playback task.
   */
  public boolean requestInFlight = false;
  public int selectedTrackIndex = -1;
  public String selectedTrackLabel = null;
  public int selectedSubtitleIndex = -1;
  public String selectedSubtitleLabel = null;
  public boolean autoPlayEnabled = true;
  public long pendingSeekMs = 0;
  /**
   * Set when an on-demand item plays to its end; refreshPlaybackState then stops re-polling it.
   */
  public boolean playbackEnded = false;
  /**
   * Set on the ended state and cleared on buffering or ready; the idle handler uses it to avoid
   * restarting finished on-demand items.
   */
  public boolean endReached = false;
  /**
   * Set by any user-requested play/pause change and cleared on the next ready state, so that ready
   * event skips the recording start/pause handling.
   */
  public boolean userPaused = false;

  public MediaPlayer(PlayerFragment callbackFragment, PlayerView view) {
    // A Handler built without a looper binds to the calling thread's looper, so the constructor
    // must run on a looper thread; every task posted below runs there.
    handler = new Handler();
    playbackPoller = new AtomicReference<PlaybackPoller>();
    resumeItem = new AtomicReference<PlayerHost>();
    currentItem = new AtomicReference<PlayerHost>();
    videoQuality = "--";
    pollTask = new IndexedRunnable(9, this);
    playerCallback = callbackFragment;
    playerView = view;
    final var context = view.getContext().getApplicationContext();
    var bandwidthBuilder = new DefaultBandwidthMeter.Builder(context);

    bandwidthBuilder.setInitialBitrateEstimate(Long.MAX_VALUE);
    this.bandwidthEstimator = bandwidthBuilder.build();

    AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

    var parametersBuilder = new DefaultTrackSelector.Parameters.Builder(context);
    var trackSelectorParams = parametersBuilder.build();

    var trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
    trackSelector.setParameters(trackSelectorParams);

    var renderersFactory = new DefaultRenderersFactory(context);
    // Extension decoders, when bundled, are tried before the platform decoders.
    renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

    // Allocator that trims its memory when reset, using the library's default segment size.
    DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
    // Keeps between 4 s and 60 s of media buffered, starts playback once 2 s are loaded and needs
    // 4 s after a rebuffer.
    var loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(4000, 60000, 2000, 4000).build();

    var playerBuilder = new ExoPlayer.Builder(context, renderersFactory);

    playerBuilder.setTrackSelector(trackSelector);
    playerBuilder.setBandwidthMeter(bandwidthEstimator);
    playerBuilder.setLoadControl(loadControl);

    this.exoPlayer = playerBuilder.build();

    mediaSession = new MediaSessionCompat(context, "MediaPlayer");
    mediaSessionConnector = new MediaSessionConnector(mediaSession);

    // Attach the player to the media session connector.
    mediaSessionConnector.setPlayer(exoPlayer);
    // Media button events from the session go to SessionCallback rather than the connector's
    // default handling.
    mediaSessionConnector.setMediaButtonEventHandler(new SessionCallback(this, 0, context));

    // Activate the media session.
    mediaSession.setActive(true);

    // Registers the overrides in this class for all player analytics events.
    exoPlayer.addAnalyticsListener(this);

    trackSelectionHelper = new TrackSelectionHelper(exoPlayer, trackSelector);

    view.setPlayer(exoPlayer);
    var subtitleView = view.getSubtitleView();
    // The view may have no subtitle view; styling is skipped then.
    if (subtitleView != null) {
      subtitleView.setPadding(
          0,
          0,
          0,
          callbackFragment.getResources().getDimensionPixelOffset(R.dimen.subtitlePadding));
      // Yellow bold text with transparent background and window, edge type 1 (outline in
      // CaptionStyleCompat) drawn in black.
      subtitleView.setStyle(
          new CaptionStyleCompat(
              Color.YELLOW,
              Color.TRANSPARENT,
              Color.TRANSPARENT,
              1,
              Color.BLACK,
              Typeface.DEFAULT_BOLD));
    }
  }

  public final PlayerHost getCurrentItem() {
    return currentItem.get();
  }

  /**
   * Parses the reply to a stream request for requestItem. A success reply whose url is non-empty
   * and whose item is still current posts a KeyedTask with the StreamInfo; a success reply that is
   * empty or stale only clears requestInFlight. An error status passes its errorCode to the
   * fragment. A null reply, or any missing required key, which makes getString/getInt throw, goes
   * to scheduleRetry. Missing userAgent becomes "" and missing position 0 through
   * optString/optLong.
   */
  public final void handleStreamResponse(
      final PlayerHost requestItem, final JSONObject responseObj) {
    try {
      if (responseObj != null) {
        String status = responseObj.getString("status");

        if ("success".equals(status)) {
          JSONObject data = responseObj.getJSONObject("data");
          String url = data.getString("url");
          String userAgent = data.optString("userAgent");
          String token = data.getString("token");
          long position = data.optLong("position");
          final StreamInfo streamInfo;

          // getString throws rather than returning null for a missing key, so this mainly guards
          // an empty url, which is treated like a stale reply.
          if (url != null && url.length() > 0) {
            streamInfo = new StreamInfo(requestItem, url, userAgent, token, position);
          } else {
            streamInfo = null;
          }

          PlayerHost currentItem = this.currentItem.get();

          // If the user switched items while the request was out, the reply is dropped.
          if (streamInfo != null && streamInfo.item.equals(currentItem)) {
            // requestInFlight is not cleared on this path; it stays set while the posted task
            // handles the stream.
            handler.post(new KeyedTask(this, 9, streamInfo));

          } else {
            requestInFlight = false;
          }
        } else {

          int errorCode = responseObj.getInt("errorCode");
          if (playerCallback != null) {
            playerCallback.onErrorCode(errorCode);
          }

          requestInFlight = false;
        }
      } else {

        scheduleRetry(requestItem);
      }

    } catch (JSONException e) {
      scheduleRetry(requestItem);
    }
  }

  /**
   * Builds a RecordingItem from the reply's "record" object, keeping the channel of the requesting
   * item, so requestItem must be a RecordingItem. Any missing field throws JSONException and takes
   * the same PlayerRunnable path as a failure status.
   */
  public final void handleRecordResponse(final PlayerHost requestItem, final JSONObject responseObj) {
    try {
      if (responseObj != null && "success".equals(responseObj.getString("status"))) {
        JSONObject recordJson = responseObj.getJSONObject("record");
        RecordingItem record =
            new RecordingItem(
                ((RecordingItem) requestItem).channel,
                recordJson.getString("id"),
                recordJson.getLong("start"),
                recordJson.getLong("end"),
                recordJson.getString("title"),
                recordJson.getString("titleComplement"),
                recordJson.getString("rating"),
                recordJson.getString("iconUrl"));
        handler.post(new SwitchTask(this, 4, record));
      } else {
        handler.post(new PlayerRunnable(this, 1));
      }
    } catch (JSONException e) {
      handler.post(new PlayerRunnable(this, 1));
    }
  }

  @Override
  public final void onAudioSinkError(EventTime eventTime, Exception error) {
    error.getMessage();
  }

  @Override
  public final void onAudioCodecError(EventTime eventTime, Exception error) {
    error.getMessage();
  }

  public final boolean isCurrentItemRadio() {
    // Both reads of the reference happen under the lock on currentItem.
    synchronized (currentItem) {
      return currentItem.get() != null && currentItem.get().isRadio();
    }
  }

  public final boolean isCurrentItemOnDemand() {
    final var item = currentItem.get();
    return item != null && item.isOnDemand();
  }

  /**
   * Always clears requestInFlight; the retry is posted only if forItem is still the current item,
   * 3000 ms later.
   */
  public final void scheduleRetry(final PlayerHost forItem) {
    requestInFlight = false;
    if (forItem != null && forItem.equals(currentItem.get())) {
      handler.postDelayed(new PlayerRunnable(this, 2), connectTimeout);
    }
  }

  /**
   * Runs under the lock on this. The pending backoff poll is removed first so it cannot fire for
   * the old item. A null item or a missing fragment is ignored; re-selecting the current item only
   * restarts loading when it is not actively playing. A new item resets error counts and track
   * choices, remembers a replaced channel, updates media-session actions, notifies the fragment,
   * carries the parental unlock over when allowed, and then polls.
   */
  public final synchronized void setCurrentItem(final PlayerHost newItem) {
    handler.removeCallbacks(pollTask);
    if (newItem != null && playerCallback != null) {
      final var existingItem = currentItem.get();
      if (!newItem.equals(existingItem)) {
        if (existingItem != null && existingItem.isOnDemand()) {
          // Stops a replaced on-demand item from continuing to play while the new one loads.
          exoPlayer.setPlayWhenReady(false);
        }
        lastErrorTimeMs = 0;
        errorCount = 0;
        // Lets the next idle state restart loading even when playWhenReady is false.
        hasPreviousItem = existingItem != null;
        if (existingItem instanceof Channel) {
          resumeItem.set(existingItem);
        }
        if (existingItem instanceof Channel) {
          // The replaced channel is refreshed on a background thread so its data is current when
          // the user returns to it.
          new Thread(new ChannelRefreshTask(playerCallback.host.channelLoader, (Channel) existingItem, 1)).start();
        }
        if (newItem instanceof Channel) {
          ((Channel) newItem).lastEpgUpdate = System.currentTimeMillis();
          // Live channels expose no session transport actions; other items get mask 590L.
          mediaSessionConnector.setEnabledPlaybackActions(0L);

        } else {
          mediaSessionConnector.setEnabledPlaybackActions(590L);
        }
        // Track choices are cleared so labels and selections for the new item start from nothing.
        selectedTrackIndex = -1;
        selectedTrackLabel = null;
        selectedSubtitleIndex = -1;
        selectedSubtitleLabel = null;
        // Set only after existingItem was captured, so the fragment receives both old and new
        // items.
        currentItem.set(newItem);
        if (playerCallback != null) {
          playerCallback.onCurrentItemChanged(existingItem, newItem);
        }
        final ParentalControl parentalControl = playerCallback.host.parentalControl;
        // A recording is checked against the channel it was recorded from.
        Channel channel = null;
        if (newItem instanceof Channel) {
          channel = (Channel) newItem;
        } else if (newItem instanceof RecordingItem) {
          channel = ((RecordingItem) newItem).channel;
        }
        // An unlock only carries over between restricted channels.
        if (channel != null && !channel.equals(parentalControl.lastChannel)) {
          // Example: unlocked on restricted channel A, switching to restricted B keeps the unlock;
          // switching to unrestricted C clears it, and returning to A then needs a new unlock.
          // Moving to the same channel as lastChannel, such as a recording of it, leaves the state
          // untouched.
          boolean unlocked = false;
          if (parentalControl.unlocked) {
            Channel lastChannel = parentalControl.lastChannel;
            if (lastChannel != null && lastChannel.isRestricted() && channel.isRestricted()) {
              unlocked = true;
            }
          }
          parentalControl.unlocked = unlocked;
          parentalControl.lastChannel = channel;
        }
        schedulePoll();

      } else if (!isActivelyPlaying()) {
        // Same item selected again while idle, paused or ended restarts loading.
        schedulePoll();
      }
    }
  }

  /**
   * Cancels a delayed backoff poll so only the immediate one posted here runs.
   */
  public final synchronized void schedulePoll() {
    handler.removeCallbacks(pollTask);
    handler.post(new PlayerRunnable(this, 0));
  }

  /**
   * Channels follow their next link, and setCurrentItem ignores a null link. Recordings ask the
   * server for the recording after this one on the same channel, keyed by its start time; the
   * reply arrives through ItemResponseListener. Other item types do nothing.
   */
  public final void playNext() {
    if (playerCallback != null) {
      final var item = currentItem.get();
      if (item instanceof Channel) {
        setCurrentItem(((Channel) item).next);
      } else if (item instanceof RecordingItem) {
        final ApiClient apiClient = playerCallback.host.session;
        final var request = AppHelpers.newRequest(
            apiClient,
            apiClient,
            StringTable.get(32));
        final Program program = (RecordingItem) item;
        request.putInt(program.channel.id, "channelId");
        request.putLong(program.start, "start");
        request.putString("target", "next");
        request.send(new ItemResponseListener(this, item, 0));
      }
    }
  }

  /**
   * Same as playNext, following the previous link or asking the server for the "previous"
   * recording.
   */
  public final void playPrevious() {
    if (playerCallback != null) {
      final var item = currentItem.get();
      if (item instanceof Channel) {
        setCurrentItem(((Channel) item).previous);
      } else if (item instanceof RecordingItem) {
        final ApiClient apiClient = playerCallback.host.session;
        final var request = AppHelpers.newRequest(
            apiClient,
            apiClient,
            StringTable.get(32));
        final Program program = (RecordingItem) item;
        request.putInt(program.channel.id, "channelId");
        request.putLong(program.start, "start");
        request.putString("target", "previous");
        request.send(new ItemResponseListener(this, item, 0));
      }
    }
  }

  @Override
  public final void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
    // For on-demand items, starting play starts the poller and stopping play saves the position;
    // live items only update the flag.
    playWhenReady = isPlaying;
    if (isCurrentItemOnDemand()) {
      if (isPlaying) {
        startPlayback();
      } else {
        triggerPaused();
      }
    }
  }

  /**
   * Java binds && before ||, so this is true when a recording is idle, or when any item is ready
   * or buffering with play-when-ready off, that is, paused.
   */
  public final boolean isStalled() {
    return currentItem.get() instanceof RecordingItem && exoPlayer.getPlaybackState() == Player.STATE_IDLE
        || (exoPlayer.getPlaybackState() == Player.STATE_READY || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING) && !exoPlayer.getPlayWhenReady();
  }

  /**
   * Buffering with play-when-ready on counts as playing; idle, ended and paused do not.
   */
  public final boolean isActivelyPlaying() {
    return exoPlayer.getPlaybackState() != Player.STATE_IDLE && exoPlayer.getPlaybackState() != Player.STATE_ENDED && !isStalled();
  }

  public final void seekBackOneMinute() {
    if (isCurrentItemOnDemand()) {
      // Rounds down to a whole minute, then goes back one: at 125000 ms the target is 120000 −
      // 60000 = 60000; at 30000 ms it is −60000, clamped to 0 by seekToPosition.
      seekToPosition(exoPlayer.getCurrentPosition() / 60000 * 60000 - 60000);
    }
  }

  /**
   * Clamps to 0 and, when the duration is known, to the duration: with duration 300000, a request
   * for 360000 seeks to 300000. With TIME_UNSET only the lower bound applies.
   */
  public final void seekToPosition(long position) {
    long p = Math.max(position, 0);
    long duration = exoPlayer.getDuration();

    long newPosition = duration == C.TIME_UNSET ? p : Math.min(p, duration);
    exoPlayer.seekTo(exoPlayer.getCurrentMediaItemIndex(), newPosition);
  }

  public final void setSubtitleTrack(final int index, final String label) {
    // The label is kept from the first call for a given index; later calls with the same index
    // leave it unchanged.
    if (selectedSubtitleIndex != index) {
      selectedSubtitleIndex = index;
      selectedSubtitleLabel = label;
    }
    // The fragment is told on every call, even when the index did not change.
    if (playerCallback != null) {
      playerCallback.updateSubtitleLabel(trackChanged);
    }
    trackChanged = false;
  }

  public final float getProgress() {
    float position = (float) exoPlayer.getCurrentPosition();
    float duration = (float) exoPlayer.getDuration();
    // Returns 0 when idle, at position 0, or when the duration is unknown, since TIME_UNSET is
    // negative; otherwise a fraction such as 90000/360000 = 0.25.
    if (position > 0 && duration > 0 && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
      return position / duration;
    } else {
      return 0;
    }
  }

  public final String getPositionTimecode() {
    long seconds = 0;
    if (exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
      seconds = exoPlayer.getCurrentPosition() / 1000L;
    }
    // Example: 3725000 ms gives 3725 s, printed as 01:02:05; hours do not wrap at 24.
    final int h = (int) (seconds / 3600);
    final int m = (int) (seconds % 3600 / 60);
    final int s = (int) (seconds % 60);
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
  }

  public final String getDurationTimecode() {
    long duration = exoPlayer.getDuration();
    long seconds = 0;
    // Unknown or zero duration, or an idle player, prints 00:00:00.
    if (duration > 0 && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {
      seconds = duration / 1000L;
    }
    final int h = (int) (seconds / 3600);
    final int m = (int) (seconds % 3600 / 60);
    final int s = (int) (seconds % 60);
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
  }

  /**
   * Replaces the first word of the label with its resource string: "por 2" looks up "por" and
   * replaces every "por" in the label. A label with no space, or starting with a space, uses the
   * whole label as the key. Null gives the "disabled" string, and no fragment gives "".
   */
  public final String localizeLabel(String label) {
    if (playerCallback != null) {
      if (label != null) {
        int i = label.indexOf(' ');
        var prefix = label;
        if (i > 0) {
          prefix = prefix.substring(0, i);
        }
        return label.replace(prefix, playerCallback.resourceString(prefix));
      } else {
        return playerCallback.resourceString("disabled");
      }
    } else {
      return "";
    }
  }

  /**
   * Localized label plus a channel suffix: 1 is Mono, 2 or 3 Stereo, 6, 7 and 8 are 5.1, 6.1 and
   * 7.1, and any other count, including -1, adds nothing. With no audio tracks it reads the
   * "unavailable" string straight from playerCallback, so the fragment must be attached then.
   */
  public final String getAudioTrackLabel() {
    if (trackSelectionHelper.audioTrackCount > 0) {
      String localized = localizeLabel(selectedTrackLabel);
      if (selectedTrackLabel != null) {
        switch (audioChannels) {
          case 1:
            localized += " (Mono)";
            break;
          case 2:
          case 3:
            localized += " (Stereo)";
            break;
          case 6:
            localized += " (5.1)";
            break;
          case 7:
            localized += " (6.1)";
            break;
          case 8:
            localized += " (7.1)";
            break;
        }
      }
      return localized;
    }
    return playerCallback.resourceString("unavailable");
  }

  public final void refreshPlaybackState() {
    synchronized (currentItem) {
      if (playerCallback != null && currentItem.get() != null) {
        // A blocked item that is playing is stopped and the block screen shown; a blocked item
        // that is not playing is left as it is.
        if (!playerCallback.host.parentalControl.isAllowed(currentItem.get())) {
          if (isActivelyPlaying()) {
            setAutoPlayEnabled(false);
            if (playerCallback != null) {
              playerCallback.showParentalBlock();
            }
          }
        } else if (!isActivelyPlaying() && !isStalled() && !playbackEnded) {
          schedulePoll();
        }
      }
    }
  }

  /**
   * The flag is always stored, but the player is only told when media is ready or buffering; in
   * other states the idle handler reads the flag later.
   */
  public final void setAutoPlayEnabled(final boolean autoPlay) {
    autoPlayEnabled = autoPlay;
    if (playerCallback != null) {
      final int state = exoPlayer.getPlaybackState();
      if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) {
        exoPlayer.setPlayWhenReady(autoPlay);
        if (!autoPlay) {
          final PlayerHost item = currentItem.get();
          // Turning auto-play off on a channel also refreshes that channel on a background thread.
          if (item instanceof Channel) {
            final Channel channel = (Channel) item;
            new Thread(new ChannelRefreshTask(playerCallback.host.channelLoader, channel, 1)).start();
          }
        }
      }
    }
  }

  public final void seekForwardOneMinute() {
    if (isCurrentItemOnDemand()) {
      // Rounds down to a whole minute and adds one: 125000 ms seeks to 180000, or to the duration
      // if that is shorter.
      seekToPosition(exoPlayer.getCurrentPosition() / 60000 * 60000 + 60000);
    }
  }

  public final void togglePlayPause() {
    if (isCurrentItemOnDemand()) {
      // Ready or buffering flips play-when-ready; idle reloads the item; ended does nothing.
      if (exoPlayer.getPlaybackState() == Player.STATE_READY || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
        exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
      } else if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
        schedulePoll();
      }
    }
  }

  public final void restoreLastItem() {
    // setCurrentItem stores the channel being left in resumeItem, so repeated calls swap between
    // the last two channels: watching A then B, restoring goes to A and leaves B to restore next.
    synchronized (resumeItem) {
      if (resumeItem.get() != null) {
        setCurrentItem(resumeItem.get());
      }
    }
  }

  public final void startPlayback() {
    if (playerCallback != null) {
      synchronized (playbackPoller) {
        // A new poller is created only when none exists or the previous one was stopped, so
        // repeated calls never run two pollers.
        if (playbackPoller.get() == null || !playbackPoller.get().running) {
          playbackPoller.set(new PlaybackPoller(this));
          playbackPoller.get().start();
        }
      }
      playerCallback.showDetails();
    }
  }

  @Keep
  private void triggerPaused() {
    // Stopping the poller: running is cleared, then notify, which must be called while holding
    // this monitor, wakes it from its wait so it rechecks running and exits.
    synchronized (playbackPoller) {
      if (playbackPoller.get() != null) {
        playbackPoller.get().running = false;
        playbackPoller.notify();
        playbackPoller.set(null);
      }
    }
    if (playerCallback != null) {
      final PlayerHost item = currentItem.get();
      if (item instanceof RecordingItem) {
        boolean positionChanged = false;
        final RecordingItem recordingItem = (RecordingItem) item;
        final long position = exoPlayer.getCurrentPosition();
        // A recording's position is sent to the server only when it is positive and differs from
        // the stored value.
        if (position > 0) {
          if (position != recordingItem.position) {
            recordingItem.position = position;
            positionChanged = true;
          }
        }
        if (positionChanged) {
          final ApiClient apiClient = playerCallback.host.session;
          final var request = AppHelpers.newRequest(
              apiClient,
              apiClient,
              StringTable.get(34));
          request.putString("recordingId", recordingItem.recordingId);
          request.putLong(recordingItem.position, "position");
          request.send(new ResponseListener(this, 0));
        }
      } else if (item instanceof VodTitle) {
        final VodTitle vodTitle = (VodTitle) item;
        // updatePosition decides whether the VOD position changed enough to be sent.
        if (vodTitle.updatePosition(exoPlayer.getCurrentPosition())) {
          final ApiClient.Request request =
              playerCallback.host.session.new Request("vod_set_position");
          request.putInt(0, "vodTitleId");
          request.putLong(vodTitle.position, "position");
          request.send(new ResponseListener(this, 1));
        }
      } else if (item instanceof VodEntry) {
        exoPlayer.getCurrentPosition();
        throw null;
      }
      playerCallback.onReady();
    }
  }

  @Override
  public final void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
    int width = videoSize.width;
    int height = videoSize.height;
    // Height sets the class: 576 gives "SD 576p", 720 "HD 720p", exactly 1080 "Full HD 1080p", and
    // anything taller, such as 2160, "Ultra HD 2160p". A height of 0 gives "SD 0p".
    if (height < 720) {
      videoQuality = "SD " + height + "p";
    } else if (height < 1080) {
      videoQuality = "HD " + height + "p";
    } else if (height == 1080) {
      videoQuality = "Full HD " + height + "p";
    } else {
      videoQuality = "Ultra HD " + height + "p";
    }
    if (playerCallback != null) {
      playerCallback.showVideoQuality();
    }
  }

  @Override
  public final void onPlayerError(EventTime eventTime, PlaybackException error) {
    error.getMessage();
    // The window is measured from the previous error, so errors at 0, 2, 4 and 6 s reach a count
    // of 4, which exceeds autoPlayAttempts and delays the next idle retry; an error at 20 s after
    // the one at 6 s restarts at 1.
    if (lastErrorTimeMs + autoPlayErrorReset < System.currentTimeMillis()) {
      errorCount = 0;
    }
    errorCount++;
    lastErrorTimeMs = System.currentTimeMillis();
  }

  @Override
  public final void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    loadEventInfo.dataSpec.uri.toString();
  }

  @Override
  public final void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
    // Any user play or pause change marks the next ready event as user-driven.
    if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
      userPaused = true;
    }
  }

  @Override
  public final void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
    final String label = format.codecs;
    // Format.NO_VALUE (-1) when the format does not state a channel count.
    audioChannels = format.channelCount;
    if (playerCallback != null) {
      playerCallback.updateAudioLabel(trackChanged);
    }
    trackChanged = false;
  }

  @Override
  public final void onBandwidthEstimate(final EventTime eventTime, final int bitrateEstimate,
      final long totalBytesLoaded,
      final long bitrateBps) {
    UnitFormatter.format(totalBytesLoaded, "B");
    UnitFormatter.format(bitrateBps, "bit/s");
  }

  @Override
  public final void onAudioEnabled(final EventTime eventTime, final DecoderCounters counters) {
    int count = counters.decoderInitCount;
  }

  @Override
  public final void onAudioDisabled(final EventTime eventTime, final DecoderCounters counters) {
    int count = counters.decoderInitCount;
  }

  @Override
  public final void onVideoEnabled(final EventTime eventTime, final DecoderCounters counters) {
    int count = counters.decoderInitCount;
  }

  @Override
  public final void onVideoDisabled(final EventTime eventTime, final DecoderCounters counters) {
    int count = counters.decoderInitCount;
  }

  @Override
  public final void onVideoCodecError(final EventTime eventTime, final Exception error) {
    error.getMessage();
  }

  @Override
  public final void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    final var item = currentItem.get();
    // The item is captured when the event arrives, so the posted task sees the item of that moment
    // even if it changes before the task runs.
    handler.post(new KeyedTask(this, 10, item));
  }

  @Override
  public final void onPlaybackStateChanged(EventTime eventTime, int state) {
    final AtomicReference<PlayerHost> item = currentItem;
    PlayerFragment fragment = playerCallback;
    switch (state) {
      // A new load is under way, so the switch and end flags are cleared.
      case Player.STATE_BUFFERING:
        {
          exoPlayer.getCurrentPosition();
          if (fragment != null) {
            fragment.setLoading(true);
          }

          hasPreviousItem = false;
          endReached = false;
          break;
        }
      // For an on-demand item, stop() moves the player to idle; there endReached is true and the
      // item is not a channel, so no retry happens unless hasPreviousItem is set.
      case Player.STATE_ENDED:
        {
          endReached = true;
          if (fragment != null) {
            final PlayerHost currentItem = item.get();
            if (currentItem != null && currentItem.isOnDemand()) {
              playbackEnded = true;
              exoPlayer.stop();

              fragment.showPlayer();
              if (currentItem instanceof RecordingItem) {
                // A finished recording is reported to the server.
                final ApiClient apiClient = fragment.host.session;
                final var request = AppHelpers.newRequest(
                    apiClient,
                    apiClient,
                    StringTable.get(35));
                request.putString(
                    "recordingId",
                    ((RecordingItem) currentItem)
                        .recordingId);
                request.send(new ResponseListener(this, 2));

              } else if (currentItem instanceof VodTitle) {
                // A finished VOD title is removed from the watching list on the server.
                final ApiClient apiClient = fragment.host.session;
                final var request = AppHelpers.newRequest(
                    apiClient,
                    apiClient,
                    "vod_remove_watching");
                request.putInt(0, "vodTitleId");
                request.send(new ItemResponseListener(this, currentItem, 3));

              } else if (currentItem instanceof VodEntry) {
                fragment.host.session.new Request("vod_remove_watching");
                throw null;
              }
            }
            // Checked for every item type, including live ones; for recordings playNext asks the
            // server for the next one.
            if (currentItem != null && currentItem.playsNextOnEnd()) {
              playNext();
            }
          }
          break;
        }
      case Player.STATE_IDLE:
        {
          // The quality label is reset whenever the player goes idle.
          videoQuality = "--";
          if (fragment != null) {
            fragment.showVideoQuality();
          }
          // Retry when auto-play is on and either the item was just switched, or it was playing
          // and had not reached its end. Live channels retry even after an end. Example: a channel
          // that fails while playing retries; a recording paused by the user does not.
          if (autoPlayEnabled
              && (hasPreviousItem
                  || (playWhenReady
                      && (!endReached
                          || (item.get() instanceof Channel))))) {
            if (fragment != null) {
              fragment.setLoading(true);
            }
            // Back off after repeated errors.
            if (errorCount > autoPlayAttempts) {
              // Example: with errorCount 4 the poll waits 5000 ms; setCurrentItem or schedulePoll
              // cancel this pending poll.
              handler.postDelayed(pollTask, autoPlayTimeout);
            } else {
              schedulePoll();
            }
          }
          break;
        }
      case Player.STATE_READY:
        {
          if (fragment != null) {
            fragment.setLoading(false);
          }
          // For recordings the ready state starts or stops the poller, unless it followed a user
          // play/pause change, which onIsPlayingChanged already handles.
          if (item.get() instanceof RecordingItem) {
            if (!userPaused) {
              if (playWhenReady) {
                startPlayback();
              } else {
                triggerPaused();
              }
            }
          }
          userPaused = false;
          hasPreviousItem = false;
          endReached = false;
          break;
        }
    }
  }

  /**
   * Rebuilds the helper's audio, text and video lists from the selector's mapped track info,
   * numbers tracks that share a label, and gives audio and text tracks flat indices. Initial audio
   * and subtitle choices are made only for a new item; the stored choices are then reapplied to
   * every renderer, video follows the fragment's preference, and the labels are refreshed. With no
   * item or no track groups, the selections are cleared instead.
   */
  @Override
  public final void onTracksChanged(EventTime eventTime, Tracks tracks) {
    tracks.getGroups().size();
    final PlayerFragment fragment = playerCallback;
    if (fragment != null) {
      final PlayerHost item = currentItem.get();
      if (item != null && tracks.getGroups().size() > 0) {
        boolean originalAudio = fragment.settings.getBoolean("Setup", "originalAudio", false);
        boolean subtitleActive = fragment.settings.getBoolean("Setup", "subtitleActive", false);
        int videoPreference = fragment.getVideoPreference();
        final TrackSelectionHelper helper = trackSelectionHelper;
        // String.matches needs the whole label to match, case-insensitively: "EN" matches the
        // original-audio pattern but "en-US" does not.
        String languagePattern = originalAudio ? "(?i)eng|en" : "(?i)por|pt|dub";
        helper.audioGroups = new ArrayList<>();
        helper.textGroups = new ArrayList<>();
        helper.videoGroups = new ArrayList<>();
        helper.audioTrackCount = 0;
        helper.textTrackCount = 0;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.trackSelector.getCurrentMappedTrackInfo();
        // With no mapped info the lists stay empty, but the earlier selected indices are still
        // used for the labels below.
        if (mappedTrackInfo != null) {
          LinkedHashMap videoLabelCounts = helper.videoLabelCounts;
          videoLabelCounts.clear();
          LinkedHashMap audioLabelCounts = helper.audioLabelCounts;
          audioLabelCounts.clear();
          LinkedHashMap textLabelCounts = helper.textLabelCounts;
          textLabelCounts.clear();
          for (int renderer = 0; renderer < mappedTrackInfo.getRendererCount(); renderer++) {
            ExoPlayer player = helper.player;
            int trackType = player.getRendererType(renderer);
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderer);
            TrackSelectionHelper.RendererTracks rendererTracks =
                helper.new RendererTracks(renderer, trackGroups);
            for (int group = 0; group < trackGroups.length; group++) {
              TrackGroup trackGroup = trackGroups.get(group);
              int length = trackGroup.length;
              TrackSelectionHelper.GroupTracks groupTracks =
                  helper.new GroupTracks(group, length);
              for (int track = 0; track < length; track++) {
                Format format = trackGroup.getFormat(track);
                // Plain CEA-608 tracks are skipped; CEA-708 and MP4-embedded 608 are labelled "CC"
                // instead of using their language.
                if (!"application/cea-608".equals(format.sampleMimeType)) {
                  String mimeType = format.sampleMimeType;
                  String language;
                  if (!"application/cea-708".equals(mimeType)
                      && !"application/x-mp4-cea-608".equals(mimeType)) {
                    language = format.language;
                  } else {
                    language = "CC";
                  }
                  String label;
                  if (language == null) {
                    label = "";
                  } else {
                    label = language.trim();
                  }
                  int bitrate = format.bitrate;
                  // Number repeated labels per track type.
                  if (trackType == C.TRACK_TYPE_VIDEO) {
                    // The count maps are cleared once per call and shared across all renderers of
                    // a type: audio tracks "por", "por", "eng" get numbers 1, 2 and 1. Tracks of
                    // other types are not added.
                    Integer count = (Integer) videoLabelCounts.get(label);
                    int number;
                    if (count != null) {
                      number = count.intValue() + 1;
                    } else {
                      number = 1;
                    }
                    videoLabelCounts.put(label, number);
                    TrackSelectionHelper.GroupTracks.addTrack(groupTracks, track, label, bitrate, number);
                  } else if (trackType == C.TRACK_TYPE_AUDIO) {
                    Integer count = (Integer) audioLabelCounts.get(label);
                    int number;
                    if (count != null) {
                      number = count.intValue() + 1;
                    } else {
                      number = 1;
                    }
                    audioLabelCounts.put(label, number);
                    TrackSelectionHelper.GroupTracks.addTrack(groupTracks, track, label, bitrate, number);
                  } else if (trackType == C.TRACK_TYPE_TEXT) {
                    Integer count = (Integer) textLabelCounts.get(label);
                    int number;
                    if (count != null) {
                      number = count.intValue() + 1;
                    } else {
                      number = 1;
                    }
                    textLabelCounts.put(label, number);
                    TrackSelectionHelper.GroupTracks.addTrack(groupTracks, track, label, bitrate, number);
                  }
                }
              }
              ArrayList<TrackSelectionHelper.Track> groupTrackList = groupTracks.tracks;
              // Groups left with no usable tracks are dropped, and the renderer's trackCount sums
              // the rest.
              if (groupTrackList.size() > 0) {
                rendererTracks.trackCount = groupTrackList.size() + rendererTracks.trackCount;
                rendererTracks.groups.add(groupTracks);
              }
            }
            if (rendererTracks.trackCount > 0) {
              if (trackType == C.TRACK_TYPE_AUDIO) {
                helper.audioGroups.add(rendererTracks);
              } else if (trackType == C.TRACK_TYPE_VIDEO) {
                helper.videoGroups.add(rendererTracks);
              } else if (trackType == C.TRACK_TYPE_TEXT) {
                helper.textGroups.add(rendererTracks);
              }
            }
          }
          int preferredAudio = -1;
          for (TrackSelectionHelper.RendererTracks rendererTracks : helper.audioGroups) {
            for (TrackSelectionHelper.GroupTracks groupTracks : rendererTracks.groups) {
              for (TrackSelectionHelper.Track track : groupTracks.tracks) {
                // Indices run across all renderers and groups: groups of 2 and 1 tracks give 0, 1
                // and 2. The first label matching the pattern becomes the preferred track.
                track.index = helper.audioTrackCount;
                if (preferredAudio == -1) {
                  String label = track.label;
                  if (label != null && label.matches(languagePattern)) {
                    preferredAudio = track.index;
                  }
                }
                helper.audioTrackCount++;
              }
            }
          }
          for (TrackSelectionHelper.RendererTracks rendererTracks : helper.textGroups) {
            for (TrackSelectionHelper.GroupTracks groupTracks : rendererTracks.groups) {
              for (TrackSelectionHelper.Track track : groupTracks.tracks) {
                track.index = helper.textTrackCount;
                helper.textTrackCount++;
              }
            }
          }
          // Initial selections are only made when the item changes.
          if (!item.equals(helper.lastItem)) {
            helper.lastItem = item;
            // Without a matching label the first audio track is chosen.
            if (preferredAudio < 0) {
              helper.selectedAudio = 0;
            } else {
              int audioTrackCount = helper.audioTrackCount;
              if (preferredAudio >= audioTrackCount) {
                helper.selectedAudio = audioTrackCount - 1;
              } else {
                helper.selectedAudio = preferredAudio;
              }
            }
            // Subtitles start on only when the setting is on and a text track exists; the first
            // one is chosen.
            if (subtitleActive && helper.textTrackCount > 0) {
              helper.selectedText = 0;
            } else {
              helper.selectedText = -1;
            }
          }
          // Reapplied on every track change, so choices made for the current item survive a track
          // list refresh.
          for (TrackSelectionHelper.RendererTracks rendererTracks : helper.audioGroups) {
            TrackSelectionHelper.RendererTracks.select(rendererTracks, helper.selectedAudio);
          }
          for (TrackSelectionHelper.RendererTracks rendererTracks : helper.textGroups) {
            TrackSelectionHelper.RendererTracks.select(rendererTracks, helper.selectedText);
          }
          for (TrackSelectionHelper.RendererTracks rendererTracks : helper.videoGroups) {
            TrackSelectionHelper.RendererTracks.selectVideo(rendererTracks, videoPreference);
          }
        }
        int selectedAudio = helper.selectedAudio;
        String audioLabel = helper.getAudioLabel();
        // The label is updated only when the selected index changes.
        if (selectedTrackIndex != selectedAudio) {
          selectedTrackIndex = selectedAudio;
          selectedTrackLabel = audioLabel;
        }
        if (fragment != null) {
          fragment.updateAudioLabel(trackChanged);
        }
        trackChanged = false;
        setSubtitleTrack(helper.selectedText, helper.getTextLabel());
      } else {
        // No item or no track groups clears the audio choice and turns subtitles off.
        if (selectedTrackIndex != -1) {
          selectedTrackIndex = -1;
          selectedTrackLabel = null;
        }
        if (fragment != null) {
          fragment.updateAudioLabel(trackChanged);
        }
        trackChanged = false;
        setSubtitleTrack(-1, null);
      }
    }
  }

  @Override
  public final void onDrmSessionManagerError(EventTime eventTime, Exception error) {
    error.getMessage();
  }

  @Override
  public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    error.getMessage();
    loadEventInfo.dataSpec.uri.toString();
  }

  /**
   * Thread that, while running, posts an update task for the current item on the player's handler
   * and then waits up to updateInterval ms on the shared playbackPoller monitor. The weak
   * reference lets the MediaPlayer be collected; the loop ends when it is, or when triggerPaused
   * clears running and notifies. An interrupt only ends the current wait.
   */
  public static final class PlaybackPoller extends Thread {
    public final WeakReference<MediaPlayer> playerRef;
    /**
     * Cleared by triggerPaused; startPlayback replaces a poller whose flag is false.
     */
    public boolean running = true;

    public PlaybackPoller(final MediaPlayer player) {
      playerRef = new WeakReference<MediaPlayer>(player);
    }

    @Override
    public final void run() {
      while (running) {
        final var player = playerRef.get();
        if (player == null) {
          break;
        }
        PlayerHost item = player.currentItem.get();
        // The update runs on the handler's thread, not on this one.
        player.handler.post(new SwitchTask(player, 5, item));
        synchronized (player.playbackPoller) {
          try {
            player.playbackPoller.wait(player.updateInterval);
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }
}
