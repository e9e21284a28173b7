/*
 * Backs a list of DeviceRecord entries, one row each, with a checkbox showing whether the record
 * is in selectedDevices. Both the device list and the selection are public and are read afresh on
 * every getView, so callers must call notifyDataSetChanged after changing either. A row shows
 * brand, model, MAC address and activation time. Locked records and the record matching this
 * device's id get a disabled checkbox.
 */
package app.epg;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.globallive.oletv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.DeviceRecord;
import app.player2.PlayerFragment;

public final class MyDevicesAdapter extends BaseAdapter {
    public static final int DEFAULT_POSITION = 0;
    public final ArrayList<DeviceRecord> selectedDevices = new ArrayList<>();
    public final PlayerFragment host;
    public final Handler handler = new Handler();
    public List<DeviceRecord> devices = new ArrayList<>();

    public MyDevicesAdapter(PlayerFragment host) {
        this.host = host;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        return position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItem, this assumes the position is in range.
        final DeviceRecord device = devices.get(position);

        if(convertView == null)
            convertView = host.getLayoutInflater().inflate(R.layout.item_my_devices, parent, false);

        // The record is kept as the row's tag so it can be recovered from the view alone.
        convertView.setTag(device);

        CheckBox checkBox = convertView.findViewById(R.id.checkBox);
        TextView brand = convertView.findViewById(R.id.myDeviceBrand),
                 model = convertView.findViewById(R.id.myDeviceModel),
                 serial = convertView.findViewById(R.id.myDeviceSerial),
                 activation = convertView.findViewById(R.id.myDeviceActivation);

        // The device this app runs on cannot be selected.
        checkBox.setEnabled(!device.locked && !device.id.equals(host.host.authenticator.getDeviceId()));
        // Selection is tested with contains, so it relies on DeviceRecord's equals.
        checkBox.setChecked(selectedDevices.contains(device));
        brand.setText(device.brand);
        model.setText(device.model);
        serial.setText(device.macAddress);
        // Formats as day/month/year with 24-hour time, using the default locale.
        activation.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                .format(device.activatedAt));

        // The activated state mirrors the checkbox, so the whole row reflects the selection.
        convertView.setActivated(selectedDevices.contains(device));

        return convertView;
    }

    @Override
    public int getCount() {
        return devices.size();
    }
}
