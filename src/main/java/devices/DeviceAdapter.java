/*
 * List adapter for the account's devices, where each row shows brand, model, MAC address and
 * activation time with a checkbox. The selectedDevices list decides which rows are ticked and
 * highlighted, and MainActivity copies it when removing devices. Rows for locked devices and for
 * this device have their checkbox disabled.
 */
package devices;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.globallive.oletv.R;

import app.model.DeviceRecord;
import app.player.PlayerHostActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DeviceAdapter extends BaseAdapter {
    /**
     * Membership is checked with contains, so it depends on DeviceRecord's equals.
     */
    public final ArrayList<DeviceRecord> selectedDevices = new ArrayList<>();
    public final PlayerHostActivity app;
    public final List<DeviceRecord> devices;

    public DeviceAdapter(PlayerHostActivity app, List<DeviceRecord> devices) {
        this.app = app;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids follow list order and are not tied to a
        // device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceRecord device = devices.get(position);
        // Recycled rows are reused, so every field below is set again on each call to overwrite
        // the previous device's values.
        if (convertView == null)
            convertView = app.getLayoutInflater().inflate(R.layout.item_my_devices, parent, false);
        // The tag is reset on each bind so it always holds the device the row currently shows.
        convertView.setTag(device);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        // The device this app runs on, identified by the authenticator's device id, cannot be
        // selected, and neither can a locked device.
        checkBox.setEnabled(!device.locked && !device.id.equals(app.authenticator.getDeviceId()));
        checkBox.setChecked(selectedDevices.contains(device));
        ((TextView) convertView.findViewById(R.id.myDeviceBrand)).setText(device.brand);
        ((TextView) convertView.findViewById(R.id.myDeviceModel)).setText(device.model);
        ((TextView) convertView.findViewById(R.id.myDeviceSerial)).setText(device.macAddress);
        ((TextView) convertView.findViewById(R.id.myDeviceActivation)).setText(
                new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(device.activatedAt));
        // Activation mirrors the checkbox, so selected rows are also highlighted.
        convertView.setActivated(selectedDevices.contains(device));
        return convertView;
    }
}
