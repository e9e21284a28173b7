/*
 * Runnable that refreshes a track label on a PlayerFragment. Kind 0 handles subtitles; every other
 * kind handles audio. When announce is true, it also shows a message naming the track type and the
 * label. Nothing happens unless the fragment is added.
 */
package app.player2;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

public final class TrackLabelUpdater implements Runnable
{
    public final int kind;
    public final PlayerFragment fragment;
    public final Boolean announce;

    @Override
    public final void run()
    {
        switch ( kind )
        {
            case 0:
            {
                // Nothing is updated unless the fragment is added.
                if ( fragment.isAdded() )
                {
                    final MediaPlayer player = fragment.player;
                    String label;
                    // The subtitle label is localized only when text tracks exist. With zero
                    // tracks, the player callback's "unavailable" string is shown.
                    if ( player.trackSelectionHelper.textTrackCount > 0 )
                    {
                        label = player.localizeLabel( player.selectedSubtitleLabel );
                    }
                    else
                    {
                        label = player.playerCallback.resourceString( "unavailable" );
                    }
                    fragment.subtitleInfo.setText( label );
                    // announce is a Boolean and is unboxed here, so it must not be null.
                    if ( announce )
                    {
                        // The message is the localized subtitle word, a colon and a space, then
                        // the same label just placed in subtitleInfo.
                        fragment.showMessage( String.format( "%s: %s", fragment.getResources().getString( R.string.subtitle ), label ) );
                    }
                }
                break;
            }

            default:
            {
                if ( fragment.isAdded() )
                {
                    // The audio label comes straight from the player, with no track-count check.
                    final String label = fragment.player.getAudioTrackLabel();
                    fragment.audioInfo.setText( label );
                    if ( announce )
                    {
                        fragment.showMessage( String.format( "%s: %s", fragment.getResources().getString( R.string.audio ), label ) );
                    }
                }
                break;
            }
        }
    }

    /**
     * The constructor takes fragment, announce and kind, in that order.
     */
    public TrackLabelUpdater( final PlayerFragment fragment, final Boolean announce, final int kind )
    {
        this.kind = kind;
        this.fragment = fragment;
        this.announce = announce;
    }
}
