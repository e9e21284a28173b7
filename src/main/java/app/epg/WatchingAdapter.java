/*
 * Fills a RecyclerView row with logos of the channel loader's favorite channels, copied into
 * favorites when the adapter is built, and shows or hides the favorites container depending on
 * whether that copy is empty. Each WatchingHolder handles its item view. Focus puts the channel
 * and its current program in the shared title view, a click hides the button pane and plays the
 * channel, and a long press runs a SwitchTask on a new thread after recording pendingIndex and
 * longPressed. D-pad up and down move focus to neighbouring panes, while left and right wrap
 * between the edge views captured during binding. A channel change reported by the loader posts a
 * CaseTask to the handler.
 */
package app.epg;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.globallive.oletv.R;

import com.bumptech.glide.Glide;

import app.content.ChannelLoader;
import app.player2.PlayerFragment;

import app.tasks.SwitchTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.work.CaseTask;

import app.model.Channel;
import app.model.Program;

public final class WatchingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelLoader.ChannelListener {

    public final PlayerFragment host;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ChannelLoader epgManager;
    /**
     * A raw list copied from the loader's favoriteChannels; onBindViewHolder casts each element to
     * Channel.
     */
    public ArrayList favorites;
    public final Handler handler = new Handler();

    /**
     * Edge views captured during binding so D-pad left and right can wrap focus; they stay null
     * until positions 0 and size-1 have been bound, and go null when their view is rebound to
     * another position.
     */
    public View firstItemView;
    public View lastItemView;

    /**
     * In this file both are set only by a long press: pendingIndex takes the channel's index in
     * favorites, or -1 when it is absent.
     */
    public boolean longPressed = false;
    public int pendingIndex = -1;

    @Override
    public void onChannelsLoaded(ArrayList channels, ArrayList favorites, ArrayList highlights) {

    }

    @Override
    public void onRecentChanged(ArrayList channels) {

    }

    @Override
    public void onProgramsUpdated() {
    }

    @Override
    public void onRefreshFinished() {
    }

    public WatchingAdapter(PlayerFragment playerFragment, TextView titleView, TextView subtitleView) {
        host = playerFragment;
        this.titleView = titleView;
        this.subtitleView = subtitleView;

        epgManager = playerFragment.host.channelLoader;

        // A copy, so the size test below and getItemCount see the favorites as they were at this
        // moment.
        favorites = new ArrayList<>(epgManager.favoriteChannels);

        // The container's visibility is decided once here from the initial copy; for example, zero
        // favorites set it to GONE so it takes no layout space.
        if (favorites.size() > 0) {
            host.rootLayout.findViewById(R.id.channelFavoritesContainer).setVisibility(View.VISIBLE);
        } else {
            host.rootLayout.findViewById(R.id.channelFavoritesContainer).setVisibility(View.GONE);
        }
        // Registration comes after favorites is filled, so the loader can never reach an adapter
        // whose favorites is still null.
        epgManager.addListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new WatchingHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_channel_watching, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WatchingHolder watchingHolder = (WatchingHolder) holder;
        // Reassigned on every bind because holders are recycled across positions; the event
        // handlers read it when each event fires.
        watchingHolder.channel = (Channel) this.favorites.get(position);

        // With a single item, position 0 is also the last, but the else branch means lastItemView
        // stays null; the left-wrap check guards against that. A recycled edge view rebound to
        // another position no longer counts as that edge.
        if (position == 0) {
            firstItemView = watchingHolder.itemView;
        } else if (position == favorites.size() - 1) {
            lastItemView = watchingHolder.itemView;
        }
        if (position != 0 && firstItemView == watchingHolder.itemView) firstItemView = null;
        if (position != favorites.size() - 1 && lastItemView == watchingHolder.itemView) lastItemView = null;

        String urlLogo = watchingHolder.channel.logoUrl;
        if (urlLogo != null) {
            // Glide fills the logo asynchronously; without a URL, the bundled icon_channel is
            // decoded and set at once.
            Glide.with(host.getContext()).load(urlLogo).into(watchingHolder.logoRef.get());
        } else {
            watchingHolder.logoRef.get().setImageBitmap(BitmapFactory.decodeResource(host.getResources(), R.drawable.icon_channel));
        }

    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public void onChannelChanged(Channel channel) {
        // The work for a channel change is deferred to a CaseTask posted on the handler's thread
        // instead of running inside the callback.
        handler.post(new CaseTask(11, this));
    }

    /**
     * A static holder that reaches its adapter only through a weak reference and listens for
     * click, long click, focus and key events on its own item view.
     */
    public static final class WatchingHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener, View.OnKeyListener {

        public Channel channel;
        public final WeakReference<WatchingAdapter> adapterRef;
        public final WeakReference<ImageView> logoRef;

        public WatchingHolder(WatchingAdapter adapter, View view) {
            super(view);
            this.adapterRef = new WeakReference(adapter);
            this.logoRef = new WeakReference(view.findViewById(R.id.channelWatchingLogo));

            view.setOnKeyListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnFocusChangeListener(this);
        }

        public void onClick(View view) {
            adapterRef.get().host.hideButtonsPane();
            adapterRef.get().host.player.setCurrentItem(channel);
        }

        public boolean onLongClick(View view) {
            adapterRef.get().pendingIndex = adapterRef.get().favorites.indexOf(channel);
            // SwitchTask is given the loader and the channel and runs on a fresh thread; returning
            // true consumes the long press, so no click is delivered.
            new Thread(new SwitchTask(adapterRef.get().epgManager, 1, channel)).start();
            adapterRef.get().longPressed = true;
            return true;
        }

        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // A channel without a current program shows its number and name only.
                Program program = channel.getCurrentProgram();
                adapterRef.get().titleView.setText(program == null ? String.format("%s %s", channel.number, channel.name) : String.format("%s %s: %s", channel.number, channel.name, program.title));
                // Title and subtitle share visibility: they are shown on focus and hidden with
                // INVISIBLE on focus loss, so the layout keeps their space.
                adapterRef.get().titleView.setVisibility(View.VISIBLE);
                adapterRef.get().subtitleView.setVisibility(View.VISIBLE);
            } else {
                adapterRef.get().titleView.setVisibility(View.INVISIBLE);
                adapterRef.get().subtitleView.setVisibility(View.INVISIBLE);
            }
        }

        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down is handled; key-up events and any other keys return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up tries the last-watched list first and falls back to the button pane
                        // when focusLastWatchedList returns false; either way the key is consumed.
                        if (!adapterRef.get().host.focusLastWatchedList()) adapterRef.get().host.focusButtonsBack();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down always returns focus to the button pane and consumes the key.
                        adapterRef.get().host.focusButtonsBack();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Example with 6 favorites: left on position 0 jumps to position 5 if its
                        // view is bound; otherwise break lets the default focus handling run.
                        if (view == adapterRef.get().firstItemView && adapterRef.get().lastItemView != null) {
                            adapterRef.get().lastItemView.requestFocus();
                            return true;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right on the last item wraps to the first, but only while the first
                        // item's view is bound to position 0.
                        if (view == adapterRef.get().lastItemView && adapterRef.get().firstItemView != null) {
                            adapterRef.get().firstItemView.requestFocus();
                            return true;
                        }
                        break;
                }
            }
            return false;
        }
    }
}
