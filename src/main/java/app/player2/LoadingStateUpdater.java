/*
 * Applies a loading flag to a PlayerFragment on the thread that runs it. Kind 0 is the only kind
 * handled; any other kind does nothing. The update happens only when the flag differs from
 * fragment.busy. It then stores the flag and hides the media message. For a radio item it marks
 * that channel's cells in the EPG radio adapter with a loading or playing look. For any other item
 * it restarts the hide-buttons timer and shows or hides the buffering indicator.
 */
package app.player2;

import android.view.View;

import app.epg.RadioChannelAdapter;
import app.model.Channel;
import app.model.PlayerHost;

import br.com.globallive.oletv.R;

/**
 * Runnable whose kind 0 shows the buffering state of a PlayerFragment target.
 */
public final class LoadingStateUpdater implements Runnable
{
    public final int kind;
    public final Object target;
    public final boolean loading;

    @Override
    public final void run()
    {
        switch ( kind )
        {
            case 0:
            {
                final PlayerFragment fragment = ( PlayerFragment ) target;
                // Comparing with busy first makes repeated posts of the same flag free. For
                // example, two posts of true in a row change the screen only once.
                if ( fragment.busy != loading )
                {
                    fragment.busy = loading;
                    fragment.mediaMessage.setVisibility( View.GONE );

                    final PlayerHost currentItem = fragment.player.getCurrentItem();
                    // With no current item, only busy and the media message change; neither the
                    // indicator nor the EPG is touched.
                    if ( currentItem != null )
                    {
                        if ( currentItem.isRadio() )
                        {
                            // The EPG child fragment may not be attached; in that case only the
                            // indicator is hidden.
                            final EpgFragment epgFragment = ( EpgFragment ) fragment.getChildFragmentManager().findFragmentById( R.id.fragmentEpgContainer );
                            if ( epgFragment != null )
                            {
                                final Channel channel = ( Channel ) currentItem;
                                // busy was just set to loading, so marked always equals the
                                // loading flag here.
                                final boolean marked = fragment.busy;
                                final RadioChannelAdapter radioAdapter = epgFragment.radioAdapter;
                                // The adapter's focused channel and progress flag are written
                                // under the same lock that guards the walk over holdersByPosition.
                                synchronized ( radioAdapter.holdersByPosition )
                                {
                                    radioAdapter.focusedChannel = channel;
                                    radioAdapter.showProgressBar = marked;
                                    // Update the cells of this channel in every row
                                    for ( final RadioChannelAdapter.ChannelViewHolder row : radioAdapter.holdersByPosition.values() )
                                    {
                                        // Each row is assumed to hold at least six cells, each
                                        // tagged with a ChannelTag; a shorter row or an untagged cell
                                        // would throw here.
                                        for ( int i = 0; i < 6; i++ )
                                        {
                                            final View cell = row.row.getChildAt( i );
                                            // Cells are matched with Channel.equals against the
                                            // channel in each cell's tag, so a channel shown in
                                            // several rows is updated in each of them.
                                            if ( channel.equals( ( ( RadioChannelAdapter.ChannelTag ) cell.getTag() ).channel ) )
                                            {
                                                if ( marked )
                                                {
                                                    RadioChannelAdapter.showLoading( cell );
                                                }
                                                else
                                                {
                                                    radioAdapter.showPlayingBars( cell );
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // For a radio channel the buffering indicator is always hidden, whatever
                            // the flag.
                            fragment.bufferingIndicator.setVisibility( View.GONE );
                        }
                        else
                        {
                            fragment.resetHideButtonsTimer();
                            // For other items the indicator follows the flag, and the
                            // hide-buttons timer restarts.
                            if ( loading )
                            {
                                fragment.bufferingIndicator.setVisibility( View.VISIBLE );
                            }
                            else
                            {
                                fragment.bufferingIndicator.setVisibility( View.GONE );
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * For kind 0 the target must be a PlayerFragment, since run casts it without a check.
     */
    public LoadingStateUpdater( final int kind, final Object target, final boolean loading )
    {
        this.kind = kind;
        this.target = target;
        this.loading = loading;
    }
}
