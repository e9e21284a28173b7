package app.player2;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.epg.RecordingAdapter;
import epg.RecordingChannelAdapter;

/**
 * Runnable shared by two unrelated targets; kind selects how target is cast, so kind and target
 * must be paired correctly or the cast fails.
 */
public final class ResultDispatchRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public final int code;

    @Override
    public final void run()
    {
        switch ( kind )
        {
            case 0:
            {
                final PlayerFragment fragment = ( PlayerFragment ) target;
                final RecyclerView recordingChannelList = fragment.recordingChannelList;
                // Skipped while the recording list scrolls, since the row at position code may not
                // be laid out yet.
                if ( recordingChannelList != null && !fragment.recordingListScrolling )
                {
                    // Position code may have no bound holder off screen, in which case nothing
                    // changes.
                    final RecyclerView.c0_2 holder = ( RecordingChannelAdapter.RowViewHolder ) recordingChannelList.G( code );
                    if ( holder != null )
                    {
                        final RecordingAdapter adapter = fragment.recordingGridAdapter;
                        // The grid adapter is emptied before reset, so it shows no recordings
                        // until a new channel is loaded; limit -1 goes with that empty state.
                        adapter.channel = null;
                        adapter.recordings = new ArrayList<>();
                        adapter.focusedView = null;
                        adapter.limit = -1;
                        adapter.reset();
                        final PlayerFragment host = adapter.host;
                        host.uiHandler.post( new PasswordTask( host, 4 ) );
                        holder.d_3.requestFocus();
                    }
                }
                break;
            }

            default:
            {
                final c3.c_2 controller = ( ( c3.c_2.a_2 ) target ).this$0;
                switch ( code )
                {
                    case 1:
                        controller.d( 1 );
                        controller.b( 1 );
                        break;
                    case -1:
                        controller.b( -1 );
                        controller.a();
                        break;
                    case -3:
                    case -2:
                    {
                        boolean playing = true;
                        // Code -2 always takes the playing branch; only -3 checks whether the
                        // state's field equals 1.
                        if ( code != -2 )
                        {
                            final e3.d state = controller.d;
                            playing = state != null && state.d_3 == 1;
                        }
                        if ( playing )
                        {
                            controller.b( 0 );
                            controller.d( 2 );
                        }
                        else
                        {
                            controller.d( 3 );
                        }
                        break;
                    }
                    default:
                        // Any code other than 1, -1, -2 and -3 ends here.
                        b5.p_2.e();
                        break;
                }
                break;
            }
        }
    }

    public ResultDispatchRunnable( final int code, final int kind, final Object target )
    {
        this.kind = kind;
        this.target = target;
        this.code = code;
    }
}
