/*
 * Drives the program guide inside a PlayerFragment. It inflates a ProgramContainer holding a
 * clock, a date line, a time-slot header, a category panel and two pagers, one for TV channels and
 * one for radio. Loader callbacks are not applied directly but posted as tasks to each adapter's
 * handler. The category panel and the channel columns take turns: showCategories hides the columns
 * and shifts the radio pager, and collapseCategories undoes both. The loader listener lives
 * between onStart and onStop, and the time receiver between onResume and onPause.
 */
package app.player2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import br.com.globallive.oletv.R;
import br.tv.ole.core_view.view.ProgramContainer;

import app.content.ChannelLoader;

import app.dispatch.KeyedTask;

import app.epg.GuidePagerAdapter;
import app.epg.RadioChannelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.Channel;

import app.tasks.SwitchTask;

public class EpgFragment extends Fragment implements ChannelLoader.ChannelListener {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    /**
     * timeFormat labels the ten-minute slots and dateFormat the date line, both in the default
     * locale. The date comes out as weekday, day 'de' month.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d 'de' MMMM", Locale.getDefault());
    public final Handler handler = new Handler();
    public TextView clockView;
    public RelativeLayout categoryContainer;
    public LinearLayout categoryList;
    public TextView dateView;
    public LinearLayout timeContainer;
    public ViewPager2 channelPager;
    public ViewPager2 radioPager;
    /**
     * Null until the first selectCategory call. showCategories focuses the button whose tag equals
     * it.
     */
    public String selectedCategory;
    public PlayerFragment playerFragment;
    public GuidePagerAdapter channelAdapter;
    public RadioChannelAdapter radioAdapter;
    /**
     * View that held focus when the category panel opened. collapseCategories refocuses and clears
     * it, and selectCategory clears it first so a new choice does not jump back.
     */
    public View pendingFocus;
    /**
     * Start of the window last drawn by updateClock. It lets redraws be skipped while the slot and
     * offset are unchanged.
     */
    public Calendar currentTime;
    public ProgramContainer programContainer;
    /**
     * Whole hours added to the window start in updateClock. onHidden resets it to 0.
     */
    public int hourOffset = 0;
    /**
     * Every minute tick, clock change or timezone change redraws the clock. The slots and pages
     * are redrawn only when the window moved.
     */
    public final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            int flag = EpgFragment.defaultFlag;
            EpgFragment.this.updateClock(true);
        }
    };
    public final FragmentKeyListener keyListener = new FragmentKeyListener(12, this);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Takes the player fragment from the parent fragment, assumed to be a PlayerFragment.
        this.playerFragment = (PlayerFragment) getParentFragment();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout root must be a ProgramContainer. It is not attached here; the returned view
        // is added by the fragment manager.
        this.programContainer = (ProgramContainer) layoutInflater.inflate(R.layout.fragment_epg, viewGroup, false);
        this.clockView = (TextView) this.programContainer.findViewById(R.id.channelGridClock);
        this.categoryContainer = (RelativeLayout) this.programContainer.findViewById(R.id.epgChannelCategoryContainer);
        this.categoryList = (LinearLayout) this.programContainer.findViewById(R.id.epgChannelCategory);
        this.dateView = (TextView) this.programContainer.findViewById(R.id.epgDate);
        this.timeContainer = (LinearLayout) this.programContainer.findViewById(R.id.epgTimeContainer);
        this.channelPager = (ViewPager2) this.programContainer.findViewById(R.id.channelEpgPager);
        this.radioPager = (ViewPager2) this.programContainer.findViewById(R.id.radioPager);
        // Close hides the guide through ClickListener 0, and show-categories toggles the panel
        // through ButtonClickListener 0. A click on the category container itself collapses the
        // panel through ClickListener 1.
        this.programContainer.findViewById(R.id.windowClose).setOnClickListener(new ClickListener(0, this));
        this.programContainer.findViewById(R.id.windowClose).setOnKeyListener(this.keyListener);
        this.programContainer.findViewById(R.id.epgShowCategories).setOnClickListener(new ButtonClickListener(0, this));
        this.programContainer.findViewById(R.id.epgShowCategories).setOnKeyListener(this.keyListener);
        this.programContainer.setSwipeListener(new ProgramContainerListener(this));
        this.categoryContainer.setOnClickListener(new ClickListener(1, this));
        this.channelAdapter = new GuidePagerAdapter(this, this.channelPager);

        this.channelPager.setOffscreenPageLimit(1);
        this.channelPager.setAdapter(this.channelAdapter);

        // Both adapters must exist before updateClock below, which writes the channel adapter's
        // calendar and walks its page holders.
        this.radioAdapter = new RadioChannelAdapter(this, this.radioPager);

        this.radioPager.setOffscreenPageLimit(1);
        this.radioPager.setAdapter(this.radioAdapter);

        // Fills in the clock and time slots before the view is returned, and reloads the programs
        // of bound holders later on the main thread.
        updateClock(true);
        return this.programContainer;
    }

    @Override
    public final void onDestroyView() {
        // Releases everything tied to the destroyed view hierarchy: each adapter's lists, holder
        // map, page callback and back-references, then every view field. Until onCreateView runs
        // again, showCategories, updateClock, onChannelChanged and showRadioLoading would meet
        // null fields.
        super.onDestroyView();
        this.programContainer.setSwipeListener(null);
        this.categoryContainer.setOnClickListener(null);
        GuidePagerAdapter channelAdapter = this.channelAdapter;
        channelAdapter.channels.clear();
        channelAdapter.pageHolders.clear();
        channelAdapter.pager.unregisterOnPageChangeCallback(channelAdapter.pageChangeListener);
        channelAdapter.host = null;
        channelAdapter.pager = null;
        RadioChannelAdapter radioAdapter = this.radioAdapter;
        radioAdapter.holdersByPosition.clear();
        radioAdapter.channels.clear();
        radioAdapter.pager.unregisterOnPageChangeCallback(radioAdapter.pageListener);
        radioAdapter.fragment = null;
        radioAdapter.pager = null;
        this.channelAdapter = null;
        this.radioAdapter = null;
        this.programContainer = null;
        this.clockView = null;
        this.categoryContainer = null;
        this.categoryList = null;
        this.dateView = null;
        this.timeContainer = null;
        this.channelPager = null;
        this.radioPager = null;
        this.pendingFocus = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume().
        requireActivity().unregisterReceiver(this.timeReceiver);
    }

    /**
     * Adds one entry to the category list. The id becomes the view id and decides focus
     * wrap-around. The category string becomes the tag that ButtonClickListener id 1 passes to
     * selectCategory. playerFragment must be set because it supplies the label.
     */
    public final void addCategoryButton(int id, int iconId, String category) {
        View categoryView = getLayoutInflater().inflate(R.layout.item_channel_category, this.categoryList, false);
        categoryView.setId(id);
        categoryView.setTag(category);
        // Focus wraps around between the first and the last category
        if (id == R.id.channelCategoryFirst) {
            categoryView.setNextFocusUpId(R.id.channelCategoryLast);
        } else if (id == R.id.channelCategoryLast) {
            categoryView.setNextFocusDownId(R.id.channelCategoryFirst);
        }
        ((TextView) categoryView.findViewById(R.id.category)).setText(this.playerFragment.resourceString(category));
        // An iconId of 0 means no icon, and the icon view is then left as inflated.
        if (iconId != 0) {
            ((ImageView) categoryView.findViewById(R.id.categoryIcon)).setImageResource(iconId);
            categoryView.findViewById(R.id.categoryIcon).setVisibility(View.VISIBLE);
        }
        categoryView.setOnClickListener(new ButtonClickListener(1, this));
        categoryView.setOnKeyListener(new NavigationKeyListener(6, this));
        this.categoryList.addView(categoryView);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The time tick arrives each minute. The other two actions cover manual clock and timezone
        // changes.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        requireActivity().registerReceiver(this.timeReceiver, intentFilter);
    }

    @Override
    public final void onStart() {
        this.playerFragment = (PlayerFragment) getParentFragment();
        if (this.playerFragment != null) {
            // The listener is added only when a player fragment is present, and onStop() removes it.
            this.playerFragment.host.channelLoader.addListener(this);
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        // With playerFragment cleared, selectCategory ignores selections and the close button does
        // nothing until the next onStart.
        this.playerFragment.host.channelLoader.removeListener(this);
        this.playerFragment = null;
        super.onStop();
    }

    @Override
    public final void onChannelChanged(final Channel channel) {
        // Applies nothing here. The change is posted to the channel adapter's handler as a
        // KeyedTask with code 13 and the channel.
        this.channelAdapter.handler.post(new KeyedTask(this.channelAdapter, 13, channel));
    }

    /**
     * Runs under the holdersByPosition lock so the bound set cannot change during the scan.
     */
    public final void showRadioLoading(Channel channel) {
        RadioChannelAdapter radioAdapter = this.radioAdapter;
        synchronized (radioAdapter.holdersByPosition) {
            // The adapter keeps the channel and the progress flag. Only holders currently in
            // holdersByPosition are updated by this loop.
            radioAdapter.focusedChannel = channel;
            radioAdapter.showProgressBar = true;
            for (RadioChannelAdapter.ChannelViewHolder holder : radioAdapter.holdersByPosition.values()) {
                // Each radio row is read as exactly six children, and every child needs a
                // ChannelTag tag.
                for (int i = 0; i < 6; i++) {
                    View child = holder.row.getChildAt(i);
                    // Children are matched by Channel.equals against the channel in their tag, so
                    // several cells for the same channel all show loading.
                    if (channel.equals(((RadioChannelAdapter.ChannelTag) child.getTag()).channel)) {
                        RadioChannelAdapter.showLoading(child);
                    }
                }
            }
        }
    }

    /**
     * Switches the guide to a category, then always collapses the panel. The switch is skipped
     * when playerFragment is null or the category equals selectedCategory, so picking the current
     * category only closes the panel. category must not be null.
     */
    public final void selectCategory(String category) {
        if (this.playerFragment != null && !category.equals(this.selectedCategory)) {
            this.pendingFocus = null;
            this.selectedCategory = category;
            ((TextView) this.programContainer.findViewById(R.id.channelGridTitle)).setText(this.playerFragment.resourceString(category));
            if ("RADIO".equals(category)) {
                this.radioPager.setVisibility(View.VISIBLE);
                this.channelPager.setVisibility(View.GONE);

                this.radioAdapter.scrollToCenter();
            } else {
                this.radioPager.setVisibility(View.GONE);
                this.channelPager.setVisibility(View.VISIBLE);

                GuidePagerAdapter channelAdapter = this.channelAdapter;
                // The channel list is rebuilt only when the adapter's filter changes. For example,
                // going from category A to RADIO and back to A keeps the list, because RADIO never
                // touches categoryFilter.
                if (!category.equals(channelAdapter.categoryFilter)) {
                    channelAdapter.categoryFilter = category;
                    ChannelLoader channelLoader = channelAdapter.host.playerFragment.host.channelLoader;
                    // The adapter receives a new ArrayList copy of every value in the loader's
                    // regularChannels, with categoryFilter already set to the new category.
                    channelAdapter.setChannels(new ArrayList<>(channelLoader.regularChannels.values()));
                }
            }
        }
        collapseCategories();
    }

    /**
     * Undoes showCategories and returns true. It returns false and changes nothing when the panel
     * is already hidden.
     */
    public final boolean collapseCategories() {
        if (this.categoryContainer.getVisibility() == View.VISIBLE) {
            this.categoryContainer.setVisibility(View.GONE);
            this.dateView.setVisibility(View.VISIBLE);

            GuidePagerAdapter channelAdapter = this.channelAdapter;
            // pageHolders is locked while it is visited, as in showCategories and updateClock, so
            // the bound set stays fixed during the loop.
            synchronized (channelAdapter.pageHolders) {
                channelAdapter.channelsVisible = true;
                for (GuidePagerAdapter.PageHolder holder : channelAdapter.pageHolders.values()) {
                    holder.channelsContainer.setVisibility(View.VISIBLE);
                }
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.radioPager.getLayoutParams();
            layoutParams.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.widowSpacing);
            this.radioPager.requestLayout();

            if (this.pendingFocus != null) {
                this.pendingFocus.requestFocus();
                this.pendingFocus = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onProgramsUpdated() {
    }

    @Override
    public final void onRecentChanged(ArrayList recentChannels) {
    }

    @Override
    public final void onChannelsLoaded(ArrayList channels, final ArrayList radioChannels, final ArrayList recentChannels) {
        // Each list goes to its own consumer's handler. Recent channels go to this fragment with
        // code 15, TV channels to the channel adapter with 12, and radio channels to the radio
        // adapter with 14.
        this.handler.post(new KeyedTask(this, 15, recentChannels));
        this.channelAdapter.handler.post(new KeyedTask(this.channelAdapter, 12, channels));
        this.radioAdapter.handler.post(new KeyedTask(this.radioAdapter, 14, radioChannels));
    }

    @Override
    public final void onRefreshFinished() {
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Resets the guide for its next showing: panel closed, offset 0, slots redrawn synchronously.
     * If the offset was already 0 and the slot has not moved, updateClock finds nothing to redraw.
     */
    public final void onHidden() {
        collapseCategories();
        this.hourOffset = 0;
        updateClock(false);
    }

    /**
     * Acts only while the panel is hidden. It saves the focused view and shifts the radio pager
     * right by one channel column. It hides the channel columns with INVISIBLE, so pages keep
     * their layout space, and hides the date. Then it focuses the button tagged with
     * selectedCategory; when none matches, for example while selectedCategory is still null, no
     * button is focused.
     */
    public final void showCategories() {
        if (this.categoryContainer.getVisibility() != View.VISIBLE) {
            this.pendingFocus = programContainer.findFocus();
            int width = this.getResources().getDimensionPixelOffset(R.dimen.epgChannelWidth);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.radioPager.getLayoutParams();
            // For example, epgChannelWidth 200 px and widowSpacing 24 px give a 224 px left
            // margin, and collapseCategories sets it back to 24 px.
            layoutParams.leftMargin = width + this.getResources().getDimensionPixelOffset(R.dimen.widowSpacing);
            this.radioPager.requestLayout();

            GuidePagerAdapter channelAdapter = this.channelAdapter;
            synchronized (channelAdapter.pageHolders) {
                channelAdapter.channelsVisible = false;
                for (GuidePagerAdapter.PageHolder holder : channelAdapter.pageHolders.values()) {
                    holder.channelsContainer.setVisibility(View.INVISIBLE);
                }
            }

            this.dateView.setVisibility(View.INVISIBLE);
            this.categoryContainer.setVisibility(View.VISIBLE);
            String category = this.selectedCategory;
            int i = 0;
            while (i < this.categoryList.getChildCount()) {
                View view = this.categoryList.getChildAt(i);
                if (!view.getTag().equals(category)) {
                    i++;
                } else {
                    view.requestFocus();
                    return;
                }

            }
        }
    }

    /**
     * Shows the current time, then computes the window start: now floored to a ten-minute slot
     * plus hourOffset hours. The date line, slot labels and bound pages are redrawn only when that
     * differs from currentTime. For example, 14:37:45 with offset 2 gives 16:30. The header
     * children then read 16:40, 16:50 and so on, since the calendar advances before each label.
     */
    public final void updateClock(boolean async) {
        this.clockView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        Calendar calendar = Calendar.getInstance();
        // Round down to the start of the current ten-minute slot
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / 10) * 10);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR, this.hourOffset);
        if (this.currentTime == null || this.currentTime.compareTo(calendar) != 0) {
            // A copy is kept because the label loop below advances calendar. currentTime, and
            // through it the adapter, holds the window start.
            this.currentTime = (Calendar) calendar.clone();
            String date = this.dateFormat.format(calendar.getTime());
            // Capitalises the first letter, since the formatted weekday may start in lower case.
            this.dateView.setText(date.substring(0, 1).toUpperCase() + date.substring(1));
            for (int i = 0; i < this.timeContainer.getChildCount(); i++) {
                calendar.add(Calendar.MINUTE, 10);
                ((TextView) this.timeContainer.getChildAt(i)).setText(this.timeFormat.format(calendar.getTime()));
            }
            GuidePagerAdapter channelAdapter = this.channelAdapter;
            channelAdapter.calendar = this.currentTime;
            synchronized (channelAdapter.pageHolders) {
                for (GuidePagerAdapter.PageHolder holder : channelAdapter.pageHolders.values()) {
                    if (async) {
                        // In async mode each bound holder is rebuilt later on the main thread,
                        // which owns the views.
                        channelAdapter.handler.post(new SwitchTask(channelAdapter, 7, holder));
                        continue;
                    }
                    // With async false, as from onHidden, each holder is rebuilt at once on the
                    // calling thread.
                    GuidePagerAdapter.PageHolder.refreshPrograms(holder);
                }
            }
        }
    }
}
