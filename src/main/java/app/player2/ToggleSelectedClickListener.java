/*
 * Flips the clicked view's selected state on every click, selecting or clearing it.
 */
package app.player2;

import android.view.View;

public final class ToggleSelectedClickListener implements View.OnClickListener
{
    @Override
    public final void onClick( final View view )
    {
        view.setSelected( !view.isSelected() );
    }
}
