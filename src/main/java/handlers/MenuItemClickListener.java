/*
 * Handles the new device popup menu: the scan item marks the host as paused and opens
 * ScannerActivity, and any other item shows the new device pane.
 */
package handlers;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.player2.PlayerFragment;

import br.com.globallive.oletv.R;
import br.tv.ole.oletv.ScannerActivity;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final PlayerFragment fragment;

    public MenuItemClickListener(int kind, PlayerFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.newDeviceScan) {
            // The host is flagged as paused before the scanner activity starts on top of it.
            fragment.host.paused = true;
            fragment.startActivity(new Intent(fragment.requireContext(), ScannerActivity.class));
        } else {
            fragment.showNewDevicePane();
        }
        // Returning true marks every item click as handled.
        return true;
    }
}
