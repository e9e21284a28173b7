/*
 * Fills a RecyclerView row with channel logos taken from a copy of the channel loader's
 * recentChannels list, one holder per channel. Each PlainWatchingHolder reacts to its item view.
 * Focus writes the channel and its current program into the shared title view, a click hides the
 * button pane and plays the channel, and a long press starts a ChannelRefreshTask on a new thread
 * while recording pendingIndex and longPressed. D-pad up and down leave the row for other panes,
 * while left and right wrap between the edge views that onBindViewHolder records. Changes to the
 * recent list arrive through onRecentChanged and are posted to the handler.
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
import app.content.ChannelRefreshTask;
import app.dispatch.KeyedTask;
import app.player2.PlayerFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.model.Channel;
import app.model.Program;

public final class PlainWatchingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelLoader.ChannelListener {

    public PlayerFragment host;
    public TextView titleView;
    public TextView subtitleView;
    public ChannelLoader epgManager;
    public List<Channel> channels;

    public final Handler handler = new Handler();

    /**
     * Edge views used for D-pad wrapping; they stay null until positions 0 and size-1 are bound
     * and are reset when their view is rebound elsewhere.
     */
    public View firstItemView;
    public View lastItemView;

    /**
     * Both are set by a long press: pendingIndex takes the pressed channel's list index, or -1 if
     * indexOf does not find it, and longPressed records that a press happened.
     */
    public boolean longPressed = false;
    public int pendingIndex = -1;

    public PlainWatchingAdapter(PlayerFragment playerFragment, TextView titleView, TextView subtitleView) {
        host = playerFragment;
        this.titleView = titleView;
        this.subtitleView = subtitleView;

        ChannelLoader channelLoader = playerFragment.host.channelLoader;
        epgManager = channelLoader;
        // A copy, so later changes to the loader's own list do not alter the items shown here
        // directly.
        channels = new ArrayList(channelLoader.recentChannels);
        channelLoader.addListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // Inflated without attaching; RecyclerView attaches the returned holder's view itself.
        return new PlainWatchingHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_channel_watching, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlainWatchingHolder plainWatchingHolder = (PlainWatchingHolder) holder;
        // The holder's channel is reassigned on every bind because RecyclerView reuses holders
        // across positions; the listeners read it when an event fires.
        plainWatchingHolder.channel = this.channels.get(position);

        // With one item only firstItemView is set, leaving lastItemView null; the left-wrap check
        // handles that case. A recycled edge view rebound to another position is dropped.
        if (position == 0) {
            firstItemView = plainWatchingHolder.itemView;
        } else if (position == channels.size() -1) {
            lastItemView = plainWatchingHolder.itemView;
        }
        if (position != 0 && firstItemView == plainWatchingHolder.itemView) firstItemView = null;
        if (position != channels.size() - 1 && lastItemView == plainWatchingHolder.itemView) lastItemView = null;

        String urlLogo = plainWatchingHolder.channel.logoUrl;
        if (urlLogo != null) {
            // Glide loads the logo asynchronously into the ImageView; a channel with no logo URL
            // gets the bundled icon_channel bitmap instead.
            Glide.with(host.getContext()).load(urlLogo).into(plainWatchingHolder.logoRef.get());
        } else {
            plainWatchingHolder.logoRef.get().setImageBitmap(BitmapFactory.decodeResource(host.getResources(), R.drawable.icon_channel));
        }

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onChannelChanged(Channel channel) {

    }

    @Override
    public void onChannelsLoaded(ArrayList channels, ArrayList favorites, ArrayList highlights) {

    }

    @Override
    public void onRecentChanged(ArrayList changes) {
        // The changed list is not applied here but handed to a KeyedTask posted on the handler's
        // thread.
        handler.post(new KeyedTask(this, 11, changes));
    }

    @Override
    public void onProgramsUpdated() {

    }

    @Override
    public void onRefreshFinished() {

    }

    /**
     * Static, so it holds no implicit adapter reference; it reaches the adapter only through the
     * weak adapterRef and registers itself for click, long click, focus and key events on its item
     * view.
     */
    public static final class PlainWatchingHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener, View.OnKeyListener {

        public Channel channel;
        public final WeakReference<PlainWatchingAdapter> adapterRef;
        public final WeakReference<ImageView> logoRef;

        public PlainWatchingHolder(PlainWatchingAdapter adapter, View view) {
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
            adapterRef.get().pendingIndex = adapterRef.get().channels.indexOf(channel);
            // The refresh runs on its own thread, away from the thread handling the press;
            // returning true consumes the long press, so no click follows it.
            new Thread(new ChannelRefreshTask(adapterRef.get().epgManager, channel, 0)).start();
            adapterRef.get().longPressed = true;
            return true;
        }

        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Number and name only when the channel has no current program.
                Program program = channel.getCurrentProgram();
                adapterRef.get().titleView.setText(program == null ? String.format("%s %s", channel.number, channel.name) : String.format( "%s %s: %s", channel.number, channel.name, program.title));
                // Title and subtitle become visible while any item has focus and hide again when
                // it loses focus; only the title text is written here.
                adapterRef.get().titleView.setVisibility(View.VISIBLE);
                adapterRef.get().subtitleView.setVisibility(View.VISIBLE);
            } else {
                adapterRef.get().titleView.setVisibility(View.INVISIBLE);
                adapterRef.get().subtitleView.setVisibility(View.INVISIBLE);
            }
        }

        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down events are handled, so each press acts once and key-up events return
            // false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up always leaves the row for the button pane and consumes the key.
                        adapterRef.get().host.focusButtonsBack();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down prefers the favorites list; when focusFavoritesList returns false,
                        // focus falls back to the button pane.
                        if (!adapterRef.get().host.focusFavoritesList()) adapterRef.get().host.focusButtonsBack();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Example with 4 items: left on position 0 focuses position 3's view when
                        // that view is bound; otherwise break returns false and the default focus
                        // search runs.
                        if (view == adapterRef.get().firstItemView && adapterRef.get().lastItemView != null) {
                            adapterRef.get().lastItemView.requestFocus();
                            return true;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Wraps from the last to the first item while the first one is bound.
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
