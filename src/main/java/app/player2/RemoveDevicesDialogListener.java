/*
 * Handles the confirm button of the remove-devices dialog. It copies the adapter's selection and
 * sends one removal request per device, one after another, on a background thread. Each device the
 * server removes is dropped from the selection on the UI thread. Finally it asks for the device
 * list again and hands the answer to a ResultCallback holding the adapter.
 */
package app.player2;

import android.content.DialogInterface;
import android.widget.GridView;

import br.com.globallive.oletv.R;

import app.epg.MyDevicesAdapter;
import app.auth.ApiClient;
import app.model.DeviceRecord;
import config.StringTable;
import network.ResultCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveDevicesDialogListener implements DialogInterface.OnClickListener {
  public final PlayerFragment fragment;

  public RemoveDevicesDialogListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    fragment.menuPane.findViewById(R.id.menuButtonMyDevices).requestFocus();
    MyDevicesAdapter adapter =
        (MyDevicesAdapter)((GridView)fragment.menuPane.findViewById(R.id.myDevicesGrid)).
        getAdapter();
    // The worker thread loops over this copy, while the UI thread may change the original
    // selection.
    ArrayList<DeviceRecord> devices = new ArrayList<>(adapter.selectedDevices);
    // Requests run one after another on a thread of their own; list changes go back to the UI thread.
    new Thread(() -> {
      for (DeviceRecord device : devices) {
        ApiClient.Request request =
            fragment.host.authenticator.app.session.new Request(StringTable.get(16));
        request.putString("deviceId", device.id);
        JSONObject response = request.execute();
        boolean removed;
        if (response != null) {
          try {
            // A removal counts only when the status is "success"; a null response or a missing
            // status leaves the device selected.
            removed = "success".equals(response.getString("status"));
          } catch (JSONException e) {
            removed = false;
          }
        } else {
          removed = false;
        }
        if (removed) {
          fragment.uiHandler.post(() -> {
            ArrayList<DeviceRecord> selected = adapter.selectedDevices;
            // The contains check skips a device that was deselected in the meantime.
            if (selected.contains(device)) {
              selected.remove(device);
              adapter.notifyDataSetChanged();
            }
          });
        }
      }
      // Reload the device list
      adapter.host.host.session.new Request(StringTable.get(15)).
          send(new ResultCallback(2, adapter));
    }).start();
  }
}
