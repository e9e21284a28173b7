/*
 * Runnable that copies a precomputed progress value and two labels into the recording overlay's
 * seek bar and its start and end texts. It does nothing while fragment.pendingRestore is set.
 */
package app.player2;

import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.globallive.oletv.R;

public final class SeekBarUpdater implements Runnable
{
    public final PlayerFragment fragment;
    public final float progress;
    public final String startText;
    public final String endText;

    @Override
    public final void run()
    {
        if ( !fragment.pendingRestore )
        {
            final ProgressBar seekBar = ( SeekBar ) fragment.recordingOverlayPane.findViewById( R.id.seekBar );
            final TextView start = ( TextView ) fragment.recordingOverlayPane.findViewById( R.id.progressStart );
            final TextView end = ( TextView ) fragment.recordingOverlayPane.findViewById( R.id.progressEnd );
            // The fraction is scaled by 100 and truncated toward zero, so 0.375 becomes 37 and
            // 0.999 becomes 99.
            seekBar.setProgress( ( int ) ( progress * 100F ) );
            start.setText( startText );
            end.setText( endText );
        }
    }

    public SeekBarUpdater( final PlayerFragment fragment, final float progress, final String startText, final String endText )
    {
        this.fragment = fragment;
        this.progress = progress;
        this.startText = startText;
        this.endText = endText;
    }
}
