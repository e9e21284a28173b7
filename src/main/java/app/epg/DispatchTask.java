/*
 * Puts a new device list into a devices adapter, then updates the host's menu pane to match. It
 * clears the selection, shows the count against the limit, enables the add button only below the
 * limit, and disables the remove button.
 */
package app.epg;

import android.widget.TextView;

import br.com.globallive.oletv.R;

import java.util.List;

import app.player2.PlayerFragment;

/**
 * Runnable whose mode field chooses what it does. Mode 0 updates the devices list.
 */
public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final int value;

    /**
     * The first argument, value, is the device limit that run() compares with the list size.
     */
    public DispatchTask(int value, int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    public void run() {
        MyDevicesAdapter owner = (MyDevicesAdapter) target;
        List devices = (List) this.payload;
        // The old selection is cleared before the list is swapped, so no selection is carried over
        // onto a different list.
        owner.selectedDevices.clear();
        owner.devices = devices;
        owner.notifyDataSetChanged();

        int devicesCount = devices.size();
        int devicesLimit = value;
        PlayerFragment host = owner.host;

        if (host.menuPane != null) {
            ((TextView) host.menuPane.findViewById(R.id.myDevicesInfoDevicesCount)).setText(
                host.getResources().getString(R.string.devices_count, devicesCount, devicesLimit)
            );
            // The add button is enabled only while the limit is above the count. With 3 devices
            // and a limit of 5 it is enabled; with 5 of 5 it is not.
            host.menuPane.findViewById(R.id.menuButtonNewDevice).setEnabled(devicesLimit > devicesCount);
        }

        if (host.menuPane != null) {
            // The remove button is disabled because the selection was just cleared.
            host.menuPane.findViewById(R.id.menuButtonRemoveDevice).setEnabled(false);
        }
    }
}
