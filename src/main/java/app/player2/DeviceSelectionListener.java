/*
 * Toggles a device in the My Devices grid's selection when it is tapped. It then enables the
 * remove button only while at least one device is selected. The selection list lives in the grid's
 * adapter, and RemoveDevicesDialogListener later reads it.
 */
package app.player2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import br.com.globallive.oletv.R;

import app.epg.MyDevicesAdapter;
import app.model.DeviceRecord;

import java.util.ArrayList;

public final class DeviceSelectionListener implements AdapterView.OnItemClickListener {
  public final PlayerFragment fragment;

  public DeviceSelectionListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    MyDevicesAdapter adapter =
        (MyDevicesAdapter)((GridView)fragment.menuPane.findViewById(R.id.myDevicesGrid)).getAdapter();
    DeviceRecord device = (DeviceRecord)view.getTag();
    // Locked devices and the device in use cannot be selected for removal
    if (!device.locked) {
      PlayerFragment owner = adapter.host;
      String currentId = owner.host.authenticator.getDeviceId();
      // The current device is the one whose id the authenticator reports; a tap on that entry
      // leaves the selection unchanged.
      if (!device.id.equals(currentId)) {
        ArrayList<DeviceRecord> selected = adapter.selectedDevices;
        // Tapping a selected device deselects it, so two taps leave the list as it was.
        if (selected.contains(device)) {
          selected.remove(device);
        } else {
          selected.add(device);
        }
        // Redraws the grid so the selection marks follow the list.
        adapter.notifyDataSetChanged();
        int count = selected.size();
        View pane = owner.menuPane;
        // For example, deselecting the last device gives a count of 0 and disables the button.
        if (pane != null) {
          pane.findViewById(R.id.menuButtonRemoveDevice).setEnabled(count > 0);
        }
      }
    }
  }
}
