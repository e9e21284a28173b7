/*
 * Item click handler whose kind decides what target is. For kind 0 the target is a PlayerFragment,
 * and a tapped message opens in the view-message pane in place of the message list. For any other
 * kind the target is a MainActivity, and a tapped device is toggled in its device adapter's
 * selection.
 */
package app.player2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.globallive.oletv.R;
import br.tv.ole.oletv.MainActivity;

import app.model.DeviceRecord;
import app.model.Message;
import app.tasks.SwitchTask;
import devices.DeviceAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
  public final int kind;
  /**
   * Typed as Object because its class depends on kind; a target that doesn't match the kind fails
   * at the cast with a ClassCastException.
   */
  public final Object target;

  public ListItemClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    switch (kind) {
      case 0:
        PlayerFragment fragment = (PlayerFragment)target;
        Message message = (Message)view.getTag();
        // Formats the sent time, kept as epoch milliseconds, with the localized full-date pattern
        // from resources.
        String sent = new SimpleDateFormat(fragment.getString(R.string.full_date_format),
                                           Locale.getDefault()).format(new Date(message.sent));
        // Upper-cases only the first character and keeps the rest. This needs a non-empty
        // formatted string, since substring(0, 1) needs at least one character.
        sent = sent.substring(0, 1).toUpperCase() + sent.substring(1);
        ((TextView)fragment.menuPane.findViewById(R.id.menuPaneViewMessage).
            findViewById(R.id.messageTitle)).setText(message.title);
        ((TextView)fragment.menuPane.findViewById(R.id.menuPaneViewMessage).
            findViewById(R.id.messageSent)).setText(sent);
        ((TextView)fragment.menuPane.findViewById(R.id.menuPaneViewMessage).
            findViewById(R.id.messageContent)).setText(message.content);
        fragment.menuPane.findViewById(R.id.menuPaneViewMessage).setVisibility(View.VISIBLE);
        fragment.menuPane.findViewById(R.id.menuPaneViewMessage).setTag(message);
        // Keeps the tapped item view on the back button's tag and the message on the pane's tag,
        // then focuses the back button.
        fragment.menuPane.findViewById(R.id.messageBack).setTag(view);
        fragment.menuPane.findViewById(R.id.messageBack).requestFocus();
        fragment.menuPane.findViewById(R.id.menuPaneMessages).setVisibility(View.GONE);
        // A read value of 0 marks the message unread; only then is SwitchTask 11 posted on the UI
        // handler, to run 5000 ms later.
        if (message.read == 0L) {
          fragment.uiHandler.postDelayed(new SwitchTask(fragment, 11, message), 5000L);
        }
        break;
      default:
        MainActivity activity = (MainActivity)target;
        DeviceAdapter deviceAdapter = activity.deviceAdapter;
        DeviceRecord device = (DeviceRecord)view.getTag();
        // Locked devices and the device in use cannot be selected for removal
        if (!device.locked) {
          String currentId = deviceAdapter.app.authenticator.getDeviceId();
          if (!device.id.equals(currentId)) {
            ArrayList<DeviceRecord> selected = deviceAdapter.selectedDevices;
            if (selected.contains(device)) {
              selected.remove(device);
            } else {
              selected.add(device);
            }
            deviceAdapter.notifyDataSetChanged();
          }
        }
        // This runs on every tap, including taps on locked or current devices, so the remove
        // button always follows the selection size.
        activity.videoFragmentContainer.findViewById(R.id.removeDevices).
            setEnabled(activity.deviceAdapter.selectedDevices.size() > 0);
        break;
    }
  }
}
