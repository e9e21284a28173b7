package app.epg;

import android.content.DialogInterface;

import api.ApiMethod;
import app.auth.ApiClient;
import app.auth.Authenticator;
import app.auth.RecordsResultHandler;
import callbacks.ResultHandler;
import kotlinx.coroutines.internal.h_2;
import player2.PlayerFragment;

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
                // For this action the reference is the recording holder whose recording id is sent
                // for removal.
                RecordingAdapter.RecordingHolder holder = (RecordingAdapter.RecordingHolder)reference;
                ApiClient.Request request = h_2.e(holder.adapter.get().host.host.api,
                        holder.adapter.get().host.host.api,
                        ApiMethod.get(35));

                request.addString("recordingId", holder.recording.id);
                request.send(new ResultHandler(1, holder));
            break;
            default:
                // Any other action expects the reference to be the PlayerFragment.
                Authenticator authenticator =
                        ((PlayerFragment)reference).host.authenticator;
                ApiClient apiClient = authenticator.app.api;
                h_2.e(apiClient,
                        apiClient,
                        ApiMethod.get(14))
                    .send(new RecordsResultHandler(authenticator, 1));
            break;
        }
    }
}
