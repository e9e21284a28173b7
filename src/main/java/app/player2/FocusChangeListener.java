/*
 * Forwards focus changes on menu views to PlayerFragment.onMenuFocusChanged, passing the fragment
 * given at construction with the view and its new focus state. Every kind, including the default,
 * takes the same call, so the kind number does not change the outcome.
 */
package app.player2;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener
{
    public final int kind;
    public final PlayerFragment fragment;

    public FocusChangeListener( final PlayerFragment fragment, final int kind )
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange( final View view, final boolean hasFocus )
    {
        switch ( kind )
        {
            case 0:
                PlayerFragment.onMenuFocusChanged( fragment, view, hasFocus );
                break;
            case 1:
                PlayerFragment.onMenuFocusChanged( fragment, view, hasFocus );
                break;
            case 2:
                PlayerFragment.onMenuFocusChanged( fragment, view, hasFocus );
                break;
            default:
                PlayerFragment.onMenuFocusChanged( fragment, view, hasFocus );
                break;
        }
    }
}
