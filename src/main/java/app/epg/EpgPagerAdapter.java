/*
 * Feeds a ViewPager with one page per channel, each showing the channel's number, name and genre
 * with its current and next programs, plus one extra page at each end that repeats the opposite
 * end channel so swiping wraps. Pages are ProgramItemHolder objects built in instantiateItem, kept
 * in holders until destroyItem, and rebound in place by bindHolders. The adapter registers itself
 * with the host's channel loader on construction. When channels load, it posts a SwitchTask to its
 * handler instead of changing state inside the callback. getChannel and getItemPosition share the
 * offset-by-one mapping between pager positions and list indices.
 */
package app.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.globallive.oletv.R;

import app.content.ChannelLoader;
import androidx.viewpager.widget.PagerAdapter;
import app.player2.PlayerFragment;

import app.tasks.SwitchTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.Program;

import app.model.Channel;

public final  class EpgPagerAdapter extends PagerAdapter implements ChannelLoader.ChannelListener {
    /**
     * Created with the looper of the thread that constructs the adapter, so posted tasks run on
     * that thread rather than on whichever thread delivers loader callbacks.
     */
    public final Handler handler = new Handler();
    /**
     * Pages currently instantiated and not yet destroyed; bindHolders walks this list, so
     * destroyItem must remove entries to keep discarded pages from being rebound.
     */
    public final ArrayList<ProgramItemHolder> holders = new ArrayList<>();

    public final Context context;
    public final PlayerFragment host;
    /**
     * One formatter shared by every page for program start and end times, rendered as 24-hour
     * hours and minutes in the device locale.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Read by getCount, getChannel and getItemPosition; it is public and not final, so the page
     * count follows whatever list is stored here.
     */
    public List<Channel> channels = new ArrayList<Channel>();

    @Override
    public void onChannelsLoaded(ArrayList channels, ArrayList favorites, ArrayList highlights) {
        // The new list is handed to a SwitchTask posted on the handler instead of being applied
        // directly inside the callback.
        handler.post(
                new SwitchTask(this, 6, channels));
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

    @Override
    public void onChannelChanged(Channel channel) {
    }

    public EpgPagerAdapter(PlayerFragment playerFragment) {
        this.context = playerFragment.getContext();
        this.host = playerFragment;
        // Subscribes to the host's channel loader so its onChannelsLoaded calls reach this
        // adapter.
        playerFragment.host.channelLoader.addListener(this);
    }

    // one wrap page before and after the channel pages
    @Override
    public int getCount() {
        // With channels present there are size+2 pages, e.g. 5 channels give 7 pages at positions
        // 0..6, where 0 and 6 repeat the last and the first channel; an empty list yields no pages
        // at all.
        if (channels.size() > 0) {
            return channels.size() + 2;
        } else {
            return 0;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {
        ProgramItemHolder itemHolder = (ProgramItemHolder) item;
        // Dropping the holder here keeps bindHolders from touching a page the pager has already
        // discarded.
        holders.remove(itemHolder);
        container.removeView(itemHolder.itemView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added below by hand, because a PagerAdapter must
        // attach its own page view to the container.
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel_page, container, false);
        // bind reads channel fields directly, so this relies on getChannel returning a channel;
        // that holds whenever channels is non-empty, and getCount reports zero pages otherwise.
        ProgramItemHolder itemHolder = new ProgramItemHolder(view, getChannel(position));
        itemHolder.bind();
        holders.add(itemHolder);
        container.addView(view);
        // The holder, not the view, is the page key: isViewFromObject matches it to its view by
        // identity, and getItemPosition and destroyItem cast it back.
        return itemHolder;
    }

    @Override
    public boolean isViewFromObject(View view, Object item) {
        return ((ProgramItemHolder) item).itemView == view;
    }

    // a page moves to where its channel now is, so the wrap pages land on the real ones
    @Override
    public int getItemPosition(Object item) {
        int index = channels.indexOf(((ProgramItemHolder) item).channel);
        // With 5 channels, the wrap page at position 0 holds the last channel, index 4, so it
        // reports position 5; a holder whose channel has left the list gets POSITION_NONE and is
        // removed.
        return index < 0 ? POSITION_NONE : index + 1;
    }

    /**
     * Maps pager position to channel: position 1 is index 0, position 0 shows the last channel and
     * size+1 (or beyond) the first, so the padding pages wrap round.
     */
    public final Channel getChannel(int position) {
        // An empty list has no pages, so null is returned instead of indexing into it.
        if (channels.isEmpty()) {
            return null;
        }
        if (position <= 0) {
            return channels.get(channels.size() - 1);
        }

        // Example with 3 channels: position 2 gives index 1 and the second channel, while position
        // 4 gives index 3, past the end, and falls back to the first channel.
        int index = position - 1;
        if (channels.size() <= index) {
            return channels.get(0);
        }

        return channels.get(index);
    }

    public final void bindHolders() {
        // Rebinds every live page in place, picking up fresh current and next programs without
        // recreating any views.
        for (ProgramItemHolder itemHolder : holders) {
            itemHolder.bind();
        }
    }

    /**
     * One pager page: caches the views of item_channel_page and binds them to a channel fixed at
     * construction, so a page never changes channel, only the programs it shows.
     */
    public final class ProgramItemHolder {

        public final EpgPagerAdapter adapter = EpgPagerAdapter.this;
        public final View itemView;
        public final Channel channel;

        public final RelativeLayout programContainer;
        public final TextView channelNumberView;
        public final TextView channelNameView;
        public final TextView channelGenreView;
        public final ImageView programAgeView;
        public final TextView programTitleView;
        public final TextView progressStartView;
        public final TextView progressEndView;
        public final ProgressBar progressBar;

        public final RelativeLayout nextProgramContainer;
        public final ImageView nextProgramAgeView;
        public final TextView nextProgramTitleView;
        public final TextView nextProgressStartView;
        public final TextView nextProgressEndView;

        public ProgramItemHolder(View view, Channel channel) {
            this.itemView = view;
            this.channel = channel;
            programContainer = view.findViewById(R.id.programContainer);
            channelNumberView = view.findViewById(R.id.channelNumber);
            channelNameView = view.findViewById(R.id.channelName);
            channelGenreView = view.findViewById(R.id.channelGenre);
            programAgeView = view.findViewById(R.id.programAge);
            programTitleView = view.findViewById(R.id.programTitle);
            progressStartView = view.findViewById(R.id.progressStart);
            progressEndView = view.findViewById(R.id.progressEnd);
            progressBar = view.findViewById(R.id.seekBar);

            nextProgramContainer = view.findViewById(R.id.nextProgramContainer);
            nextProgramAgeView = view.findViewById(R.id.nextProgramAge);
            nextProgramTitleView = view.findViewById(R.id.nextProgramTitle);
            nextProgressStartView = view.findViewById(R.id.nextProgressStart);
            nextProgressEndView = view.findViewById(R.id.nextProgressEnd);
        }

        public final void bind() {
            channelNumberView.setText(channel.number);
            channelNameView.setText(channel.name);
            channelGenreView.setText(channel.genre);
            // Both programs are read once per bind and captured as finals, so the click listeners
            // open the programs shown at bind time even if the schedule moves on before the next
            // bind.
            final Program curProgram = channel.getCurrentProgram();
            final Program nextProgram = channel.getNextProgram();

            if (curProgram != null) {
                programContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        host.actionHandler.open(curProgram);
                    }
                });

                // Clears the age_empty placeholder that the else branch sets, because the same
                // page can be rebound after having had no program.
                programAgeView.setBackground(null);

                // The rating icon is looked up by drawable name, e.g. a rating of "14" resolves to
                // icon_rating_14 in this package's resources.
                programAgeView.setImageResource(
                        context.getResources().getIdentifier(
                                String.format("icon_rating_%s", curProgram.rating.toLowerCase(Locale.getDefault())), "drawable", context.getPackageName()));

                // Parental control only swaps the title for the restricted text; the rating icon,
                // times and progress are still shown.
                programTitleView.setText ((host.host.parentalControl.isAllowed(curProgram)) ? curProgram.title : host.getString(R.string.program_restricted));

                // start and end are passed to Date as epoch milliseconds and shown as HH:mm.
                progressStartView.setText(timeFormat.format(new Date(curProgram.start)));
                progressEndView.setText(timeFormat.format(new Date(curProgram.end)));

                progressBar.setProgress(curProgram.getProgress());

            } else {
                // The empty state is written out in full, click listener included, so a rebound
                // page keeps nothing from the program it showed before.
                programContainer.setOnClickListener(null);
                programAgeView.setBackgroundResource(R.drawable.age_empty);
                programAgeView.setImageBitmap(null);

                programTitleView.setText(R.string.program_unavailable);
                progressStartView.setText(R.string.empty_time);
                progressEndView.setText(R.string.empty_time);
                progressBar.setProgress(0);

            }

            // The next program has no progress bar; otherwise it follows the same bind and clear
            // rules as the current one.
            if (nextProgram != null) {
                nextProgramContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        host.actionHandler.open(nextProgram);
                    }
                });

                nextProgramAgeView.setBackground(null);

                nextProgramAgeView.setImageResource(
                        context.getResources().getIdentifier(
                                String.format("icon_rating_%s", nextProgram.rating.toLowerCase(Locale.getDefault())), "drawable", context.getPackageName()));

                nextProgramTitleView.setText ((host.host.parentalControl.isAllowed(nextProgram)) ? nextProgram.title : host.getString(R.string.program_restricted));
                nextProgressStartView.setText(timeFormat.format(new Date(nextProgram.start)));
                nextProgressEndView.setText(timeFormat.format(new Date(nextProgram.end)));

            } else {
                nextProgramContainer.setOnClickListener(null);
                nextProgramAgeView.setBackgroundResource(R.drawable.age_empty);
                nextProgramAgeView.setImageBitmap(null);

                nextProgramTitleView.setText(host.getString(R.string.program_unavailable));
                nextProgressStartView.setText(host.getString(R.string.empty_time));
                nextProgressEndView.setText(host.getString(R.string.empty_time));

            }
        }
    }
}
