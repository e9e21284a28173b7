/*
 * Does one of twelve actions on the player fragment, picked by kind, and is posted through its UI
 * handler or stored as a pending action. Kind 1 checks a four-digit parental PIN. When
 * serverPinCheck is set it asks the server and counts failures in the shared ParentalControl; it
 * then runs pendingAction on success, or clears the digits and restarts the countdown on failure.
 * Kind 2 saves the first entry of a new password and asks for it again. Kind 7 then compares the
 * two entries and sends the change.
 */
package app.player2;

import android.view.View;
import android.widget.TextView;

import br.com.globallive.oletv.R;

import app.auth.ApiClient;
import config.StringTable;
import playback.ParentalControl;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordTask implements Runnable {
  public final int kind;
  public final PlayerFragment fragment;

  public PasswordTask(PlayerFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        fragment.hideChannelNumber(true);
        break;
      case 1:
        StringBuilder pin = fragment.pinBuffer;
        // Nothing happens until exactly four digits are in the buffer.
        if (pin.length() == 4) {
          // The PIN is copied to a string before the thread starts, so later edits to the buffer
          // don't change what is checked.
          String password = pin.toString();
          new Thread(() -> {
            // With serverPinCheck off, the PIN is accepted without a request, so the pending
            // action runs for any four digits.
            boolean accepted = true;
            if (fragment.serverPinCheck) {
              ParentalControl control = fragment.host.parentalControl;
              accepted = false;
              // After three failed attempts, further attempts are refused for a minute
              if (!(control.failureCount >= 3L &&
                    control.lastFailureTime + 60000L > System.currentTimeMillis())) {
                ApiClient.Request request = control.app.session.new Request(StringTable.get(24));
                request.putString("password", password);
                // The server check runs on a thread of its own, so the UI thread does not wait for it.
                JSONObject response = request.execute();
                if (response != null) {
                  try {
                    if ("success".equals(response.getString("status"))) {
                      control.failureCount = 0L;
                      control.lastFailureTime = 0L;
                      accepted = true;
                    }
                  } catch (JSONException e) {}
                }
                if (!accepted) {
                  // A failure within 20 seconds of the previous one adds to the count; a later
                  // failure restarts it at 1. So three failures close together are needed for the
                  // lockout.
                  if (control.lastFailureTime + 20000L > System.currentTimeMillis()) {
                    control.failureCount += 1L;
                  } else {
                    control.failureCount = 1L;
                  }
                  control.lastFailureTime = System.currentTimeMillis();
                }
              }
            }
            // The outcome is applied on the UI thread.
            boolean outcome = accepted;
            // Both outcomes run on the UI thread, and the PIN buffer is cleared in either case.
            fragment.uiHandler.post(() -> {
              if (outcome) {
                Runnable pendingAction = fragment.pendingAction;
                if (pendingAction != null) {
                  pendingAction.run();
                }
              } else {
                fragment.parentalDigit1.setText("");
                fragment.parentalDigit2.setText("");
                fragment.parentalDigit3.setText("");
                fragment.parentalDigit4.setText("");
                fragment.parentalBlockedLabel.post(fragment.parentalCountdown);
              }
              pin.setLength(0);
            });
          }).start();
        }
        break;
      case 2:
        // Saves the first entry, then asks for the PIN again with a kind 7 task and the
        // confirmation prompt.
        fragment.newPassword = fragment.pinBuffer.toString();
        fragment.requestPin(new PasswordTask(fragment, 7), false,
                                 R.string.password_confirmation);
        break;
      case 3:
        fragment.showChannelBanner(false);
        break;
      case 4:
        // Kind 4 puts the recording pane into its loading state; kinds 8 and 9 leave it with a
        // message instead.
        if (fragment.recordingPane != null) {
          fragment.recordingPane.findViewById(R.id.recordingInfo).setVisibility(View.GONE);
          fragment.recordingPane.findViewById(R.id.recordingLoading).setVisibility(View.VISIBLE);
        }
        break;
      case 5:
        // Kinds 5 and 6 differ only in the message shown over the video.
        fragment.bufferingIndicator.setVisibility(View.GONE);
        fragment.mediaMessage.setText(R.string.media_message_unavailable);
        fragment.mediaMessage.setVisibility(View.VISIBLE);
        break;
      case 6:
        fragment.bufferingIndicator.setVisibility(View.GONE);
        fragment.mediaMessage.setText(R.string.media_message_network);
        fragment.mediaMessage.setVisibility(View.VISIBLE);
        break;
      case 7:
        fragment.onPinDigitsReset();
        fragment.menuPane.findViewById(R.id.parentalControlButtonChangePassword).requestFocus();
        // The confirmation must equal the saved first entry exactly. Otherwise no request is sent
        // and the invalid-confirmation message is shown.
        if (fragment.pinBuffer.toString().equals(fragment.newPassword)) {
          ParentalControl control = fragment.host.parentalControl;
          ApiClient.Request request = control.app.session.new Request(StringTable.get(25));
          request.putString("password", fragment.newPassword);
          // The request runs on a thread of its own; the answer is shown on the UI thread.
          request.send(response -> {
            boolean changed = false;
            if (response != null) {
              try {
                if ("success".equals(response.getString("status"))) {
                  // After a successful change, the parental control is marked locked again.
                  control.unlocked = false;
                  changed = true;
                }
              } catch (JSONException e) {}
            }
            // The menu may have closed while the request was out.
            if (fragment.menuPane == null) {
              return;
            }
            if (changed) {
              ((TextView)fragment.menuPane.findViewById(R.id.parentalControlPasswordChangeMessage)).
                  setText(R.string.password_changed);
            } else {
              ((TextView)fragment.menuPane.findViewById(R.id.parentalControlPasswordChangeMessage)).
                  setText(R.string.error_unknown);
            }
          });
        } else {
          ((TextView)fragment.menuPane.findViewById(R.id.parentalControlPasswordChangeMessage)).
              setText(R.string.confirmation_invalid);
        }
        break;
      case 8:
        if (fragment.recordingPane != null) {
          ((TextView)fragment.recordingPane.findViewById(R.id.recordingInfo)).
              setText(R.string.no_recordings_available);
          fragment.recordingPane.findViewById(R.id.recordingInfo).setVisibility(View.VISIBLE);
          fragment.recordingPane.findViewById(R.id.recordingLoading).setVisibility(View.GONE);
        }
        break;
      case 9:
        if (fragment.recordingPane != null) {
          ((TextView)fragment.recordingPane.findViewById(R.id.recordingInfo)).
              setText(R.string.loading_error);
          fragment.recordingPane.findViewById(R.id.recordingInfo).setVisibility(View.VISIBLE);
          fragment.recordingPane.findViewById(R.id.recordingLoading).setVisibility(View.GONE);
        }
        break;
      case 10:
        fragment.showChannelBanner(false);
        break;
      default:
        // Shows the player's current video quality text, but only if the info view exists.
        if (fragment.infoTextView != null) {
          fragment.infoTextView.setText(fragment.player.videoQuality);
        }
        break;
    }
  }
}
