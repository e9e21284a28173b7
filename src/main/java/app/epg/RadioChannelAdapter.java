/*
 * Shows radio channels in a ViewPager2. Each page is a vertical column of six tiles, and paging
 * seems endless because a very large item count is reported and each position maps to a page by
 * position % pageCount. Each tile keeps a ChannelTag holding its slot and bound Channel. A click
 * switches the player to that channel or stops it, and the tile of focusedChannel shows either a
 * spinner or animated bars. D-pad past the first or last tile flips the page and sets
 * pendingFocusIndex; the page callback and scrollToCenter then call applyPendingFocus once the new
 * page's holder is recorded in holdersByPosition.
 */
package app.epg;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

import java.util.ArrayList;
import java.util.TreeMap;

import app.content.ChannelRefreshTask;
import app.model.Channel;
import com.bumptech.glide.Glide;
import app.model.PlayerHost;
import app.player.PlayerFragment;
import app.player2.EpgFragment;

public final class RadioChannelAdapter extends RecyclerView.Adapter {
    public final Handler handler = new Handler();
    public EpgFragment fragment;
    public ViewPager2 pager;
    /**
     * Number of distinct pages that positions cycle through; it is used as a divisor, so it must
     * stay at least 1.
     */
    public int pageCount = 1;
    /**
     * Tile slot (0 to 5) to focus once the target page is shown, or -1 when nothing is pending.
     */
    public int pendingFocusIndex = -1;
    /**
     * Chooses what the focused channel's tile shows: a loading spinner when true, playing bars
     * when false.
     */
    public boolean showProgressBar = true;
    /**
     * Channel whose tile gets a status indicator; onBindViewHolder matches it with equals.
     */
    public Channel focusedChannel = null;
    public final ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A zero pixel offset means the pager has settled on a page. Focus is posted to the
            // handler so it runs after this callback returns, giving the page a chance to bind
            // first.
            if(positionOffsetPixels == 0)
                handler.post(() -> applyPendingFocus(position));
        }
    };
    /**
     * Raw list guarded by synchronizing on itself, since both binding and getItemCount read it.
     */
    public final ArrayList channels = new ArrayList<>();
    /**
     * Maps adapter positions to the holders currently bound there, so focus can be moved into a
     * given page; entries are removed when a holder is recycled.
     */
    public final TreeMap<Integer, ChannelViewHolder> holdersByPosition = new TreeMap();

    @Override
    public int getItemCount() {
        // A large multiple of the channel count lets the pager wrap around.
        synchronized(channels) {
            // Example: with 7 channels, 2147483647 % 7 is 1, so the count is 2147483646. With zero
            // or one channel the count is 1.
            return channels.size() > 1
                    ? Integer.MAX_VALUE - Integer.MAX_VALUE % channels.size() : 1;
        }
    }

    public RadioChannelAdapter(EpgFragment fragment, ViewPager2 pager) {
        this.fragment = fragment;
        this.pager = pager;
        this.pager.registerOnPageChangeCallback(pageListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder channelHolder = (ChannelViewHolder)holder;

        channelHolder.position = position;
        // Example: with pageCount 3, positions 0, 3 and 6 all show page 0, and position 4 shows
        // page 1.
        int page = position % channelHolder.adapter.pageCount;
        // Recorded so applyPendingFocus can find this page's row by its position.
        channelHolder.adapter.holdersByPosition.put(position, channelHolder);

        // Each page shows six channel tiles.
        for(int i = 0; i < 6; i++) {
            Channel channel;
            View tile = channelHolder.row.getChildAt(i);

            synchronized(channelHolder.adapter.channels) {
                // Page p, slot i maps to channel index p*6+i; for example page 2, slot 1 is index
                // 13. Slots past the end of the list get null.
                channel = channelHolder.adapter.channels.size() > page * 6 + i
                        ? (Channel)channelHolder.adapter.channels.get(page * 6 + i)
                        : null;
            }

            ((ChannelTag)tile.getTag()).channel = channel;

            // Empty slots are blanked fully because a recycled tile may still show an earlier
            // channel.
            if(channel == null) {
                tile.findViewById(R.id.radioChannelLogo).setVisibility(View.GONE);
                ((ImageView)tile.findViewById(R.id.radioChannelLogo)).setImageBitmap(null);
                ((TextView)tile.findViewById(R.id.radioChannelNumber)).setText("");
                ((TextView)tile.findViewById(R.id.radioChannelName)).setText("");

                clearStatus(tile);
            } else {
                tile.findViewById(R.id.radioChannelLogo).setVisibility(View.VISIBLE);
                ((TextView)tile.findViewById(R.id.radioChannelNumber)).setText(channel.number);
                ((TextView)tile.findViewById(R.id.radioChannelName)).setText(channel.name);
                String url = channel.logoUrl;

                // Logos load through Glide from the channel URL; channels without one get the
                // bundled default icon.
                if(url != null)
                    Glide.with(tile.findViewById(R.id.radioChannelLogo).getContext()).load(url).into((ImageView)tile.findViewById(R.id.radioChannelLogo));
                else
                    ((ImageView)tile.findViewById(R.id.radioChannelLogo)).setImageBitmap(BitmapFactory
                            .decodeResource(channelHolder.adapter.fragment.getResources(), R.drawable.icon_channel));

                if(channel.equals(channelHolder.adapter.focusedChannel)) {
                    if(channelHolder.adapter.showProgressBar)
                        showLoading(tile);
                    else
                        channelHolder.adapter.showPlayingBars(tile);
                } else
                    clearStatus(tile);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is a row built in code; the ChannelViewHolder constructor inflates its six
        // tiles.
        LinearLayout row = new LinearLayout(parent.getContext());

        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        row.setOrientation(LinearLayout.VERTICAL);
        row.setSoundEffectsEnabled(false);
        // The weight sum matches the six tiles the holder adds.
        row.setWeightSum(6);

        return new ChannelViewHolder(this, row);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ChannelViewHolder channelHolder = (ChannelViewHolder)holder;

        synchronized(holdersByPosition) {
            // Keeps holdersByPosition limited to rows that are still bound, so focus is not
            // requested on a detached row.
            holdersByPosition.remove(channelHolder.position);
        }
    }

    public void scrollToCenter() {
        // Picks a position near the middle of the range that is a multiple of pageCount, so it
        // shows page 0. Example: with pageCount 3, (2147483647 - 1) / 3 / 2 * 3 = 1073741823,
        // which divides by 3.
        int center = (Integer.MAX_VALUE - Integer.MAX_VALUE % pageCount) / pageCount / 2 * pageCount;

        // Asks for the first tile of that page to take focus.
        pendingFocusIndex = 0;

        // When the pager already sits on the center, setting the same item does not scroll, so
        // focus is applied directly.
        if(pager.getCurrentItem() == center)
            applyPendingFocus(center);
        else
            pager.setCurrentItem(center, false);
    }

    public void applyPendingFocus(int position) {
        if(pendingFocusIndex >= 0) {
            ChannelViewHolder holder;

            synchronized(holdersByPosition) {
                holder = holdersByPosition.get(position);
            }

            // When the page is not bound yet, the request stays pending for a later call.
            if(holder != null) {
                if(pendingFocusIndex >= 0) {
                    holder.row.getChildAt(pendingFocusIndex).requestFocus();
                }

                // Cleared only after focus is placed, so each request is applied once.
                pendingFocusIndex = -1;
            }
        }
    }

    public static final class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnKeyListener {
        public final RadioChannelAdapter adapter;
        public final LinearLayout row;
        public int position = -1;

        public ChannelViewHolder(RadioChannelAdapter adapter, LinearLayout row) {
            super(row);

            this.adapter = adapter;
            this.row = row;

            // Each tile's tag records its slot index, and this holder handles the tile's clicks
            // and keys.
            for(int i = 0; i < 6; ++i) {
                RelativeLayout tile = (RelativeLayout)LayoutInflater.from(row.getContext())
                        .inflate(R.layout.item_radio, row, false);

                tile.setTag(new ChannelTag(i));
                tile.setOnClickListener(this);
                tile.setOnKeyListener(this);

                row.addView(tile);
            }
        }

        @Override
        public void onClick(View view) {
            Channel channel = ((ChannelTag)view.getTag()).channel;

            if(channel != null) {
                // Synchronizes on the player's current-item holder, so checking and replacing the
                // item happen together.
                MediaPlayer player = adapter.fragment.playerFragment.player;

                synchronized(player.currentItem) {
                    // Clicking the channel that is playing stops it.
                    if(channel.equals(player.currentItem.get())) {
                        PlayerHost previousItem = player.currentItem.get();

                        if(previousItem != null) {
                            // When the channel being stopped is a Channel and a player callback
                            // exists, a ChannelRefreshTask for it runs on a new thread.
                            if(previousItem instanceof Channel) {
                                PlayerFragment playerFragment = player.playerCallback;

                                if(playerFragment != null)
                                    new Thread(new ChannelRefreshTask(playerFragment.host.channelLoader, (Channel)previousItem, 0)).start();
                            }

                            // Cleared before the callback is told, so the player already holds
                            // null when onCurrentItemChanged receives the previous item and null.
                            player.currentItem.set(null);

                            PlayerFragment playerFragment = player.playerCallback;

                            if(playerFragment != null)
                                playerFragment.onCurrentItemChanged(previousItem, null);

                            player.setAutoPlayEnabled(false);
                        }
                    } else
                        player.setCurrentItem(channel);
                }
            }
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = false;

            // Only key-down events are acted on; key-up events for the same keys return false.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch(keyCode) {
                    // Left leaves the tiles for the category list.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handled = true;
                        adapter.fragment.showCategories();
                    break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = true;

                        // From the top tile, Up moves to the previous page and asks for its bottom
                        // tile (slot 5); otherwise focus moves one tile up within this row.
                        if(((ChannelTag)view.getTag()).index == 0) {
                            adapter.pendingFocusIndex = 5;
                            adapter.pager.setCurrentItem(adapter.pager.getCurrentItem() - 1, false);
                        } else
                            row.getChildAt(((ChannelTag)view.getTag()).index - 1).requestFocus();

                    break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = true;

                        // From the bottom tile, Down moves to the next page and asks for its top
                        // tile (slot 0); otherwise focus moves one tile down.
                        if(((ChannelTag)view.getTag()).index == 5) {
                            adapter.pendingFocusIndex = 0;
                            adapter.pager.setCurrentItem(adapter.pager.getCurrentItem() + 1, false);
                        } else
                            row.getChildAt(((ChannelTag)view.getTag()).index + 1).requestFocus();

                    break;
                }
            }

            // Keys not handled here return false so default handling can take them.
            return handled;
        }
    }

    /**
     * Per-tile tag: the tile's fixed slot index within the row, and the channel currently bound
     * there or null.
     */
    public static final class ChannelTag {
        public final int index;
        public Channel channel = null;

        public ChannelTag(int index) {
            this.index = index;
        }
    }

    /**
     * Removes any spinner or bars from the tile's status area.
     */
    public static void clearStatus(View tile) {
        ((RelativeLayout)tile.findViewById(R.id.statusContainer)).removeAllViews();
    }

    /**
     * Replaces the tile's status area with a centered indeterminate spinner.
     */
    public static void showLoading(View tile) {
        RelativeLayout.LayoutParams params = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ProgressBar progressBar = new ProgressBar(tile.getContext());
        progressBar.setId(R.id.seekBar);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        ((RelativeLayout)tile.findViewById(R.id.statusContainer)).removeAllViews();
        ((RelativeLayout)tile.findViewById(R.id.statusContainer)).addView(progressBar);
    }

    /**
     * Replaces the status area with a bars image inset by the pane padding and starts its frame
     * animation. The cast requires radio_bars to be an AnimationDrawable.
     */
    public void showPlayingBars(View tile) {
        Resources resources = fragment.playerFragment.getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.epgChannelPanePadding);
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.setMargins(padding, padding, padding, padding);

        ImageView imageView = new ImageView(tile.getContext());

        imageView.setLayoutParams(params);
        imageView.setId(R.id.radioBars);
        imageView.setBackgroundResource(R.drawable.radio_bars);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        ((RelativeLayout)tile.findViewById(R.id.statusContainer)).removeAllViews();
        ((RelativeLayout)tile.findViewById(R.id.statusContainer)).addView(imageView);

        ((AnimationDrawable)imageView.getBackground()).start();
    }
}
