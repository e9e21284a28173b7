package app.epg;

import android.widget.TextView;

import app.util.ListenerList;

import app.media.SessionHandler;

import br.com.globallive.oletv.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import app.player2.PlayerFragment;

/**
 * Runnable whose mode field chooses what it does. Mode 0 updates the devices list. Mode 1 forwards
 * a session request. Any other mode notifies the listeners in a set.
 */
public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final int value;

    public DispatchTask(int value, int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    public void run() {
        Object target = this.target;
        int mode = this.mode;

        if (mode != 0) {
            if (mode != 1) {
                CopyOnWriteArraySet set = (CopyOnWriteArraySet) target;
                ListenerList.Event event = (ListenerList.Event) this.payload;
                for (Iterator<ListenerList.Holder> it = set.iterator(); it.hasNext(); ) {
                    ListenerList.Holder holder = it.next();
                    // Released holders are skipped. A value of -1 means no flag is recorded before
                    // the listener is called.
                    if (!(holder.released)) {
                        int value = this.value;
                        if (value != -1) {
                            holder.flags.add(value);
                        }
                        holder.notified = true;
                        event.invoke(holder.listener);
                    }
                }
                return;
            }
            SessionHandler.Request request = (SessionHandler.Request) target;
            SessionHandler handler = (SessionHandler) this.payload;
            int code = request.code;
            // prepare is called before dispatch, with value passed through as the third argument.
            handler.prepare();
            handler.dispatch(code, request.data, this.value);
            return;
        }

        MyDevicesAdapter owner = (MyDevicesAdapter) target;
        List devices = (List) this.payload;
        // The selection is cleared before the list is swapped, so it never refers to devices from
        // the old list.
        owner.selectedDevices.clear();
        owner.devices = devices;
        owner.notifyDataSetChanged();

        int devicesCount = devices.size();
        // In mode 0, value is the device limit. Adding a device is enabled only while the count is
        // below that limit.
        int devicesLimit = value;
        PlayerFragment host = owner.host;

        if (host.menuPane != null) {
            ((TextView) host.menuPane.findViewById(R.id.myDevicesInfoDevicesCount)).setText(
                host.getResources().getString(R.string.devices_count, new Object[]{
                    Integer.valueOf(devicesCount),
                    Integer.valueOf(devicesLimit)
                })
            );
            host.menuPane.findViewById(R.id.menuButtonNewDevice).setEnabled(devicesLimit > devicesCount);
        }

        if (host.menuPane != null) {
            host.menuPane.findViewById(R.id.menuButtonRemoveDevice).setEnabled(false);
        }
    }

    /**
     * Builds a listener-notification task, which is mode 2.
     */
    public DispatchTask(CopyOnWriteArraySet set, int value, ListenerList.Event event) {
        this.mode = 2;
        this.target = set;
        this.value = value;
        this.payload = event;
    }
}
