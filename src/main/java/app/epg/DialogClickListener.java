/*
 * Handles the confirming button of a dialog by sending an API request chosen by the action code
 * given at construction. For ACTION_REMOVE_RECORDING the reference must be a
 * RecordingAdapter.RecordingHolder: its recording id is sent, and the holder is passed on to the
 * result callback. Any other action treats the reference as a PlayerFragment and sends a request
 * with no parameters, whose result goes to a RecordsResultHandler.
 */
package app.epg;

import android.content.DialogInterface;

import app.auth.ApiClient;
import app.auth.Authenticator;
import app.auth.RecordsResultHandler;
import app.player2.PlayerFragment;
import config.StringTable;
import network.ResultCallback;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final int ACTION_REMOVE_RECORDING = 0;

    public final int action;
    public final Object reference;

    public DialogClickListener(int action, Object reference) {
        this.action = action;
        this.reference = reference;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch(action) {
            case ACTION_REMOVE_RECORDING:
                RecordingAdapter.RecordingHolder holder = (RecordingAdapter.RecordingHolder)reference;
                // Requires the holder's adapter to still be reachable through its weak reference.
                ApiClient.Request request = holder.adapter.get().host.host.session.new Request(
                        StringTable.get(35));

                request.putString("recordingId", holder.recording.recordingId);
                request.send(new ResultCallback(1, holder));
            break;
            default:
                Authenticator authenticator =
                        ((PlayerFragment)reference).host.authenticator;
                ApiClient apiClient = authenticator.app.session;
                apiClient.new Request(StringTable.get(14))
                    .send(new RecordsResultHandler(authenticator, 1));
            break;
        }
    }
}
