/*
 * Handles key events for menu and guide views, choosing a handler by actionIndex. Indices 0 to 3
 * delegate to PlayerFragment.onMenuRightKey and 5 to onNavigationKey. Index 4 sends a right D-pad
 * press back to the selected menu button. Any other index handles left and right presses in an
 * EpgFragment.
 */
package app.player2;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.globallive.oletv.R;

public final class NavigationKeyListener implements View.OnKeyListener {
    public final int actionIndex;
    public final Fragment owner;

    public NavigationKeyListener(int actionIndex, Fragment owner) {
        this.actionIndex = actionIndex;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.actionIndex) {
            case 0: {
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 1: {
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 2: {
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 3: {
                return ((PlayerFragment) this.owner).onMenuRightKey(event);
            }
            case 4: {
                PlayerFragment playerFragment = (PlayerFragment) this.owner;
                playerFragment.getClass();
                // Only key-down of D-pad right moves focus; other events return false so default
                // handling runs.
                if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
                playerFragment.selectedMenuButton.requestFocus();
                return true;
            }
            case 5: {
                return ((PlayerFragment) this.owner).onNavigationKey(event);
            }
            default: {
                EpgFragment epgFragment = (EpgFragment) this.owner;
                epgFragment.getClass();
                // Key-up events are never consumed in the guide branch.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Left calls collapseCategories twice in a row, then focuses the epgShowCategories
                // view inside programContainer.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    epgFragment.collapseCategories();
                    epgFragment.collapseCategories();
                    epgFragment.programContainer.findViewById(R.id.epgShowCategories).requestFocus();
                    return true;
                }
                // Right is consumed with no action, which keeps focus from leaving this view;
                // other keys return false.
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
                return true;
            }
        }
    }
}
