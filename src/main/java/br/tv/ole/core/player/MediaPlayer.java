package br.tv.ole.core.player;

import a5.m_2;
import a5.o_2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Keep;

import app.auth.ApiClient;

import br.com.globallive.oletv.R;

import c3.a1_2;
import c3.b0_2;
import c3.i0_2;
import c3.i_2;
import c3.k_2;
import c3.n0_2;
import c3.n1_2;
import c3.q_2;
import c3.r_2;
import c3.x0_2;

import channel.Channel;

import com.google.android.exoplayer2.ui.PlayerView;

import content.Program;
import content.RecordingItem;
import content.StreamInfo;
import content.VodEntry;
import content.VodTitle;

import d3.b_2;

import e.v_2;

import f5.d0_2;
import f5.p_2;

import g4.f0_2;
import g4.g0_2;
import g4.j_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import k.h1_2;

import org.json.JSONException;
import org.json.JSONObject;

import playback.Item;
import playback.ItemRequestListener;
import playback.ItemResponseListener;
import playback.ParentalControl;
import playback.PlayerRunnable;
import playback.ResponseListener;
import playback.SessionCallback;
import playback.TrackSelectionHelper;

import app.player.PlayerFragment;

import util.UnitFormatter;

import y4.e_2;

public final class MediaPlayer implements b_2 {
  public final o_2 bandwidthEstimator;
  public final b0_2 exoPlayer;
  public final PlayerView playerView;
  public final MediaSessionCompat mediaSession;
  public final TrackSelectionHelper trackSelectionHelper;
  public final PlayerFragment playerCallback;
  public int audioChannels = -1;
  public String videoQuality;
  public final AtomicReference<Item> currentItem;
  public final AtomicReference<Item> resumeItem;
  private final int autoPlayAttempts = 3;
  private final long autoPlayTimeout = 5000;
  private final long connectTimeout = 3000;
  private final long autoPlayErrorReset = 10000;
  private final long updateInterval = 1000;
  public final h1_2 pollTask;
  public final Handler handler;
  public long lastErrorTimeMs;
  public int errorCount;
  public final i3.a_2 mediaSessionConnector;
  public boolean playWhenReady;
  public boolean hasPreviousItem;
  public final AtomicReference<PlaybackPoller> playbackPoller;
  public boolean trackChanged;
  public boolean requestInFlight = false;
  public int selectedTrackIndex = -1;
  public String selectedTrackLabel = null;
  public int selectedSubtitleIndex = -1;
  public String selectedSubtitleLabel = null;
  public boolean autoPlayEnabled = true;
  public long pendingSeekMs = 0;
  public boolean playbackEnded = false;
  public boolean endReached = false;
  public boolean userPaused = false;

  public MediaPlayer(PlayerFragment callbackFragment, PlayerView view) {
    handler = new Handler();
    playbackPoller = new AtomicReference<PlaybackPoller>();
    resumeItem = new AtomicReference<Item>();
    currentItem = new AtomicReference<Item>();
    videoQuality = "--";
    pollTask = new h1_2(9, this);
    playerCallback = callbackFragment;
    playerView = view;
    final var context = view.getContext().getApplicationContext();
    var bandwidthBuilder = new o_2.a_2(context);

    var bandwidthMap = bandwidthBuilder.b;
    for (var entry : bandwidthMap.keySet()) {
      bandwidthMap.put(entry, Long.MAX_VALUE);
    }
    this.bandwidthEstimator =
        new o_2(
            bandwidthBuilder.a,
            bandwidthBuilder.b,
            bandwidthBuilder.c,
            bandwidthBuilder.d,
            bandwidthBuilder.e);

    y4.a_2.b_2 trackBandwidthBuilder = new y4.a_2.b_2();
    var extractorsFactory = p_2.e;
    var textFactory = d0_2.h;
    new HashMap<>();
    new HashSet<>();

    var trackSelectionFactory = new e_2.c_2.a_2(context);
    var trackSelectorParams = new e_2.c_2(trackSelectionFactory);

    var trackSelector = new e_2(context, trackBandwidthBuilder);
    trackSelector.k(trackSelectorParams);

    e_2.c_2 baseParams;
    synchronized (trackSelector.d_3) {
      baseParams = trackSelector.h;
    }
    var paramsBuilder = new e_2.c_2.a_2(baseParams);

    paramsBuilder.a(trackSelectorParams);
    trackSelector.k(new e_2.c_2(paramsBuilder));

    var renderersFactory = new k_2(context);
    renderersFactory.c = 2;

    // Checks the buffer settings: each buffer value must be at least 0, and the min buffer must be
    // no smaller than either play threshold. Max must be no smaller than min. These match the
    // values passed to the load control below.
    i_2.j(2000, 0, "bufferForPlaybackMs", "0");
    i_2.j(4000, 0, "bufferForPlaybackAfterRebufferMs", "0");
    i_2.j(4000, 2000, "minBufferMs", "bufferForPlaybackMs");
    i_2.j(4000, 4000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
    i_2.j(60000, 4000, "maxBufferMs", "minBufferMs");
    m_2 allocator = new m_2();
    var loadControl = new i_2(allocator, 4000, 60000, 2000, 4000);

    var playerBuilder = new c3.p_2.b_2(context, renderersFactory);

    // The builder may be configured only before it is marked built. Each assignment is guarded,
    // and setting the flag last locks it.
    b5.a_2.d(!playerBuilder.t);
    playerBuilder.e = new q_2(0, trackSelector);
    b5.a_2.d(!playerBuilder.t);
    playerBuilder.g = new r_2(0, bandwidthEstimator);
    b5.a_2.d(!playerBuilder.t);
    playerBuilder.f = new q_2(1, loadControl);
    b5.a_2.d(!playerBuilder.t);
    playerBuilder.t = true;

    this.exoPlayer = new b0_2(playerBuilder);

    mediaSession = new MediaSessionCompat(context);
    mediaSessionConnector = new i3.a_2(mediaSession);

    // Attach the player to the media session connector.
    b5.a_2.b(exoPlayer.s == mediaSessionConnector.b);
    a1_2 previousPlayer = mediaSessionConnector.i;
    i3.a_2.b_2 componentListener = mediaSessionConnector.c;
    if (previousPlayer != null) {
      previousPlayer.B(componentListener);
    }
    mediaSessionConnector.i = exoPlayer;
    exoPlayer.u(componentListener);
    mediaSessionConnector.c();
    mediaSessionConnector.b();
    mediaSessionConnector.j = new SessionCallback(this, 0, context);

    // Activate the media session.
    mediaSession.a.h();
    for (MediaSessionCompat.j_2 listener : mediaSession.c) {
      listener.a();
    }

    exoPlayer.r.R(this);

    trackSelectionHelper = new TrackSelectionHelper(exoPlayer, trackSelector);

    view.setPlayer(exoPlayer);
    var subtitleView = view.getSubtitleView();
    if (subtitleView != null) {
      subtitleView.setPadding(
          0,
          0,
          0,
          callbackFragment.x().getDimensionPixelOffset(R.dimen.subtitlePadding));
      subtitleView.setStyle(
          new z4.b_2(
              Color.YELLOW,
              Color.TRANSPARENT,
              Color.TRANSPARENT,
              1,
              Color.BLACK,
              Typeface.DEFAULT_BOLD));
    }
  }

  public final Item getCurrentItem() {
    return currentItem.get();
  }

  public final void handleStreamResponse(
      final Item requestItem, final JSONObject responseObj) {
    try {
      // A null response or malformed JSON leads to a retry. A failure status shows the error code
      // instead, with no retry.
      if (responseObj != null) {
        String status = responseObj.getString("status");

        if ("success".equals(status)) {
          JSONObject data = responseObj.getJSONObject("data");
          String url = data.getString("url");
          String userAgent = data.optString("userAgent");
          String token = data.getString("token");
          long position = data.optLong("position");
          final StreamInfo streamInfo;

          if (url != null && url.length() > 0) {
            streamInfo = new StreamInfo(requestItem, url, userAgent, token, position);
          } else {
            streamInfo = null;
          }

          kotlinx.coroutines.internal.h_2.t(streamInfo.describe());

          Item currentItem = this.currentItem.get();

          // The stream is played only if the request is still for the current item. Stale answers
          // just clear the in-flight flag.
          if (streamInfo.item.equals(currentItem)) {
            handler.post(new x.g_2(this, 9, streamInfo));

          } else {
            requestInFlight = false;
          }
        } else {

          int errorCode = responseObj.getInt("errorCode");
          if (playerCallback != null) {
            playerCallback.showError(errorCode);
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

  public final void handleRecordResponse(final Item requestItem, final JSONObject responseObj) {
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
        handler.post(new v_2(this, 4, record));
      } else {
        handler.post(new PlayerRunnable(this, 1));
      }
    } catch (JSONException e) {
    }
  }

  @Override
  public final void b(Exception error) {
    error.getMessage();
  }

  @Override
  public final void f0(Exception error) {
    error.getMessage();
  }

  public final boolean isCurrentItemPlayable() {
    synchronized (currentItem) {
      return currentItem.get() != null && currentItem.get().isPlayable();
    }
  }

  public final boolean hasCurrentItem() {
    final var item = currentItem.get();
    return item != null && item.isOnDemand();
  }

  /**
   * Retries after connectTimeout (3000 ms), but only while the failed item is still current.
   */
  public final void scheduleRetry(final Item forItem) {
    requestInFlight = false;
    if (forItem != null && forItem.equals(currentItem.get())) {
      handler.postDelayed(new PlayerRunnable(this, 2), connectTimeout);
    }
  }

  /**
   * Changing to a different item pauses any on-demand item first, resets the error back-off,
   * clears the track selections, and records the old channel for restoreLastItem and recents.
   * Re-selecting the same item only reloads it when it is not already playing.
   */
  public final synchronized void setCurrentItem(final Item newItem) {
    android.support.v4.media.d.y(newItem);
    handler.removeCallbacks(pollTask);
    if (newItem != null && playerCallback != null) {
      final var existingItem = currentItem.get();
      if (!newItem.equals(existingItem)) {
        if (existingItem != null && existingItem.isOnDemand()) {
          exoPlayer.r0(false);
        }
        lastErrorTimeMs = 0;
        errorCount = 0;
        // Marks that this is a switch, so the next idle state restarts playback even if
        // play-when-ready is off.
        hasPreviousItem = existingItem != null;
        if (existingItem instanceof Channel) {
          resumeItem.set(existingItem);
        }
        if (existingItem instanceof Channel) {
          playerCallback.host.recents.add((Channel) existingItem);
        }
        if (newItem instanceof Channel) {
          ((Channel) newItem).lastWatched = System.currentTimeMillis();
          // The connector value 0 is used for channels and 590 for other items. The connector is
          // refreshed only when the value actually changes.
          if (mediaSessionConnector.k != 0L) {
            mediaSessionConnector.k = 0L;
            mediaSessionConnector.c();
          }

        } else {
          if (mediaSessionConnector.k != 590L) {
            mediaSessionConnector.k = 590L;
            mediaSessionConnector.c();
          }
        }
        selectedTrackIndex = -1;
        selectedTrackLabel = null;
        selectedSubtitleIndex = -1;
        selectedSubtitleLabel = null;
        // The new item becomes current before the fragment is notified, so callbacks that read
        // getCurrentItem see the new item.
        currentItem.set(newItem);
        if (playerCallback != null) {
          playerCallback.onItemChanged(existingItem, newItem);
        }
        final ParentalControl parentalControl = playerCallback.host.parentalControl;
        Channel channel = null;
        if (newItem instanceof Channel) {
          channel = (Channel) newItem;
        } else if (newItem instanceof RecordingItem) {
          channel = ((RecordingItem) newItem).channel;
        }
        // An unlock only carries over between restricted channels.
        if (channel != null && !channel.equals(parentalControl.lastChannel)) {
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
        schedulePoll();
      }
    }
  }

  public final synchronized void schedulePoll() {
    handler.removeCallbacks(pollTask);
    handler.post(new PlayerRunnable(this, 0));
  }

  public final void playNext() {
    if (playerCallback != null) {
      final var item = currentItem.get();
      if (item instanceof Channel) {
        setCurrentItem(((Channel) item).next);
      } else if (item instanceof RecordingItem) {
        final ApiClient apiClient = playerCallback.host.apiClient;
        final var request = kotlinx.coroutines.internal.h_2.e(
            apiClient,
            apiClient,
            m1.a_2.b(32));
        final Program program = (RecordingItem) item;
        request.putInt(program.channel.id, "channelId");
        request.putLong(program.start, "start");
        request.putString("target", "next");
        request.send(new ItemResponseListener(this, item, 0));
      }
    }
  }

  public final void playPrevious() {
    if (playerCallback != null) {
      final var item = currentItem.get();
      if (item instanceof Channel) {
        setCurrentItem(((Channel) item).previous);
      } else if (item instanceof RecordingItem) {
        final ApiClient apiClient = playerCallback.host.apiClient;
        final var request = kotlinx.coroutines.internal.h_2.e(
            apiClient,
            apiClient,
            m1.a_2.b(32));
        final Program program = (RecordingItem) item;
        request.putInt(program.channel.id, "channelId");
        request.putLong(program.start, "start");
        request.putString("target", "previous");
        request.send(new ItemRequestListener(this, item, 0));
      }
    }
  }

  @Override
  public final void O(boolean isPlaying) {
    playWhenReady = isPlaying;
    if (hasCurrentItem()) {
      if (isPlaying) {
        startPlayback();
      } else {
        triggerPaused();
      }
    }
  }

  /**
   * Stalled means a recording that is idle, or a buffering/ready player that is not set to play.
   */
  public final boolean isStalled() {
    return currentItem.get() instanceof RecordingItem && exoPlayer.b() == 1
        || (exoPlayer.b() == 3 || exoPlayer.b() == 2) && !exoPlayer.n();
  }

  public final boolean isActivelyPlaying() {
    return exoPlayer.b() != 1 && exoPlayer.b() != 4 && !isStalled();
  }

  public final void seekBackOneMinute() {
    if (hasCurrentItem()) {
      // Rounds the position down to a whole minute before stepping. For example, 125000 ms becomes
      // 120000, and going back gives 60000.
      seekToPosition(exoPlayer.V() / 60000 * 60000 - 60000);
    }
  }

  public final void seekToPosition(long position) {
    // The target is clamped to 0..duration, so a step past either end lands exactly on the start
    // or the end.
    long p = Math.max(position, 0);
    long duration = exoPlayer.getDuration();

    long newPosition = Math.min(p, duration);
    exoPlayer.l(exoPlayer.D(), newPosition);
  }

  public final void setSubtitleTrack(final int index, final String label) {
    if (selectedSubtitleIndex != index) {
      selectedSubtitleIndex = index;
      selectedSubtitleLabel = label;
    }
    if (playerCallback != null) {
      playerCallback.onSubtitleTrackChanged(trackChanged);
    }
    trackChanged = false;
  }

  public final float getProgress() {
    float position = (float) exoPlayer.V();
    float duration = (float) exoPlayer.getDuration();
    // Returns 0 while idle or before position and duration are known, which avoids dividing by
    // zero or by an unset duration.
    if (position > 0 && duration > 0 && exoPlayer.b() != 1) {
      return position / duration;
    } else {
      return 0;
    }
  }

  public final String getPositionTimecode() {
    long seconds = 0;
    if (exoPlayer.b() != 1) {
      seconds = exoPlayer.V() / 1000L;
    }
    // Splits whole seconds into hours, minutes and seconds. For example, 3725 s gives 01:02:05.
    final int h = (int) (seconds / 3600);
    final int m = (int) (seconds % 3600 / 60);
    final int s = (int) (seconds % 60);
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
  }

  public final String getDurationTimecode() {
    long duration = exoPlayer.getDuration();
    long seconds = 0;
    // Duration stays 0 until it is positive and the player is not idle, so an unknown duration
    // shows as 00:00:00.
    if (duration > 0 && exoPlayer.b() != 1) {
      seconds = duration / 1000L;
    }
    final int h = (int) (seconds / 3600);
    final int m = (int) (seconds % 3600 / 60);
    final int s = (int) (seconds % 60);
    return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
  }

  public final String localizeLabel(String label) {
    if (playerCallback != null) {
      if (label != null) {
        // Only the first word of the label is replaced with its localized resource string. A label
        // with no space is localized as a whole.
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

  public final String getAudioTrackLabel() {
    if (trackSelectionHelper.audioTrackCount > 0) {
      String localized = localizeLabel(selectedTrackLabel);
      if (selectedTrackLabel != null) {
        // The audio channel count maps to a layout suffix. Counts not listed here, including the
        // initial -1, add no suffix.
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
        if (!playerCallback.host.parentalControl.isAllowed(currentItem.get())) {
          if (isActivelyPlaying()) {
            setAutoPlayEnabled(false);
            if (playerCallback != null) {
              playerCallback.onPlaybackBlocked();
            }
          }
        } else if (!isActivelyPlaying() && !isStalled() && !playbackEnded) {
          schedulePoll();
        }
      }
    }
  }

  /**
   * Play-when-ready is applied only while buffering or ready. Turning it off also records the
   * current channel in recents.
   */
  public final void setAutoPlayEnabled(final boolean autoPlay) {
    autoPlayEnabled = autoPlay;
    if (playerCallback != null) {
      final int state = exoPlayer.b();
      if (state == 3 || state == 2) {
        exoPlayer.r0(autoPlay);
        exoPlayer.t0(true);
        if (!autoPlay) {
          final Item item = currentItem.get();
          if (item instanceof Channel) {
            final Channel channel = (Channel) item;
            playerCallback.host.recents.add(channel);
          }
        }
      }
    }
  }

  public final void seekForwardOneMinute() {
    if (hasCurrentItem()) {
      // Rounds down to a whole minute, then adds one. For example, 125000 ms becomes 180000,
      // clamped to the duration in seekToPosition.
      seekToPosition(exoPlayer.V() / 60000 * 60000 + 60000);
    }
  }

  public final void togglePlayPause() {
    if (hasCurrentItem()) {
      // While buffering or ready this toggles play-when-ready. When idle it reloads the item
      // instead.
      if (exoPlayer.b() == 3 || exoPlayer.b() == 2) {
        exoPlayer.r0(!exoPlayer.n());
      } else if (exoPlayer.b() == 1) {
        schedulePoll();
      }
    }
  }

  public final void restoreLastItem() {
    synchronized (resumeItem) {
      if (resumeItem.get() != null) {
        setCurrentItem(resumeItem.get());
      }
    }
  }

  public final void startPlayback() {
    if (playerCallback != null) {
      synchronized (playbackPoller) {
        // A new poller is started only when none exists or the last one was stopped, so repeated
        // play events never run two pollers at once.
        if (playbackPoller.get() == null || !playbackPoller.get().running) {
          playbackPoller.set(new PlaybackPoller(this));
          playbackPoller.get().start();
        }
      }
      playerCallback.onPlaybackStarted();
    }
  }

  @Keep
  private void triggerPaused() {
    // Stops the poller and clears the reference under the same lock that startPlayback uses. A
    // later startPlayback therefore always creates a fresh thread.
    synchronized (playbackPoller) {
      if (playbackPoller.get() != null) {
        playbackPoller.get().running = false;
        playbackPoller.notify();
        playbackPoller.set(null);
      }
    }
    if (playerCallback != null) {
      final Item item = currentItem.get();
      if (item instanceof RecordingItem) {
        boolean userAction = false;
        final RecordingItem recordingItem = (RecordingItem) item;
        final long position = exoPlayer.V();
        // The position is reported only when it is positive and differs from the stored one.
        // Pausing twice at the same point sends one request, not two.
        if (position > 0) {
          if (position != recordingItem.position) {
            recordingItem.position = position;
            userAction = true;
          }
        }
        if (userAction) {
          final ApiClient apiClient = playerCallback.host.apiClient;
          final var request = kotlinx.coroutines.internal.h_2.e(
              apiClient,
              apiClient,
              m1.a_2.b(34));
          request.putString("recordingId", recordingItem.recordingId);
          request.putLong(recordingItem.position, "position");
          request.send(new ResponseListener(this, 0));
        }
      } else if (item instanceof VodTitle) {
        final VodTitle programMetadata = (VodTitle) item;
        if (programMetadata.updatePosition(exoPlayer.V())) {
          final ApiClient.Request request =
              playerCallback.host.apiClient.new Request("vod_set_position");
          request.putInt(0, "vodTitleId");
          request.putLong(programMetadata.position, "position");
          request.send(new r_2(1, this));
        }
      } else if (item instanceof VodEntry) {
        exoPlayer.V();
        throw null;
      }
      playerCallback.onPlaybackPaused();
    }
  }

  @Override
  public final void c(c5.p_2 videoSize) {
    int width = videoSize.d;
    int height = videoSize.e;
    // Buckets by height. For example, 720 gives "HD 720p", 1080 gives "Full HD 1080p", and 2160
    // gives "Ultra HD 2160p".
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
      playerCallback.onVideoQualityChanged();
    }
  }

  @Override
  public final void e0(x0_2 error) {
    error.getMessage();
    // The error count restarts when the last error is more than autoPlayErrorReset (10000 ms) old.
    // Only a burst of errors close together builds up to the back-off threshold.
    if (lastErrorTimeMs + autoPlayErrorReset < System.currentTimeMillis()) {
      errorCount = 0;
    }
    errorCount++;
    lastErrorTimeMs = System.currentTimeMillis();
  }

  @Override
  public final void A() {}

  @Override
  public final void H() {}

  @Override
  public final void H0() {}

  @Override
  public final void E() {}

  @Override
  public final void W() {}

  @Override
  public final void X() {}

  @Override
  public final void F() {}

  @Override
  public final void x0() {}

  @Override
  public final void B0(j_2 loadEventInfo) {
    loadEventInfo.a.a.toString();
  }

  @Override
  public final void E0() {}

  @Override
  public final void v0() {}

  @Override
  public final void r0() {}

  @Override
  public final void Q() {}

  @Override
  public final void u0() {}

  @Override
  public final void a() {}

  @Override
  public final void n() {}

  @Override
  public final void F0() {}

  @Override
  public final void Z() {}

  @Override
  public final void L() {}

  @Override
  public final void T() {}

  @Override
  public final void N(n0_2 mediaItem) {
    android.support.v4.media.d.y(mediaItem);
  }

  @Override
  public final void I(i0_2 format) {
    android.support.v4.media.d.y(format);
  }

  @Override
  public final void J(int reason) {
    // Reason 1 marks a user-initiated play/pause change. The flag makes the next ready state skip
    // its automatic start/pause for recordings.
    if (reason == 1) {
      userPaused = true;
    }
  }

  @Override
  public final void n0(i0_2 format) {
    final String label = format.l;
    audioChannels = format.B;
    if (playerCallback != null) {
      playerCallback.onAudioTrackChanged(trackChanged);
    }
    trackChanged = false;
  }

  @Override
  public final void z0() {}

  @Override
  public final void Y() {}

  @Override
  public final void a0(a1_2 player, b_2.b_3 events) {}

  @Override
  public final void G0() {}

  @Override
  public final void D0() {}

  @Override
  public final void V() {}

  @Override
  public final void U() {}

  @Override
  public final void C0() {}

  @Override
  public final void y0(final b_2.a_2 eventTime, final int bitrateEstimate,
      final long totalBytesLoaded,
      final long bitrateBps) {
    UnitFormatter.format(totalBytesLoaded, "B");
    UnitFormatter.format(bitrateBps, "bit/s");
  }

  @Override
  public final void w0() {}

  @Override
  public final void i0(final j_2 loadEventInfo) {
    android.support.v4.media.d.h(loadEventInfo.a.a);
  }

  @Override
  public final void q() {
  }

  @Override
  public final void r() {
  }

  @Override
  public final void i(final f3.e_2 counters) {
    int count = counters.a;
  }

  @Override
  public final void k(final f3.e_2 counters) {
    int count = counters.a;
  }

  @Override
  public final void d(final f3.e_2 counters) {
    int count = counters.a;
  }

  @Override
  public final void f(final f3.e_2 counters) {
    int count = counters.a;
  }

  @Override
  public final void g() {
  }

  @Override
  public final void g0() {}

  @Override
  public final void h0() {}

  @Override
  public final void c0() {
  }

  @Override
  public final void b0() {}

  @Override
  public final void h(final Exception error) {
    error.getMessage();
  }

  @Override
  public final void j0() {
  }

  @Override
  public final void k0() {}

  @Override
  public final void l0() {}

  @Override
  public final void q0() {
    final var item = currentItem.get();
    handler.post(new x.g_2(this, 10, item));
  }

  @Override
  public final void G() {
  }

  @Override
  public final void R() {}

  @Override
  public final void s0() {}

  @Override
  public final void t0() {}

  /**
   * Playback state callback. The cases used here are 1 (idle), 2 (buffering), 3 (ready) and 4
   * (ended).
   */
  @Override
  public final void v(int state) {
    final AtomicReference<Item> item = currentItem;
    PlayerFragment fragment = playerCallback;
    switch (state) {
      case 2:
        {
          exoPlayer.V();
          if (fragment != null) {
            fragment.setLoading(true);
          }

          hasPreviousItem = false;
          endReached = false;
          break;
        }
      case 4:
        {
          endReached = true;
          if (fragment != null) {
            final Item currentItem = item.get();
            // Only on-demand items are stopped and reported as ended. Live items fall through to
            // the next-item check.
            if (currentItem.isOnDemand()) {
              playbackEnded = true;
              exoPlayer.stop();

              fragment.onPlaybackEnded();
              if (currentItem instanceof RecordingItem) {
                final ApiClient apiClient = fragment.host.apiClient;
                final var request = kotlinx.coroutines.internal.h_2.e(
                    apiClient,
                    apiClient,
                    m1.a_2.b(35));
                request.putString(
                    "recordingId",
                    ((RecordingItem) currentItem)
                        .recordingId);
                request.send(new ResponseListener(this, 2));

              } else if (currentItem instanceof VodTitle) {
                final ApiClient apiClient = fragment.host.apiClient;
                final var request = kotlinx.coroutines.internal.h_2.e(
                    apiClient,
                    apiClient,
                    "vod_remove_watching");
                request.putInt(0, "vodTitleId");
                request.send(new ItemResponseListener(this, currentItem, 3));

              } else if (currentItem instanceof VodEntry) {
                fragment.host.apiClient.createRequest("vod_remove_watching");
                throw null;
              }
            }
            if (currentItem.playsNextOnEnd()) {
              playNext();
            }
          }
          break;
        }
      case 1:
        {
          videoQuality = "--";
          if (fragment != null) {
            fragment.onVideoQualityChanged();
          }
          // Auto-restart after going idle happens only when auto play is on. It also needs either
          // a switch from a previous item, or a play request that did not end normally. A channel
          // counts even after its end, since live items keep going.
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
              handler.postDelayed(pollTask, autoPlayTimeout);
            } else {
              schedulePoll();
            }
          }
          break;
        }
      case 3:
        {
          if (fragment != null) {
            fragment.setLoading(false);
          }
          // For recordings the poller is started or stopped here on reaching ready, unless the
          // user paused. The user-pause flag is then cleared so it applies to one ready transition
          // only.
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

  @Override
  public final void z(n1_2 tracks) {
    tracks.d.size();
    final PlayerFragment fragment = playerCallback;
    if (fragment != null) {
      final Item item = currentItem.get();
      if (item != null && tracks.d.size() > 0) {
        boolean originalAudio = fragment.settings.getBoolean("Setup", "originalAudio", false);
        boolean subtitleActive = fragment.settings.getBoolean("Setup", "subtitleActive", false);
        int videoPreference = fragment.preferredVideoQuality();
        final TrackSelectionHelper helper = trackSelectionHelper;
        // Preferred audio language pattern: English when original audio is chosen, otherwise
        // Portuguese or dubbed tracks. Matching is case-insensitive.
        String languagePattern = originalAudio ? "(?i)eng|en" : "(?i)por|pt|dub";
        helper.audioGroups = new ArrayList<>();
        helper.textGroups = new ArrayList<>();
        helper.videoGroups = new ArrayList<>();
        helper.audioTrackCount = 0;
        helper.textTrackCount = 0;
        y4.h_2.a_2 mappedTrackInfo = helper.trackSelector.c;
        if (mappedTrackInfo != null) {
          LinkedHashMap videoLabelCounts = helper.videoLabelCounts;
          videoLabelCounts.clear();
          LinkedHashMap audioLabelCounts = helper.audioLabelCounts;
          audioLabelCounts.clear();
          LinkedHashMap textLabelCounts = helper.textLabelCounts;
          textLabelCounts.clear();
          for (int renderer = 0; renderer < mappedTrackInfo.a; renderer++) {
            b0_2 player = (b0_2) helper.player;
            player.z0();
            int trackType = player.g[renderer].v();
            g0_2 trackGroups = mappedTrackInfo.c[renderer];
            TrackSelectionHelper.RendererTracks rendererTracks =
                helper.new RendererTracks(renderer, trackGroups);
            for (int group = 0; group < trackGroups.d; group++) {
              f0_2 trackGroup = trackGroups.a(group);
              int length = trackGroup.d;
              TrackSelectionHelper.GroupTracks groupTracks =
                  helper.new GroupTracks(group, length);
              for (int track = 0; track < length; track++) {
                i0_2 format = trackGroup.g[track];
                // CEA-608 caption tracks are skipped. Other caption types get the label "CC"
                // instead of their language.
                if (!"application/cea-608".equals(format.o)) {
                  String mimeType = format.o;
                  String language;
                  if (!"application/cea-708".equals(mimeType)
                      && !"application/x-mp4-cea-608".equals(mimeType)) {
                    language = format.f;
                  } else {
                    language = "CC";
                  }
                  String label;
                  if (language == null) {
                    label = "";
                  } else {
                    label = language.trim();
                  }
                  int bitrate = format.k;
                  // Number repeated labels per track type.
                  if (trackType == 2) {
                    Integer count = (Integer) videoLabelCounts.get(label);
                    int number;
                    if (count != null) {
                      number = count.intValue() + 1;
                    } else {
                      number = 1;
                    }
                    videoLabelCounts.put(label, number);
                    TrackSelectionHelper.GroupTracks.addTrack(groupTracks, track, label, bitrate, number);
                  } else if (trackType == 1) {
                    Integer count = (Integer) audioLabelCounts.get(label);
                    int number;
                    if (count != null) {
                      number = count.intValue() + 1;
                    } else {
                      number = 1;
                    }
                    audioLabelCounts.put(label, number);
                    TrackSelectionHelper.GroupTracks.addTrack(groupTracks, track, label, bitrate, number);
                  } else if (trackType == 3) {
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
              if (groupTrackList.size() > 0) {
                // Groups whose tracks were all skipped are left out, and renderers with no tracks
                // are not listed.
                rendererTracks.trackCount = groupTrackList.size() + rendererTracks.trackCount;
                rendererTracks.groups.add(groupTracks);
              }
            }
            if (rendererTracks.trackCount > 0) {
              if (trackType == 1) {
                helper.audioGroups.add(rendererTracks);
              } else if (trackType == 2) {
                helper.videoGroups.add(rendererTracks);
              } else if (trackType == 3) {
                helper.textGroups.add(rendererTracks);
              }
            }
          }
          int preferredAudio = -1;
          for (TrackSelectionHelper.RendererTracks rendererTracks : helper.audioGroups) {
            for (TrackSelectionHelper.GroupTracks groupTracks : rendererTracks.groups) {
              for (TrackSelectionHelper.Track track : groupTracks.tracks) {
                // Audio indices run in one flat sequence across all renderers and groups. The
                // first label that matches the pattern becomes the preferred track.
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
            if (preferredAudio < 0) {
              helper.selectedAudio = 0;
            } else {
              int audioTrackCount = helper.audioTrackCount;
              // The preferred index is kept below the track count.
              if (preferredAudio >= audioTrackCount) {
                helper.selectedAudio = audioTrackCount - 1;
              } else {
                helper.selectedAudio = preferredAudio;
              }
            }
            // Subtitles start on the first text track only when the setting is on and a text track
            // exists. Otherwise -1 means off.
            if (subtitleActive && helper.textTrackCount > 0) {
              helper.selectedText = 0;
            } else {
              helper.selectedText = -1;
            }
          }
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
        if (selectedTrackIndex != selectedAudio) {
          selectedTrackIndex = selectedAudio;
          selectedTrackLabel = audioLabel;
        }
        if (fragment != null) {
          fragment.onAudioTrackChanged(trackChanged);
        }
        trackChanged = false;
        setSubtitleTrack(helper.selectedText, helper.getTextLabel());
      } else {
        // With no item or no tracks, the selection is cleared and subtitles are turned off.
        if (selectedTrackIndex != -1) {
          selectedTrackIndex = -1;
          selectedTrackLabel = null;
        }
        if (fragment != null) {
          fragment.onAudioTrackChanged(trackChanged);
        }
        trackChanged = false;
        setSubtitleTrack(-1, null);
      }
    }
  }

  @Override
  public final void j(Exception error) {
    error.getMessage();
  }

  @Override
  public final void K() {
  }

  @Override
  public final void m0() {
  }

  @Override
  public final void A0() {
  }

  @Override
  public final void S() {}

  @Override
  public final void M() {}

  @Override
  public final void P() {}

  @Override
  public final void o0() {}

  @Override
  public final void p0(b_2.a_2 eventTime, g4.m_2 mediaLoadData) {}

  @Override
  public final void d0(j_2 loadEventInfo, g4.m_2 mediaLoadData, IOException error) {
    error.getMessage();
    loadEventInfo.a.a.toString();
  }

  /**
   * Background thread that asks the main handler for a progress update once per updateInterval
   * (1000 ms) while running is true. It holds the player weakly, so it exits once the player has
   * been collected.
   */
  public static final class PlaybackPoller extends Thread {
    public final WeakReference<MediaPlayer> playerRef;
    public boolean running = true;

    public PlaybackPoller(final MediaPlayer player) {
      playerRef = new WeakReference<MediaPlayer>(player);
    }

    @Override
    public final void run() {
      // running is cleared by triggerPaused, which then notifies the monitor so the wait below
      // ends at once instead of finishing its full interval.
      while (running) {
        final var player = playerRef.get();
        if (player == null) {
          break;
        }
        Item item = player.currentItem.get();
        // The update is posted to the handler rather than run here, so the work happens on the
        // handler's thread and not on this poller thread.
        player.handler.post(new v_2(player, 5, item));
        synchronized (player.playbackPoller) {
          try {
            // Waits on the same monitor that triggerPaused notifies, so a pause ends the wait
            // early. Otherwise the loop runs about once a second.
            player.playbackPoller.wait(player.updateInterval);
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }
}
