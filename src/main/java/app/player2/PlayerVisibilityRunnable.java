package app.player2;

import android.view.View;

import epg.EpgGridAdapter;
import media.PlayerHost;
import model.Channel;

import br.com.globallive.oletv.R;

/**
 * Runnable whose kind selects how target is cast: 0 for a PlayerFragment, anything else for a
 * dispatcher.
 */
public final class PlayerVisibilityRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public final boolean visible;

    @Override
    public final void run()
    {
        switch ( kind )
        {
            case 0:
            {
                final PlayerFragment fragment = ( PlayerFragment ) target;
                // Acts only when the flag actually changes, so repeated posts with the same value
                // do nothing.
                if ( fragment.reminderRestore != visible )
                {
                    fragment.reminderRestore = visible;
                    fragment.mediaMessage.setVisibility( View.GONE );

                    final PlayerHost host = fragment.player.getCurrentItem();
                    if ( host != null )
                    {
                        if ( host.isChannel() )
                        {
                            final EpgFragment epgFragment = ( EpgFragment ) fragment.r().y( R.id.fragmentEpgContainer );
                            if ( epgFragment != null )
                            {
                                final Channel channel = ( Channel ) host;
                                final boolean marked = fragment.reminderRestore;
                                final EpgGridAdapter gridAdapter = epgFragment.gridAdapter;
                                // Row holders are guarded by their own map lock, and the marked
                                // channel and flag are set inside it so rows bound concurrently
                                // see a consistent pair.
                                synchronized ( gridAdapter.rowHolders )
                                {
                                    gridAdapter.markedChannel = channel;
                                    gridAdapter.cellsMarked = marked;
                                    // Update the cells of this channel in every row
                                    for ( final EpgGridAdapter.RowHolder row : gridAdapter.rowHolders.values() )
                                    {
                                        // Each row is assumed to hold at least six cells, each
                                        // tagged with a CellTag; a shorter row or an untagged cell
                                        // would throw here.
                                        for ( int i = 0; i < 6; i++ )
                                        {
                                            final View cell = row.cells.getChildAt( i );
                                            if ( channel.equals( ( ( EpgGridAdapter.CellTag ) cell.getTag() ).channel ) )
                                            {
                                                if ( marked )
                                                {
                                                    EpgGridAdapter.markCell( cell );
                                                }
                                                else
                                                {
                                                    gridAdapter.unmarkCell( cell );
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // For a channel the buffering indicator is always hidden, whatever the
                            // flag.
                            fragment.bufferingIndicator.setVisibility( View.GONE );
                        }
                        else
                        {
                            fragment.resetHideButtonsTimer();
                            // For non-channel items the indicator follows the flag, and the
                            // hide-buttons timer restarts.
                            if ( visible )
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

            default:
            {
                final e3.k_2.a_2 dispatcher = ( e3.k_2.a_2 ) target;
                dispatcher.b.e( this.visible );
                break;
            }
        }
    }

    public PlayerVisibilityRunnable( final int kind, final Object target, final boolean visible )
    {
        this.kind = kind;
        this.target = target;
        this.visible = visible;
    }
}
