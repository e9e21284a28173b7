/*
 * Drives a paged program guide in which each page shows six channel rows next to a one-hour strip
 * of programs. setChannels filters the channels by category into channels and sets pageCount.
 * getItemCount reports a huge virtual item count, and onBindViewHolder maps each position to a
 * page with position % pageCount, so the pager can wrap around. Bound pages are kept in
 * pageHolders by position. A focus request stored in focusChannelRow or focusProgramRow before a
 * page change is applied by focusPage once the pager settles. D-pad keys move focus between rows
 * and pages and shift the host's hourOffset to show earlier or later hours.
 */
package app.epg;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.com.globallive.oletv.R;

import com.bumptech.glide.Glide;

import app.content.ChannelLoader;

import app.player2.EpgFragment;

import app.tasks.SwitchTask;

import app.model.Program;

import app.model.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public final class GuidePagerAdapter extends RecyclerView.Adapter {

    /**
     * Fragment that supplies resources, the player, the clock state and the views outside the
     * pager.
     */
    public EpgFragment host;
    public ViewPager2 pager;
    /**
     * Formats each program's start as 24-hour HH:mm.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Start of the one-hour window that bindPrograms lays out. It must be set before any page
     * binds, because bindPrograms reads it with no null check.
     */
    public Calendar calendar;
    public final Handler handler = new Handler();
    /**
     * "ALL_CHANNELS" keeps every channel, "FAVORITES" keeps favorites, and any other value is
     * matched against the channel genre. It is applied only inside setChannels, so a change needs
     * another setChannels call.
     */
    public String categoryFilter = "ALL_CHANNELS";
    /**
     * Number of six-channel pages, never below 1.
     */
    public int pageCount = 1;
    /**
     * Pending focus request for a channel slot from 0 to 5, or -1 when there is none. focusPage
     * consumes it.
     */
    public int focusChannelRow = -1;
    /**
     * Pending focus request for a program row from 0 to 5, or -1. It is used only when
     * focusChannelRow is not set.
     */
    public int focusProgramRow = -1;
    public boolean channelsVisible = true;
    public final ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Bound page holders keyed by adapter position. onBindViewHolder adds them and onViewRecycled
     * removes them, so lookups reach only pages that are currently bound.
     */
    public final TreeMap<Integer, PageHolder> pageHolders = new TreeMap<>();
    /**
     * Slot from 0 to 5 of the channel that last got focus.
     */
    public int lastFocusedRow = 0;

    /**
     * A pixel offset of 0 means the page has settled, so focus is moved only after a swipe or jump
     * ends, not during it.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffsetPixels == 0)
                focusPage(position);
        }
    };

    /**
     * Registering the callback here is what lets focus requests stored before setCurrentItem take
     * effect.
     */
    public GuidePagerAdapter(EpgFragment host, ViewPager2 pager) {
        this.host = host;
        this.pager = pager;
        //noinspection ConstantConditions
        pager.registerOnPageChangeCallback(pageChangeListener);
    }

    /**
     * A null list is ignored and the current channels stay. The list is rebuilt and pageCount
     * recomputed under the channels lock, so readers never see a half-filtered list. For example,
     * 13 matching channels give ceil(13/6) = 3 pages, and 0 channels still give 1 page.
     */
    public final void setChannels(List<Channel> channels) {
        if (channels == null)
            return;

        synchronized (this.channels) {
            this.channels.clear();
            for (Channel channel : channels) {
                if (categoryFilter.equals("ALL_CHANNELS") ||
                     (categoryFilter.equals("FAVORITES") && channel.favorite) ||
                     categoryFilter.equals(channel.genre))
                    this.channels.add(channel);
            }

            pageCount = Math.max((int) Math.ceil(this.channels.size() / 6.0), 1);
        }

        // The adapter is notified after the lock is released.
        notifyDataSetChanged();
    }

    /**
     * Does nothing with one channel or none, or when the channel is not in the filtered list.
     * Index 8 gives page 1 and slot 8 % 6 = 2. Because mid is a multiple of pageCount, mid + page
     * maps back to that page through position % pageCount in onBindViewHolder.
     */
    public final void scrollToChannel(Channel channel) {
        synchronized (channels) {
            if (channels.size() > 1) {
                int channelIndex = channels.indexOf(channel);
                if (channelIndex >= 0) {
                    int page = channelIndex / 6;
                    // First position of a page cycle near the middle of the virtual range
                    int mid = ((Integer.MAX_VALUE - (Integer.MAX_VALUE % pageCount)) / pageCount / 2) * pageCount;
                    this.focusChannelRow = channelIndex % 6;

                    // When the pager is already on the target position, focus is applied directly
                    // rather than through setCurrentItem and the page callback.
                    if (pager.getCurrentItem() == mid + page)
                        focusPage(mid + page);
                    else
                        pager.setCurrentItem(mid + page, false);
                }
            }
        }
    }

    /**
     * Moves focus into the bound page at the given position. focusChannelRow takes priority over
     * focusProgramRow. When neither is set, the first channel is focused. Both are reset
     * afterwards, so each request applies only once.
     */
    public final void focusPage(int position) {
        // The page may not be bound yet; then the request is dropped, because both fields are
        // reset at the end anyway.
        PageHolder pageHolder;

        // Without any request, the first channel slot gets focus.
        if (focusChannelRow < 0 && focusProgramRow < 0)
            focusChannelRow = 0;

        synchronized (pageHolders) {
            pageHolder = pageHolders.get(position);
        }

        if (pageHolder != null) {
            if (focusChannelRow >= 0) {
                pageHolder.channelsContainer.getChildAt(focusChannelRow).requestFocus();
            }
            else {
                // Focus goes to the first program of the row. An empty row is itself focusable, so
                // it takes focus instead.
                ViewGroup programRow = (ViewGroup) pageHolder.programsContainer.getChildAt(focusProgramRow);
                if (programRow.getChildCount() > 0)
                    programRow.getChildAt(0).requestFocus();
                else
                    pageHolder.programsContainer.getChildAt(focusProgramRow).requestFocus();
            }
        }

        focusChannelRow = -1;
        focusProgramRow = -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each adapter item is one whole page. PageHolder fills it with the six channel views and
        // six program rows.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_page, parent, false);
        return new GuidePagerAdapter.PageHolder(this, itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageHolder pageHolder = (PageHolder) holder;
        GuidePagerAdapter owner = pageHolder.owner;
        LinearLayout channelsContainer = pageHolder.channelsContainer;

        // Visibility follows the adapter-wide channelsVisible flag at bind time, so a recycled
        // page also picks up the current setting.
        if (owner.channelsVisible)
            channelsContainer.setVisibility(View.VISIBLE);
        else
            channelsContainer.setVisibility(View.INVISIBLE);

        pageHolder.position = position;
        // Turns the virtual position into a page index. With pageCount 3, position 7 shows page 1,
        // which holds channels 6 to 11.
        pageHolder.pageRow = position % owner.pageCount;

        // Registering the holder lets focusPage and the key handlers find the page by the pager's
        // current item.
        owner.pageHolders.put(position, pageHolder);

        for (int i = 0; i < 6; i++) {
            // Slots past the end of the filtered list get a null channel and are blanked.
            int channelIndex = pageHolder.pageRow * 6 + i;
            Channel channel = getChannel(owner, channelIndex);
            RelativeLayout channelView = (RelativeLayout) channelsContainer.getChildAt(i);
            ImageView logoImageView = channelView.findViewById(R.id.itemEpgChannelLogo);
            TextView numberTextView = channelView.findViewById(R.id.itemEpgChannelNumber);
            TextView nameTextView = channelView.findViewById(R.id.itemEpgChannelName);
            ImageView favoriteImageView = channelView.findViewById(R.id.itemEpgChannelFavoriteIcon);

            // An empty slot clears its tag's channel, so click, long-press and focus handlers
            // treat it as empty.
            if (channel == null) {
                ((ChannelTag)channelView.getTag()).channel = null;
                logoImageView.setVisibility(View.GONE);
                numberTextView.setVisibility(View.GONE);
                nameTextView.setVisibility(View.GONE);
                favoriteImageView.setVisibility(View.GONE);
            }
            else if (!channel.equals(((ChannelTag)channelView.getTag()).channel)) {
                ((ChannelTag)channelView.getTag()).channel = channel;
                logoImageView.setVisibility(View.VISIBLE);
                numberTextView.setVisibility(View.VISIBLE);
                nameTextView.setVisibility(View.VISIBLE);

                // Channels without a logo URL show the bundled channel icon.
                if (channel.logoUrl != null)
                    Glide.with(logoImageView.getContext()).load(channel.logoUrl).into(logoImageView);
                else
                    logoImageView.setImageBitmap(BitmapFactory.decodeResource(owner.host.getResources(), R.drawable.icon_channel));

                numberTextView.setText(channel.number);
                nameTextView.setText(channel.name);
                favoriteImageView.setVisibility(channel.favorite ? View.VISIBLE : View.INVISIBLE);
            }

            // Programs are rebuilt for every slot on every bind, including empty slots, because
            // the time window can change while the channel stays the same.
            pageHolder.bindPrograms((LinearLayout) pageHolder.programsContainer.getChildAt(i), channel);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Removing the holder by its last bound position keeps focusPage from reaching a page that
        // no longer shows.
        PageHolder pageHolder = (PageHolder) holder;

        synchronized (pageHolders) {
            pageHolders.remove(pageHolder.position);
        }
    }

    @Override
    public final int getItemCount() {
        // The count is the largest multiple of the channel count that fits in an int. With 10
        // channels it is 2147483647 - 7 = 2147483640. One channel or none gives a single page that
        // does not wrap.
        synchronized (channels) {
            // Large virtual count so the pager can wrap around
            if (channels.size() > 1)
                return (Integer.MAX_VALUE - (Integer.MAX_VALUE % channels.size()));
            else
                return 1;
        }
    }


    /**
     * Returns null for an index at or past the end of the list, and onBindViewHolder shows that as
     * an empty slot.
     */
    public static Channel getChannel(GuidePagerAdapter owner, int index) {
        synchronized (owner.channels) {
            return owner.channels.size() > index ? owner.channels.get(index) : null;
        }
    }


    /**
     * Tag for program rows, gap views and program views. index is the row from 0 to 5. program is
     * null on rows and gaps. loading is true while bindPrograms rebuilds the row, and left and
     * right keys are swallowed then.
     */
    public static final class ProgramTag {
        public final int index;
        public final Program program;
        public boolean loading = false;

        public ProgramTag(int index, Program program) {
            this.index = index;
            this.program = program;
        }
    }

    /**
     * Tag for channel views. index is the fixed slot from 0 to 5, and channel is rebound on each
     * bind and is null for an empty slot.
     */
    public static final class ChannelTag {
        public final int index;
        public Channel channel;

        public ChannelTag(int index) {
            this.index = index;
        }
    }

    /**
     * Holds one page and acts as the click, long-press, key and focus listener for all of its
     * channel and program views.
     */
    public static final class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, View.OnFocusChangeListener {
        public final GuidePagerAdapter owner;
        public final LinearLayout channelsContainer;
        public final LinearLayout programsContainer;
        /**
         * Stays -1 until the holder is first bound.
         */
        public int position = -1;
        public int pageRow = -1;


        public PageHolder(GuidePagerAdapter owner, RelativeLayout itemView) {
            super(itemView);
            this.owner = owner;
            channelsContainer = itemView.findViewById(R.id.epgChannelsContainer);
            programsContainer = itemView.findViewById(R.id.epgProgramContainer);

            // A weight sum of 6 lets each of the six rows take one sixth of the height.
            channelsContainer.setWeightSum(6.0f);
            programsContainer.setWeightSum(6.0f);

            for (int i = 0; i < 6; i++) {
                View channelView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_epg_channel, channelsContainer, false);
                channelView.setOnClickListener(this);
                channelView.setOnLongClickListener(this);
                channelView.setOnKeyListener(this);
                channelView.setOnFocusChangeListener(this);
                channelView.setTag(new ChannelTag(i));
                channelsContainer.addView(channelView);

                LinearLayout programRow = new LinearLayout(itemView.getContext());
                // Each row has height weight 1 of 6. Its width is split into minute-weighted
                // children out of 60, so a program covering 15 minutes of the window takes a
                // quarter of the row.
                programRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                programRow.setOrientation(LinearLayout.HORIZONTAL);
                programRow.setBackgroundResource(R.drawable.selector_program_container_focusable);
                programRow.setWeightSum(60); // 60 min
                // The row is focusable so that focus can rest on it while it has no program views.
                programRow.setFocusable(true);
                programRow.setOnKeyListener(this);
                // Gap views reuse this tag, so key handling treats them as part of the same row.
                programRow.setTag(new ProgramTag(i, null));
                programsContainer.addView(programRow);
            }
        }

        /**
         * Rebuilds only the program rows of the page, using the current channel list and window,
         * and leaves the channel views as they are.
         */
        public static void refreshPrograms(PageHolder pageHolder) {
            for (int i = 0; i < 6; i++) {
                LinearLayout programRow = (LinearLayout) pageHolder.programsContainer.getChildAt(i);
                int channelIndex = pageHolder.pageRow * 6 + i;
                pageHolder.bindPrograms(programRow, getChannel(pageHolder.owner, channelIndex));
            }
        }

        @Override
        public final void onClick(View view) {
            // A non-empty channel slot closes the guide and switches playback to its channel. A
            // program view opens its program. Rows and gaps have no click listener.
            if (view.getTag() instanceof ChannelTag && ((ChannelTag)view.getTag()).channel != null) {
                owner.host.playerFragment.hideEpg(false);
                owner.host.playerFragment.player.setCurrentItem(((ChannelTag)view.getTag()).channel);
            }
            else if (view.getTag() instanceof ProgramTag && ((ProgramTag)view.getTag()).program != null) {
                owner.host.playerFragment.actionHandler.open(((ProgramTag)view.getTag()).program);
            }
        }

        @Override
        public final boolean onLongClick(View view) {
            // Returns true only when a channel was handed off, so other long presses fall back to
            // default handling.
            if (view.getTag() instanceof ChannelTag && ((ChannelTag) view.getTag()).channel != null) {
                ChannelLoader channelLoader = owner.host.playerFragment.host.channelLoader;
                Channel channel = ((ChannelTag) view.getTag()).channel;
                // A long press hands the channel to a background task in mode 1. What that mode
                // does is decided by SwitchTask.
                new Thread(new SwitchTask(channelLoader, 1, channel)).start();
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            // The favorites hint is visible only while a non-empty channel slot has focus.
            boolean enabled = hasFocus && view.getTag() instanceof ChannelTag && ((ChannelTag)view.getTag()).channel != null;
            if (enabled)
                owner.host.programContainer.findViewById(R.id.epgInfoFavorites).setVisibility(View.VISIBLE);
            else
                owner.host.programContainer.findViewById(R.id.epgInfoFavorites).setVisibility(View.INVISIBLE);

            if (hasFocus && view.getTag() instanceof ChannelTag) {
                Channel channel = ((ChannelTag) view.getTag()).channel;
                if (channel != null) {
                    // The index in the filtered list gives the slot; for example, index 14 gives
                    // slot 2. A channel no longer in the list leaves lastFocusedRow as it was.
                    int channelIndex = owner.channels.indexOf(channel);
                    if (channelIndex >= 0)
                        owner.lastFocusedRow = channelIndex % 6;
                }
            }
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only key-down events are handled; key-up and unhandled keys return false and fall
            // back to default focus handling.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Focus previous item
                        if (view.getTag() instanceof ChannelTag) {
                            // From the top slot, slot 5 is requested and the pager moves back one
                            // page without animation. focusPage applies the request when the page
                            // settles, and the virtual range lets this wrap from the first page to
                            // the last.
                            if (((ChannelTag) view.getTag()).index == 0) {
                                owner.focusChannelRow = 5;
                                owner.pager.setCurrentItem(owner.pager.getCurrentItem() - 1, false);
                            }
                            else {
                                channelsContainer.getChildAt(((ChannelTag)view.getTag()).index - 1).requestFocus();
                            }

                            return true;
                        }
                        else if (view.getTag() instanceof ProgramTag) {
                            if (((ProgramTag) view.getTag()).index == 0) {
                                // Same as for channels: the bottom program row of the previous
                                // page is requested.
                                owner.focusProgramRow = 5;
                                owner.pager.setCurrentItem(owner.pager.getCurrentItem() - 1, false);
                            }
                            else {
                                // Moving up inside the page focuses the first program of the row
                                // above, or the row itself when it is empty.
                                ViewGroup programRow = (ViewGroup) programsContainer.getChildAt(((ProgramTag)view.getTag()).index - 1);
                                if (programRow.getChildCount() > 0)
                                    programRow.getChildAt(0).requestFocus();
                                else
                                    programRow.requestFocus();
                            }

                            return true;
                        }
                        // Other views fall through and return false.
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Focus next item
                        if (view.getTag() instanceof ChannelTag) {
                            // From the bottom slot, slot 0 of the next page is requested.
                            if (((ChannelTag) view.getTag()).index == 5) {
                                owner.focusChannelRow = 0;
                                owner.pager.setCurrentItem(owner.pager.getCurrentItem() + 1, false);
                            }
                            else {
                                channelsContainer.getChildAt(((ChannelTag)view.getTag()).index + 1).requestFocus();
                            }

                            return true;
                        }
                        else if (view.getTag() instanceof ProgramTag) {
                            if (((ProgramTag) view.getTag()).index == 5) {
                                owner.focusProgramRow = 0;
                                owner.pager.setCurrentItem(owner.pager.getCurrentItem() + 1, false);
                            }
                            else {
                                // Moving down focuses the first program of the row below, or the
                                // empty row.
                                ViewGroup programRow = (ViewGroup) programsContainer.getChildAt(((ProgramTag)view.getTag()).index + 1);
                                if (programRow.getChildCount() > 0)
                                    programRow.getChildAt(0).requestFocus();
                                else
                                    programRow.requestFocus();
                            }

                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Leave the channel list, or shift the guide back in time at the start of a row
                        if (view.getTag() instanceof ChannelTag) {
                            // From a channel, focus leaves the pager. It goes to the close button
                            // when the host's channel adapter shows all channels, and to the
                            // categories button otherwise.
                            if (owner.host.channelAdapter.categoryFilter.equals("ALL_CHANNELS"))
                                owner.host.programContainer.findViewById(R.id.windowClose).requestFocus();
                            else
                                owner.host.programContainer.findViewById(R.id.epgShowCategories).requestFocus();

                            return true;
                        }
                        else if (view.getTag() instanceof ProgramTag) {
                            // While the row is rebuilding, the key is consumed so focus does not
                            // move onto views that are being removed.
                            if (((ProgramTag) view.getTag()).loading)
                                return true;

                            // A shift is tried only at the left edge, meaning an empty row
                            // container or the row's first child.
                            if (view instanceof LinearLayout || ((ViewGroup)view.getParent()).getChildAt(0) == view) {
                                if (!(view instanceof LinearLayout))
                                    ((ViewGroup)view.getParent()).requestFocus();

                                EpgFragment host = owner.host;
                                boolean moved;
                                // Going back is allowed only outside the radio category and while
                                // hourOffset is above 0, so the offset never drops below 0.
                                if (!"RADIO".equals(host.selectedCategory) && host.hourOffset > 0) {
                                    host.hourOffset--;
                                    host.updateClock(false);
                                    moved = true;
                                }
                                else {
                                    moved = false;
                                }

                                // When the hour moved back, focus goes to the last program of the
                                // same row on the current page, to keep moving left through the
                                // earlier hour. When it did not move, the key is not consumed.
                                if (moved) {
                                    int row = ((ProgramTag) view.getTag()).index;
                                    PageHolder pageHolder = owner.pageHolders.get(owner.pager.getCurrentItem());
                                    if (pageHolder != null) {
                                        ViewGroup programRow = (ViewGroup) pageHolder.programsContainer.getChildAt(row);
                                        if (programRow.getChildCount() > 0)
                                            programRow.getChildAt(programRow.getChildCount() - 1).requestFocus();
                                        else
                                            programRow.requestFocus();
                                    }

                                    return true;
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Enter the program row, or shift the guide forward in time at the end of a row
                        if (view.getTag() instanceof ChannelTag) {
                            // From a channel, focus enters the same row: its first program, or the
                            // row itself when it is empty.
                            if (((ViewGroup)programsContainer.getChildAt(((ChannelTag)view.getTag()).index)).getChildCount() > 0)
                                ((ViewGroup)programsContainer.getChildAt(((ChannelTag)view.getTag()).index)).getChildAt(0).requestFocus();
                            else
                                programsContainer.getChildAt(((ChannelTag)view.getTag()).index).requestFocus();

                            return true;
                        }
                        else if (view.getTag() instanceof ProgramTag) {
                            if (((ProgramTag) view.getTag()).loading)
                                return true;

                            // A forward shift is tried only at the right edge: an empty row or the
                            // row's last child.
                            if (view instanceof LinearLayout || ((ViewGroup)view.getParent()).getChildAt(((ViewGroup)view.getParent()).getChildCount() - 1) == view) {
                                if (!(view instanceof LinearLayout))
                                    ((ViewGroup)view.getParent()).requestFocus();

                                EpgFragment host = owner.host;
                                // Forward has no upper bound, and in the radio category the offset
                                // stays the same. The key is still consumed and focus still goes
                                // back to the row start.
                                if (!"RADIO".equals(host.selectedCategory)) {
                                    host.hourOffset++;
                                    host.updateClock(false);
                                }

                                // After the shift, focus goes to the first program of the same row
                                // on the current page.
                                int row = ((ProgramTag) view.getTag()).index;
                                PageHolder pageHolder = owner.pageHolders.get(owner.pager.getCurrentItem());
                                if (pageHolder != null) {
                                    ViewGroup programRow = (ViewGroup) pageHolder.programsContainer.getChildAt(row);
                                    if (programRow.getChildCount() > 0)
                                        programRow.getChildAt(0).requestFocus();
                                    else
                                        programRow.requestFocus();
                                }

                                return true;
                            }
                        }
                        break;
                }
            }

            return false;
        }

        /**
         * Lays out one row for the hour starting at owner.calendar. The walk begins at the
         * channel's current program and follows getNext until a program starts at or after the
         * window end, keeping those that end after the window start. With a 20:00 to 21:00 window,
         * a 19:30 to 20:15 program is kept, and one starting at 21:00 stops the walk. A null
         * channel gives an empty row.
         */
        public final synchronized void bindPrograms(LinearLayout container, Channel channel) {
            ((ProgramTag)container.getTag()).loading = true;
            container.removeAllViews();

            ArrayList<Program> programs = new ArrayList<>();
            long start = owner.calendar.getTimeInMillis();
            long end = start + (60 * 60 * 1000);
            Program current = channel != null ? channel.getCurrentProgram() : null;

            while (current != null && current.start < end) {
                if (current.end > start)
                    programs.add(current);

                current = current.getNext();
            }

            // With programs, the row's focusable background is removed, because its children
            // supply their own. An empty row keeps the background, since it takes focus itself.
            if (programs.size() > 0) {
                container.setBackground(null);
                // Times are converted to whole minutes since the epoch, so the layout weights are
                // minutes.
                addProgramViews(container, start / 1000 / 60, end / 1000 / 60, programs);
            }
            else {
                container.setBackgroundResource(R.drawable.selector_program_container_focusable);
            }

            ((ProgramTag)container.getTag()).loading = false;
        }

        /**
         * Fills the row from left to right, tracking current as the minute reached so far. Take a
         * window of minutes 1200 to 1260. A program from 1190 to 1215 gets weight 15. A next
         * program from 1230 to 1290 adds a 15-minute gap and then gets weight 30. current then
         * reaches 1290, so no trailing gap is added and the weights total 60.
         */
        public final synchronized void addProgramViews(LinearLayout container, long start, long end, ArrayList<Program> programs) {
            long current = start;
            for (Program program : programs) {
                long programStart = program.start / 1000 / 60;
                long programEnd = program.end / 1000 / 60;

                if (current < programStart) {
                    View emptyProgramView = new View(container.getContext());
                    // A gap view shares the row's tag, which has a null program. Key handling
                    // therefore treats it as part of the row, and it has no click listener.
                    emptyProgramView.setTag(container.getTag());
                    emptyProgramView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, programStart - current));
                    emptyProgramView.setBackgroundResource(R.drawable.selector_program_container_focusable);
                    emptyProgramView.setFocusable(true);
                    emptyProgramView.setOnKeyListener(this);
                    container.addView(emptyProgramView);
                }

                RelativeLayout programView = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_epg_program, channelsContainer, false);
                programView.setTag(new ProgramTag(((ProgramTag)container.getTag()).index, program));
                // The weight is the part of the program inside the window, so programs that
                // overrun either end are clipped.
                programView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Math.min(programEnd, end) - Math.max(programStart, start)));
                programView.setOnClickListener(this);
                programView.setOnKeyListener(this);

                ImageView programAgeImageView = programView.findViewById(R.id.epgProgramAge);
                TextView programTitleTextView = programView.findViewById(R.id.epgProgramTitle);
                TextView programStartTextView = programView.findViewById(R.id.epgProgramStart);

                // The rating icon is looked up as a drawable by name, "icon_rating_" plus the
                // lowercased rating.
                programAgeImageView.setImageResource(container.getResources().getIdentifier("icon_rating_" + program.rating.toLowerCase(), "drawable", container.getContext().getPackageName()));

                // Programs that parental control does not allow show a restricted label instead of
                // their title.
                if (owner.host.playerFragment.host.parentalControl.isAllowed(program)) {
                    programTitleTextView.setText(program.title);
                }
                else {
                    programTitleTextView.setText(owner.host.playerFragment.getString(R.string.program_restricted));
                }

                programStartTextView.setText(owner.timeFormat.format(new Date(program.start)));

                container.addView(programView);

                // current takes the unclipped end, so a program running past the window leaves no
                // trailing gap.
                current = programEnd;
            }

            // The rest of the hour after the last program is filled with a focusable gap view.
            if (current < end) {
                View emptyProgramView = new View(container.getContext());
                emptyProgramView.setTag(container.getTag());
                emptyProgramView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, end - current));
                emptyProgramView.setBackgroundResource(R.drawable.selector_program_container_focusable);
                emptyProgramView.setFocusable(true);
                emptyProgramView.setOnKeyListener(this);
                container.addView(emptyProgramView);
            }
        }
    }
}
