/*
 * Does one of fourteen UI actions on the player fragment, picked by kind. Kind 3 builds the
 * parental-control overlay: it inflates the PIN pane, wires its keys, keeps the digit views, and
 * sets a kind 4 task as the pending action. PasswordTask kind 1 runs that task after an accepted
 * PIN; it unlocks, removes the pane and asks the player to poll. The other kinds hide messages,
 * reload recordings, refresh message counts, show media errors or restore focus in the favorites
 * and last-watched grids.
 */
package app.player2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.globallive.oletv.R;

import app.epg.MessageAdapter;
import app.epg.RecordingAdapter;

import java.util.ArrayList;

import app.util.AppHelpers;
import app.work.CaseTask;

public final class ScreenUpdateTask implements Runnable {
  public final int kind;
  public final PlayerFragment fragment;

  public ScreenUpdateTask(PlayerFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        fragment.hideChannelPager(false);
        break;
      case 1:
        // Fades the message out only if it isn't already gone. Removing the callback stops a
        // queued hide from running later.
        if (fragment.infoMessage.getVisibility() != View.GONE) {
          fragment.infoMessage.startAnimation(fragment.fadeOutAnim);
          fragment.infoMessage.setVisibility(View.GONE);
        }
        fragment.uiHandler.removeCallbacks(fragment.hideInfoMessageRunnable);
        break;
      case 2:
        RecordingAdapter recordingAdapter = fragment.recordingGridAdapter;
        if (recordingAdapter != null) {
          // Reload the recordings when the channel changed or nothing was loaded yet
          if (recordingAdapter.channel != fragment.currentChannel ||
              recordingAdapter.limit == -1) {
            recordingAdapter.channel = fragment.currentChannel;
            recordingAdapter.recordings = new ArrayList<>();
            recordingAdapter.focusedView = null;
            // The list is cleared and redrawn, and the loading state (PasswordTask 4) is posted,
            // before the thread starts to fill the list.
            recordingAdapter.limit = -1;
            recordingAdapter.notifyDataSetChanged();
            PlayerFragment owner = recordingAdapter.host;
            owner.uiHandler.post(new PasswordTask(owner, 4));
            new RecordingAdapter.LoadRecordingsThread(recordingAdapter).start();
          }
        }
        break;
      case 3:
        fragment.bufferingIndicator.setVisibility(View.GONE);
        // Builds the pane only when none exists, so repeated posts don't stack overlays.
        if (fragment.parentalControlPane == null) {
          fragment.pinBuffer.setLength(0);
          fragment.pagerAdapter.bindHolders();
          if (fragment.noPanelVisible()) {
            fragment.showChannelBanner(true);
          }
          // Forces the server check for this PIN and sets kind 4 as what runs once the PIN is
          // accepted.
          fragment.serverPinCheck = true;
          fragment.pendingAction = new ScreenUpdateTask(fragment, 4);
          fragment.parentalControlPane = (ViewGroup)fragment.getLayoutInflater().
              inflate(R.layout.container_parental_control, fragment.rootLayout, false);
          // Each listener kind used here for the digit and back keys, from ClickDispatcher and
          // ButtonClickListener2, passes the view on to onKeyLabelClick.
          AppHelpers.setMenuClickListener(fragment, 27, fragment.parentalControlPane.
              findViewById(R.id.parentalControlNumber1));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumber2).
              setOnClickListener(new ClickDispatcher(fragment, 1));
          AppHelpers.setMenuClickListener(fragment, 28, fragment.parentalControlPane.
              findViewById(R.id.parentalControlNumber3));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumber4).
              setOnClickListener(new ClickDispatcher(fragment, 2));
          AppHelpers.setMenuClickListener(fragment, 29, fragment.parentalControlPane.
              findViewById(R.id.parentalControlNumber5));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumber6).
              setOnClickListener(new ClickDispatcher(fragment, 3));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumber7).
              setOnClickListener(new ButtonClickListener2(fragment, 0));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumber8).
              setOnClickListener(new ClickDispatcher(fragment, 4));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumber9).
              setOnClickListener(new ButtonClickListener2(fragment, 1));
          AppHelpers.setMenuClickListener(fragment, 26, fragment.parentalControlPane.
              findViewById(R.id.parentalControlNumber0));
          fragment.parentalControlPane.findViewById(R.id.parentalControlNumberBack).
              setOnClickListener(new ClickDispatcher(fragment, 0));
          fragment.parentalDigit1 =
              (TextView)fragment.parentalControlPane.findViewById(R.id.parentalControlDigit1);
          fragment.parentalDigit2 =
              (TextView)fragment.parentalControlPane.findViewById(R.id.parentalControlDigit2);
          fragment.parentalDigit3 =
              (TextView)fragment.parentalControlPane.findViewById(R.id.parentalControlDigit3);
          fragment.parentalDigit4 =
              (TextView)fragment.parentalControlPane.findViewById(R.id.parentalControlDigit4);
          fragment.parentalNumericPad =
              (LinearLayout)fragment.parentalControlPane.
              findViewById(R.id.parentalControlNumericPad);
          fragment.parentalBlockedLabel =
              (TextView)fragment.parentalControlPane.findViewById(R.id.parentalControlBlocked);
          // Inserts the pane at index 1 in the root layout, just above its first child.
          fragment.rootLayout.addView(fragment.parentalControlPane, 1);
          // Starts the countdown on the blocked label; PasswordTask posts the same runnable again
          // after a refused PIN.
          fragment.parentalBlockedLabel.post(fragment.parentalCountdown);
          // The numeric pad is shown only if the buttons pane is open at this moment.
          if (fragment.buttonsPane.getVisibility() == View.VISIBLE &&
              fragment.parentalNumericPad != null) {
            fragment.parentalNumericPad.setVisibility(View.VISIBLE);
          }
        }
        break;
      case 4:
        // Marks the control unlocked before removing the pane and asking the player to poll.
        fragment.host.parentalControl.unlocked = true;
        fragment.removeParentalPane();
        fragment.player.schedulePoll();
        break;
      case 5:
        fragment.removeParentalPane();
        break;
      case 6:
        // Clears the parental PIN requirement, returns focus to the parental control button and
        // resets the digits.
        fragment.parentalPinRequired = false;
        fragment.menuPane.findViewById(R.id.menuButtonParentalControl).requestFocus();
        fragment.onPinDigitsReset();
        break;
      case 7:
        if (fragment.menuPane != null) {
          MessageAdapter messageAdapter =
              (MessageAdapter)((GridView)fragment.menuPane.findViewById(R.id.messagesGrid)).
              getAdapter();
          // Refreshes the messages grid through CaseTask 14 on the adapter's handler. It then
          // shows the unread count, or hides the messages button when there are no unread
          // messages.
          messageAdapter.handler.post(new CaseTask(14, messageAdapter));
        }
        if (fragment.host.unreadCounter.unreadCount > 0) {
          fragment.updateMessageCount();
        } else {
          fragment.buttonsPane.findViewById(R.id.buttonsPaneMessages).setVisibility(View.GONE);
        }
        break;
      case 8:
        fragment.bufferingIndicator.setVisibility(View.GONE);
        fragment.mediaMessage.setText(R.string.media_message_device);
        fragment.mediaMessage.setVisibility(View.VISIBLE);
        break;
      case 9:
        // Limits the saved index to the last item and resets it to -1. For example, index 7 in a
        // list of 5 becomes 4; an empty list gives -1, and then nothing is focused.
        int selection = fragment.lastWatchedAdapter.pendingIndex;
        if (selection >= fragment.lastWatchedAdapter.channels.size()) {
          selection = fragment.lastWatchedAdapter.channels.size() - 1;
        }
        fragment.lastWatchedAdapter.pendingIndex = -1;
        if (selection >= 0) {
          // The item at that position must be laid out, because findViewHolderForAdapterPosition
          // returns null otherwise.
          fragment.lastWatchedGrid.findViewHolderForAdapterPosition(selection).itemView.requestFocus();
        }
        break;
      case 10:
        // Cancels the earlier toast so repeated presses don't queue several.
        if (fragment.menuToast != null) {
          fragment.menuToast.cancel();
        }
        fragment.menuToast = Toast.makeText(fragment.requireContext(), R.string.favorite_list_full,
                                            Toast.LENGTH_SHORT);
        fragment.menuToast.show();
        break;
      case 11:
        // Hides both views, checking each one for null first.
        if (fragment.recordingPane != null) {
          View recordingInfo = fragment.recordingPane.findViewById(R.id.recordingInfo);
          View recordingLoading = fragment.recordingPane.findViewById(R.id.recordingLoading);
          if (recordingInfo != null) {
            recordingInfo.setVisibility(View.GONE);
          }
          if (recordingLoading != null) {
            recordingLoading.setVisibility(View.GONE);
          }
        }
        break;
      case 12:
        // Does nothing while the favorites button has focus. With no favorites, focus goes back to
        // the buttons pane instead; otherwise it goes to the saved favorite, using the same limit
        // as kind 9.
        if (!fragment.buttonsPane.findViewById(R.id.buttonsPaneFavorites).isFocused()) {
          if (fragment.favoritesAdapter.getItemCount() > 0) {
            selection = fragment.favoritesAdapter.pendingIndex;
            if (selection >= fragment.favoritesAdapter.favorites.size()) {
              selection = fragment.favoritesAdapter.favorites.size() - 1;
            }
            fragment.favoritesAdapter.pendingIndex = -1;
            if (selection >= 0) {
              fragment.favoritesGrid.findViewHolderForAdapterPosition(selection).itemView.requestFocus();
            }
          } else {
            fragment.focusButtonsBack();
          }
        }
        break;
      default:
        fragment.showChannelBanner(false);
        break;
    }
  }
}
