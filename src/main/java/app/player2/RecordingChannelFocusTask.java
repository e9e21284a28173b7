package app.player2;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.epg.RecordingAdapter;
import app.epg.EpgRowHolder;

/**
 * Runnable whose kind 0 focuses row position of the recording channel list of a PlayerFragment target.
 */
public final class RecordingChannelFocusTask implements Runnable
{
    public final int kind;
    public final Object target;
    public final int position;

    @Override
    public final void run()
    {
        // Only kind 0 does anything; any other kind leaves the list and adapter untouched.
        switch ( kind )
        {
            case 0:
            {
                final PlayerFragment fragment = ( PlayerFragment ) target;
                final RecyclerView recordingChannelList = fragment.recordingChannelList;
                // Skipped while the recording list scrolls, since the row at that position may not
                // be laid out yet.
                if ( recordingChannelList != null && !fragment.recordingListScrolling )
                {
                    // The position may have no bound holder off screen, in which case nothing
                    // changes.
                    final RecyclerView.ViewHolder holder = ( EpgRowHolder.RowViewHolder ) recordingChannelList.findViewHolderForAdapterPosition( position );
                    if ( holder != null )
                    {
                        final RecordingAdapter adapter = fragment.recordingGridAdapter;
                        // The grid adapter is emptied before reset, so it shows no recordings
                        // until a new channel is loaded; limit -1 goes with that empty state.
                        adapter.channel = null;
                        adapter.recordings = new ArrayList<>();
                        adapter.focusedView = null;
                        adapter.limit = -1;
                        adapter.notifyDataSetChanged();
                        final PlayerFragment host = adapter.host;
                        // Posted rather than run inline, so the PasswordTask runs after this
                        // method returns, after the focus request below.
                        host.uiHandler.post( new PasswordTask( host, 4 ) );
                        holder.itemView.requestFocus();
                    }
                }
                break;
            }
        }
    }

    /**
     * Arguments come in the order position, kind, target, unlike the field order.
     */
    public RecordingChannelFocusTask( final int position, final int kind, final Object target )
    {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
}
