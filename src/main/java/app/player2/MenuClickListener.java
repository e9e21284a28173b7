/*
 * Maps a kind number, fixed at construction, to one action on a PlayerFragment when a view is
 * clicked. Several kinds pass the clicked view to static PlayerFragment handlers: menu buttons,
 * age selection and key labels. Other kinds work directly on the fragment's menu pane, player or
 * dialogs. Kinds 0–28 are listed, and any other number falls to the key-label handler.
 */
package app.player2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.globallive.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

public final class MenuClickListener implements View.OnClickListener
{
    public final int kind;
    public final PlayerFragment fragment;

    @Override
    public final void onClick( final View view )
    {
        switch ( kind )
        {
            case 0:
                // Kinds 0, 1, 17 and 18 all go to onMenuButtonClick, which receives the clicked
                // view.
                PlayerFragment.onMenuButtonClick( fragment, view );
                break;
            case 1:
                PlayerFragment.onMenuButtonClick( fragment, view );
                break;
            case 2:
                // Kinds 2, 3 and 4 share updateAgeSelection; the clicked view tells them apart.
                PlayerFragment.updateAgeSelection( fragment, view );
                break;
            case 3:
                PlayerFragment.updateAgeSelection( fragment, view );
                break;
            case 4:
                PlayerFragment.updateAgeSelection( fragment, view );
                break;
            case 5:
                // Asks for a PIN, showing the new_password prompt and passing false. A
                // PasswordTask of kind 2 then handles the result.
                fragment.requestPin( new PasswordTask( fragment, 2 ), false, R.string.new_password );
                break;
            case 6:
            {
                // Device removal runs only if the positive button is pressed, through
                // RemoveDevicesDialogListener. The cancel button has no listener and just closes
                // the dialog.
                final AlertDialog dialog = new AlertDialog.Builder( fragment.requireContext() )
                        .setMessage( R.string.remove_selected_confirmation )
                        .setPositiveButton( R.string.ok, new RemoveDevicesDialogListener( fragment ) ).setNegativeButton( R.string.cancel, null )
                        .create();
                dialog.show();
                // Focus moves to cancel only after show(), because AlertDialog builds its buttons
                // when shown. This makes cancel the default choice.
                dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).requestFocus();
                break;
            }
            case 7:
                // Stops the hash poll before leaving the new-device pane. My Devices is made
                // visible before its button asks for focus, because a view inside a GONE pane
                // cannot take focus.
                fragment.host.authenticator.stopHashPoll();
                fragment.menuPane.findViewById( R.id.menuPaneMyDevices ).setVisibility( View.VISIBLE );
                fragment.menuPane.findViewById( R.id.menuButtonNewDevice ).requestFocus();
                fragment.menuPane.findViewById( R.id.menuPaneNewDevice ).setVisibility( View.GONE );
                break;
            case 8:
                ( ( TextView ) fragment.menuPane.findViewById( R.id.menuMyAccountCurrentPassword ) ).setText( "" );
                ( ( TextView ) fragment.menuPane.findViewById( R.id.menuMyAccountNewPassword ) ).setText( "" );
                ( ( TextView ) fragment.menuPane.findViewById( R.id.menuMyAccountConfirmationPassword ) ).setText( "" );
                ( ( TextView ) fragment.menuPane.findViewById( R.id.menuMyAccountPasswordMessage ) ).setText( "" );
                // All four password fields are cleared first, so reopening the pane never shows
                // earlier input or messages.
                fragment.menuPane.findViewById( R.id.menuPaneMyAccountChangePassword ).setVisibility( View.VISIBLE );
                // The soft keyboard opens only if the current-password field actually gained
                // focus.
                if ( fragment.menuPane.findViewById( R.id.menuMyAccountCurrentPassword ).requestFocus() )
                {
                    final InputMethodManager inputMethodManager = ( InputMethodManager ) fragment.requireContext().getSystemService( Context.INPUT_METHOD_SERVICE );
                    if ( inputMethodManager != null )
                    {
                        inputMethodManager.showSoftInput( fragment.menuPane.findViewById( R.id.menuMyAccountCurrentPassword ), InputMethodManager.SHOW_IMPLICIT );
                    }
                }
                // My Account is hidden only after the change-password pane is shown and focused.
                fragment.menuPane.findViewById( R.id.menuPaneMyAccount ).setVisibility( View.GONE );
                break;
            case 9:
                // Kinds 9 and 10 both just close the menu.
                fragment.closeMenu();
                break;
            case 10:
                fragment.closeMenu();
                break;
            case 11:
                // Kinds 11–16, 26–28 and every unlisted kind go to onKeyLabelClick.
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 12:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 13:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 14:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 15:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 16:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 17:
                PlayerFragment.onMenuButtonClick( fragment, view );
                break;
            case 18:
                PlayerFragment.onMenuButtonClick( fragment, view );
                break;
            case 19:
                fragment.closeRecordingList( true );
                break;
            case 20:
                fragment.openMenu( view );
                break;
            case 21:
                fragment.nextAudioTrack();
                break;
            case 22:
                fragment.showActionButtons();
                break;
            case 23:
                fragment.resetHideButtonsTimer();
                // Restart the current item once past its first second, otherwise go to the previous one
                if ( fragment.player.exoPlayer.getCurrentPosition() > 1000L )
                {
                    final MediaPlayer player = fragment.player;
                    if ( player.isCurrentItemOnDemand() )
                    {
                        player.seekToPosition( 0L );
                    }
                }
                else
                {
                    fragment.player.playPrevious();
                }
                break;
            case 24:
                fragment.resetHideButtonsTimer();
                // The hide-buttons timer restarts before the seek, as in kind 23, so the controls
                // stay up after the tap.
                fragment.player.seekBackOneMinute();
                break;
            case 25:
                fragment.hideButtonsPane();
                break;
            case 26:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 27:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            case 28:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
            default:
                PlayerFragment.onKeyLabelClick( fragment, view );
                break;
        }
    }

    /**
     * The kind picks the branch in onClick and cannot change afterwards.
     */
    public MenuClickListener( final PlayerFragment fragment, final int kind )
    {
        this.kind = kind;
        this.fragment = fragment;
    }
}
