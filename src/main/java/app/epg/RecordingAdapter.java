/*
 * Shows recordings in a grid. Each cell has the channel logo as background, a program image, a
 * rating icon, a title gated by parental control, and a progress bar. Holders handle focus
 * animations, D-pad moves through host.scrollRecordingTo, opening on click, and a
 * remove-confirmation dialog on long press that hands off to DialogClickListener.
 * RecordingScrollListener starts a LoadRecordingsThread when the end of the grid shows, and that
 * thread requests the next batch using the current size as offset. When channel is set, its id is
 * sent as channelId and removal is not offered.
 */
package app.epg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.globallive.oletv.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import config.StringTable;
import app.auth.ApiClient;
import network.ResultCallback;
import app.model.Channel;
import app.model.RecordingItem;
import com.bumptech.glide.Glide;
import app.player2.PlayerFragment;

public final class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PlayerFragment host;
    public final Context context;
    public final Handler handler = new Handler();

    /**
     * Last item view to gain focus; onFocusChange sets it.
     */
    public View focusedView;

    /**
     * Channel the list is limited to, or null for all recordings; null also enables the remove
     * hint and long-press removal.
     */
    public Channel channel;
    public ArrayList recordings = new ArrayList<>();
    /**
     * Total number of recordings available, or -1 while unknown; loading stops once recordings
     * reaches it.
     */
    public int limit = -1;

    public RecordingAdapter(PlayerFragment host) {
        this.host = host;
        context = host.getContext();
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordingItem item = (RecordingItem)recordings.get(position);

        // Null entries leave the holder showing whatever it last displayed.
        if(item != null) {
            RecordingHolder recordingHolder = (RecordingHolder)holder;
            recordingHolder.recording = item;

            // The maximum is end minus start, for example 4600 - 1000 = 3600. Progress is the
            // stored position, and both are cast to int.
            recordingHolder.progressBar.get().setMax((int)(item.end - item.start));
            recordingHolder.progressBar.get().setProgress((int)item.position);
            // The background is shown again because an earlier image load on this recycled holder
            // may have hidden it.
            recordingHolder.backgroundView.get().setVisibility(View.VISIBLE);
            // The old program image is cleared so it does not show while the new one loads.
            recordingHolder.iconView.get().setImageDrawable(null);

            String url = item.channel.logoUrl;

            if(url != null)
                Glide.with(host.getContext()).load(url)
                        .into(recordingHolder.backgroundView.get());
            else
                recordingHolder.backgroundView.get().setImageBitmap(BitmapFactory
                        .decodeResource(host.getResources(), R.drawable.icon_channel));

            // The rating icon is looked up by name, so rating "14" becomes drawable
            // icon_rating_14; getIdentifier returns 0 if no such drawable exists.
            int resId = context.getResources().getIdentifier("icon_rating_" + item.rating
                    .toLowerCase(), "drawable", context.getPackageName());

            recordingHolder.ageView.get().setImageResource(resId);
            recordingHolder.titleView.get().setText(host.host.parentalControl.isAllowed(item)
                    ? item.title
                    : host.getString(R.string.program_restricted));

            String imageUrl = item.iconUrl;

            // The program image loads only when parental control allows the item, and its listener
            // hides the logo background once the image is ready.
            if(imageUrl != null && host.host.parentalControl.isAllowed(item)) {
                FragmentActivity activity = host.getActivity();

                Glide.with(activity)
                        .load(imageUrl)
                        .listener(new RecordingImageCallback(recordingHolder))
                        .into(recordingHolder.iconView.get());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordingHolder(this, LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recording, parent, false));
    }

    public static final class RecordingHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener,
            View.OnClickListener, View.OnKeyListener, View.OnLongClickListener {
        public static final int UNSET = 0;

        /**
         * The adapter and views are held through weak references; each get() in this class assumes
         * they are still alive.
         */
        public final WeakReference<RecordingAdapter> adapter;
        public final WeakReference<ImageView> backgroundView, iconView, ageView;
        public final WeakReference<TextView> titleView;
        public final WeakReference<ProgressBar> progressBar;
        public RecordingItem recording;

        public RecordingHolder(RecordingAdapter adapter, View view) {
            super(view);

            this.adapter = new WeakReference(adapter);
            ageView = new WeakReference<>(view.findViewById(R.id.recordingAge));
            titleView = new WeakReference<>(view.findViewById(R.id.recordingTitle));
            iconView = new WeakReference<>(view.findViewById(R.id.recordingIcon));
            backgroundView = new WeakReference<>(view
                    .findViewById(R.id.recordingBackground));
            progressBar = new WeakReference<>(view
                    .findViewById(R.id.recordingProgressBar));

            view.setOnFocusChangeListener(this);
            view.setOnClickListener(this);
            view.setOnKeyListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Opens the bound recording through the host's action handler.
            adapter.get().host.actionHandler.open(recording);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                adapter.get().focusedView = v;

                Animation animation = AnimationUtils
                        .loadAnimation(adapter.get().context, R.anim.scale_in_recording);

                v.startAnimation(animation);
                // Fill-after keeps the scaled size once the animation ends.
                animation.setFillAfter(true);

                // The remove hint appears only for the unfiltered list, the only list where
                // long-press removal is offered.
                if(adapter.get().channel == null && adapter.get().host.recordingPane != null)
                    adapter.get().host.recordingPane.findViewById(R.id.recordingListInfoRemove)
                            .setVisibility(View.VISIBLE);
            } else {
                Animation animation = AnimationUtils
                        .loadAnimation(adapter.get().context, R.anim.scale_out_recording);

                v.startAnimation(animation);
                animation.setFillAfter(true);

                if(adapter.get().host.recordingPane != null)
                    adapter.get().host.recordingPane.findViewById(R.id.recordingListInfoRemove)
                            .setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = false;

            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                // Recordings are laid out in a grid of three columns.
                int index = RecyclerView.NO_POSITION,
                    column,
                    rows = 3,
                    columns = 3;

                // The adapter position is used only to find the column; the moves themselves use
                // the recording's index in the list.
                index = getBindingAdapterPosition();

                // Example: index 7 is column 1.
                column = index % columns;

                switch(keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handled = true;

                        // From the left column, focus jumps to the selected entry in the channel
                        // list if its view is on screen.
                        if(column == 0) {
                            if(adapter.get().host.recordingChannelAdapter != null
                                    && adapter.get().host.recordingChannelList.findViewHolderForAdapterPosition(adapter.get().host.recordingChannelAdapter.selected) != null)
                                adapter.get().host.recordingChannelList.findViewHolderForAdapterPosition(adapter.get().host.recordingChannelAdapter.selected)
                                        .itemView.requestFocus();
                        } else {
                            int position = adapter.get().recordings.indexOf(recording) - 1;
                            adapter.get().host.scrollRecordingTo(position);
                        }

                    break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = true;

                        // Up moves back one row (three items). On the first row nothing moves, but
                        // the key is still consumed.
                        int upPosition = adapter.get().recordings.indexOf(recording) - rows;

                        if(upPosition >= 0)
                            adapter.get().host
                                    .scrollRecordingTo(upPosition);

                    break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        handled = true;

                        // Right stops at the last column and at the end of the list.
                        if(column < (columns - 1)) {
                            int position = adapter.get().recordings.indexOf(recording) + 1;

                            if(position < adapter.get().recordings.size())
                                adapter.get().host.scrollRecordingTo(position);
                        }

                    break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = true;

                        int downPosition = adapter.get().recordings.indexOf(recording) + rows;

                        // Down is allowed while the next row has at least one item, and it clamps
                        // to the last item. With 8 recordings, item 5 (column 2) gives 8 - 2 = 6 <
                        // 8, so it moves to 7. Item 6 (column 0) gives 9, which is not below 8, so
                        // nothing moves.
                        if((downPosition - column) < adapter.get().recordings.size()) {
                            downPosition = downPosition > (adapter.get().recordings.size() - 1)
                                    ? adapter.get().recordings.size() - 1
                                    : downPosition;
                            adapter.get().host.scrollRecordingTo(downPosition);
                        }
                }
            }

            return handled;
        }

        @Override
        public boolean onLongClick(View view) {
            // Removal is offered only when the list is not limited to one channel; otherwise the
            // long press is not consumed.
            if(adapter.get().channel == null) {
                AlertDialog dialog = new AlertDialog.Builder(adapter.get().context)
                        .setMessage(R.string.remove_confirmation)
                        .setPositiveButton(R.string.ok, new DialogClickListener(
                                DialogClickListener.ACTION_REMOVE_RECORDING, this))
                        .setNegativeButton(R.string.cancel, null)
                        .create();

                dialog.show();
                // Puts focus on the confirming button so D-pad users start there.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();

                return true;
            }

            return false;
        }
    }

    public final static class RecordingScrollListener extends RecyclerView.OnScrollListener {
        public final WeakReference<GridLayoutManager> layoutManager;
        /**
         * Compared by identity with the adapter's list, so assigning a new list enables loading
         * again.
         */
        public ArrayList requestedList;
        public int requestedCount;

        public RecordingScrollListener(RecordingAdapter recordingAdapter,
                GridLayoutManager lm) {
            layoutManager = new WeakReference<>(lm);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int offsetX, int offsetY) {
            GridLayoutManager lm = layoutManager.get();

            // The next page is asked for once per list and size, when the end of the grid shows.
            RecordingAdapter adapter = (RecordingAdapter) recyclerView.getAdapter();
            // Example: first visible item 9 plus 3 children with 12 items means the end is
            // showing.
            if (lm.findFirstVisibleItemPosition() + lm.getChildCount() >= lm.getItemCount()
                    && (adapter.recordings != requestedList || lm.getItemCount() > requestedCount)) {
                requestedList = adapter.recordings;
                requestedCount = lm.getItemCount();
                new LoadRecordingsThread(adapter).start();
            }
        }
    }

    /**
     * Loads the next batch of recordings on its own thread; the result goes to a ResultCallback
     * that receives this thread.
     */
    public final static class LoadRecordingsThread extends Thread {
        public final WeakReference<RecordingAdapter> adapter;
        public final int initialOffset;

        public LoadRecordingsThread(RecordingAdapter recordingAdapter) {
            adapter = new WeakReference<>(recordingAdapter);
            initialOffset = 0;
        }

        @Override
        public void run() {
            if(adapter.get().limit == -1
                    || (adapter.get().recordings.size() < (initialOffset + Integer.MAX_VALUE)
                    && adapter.get().recordings.size() < adapter.get().limit)) {
                // The current size is the offset, so each load continues after what is already
                // held.
                final int offset = adapter.get().recordings.size();
                ApiClient.Request request = adapter.get().host.host.session.new Request(StringTable.get(31));

                // Arguments are value then name; channelId is 0 when no channel is set.
                request.putInt(adapter.get().channel != null
                                ? adapter.get().channel.id : 0,
                        "channelId");

                request.putInt(offset, "offset");
                request.putInt(Integer.MAX_VALUE - offset % Integer.MAX_VALUE, "count");

                request.send(new ResultCallback(3, this));
            }
        }
    }
}
