/*
 * Runnable that reports a result code on the fragment's menu pane. Kind 0 treats the code as a
 * string resource for the device-activation message; any other kind treats it as a password-change
 * status. If the menu pane is null, nothing happens.
 */
package app.player2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.globallive.oletv.R;

public final class MenuStatusUpdater implements Runnable
{
    public final int kind;
    public final PlayerFragment fragment;
    public final int code;

    @Override
    public final void run()
    {
        switch ( kind )
        {
            case 0:
            {
                final View view = fragment.menuPane;
                // The activation message is written only while the new-device pane is visible, so
                // a late result does not change a closed pane.
                if ( view != null && view.findViewById( R.id.menuPaneNewDevice ).getVisibility() == View.VISIBLE )
                {
                    // The image's tag and bitmap are both cleared, so the message replaces
                    // whatever the activation image showed.
                    fragment.menuPane.findViewById( R.id.deviceActivationCode ).setTag( null );
                    ( ( ImageView ) fragment.menuPane.findViewById( R.id.deviceActivationCode ) ).setImageBitmap( null );
                    ( ( TextView ) fragment.menuPane.findViewById( R.id.deviceActivationMessage ) ).setText( code );
                }
                break;
            }

            default:
            {
                final View view = fragment.menuPane;
                if ( view != null )
                {
                    // Codes 400, 300, 200 and 0 each map to a message; any other code leaves the
                    // pane unchanged.
                    switch ( code )
                    {
                        case 400:
                            ( ( TextView ) view.findViewById( R.id.menuMyAccountPasswordMessage ) ).setText( R.string.verify_current_password );
                            break;
                        case 300:
                            ( ( TextView ) view.findViewById( R.id.menuMyAccountPasswordMessage ) ).setText( R.string.new_password_too_short );
                            break;
                        case 200:
                            // On 200, the back button's click runs first, and then the success
                            // text is put on the My Account message.
                            view.findViewById( R.id.menuButtonChangePasswordBack ).performClick();
                            ( ( TextView ) fragment.menuPane.findViewById( R.id.menuMyAccountMessage ) ).setText( R.string.password_changed );
                            break;
                        case 0:
                            ( ( TextView ) view.findViewById( R.id.menuMyAccountPasswordMessage ) ).setText( R.string.error_unknown );
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Argument order is fragment, code, kind; the code is read differently depending on kind.
     */
    public MenuStatusUpdater( final PlayerFragment fragment, final int code, final int kind )
    {
        this.kind = kind;
        this.fragment = fragment;
        this.code = code;
    }
}
